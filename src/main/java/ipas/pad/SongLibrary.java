package ipas.pad;

import app.audio.ConfigOverride;
import app.util.FileUtil;
import ipas.AppConstants;
import ipas.fingering.Instrument2;
import ipas.fingering.Note;
import ipas.licensing.AnalyzerSession;
import ipas.script.ScriptEvent;
import ipas.script.ScriptListener;
import ipas.notation.SymbolTable;

import java.awt.Font;
import java.util.Vector;

/**
 * A manager for the list of songs, the selected song and its fingering file.
 * Also loads the fonts found in the font path.
 *
 */
public class SongLibrary {

    // the parent application
    private AnalyzerSession application;

    // a keeper of all the songs
    private SongList songList;
    // the fingering file of the selected song
    private Instrument2 songFile = null;

    // the character graphics holder
    private SymbolTable scoreBoard;

    // a list of ScriptListener objects to notify of selection changes
    //   listeners implement the ScriptListener interface
    private Vector listeners = new Vector();

    // The index of the selected song in the song list
    private int selectedIndex = 0;

    public SongLibrary(AnalyzerSession application) {
        this.application = application;
        songList = new SongList( application.getPathConfig()
                                            .getInstrumentsDir() );
        scoreBoard = new SymbolTable( application.getPathConfig()
                                                .getNotationDir() );
        // Songs arrive sorted by score; selectedIndex starts at 0, but no fingering file is read
        // until a select call.
        loadFonts();
    }
    public SymbolTable getScoreBoard() {
        return scoreBoard;
    }

    // load each font according to the path
    private void loadFonts() {

        // The fonts dir is joined to each name with no separator, so it must end with one.
        String[] list = FileUtil.listFiles( application.getPathConfig()
                                                       .getFontsDir() );
        for (int i = 0;i<list.length;i++) {
            // A file that cannot be opened or parsed as TrueType is skipped and the loop goes on.
            try {
                java.io.FileInputStream fis =
                        new java.io.FileInputStream(application.getPathConfig()
                                                               .getFontsDir() +
                                                    list[i]);
                Font.createFont(Font.TRUETYPE_FONT,
                                fis);
                fis.close();
            } catch (Exception any) {
                // skip files that cannot be read as fonts
            }
        }
    }

    // get a note from the active fingersong
    public Note getChart(int index) {
        // Null when the selected song has no fingering file, or when nothing has been selected
        // yet.
        return (songFile == null)
                ? null : songFile.getNote(index);
    }

    /**
     * Returns the currently selected fingersong, or an 'empty' key when nothing
     * is selected.
     *
     */
    public ConfigOverride getSelectedSong() {
        // -1 means no selection; a placeholder ConfigOverride is returned instead of null.
        if (selectedIndex == -1) return new ConfigOverride("");
        // An index past the end, as with an empty list at the initial 0, yields null from the
        // model.
        return songList.getSong( selectedIndex );
    }

    // actions

    private void selectIndex(int index) {
        selectedIndex = index;

        // fetch the associated fingersong
        ConfigOverride song = getSelectedSong();
        // E.g. a song named Waltz gives fingeringsDir + Waltz.txt; fingeringsDir must end with a
        // separator.
        String fgname = AppConstants.fingeringsDir + song.getName() + ".txt";
        if (FileUtil.fileExists(fgname)) {
            songFile = new Instrument2(this,
                                       fgname);
        } else {
            songFile = null; // no fingersong for this key
        }

        // notify listeners of the new selection
        notifyListeners();
    }
    /**
     * Selects a song using case-insensitive song name
     */
    public void selectByName(String name) {
        // An unknown name gives -1, which clears the selection; listeners are notified either way.
        selectIndex( songList.indexOfSong( name ) );
    }
    /**
     * Notifies listeners of a selection change, or clears selection.
     *
     */
    public void selectSong(ConfigOverride song) {
        if (song == null) { // deselect
            selectIndex(-1);
        } else {
            // A song not in the list also gives -1 and clears the selection.
            selectIndex( songList.getIndexOf( song ) );
        }
    }
    /**
     * Finds a song whose name matches this string, if any.
     */
    public ConfigOverride findSong(String song) {
        return songList.findSong(song);
    }

    // access delegated to the list of keys

    public SongList getSongList() {
        return songList;
    }

    // listener / notification actions

    /**
     * Notifies each attached ScriptListener of a selection change
     */
    public void notifyListeners() {
        // create an event for this frame
        ScriptEvent event = ScriptEvent.forFrame(this);
        // notify every listener
        for (int i = 0;i < listeners.size();i++) {
            // Every listener must be a ScriptListener; the Vector is untyped, so a wrong type
            // fails at this cast.
            ScriptListener listener = (ScriptListener) listeners.elementAt(i);
            // size() is reread on each pass, so a listener added or removed during notification
            // changes which ones are called.
            listener.onMessage(event);
        }
    }
    /**
     * Adds a listener to notify when this song changes
     */
    public void addListener(ScriptListener listener) {
        // Duplicates are kept: a listener added twice is notified twice, and removeListener drops
        // only one copy.
        listeners.addElement(listener);
    }
    /**
     * Removes a listener from the list of notifiees
     */
    public void removeListener(ScriptListener listener) {
        listeners.removeElement(listener);
    }
}
