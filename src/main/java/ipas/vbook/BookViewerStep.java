/*
 * Runs a step that downloads the product info file through a cache worker and, once it arrives,
 * puts the active plan's download panel on the stage and adds menu buttons. start() keeps the
 * active plan as catalog, creates a worker for the plan's product info URL and gives it a
 * ViewerCallback. A failed start shows one of three messages and then stops and advances the step.
 * A finished download sets viewerPanel, which onNotify themes and stop() removes from the view.
 * start and stop are synchronized and return early when the step is already in the requested
 * state.
 */
package ipas.vbook;

import app.util.CacheWorker;
import app.util.StateListenerAdapter;
import app.util.TypedValue2;

import ipas.command.CommandBase;
import ipas.command.TrackParams;
import ipas.dialog.CommentTag;
import ipas.stage.StagePanel;
import ipas.toc.PageContainer;
import ipas.licensing.EventDispatcher;
import ipas.licensing.SkinDecorator;

public class BookViewerStep extends CommandBase {
    public static String viewerId = "VBOOK_VIEWER";
    private PageContainer viewerPanel = null;
    /**
     * Target of the settings button; it stays null when the directive has no "Settings" value, and
     * then no settings tag is added.
     */
    private String settingsLink = null;
    private VBookCoordinator catalog;

    public BookViewerStep(TrackParams directive) {
        super(directive, viewerId);
        settingsLink = directive.getString("Settings", (String) null);
    }

    /**
     * Registers up to four button tags with the flow's dispatcher and is called only after the
     * panel is on the stage. If one tag throws, the error is printed and the tags after it are not
     * added.
     */
    private void addMenuItems() {
        EventDispatcher dispatcher = getFlow().getEventDispatcher();
        try {
            // The settings action is built as "goto:<link>?bottomLeft&persist", so it is placed
            // bottom left, while the other three use topLeft.
            if (settingsLink != null)
                dispatcher.addTag(new CommentTag(null, "settings", CommentTag.buttonKey,
                        "goto:" + settingsLink + "?bottomLeft&persist"));
            dispatcher.addTag(new CommentTag(null, "media", CommentTag.buttonKey,
                    "goto:media?topLeft&persist\" alt=\"hint:Media Manager"));
            dispatcher.addTag(new CommentTag(null, "myFiles", CommentTag.buttonKey,
                    "goto:myFiles?topLeft&persist\" alt=\"hint:My Files"));
            dispatcher.addTag(new CommentTag(null, "tuner", CommentTag.buttonKey,
                    "goto:tuner?topLeft&persist\" alt=\"hint:Tuner & Metronome"));
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Forwards theme changes only while a panel is shown; before a download completes or after
     * stop() it does nothing.
     */
    public void onNotify(SkinDecorator decorator) {
        if (viewerPanel != null)
            viewerPanel.applyTheme(decorator);
    }

    private class ViewerCallback extends StateListenerAdapter {
        public ViewerCallback() {
            super();
        }

        /**
         * An enabled value means the worker started normally. Otherwise the index picks the
         * message: LEVEL_5 asks for an internet connection, LEVEL_4 names the missing file at the
         * plan's product info URL, and any other index shows value.getString().
         */
        public void onStart(TypedValue2 value) {
            if (value.isEnabled()) {
                return;
            } else {
                if (value.getIndex() == value.LEVEL_5) {
                    getFlow()
                            .getDialogManager()
                            .showMessageWithListener(
                                    "Unable to start the Book Viewer...",
                                    "It will be necessary to connect to the internet to download this" +
                                            " publication's information.\n\n" + "Check your internet connection and try again.",
                                    null);
                } else if (value.getIndex() == value.LEVEL_4) {
                    getFlow().getDialogManager().showMessageWithListener("Unable to start the Book Viewer...",
                            "The online product.info.ini file is missing at\n" +
                                    getFlow().getActivePlan().getInitTrigger().getProductInfoUrl(), null);
                } else {
                    getFlow()
                            .getDialogManager()
                            .showMessageWithListener(
                                    "Unable to start the Book Viewer...",
                                    "Problem downloading the product.info.ini file.\n\n" +
                                            value.getString(), null);
                }
                // After any failure message the step ends and the flow moves on, so the viewer is
                // never shown.
                stop();
                advance();
            }
        }

        public void onEnd(TypedValue2 value) {
        }

        public void onChange(TypedValue2 value) {
            // Only CODE_6 notifications are handled, and only an enabled one shows the viewer;
            // everything else is ignored.
            if (!value.hasIntValue(value.CODE_6))
                return;
            if (value.isEnabled()) {
                // The panel is stored before it is added and reloaded, so onNotify and stop() can
                // reach it from this point on.
                viewerPanel = catalog.getDownloadPanel();
                StagePanel stage = getView();
                stage.revealStage();
                stage.addContent(viewerPanel);
                viewerPanel.reloadBook();
                addMenuItems();
            }
        }
    }

    public synchronized void start() {
        if (isActive())
            return;

        super.start();
        try {
            // catalog is kept in a field because the callback later asks it for the download
            // panel.
            catalog = getFlow().getActivePlan();
            CacheWorker catalogRequest = getFlow().getCacheManagerInstance().createWorker(
                    catalog.getInitTrigger().getProductInfoUrl(), true);
            catalogRequest.setNotifyOnComplete(true);
            catalogRequest.startWithListener(new ViewerCallback());
        } catch (Exception exception) {
            exception.printStackTrace();
            stop();
            advance();
        }
    }

    public synchronized void stop() {
        if (!isActive())
            return;

        super.stop();
        // A step stopped before the download completed has no panel to remove.
        if (viewerPanel == null)
            return;
        getView().removeContent(viewerPanel);
        viewerPanel.hideNavButtons();
        // Clearing the panel keeps onNotify from theming a detached panel.
        viewerPanel = null;
    }
}
