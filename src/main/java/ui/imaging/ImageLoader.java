package ui.imaging;

import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.net.URL;

/**
 * Loads images from files or URLs and waits until they are complete, so a
 * missing or broken image shows as an error on the observer.
 */
public class ImageLoader {

	public static Image loadByName(String name, Component observer) {
		return waitFor(Toolkit.getDefaultToolkit().createImage(name), observer);
	}

	public static Image loadFromUrl(URL url, Component observer) {
		return waitFor(Toolkit.getDefaultToolkit().createImage(url), observer);
	}

	private static Image waitFor(Image image, Component observer) {
		MediaTracker tracker = new MediaTracker(observer);
		tracker.addImage(image, 0);
		try {
			tracker.waitForID(0);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		return image;
	}
}
