package ipas.licensing;

import java.util.Vector;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.ShortMessage;

import app.audio.PitchMapper;
import app.audio.capture.packet.SampleStats;
import app.audio.capture.packet.SampleStatsSerializer;
import app.util.RingBuffer;

/**
    Translates a stream of pitch samples into MIDI note-on,
    pitch-bend and note-off events, which are passed on to the
    registered listeners.
    
    Microtonal bend is performed by outputting pitch-bend events
    over the course of a note, computed from the smoothed
    secondary sample values of that note.
 */
public class FreqTranslator implements Runnable
{
    private static int noteQueueSize = 256;
    private static int pitchQueueSize = 256;
    
    public static int STOPPED = 0;
    public static int RUNNING = 2;
    public static int STOPPING = 4;
    
    public static int MODE_OFF = 0;
    public static int MODE_LOAD_LOG = 1;
    public static int MODE_SAVE_LOG = 2;
    
    // PARAMETERS 
    // setable
    private int mode = MODE_OFF;
    private int state = STOPPED;
    private PitchMapper pitchMapper;
    private boolean bendEnabled = true;
    private int defaultPitch = -1;
    private double noteThreshold = 80.0;

    // internal data
    private long lastSampleTime = 0; // used to force order of incoming samples
    private SampleStatsSerializer sampleQueue = new SampleStatsSerializer(noteQueueSize);        
    private RingBuffer sampleBuffer = new RingBuffer(pitchQueueSize);
    private Thread worker = null;
    private Vector listeners = new Vector();
    private boolean stopRequested = false;
        
    public FreqTranslator( PitchMapper mapper )
    {
        this.pitchMapper = mapper;
    }
    
    @Override
    protected void finalize() throws Throwable
    {
        sampleQueue = null;
        super.finalize();
    }    
    
    /**
     * Walks backwards from index toward the head, skipping null slots left by merging. It returns
     * -1 at the head or on an empty buffer. Recursion is at most the buffer size of 256 deep.
     */
    private int nextIndex( int index ) 
    { 
        // return the next valid element in the buffer before index
        // by skipping through all empty slots if necessary
        if ( (index == sampleBuffer.getHead()) | sampleBuffer.isEmpty() ) return -1;

        int result = sampleBuffer.advance(index,-1);
        if (sampleBuffer.getElement(result) == null) 
            return nextIndex(result);
        return result;
    }
    
    private Note noteAt( int index ) 
    {
        return (Note) sampleBuffer.getElement(index);
    }
    
    private Note currentNote()
    {
        if (sampleBuffer.isEmpty()) return null;
        // The tail holds the newest note, which is still open.
        return noteAt(sampleBuffer.getTail());
    }
    
    private void removeMax( Vector list )
    // remove the largest element of the list
    {
        int index = -1;
        double max = Double.MIN_VALUE;
        for (int i=0;i < list.size() ; i++) {
            double value = ((Double) list.elementAt(i)).doubleValue();
            if (value > max) { 
                max = value;
                index = i;
            }
        }
        if (index != -1) list.removeElementAt(index);
    }
    
    private void removeMin( Vector list )
    // remove the smallest element of the list
    {
        int index = -1;
        double min = Double.MAX_VALUE;
        for (int i=0;i < list.size() ; i++) {
            double value = ((Double) list.elementAt(i)).doubleValue();
            if (value < min ) { 
                min =  value;
                index = i;
            }
        }
        if (index != -1) list.removeElementAt(index);
    }

    private void processSample( SampleStats sample )
    // parse one level into a note, and note into existing note
    {
        if (sample == null) { 
            if (mode == MODE_SAVE_LOG) notifyFinished();
            return; // a null sample is skipped; in MODE_SAVE_LOG it signals the end
        }

        if (sampleBuffer.isEmpty()) 
        { // put first sample as a note
            // Resetting lastSampleTime to 0 lets the next sample always pass the ordering check.
            sampleBuffer.offer(new Note(sample));
            lastSampleTime = 0;
            return;
        }
        else if (sample.getTimestamp() < lastSampleTime) {
            return; // out-of-order sample
        }
        else 
            lastSampleTime = sample.getTimestamp(); 

        // threshold scales with the sample average
        noteThreshold = (sample.getAverage() / 0.352) * 80;
                        
        // check if note should attach to current element
        Note last = currentNote();
        // The threshold set above scales with the average: an average of 0.352 gives 80 and 0.176
        // gives 40.
        int note = pitchMapper.nearestNote(sample.getLevel());
        
        if (last.noteNumber == note) 
        { // the level matches existing note
            // attach to current note unless asked do something otherwise
            boolean doAppend = true;
            // Gap since the current note ended. Above noteThreshold it may split off a new note
            // with the same number.
            long timeSinceLast = sample.getTimestamp() - last.getEndTime();
            boolean createNew = 
                (timeSinceLast > noteThreshold) ;

            boolean orig_singleNote = last.isSingleNote();
            
            // A new note is split off only once the current one holds two or more secondary
            // samples and the pitch is not note 0. A still-single note keeps absorbing samples.
            if ( (! orig_singleNote ) && (note != 0) && createNew) 
            {
                // start a new note for this sample
                if (! sampleBuffer.offer(new Note(sample,note)))
                    notifyLog("FreqTranslator: Circular buffer overflow.");
                doAppend = false;
            }

            if (doAppend) 
                last.add(sample); 
                
            boolean curr_singleNote = last.isSingleNote();
            if ( orig_singleNote && (! curr_singleNote) ) { // note is no longer single: close the group and play
                // The group is collapsed before playing so it is sent as one note.
                closeNoteGroup();
                playNotes();
            }
        }            
        else
        {   // new note
            // When the buffer is full the sample is dropped and only logged.
            if (! sampleBuffer.offer(new Note(sample,note)))
                 notifyLog("FreqTranslator: Circular buffer overflow.");
        }
    }
    
    private int computeBend( int start, int end, Note result )
    // compute a single note number from the mean of the secondary
    // values of the notes between start and end
    {
        int count = sampleBuffer.countRange(start,end);       
        int pos = start;
        Vector temp = new Vector();
        double min = Double.MAX_VALUE;
        double max = Double.MIN_VALUE;
        
        for (int i=0 ; i<count ; i++)
        {
            Note element = noteAt(pos);
            for (int item=0 ; item < element.size() ; item++)
            {
                // Only secondary-channel values feed the bend estimate.
                if (element.channelAt(item) == SampleStats.KIND_SECONDARY)
                {   
                    double value = element.valueAt(item);  
                    if (value < min ) min = value;
                    if (value > max ) max = value;                                 
                    temp.addElement(new Double( element.valueAt(item) ));  
                }
            }
            pos = sampleBuffer.advance(pos,1);
        }
        // too few samples: fall back to the default pitch
        if (temp.size() < 2)
            return defaultPitch; 
        else if (temp.size() == 2 && min != max )
            return defaultPitch; 
        
        // drop up to three smallest and two largest values
        if (temp.size() > 2) removeMin(temp);
        // Trimming never leaves fewer than two values. Seven values lose the three smallest and
        // two largest, leaving 2, while five values lose only the three smallest.
        if (temp.size() > 2) removeMin(temp);
        if (temp.size() > 2) removeMin(temp);
        if (temp.size() > 2) removeMax(temp); 
        if (temp.size() > 2) removeMax(temp); 
        
        // compute mean and the spread of the remaining values
        double sum = 0;
        min = Double.MAX_VALUE;
        max = -Double.MAX_VALUE;
        for (int i=0; i < temp.size() ; i++ ) {
            double value = ((Double) temp.elementAt(i)).doubleValue();
            sum += value;
            if (value < min) min = value;
            if (value > max) max = value;
        }
        // For 100, 105 and 110 the mean is 105 and the spread is 10, under the limit of 21, so the
        // note nearest 105 is used.
        double mean = sum / temp.size();

        // reject if the spread of secondary values exceeds 20% of the mean
        if ((max - min) > mean * 0.2)
            return defaultPitch;
        else
            return pitchMapper.nearestNote(mean);
    }
        
    /**
     * The newest note at the tail is left out. The walk runs backwards from the slot before it
     * while notes stay single: first ends as the newest group member and start as the oldest.
     */
    private void closeNoteGroup()
    // if a group of notes exists, combine them and place the combined note
    // back in their place
    {
        boolean broken = false;
        int start = nextIndex(sampleBuffer.getTail());
        if (start == -1) return; // abort if notes not finished or not existing
        if (! noteAt(start).isSingleNote()) return; // first note incomplete, no group 
        int first = start;
        int pos = first;
        do {
            start = pos;
            pos = nextIndex(pos);
            if (pos == -1) 
                broken = true;
            else if (! noteAt(pos).isSingleNote()) 
                broken = true;
        } while (! broken);
        
        Note result = noteAt(start); 
        // The combined note runs from the oldest member's start to the newest member's end.
        result.setEndTime( noteAt(first).getEndTime() );

        // compute the pitch bend averaged out of the unusual noises
        result.noteNumber = computeBend( start, first, result );
            
        // dispose of data while avoiding problems dereferencing null
        // in the buffer
        result.clear();  
        // Every slot after start, up to and including first, is nulled. nextIndex skips these
        // holes later.
        for (int pass=start; pass != first; ) {
            pass = sampleBuffer.advance(pass,1);
            sampleBuffer.setElement(pass,null);
        }
        // The combined note's samples are already cleared, so merging works on its times and note
        // number only.
        mergeNote( start, result );
    }
        
    /**
     * where holds the collapsed note, the note before it is the older adjacent one, and the tail
     * is the newer lastNote. Rules are tried in order and the first match wins. Every path except
     * a long note nulls the slot at where.
     */
    private void mergeNote( int where, Note note )
    // compute the note given the note preceding where
    {
        int adjIndex = nextIndex(where);
        Note lastNote = noteAt(sampleBuffer.getTail());
        
        if (adjIndex == -1) {
            // no preceding note: extend the last note back to this note's start
            lastNote.setStartTime( note.getStartTime() ); 
            sampleBuffer.setElement(where,null);         
            return;
        }
        
        Note adjacentNote = noteAt(adjIndex);
        // delta1 is the gap from adjacent to last, delta2 from adjacent to this note, delta12 from
        // this note to last.
        long delta1 = lastNote.getStartTime() - adjacentNote.getEndTime();
        long delta2 = note.getStartTime() - adjacentNote.getEndTime();
        long delta12 = lastNote.getStartTime() - note.getEndTime();
        int an = adjacentNote.noteNumber;
        int ln = lastNote.noteNumber;
        int nn = note.noteNumber;
        
        if ((delta1 <= noteThreshold) && (an == ln))
        {
            // merge the adjacent note into the last note
            lastNote.setStartTime(adjacentNote.getStartTime());
            lastNote.prepend(adjacentNote);
            sampleBuffer.setElement(adjIndex, null);
            sampleBuffer.setElement(where, null);
            return;
        }
        
        if ((delta12 <= noteThreshold) && (nn == ln))
        {
            // extend the last note back to this note's start
            lastNote.setStartTime(note.getStartTime());
            sampleBuffer.setElement(where, null);            
            return;
        }

        if ((delta2 <= noteThreshold) && (nn == an))
        {
            // extend the adjacent note to this note's end
            adjacentNote.setEndTime(note.getEndTime());  
            sampleBuffer.setElement(where, null);
            return;
        }
        
        // A note longer than the threshold keeps its own slot.
        if (note.duration() > noteThreshold) 
            return;
        
        // With delta2 at 10 and delta12 at 50, 40 < 50, so the adjacent note is extended.
        if ( delta2*4 < delta12) // favor the adjacent instead of next
            adjacentNote.setEndTime(note.getEndTime());
        else
            lastNote.setStartTime(note.getStartTime());
        sampleBuffer.setElement(where,null);            
    }
    
    private ShortMessage pitchBendMessage( int noteNumber, double pitchCents )
    // compute pitch-bend message for the given note and pitch
    {
        int val;
        double reading = pitchMapper.getCentsOffset(noteNumber,pitchCents);
        // Limited to ±100 cents: -100 maps to 0 and +100 to 16384, which the check below lowers to
        // 16383.
        if (reading < -100) reading = -100;
        if (reading >  100) reading = 100;
        // At +50 cents: 8192 + 4096 = 12288, sent as low 7 bits 0 and high 7 bits 96.
        val =   8192  // the midpoint of pitch bend
            +  ( new Double(      ((double)reading / 100)
                           *          8192   ) ).intValue();
        if (val > 16383) val = 16383;   // +100 cents is the top of the 14-bit range
        // split the value into the 7-bit low and high pitch-bend bytes
        byte midValue = new Integer(val % 128).byteValue();
        byte highValue = new Integer(val / 128).byteValue();
        
        ShortMessage result = new ShortMessage();
        try {
            // 0xE0 is the pitch-bend status on MIDI channel 1. The low 7 bits come before the high
            // 7 bits.
            result.setMessage( 0xE0, (int) midValue, (int)highValue);
        }
        catch (Exception e) { e.printStackTrace(); }
        return result;
    }
    
    /**
     * Sends and removes every note but the newest, which stays open at the tail. Null holes and
     * notes numbered 0 or below are polled and dropped.
     */
    private void playNotes()
    // send the buffered notes to the listeners as MIDI events
    {
        int pos = sampleBuffer.getHead();
        int count = sampleBuffer.size()-1;
        for (int i=0 ; i < count ; i++)
        {        
            Note note = (Note) sampleBuffer.poll();
            if (note != null) if (note.noteNumber > 0)
            {
                // add playable items to the midi sequence
                try {
                    ShortMessage m = new ShortMessage();
                    m.setMessage(ShortMessage.NOTE_ON, note.noteNumber , 127);
                    sendEvent( new MidiEvent(m,note.getStartTime()));
                    if (bendEnabled) 
                    {
                        double[] values = note.smoothedValues();
                        for (int vidx=0; vidx < values.length ; vidx++) 
                        { // pitch bend compute
                            m = pitchBendMessage(note.noteNumber, values[vidx]);
                            // Bends are spaced evenly so the last one lands on the note's end: 4
                            // values over a duration of 200 fall at offsets 50, 100, 150 and 200.
                            long offset = Math.round((vidx+1)/((double) values.length) * note.duration());
                            sendEvent( new MidiEvent(m, note.getStartTime() + offset));   
                        }
                    }
                    m = new ShortMessage();
                    m.setMessage(ShortMessage.NOTE_OFF, note.noteNumber , 0  );
                    sendEvent( new MidiEvent(m,note.getEndTime()));
                } catch (Exception e) { e.printStackTrace(); } // ignore messsage failure
            }
            pos = sampleBuffer.advance(pos,1);
        }
    }

    private void setState( int newState )
    {
        state = newState;
        notifyState();
    }
        
    public String stateName()
    {
        if (state == RUNNING) return "Running";
        if (state == STOPPED) return "Stopped";
        if (state == STOPPING) return "Stopping";
        return "";
    }
    
    /**
     * Needs both the RUNNING state and a worker. stop and requestStop end the loop by changing the
     * state.
     */
    public boolean isRunning() { return (state == RUNNING) & (worker != null);  }
    
    public void run() 
    {
        setState(RUNNING);
        lastSampleTime = 0;
        
        while (isRunning())
        {
            if (sampleQueue.isEmpty()) 
            {
                try { Thread.sleep(100); } // sleep 1/10th of a second
                catch (Exception e) { };
            }
            else 
            { // we got parsing work to do
                SampleStats sample = (SampleStats) sampleQueue.poll();
                processSample(sample);
            } 
        }
        // output orphaned notes:
        if (! stopRequested) 
        { // as long as not abort request
            while (! sampleQueue.isEmpty()) processSample((SampleStats) sampleQueue.poll() );
            // An empty note becomes the new tail so the real last note can be grouped and played.
            // playNotes then leaves only this empty note behind.
            sampleBuffer.offer(new Note());
            closeNoteGroup();
            playNotes(); 
        }        
        sampleQueue.closeStreams();
        sampleBuffer.clear();
        // worker is cleared before STOPPED is reported, so isRunning is already false for
        // listeners.
        worker = null;
        setState(STOPPED);
    }
        
    public synchronized void start() 
    { 
        // Starts only from STOPPED. RUNNING is set later by the worker thread itself.
        if (state != STOPPED) return;
        stopRequested = false;
        worker = new Thread(this); 
        worker.setName("FreqTranslator");
        worker.start();
    }
    
    /**
     * The worker drains queued samples and flushes the last notes. requestStop instead discards
     * them.
     */
    public synchronized void stop() 
    { 
        if (isRunning()) 
        {
            setState(STOPPING); 
        }
    }
    
    public synchronized void setStopping( boolean negate )
    {
        // true discards pending samples, false drains and flushes them.
        if (negate) requestStop(); else stop();
    }
    
    public synchronized void requestStop()
    {
        stopRequested = true;
        if (isRunning()) setState(STOPPING);
    }
    
    public boolean isStopRequested()
    {
        return stopRequested;
    }
    
    public void queueSample( SampleStats sample)
    {
        // Samples arriving while not running are dropped with no log entry. Only a full queue is
        // logged.
        if (isRunning() && (! sampleQueue.offer(sample)) )
            notifyLog("FreqTranslator Queue Overflow");
    }
    
    public int pendingSamples()
    {
        return sampleQueue.size();
    }
    
    public int pendingPitches()
    { 
        return sampleBuffer.getUsagePercent(); 
    }
    
    public void setBendEnabled( boolean use_bend )
    {
        this.bendEnabled = use_bend;
    }
    
    public void setDefaultPitch( int pitch )
    {
        this.defaultPitch = pitch;
    }
    
    public void setMode( int newMode )
    {
        // Pending samples are dropped on every mode change. Both log modes use freqLog.txt.
        sampleQueue.clear();
        mode = newMode;
        if (mode == MODE_LOAD_LOG ) sampleQueue.openInputFile("freqLog.txt");
        if (mode == MODE_SAVE_LOG ) sampleQueue.openOutputFile("freqLog.txt");
    }
    
    public int getMode()
    {
        return mode;
    }
    
    /**
     * Events go to onStart, log text to onFinish, state to onProgress, and the end of a saved log
     * to onIdle.
     */
    private void sendEvent( MidiEvent event )
    {
        TypedValue msg = TypedValue.ofEvent(event);
        for (int i=0; i < listeners.size(); i++) 
            ((EmptyHandler) listeners.elementAt(i)).onStart(msg);
    }
    
    private void notifyLog( String message )
    {
        TypedValue msg = TypedValue.ofString(message);
        for (int i=0; i < listeners.size(); i++) 
            ((EmptyHandler) listeners.elementAt(i)).onFinish(msg);
    }
    
    private void notifyState()
    {
        TypedValue msg = TypedValue.ofInt(state);
        for (int i=0; i < listeners.size(); i++) 
            ((EmptyHandler) listeners.elementAt(i)).onProgress(msg);
    }
    
    private void notifyFinished()
    {
        for (int i=0; i < listeners.size(); i++) 
            ((EmptyHandler) listeners.elementAt(i)).onIdle();
    }

    public synchronized void addListener( EmptyHandler toAdd )
    {
        listeners.addElement(toAdd);
    }
    
    public synchronized void removeListener( EmptyHandler toRemove )
    {
        listeners.removeElement(toRemove);
    }
    
    /**
     * Samples are kept in four parallel vectors that grow and shrink together, so one index
     * addresses one sample in all of them.
     */
    public class Note
    {
        private int noteNumber = 0;
        private long startTime = 0;
        private long endTime = 0;
        private Vector values = new Vector();       // collections of 
        private Vector times = new Vector();        // the respective
        private Vector channels = new Vector();     // sample stats values 
        private Vector inRange = new Vector();      // for this note

        public double valueAt( int index ) { return ((Double) values.elementAt(index)).doubleValue(); }
        public long timeAt( int index ) { return ((Long) times.elementAt(index)).longValue(); }
        public int channelAt( int index ) { return ((Integer) channels.elementAt(index)).intValue(); }
        public boolean inRangeAt( int index ) { return ((Boolean) inRange.elementAt(index)).booleanValue(); }

        public long duration() { return getEndTime() - getStartTime(); }

        public long getStartTime() { return startTime; }
        /**
         * endTime stays 0 until a second sample arrives, so a one-sample note has zero duration.
         */
        public long getEndTime() { if ( endTime == 0 ) return startTime; else return endTime; }
        public void setStartTime( long newStart ) { startTime = newStart; }
        public void setEndTime( long newEnd ) { endTime = newEnd; }
        
        public Note( SampleStats sample, int noteNumber )
        {
            this.noteNumber = noteNumber;
            add(sample);
        }
        
        public Note( SampleStats sample)
        {
            this(sample,pitchMapper.nearestNote(sample.getLevel()));
        }
        
        public Note() // empty note appended when flushing the buffer
        {
        }

        public void add(SampleStats sample)
        { // add the values of one sample
            double level = sample.getLevel();
            values.add( new Double(level) );
            times.add( new Long(sample.getTimestamp())  );
            channels.add( new Integer(sample.getIndex()) );
            // A sample is in range when its level lies within its own minimum and maximum.
            boolean inRange = 
                ((sample.getMaximum() >= level) & (sample.getMinimum() <= level));
            this.inRange.add( new Boolean(inRange) );
            if (values.size() == 1) // first item 
                startTime = sample.getTimestamp();
            else
                endTime = sample.getTimestamp();
        }
        
        /**
         * Inserts the other note's samples before this note's, keeping their order. Start time is
         * not changed, so callers set it.
         */
        public void prepend( Note other )
        {
            for (int i=0;i < other.values.size() ; i++) 
            {
                values.add(i,new Double(other.valueAt(i))); 
                times.add(i, new Long(other.timeAt(i)) );
                channels.add(i,new Integer(other.channelAt(i)));
                inRange.add(i, new Boolean(other.inRangeAt(i)) );            
            }
        }
        
        public void clear()
        {
            values.removeAllElements();
            times.removeAllElements();
            channels.removeAllElements();
            inRange.removeAllElements();
        }
        
        public int size() { return values.size(); }
        
        public double[] smoothedValues()
        // return the secondary values averaged according to filter
        // first and last averaged with one neighbor, middle
        // with two.
        {
            int count = 0;
            // preflight how many secondary values
            for (int i=0; i < size(); i++) 
                if (channelAt(i) == SampleStats.KIND_SECONDARY) count++;
            
            // create the samples and return 3 window moving avg
            double[] result = new double[count];
            int pos = 0;
            
            for (int i=0;i < size() ; i++)
                if (channelAt(i) == SampleStats.KIND_SECONDARY) 
                    result[pos++] = valueAt(i);
        
            int lastIndex = result.length;
            // Smoothing overwrites in place, so each average uses the already smoothed left
            // neighbour: 10, 20, 60 becomes 15, about 31.7, then about 45.8. A single value is
            // left unchanged.
            for (int i=0; i < lastIndex ; i++ ) 
            {
                double avg = -1;
                if (i == 0) 
                {
                    if (lastIndex > 1)
                        avg = ((result[0]+result[1]) / 2);    
                } 
                else if ( i == lastIndex-1) 
                {
                    if (lastIndex > 1)
                        avg = ((result[lastIndex-2]+result[lastIndex-1]) / 2);
                }
                else {
                    avg = ( (result[i-1] + result[i] + result[i+1]) / 3);
                }
                
                if (avg != -1 ) result[i] = avg;
            }
            return result;
        }
        
        public boolean isSingleNote()
        // returns true if the note has fewer than two secondary
        // samples and fewer than two in-range secondary samples
        {
            int valCount = 0;
            int samp = 0;
            for (int i=0; i < channels.size() ; i++ )
                if (channelAt(i) == SampleStats.KIND_SECONDARY)
                {
                    samp++;
                    if (inRangeAt(i)) 
                        valCount++;
                }
            
            // In-range samples are a subset of secondary ones, so this is true exactly when fewer
            // than two secondary samples exist.
            return ! ((samp >= 2) | (valCount >= 2));
        }

        @Override
        public String toString()
        {
            return "Note:"+noteNumber+"  Time:"+startTime+"-"+endTime;
        }
    }
}
