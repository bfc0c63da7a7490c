package ipas.plugins;

import ipas.command.CommandBase;
import ipas.command.TrackParams;
import ipas.marchpad.PadPurchasePanel;
import ipas.marchpad.PadTestPanel;
import ipas.stage.StagePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
** The synchronous plug-in step that controls the pad test and pad purchase
** sequence. 
**/
public class PadTestStep extends CommandBase {
	public static String ACTIVITY_NAME = "3D_PADTEST";

	/** To show and hide stages for the pad test step */
	private PadTestPanel padTestView = null;

	/** To show and hide stages for the pad purchase step */
	private PadPurchasePanel padPurchaseView = null;

	/** True when the subcommand is 'FOUND' */
	private boolean drillFound;

	/** Called when the pad test completes */
	private ActionListener doneListener = new ActionListener() {
		/** User clicked 'Done' button below testing panel */
		public void actionPerformed(ActionEvent e) {
			// Only this command, in any letter case, ends the pad test.
			if (e.getActionCommand().equalsIgnoreCase("PadTestPanel_done")) {
				stop();
				advance();
			}
		}
	};

	/** To proceed with drill after dialog prompts to purchase */
	private PropertyChangeListener purchaseListener = new PropertyChangeListener() {
		public void propertyChange(PropertyChangeEvent evt) {
			// Other property changes from the purchase view are ignored.
			if (! evt.getPropertyName().equalsIgnoreCase("MarchPadPurchase")) {
				return;
			}

			// Statuses other than "cancelled" and "completed" leave the purchase view up.
			String status = (String) evt.getNewValue();

         if (status.equalsIgnoreCase("cancelled")) {

				// The user cancelled the purchase prompt.  Clear the
				// value so that we prompt them again the next time
				// they visit the drill screen.
				getFlow().getSessionStats().remove("PAD_NOT_FOUND_MESSAGE");
				stop();
				advance();

			} else if (status.equalsIgnoreCase("completed")) {

				// The purchase prompt completed
				stop();
				advance();
			}
		}
	};

	/*** Constructor ***/

	public PadTestStep(TrackParams dir) {
		super(dir, ACTIVITY_NAME);
		// "FOUND", in any letter case, selects the purchase prompt path; any other sub-command
		// runs the pad test.
		drillFound = dir.getSub().equalsIgnoreCase("FOUND");
	}

	/*** Control ***/

   /** Show your own view using the active stage */
   @Override
   public synchronized void start() {
		if (isActive()) return;
		else super.start();

      StagePanel view = getView();

		// Show different views depending on the subcommand
		if (drillFound) {

			// Prompt the user to purchase a pad unless the layout is
			// empty or the message was already shown during the
			// current session
			if (! getLayout().isPadConnected() &&
				 getFlow().getSessionStats().getString("PAD_NOT_FOUND_MESSAGE") == null) {

				// Display a view to the user that prompts them to
				// purchase a pad
				padPurchaseView = new PadPurchasePanel(getSession().getFrame(),
																	getFlow(), this);

				// Catch the message the PadPurchaseView fires to advance
				padPurchaseView.addPropertyChangeListener(purchaseListener);

				// Set the view in motion
				padPurchaseView.startFlash();

				// Display the pay dialog
				view.addContent(padPurchaseView);

				// Set a value in SessionStats so that we don't
				// prompt them again the next time they visit the
				// drill screen.
				getFlow().getSessionStats().putString("PAD_NOT_FOUND_MESSAGE", "true");

			} else {

				// Since we have nothing else to do
				stop(); advance();

			}

		} else {

			// Create a view for the user to test their current pad.
			// A panel is displayed with a 'Done' button.
			padTestView = new PadTestPanel(getFlow(), doneListener, getLayout());

			// Let the view control itself
			padTestView.startBlinking();

			// Show the view
			view.addContent(padTestView);

		}
	}

	/* Destroy your view and free resources when stopping */
	@Override
	public synchronized void stop() {
		// There is no isActive() guard, so every call runs super.stop() and the cleanup below.
		super.stop();

		// Clean up resources
		if (padTestView != null) {
			padTestView.stopBlinking();
		}
		if (padPurchaseView != null) {
			// The listener is removed first so a later purchase event no longer reaches this step.
			padPurchaseView.removePropertyChangeListener(purchaseListener);
			padPurchaseView.stopFlash();
		}

		// Clean up views
      StagePanel view = getView();
      // Both views are removed whichever path ran; one of them may be null.
      view.removeContent(padTestView);
      view.removeContent(padPurchaseView);
   }
}
