/*
 * Runs a background thread that takes audio packets from a bounded queue, estimates each buffer's
 * pitch from a lag-difference curve, and reports frequency, amplitude and a reliability kind to
 * registered ValueListeners. `start` loads the configuration, which also creates the queue; `run`
 * then polls the queue; `queuePacket` enqueues only while running. For each packet,
 * `acceptSamples` fills `sampleBuffer`, then gain, smoothing, the difference curve, the minima
 * search, echo and overtone cleanup, reliability rating and frequency computation follow in that
 * order. An optional TimeIndex supplies per-timestamp values that steer the correlation start and
 * the overtone and undertone checks. State changes, log text, results and watchdog trips reach
 * listeners through separate callbacks.
 */
package app.audio.capture;

import app.audio.ConfigOverride;
import app.audio.capture.packet.AudioPacket;
import app.audio.capture.packet.AudioPacketSerializer;
import app.audio.capture.packet.SampleStats;
import app.audio.capture.packet.TimeIndex;
import app.command.ValueHolder;
import app.command.ValueListener;
import app.util.ParameterFile;

import java.util.Vector;

/**
 * Pitch detection thread. Estimates pitch from audio samples by correlation.
 */
public class PitchDetector implements Runnable {
	
	/**
	 * Codes stored in `state` and mapped to text by `describeState`; `setState` is only called
	 * with these three.
	 */
	public static int stateStopped = 0;
	public static int stateRunning = 2;
	public static int stateStopping = 4;
	/**
	 * Volatile because the detector thread reads it in `run` while `start`, `stopNow` and
	 * `requestStop` write it from callers' threads.
	 */
	private volatile int state = stateStopped;
	private String configSource;
	/**
	 * Created by `loadConfig` with capacity PD_MaxSampleBuffers; it stays null until the first
	 * load, which `setMode` and `getQueuedPackets` check for.
	 */
	private AudioPacketSerializer packetQueue = null;
	private Thread thread;
	private Vector listeners = new Vector();
	/**
	 * Set by `requestStop` so that `run` skips draining the queue after its loop; `start` clears
	 * it.
	 */
	private boolean stopPending = false;
	/**
	 * Max and min pair; the constructor takes max first.
	 */
	private class Range {
		int max = 0;
		int min = 0;
		public Range(int max, int min) {
			this.max = max;
			this.min = min;
		}
	}	
	/**
	 * Tuning values from the parameter file, each possibly replaced by the override. A positive
	 * `gainShift` is a fixed left shift, and a negative one selects automatic gain.
	 */
	private int gainShift, usePreFilter, corrBandWidth,
		correlationStartPercent, usePostFilter, amplitudeTrigger,
		transformThreshold, maximaThreshold,
		maximaWindow, maximaDelta, acceptablePeriodDiff,
		acceptablePeriodCount, highFreqClip, lowFreqClip;
	private boolean useFirstCorrelationStart, filterOvertones, 
		filterUndertones, checkBounds, compression;
	private ConfigOverride configOverride = null;
	private TimeIndex periodTracker = null;
	private double sampleRate = 0;
	private double maxFrequency = 0;
	private double minFrequency = 0;
	/**
	 * -1 when no tracker is set; otherwise the tracker's start and end values at the buffer's
	 * timestamp, doubled under compression.
	 */
	private double periodMax = -1;
	private double periodMin = -1;
	/**
	 * Reused between packets and reallocated when the packet length changes; under compression
	 * each packet fills one half.
	 */
	private short[] sampleBuffer = new short[0];
	/**
	 * Counts packets under compression; the parity of the count picks which half of the buffer is
	 * filled.
	 */
	private long sampleCount = 0;
	private long timestamp;
	/**
	 * `modeLogPackets` makes the queue write packets to audioPackets.log, and `modeRecord` reads
	 * them back from it; see `setMode`.
	 */
	public static int modeOff = 0;
	public static int modeLogPackets = 1;
	public static int modeRecord = 2;
	private int mode = modeOff;
	/**
	 * Makes the watchdog reset reach listeners at most once per instance.
	 */
	private boolean dumped = false;
	private DebugLog debugLog = null;
	
	/**
	 * Pitch Detection analyzes raw packets of audio samples and
	 * extract the pitch in hertz and the amplitude of the packet.
	 */
	public PitchDetector(String configSource) {
		this.configSource = configSource;
	}
	
	/**
	 * The file value is read first and handed to the override, which may return a replacement.
	 */
	private int readIntConfig(ParameterFile config, String field) 
	throws Exception {
		int i = config.getInt(field);
		if (configOverride == null) return i;
		return configOverride.overrideInt(field, i);
	}
	
	private boolean readBooleanConfig(ParameterFile config, String field) 
	throws Exception {
		boolean b = config.getBoolean(field);
		if (configOverride == null) return b;
		return configOverride.overrideBoolean(field, b);
	}
	
	/**
	 * Builds a new queue, then reads every tuning value. Any exception is reported through
	 * `notifyLog` and returns false, leaving the values read so far in place and skipping
	 * `logConfig`.
	 */
	private boolean loadConfig() {
		try {
			ParameterFile config = new ParameterFile(configSource, null);
			packetQueue = new AudioPacketSerializer(
				config.getInt("PD_MaxSampleBuffers") );
			gainShift = readIntConfig(config, "PD_UseGainAdjust");
			usePreFilter = readIntConfig(config, "PD_UsePreFilter");
			amplitudeTrigger = readIntConfig(config, "PD_AmplitudeTrigger");
			corrBandWidth = readIntConfig(config, "PD_CorrBandWidth");
			useFirstCorrelationStart = 
				readBooleanConfig(config, "PD_BestCorrelationStart1");
			correlationStartPercent = 
				readIntConfig(config, "PD_BestCorrelationStart2");		
			usePostFilter = readIntConfig(config, "PD_UsePostFilter");
			transformThreshold = readIntConfig(config, "PD_TransformThreshold");
			maximaThreshold = readIntConfig(config, "PD_MaximaThreshold");		
			maximaWindow = readIntConfig(config, "PD_MaximaWindow");
			maximaDelta = readIntConfig(config, "PD_MaximaDelta");
			acceptablePeriodDiff =
				readIntConfig(config, "PD_AcceptablePeriodDiff");
			acceptablePeriodCount = 
				readIntConfig(config, "PD_AcceptablePeriodCount");
			filterOvertones =
				readBooleanConfig(config, "PD_FilterOvertones");
			filterUndertones =
				readBooleanConfig(config, "PD_FilterUndertones");
			filterUndertones =
				readBooleanConfig(config, "PD_FilterUndertones");
			checkBounds =
				readBooleanConfig(config, "PD_CheckBounds");
			highFreqClip =
				readIntConfig(config, "PD_HighFreqClip");
			lowFreqClip =
				readIntConfig(config, "PD_LowFreqClip");
			compression =
				readBooleanConfig(config, "PD_Compression");
			// Reapplied because the queue was just recreated, so the log streams for the current
			// mode are opened on it.
			setMode(mode);
		}
		catch (Exception e) {
			notifyLog(e.getMessage());
			return false;
		}
		logConfig();
		return true;
	}
	
	/**
	 * Called after each successful load and whenever a debug log is attached.
	 */
	private void logConfig() {
		if (debugLog != null) {
			debugLog.putInt("PD_UseGainAdjust", gainShift);
			debugLog.putInt("PD_AmplitudeTrigger", amplitudeTrigger);
			debugLog.putInt("PD_UsePreFilter", usePreFilter);
			debugLog.putInt("PD_UsePostFilter", usePostFilter);
			debugLog.putInt("PD_AcceptablePeriodDiff", acceptablePeriodDiff);
			debugLog.putInt("PD_AcceptablePeriodCount", acceptablePeriodCount);
			debugLog.putBoolean("PD_FilterOvertones", filterOvertones);
			debugLog.putBoolean("PD_FilterUndertones", filterUndertones);
			debugLog.putBoolean("PD_BestCorrelationStart1",
				useFirstCorrelationStart);
			debugLog.putInt("PD_BestCorrelationStart2", 
				correlationStartPercent);
			debugLog.putInt("PD_TransformThreshold", transformThreshold);
			debugLog.putInt("PD_MaximaThreshold", maximaThreshold);
			debugLog.putInt("PD_MaximaWindow", maximaWindow);
			debugLog.putInt("PD_MaximaDelta", maximaDelta);
			debugLog.putBoolean("PD_CheckBounds", checkBounds);
			debugLog.putInt("PD_HighFreqClip", highFreqClip);
			debugLog.putInt("PD_LowFreqClip", lowFreqClip);
			debugLog.putBoolean("PD_Compression", compression);
		}
	}
	
	/**
	 * Prints and broadcasts each transition through `onValueAdded`; `run` calls this from the
	 * detector thread without the monitor.
	 */
	private void setState(int state) {
		this.state = state;
		System.out.println("PitchDetection state: "+describeState());
		notifyStateChanged();
	}
	
	/**
	 * Accept incoming sample array and store it in a sample buffer.
	 * Use compression if flag is set.
	 * 
	 * @param audioPacket incoming audio packet
	 * @return true if the buffer is ready for analysis
	 */
	private boolean acceptSamples(AudioPacket audioPacket) {
		// A null poll result yields no analysis; in record mode it also trips the watchdog.
		if (audioPacket == null) {
			if (mode == modeRecord) notifyWatchdogTripped();
			return false;
		}
		if (sampleBuffer.length != audioPacket.getSamples().length) {
			// Resize input buffer
			sampleBuffer = new short[audioPacket.getSamples().length];
		}
		sampleRate = audioPacket.getFormat().getSampleRate();
		// Keeps every other input sample, halving the effective rate. Example: two 1024-sample
		// packets each yield 512 samples, filling indices 0-511 and then 512-1023, and only the
		// second packet triggers analysis.
		if (compression) {
			sampleRate = sampleRate / 2d;
			short[] inputAudio = audioPacket.getSamples();
			// Post-increment, so the count before this packet decides the half: the first, third
			// and later odd-numbered packets fill the front.
			boolean first = sampleCount++ % 2 == 0;
			int i = first ? 0 : sampleBuffer.length / 2;
			for (int k=0; k < inputAudio.length; k=k + 2) {
				sampleBuffer[i++] = inputAudio[k];
			}
			if (first) {
				// Wait for the second half of the buffer before analysis
				timestamp = audioPacket.getTimestamp();
				return false;
			}
			return true;
		}
		// Copies `sampleBuffer.length` samples, which equals the packet length after the resize
		// above.
		System.arraycopy(audioPacket.getSamples(), 0,
			sampleBuffer, 0, sampleBuffer.length);
		timestamp = audioPacket.getTimestamp();
		return true;
	}
	
	/**
	 * Analyze incoming sample packet.
	 * 
	 * @param audioPacket incoming audio packet
	 */
	private void analyzePacket(AudioPacket audioPacket) {
		int	measurement = 0;
		if (!acceptSamples(audioPacket)) return;
		if (debugLog != null)
			debugLog.incrementCount("Total samples processed");
		// Analysis continues only when the lowest sample after gain and smoothing is at or below
		// PD_AmplitudeTrigger. The reported amplitude is the magnitude of the lowest sample taken
		// before gain. A tracker value of -1 disables `looksLikeOvertones`.
		if (periodTracker != null) {
			periodTracker.seek(timestamp);
			periodMax = periodTracker.getCurrentStartValue();
			periodMin = periodTracker.getCurrentEndValue();
			if (compression) {
				periodMax = 2 * periodMax;
				periodMin = 2 * periodMin;
			}
		}
		else {
			periodMax = -1;
			periodMin = -1;
		}

		// Make note of sample range, amplitude measurement is the lowest sample
		measurement = Math.abs(minSample(sampleBuffer));

		// Adjust for audio level
		if (gainShift > 0) applyGainShift(sampleBuffer);
		else if (gainShift < 0) applyAgc(sampleBuffer);

		// Dumb low pass filter
		for (int i=0; i < usePreFilter; i++) smoothSamples(sampleBuffer);

		// Discard if quiet
		if (minSample(sampleBuffer) <= amplitudeTrigger) {
		
			int[] periods = computeDifferences(sampleBuffer);
		
			// Each pass is a three-point moving average; PD_UsePostFilter sets the number of
			// passes.
			for (int i=0; i < usePostFilter; i++) smoothPeriods(periods);
			
			Range peakRange = findPeakRange(periods);
			int[] maxima = findMaxima(peakRange, periods);
			
			// Fewer than two minima give no frequency, so one more smoothing pass is tried;
			// `findMaxima` may already have rescaled `periods` in place, so this pass smooths the
			// scaled curve.
			if (maxima.length < 2) {
				smoothPeriods(periods);
				peakRange = findPeakRange(periods);
				maxima = findMaxima(peakRange, periods);
			}

			// Get rid of onset echoes
			maxima = removeEchoes(dropFirstBounce(maxima));
		
			// Identify overtones and undertones
			if (looksLikeOvertones(maxima)) {
				// Undertones are inserted before overtone merging, so the merge sees the added
				// positions.
				if (filterUndertones) maxima = addUndertones(maxima);
				if (filterOvertones) maxima = filterOvertoneBounces(maxima);
			}
		
			// Test for reliability of maxima differences
			Range reliabilityRange = bounceRange(maxima);
			// The result is a SampleStats kind: NONE, PRIMARY for poor or SECONDARY for good,
			// following `rateReliability`'s log labels.
			int reliability = rateReliability(reliabilityRange, maxima);
		
			// Calculate actual detected frequency
			double frequency =
				computeFrequency(maxima, audioPacket);
		
			// If frequency is out of bounds then the measurement is invalid
			if (checkBounds && !isInBounds(frequency)) {
				// An out-of-bounds frequency keeps its value but is marked KIND_NONE; a zero
				// frequency, where no period was found, is not counted.
				reliability = SampleStats.KIND_NONE;
				if (debugLog != null && frequency != 0d) {
					debugLog.incrementCount(
						"Out of bounds (NOT_RELIABLE)");
				}
			}
		
			// Notify pitch update listeners
			notifyResult(frequency,
				measurement, timestamp, audioPacket.getSpeed(), reliability);
		}
		else {
			// A quiet buffer still produces a result, with zero pitch and zero amplitude.
			if (debugLog != null) debugLog.incrementCount(
				"Below PD_AmplitudeTrigger");
			// No pitch detection for this sample
			notifyResult(0, 0, timestamp, audioPacket.getSpeed(),
				SampleStats.KIND_NONE);
		}
	}	
	
	/**
	 * Chooses a left shift from the peak magnitude. Example: a peak of 800 falls below 1023 and
	 * gets 3 bits, becoming 6400; peaks of 4095 or more are unchanged. The method returns early
	 * when the peak is below the trigger's magnitude.
	 */
	private void applyAgc(short[] samples) {
		Range range = sampleRange(samples);
		int maxAmp = Math.max(range.max, Math.abs(range.min));
		if (maxAmp < Math.abs(amplitudeTrigger)) return;  // Don't waste time
		int length = samples.length;
		int bshift = 0;
		if (maxAmp < 511) bshift = 4;
		else if (maxAmp < 1023) bshift = 3;
		else if (maxAmp < 2047) bshift = 2;
		else if (maxAmp < 4095) bshift = 1;
		for (int i=0; i < length; i++) samples[i] = (short)(samples[i] << bshift);
		if (debugLog != null)
			debugLog.incrementCount("AGC: "+bshift+" bit shift left");
	}
	
	/**
	 * Multiplies by 2 to the power `gainShift`; the short cast wraps results beyond 16 bits.
	 */
	private void applyGainShift(short[] samples) {
		if (gainShift <= 0) return; // Not used
		int length = samples.length;
		for (int i=0; i < length; i++) 
			samples[i] = (short)(samples[i] << gainShift);
	}
	
	/**
	 * Works in place from left to right, so each average uses the already smoothed left neighbour;
	 * the first and last samples are unchanged, and `shortValue` truncates toward zero.
	 */
	private void smoothSamples(short[] samples) {
		int length = samples.length - 1;
		for (int i=1; i < length; i++) {
			double smooth = (samples[i - 1] + samples[i] + samples[i + 1])/3.;
			samples[i] = new Double(smooth).shortValue();
		}
	}	
	
	/**
	 * Same in-place three-point average as `smoothSamples`, on the difference curve.
	 */
	private void smoothPeriods(int[] periods) {
		int length = periods.length - 1;
		for (int i=1; i < length; i++) {
			double smooth = (periods[i - 1] + periods[i] + periods[i + 1])/3.;
			periods[i] = new Double(smooth).intValue();
		}
	}
	
	/**
	 * The scan starts at index 1, so sample 0 is ignored, and an array of length 0 or 1 yields
	 * Short.MAX_VALUE.
	 */
	private int minSample(short[] samples) {
		int minimum = Short.MAX_VALUE;
		int length = samples.length;
		for (int i=1; i < length; i++)
			minimum = Math.min(samples[i], minimum);
		return minimum;
	}
	
	/**
	 * Also scans from index 1; for fewer than two samples it returns max Short.MIN_VALUE and min
	 * Short.MAX_VALUE.
	 */
	private Range sampleRange(short[] samples) {
		int minimum = Short.MAX_VALUE;
		int maximum = Short.MIN_VALUE;
		int length = samples.length;
		for (int i=1; i < length; i++) {
			short value = samples[i];
			minimum = Math.min(value, minimum);
			maximum = Math.max(value, maximum);
		}
		return new Range(maximum, minimum);
	}	
	
	/**
	 * Identifies the lowest sample within the correlation start window.
	 * Uses the period tracker when it is set.
	 * 
	 * @return index where the correlation starts
	 */
	private int findStartOffset(short[] samples) {
		// Returns 0 when neither start mode is configured. Otherwise it returns the earliest
		// lowest sample in [0, `startFrom`), where `startFrom` is `sampleRate` over the tracker
		// midpoint in tracker mode, or a percentage of the buffer, capped at length - 2 *
		// `corrBandWidth`. Example: 1024 samples at 25 percent with a band of 100 gives 256, under
		// the cap of 824.
		if (!useFirstCorrelationStart && correlationStartPercent == -1)
			return 0;
		int limit = samples.length - corrBandWidth * 2;
		int startFrom = 0;
		if (useFirstCorrelationStart && periodTracker != null) {
			double avg = (periodMax + periodMin) / 2.;
			startFrom = new Double(sampleRate / avg).intValue();
		}
		else {
			if (correlationStartPercent == -1) return 0;
			startFrom = 
				samples.length * correlationStartPercent / 100;
		}
		startFrom = Math.min(startFrom, limit);
		int startAt = 0;
		short minValue = Short.MAX_VALUE;
		for (int i=0; i < startFrom; i++) {
			if (samples[i] < minValue) {
				startAt = i;
				minValue = samples[i];
			}
		}
		return startAt;
	}
	
	/**
	 * For each lag i from the start offset up to length - `corrBandWidth`, sums |samples[k] -
	 * samples[k+i]| over the first `corrBandWidth` samples, so low sums mark lags where the
	 * waveform repeats. Entries are stored at i - startAt, so later positions are relative to the
	 * start offset.
	 */
	private int[] computeDifferences(short[] samples) {
		int startAt = findStartOffset(samples);
		int stopAt = samples.length - corrBandWidth;
		int periods[] = new int[stopAt - startAt];
		int p = 0;
		for (int i=startAt; i < stopAt; i++) {
			int corr = 0;
			for (int k=0; k < corrBandWidth; k++)
				corr += Math.abs(samples[k] - samples[k + i]);
			periods[p++] = corr;
		}
		return periods;
	}
	
	/**
	 * The min ignores zeros, so a zero-lag entry does not set it; if no entry is positive, min
	 * stays Integer.MAX_VALUE and max stays 0.
	 */
	private Range findPeakRange(int[] periods) {
		int maxPeak = 0;
		int minPeak = Integer.MAX_VALUE;
		for (int i=0; i < periods.length; i++) {
			if (periods[i] > maxPeak) maxPeak = periods[i];
			if (periods[i] < minPeak && periods[i] > 0) minPeak = periods[i];
		}
		return new Range(maxPeak, minPeak);
	}
	
	/**
	 * Converts difference array to maxima array.
	 * Scales the difference array in place.
	 * 
	 * @return array of indices to difference values with a local minimum
	 */
	private int[] findMaxima(Range peakRange, int[] periods) {
		Vector maxima = new Vector();
		double scaling = (peakRange.max - peakRange.min);
		// Rescales each value to 150 * (value - min) / (max - min); for example, min 1000, max
		// 4000 and value 2500 give 75. A value equal to its predecessor is raised by one.
		if (peakRange.max > transformThreshold &&
			scaling != 0
		) {
			int previous = Short.MAX_VALUE;
			int threshold = 10;
			for (int i=0; i < periods.length; i++) {
				double scaling2 = 150. * (double)(periods[i]-peakRange.min);
				// Limit top amplitude to 150 & scale first
				double scaled = scaling2 / scaling;
				int next = new Double(scaled).intValue();
				if (next == previous) next++; // Prevents two equal points
				periods[i] = next;
				previous = next;
			}
			// A position counts as a minimum when it is below its left neighbour, no higher than
			// its right neighbour, and more than `maximaDelta` below both points `maximaWindow`
			// away. It must also be below `maximaThreshold` plus the last accepted minimum's
			// value, or plus 10 before the first.
			for (int i=maximaWindow; i < periods.length - maximaWindow; i++) {
				if (periods[i] >= maximaThreshold + threshold) continue;
				if (	periods[i] < periods[i - 1] &&
					periods[i] < periods[i - maximaWindow] - maximaDelta &&
					periods[i] <= periods[i + 1] &&
					periods[i] < periods[i + maximaWindow] - maximaDelta
				) {
					threshold = periods[i];
					maxima.addElement(new Integer(i));
				}
			}
		}
		else if (debugLog != null) {
			if (scaling == 0) 
				debugLog.incrementCount("Correlation flat lined");
			else debugLog.incrementCount("Correlation too low "+
				"(below MaximaThreshold)");
		}
		int[] array = new int[maxima.size()];
		for (int i=0; i < array.length; i++)
			array[i] = ((Integer)maxima.elementAt(i)).intValue();
		return array;
	}
	
	/**
	 * Returns the largest and smallest gap between consecutive positions; with fewer than two
	 * positions it returns max 0 and min Short.MAX_VALUE.
	 */
	private Range bounceRange(int[] bounces) {
		int min = Short.MAX_VALUE;
		int max = 0;
		int length = bounces.length - 1;
		for (int i=0; i < length; i++) {
			int value = bounces[i + 1] - bounces[i];
			min = Math.min(min, value);
			max = Math.max(max, value);
		}
		return new Range(max, min);
	}
	
	private int[] dropFirstBounce(int[] bounces) {
		int length = bounces.length;
		// Cannot drop first bounce without several more
		if (length < 3) return bounces;
		// Example: positions 10, 100 and 120 give gaps of 90 and 20; 90 exceeds 60, so position 10
		// is dropped.
		int firstDiff = bounces[1] - bounces[0];
		int secondDiff = bounces[2] - bounces[1];
		// 1st bounce looks like it could be noise
		if (firstDiff > secondDiff * 3) {
			int[] dropped = new int[length - 1];
			for (int i=1; i < length; i++)
				dropped[i - 1] = bounces[i];
			if (debugLog != null)
				debugLog.incrementCount("Threw out 1st bounce");
			return dropped;
		}
		return bounces;
	}
	
	private int[] removeEchoes(int[] bounces) {
		// Compares each position with the previous input position, not the previous kept one, so
		// in 10, 13, 16 both 13 and 16 are removed.
		if (bounces.length < 2) return bounces;
		Vector v = new Vector();
		v.addElement(new Integer(bounces[0]));
		for (int i=1; i < bounces.length; i++) {
			if (bounces[i] - bounces[i - 1] > 5)
				v.addElement(new Integer(bounces[i]));
		}
		if (debugLog != null && v.size() != bounces.length)
			debugLog.incrementCount("Bounce echo");
		int[] echoEliminated = new int[v.size()];
		for (int i=0; i < echoEliminated.length; i++)
			echoEliminated[i] = ((Integer)v.elementAt(i)).intValue();
		return echoEliminated;
	}
	
	private boolean looksLikeOvertones(int[] bounces) {
		// With an enabled filter and positive tracker values, counts the gaps inside [`sampleRate`
		// / `periodMax` - 1, `sampleRate` / `periodMin` + 1] and needs two of them. Example: rate
		// 8000 with values 200 and 100 gives the window 39 to 81.
		if (!filterOvertones && !filterUndertones) return false;
		if (periodTracker == null) return false;
		if (periodMax <= 0) return false;
		if (periodMin <= 0) return false;
		if (bounces.length < 2) return false;
		int maxDiff = new Double(sampleRate / periodMin).intValue() + 1;
		int minDiff = new Double(sampleRate / periodMax).intValue() - 1;
		int count = 0;
		for (int i=1; i < bounces.length; i++) {
			int diff = bounces[i] - bounces[i - 1];
			if (diff > maxDiff || diff < minDiff) continue;
			count++;
		}
		if (count < 2) return false; // No sure overtones found
		return true;
	}
	
	// Eliminate a peak by combining two one at a time
	private int[] mergeBounces(int[] bounces, int maxDiff, int minDiff) {
		// Replaces a gap and its successor with their sum when the sum lies inside [`minDiff`,
		// `maxDiff`], skipping the successor; other gaps pass through. Example: with window 39-81,
		// gaps 20, 21 and 60 become 41 and 60. The last gap has no successor, so its sum stays -1.
		int[] merged = new int[bounces.length];
		int b = 0;
		for (int i=0; i < bounces.length; i++) {
			int nextBounce = -1;
			if (i < bounces.length - 1)
				nextBounce = bounces[i] + bounces[i + 1];
			if (nextBounce > maxDiff || nextBounce < minDiff) {
				merged[b++] = bounces[i];
			}
			else {
				merged[b++] = nextBounce;
				i++; // jump ahead
			}
		}
		int[] shortEnough = new int[b];
		for (int i=0; i < b; i++) shortEnough[i] = merged[i];
		return shortEnough;
	}
	
	/**
	 * Called only after `looksLikeOvertones` found at least two positions. Running sums from
	 * `bounces[0]` rebuild the positions, and merging preserves the total, so the last position is
	 * unchanged while the count drops, which lowers the computed frequency.
	 */
	private int[] filterOvertoneBounces(int[] bounces) {
		int length = bounces.length;
		int maxDiff = new Double(sampleRate / periodMin).intValue() + 1;
		int minDiff = new Double(sampleRate / periodMax).intValue() - 1;
		
		// Convert bounce array to a series of triangles
		int[] triangles = new int[length - 1];
		for (int i=0; i < triangles.length; i++)
			triangles[i] = bounces[i + 1] - bounces[i];
		
		// Merge at half the expected period
		triangles = mergeBounces(triangles, maxDiff / 2, minDiff / 2);
		// Merge at the expected period
		triangles = mergeBounces(triangles, maxDiff, minDiff);
		
		if (debugLog != null && triangles.length != length - 1)
			debugLog.incrementCount("Overtones");
			
		// Convert triangles array back to bounce array
		int[] full = new int[triangles.length + 1];
		full[0] = bounces[0];
		for (int i=1; i < full.length; i++)
			full[i] = full[i - 1] + triangles[i - 1];
		
		return full;
	}	
	
	/**
	 * The expected window is doubled: a gap inside it gets its midpoint inserted, and a gap inside
	 * the window times 1.5 gets two evenly spaced points. Example: 39-81 becomes 78-162 and
	 * 117-243, and a gap of 90 gains a point 45 in. Gaps of 117-162 take the first branch.
	 */
	private int[] addUndertones(int[] bounces) {
		int length = bounces.length;
		int maxDiff = new Double(sampleRate/periodMin).intValue() + 1;
		int minDiff = new Double(sampleRate/periodMax).intValue() - 1;
		maxDiff = maxDiff * 2; // Twice the expected period
		minDiff = minDiff * 2; // Twice the expected period
		int maxDiff3 = maxDiff * 3 / 2;
		int minDiff3 = minDiff * 3 / 2;
		Vector v = new Vector();
		v.addElement(new Integer(bounces[0]));
		// Check for possible undertones
		for (int i=1; i < length; i++) {
			int diff = bounces[i] - bounces[i - 1];
			if (diff <= maxDiff && diff >= minDiff) { // Twice original freq
				if (debugLog != null)
					debugLog.incrementCount("Undertones (1/2 freq)");
				v.addElement(new Integer(bounces[i - 1] + diff / 2));
			}
			else if (diff <= maxDiff3 && diff >= minDiff3) { // Thrice orig freq
				if (debugLog != null)
					debugLog.incrementCount("Undertones (1/3 freq)");
				v.addElement(new Integer(bounces[i - 1] + diff / 3));
				v.addElement(new Integer(bounces[i - 1] + (diff/3)*2));
			}
			v.addElement(new Integer(bounces[i]));
		}
		// Rebuild array
		int[] bouncesPlusUnderTones = new int[v.size()];
		for (int i=0; i < bouncesPlusUnderTones.length; i++)
			bouncesPlusUnderTones[i] = ((Integer)(v.elementAt(i))).intValue();
		return bouncesPlusUnderTones;
	}
	
	/**
	 * Rates reliability of measurement based on range of
	 * bounce differences and the number of bounces.
	 * Requires bounceRange to be run first.
	 * 
	 * @return reliability of sample as described in SampleStats.
	 */
	private int rateReliability(Range range, int[] bounces) {
		// Checks run in order: zero or one position gives NONE; up to PD_AcceptablePeriodCount
		// positions give PRIMARY; any position equal to 0 gives NONE; a gap spread above
		// PD_AcceptablePeriodDiff percent of the smallest gap gives PRIMARY; otherwise SECONDARY.
		// Example: gaps 40-46 at 10 percent have a spread of 6 > 4.0, giving PRIMARY.
		int count = bounces.length;
		if (count == 0) {
			if (debugLog != null)
				debugLog.incrementCount("No bounces (NOT_RELIABLE)");
			return SampleStats.KIND_NONE;
		}
		if (count <= 1) {
			if (debugLog != null)
				debugLog.incrementCount("One bounce (NOT_RELIABLE)");
			return SampleStats.KIND_NONE;
		}
		if (count <= acceptablePeriodCount) {
			if (debugLog != null)
				debugLog.incrementCount(
					"Bounces below PD_AcceptablePeriodCount (POOR_RELIABILITY)");
			return SampleStats.KIND_PRIMARY;
		}
		for (int i=0; i < bounces.length; i++) {
			if (bounces[i] == 0) {
				if (debugLog != null)
					debugLog.incrementCount(
						"Bounces with zero value (NOT_RELIABLE)");
				return SampleStats.KIND_NONE;
			}
		}
		int diff = range.max - range.min;
		double scaling = (acceptablePeriodDiff / 100.);
		double thres = ((double)range.min) * scaling;
		if (diff > thres) {
			if (debugLog != null)
				debugLog.incrementCount(
					"Bounce differences exceed PD_AcceptablePeriodDiff "+
					"(POOR_RELIABILITY)");
			return SampleStats.KIND_PRIMARY;
		}
		if (debugLog != null) 
			debugLog.incrementCount("Bounces good (GOOD_RELIABILITY)");
		return SampleStats.KIND_SECONDARY;
	}
	
	/**
	 * The clip band applies first, then the range from `setFrequencyRange`: both zero disables
	 * that range, and a zero max checks only the minimum.
	 */
	private boolean isInBounds(double frequency) {
		boolean outOfBounds =
			frequency < lowFreqClip |
			frequency > highFreqClip;
		if (outOfBounds) return false;
		if (maxFrequency == 0 && minFrequency == 0) return true;
		if (maxFrequency == 0) { // Only a minimum is set
			if (frequency >= minFrequency) return true;
			return false;
		}
		if (frequency <= maxFrequency && frequency >= minFrequency)
			return true;
		return false;
	}	
	
	private double computeFrequency(int[] bounces, AudioPacket audioPacket) {
		// Frequency is `sampleRate` divided by the average gap, span / (count - 1). Example:
		// positions 0, 40, 80 and 120 at 8000 Hz give 40 samples and 200 Hz. The start offset
		// cancels out in the span.
		int count = bounces.length;
		if (count <= 1) return 0;
		double averageBounceMax = (bounces[count - 1] - bounces[0]);
		double periodLength = averageBounceMax / (double)(count - 1);
		double frequency = sampleRate / periodLength;
		return frequency;
	}
	
	/**
	 * Start Pitch Detection Thread 
	 */
	public synchronized void start() {
		// Does nothing unless fully stopped, so a stopping thread must finish first; a failed load
		// leaves the state stopped. The state becomes running before the thread starts, so `run`'s
		// loop condition holds on entry.
		if (state != stateStopped) return;
		if (!loadConfig()) return;
		stopPending = false; // Reset flag
		thread = new Thread(this);
		thread.setName("PitchDetector");
		setState(stateRunning);
		thread.start();
	}
	
	/**
	 * Indicate to Pitch Detection Thread that it should end.
	 */
	public synchronized void stopNow() {
		// Only changes state. `run` notices on its next pass, within about 100 ms when idle, then
		// drains queued packets unless `stopPending` is already set.
		if (isRunning()) setState(stateStopping);
	}
	
	/**
	 * True discards queued packets on exit; false lets `run` analyse them first.
	 */
	public synchronized void setStopping(boolean flag) {
		if (flag) requestStop();
		else stopNow();
	}
	
	public synchronized void requestStop() {
		stopPending = true; // Don't process remaining packets
		if (isRunning()) setState(stateStopping);
	}
	
	/**
	 * Also false once `run` has cleared `thread`.
	 */
	public boolean isRunning() {
		if (state == stateRunning && thread != null)
			return true;
		return false;
	}
	
	public boolean isStopPending() {
		return stopPending;
	}	
	
	/**
	 * Pitch Detection thread loop.
	 */
	public void run() {
		// Sleeps 100 ms while the queue is empty. In record mode, a closed input stream trips the
		// watchdog. Once the loop ends, `queuePacket` rejects new packets because the state is no
		// longer running.
		while (isRunning()) {
			if (packetQueue.isEmpty()) {
				try {
					Thread.sleep(100);
				}
				catch (Exception e) {
				}
			}
			else {
				analyzePacket((AudioPacket)packetQueue.poll());
			}
			if (mode == modeRecord &&
				!packetQueue.isInputOpen())
					notifyWatchdogTripped();
		}
		if (!stopPending) { // Clear remaining packets from the queue
			while (!packetQueue.isEmpty()) {
				analyzePacket((AudioPacket)packetQueue.poll());
			}
		}
		// Cleared before the stopped state is published, so a later `start` creates a new thread.
		thread = null;
		setState(stateStopped);
	}
	
	/**
	 * @param maxFrequency upper frequency bound, 0 for none
	 * @param minFrequency lower frequency bound
	 */
	public void setFrequencyRange(double maxFrequency, double minFrequency) {
		// Used only by `isInBounds`, which runs only when PD_CheckBounds is set.
		this.maxFrequency = maxFrequency;
		this.minFrequency = minFrequency;
	}
	
	/**
	 * Sets the config override and reloads the config.
	 */
	public void setConfigOverride(ConfigOverride configOverride) {
		// Listeners hear `onValueUpdated` only when the reload succeeds; a failure is reported
		// through `notifyLog` instead.
		this.configOverride = configOverride;
		if (loadConfig()) notifyConfigLoaded();
	}
	
	/**
	 * Queue a packet for analysis.
	 */
	public void queuePacket(AudioPacket audioPacket) {
		// Packets offered while not running are ignored without notice; a rejected offer is
		// reported through `notifyLog`.
		if (isRunning()) {
			if (!packetQueue.offer(audioPacket))
				notifyLog("AudioPacketQueue overflow in PitchDetector.");
		}
	}
	
	/**
	 * Stored even before the queue exists, because `loadConfig` reapplies it. Existing streams are
	 * closed first, so switching to `modeOff` just closes them.
	 */
	public void setMode(int mode) {
		this.mode = mode;
		if (packetQueue == null) return;
		packetQueue.closeStreams();
		if (mode == modeLogPackets)
			packetQueue.openOutputFile("audioPackets.log");
		if (mode == modeRecord)
			packetQueue.openInputFile("audioPackets.log");
	}
	
	public int getMode() {
		return mode;
	}	

	/**
	 * Log checkpoints for debugging
	 */
	public void setDebugLog(DebugLog debugLog) {
		// Records a Started timestamp and copies the current settings into the new log.
		this.debugLog = debugLog;
		if (debugLog != null) debugLog.recordTimestamp("Started");
		logConfig();
	}

	/**
	 * Sets period detector for additional constraints on spectral
	 * periodicity.
	 * 
	 * @param periodTracker tracker for spectral periodicity
	 */
	public void setPeriodTracker(TimeIndex periodTracker) {
		this.periodTracker = periodTracker;
	}

	/**
	 * @return number of buffered packets on the incoming queue
	 */
	public int getQueuedPackets() {
		if (packetQueue == null) return 0;
		return packetQueue.size();
	}

	/**
	 * Describes the Pitch Detection state.
	 * 
	 * @return a concise but detailed message describing the Pitch Detection state
	 */
	public String describeState() {
		if(state == stateStopped) return "STATE_STOPPED";
		if(state == stateRunning) return "STATE_RUNNING";
		if(state == stateStopping) return "STATE_STOPPING";
		return "?";
	}

	/**
	 * Each event type uses a different listener callback: `onValueUpdated` for configuration,
	 * `onValueAdded` for state, `onValueChanged` for log text, `onValueRemoved` for results and
	 * `onReset` for the watchdog.
	 */
	private void notifyConfigLoaded() {
		ValueHolder holder = new ValueHolder(configOverride);
		for(int i=0; i < listeners.size(); i++)
			((ValueListener)listeners.elementAt(i)).onValueUpdated(holder);
	}

	private void notifyStateChanged() {
		ValueHolder holder = new ValueHolder(state);
		for(int i=0; i < listeners.size(); i++)
			((ValueListener)listeners.elementAt(i)).onValueAdded(holder);
	}

	private void notifyLog(String msg) {
		ValueHolder holder = new ValueHolder(msg);
		for(int i=0; i < listeners.size(); i++)
			((ValueListener)listeners.elementAt(i)).onValueChanged(holder);
	}

	private void notifyResult(double pitch, int amplitude, long timestamp,
	double doppler, int kind) {
		SampleStats stats = new SampleStats(
			pitch, amplitude, timestamp, doppler, kind);
		// The tracker's current values are attached as read, without the doubling applied under
		// compression.
		if (periodTracker != null)
			stats.setRange(periodTracker.getCurrentStartValue(),
				           periodTracker.getCurrentEndValue());
		ValueHolder holder = new ValueHolder(stats);
		for(int i=0; i < listeners.size(); i++)
			((ValueListener)listeners.elementAt(i)).onValueRemoved(holder);
	}

	private void notifyWatchdogTripped() {
		if (dumped) return;
		dumped = true;
		for(int i=0; i < listeners.size(); i++)
			((ValueListener)listeners.elementAt(i)).onReset();
	}

	public void addListener(ValueListener listener) {
		// The Vector accepts duplicates, so a listener added twice is notified twice.
		listeners.add(listener);
	}

	public void removeListener(ValueListener listener) {
		listeners.remove(listener);
	}
}
