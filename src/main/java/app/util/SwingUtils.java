package app.util;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Calendar;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JRootPane;
import javax.swing.KeyStroke;

/**
 * Static helpers for windows, images, platform tests and small conversions.
 */
public class SwingUtils {

	public static boolean isMacOs() {
		return System.getProperty("os.name").toLowerCase().startsWith("mac");
	}

	public static boolean isMacPowerPc() {
		return isMacOs() && System.getProperty("os.arch").toLowerCase().contains("ppc");
	}

	/** centers the window over its owner (over the screen when owner is null) */
	public static void centerDialogOnFrame(Component owner, Window window) {
		window.setLocationRelativeTo(owner);
	}

	public static void centerDialog(Window window) {
		centerDialogOnFrame(window.getOwner(), window);
	}

	public static Frame findFrame(Component c) {
		while (c != null && !(c instanceof Frame))
			c = c.getParent();
		return (Frame) c;
	}

	/** Enter presses the default button, Escape the escape button */
	public static void setDefaultAndEscapeButtons(JRootPane pane, JButton defaultButton, final JButton escapeButton) {
		pane.setDefaultButton(defaultButton);
		pane.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "escape");
		pane.getActionMap().put("escape", new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				escapeButton.doClick();
			}
		});
	}

	/** loads an image file and waits until it is ready */
	public static Image loadImage(Component c, String path) {
		Image image = Toolkit.getDefaultToolkit().createImage(path);
		MediaTracker tracker = new MediaTracker(c);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
		}
		return image;
	}

	public static String formatSize(long bytes) {
		if (bytes < 1024)
			return bytes + " bytes";
		if (bytes < 1024 * 1024)
			return (bytes + 512) / 1024 + " KB";
		return Math.round(bytes * 10.0 / (1024 * 1024)) / 10.0 + " MB";
	}

	/** midnight (local time) of the day holding <code>time</code> */
	public static long truncateToDay(long time) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(time);
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		return c.getTimeInMillis();
	}

	/** the low <code>size</code> bytes of x, most significant first */
	public static byte[] longToBytes(long x, int size) {
		byte[] b = new byte[size];
		for (int i = size - 1; i >= 0; i--, x >>= 8)
			b[i] = (byte) x;
		return b;
	}

	/** the bytes as an unsigned number, most significant first */
	public static long bytesToLong(byte[] b) {
		long x = 0;
		for (int i = 0; i < b.length; i++)
			x = (x << 8) | (b[i] & 0xff);
		return x;
	}
}
