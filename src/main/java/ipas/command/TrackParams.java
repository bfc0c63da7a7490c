package ipas.command;

import java.awt.Color;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.Director;
import ipas.script.ScriptRunner;

/**
 * Parses one script line of the form label: ID=sub/KEY=value/KEY/ into label, id, sub and options
 * keyed by upper-case name.
 */
public class TrackParams {

	private String source;
	private String label = "";
	private String id = "";
	private String sub = "";
	private Hashtable options = new Hashtable();
	private ScriptRunner  owner;
	private boolean invalid = false;


	/**
	Constructor.
	*/
	public TrackParams(ScriptRunner owner, String source) {
		this.owner = owner;
		this.source = source;
		// A null source leaves label, id and sub empty.
		if(source != null) parse(source);
	}


	/**
	parse
	@param s  String
	*/
	private void parse (String s) {
		// normalize guarantees a trailing slash, so every indexOf('/') below finds one.
		s = normalize(s);
		// test invalid reference
		if (s.startsWith("/")) { invalid = true; return; }

		// test for label
		int iColon = s.indexOf(':');
		int iEquals = s.indexOf('=');
		// A colon is a label separator only before the first '=' or when there is none, so colons
		// inside values stay. E.g. "Top: ASK=Set1/" gives label Top.
		boolean isLabel = (iColon != -1 && iColon < iEquals)
		| (iColon != -1 && iEquals == -1);
		if (isLabel){
			label = s.substring(0, iColon);
			s = s.substring(iColon + 1).trim();
		}

		// extract command id
		iEquals = s.indexOf('=');
		int iSlash = s.indexOf('/');
		// Without an '=' before the first slash, the id runs up to the slash, e.g. RETURN/ gives
		// id RETURN and an empty sub.
		if (iEquals == -1 | iEquals > iSlash)
			iEquals = iSlash;
		id = s.substring (0, iEquals);
		if (id.startsWith(".")) { invalid = true; return; } // bad command?

		// extract primary command parameter
		sub = "";
		// An empty sub, as in ASK=/, stays "".
		if (iEquals < iSlash - 1)
			sub = s.substring(iEquals + 1, iSlash);

		// extract additional keyword parameters
	    s = s.substring(iSlash + 1).trim();
		// Each remaining slash-ended piece becomes one option. A key without '=' maps to "", so
		// hasOption still sees it, e.g. Reset/ gives RESET. A repeated key replaces the earlier
		// value.
		while (s.length() > 0) {
			iEquals = s.indexOf('=');
			iSlash = s.indexOf('/');
			if (iEquals == -1 | iEquals > iSlash)
				iEquals = iSlash;
			String name = s.substring (0, iEquals);

			String value = null;
			if (iEquals < iSlash)
				value = s.substring(iEquals + 1, iSlash);
			if (value == null) value = "";
			options.put(name.toUpperCase().trim(), value);

			s = s.substring(iSlash + 1).trim();
		}
	}


	/**
	Return
	@return  Set
	*/
	public Set getKeys () {
		return options.keySet();
	}


	/**
	Return
	@param key     String
	@param defVal  String
	@return        String
	*/
	public String getString (String key, String defVal) {
		// Keys match regardless of case and surrounding spaces. defVal is returned only when the
		// key is absent.
		if (!hasOption(key)) return defVal;
		Object val = options.get(key.toUpperCase().trim());
		if (val == null) return defVal;
		return (String) val;
	}


	/**
	Return
	@param key     String
	@param defVal  int
	@return        int
	*/
	public int getInt (String key, int defVal) {
		// A present but non-numeric value, including "", throws NumberFormatException.
		return Integer.parseInt(getString(key, new Integer(defVal).toString()));
	}


	/**
	Return
	@param key     String
	@param defVal  Color
	@return        Color
	*/
	public Color getColor (String key, Color defVal) {
		if (!hasOption(key))
			return defVal;
		// Expects r,g,b, e.g. 0,128,255. Parts are not trimmed, so "0, 128, 255" fails to parse
		// and gives defVal.
		try {
			String sVal = getString(key, "").trim();
			int iComma1 = sVal.indexOf(',');
			int iComma2 = sVal.indexOf(',', iComma1+1);
			int r = Integer.parseInt(sVal.substring(0, iComma1));
			int g = Integer.parseInt(sVal.substring(iComma1+1, iComma2));
			int b = Integer.parseInt(sVal.substring(iComma2+1));
			return new Color(r, g, b);
		}
		catch(NumberFormatException e) {
			return defVal;
		}
	}


	/**
	Return
	@param key  String
	@return     boolean
	*/
	public boolean hasOption (String key) {
		return options.containsKey(key.toUpperCase().trim());
	}


	/**
	Return
	@param s  String
	@return   String
	*/
	private String normalize (String s) {
		s = s.trim();
		if (!s.endsWith("/"))
			s = s + '/';
		return s;
	}


	/**
	Return
	@param s  String
	@return   int
	*/
	public static int parseLeadingInt (String s) {
		// Takes the text before the first comma, e.g. "12,34" gives 12. An unparsable number gives
		// 0.
		int pos = s.indexOf(',');
		String ss = s.substring(0, pos);
		try {
			return new Integer(ss).intValue();
		}
		catch (Exception ex) { return 0; }
	}


	/**
	Return
	@param s  String
	@return   int
	*/
	public static int parseTrailingInt (String s) {
		// Takes the text after the first comma, e.g. "12,34" gives 34. Without a comma the whole
		// string is parsed.
		int pos = s.indexOf(',');
		String ss = s.substring(pos+1);
		try {
			return new Integer(ss).intValue();
		}
		catch (Exception ex) { return 0; }
	}


	/**
	Return
	@param s  String
	@return   String[]
	*/
	public static String[] splitNames (String s) {
		Vector v = new Vector();
		if (s == null) return new String[0];
		// The added ';' makes the last entry end like the others. The added ':' makes an entry
		// without a colon all name, e.g. "Yes:1;No" gives Yes, No.
		s += ';';
		int pos = 0;
		int sPos = 0;
		while ( (pos = s.indexOf(';', sPos)) != -1) {
			String sVal = s.substring(sPos, pos);
			sVal += ':';
			int colon = sVal.indexOf(':');
			String name = sVal.substring(0, colon);
			v.add(name);
			sPos = pos+1;
		}
		String[] ss = new String[v.size()];
		v.copyInto(ss);
		return ss;
	}


	/**
	Return
	@param s  String
	@return   String[]
	*/
	public static String[] splitValues (String s) {
		Vector v = new Vector();
		if (s == null) return new String[0];
		s += ';';
		int pos = 0;
		int sPos = 0;
		while ( (pos = s.indexOf(';', sPos)) != -1) {
			String sVal = s.substring(sPos, pos);
			int colon = sVal.indexOf(':');
			// An entry without a colon gives "", keeping the array the same length as splitNames,
			// e.g. "Yes:1;No" gives 1, "".
			if (colon == -1)  v.add("");
			else v.add(sVal.substring(colon+1));
			sPos = pos+1;
		}
		String[] ss = new String[v.size()];
		v.copyInto(ss);
		return ss;
	}


	/**
	Return
	@return  String
	*/
	public String getSub() {
		return sub;
	}


	/**
	Return
	@param s  String
	@return   boolean
	*/
	public boolean isNamed (String s) {
		// Case-insensitive.
		return id.equalsIgnoreCase(s);
	}


	/**
	Return
	@param cmd  CommandBase
	@return     boolean
	*/
	public boolean appliesTo (CommandBase cmd) {
		return cmd.hasName(id);
	}


	/**
	Return
	@return  String
	*/
	public String getId() {
		return id;
	}


	/**
	Return
	@return  ScriptRunner
	*/
	public ScriptRunner getOwner () {
		return owner;
	}


	/**
	Return
	@return  Director
	*/
	public Director getLesson () {
		return owner.getDirector();
	}


	/**
	Return
	@return  AnalyzerSession
	*/
	public AnalyzerSession getNavigator () {
		return owner.getContext();
	}


	/**
	Return
	@return  String
	*/
	public String getSource () {
		return source;
	}


	/**
	Return
	@return  String
	*/
	public String getLabel () {
		return label;
	}


	/**
	Return
	@return  boolean
	*/
	public boolean isInvalid () {
		return invalid;
	}


}
