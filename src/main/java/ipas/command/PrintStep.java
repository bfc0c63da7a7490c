/*
 * Shows a print panel titled by the sub-parameter and ends the step when its Print or Cancel
 * command fires. When the restriction checked in start applies, a modal notice replaces the panel,
 * and the step ends as soon as the notice is dismissed.
 */
package ipas.command;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import ipas.gui.AppContext;
import ipas.dialogs.IniSettings;

public class PrintStep extends CommandBase {

	public static String KEYWORD = "PRINT";

	private String title;
	private AppContext printPanel = null;


    /**
    Constructor.
    @param params  TrackParams
    */
    public PrintStep (TrackParams params) {
        super(params, KEYWORD);
        title   = params.getSub();
    }


	/**
	Handle the Print and Cancel buttons.
	@param cmd  String
	*/
	private void handleButton (String cmd) {
		// Matched by prefix of the action command; both commands log a click, stop and advance.
		if (cmd.startsWith("Print")) {
			getFlow().logMessage("MOUSE_CLICK");
			stop();
			advance();
        }
		if (cmd.startsWith("Cancel")) {
            getFlow().logMessage("MOUSE_CLICK");
			stop();
			advance();
        }
    }


	/**
	Handle the buttons
	*/
	private ActionListener buttonListener = new ActionListener() {
		public void actionPerformed (ActionEvent e) {
			handleButton(e.getActionCommand());
		}
	};


	/**
	Show the print panel, or a notice in the demonstration version.
	*/
	@Override
	public synchronized void start() {
    	if ( isActive() )  return;
        if (getFlow().getTestReporter().isRestricted(IniSettings.STEP_0)) {
            javax.swing.JOptionPane.showMessageDialog(getSession().getFrame(),
				      "This is a demonstration version and does not print.",
				      "iPAS Demonstration",
				      javax.swing.JOptionPane.INFORMATION_MESSAGE);
            stop();
            advance();
            return;
        }

        // A new panel is built on each start and cleared in stop, so no panel carries over between
        // runs. The title is set only when non-empty.
        printPanel = new AppContext(getSession().getFrame(), getFlow());
		if (title.length() > 0)
	        printPanel.setTitle(title);
		printPanel.addPrintListener(buttonListener);
		getView().addContent( printPanel );
		super.start();
	}


	/**
	Return from print panel.
	*/
	@Override
	public synchronized void stop () {
        super.stop();
		// Null when start took the restricted path or stop has already run.
		if (printPanel != null)
		    getView().removeContent( printPanel );
		printPanel = null;
    }

}
