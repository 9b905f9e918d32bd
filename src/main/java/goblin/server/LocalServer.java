package goblin.server;

import goblin.server.database.Database;

import java.io.File;
import java.io.IOException;
import java.rmi.Naming;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.ExportException;
import java.rmi.server.UnicastRemoteObject;

import org.apache.log4j.Logger;

/** local goblin server - maintains a single database. */
public class LocalServer {
  private static final Logger logger = Logger.getLogger(LocalServer.class);

  private int port;

  private Database database;
  private Registry registry;
  GoblinServer server;

  /**
   * Opens the database and starts the rmi server on the given port.
   * @param port port on wich the server will wait
   * @param file filename for database
   * @param threadCount number of message worker threads
   * @param confirmDatabaseUpdate question asked before an older database is updated
   * @return error code
   * 0 = fine
   * 1 = old database
   * 2 = wrong version
   * @throws Exception for other errors
   */
  public int startLocalServer(int port, File file, int threadCount, String confirmDatabaseUpdate) throws Exception {
    this.port = port;

    // start database
    database = new Database(file, confirmDatabaseUpdate);

    // version problems?
    if (database.isWrongVersion()) {
      database.dispose();
      database = null;
      return 2;
    } else if (database.isNotUpdated()) {
      database.dispose();
      database = null;
      return 1;
    }

    // start server
    try {
      try {
        registry = LocateRegistry.createRegistry(port);
      } catch (ExportException e) {
        // already exported?
        registry = LocateRegistry.getRegistry(port);
      }

      try {
        server = new GoblinServer(database, new File(file, "egf.dat"), port, threadCount);
      } catch (IOException e) {
        logger.error("failed to setup server class", e);
        throw e;
      }

      Naming.rebind("rmi://:" + port + "/GoblinServer", server);
      return 0;
    } catch (Exception e) {
      logger.error("Failed to setup rmi objects", e);
      database.dispose();
      database = null;
      server = null;
      throw e;
    }
  }

  public void stopLocalServer() {
    if (server == null) {
      return;
    }
    try {
      server.getServiceSet().getMessageOperator().removeAllListeners();
    } catch (RemoteException e) {
      logger.error("failed to disconnect other clients", e);
    }
    try {
      Naming.unbind("rmi://:" + port + "/GoblinServer");
      UnicastRemoteObject.unexportObject(server, true);
      UnicastRemoteObject.unexportObject(registry, true);
      server = null;
      registry = null;
    } catch (Exception e) {
      logger.error("Failed to release rmi objects", e);
    }
    database.dispose();
  }

}
