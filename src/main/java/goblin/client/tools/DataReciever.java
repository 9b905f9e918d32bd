/*
 * Downloads a URL's whole content into memory while showing a Swing progress monitor, optionally
 * through an HTTP proxy taken from the application settings. The full byte array then goes to the
 * subclass's processRecievedData. Cancelling or losing the connection stops the download without
 * calling it. An IOException is logged and published through the controller as a local error
 * message.
 */
package goblin.client.tools;

import goblin.client.Controller;
import goblin.client.i18n.GuiMessages;
import goblin.common.messages.MessageError;

import java.awt.Component;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Authenticator;
import java.net.InetSocketAddress;
import java.net.PasswordAuthentication;
import java.net.Proxy;
import java.net.URL;
import java.net.URLConnection;

import javax.swing.ProgressMonitor;

import org.apache.log4j.Logger;

public abstract class DataReciever implements Runnable {
	private final static Logger logger = Logger.getLogger(DataReciever.class);
	private URL url;
	private Controller controller;
	private Component parent;

	public DataReciever(URL url, Controller controller, Component parent) {
		this.url = url;
		this.controller = controller;
		this.parent = parent;
	}

	public void run() {
		final int BUF_LENGTH = 65535;
		byte[] buffer = new byte[BUF_LENGTH];

		int bytesRead = 0;
		InputStream in = null;
		ByteArrayOutputStream result = null;

		// This also sets or clears the JVM-wide default Authenticator, so it affects every
		// connection in the process, not just this one.
		Proxy proxy = setupProxy();

		try {

			URLConnection connection = url.openConnection(proxy);
			// getContentLength returns -1 when the size is unknown. Clamping to 0 keeps the
			// monitor range valid, and the initial buffer capacity too, since a negative capacity
			// makes ByteArrayOutputStream throw.
			int len = Math.max(0,connection.getContentLength());
			ProgressMonitor progressMonitor = new ProgressMonitor(parent, 
					GuiMessages.getString("DataReciever.Downloading") + url.toString(), null, 0, len);
			try {
				result = new ByteArrayOutputStream(progressMonitor.getMaximum());
				in = connection.getInputStream();

				while ((bytesRead = in.read(buffer)) != -1) {
					// Checked after each read and before writing. The early return discards the
					// bytes read so far, and both finally blocks still close the monitor and the
					// stream.
					if (progressMonitor.isCanceled() || !controller.getConnectionInfo().isConnected()) {
						return;
					}
					result.write(buffer, 0, bytesRead);
					progressMonitor.setProgress(result.size());
					Thread.yield();
				}
				byte[] data = result.toByteArray();
				// Runs only once the stream is exhausted. It sits inside the inner try, so the
				// monitor closes even if processing throws a runtime exception, which then leaves
				// run uncaught.
				processRecievedData(data);
			} finally {
				progressMonitor.close();
			}
		} catch (IOException e) {
			logger.warn(GuiMessages.getString("DataReciever.Failed") + url.toString(), e);
			controller.publishLocalMessage(new MessageError(GuiMessages.getString("DataReciever.ReadError") + url.toString(), MessageError.ErrorType.EXCEPTION)); //$NON-NLS-1$
		} finally {
			// The stream is still null if opening the connection or getting the stream failed.
			closeIfNotNull(in);
		}
	}

	protected abstract void processRecievedData(byte[] data);
	
	private void closeIfNotNull(InputStream in) {
		try {
			if (in != null) in.close();
		} catch (IOException e) {
			logger.warn(GuiMessages.getString("DataReciever.CloseError"), e); //$NON-NLS-1$
		}
	}

	public URL getUrl() {
		return url;
	}

	public Controller getController() {
		return controller;
	}

	public Component getParent() {
		return parent;
	}
	
	/**
	 * The password comes from stored settings when Proxy.Pass.Save is on, otherwise from a
	 * memory-only property. With the proxy disabled the default Authenticator is left as it was.
	 */
	private Proxy setupProxy() {
		if (getController().getAppSettings().getBoolean("Proxy.UseProxy")) {
			String server = getController().getAppSettings().getString("Proxy.Server");
			int port = getController().getAppSettings().getInt("Proxy.Port");
			Proxy result = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(server, port));
			if (getController().getAppSettings().getBoolean("Proxy.UseAuth")) {
				String user = getController().getAppSettings().getString("Proxy.Name");
				String pass = "";
				if (getController().getAppSettings().getBoolean("Proxy.Pass.Save")) {
					pass = getController().getAppSettings().getString("Proxy.Pass");
				} else {
					pass = getController().getAppSettings().getMemoryOnlyProperty("Proxy.Pass");
				}
				Authenticator.setDefault(new ProxyAuthenticator(server, port, user, pass));
			} else {
				Authenticator.setDefault(null);
			}
			return result;
		} else {
			return Proxy.NO_PROXY;
		}
	}

	private static class ProxyAuthenticator extends Authenticator {

		private String proxyServer;
		private int proxyPort;
		private String user;
		private String pass;

		public ProxyAuthenticator(String proxyServer, int proxyPort, String user, String pass) {
			this.proxyServer = proxyServer;
			this.proxyPort = proxyPort;
			this.user = user;
			this.pass = pass;
		}
		
		/**
		 * Answers only proxy requests whose host string equals the configured server and whose
		 * port matches. All other requests fall back to the base class.
		 */
		protected PasswordAuthentication getPasswordAuthentication() {
			if (getRequestorType() == Authenticator.RequestorType.PROXY && 
					getRequestingHost().equals(proxyServer) && getRequestingPort() == proxyPort) {
				return new PasswordAuthentication(user, pass.toCharArray());
			}
			return super.getPasswordAuthentication();
		}

	}
}
