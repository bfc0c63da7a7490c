/*
 * Runs a command step that shows the user files panel on the stage and ends when that panel fires
 * ContinueClick. start attaches the panel and its listener on the Swing event thread, stop
 * detaches them, and Continue lowers the curtain before stopping and advancing.
 */
package ipas.vbook;

import ipas.command.CommandBase;
import ipas.command.TrackParams;
import ipas.files.recordings.UserFilesPanel;
import ipas.stage.StagePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

public class MediaManager2 extends CommandBase {


	public static String MANAGER_NAME = "VBOOK_MYFILES_MANAGER";
	private UserFilesPanel mediaPanel;

			
	public MediaManager2(TrackParams directive) {		
		super(directive, MANAGER_NAME);
	}
	
	@Override
	public void refresh() {
		if (mediaPanel != null)
			mediaPanel.onResize();
	}	
	
	/**
	 * Repeated starts are ignored; the panel is fetched and staged inside invokeLater so Swing
	 * work runs on the event thread.
	 */
	@Override
	public synchronized void start() {
		if (isActive())
			return;
		
		super.start();
		try {
			SwingUtilities.invokeLater(new Runnable() {
					public void run() {									  
					  try {  	
							mediaPanel = getFlow().getActivePlan().getVbookPicker();
							mediaPanel.addPropertyChangeListener(pageChangeListener);
		
							final StagePanel stage = getView();
							stage.revealStage();
		
							stage.addContent(mediaPanel);
		
							mediaPanel.onActivate();
							
					  } catch (Exception e) {
						  e.printStackTrace();
					  } 
					  
            }});
		
		} catch (Exception e) { 
			e.printStackTrace();
			stop();
			advance();
		}
	}
	

	/**
	 * Undoes start and calls onRecordingsChanged before dropping the panel, after which refresh
	 * does nothing.
	 */
	@Override
	public synchronized void stop() {
		if (!isActive())
			return;

		super.stop();		
		getView().removeContent(mediaPanel);
		mediaPanel.removePropertyChangeListener(pageChangeListener);
		mediaPanel.onRecordingsChanged();
		mediaPanel = null;
	}
	
	
	
	 PropertyChangeListener pageChangeListener = 
	     new PropertyChangeListener() {
	       public void propertyChange(PropertyChangeEvent e) {
	       	if (e.getPropertyName().equalsIgnoreCase("ContinueClick"))
	       		getView().lowerCurtain(continueListener);
	       }
	 };
	 
		/**
		 * Runs once the curtain is down, closing this step and moving the flow on.
		 */
		private ActionListener continueListener = 
			 new ActionListener() { 
				public void actionPerformed(ActionEvent e) {
								
							stop();	
							advance();		
			}};

			
}
