package ipas.plugins;

import ipas.command.CommandBase;
import ipas.command.TrackParams;
import ipas.account.setup.DrillDownloaderPanel;
import ipas.stage.StagePanel;

/**
** The synchronous plug-in step that lets you import drill files
**/
public class ImportDrillStep extends CommandBase {
	public static String ACTIVITY_NAME = "3D_IMPORT_DRILL";

	/** The view used to show the stage that imports drill files */
	private DrillDownloaderPanel importer;

	/*** Constructor ***/

	public ImportDrillStep(TrackParams cmd) {
		super(cmd, ACTIVITY_NAME);
	}

	/*** Control ***/

   /** Show the drill importer */
   @Override
   public synchronized void start() {
		if (isActive()) return;
		else super.start();

		try {

			// Any callback from the panel ends the step; the event is not inspected.
			importer = new DrillDownloaderPanel(getSession(), e -> { stop(); advance(); });

			StagePanel view = getView();

			// Ready ...
			view.revealStage();
			// The importer is on the stage and themed before beginImport() starts the work.
			view.addContent(importer);

			// Put it on by applying the theme
			importer.applyTheme(getFlow().getSkinDecorator());

			// Start the import after the theme is applied
			importer.beginImport();

		}
		
		catch (Exception ex) { ex.printStackTrace(); stop(); advance(); }
	}

	/* Destroy your view and free resources when stopping */
	@Override
	public synchronized void stop() {
		if (!isActive()) return;

		// super.stop() runs before the importer is removed and closed.
		super.stop();
		getView().removeContent(importer);
		importer.close();
		importer = null;
   }
}
