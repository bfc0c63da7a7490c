/*
 * Flow step that shows a leader board panel for the drill step named by its sub-parameter. It
 * takes a MaxSize option (default Integer.MAX_VALUE) and a GuestContest flag. If the drill
 * disables the board, or if building the panel throws, it stops and advances.
 */
package ipas.plugins;

import ipas.account.setup.LeaderBoardPanel;
import ipas.command.CommandBase;
import ipas.command.TrackParams;
import ipas.stage.StagePanel;

import javax.swing.JOptionPane;

public class LeaderBoardPlugIn extends CommandBase
{
	public static String LEADER_BOARD_ID = "3D_LEADER_BOARD";
    private LeaderBoardPanel leaderBoardTask = null;
    private DrillStep drillFile;
    private boolean guestContest;
    private int maxSize;
	
	public LeaderBoardPlugIn(TrackParams settings)
	{
		super(settings, LEADER_BOARD_ID);
		
        // If the lookup finds nothing, the constructor logs and returns before reading the
        // options, leaving guestContest false and maxSize at the field default 0.
        drillFile = (DrillStep) getContext().findStep(settings.getSub());
		
		if (drillFile == null)
		{
			getSession().logMessage("3D_LEADER_BOARD does not have an associated drill file");
			return;
		}
		
		guestContest = settings.hasOption("GuestContest");
		maxSize = settings.getInt("MaxSize", Integer.MAX_VALUE);
	}
	
	@Override
	public synchronized void start()
	{
		if (isActive())
			return;
		
		super.start();
		
		try
		{
			// check drill-file support
			//
			
			if (drillFile.hasLeaderBoard() == false)
			{
				// The drill designer has switched the board off, so the step tells the user and
				// moves on without building a panel.
				JOptionPane.showMessageDialog
				(getSession().getFrame(), 
					"The Leader Board feature has been disabled \n" + 
					"for this production by the drill designer or director.",
					"Leader Board Disabled",
					JOptionPane.INFORMATION_MESSAGE);
				
				// stop
				//
				stop();
				advance();
				return;
			}
			
			leaderBoardTask = new LeaderBoardPanel(getSession(), drillFile, maxSize, guestContest);
			leaderBoardTask.applyTheme(getFlow().getSkinDecorator());
			
			StagePanel h = getView();
			h.revealStage();
			h.addContent(leaderBoardTask);
			leaderBoardTask.activate();
		}
		catch (Exception ex)
		{
			// Any exception ends the step and advances without a message or stack trace.
			stop();
			advance();
		}
	}
	
	@Override
	public synchronized void stop()
	{
		if (isActive() == false)
			return;
		
		super.stop();
		
		// deactivate runs only when start got as far as building a panel.
		if (leaderBoardTask != null)
			leaderBoardTask.deactivate();
		
		getView().removeContent(leaderBoardTask);
	}
}
