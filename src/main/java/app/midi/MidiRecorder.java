/*
 * Records incoming MIDI events into a track. When quantization is on, each note-off is paired with
 * the last pending event, both are snapped to a grid of quantizeTicks, and the pairs are smoothed
 * in a sliding window that lags a few pairs behind the newest. A finalized pair rewrites its
 * original events' ticks and announces them. On stop, the whole pair list is quantized again, the
 * remaining pairs are emitted and clones are copied into the output track. All changes are
 * broadcast to the registered PlaybackAdapter listeners.
 */
package app.midi;

import java.util.Vector;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.Track;

import app.audio.MidiUtil;

public class MidiRecorder {

    public static int STATE_STOPPED = 0;
    public static int STATE_RECORDING = 1;
    public static int STATE_CLEARED = 2;
    
    private int state = STATE_STOPPED;
    
    private Track track;
    private Vector listeners = new Vector();

    // Temporary variables for quantization.
    
    private boolean quantizeNeeded = false;
    /**
     * Grid size in ticks; a value of 0 or 1 disables quantization when recording starts.
     */
    private int quantizeTicks = 0;
    /**
     * QuantizedPair objects in recording order; quantizeRange may remove entries, which shifts
     * later indices.
     */
    private Vector pairs = new Vector();
    private Track outputTrack = null;
    /**
     * Last event MidiUtil reports as pending; a later note-off is paired with it.
     */
    private MidiEvent pendingEvent = null;
    /**
     * Start index of the next sliding window; a negative value makes quantizeRange do nothing.
     */
    private int windowStart = -1;
    
    private void copyPairsToTrack() {
        for (int i = 0; i < pairs.size(); i++) {
            QuantizedPair pair = pairAt(i);
            // Adds new MidiEvent objects with cloned messages, separate from the events already in
            // track.
            outputTrack.add(pair.firstEventCopy());
            outputTrack.add(pair.secondEventCopy());
        }        
    }
    
    private QuantizedPair pairAt(int number) {
        if ((number < 0) | (number >= pairs.size()))
            return null;
        return (QuantizedPair) pairs.elementAt(number);
    }
    
    private void addEvent(MidiEvent event) {
        if (pendingEvent == null)
            return;
        pairs.addElement(new QuantizedPair(pendingEvent,event));
        // The newest three pairs stay out of the window. At 7 pairs, quantizeEnd is 4, so pairs
        // 0..4 are quantized from windowStart 0, the next window starts at 1, and pairs 0..2 are
        // emitted. Before that windowStart is negative and no window runs, though pairs 0 and 1
        // are emitted when the fifth and sixth pairs arrive.
        int quantizeEnd = pairs.size()-3;
        quantizeRange(windowStart, quantizeEnd);
        // Windows overlap, so pairs already emitted can still be adjusted; their notification is
        // not repeated, but copyPairsToTrack uses the adjusted ticks.
        windowStart = quantizeEnd-3;
        finalizePairsUpTo(quantizeEnd-2);
        
    }
    
    private void finalizePairsUpTo(int lastIndex) {
        // Clamped to the list size, and a negative index leaves the loop empty. Restarting from 0
        // is harmless because emit skips pairs already emitted.
        int finalIndex = Math.min(lastIndex,pairs.size()-1);
        for (int i = 0; i <= finalIndex; i++) {
            pairAt(i).emit();
        }
    }
    
    private void quantizeRange(int firstIndex, int lastIndex) {
        // A single-pair range or any negative bound is a no-op.
        if ((firstIndex >= lastIndex) | (firstIndex < 0) | (lastIndex < 0))
            return;
        
        for (int i = firstIndex; i <= lastIndex; i++) {
            QuantizedPair pair = pairAt(i);
            // Only pairs whose start and end rounded to the same grid tick are widened, and only
            // toward a side whose gap exceeds one grid unit. The first and last pairs see a gap of
            // 0 on their open side.
            if (pair.isZeroLength()) {
                boolean closerBefore = (pair.gapBefore() > quantizeTicks);
                boolean closerAfter = (pair.gapAfter() > quantizeTicks);
                if (pair.firstIsCloser) {
                    if (closerBefore) {  // prefer closer event
                        pair.adjustEdges(-quantizeTicks, quantizeTicks);
                        continue;
                    }
                    if (closerAfter) {
                        pair.adjustEdgesFromEnd(quantizeTicks, quantizeTicks);
                        continue;
                    }
                } else {
                    if (pair.gapAfter() > quantizeTicks) { // prefer closer event
                        pair.adjustEdgesFromEnd(quantizeTicks, quantizeTicks);
                        continue;                        
                    }
                    if (pair.gapBefore() > quantizeTicks) {
                        pair.adjustEdges(-quantizeTicks, quantizeTicks);
                        continue;                        
                    }
                }
                continue;
            }
        }
        // Try to make all pairs non-zero length.
        for (int i = firstIndex; i <= lastIndex; i++) {
            // Second pass widens leftover zero-length pairs in their preferred direction without
            // checking gaps.
            QuantizedPair pair = pairAt(i);
            if (pair.isZeroLength()) {
                if (pair.firstIsCloser)
                    pair.adjustEdges(-quantizeTicks, quantizeTicks);
                else
                    pair.adjustEdgesFromEnd(quantizeTicks, quantizeTicks);
            }
        }
        // Kill any pairs that are still zero length.
        for (int i = lastIndex; i >= firstIndex; i--) {
            // Walking backwards keeps unvisited indices valid after a removal, and lastIndex
            // shrinks so later passes stay in range.
            if (pairAt(i).isZeroLength()) {
                pairs.removeElementAt(i);
                lastIndex--;
            }
        }
        // Kill any pairs that are left with the same processed start/end ticks as the previous pair.
        for (int i = lastIndex-1; i >= firstIndex+1; i--) {
            // A pair with the same quantized start and end as its predecessor is dropped, and the
            // earlier one is kept.
            if (pairAt(i).sameTicksAs(pairAt(i-1))) {
                pairs.removeElementAt(i);
                lastIndex--;
            }
        }
        // Adjust pairs whose gap to the next pair is one or three quantization units.
        for (int i = firstIndex; i <= lastIndex; i++) {
            QuantizedPair pair = pairAt(i);
            long gap = pair.gapAfter();
            // Gaps of exactly one or three units are closed by extending the end. With
            // quantizeTicks 120, an end at 480 and a next start at 600 give a gap of 120, so the
            // end moves to 600; a gap of 240 is left alone.
            if (gap == quantizeTicks) 
                pair.setEnd(pair.endTick + quantizeTicks);
            if (gap == quantizeTicks*3) 
                pair.setEnd(pair.endTick + quantizeTicks*3);
        }
        
    }
    
    private void setState(int newState) {
        if (state == newState)
            return;
        state = newState;
        notifyStateChanged(newState);
    }

    /**
     * Returns true if the recorder is currently recording.
     * 
     * @return boolean 
     */
    public boolean isRecording() {
        if (state == STATE_RECORDING)
            return true;
        return false;
    }

    /**
     * State is one of STATE_RECORDING, STATE_STOPPED, and STATE_CLEARED
     * 
     * @return int 
     */
    public int getState() {
        return state;
    }
    
    /**
     * Sets the current track for this recorder.
     * 
     * @param val 
     */
    public void setTrack(Track val) {                
        track = val;
        notifyTrackChanged(val);        
    }
   
    /**
     * Returns the current track for this recorder.
     * 
     * @return Track 
     */
    public Track getTrack() {
        return (track);
    }
    
    /**
     * Sets the quantization value for this recorder.
     * 
     * @param ticks the number of ticks to use in quantization
     * @param target the Track on which to output the quantized events
     */    
    public void setQuantization(int ticks, Track target) throws Exception {
        // quantizeNeeded is latched at start and pairs use the current grid, so the grid stays
        // fixed for a whole take.
        if (isRecording())
            throw new Exception("MidiRecorder: Can't change quantization while recording.");
        quantizeTicks = ticks;
        outputTrack = target;
    }

    /**
     * Starts recording.
     */
    synchronized public void startRecording() {
        if (isRecording())
            return;    
        // QuantizedPair divides by quantizeTicks, and pairs are built only when this is true, so
        // they always use a grid of at least 2.
        quantizeNeeded = (quantizeTicks > 1);
        pairs.removeAllElements();
        windowStart = -1;
        setState(STATE_RECORDING); 
    }

    /**
     * Stops recording.
     */
    synchronized public void stopRecording() {
        if (!isRecording())
            return;
        setState(STATE_STOPPED);
        if (quantizeNeeded) {
            // Covers the newest pairs the sliding window never reached, then emits the rest and
            // writes the copies.
            quantizeRange(0, pairs.size()-1);
            finalizePairsUpTo(pairs.size()-1);
            copyPairsToTrack();
        }
    }
    
    /**
     * If required is true this recorder is reset, otherwise recording is stopped.
     * 
     * @param required 
     */
    synchronized public void setRecording(boolean required) {
        if (required) {
            // true resets rather than starts recording; startRecording is the only path into
            // STATE_RECORDING.
            reset();
        } else {
            stopRecording();            
        }
    }

    /**
     * Resets this recorder: the state becomes STATE_CLEARED and the track and recorded pairs are cleared.
     */
    synchronized public void reset() {
        setState(STATE_CLEARED);
        // After a reset, setTrack must be called before recording again, because record adds to
        // track without a null check.
        track = null;              
        pairs.removeAllElements();
        windowStart = -1;
    }
    
    /**
     * Adds an event to the track while recording.
     * 
     * @param event 
     */
    public void record(MidiEvent event) {
        if (!isRecording())
            return;        
        track.add(event);
        // Pending events are only remembered, and a note-off is paired only while quantization is
        // on; listeners receive the event in every case.
        if (MidiUtil.isPendingEvent(event))
            pendingEvent = event;
        else if (quantizeNeeded && MidiUtil.isNoteOff(event))
            addEvent(event);
        notifyEventAdded(event);
    }
    
    private void notifyStateChanged(int state) {
        Datum dat = Datum.ofInt(this, state);
        for (int i = 0; i < listeners.size(); i++) {
            PlaybackAdapter r = (PlaybackAdapter) listeners.elementAt(i);
            // Every state change, not only a stop, arrives through onStopped as an int Datum.
            r.onStopped(dat);
        }
    }
    
    private void notifyTrackChanged(Track track) {
        Datum dat = Datum.ofTrack(this, track);
        for (int i = 0; i < listeners.size(); i++) {
            PlaybackAdapter r = (PlaybackAdapter) listeners.elementAt(i);
            r.onUpdated(dat);
        }
    }
    
    private void notifyEventAdded(MidiEvent event) {
        Datum dat = Datum.ofEvent(this, event);
        for (int i = 0; i < listeners.size(); i++) {
            PlaybackAdapter r = (PlaybackAdapter) listeners.elementAt(i);
            // Recorded and quantized events both arrive through onFinished and differ only in the
            // Datum kind.
            r.onFinished(dat);
        }
    }
    
    public void notifyNewEventAdded(MidiEvent event) {
        Datum dat = Datum.ofNewEvent(this, event);
        for (int i = 0; i < listeners.size(); i++) {
            PlaybackAdapter r = (PlaybackAdapter) listeners.elementAt(i);
            r.onFinished(dat);
        }
    }
    
    synchronized public void addListener(PlaybackAdapter r) {
        listeners.addElement(r);
    }     
    
    synchronized public void removeListener(PlaybackAdapter r) {
        listeners.removeElement(r);
    }
    
    /**
     * A pending event and the note-off paired with it. Their raw ticks live in the MidiEvents, and
     * every setter rounds again from them.
     */
    private class QuantizedPair {
        
        private MidiEvent first;
        private MidiEvent second;
        private long startTick;
        private long endTick;

        private boolean firstIsCloser = false;
        private boolean emitted = false;
        
        public QuantizedPair(MidiEvent first, MidiEvent second) {
            this.first = first;
            this.second = second;
            quantizeTicks();
            // True when the first event sits farther below the shared grid tick than the second
            // sits above it. With quantizeTicks 120, ticks 60 and 150 both round to 120, and 60 >
            // 30 sets it; ticks 110 and 170 give 10 > 50, so it stays false.
            if (isZeroLength()) 
                firstIsCloser = ((startTick - first.getTick()) > (second.getTick() - startTick));
        }
        
        private void quantizeTicks() {
            // Rounds to the nearest multiple: with quantizeTicks 120, tick 170 gives 1.42, rounded
            // to 1, so 120; tick 200 gives 1.67, so 240; a half such as 60 rounds up to 120.
            startTick = Math.round(first.getTick()/(double)quantizeTicks)*quantizeTicks;
            endTick = Math.round(second.getTick()/(double)quantizeTicks)*quantizeTicks;
        }
        
        public MidiEvent firstEventCopy() {
            MidiMessage msg = (MidiMessage) first.getMessage().clone();
            return new MidiEvent(msg, startTick);
        }
        
        public MidiEvent secondEventCopy() {
            MidiMessage msg = (MidiMessage) second.getMessage().clone();
            return new MidiEvent(msg, endTick);            
        }
        
        public boolean isZeroLength() {
            if ((endTick - startTick) == 0)
                return true;
            return false;
        }
        
        public void shiftFromFirst(long delta) {
            setEnd(first.getTick()+delta);
        }

        public void setStart(long newTick) {
            first.setTick(newTick);
            second.setTick(Math.max(second.getTick(),first.getTick()));
            quantizeTicks();
        }
        
        public void setEnd(long newTick) {
            second.setTick(newTick);
            first.setTick(Math.min(first.getTick(), second.getTick()));
            quantizeTicks();
        }

        public QuantizedPair previousPair() {
            // pairAt returns null for -1 or past the end, which is how the edge pairs report no
            // neighbour.
            return (pairAt(pairs.indexOf(this)-1));
        }

        public QuantizedPair nextPair() {
            return (pairAt(pairs.indexOf(this)+1));
        }
            
        public long gapBefore() {
            QuantizedPair q = previousPair();
            if (q == null)
                return 0;
            else
                return (startTick - q.endTick);
        }

        public long gapAfter() {
            QuantizedPair q = nextPair();
            if (q == null)
                return 0;
            else
                return (q.startTick - endTick);
        }
        
        
        public void moveStartBy(long val) {
            setStart(startTick + val);
            QuantizedPair q = previousPair();
            if (q != null) {
                long gap = gapBefore();
                // An overlap with the previous pair moves that pair's end by the negative gap,
                // which may cascade further.
                if (gap < 0)
                    q.moveEndBy(gap);
            }
        }

        public void moveEndBy(long val) { 
            setEnd(endTick+val);
            QuantizedPair q = nextPair();
            if (q != null) {
                long gap = gapAfter();
                if (gap < 0)
                    q.moveStartBy(gap);
            }
        }

        public void adjustEdges(long startVal, long endVal) {
            // With quantizeTicks 120 and a zero-length pair at 480, the start moves to 360 and the
            // end is then set to 360 + 120, giving 360..480.
            moveStartBy(startVal);
            shiftFromFirst(endVal);
        }
        
        public void adjustEdgesFromEnd(long startVal, long endVal) {
            moveEndBy(startVal);
            shiftFromFirst(endVal);
        }
        
        public boolean sameTicksAs(QuantizedPair other) {
            if (startTick != other.startTick)
                return false;
            if (endTick != other.endTick)
                return false;
            return true;
        }
        
        public void emit() {
            if (emitted)
                return;
            emitted = true;
            // Writes the quantized ticks into the original events, which already sit in track, and
            // then announces each one.
            first.setTick(startTick);
            notifyNewEventAdded(first);
            second.setTick(endTick);
            notifyNewEventAdded(second);
        }
        
    }
    
}
