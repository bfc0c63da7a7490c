/*
 * Runs as a command step that puts the coordinator's book list on stage and routes the user's
 * choice. Add and remove clicks jump to command labels taken from the step's parameters, and a
 * pick click advances to the next step. Each click first lowers the stage curtain, and the
 * listener handed to it stops this step before jumping or advancing. stop tears down the list and,
 * if a book is selected, starts a cached download of the product info. DownloadCallback then
 * either loads the book's table of contents and update URL, or shows an error and calls stop and
 * advance.
 */
package ipas.vbook;

import app.util.CacheWorker;
import app.util.StateListenerAdapter;
import app.util.TypedValue2;

import ipas.command.CommandBase;
import ipas.command.TrackParams;
import ipas.licensing.AnalyzerSession;
import ipas.stage.StagePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingUtilities;

public class ProductPicker extends CommandBase
{
    public static String PICKER_ID = "VBOOK_PICKER";

    private VBookListPanel productPicker;
    private String addBookCommand = null;
    private String removeBookCommand = null;

    /**
     * Names are matched ignoring case; each click only lowers the curtain, and the listener passed
     * along performs the move.
     */
    private PropertyChangeListener eventListener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent event)
        {
            if(event.getPropertyName().equalsIgnoreCase("AddVBookClick") == true)
            {
                getView().lowerCurtain(addListener);
            }

            if(event.getPropertyName().equalsIgnoreCase("RemoveVBookClick") == true)
            {
                getView().lowerCurtain(removeListener);
            }

            if(event.getPropertyName().equalsIgnoreCase("PickVBookClick") == true)
            {
                getView().lowerCurtain(pickListener);
            }
        }
    };

    private ActionListener removeListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent event)
        {
            // stop runs before the jump, so the list is removed and any selected book's download
            // has started before control leaves this step.
            stop();
            getContext().gotoLabel(removeBookCommand);
        }
    };

    private ActionListener addListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent event)
        {
            stop();
            getContext().gotoLabel(addBookCommand);
        }
    };

    private ActionListener pickListener = new ActionListener()
    {
        public void actionPerformed(ActionEvent event)
        {
            stop();
            advance();
        }
    };

    public ProductPicker(TrackParams directive)
    {
        super(directive, PICKER_ID);
        // Labels come from the step's "AddVBook" and "RemoveVBook" parameters, defaulting to an
        // empty string when absent.
        addBookCommand = directive.getString("AddVBook", "");
        removeBookCommand = directive.getString("RemoveVBook", "");
    }

    @Override
    public synchronized void start()
    {
        if(isActive() == true) return;

        super.start();

        // The build is deferred to the Swing event thread, so start returns before the list
        // exists. Exceptions inside are printed and the step stays active.
        SwingUtilities.invokeLater(new Runnable()
        {
            public void run()
            {
                try
                {
                    AnalyzerSession flow = getFlow();

                    flow.getHelpLinks().selectHelp("PublisherProductPicker");

                    VBookCoordinator adapter = flow.getActivePlan();

                    productPicker = adapter.createMenuBuilder();
                    productPicker.addPropertyChangeListener(eventListener);

                    StagePanel view = getView();

                    view.addContent(productPicker);
                    view.revealStage();
                    // The theme is applied after the list is on stage and before load fills it.
                    productPicker.applyTheme(getFlow().getSkinDecorator());
                    productPicker.load();
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public synchronized void stop()
    {
        if(isActive() == false) return;

        super.stop();

        // The list is detached and taken off stage before the selection is checked.
        productPicker.removePropertyChangeListener(eventListener);
        getView().removeContent(productPicker);
        productPicker.onHidden();
        productPicker = null;

        AnalyzerSession flow = getFlow();
        VBookCoordinator adapter = flow.getActivePlan();

        if(adapter.hasSelectedBook() == true)
        {
            // The URL is read from the coordinator's URL source, which selectBook configures for
            // the chosen book. The callback keeps the entry selected at this moment, so a later
            // selection does not change which book it updates.
            CacheWorker manager = flow.getCacheManagerInstance().createWorker(
                                                                  adapter.getInitTrigger().getProductInfoUrl(), true);

            manager.setNotifyOnComplete(true);
            manager.startWithListener(new DownloadCallback(adapter.getSelectedBook()));
        }
    }

    /**
     * Reacts to the product-info download. onChange acts only on CODE_6 values, onStart handles a
     * start that is not enabled by reporting it and leaving the step, and onEnd ignores its value.
     */
    private class DownloadCallback extends StateListenerAdapter
    {
        UserProfile.ProfileProduct selectedEntry;

        public DownloadCallback(UserProfile.ProfileProduct selectedEntry)
        {
            this.selectedEntry = selectedEntry;
        }

        @Override
        public void onChange(TypedValue2 value)
        {
            // Other codes are ignored; an enabled CODE_6 value loads the table of contents from
            // its alternate URL, then the dispatcher opens the book's update URL.
            if(value.hasIntValue(TypedValue2.CODE_6) == false) return;

            if(value.isEnabled() == true)
            {
                selectedEntry.loadTableOfContents(value.getAltUrl());
                getFlow().getEventDispatcher().loadUrl(selectedEntry.getUpdateUrl());
            }
        }

        @Override
        public void onEnd(TypedValue2 value)
        {
        }

        @Override
        public void onStart(TypedValue2 value)
        {
            // An enabled start returns at once. Otherwise the message depends on the index:
            // LEVEL_5 asks for an internet connection, LEVEL_4 names the product-info URL, and any
            // other index shows the value's own text.
            if(value.isEnabled() == true) return;

            if(value.getIndex() == TypedValue2.LEVEL_5)
            {
                getFlow().getDialogManager().showMessageWithListener("Unable to access this publication...",
                                                       "It will be necessary to connect to the internet to download this publication's information.\n\n" +
                                                       "Check your internet connection and try again.", null);
            }
            else if(value.getIndex() == TypedValue2.LEVEL_4)
            {
                getFlow().getDialogManager().showMessageWithListener("Unable to access this publication...",
                                                       "The online product.info.ini file is missing at\n" +
                                                       getFlow().getActivePlan().getInitTrigger().getProductInfoUrl(), null);
            }
            else
            {
                getFlow().getDialogManager().showMessageWithListener("Unable to access this publication...",
                                                       "Problem downloading the product.info.ini file.\n\n" +
                                                       value.getString(), null);
            }

            // When this step is already inactive, stop returns at its guard and only advance has
            // an effect.
            stop();
            advance();
        }
    }
}
