package goblin.client.connector;

/**
 * Interface to retrieve information about the connection.
 *
 */
public interface ConnectionInfo {
    /**
     * Get server name or IP of active connection.
     *
     * @return Server name or IP
     */
    String getServer();

    /**
     * Get server port of active connection.
     *
     * @return Server port
     */
    int getPort();

    /**
     * Are we connected to the server?
     *
     * @return <code>true</code> if connected
     */
    boolean isConnected();

    /**
     * Are we connected to a server on the same machine?
     *
     * @return <code>true</code> if connected to a local server
     */
    boolean isLocal();
}
