/*
 * Loads a skin directory's images, cursors, TrueType fonts and SkinParameters.txt values into
 * lookup tables and public fields, then applies them to labels, the toolbar and the cursor host,
 * and answers window-geometry questions for the theater frame. Image and cursor files are searched
 * first in the current skin, then in the default skin, then in a configured directory, and are
 * stored under lower-case keys. Lookups that miss fall back to the noImage.png placeholder or a
 * hand cursor rather than failing. Fonts from the skin and shared fonts directories go into one
 * table keyed by file name, which createFont checks before asking for a system font of that name.
 */
package ipas.licensing;

import app.util.FileUtil;
import app.util.ParameterFile;
import app.util.SwingUtils;
import app.gauge.ShadowLabel;
import ipas.AppConstants;
import ipas.TheaterFrame;
import ipas.panel.GlassPane;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.io.File;
import java.io.FileInputStream;
import java.util.Hashtable;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;

import org.jvnet.substance.SubstanceLookAndFeel;

public class SkinDecorator
	{
	private String defaultSkinPath;
	private TheaterFrame frame;
	/**
	 * Keys are lower-cased file names, so lookups ignore case; cleared and refilled on each skin
	 * change.
	 */
	private Hashtable images = new Hashtable();
	/**
	 * Keyed by exact file name (case kept) and never cleared, so a later file with the same name
	 * replaces the earlier one.
	 */
	private Hashtable fonts = new Hashtable();
	/**
	 * Never cleared, so a cursor name loaded by an earlier skin keeps that earlier image when
	 * another skin is set.
	 */
	private Hashtable cursors = new Hashtable();
	/**
	 * Holds the normalized directory of the loaded skin, or "" once the constructor has finished.
	 */
	private String skinPath = "";
	private AnalyzerSession owner;
	private GlassPane cursorHost;
	
	public int theaterBottom = 0;
	public int theaterRight = 0;
	public int theaterTopStyle = 1;
	
	public Color colorScheme = AppConstants.primaryColor;
	public Color stageBackground;
	public Color coverFontColor;
	public Font coverFont;
	public boolean coverFont3D;

	public Font stageFont;
	public Color stageFontColor;
	public Font accuracyFont;
	public Color accuracyFontColor;
	public int accuracyFontYOffset;
	public Font scoreFont;
	public Color scoreFontColor;
	public int scoreFontYOffset;
	public Font scoreCardFont;
	public Color scoreCardFontColor;
	public int scoreCardFontYOffset;
	public Font buttonFont;
	public Color buttonFontColor;
	public boolean buttonFont3D;
	public int buttonFontYOffset;
	public boolean stageFont3D;

	public int theaterMaxWidth = -1;
	public int theaterMaxHeight = -1;
	public int theaterMinWidth = -1;
	public int theaterMinHeight = -1;
	public int theaterControlAreaLeft = 140;
	public Color theaterTitleBarColor = Color.gray;

	public Dimension cardSize = new Dimension(30, 30);
	
	private boolean ready = true;
	private int stageFrameThickness = 30;
	public int frameMargin = 0;
	public int videoFrameThickness = 30;
	public int videoStatusBarHeight = 24;

	public SkinDecorator(AnalyzerSession owner, TheaterFrame frame, GlassPane cursorHost)
		{
		this.frame = frame;
		this.owner = owner;
		this.cursorHost = cursorHost;
		// Loading the base skin first matters because the image and cursor loaders fall back to
		// defaultSkinPath.
		defaultSkinPath = owner.getPathConfig().getDefaultSkinDir();
		setSkin(defaultSkinPath); // base skin.
		// Clearing the path makes a later setSkin of the default directory reload instead of
		// returning early as already loaded.
		this.skinPath = "";
		frame.setIconImage(this.getImage("AppIcon.png"));
		// Runs after setSkin, so the base skin's parameters are read before the shared font files
		// are in the table.
		loadFontFiles();
		}
	
	private void loadFontFiles()
		{
		// Fonts that fail to load are skipped silently; the name then resolves to a system font in
		// createFont.
		String files[] = FileUtil.listFiles(owner.getPathConfig().getFontsDir());
		for (int i = 0; i<files.length; i++)
			if (files[i].toLowerCase().endsWith(".ttf"))
				{
				try
					{
					FileInputStream fis = new FileInputStream(owner.getPathConfig().getFontsDir() + files[i]);
					fonts.put(files[i], Font.createFont(Font.TRUETYPE_FONT, fis));
					fis.close();
					}
				catch (Exception e)
					{
					}
				}
		}

	public String getSkinFileName()
		{
		return new File(skinPath).getName();
		}
	
	public String getSkinPath()
		{
		return skinPath;
		}
	
	public void setSkin(String dir)
		{
		if (dir == null)
			return;
		dir = FileUtil.normalizeDir(dir);
		// The comparison ignores case, so the same directory given with different case is not
		// reloaded.
		if (dir.equalsIgnoreCase(skinPath))
			return; // already loaded that one...
		// Set before loading, so if loading throws, skinPath still names the new directory and a
		// retry with it returns at once.
		skinPath = dir;
		try
			{
			loadFonts();
			images.clear();
			// Loaded first so getImage always has a fallback; hasImage then skips a skin file of
			// the same name.
			loadImage("noImage.png"); // placeholder
			String files[] = FileUtil.listFiles(dir);
			for (int i = 0; i<files.length; i++)
				{
				String file = files[i];
				// The bitwise ORs bind tighter than &&, so this reads as not-yet-loaded and (png
				// or gif or jpg); all three extension checks run.
				if (!hasImage(file) && FileUtil.hasExtension(file, ".png") | FileUtil.hasExtension(file, ".gif") | FileUtil.hasExtension(file, ".jpg"))
					loadImage(file);
				if (!hasCursor(file) && FileUtil.hasExtension(file, ".cur"))
					loadCursor(file);
				}
			loadParameters();
			}
		catch (Exception e)
			{
			// A failure stops loading part-way, leaves the images loaded so far, and skips
			// updateTrackers.
			owner.broadcastText(e.getMessage());
			return;
			}
		owner.updateTrackers();
		}
	
	/**
	 * Name, style and size are read separately, each given the parent font, then resolved through
	 * createFont so skin-supplied TrueType files win over system fonts.
	 */
	private Font readFont(ParameterFile list, String nameIn, Font parentFont)
		{
		String fontName = list.getFontName(nameIn, parentFont);
		int fontStyle = list.getFontStyle(nameIn, parentFont);
		int fontSize = list.getFontSize(nameIn, parentFont);
		return createFont(fontName, fontStyle, fontSize);
		}
	
	/**
	 * Every field is reassigned from the file, so a key missing from a new skin resets to the
	 * default shown here, not to the previous skin's value.
	 */
	private void loadParameters() throws Exception
		{
		String pathName = skinPath + "SkinParameters.txt";
		ParameterFile list = null;
		try { list = new ParameterFile(pathName); }
		catch (Exception e) { e.printStackTrace(); throw new Exception("Unable to load skin parameters: " + pathName); }
		colorScheme = list.getColor("Color Scheme", AppConstants.primaryColor);
		stageBackground = list.getColor("Stage Background", AppConstants.grayColor);
		
		coverFont = readFont(list, "Cover Font", AppConstants.titleFont);
		coverFontColor = list.getColor("Cover Font Color", AppConstants.primaryColor);
		coverFont3D = list.getBooleanOrDefault("Cover Font 3D", true);
		accuracyFontColor = list.getColor("Accuracy Font Color", AppConstants.primaryColor);
		accuracyFont = readFont(list, "Accuracy Font", AppConstants.titleFont);
		accuracyFontYOffset = list.getIntOrDefault("Accuracy Font Y Offset", 0);

		scoreFontColor = list.getColor("Score Font Color", AppConstants.primaryColor);
		scoreFont = readFont(list, "Score Font", AppConstants.titleFont);
		scoreFontYOffset = list.getIntOrDefault("Score Font Y Offset", 0);

		scoreCardFontColor = list.getColor("Score Card Font Color", AppConstants.primaryColor);
		scoreCardFont = readFont(list, "Score Card Font", AppConstants.titleFont);
		scoreCardFontYOffset = list.getIntOrDefault("Score Card Font Y Offset", 0);

		stageFont = readFont(list, "Stage Font", AppConstants.titleFont);
		stageFontColor = list.getColor("Stage Font Color", AppConstants.primaryColor);
		stageFont3D = list.getBooleanOrDefault("Stage Font 3D", true);

		buttonFont = readFont(list, "Button Font", AppConstants.titleFont);
		buttonFontColor = list.getColor("Button Font Color", AppConstants.primaryColor);
		buttonFont3D = list.getBooleanOrDefault("Button Font 3D", true);
		buttonFontYOffset = list.getIntOrDefault("Button Font Y Offset", 0);

		stageFrameThickness = list.getIntOrDefault("StageFrameThickness", 30);
		videoFrameThickness = list.getIntOrDefault("VideoFrameThickness", 30);
		videoStatusBarHeight = list.getIntOrDefault("VideoStatusBarHeight", 24);
		theaterBottom = list.getIntOrDefault("TheaterBottom", 0);
		theaterRight = list.getIntOrDefault("TheaterRight", 0);
		theaterMaxWidth = list.getIntOrDefault("TheaterMaxWidth", -1);
		theaterMaxHeight = list.getIntOrDefault("TheaterMaxHeight", -1);
		theaterMinWidth = list.getIntOrDefault("TheaterMinWidth", -1);
		theaterMinHeight = list.getIntOrDefault("TheaterMinHeight", -1);
		theaterTopStyle = list.getIntOrDefault("TheaterTopStyle", 1);
		theaterControlAreaLeft = list.getIntOrDefault("TheaterControlAreaLeft", 140);
		// This default differs from the field's initial gray, so any loaded skin without the key
		// gets dark blue.
		theaterTitleBarColor = list.getColor("TheaterTitleBarColor", Color.blue.darker());
		
		String name = list.getStringOrDefault("ThemeClassName", null);
		if (name != null)
			SubstanceLookAndFeel.setCurrentTheme(name);
		// Called last so the toolbar sees every field already set from this skin.
		this.frame.getToolbar().applyTheme(this);
		}

	/**
	 * Same three-step search as loadImage, but the last step uses the cursors directory.
	 */
	private void loadCursor(String fileName) throws Exception
		{
		String fullPath = skinPath + fileName;
		if (!FileUtil.exists(fullPath))
			fullPath = defaultSkinPath + fileName; // check the base skin too.
		if (!FileUtil.exists(fullPath))
			fullPath = owner.getPathConfig().getCursorsDir() + fileName;
		if (!FileUtil.exists(fullPath))
			throw new Exception("Unable to find skin image: " + fileName);
		Image image = SwingUtils.loadImage(frame, fullPath);
		if (image == null)
			throw new Exception("Unable to load skin image: " + fileName);
		// The hot spot is fixed at (10,10) for every cursor image; the file name doubles as the
		// cursor's name.
		Cursor cur = frame.getToolkit().createCustomCursor(image, new Point(10, 10), fileName); 
		cursors.put(fileName.toLowerCase(), cur);
		}
	
	public boolean hasCursor(String cursor)
		{
		if (cursors.get(cursor.toLowerCase()) != null)
			return true;
		return false;
		}
	
	private void loadImage(String imageName) throws Exception
		{
		String fullPath = skinPath + imageName;
		if (!FileUtil.exists(fullPath))
			fullPath = defaultSkinPath + imageName; // check the base skin too.
		if (!FileUtil.exists(fullPath))
			fullPath = owner.getPathConfig().getImage(imageName);
		if (!FileUtil.exists(fullPath))
			throw new Exception("Unable to find skin image: " + imageName);
		Image image = SwingUtils.loadImage(frame, fullPath);
		if (image == null)
			throw new Exception("Unable to load skin image: " + imageName);
		images.put(imageName.toLowerCase(), image);
		}
	
	public boolean hasImage(String image)
		{
		if (images.get(image.toLowerCase()) != null)
			return true;
		return false;
		}
	
	/**
	 * Returns the placeholder for an unknown name; null only if the placeholder itself is missing,
	 * after broadcasting a message.
	 */
	public Image getImage(String name)
		{
		Image image = (Image) images.get(name.toLowerCase());
		if (image == null)
			image = (Image) images.get("noimage.png");
		if (image == null)
			{
			owner.broadcastText("Decorator does not have this image: " + name);
			return null;
			}
		return image;
		}
	
	public ImageIcon getImageIcon(String name)
		{
		Image image = getImage(name);
		return (image == null) ? null : new ImageIcon(image);
		}
	
	public Dimension getCardSize()
		{
		return cardSize;
		}
	
	/**
	 * Reads the .ttf files in the current skin directory; a file that cannot be read is skipped
	 * silently.
	 */
	private void loadFonts()
		{
		String files[] = FileUtil.listFiles(skinPath);
		for (int i = 0; i<files.length; i++)
			if (FileUtil.hasExtension(files[i], "ttf"))
				try
					{
					FileInputStream fis = new FileInputStream(skinPath + files[i]);
					Font font = Font.createFont(Font.TRUETYPE_FONT, fis);
					fis.close();
					fonts.put(files[i], font);
					}
				catch (Exception e)
					{
					}
		}
	
	/**
	 * A face name matching a loaded .ttf file name is derived to the requested style and size; any
	 * other name is passed to the Font constructor as a system face.
	 */
	private Font createFont(String fontFaceName, int style, int size)
		{
		Font font = (Font) fonts.get(fontFaceName);
		if (font == null)
			return new Font(fontFaceName, style, size);
		return font.deriveFont(style, size);
		}
	
	/**
	 * A 3D font draws the shadow offset by one pixel right and down; otherwise the offset is zero.
	 */
	public void applyCoverFont(ShadowLabel label)
		{
		label.setFont(coverFont);
		if (coverFont3D)
			{
			label.setOffsetX(1);
			label.setOffsetY(1);
			}
		else
			{
			label.setOffsetX(0);
			label.setOffsetY(0);
			}
		label.setForeground(coverFontColor);
		}

	public void applyCoverFontSized(ShadowLabel label, int fontSize)
		{
		// Always plain style at the given size, whatever style the skin set for the cover font.
		label.setFont(coverFont.deriveFont(Font.PLAIN, fontSize));
		if (coverFont3D)
			{
			label.setOffsetX(1);
			label.setOffsetY(1);
			}
		else
			{
			label.setOffsetX(0);
			label.setOffsetY(0);
			}
		label.setForeground(coverFontColor);
		}

	/**
	 * A size of -1 keeps the skin's own stage font size; any other value derives the font with its
	 * existing style.
	 */
	public void applyStageFont(ShadowLabel label, int fontSize)
		{
		if (fontSize != -1)
			label.setFont(stageFont.deriveFont(stageFont.getStyle(), fontSize));
		else
			label.setFont(stageFont);
		if (stageFont3D)
			{
			label.setOffsetX(1);
			label.setOffsetY(1);
			}
		else
			{
			label.setOffsetX(0);
			label.setOffsetY(0);
			}
		label.setForeground(stageFontColor);
		}

	public void setCursor(Cursor cur)
		{
		cursorHost.setCursor(cur);
		}
	
	public void setCursorByName(String cursorName)
		{
		setCursor(getCursor(cursorName));
		}
	
	/**
	 * Unknown names give the predefined hand cursor, never null.
	 */
	public Cursor getCursor(String name)
		{
		Cursor cur = (Cursor) cursors.get(name.toLowerCase());
		if (cur == null)
			cur = Cursor.getPredefinedCursor(Cursor.HAND_CURSOR);
		return cur;
		}
	
	public boolean isReady()
		{
		return ready;
		}
	
	public int getStageFrameThickness()
		{
		return stageFrameThickness;
		}
	
	public int getVideoFrameThickness()
		{
		return videoFrameThickness;
		}
	
	public int getFrameWidth()
		{
		return frame.getContentWidth();
		}
	
	public int getFrameHeight()
		{
		return frame.getContentHeight();
		}
	
	public Point getCenter()
		{
		return new Point(frame.getWidth()/2, frame.getHeight()/2);
		}
	
	/**
	 * Screen size minus the insets of the default screen device's configuration; for example
	 * 1920x1080 with a 40-pixel bottom inset gives 1920x1040.
	 */
	public static Dimension getUsableScreenSize()
		{
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		Insets screenInsets = Toolkit.getDefaultToolkit().getScreenInsets(GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration());
        int usableWidth = dim.width - screenInsets.left - screenInsets.right;
        int usableHeight = dim.height - screenInsets.top - screenInsets.bottom;
        return new Dimension(usableWidth, usableHeight);
		}
	
	public Point getLocation()
		{
		return frame.getLocation();
		}
	
	public Point getFrameLocation()
		{
		return frame.getContentLocation();
		}
	
	/**
	 * A skin maximum of -1 means no limit; otherwise the smaller value wins, e.g. usable 1920x1040
	 * with TheaterMaxWidth 1600 gives 1600x1040.
	 */
	public Dimension getMaxSize()
		{
		Dimension s = getUsableScreenSize();
		int width = s.width;
		int height = s.height;
		if (theaterMaxWidth != -1)
			width = Math.min(width, theaterMaxWidth);
		if (theaterMaxHeight != -1)
			height = Math.min(height, theaterMaxHeight);
		return new Dimension(width, height);
		}
	
	/**
	 * Starts from 1024x768, so a configured minimum can only lower it: TheaterMinWidth 1280 still
	 * gives width 1024. The result is then capped by the usable screen, e.g. a 728-high screen
	 * gives height 728.
	 */
	public Dimension getMinSize()
		{
		Dimension stdSize = new Dimension(1024, 768); // fallback standard...
		int resultWidth = stdSize.width;
		int resultHeight = stdSize.height;
		if (theaterMinWidth != -1)
			resultWidth = Math.min(resultWidth, theaterMinWidth);
		if (theaterMinHeight != -1)
			resultHeight = Math.min(resultHeight, theaterMinHeight);
		Dimension screenSize = getUsableScreenSize();
		resultWidth = Math.min(resultWidth, screenSize.width);
		resultHeight = Math.min(resultHeight, screenSize.height);
		return new Dimension(resultWidth, resultHeight);
		}
	
	/**
	 * Lets an object extend up to half its size past the right and bottom edges but never past the
	 * left or top: frame 800x600, object 100x40, point (790,-5) gives (750,0).
	 */
	public Point clampToWindow(Point p, int objW, int objH)
		{
		Dimension containerSize = frame.getSize();
		int maxX = containerSize.width - (objW / 2);
		int maxY = containerSize.height - (objH / 2);
       int nx = Math.max(Math.min(maxX, p.x), 0);
       int ny = Math.max(Math.min(maxY, p.y), 0);
       return new Point(nx, ny);
		}
	
	public Frame getFrame()
		{
		return frame;
		}
	
	public void addOverlay(JComponent component)
		{
		// Insertion index 0 puts the new overlay in front of others already on the palette layer.
		frame.getLayeredPane().add(component, JLayeredPane.PALETTE_LAYER, 0);
		frame.getLayeredPane().validate();
		}
	
	public void removeOverlay(JComponent component)
		{
		frame.getLayeredPane().remove(component);
		frame.getLayeredPane().validate();
		}
	
	public JLayeredPane getLayeredPane()
		{
		return frame.getLayeredPane();
		}
	
	/**
	 * Returns the toolbar's height, not the frame content height.
	 */
	public int getContentHeight()
		{
		return frame.getToolbar().getHeight();
		}
	
	public int getStatusBarHeight()
		{
		return videoStatusBarHeight;
		}

	/**
	 * Returns the bounds of the first screen whose rectangle contains the frame's top-left corner,
	 * or null when no screen contains it.
	 */
	public Rectangle getScreenBounds()
		{
		Point theaterTopLeft = frame.getLocation();
		GraphicsEnvironment e = GraphicsEnvironment.getLocalGraphicsEnvironment();
		GraphicsDevice[] gd = e.getScreenDevices();
		for (int i = 0; i<gd.length; i++ )
			{
			Rectangle bounds = gd[i].getDefaultConfiguration().getBounds();
			if (bounds.contains(theaterTopLeft))
				return bounds;
			}
		return null;
		}

	/**
	 * Always false except on macOS; there, true only for points on the default screen within 22
	 * pixels of its top.
	 */
	public boolean isOnTitleBar(Point p)
		{
		if (!SwingUtils.isMacOs())
			return false;
		Rectangle bounds = GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().getDefaultConfiguration().getBounds();
		if (!bounds.contains(p))
			return false;
		if (p.y < bounds.getY() + 22.0)
			return true;
		return false;
		}

	public void setStatusText(String s)
		{
		frame.getToolbar().setTitle(s);
		}
	
	public String getBaseSkinPath()
		{
		return owner.getPathConfig().getImagesDir();
		}

	public String getSkinFile(String name)
		{
		return owner.getPathConfig().getImage(name);
		}

	}
