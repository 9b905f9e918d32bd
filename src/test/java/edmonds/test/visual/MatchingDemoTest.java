/*
 * Shows the matching demo frame, enters 40 in its text field, clicks its button, and checks on a
 * screen capture that lines were drawn on the canvas.
 */
package edmonds.test.visual;

import static org.junit.Assert.assertTrue;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.image.BufferedImage;

import javax.swing.JButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

public class MatchingDemoTest {

	/**
	 * Searches the component tree depth first and returns the first component of the type, or null
	 * when there is none.
	 */
	private static <T> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			if (type.isInstance(component))
				return type.cast(component);
			if (component instanceof Container) {
				T found = find((Container) component, type);
				if (found != null)
					return found;
			}
		}
		return null;
	}

	@Test
	public void doItDrawsAMatching() throws Exception {
		MatchingTest frame = new MatchingTest();
		try {
			// The frame is shown on the event thread, and waitForIdle plus the delay give it time
			// to lay out and paint before its components are looked up.
			SwingUtilities.invokeAndWait(() -> frame.setVisible(true));
			Robot robot = new Robot();
			robot.waitForIdle();
			robot.delay(500);
			JButton button = find(frame.getContentPane(), JButton.class);
			Canvas canvas = find(frame.getContentPane(), Canvas.class);
			SwingUtilities.invokeAndWait(() -> {
				find(frame.getContentPane(), JTextField.class).setText("40");
				button.doClick();
			});
			// After the click, the button's text must read as two numbers joined by a comma.
			assertTrue(button.getText(), button.getText().matches("\\d+,\\d+"));
			robot.waitForIdle();
			Point at = canvas.getLocationOnScreen();
			BufferedImage image = robot.createScreenCapture(new Rectangle(at.x, at.y, canvas.getWidth(), canvas.getHeight()));
			// The vertices are red dots on white; every other pixel belongs to a matched edge's line.
			int line = 0;
			for (int x = 0; x < image.getWidth(); x++)
				for (int y = 0; y < image.getHeight(); y++)
					if (image.getRGB(x, y) != Color.WHITE.getRGB() && image.getRGB(x, y) != Color.RED.getRGB())
						line++;
			assertTrue("line pixels: " + line, line > 100);
		} finally {
			// The frame is disposed in finally, so a failed assertion does not leave the window
			// open.
			frame.dispose();
		}
	}
}
