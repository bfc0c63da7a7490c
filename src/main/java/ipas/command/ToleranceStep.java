package ipas.command;

import app.audio.ConfigOverride;
import school.gradebook.GradingRules;
import ipas.licensing.NoteProcessor;
import ipas.licensing.PropertyStore;

/**
Sets the pitch, attack and release tolerances.
The values given in the script may be replaced by, or scaled as a
percentage by, the tolerance settings stored in the session.
*/
public class ToleranceStep extends CommandBase {

	public static String KEYWORD = "TOLERANCE";

	private NoteProcessor scorer; // analysis engine

	/**
	 * Defaults used when the script omits Pitch, Attack or Release.
	 */
	private int pitchTolerance = 20;
	private int attackTolerance = 250;
	private int releaseTolerance = 250;


    /**
    Constructor.
	Accepts Pitch, Attack and Release parameters.
    */
	public ToleranceStep (TrackParams params) {
  		super(params, KEYWORD);

		scorer = params.getNavigator().getAnalysisRunner();

		ConfigOverride stageOverride = getLayout().getSelectedSong();
		pitchTolerance   = params.getInt("Pitch",   pitchTolerance);

		attackTolerance  = params.getInt("Attack",  attackTolerance);
		// Attack and release pass through the selected song's override; pitch does not.
		attackTolerance  = stageOverride.adjustAttack(attackTolerance);

		releaseTolerance = params.getInt("Release", releaseTolerance);
		releaseTolerance = stageOverride.adjustRelease(releaseTolerance);

		// tolerance settings stored in the session
		PropertyStore stats = params.getNavigator().getSessionStats();
		// -1 when the session holds no mode, which leaves the script values.
		int toleranceMode = stats.getInt("ToleranceType", -1);
		// In percentage mode, e.g. Attack 250 with AttackTolerance 80 gives round(250*0.8) = 200.
		// In either mode a missing setting reads 0 and yields 0.
		if (toleranceMode == GradingRules.MODE_ALTERNATE) {
			// settings replace the script values
			attackTolerance  = stats.getInt("AttackTolerance", 0);
			releaseTolerance = stats.getInt("ReleaseTolerance", 0);
			pitchTolerance   = stats.getInt("PitchTolerance", 0);
		} else if (toleranceMode == GradingRules.DEFAULT_GRADE_MODE) {
			// settings as a percentage of the script values

			attackTolerance  = Math.round(attackTolerance*
			(stats.getInt("AttackTolerance", 0)/100f));

			releaseTolerance = Math.round(releaseTolerance*
			(stats.getInt("ReleaseTolerance", 0)/100f));

			pitchTolerance   = Math.round(pitchTolerance*
			(stats.getInt("PitchTolerance", 0)/100f));
		}

		// remove the settings from the session
		stats.remove("ToleranceType");
		// Each setting is used once. A later TOLERANCE step sees script values unless the session
		// stores them again.
		stats.remove("PitchTolerance");
		stats.remove("AttackTolerance");
		stats.remove("ReleaseTolerance");
    }


	/**
	Set the tolerances.
	*/
	@Override
	public synchronized void start () {
		if (isActive())
			return;
		super.start();

		// Tolerances take effect when the step is reached, not when it is built.
		scorer.setStrength(pitchTolerance);
		scorer.setTimes(attackTolerance, releaseTolerance);

		stop();
		advance();
	}


}
