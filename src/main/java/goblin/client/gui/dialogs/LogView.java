package goblin.client.gui.dialogs;

import goblin.client.i18n.GuiMessages;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.PatternLayout;
import org.apache.log4j.spi.LoggingEvent;

/**
 * Window of the program's log. It collects every log event from its creation on, so showing it
 * later shows the history too.
 */
public class LogView extends EscapeDialog {
	private static final long serialVersionUID = 1L;

	private JTextArea jTextLog;

	/**
	 * @param owner may be null
	 */
	public LogView(Frame owner) {
		super(owner, GuiMessages.getString("LogView.Title"), false);
		jTextLog = new JTextArea();
		jTextLog.setEditable(false);
		jTextLog.setFont(new Font(Font.MONOSPACED, Font.PLAIN, 12));
		JScrollPane scrollPane = new JScrollPane(jTextLog);
		scrollPane.setPreferredSize(new Dimension(700, 400));
		getContentPane().add(scrollPane);
		pack();
		Logger.getRootLogger().addAppender(new TextAreaAppender());
	}

	/**
	 * Appends each event to the text area, on the event thread whatever thread logged it.
	 */
	private class TextAreaAppender extends AppenderSkeleton {
		TextAreaAppender() {
			setLayout(new PatternLayout("%d{HH:mm:ss} %-5p %c{1} - %m%n"));
		}

		@Override
		protected void append(LoggingEvent event) {
			StringBuilder text = new StringBuilder(getLayout().format(event));
			if (event.getThrowableStrRep() != null)
				for (String line : event.getThrowableStrRep())
					text.append(line).append('\n');
			SwingUtilities.invokeLater(() -> jTextLog.append(text.toString()));
		}

		public boolean requiresLayout() {
			return true;
		}

		public void close() {
		}
	}
}
