/*
 * Runs as a command step that shows the coordinator's media-download panel. It moves on when the
 * user continues or when the panel reports nothing to show. start registers a listener on that
 * panel and activates it; the first "MediaListDownload" event then either puts the panel on stage
 * (true) or calls stop and advance (false). A "ContinueClick" event lowers the stage curtain with
 * a listener that stops and advances. stop detaches the listener, removes and deactivates the
 * panel, and drops the reference.
 */
package ipas.vbook;

import ipas.command.CommandBase;
import ipas.command.TrackParams;
import ipas.licensing.AnalyzerSession;
import ipas.stage.StagePanel;
import ipas.media.list.MediaDownloaderPanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class MediaManager extends CommandBase
{
    public static String MEDIA_MANAGER_ID = "VBOOK_MEDIA_MANAGER";

    private MediaDownloaderPanel productPanel;
    /**
     * True until the first MediaListDownload event after start; start resets it so each run
     * decides afresh whether to show the panel.
     */
    private boolean firstChange = true;

    private ActionListener continueListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent event)
        {
            stop();
            advance();
        }
    };

    private PropertyChangeListener mediaListener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent event)
        {
            if(event.getPropertyName().equalsIgnoreCase("MediaListDownload") == true)
            {
                // Unboxes the new value, so the event must carry a non-null Boolean.
                boolean enabled = (Boolean)event.getNewValue();

                if(firstChange == true)
                {
                    firstChange = false;

                    if(enabled == true)
                    {
                        StagePanel view = getView();

                        view.addContent(productPanel);
                        view.revealStage();
                    }
                    else
                    {
                        stop();
                        advance();
                    }
                }
                else if(enabled == false)
                {
                    // After the first event, a false value activates the panel again and a true
                    // value does nothing.
                    productPanel.activate();
                }
            }

            if(event.getPropertyName().equalsIgnoreCase("ContinueClick") == true)
            {
                getView().lowerCurtain(continueListener);
            }
        }
    };

    public MediaManager(TrackParams directive)
    {
        super(directive, MEDIA_MANAGER_ID);
    }

    @Override
    public void refresh()
    {
        // Does nothing until start has fetched the panel.
        if(productPanel != null) productPanel.resizePanel();
    }

    @Override
    public synchronized void start()
    {
        // The guard keeps a second start from registering the listener twice.
        if(isActive() == true) return;

        super.start();
        firstChange = true;

        try
        {
            AnalyzerSession flow = getFlow();
            VBookCoordinator adapter = flow.getActivePlan();

            productPanel = adapter.getProductPanel();
            productPanel.addPropertyChangeListener(mediaListener);
            productPanel.activate();
        }
        catch(Exception e)
        {
            // Any exception, including a null panel returned by the coordinator, ends the step at
            // once with stop and advance.
            e.printStackTrace();
            stop();
            advance();
        }
    }

    @Override
    public synchronized void stop()
    {
        if(isActive() == false) return;

        super.stop();

        // Null when start failed before fetching the panel; the field is then just cleared.
        if(productPanel != null)
        {
            productPanel.removePropertyChangeListener(mediaListener);

            getView().removeContent(productPanel);

            productPanel.deactivate();
        }

        productPanel = null;
    }

    @Override
    public void unregister()
    {
    }
}
