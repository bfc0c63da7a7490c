/*
 * Keeps a set of route steps, one per position value, sorted by ascending position, and reads and
 * writes it in several tagged binary block layouts. Each loader skips the length field, drops
 * records whose position repeats an earlier one, and sorts before returning. createItem and
 * addOrReplace re-sort after each insert, so the index lookups and labelAt, which walk the list in
 * order, can rely on ascending positions. Changes reach the owning DrillFile through notifyOwner.
 * An optional id limit hides steps past a position from visibleSize and the copy operations.
 */
package app.cast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public class PointList extends Vector
{
	private DrillFile             owner;
    
	/**
	 * When positive, only steps whose position is at or below this value count as visible; zero or
	 * less makes every step visible.
	 */
	private int                 idLimit = -1;
	/**
	 * Page number labelAt gives the first non-subset step; it starts at 1 and reset puts it back
	 * to 1.
	 */
	private int                  firstPage = 1;
	
	
    public PointList (DrillFile f)
	{	owner = f;
	}


    /**
     * Copies only the visible steps, which are the first visibleSize entries because the source is
     * kept sorted by position; each one is duplicated through the RouteStep copy constructor.
     */
    public PointList (PointList p)
	{	owner = p.owner;
		firstPage = p.firstPage;
		idLimit = p.idLimit;
		for (int i = 0; i < p.visibleSize (); i ++)
			addElement (new RouteStep (p.itemAt (i)));
	}
	
    
    public static PointList readPoints (DrillFile f, DataInputStream dis)
		throws IOException
	{	PointList       p = new PointList (f);
		
		// The int skipped here is the block length that writeV1 puts after its tag, so the stream
		// must already be past the tag.
		dis.readInt ();
		short count = dis.readShort ();
		for (int i = 0; i < count; i ++)
		{	RouteStep		  rs = new RouteStep (p);
			rs.readCompact (dis);
			boolean		      exists = false;
			// Linear scan for a step with the same position: when a position repeats, the first
			// record read is kept and later ones are dropped.
			for (int j = 0; j < p.size (); j++)
			{	if (rs.position == p.itemAt (j).position)
					exists = true;
			}
			if (!exists)
			    p.addElement (rs);
        }
        // Sorting after loading restores ascending position order, whatever order the records were
        // stored in.
        p.sort();
        return p;
    }


    public static PointList readPointsV2(DrillFile f, DataInputStream dis) throws IOException
    {	PointList       p = new PointList(f);

        dis.readInt();
        // Unlike the first layout, this one carries the first page number between the length and
        // the count, in the order writeV5 writes them.
        p.firstPage = dis.readShort();
        short count = dis.readShort();
        for (int i = 0; i < count; i ++)
        {	RouteStep		  rs = new RouteStep(p);
            rs.readRecord(dis);
            boolean       exists = false;
            for (int j = 0; j < p.size (); j++)
            {   if (rs.position == p.itemAt (j).position)
                    exists = true;
            }
            if (!exists)
                p.addElement(rs);
        }
        p.sort();
        return p;
    }


    /**
     * Reads the same header as readPointsV2, which is the layout writeV6 writes after its tag,
     * with each step in its extended form.
     */
    public PointList(DrillFile f, DataInputStream dis)
            throws IOException
    {   this(f);

        dis.readInt();
        firstPage = dis.readShort();
        short   count = dis.readShort();
        for (int i = 0; i < count; i++)
        {   RouteStep   rs = new RouteStep(this);
            rs.readExtendedRecord(dis);
            boolean     exists = false;
            for (int j = 0; j < size (); j++)
            {	if (rs.position == itemAt (j).position)
                    exists = true;
            }
            if (!exists)
                addElement(rs);
        }
        sort();
    }


	synchronized void writeV1 (DataOutputStream dos)
		throws IOException
	{	dos.writeBytes ("PTAB");
		// The length counts only the bytes after itself: the two-byte count plus each step's
		// estimate, not the tag or this int.
		dos.writeInt (byteSizeV1 ());
		dos.writeShort (size ());
		for (int i = 0; i < size (); i ++)
			itemAt (i).writeCompact (dos);
    }


	synchronized void writeV5(DataOutputStream dos)
		throws IOException
	{	dos.writeBytes("PTB5");
		dos.writeInt(byteSizeV5());
		dos.writeShort(firstPage);
		dos.writeShort(size());
		for (int i = 0; i < size(); i++)
			itemAt(i).writeRecord(dos);
    }


    synchronized void writeV6(DataOutputStream dos)
            throws IOException
    {   dos.writeBytes("PTB6");
        dos.writeInt(byteSizeV6());
        dos.writeShort(firstPage);
        dos.writeShort(size());
        for (int i = 0; i < size(); i++)
            itemAt(i).writeExtendedRecord(dos);
    }


	private int byteSizeV1 ()
	{	int			sz = 2; // count
		int		count = size ();
		for (int i = 0; i < count; i ++)
		{	sz += itemAt (i).estimateSize ();
		}
		return sz;
	}


	private int byteSizeV5()
	{	int			    sz = 2; // count
        // The firstPage short adds two more bytes, so an empty list gives 4.
        sz += 2; // firstPage

		int		count = size();
		for (int i = 0; i < count; i ++)
		{	sz += itemAt(i).recordSize();
		}
		return sz;
	}


    private int byteSizeV6()
    {	int			    sz = 2; // count
        sz += 2; // firstPage

        int		count = size();
        for (int i = 0; i < count; i++)
        {	sz += itemAt(i).extendedRecordSize();
        }
        return sz;
    }


    public void readUpdates(DataInputStream dis)
		throws IOException
	{	dis.readInt();	// block length
		// Each record is seven bytes (id short, visibility boolean, mode short, option short), the
		// layout writeV2 produces.
		short			amt = dis.readShort();
		for (int i = 0; i < amt; i ++)
		{	short		id = dis.readShort();
			boolean		vis = dis.readBoolean();
			short		md = dis.readShort();
			short		opt = dis.readShort();
			
			// the record with id -1 carries the first page number
			if (id == -1)
			    firstPage = md;
			// Ids that match no step are skipped, so an update for a step that is gone changes
			// nothing.
			RouteStep			rs = findById(id);
            if (rs != null)
            {   rs.visible = vis;
                rs.mode = md;
                rs.option = opt;
            }
        }
    }


   	public void writeV2(DataOutputStream dos)
		throws IOException
	{	int				idx = 1 + size();
		int				len = 2 + (idx * (2 + 1 + 2 + 2));
    	
    	dos.writeBytes("PTB2");
    	dos.writeInt(len);
    	dos.writeShort(idx);
    	
    	for (int i = 0; i < idx; i ++)
    	{	RouteStep		rs;
    	    if (i == (idx - 1))
    	    {   // trailing record with id -1 stores the first page number
    	        rs = new RouteStep (this);
    	        rs.position = -1;
    	        rs.mode = (short) firstPage;
    	    }
    	    else
    	        rs = itemAt (i);
    	    dos.writeShort (rs.position);
    		dos.writeBoolean (rs.visible);
    		dos.writeShort (rs.mode);
    		dos.writeShort (rs.option);
    	}	
    }
    
    
    // quicksort by position
    private void sortRange (int lo, int hi)
	{	if (lo >= hi)
	        return;
	    // Partitions around the middle element's position; both scans stop at values equal to the
	    // pivot, which lies inside the range, so the first pass stays within lo..hi.
	    int 	p = itemAt ((lo + hi) >> 1).position;
	    int		i = lo;
	    int		j = hi;
	    
	    while (true)
	    {	while (itemAt (i).position < p) 
		        i ++;
		    while (itemAt (j).position > p) 
		        j --;
	
		    if (i <= j)
        	{	RouteStep     t = itemAt (i);
        	    setElementAt (itemAt (j), i);
		        setElementAt (t, j);
        		i ++;
        		j --;
		    }
		    if (i > j)
		        break;
	    }
	
	    // When the loop ends j is below i, and the halves lo..j and i..hi are sorted recursively;
	    // a range of one or no items returns at once.
	    sortRange (lo, j);
	    sortRange (i, hi);
    }
	
	
	public void reset()
	{	removeAllElements ();
	    firstPage = 1;
	    notifyOwner();
    }
    
    
    public void copyFrom (PointList rhs)
	{	removeAllElements ();
	    // Only rhs's visible steps are taken, and the same RouteStep objects are inserted rather
	    // than copies, so both lists then hold them.
	    for (int i = 0; i < rhs.visibleSize (); i ++)
	        addOrReplace (rhs.itemAt (i));
	    notifyOwner();
    }
	
    
    public void notifyOwner()
	{	owner.modified = true;
	    owner.fireTracksChanged(this);
    }
    
    

	public int getFirstPage ()
	{	return firstPage;
	}


	public void setFirstPage (int fp)
	{	if (firstPage == fp)
	        return;
	    firstPage = fp;
	    notifyOwner();
	}

	
	public int visibleSize ()
	{	if (idLimit <= 0)
        	return size ();
        int         sz = 0;
        for (int i = 0; i < size (); i ++)
        {    if (itemAt (i).position <= idLimit)
                sz ++;
        }
        return sz;
    }
    
    
    public void setIdLimit (int limit)
	{	idLimit = limit;
	} 
	

	public RouteStep itemAt (int idx)
	{	if (idx < 0 | idx >= size())
		    return null;
		return (RouteStep) elementAt (idx);
	}
	
	
	public void sort()
	{	sortRange (0, size () - 1);
	}
	
	
	/**
	 * Finds the target-th smallest distinct position without using the sort order, by repeatedly
	 * choosing the smallest position above the last choice. With positions 4, 2, 9 and target 2
	 * the choices are 2 then 4. A target of zero, or one past the number of distinct positions,
	 * gives null.
	 */
	public RouteStep nthItem(int target)
	{	int		prev = -1;
	    int		idx = -1;
	    
	    for (int i = 0; i < target; i ++)  
	    {	int		min = Integer.MAX_VALUE;
	        idx = -1;
	        for (int j = 0; j < size (); j ++)
	        {	RouteStep  		rs = itemAt (j);
	            if (rs.position < min & rs.position > prev)
	            {	min = rs.position;
	                idx = j;
                }
            }
            prev = min;
        }
        return idx == -1 ? null : itemAt (idx);
    }
	
	
	public int idAt(int idx)
	{	RouteStep		rs = itemAt (idx);
	    return rs == null ? -1 : rs.position;
    }
    
	
    /**
     * Returns the step at or just before pos, as chosen by indexBefore.
     */
    public RouteStep itemAtPosition (int pos)
	{	return itemAt (indexBefore (pos));
    }
    
	
    public RouteStep findById (int id)
	{	for (int i = 0; i < size (); i ++)
		{	if (itemAt (i).position == id)
				return itemAt (i);
		}
		return null;
	}
	
	
	/**
	 * Assumes ascending order and returns the index of the last step whose position is at most id:
	 * with positions 0, 8, 16 and id 10 it returns 1. An id below the second position gives 0,
	 * even when the first step is also above id, and an empty list gives -1.
	 */
	public int indexBefore(int id)
	{	for (int i = 1; i < size(); i++)
		{	if (itemAt(i).position > id)
		        return i - 1;
		}
		return size() - 1;
	}
	
	
	/**
	 * Same walk, but an equal position also stops it, so it finds the last step strictly below id:
	 * with positions 0, 8, 16 and id 8 it returns 0.
	 */
	public int indexAtOrBefore(int id)
	{	for (int i = 1; i < size(); i++)
		{	if (itemAt(i).position >= id)
		        return i - 1;
		}
		return size() - 1;
	}
	
	
	/**
	 * Index of the first step beyond id; when no step is beyond it, the last index is returned, so
	 * id 20 on positions 0, 8, 16 gives 2.
	 */
	public int indexAfter(int id)
	{	for (int i = 0; i < size(); i++)
		{	if (itemAt(i).position > id)
		        return i;
		}
		return size() - 1;
	}
	
		
	public String labelFor (int id, boolean isDevice)
	{	for (int i = 0; i < size(); i++)
		{	if (itemAt (i).position == id)
				return labelAt (i, isDevice);
		}
		return null;
	}
	
	
	/**
	 * Numbers non-subset steps upward from firstPage and letters the subset steps after each one
	 * from A. With firstPage 1 and subset flags false, true, true, false, index 2 gives B (1B when
	 * isDevice) and index 3 gives 2. An index past the end gives an empty string.
	 */
	public String labelAt(int idx, boolean isDevice)
	{	int		i, n = firstPage - 1;
	    int		number = 0;
	    if (idx >= size())
	        return "";
	    for (i = 0; i <= idx; i++)
	    {	boolean		flag = !itemAt (i).getSubset();
	        if (flag)
	        {	n++;
	            number = 0;
	        }
	        else
	            number ++;
	    }
	    if (number > 0)
	    {	char		ch = (char) ('A' + number - 1);
	        return isDevice ? n + new String("" + ch) : new String("" + ch);
	    }
	    else
	        return new String ("" + n);
    }
    
    
    public RouteStep createItem (int id)
    {	if (findById (id) != null)
    		return null;
    	RouteStep 	rs = new RouteStep (this, id);
    	addElement (rs);
    	sort();
    	return rs;
    }
    
    
    public RouteStep addOrReplace(RouteStep rsRhs)
    {	RouteStep		rsLhs = findById (rsRhs.position);
        if (rsLhs != null)
            removeElement (rsLhs);
    	addElement (rsRhs);
    	    sort();
    	return rsRhs;
    }
    
    
    public void clearAt(int id)
    {	if (findById (id) != null)
    		addOrReplace (new RouteStep (this, id));
    }
    
    
    public RouteStep removeById(int id)
    {	RouteStep		rs = findById (id);
        if (rs != null)
        	removeElement (rs);
        return rs;
    }
    
    
    public void removeAfter(int id)
    {   for (int i = size () - 1; i >= 0; i--)
        {	RouteStep 	rs = itemAt (i);
        	if (rs.position > id)
            	removeElement (rs);
        }
    }
    
    
    public void updateAll()
    {	for (int i = size () - 1; i >= 0; i--)
			itemAt (i).updateLineCount();
    }
}
