package com.welvalia.ea.framework.adapters.cics;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

import javax.resource.cci.Record;
import javax.resource.cci.Streamable;

/**
 * A commarea passed to a CICS program through the connector: the bytes are written to the
 * program and the reply is read back into the same record.
 */
public class JavaStringRecord implements Record, Streamable {

	/**
	 * Starts empty so that getText, write and clone work before any bytes are set.
	 */
	private byte[] commArea = new byte[0];
	private String recordName;
	private String recordShortDescription;

	public void setCommArea(byte[] commArea) {
		// The array is kept as given, so later changes to it by the caller show in the record.
		this.commArea = commArea;
	}

	/**
	 * The commarea decoded with the CICS code page.
	 */
	public String getText() {
		return new String(commArea, Charset.forName(CICSConstants.ENCODING));
	}

	public void read(InputStream in) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		// Reads to the end of the stream; the reply replaces the bytes that were written, it isn't
		// appended to them.
		for (int n; (n = in.read(buffer)) > 0;) {
			bytes.write(buffer, 0, n);
		}
		commArea = bytes.toByteArray();
	}

	public void write(OutputStream out) throws IOException {
		out.write(commArea);
	}

	public String getRecordName() {
		return recordName;
	}

	public void setRecordName(String recordName) {
		this.recordName = recordName;
	}

	public String getRecordShortDescription() {
		return recordShortDescription;
	}

	public void setRecordShortDescription(String recordShortDescription) {
		this.recordShortDescription = recordShortDescription;
	}

	public Object clone() throws CloneNotSupportedException {
		JavaStringRecord copy = (JavaStringRecord) super.clone();
		// The copy gets its own array, so changing one record's bytes never shows in the other.
		copy.commArea = commArea.clone();
		return copy;
	}
}
