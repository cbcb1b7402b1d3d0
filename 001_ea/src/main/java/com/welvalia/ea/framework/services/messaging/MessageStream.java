/*
 * Stores a sequence of typed values in a list and reads them back in order through a single
 * cursor, mirroring the typed read and write calls of a JMS stream body. Writes always append to
 * the end regardless of the cursor, while each read returns the item at the cursor and advances
 * it. The cursor never rewinds, so the items can be read through only once. getGlicMessage fills a
 * stream with writeObject, and createMessage drains it with readObject.
 */
package com.welvalia.ea.framework.services.messaging;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Serializable equivalent of JMS StreamMessage
 */
public class MessageStream implements Serializable{
	/**
	 * Message used for any read past the last item or onto a null item.
	 */
	private static final String EOS = "End of stream reached";
	/**
	 * Boxed primitives, Strings, other objects and ByteArrayOutputStream holders for byte arrays,
	 * kept in write order.
	 */
	List items;
	/**
	 * Index of the next item to read, shared by every read method.
	 */
	int position = 0;
	
	public MessageStream() {
		items = new ArrayList();		
	}

	public boolean readBoolean() throws GlicMessageException {		
		// A null item counts as the end, so a value stored by writeString(null) or
		// writeObject(null) cannot be read and halts reading at that point.
		if (position >= items.size() || items.get(position) == null)
			throw new GlicMessageException(EOS);
		// The cursor advances before the cast, so reading an item as the wrong type throws
		// ClassCastException and still consumes it.
		return ((Boolean)items.get(position++)).booleanValue();		
	}

	public byte readByte() throws GlicMessageException {
		if (position >= items.size() || items.get(position) == null)
			throw new GlicMessageException(EOS);
		return ((Byte)items.get(position++)).byteValue();			
	}

	public int readBytes(byte[] buffer) throws GlicMessageException
	{
		if (position >= items.size() || items.get(position) == null)
			throw new GlicMessageException(EOS);
		// Expects an item stored by writeBytes; it copies at most buffer.length bytes but returns
		// the full stored length, so 10 stored bytes read into a 4-byte buffer copy 4 bytes and
		// return 10.
		ByteArrayOutputStream stream = (ByteArrayOutputStream) items.get(position++);
		byte[] bytes = stream.toByteArray();
		System.arraycopy(bytes, 0, buffer, 0, Math.min(bytes.length, buffer.length));
		return stream.size();
	}
	
	public char readChar() throws GlicMessageException {
		if (position >= items.size() || items.get(position) == null)
			throw new GlicMessageException(EOS);
		return ((Character)items.get(position++)).charValue();					
	}

	public double readDouble() throws GlicMessageException {
		if (position >= items.size() || items.get(position) == null)
			throw new GlicMessageException(EOS);
		return ((Double)items.get(position++)).doubleValue();					
	}

	public float readFloat() throws GlicMessageException {
		if (position >= items.size() || items.get(position) == null)
			throw new GlicMessageException(EOS);
		return ((Float)items.get(position++)).floatValue();					
	}

	public int readInt() throws GlicMessageException {
		if (position >= items.size() || items.get(position) == null)
			throw new GlicMessageException(EOS);
		return ((Integer)items.get(position++)).intValue();			
	}

	public long readLong() throws GlicMessageException {
		if (position >= items.size() || items.get(position) == null)
			throw new GlicMessageException(EOS);
		return ((Long)items.get(position++)).longValue();			
	}

	public Object readObject() throws GlicMessageException {
		if (position >= items.size() || items.get(position) == null)
			throw new GlicMessageException(EOS);
		return items.get(position++);			
	}

	public short readShort() throws GlicMessageException {
		if (position >= items.size() || items.get(position) == null)
			throw new GlicMessageException(EOS);
		return ((Short)items.get(position++)).shortValue();		
	}

	public String readString() throws GlicMessageException {
		if (position >= items.size() || items.get(position) == null)
			throw new GlicMessageException(EOS);
		return (String)items.get(position++);		
	}

	public void writeBoolean(boolean value) {
		items.add(new Boolean(value));		
	}

	public void writeByte(byte value) {
		items.add(new Byte(value));		
	}

	public void writeBytes(byte[] bytes) {
		// ByteArrayOutputStream copies the array, so later changes to the caller's array do not
		// reach the stream.
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		outStream.write(bytes,0,bytes.length);
		items.add(outStream);				
	}

	public void writeBytes(byte[] bytes, int offset, int length) {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		outStream.write(bytes,offset,length);
		items.add(outStream);				
	}

	public void writeChar(char value) {
		items.add(new Character(value));		
	}

	public void writeDouble(double value) {
		items.add(new Double(value));		
	}

	public void writeFloat(float value) {
		items.add(new Float(value));		
	}

	public void writeInt(int value) {
		items.add(new Integer(value));
	}

	public void writeLong(long value) {
		items.add(new Long(value));		
	}

	public void writeShort(short value) {
		items.add(new Short(value));		
	}

	public void writeString(String value) {
		items.add(value);
	}

	public void writeObject(Object value) {
		items.add(value);		
	}

	/**
	 * Counts every item written, not just the ones still left to read.
	 */
	public int size() {
		return items.size();
	}

}
