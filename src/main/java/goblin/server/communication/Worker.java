/*
 * Loops forever, taking the next queue from the operator and flushing it. RemoteException is an
 * IOException, so a listener whose delivery fails is removed through the operator.
 */
package goblin.server.communication;

import goblin.server.MessageOperator;

import java.io.IOException;
import java.rmi.RemoteException;

import org.apache.log4j.Logger;

public class Worker implements Runnable {
	private final static Logger logger = Logger.getLogger(Worker.class);
	MessageOperator operator;
	public Worker( MessageOperator operator ) {
		this.operator = operator;
	}
	
	@Override
	public void run() {
		while (true){
			MessageQueue nextQueue = operator.getNextQueue();
			try {
				nextQueue.send();
			}catch (IOException e) {
				// wrong listener
				try {
					operator.removeListener( nextQueue.getListener().getInfo(), true );
				} catch (RemoteException e1) {
					logger.error( e1 );
				}
			}
		}
	}

}
