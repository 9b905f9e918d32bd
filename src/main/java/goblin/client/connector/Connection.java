package goblin.client.connector;

import goblin.client.i18n.I18N;
import goblin.common.interfaces.remote.GoblinServer;

import java.io.File;
import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

/**
 * Connection container for RMI connections.
 *
 */
public class Connection implements ConnectionInfo {
    /** Logger. */
    private static final Logger logger = Logger.getLogger(Connection.class);

    /** Number of worker threads on local server. */
    private static final int WORKERS = 3;

    /** Server name or IP. */
    private String server;

    /** Server Port. */
    private int port;

    /** Local server. */
    private Object localServer;

    /** Remote server. */
    private GoblinServer remote;

    /** Do we have listener information? */
    private boolean hasListenerInfo;

    // ----- ConnectionInfo -----
    @Override
    public int getPort() {
        return port;
    }

    /**
     * Set server port to connect to.
     *
     * @param port Port to connect to
     */
    public void setPort(final int port) {
        this.port = port;
    }

    @Override
    public String getServer() {
        return server;
    }

    /**
     * Set full name or IP of server.
     *
     * @param server Server IP or name.
     */
    public void setServer(final String server) {
        this.server = server;
    }

    @Override
    public boolean isConnected() {
        // Being connected needs both the remote object and listener info, so a successful lookup
        // alone does not count.
        return remote != null && hasListenerInfo;
    }

    /* (non-Javadoc)
     * @see goblin.client.connector.ConnectionInfo#isLocal()
     */
    @Override
    public boolean isLocal() {
        return localServer != null;
    }

    /**
     * Start local server.
     *
     * @param portLoc Port for local server
     * @param dbLoc Location of database
     * @return 0 when started, 1 for an older database left as it is, 2 for a newer database format.
     * @throws Exception On error starting local server.
     */
    public int startLocalServer(final int portLoc, final File dbLoc) throws Exception {
        // The local server class is loaded by name through reflection, so this class compiles
        // without it. This call throws if that class is not on the classpath.
        localServer = Class.forName("goblin.server.LocalServer") // NON-NLS
                .newInstance();

        // The reflected signature must match (int, File, int, String) exactly: port, database
        // location, worker count, then the translated update query. The returned Integer is the
        // local server's start code.
        return ((Integer) localServer.getClass()
                .getDeclaredMethod("startLocalServer", // NON-NLS
                        new Class<?>[] { int.class, File.class, int.class, String.class })
                .invoke(localServer, new Object[] { portLoc, dbLoc, WORKERS,
                        I18N.getDefault().translate("server.db.update.query") })); // NON-NLS
    }

    /**
     * Stop local server if running.
     */
    public void stopLocalServer() {
        // Disconnecting comes first so no remote reference outlives the server. Any failure while
        // stopping, including having no local server at all, is only logged, and localServer is
        // cleared either way.
        disconnect();
        try {
            localServer
                    .getClass().getDeclaredMethod("stopLocalServer", (Class<?>[]) null) // NON-NLS
                    .invoke(localServer, (Object[]) null);
        } catch (final Exception e) {
            logger.warn(e);
        }

        localServer = null;
    }

    /**
     * Disconnect client.
     */
    public void disconnect() {
        remote = null;
        hasListenerInfo = false;
    }

    /**
     * Connect client to server and lookup the remote object. Will only do one lookup.
     *
     * @throws MalformedURLException On malformed URL (likely a bug)
     * @throws RemoteException On remote connection problems
     * @throws NotBoundException If something gets unbound, unlikely
     */
    public void connect() throws MalformedURLException, RemoteException, NotBoundException {
        remote = (GoblinServer) Naming.lookup(String.format("rmi://%s:%d/GoblinServer", // NON-NLS
                server, port));
    }

    /**
     * Get remote object.
     *
     * @return Remote object of server.
     */
    public GoblinServer getRemote() {
        return remote;
    }

    /**
     * Do we have information on the listener?
     *
     * @return <code>true</code> if we have information and need not retrieve it again.
     */
    public boolean isHasListenerInfo() {
        return hasListenerInfo;
    }

    /**
     * Set that we have listener information.
     *
     * @param hasListenerInfo <code>true</code> if we have info now
     */
    public void setHasListenerInfo(final boolean hasListenerInfo) {
        this.hasListenerInfo = hasListenerInfo;
    }
}
