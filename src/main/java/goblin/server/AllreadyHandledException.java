package goblin.server;

/**
 * special exception indicating error was allready handled.
 */
public class AllreadyHandledException extends Exception {
  // marker class
}
