/*
 * Shows a page of text on the stage until something else advances the flow. The URL and the
 * UseCache option are read once at construction. start builds an HtmlPanel with the active plan's
 * user level, loads the page, applies the current skin and adds the panel to the stage. stop
 * removes the panel and disposes of it.
 */
package ipas.command;

import java.io.IOException;

import javax.swing.JOptionPane;

import ipas.dialog.HtmlPanel;
import ipas.stage.StagePanel;

/**
 * This pages shows a page of text information to the user.
 */

public class HtmlPage extends CommandBase {
    public static String HTMLPAGE_TAG = "HTMLPAGE";

    private String url;
    private boolean useCache = false;
    private HtmlPanel page;

    public HtmlPage(TrackParams dir) {
        super(dir, HTMLPAGE_TAG);
        // Pipe characters become slashes, so "help|intro.html" is loaded as "help/intro.html".
        url = dir.getString("URL", (String)null).replace('|', '/');
        if (dir.hasOption("UseCache")) {
            useCache = true;
        }
    }

    @Override
    public synchronized void start() {
        if (isActive()) {
            return;
        }
        StagePanel stage = getView();
        try {
            page = new HtmlPanel(getFlow(), useCache,
                getFlow().getActivePlan().getUserLevel());
            page.setPageText(url);
        }
        catch (IOException exc) {
            JOptionPane.showMessageDialog(getFlow().getSkinDecorator().getFrame(),
                "Unable to find link: " + exc.getMessage());
        }
        page.applySkin(getFlow().getSkinDecorator());
        page.setVisible(true);
        stage.addContent(page);
        // This step never calls advance, so it stays active until the flow is moved on from
        // outside.
        super.start();
    }

    @Override
    public synchronized void stop() {
        super.stop();
        getView().removeContent(page);
        page.dispose();
        page = null;
    }

}
