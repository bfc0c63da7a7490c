/*
 * Holds one step of a route: a position into the owning PointList, an optional name and
 * description, up to five text lines, a visibility flag, a mode code, an option code and a subset
 * flag. It reads and writes itself in three byte formats: a compact one with only position and
 * name, a record with three lines, and an extended record with five. Each format has a size method
 * that counts the same bytes its writer emits. Setters for name, description and lines compare
 * case-insensitively, and they and setSubsetChecked call notifyOwner on the document only when a
 * value changes. Characters are written as single bytes, so only the low eight bits of each char
 * survive a round trip.
 */
package app.cast;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class RouteStep {
    /**
     * Shared with copies made by the copy constructor; used for change notification, position
     * labels and offset lookup.
     */
    private PointList document;
    public int position = 0;
    public String name = null;
    public boolean visible = true;
    /**
     * Mode codes kept in mode and written as one byte; modeName maps each to its display label,
     * and any other value reads as "None".
     */
    public static short modeNone = 0;
    public static short modeAllPaths = 1;
    public static short modeMidpoint = 2;
    public short mode;
    /**
     * Option codes kept in option; setOption stores optionSet for true and optionClear for false.
     */
    public static short optionSet = 0;
    public static short optionClear = 1;
    public short option;
    /**
     * Agrees with the name's "(Subset)" suffix only after setSubset runs; setSubsetChecked changes
     * this flag alone.
     */
    public boolean subset = false;
    public String description = null;
    public String line1 = null;
    public String line2 = null;
    public String line3 = null;
    public String line4 = null;
    public String line5 = null;
    /**
     * Largest count of interior newlines among line1 to line5, refreshed by updateLineCount;
     * starts at zero.
     */
    private int lineCount = 0;

    public RouteStep( PointList pointlist )
    {
	this.mode = RouteStep.modeNone;
	this.option = RouteStep.optionSet;
	this.document = pointlist;
    }

    /**
     * Field-by-field copy; the document reference and the strings are shared, not duplicated.
     */
    public RouteStep( RouteStep routestep )
    {
	this.document = routestep.document;
	this.position = routestep.position;
	this.name = routestep.name;
	this.visible = routestep.visible;
	this.mode = routestep.mode;
	this.option = routestep.option;
	this.subset = routestep.subset;
	this.description = routestep.description;
	this.line1 = routestep.line1;
	this.line2 = routestep.line2;
	this.line3 = routestep.line3;
	this.line4 = routestep.line4;
	this.line5 = routestep.line5;
	this.lineCount = routestep.lineCount;
    }

    public RouteStep( PointList pointlist , int point )
    {
	this.mode = RouteStep.modeNone;
	this.option = RouteStep.optionSet;
	this.document = pointlist;
	this.position = point;
    }

    // The last character is not checked, so a trailing newline is not counted.
    private int countNewlines( String line )
    {
	int total = 0;
	if ( line != null )
	{
	    // For "a\nb\n" the loop stops before index 3, so only the newline at index 1 is counted
	    // and the result is 1.
	    for ( int i = 0; i < line.length() - 1; i++ ) {
		if ( line.charAt( i ) == '\n' ) {
		    total++;
		}
	    }
	}
	return total;
    }

    void updateLineCount()
    {
	// Starting from zero, each line can only raise the maximum; a null line counts as zero, so
	// all-null lines give 0.
	int newLineCount = Math.max( 0 , countNewlines( this.line1 ) );
	newLineCount = Math.max( newLineCount , countNewlines( this.line2 ) );
	newLineCount = Math.max( newLineCount , countNewlines( this.line3 ) );
	newLineCount = Math.max( newLineCount , countNewlines( this.line4 ) );
	newLineCount = Math.max( newLineCount , countNewlines( this.line5 ) );
	this.lineCount = newLineCount;
    }

    private boolean isSubset()
    {
	if ( name == null ) {
	    return false;
	}
	// Matches without regard to case, so "Step 3 (subset)" also counts as a subset name.
	return name.toUpperCase().endsWith( "(SUBSET)" );
    }

    private void addSubset()
    {
	if ( isSubset() ) {
	    return;
	}
	if ( this.name == null )
	{
	    this.name = "(Subset)";
	}
	else
	{
	    // The name is cut to 110 characters before the 9-character suffix is added, so the result
	    // is at most 119 characters and still fits the 127-character cap of the byte-length
	    // writers.
	    int max = Math.min( this.name.length() , 110 );
	    this.name = this.name.substring( 0 , max ) + " (Subset)";
	}
    }

    private void removeSubset()
    {
	if ( isSubset() == false ) {
	    return;
	}

	int length = this.name.length();
	// A name of length 8 that passed isSubset is exactly "(Subset)" in some letter case, so the
	// name becomes null rather than empty.
	if ( length == 8 )
	{
	    this.name = null;
	}
	else if ( this.name.toUpperCase().endsWith( " (SUBSET)" ) ) {
	    // The spaced suffix is tried first so that the " (Subset)" added by addSubset is removed
	    // whole; e.g. "Lap (Subset)" becomes "Lap".
	    this.name = this.name.substring( 0 , length - 9 );
	} else if ( this.name.toUpperCase().endsWith( "(SUBSET)" ) ) {
	    // A suffix with no leading space drops just its 8 characters, e.g. "Lap(Subset)" becomes
	    // "Lap".
	    this.name = this.name.substring( 0 , length - 8 );
	}
    }

    /**
     * Reads what writeCompact writes: a two-byte position, a signed length byte, then that many
     * one-byte characters. When the length is zero or less, name keeps its previous value. The
     * subset flag is then derived from the name's suffix, not read from the stream.
     */
    void readCompact( DataInputStream datainputstream )
	throws IOException
    {
	this.position = datainputstream.readShort();
	short unsignedByte = datainputstream.readByte();
	if ( unsignedByte > 0 )
	{
	    StringBuffer stringBuffer = new StringBuffer( unsignedByte );
	    for ( int i = 0; i < unsignedByte; i++ )
	    {
		short unsignedByte2 = (short) datainputstream.readUnsignedByte();
		stringBuffer.append( (char) unsignedByte2 );
	    }
	    this.name = stringBuffer.toString();
	}
	this.subset = isSubset();
    }

    /**
     * setSubset first rewrites the name so its suffix agrees with the flag, which is how
     * readCompact recovers the flag; the name is then truncated to 127 characters so its length
     * fits a positive signed byte.
     */
    synchronized void writeCompact( DataOutputStream dataoutputstream )
	throws IOException
    {
	dataoutputstream.writeShort( this.position );
	setSubset( this.subset );
	int length = 0;
	if ( this.name != null ) {
	    length = Math.min( this.name.length() , 127 );
	}
	dataoutputstream.writeByte( length );
	for ( int i = 0; i < length; i++ ) {
	    dataoutputstream.writeByte( (byte) this.name.charAt( i ) );
	}
    }

    /**
     * Counts writeCompact's output: 2 position bytes plus 1 length byte plus up to 127 name
     * characters. It measures the name as it stands now, before writeCompact adds or strips the
     * subset suffix.
     */
    public int estimateSize()
    {
	int size = 3;
	if ( this.name != null ) {
	    size += Math.min( this.name.length() , 127 );
	}
	return size;
    }

    // Keeps the " (Subset)" suffix of the name in line with the flag.
    public void setSubset( boolean subsetVal ) {
	this.subset = subsetVal;
	if ( this.subset ) {
	    addSubset();
	} else {
	    removeSubset();
	}
    }

    /**
     * Reads a one-byte length, then that many bytes, each widened to a char from 0 to 255.
     * writeByteString never writes a length above 127, so the signed read is non-negative for its
     * output. A zero length yields an empty string, not null.
     */
    private String readByteString( DataInputStream dataInputStream ) throws IOException
    {
	short unsignedByte = dataInputStream.readByte();
	StringBuffer stringBuffer = new StringBuffer( unsignedByte );
	for ( int i = 0; i < unsignedByte; i++ )
	{
	    short unsignedByte2 = (short) dataInputStream.readUnsignedByte();
	    stringBuffer.append( (char) unsignedByte2 );
	}
	return stringBuffer.toString();
    }

    /**
     * Same as readByteString but with a two-byte length, matching writeShortString.
     */
    private String readShortString( DataInputStream dataInputStream )
	throws IOException
    {
	int unsignedShort = dataInputStream.readShort();
	StringBuffer stringBuffer = new StringBuffer( unsignedShort );
	for ( int i = 0; i < unsignedShort; i++ )
	{
	    short unsignedByte = (short) dataInputStream.readUnsignedByte();
	    stringBuffer.append( (char) unsignedByte );
	}
	return stringBuffer.toString();
    }

    /**
     * Field order must match writeRecord exactly. Only line1 to line3 are read; line4 and line5
     * keep their values, yet updateLineCount still looks at all five.
     */
    void readRecord( DataInputStream dataInputStream )
	throws IOException
    {
	this.position = dataInputStream.readShort();
	this.name = readByteString( dataInputStream );
	this.description = readByteString( dataInputStream );
	this.line1 = readShortString( dataInputStream );
	this.line2 = readShortString( dataInputStream );
	this.line3 = readShortString( dataInputStream );
	this.visible = dataInputStream.readBoolean();
	this.mode = (short) dataInputStream.readByte();
	this.option = (short) dataInputStream.readByte();
	this.subset = dataInputStream.readBoolean();
	updateLineCount();
    }

    /**
     * Writes a length byte capped at 127 and then that many characters, each cut to its low byte;
     * null writes only a zero length, which reads back as an empty string.
     */
    private void writeByteString( DataOutputStream dataOutputStream , String str )
	throws IOException
    {
	int length = 0;
	if ( str != null ) {
	    length = Math.min( str.length() , 127 );
	}
	dataOutputStream.writeByte( length );
	for ( int i = 0; i < length; i++ ) {
	    dataOutputStream.writeByte( (byte) str.charAt( i ) );
	}
    }

    /**
     * Unlike writeByteString, the length is not capped and takes two bytes.
     */
    private void writeShortString( DataOutputStream dataOutputStream , String str )
	throws IOException
    {
	int length = 0;
	if ( str != null ) {
	    length = str.length();
	}
	dataOutputStream.writeShort( length );
	for ( int i = 0; i < length; i++ ) {
	    dataOutputStream.writeByte( (byte) str.charAt( i ) );
	}
    }

    /**
     * Layout: position, name, description, line1 to line3, then visible, mode, option and subset
     * at one byte each; recordSize counts these same bytes.
     */
    void writeRecord( DataOutputStream dataOutputStream )
	throws IOException
    {
	dataOutputStream.writeShort( this.position );
	writeByteString( dataOutputStream , this.name );
	writeByteString( dataOutputStream , this.description );
	writeShortString( dataOutputStream , this.line1 );
	writeShortString( dataOutputStream , this.line2 );
	writeShortString( dataOutputStream , this.line3 );
	dataOutputStream.writeBoolean( this.visible );
	dataOutputStream.writeByte( this.mode );
	dataOutputStream.writeByte( this.option );
	dataOutputStream.writeBoolean( this.subset );
    }

    /**
     * The true branch sizes a byte-length string (1 plus up to 127 characters), the false branch a
     * short-length one (2 plus the full length); null costs only its length prefix.
     */
    private int sizeOfString( String str , boolean isShortType )
    {
	if ( isShortType )
	{
	    if ( str == null ) {
		return 1;
	    }
	    return 1 + Math.min( str.length() , 127 );
	}
	if ( str == null ) {
	    return 2;
	}
	return 2 + str.length();
    }

    public int recordSize()
    {
	int size = 0;
	size += 2;
	size += sizeOfString( this.name , true );
	size += sizeOfString( this.description , true );
	size += sizeOfString( this.line1 , false );
	size += sizeOfString( this.line2 , false );
	size += sizeOfString( this.line3 , false );
	// One byte each for visible, mode, option and subset.
	size++;
	size++;
	size++;
	size++;
	return size;
    }

    /**
     * Same as readRecord but also reads line4 and line5, in writeExtendedRecord's order.
     */
    void readExtendedRecord( DataInputStream dataInputStream )
	throws IOException
    {
	this.position = dataInputStream.readShort();
	this.name = readByteString( dataInputStream );
	this.description = readByteString( dataInputStream );
	this.line1 = readShortString( dataInputStream );
	this.line2 = readShortString( dataInputStream );
	this.line3 = readShortString( dataInputStream );
	this.line4 = readShortString( dataInputStream );
	this.line5 = readShortString( dataInputStream );
	this.visible = dataInputStream.readBoolean();
	this.mode = (short) dataInputStream.readByte();
	this.option = (short) dataInputStream.readByte();
	this.subset = dataInputStream.readBoolean();
	updateLineCount();
    }

    void writeExtendedRecord( DataOutputStream dataOutputStream )
	throws IOException
    {
	dataOutputStream.writeShort( this.position );
	writeByteString( dataOutputStream , this.name );
	writeByteString( dataOutputStream , this.description );
	writeShortString( dataOutputStream , this.line1 );
	writeShortString( dataOutputStream , this.line2 );
	writeShortString( dataOutputStream , this.line3 );
	writeShortString( dataOutputStream , this.line4 );
	writeShortString( dataOutputStream , this.line5 );
	dataOutputStream.writeBoolean( this.visible );
	dataOutputStream.writeByte( this.mode );
	dataOutputStream.writeByte( this.option );
	dataOutputStream.writeBoolean( this.subset );
    }

    /**
     * Same as recordSize plus the two extra short-length lines.
     */
    public int extendedRecordSize()
    {
	int size = 0;
	size += 2;
	size += sizeOfString( this.name , true );
	size += sizeOfString( this.description , true );
	size += sizeOfString( this.line1 , false );
	size += sizeOfString( this.line2 , false );
	size += sizeOfString( this.line3 , false );
	size += sizeOfString( this.line4 , false );
	size += sizeOfString( this.line5 , false );
	size++;
	size++;
	size++;
	size++;
	return size;
    }

    public boolean getSubset()
    {
	return this.subset;
    }

    /**
     * Changes only the flag, not the name, and notifies the owner only on a real change; the name
     * suffix is brought in line at the next writeCompact.
     */
    public void setSubsetChecked( boolean value)
    {
	if ( this.subset == value ) {
	    return;
	}
	this.subset = value;
	this.document.notifyOwner();
    }

    public void setOption( Boolean optionValue )
    {
	// The Boolean is unboxed here, so a null argument throws NullPointerException.
	if ( optionValue )
	{
	    this.option = RouteStep.optionSet;
	}
	else
	{
	    this.option = RouteStep.optionClear;
	}
    }

    public void setVisible( Boolean optionValue ) {
	this.visible = optionValue;
    }

    public void setMode( String modeName )
    {
	// Compares against the display labels without regard to case, so "path midpoint" selects
	// modeMidpoint; any name matching neither label falls back to modeNone.
	if ( modeName.equalsIgnoreCase( modeName( RouteStep.modeAllPaths ) ) ) {
	    this.mode = RouteStep.modeAllPaths;
	} else if ( modeName.equalsIgnoreCase( modeName( RouteStep.modeMidpoint ) ) ) {
	    this.mode = RouteStep.modeMidpoint;
	} else {
	    this.mode = RouteStep.modeNone;
	}
    }

    public String getModeName()
    {
	return modeName( this.mode );
    }

    public static String modeName( int index )
    {
	if ( index == RouteStep.modeAllPaths ) {
	    return "All Paths";
	} else if ( index == RouteStep.modeMidpoint ) {
	    return "Path Midpoint";
	} else {
	    return "None";
	}
    }

    public void setName( String stepName )
    {
	// Both null, or equal ignoring case, means no change and no notification; e.g. replacing "Lap"
	// with "LAP" keeps "Lap". A null stepName over a non-null name fails equalsIgnoreCase and
	// clears the name.
	if ( ( this.name == null ) && ( stepName == null ) ) {
	    return;
	}
	if ( ( this.name != null ) && ( this.name.equalsIgnoreCase( stepName ) ) ) {
	    return;
	}
	this.name = stepName;
	this.document.notifyOwner();
    }

    public String getName()
    {
	if ( this.name == null ) {
	    return "";
	} else {
	    return this.name;
	}
    }

    public String getPositionText()
    {
	// Subset steps show no position number.
	if ( this.subset ) {
	    return "";
	}
	return Integer.toString( this.position );
    }

    public void setDescription( String descriptionStr ) {
	// Same no-change rules as setName.
	if ( ( this.description == null ) && ( descriptionStr == null ) ) {
	    return;
	}
	if ( ( this.description != null ) && ( this.description.equalsIgnoreCase( descriptionStr ) ) ) {
	    return;
	}
	this.description = descriptionStr;
	this.document.notifyOwner();
    }

    public String getDescription()
    {
	if ( this.description == null ) {
	    return "";
	} else {
	    return this.description;
	}
    }

    /**
     * Index 0 maps to the name and 1 to 5 to the lines; a null field, or any other index, gives an
     * empty string through isLineEmpty.
     */
    public String getLine( int index )
    {
	if ( isLineEmpty( index ) ) {
	    return "";
	}
	if ( index == 1 ) {
	    return this.line1;
	} else if ( index == 2 ) {
	    return this.line2;
	} else if ( index == 3 ) {
	    return this.line3;
	} else if ( index == 4 ) {
	    return this.line4;
	} else if ( index == 5 ) {
	    return this.line5;
	} else if ( index == 0 ) {
	    return this.name;
	} else {
	    return null;
	}
    }

    public boolean isLineEmpty( int index )
    {
	if ( index == 1 )
	{
	    if ( this.line1 == null ) {
		return true;
	    }
	    return false;
	}
	else if ( index == 2 )
	{
	    if ( this.line2 == null ) {
		return true;
	    }
	    return false;
	}
	else if ( index == 3 )
	{
	    if ( this.line3 == null ) {
		return true;
	    }
	    return false;
	}
	else if ( index == 4 )
	{
	    if ( this.line4 == null ) {
		return true;
	    }
	    return false;
	}
	else if ( index == 5 )
	{
	    if ( this.line5 == null ) {
		return true;
	    }
	    return false;
	}
	else if ( index == 0 )
	{
	    if ( this.name == null ) {
		return true;
	    }
	    return false;
	}
	return true;
    }

    public void setLine( int index , String stringValue )
    {
	// Returns early when old and new are both empty or equal ignoring case; otherwise stores the
	// text, refreshes lineCount and notifies the owner.
	if ( ( stringValue == null ) && ( isLineEmpty( index ) ) ) {
	    return;
	}
	if ( getLine( index ).equalsIgnoreCase( stringValue ) ) {
	    return;
	}

	if ( index == 1 ) {
	    this.line1 = stringValue;
	}
	if ( index == 2 ) {
	    this.line2 = stringValue;
	}
	if ( index == 3 ) {
	    this.line3 = stringValue;
	}
	if ( index == 4 ) {
	    this.line4 = stringValue;
	}
	if ( index == 5 ) {
	    this.line5 = stringValue;
	}
	updateLineCount();
	this.document.notifyOwner();
    }

    public String formatPosition( boolean shortText )
    {
	return this.document.labelFor( this.position , shortText );
    }

    /**
     * Distance from the position of the item that indexAtOrBefore finds; a negative index gives an
     * offset of 0. E.g. position 25 with that item at 20 gives 5.
     */
    public int getOffset() {
	int index = this.document.indexAtOrBefore( this.position );
	return index < 0 ? 0 : this.position - this.document.itemAt( index ).position;
    }

    /**
     * Cached value; only as current as the last updateLineCount call.
     */
    public int getLineCount()
    {
	return this.lineCount;
    }
}
