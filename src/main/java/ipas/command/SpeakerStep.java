/*
 * Stores, from one script line, which of three MIDI roles are selected, disabled, flashing or
 * hidden, and applies the selection to the player when started. Each of the Select, Disable, Flash
 * and Hide options is searched for BENCHMARK, ACCOMPANIMENT and CLICKS, giving a has-flag plus one
 * flag per role. The query methods map a role constant to its flag. Start writes the three
 * selections into the player, then stops and advances at once.
 */
package ipas.command;

import app.midi.MidiSong;
import app.midi.ScoreTracker;

/**
Defines which lesson audio parts (benchmark, accompaniment, clicks)
are selected, disabled, flashing or hidden.
*/
public class SpeakerStep extends CommandBase {

	public static String KEYWORD = "SPEAKER";

	private ScoreTracker score;

	/**
	 * Cleared at the end of the first start; when reset is false, this limits the script's Select
	 * values to that first run.
	 */
	private boolean firstRun = true;
	private boolean visible = true;
	private boolean reset = true;

	private boolean selectBenchmark;
	private boolean selectAccompaniment;
	private boolean selectClicks;
	private boolean hasSelect;

	private boolean disableBenchmark;
	private boolean disableAccompaniment;
	private boolean disableClicks;
	private boolean hasDisable;

	private boolean flashBenchmark;
	private boolean flashAccompaniment;
	private boolean flashClicks;
	private boolean hasFlash;

	private boolean hideBenchmark;
	private boolean hideAccompaniment;
	private boolean hideClicks;
	private boolean hasHide;


	/**
	Constructor.
	@param params  TrackParams
	*/
	public SpeakerStep (TrackParams params) {
		super(params, KEYWORD);

		visible = !params.getSub().toUpperCase().startsWith("HIDDEN");
		reset = params.hasOption("Reset");

		score = getFlow().getMidiPlayer();

		// Case is folded and the list is searched by substring, so any separator works, as in
		// Select=Benchmark,Clicks.
		String speakers = params.getString("Select", "").toUpperCase();
		hasSelect = speakers.length() > 0;
		selectBenchmark = speakers.indexOf("BENCHMARK") != -1;
		selectAccompaniment = speakers.indexOf("ACCOMPANIMENT") != -1;
		selectClicks = speakers.indexOf("CLICKS") != -1;

		speakers = params.getString("Disable", "").toUpperCase();
		hasDisable = speakers.length() > 0;
		disableBenchmark = speakers.indexOf("BENCHMARK") != -1;
		disableAccompaniment = speakers.indexOf("ACCOMPANIMENT") != -1;
		disableClicks = speakers.indexOf("CLICKS") != -1;

		speakers = params.getString("Flash", "").toUpperCase();
		hasFlash = speakers.length() > 0;
		flashBenchmark = speakers.indexOf("BENCHMARK") != -1;
		flashAccompaniment = speakers.indexOf("ACCOMPANIMENT") != -1;
		flashClicks = speakers.indexOf("CLICKS") != -1;

		speakers = params.getString("Hide", "").toUpperCase();
		hasHide = speakers.length() > 0;
		hideBenchmark = speakers.indexOf("BENCHMARK") != -1;
		hideAccompaniment = speakers.indexOf("ACCOMPANIMENT") != -1;
		hideClicks = speakers.indexOf("CLICKS") != -1;

		// These overrides matter only when a Select option was given, since isSelected ignores the
		// flags while hasSelect is false.
		if (getFlow().getTestReporter().hasAnyRestriction()) {
			selectAccompaniment = false;
			selectClicks = false;
			selectBenchmark = true;
		}

	}


	public boolean isVisible() {
		return visible;
	}


	/**
	Return whether the part is selected.
	@param speaker  int
	@return         boolean
	*/
	public boolean isSelected (int speaker) {
		if ( !hasSelect)
			return score.isRoleEnabled(speaker);
		// Example: Select=Benchmark with no Reset option turns the benchmark on and the other two
		// roles off on the first start. Later starts return the player's current state unchanged.
		if (reset | firstRun) {
			if (speaker == MidiSong.roleSelected)
				return selectBenchmark;
			if (speaker == MidiSong.roleOther)
				return selectAccompaniment;
			if (speaker == MidiSong.roleClick)
				return selectClicks;
		}
		return score.isRoleEnabled(speaker);
	}


	public boolean isNotDisabled (int speaker) {
		// With no Disable option every role counts as enabled; with one, any role constant other
		// than the three returns false.
		if ( !hasDisable)  return true;
		if (speaker == MidiSong.roleSelected)
			return !disableBenchmark;
		if (speaker == MidiSong.roleOther)
			return !disableAccompaniment;
		if (speaker == MidiSong.roleClick)
			return !disableClicks;
		return false;
	}


	/**
	Return whether the part flashes.
	@param speaker  int
	@return         boolean
	*/
	public boolean isFlashing (int speaker) {
		if ( !hasFlash)  return false;
		if (speaker == MidiSong.roleSelected)
			return flashBenchmark;
		if (speaker == MidiSong.roleOther)
			return flashAccompaniment;
		if (speaker == MidiSong.roleClick)
			return flashClicks;
		return false;
	}


	/**
	Return whether the part is hidden.
	@param speaker  int
	@return         boolean
	*/
	public boolean isHidden (int speaker) {
		if ( !hasHide)  return false;
		if (speaker == MidiSong.roleSelected)
			return hideBenchmark;
		if (speaker == MidiSong.roleOther)
			return hideAccompaniment;
		if (speaker == MidiSong.roleClick)
			return hideClicks;
		return false;
	}


	/**
	Reset the selected performers to the script defined value.
	*/
	@Override
	public synchronized void start() {
		if (isActive())
			return;

		// The dispatcher is told of this step before the roles change.
		getDispatcher().gotoStep(this);

		score.setRole(MidiSong.roleSelected, isSelected(MidiSong.roleSelected));
		score.setRole(MidiSong.roleOther, isSelected(MidiSong.roleOther));
		score.setRole(MidiSong.roleClick, isSelected(MidiSong.roleClick));
		// Set only after all three roles are read, because isSelected checks firstRun for each of
		// them.
		firstRun = false;
		super.start();
		stop(); // immediately return to the calling script program
		advance();
	}


}
