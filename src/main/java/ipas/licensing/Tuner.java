/*
 * Shows and hides a floating tuner/metronome dialog with a timed fade. show opens the preferred
 * microphone, creates a TunerDialog and starts the pooled worker's timer. On each tick
 * updateOpacity raises the opacity and opens the dialog on the first tick; when hiding, it lowers
 * the opacity and disposes of the dialog once the timer completes. The dialog field is the shared
 * state: isShown is true while it exists, and it is nulled only at the end of a fade-out. A
 * name-change listener keeps the last label text, so the next dialog selects that instrument.
 */
package ipas.licensing;

import app.util.SwingUtils;

import com.sun.awt.AWTUtilities;

import ipas.AppConstants;
import ipas.core.Preferences;
import ipas.gui.TunerMetronomePanel;
import ipas.dialog.TitleBar;
import ipas.pad.SongLibrary;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * The Tuner manages the visibility of the standalone tuner window and also
 * hosts the standalone tuner.
 *
 */
public class Tuner {
    // constants
    private static float MAX_OPACITY = .97F;

    // instance fields
    private AnalyzerSession owner;
    private Frame frame;
    private SongLibrary controller;
    private TunerDialog dialog = null;
    private Point dialogLocation = null;
    private FxWorker toggleButton;
    /**
     * Direction of the current fade: true fades in, false fades out.
     */
    private boolean visible = true;
    /**
     * Last label text from a name-change event; while it is null, the controller's selection is
     * left as it is.
     */
    private String tunerName = null;

    public Tuner(AnalyzerSession plugIn, SongLibrary controller) {
        this.owner = plugIn;
        this.frame = plugIn.getSkinDecorator().getFrame();
        this.controller = controller;
        this.toggleButton = plugIn.getFXWorkerPool().newWorkerWithRange("StandaloneTuner",
                        20, 1, 25, new ActionListener() {
                        public void actionPerformed(ActionEvent e) {
                            updateOpacity();
                        }
                    });
        plugIn.getEventDispatcher().addListener(new EventAdapter() {
        		@Override
        		public void onNameChanged(ViewEvent e) {
        				tunerName = e.getLabelText();
        		}
        }, "Standalone Tuner");
    }

    private void updateOpacity() {
        int progress = toggleButton.getProgress();
        // Opacity follows the worker's progress: fading in at progress 50 gives 0.97 * 50 / 100 =
        // 0.485, and fading out at progress 50 gives the same. Opacity changes only on Java 6 or
        // later; otherwise the dialog still opens and closes, without fading.
        if (visible) {
            // show
            if (Preferences.isJava6OrLater())
                AWTUtilities.setWindowOpacity(dialog, MAX_OPACITY * progress/100f);
            if (toggleButton.hasJustStarted())
                dialog.showDialog();
        } else {
            // hide
            if (Preferences.isJava6OrLater())
                AWTUtilities.setWindowOpacity(dialog, MAX_OPACITY * (100 - progress)/100f);
            // Nulling the dialog after hiding is what makes isShown false, so a later show builds
            // a fresh dialog.
            if (toggleButton.isComplete()) {
                dialog.hideDialog();
                dialog = null;
            }
        }
    }

    @SuppressWarnings("serial")
    private class TunerDialog extends JDialog {
        // instance fields
        private TunerMetronomePanel content;
        private TitleBar header = new TitleBar();
        private JPanel contentPanel = new JPanel();
        private BorderLayout layout = new BorderLayout();

        public TunerDialog()  {
            super(owner.getSkinDecorator().getFrame(),"", false);
            // The remembered instrument name, if any, is selected in the controller before the
            // panel is built, so the panel starts with that instrument.
            try {
                // get the current instrument
                if (tunerName != null)
                    controller.selectByName(tunerName);
                // create the panel with the current instrument
                content = new TunerMetronomePanel(frame, owner, controller);
                header = new TitleBar(owner, this);
                header.setTitle("Tuner / Metronome");
                header.setButtonsVisible(false,false,true);
                header.setOpaque(true);
                header.setShadowColor(AppConstants.grayColor);
                buildUi();
            } catch(Exception e) {
                e.printStackTrace();
            }
        }

        private void buildUi() throws Exception {
            setResizable(false);
            setUndecorated(true);
            setSize(new Dimension(500,390));
            setResizable(true);
            content.setOpaque(true);
            content.setInstrumentVisible(false);
            contentPanel.setOpaque(true);
            contentPanel.setLayout(layout);
            getContentPane().add(contentPanel);
            contentPanel.add(header,BorderLayout.NORTH);
            contentPanel.add(content,BorderLayout.CENTER);
            // listeners
            header.addActionListener( new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    // The title bar's close button starts the fade-out through the outer Tuner's
                    // hide.
                    if (e.getActionCommand().equalsIgnoreCase("closeButton"))
                        Tuner.this.hide();
                }
            } );
        }

        void showDialog() {
            applyStyle(owner.getSkinDecorator());
            // The first show centers the dialog on the frame; later ones reuse the location saved
            // by hideDialog.
            if (dialogLocation == null)
                SwingUtils.centerDialogOnFrame(frame, this);
            else
                setLocation(dialogLocation);
            header.setTitle("Tuner / Metronome for " + content.getInstrumentName());
            setVisible(true);
            content.start();
        }

        void hideDialog() {
            // The location is saved before disposal so the next dialog opens where this one was
            // closed.
            dialogLocation = this.getLocation();
            content.shutdown(false);
            setVisible(false);
            dispose();
        }

        void applyStyle(SkinDecorator d) {
            header.applyTheme(d);
        }
    }

    public boolean isShown() {
        if (dialog != null)
            return true;
        else
            return false;
    }

    public synchronized void toggle() {
        if (isShown())
            hide();
        else
            show();
    }

    public synchronized void show() {
        // Nothing happens if a dialog already exists or the preferred microphone could not be
        // opened.
        if (! isShown() && owner.getPanel().openPreferredMic()) {
            dialog = new TunerDialog();
            visible = true;
            toggleButton.startTimer();
        }
    }

    public synchronized void hide() {
        // Ignored while the timer is still running, so a hide during a fade-in has no effect.
        if (isShown() && ! toggleButton.isRunning()) {
            visible = false;
            toggleButton.startTimer();
        }
    }
}
