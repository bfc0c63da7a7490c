package ipas.command;

import ipas.licensing.NoteProcessor;

/**
Weights the current question score for evaluation of the
performance.
*/
public class WeightStep extends CommandBase {

	public static String KEYWORD = "WEIGHT"; // | INTONATION=<digit> | RHYTHM=<digit>

    private NoteProcessor scorer;

	private int intonation = 1;
	private int rhythm     = 1;


    /**
    Constructor.
	@param params  TrackParams
    */
    public WeightStep (TrackParams params) {
        super(params, KEYWORD);
		scorer = params.getNavigator().getAnalysisRunner();

		intonation = params.getInt("Intonation", intonation);
		rhythm     = params.getInt("Rhythm", rhythm);

		// Directions and Pace are read last, so they win over Intonation and Rhythm when both are
		// given. Each defaults to 1.
		intonation = params.getInt("Directions", intonation);
		rhythm     = params.getInt("Pace", rhythm);
		
    }


	/**
	Apply the weights and advance.
	*/
	@Override
	public synchronized void start() {
		if (isActive())
			return;
		super.start();
		// Weights apply when the step is reached; the step then ends and advances at once.
		scorer.setWeights(intonation, rhythm);
		stop();
		advance();
	}



}
