/*
 * Flow step that shows an activation panel on the stage next to a "Skip For Now" navigation
 * button. It stops itself and advances when the panel fires an "Activation" change, when Skip is
 * pressed, when start throws, or when no prompt is needed. The AskOnce and AskAgain options decide
 * whether a session-stats marker suppresses the prompt. start and stop are synchronized and
 * guarded by isActive, so repeated calls are ignored.
 */
package ipas.plugins;

import ipas.command.CommandBase;
import ipas.command.TrackParams;
import ipas.gui.BlinkingButton;
import ipas.stage.StagePanel;
import ipas.licensing.ViewEvent;
import ipas.purchase.ActivationPanel2;

import java.awt.event.ActionEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JOptionPane;

/**
 * Plugin-class to facilitate activation of the beta program during a plugin
 * flow. Shuts itself down and advances the plugin sequence when activation is
 * complete.
 */

public class ActivationPlugIn extends CommandBase
{
	public static String ACTIVATION_PLUGIN_ID = "3D_ACTIVATE";
        
	private ActivationPanel2 activationWorker;
        
	private BlinkingButton skipButton = null;
        
        private boolean askOnce = false;
        private boolean askAgain = false;
        
	public ActivationPlugIn(TrackParams directive)
	{
		super(directive, ACTIVATION_PLUGIN_ID);
                // Either option switches start to the marker logic and turns off the
                // already-enhanced message.
                askOnce = directive.hasOption("AskOnce");
                askAgain = directive.hasOption("AskAgain");
	}
	
	@Override
	public void onButtonAction(ActionEvent e)
	{
		// Skip ends the step and moves the flow on; any other button goes to the base handling.
		if (e.getSource() == skipButton)
		{
			stop();
			advance();
		}
		else
		{
			super.onButtonAction(e);
		}
	}
	
	@Override
	public synchronized void start()
	{
		if (isActive())
			return;
		
		super.start();
		
		try
		{
			// create and configure a registration panel to
			// prompt for the customer info.
			//
			activationWorker = new ActivationPanel2(getFlow());
			
			// Any property change named "Activation" (case-insensitive) ends the step. The
			// listener is attached before the panel is shown, so an early change is not missed.
			activationWorker.addPropertyChangeListener(new PropertyChangeListener()
			{
				public void propertyChange(PropertyChangeEvent e)
				{
					if (e.getPropertyName().equalsIgnoreCase("Activation"))
					{
						stop();
						advance();
					}
				}
				
			});
			
			// With the licence already active, the message appears only when neither option is
			// set, so option-driven steps pass silently. Either way the step stops and advances.
			if (getFlow().getTestReporter().isActive())
			{
                                if (!askOnce && !askAgain)
                                    JOptionPane.showMessageDialog(getSession().getFrame(),
                                        "Your iPAS is already enhanced.",
                                        "Plug-In Manager",
                                        JOptionPane.INFORMATION_MESSAGE);
				stop();
				advance();
				return;
			}

                        // for normal trial mode, install the skip button
			//
			
                        if (askOnce | askAgain)
                        {
                            // see if we should skip this business
                            
                            boolean doSkip = getFlow().getSessionStats().contains("3DPPT_ENHANCE_ASK");
                            
                            // askAgain overrides the marker, so the prompt appears every time.
                            // With AskOnce alone, an existing "3DPPT_ENHANCE_ASK" entry skips the
                            // step, and the first showing writes that entry just below.
                            if (askAgain)
                                doSkip = false;
                            
                            if (doSkip)
                            {
                                    stop();
                                    advance();
                                    return;
                            }
                            
                            skipButton = this.createNavButton("Skip For Now", null);
                            
                            getFlow().getSessionStats().putString("3DPPT_ENHANCE_ASK", "ASKED");
                        }
                        else
                        {
                            skipButton = this.createNavButton("Skip For Now", null);
                        }
			
			// The stage is revealed and the panel added before the skip button is announced in the
			// middle slot, so the button appears alongside the panel.
			StagePanel h = getView();
			h.revealStage();
			h.addContent(activationWorker);
			
			// listen
			getDispatcher().fireComponentIndexEvent(skipButton, ViewEvent.TYPE_MIDDLE);
			
			activationWorker.applyTheme(getFlow().getSkinDecorator());
			activationWorker.showWelcomePanel();
		}
		catch (Exception ex)
		{
			// Any failure is printed, then the step stops and the flow advances, so the sequence
			// does not stall.
			ex.printStackTrace();
			stop();
			advance();
		}
	}
	
	@Override
	public synchronized void stop()
	{
		// Order: base stop, then the skip button is announced for removal, the panel is removed
		// and told it is hidden, and the reference is dropped so the next start builds a new
		// panel.
		if (!isActive())
			return;
		
		super.stop();
                getDispatcher().fireComponentEvent(skipButton);
		getView().removeContent(activationWorker);
		activationWorker.onHide();
		activationWorker = null;
	}
}
