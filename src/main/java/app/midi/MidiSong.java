/*
 * Loads a MIDI sequence, first decrypting it to a temporary file if FileCipher reports it
 * encrypted. Depending on the mode, it reads each track's first program, names tracks from name
 * meta events or from their programs, and reads time signature, tempo and key signature from track
 * 0. Time signatures fill a BeatTrack that callers query by measure index. findClickTrack picks a
 * click track from programs or names. Track roles and the exposed name list are then derived from
 * the click track's position relative to track 0 and the selected track.
 */
package app.midi;

import app.audio.KeySignatures;
import app.audio.MidiUtil;
import app.util.FileUtil;
import app.util.SwingUtils;

import java.io.File;
import java.util.Hashtable;

import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Track;

public class MidiSong {
    private int mode = modeDefault;
    /**
     * -1 means no track is selected; getTrackRole, getSelectedTrack and getSelectedTrackName test
     * for it.
     */
    private int selectedTrack = -1;
    /**
     * Both are set by readTempo from track 0 and stay 0 if no tempo event is found or the Sequence
     * constructor was used.
     */
    private long millisPerBeat = 0;
    private int bpm = 0;
    /**
     * -1 when findClickTrack finds nothing; getTrackNames and getTrackRole use this index as the
     * boundary of the part list.
     */
    private int clickTrack = -1;
    private float speed = (float) 1.0;
    private ScoreTracker player;

    private Sequence sequence;
    private int keySignature = 0;
    private String[] trackNames;
    /**
     * One entry per track, holding the first program change's number plus one, so 0 means the
     * track has no program change.
     */
    private int[] trackPrograms;
    private long startTime = System.currentTimeMillis();
    private long tickLength = 0;
    
    private String audioPath = null;

    /**
     * Filled by readTimeSignatures with one entry per time signature, plus a closing entry at the
     * song's tick length.
     */
    private BeatTrack measures = new BeatTrack();

    /**
     * Program numbers in the same one-based form that readPrograms stores in trackPrograms.
     */
    private static int clickProgram = 116;
    private static int clarinetProgram = 72;
    private static int tromboneProgram = 58;
    private static int hornProgram = 61;
    private static int tubaProgram = 59;

    public static int roleNone = 0, roleSelected = 1, roleOther = 2, roleClick = 3, rolePreClick = 4;
    public static int modeDefault = 0, modeFindClick = 1, modeNamed = 2, modeBrass = 3;

    /**
     * tickLength is set before the layout loads because readTimeSignatures uses it for the closing
     * measure entry. The layout must load before findClickTrack, which reads trackPrograms or
     * trackNames.
     */
    public MidiSong(ScoreTracker player, String file, int mode) throws Exception {
        this.mode = mode;
        this.player = player;
        
        sequence = loadSequence(file);
        audioPath = findAudioFile(file);        
        tickLength = sequence.getTickLength();

        if (mode == modeNamed) loadNamedLayout();
        else if (mode == modeBrass) loadBrassLayout();
        else loadDefaultLayout();
        if (sequence.getDivisionType() != Sequence.PPQ) throw new Exception("SMPTE time codes in MIDI file not implemented.");
        clickTrack = findClickTrack();
    }

    /**
     * Leaves mode at modeDefault, so findClickTrack returns -1 without touching the track arrays,
     * which stay null here; no names, tempo, key or measures are read.
     */
    public MidiSong(ScoreTracker player, Sequence sequence) {
        this.sequence = sequence;
        this.player = player;
        tickLength = sequence.getTickLength();
        clickTrack = findClickTrack();
    }

    /**
     * Returns null if decryption fails, the file is missing or parsing throws. A decrypted copy
     * goes to temp.mid in the working directory and is marked for deletion on exit.
     */
    private Sequence loadSequence(String file) {
        boolean cipher = false;

        try {
            if(FileCipher.isEncrypted(file)) {
                FileCipher.decrypt(file, "temp.mid");
                file = "temp.mid";
                cipher = true;
            }
        } catch (Exception ex) { 
            ex.printStackTrace(); 
            return null; 
        }

        try {
            if(!FileUtil.exists(file)) return null;

            File f = new File(file);
            if(cipher) f.deleteOnExit();
            return MidiSystem.getSequence(f);
        } catch (Exception ex) { 
            ex.printStackTrace(); 
            return null; 
        }
    }

    /**
     * Returns the path of a file with the song's base name and a wvs extension, or null if no such
     * file exists.
     */
    private String findAudioFile(String file) {
        String wvs = FileUtil.addExtension(FileUtil.stripExtension(file), "wvs");
        File f = new File(wvs);
        return (f.exists() ? wvs : null);
    }

    /**
     * The three loaders differ only in how trackNames is filled. readPrograms must come first,
     * because the name assigners size their array from trackPrograms.
     */
    private void loadNamedLayout() {
        readPrograms();
        readTrackNames();
        readTimeSignatures();
        readTempo();
        readKeySignature();
    }

    private void loadDefaultLayout() {
        readPrograms();
        assignWoodwindNames();
        readTimeSignatures();
        readTempo();
        readKeySignature();
    }

    private void loadBrassLayout() {
        readPrograms();
        assignBrassNames();
        readTimeSignatures();
        readTempo();
        readKeySignature();
    }
    /**
     * The nth track with a given program takes the nth name in its list, clamped to the last one.
     * Four clarinet tracks become Bb, Eb alto, Bb bass, Bb bass. Tracks without a program change
     * get a null name.
     */
    private void assignWoodwindNames() {   
        int nclar = 0, ntrom = 0;
        String Bb = "Bb Clarinet", Eb = "Eb Alto Clarinet", Bbb = "Bb Bass Clarinet";
        String[] CLNames = {Bb, Eb, Bbb}; 
        String TB = "Trombone", BC = "Baritone BC", TC = "Bb Baritone TC";
        String[] TBNames = {TB, BC, TC}; 
        
        trackNames = new String[trackPrograms.length];
        
        for (int i = 0; i < trackPrograms.length; i++) {
            int program = trackPrograms[i];
            
            if (program == clarinetProgram) 
                trackNames[i] = CLNames[Math.min(nclar++, CLNames.length-1)];
            else if (program == tromboneProgram)
                trackNames[i] = TBNames[Math.min(ntrom++, TBNames.length-1)];
            else if (program == 0) trackNames[i] = null;
            else trackNames[i] = player.programName(program);
        }
    }
    
    /**
     * Same scheme as assignWoodwindNames with two more families. The first horn track is named
     * French Horn and every later one Eb Horn; the trombone list has four entries here.
     */
    private void assignBrassNames() {
        int nclar = 0, ntrom = 0, nhorn = 0, ntuba = 0;
        String Bb = "Bb Clarinet", Eb = "Eb Alto Clarinet", Bbb = "Bb Bass Clarinet";
        String[] CLNames = {Bb, Eb, Bbb}; 
        String TB = "Trombone", BrassBand = "Trombone TC (Brass Band)", BC = "Baritone BC", TC = "Bb Baritone TC";
        String[] TBNames = {TB, BrassBand, BC, TC}; 
        String FHorn = "French Horn", EbHorn = "Eb Horn (Brass Band)";
        String[] FHNames = {FHorn, EbHorn}; 
        String Tuba = "Tuba", EbTuba = "Eb Tuba (Brass Band)", BbTuba = "Bb Tuba TC (Brass Band)";
        String[] TubaNames = {Tuba, EbTuba, BbTuba}; 
        
        trackNames = new String[trackPrograms.length];
        
        for (int i = 0; i < trackPrograms.length; i++) {
            int program = trackPrograms[i];
            
            if (program == clarinetProgram) 
                trackNames[i] = CLNames[Math.min(nclar++, CLNames.length-1)];
            else if (program == tromboneProgram)
                trackNames[i] = TBNames[Math.min(ntrom++, TBNames.length-1)];
            else if (program == hornProgram) 
                trackNames[i] = FHNames[Math.min(nhorn++, FHNames.length-1)];
            else if (program == tubaProgram) 
                trackNames[i] = TubaNames[Math.min(ntuba++, TubaNames.length-1)];
            else if (program == 0) trackNames[i] = null;
            else trackNames[i] = player.programName(program);
        }
    }
    
    /**
     * The first match wins. modeFindClick and modeBrass search the one-based programs for
     * clickProgram, and modeNamed searches for a name starting with CLICK in any case. Every other
     * mode gives -1.
     */
    private int findClickTrack() {
        if (mode == modeFindClick) {
            for (int i = 0; i < trackPrograms.length; i++) {
                if (trackPrograms[i] == clickProgram) return i; 
            }
        }
        
        if (mode == modeBrass) { 
            for (int i = 0; i < trackPrograms.length; i++) {
                if (trackPrograms[i] == clickProgram) return i; 
            }
        }
        
        if (mode == modeNamed) {
            for (int i = 0; i < trackNames.length; i++) {
                if (trackNames[i] != null) {
                    if (trackNames[i].toUpperCase().startsWith("CLICK")) return i; 
                }
            }
            return -1;
        }
        return -1;
    }

    /**
     * Records only the first program change found in each track.
     */
    private void readPrograms() {
	   Track[] midiTracks = sequence.getTracks();
	   trackPrograms = new int[midiTracks.length];

	   for(int i = 0; i<midiTracks.length; i++) {
            Track t = midiTracks[i];
            for(int j = 0; j<t.size(); j++) {
                MidiEvent e = t.get(j);
                MidiMessage m = e.getMessage();
    
                if(ShortMessage.class.isInstance(m)) {
                    if(trackPrograms[i] == 0 && ((ShortMessage)m).getCommand() == ShortMessage.PROGRAM_CHANGE) {
                        // Stored plus one, so program data 0 becomes 1 and a 0 entry still means
                        // none was found.
                        trackPrograms[i] = ((ShortMessage)m).getData1()+1;
                        // Setting j to the track size ends the inner loop after the first match.
                        j = t.size();
                    }
                }
            }
	   }
    }

    /**
     * Maps the tick of each recognised type-5 text meta event to a KeySignatures accidental
     * constant. Unrecognised text adds no entry, and a later event at the same tick overwrites an
     * earlier one.
     */
    public Hashtable getKeyChanges(Track t) {
        Hashtable keys = new Hashtable();

        for (int j = 0; j<t.size(); j++ ) {
            MidiEvent e = t.get(j);
            MidiMessage m = e.getMessage();

            if (MetaMessage.class.isInstance(m) && ((MetaMessage)m).getType() == 5){
                byte[] meta = ((MetaMessage)m).getData();
                String keysig = new String(meta);

                // Pads one- and two-character text to three so it can match the three-character
                // patterns; "b" becomes "b  " and maps to FLAT. Text longer than three characters
                // never matches.
                if(keysig.length() == 1) keysig = keysig + " ";
                if(keysig.length() == 2) keysig = keysig + " ";
                Integer val = null;

                if (keysig.equalsIgnoreCase("b  ")) val = new Integer(KeySignatures.FLAT);
                else if (keysig.equalsIgnoreCase("#  ")|keysig.equalsIgnoreCase("m  ")) val = new Integer(KeySignatures.SHARP);		    
                else if (keysig.equalsIgnoreCase("n  ")) val = new Integer(KeySignatures.NATURAL);
                else if (keysig.equalsIgnoreCase("hb ")) val = new Integer(KeySignatures.FLAT);
                else if (keysig.equalsIgnoreCase("h# ")|keysig.equalsIgnoreCase("hm ")) val = new Integer(KeySignatures.SHARP);
                else if (keysig.equalsIgnoreCase("hn ")) val = new Integer(KeySignatures.NATURAL);	

                else if (keysig.equalsIgnoreCase("bh ")) val = new Integer(KeySignatures.FLAT);
                else if (keysig.equalsIgnoreCase("#h ")|keysig.equalsIgnoreCase("mh ")) val = new Integer(KeySignatures.SHARP);
                else if (keysig.equalsIgnoreCase("nh ")) val = new Integer(KeySignatures.NATURAL);

                if (val != null) keys.put(new Long(e.getTick()), val);
            }
        }
        return keys;
    }

    /**
     * Unlike getKeyChanges, every type-5 text event gets an entry. It is true only for an h
     * followed by an accidental letter, or for a lone h. Text such as "bh" maps to false here even
     * though it yields FLAT in getKeyChanges.
     */
    public Hashtable getHarmonicMarks(Track t) {
        Hashtable marks = new Hashtable();
        for (int j = 0; j<t.size(); j++) {
            MidiEvent e = t.get(j);
            MidiMessage m = e.getMessage();

            if (MetaMessage.class.isInstance(m) && ((MetaMessage)m).getType() == 5) {
                byte[] meta = ((MetaMessage)m).getData();
                String keysig = new String(meta);		

                if (keysig.length() == 1) keysig = keysig + " ";
                if (keysig.length() == 2) keysig = keysig + " ";

                Boolean harmonic = null;
                if (keysig.equalsIgnoreCase("hb ")) harmonic = new Boolean(true);
                else if (keysig.equalsIgnoreCase("h# ")|keysig.equalsIgnoreCase("hm ")) harmonic = new Boolean(true);
                else if (keysig.equalsIgnoreCase("hn ")) harmonic = new Boolean(true);	
                else if (keysig.equalsIgnoreCase("h  ")) harmonic = new Boolean(true);	
                else harmonic = new Boolean(false);
                marks.put(new Long(e.getTick()), harmonic);
            }
        }
        return marks;
    }

    /**
     * Returns null for an index outside the track array instead of throwing.
     */
    public Hashtable getTrackHarmonicMarks(int i) {
        Track[] tracks = sequence.getTracks();
        if (i < 0 | i >= tracks.length) return null;
        else return getHarmonicMarks(tracks[i]);
    }

    /**
     * Takes the first type-3 name meta event of each track, upper-cased and trimmed, which
     * findClickTrack's CLICK prefix test relies on. Tracks without one keep a null name.
     */
    private void readTrackNames() {
        Track[] midiTracks = sequence.getTracks();
        trackNames = new String[midiTracks.length]; 

        for(int i = 0; i<midiTracks.length; i++) {
            Track t = midiTracks[i];

            for(int j = 0; j<t.size(); j++) {
                MidiEvent e = t.get(j);
                MidiMessage m = e.getMessage();
    
                if(MetaMessage.class.isInstance(m) && ((MetaMessage)m).getType() == 3) {
                    byte[] meta = ((MetaMessage)m).getData();
                    trackNames[i] = new String(meta).toUpperCase().trim();
                    j = t.size();
                }
            }
        }
    }

    /**
     * Reads only track 0. With no type-88 time signature event, measures stays empty and no
     * closing entry is added.
     */
    private void readTimeSignatures() {
        Track[] midiTracks = getTracks();
        Track t = midiTracks[0];
        MeterSetting meter = null;
        MeterSetting last = null;

        for(int j = 0; j<t.size(); j++) {
            MidiEvent e = t.get(j);
            MidiMessage m = e.getMessage();

            if(MetaMessage.class.isInstance(m) && ((MetaMessage)m).getType() == 88) {
                byte[] meta = ((MetaMessage)m).getData();
                byte num = meta[0];
                // The second data byte is a power-of-two exponent, so 3 gives a denominator of 8.
                int den = new Double(Math.pow(2, meta[1])).intValue();
                meter = new MeterSetting(num, den, e.getTick(), sequence.getResolution());
                        
                measures.addBeat(meter, true, sequence.getResolution());
            }
        }
        // Copies the last meter to the song's tick length and adds it with false rather than true,
        // closing the final span.
        if (meter != null) {
            last = new MeterSetting(meter, sequence.getResolution());
            last.tick = getTickLength();
            measures.addBeat(last, false, sequence.getResolution());
        }
    }

    /**
     * Uses only the first type-89 event in track 0, whose first data byte is a signed sharp count,
     * negative for flats. Counts outside -7 to 7 leave keySignature at 0.
     */
    private void readKeySignature() {
        Track[] midiTracks = getTracks();
        Track t = midiTracks[0];

        for(int j = 0; j<t.size(); j++) {
            MidiEvent e = t.get(j);
            MidiMessage m = e.getMessage();
    
            if(MetaMessage.class.isInstance(m)) {
                int type = ((MetaMessage)m).getType();
                byte[] meta = ((MetaMessage)m).getData();

                if(type == 89) {
                    byte numsharps = meta[0];
                    if(numsharps == 0) keySignature = KeySignatures.KEY_C;
                    if(numsharps == 1) keySignature = KeySignatures.KEY_G;
                    if(numsharps == 2) keySignature = KeySignatures.KEY_D;
                    if(numsharps == 3) keySignature = KeySignatures.KEY_A;
                    if(numsharps == 4) keySignature = KeySignatures.KEY_E;
                    if(numsharps == 5) keySignature = KeySignatures.KEY_B;
                    if(numsharps == 6) keySignature = KeySignatures.KEY_F_SHARP;
                    if(numsharps == 7) keySignature = KeySignatures.KEY_C_SHARP;

                    if(numsharps == -1) keySignature = KeySignatures.KEY_F;
                    if(numsharps == -2) keySignature = KeySignatures.KEY_B_FLAT;
                    if(numsharps == -3) keySignature = KeySignatures.KEY_E_FLAT;
                    if(numsharps == -4) keySignature = KeySignatures.KEY_A_FLAT;
                    if(numsharps == -5) keySignature = KeySignatures.KEY_D_FLAT;
                    if(numsharps == -6) keySignature = KeySignatures.KEY_G_FLAT;
                    if(numsharps == -7) keySignature = KeySignatures.KEY_C_FLAT;
                    j = t.size();
                }
            }
        }
    }
    
    /**
     * Scans all of track 0 without stopping, so the last type-81 tempo event wins.
     */
    private void readTempo() {
        Track[] midiTracks = getTracks();
        Track t = midiTracks[0];

        for(int j = 0; j<t.size(); j++) {
            MidiEvent e = t.get(j);
            MidiMessage m = e.getMessage();
    
            if(MetaMessage.class.isInstance(m)) {
                int type = ((MetaMessage)m).getType();
                byte[] meta = ((MetaMessage)m).getData();

                if(type == 81) {
                    // The event's microseconds per quarter become milliseconds by integer
                    // division; 428571 gives 428 ms, and 60000/428 truncates to 140 bpm.
                    millisPerBeat = SwingUtils.bytesToLong(meta) / 1000;
                    bpm = (new Long(60000 / millisPerBeat)).intValue();
                }
            }
        }
    }
    
    /**
     * Returns the smallest non-negative tick distance between a note-on and the note-off that
     * MidiUtil pairs with it. A track with no note-ons returns -1, because the low 32 bits of
     * Long.MAX_VALUE are all ones.
     */
    public int findShortestInterval(Track t) {
        long time; 
        long shorty = Long.MAX_VALUE;

        int length = t.size();

        for (int i = 0; i < length; i++) {
            MidiEvent e = t.get(i);

            if(MidiUtil.isNoteOn(e)) {
                MidiUtil.markVisited(e);

                long currentOn = e.getTick();
                MidiEvent off = MidiUtil.findNoteOff(t, e);
                long currentOff = off.getTick();

                time = currentOff - currentOn;

                if (time < shorty && time >= 0) 
                    shorty = time;
            }
        }
        return (new Long(shorty).intValue());
    }

    /**
     * Returns -1 for an out-of-range index, the same value an empty track gives.
     */
    public int getShortestInterval(int i) {
        Track[] tracks = sequence.getTracks();
        if (i < 0 | i >= tracks.length) return -1;
        else return findShortestInterval(tracks[i]);
    }

    public int getTrackCount() {
        return getTracks().length;
    }

    public Track[] getTracks() {
        return sequence.getTracks();
    }

    public String getTrackName(int i) {
        return trackNames[i];
    }

    /**
     * Comparison ignores case and surrounding spaces in the argument. The search starts at 1, so
     * track 0 never matches.
     */
    public int findTrackIndex(String trackName)  {
        String upname = trackName.toUpperCase().trim();

        for (int i = 1; i < trackNames.length; i++) {
            if (trackNames[i] != null) {
                if (upname.compareToIgnoreCase(trackNames[i]) == 0) 
                    return i;
            }
        }
        return -1;
    }

    public String getSelectedTrackName() {
        if (selectedTrack == -1) return null;
        return (trackNames[selectedTrack]);
    }

    public Track getSelectedTrack() {
        if (selectedTrack == -1) return null;
        return getTracks()[selectedTrack];
    }

    public int getBpm() {
        return bpm;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        player.setPlaybackSpeed(speed);
    }

    public float getSpeed() {
        return speed;
    }

    public Track addTrack() {
        return sequence.createTrack();
    }

    public String getAudioPath() {
        return audioPath;
    }

    /**
     * Builds an empty sequence with the same division type and resolution and hands it to the
     * player; no tracks are copied.
     */
    public MidiSong duplicate() {
        try {    
            Sequence New = new Sequence(sequence.getDivisionType(), sequence.getResolution());
            return player.newSong(New);
        } catch (Exception ex) { 
            ex.printStackTrace(); 
            return null; 
        }
    }

    public Sequence getSequence() {
        return sequence;
    }

    public long getTickLength() {
        return tickLength;
    }

    /**
     * Returns the names of the tracks between track 0 and the click track. With clickTrack 4, n is
     * 3 and tracks 1 to 3 are returned. A click track of -1, 0 or 1 gives an empty array.
     */
    public String[] getTrackNames() {
        int n = clickTrack - 1;    
        if (n < 0) return new String[0];

        String[] trackNames = new String[n];

        for (int i = 1; i <= n; i++) {
            trackNames[i-1] = this.trackNames[i];
        }
        return trackNames;
    }

    public void setSelectedTrack(int index) {
        selectedTrack = index;
    }

    /**
     * The checks run in order, so track 0 is always roleNone and the selected track outranks the
     * click track. With clickTrack -1, every other track is roleOther.
     */
    public int getTrackRole(int i) {
        if (i == 0) return roleNone;
        if (i == selectedTrack) return roleSelected;
        if (i == clickTrack) return roleClick;
        if (i < clickTrack) return rolePreClick;
        return roleOther;
    }

    public int getMeasureType(int i) {
        return measures.levelAt(i);
    }	   

    public int getMeasureTicks(int i) {
        return measures.offsetAt(i);
    }	   

    public int getMeasureCount() {
        return measures.size();
    }

    public long getMeasureStart(int i) {
        return measures.beatAt(i).tick;
    }
    public boolean isMeasureRepeat(int i) {
        return measures.beatAt(i).flagged;
    }	    

    public int getKeySignature() {
        return keySignature;
    }

    /**
     * Defaults to the time the object was created, in milliseconds since the epoch.
     */
    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long s) {
        startTime = s;
    }
}
