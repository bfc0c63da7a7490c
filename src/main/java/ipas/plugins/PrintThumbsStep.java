package ipas.plugins;

import ipas.command.TrackParams;
import ipas.e.certificate.ThumbnailPanel;
import ipas.stage.StagePanel;

/**
** The synchronous plug-in step that takes the user to the thumbnail report printer
**/
public class PrintThumbsStep extends FeaturePlugIn {
	/**
	 * Extends FeaturePlugIn, so launch() is available once the panel is shown.
	 */
	public static String ACTIVITY_NAME = "3D_PRINT_THUMBS";

	/** The view that the step assigns and controls */
	private ThumbnailPanel drillPrinter;

	/** The associated drill step */
	private DrillStep drill;

	/*** Constructor ***/

	public PrintThumbsStep(TrackParams dir) {
		super(dir, ACTIVITY_NAME);
		// The sub-command names the DrillStep to print. A null drill makes the panel constructor
		// get null.
		drill = (DrillStep) getContext().findStep(dir.getSub());
		if (drill == null) {
			getSession().showError("3D_PRINT_THUMBS does not have an associated drill file");
			return;
		}
   }

   /*** Control ***/

	/** Show the thumbnail printer panel */
   @Override
   public synchronized void start() {
		if (isActive()) {
			return;
		} else {
			super.start();
		}

		try {

			// Display the thumbnail printing panel. 
			drillPrinter = new ThumbnailPanel(getSession().getFrame(), drill);

			// New style better applied before assigning to subframe
			drillPrinter.applyTheme(getFlow().getSkinDecorator());

			// Assign view to frame with current theme
			StagePanel view = getView();

			// Show the frame
			view.revealStage();
			view.addContent(drillPrinter);

			// setVisible after assigning to frame
			drillPrinter.showPrintPanel();

			// launch() runs only after the panel is shown; a failure goes to the catch, which
			// advances.
			launch();
		}

		catch (Exception ex) { ex.printStackTrace(); stop(); advance(); }
	}

	/** Clean up the panel */
	@Override
	public synchronized void stop() {
		if (!isActive()) return;

		// Clean up resources
		StagePanel view = getView();
		view.removeContent(drillPrinter);
		drillPrinter = null;

		// super.stop() runs last, so isActive() stays true while the view is removed.
		super.stop();
	}
}
