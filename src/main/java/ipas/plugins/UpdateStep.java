package ipas.plugins;

import ipas.command.CommandBase;
import ipas.command.TrackParams;
import ipas.stage.StagePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/** 
** The synchronous plug-in step that displays the update window when 
** the program starts up.
**/
public class UpdateStep extends CommandBase {
	public static String ACTIVITY_NAME = "3D_UPDATE";

   /** To show the update information */
   private UpdateView updateView = null;

   /** True when the 'ASK' option was given */
   private boolean askUser = false;

   /** Called when the update view is done */
   private ActionListener doneListener = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			stop();
			advance();
		}
	};

	/*** Constructor ***/

	public UpdateStep(TrackParams cmd) {
		super(cmd, ACTIVITY_NAME);
		// Without ASK the view is always shown; with ASK it is shown only when an update check is
		// due.
		askUser = cmd.hasOption("ASK");
	}

	/*** Control ***/

	private void showUpdate() {
		updateView = new UpdateView(getSession().getFrame(), getFlow());
		// Any action from the view ends the step.
		updateView.setDoneListener(doneListener);

		// New style better applied before assigning to subframe
		updateView.applyTheme(getFlow().getSkinDecorator());

		// Assign view to frame with current theme
		StagePanel view = getView();

		view.addContent(updateView);

		// Assign the option after assigning to frame
		updateView.setAskUser(askUser);

		// Show the frame
		view.revealStage();
	}

   /** Display the update view on the current Board */
   @Override
   public synchronized void start() {
		if (isActive()) return;
		else super.start();

		// Show the update view right away if not told to ask
		if (!askUser) {
			showUpdate();
		}

		// Show it only if it is time to
		else {

			if (getFlow().getSettingsStore().isUpdateDue()) {
				// The next check is scheduled before the view opens, so it is postponed even if
				// the user closes the view at once.
				getFlow().getSettingsStore().scheduleUpdateCheck(0.0833F);
				showUpdate();
			}

			else {
				stop();
				advance();
			}
		}
	}

	/* Destroy the update view and free any resources it owns */
	@Override
	public synchronized void stop() {
		// There is no isActive() guard, but the view is nulled, so its cleanup runs at most once
		// per display.
		super.stop();

		// Remove the update view
		if (updateView != null) {
			updateView.stop();
			getView().removeContent(updateView);
			updateView = null;
		}
	}
}
