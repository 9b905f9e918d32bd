/*
 * Carries the whole EGF player list as one compressed byte array, marked as an update or a
 * request; the list is inflated only when getEgfDatabase is called.
 */
package goblin.common.messages;

import goblin.common.helper.Compressor;
import goblin.common.objects.EGF.EgfPlayer;

import java.util.Collection;

public class MessageEgf extends Message {
	
	private static final long serialVersionUID = 1L;
	public static final int MESSAGE_CLASS = 258;

	public static enum Type { UPDATE, REQUEST }

	/**
	 * All egf players in one zipfile
	 */
	private byte[] compressedData;
	private Type type;

	public MessageEgf(byte[] compressedData, Type type) {
		this.compressedData = compressedData;
		this.type = type;
	}

	/**
	 * @return the compressedData
	 */
	public byte[] getCompressedData() {
		return compressedData;
	}

	/**
	 * Decompresses again on every call and propagates any Compressor exception. The cast is
	 * unchecked, so a payload that is not a Collection throws ClassCastException here, while wrong
	 * element types only fail when the elements are used.
	 */
	@SuppressWarnings("unchecked")
	public Collection<EgfPlayer> getEgfDatabase() throws Exception {
		return (Collection<EgfPlayer>) Compressor.decompressData(compressedData);
	}
	
	public int getMessageClass() {
		return MESSAGE_CLASS;	
	}
	
	public Type getType() {
		return type;
	}

	public String toString() {
		return "Message: EGF, " + type;
	}
	
	/**
	 * Gives EU or ER.
	 */
	public String shortString() {
		return "E" + type.toString().charAt(0);
	}
}
