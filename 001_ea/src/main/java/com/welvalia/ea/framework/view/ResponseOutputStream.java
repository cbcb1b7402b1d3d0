/*
 * Collects servlet output in memory: both write methods append to the buffer given at
 * construction, which the creator keeps and reads.
 */
package com.welvalia.ea.framework.view;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.WriteListener;

/**
 * The output stream of a ResponseProxy: everything written goes into its buffer.
 */
public class ResponseOutputStream extends ServletOutputStream {

	private ByteArrayOutputStream buffer;

	public ResponseOutputStream(ByteArrayOutputStream buffer) {
		this.buffer = buffer;
	}

	public void write(int b) throws IOException {
		buffer.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException {
		buffer.write(b, off, len);
	}

	/**
	 * Writing to memory never blocks, so the stream is always ready and a write listener is
	 * ignored.
	 */
	public boolean isReady() {
		return true;
	}

	public void setWriteListener(WriteListener writeListener) {
	}
}
