package app.figurine;

import com.sygem.jazz3d3.Object3d;
import com.sygem.jazz3d3.RenderOutline;
import com.sygem.jazz3d3.primitive.Quad3d;

import java.util.Vector;

/** Wrapper for pin list */
public class TerminalList extends Vector {
	/**
	 * Shape keys are ref plus this offset, so shape ref 5 is stored under 32772; pin refs below
	 * the offset therefore sort before all shapes.
	 */
	static int ID_OFFSET = 32767;
	
	/** Scene holding the shapes */
	private FieldView scene;
	
	/* set once the list is sorted */
	private boolean sorted = false;
	
	/** following mode has a cursor */
	private Quad3d cursor = null;
	
	private int cursorId = -1;
	
	private int selectedState = -1;
	
	
	/** Creates a list. */
	public TerminalList(FieldView scene) {
		this.scene = scene;
	}//end TerminalList()
	
	/** Grow the list */
	public void addPin(int ref,TerminalObject3d object) {
		addElement(new Figurine(ref,object));
		scene.addObject(object.getObject3d());
	    // An insertion may break id order, so binary search is off until sort() runs again.
	    sorted = false;
	}//end addPin()
	
	/** Add a shape object */
	public void addObject(int ref,Object3d object) {
		addElement(new Figurine(ref + ID_OFFSET,object));
		scene.addObject(object);
		sorted = false;
	}//end addObject()

	/** Add a cursor */
	public void showCursor(double xpos,double ypos) {
		if (!scene.isFollowing()) return;
		cursor = new Quad3d(xpos,ypos,0.0);
		cursor.scaleObject(0.075,0.075,0.0);
		RenderOutline renderer = (RenderOutline)cursor.getRenderer();
		renderer.setPenColour(255,0,0);
		cursorId = scene.addObject(cursor);
	}//end showCursor()
	
	/** sets a texture for all items in this object */
	public void setState(int state) {
		// selectedState starts at -1, so the first call always applies. Entries added later keep
		// their own frame until a different state is set.
		if (selectedState == state) return;
		for(int i = 0;i < size();i++) {
			getEntry(i).setFrame(state);
		}//next i
		selectedState = state;
	}//end setState()
	
	/** retrieves the state of this object */
	public int getState() { return selectedState; }

	/** Remove cursor */
	public void hideCursor() {
		if (cursor == null) return;
		if (cursorId != -1) scene.deleteObject(cursorId);
		cursorId = -1;
		cursor = null;
	}//end hideCursor()
	
	/** provides the figurine representing a pin or shape */
	public Figurine getEntry(int index) {
		// Out-of-range indices give null rather than an exception.
		if (index < 0) return null;
		if (index >= size()) return null;
		return (Figurine) elementAt(index);
	}//end getEntry()
	
	/** removes just the shapes used for graphics rendering */
	public void removeOfType() {
		// Walks backwards so removeElementAt never shifts an index not yet visited. Removal keeps
		// the order of the rest, so the sorted flag stays valid.
		for(int i = size()-1;i >= 0;i--) {
			Figurine member = getEntry(i);
			if (member.type == Figurine.TYPE_OBJECT) {
				scene.deleteObject(member.object3d.getID());
				removeElementAt(i);
			}
		}//next i
	}//end removeOfType()
	
	/** removes all entries and the cursor */
	public void removeAllPins() {
		Figurine member;
		for(int i = 0,n = size();i < n;i++) {
			member = getEntry(i);
			if (member != null) scene.deleteObject(member.getId());
		}//next i
		
		removeAllElements();
		
		// The cursor is cleared as well, so showCursor can add a new one.
		if (cursorId != -1) {
			scene.deleteObject(cursorId);
			cursorId = -1;
			cursor = null;
		}
		sorted = false;
	}//end removeAllPins()
	

	/** removes any flagged as inactive */
	public void removeInactive() {
		// Same backward walk as removeOfType.
		for(int i = size()-1;i >= 0;i--) {
			Figurine member = getEntry(i);
			if (!member.isVisible()) {
				scene.deleteObject(member.getId());
				removeElementAt(i);
			}
		}//next i
	}//end removeInactive()
	
	/** set all elements in the list as enabled or disabled */
	public void setAllEnabled(boolean flag) {
		for(int i = 0,n = size();i < n;i++) {
			getEntry(i).setVisible(flag);
		}//next i
	}//end setAllEnabled() 
	
	/** move one entry in the list */
	public Figurine moveById(int id,double xpos,double ypos) {
		Figurine member = findByKey(id);
		if (member != null) {
			member.setPosition(xpos,ypos);
		}
		return member;
	}//end moveById()	
	
	/** move one entry in the list, id offset by ID_OFFSET */
	public Figurine moveByIdWithOffset(int id,double xpos,double ypos) {
		return moveById(id + ID_OFFSET,xpos,ypos);
	}//end moveByIdWithOffset()	
	
	/** move float cursor */
	public void moveCursor(double xpos,double ypos) {
		if (!scene.isFollowing()) return;
		// The first move while following creates the cursor; its z is kept on every later move.
		if (cursor == null) showCursor(xpos,ypos);
		cursor.setPosition(xpos,ypos,cursor.getCenter().getZ());
	}//end moveCursor()
	
	/** = quick sort, sort this object */
	private void quickSort(int iLo,int iHi) {
		int lo = iLo;
		int hi = iHi;
		if (lo >= hi) return;

		// Partitions on the middle entry's id; entries equal to it may end up on either side.
		int mid = getEntry((lo + hi) >> 1).id;

		while (lo <= hi) {
			while (getEntry(lo).id < mid) ++lo;
			while (getEntry(hi).id > mid) --hi;
			if (lo <= hi) {
				Figurine dummy = getEntry(lo);
				setElementAt(getEntry(hi), lo);
				setElementAt(dummy, hi);
				lo++;
				hi--;
			}
		}

		if (lo > hi) {
			quickSort(iLo, hi);
			quickSort(lo, iHi);
		}
	}//end quickSort()
	
	/** sort the list by id key */
	public void sort() {
		// Does nothing when already sorted; adding entries or removing all clears the flag.
		if (!sorted) quickSort(0, size()-1);
		sorted = true;
	}//end sort
	
	/** linear search for an id */
	private Figurine findLinear(int id) {
		Figurine member;
		for(int i = 0,n = size();i < n;i++) {
			member = getEntry(i);
			if (member.matchesId(id)) return member;
		}//next i
		return null;
	}//end findLinear()	
	
	/** Find matching item */
	public Figurine getById(int id) {
		return findByKey(id + ID_OFFSET);
	}//end getById()
	
	/** finds an entry in the list with a key */
	public Figurine findByKey(int key) {
		// Until sort() runs, a linear scan through matchesId is used. An empty list returns null
		// either way.
		if (!sorted) return findLinear(key);

		int low = 0;
		int high = size() - 1;
		int mid = (high + low) >> 1;
		boolean flag = false;
		int current;
		// Binary search on id; if ids repeat, any one of the matches may be returned.
		while ((!flag) && (high >= low)) {
			current = getEntry(mid).id;
			if (key == current) {
				flag = true;
			} else if (key < current) {
				high = mid - 1;
			} else {
				low = mid + 1;
			}
			mid = (high + low) >> 1;
		}
		if (flag) {
			return getEntry(mid);
		} else {
			return null;
		}
	}//end findByKey()	
	
	
}//end class TerminalList
