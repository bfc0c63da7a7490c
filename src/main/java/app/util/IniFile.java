package app.util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Point;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Vector;

/** 
	A file reader and writer for *.ini files.
	Generally allows storing properties with one level of hierarchy.
	Which typically look like
	[section]
	key=value
*/

public class IniFile {

	/** The currently loaded file represented as a vector of lines in the form "[key]=[value]" or "[section]", trimmed of white space. */
	private Vector lines = new Vector();

	/** The source location to where the currently loaded file will be saved to. */
	private URL url = null;

	/** True if the data has been modified, or has been loaded/saved to another file. */
	private boolean modified = false;

	/** The list of all sections whose lines are encoded when written to the file. */
	private Vector enabledSections = new Vector(); 
	
	/** The list of all sections whose lines are decoded when read from the file. */
	private Vector disabledSections = new Vector(); 
	
	/** The filter that will be applied to all lines when they are read from/written to the file. Default is {@code null}. */
	private TextCodec2 lineFilter = null;

	
	/** 
		Creates an empty file of this class.
	*/
	public IniFile() {
		super();
		
	}

	/** 
		Creates an empty file of this class.
		@param lineFilter The filter that will be applied to all lines when they are read from/written to the file.
	*/
	public IniFile(TextCodec2 lineFilter) {
		this.lineFilter=lineFilter;
	}

	
	/** 
		Creates a copy of the passed object.
		@param other The file that should be copied from.
		@throws MalformedURLException if the URL is invalid.
	*/
	public IniFile(IniFile other) throws MalformedURLException {
		super();
		copyFrom(other);
	}

	/** Creates a new instance and loads the file at the given URL. Errors are ignored.
		@param url Specifies the location of the source data.
	*/
	public IniFile(URL url) {
		super();
		try {
			setUrl(url);
			// The URL is set before loading, so if loading fails the object keeps that URL with no
			// content and modified set to true. A later saveIfModified would then write the
			// current lines there.
			load();
		}
		catch (Exception e) { }        
	}


	/** Creates a new instance and loads the file with the given path. Errors are ignored.
		@param path Specifies the path of the source file.
	*/
	public IniFile(String path) {
		super();
		try {
			// The path is used as-is after "file:", so relative paths and unescaped characters
			// reach the URL parser unchanged.
			setUrl(new URL("file:"+path));
			load();
		}
		catch (Exception e) { }        
	}


	/** Loads the file from the url, overwriting the current data in this object.
		@throws IOException Thrown if the file can not be read.
	*/
	private synchronized void load() throws IOException {
		BufferedReader bufferedReader=
		new BufferedReader(new InputStreamReader(url.openStream()));
		String curLine;
		lines.removeAllElements();
		enabledSections.removeAllElements();
		disabledSections.removeAllElements();
		boolean isDisabledSection=false;
		
		while((curLine=bufferedReader.readLine())!=null) {
			if (lineFilter!=null) curLine=lineFilter.normalize(curLine);			
			// Directives are registered from the filtered but untrimmed line, so the '#' must be
			// the first character for the section to be listed.
			registerSection(curLine);
			if (curLine.trim().startsWith("[")) {
				isDisabledSection=isDisabledSection(curLine);
			}
			else {
				// Every non-header line after a header in disabledSections is decoded, blanks and
				// '#' lines included. Such a line must be encode output, or decode throws and load
				// stops with lines only partly refilled.
				if (isDisabledSection) curLine=decode(curLine);
			}			
			lines.addElement(curLine.trim());
		}
		// Cleared only after every line was read, so a failed read leaves the flag as it was.
		modified=false;
		bufferedReader.close();
	}


	/** Returns true if the passed section was disabled by means of a directive. 
		@param section The name of the section to be tested.
	*/
	private boolean isDisabledSection(String section) {
		section=section.trim();
		for (int i=0; i<disabledSections.size(); i++) {
			String tmp=(String)disabledSections.elementAt(i);
			// The whole trimmed header must match, ignoring case; no prefix match.
			if (tmp.equalsIgnoreCase(section)) return true;
		}
		return false;
	}


	/** Returns true if the passed section was enabled by means of a directive. 
		@param section The name of the section to be tested.
	*/
	private boolean isEnabledSection(String section) {
		section=section.trim();
		for (int i=0; i<enabledSections.size(); i++) {
			String tmp=(String)enabledSections.elementAt(i);
			if (tmp.equalsIgnoreCase(section)) return true;
		}
		return false;
	}


	/** Converts a directive line for writing: '#-' lines are dropped, '#+' lines become '##' lines. */
	private String convertDirective(String section) {
		if (section.startsWith("#-")) return "";
		// Example: "#+tree" becomes "##tree" and "#-tree" becomes an empty line.
		if (section.startsWith("#+")) return "##"+section.substring(2);
		return section;
	}

	/** Saves all modifications that have been made so far to the file.
		@throws IOException Thrown if the file can not be saved.
	*/
	private synchronized void save(URL url) throws IOException {
		if (url==null) return;
		String fileName=url.getPath();
		
		String host=url.getAuthority();
		// A file URL with a non-empty authority is written to a path of the form //host/path.
		if ((host!=null)&&(host.length()>0))
		fileName="//"+host+fileName;

		FileWriter fileWriter=new FileWriter(fileName);
		BufferedWriter bufferedWriter=new BufferedWriter(fileWriter);
		// This compacts the in-memory lines as well, not just the written output.
		removeDuplicateBlankLines();
		int linesSize=lines.size();		
		boolean isDisabledSection=false;
		for (int i=0; i<linesSize; i++) {
			String line=lineAt(i);
			// The filter runs before directive conversion and encoding, so it sees the plain text
			// of each line.
			if (lineFilter!=null) line=lineFilter.roundTrip(line);
			// A '#-name' line is written as a blank line, and '#+name' as '##name', which the next
			// load registers as both enabled and disabled.
			if (line.startsWith("#")) line=convertDirective(line);
			if (line.trim().startsWith("[")) {
				// Only headers listed in enabledSections switch encoding on, and every later
				// non-header line up to the next header is written through encode, blank lines
				// included.
				isDisabledSection=isEnabledSection(line);
			}
			else {
				if (isDisabledSection) line=encode(line);
			}
			bufferedWriter.write(line);
			bufferedWriter.newLine();
		}
		bufferedWriter.close();
		modified=false;
	}


	/** Physically writes the contents of all sections to the file and resets the data structure that controls if a section will be ignored or not.
		@throws IOException Thrown if the file can not be saved.
	*/
	private synchronized void writeAll() throws IOException {
		save(url);
		// After writing, the encoded sections in the file are exactly the enabled ones, so the
		// decode list becomes a copy of the enabled list. A later load rebuilds both lists from
		// the file.
		disabledSections.removeAllElements();
		for (int i=0; i<enabledSections.size(); i++) {
			String tmp=new String((String)enabledSections.elementAt(i));	
			disabledSections.addElement(tmp);
		}
	}

	/** Registers the given line so that sections can be enabled/disabled by means of directives that start with a '#' char. */
	private void registerSection(String section) {
		// Example: '#+tree' registers '[tree]' only as enabled, '#-tree' only as disabled, '##tree' as both.
		if (!section.startsWith("#")) return;
		if (!section.startsWith("#-")) {
			enabledSections.add(new StringBuilder().append('[').append(section.substring(2)).append(']').toString());
		}
		if (!section.startsWith("#+")) {
			disabledSections.add(new StringBuilder().append('[').append(section.substring(2)).append(']').toString());
		}
	}


	/** Obfuscates the given text: each character is shifted by (index+5)%10 and written as at least three hex digits. */
	public static String encode(String text) {
		StringBuffer input=new StringBuffer(text);
		StringBuffer result=new StringBuffer();
		String hexVal;
		int charVal;
		for (int i=0; i<input.length(); i++) {
			// The shift cycles 5,6,7,8,9,0,1,... by index. Example: "AB" gives 'A'(65)+5=0x46 and
			// 'B'(66)+6=0x48, so the result is "046048".
			charVal=(input.charAt(i)+(i+5)%10);
			hexVal=Integer.toHexString(charVal);
			while (hexVal.length()<3) hexVal="0"+hexVal;
			result.append(hexVal);
		}
		return result.toString();
	}

	/** Reverses {@link #encode(String)}: reads groups of three hex digits and removes the shift of each character. */
	public static String decode(String text) {
		StringBuffer returnBuffer=new StringBuffer();
		String curVal="";
		int length=text.length();
		int crypt=0;
		// The text length must be a multiple of three, otherwise charAt throws. Example: "046048"
		// decodes back to "AB".
		for (int i=0; i<length; i+=3) {
			// Recomputes encode's shift from the character index, which is i/3 here.
			crypt=(i/3+5)%10;
			String number=""+text.charAt(i)+text.charAt(i+1)+text.charAt(i+2);
			curVal=new Character((char)(Integer.parseInt(number, 16)-crypt)).toString();
			returnBuffer.append(curVal);
		}
		return returnBuffer.toString();
	}

	/** Removes duplicate blank lines, so that at most one blank line remains in a row. */
	private void removeDuplicateBlankLines() {
		String item;
		boolean lastLineWasBlank=false;
		boolean currentLineIsBlank=false;
		// Walking backwards lets removal at i+1 leave the indices still to be visited unchanged.
		for (int i=(lines.size()-1); i>=0; i--) {
			item=lineAt(i);
			currentLineIsBlank=((item.trim()).length()==0);
			if (lastLineWasBlank&&currentLineIsBlank) {
				// Of two adjacent blank lines, the later one is dropped, so each run shrinks to
				// its first line.
				lines.removeElementAt(i+1);
				modified=true;
			}
			lastLineWasBlank=currentLineIsBlank;
		}
		// Remove an empty first line:
		if ((lines.size()>0)&&(lineAt(0).length()==0)) {
			// After the collapse above, at most one blank line can lead the file. Only an exactly
			// empty line is removed, so a line of spaces stays.
			lines.removeElementAt(0);
		}
	}

	/** Returns one single line from the stored structure of lines. */
	private String lineAt(int index) {
		return (String)lines.elementAt(index);
	}

	/** Scans for the first line that starts with the given string in the specified range of lines.
		@param keyName The name of the key that is searched for.
		@param startIndex The first line where the search should begin.
		@param endIndex The last line that may contain the keyName.
		@return returns the index of the line, or -1 if the keyName was not found.
	*/
	private int findLineFrom(String keyName, int startIndex, int endIndex) {
		// Example: "width" becomes "width=", so a line "width = 5" is not found, because the '='
		// must directly follow the key.
		keyName = toKeyPrefix(keyName); // keyname=value
		// A missing section arrives here as -1 and yields "not found".
		if ((startIndex==-1)||(endIndex==-1)) return -1;

		String currentLine="";
		keyName=keyName.toLowerCase();


		// The range includes endIndex, which is usually the next header. A header cannot match,
		// because the prefix does not start with '['.
		for (int i=startIndex; i<=endIndex; i++) {
			currentLine = lineAt(i).toLowerCase();
			if (currentLine.startsWith(keyName)) return i;
		}
		return -1;
	}

	/** Returns the lineIndex of the line that begins with the given key.
		@param keyName The name of the key that is searched for.
		@return The lineIndex of the searched value, or -1 if not found.
	*/
	private int findKeyInSection(String section, String keyName) {
		int sectionStart = findSection(section);
		int sectionEnd = findSectionEnd(sectionStart);
		// Returns the first matching line only; later duplicates of the key are never seen.
		int keyStart = findLineFrom(keyName, sectionStart, sectionEnd);
		return keyStart;
	}

	/** Returns a normalized name of a key, always ends with '=' for the start of a line. */
	private String toKeyPrefix(String keyName) {
		String result=keyName.trim();
		if (!result.endsWith("=")) {
			result=result+"=";
		}
		return result;
	}

	/** Returns a normalized name of a section. Always starts with '[' and ends with ']'. */
	private String toSectionHeader(String sectionName) {
		String result=sectionName.trim();
		if (!result.startsWith("[")) {
			result="["+result;
		}
		if (!result.endsWith("]")) {
			result=result+"]";
		}
		return result;
	}


	/** Returns the lineIndex of a given section, or -1 if the section was not found. */
	private int findSection(String sectionName) {
		sectionName=toSectionHeader(sectionName).toLowerCase();
		String current="";
		for (int i=0; i<lines.size(); i++) {
			current=lineAt(i).toLowerCase();
			// The normalized name includes the closing ']', so "[tree]" does not match "[trees]".
			// Matching is case-insensitive.
			if (current.startsWith(sectionName)) {
				return i;
			}
		}
		return -1;
	}

	/** Adds a section to the file and returns the line number of the added section. */
	private int addSection(String sectionName) {
		// A blank line separates the new section from the preceding content. The returned index is
		// that of the header, not of the blank.
		lines.addElement("");
		lines.addElement(toSectionHeader(sectionName));
		return lines.size()-1;
	}

	/** Returns the lineIndex of the next section header after the given section, or the last line of the file. */
	private int findSectionEnd(int sectionStartLine) {
		if (sectionStartLine==-1) return -1;

		for (int i=sectionStartLine+1; i<lines.size(); i++) {
			// The returned end is the next header itself, so callers treat this range as including
			// one line too many.
			if (lineAt(i).toLowerCase().startsWith("[")) return i;
		}
		// With no later header, the last line of the file is returned and does belong to the
		// section.
		return lines.size()-1;
	}

	/** Returns a point parsed from the given string representation, or null if the string is null. Values that can not be parsed become 0. */
	private Point parsePoint(String pointDef) {
		if (pointDef==null) return null;

		int startPos=0;
		int pos=0; // Controlls where the last break value is found. 0 for the first break, 1 for the second break.
		int xPos=0;
		int yPos=0;
		String val="";
		String input=pointDef+","; // Just to make it easier, we add a comma at the end to ensure that there is a break at the end of the string.
		int inputLength=input.length();
		for (int i=0; i<(inputLength); i++) {
			if (input.charAt(i)==',') {
				val=input.substring(startPos,i);
				startPos=i+1;
				try {
					// pos advances only after a successful parse, so a bad token lets the next
					// number take its slot. Example: "x,10,20" gives (10,20).
					if (pos==0) xPos=new Integer(val).intValue();
					if (pos==1) yPos=new Integer(val).intValue();
					pos++;
				} catch (Exception e) {} // Could not parse this value.
			} // Found separator.
		} // for each character of input.
		return (new Point(xPos,yPos));
	}


	/** Creates a point definition for the given point. */
	private String formatPoint(Point pointDef) {
		if (pointDef==null) return null;
		return (new StringBuilder().append(pointDef.x).append(",").append(pointDef.y).toString());
	}

	/** Returns a Color parsed from the given string representation. Values that can not be parsed become 0. */
	public static Color parseColor(String colorDef) {

		int startPos=0;
		int pos=0; // Controlls where the last break value is found. 0 for the first break, 1 for the second break.
		int rPos=0;
		int gPos=0;
		int bPos=0;
		String val="";
		// A null definition becomes "null,", which parses to nothing, so the result is black.
		String input=colorDef+","; // Just to make it easier, we add a comma at the end to ensure that there is a break at the end of the string.
		int inputLength=input.length();
		for (int i=0; i<(inputLength); i++) {
			if (input.charAt(i)==',') {
				val=input.substring(startPos,i);
				startPos=i+1;
				try {
					if (pos==0) rPos=new Integer(val).intValue();
					if (pos==1) gPos=new Integer(val).intValue();
					// Example: "255,128" gives (255,128,0). Components outside 0-255 make the
					// Color constructor throw IllegalArgumentException.
					if (pos==2) bPos=new Integer(val).intValue();
					pos++;
				} catch (Exception e) {} // Could not parse this value.
			} // Found separator.
		} // for each character of input.
		return (new Color(rPos,gPos,bPos));
	}

	/** Creates a color definition for the given color. */
	public static String formatColor(Color colorDef) {
		if (colorDef==null) return null;
		return ((new Integer(colorDef.getRed())).toString()+","+
		(new Integer(colorDef.getGreen())).toString()+","+
		(new Integer(colorDef.getBlue())).toString());
	}

	/** Returns true if the data has been modified, or has been loaded/saved to another file. */
	public boolean isModified() {
		return modified;
	}

	/** Sets the path of the file. Will not save/load any data.
		@throws MalformedURLException thrown if the URL is invalid.
	*/
	public void setFilePath(String fileName) throws MalformedURLException {
		setUrl(new URL("file:"+fileName));
	}

	/** Sets a new location of the source file for that data. Used if data has been copied from another file. Will not save/load any data. Sets the modified flag so that the file can be written next time. */
	public void setUrl(URL url) {
		this.url=url;
		modified=true;
	}

	/** Returns the location of the currently loaded file. */
	public URL getUrl() {
		return url;
	}

	/** Loads the file again from the filesystem, overwriting all current data. */
	public void reload() throws IOException {
		load();
	}

	/** Loads the given file.
		@param file The file to load.
		@throws MalformedURLException thrown if the URL is invalid.
		@throws IOException Thrown if the file does not exist or can not be loaded.
	*/
	public void loadFile(File file) throws IOException {
		setUrl(new URL("file:"+file.getAbsoluteFile()));
		load();
	}

	/** Loads the file at the specified location.
		@throws MalformedURLException thrown if the URL is invalid.
		@throws IOException Thrown if the file does not exist or can not be loaded.
	*/
	public void loadUrl(URL url) throws IOException {
		setUrl(url);
		load();
	}

	/** Loads the file with the given path, replacing the current content.
		@throws MalformedURLException thrown if the URL is invalid.
		@throws IOException Thrown if the file does not exist or can not be loaded.
	*/
	public void loadFromPath(String fileName) throws IOException {
		setUrl(new URL("file:"+fileName));
		load();
	}

	/** Saves the given data to the file that is specified in the current url properties.
		Saves data only if the file has been modified beyond the saved state in the file system.
		@throws IOException Thrown if the file can not be saved.
	*/
	public void saveIfModified() throws IOException {
		if (modified) writeAll();
	}

	/** Saves data to the file, if there was data to be saved. Returns true if the data could be saved, false otherwise.
		@return Returns true if the data was saved, or if there was no data to be saved.
	*/
	public boolean trySaveIfModified() {
		try {
			saveIfModified();
			return true;
		}
		catch (IOException e) {
			return false;
		}
	}

	/** Saves the current data to the given file and switches the url target to that file.
		@throws IOException Thrown if the file can not be saved.
	*/
	public void loadFromPathAndSave(String fileName) throws IOException {
		setUrl(new URL("file:"+fileName));
		writeAll();
	}

	/** Writes the current data to the given file, but restores the previous location right after writing the file. 
		@throws IOException Thrown if the file can not be saved.
	*/
	public void loadTemporarily(String fileName) throws IOException {
		URL previousUrl=url;
		boolean previousModified=modified;
		// Only url and modified are restored afterwards. The directive lists keep the state
		// writeAll leaves them in.
		setUrl(new URL("file:"+fileName));
		try {
			writeAll();
		}
		finally {
			url=previousUrl;
			modified=previousModified;
		}
	}

	/** Makes this object be a copy of the passed object, including a copy of its source location.
		@throws MalformedURLException thrown if the url can not be copied.
	*/
	public void copyFrom(IniFile source) throws MalformedURLException {
		replaceContentWith(source);
		// The URL is rebuilt from protocol, host, port and file, so a fragment is not carried
		// over.
		url=(source.url==null)?null:new URL(source.url.getProtocol(),source.url.getHost(),source.url.getPort(),source.url.getFile());
	}


	/** Replaces the current content with the given content. Keeps the current URL settings. The modified flag will be set so that the content will be saved when saveIfModified() is called. */
	public void replaceContentWith(IniFile source) {
		clear();
		// Only the lines are taken over. The directive lists and the line filter of this object
		// stay as they were.
		lines.addAll(source.lines);
		modified=true;
	}

	/** Overwrites/add values stored in the passed iniFile to the current contents, depending on the overwriteExisting argument.
		@param source The file whose values are merged into this one.
		@param overwriteExisting If true, then all entries in the file will be overwritten with values from the source param. When set to false, then values from the source will only be inserted if there was no value in this object so far.
	*/
	public void mergeFrom(IniFile source, boolean overwriteExisting) {
		String section;
		String key;
		for (String element : source.getSections()) {
			section=element;
			for (String key1 : source.getKeys(section)) {
				key=key1;
				// Bare keys without '=', which getKeys also lists, have no value here and are
				// skipped.
				if (source.getValue(section, key, null)==null) continue;
				if (overwriteExisting) {
					putValue(section, key, source.getValue(section, key, null));
				}
				else {
					if (getValue(section, key, null)==null) {
						putValue(section, key, source.getValue(section, key, null));
					}
				}
			} //for each key
		} // for each section
	}

	/** Merges the existing data with the file at the given path.
		@param path The path to an *.ini file.
		@param overwriteExisting If true, then all entries in the file will be overwritten with values from the source param. When set to false, then values from the source will only be inserted if there was no value in this object.
	*/
	public void mergeFromPath(String path, boolean overwriteExisting) {
		IniFile source=new IniFile(path);
		mergeFrom(source, overwriteExisting);
	}

	/** Removes the given section from the file. */
	public void removeSection(String sectionName) {
		int start=findSection(sectionName);
		if (start==-1) return;
		int end=findSectionEnd(start);
		// If the section is the last one in the file and its last line is not a section header, remove that line too.
		if ((end==(lines.size()-1))&&((end==start)||(!lineAt(end).startsWith("[")))) end++;
		// Removing from the end backwards keeps the indices of the lines still to be removed
		// valid.
		for (int i=(end-1);i>=start;i--) {
			lines.removeElementAt(i);
			modified=true;
		}
	}

	/** Renames a section to the new name. */
	public void renameSection(String olName, String newName) {
		int index=findSection(olName);
		if (index==-1) return;
		lines.setElementAt(toSectionHeader(newName), index);
		modified=true;
	}

	public void removeKey(String section, String key) {
		int keyIndex=findKeyInSection(section, key);
		if (keyIndex==-1) return;
		lines.removeElementAt(keyIndex);
		modified=true;
	}

	public void clear() {
		// Neither the modified flag nor the directive lists change here.
		lines.removeAllElements();
	}


	/** Returns the decoded string value of the specified key. If the key-value could not be read, then the defaultValue will be returned (if the defaultValue is null, null will be returned).
		@param keyName The key of the key-value pair.
		@param defaultValue The value that should be returned if there was no value stored for the given key name. Can also be null.
		@return A String representing the keyValue.
	*/
	public String getDecodedValue(String section, String keyName, String defaultValue) {
		String result=getValue(section, keyName, null);
		if (result==null) {
			return defaultValue;
		}
		else {
			// The default is returned as given, without being decoded.
			return decode(result);
		}
	}

	public void setEncodedValue(String section, String keyName, String keyValue) {
		putValue(section, keyName, encode(keyValue));
	}

	/** Returns the string value of the specified key. If the key-value could not be read, then the defaultValue will be returned (if the defaultValue is null, null will be returned).
		@param keyName The key of the key-value pair.
		@param defaultValue The value that should be returned if there was no value stored for the given key name. Can also be null.
		@return A String representing the keyValue.
	*/
	public String getValue(String section, String keyName, String defaultValue) {
		int keyIndex=findKeyInSection(section, keyName);
		String line;
		if (keyIndex==-1) return defaultValue;
		// defaultValue could be null, it is ok when we pass null to this method.
		line=lineAt(keyIndex);
		// The key matched case-insensitively, but the prefix has the same length, so the cut is
		// correct whatever case the file uses.
		return line.substring(toKeyPrefix(keyName).length(),line.length()).trim();
	}


	/** Normalizes the value using a converter, that should be used to read the value from the file.
		@param keyName The key of the key-value pair.
		@param defaultValue The value that should be returned if there was no value stored for the given key name. Can also be null.
		@return A String representing the keyValue.
	*/
	public String getConvertedValue(String section, String keyName, String defaultValue, TextCodec codec) {
		String rawVal=getValue(section, keyName, defaultValue);
		if (rawVal==null) {
			return null;
		}
		else {
			// A non-null default also passes through the codec.
			return codec.normalize(rawVal);
		}
	}

    public short getShort(String section, String keyName, short defaultValue) {
		try {
			// "err" as the default makes the parse fail for a missing key, so the catch returns
			// defaultValue. An empty value fails the same way.
			return (new Short(getValue(section, keyName, "err"))).shortValue();
		} catch (Exception e) {return defaultValue;}
    }

    public int getInt(String section, String keyName, int defaultValue) {
		try {
			return (new Integer(getValue(section, keyName, "err"))).intValue();
		} catch (Exception e) {return defaultValue;}
    }

    public long getLong(String section, String keyName, long defaultValue) {
		try {
			return (new Long(getValue(section, keyName, "err"))).longValue();
		} catch (Exception e) {return defaultValue;}
    }

    public double getDouble(String section, String keyName, double defaultValue) {
		try {
			return (new Double(getValue(section, keyName, "err"))).doubleValue();
		} catch (Exception e) {return defaultValue;}
    }

    public float getFloat(String section, String keyName, float defaultValue) {
		try {
			return (new Float(getValue(section, keyName, "err"))).floatValue();
		} catch (Exception e) {return defaultValue;}
    }

	/** Returns the value of the specified key-value pair as a Timestamp. If the value could not be read or is zero, then the defaultValue will be returned.
		@param keyName The key of the key-value pair.
		@param defaultValue The value that should be returned if there was no value stored for the given key name. Can also be null.
		@return A Timestamp created from the stored milliseconds value.
	*/
    public java.sql.Timestamp getTimestamp(String section, String keyName, java.sql.Timestamp defaultValue) {
		try {
			long ms=getLong(section, keyName, 0);
			// A stored 0, a missing key and an unparsable value all return defaultValue.
			if (ms==0) return defaultValue;
			return new java.sql.Timestamp(ms);
		} catch (Exception e) {return defaultValue;}
    }

	/** Returns the value of the specified key-value pair as a boolean. "true", "yes" and "1" are read as true. If the value could not be read, then the defaultValue will be returned.
		@param keyName The key of the key-value pair.
		@param defaultValue The value that should be returned if there was no value stored for the given key name.
		@return A Boolean representing the value.
	*/
    public boolean getBoolean(String section, String keyName, boolean defaultValue) {
		String tmpDef="false";
		if (defaultValue) tmpDef="true";
		String v=getValue(section, keyName, tmpDef).toLowerCase();
		// Comparison is on the lowercased value. Anything other than "true", "yes" or "1", such as
		// "on", reads as false.
		return (v.equals("true")| v.equals("yes")|v.equals("1"));
    }


	/** Returns the Color that has been stored with the specified key or the defaultValue, if the key-value could not be read. */
	public Color getColor(String section, String keyName, Color defaultValue) {
		// With a null default and a missing key, parseColor receives null and returns black rather
		// than null.
		return parseColor(getValue(section, keyName, formatColor(defaultValue)));
	}

	/** Returns the Point that has been stored with the specified key or the defaultValue, if the key-value could not be read. */
	public Point getPoint(String section, String keyName, Point defaultValue) {
		// With a null default and a missing key, the result is null.
		return parsePoint(getValue(section, keyName, formatPoint(defaultValue)));
	}


	/** Splits the specified key-value with the specified delimiter character.
		@param delimiter The character that will be used to split the input.
		@return An array of strings, empty if the key was not found. Or {@code null} if the key was null.
	*/
	public String[] getSplitValue(String section, String keyName, char delimiter) {
		String[] result=null;
		if (keyName==null) return result;

		String val="";
		val=getValue(section, keyName, null);
		if (val==null) {
			result=new String[0];
		}
		else {
			// String.split treats the delimiter as a regular expression and drops trailing empty
			// parts. Example: "a;b;" gives ["a","b"].
			result=val.split(delimiter+"");
		}
		return result;
	}


	/** Returns the array of string values found for the given key, separated by ';'.
	*/
	public String[] getStringArray(String section, String keyName) {
		return getSplitValue(section, keyName, ';');
	}

	public void setStringArray(String section, String keyName, String[] value) {
		StringBuffer buffer=new StringBuffer();
		// An empty array stores "key=". Reading it back gives one empty string, not an empty
		// array.
		for (int i=0; i<value.length; i++) {
			if (i>0) buffer.append(';');
			buffer.append(value[i]);
		}
		putValue(section, keyName, buffer.toString());
	}

	/** Puts the strings from the vector to the file. */
	public void setVector(String section, String keyName, Vector value) {
		String[] tmp=new String[value.size()];
		value.copyInto(tmp);
		setStringArray(section, keyName, tmp);
	}

	private String readFontName(String section, String keyName, Font defFnt) {
		String result="";
		if (defFnt!=null) {
			result=defFnt.getName();
		}
		return getValue(section, keyName+".name", result);
	}

	private int readFontStyle(String section, String keyName, Font defFnt) {
		int result=Font.PLAIN;
		if (defFnt!=null) {
			result=defFnt.getStyle();
		}
		return getInt(section, keyName+".style", result);
	}

	private int readFontSize(String section, String keyName, Font defFnt) {
	 	// Used when neither a stored size nor a default font is present.
	 	int result=12;
		if (defFnt!=null) {
			result=defFnt.getSize();
		}
		return getInt(section, keyName+".size", result);
	}

	/** Reads a font stored in the separate keys "name", "style" and "size". */
	private Font readFont(String section, String keyName, Font defReturn) {
		String fontName=readFontName(section, keyName, defReturn);
		int fontStyle=readFontStyle(section, keyName, defReturn);
		int fontSize=readFontSize(section, keyName, defReturn);
		Font result=new Font(fontName, fontStyle, fontSize);
		if (result==null) return defReturn;
		return result;
	}

	/** Try to read the font from the file.
		The font is read from "family;style;size", or else from the separate keys with the given defaultValue as fallback.
	*/
	public Font getFont(String section, String keyName, Font defReturn) {
		String[] fontInfo=getStringArray(section, keyName);
		Font result;
		// Only a value with exactly three ';'-separated parts uses the compact form. Otherwise the
		// separate ".name", ".style" and ".size" keys are read.
		if (fontInfo.length!=3) {
			result=readFont(section, keyName, defReturn);
		} // read .name
		else {
			// A non-numeric style or size throws NumberFormatException to the caller; it is not
			// caught here.
			result=new Font(fontInfo[0],Integer.parseInt(fontInfo[1]),Integer.parseInt(fontInfo[2]));
		}// read new format
		if (result==null) return defReturn;
		return result;
	}

	/** Returns all keys that are defined in the given section of the file as a String array.
	*/
	public String[] getKeys(String section){
		int start=findSection(section);
		if (start==-1) return new String[0];
		int end=findSectionEnd(start);
		Vector keys=new Vector();
		String line="";
		int linIndex=-1;
		for (int i=start+1;i<=end;i++) {
			line=lineAt(i);
			// Lines without '=' count as keys too. Blank lines and the trailing next-section
			// header are skipped.
			linIndex=line.indexOf('=');
			if (linIndex!=-1) {
				keys.add(line.substring(0, linIndex));
			} else if ((line.length()>0)&&(!line.startsWith("["))) {
				keys.add(line);
			}
		}
		String[] result=new String[keys.size()];
		for (int i=0; i<keys.size();i++) {
			result[i]=(String)keys.elementAt(i);
		}
		return result;
	}

	/** Returns all sections that are defined inside the ini file. */
	public String[] getSections(){
		Vector result=new Vector();
		String line;
		for (int i=0;i<lines.size();i++) {
			line=lineAt(i);
			if (line.startsWith("[")) {
				// Drops the first and last characters, so "[tree]" gives "tree".
				result.addElement(line.substring(1,line.length()-1));
			}
		}
		String[] array=new String[result.size()];
		for (int i=0; i<result.size(); i++) {
			array[i]=(String)result.elementAt(i);
		}
		return array;
	}
    
	/** Updates an existing key-value pair in the file or adds it. Starts with a search after the given section, which is added if missing.
		@param keyName A unique name stored to retrieve the value from the data.
		@param rawValue The String that represents the value.
	*/
	public void putValue(String section, String keyName, String rawValue) {
		// find and replace the old value of the given key:
		// find the line that contains the keyName

		int sectionIndex=findSection(section);
		if (sectionIndex==-1) {
			sectionIndex=addSection(section);
		}
		int keyLineIndex=findLineFrom(keyName, sectionIndex, findSectionEnd(sectionIndex));
		String keyPrefix=toKeyPrefix(keyName);
		// The value is appended as-is. A null rawValue is stored as the text "null".
		String val=keyPrefix+rawValue;
		if (keyLineIndex!=-1) {
			lines.setElementAt(val, keyLineIndex);
		}
		else {
			// A new key goes directly after the header, so keys added later appear above earlier
			// ones.
			if (sectionIndex==(lines.size()-1)) {
				lines.addElement(val);
			}
			else {
				lines.insertElementAt(val, sectionIndex+1);
			}
		}
		modified=true;
	}

    public void setShort(String section, String keyName, short keyValue) {
		this.putValue(section, keyName, (new Short(keyValue)).toString());
    }

    public void setInt(String section, String keyName, int keyValue) {
		this.putValue(section, keyName, (new Integer(keyValue)).toString());
    }

    public void setLong(String section, String keyName, long keyValue) {
		this.putValue(section, keyName, (new Long(keyValue)).toString());
    }

    public void setDouble(String section, String keyName, double keyValue) {
		this.putValue(section, keyName, (new Double(keyValue)).toString());
    }

    public void setFloat(String section, String keyName, float keyValue) {
		this.putValue(section, keyName, (new Float(keyValue)).toString());
    }

    public void setTimestamp(String section, String keyName, java.sql.Timestamp keyValue) {
		if (keyValue==null) {
			// A null timestamp is stored as the text "key=null", which getTimestamp reads back as
			// its default.
			putValue(section, keyName, null);
		}
		else {
			this.putValue(section, keyName, Long.toString(keyValue.getTime()));
		}
    }

    public void setBoolean(String section, String keyName, boolean keyValue) {
		if (keyValue==true) this.putValue(section, keyName, "true");
		else this.putValue(section, keyName, "false");
    }


	/** Stores the given Color with the specified key. */
	public void setColor(String section, String keyName, Color keyValue) {
		putValue(section, keyName, formatColor(keyValue));
	}

	/** Stores the given Point with the specified key. */
	public void setPoint(String section, String keyName, Point keyValue) {
		putValue(section, keyName, formatPoint(keyValue));
	}


	/** Sets the font with the three font parameters separated by semicolon. */
	public void setFont(String section, String keyName, Font keyValue) {
		if (keyValue==null) return;
		String[] fontDef=new String[3];
		fontDef[0]=keyValue.getFamily();
		fontDef[1]=Integer.toString(keyValue.getStyle());
		fontDef[2]=Integer.toString(keyValue.getSize());
		setStringArray(section, keyName, fontDef);
	}

	/** Sets the given String as the content of the file. The Strings will be split into separate lines at the line breaks, each line will be added as an element to 'lines'. */
	public void setContent(String content) {
		// The added trailing newline makes the loop emit the last line. Example: "a\nb" gives
		// ["a","b"], and "" gives one empty line.
		if (!content.endsWith("\n")) {
			content=content+'\n';
		}
		lines.removeAllElements();
		String curLine;
		int startPos=0;
		for (int i=0; i<content.length(); i++) {
			if (content.charAt(i)=='\n') {
				curLine=content.substring(startPos,i);
				// Lines are kept untrimmed, and a '\r' before '\n' stays part of the line.
				lines.addElement(curLine);
				startPos=i+1;
			}
		}
		modified=true;
	}


	/** True if there are no lines. */
	public boolean isEmpty() {
		return lines.isEmpty();
	}

	/** Returns a simple checksum of the contents. */
	public long computeChecksum() {
		long _return=0;
		int factor=0;
		String tmpEntry;
		for (int i=0; i<lines.size(); i++) {
			factor=0;
			tmpEntry=(String)lines.elementAt(i);
			for (int j=0; j<tmpEntry.length(); j++) {
				// The weight restarts at 0 on each line, so the first character never counts.
				// Example: "ab" adds 'b'*1 = 98. Swapping two lines gives the same sum.
				_return+=(tmpEntry.charAt(j)*(factor++));
			}
		}
		return _return;
	}

	public void setModified(boolean modStat) {
		modified = modStat;
	}
	
	/** Allows enabling and disabling of sections in a corresponding file.
		Existing '##' directives for the same section are removed first.
		@param directive The name of the section the directive applies to.
		@param systemPriority if true, a '#+' directive is added, otherwise a '#-' directive.
	*/
	public void addDirective(String directive, boolean systemPriority) {
		directive=directive.trim();
		int index=-1;
		for (int i=0; i<lines.size(); i++) {
			// Finds the last '#' line. The loop below then checks every line from there up to the
			// top.
			if (lineAt(i).startsWith("#")) index=i;
		}
		String currentLine;
		while (index>=0) {
			currentLine=lineAt(index);
			// Only '##' directives for the same name are removed; existing '#+' and '#-' lines
			// stay.
			if (currentLine.equalsIgnoreCase("##"+directive)) {
				lines.remove(index);
				// Both lists drop one entry for the name, matching the double registration a '##'
				// line made.
				enabledSections.remove(new StringBuilder().append('[').append(directive).append(']').toString());
				disabledSections.remove(new StringBuilder().append('[').append(directive).append(']').toString());
			}
			index--;
		}

		// Insert the new directive as the first line of the file.
		if (systemPriority) {
			directive="#+"+directive;
		} else {
			directive="#-"+directive;
		}
		// New directives go to the top of the file, ahead of any section.
		lines.add(0, directive);
		registerSection(directive);
		modified=true;
	}
	

	/** Sets the filter that should be used to read/write the content to the file.
	*/
	public void setLineFilter(TextCodec2 lineFilter) {
		this.lineFilter=lineFilter;
	}
	
	/** Converts the current lines of the file to a String that can be written if necessary. */
	@Override
	public String toString() {
		StringBuffer _return=new StringBuffer();
		for (int i=0; i<lines.size(); i++) {
			_return.append((String)(lines.elementAt(i)));
			_return.append('\n');
		}
		return _return.toString();
	}
}
