/*
 * Represents one figurine design: an INI-style .fig settings file plus up to nine GIF views, which
 * it turns into renderer textures. Construction reads the settings, requests the source images and
 * takes the owning set's default figure; that last step reloads, rebuilding colour groups and
 * recoloured images. A non-default figure that uses the default reads its uniform section from the
 * default figure's settings, so uniform colour changes land there. Textures are built only by
 * loadTextures, and every reload discards them so the next load uses the new recolouring.
 */
package app.figurine;

import app.util.FileUtil;
import app.util.IniFile;

import com.sygem.jazz3d3.RenderTexturedHQ;
import com.sygem.jazz3d3.Texture;
import com.sygem.jazz3d3.TextureLoader;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.FilteredImageSource;
import java.awt.image.ImageFilter;
import java.awt.image.RGBImageFilter;
import java.util.Vector;

public class Figure
{
    private final float cmPerInch = 2.54f;

    public static final String DEFAULT_NAME = "default";
    public static final String FILE_EXTENSION = "fig";
    public static final String DEFAULT_FILE = DEFAULT_NAME + "." + FILE_EXTENSION;
	public static final String FIG_EXTENSION = "fig";
	
	private FigurineSet owner;
    private String directory;
    private String name;
    private String title;
    /**
     * One slot per view, indexed 0 to 8 as in imageFileName; textures, recoloured images and
     * source images share that indexing.
     */
    private final Texture[] textures = new Texture[9];
    private final ColorGroupList colorGroups = new ColorGroupList();
    private final Image[] images = new Image[9];
    private final Image[] sourceImages =  new Image[9];
    private IniFile settings;
    private Figure defaultFigure;
    private Color transparency;
	private Color defaultColor;
    /**
     * Edge length of each texture; loadSettings replaces it only when the setting matches one of
     * the five listed sizes.
     */
    private int textureSize = 128;
    private boolean texturesLoaded = false;
    private int size = 0;
    private String symbolMap = "";

    public Figure(FigurineSet owner, String directory, String name)
    {
        this(owner, directory, name, null);
    }

    public Figure(FigurineSet owner, String directory, String name, Color defaultColor)
    {
		this.owner = owner;
        this.defaultColor = defaultColor;

        this.directory = directory;
        this.name = name;

        for (int i = 0; i < sourceImages.length; i++) sourceImages[i] = null;

        clearTextures();

        loadSettings();
        loadImages();

        // Runs reload, which builds colour groups and recoloured images, so settings and source
        // images must already be loaded. While the set is loading, the default figure is
        // registered before the others, so each non-default figure receives it here; the default
        // ignores the argument.
        setDefaultFigure(owner.getDefaultFigure());
    }

    public static String readTitle(IniFile settings)
    {
        return settings.getValue("Figure", "title", "untitled");
    }

    public static String readSymbolMap(IniFile settings)
    {
        return settings.getValue("Figure", "symbolMap", "");
    }

    public static void writeSymbolMap(IniFile settings, String symbolMap)
    {
        settings.putValue("Figure", "symbolMap", symbolMap);
    }

    private void clearTextures()
    {
        for (int i = 0; i < textures.length; i++)
            textures[i] = null;

        texturesLoaded = false;
    }

    private void loadSettings()
    {
        settings = new IniFile(directory + name + "." +  FIG_EXTENSION);

        title = readTitle(settings);
        // An untitled file stops here, leaving transparency null and size, symbol map and texture
        // size at their earlier values; FigurineSet skips such figures.
        if (title.equalsIgnoreCase("untitled")) return;
        transparency = settings.getColor("Figure", "transparency", Color.white);
        size = settings.getInt("Figure", "size", 0);
        symbolMap = settings.getValue("Figure", "symbolMap", "");

        // A missing key gives 64x64; an unrecognised value such as 96x96 leaves textureSize
        // unchanged, which is 128 on first load.
        String tmp = settings.getValue("Figure", "textureSize", "64x64");
        if (tmp.equalsIgnoreCase("64x64")) textureSize=64;
        if (tmp.equalsIgnoreCase("128x128")) textureSize=128;
        if (tmp.equalsIgnoreCase("256x256")) textureSize=256;
        if (tmp.equalsIgnoreCase("512x512")) textureSize=512;
        if (tmp.equalsIgnoreCase("1024x1024")) textureSize=1024;

    }

	/**
	 * Appends a group that redraws pixels of the transparency colour in the tint colour; being
	 * last, it loses to any uniform group that also lists that colour. Without a tint colour no
	 * group is added.
	 */
	private void addDefaultGroup()
	{
		if (defaultColor == null) return;

		ColorGroup dft = new ColorGroup(defaultColor);
		dft.addColor(transparency);
		colorGroups.add(dft);
	}

    /**
     * Builds one group per uniform entry. Element 0 of the entry is the base colour or none,
     * element 1 is a display value skipped here, and elements 2 onward name keys in the Components
     * section whose colours get replaced by the base; a name missing there yields null, which
     * addColor drops.
     */
    private void loadColorGroups()
    {
        colorGroups.clear();

		String items[] = getUniformNames();
		for (int i = 0; i < items.length; i++)
		{
			String uni = items[i];

			String s[] = getSettings().getStringArray("Uniform", uni);
			String n = s[0];
			// A uniform set to none produces no group, so its component colours keep their drawn
			// colours.
			if (n.equalsIgnoreCase("none"))
			{
				continue;
			}

			Color c = IniFile.parseColor(n);
			ColorGroup grp = new ColorGroup(c);

			for (int k = 2; k< s.length; k++)
			{
				String c2 = s[k];

				c = getSettings().getColor("Components", c2, null);

				grp.addColor(c);
			}

			colorGroups.add(grp);
		}

		addDefaultGroup();
    }

    /**
     * Requests each existing view through the frame's toolkit; a missing file leaves a null slot
     * that later steps skip.
     */
    private void loadImages()
    {
        for (int i = 0; i < images.length; i++)
        {
            String fn = imageFileName(directory, name, i);
            if (!FileUtil.fileExists(fn)) continue;
            sourceImages[i] = owner.getFrame().getToolkit().getImage(fn);
        }
    }

    /**
     * Wraps each source view in a filter that swaps component colours for their group's base
     * colour; rerun on every reload so images follow the current groups.
     */
    private void createRecoloredImages()
    {
        for (int i = 0; i < images.length; i++)
        {
            if (sourceImages[i] == null) continue;
            ImageFilter filter = new RecolorFilter();
            images[i] = owner.getFrame().createImage(new FilteredImageSource(sourceImages[i].getSource(), filter));
        }
    }

    /**
     * Directory "figs/", name "guard", index 2 gives figs/fig.guard.right.gif. The directory is
     * joined as is, so it must end with a separator; indexes outside 0 to 8 give null.
     */
    private String imageFileName(String directory, String name, int index)
    {
        String vector = null;

        if (index == 0) vector = "front";
        if (index == 1) vector = "frontRight";
        if (index == 2) vector = "right";
        if (index == 3) vector = "backRight";
        if (index == 4) vector = "back";
        if (index == 5) vector = "backLeft";
        if (index == 6) vector = "left";
        if (index == 7) vector = "frontLeft";
        if (index == 8) vector = "top";

        return (vector == null) ? null : directory + "fig." + name + "." + vector + ".gif";
    }

	/**
	 * The default figure uses its own settings; another figure uses the default's when it uses the
	 * default and one is set, else its own.
	 */
	IniFile getSettings()
	{
		if (isDefault()) return settings;
		if (usesDefault())
		{
			if (defaultFigure != null) return defaultFigure.getSettings();
		}
		return settings;
	}

	void saveSettings()
	{
		settings.trySaveIfModified();
	}

    public String[] getUniformNames()
    {
        return getSettings().getKeys("Uniform");
    }

    public String[] getUniformValues()
    {
        Vector names = new Vector();
        String[] unis = getUniformNames();
        for (int i = 0; i < unis.length; i++)
        {
            String nm = unis[i];
            String[] uni = getSettings().getStringArray("Uniform", nm);
            names.addElement(uni[1]);
        }
        String[] nmArray = new String[names.size()];
        names.copyInto(nmArray);
        return nmArray;
    }

	
	
	public Image getImage(int i)
	{
		return images[i];
	}

	public Color getTransparency()
	{
		return transparency;
	}

	public int getSize()
	{
		return size;
	}

	/**
	 * Treats size as centimetres: 183 / 2.54 = 72.05 rounds to 72 inches.
	 */
	public int getSizeInches()
	{
		return Math.round(size / cmPerInch);
	}

	public void setSize(int size)
	{
		if (this.size == size) return;
		this.size = size;
		settings.setInt("Figure", "size", size);
	}

	/**
	 * 72 inches gives 72 * 2.54 = 182.88, stored as 183; settings are written only when the
	 * rounded value changes.
	 */
	public void setSizeInches(int sizeInches)
	{
		int newSize = Math.round(sizeInches * cmPerInch);
		if (this.size == newSize) return;

		this.size = newSize;
		settings.setInt("Figure", "size", newSize);
	}

    public String getSymbolMap()
    {
		return symbolMap;
    }

    /**
     * FigurineSet builds its character index only while loading, so a new map does not change that
     * index.
     */
    public void setSymbolMap(String symMap)
    {
		if (symbolMap.equals(symMap)) return;

		symbolMap = symMap;
	    settings.putValue("Figure", "symbolMap", symMap);
	}

    /**
     * A default figure never records a default of its own; either way the figure reloads so its
     * colour groups follow the selected settings.
     */
    public void setDefaultFigure(Figure defaultFigure)
    {
	    if (!isDefault()) this.defaultFigure = defaultFigure;
	    reload(false);
    }

    public boolean isDefault()
    {
	    return name.equalsIgnoreCase(DEFAULT_NAME);
    }

    public void setUseDefault(boolean useDefault)
    {
	    settings.setBoolean("Figure", "useDefault", useDefault);
	    reload(false);
    }

    public boolean usesDefault()
    {
        return settings.getBoolean("Figure", "useDefault", true);
    }

    /**
     * Replaces element 0 of the entry, keeping the rest, in whichever settings getSettings
     * selects, possibly the default figure's. Unknown uniforms are ignored, and images keep the
     * old colours until reload.
     */
    public void setUniformColor(String uniform, Color color)
    {
		if (uniform == null) return;

        String[] uni = getSettings().getStringArray("Uniform", uniform);
        if (uni.length == 0) return;

		if (color == null)
	        uni[0] = "none";
		else
        	uni[0] = IniFile.formatColor(color);

        getSettings().setStringArray("Uniform", uniform, uni);
    }

    public Color getUniformColor(String uniform)
    {
        String[] uni = getSettings().getStringArray("Uniform", uniform);
        if (uni.length == 0) return null;
        return uni[0].equalsIgnoreCase("none") ? null : IniFile.parseColor(uni[0]);
    }

    /**
     * Builds textures only for views with an image and no texture yet, so repeated calls reuse
     * existing ones. Pixels of the transparency colour become transparent; isLoaded then reports
     * true even if no view existed.
     */
    public void loadTextures()
    {
        for (int i = 0; i < 9; i++)
        {
            if (textures[i] != null || images[i] == null) continue;
            Texture t = TextureLoader.loadImage(images[i], textureSize);
            t.setTransparentColour(transparency.getRed(), transparency.getGreen(), transparency.getBlue());
            textures[i] = t;
        }
        texturesLoaded = true;
    }

	/**
	 * Order matters: colour groups depend on the settings, recoloured images on the groups, and
	 * clearing textures forces the next loadTextures to rebuild from the new images.
	 */
	public void reload(boolean reloadSettings)
	{
		if (reloadSettings) loadSettings();
		loadColorGroups();
		createRecoloredImages();

		clearTextures();
	}

    public boolean isLoaded()
    {
        return texturesLoaded;
    }

    /**
     * Checks only this figure's settings, so uniform edits stored in the default figure's settings
     * make the default dirty instead.
     */
    public boolean isDirty()
	{
		return settings.isModified();
	}

	public boolean isUntitled()
	{
		return toString().equalsIgnoreCase("untitled");
	}
	
    public RenderTexturedHQ createRenderer()
    {
        RenderTexturedHQ f = new RenderTexturedHQ();
        f.setDrawingMode(3);
        for (int i = 0; i < 9; i++)
            if (textures[i] != null)
                f.setTexture(textures[i]);

        return f;
    }

    /**
     * Ordered list of groups; the first group containing a colour decides its replacement, so
     * uniform groups win over the default group added last.
     */
    private final class ColorGroupList extends Vector
    {

        private ColorGroup getGroup(int index)
        {
            return (ColorGroup)elementAt(index);
        }

        public Color mapColor(Color c)
        {
            for (int i = 0; i < colorGroups.size(); i++)
            {
                ColorGroup grp = getGroup(i);
                Color baseColor = grp.mapColor(c);
                if (baseColor != null) return baseColor;
            }
            return null;
        }
    }

    private final class ColorGroup
    {

        private Color baseColor;
        private Vector colors = new Vector();

        public ColorGroup(Color baseColor)
        {
            this.baseColor = baseColor;
        }

        public void addColor(Color c)
        {
            if (c == null) return;
            if (!contains(c)) colors.add(c);
        }

        public Color getColor(int index)
        {
            return (Color)colors.elementAt(index);
        }

        private Color colorAt(int index)
        {
            return (Color)colors.elementAt(index);
        }

        /**
         * Uses Color.equals, so a component matches only an exactly equal colour value.
         */
        private boolean contains(Color c)
        {
            for (int i = 0; i < colors.size(); i++)
                if (c.equals(colorAt(i))) return true;

            return false;
        }

        public Color mapColor(Color c)
        {
            return (contains(c)) ? baseColor : null;
        }
    }

    public String toString()
    {
        return title;
    }

	public String getTitleOrEmpty()
	{
		return (title == null) ? "" : title;
	}

	public String getDisplayName()
	{
		return (isDefault()) ? " " : toString();
	}

    /**
     * With canFilterIndexColorModel set, indexed images such as the GIF views are filtered through
     * their palette entries rather than pixel by pixel.
     */
    private final class RecolorFilter extends RGBImageFilter
    {

        public RecolorFilter()
        {
            canFilterIndexColorModel = true;
        }

        public int filterRGB(int x, int y, int i)
        {
			// Keeps the alpha byte and rebuilds the colour from the base: 0xFF102030, if 0x102030
			// is a component of a group with base 255,0,0, becomes 0xFFFF0000; colours in no group
			// return unchanged.
			int offset = i & 0xFF000000;
            int r = (i >> 16) & 0xFF;
            int g = (i >> 8)  & 0xFF;
            int b =  i        & 0xFF;

            for (int j = 0; j < colorGroups.size(); j++)
            {
                Color base = colorGroups.mapColor(new Color(r,g,b));
                if (base != null) return offset + ((base.getRed()) << 16) + ((base.getGreen()) << 8) + (base.getBlue());
            }

            return i;
        }
    }
}
