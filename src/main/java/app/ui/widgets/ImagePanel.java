package app.ui.widgets;

import ui.imaging.ImageLoader;
import ui.imaging.SerializableImage;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.ImageObserver;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.net.URL;
import java.text.MessageFormat;

/**
 * A simple area to display an image.  In addition to drawing what was in the
 * original file it can be set to stretch the image as needed to fill the
 * component.
 */

public class ImagePanel extends Component implements Serializable {
	
	protected transient Image image;
	protected String imageName;
	protected URL imageUrl;
	protected Color borderColor = Color.black;
	protected boolean drawBorder = true;
	protected boolean transparent = true;
	// Stretch horizontally (0x04) and vertically (0x40)
	protected int alignment = 68;

	public ImagePanel() {
		setSize(100, 100);
	}

	/**
	 * Loads the image given from the file of the name given. A null or empty
	 * name clears the image. Raises an IOException if the image is not found.
	 */
	public void loadImage(String name) throws IOException {
		if (name != null && !name.equals(""))
			applyImage(ImageLoader.loadByName(name, this), name);
		else {
			imageName = null;
			image = null;
		}
	}

	/**
	 * Returns the name of the image currently associated with the panel.
	 */
	public String getImageName() {
		return imageName;
	}

	/**
	 * Load the image given directly into the control. Raises an IOException
	 * if there is a problem with the image.
	 */
	public void setImage(Image image) throws IOException {
		applyImage(image, "");
	}

	/**
	 * Returns the current image associated with the panel. This will return
	 * <code>null</code> if no image is currently associated.
	 */
	public Image getImage() {
		return image;
	}

	/**
	 * Loads the image at the url given.
	 */
	public void loadImage(URL url) throws IOException {
		imageUrl = url;
		applyImage(ImageLoader.loadFromUrl(url, this), url.toString());
	}

	/**
	 * Returns the URL of the image currently associated with the panel.
	 */
	public URL getImageUrl() {
		return imageUrl;
	}

	/**
	 * Set the alignment of the image. The low four bits give the horizontal
	 * placement (2 center, 3 right, 4 stretch, otherwise left) and the next
	 * four bits the vertical placement (0x20 middle, 0x30 bottom, 0x40
	 * stretch, otherwise top).
	 */
	public void setAlignment(int algmt) {
		alignment = algmt;
	}

	/**
	 * Returns the alignment flags of the image.
	 */
	public int getAlignment() {
		return alignment;
	}

	/**
	 * Shares common image loading: Loads the given image, sets the name of the
	 * image, clears the visible area, sets the newImage to be the new image,
	 * and repaints.
	 */
	protected void applyImage(Image newImage, String name) throws IOException {

		prepareImage(newImage, this);
		if ((checkImage(newImage, this) & ImageObserver.ERROR) != 0) {
			throw new IOException(MessageFormat.format(
					UiStrings.FILE_NOT_FOUND_MESSAGE, new String[] { name }));
		}

		imageName = name;
		if (isVisible()) {
			Color bg = getBackground();
			Graphics g = getGraphics();
			if (g != null) {
				g.setColor(bg);
				g.fillRect(0, 0, getSize().width, getSize().height);
			}
		}
		image = newImage;
		repaint(100);
	}

	/**
	 * Set whether the panel is transparent. If <code>false</code>, the area
	 * is first filled with the background color and drawn through an
	 * offscreen image.
	 */
	public void setTransparent(boolean trans) {
		transparent = trans;
		repaint(100);
	}

	/**
	 * Return whether the panel is transparent, i.e. does not fill its area
	 * with the background color before drawing the image.
	 */
	public boolean isTransparent() {
		return transparent;
	}

	/**
	 * Set the drawing color for the border when drawn.
	 */
	public void setBorderColor(Color color) {
		borderColor = color;
		repaint(100);
	}

	/**
	 * Return the color used to draw the border.
	 */
	public Color getBorderColor() {
		return borderColor;
	}

	/**
	 * Set whether the control should draw a border around itself.
	 */
	public void setDrawBorder(boolean draw) {
		drawBorder = draw;
		repaint(100);
	}

	/**
	 * Return whether the control is set to draw a border around itself.
	 */
	public boolean isDrawBorder() {
		return drawBorder;
	}

	/** Return the preferred size of the image or a default of 100x100. */
	public Dimension getPreferredSize() {
		return image != null ? new Dimension(image.getWidth(this), image.getHeight(this)) :
				new Dimension(100, 100);
	}

	/**
	 * Perform a normal update on the control. This is basically a do over of
	 * the base class except that the control is normally not erased, except
	 * when a new image has been assigned.
	 */
	public void update(Graphics g) {
		paint(g);
	}
	
	private transient Image offscreenImage;

	/** Paint the image into the control. */
	public void paint(Graphics g) {
		Dimension size = getSize();

		Color pc = g.getColor();
		Graphics gr = g;

		if (!transparent) {
			if (offscreenImage == null
					|| offscreenImage.getWidth(null) != size.width
					|| offscreenImage.getHeight(null) != size.height) {
				offscreenImage = createImage(size.width, size.height);
			}

			gr = offscreenImage.getGraphics();
			gr.setColor(getBackground());
			gr.fillRect(0, 0, size.width, size.height);
		}

		if (image != null) {
			int w = image.getWidth(null);
			int h = image.getHeight(null);
			int x;
			int y;
			switch (alignment & 0xf) {
				case 2:
					x = (size.width - w) / 2;
					break;
				case 3:
					x = size.width - w;
					break;
				case 4:
					w = size.width;
					// falls through
				default:
					x = 0;
			}
			switch (alignment & 0xf0) {
				case 32:
					y = (size.height - h) / 2;
					break;
				case 48:
					y = size.height - h;
					break;
				case 64:
					h = size.height;
					// falls through
				default:
					y = 0;
			}
			try {
				gr.drawImage(image, x, y, w, h, this);
			} catch (ArithmeticException ex) {
				// arithmetic errors while scaling the image are ignored
			}
		}

		if (drawBorder) {
			gr.setColor(borderColor);
			gr.drawRect(0, 0, size.width - 1, size.height - 1);
		}

		gr.setColor(pc);

		if (!transparent) {
			g.drawImage(offscreenImage, 0, 0, null);
			gr.dispose();
		}
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
		oos.writeObject(image != null ? SerializableImage.fromImage(image) : null);
	}

	private void readObject(ObjectInputStream ois) throws IOException,
			ClassNotFoundException {
		ois.defaultReadObject();
		Object img = ois.readObject();
		if (img instanceof SerializableImage) {
			image = ((SerializableImage) img).toImage();
		}
	}

}
