package ipas.plugins;

import ipas.command.CommandBase;
import ipas.command.TrackParams;
import ipas.e.certificate.LeaderCertificatePanel;
import ipas.stage.StagePanel;

import javax.swing.JOptionPane;

/**
** The synchronous plug-in step that takes the user to the leader board and the print screen
**/
public class LeaderBoardStep extends CommandBase {
	public static String ACTIVITY_NAME = "3D_PRINT_LEADER";

	/** To show the leader board high scores */
	private LeaderCertificatePanel leaderBoardView = null;

	/** The associated drill step */
	private DrillStep drill;

	/*** Constructor ***/

	public LeaderBoardStep(TrackParams dir) {
		super(dir, ACTIVITY_NAME);
		// The sub-command names the DrillStep whose settings and scores are used.
		drill = (DrillStep) getContext().findStep(dir.getSub());
		if (drill == null) {
			getSession().showError("3D_PRINT_LEADER does not have an associated drill file");
			// The step is still built. With drill null, start() throws inside its try, which stops
			// and advances.
			return;
		}
   }

   /*** Control ***/

	/** Show the leader board */
   @Override
   public synchronized void start() {
		if (isActive()) {
			return;
		} else {
			super.start();
		}

		try {

			// Only display if the file allows
			if (!drill.hasLeaderBoard()) {
				// The dialog blocks until dismissed, and then the step ends without showing the
				// board.
				JOptionPane.showMessageDialog(getSession().getFrame(),
					  "The Leader Board feature has been disabled \n" +
					  "for this production by the drill designer or director.",
					  "Leader Board Disabled",
					  JOptionPane.INFORMATION_MESSAGE);
				stop(); advance();
				return;
			}

			// Recover the profile key from the current session.
			String key = getSession().getHeader().getId();

			// Show the leader board panel.
			leaderBoardView = new LeaderCertificatePanel(drill, key);

			// New style better applied before assigning to subframe
			leaderBoardView.applyTheme(getFlow().getSkinDecorator());

			// Assign view to frame with current theme
			StagePanel view = getView();

			// Show the frame
			view.revealStage();
			// The panel is themed before it is added, and its print panel is shown only after it
			// is on the stage.
			view.addContent(leaderBoardView);

			// setVisible after assigning to frame
			leaderBoardView.showPrintPanel();

		}

		catch (Exception ex) { ex.printStackTrace(); stop(); advance(); }
	}

	/* Destroy your view and free resources when stopping */
	@Override
	public synchronized void stop() {
		if (!isActive()) return;

      StagePanel view = getView();
		view.removeContent(leaderBoardView);
      leaderBoardView = null;

      // super.stop() runs last, so isActive() stays true while the view is removed.
      super.stop();
   }
}
