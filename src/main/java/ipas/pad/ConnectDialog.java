/*
 * Shows a small window while an eMail is sent: a title, a status line, a progress bar and Hide and
 * Cancel buttons. showConnecting puts it in progress mode for a MailResult task. showFinished or
 * showError then switch it to result mode, showing that task's success or failure message and
 * relabelling Cancel as Okay. Visibility and progress changes are not applied at once but through
 * one-shot Swing timers, so they land on the event dispatch thread a moment later. The send is
 * cancelled through the session's eMail sender by the Cancel button, or by closing the window when
 * the Hide button is hidden.
 */
package ipas.pad;

import app.gauge.GradientProgressBar;
import app.ui.StatusLabel;
import app.util.SwingUtils;
import ipas.licensing.AnalyzerSession;
import ipas.ui.MailResult;
import ui.layout.AlignedLayout;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * Displays progress and the result while an eMail is sent.
 */
public class ConnectDialog extends JDialog {
    // parent-level objects
    private AnalyzerSession application;
    /**
     * Set by showConnecting; showFinished and showError return at once while it is null, so they
     * only act after a showConnecting call.
     */
    private MailResult currentTask = null;
    private Frame parentFrame;
    // ui children
    private JPanel contentPanel = new JPanel();
    private BorderLayout mainLayout = new BorderLayout();
    private StatusLabel statusLabel = new StatusLabel();
    private JPanel centerPanel = new JPanel();
    private JPanel buttonPanel = new JPanel();
    private JButton cancelButton = new JButton();

    private Border emptyBorder;
    private GradientProgressBar progressBar = new GradientProgressBar();
    private JButton hideButton = new JButton();
    private JPanel northPanel = new JPanel();
    private JLabel titleLabel = new JLabel();
    private AlignedLayout northLayout = new AlignedLayout();

    public ConnectDialog(Frame parent,
                          String title,
                          boolean modal) {
        super(parent, title, modal);
        try {
            buildUi();
            // Turns on window events so processWindowEvent below receives WINDOW_CLOSING even with
            // no window listener attached.
            enableEvents(AWTEvent.WINDOW_EVENT_MASK);
        } catch (Exception x) {
            x.printStackTrace();
        }
    }

    public ConnectDialog() {
        this(null, "", false);
    }

    public ConnectDialog(AnalyzerSession application) {
        // Owns the dialog by the session's skin frame, which is also kept in parentFrame for
        // placing the dialog; the other constructors leave application and parentFrame null.
        this(application.getSkinDecorator().getFrame(), "iPAS Mailer", false);
        this.application = application;
        parentFrame = application.getSkinDecorator().getFrame();
    }

    private void buildUi() throws Exception {
        this.setSize(new Dimension(450, 175));
        emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        contentPanel.setLayout(mainLayout);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setText("Connecting...");
        cancelButton.setFocusPainted(false);
        // Upper-cased, this padded label starts with spaces rather than CANCEL, so until
        // showConnecting sets the unpadded text this button only hides the dialog.
        cancelButton.setText("  Cancel this eMail  ");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onCancel(e);
            }
        });
        contentPanel.setBorder(emptyBorder);
        progressBar.setPreferredSize(new Dimension(170, 16));
        hideButton.setFocusPainted(false);
        hideButton.setText("Hide");
        hideButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onHide(e);
            }
        });
        titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
        titleLabel.setHorizontalTextPosition(SwingConstants.TRAILING);
        titleLabel.setText("Title");
        northPanel.setLayout(northLayout);
        this.getContentPane().add(contentPanel);
        contentPanel.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(progressBar, null);
        contentPanel.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(hideButton, null);
        buttonPanel.add(cancelButton, null);
        northPanel.add(titleLabel, null);
        northPanel.add(statusLabel, null);
        // North holds the title and status labels, the centre holds the progress bar, and the
        // south holds Hide followed by Cancel.
        contentPanel.add(northPanel, BorderLayout.NORTH);
    }

    @Override
    protected void processWindowEvent(WindowEvent e) {
        if (e.getID() == WindowEvent.WINDOW_OPENED) {
            // nothing to do
        } else if (e.getID() == WindowEvent.WINDOW_CLOSING) {
            // Hide is hidden after showConnecting with allowHide false and in both result modes,
            // so closing then calls cancel on the sender; while Hide shows, closing does not
            // cancel.
            if (!hideButton.isVisible())
                application.getEmailSender().cancel();
        }
        super.processWindowEvent(e);
    }

    private void onCancel(ActionEvent e) {
        // Decides by the label: in progress mode "Cancel this eMail" starts with CANCEL and stops
        // the send, while in result mode "Okay" only hides the dialog.
        if (cancelButton.getText()
                .toUpperCase()
                .startsWith("CANCEL")) {
            application.getEmailSender().cancel();
        }
        setVisible(false);
    }

    private void onHide(ActionEvent e) {
        setVisible(false);
    }

    public void showConnecting(MailResult task, String title,
                               boolean allowHide) {
        // remember what we're being used for
        currentTask = task;
        // switch modes
        hideButton.setVisible(allowHide);
        // ... and what to call this thing
        if (title != null) {
            titleLabel.setVisible(true);
            titleLabel.setText(title);
        } else {
            titleLabel.setVisible(false);
        }
        // start empty again
        setProgress(0);
        progressBar.setVisible(true);
        setStatus("Connecting...");
        cancelButton.setText("Cancel this eMail");
        // Hideable sends sit 25 pixels right of and below the parent's corner, e.g. a frame at
        // (100, 200) puts the dialog at (125, 225); other sends are centred on the frame.
        if (allowHide) {
            // place slightly offset from the parent frame
            Point offset = parentFrame.getLocationOnScreen();
            offset.translate(25, 25);
            setLocation(offset);
        } else {
            SwingUtils.centerDialogOnFrame(parentFrame, this);
        }
        // make sure I'm onscreen
        if (!isShowing()) {
            setVisible(true);
        }
    }

    public void showFinished() {
        if (currentTask == null) return;
        // switch modes
        titleLabel.setVisible(false);
        setStatus(currentTask.getSuccessMessage());
        progressBar.setVisible(false);
        cancelButton.setText("Okay");
        hideButton.setVisible(false);
        // Result mode is always centred on the frame.
        SwingUtils.centerDialogOnFrame(parentFrame, this);
        // make sure I'm onscreen
        if (!isShowing()) {
            setVisible(true);
        }
    }

    public void showError() {
        if (currentTask == null) return;
        // switch modes
        titleLabel.setVisible(false);
        setStatus(currentTask.getFailureMessage());
        progressBar.setVisible(false);
        cancelButton.setText("Okay");
        hideButton.setVisible(false);
        SwingUtils.centerDialogOnFrame(parentFrame, this);
        // make sure I'm onscreen
        if (!isShowing()) {
            setVisible(true);
        }
    }

    private void setVisibleNow(boolean visible) {
        super.setVisible(visible);
    }

    /**
     * Every show or hide, including those from the buttons, goes through a 2 ms one-shot timer;
     * setVisibleNow is the path that actually reaches JDialog.
     */
    @Override
    public void setVisible(boolean show) {
        new ConnectDialog.VisibilityTimer(show);
    }

    /**
     * The value is not applied here; ProgressUpdater sets it on the bar when its timer fires.
     */
    public void setProgress(int value) {
        new ConnectDialog.ProgressUpdater(value);
    }

    public void setStatus(String text) {
        statusLabel.setMessage(text);
    }

    // applies a visibility change shortly after the call
    private class VisibilityTimer {
        private boolean visible;
        private Timer timer;

        public VisibilityTimer(boolean visible) {
            this.visible = visible;
            // javax.swing.Timer calls its listener on the event dispatch thread, so the change is
            // applied there whichever thread called setVisible.
            timer = new Timer(2,
                    new ConnectDialog.VisibilityTimer.TimerListener()
            );
            // One-shot: without this the timer would keep re-applying the same visibility every 2
            // ms.
            timer.setRepeats(false);
            timer.start();
        }

        private class TimerListener implements ActionListener {
            public TimerListener() {
            }

            public void actionPerformed(ActionEvent evt) {
                setVisibleNow(visible);
            }
        }
    }

    // applies a progress value shortly after the call
    private class ProgressUpdater {
        private int value;
        private Timer timer;

        public ProgressUpdater(int value) {
            this.value = value;
            timer = new Timer(2,
                    new ConnectDialog.ProgressUpdater.TimerListener()
            );
            timer.setRepeats(false);
            timer.start();
        }

        private class TimerListener implements ActionListener {
            public TimerListener() {
            }

            public void actionPerformed(ActionEvent evt) {
                // Writes the value captured at construction, so each call applies its own number
                // even while several are pending.
                progressBar.setValue(value);
            }
        }
    }
}
