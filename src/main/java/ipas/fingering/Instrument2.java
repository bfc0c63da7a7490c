package ipas.fingering;

import app.audio.ConfigOverride;
import app.util.IniFile;
import ipas.AppConstants;
import ipas.pad.SongLibrary;

import java.util.Hashtable;

import javax.swing.ImageIcon;

///////////////////////////////////////////////////////////////////////////////
//
// Instrument2
//
// An instrument2 is a collection of notes

public class Instrument2
{
	// Members

		public ConfigOverride instrument = null;
		private String picture = "";
		/**
		 * Indexed by note number, so numbers must be 0 to 127; a later note with the same number
		 * replaces the earlier one.
		 */
		private Note[] notes = new Note[128];
		/**
		 * Keyed by the image name exactly as written in the ini file.
		 */
		private Hashtable imageCache = new Hashtable();

	///////////////////////////////////////////////////////////////////////////
	//
	// Instrument2
	//
	// Constructor for an Instrument2 object

	public Instrument2(SongLibrary library, IniFile ini)
	{
		// Look up the instrument by name

			instrument = library.findSong(ini.getValue("Instrument", 
					"Name", null));

		// Get picture path name

			picture = ini.getValue("Instrument", "Picture", picture);

		// Read each of the Note sections and create the entry

			loadNotes(ini);
			// Must follow loadNotes, since the images come from the notes' prefixes.
			loadImages();
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// Instrument2
	//
	// Constructor for an Instrument2 object

	public Instrument2(SongLibrary library, String filePath)
	{
		this(library, new IniFile(filePath));
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// loadNotes
	//
	// Read each of the Note sections and create the entry

	private void loadNotes(IniFile ini)
	{
		// Get a list of section names

			String[] sectionNames = ini.getSections();

		// Look for "Note:" sections

			for (int i = 0; i < sectionNames.length; i++)
				{
					if (sectionNames[i].toUpperCase().startsWith("NOTE:"))
						{
							// Text after the five characters "Note:" must be a plain integer, e.g.
							// "Note:60" is note 60. Any other text makes the Note constructor
							// throw NumberFormatException.
							new Note(this, ini, sectionNames[i]);
						}
				}
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// loadImages
	//
	// Read each of the images

	private void loadImages()
	{
		// Load the instrument picture

			if (picture != null && !imageCache.containsKey(picture))
				{
					ImageIcon icon = new ImageIcon(
							AppConstants.fingeringsDir + picture);
					if (icon != null)
						imageCache.put(picture, icon);
				}

		// Load each of the note prefixes

			for (int i = 0; i < notes.length; i++)
				{
					// getNote creates and registers an empty note for each unused number, so after
					// this loop all slots 0 to 127 are filled.
					Note note = getNote(i);
					if (note == null)
						continue;
					for (int j = 0; j < 3; j++)
						{
							String p = note.getPrefix(j);

						// If there is no prefix, or if already loaded,
						// then continue

							if (p == null || imageCache.containsKey(p))
								continue;

						// Load the image and add it to the image cache

							ImageIcon icon = new ImageIcon(
									AppConstants.fingeringsDir + p);
							if (icon != null)
								imageCache.put(p, icon);
						}
				}
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// save
	//
	// Save an array of instrument2 notes to a file

	public void save(IniFile ini) throws Exception
	{
		// Store the picture file name

			ini.putValue("Instrument", "Picture", picture);

		// Store the notes to the file

			for (int i = 0; i < notes.length; i++)
				{
					// Notes with no symbols remove their own section, so filling every slot writes
					// no blank sections.
					if (notes[i] != null)
						notes[i].save(ini);
				}

		// Write the file

			ini.saveIfModified();
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// registerNote
	//
	// Register a note in a an array

	public void registerNote(Note note)
	{
		// A number outside 0 to 127 throws ArrayIndexOutOfBoundsException here.
		notes[note.getNumber()] = note;
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// getImage
	//
	// Return the cached image for a name

	public ImageIcon getImage(String name)
	{
			Object obj = imageCache.get(name);
			if (obj == null)
				return null;
			return (ImageIcon)obj;
	}

	///////////////////////////////////////////////////////////////////////////
	//
	// getPicture
	//
	// Return the picture name

	public String getPicture()
	{
	    return picture;
	}

	public void setPicture(String picture)
	{
		this.picture = picture;
	}

	public Note getNote(int number)
	{
		if (number < 0)
			return null;
		// An unused number returns a new empty note that is also registered. Numbers above 127
		// throw.
		if (notes[number] == null)
			return new Note(this, number);
		return notes[number];
	}

	public ConfigOverride getInstrument()
	{
		return instrument;
	}
}
