package com.welvalia.ea.framework.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.sql.Blob;

/**
 * Holds the whole BLOB content in memory so it stays readable after the source row or connection
 * is gone. getBytes() and the streams read the array that was stored; getBytes(pos, length)
 * copies the bytes from the one-based position pos.
 */
public class BlobObj implements Blob, Serializable {
	byte[] byteArray =null;
	
	
	public BlobObj() {
	}
	public BlobObj(byte[] arry) {
		byteArray = arry;
	}
	public long length()  {
		return byteArray.length;
	}

   public byte[] getBytes(long pos, int length)  {
	   return java.util.Arrays.copyOfRange(byteArray, (int) pos - 1, (int) Math.min(byteArray.length, pos - 1 + length));
   }
   public byte[] getBytes(){
	   return byteArray;
   }
   public InputStream getBinaryStream() {
	   return new ByteArrayInputStream(byteArray);
	}
   public InputStream getBinaryStream(long pos, long length) {
	   return new ByteArrayInputStream(byteArray, (int)pos - 1, (int)length);
	}
   public void free() {
	   byteArray = null;
   }
   public long position(byte[] pattern,long startpos)  {
	   return 0;
   }
   public long position(Blob pattern,long startpos) {
	   return 0;
   }
   public int setBytes(long pos,byte[] bytes){
	   return byteArray.length;
   }
   public int setBytes(long pos,byte[] bytes,int offset,int len){
	   return byteArray.length;
   }
   public void truncate(long len){}
	/**
	 * Drains the stream one byte at a time until end of stream and replaces any earlier content
	 * with what was read.
	 */
	public void setBinaryStream(InputStream stream) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		while(true) {
			int i = stream.read();
			if( i == -1 )
				break;
			out.write(i);
		}
		
		byteArray = out.toByteArray();
		
	}
	public OutputStream setBinaryStream(long pos) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(byteArray,0,(int)pos);
		return out;
	}
   
   
}
