/*
 * Shows the settings panel with Save and Cancel buttons; either button ends the step and moves on,
 * and only Save stores the settings. When the test reporter is locked, the panel appears only if a
 * song is selected and the password dialog succeeds. Otherwise the step ends at once.
 */
package ipas.command;

import java.awt.event.ActionEvent;

import ipas.gui.BlinkingButton;
import ipas.gui.PreferencesPanel;
import ipas.licensing.ViewEvent;

public class PreferencesStep extends CommandBase {

	public static String KEYWORD =  "PREFERENCES";

	private PreferencesPanel prefsPanel = null;

	private BlinkingButton saveButton = null;
	private BlinkingButton cancelButton = null;


    /**
    Constructor.
    @param params  TrackParams
    */
    public PreferencesStep (TrackParams params) {
        super(params, KEYWORD);
    }


	/**
	Overriding inherited method.
	@param e  ActionEvent
	*/
	@Override
	public void onButtonAction (ActionEvent e) {

		if (e.getSource() == saveButton) {
			prefsPanel.saveSettings();
			stop();
			advance();
		} else if (e.getSource() == cancelButton)  {
			stop();
			advance();
		} else
			super.onButtonAction(e);

	}


	/**
	Show the preferences panel with Save and Cancel buttons.
	*/
	@Override
	public synchronized void start() {
		if ( isActive() )
			return;
		// The song check comes first, so with no song selected the password dialog is never shown.
		if (getFlow().getTestReporter().isLocked() && (getSongNavigator().getSelectedSong() == null || !new ipas.dialogs.PasswordPromptDialog(getSession().getFrame(), getSongNavigator().getSelectedSong(), getFlow()).showDialog())) {
			stop();
			advance();
			return;
		}
		// New buttons are made on every start, so onButtonAction compares the event source against
		// the current pair.
		saveButton   = createNavButton("Save",   null);
		cancelButton = createNavButton("Cancel", null);

		prefsPanel = new PreferencesPanel(getSession().getFrame(), getFlow());
		getView().addContent(prefsPanel);
		getDispatcher().fireComponentIndexEvent(saveButton,   ViewEvent.TYPE_NOTE);
		getDispatcher().fireComponentIndexEvent(cancelButton, ViewEvent.TYPE_NOTE);
		
		super.start();
	}


	/**
	Remove the preferences panel and its buttons.
	*/
	@Override
	public synchronized void stop () {
        super.stop();
		getView().removeContent(prefsPanel);

		// Fired for the same two buttons announced to the dispatcher in start.
		getDispatcher().fireComponentEvent(saveButton);
		getDispatcher().fireComponentEvent(cancelButton);
    }


}
