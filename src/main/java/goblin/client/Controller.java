/*
 * Acts as the client's hub between the Swing interface and a Goblin RMI server. It connects either
 * straight to a remote host or by first starting a local server and then connecting to it over
 * loopback, and it registers a callback listener. It then forwards lock, update and release
 * requests tagged with that listener's info. Server and local messages enter through
 * messagePublished, which updates the connection state and translates ids, hands the batch to the
 * sub-controllers' distributor and then to the GUI processors' distributor, and finally forgets or
 * clears ids. Connection attempts run on background threads, while the connecting and messaging
 * methods synchronize on the controller.
 */
package goblin.client;

import goblin.client.connector.Connection;
import goblin.client.connector.ConnectionInfo;
import goblin.client.i18n.I18N;
import goblin.client.messaging.LocalMessage;
import goblin.client.messaging.MessageDistributor;
import goblin.client.messaging.MessageProcessor;
import goblin.client.messaging.MessageReciever;
import goblin.client.subcontroller.ControllerServerBridge;
import goblin.client.subcontroller.Egf;
import goblin.client.subcontroller.Games;
import goblin.client.subcontroller.Players;
import goblin.client.subcontroller.SubController;
import goblin.client.subcontroller.Tournaments;
import goblin.common.helper.IdManager;
import goblin.common.interfaces.remote.GoblinServer;
import goblin.common.interfaces.remote.ListenerInfo;
import goblin.common.messages.Message;
import goblin.common.messages.MessageConnection;
import goblin.common.messages.MessageError;
import goblin.common.messages.MessageItemChanged;
import goblin.common.objects.Id;
import goblin.common.objects.Identifiable;
import goblin.common.objects.Tournament.TournamentInfo;

import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.rmi.RemoteException;
import java.rmi.dgc.VMID;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

public class Controller implements ControllerServerBridge {

  /**
   * Tracks the connection life cycle: connectLocal and connectRemote set connecting, a REGISTERED
   * message moves to connected, a TournamentInfo change moves to tournamentLoaded, and a failed
   * attempt, a disconnect or an UNREGISTERED message goes back to diconnected.
   */
  public enum State {
    diconnected,
    connecting,
    connected,
    tournamentLoaded,
    blocked
  }

  private static final long serialVersionUID = 1L;
  private static final Logger logger = Logger.getLogger(Controller.class);

  private ApplicationSettings appSettings;
  private Connection connection;
  private GoblinServer server;
  private IdManager idManager;
  private Tournaments subTournaments;
  private Players subPlayers;
  private Egf subEgf;
  private Games subGames;
  /**
   * Callback handed to the server when the listener is registered; it is built around this
   * controller.
   */
  private MessageReciever reciever = new MessageReciever(this);
  /**
   * Returned by addListener and sent with every lock, update and release request to identify this
   * client; it is null before the first connection and after a disconnect.
   */
  private ListenerInfo listenerInfo;
  /**
   * Holds the sub-controllers added with addSubController; in messagePublished it runs before
   * secondDistributor, which holds the GUI processors added with addProcessor.
   */
  private MessageDistributor firstDistributor;
  private MessageDistributor secondDistributor;
  private State state;
  private I18N i18n;
  private PrinterJob printerJob;
  private PageFormat pageFormat;

  public Controller() throws RemoteException {
    idManager = new IdManager();
    connection = new Connection();
    appSettings = new ApplicationSettings();
    firstDistributor = new MessageDistributor();
    secondDistributor = new MessageDistributor();
    subTournaments = new Tournaments(this);
    subPlayers = new Players(this);
    subEgf = new Egf(this);
    subGames = new Games(this);
    i18n = new I18N();
    printerJob = PrinterJob.getPrinterJob();
    pageFormat = printerJob.defaultPage();
    // Nothing connects until connect, connectLocal or connectRemote is called.
    state = State.diconnected;
  }

  /**
   * With LocalConnection true it starts a local server on LocalPort using the Database path;
   * otherwise it connects to Server on RemotePort.
   */
  public synchronized void connect() {
    if (appSettings.getBoolean("LocalConnection"))
      connectLocal(appSettings.getInt("LocalPort"), new File(appSettings
          .getString("Database")));
    else
      connectRemote(appSettings.getString("Server"), appSettings
          .getInt("RemotePort"));
  }

  /**
   * Returns at once after publishing CONNECTING, because the connection attempt runs on a new
   * thread. On success that thread publishes nothing, and the state becomes connected only when
   * the server's REGISTERED message reaches messagePublished.
   */
  public synchronized void connectLocal(final int port, final File directory) {
    state = State.connecting;
    publishLocalMessage(new MessageConnection(MessageConnection.Type.CONNECTING));
    new Thread() {
      public void run() {
        Result result = connectToLocalServer(port, directory);
        switch (result) {
          case failed:
            publishLocalMessage(new MessageError("controller.connection.error.connect", MessageError.ErrorType.EXCEPTION));
            state = Controller.State.diconnected;
            publishLocalMessage(new MessageConnection(MessageConnection.Type.HANGUP));
            break;
          // For do_not_touch only HANGUP is published, with no error message.
          case do_not_touch:
            state = Controller.State.diconnected;
            publishLocalMessage(new MessageConnection(MessageConnection.Type.HANGUP));
            break;
          // Here the HANGUP goes out before the error, the reverse of the order in the failed
          // case.
          case wrong_version:
            state = Controller.State.diconnected;
            publishLocalMessage(new MessageConnection(MessageConnection.Type.HANGUP));
            publishLocalMessage(new MessageError("controller.connection.error.wrongVersion", MessageError.ErrorType.EXCEPTION));
            break;
        }
      }
    }.start();
  }

  /**
   * On failure this path publishes an error and a HANGUP, as connectLocal does.
   */
  public synchronized void connectRemote(final String server, final int port) {
    state = State.connecting;
    publishLocalMessage(new MessageConnection(MessageConnection.Type.CONNECTING));
    new Thread() {
      public void run() {
        if (!connectToRemoteServer(server, port)) {
          state = Controller.State.diconnected;
          publishLocalMessage(new MessageError("controller.connection.error.connect", MessageError.ErrorType.EXCEPTION));
          publishLocalMessage(new MessageConnection(MessageConnection.Type.HANGUP));
        }
      }

    }.start();
  }

  /**
   * Maps the start result: startLocalServer returning 1 gives do_not_touch, 2 gives wrong_version,
   * and an exception gives failed. Any other value goes on to connect over loopback on the same
   * port. If that connection fails, the local server that was just started is stopped before
   * failed is returned.
   */
  private synchronized Result connectToLocalServer(int port, File directory) {
    try {
      switch (connection.startLocalServer(port, directory)) {
        case 1:
          return Result.do_not_touch;
        case 2:
          return Result.wrong_version;
      }
    } catch (Exception e) {
      logger.error("Failed to start local server", e);
      return Result.failed;
    }
    if (!connectToRemoteServer("127.0.0.1", port)) {
      connection.stopLocalServer();
      return Result.failed;
    }
    return Result.successful;
  }

  private synchronized boolean connectToRemoteServer(String host, int port) {
    // Host and port are stored before connecting, so getConnectionInfo reports the last attempted
    // address even when the attempt fails.
    connection.setServer(host);
    connection.setPort(port);
    try {
      connection.connect();
    } catch (Exception e) {
      logger.error("Failed to connect to server", e);
      return false;
    }
    server = connection.getRemote();
    try {
      String hostName;
      // The listener name is the host name, a space and a VMID. If the host name cannot be
      // resolved, a second VMID is used in its place, so the name still differs per JVM.
      try {
        hostName = InetAddress.getLocalHost().getHostName();
      } catch (UnknownHostException e) {
        logger.warn("unable to detect local host name", e);
        hostName = new VMID().toString();
      }
      listenerInfo = server.addListener(hostName + " " + new VMID().toString(), reciever);
      connection.setHasListenerInfo(true);
    } catch (RemoteException e) {
      logger.error("setup for message callback failed", e);
      // The state is still connecting here, so disconnect runs its teardown instead of returning
      // early.
      disconnect();
      return false;
    }
    return true;
  }

  /**
   * Tears down in a fixed order: it unregisters the listener while server and listenerInfo are
   * still set, drops both references, closes the connection, stops a local server, and publishes
   * UNREGISTERED. A repeated call returns at once because the state is already diconnected.
   */
  private synchronized void disconnect(boolean cleanly) {
    if (state == State.diconnected)
      return;
    if (cleanly) {
      try {
        server.removeListener(listenerInfo);
      } catch (RemoteException e) {
        // A failed removal is only logged; the local teardown still goes ahead.
        logger.warn("no clean disconnect possible", e);
      }
    }
    server = null;
    listenerInfo = null;
    connection.disconnect();
    if (connection.isLocal())
      connection.stopLocalServer();
    state = State.diconnected;
    // This reaches idManager.clear only if it takes the messagePublished path, which
    // publishLocalMessage uses only for the LocalMessage class.
    publishLocalMessage(new MessageConnection(MessageConnection.Type.UNREGISTERED));
  }

  public synchronized void disconnect() {
    disconnect(true);
  }

  public synchronized void publishLocalMessage(final Message message) {
    // A local message runs synchronously through the full pipeline on the calling thread. Every
    // other class goes only to secondDistributor on the Swing event thread, skipping the
    // sub-controllers and id translation.
    if (message.getMessageClass() != LocalMessage.MESSAGE_CLASS)
      SwingUtilities.invokeLater(new Runnable() {
        public void run() {
          // The distributors take batches, so the single message is wrapped in a one-element list.
          List<Message> list = new ArrayList<Message>();
          list.add(message);
          secondDistributor.processMessages(list);
        }
      });
    else {
      List<Message> list = new ArrayList<Message>();
      list.add(message);
      messagePublished(list);
    }
  }

  /**
   * Entry point for every message batch. Pre-processing runs first, so the state and translated
   * ids are ready before any processor sees the batch. Sub-controllers get the batch before GUI
   * processors. Post-processing runs last, so a deleted item's id stays known to idManager while
   * the processors handle the DELETE.
   */
  public synchronized void messagePublished(List<Message> list) {
    logger.debug("recieved " + list.size() + " messages:" + Message.shortString(list));
    // An empty batch and a batch holding only one KEEP_ALIVE_TEST are dropped before any state
    // change; a keep-alive inside a larger batch is processed like any other message.
    if (list.size() == 0)
      return;
    if (isKeepAlive(list))
      return;
    preProcessMessages(list);
    firstDistributor.processMessages(list);
    secondDistributor.processMessages(list);
    postProcessMessages(list);
  }

  private boolean isKeepAlive(List<Message> list) {
    if (list.size() == 1) {
      Message message = list.get(0);
      if (message.getMessageClass() == MessageConnection.MESSAGE_CLASS)
        return ((MessageConnection) message).getType().equals(MessageConnection.Type.KEEP_ALIVE_TEST);
    }
    return false;
  }

  private void preProcessMessages(List<Message> list) {
    // Collects every changed item so that translateIds runs once over the whole batch after the
    // loop.
    List<Identifiable> itemList = new ArrayList<Identifiable>();
    for (Message message : list)
      switch (message.getMessageClass()) {
        case MessageItemChanged.MESSAGE_CLASS:
          MessageItemChanged changed = (MessageItemChanged) message;
          try {
            itemList.add(changed.getIdentifiable());
          } catch (Exception e) {
            e.printStackTrace();
          }
          // Any TournamentInfo change marks a tournament as loaded; other item types leave the
          // state unchanged.
          switch (changed.getIdentifiable().getType()) {
            case TournamentInfo.TYPE:
              state = State.tournamentLoaded;
              break;
          }
          break;
        case MessageConnection.MESSAGE_CLASS:
          // This local variable shadows the connection field, which is why the HANGUP branch
          // writes to this.connection.
          MessageConnection connection = (MessageConnection) message;
          switch (connection.getType()) {
            case REGISTERED:
              // The modes announced at registration are passed to the tournament sub-controller
              // before the state becomes connected.
              subTournaments.setSupportedModes(connection.getModes());
              state = State.connected;
              break;
            case UNREGISTERED:
              state = State.diconnected;
              break;
            case HANGUP:
              this.connection.setHasListenerInfo(false);
              break;
          }
          break;
      }
    idManager.translateIds(itemList);
  }

  /**
   * Runs after both distributors, so a deleted item's id is forgotten, and the whole id map is
   * cleared on UNREGISTERED or HANGUP, only after every processor has handled the batch.
   */
  private void postProcessMessages(List<Message> list) {
    for (Message message : list)
      switch (message.getMessageClass()) {
        case MessageItemChanged.MESSAGE_CLASS:
          MessageItemChanged changed = (MessageItemChanged) message;
          if (changed.getChangeType().equals(MessageItemChanged.ChangeType.DELETE))
            idManager.deleteId(changed.getIdentifiable().getId());
          break;
        case MessageConnection.MESSAGE_CLASS:
          MessageConnection connection = (MessageConnection) message;
          switch (connection.getType()) {
            case UNREGISTERED:
            case HANGUP:
              idManager.clear();
              break;
          }
          break;
      }
  }

  public ApplicationSettings getAppSettings() {
    return appSettings;
  }

  public ConnectionInfo getConnectionInfo() {
    return connection;
  }

  /**
   * GUI processors see each batch after the sub-controllers, and they also receive non-local
   * messages from publishLocalMessage directly on the Swing event thread.
   */
  public void addProcessor(MessageProcessor processor) {
    secondDistributor.addProcessor(processor);
  }

  public void deleteProcessor(MessageProcessor processor) {
    secondDistributor.removeProcessor(processor);
  }

  /**
   * Sub-controllers go to the first distributor, so they see server batches before any GUI
   * processor does.
   */
  public void addSubController(SubController controller) {
    firstDistributor.addProcessor(controller);
  }

  public void deleteSubController(SubController controller) {
    firstDistributor.removeProcessor(controller);
  }

  public ListenerInfo getListenerInfo() {
    return listenerInfo;
  }

  public GoblinServer getServer() {
    return server;
  }

  public Tournaments getSubTournaments() {
    return subTournaments;
  }

  public Egf getSubEgf() {
    return subEgf;
  }

  public Players getSubPlayers() {
    return subPlayers;
  }

  public State getState() {
    return state;
  }

  /**
   * Lock, update and release requests carry listenerInfo so the server knows which client sent
   * them; a RemoteException is logged and turned into an error message instead of propagating.
   */
  public synchronized void lockObjectForEdit(Id id) {
    try {
      server.lockObject(listenerInfo, id);
    } catch (RemoteException e) {
      logger.error("RemoteException detected:", e);
      publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
    }
  }

  public synchronized void updateObject(Identifiable identifiable, Collection<? extends Identifiable> dependencyList) {
    try {
      server.updateObject(listenerInfo, identifiable, dependencyList);
    } catch (RemoteException e) {
      logger.error("RemoteException detected:", e);
      publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
    }
  }

  public synchronized void releaseLock(Id id) {
    // Unlike the lock and update methods, this one checks the connection first, so releasing a
    // lock after a disconnect does nothing.
    if (connection.isConnected())
      try {
        server.releaseLock(listenerInfo, id);
      } catch (RemoteException e) {
        logger.error("RemoteException detected:", e);
        publishLocalMessage(new MessageError("controller.communication.error.remote", MessageError.ErrorType.EXCEPTION));
      }
  }

  public Games getSubGames() {
    return subGames;
  }

  public I18N getI18n() {
    return i18n;
  }

  public PageFormat getPageFormat() {
    return pageFormat;
  }

  public void setPageFormat(PageFormat pageFormat) {
    this.pageFormat = pageFormat;
  }

  public PrinterJob getPrinterJob() {
    return printerJob;
  }

  public void setPrinterJob(PrinterJob printerJob) {
    this.printerJob = printerJob;
  }

  /**
   * Outcome of connectToLocalServer; connectLocal acts on every value except successful, which
   * needs no action there.
   */
  private enum Result {
    successful,
    failed,
    do_not_touch,
    wrong_version
  }

}
