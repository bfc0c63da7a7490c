package ipas.e.certificate;

import ipas.command.TrackParams;
import ipas.plugins.DrillStep;
import ipas.plugins.FeaturePlugIn;
import ipas.stage.StagePanel;

import javax.swing.JPanel;

/**
** The synchronous plug-in step that takes the user to the drill book printer (3D_PRINT_BOOK=drill)
** or to the coordinate printer (3D_PRINT_COORDS=drill) of the performer picked by the drill step
**/
public class DrillPrintStep extends FeaturePlugIn {
	public static String BOOK_NAME = "3D_PRINT_BOOK";
	public static String COORDS_NAME = "3D_PRINT_COORDS";

	/** The printer panel the step shows */
	private JPanel printer;

	/** The associated drill step */
	private DrillStep drill;

	public DrillPrintStep(TrackParams dir) {
		super(dir, dir.isNamed(COORDS_NAME) ? COORDS_NAME : BOOK_NAME);
		drill = (DrillStep) getContext().findStep(dir.getSub());
		if (drill == null)
			getSession().showError(getCommandName() + " does not have an associated drill file");
	}

	/** Show the printer panel of the performer */
	@Override
	public synchronized void start() {
		if (isActive()) return;
		super.start();

		try {
			String name = drill.getCastInfo().getName();
			StagePanel view = getView();
			if (hasName(COORDS_NAME)) {
				CoordPrintPanel coords = new CoordPrintPanel(drill, name);
				coords.applyColorScheme(getFlow().getSkinDecorator());
				view.revealStage();
				view.addContent(printer = coords);
				coords.refresh();
			} else {
				DrillBookPanel book = new DrillBookPanel(getFlow(), drill, name);
				book.applyTheme(getFlow().getSkinDecorator());
				view.revealStage();
				view.addContent(printer = book);
				book.showPrintCard();
			}
			launch();
		}
		catch (Exception ex) { ex.printStackTrace(); stop(); advance(); }
	}

	/** Clean up the panel */
	@Override
	public synchronized void stop() {
		if (!isActive()) return;
		getView().removeContent(printer);
		printer = null;
		super.stop();
	}
}
