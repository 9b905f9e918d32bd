/*
 * Keeps a list of players parsed from an EGF rating list text and serves it in compressed form. An
 * import decompresses a collection of text lines, parses each player line, compresses the
 * resulting list and writes it to a file, and only then caches both the list and its bytes. When
 * nothing is cached, getCompressedEgfPlayers reloads the bytes and list from that file. Every
 * Service operation is overridden with an empty body, so the player data is reached only through
 * the import and getter methods.
 */
package goblin.server.handler.services;

import goblin.common.helper.Compressor;
import goblin.common.objects.EGF.EgfPlayer;
import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.server.AllreadyHandledException;
import goblin.server.communication.ListenerInfoLocal;
import goblin.server.handler.ServiceSet;
import goblin.server.handler.parents.Service;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.StringTokenizer;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class ServiceEgf extends Service {
	private final static Logger logger = Logger.getLogger(ServiceEgf.class); 
	
	private static final long serialVersionUID = 1L;
	
	/**
	 * This stays null until an import or a file read succeeds, and getNumberOfItems reports 0
	 * until then.
	 */
	private Collection<EgfPlayer> egfPlayers;
	/**
	 * A null value means nothing is loaded yet, which makes the getter try the file.
	 */
	private byte[] compressedEgfPlayers;
	/**
	 * The file where the compressed list is stored. Each import overwrites it.
	 */
	private File egfData;
	
	public ServiceEgf(ServiceSet services, File egfData) {
		super(services);

		this.egfData = egfData;
	}
	
	/**
	 * The data must decompress to a Collection of String lines. Any failure is logged and
	 * rethrown, leaving the caches unchanged.
	 */
	public void importEGFDatabase(byte[] data) throws Exception {
		try {
			importEgfDatabase((Collection<String>) Compressor.decompressData(data));
		} catch (Exception e) {
			logger.error("EGF database recieve error", e);
			throw e;
		}
	}
	
	private void importEgfDatabase(Collection<String> data) throws Exception {
	    logger.info("now scanning lines");
	    Collection<EgfPlayer> players = translate(data);
		
	    byte[] compressedData;
	    
	    try {
	    	// The cast holds because translate returns an ArrayList, which is Serializable.
	    	compressedData = Compressor.compressData(((Serializable) players));
	    } catch (IOException e) {
	    	logger.error("EGF database compression error", e);
	    	throw e;
	    }
	    
	    try {
	        FileOutputStream fos = new FileOutputStream(egfData);
	        try {
	            fos.write(compressedData);
	        } finally {
	            // Closing in finally releases the file handle even when the write fails.
	            fos.close();
	        }
	    } catch (FileNotFoundException e) {
	    	logger.error("unable open file", e);
	    	throw e;
	    } catch (IOException e) {
	        logger.error("unable to save compressed data", e);
	        
	        throw e;
	    }
	    
	    // The caches change only after the file is written, so a failed import keeps the previous
	    // list in memory.
	    egfPlayers = players;
	    compressedEgfPlayers = compressedData;
	}
	
	private Collection<EgfPlayer> translate(Collection<String> data) {
        // This matches lines that begin with a space followed by eight digits, which become the
        // pin token.
        Pattern pattern = Pattern.compile("^ \\d{8}.*"); 

    	// The number of lines is an upper bound on the number of players, since non-matching lines
    	// are skipped.
    	List<EgfPlayer> result = new ArrayList<EgfPlayer>(data.size());
    	List<String> temp = new ArrayList<String>();
    	
        for (String line : data) {
        	if (pattern.matcher(line).matches()) {
                StringTokenizer tokenizer = new StringTokenizer(line);

                // One token list is reused for every line, so it must be cleared first.
                temp.clear();
                
                while (tokenizer.hasMoreTokens())
                	temp.add(tokenizer.nextToken());

                // Only lines with exactly ten whitespace-separated tokens are used. Names keep
                // each part as one token by using underscores, which are turned back into spaces.
                // Tokens 6, 8 and 9 are ignored.
                if (temp.size() == 10) {
	        		try {
	        			EgfPlayer player = new EgfPlayer();
	        		
	        			player.setPin(temp.get(0));
	        			player.setLastName(temp.get(1).replace('_', ' '));
	        			player.setFirstName(temp.get(2).replace('_', ' '));
	        			player.setCountry(temp.get(3));
	        			player.setClub(temp.get(4));
	        			player.setGrade(temp.get(5));
	        			// A non-numeric rating throws here, and the line is skipped with a
	        			// warning.
	        			player.setRating(Integer.parseInt(temp.get(7)));
	        			
	        			result.add(player);
	        		} catch (Exception e) {
	        			logger.warn("failed to read player data", e);
	        		}
                }
        	}
        }
        
        return result;
	}
	
	private void readEgfDatabase() throws Exception {
		// A missing file leaves both caches null, so the getter returns null and checks the file
		// again on its next call.
		if (!egfData.exists())
			return;
		
		// The whole file is read into one array sized from its length.
		byte[] compressedData = new byte[(int) egfData.length()];
		
		try {	
		  DataInputStream dis = new DataInputStream(new FileInputStream(egfData));
		  
		  try {
		      // readFully throws EOFException if the file is shorter than the array.
		      dis.readFully(compressedData);
		  } finally {
			  dis.close();
		  }
		} catch (FileNotFoundException e) {
			logger.warn("EGF database file does not exists", e);
			
			throw e;
		} catch (IOException e) {
			logger.error("EGF database read error", e);
			
			throw e;
		}
		
		Collection<EgfPlayer> players;
			
		try {
			players = (Collection<EgfPlayer>) Compressor.decompressData(compressedData);
		} catch (Exception e) {
			logger.error("EGF database decompress error", e);
			
			throw e;
		}
		
		// As with import, the caches are set only once reading and decompression have both
		// succeeded.
		this.egfPlayers = players;
		this.compressedEgfPlayers = compressedData;
	}
	
	/**
	 * Loads lazily. The bytes returned are the stored compressed form, not recompressed.
	 */
	public byte[] getCompressedEgfPlayers() throws Exception {
		if (compressedEgfPlayers == null)
			readEgfDatabase();
		
		return compressedEgfPlayers;
	}
	
	/**
	 * This only counts what is already cached and never reads the file.
	 */
	public int getNumberOfItems() {
		return (egfPlayers != null ? egfPlayers.size() : 0);
	}

	/**
	 * Every operation from here on has an empty body, so the generic task dispatch does nothing
	 * for this service.
	 */
	@Override
	public void requestObject(ListenerInfoLocal localInfo, Id id)
			throws AllreadyHandledException {
	}

	@Override
	public void createObject(ListenerInfoLocal localInfo, Identifiable object)
			throws AllreadyHandledException {
	}

	@Override
	public void deleteObject(ListenerInfoLocal localInfo,
			Id id) throws AllreadyHandledException {
	}

	@Override
	public void updateObject(ListenerInfoLocal localInfo, Identifiable object,
			Collection<? extends Identifiable> objects)
			throws AllreadyHandledException {	
	}

	@Override
	public void createAllObjects(ListenerInfoLocal localInfo,
			List<? extends Identifiable> objects) throws AllreadyHandledException {
	}

	@Override
	public void deleteAllObjects(ListenerInfoLocal localInfo,
			List<Id> ids) throws AllreadyHandledException {
	}

	@Override
	public void requestAllObjects(ListenerInfoLocal localInfo)
			throws AllreadyHandledException {		
	}

	@Override
	public void updateAllObjects(ListenerInfoLocal localInfo,
			List<? extends Identifiable> objects) throws AllreadyHandledException {		
	}

	@Override
	public void updateQuick(ListenerInfoLocal localInfo, Identifiable firstObject,
			Identifiable lastObject) throws AllreadyHandledException {
	}
}
