package ipas.fingering;

import app.audio.ConfigOverride;
import app.util.IniFile;

import java.awt.Point;
import java.util.Vector;

///////////////////////////////////////////////////////////////////////////////
//
// Note
//
// A note consists of an array of valves or slides that represent a note

public class Note
{
	private Instrument2 instrument = null;
	private int number = 0;
	private String[] prefixes = new String[3];
	/**
	 * One list per symbol slot 0 to 2; after either constructor every entry is a list, never null.
	 */
	private Vector[] symbols = new Vector[3];

	///////////////////////////////////////////////////////////////////////////
	//
	// Note
	//
	// Constructor for an note object from an ini file

	public Note(Instrument2 instrument, IniFile ini, String section)
	{
		// Save the owner instrument

			this.instrument = instrument;

		// Convert the section to a note number

			number = Integer.parseInt(section.substring(5));

		// Read each of the non-null valves in the note

			parseSymbols(0, ini.getValue(section, "Symbol1", ""));
			parseSymbols(1, ini.getValue(section, "Symbol2", ""));
			parseSymbols(2, ini.getValue(section, "Symbol3", ""));

		// Register the note

			instrument.registerNote(this);
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// getSymbols
	//
	// Return symbols given valve number

	public Vector getSymbols(int valve)
	{
		// valve must be 0, 1 or 2.
		return symbols[valve];
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Note
	//
	// Constructor for a note object from a number

	public Note(Instrument2 instrument, int number)
	{
		// Save the owner instrument

			this.instrument = instrument;
			// Empty lists mean this note draws nothing and saves as no section.
			this.number = number;

		// Empty array of symbols

			for (int i = 0; i < 3; i++)
				symbols[i] = new Vector();

		// Register the note

			instrument.registerNote(this);
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// save
	//
	// Save an instrument note to a file

	public void save(IniFile ini)
	{
		// Determine if symbols for this note exist

			String section = "Note:" + number;
			// A note with no first-symbol entries is removed whole, even if it has second or third
			// entries.
			if (symbols[0].size() == 0)
				{
					ini.removeSection(section);
					return;
				}

		// Store the notes to the file

			writeSymbols(0, ini, section, "Symbol1");
			writeSymbols(1, ini, section, "Symbol2");
			writeSymbols(2, ini, section, "Symbol3");
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// hasSecondSymbol
	//
	// Return true if the note has a second symbol

	public boolean hasSecondSymbol()
	{
		if (symbols[1].size() > 0)
			return true;
		return false;
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// hasThirdSymbol
	//
	// Return true if the note has a third symbol

	public boolean hasThirdSymbol()
	{
		if (symbols[2].size() > 0)
			return true;
		return false;
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// parseSymbols
	//
	// Parse a string into an array of symbols

	private void parseSymbols(int valve, String s)
	{
		// Parse the buffer to parse out individual valve symbols

			Vector vector = new Vector();
			// The added ';' closes the last entry. For example, "pic.gif/10,20:~5;30,40:A" gives
			// prefix "pic.gif" and two entries: (10,20) "~5" and (30,40) "A".
			s += ';';
			// Only the first '/' splits off the prefix. Without one the prefix is null and
			// getPrefix falls back to the instrument picture.
			int prefix = s.indexOf('/');
			if (prefix != -1)
				{
					prefixes[valve] = s.substring(0, prefix);
					s = s.substring(prefix + 1);
				}
			else
				prefixes[valve] = null;
			int start = 0;
			int index = s.indexOf(';');
			// An empty value becomes ";", whose first ';' is at index 0, so the list stays empty.
			while (index > 0)
				{
					String t = s.substring(start, index);
	
					// Find the positon of the , and :, then parse it out
	
						int comma = t.indexOf(',');
						int colon = t.indexOf(':');
						// x comes before the first comma and y lies between it and the first
						// colon, both trimmed. Everything after that colon is the name, so a name
						// may hold more colons.
						int x = Integer.parseInt(t.substring(0, comma).trim());
						int y = Integer.parseInt(t.substring(comma + 1, colon).trim());
	
					// If the entry is a special character, then create it as a
					// valve, otherwise create it as a label
	
						ValveLabel valveLabel = null;
						String name = t.substring(colon + 1);
						// "~XX" must be tested before "~X", because "~XX" also starts with "~X". A
						// "~" code not in this chain becomes a text label.
						if (name.startsWith("~1"))
							valveLabel = ValveLabel.createValve(ValveLabel.spareType);
						else if (name.startsWith("~2"))
							valveLabel = ValveLabel.createValve(ValveLabel.led12Type);
						else if (name.startsWith("~3"))
							valveLabel = ValveLabel.createValve(ValveLabel.led16Type);
						else if (name.startsWith("~5"))
							valveLabel = ValveLabel.createValve(ValveLabel.trumpetValveType);
						else if (name.startsWith("~6"))
							valveLabel = ValveLabel.createValve(ValveLabel.sousaValveType);
						else if (name.startsWith("~7"))
							valveLabel = ValveLabel.createValve(ValveLabel.led8HalfType);
						else if (name.startsWith("~8"))
							valveLabel = ValveLabel.createValve(ValveLabel.baritoneValveType);
						else if (name.startsWith("~9"))
							valveLabel = ValveLabel.createValve(ValveLabel.euphoniumValveType);
						else if (name.startsWith("~A"))
							valveLabel = ValveLabel.createValve(ValveLabel.ebHornType);
						else if (name.startsWith("~B"))
							valveLabel = ValveLabel.createValve(ValveLabel.ebTubaButton1Type);
						else if (name.startsWith("~C"))
							valveLabel = ValveLabel.createValve(ValveLabel.ebTubaButton2Type);
						else if (name.startsWith("~XX"))
							valveLabel = ValveLabel.createValve(ValveLabel.led4Type);
						else if (name.startsWith("~X"))
							valveLabel = ValveLabel.createValve(ValveLabel.led6Type);
						else
							valveLabel = ValveLabel.createTextLabel(name);
	
					// Place the valve and add it to the array of valves
	
						valveLabel.setLocation(x, y);
						vector.add(valveLabel);
	
					// Find the position of the end the current entry

						start = index + 1;
						index = s.indexOf(';', start);
				}

		// Save the vector in the array

			symbols[valve] = vector;
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// writeSymbols
	//
	// Write the note entry of the specified array

	private void writeSymbols(int valve, IniFile ini, String section, 
			String name)
	{
		// Form a string buffer to hold the symbols

			StringBuffer buffer = new StringBuffer();
			// The prefix is written only when it differs from the instrument picture, ignoring
			// case. On reload a missing prefix is null and getPrefix returns the picture, so the
			// same background is drawn.
			Vector symbols = this.symbols[valve];

		// An empty list means no entry

			if (symbols.size() == 0)
				{
					// Removing the key keeps an emptied slot from reloading its old symbols.
					ini.removeKey(section, name);
					return;
				}

		// Add the prefix

			if (!isDefaultPrefix(valve))
				buffer.append(prefixes[valve] + '/');

		// Append each string

			for (int i = 0; i < symbols.size(); i++)
				{
					// Place the valve label place and the seperator ;

						ValveLabel valveLabel = (ValveLabel)symbols.elementAt(i);
						Point p = valveLabel.getLocation();
						// ';' goes between entries only, with none at the end, which is what
						// parseSymbols reads back.
						if (i > 0)
							buffer.append(';');
						buffer.append(p.x);
						buffer.append(',');
						buffer.append(p.y);
						buffer.append(':');
	
					// See if the valve is a text type or one of the special
					// characters

						if (valveLabel.getType() == ValveLabel.textType)
							buffer.append(valveLabel.getText());
						if (valveLabel.getType() == ValveLabel.spareType)
							buffer.append("~1");
						if (valveLabel.getType() == ValveLabel.led12Type)
							buffer.append("~2");
						if (valveLabel.getType() == ValveLabel.led16Type)
							buffer.append("~3");
						if (valveLabel.getType() == ValveLabel.trumpetValveType)
							buffer.append("~5");
						if (valveLabel.getType() == ValveLabel.sousaValveType)
							buffer.append("~6");
						if (valveLabel.getType() == ValveLabel.led8HalfType)
							buffer.append("~7");
						if (valveLabel.getType() == ValveLabel.baritoneValveType)
							buffer.append("~8");
						if (valveLabel.getType() == ValveLabel.euphoniumValveType)
							buffer.append("~9");
						if (valveLabel.getType() == ValveLabel.ebHornType)
							buffer.append("~A");
						if (valveLabel.getType() == ValveLabel.ebTubaButton1Type)
							buffer.append("~B");
						if (valveLabel.getType() == ValveLabel.ebTubaButton2Type)
							buffer.append("~C");
						if (valveLabel.getType() == ValveLabel.led6Type)
							buffer.append("~X");
						// "~XX" here is read back only because the parser tests it before "~X".
						if (valveLabel.getType() == ValveLabel.led4Type)
							buffer.append("~XX");
				}

		// Write the entry to the array

			ini.putValue(section, name, buffer.toString());
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// drawSymbols
	//
	// Draw symbols on a valve panel

	public void drawSymbols(ValvePanel panel, int symbol)
	{
		// Clear the panel

			panel.removeAll();

		// Display all the symbols that were stored in the array

			Vector vector = this.symbols[symbol];
			if (vector != null)
				{
					for (int i = 0; i < vector.size(); i++)
						panel.add((ValveLabel)vector.elementAt(i));
				}

		// Select the background image based on the selected option
		// use the prefix for th note

			panel.setBackgroundImage(getPrefix(symbol));
			panel.repaint();
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// getNumber
	//
	// Return the number

	public int getNumber()
	{
		return number;
	}

	public ConfigOverride getInstrument()
	{
		return instrument.getInstrument();
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// isDefaultPrefix
	//
	// Return true if the prefix is the default prefix

	public boolean isDefaultPrefix(int valve)
	{
		// If the prefix is null then return true

			if (prefixes[valve] == null)
				return true;

		// If the prefix is the same as the instrument prefix then
		// return true

			if (prefixes[valve].compareToIgnoreCase(
					instrument.getPicture()) == 0)
				return true;

		// Return false, not the default prefix

			return false;
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// getPrefix
	//
	// Return the prefix

	public String getPrefix(int valve)
	{
		// Null means the note uses the instrument picture.
		if (prefixes[valve] == null)
			return instrument.getPicture();
		return prefixes[valve];
	}
	public void setPrefix(int valve, String name)
	{
		// Setting null brings back the fallback to the instrument picture.
		prefixes[valve] = name;
	}
}
