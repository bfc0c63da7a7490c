/*
 * Asks one question with answer buttons and hands the chosen button's value to a named question
 * set from the same script. The constructor builds the quiz panel and its options, looks up the
 * set and wires the click listener. A click records the answer together with the highest button
 * value, then stops and advances.
 */
package ipas.command;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ipas.gui.QuizPanel;

public class QuestionStep extends CommandBase {

	public static String KEYWORD =  "ASK";
	// =<questionSetName> | QUESTION=<question> | BTNS=<label>:<value>;<label>:<value>...

	private QuizPanel quizPanel;
	private QuestionSetTrack questionSet;
	private String question;
	private String setName;
	private int maxAnswer = 0;


    /**
    Constructor.
    @param params  TrackParams
    */
    public QuestionStep (TrackParams params) {
        super(params, KEYWORD);
        setName   = params.getSub();
        question  = params.getString("Question", "Question here...");
        // Lets a script write line breaks, so Line one|Line two shows as two lines.
        question = question.replace('|', '\n');

        quizPanel  = new QuizPanel(question, params.getNavigator());

        loadButtons(params);

        questionSet = (QuestionSetTrack) getContext().findStep(setName);
        if (questionSet == null) {
			// Aborts the script and returns before the prompt and listener are set up.
			getSession().abortScript("Unknown QuestionSet label:"+params.getSource());
        	return;
        }

        quizPanel.showPrompt(questionSet.getName4());
        quizPanel.addOptionListener(buttonListener);
    }


	/** 
	loadButtons
	@param params  TrackParams
	*/
	private void loadButtons (TrackParams params) {
        String sVal = params.getString("Btns", (String) null);
        if (sVal == null) return;
        // For Yes:2;No:0;Skip the names are Yes, No and Skip and the values are 2, 0 and empty.
        // Both split on semicolons the same way, so the arrays line up.
        String[] name = TrackParams.splitNames(sVal);
        String[] value = TrackParams.splitValues(sVal);

        int limit = name.length;
        for (int i = 0; i < limit; i++) {
			String btnName = name[i];

			String btnValue = value[i];
			// Empty values are skipped, so the example above gives maxAnswer 2; a non-numeric
			// value makes parseInt throw.
			if (btnValue.length() > 0)
				maxAnswer = Math.max(maxAnswer, Integer.parseInt(btnValue));

			quizPanel.addOption(btnName, btnValue);
		}
	}


	/**
	Handle the buttons
	*/
	private ActionListener buttonListener = new ActionListener() {
		public void actionPerformed (ActionEvent e) {
			getFlow().logMessage("MOUSE_CLICK");
            String cmd = e.getActionCommand();// button value
            questionSet.addAnswer(question, cmd, maxAnswer);
			stop();
			advance();
		}
	};


	/**
	Show the question panel.
	*/
	@Override
	public synchronized void start () {
		if (isActive())
			return;
		super.start();
		getView().addContent(quizPanel);
		quizPanel.startTyping();
	}


	/**
	Remove the question panel.
	*/
	@Override
	public synchronized void stop () {
        super.stop();
		quizPanel.stopTyping();
		getView().removeContent(quizPanel);
	}

}
