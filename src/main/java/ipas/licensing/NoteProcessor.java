/*
 * Analyses a note track against a pitch-bend track from a NoteStateSource and writes ratios, a
 * direction and an output score back into that state. process runs a fixed pipeline: build
 * NoteEvents from note-ons, attach matched bend positions, move trailing offsets, apply
 * tolerances, attach bend events and classify notes, then compute stats and bias, and finally pick
 * one of two output formulas by mode. Threshold, times, weights and curve points stay in the
 * processor across calls until reset.
 */
package ipas.licensing;

import app.audio.MidiUtil;
import ipas.ui.NoteEvent;
import ipas.ui.NoteStateSource;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Track;

public class NoteProcessor {
	private Sequencer sequencer;
	private NoteStateSource trackState = null;
	private Track noteTrack, bendTrack;
	private AnalyzerSession context;
	private double threshold = 0.2;
	private int attackMs = 300, releaseMs = 300,changedCount;
	private int[] levelsIn, levelsOut;
	private int weightA = 1,weightB = 1;

	public NoteProcessor(AnalyzerSession context) {
		this.context = context;
	}

	/**
	 * A note not on start whose current tick is not 127 becomes a tie with scale 0. Fewer than 4
	 * events, or tick 127, gives TYPE_NONE with 0. Otherwise the bend values are averaged, and
	 * with threshold 0.2 the values 0.1, 0.3, -0.1 and 0.1 average 0.1, giving TYPE_NOTE. An
	 * average beyond the threshold keeps TYPE_REST.
	 */
	private void applyVelocity(NoteEvent note) {
		int type = NoteEvent.TYPE_REST;
		if (!note.isOnStart() && note.getCurrentTickInt() != 127) {
			note.setScale(0, NoteEvent.TYPE_TIE);
			return;
		}
		int count = note.getEventCount();
		if (count < 4 | note.getCurrentTickInt() == 127) {
			type = NoteEvent.TYPE_NONE;
			note.setScale(0, type);
			return;
		}
		double sum = 0;
		for (int i = 0; i < count; i++) {
			var ev = note.getEventAt(i);
			sum += MidiUtil.getBendValue(ev);
		}
		var average = sum / count;
		if (!note.isOnStart())
			type = NoteEvent.TYPE_TIE;
		else if (Math.abs(average) <= threshold)
			type = NoteEvent.TYPE_NOTE;
		note.setScale(average, type);
	}

	private void collectNotes() {
		for (var i = 0; i < noteTrack.size(); i++) {
			var event = noteTrack.get(i);
			if (MidiUtil.isNoteOn(event))
				this.trackState.addNote(new NoteEvent(noteTrack, event));
		}
	}

	/**
	 * positions is indexed by note number, so it must hold an entry for each note collected. A
	 * null entry leaves that note unattached.
	 */
	private void applyOffsets() {
		var attack = MidiUtil.msToTicks(sequencer, attackMs);
		var release = MidiUtil.msToTicks(sequencer, releaseMs);
		var positions = new MidiEventMatcher(noteTrack).matchEvents(bendTrack,
				attack, release);
		int i = 0, count = trackState.getNoteCount();
		for (; i < count; i++) {
			NoteEvent note = this.trackState.noteAt(i);
			if (positions[i] != null)
				note.attach(bendTrack, positions[i]);
		}
	}

	private void mergeShortNotes() {
		int count = trackState.getNoteCount();
		if (count == 0)
			return;
		changedCount = 0;
		// move a long trailing offset onto the following note that starts at the same tick
		for (int i = 0; i < count - 1; i++) {
			NoteEvent note = trackState.noteAt(i);
			NoteEvent next = trackState.noteAt(i + 1);
			if (note.getStartTickInt() != next.getStartTickInt() || next.hasCurrentEvent())
				continue;
			// For example, if next has start offset 40, then minLength is 10. A trailing offset of
			// 25 is then moved, leaving next with 25 - 40 = -15, and each move adds to
			// changedCount, which computeStats subtracts.
			var minLength = next.getStartOffset() / 4;
			var offsetSum = note.getTrailingOffset(); 
			if (offsetSum > minLength) {
				note.clearTrailingOffset();
				next.setTrailingOffset(offsetSum - next.getStartOffset());
				changedCount++;
			}
		}
		NoteEvent last = trackState.noteAt(count - 1);
		if (last.getTrailingOffset() > 0)
			last.clearTrailingOffset();
	}

	private void applyCurve() {
		var attack = MidiUtil.msToTicks(sequencer, attackMs);
		var release = MidiUtil.msToTicks(sequencer, releaseMs);
		var count = trackState.getNoteCount();
		for (int i = 0; i < count; i++)
			trackState.noteAt(i).applyTolerance(attack, release);
	}

	/**
	 * Only events reported as command 224 are attached, to the note covering their tick.
	 * Classification must follow, since applyVelocity averages these attached events.
	 */
	private void applyBends() {
		var size = this.bendTrack.size();
		for (var i = 0; i < size; i++) {
			var event = this.bendTrack.get(i);
			if (!MidiUtil.isCommand(event, 224))
				continue;
			var note = trackState.noteAtTick(event.getTick());
			if (note != null)
				note.addEvent(event);
		}
		int count = trackState.getNoteCount();
		for (int i = 0; i < count; i++)
			this.applyVelocity(trackState.noteAt(i));
	}

	/**
	 * For example, with 10 notes, 1 merge and 3 ties or event-less notes, count is 9, active is 6
	 * and ratio is 6/9. zeroCount is capped at the offset total so overlap cannot go negative, and
	 * with a zero total overlap keeps its earlier value. Rest notes reduce ratioB only when more
	 * than half are active.
	 */
	private void computeStats() {
		trackState.activeCount = 0;
		trackState.ratio = trackState.ratioB = 0;
		int count = trackState.getNoteCount() - changedCount;
		int active = count;
		for (int i = 0; i < trackState.getNoteCount(); i++) {
			NoteEvent note = trackState.noteAt(i);
			if ((note.getType() == NoteEvent.TYPE_TIE) | !note.hasCurrentEvent())
				active--;
		}
		if (count > 0)
			trackState.ratio = active / (double) count;
		trackState.activeCount = count;
		int offsetTotal = 0, zeroCount = 0;
		for (int i = 0; i < trackState.getNoteCount(); i++) {
			NoteEvent note = trackState.noteAt(i);
			offsetTotal += note.getStartOffset();
			if (!note.hasCurrentEvent())
				zeroCount += note.getStartOffset();
			else if (note.isSkipped())
				zeroCount += Math.abs(note.getTrailingOffset());
			else if (note.isMuted())
				zeroCount += Math.abs(note.getLeadingOffset());
		}
		zeroCount = Math.min(zeroCount, offsetTotal);
		if (offsetTotal > 0)
			trackState.overlap = 1.0 - zeroCount / (double) offsetTotal;

		int d = active;
		if (active > count / 2)
			for (int i = 0; i < trackState.getNoteCount(); i++) {
				NoteEvent note = trackState.noteAt(i);
				if (note.getType() == NoteEvent.TYPE_REST)
					d--;
			}
		if (active > 0)
			trackState.ratioB = d / (double) active;
	}

	/**
	 * The bias counts only notes with a current event. Direction becomes -1 or 1 when rests
	 * outnumber notes and ties and one side is more than double the other: 5 falling against 2
	 * rising, with 3 notes, gives -1. If neither side doubles, direction is left as it was.
	 */
	private void computeBias() {
		int rising = 0, falling = 0, noteCount = 0, tieCount = 0;
		for (int i = 0; i < this.trackState.getNoteCount(); i++) {
			var note = this.trackState.noteAt(i);
			if (!note.hasCurrentEvent())
				continue;
			var type = note.getType();
			if (type == NoteEvent.TYPE_NOTE) {
				noteCount++;
			}
			if (type == NoteEvent.TYPE_TIE) {
				tieCount++;
			}
			if (type == NoteEvent.TYPE_REST) {
				if (note.getScale() < 0)
					falling++;
				else
					rising++;
			}
		}
		if (falling + rising > noteCount + tieCount) {
			if (falling > rising * 2)
				trackState.direction = -1;
			if (rising > falling * 2)
				trackState.direction = 1;
		} else
			trackState.direction = 0;
	}

	/**
	 * levelsOut is scanned for the first point at or below value, and the result is interpolated
	 * between the matching levelsIn entries. With out {100,50,0} and in {100,80,0}, value 75 gives
	 * 80 + 0.5*20 = 90. Without curves, value passes through capped at 100, and below every point
	 * the result is 0.
	 */
	private int lookupCurve(int value) {
		value = Math.min(value, 100);
		if (levelsOut == null)
			return value;
		// linear interpolation between the neighbouring curve points
		for (int i = 1; i < levelsOut.length; i++) {
			var hi = levelsOut[i];
			var lo = levelsOut[i - 1];
			if (value >= hi) {
				var limHi = levelsIn[i];
				var limLo = levelsIn[i - 1];
				var range = lo - hi;
				double rem = value - hi;
				rem /= range;
				if (rem >= 1.0)
					return limLo;
				rem = (limLo - limHi) * rem;
				return new Double(limHi + rem).intValue();
			}
		}
		return 0;
	}

	/**
	 * With weights 1 and 1, ratio 0.8, ratioB 0.5 and overlap 0.75, the mean of 0.4 and 0.6 is
	 * 0.5. That gives k = 50, the curve maps it, and the result is scaled by strength and rounded.
	 */
	private void updateWeights() {
		var p_b = trackState.ratioB * trackState.ratio;
		var p_a = trackState.overlap * trackState.ratio;
		var total = weightB + weightA;
		var rem = (p_b * weightB + p_a * weightA) / total;
		var k = new Double(rem * 100d + 0.5).intValue();
		var result = lookupCurve(k);
		trackState.output = new Float(result * trackState.strength + 0.5).intValue();
		trackState.setWeights(weightB, weightA);
		trackState.setCurves(levelsIn, levelsOut);
		trackState.setTimes(attackMs, releaseMs, threshold);
	}

	/**
	 * Adds tempo/100 to ratio and overlap, capping each at 1, and averages them. The curve result
	 * is multiplied by 2*strength - 1, so strength 0.75 halves it, and the output is capped at
	 * 100.
	 */
	private void updateTempoScale() {
		var tempo = context.getSlowdownCalculator().computeSlowdown(noteTrack,
				sequencer.getTempoInBPM()
						* sequencer.getTempoFactor());
		trackState.tempo = tempo;
		trackState.ratio = Math.min(trackState.ratio + tempo / 100d, 1.00);
		trackState.overlap = Math.min(trackState.overlap + tempo / 100d, 1.00);
		var rem = (trackState.ratio + trackState.overlap) / 2.0;
		var k = new Double(rem * 100d + 0.5).intValue();
		var base = 1d - (1.0 - trackState.strength) * 2d;
		var x = lookupCurve(k);
		trackState.output = Math.min(new Float(x * base + 0.5).intValue(), 100);
		trackState.setWeights(weightB, weightA);
		trackState.setCurves(levelsIn, levelsOut);
		trackState.setTimes(attackMs, releaseMs, threshold);
	}

	private void dispatchUpdate() {
		if (trackState.mode == NoteStateSource.MODE_TEMPO)
			updateTempoScale();
		else
			updateWeights();
	}

	public void reset() {
		levelsOut = null;
		levelsIn = null;
		threshold = 0.2;
		attackMs = releaseMs = 300;
		weightA = weightB = 1;
		clearState();
	}

	/**
	 * Stores the array references as given. The first array holds the input levels and the second
	 * the output breakpoints that lookupCurve scans.
	 */
	public void setCurves(int[] lim, int[] hi) {
		levelsOut = hi;
		levelsIn = lim;
	}

	public void setWeights(int first, int second) {
		weightB = first;
		weightA = second;
	}

	public int getWeightA() {
		return weightB;
	}

	public int getWeightB() {
		return weightA;
	}

	/**
	 * Sets the bend threshold rather than the state's strength: 20 becomes 0.2 for applyVelocity.
	 */
	public void setStrength(int percent) {
		threshold = percent / 100d;
	}


	public void setTimes(int attack, int release) {
		attackMs = attack;
		releaseMs = release;
	}

	public NoteStateSource getState() {
		return trackState;
	}

	/**
	 * A state that already has a sequencer only copies its output and skips the pipeline.
	 * Otherwise each stage reads what the earlier stages wrote, so the order must be kept.
	 */
	public void process(NoteStateSource state, Sequencer seq) {
		if (state.sequencer != null) {
			state.output = state.sequencer.getOutput();
			return;
		}
		this.sequencer = seq;
		this.trackState = state;
		bendTrack = state.getBendTrack();
		noteTrack = state.getNoteTrack();
		this.collectNotes();
		this.applyOffsets();
		this.mergeShortNotes();
		this.applyCurve();
		this.applyBends();
		this.computeStats();
		this.computeBias();
		this.dispatchUpdate();
	}

	public void clearState() {
		this.trackState = null;
	}

}
