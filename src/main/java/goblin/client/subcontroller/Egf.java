package goblin.client.subcontroller;

import goblin.common.helper.Compressor;
import goblin.common.messages.Message;
import goblin.common.messages.MessageEgf;
import goblin.common.messages.MessageError;
import goblin.common.objects.EGF.EgfPlayer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

import org.apache.log4j.Logger;

/**
 * Sub controller holding the EGF player database sent by the server. players stays null until a
 * database message with data arrives, and goes back to null when decoding fails or the message
 * carries no data.
 */
public class Egf extends SubController {
    private static final Logger logger = Logger.getLogger(Egf.class);
    private Vector<EgfPlayer> players;
    
    public Egf(ControllerServerBridge bridge) {
        super(bridge);
    }
    
    /**
     * When calling this method, this is what happens in the background: 
     * <ol><li>You call this method and pass in the content of the EGF DB file</li>
     * <li>The content will be split into lines asynchronously</li>
     * <li>The lines are compressed and sent to the server for import</li>
     * <li>The DB can be retrieved by using the methode getPlayers() of this class</li>
     * </ol>
     * 
     * Errors while reading or sending are published as local error messages.
     * @param data content of the egf database file
     */
    public void importEgfDatabase(final byte[] data) {
        // Reading and sending run on a new thread, so the caller returns at once; failures reach
        // the caller only as published local error messages, never as exceptions.
        final Runnable task = new Runnable() {
            public void run() {
                List<String> list = new ArrayList<String>();
                try {
                    // Bytes are decoded with the platform default charset, and readLine drops the
                    // line terminators, so the list holds one entry per line.
                    BufferedReader reader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(data)));
                    try {
                        String line;
                        while ((line = reader.readLine()) != null) {
                            list.add(line);
                        }
                    } finally {
                        reader.close();
                    }
                } catch (FileNotFoundException ex) {
                    // On any read failure nothing is sent to the server.
                    logger.error("EGF database file not found", ex);
                    publishLocalMessage(new MessageError("controller.egf.error.fileNotFound", MessageError.ErrorType.EXCEPTION));
                    return;
                } catch (IOException ex) {
                    logger.error("EGF database file read error", ex);
                    publishLocalMessage(new MessageError("controller.egf.error.readError", MessageError.ErrorType.EXCEPTION));
                    return;
                }
                try {
                    // The whole line list is compressed and sent in one call; ArrayList is
                    // Serializable, so the cast holds.
                    getServer().importEgfDatabase(getListenerInfo(), Compressor.compressData((Serializable)list));
                } catch (IOException ex) {
                    logger.error("EGF database transfer error", ex);
                    publishLocalMessage(new MessageError("controller.egf.error.sendError", MessageError.ErrorType.EXCEPTION));
                }
            }
        };

        Thread thread = new Thread(task);
        thread.start();
    }
        
    /**
     * Returns all players of the EGF DB received from the server, sorted in their natural order.
     * Use this collection for example to get an autocompletion when dealing with EGF player names.
     * @param request if true and no players are known yet, the DB is requested from the server in the background
     * @return Vector &lt;EgfPlayer&gt; containing all known players, or null if none are known yet
     */
    public Vector<EgfPlayer> getPlayers(boolean request) {
        // A request is sent only while no database is held, and this call still returns null right
        // away. Each call before the database arrives starts another request.
        if (players == null && request) {
            new Thread() {
                @Override
                public void run() {
                    try {
                        getServer().requestEgfDatabase(getListenerInfo());
                    } catch (RemoteException e) {
                        logger.error(e);
                    }
                }
            }.start();
        }
        return players;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void processMessageOther(Message message) {
        super.processMessageOther(message);
        
        // EGF database message
        if (message.getMessageClass() == MessageEgf.MESSAGE_CLASS)
        	if (((MessageEgf)message).getCompressedData() != null)
        		try {
        			// The cast is unchecked, so wrong content only fails at addAll or sort; that
        			// failure is caught too and leaves players null.
        			Collection<EgfPlayer> data = (Collection<EgfPlayer>)Compressor.decompressData(((MessageEgf)message).getCompressedData());
        			// A new vector is built instead of refilling the old one, so a caller still
        			// holding the previous vector does not see it change.
        			players = new Vector<EgfPlayer>();
        			players.addAll(data);
        			
        			// sort
        			Collections.sort(players);
        		} catch (Exception e) {
        			logger.warn("failed to decompress EGF Database", e);
        			players = null;
        		}
        	else
        		players = null;
    }
}
