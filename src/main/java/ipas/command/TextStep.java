package ipas.command;

import java.awt.Font;

import javax.swing.JTextArea;

/**
Shows lines of text on the stage until it is stopped (STOP=AllText).
Each following TEXT line adds a line.
*/
public class TextStep extends CommandBase {

	public static String KEYWORD = "TEXT"; // =<line of text>

	private JTextArea textArea = new JTextArea();
	private String text;


	public TextStep (TrackParams params) {
		super(params, KEYWORD);
		text = params.getSub();
		textArea.setEditable(false);
		textArea.setOpaque(false);
		textArea.setLineWrap(true);
		textArea.setWrapStyleWord(true);
		textArea.setFont(new Font("Dialog", Font.PLAIN, 18));
	}


	@Override
	public void configure (TrackParams params) {
		text += "\n" + params.getSub();
	}


	/**
	Show the text and advance; the text stays until the step is stopped.
	*/
	@Override
	public synchronized void start () {
		if (isActive())
			return;
		textArea.setText(expandTags(text));
		textArea.setForeground(getFlow().getSkinDecorator().stageFontColor);
		getView().addContent(textArea);
		super.start();
		advance();
	}


	@Override
	public synchronized void stop () {
		super.stop();
		getView().removeContent(textArea);
	}


}
