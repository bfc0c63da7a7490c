/*
 * Shows a publisher welcome page in an HTML view beside a single Continue button. A click on that
 * button is reported to the panel's owner as a "ContinueClick" property change. The
 * coordinator-taking constructor pulls the session and URL source from the coordinator, creates
 * the button and page view, and lays them out. showPage attaches a listener to the page view and
 * loads the welcome URL. When the view reports a "page" change, that listener pushes the page's
 * logo, about link and button tags into the session's event dispatcher, and hidePage detaches the
 * listener again.
 */
package ipas.vbook;

import ui.layout.BorderedLayout;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;
import ipas.dialog.CommentTag;
import ipas.dialog.HtmlPanel;
import ipas.dialog.TheaterButton;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.IOException;

import javax.swing.JPanel;

public class ContinuePanel extends JPanel
{
    private VBookCoordinator coordinator;
    private AnalyzerSession settings;
    private PublisherUrls bookSession;
    private TheaterButton continueButton = null;
    private JPanel contentPanel = new JPanel();
    private JPanel buttonRow = new JPanel();
    private HtmlPanel pageView = null;
    private BorderLayout contentLayout = new BorderLayout();
    private JPanel buttonWrapper = new JPanel();
    private BorderedLayout mainLayout = new BorderedLayout();
    private BorderLayout wrapperLayout = new BorderLayout();

    /**
     * Acts only on events named "page", compared ignoring case. The logo and about values are
     * joined to the session's base URL by plain concatenation: a base URL B and a value "logo.gif"
     * give B + "logo.gif". A missing entry (null) leaves the dispatcher's current value as it is.
     * Every comment-tag area under the button key is added as a tag, then help switches to the
     * publisher welcome topic.
     */
    private PropertyChangeListener pageListener = new PropertyChangeListener()
    {
        public void propertyChange(PropertyChangeEvent event)
        {
            if(event.getPropertyName().equalsIgnoreCase("page"))
            {
                String fileName = pageView.getPageDefinitions().getString("logo", null);

                if(fileName != null)
                {
                    settings.getEventDispatcher().setLogo(bookSession.getBaseUrl() + fileName);
                }

                fileName = pageView.getPageDefinitions().getString("about", null);

                if(fileName != null)
                {
                    settings.getEventDispatcher().setAbout(bookSession.getBaseUrl() + fileName);
                }

                CommentTag[] array = pageView.getAreas(CommentTag.buttonKey);

                for(int index = 0; index < array.length; index++)
                {
                    settings.getEventDispatcher().addTag(array[index]);
                }

                settings.getHelpLinks().selectHelp("PublisherWelcome");
            }
        }
    };

    /**
     * Leaves the coordinator-derived fields at their initial values and only runs buildLayout,
     * printing rather than propagating any exception.
     */
    public ContinuePanel()
    {
        try
        {
            buildLayout();
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Order matters here. Settings must be read from the coordinator before the button and page
     * view are built from it, and both must exist before buildLayout adds them. The click handler
     * is wired last, and any failure along the way is printed, not thrown.
     */
    public ContinuePanel(VBookCoordinator coordinator)
    {
        try
        {
            this.coordinator = coordinator;
            settings = coordinator.getSettings();
            bookSession = coordinator.getInitTrigger();
            continueButton = new TheaterButton(settings, "enter", "Continue");
            pageView = new HtmlPanel(settings, true, settings.getActivePlan().getUserLevel());
            buildLayout();
            continueButton.addActionListener(new ActionListener()
            {
                public void actionPerformed(ActionEvent event)
                {
                    onContinueClicked(event);
                }
            });
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Nests the button in three panels. buttonRow (BorderLayout) holds buttonWrapper at its south
     * edge, buttonWrapper (default FlowLayout) holds contentPanel, and contentPanel centres the
     * 60x60 button in a 90x90 preferred area. buttonRow and the page view are both added with a
     * null constraint, so BorderedLayout decides where they go. This panel and its wrapper panels
     * are made non-opaque.
     */
    private void buildLayout() throws Exception
    {
        this.setLayout(mainLayout);
        this.setBorder(null);
        this.setOpaque(false);

        continueButton.setPreferredSize(new Dimension(60, 60));
        buttonRow.setOpaque(false);
        buttonRow.setLayout(wrapperLayout);
        contentPanel.setOpaque(false);
        contentPanel.setPreferredSize(new Dimension(90, 90));
        contentPanel.setLayout(contentLayout);
        buttonWrapper.setOpaque(false);

        this.add(buttonRow, null);

        buttonRow.add(buttonWrapper, BorderLayout.SOUTH);

        buttonWrapper.add(contentPanel);
        contentPanel.add(continueButton, BorderLayout.CENTER);
        this.add(pageView, null);
    }

    /**
     * The old value "" and new value "clicked" differ, so listeners get an event on every click.
     */
    private void onContinueClicked(ActionEvent actionEvent)
    {
        firePropertyChange("ContinueClick", "", "clicked");
    }

    /**
     * Only the Continue button's image source is updated; the page view is not touched.
     */
    public void applyDisplayFilter(SkinDecorator session)
    {
        continueButton.setImageSource(session);
    }

    /**
     * The listener is attached before setPageText, so any "page" event that loading raises reaches
     * it. The welcome URL is read through the coordinator, not the cached bookSession field. An
     * IOException from loading is printed and the button stays visible.
     */
    public void showPage()
    {
        continueButton.setVisible(true);

        try
        {
            pageView.addPropertyChangeListener(pageListener);
            pageView.setPageText(coordinator.getInitTrigger().getWelcomeUrl());
        }
        catch(IOException ioException)
        {
            ioException.printStackTrace();
        }
    }

    /**
     * Only detaches the page listener; the button's visibility and the loaded page are left as
     * they are.
     */
    public void hidePage()
    {
        pageView.removePropertyChangeListener(pageListener);
    }
}
