/*
 * Starts the client: it turns off bold Metal fonts, refuses to run on a Java 1.5.0 update below 6,
 * configures log4j from the classpath, installs a default uncaught-exception handler, and shows
 * the main window around a new Controller.
 */
package goblin.client;

import goblin.client.gui.MainFrame;
import goblin.client.i18n.GuiMessages;
import goblin.client.i18n.I18N;
import goblin.common.tools.ExceptionHandler;

import java.rmi.RemoteException;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;

import org.apache.log4j.PropertyConfigurator;

public class Goblin {

  public static void main(String[] args) {
    UIManager.put("swing.boldMetal", Boolean.FALSE);
    String javaVersion = System.getProperty("java.version");
    // A bare "1.5.0" is rewritten to "1.5.0_00", so the two-digit parse below reads 00 and treats
    // it as too old.
    if ("1.5.0".equals(javaVersion))
      javaVersion = "1.5.0_00";
    if (javaVersion != null && javaVersion.startsWith("1.5.0_"))
      try {
        // Characters 6 and 7 hold the update number: "1.5.0_04" gives 4, which is below 6 and
        // exits with status 1, while "1.5.0_11" gives 11 and continues. A string that is too short
        // or not numeric there throws, and that is ignored so startup goes on.
        int subversion = Integer.parseInt(javaVersion.substring(6, 8));
        if (subversion < 6) {
          JOptionPane.showMessageDialog(null, String.format(I18N.getDefault().get("jvm.error.version"), subversion),
              GuiMessages.getString("MainFrame.Title"), JOptionPane.ERROR_MESSAGE);
          System.exit(1);
        }
      } catch (RuntimeException e) {
        // ignore
      }
    PropertyConfigurator.configure(Goblin.class.getClassLoader().getResource("goblin/log4j.properties"));
    Thread.setDefaultUncaughtExceptionHandler(new ExceptionHandler());
    try {
      MainFrame frame = new MainFrame(new Controller());
      frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      frame.setVisible(true);
    } catch (RemoteException e) {
      // A RemoteException while building the Controller ends the program with status 0.
      System.exit(0);
    }
  }
}
