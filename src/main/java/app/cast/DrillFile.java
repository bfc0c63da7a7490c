/*
 * Holds one drill document in memory (its pages, cast list, point tracks, sync track, props,
 * colors, fonts and grid) and converts it to and from a tagged binary file. openFile reads a
 * header, then reads four-byte chunk tags and hands each one to the member object that parses it,
 * until it reaches an "END." tag. It then trims, prunes and notifies listeners. saveVersion6,
 * saveVersion5 and saveVersion4 write the same state in three chunk layouts. Most mutators set the
 * public modified flag and fire a DrillListener event so views refresh. The settings Attributes
 * must be set before reset, openFile or font loading, since those read keys from it.
 */
package app.cast;

import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.ProgressMonitor;

import app.figurine.FigurineCache;
import app.figurine.FigurineEvent;
import app.figurine.FigurineSet;
import app.grid.GridModel;
import app.grid.GridView;
import app.sports.cast.Turn;
import app.sports.model.Attributes;
import app.util.FileUtil;

/**
	DrillFile manages much of the behavior of reading and writing drill files
    */
public class DrillFile
{
	/**
	 * openFile(String) uses this as the highest accepted major version, and checkVersion marks
	 * files below it as oldFormat.
	 */
	public static final short CURRENT_MAJOR_VERSION = (short)6;	// Most recent file version code
	public static final short CURRENT_MINOR_VERSION = (short)0;
	public static final String DRILL_EXT = ".3dj";
	public static final String DRILL_EXT_ZIP = ".3dz";
	public static final String PACKAGE_EXT = ".pkg";
	public static final String PRODUCT_EXT = ".prod";
	public static final int ONE = 1;
	public static final int MINUS_ONE = -1;
	public static final int SEL_NONE = 0;
	public static final int SEL_ONE = 1;
	public static final int SEL_TWO = 2;

	/**
	 * Supplies defaults and limits to reset, openFile, checkVersion, writeVersion, isPrintable and
	 * font loading, so it must be non-null before any of those run.
	 */
	private Attributes settings;

	private String fileName;								// Name of file last opened
	private int majorVersion = CURRENT_MAJOR_VERSION;		// The drill file version
	private int minorVersion = 0;							// The drill file subversion
	/**
	 * Filled from the header by checkVersion; comparing it with CURRENT_MAJOR_VERSION sets
	 * oldFormat.
	 */
	private int fileMajorVersion = CURRENT_MAJOR_VERSION;	// Version read from the file header
	private int fileMinorVersion = 6;
	private boolean oldFormat = false;						// True when the file predates version 6
	private Production production = null;					// File's production header
	private Bundle security = null;							// File's security info
			/**
			 * When true, propagateMarks returns without doing anything; reset clears it.
			 */
			private boolean dirty;

			/**
			 * Counts PAGE chunks during openFile and is set to zero at the start of each open; it
			 * is only printed in the trace output.
			 */
			private int pageIndex = 0;									// Tracking page as file reads in
			private short selectedId = (short)-1;						// Id of the highlighted performer (-1 if none)
			private GridModel gridSpec;									// Grid model
			private String title = null;								// Drill file's title
	/**
	 * These three header counters are read and written by the header methods and advanced by
	 * nextTempo, nextBeat and nextBeatNumber respectively.
	 */
	private short maxTempo;
	private short tempo;
	private short beat;
	/**
	 * These containers are replaced wholesale by reset and by the matching chunks in openFile, so
	 * any reference held elsewhere can go stale after either call.
	 */
	private AppContext colors = new AppContext(this);								// Color table
	private CharMap fontMap = new CharMap();										// Mapping of drawing symbols to names
	private PointList tracks = new PointList(this);
	private SegmentList pages = new SegmentList(this);								// Pages of the drill
	private CastList castList = new CastList();							// Cast members
	private Track2 sync = new Track2(this);										// Sync track
	private PropList playlist = new PropList(this);									// Props and their images
			private CastInfo coverage = new CastInfo();									// Coverage chunk, also holds key names
	private FigurineSet renderer = null;								// Active renderer, if any
	private SelectionSet favorites = new SelectionSet();

			/**
			 * getNewCount returns this; the class itself never assigns it beyond its initial zero.
			 */
			int printedPages = 0;
			/**
			 * refreshUnits sets this from the grid; getUnitName maps 1 to meters, 2 to feet and
			 * every other value to yards.
			 */
			int unitCode = 0;											// Distance units - feet, meters or yards

	/**
	 * Cleared at the end of reset, openFile and each save, because steps earlier in those methods
	 * set it as a side effect.
	 */
	public			boolean modified = false;									// True if the drill has unsaved changes

			public String designerName;
			public String productionName;
			public boolean printTag;
			public boolean printLabel;
			public boolean printCount;
			public boolean printNumbered;
			/**
			 * Besides its print role, this flag caps track ids at 80 after openFile and adds
			 * COUNT_RESTRICTION_LIMIT to countChanged events.
			 */
			public boolean printSecondary;
			public boolean printExtra;
	// SETTINGS
	public Font symbolFont = null;								// Font used to render characters symbols
	public Font labelFont = null;									// Font used to render labels
	public boolean labelBold = false;
	public float interval;
					public short fixedTempo;							// Beats per minute as a static tempo
					/**
					 * reset overwrites this initial value from LABEL_POSN, and a PRF2 chunk
					 * overwrites it again on open.
					 */
					public byte labelPosition = 9;
					public float maxStride = 36;


	/**
	 * Holds DrillListener objects; each fire method builds one event and passes it to every
	 * listener in the order they were added.
	 */
	private Vector listeners = new Vector();

	/** Creates new DrillFile */
	public DrillFile()
	{
		// Only installs settings; fonts, grid and title stay at their initial values until reset
		// or openFile fills them.
		setSettings(defaultSettings());
	}

	/** Creates new DrillFile */
	public DrillFile(Attributes settings) 
	{
		this.setSettings(settings);
	}
	




	/**
	 * Replaces the reference without firing an event; values that reset already copied into fields
	 * keep their old settings.
	 */
	public void setSettings(Attributes a) {
		settings = a;
	}




	/**
	 * Returns the document to a blank state with count empty pages and grid g. settingsChanged
	 * fires before anything is cleared, so listeners see the new settings while the old content is
	 * still present.
	 */
	public void reset(int count, GridModel g)
	{
		fireSettingsChanged();

		if (settings.getBoolean("COUNT_RESTRICTION"))
		{			
			// With the restriction on and a limit of 40, a request for 60 pages becomes 40; with
			// the default limit of 0, any positive count becomes 0.
			if (count > settings.getInt("COUNT_RESTRICTION_LIMIT"))
				count = settings.getInt("COUNT_RESTRICTION_LIMIT");
		}
		
		setFileName(null);
		production = null;
		title = null;
		designerName = null;
		productionName = null;
		printTag = false;
		printLabel = false;
		printCount = false;
		printNumbered = false;
		printSecondary = false;
		printExtra = false;
		dirty = false;
		maxTempo = 0;
		tempo = 0;
		beat = 0;
		selectedId = -1;
		
		// Copies the settings values into per-document fields, so later edits to these fields do
		// not touch the shared settings.
		symbolFont = settings.getFont("SYMBOL_FONT");
		labelFont = settings.getFont("LABEL_FONT");
		interval = settings.getFloat("INTERVAL");
		fixedTempo = settings.getShort("FIXED_TEMPO");
		labelPosition = (byte)settings.getInt("LABEL_POSN");
		maxStride = settings.getFloat("MAX_STRIDE_INCHES");


		// These containers get new instances, while sync and tracks are reset in place, so
		// references to those two objects stay valid.
		colors = new AppContext(this);
		pages = new SegmentList(this);
		castList = new CastList();
		playlist = new PropList(this);
		fontMap = new CharMap();
		favorites = new SelectionSet();
			
		sync.reset();
		resetTracks();
		// setPageCount and setGrid both set modified and fire events; that is why modified is
		// cleared again afterwards.
		setPageCount(count);
		setGrid(g);
		modified = false;
		fireRedraw();
		fireFileChanged();
	}	
	

	/**
	 * Returns a fresh Attributes each call, with no folder prefix.
	 */
	public static Attributes defaultSettings() {
		Attributes a = createSettings("");
		return a;
	}
	
	
	
	/**
	 * The prefix goes only in front of the Audio, Drills and Props folders; with prefix "" the
	 * Drills entry is "Drills" plus the separator. Fonts is a fixed relative path and TempDir is
	 * empty.
	 */
	private static Attributes createSettings(String prefix)
	{
		Attributes a = new Attributes();
		
		// checkVersion rejects files whose major version exceeds this value, and writeVersion
		// writes the minor value into each header it produces.
		a.putShort("DRILL_FILE_MAJOR_VERSION",		(short)6);
		a.putShort("DRILL_FILE_MINOR_VERSION",		(short)0);
	
		a.putFloat("INTERVAL",				2f);
		a.putFloat("MAX_STRIDE_INCHES",		36f);
		a.putShort("FIXED_TEMPO",			(short)120);

		// By default the restriction is off and its limit is 0; reset, openFile and
		// fireCountChanged read both keys.
		a.putBoolean("COUNT_RESTRICTION",	false);
		a.putInt("COUNT_RESTRICTION_LIMIT",	0);

		a.putFont("SYMBOL_FONT",	new Font("SansSerif", Font.PLAIN, 12));
		a.putFont("LABEL_FONT",	new Font("SansSerif", Font.PLAIN, 7));
		a.putInt("LABEL_POSN",		0);
	
		a.putBoolean("DESIGNER_CD_OPERATING_MODE",	false);
		a.putText("PRINT_TAG",				"");
	
		a.putText("SPECIAL_3D_FONTNAME",		"pyjava");
		a.putText("SPECIAL_3D_VIEWER_FONTNAME",	"pyview");
		a.putText("PYWARE_3D_FONTNAME",			"pyjava2");

		a.putInt("SECONDARY_SYMBOL_SIZE",	12);
		a.putColor("SECONDARY_SYMBOL_COLOR",	Color.black);
	
		// In this class this key only turns on console tracing of each chunk tag and page index
		// while openFile runs.
		a.putBoolean("OVERRIDE_SECURITY",	false);


		a.putString("Audio",		prefix +"Audio" +File.separator);
		a.putString("Drills",		prefix +"Drills" +File.separator);
		a.putString("Fonts",		"lib/fonts" +File.separator);
		a.putString("Props",		prefix +"Props" +File.separator);
		a.putString("TempDir",		"");
		
		return a;
	}

	
	
	/**
	 * Caps accepted files at the current major version.
	 */
	public synchronized void openFile(String fileNm) throws IOException {
		openFile(fileNm, CURRENT_MAJOR_VERSION);
	}
	
	
	/** 
	 * Reads the named drill file chunk by chunk, rejecting files newer than maxVersion.
	 */
	public synchronized void openFile(String fileNm, int maxVersion) throws IOException {
		// Listeners hear fileOpened before the file is even opened, so they are told even if the
		// open then fails.
		fireFileOpened();

		File in = new File(fileNm);
		DataInputStream ip = new DataInputStream(new FileInputStream(in));

		if (settings.getBoolean("OVERRIDE_SECURITY"))
			System.out.println("Reading drill file: " +fileNm);
		
		// Throws before any chunk is read if the tag or version is unacceptable, which leaves the
		// current content untouched.
		readHeader(ip, maxVersion);
		
		pageIndex = 0;
		
		String tag = "    ";
		boolean done = false;
		
		// Only the page list is reset before reading. Members whose chunk is missing from the
		// file, such as colors without a COLR chunk, keep their previous contents.
		pages = new SegmentList(this);
		// Every chunk is a four-byte tag followed by a body that its branch consumes in full. If
		// the stream ends before "END.", readTag returns a short tag and skipChunk's readInt then
		// throws EOFException.
		while (!done)
		{
			tag = readTag(ip);
			
			if (settings.getBoolean("OVERRIDE_SECURITY"))
				System.out.print(tag);

			if (tag.equals("PRPT")) {
				readDesignerInfo(ip);
			}
			else if (tag.equals("PREF")) {
				readPrefs(ip);
			}
			else if (tag.equals("PRF2")) {
				readPrefs2(ip);
			}
			else if (tag.equals("COVR")) {
				coverage.readFrom(ip);
			}
			else if (tag.equals("GRID")) {
				gridSpec = new GridModel(ip);
			}
			else if (tag.equals("CAST")) {
				// CST2 and CST3 refine the list that CAST built, so they only work when they come
				// after it; CST6 replaces the whole list in one chunk.
				castList = CastList.readCast(ip);
			}
			else if (tag.equals("CST2")) {
				castList.readNames(ip);
			}
			else if (tag.equals("CST3")) {
				castList.readMemberNumbers(ip);
			}
			else if (tag.equals("CST6")) {
				castList = new CastList(ip);
			}
			else if (tag.equals("PTAB")) {
				// PTB2 applies updates to the list that PTAB built, while PTB5 and PTB6 each
				// replace the list outright.
				tracks = PointList.readPoints(this, ip);
			}
			else if (tag.equals("PTB2")) {
				tracks.readUpdates(ip);
			}
			else if (tag.equals("PTB5")) {
				tracks = PointList.readPointsV2(this, ip);
			}
			else if (tag.equals("PTB6")) {
				tracks = new PointList(this, ip);
			}
			else if (tag.equals("FMAP")) {
				fontMap = new CharMap(ip);
			}
			else if (tag.equals("COLR")) {
				colors = new AppContext(this, ip);
			}
			else if (tag.equals("PLST")) {
				playlist = new PropList(this, ip);
			}
			else if (tag.equals("PAGE")) {
				// PAGE, PROP, PRP6 and SEL1 all work on the page list created just before the
				// loop; PROP and PRP6 differ only in the value 5 or 6 they pass.
				pages.readItem(this, ip);
				if (settings.getBoolean("OVERRIDE_SECURITY"))
					System.out.print(pageIndex);
				pageIndex++;
			}
			else if (tag.equals("PROP")) {
				pages.readItemWithValue(this, ip, 5);
			}
			else if (tag.equals("PRP6")) {
				pages.readItemWithValue(this, ip, 6);
			}
			else if (tag.equals("SEL1")) {
				pages.readItemFlags(this, ip);
			}
			else if (tag.equals("FAV1")) {
				favorites = new SelectionSet(ip);
			}
			else if (tag.equals("SYNC")) {
				sync = new Track2(this, ip);
			}
			else if (tag.equals("FACE")) {
				(new FaceData(this)).read(ip);
			}
			else if (tag.equals("END.")) {
				done = true;
			}
			else {
				skipChunk(ip);
			}

			if (settings.getBoolean("OVERRIDE_SECURITY"))
				System.out.print(", ");
		}
		if (settings.getBoolean("OVERRIDE_SECURITY"))
			System.out.println();
		ip.close();

		// The count already equals the list size, but the call still fires countChanged so views
		// pick up the loaded pages.
		setPageCount(pages.size());
		// Cast members that appear on no page are dropped before colors are reset and tracks are
		// trimmed.
		pruneCast();
		refreshColors();

		// Drops tracks beyond the last page; with 12 pages, anything after index 11 is removed.
		tracks.removeAfter(pageCount() -1);
			// When printSecondary is also set, the cap of 80 runs second and therefore replaces
			// the restriction limit.
			if (settings.getBoolean("COUNT_RESTRICTION"))
				tracks.setIdLimit(settings.getInt("COUNT_RESTRICTION_LIMIT"));
	if (printSecondary)
		tracks.setIdLimit(80);
		// refreshUnits dereferences gridSpec, so a file without a GRID chunk depends on a grid
		// that reset or setGrid installed earlier.
		refreshUnits();
		fireTracksChanged(tracks);
		fireGridChanged();
		fireRedraw();
		fireSyncChanged(sync);
		// The name is stored only after every chunk was read, so a failed open leaves the previous
		// file name in place.
		setFileName(fileNm);
		modified = false;
		fireFileChanged();
	}
	
	
	/**
	 * Skips a chunk whose tag is not known.
	 */
	private void skipChunk(DataInputStream ip) throws IOException {
		int len;
		
		len = ip.readInt();
		ip.skipBytes(len);
	}	
	
	
	
	/**
	 * The layout must match what openFile dispatches on, and gridSpec, symbolFont, labelFont and
	 * pm must be non-null. The stream is left open for the caller to close. The monitor ends at 3
	 * of a maximum of 4.
	 */
	public synchronized void saveVersion6(DataOutputStream fStream, int major, ProgressMonitor pm) throws IOException {
		System.out.println("...Saving file with Version 6 file format");
		pm.setMaximum(4);
		
		// The header's major version is the major argument, not the current constant, so the
		// caller decides which version the file claims.
		writeHeader(fStream, major);
		pm.setProgress(1);
				writeDesignerInfo(fStream);
				writePrefs(fStream);
				writePrefs2(fStream);
				coverage.writeTo(fStream);				
				gridSpec.writeGridRaw(fStream);
				castList.writeCst6(fStream); 
		colors.writeTo(fStream);
				playlist.save(fStream);  

		// Version 6 stores tracks, cast and pages in one chunk each, and adds font-map and
		// favorites chunks that the older layouts lack.
		tracks.writeV6(fStream);				
				pages.writeItems(fStream);
		
		pm.setProgress(2);
				sync.writeSync(fStream);
				fontMap.writeEntries(fStream);      
				favorites.write("FAV1", fStream);
				fStream.writeBytes("END.");

		pm.setProgress(3);
		modified = false;
	}
	
	
	/**
	 * Unlike version 6, this layout writes the cast as CAST followed by its name and number
	 * chunks, and appends face data.
	 */
	public synchronized void saveVersion5(DataOutputStream fStream, int major, ProgressMonitor pm) throws IOException	{
		System.out.println("...Saving file with Version 5 file format");
		pm.setMaximum(4);
		
		writeHeader(fStream, major);
		pm.setProgress(1);
				writeDesignerInfo(fStream);
				writePrefs(fStream);
				writePrefs2(fStream);
				coverage.writeTo(fStream);				
				gridSpec.writeGrid(fStream);
				castList.writeCast(fStream); 
				castList.writeCst2(fStream);
				castList.writeCst3(fStream);
		colors.writeTo(fStream);
				playlist.save(fStream);  

		tracks.writeV5(fStream);				
				pages.writeExtra(fStream);
		
		pm.setProgress(2);
				sync.writeSync(fStream);
				(new FaceData(this)).write(fStream);
				fStream.writeBytes("END.");

		pm.setProgress(3);
		modified = false;
	}
	
	

	/**
	 * The oldest layout: a header with minor version 0, two track writes, and the cast as CAST
	 * followed by CST2 only.
	 */
	public synchronized void saveVersion4(DataOutputStream fStream, int major, ProgressMonitor pm) throws IOException {
		System.out.println("...Saving file with Version 4 file format");
		pm.setMaximum(4);
		
		writeHeaderV4(fStream, major);
		pm.setProgress(1);
				writeDesignerInfo(fStream);
				writePrefs(fStream);
				writePrefs2(fStream);
				coverage.writeTo(fStream);				
				gridSpec.write(fStream);
				castList.writeCast(fStream); 
				castList.writeCst2(fStream);
		colors.writeTo(fStream);
				playlist.save(fStream);  
				tracks.writeV1(fStream);				
				tracks.writeV2(fStream);				
				pages.writeTail(fStream);
		
		pm.setProgress(2);
				sync.writeSync(fStream);
				(new FaceData(this)).write(fStream);
				fStream.writeBytes("END.");

		pm.setProgress(3);
		modified = false;
	}
	
	
	
	
	
	/**
	 * Matches writeShortString: a two-byte length plus two bytes per char, so "abc" takes 8 bytes
	 * and null takes 2.
	 */
	public int stringSize(String aStr) {
		if (aStr == null) {		// Deal with null settings
			return 2;
		}
		return aStr.length() *2 +2;
	}	// total string size (length#sVal)
	
	

	/**
	 * The length is an unsigned byte (0 to 255) followed by that many two-byte chars. A zero
	 * length yields null, so an empty string and null read back the same way.
	 */
	public String readByteString(DataInputStream ip) throws IOException  {
		int len;
		char ch;
		StringBuffer aStr;
// Count
		len = ip.readUnsignedByte();
		if (len == 0) {
			return null;
		}
		aStr = new StringBuffer(len);
// Letters
		for (int i= 0; i < len; i++) {
			ch = ip.readChar();
			aStr.append(ch);
		}
		return aStr.toString();
	}		// length # string
	

	
	/**
	 * Strings longer than 255 chars are cut down; a 300-char string writes length 255 and its
	 * first 255 chars.
	 */
	void writeByteString(DataOutputStream op, String aStr) throws IOException {
		int len;
		
		if (aStr != null) {
			len = Math.min(255, aStr.length());
			op.writeByte((short)len);
			for (int i=0; i<len; i++) {
				op.writeChar(aStr.charAt(i));
			}
		}
		else {
			op.writeByte(0);
		}
	}		// length #string
	
	
	/**
	 * The length is a signed short; a zero length returns null, as in readByteString.
	 */
	public String readShortString(DataInputStream ip) throws IOException  {
		short len;
		char ch;
		StringBuffer aStr;
// Count
		len = ip.readShort();
		if (len == 0) {
			return null;
		}
		aStr = new StringBuffer(len);
// Letters
		for (int i= 0; i < len; i++) {
			ch = ip.readChar();
			aStr.append(ch);
		}
		return aStr.toString();
	}		// length # string
	

	/**
	 * No truncation is applied here, and the length is narrowed to a short before it is written.
	 */
	void writeShortString(DataOutputStream op, String aStr) throws IOException {
		int len;
		
		if (aStr != null) {
			len = aStr.length();
			op.writeShort(new Integer(len).shortValue());
			for (int i=0; i<len; i++) {
				op.writeChar(aStr.charAt(i));
			}
		}
		else {
			op.writeShort(0);
		}
	}		// length #string

	
	
	
	/**
	 * Image paths are resolved against fileName, so this is meant to run after openFile has stored
	 * the name.
	 */
	public synchronized void loadImages(Frame aF) {
		playlist.resolveImages(fileName, aF);
	}
	
	
	/**
	 * The four bytes are decoded with the platform default charset.
	 */
	String readTag(DataInputStream ip) throws IOException {
		byte[] tgBuf = new byte[4];
		
		ip.read(tgBuf, 0, 4);
		return new String(tgBuf);
	}		// readString(4)
	
	
	/**
	 * Header layout: tag, an int that is read and discarded, major and minor shorts, then
	 * maxTempo, tempo and beat as shorts.
	 */
	void readHeader(DataInputStream ip, int maxV) throws IOException {
		final String headTag	= "3DJV";
		
		if (!readTag(ip).equals(headTag)) {
			throw new IOException("If this is a 3D drill file, it has been " +"damaged and cannot be read.");
		}
		ip.readInt();
		checkVersion(ip,maxV);
		maxTempo = ip.readShort();
		tempo = ip.readShort();
		beat = ip.readShort();
		if (majorVersion > CURRENT_MAJOR_VERSION) {
			throw new IOException("This file was created on a new version of " +"Formation Studio.");
		}
	}
	
	
	/**
	 * Mirrors readHeader; the int written after the tag is 10.
	 */
	void writeHeader(DataOutputStream op, int maxV) throws IOException {
		final String headTag 	= "3DJV";
		op.writeBytes(headTag);
		op.writeInt(10);
		writeVersion(op, maxV);
		op.writeShort(maxTempo);
		op.writeShort(tempo);
		op.writeShort(beat);
	}
	
	
	

	/**
	 * Same as writeHeader except that the minor version is always 0.
	 */
	void writeHeaderV4(DataOutputStream op, int maxV) throws IOException {
		final String headTag 	= "3DJV";
		op.writeBytes(headTag);
		op.writeInt(10);
		writeVersionZero(op, maxV);
		op.writeShort(maxTempo);
		op.writeShort(tempo);
		op.writeShort(beat);
	}
	
	
	
	/**
	 * Reads the two version shorts and resets the working version fields to current. A file whose
	 * major version is above the settings limit or maxV fails; for example, file 6 with maxV 5
	 * throws. Files of major 4 or 5 set oldFormat.
	 */
	void checkVersion(DataInputStream ip, int maxV) throws IOException {
		fileMajorVersion = ip.readShort();
		fileMinorVersion = ip.readShort();
		majorVersion = DrillFile.CURRENT_MAJOR_VERSION;
		minorVersion = DrillFile.CURRENT_MINOR_VERSION;
		
		if (fileMajorVersion > settings.getShort("DRILL_FILE_MAJOR_VERSION")) {
			throw new IOException("This is not a compatible 3D drill file. \n" +
					"Reason: This file was created on a newer version of Formation Studio.");
		}
		if (fileMajorVersion > maxV) {
			throw new IOException("This is not a compatible 3D drill file. \n" +
					"Reason: This file was created on a newer version of Formation Studio.");
		}
		oldFormat = (fileMajorVersion < DrillFile.CURRENT_MAJOR_VERSION);
	}
	
	
	/**
	 * Writes maxV as the major version and the settings minor version after it.
	 */
	void writeVersion(DataOutputStream op, int maxV) throws IOException {
		op.writeShort(maxV);
		op.writeShort(settings.getShort("DRILL_FILE_MINOR_VERSION"));
	}
	
	
	void writeVersionZero(DataOutputStream op, int maxV) throws IOException {
		op.writeShort(maxV);
		op.writeShort(0);
	}

	
	
	/**
	 * Matches writeProductionName: one length byte plus two bytes per char, or 1 when there is no
	 * name.
	 */
	int nameSize() {
		if (productionName == null) {
			return 1;
		}
		return 1 +productionName.length() * 2;
	}
	
	
	// The production name is stored with each character shifted by one
	void readProductionName (DataInputStream ip) throws IOException {
		byte len;
		char ch;
		StringBuffer aStr;

		// The length is a signed byte, and zero means there is no production name.
		len = ip.readByte();
		if (len != 0) {
			aStr = new StringBuffer(len);
			for (int i=0; i<len; i++) {
				ch = ip.readChar();
				aStr.append((char)(ch-1));
			}
			productionName = aStr.toString();
		}
		else {
			productionName = null;
		}
	}
	
	
	/**
	 * Adds one to each character's low byte and writes the result as a two-byte char; ASCII names
	 * read back unchanged through readProductionName.
	 */
	void writeProductionName (DataOutputStream op) throws IOException {
		int len;
		
		if (productionName != null) {
			len = productionName.length();
			op.writeByte(new Integer(len).byteValue());
			for (int i=0; i<len; i++) {
				op.writeChar(((byte)productionName.charAt(i))+1);
			}
		}
		else {
			op.writeByte(0);
		}
	}
	

	/**
	 * The leading length int is read only to move past it; the fields follow in the fixed order
	 * that writeDesignerInfo uses.
	 */
	void readDesignerInfo(DataInputStream ip) throws IOException {
		int size;
		
		size = ip.readInt();
		designerName = readShortString(ip);
		readProductionName(ip);
		printTag = ip.readBoolean();
		printLabel = ip.readBoolean();
		printCount = ip.readBoolean();
		printNumbered = ip.readBoolean();
		printSecondary = ip.readBoolean();
		printExtra = ip.readBoolean();
	}
	

	void writeDesignerInfo(DataOutputStream op) throws IOException
	{
		op.writeBytes("PRPT");
		// Six flag bytes plus the two strings: designer "Ann" with no production name gives 6 + 8
		// + 1 = 15.
		op.writeInt(6 +stringSize(designerName) +nameSize());
		writeShortString(op, designerName);
		writeProductionName(op);
		op.writeBoolean(printTag);
		op.writeBoolean(printLabel);
		op.writeBoolean(printCount);
		op.writeBoolean(printNumbered);
		op.writeBoolean(printSecondary);
		op.writeBoolean(printExtra);
	}
	

	/**
	 * A document with no production name matches any argument; otherwise the comparison is exact
	 * and case-sensitive, and a null argument never matches.
	 */
	public boolean matchesProduction(String pNm) {
		if (productionName == null) {
			return true;
		}
		if (pNm == null) {
			return false;
		}
		if (productionName.compareTo(pNm) == 0) {
			return true;
		}
		if (productionName.equals(pNm)) {
			return true;
		}
		return false;
	}
	
	
	/**
	 * Printing is only restricted in designer mode. There the production name must have at least
	 * four characters, and its last four must appear somewhere in PRINT_TAG; for "FallShowXQ12",
	 * PRINT_TAG must contain "XQ12".
	 */
	public boolean isPrintable() {
		String eTag;
		
		if (settings.getBoolean("DESIGNER_CD_OPERATING_MODE")) {
			if (productionName == null) {
				return false;
			}
			if (productionName.length() < 4) {
				return false;
			}
			eTag = productionName.substring(productionName.length() -4);
			if (settings.getText("PRINT_TAG").indexOf(eTag) == -1) {
				return false;
			}
		}
		return true;
	}
	

	/**
	 * Adds a separator only when dir lacks a trailing one, so "Props/" and "Props" both join to
	 * "Props/x" on Unix.
	 */
	public static String joinPath(String dir, String file)	{
		if (dir.endsWith(File.separator)) {
			return dir +file;
		}
		return dir +File.separator +file;
	}
	
	
	/**
	 * Returns an empty array instead of null when the path is not a readable directory.
	 */
	public static String[] listFiles(String dir) {
		File fDir = new File(joinPath(dir, "."));
		
		if (fDir.list() == null) {
			return new String[0];
		}
		return fDir.list();
	}
	
	

	/**
	 * Tries three lookups in turn: an installed family matching the name ignoring case, then a
	 * file of that name in the Fonts folder, then the name with the ttf extension added by
	 * FileUtil.addExtension. The first hit becomes symbolFont. Any exception, such as a malformed
	 * font file, makes it return false.
	 */
	private boolean loadFont(String fontName, int style, int size) {
		try {		
			String[] fontsAvailable = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
			for(int i = 0; i < fontsAvailable.length; i++)
				if (fontsAvailable[i].equalsIgnoreCase(fontName))
				{
					symbolFont = new Font(fontsAvailable[i], style, size);
					return true;	
				}
			
			String[] fontsInDir = listFiles(settings.getString("Fonts"));
			for(int i = 0; i < fontsInDir.length; i++)
				if (fontsInDir[i].equalsIgnoreCase(fontName))
				{
					FileInputStream inStream = new FileInputStream(joinPath(settings.getString("Fonts"), fontsInDir[i]));
					Font ttFont = Font.createFont(Font.TRUETYPE_FONT, inStream);
					inStream.close();
					symbolFont = ttFont.deriveFont(style, size);
					return true;
				}

			fontName = FileUtil.addExtension(fontName, "ttf");

			fontsInDir = listFiles(settings.getString("Fonts"));
			for(int i = 0; i < fontsInDir.length; i++)
				if (fontsInDir[i].equalsIgnoreCase(fontName))
				{
					FileInputStream inStream = new FileInputStream(joinPath(settings.getString("Fonts"), fontsInDir[i]));
					Font ttFont = Font.createFont(Font.TRUETYPE_FONT, inStream);
					inStream.close();
					symbolFont = ttFont.deriveFont(style, size);
					return true;					
				}
			return false;
		}
		catch (Exception anE)
		{
		}
		
		return false;
	}
	
	

	/**
	 * Falls back to the viewer font name only when fName matches one of the two special font
	 * settings. If nothing loads, a plain AWT Font with the requested name is used.
	 */
	private void applyFont(String fName, int style, int size)
	{
		if (loadFont(fName, style, size))
			return;
		
		if (fName.equalsIgnoreCase(settings.getText("SPECIAL_3D_FONTNAME")))
			if (loadFont(settings.getText("SPECIAL_3D_VIEWER_FONTNAME"), style, size))
				return;
			
		if (fName.equalsIgnoreCase(settings.getText("PYWARE_3D_FONTNAME")))
			if (loadFont(settings.getText("SPECIAL_3D_VIEWER_FONTNAME"), style, size))
				return;			

		symbolFont = new Font(fName, style, size);
	}
	
	
	
	
	/**
	 * Strings in this chunk use a signed length byte followed by one byte per char. Each font is a
	 * name, then style and size, except that the label font stores a bold flag before its style.
	 * The chunk ends with interval and title.
	 */
	void readPrefs (DataInputStream ip) throws IOException {
		int len;
		byte tByte;
		short tShort;
		StringBuffer aStr;
		String fName;
		int style;
		int size;
		
		len = ip.readInt();
// Symbol Font
		len = ip.readByte();
		aStr = new StringBuffer(len);
		for (int i=0; i<len; i++) {
			tByte = ip.readByte();
			aStr.append((char)tByte);
		}
		fName = aStr.toString();
		style = ip.readInt();
		size = ip.readInt();
		applyFont(fName, style, size);
// Label Font
		len = ip.readByte();
		aStr = new StringBuffer(len);
		for (int i=0; i<len; i++) {
			tByte = ip.readByte();
			aStr.append((char)tByte);
		}
		fName = aStr.toString();
		tShort = ip.readShort();
		style = ip.readShort();
		// labelBold is kept separate from the label font's style, which is read from its own
		// short.
		labelBold = (tShort != 0);
		size = ip.readInt();
		labelFont = new Font(fName, style, size);
// Interval
		interval = ip.readFloat();
// Title
		title = null;
		// A zero-length title becomes "", which isUntitled treats as untitled.
		len = ip.readByte();
		aStr = new StringBuffer(len);
		for (int i=0; i<len; i++) {
			tByte = ip.readByte();
			aStr.append((char)tByte);
		}
		title = aStr.toString();
	}
	
	
	
	
	/**
	 * The length field comes from prefsSize, so the byte layout below must stay in step with that
	 * sum.
	 */
	void writePrefs (DataOutputStream op) throws IOException {

		op.writeBytes("PREF");
		op.writeInt(prefsSize());
// Symbol Font
		String fName = symbolFont.getName();
		op.writeByte(fName.length());
		for (int i=0; i<fName.length(); i++)
			op.writeByte((byte)fName.charAt(i));
		op.writeInt(symbolFont.getStyle());
		op.writeInt(symbolFont.getSize());
// Label Font
		fName = labelFont.getName();
		op.writeByte(fName.length());
		for (int i=0; i<fName.length(); i++)
			op.writeByte((byte)fName.charAt(i));
		if (labelBold)
			op.writeShort((short)1);
		else
			op.writeShort((short)0);
		op.writeShort((short)labelFont.getStyle());
		op.writeInt(labelFont.getSize());
// Interval
		op.writeFloat(interval);
// Title
		fName = getTitle();
		// The title is cut to 126 chars; longer titles lose their tail when saved.
		int count = Math.min(fName.length(), 126);	// Constrain filesize
		op.writeByte(count);
		for (int i=0; i<count; i++)
			op.writeByte((byte)fName.charAt(i));
	}



	/**
	 * 4 bytes for interval, each font name plus 1 length byte and 8 bytes of style and size, and
	 * the title plus its length byte. Fonts "Dialog" and "Serif" with title "Opener" give 4 + 15 +
	 * 14 + 7 = 40.
	 */
	public int prefsSize()
	{
		return 4
				+symbolFont.getName().length() +9
				+labelFont.getName().length() +9
				+getTitle().length() +1;
	}



	/**
	 * A title that is null, empty, or "untitled" in any case counts as untitled.
	 */
	public boolean isUntitled()
	{
		if (title == null)
			return true;
		if (title.equalsIgnoreCase("untitled"))
			return true;
		if (title.length() == 0)
			return true;
		return false;
	}



	/**
	 * An untitled document shows the file name returned by FileUtil.getFileName when a named file
	 * exists, and "Untitled" otherwise.
	 */
	public String getTitle()
	{
		if (isUntitled())
		{
			if (!hasTitle())
			{
				return "Untitled";
			}
			else
				return FileUtil.getFileName(getFileName());
		}
		else
			return title;
	}



	/**
	 * Appends the production title only when a production is attached.
	 */
	public String getDisplayTitle()
	{
		if (production == null)
			return getTitle();
		else
			return getTitle() +"   (Production:  " +production.getTitle() +")";
	}


	public void setTitle(String nm)
	{
		this.title = nm;
	}
	

	public String getDesignerName()
	{
		if (designerName == null)
			return "";
		else
			return designerName;
	}


	/**
	 * The float size is compared with the font's int size; an exact match returns the same
	 * instance, and any other size derives a new font.
	 */
	public Font getSymbolFont(float size)
	{
		if (size == symbolFont.getSize())
			return symbolFont;
		else
			return symbolFont.deriveFont(symbolFont.getStyle(), size);
	}
	
	
	
	public Font getLabelFont(float size)
	{
		if (size == labelFont.getSize())
			return labelFont;
		else
			return labelFont.deriveFont(labelFont.getStyle(), size);
	}


	/**
	 * Scales from the stored size; a 12-point symbol font with scale 1.5 becomes 18 points.
	 */
	public Font getScaledSymbolFont(float scaleCode)
	{
		return getSymbolFont(symbolFont.getSize() * scaleCode);
	}
	

	public Font getScaledLabelFont(float scaleCode)
	{
		return getLabelFont(labelFont.getSize() * scaleCode);
	}


	
	/**
	 * Accepts shorter or longer chunks. A length of 7 reads all three fields; 3 reads tempo and
	 * label position only; 2 reads tempo only. Bytes beyond 7 are skipped, so a length of 10 skips
	 * 3. Fields that are not read keep their current values.
	 */
	void readPrefs2 (DataInputStream ip) throws IOException {
		int len;
		
		len = ip.readInt();
		fixedTempo = ip.readShort();
		len -= 3;
		if (len < 0)
			return;
		labelPosition = ip.readByte();
		len -= 4;
		if (len < 0)
			return;
		maxStride = ip.readFloat();

		ip.skipBytes(len);
	}
	
	
	void writePrefs2 (DataOutputStream op) throws IOException {
		op.writeBytes("PRF2");
		// The length is 2 for tempo, 1 for label position and 4 for the stride float.
		op.writeInt(7);
		op.writeShort(fixedTempo);
		op.writeByte(labelPosition);
		op.writeFloat(maxStride);
	}
	
	
	
	
	
	// PAGES
	public int pageCount() {
		return pages.size();
	}
	
	
	
	
	
	/**
	 * Pages are added or removed only at the end of the list. modified is set and countChanged
	 * fires even when count already equals the size.
	 */
	public void setPageCount(int count) {
		if (count > pages.size()) {
			while (pages.size() < count) {
				pages.addElement(new Floorplan(this));
			}
		}
		else if (count < pages.size()) {
			while (pages.size() > count) {
				pages.removeElement(pages.lastElement());
			}
		}
		modified = true;
		fireCountChanged();
	}
	
	
	
	public void applyView(GridView view) {
		pages.recomputeAll(view);
	}
	
	
	public void applyViewRange(GridView view, int fMeas, int lMeas) {
		pages.recomputeRange(view, fMeas, lMeas);
	}
	
	
	public int getNewCount() {
		return printedPages;
	}

	
	
	
	
	
	/**
	 * Needs at least three pages. It walks back from the last page, and each time the earlier page
	 * contains every matching item of the later one, the later page is set to all-type and an
	 * event fires. The first page that fails stops the walk; with pages 0 to 4, a mismatch between
	 * 2 and 3 leaves pages 0 to 2 unchanged.
	 */
	public void mergeTrailingPages() {
		Floorplan aFirst;
		Floorplan aLast;
		int i;
		
		if (pageCount() < 3)
			return;
		
		i = pageCount() -1;
		aLast = getPage(i);
		i--;
		while (i >= 0) {
			aFirst = getPage(i);
			if (!aFirst.containsAllMatching(aLast, true)) {
				return;
			}
			aLast.setAllType();
			fireItemChanged(i+1);
			aLast = aFirst;
			i--;
		}
	}
	

	/**
	 * A dir of -1 looks at the previous page and any other nonzero value at the next. An item
	 * becomes kind 1 when the neighbour lacks an equivalent or holds one of kind 3. The method
	 * returns true if any item changed, and false when the neighbour page is null.
	 */
	public boolean copyAcross(int index, int dir) {
		Floorplan nextPage;
		Floorplan curPage;
		Performer aItem;
		Performer oldItem;
		boolean ret = false;
		int i;
		
		curPage = getPage(index);
		if (curPage == null | dir == 0) {
			return false;
		}
		if (dir == -1) {
			nextPage = getPage(index-1);
		}
		else {
			nextPage = getPage(index+1);
		}
		i = curPage.size();
		if (nextPage != null) {
			for (int j=0; j<i; j++) {
				aItem = curPage.getItem(j);
				oldItem = nextPage.findEquivalent(aItem);
				if (oldItem == null) {
					aItem.setKind((byte)1);
					ret = true;
				}
				else {
					if (oldItem.isKindThree()) {
						aItem.setKind((byte)1);
						ret = true;
					}
				}
			}
		}
		return ret;
	}
	
	
	
	/**
	 * Each item prints as its id followed by P for kind two, M for kind one and T for kind three.
	 */
	public void dumpPages(String mssg) {
		Floorplan tPage;
		Performer aItem;
		int count;
		
		System.out.println(mssg);
		for (int i=0; i<pageCount(); i++) {
			tPage = getPage(i);
			System.out.print("Pg:" +i +" ");
			count = tPage.size();
			for (int j=0; j<count; j++) {
				aItem = tPage.getItem(j);
				System.out.print(aItem.getPerformerId() +":");
				if (aItem.isKindTwo())
					System.out.print("P ");
				if (aItem.isKindOne())
					System.out.print("M ");
				if (aItem.isKindThree())
					System.out.print("T ");
			}
			System.out.println();
		}
	}
	
	
	/**
	 * Pushes kind-one items from startId outward, one page at a time, until getPage returns null.
	 * A missing equivalent receives a kind-3 copy. An equivalent of kind 2 turns the source into
	 * kind 2, so it stops spreading to later pages. Any other equivalent absorbs the source,
	 * becomes kind 3 and is unmarked. Finally, every kind-one item left on the start page becomes
	 * kind 2.
	 */
	public void propagateMarks(int startId, int dir) {
		Vector newSet = new Vector();
		Floorplan procPage;
		Floorplan testPage;
		Performer aItem;
		Performer aNew;
		Performer oldItem;
		int i;
		int j;

		if (dirty) {
			return;
		}
		procPage = getPage(startId);
		i = procPage.size();
		// Any direction other than -1 becomes 1; for example, 5 walks forward one page at a time.
		if (dir == -1)
			dir = -1;
		else
			dir = 1;
		j = startId +dir;
		testPage = getPage(j);
		while (testPage != null) {
			newSet.removeAllElements();
			for (int k=0; k<i; k++) {
				aNew = procPage.getItem(k);
				if (aNew.isKindOne()) {

					oldItem = testPage.findEquivalent(aNew);
					if (oldItem == null) {
						aItem = new Performer(aNew);
						aItem.setKind((byte)3);
						newSet.addElement(aItem);
					}
					else {
						if (oldItem.isKindTwo()) {
							aNew.setKind((byte)2);
						}
						else {
							oldItem.mergeFrom(aNew);
							oldItem.setKind((byte)3);
							oldItem.setMarked(false);
						}
					}
				}
			}
			for (int k=0; k<newSet.size(); k++) {
				aNew = (Performer)newSet.elementAt(k);
				aItem = new Performer(aNew);
				aItem.setKind((byte)3);
				testPage.addItem(aItem);
			}
			j += dir;
			testPage = getPage(j);
		}
		for (int k=0; k<i; k++) {
			if (procPage.getItem(k).isKindOne()) {
				procPage.getItem(k).setKind((byte)2);
			}
		}
	}
	
	
	/**
	 * Takes the largest page max rank, with a floor of 0; ranks 3, 7 and 5 give 7. modified is set
	 * only when the stored value changes.
	 */
	public short computeMaxTempo() {
		short chkRank = 0;
		short pgRank;
		
		for (int i=0; i<pages.size(); i++) {
			pgRank = getPage(i).getMaxRank();
			if (pgRank > chkRank) {
				chkRank = pgRank;
			}
		}
		if (maxTempo != chkRank) {
			modified = true;
		}
		maxTempo = chkRank;
		return maxTempo;
	}
	
	
	public Floorplan getPage(int pgNum) {
		return pages.itemAt(pgNum);
	}
	

	public int getPageSize(int pgNum) {
		return pages.itemAt(pgNum).size();
	}
	

	public void insertPage(Floorplan pg, int beforeId) {
		pages.setItem(pg, beforeId);
		modified = true;
	}
	

	/**
	 * Called by other classes in this package after they replace a page, so the document is marked
	 * modified and views refresh that page.
	 */
	void segmentReplaced(int index) {
		modified = true;
		fireItemChanged(index);
	}
	

	/**
	 * After inserting, this visits ids from the last page down to anId and increments the position
	 * of each track found. Inserting at 2 into 5 pages visits ids 5, 4, 3 and 2.
	 */
	public void insertPageAt(int anId, Floorplan aPage) {
		pages.insertElementAt(aPage, anId);
		for (int i=pageCount()-1; i>=anId; i--) {
			RouteStep aStep = tracks.findById(i);
			if (aStep != null) {
				aStep.position++;
			}
		}
		modified = true;
		fireCountChanged();
		fireTracksChanged(tracks);
	}
	
	
	/**
	 * Removes the track with the page's id, then decrements positions for ids pageId+1 through the
	 * new page count. Removing page 2 of 6 visits ids 3, 4 and 5.
	 */
	public void removePage(int pageId) {
		pages.removeElementAt(pageId);
		tracks.removeById(pageId);
		for (int i = pageId+1; i<= pageCount(); i++) {
			RouteStep aStep = tracks.findById(i);
			if (aStep != null) {
				aStep.position--;
			}
		}
		modified = true;
		fireCountChanged();
		fireTracksChanged(tracks);
	}

	
	
	public void resetPageStates() {
		int count = pageCount();
		
		for (int i=0; i < count; i++) {
			Floorplan aPage = getPage(i);
			aPage.resetAll();
		}
	}
	
	
	
	
	public Performer findItem(short mmId, int pgNum) {
		return getPage(pgNum).findByKeyFast(mmId);
	}
	
	
	public Performer getItem(int pgNum, int itemNum) {
		return getItemAt(getPage(pgNum), itemNum);
	}
	
	
	public Performer getItemAt(Floorplan tPage, int itemNum) {
		if (tPage == null) {
			return null;
		}
		return tPage.getItem(itemNum);
	}

	
	
	/**
	 * Returns whatever Floorplan.addItem returns for the item.
	 */
	public Performer replaceItem(int pgNum, Performer aItem) {
		modified = true;
		return getPage(pgNum).addItem(aItem);
	}

	
	public void addTrack(int pgNum, Turn track) {
		getPage(pgNum).mergeFrom(track);
		modified = true;
		fireItemChanged(pgNum);
	}

	
	
	/**
	 * Only merges into an equivalent that already exists on the page and returns it; it never adds
	 * a new performer. It returns null when there is no page or no match, but modified is set in
	 * every case.
	 */
	public Performer addItemToPage(Floorplan tPage, Performer nTrack) {
		Performer rTrack;
		
		modified = true;
		rTrack = null;
		if (tPage != null) {
			rTrack = tPage.findEquivalent(nTrack);
			if (rTrack != null) {
				rTrack.mergeFrom(nTrack);
			}
		}
		return rTrack;
	}
	
	
	
	public Performer addItemToIndex(int pgNum, Performer nTrack) {
		return addItemToPage(getPage(pgNum), nTrack);
	}
	
	

	/**
	 * Each of these bulk page operations fires one itemChanged per page.
	 */
	public void clearAll() {
		for (int i = 0; i < pageCount(); i++) {
			Floorplan aPage = getPage(i);
			aPage.unmarkAll();
			fireItemChanged(i);
		}
	}
	
	

	public void shiftAll() {
		for (int i = 0; i < pageCount(); i++) {
			Floorplan aPage = getPage(i);
			aPage.assignLevels();
			fireItemChanged(i);
		}
	}

	
	public void refreshAll() {
		modified = true;
		
		for (int i = 0; i < pageCount(); i++) {
			Floorplan aPage = getPage(i);
			aPage.setAllSelected(false);
			fireItemChanged(i);
		}
	}

	
	
	public boolean hasAnySelected() {
		for (int i = 0; i < pageCount(); i++) {
			Floorplan aPage = getPage(i);
			if (aPage.hasAnySelected()) {
				return true;
			}
		}
		return false;
	}
	

	
	public void applyToAll(Turn aList) {
		for (int i= 0; i < pageCount(); i++) {
			Floorplan aPage = getPage(i);
			aPage.markFrom(aList);
			fireItemChanged(i);
		}
	}
	

	
	
	/**
	 * Stores anId as the highlighted performer id, with -1 clearing it. An event fires only when
	 * the value changes, so selecting 7 twice fires once.
	 */
	public void setSelectedPage(short anId, int pageNum) {
		if (anId == -1) {
			if (selectedId != -1) {
				selectedId = -1;
				fireItemChanged(pageNum);
			}
		}
		else if (anId != selectedId){
			selectedId = anId;
			fireItemChanged(pageNum);
		}
	}
	
	
	public boolean isSelected(Performer aItem) {
		if (selectedId == -1) {
			return false;
		}
		
		if (aItem.getPerformerId() == selectedId) {
			return true;
		}
		return false;
	}
	

	public short getSelectedPage() {
		return selectedId;
	}
	

	public boolean hasSelection() {
		if (selectedId != -1) {
			return true;
		}
		return false;
	}
	
	
	
	public ObjectList getPageSettings(int pgNum) {
		Floorplan aPage;
		
		aPage = getPage(pgNum);
		if (aPage != null) {
			return aPage.getObjects();
		}
		return null;
	}



	/**
	 * An empty change list does nothing and fires nothing. This variant passes the document to
	 * applyChange, while applyPageChangeQuiet does not.
	 */
	public void applyPageChange(int pageNum, ElementList aList) {
		Floorplan aPage;
		
		if (aList.size() == 0)
			return;

		aPage = getPage(pageNum);
		if (aPage != null) {
			aPage.getObjects().applyChange(aList, this);
			firePageSettingsChanged(pageNum);
		}
	}

	
	public void applyPageChangeQuiet(int pageNum, ElementList aList)
	{
		Floorplan aPage;
			
		if (aList.size() == 0)
			return;
		
		aPage = getPage(pageNum);
		if (aPage != null) {
			aPage.getObjects().applyChange(aList);
			firePageSettingsChanged(pageNum);
		}
	}

	
	public Image getImage(int mmId) {
		return playlist.getImage(mmId);
	}
	
	
	public int getFontIndex(String aName, Frame aF) {
		return playlist.addProp(aName, aF);
	}
	
	
	public PropList getPlaylist() {
		return playlist;
	}
	

	public CastList getCastList() {
		return castList;
	}
	

	public Annotation getCast(short aKey) {
		return castList.findMember(aKey);
	}
	

	/**
	 * Merges the list into the current cast instead of replacing it; an empty list is ignored.
	 */
	public void setCastList(CastList aList) {
		if (aList.size() == 0)
			return;

		castList.merge(aList);
		modified = true;
		fireCastChanged();
	}

	
	
	/**
	 * Marks and notifies only when removeDeleted reports that something was removed.
	 */
	public void removeCastIfUnused()
	{
		if (!castList.removeDeleted())
			return;
		modified = true;
		fireCastChanged();
	}
	
	
	// Removes cast members that appear on no page
	public void pruneCast() {
		// Each member's visible flag is used as scratch space and is overwritten here. Removal
		// runs from the end so that indices not yet visited stay valid. cast changed fires only
		// when a member was removed, and modified is not set.
		Annotation aMember;
		Floorplan tPage;
		Performer aItem;
		boolean pruned;
		
		castList.sortById();
		for (int i=0; i<castList.size(); i++) {
			aMember = castList.getMember(i);
			aMember.visible = false;
		}
		for (int i=0; i<pageCount(); i++) {
			tPage = getPage(i);
			for (int j=0; j<tPage.size(); j++) {
				aItem = tPage.getItem(j);
				aMember = castList.findMember(aItem.getPerformerId());
				if (aMember != null) {
					aMember.visible = true;
				}
			}
		}
		pruned = false;
		for (int i=castList.size()-1; i>=0; i--) {
			aMember = castList.getMember(i);
			if (!aMember.visible) {
				pruned = true;
				castList.removeElementAt(i);
			}
		}
		if (pruned) {
			fireCastChanged();
		}
	}
	

	/**
	 * Returns the symbol from the first page that holds the id, or '?' when no page holds it.
	 */
	public char getColorName(int mmId) {
		Floorplan tPage;
		Performer aItem;
		
		for (int i=0; i<pageCount(); i++) {
			tPage = getPage(i);
			aItem = tPage.findByKeyFast(mmId);
			if (aItem != null) {
				return aItem.symbol;
			}
		}
		return '?';
	}

	
	public void applyCast() {
		getCastList().relink(this);
	}

	
	
	public Track2 getSync() {
		return sync;
	}
	
	
	public String getKeyName(int keyId) {
			return coverage.getText(keyId);
	}
	
	
	public void setKeyName(String newKey, int keyId) {
			coverage.setText(newKey, keyId);
			modified = true;
	}

	
	
	
	
	public PointList getTracks() {
		return tracks;
	}
	
	
	public void resetTracks() {
		tracks.reset();
		modified = true;
	}
	
	
	public void addTrackItem(RouteStep track) {
		tracks.addOrReplace(track);
		markModifiedAndRefresh();
	}
	
	
	public void clearTrackAt(int trackId) {
		tracks.clearAt(trackId);
		markModifiedAndRefresh();
	}
	
	
	public void removeTrackAt(int trackId) {
		if (tracks.removeById(trackId) != null) {
			markModifiedAndRefresh();
		}
	}
	
	
	public FigurineSet getRenderer() {
		return renderer;
	}
	
	
	/**
	 * Any running renderer is stopped first. A new one is built only when
	 * FigurineSet.hasDefaultFigureIn passes, and getSecurity() must then be non-null.
	 */
	public void createRenderer(FigurineCache cache) {
		stopRenderer();
		if (FigurineSet.hasDefaultFigureIn(this)) {
			renderer = cache.build(getSecurity().getFolderPath(), getCastList().getDistinctNames());
			fireRendererCreated(renderer);
		}
	}
	
	
	/**
	 * The field is cleared before cancel, so getRenderer already returns null while cancellation
	 * runs.
	 */
	public void stopRenderer() {
		if (renderer == null)
			return;
		FigurineSet oldRenderer = renderer;
		renderer = null;
		oldRenderer.cancel();
	}
	
	
	public void setProduction(Production aP) {
		production = aP;
		fireTitleChanged();
		fireRedraw();
	}
	

	public boolean isOldFormat() {
		return oldFormat;
	}
	

	public Production getProduction() {
		return production;
	}
	

	public boolean hasProduction() {
		if (production != null) {
			return true;
		}
		else {
			return false;
		}
	}
	

	public void setSecurity(Bundle aB) {
		security = aB;
		fireTitleChanged();
	}
	

	public Bundle getSecurity() {
		return security;
	}
	

	public boolean hasSecurity() {
		if (security != null) {
			return true;
		}
		else {
			return false;
		}
	}
	

	/**
	 * With no security bundle this returns false; otherwise the bundle decides.
	 */
	public boolean checkSecurity() {
		if (security == null) {
			return false;
		}
		return security.shouldIncludeAudio(this);
	}

	
	/**
	 * Requires page 0 to exist.
	 */
	public boolean isFirstPageNew()
	{
		ObjectList page0 = getPage(0).getObjects();
		return page0.isNew();
	}

	
	public int indexOfPage(Floorplan aPage) {
		return pages.indexOf(aPage);
	}
	
	
	public synchronized void addListener(DrillListener dl) {
		listeners.addElement(dl);
	}
	

	public synchronized void removeListener(DrillListener dl) {
		listeners.removeElement(dl);
	}
	

	public void fireSettingsChanged() {
		DrillListener dl;
		SceneEvent sEvent = new SceneEvent(this);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.settingsChanged(sEvent);
		}
	}
	

	public void fireFileOpened() {
		DrillListener dl;
		SceneEvent sEvent = new SceneEvent(this);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.fileOpened(sEvent);
		}
	}

	
	
	public void fireFileChanged() {
		DrillListener dl;
		SceneEvent sEvent = new SceneEvent(this);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.fileChanged(sEvent);
		}
	}

	
	

	public void fireItemChanged(int pageNum) {
		DrillListener dl;
		SceneEvent sEvent = new SceneEvent(this);
		
		sEvent.setIndex(pageNum);		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.itemChanged(sEvent);
		}
	}
	

	public void firePageSettingsChanged(int pageNum) {
		DrillListener dl;
		SceneEvent sEvent = new SceneEvent(this);
		
		sEvent.setIndex(pageNum);
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.pageSettingsChanged(sEvent);
		}
	}
	

	/**
	 * The event mode carries COUNT_RESTRICTION_LIMIT only when printSecondary is set.
	 */
	void fireCountChanged() {
		DrillListener dl;
		SceneEvent sEvent = new SceneEvent(this);
		
		sEvent.setValue(pageCount());
		if (printSecondary) {
			sEvent.setMode(settings.getInt("COUNT_RESTRICTION_LIMIT"));
		}
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.countChanged(sEvent);
		}
	}
	

	public void fireGridChanged() {
		DrillListener dl;
		// The event carries the current gridSpec, which may be null before a grid has been set.
		SceneEvent sEvent = new SceneEvent(this, gridSpec);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.gridChanged(sEvent);
		}
	}

	
	
	public void fireTracksChanged(PointList tracks) {
		DrillListener dl;
		SceneEvent sEvent = new SceneEvent(this, tracks);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.tracksChanged(sEvent);
		}
	}
	

	public void fireSyncChanged(Track2 aPlay) {
		DrillListener dl;
		SceneEvent sEvent = new SceneEvent(this, aPlay);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.syncChanged(sEvent);
		}
	}


	public void fireSyncSet(Track2 aPlay) {
		DrillListener dl;
		SceneEvent sEvent = new SceneEvent(this, aPlay);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.syncSet(sEvent);
		}
	}
	

	void fireTitleChanged() {
		DrillListener dl;
		SceneEvent sEvent = new SceneEvent(this);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.titleChanged(sEvent);
		}
	}
	

	void fireCastChanged() {
		DrillListener dl;
		SceneEvent sEvent = new SceneEvent(this);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.castChanged(sEvent);
		}
	}
	

	public void fireRedraw() {
		DrillListener dl;
		SceneEvent sEvent = new SceneEvent(this);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.redraw(sEvent);
		}
	}
	

	void fireNameChanged() {
		DrillListener dl;
		SceneEvent sEvent = new SceneEvent(this);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.nameChanged(sEvent);
		}
	}
	

	public void fireRenderStart(FigurineSet renderer) {
		DrillListener dl;
		FigurineEvent rEvent = new FigurineEvent(renderer);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.renderStart(rEvent);
		}
	}
	

	public void fireRenderProgress(FigurineSet renderer, String mssg) {
		DrillListener dl;
		FigurineEvent rEvent = new FigurineEvent(renderer, mssg);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.renderProgress(rEvent);
		}
	}
	

	public void fireRenderDone(FigurineSet renderer) {
		DrillListener dl;
		FigurineEvent rEvent = new FigurineEvent(renderer);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.renderDone(rEvent);
		}
	}
	

	public void fireRenderError(FigurineSet renderer) {
		DrillListener dl;
		FigurineEvent rEvent = new FigurineEvent(renderer);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.renderError(rEvent);
		}
	}
	

	public void fireRendererCreated(FigurineSet renderer) {
		DrillListener dl;
		FigurineEvent rEvent = new FigurineEvent(renderer);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.rendererCreated(rEvent);
		}
	}
	

	public void fireFavoritesChanged() {
		DrillListener dl;
		SceneEvent sEvent = new SceneEvent(this);
		
		for (int i=0; i<listeners.size(); i++) {
			dl = (DrillListener)listeners.elementAt(i);
			dl.favoritesChanged(sEvent);
		}
	}
				
				
				public void markModifiedAndRefresh() {
					modified = true;
					fireTracksChanged(tracks);
				}
				
				
				public void markModifiedAndFire() {
					modified = true;
					fireCastChanged();
				}

				
				public void markModifiedFavorites() {
					modified = true;
					fireFavoritesChanged();
				}
		
				
				private void refreshColors() {
					colors.reset();
				}
				
				
				// Picks up the distance units from the grid's UNIT line
				private void refreshUnits() {
					String aLn;
					
					for (int i=0; i<gridSpec.size(); i++) {
						aLn = (String)gridSpec.elementAt(i);
						if (aLn.startsWith("UNIT")) {
							unitCode = GridModel.getIntToken(aLn, 1);
						}
					}
				}

				
	public String getColorNameOf(char fontCharacter) {
		return fontMap.lookup(fontCharacter);
	}

	
	public void setFontMap(Hashtable hashtable) {
		fontMap.loadFromTable(hashtable);
		modified = true;
		fireCastChanged();
	}	

	
	public CharMap getFontMap() {
		return fontMap;
	}

	
	public Color getColor(int index) {
		return colors.colorAt(index);
	}

	
	/**
	 * The index is narrowed to a byte, so an index of 200 comes back as -56.
	 */
	public byte getColorIndex(Color color) {
		return new Integer(colors.indexOfColor(color)).byteValue();
	}
				
				
	/**
	 * A page of -1 selects the document-wide favorites; otherwise it returns the page's own set,
	 * or null when there is no such page.
	 */
	public SelectionSet getFavorites(int pg)
	{
		if (pg == -1)
			return favorites;
		
		Floorplan page = getPage(pg);
		
		return page == null ? null : page.getFavorites();
	}
					
					
	/**
	 * Returns quietly for a null set, a missing page, or a set that is already present; only a
	 * real addition marks the document and fires.
	 */
	public void addFavorite(int page, ItemSet aSet)
	{
		SelectionSet favs;

		if (aSet == null)
			return;

		if (page == -1)
				favs = favorites;
		else
				favs = getFavorites(page);

		if (favs == null)
			return;
		if (!favs.addIfAbsent(aSet))
			return;
		modified = true;
		fireFavoritesChanged();
	}


	/**
	 * The parameter hides the pageIndex field. The document is marked and the event fires whenever
	 * the set exists, whether or not remove changed it.
	 */
	public void removeFavorite(int pageIndex, int index)
	{
		SelectionSet favs = getFavorites(pageIndex);
		if (favs == null)
			return;
		favs.remove(index);
		modified = true;
		fireFavoritesChanged();
	}
	
	
	/**
	 * The check is by identity, so passing the same object again fires nothing even if its
	 * contents changed.
	 */
	public void setGrid(GridModel gs) {
		if (gridSpec == gs) {
			return;
		}
		modified = true;
		gridSpec = gs;
		refreshUnits();
		fireGridChanged();
	}

	
	public GridModel getGrid() {
		return gridSpec;
	}
	

				
				public int getUnitCode()
				{
					return unitCode;
				}
				
				
				public String getUnitName() {
					if (unitCode == 1) {
						return "meters";
					}
					if (unitCode == 2) {
						return "feet";
					}
					return "yards";
				}
				
				
				public String getUnitAbbrev() {
					if (unitCode == 1) {
						return "mtr";
					}
					if (unitCode == 2) {
						return "ft";
					}
					return "yd";
				}

	/**
	 * Decided by fileName, not by title.
	 */
	public boolean hasTitle() {
		if (fileName == null) {
			return false;
		}
		else {
			return !fileName.equalsIgnoreCase("untitled");
		}
	}
	
	
	public String getFileName() {
		return fileName;
	}
	
	
	public void setFileName(String aName) {
		fileName = aName;
		fireTitleChanged();
	}
	

	/**
	 * Pre-increment: the first call after reset returns 1, and a value of 32767 wraps to -32768.
	 */
	public short nextTempo() {
		modified = true;
		return ++maxTempo;
	}

	
	public short nextBeat() {
		modified = true;
		return ++tempo;
	}
	
	
	public short nextBeatNumber() {
		modified = true;
		return ++beat;
	}

	
	public boolean isDirty() {
		return dirty;
	}
	

	/**
	 * Both current fonts must be non-null. A redraw fires only if either new font differs by
	 * equals.
	 */
	public void setFonts(Font newSymbolFont, Font newLabelFont)
	{
		boolean chg = !symbolFont.equals(newSymbolFont);
		chg |= !labelFont.equals(newLabelFont);
		if (chg)
		{
			symbolFont = newSymbolFont;
			labelFont = newLabelFont;
			modified = true;
			fireRedraw();
		}
	}
	

	public Attributes getSettings() {
		return settings;
	}
	
}
