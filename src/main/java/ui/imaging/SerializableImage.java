package ui.imaging;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;

import javax.imageio.ImageIO;

/**
 * An image that can be written to an object stream, kept as PNG bytes.
 */
public class SerializableImage implements Serializable {

	private final byte[] png;

	private SerializableImage(byte[] png) {
		this.png = png;
	}

	public static SerializableImage fromImage(Image image) throws IOException {
		BufferedImage buffer = new BufferedImage(image.getWidth(null), image.getHeight(null),
				BufferedImage.TYPE_INT_ARGB);
		Graphics g = buffer.createGraphics();
		g.drawImage(image, 0, 0, null);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(buffer, "png", out);
		return new SerializableImage(out.toByteArray());
	}

	public Image toImage() throws IOException {
		return ImageIO.read(new ByteArrayInputStream(png));
	}
}
