package app.figurine;

import app.cast.DrillFile;

import java.awt.Frame;
import java.util.Hashtable;

/** The figurine sets already built, one per folder */
public class FigurineCache
{
	private final Hashtable sets = new Hashtable();
	private Frame frame;
	private DrillFile drill;

	public FigurineCache(Frame frame, DrillFile drill)
	{
		this.frame = frame;
		this.drill = drill;
	}

	public void clear()
	{
		sets.clear();
	}

	public FigurineSet build(String directory, String[] names)
	{
		FigurineSet set = (FigurineSet)sets.get(directory);
		if (set == null)
		{
			set = new FigurineSet(frame, directory, names, drill);
			sets.put(directory, set);
		}
		return set;
	}
}
