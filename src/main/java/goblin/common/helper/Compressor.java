/*
 * Turns a Serializable object into a GZIP-compressed byte array with Java serialization, and turns
 * such bytes back into the object. Both methods log any failure through log4j and then rethrow the
 * same exception, so callers still see it.
 */
package goblin.common.helper;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.log4j.Logger;

public class Compressor{
    private static final Logger logger = Logger.getLogger(Compressor.class);
    
	public static byte[] compressData(Serializable obj) throws IOException {
		try{
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream( new GZIPOutputStream( bos ) );
			oos.writeObject(obj);
			// Closing the object stream writes out the remaining compressed data and the GZIP
			// trailer, so the bytes must be taken from bos only after this call.
			oos.close();
			byte[] buf = bos.toByteArray();
			bos.close();
			return buf;
		} catch (IOException e){
			logger.error("data compress error", e);
			throw e;
		}
	}
	
	
	public static Serializable decompressData(byte[] buffer) throws Exception{
		try{
			ByteArrayInputStream bis = new ByteArrayInputStream(buffer);
			// Expects bytes made by compressData: the GZIP and serialization headers are read
			// while the streams are built, so other input fails here, before readObject runs.
			ObjectInputStream ins = new ObjectInputStream(new GZIPInputStream(bis));
			try {
				return (Serializable)ins.readObject();
			} finally {
				ins.close();
			}
		} catch (Exception e) {
			logger.error("data decompress error", e);
			throw e;
		}			
	}
	
}
