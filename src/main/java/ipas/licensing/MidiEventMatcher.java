package ipas.licensing;

import java.util.Vector;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

import app.audio.MidiUtil;

/**
 * MidiEventMatcher 
 * 
 * Collects the note events of one track and links each of
 * them, if possible, to the note span in another track that
 * overlaps it best. Some events will not match at all.
 *
 */
public class MidiEventMatcher {

	/**
	 * Note-on events of the constructor's track, in track order. The array returned by matchEvents
	 * follows this order.
	 */
	EventList events;
	
	public MidiEventMatcher(Track outTrack) {
		events = buildEvents(outTrack);
	}
	
	/**
	 * One span per note-on in t, identified by its index in the track.
	 */
	private SpanList buildSpans(Track t) {
		SpanList spans = new SpanList(t);
		int n = t.size();
		
		for (int i = 0; i < n; ++i) {
			if (MidiUtil.isNoteOn(t.get(i)))
				spans.addSpan(new Span(t, i));	// create spans
		}
		
		return spans;
	}
	
	private EventList buildEvents(Track t) {
		EventList events = new EventList(t);
		MidiEvent m;
		int n = t.size();
		
		for (int i = 0; i < n; ++i) {
			m = t.get(i);
			if (MidiUtil.isNoteOn(m)) {
				events.addEvent(new TimedEvent(t, m));
			}
		}
		
		return events;
	}
	
	/**
	 * Positive only when the two intersect. For example, span 100–200 and event 150–300 give 50.
	 * Touching or separate notes give zero or less.
	 */
	private long overlap(Span s, TimedEvent d) {
		long a, b;
		a = Math.max(s.startTick, d.startTick);
		b = Math.min(s.endTick, d.endTick);
		return b - a;
	}
	
	/*
	 * Map spans from extractTrack into eventTrack. Verify
	 * the results with kind and duration matching.
	 */
	public MidiEvent[] matchEvents(Track eventTrack, int _onIndex, int _offIndex) {
		SpanList spans;
		EventList dups;	// can't just remove type/length duplicates,
							// some spans have potential nests of identical matches.
		MidiEvent[] matches;
		int i, n;
		
		spans = buildSpans(eventTrack);
		
		// handle duplicate event situations
		events.resetPairs();
		events.assignBestSpans(spans);					// find events that match spans best

		// only unique duplicates should remain after this step.
		dups = events.collapseDuplicates();					// unique events become best match candidates
		
		// assign remaining events to best overlapping, unused spans.
		dups.resetPairs();
		
		dups.assignBestSpans(spans.excluding(events));
		
		n = events.size();
		matches = new MidiEvent[n];
		for (i = 0; i < n; ++i) {
			int x = events.at(i).pairIndex;
			if (x >= 0)
				matches[i] = eventTrack.get(x);
		}
					
		return matches;
	}
	
	
	private class EventList extends Vector {
		
		Track track;
		
		public EventList(Track t) {
			track = t;
		}
		
		public TimedEvent at(int n) {
			return (TimedEvent) elementAt(n);
		}
		
		public void addEvent(TimedEvent td) {
			addElement(td);
		}
		
		/**
		 * Return the event with this pair index or null.  
		 * 
		 */
		public TimedEvent findByPairIndex(int index) {
			for (int i = 0; i < size(); ++i)
				if (at(i).pairIndex == index)
					return at(i);
			return null;
		}
		
		public void resetPairs() {
			for (int i = 0; i < size(); ++i)
				at(i).pairIndex = -1;
		}
		
		public EventList collapseDuplicates() {
			EventList events = new EventList(track);
			for (int i = 0; i < size(); ++i) {
				// Stays true only if every event sharing this span has the same note number as
				// event i.
				boolean sameLength = true;	// elements with matching pairs are equal?
				Vector dups = new Vector();	// elements with the same pair index?
				int pi1 = at(i).pairIndex;
				int pi2 = -1;
				// findByPairIndex returns the first holder, so each shared span is handled once,
				// at its earliest event.
				if ((pi1 != -1) && (findByPairIndex(pi1) != at(i)))
					continue;	// already collected with an earlier event
				for (int j = i + 1; j < size(); ++j) {
					pi2 = at(j).pairIndex;
					if ((pi1 != -1) && (pi1 == pi2)) {	// a match? collect
						if (at(i).kind != at(j).kind)
							sameLength = false;
						if (dups.size() == 0)
							dups.addElement(new Integer(i));
						dups.addElement(new Integer(j));
					}
				}
				
				if (dups.size() > 0) {
					// choose the best one of the bunch or just the first, if same length or kind
					int win = -1;
					// Only positive overlaps get a pair, so scores are positive and some k always
					// wins. When note numbers agree, the earliest event keeps the span.
					double max = Double.MIN_VALUE;
					if (sameLength && (dups.size() > 0)) {
						// win is a position in dups, not an event index.
						win = 0;
					} else {
						for (int k = 0; k < dups.size(); ++k) {
							if (at(((Integer) dups.elementAt(k)).intValue()).score > max) {
								max = at(((Integer) dups.elementAt(k)).intValue()).score;
								win = k;
							}
						}
					}
						
						// add everything else to the new list
					for (int k = 0; k < dups.size(); ++k) {
						if (k != win)
							events.addEvent(at(((Integer) dups.elementAt(k)).intValue()));
					}
						
				}
			}
			return events;
		}
		
		public void assignBestSpans(SpanList spans) {
			for (int i = 0; i < size(); ++i) {
				TimedEvent d = at(i);
				
				long best = Long.MIN_VALUE;
				for (int j = 0; j < spans.size(); ++j) {
					Span s = spans.spanAt(j);
					long o = overlap(s, d);
					// Only strictly positive overlaps count. On a tie the earlier span is kept.
					if ((o > best) && (o > 0)) {
						best = o;
						d.pairIndex = s.index;
						d.overlapTicks = o;
						// The fraction of the event covered: for example, 50 ticks of a 200-tick
						// event give 0.25.
						d.score = ((double) o) / (d.endTick - d.startTick);
					}
				}
			}
		}
	}
	
	private class SpanList extends Vector {
		
		Track track;
		
		public SpanList(Track t) {
			track = t;
		}
		
		public Span spanAt(int n) {
			return (Span) elementAt(n);
		}
		
		public void addSpan(Span s) {
			addElement(s);
		}
		
		/**
		 * Return the span with this index or null. 
		 * 
		 */
		public Span findByIndex(int index) {
			for (int i = 0; i < size(); ++i)
				if (spanAt(i).index == index)
					return spanAt(i);
			return null;
		}
		
		public SpanList excluding(EventList dupes) {
			SpanList spans = new SpanList(track);
			for (int i = 0; i < size(); ++i) {
				// if event index matches none of the duplicates, add
				if (dupes.findByPairIndex(spanAt(i).index) == null)
					spans.addSpan(spanAt(i));
			}
			return spans;
		}
		
	}
	
	
	
	
	/**
	 * A note event with its start and end ticks, plus the
	 * track index of the span it was matched to, if any.
	 * 
	 */
	private class TimedEvent {
		MidiEvent event;
		int kind;
		long startTick;
		long endTick;
		int pairIndex = -1;		// track index of the matched span's event
		long overlapTicks = 0;	// just the best amount of overlap
		double score = 0.0;
		
		public TimedEvent(Track t, MidiEvent m) {
			event = m;
			kind = MidiUtil.getNoteNumber(m);
			MidiEvent other = MidiUtil.findNoteOff(t, m);
			startTick = m.getTick();
			// Without a note-off the event has zero length, so it can never overlap positively and
			// stays unmatched.
			endTick = (other == null) ? startTick : other.getTick();
		}
	}
	
	private class Span {
		MidiEvent startEvent;
		MidiEvent endEvent;
		int index;
		long startTick;
		long endTick;
		
		public Span(Track t, int n) {
			index = n;
			startEvent = t.get(n);
			
			// find the next possible NOTE_OFF
			endEvent = MidiUtil.findNoteOff(t, startEvent);
			startTick = startEvent.getTick();
			// A span with no note-off has zero length and can never be matched.
			if (endEvent == null)
				endTick = startTick;
			else
				endTick = endEvent.getTick();
		}
	}
	
}
