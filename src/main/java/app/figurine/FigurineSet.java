/*
 * Loads every titled figure in a directory plus the default figure, and keeps them findable by
 * file name, by title regardless of case, and by symbol character. Texture loading runs on a
 * background thread launched by start, which moves the state field from loading to loaded and
 * reports progress and completion to the listener; cancel and reset move it on from there. Static
 * helpers list, copy and delete the files of a set and test whether a directory or bundle offers a
 * default figure.
 */
package app.figurine;

import app.cast.Bundle;
import app.cast.DrillFile;
import app.cast.DrillListener;
import app.util.FileUtil;

import com.sygem.jazz3d3.RenderTexturedHQ;

import java.awt.Color;
import java.awt.Frame;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class FigurineSet implements Runnable, DrillListener
{
    /**
     * Lifecycle values for state; start accepts only idle or saved, and reset turns saved, idle or
     * loaded into idle.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_LOADING = 1;
    public static final int STATE_LOADED = 2;
    public static final int STATE_SAVING = 3;
    public static final int STATE_SAVED = 4;
	public static final int STATE_CANCELLING = 5;
	
    private int state = STATE_IDLE;
    private DrillFile listener = null;
    private Frame frame;
    private Thread thread = null;
    private String directory;
    /**
     * Keyed by file base name in its original case; the default figure sits under the default
     * name.
     */
    private final Hashtable figuresByName = new Hashtable();
    /**
     * Keyed by lower-cased title; a later figure with the same title replaces the earlier one
     * here, so only one is reachable through getFigure.
     */
    private final Hashtable figuresByLowerName = new Hashtable();
	private final Vector figureList = new Vector();
    public static String DEFAULT_SET_FILE = "figurineSet.ini";
    private Color tintColor;
    private String[] fileNames = null;
	/**
	 * One slot per low byte of a character, filled from the figures' symbol maps.
	 */
	private final Figure[] figuresByChar = new Figure[256];

	public FigurineSet(Frame frame, String directory, Color tintColor, String[] fileNames, DrillFile listener)
	{
		this.frame = frame;
		this.listener = listener;
		this.directory = directory;
		this.tintColor = tintColor;
		this.fileNames = fileNames;
		loadFigures();
    }

	public FigurineSet(Frame frame, String directory, DrillFile listener)
	{
		this(frame, directory, null, null, listener);
    }

	public FigurineSet(Frame frame, String directory, String[] fileNames, DrillFile listener)
	{
		this(frame, directory, null, fileNames, listener);
    }

    /**
     * During loading this only flags the request, which run acts on after its loop; while saving
     * it is ignored. Otherwise it fires the error event in the saving state, then the done event
     * in the saved state.
     */
    public void cancel()
    {
        if (isState(STATE_SAVING)) return;

		if (isState(STATE_LOADING))
		{
			state = STATE_CANCELLING;
			return;
		}

        state = STATE_SAVING;
        if (listener != null) listener.fireRenderError(this);

        state = STATE_SAVED;
        if (listener != null) listener.fireRenderDone(this);
    }

    /**
     * Loads textures figure by figure in table order, naming each to the listener first. The
     * cancel flag is read only after the loop, so cancelling does not shorten it; it decides
     * whether the run ends through cancel or in the loaded state.
     */
    public void run()
    {
        System.out.println("Loading Figurine Set: " + directory);

        state = STATE_LOADING;
        for (Enumeration e = getFigures(); e.hasMoreElements();)
        {
            Figure fig = (Figure)e.nextElement();
            if (shouldLoad(fig))
            {
                if (listener != null) listener.fireRenderProgress(this, fig.toString());
                fig.loadTextures();
            }
        }

        thread = null;
		if (isState(STATE_CANCELLING))
		{
			cancel();
		}
		else
		{
	        state = STATE_LOADED;
    	    if (listener != null) listener.fireRenderStart(this);
    	}
    }

    /**
     * Sorts by display name ignoring case, with a middle pivot; i and j sweep inwards swapping
     * out-of-place pairs until they cross, then each side is sorted recursively.
     */
    private void quickSort(Figure figures[], int p, int r)
    {
        int i = p;
        int j = r;

        if(p >= r) return;

        Figure x = figures[(p + r) >> 1];
        while(true)
        {
            while(figures[i].getDisplayName().compareToIgnoreCase( x.getDisplayName() ) < 0) i++;
            while(figures[j].getDisplayName().compareToIgnoreCase( x.getDisplayName() ) > 0) j--;
            if(i <= j)
            {
                Figure temp = figures[i]; figures[i] = figures[j]; figures[j] = temp;
                i++; j--;
            }
            if(i > j)
            {
                quickSort(figures, p, j); quickSort(figures, i, r); return;
            }
        }
    }

    /**
     * Reports start at once, without a thread, when every figure already has textures.
     * Synchronized, so a second caller sees the loading state and returns instead of spawning
     * another loader.
     */
    public synchronized void start()
    {
		if ((!isState(STATE_IDLE)) && (!isState(STATE_SAVED))) return;

        if (isAllLoaded())
        {
			state = STATE_LOADED;
            if (listener != null) listener.fireRenderStart(this);
            return;
		}

        state = STATE_LOADING;
        thread = new Thread(this);
        thread.setName("Loading Figurines");
        thread.start();
    }

    public void reset()
    {
        if (isState(STATE_SAVED)| isState(STATE_IDLE)| isState(STATE_LOADED))
        {
            state = STATE_IDLE;
            if (listener != null) listener.fireRendererCreated(this);
        }
    }

    public void saveAll()
    {
        for (Enumeration e = getFigures(); e.hasMoreElements();)
            ((Figure)e.nextElement()).saveSettings();
    }

    /**
     * The default figure is built and registered first because each later Figure constructor asks
     * this set for it; default.fig is then skipped in the loop and untitled files are dropped.
     * Afterwards every figure, the default included, reloads against the default before the
     * character index is built.
     */
    private void loadFigures()
    {
        String[] files = FileUtil.listFiles(directory);

        Figure defaultFigure = new Figure(this, directory, Figure.DEFAULT_NAME, tintColor);
		if (defaultFigure == null) return;

		figuresByName.put(Figure.DEFAULT_NAME, defaultFigure);
        figuresByLowerName.put(defaultFigure.toString().toLowerCase(), defaultFigure);

        for (int i = 0; i < files.length; i++)
        {
			String fileName = files[i];
            if (!FileUtil.hasExtension(fileName, Figure.FIG_EXTENSION)) continue;
            if (fileName.equalsIgnoreCase(Figure.DEFAULT_FILE)) continue;

			String name = FileUtil.removeExtension(fileName, Figure.FIG_EXTENSION);

			Figure figure = new Figure(this, directory, name, tintColor);
			if (figure.isUntitled()) continue;

			figuresByName.put(name, figure);
            figuresByLowerName.put(figure.toString().toLowerCase(), figure);
            figureList.add(figure);
        }
        applyDefaultToAll();

		indexByChar();
    }

	/**
	 * Figures are visited in table order, so a later one overwrites a shared slot; 'A' and U+0141
	 * both land in slot 65.
	 */
	private void indexByChar()
	{
		for (Enumeration f = getFigures(); f.hasMoreElements();)
		{
			Figure fig = (Figure)f.nextElement();
			String chars = fig.getSymbolMap();
			for (int i = 0; i < chars.length(); i++) figuresByChar[chars.charAt(i) & 0xFF] = fig;
		}
	}

    private boolean shouldLoad(Figure f)
    {
			return true;
    }

    Frame getFrame()
    {
        return frame;
    }


    /**
     * Collects .fig files, the set file and fig.*.gif views; with absolute set each name gets
     * fromDir prepended, so fromDir must end with a separator.
     */
    public static Vector listFigureFiles(String fromDir, boolean absolute)
    {
        Vector figFiles = new Vector();

		String prefix = "";
		if (absolute) prefix = fromDir;

        String fileNames[] = FileUtil.listFiles(fromDir);
        for (int i = 0; i < fileNames.length; i++)
        {
			String fn = fileNames[i];

			if (FileUtil.hasExtension(fn, Figure.FIG_EXTENSION))
			{
	            figFiles.add(prefix + fn);
  			    continue;
            }

			if (fn.equalsIgnoreCase(DEFAULT_SET_FILE))
			{
	            figFiles.add(prefix + fn);
  			    continue;
            }

			if (FileUtil.hasExtension(fn, "gif") && (fn.toLowerCase().startsWith("fig.")))
			{
	            figFiles.add(prefix + fn);
  			    continue;
            }
		}
        return figFiles;
    }

    /**
     * Relative names let each file be joined to both directories.
     */
    public static void copyFigureFiles(String fromDir, String toDir)
    {
        Vector figFiles = listFigureFiles(fromDir, false);
        for(int i = 0; i < figFiles.size(); i++)
        {
            String figFile = (String)figFiles.elementAt(i);
            FileUtil.copyFile(fromDir + figFile, toDir + figFile);
        }
    }

    public static void deleteFigureFiles(String fromDir)
    {
        Vector figFiles = listFigureFiles(fromDir, true);
        for(int i = 0; i < figFiles.size(); i++)
        {
            String figFile = (String)figFiles.elementAt(i);
            FileUtil.deleteFile(figFile);
        }
    }

    public static boolean directoryHasDefault(String directory)
    {
        return directory == null ? false : FileUtil.fileExists(directory + Figure.DEFAULT_FILE);
    }

    public static boolean hasDefaultFigure(Bundle security)
    {
        return security == null ? false : directoryHasDefault(security.getFolderPath());
    }

    public static boolean hasDefaultFigureIn(DrillFile drillFile)
    {
        if (drillFile == null) return false;
        Bundle security = drillFile.getSecurity();
        return security == null ? false : directoryHasDefault(security.getFolderPath());
    }

    public static boolean isBusy(DrillFile drillFile)
    {
        return drillFile.hasSecurity() | drillFile.hasProduction();
    }

    /**
     * Requires a busy drill file whose security bundle folder holds default.fig.
     */
    public static boolean canUseDefaultFigure(DrillFile drillFile)
    {
        if (!isBusy(drillFile)) return false;
        Bundle security = drillFile.getSecurity();
        return security == null ? false : directoryHasDefault(security.getFolderPath());
    }
    
    public boolean isState(int stateID)
    {
    	if (state == stateID) return true;
    	return false;	
    }
    
    public void setFileNames(String fileNames[])
    {
        this.fileNames = fileNames;
    }

	public boolean hasFigure(String name)
	{
		if (name == null) return false;
		if (name.length() == 0) return false;

        Figure figure = (Figure)figuresByLowerName.get(name.toLowerCase());
		if (figure != null) return true;

		return false;
	}


    /**
     * Null, empty and unknown titles all fall back to the default figure.
     */
    public Figure getFigure(String name)
    {
		if (name == null) return getDefaultFigure();
		if (name.length() == 0) return getDefaultFigure();

        Figure figure = (Figure)figuresByLowerName.get(name.toLowerCase());
		if (figure != null) return figure;

		return getDefaultFigure();
    }

    public RenderTexturedHQ getRenderer(String name)
    {
        Figure fig = getFigure(name);
        return (fig == null) ? null : fig.createRenderer();
    }

    /**
     * Exact file base name; unlike getFigure it gives null for an unknown name, though null itself
     * gives the default.
     */
    public Figure getFigureNamed(String name)
    {
        return (name == null) ? getDefaultFigure() : (Figure)figuresByName.get(name);
    }
    
    /**
     * Characters above 255 share slots with lower ones; unmapped characters give the default
     * figure.
     */
    public Figure getFigureForChar(char ch)
    {
		Figure fig = figuresByChar[ch & 0xFF];

		if (fig != null) return fig;
		return getDefaultFigure();
	}

    public Figure getDefaultFigure()
    {
        return (Figure)figuresByName.get(Figure.DEFAULT_NAME);
    }

    public void applyDefaultToAll()
    {
		Figure dft = getDefaultFigure();
		if (dft == null) return;

        for (Enumeration f = getFigures(); f.hasMoreElements();)
            ((Figure)f.nextElement()).setDefaultFigure(dft);
    }

    public Enumeration getFigures()
    {
        return figuresByName.elements();
    }
    
    /**
     * Reads the title table, so a figure shadowed by a duplicate title is left out; the default's
     * display name is a space, placing it ahead of titles starting with a letter or digit.
     */
    public Figure[] getFiguresSorted()
    {
		Enumeration array = figuresByLowerName.elements();
		
		Figure figures[] = new Figure[figuresByLowerName.size()];

		int count = 0;
		for (Enumeration f = array; f.hasMoreElements(); count++)
			figures[count] = (Figure)f.nextElement();

		quickSort(figures, 0, figures.length-1);
		return figures;
	}

    /**
     * An empty set counts as not loaded, so start would launch a loader thread.
     */
    public boolean isAllLoaded()
    {
        Enumeration f = getFigures();
        if (!f.hasMoreElements()) return false;

		while (f.hasMoreElements())
		{
			Figure fig = (Figure)f.nextElement();
			if (!shouldLoad(fig)) continue;
			if (!fig.isLoaded()) return false;
		}

		return true;
    }
    
    /**
     * Forcing the saved state lets reset proceed whatever the prior state, ending idle and firing
     * the renderer-created event.
     */
    public void reloadAll(boolean reloadSettings)
    {
		for (Enumeration f = getFigures(); f.hasMoreElements();)
		{
	    	((Figure)f.nextElement()).reload(reloadSettings);
	    }
	    state = STATE_SAVED;
		reset();
    }
    
    public boolean anyDirty()
    {
		for (Enumeration f = getFigures(); f.hasMoreElements();)
	        if (((Figure)f.nextElement()).isDirty()) return true;

		return false;
	}

    public String getDirectoryName()
    {
		return FileUtil.getFileName(directory);
	}
}
