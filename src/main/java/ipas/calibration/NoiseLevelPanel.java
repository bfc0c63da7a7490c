/*
 * Runs a timed room-noise check. When started, it switches on the session's analyzers and counts
 * each detection with a positive curve level on a vertical meter. After ten seconds it compares
 * that count against half the meter's maximum. A Swing timer drives a progress bar, a countdown
 * label and a blinking message, and the start button's text doubles as the test state that
 * onStartClicked reads. onSetup must supply a session before start does anything, because start
 * and stop both return early while config is null; the outcome reaches registered TestListeners as
 * a TestEvent value.
 */
package ipas.calibration;

import app.gauge.GradientProgressBar;
import app.gauge.ShadowLabel;
import app.gauge.SizedToggleButton;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.Command;
import ipas.core.StateListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * This panel determines ambient noise level for the Noise Level test.
 */

@SuppressWarnings("serial")
public class NoiseLevelPanel extends TestPanel {
    /**
     * Fallback for the "NoiseLevelTest" analyzer setting read in onSetup; with 5 the meter maximum
     * becomes 5 * 10 / 2 = 25.
     */
    private static int defaultScale = 5;
    /**
     * Test length in seconds; the progress bar gets four 250 ms timer ticks per second, so 10
     * seconds gives 40 ticks.
     */
    private static int testSeconds = 10;

    /**
     * Session supplying settings, analyzers and detection events; null until onSetup, and start
     * and stop do nothing while it is.
     */
    private AnalyzerSession config = null;

    /**
     * noiseCount is the number of noisy detections shown on the meter and elapsedTicks the timer
     * ticks since start; start and reset both zero them.
     */
    private int noiseCount, elapsedTicks;

    /**
     * TestListener instances in registration order, read by notifyListeners.
     */
    private Vector listeners = new Vector();

    /**
     * Registered with the session only while a test runs; each detection whose curve level is
     * above zero raises the count and the meter by one, while zero or negative levels are ignored.
     */
    private StateListener noiseListener = new StateListener() {
        @Override public void handleDetection(Command cmd) {
            if(cmd.getCurve().getLevel() > 0.0) meter.setValue(++noiseCount);
        }
    };

    /**
     * Fires every 250 ms on the Swing event thread; start starts it and stop stops it.
     */
    private Timer timer = new Timer(250, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            onTick();
        }
    });

    BorderLayout rootLayout = new BorderLayout();
    JPanel centerPanel = new JPanel();
    Border emptyBorder;
    JPanel meterPanel = new JPanel();
    GradientProgressBar meter = new GradientProgressBar();
    JPanel sidePanel = new JPanel();
    BorderLayout meterLayout = new BorderLayout();
    BorderLayout sideLayout = new BorderLayout();
    JLabel noiseLabel = new JLabel();
    Border sideBorder;
    Border meterBorder;
    JPanel badGoodPanel = new JPanel();
    JLabel goodLabel = new JLabel();
    JLabel badLabel = new JLabel();
    GridLayout badGoodLayout = new GridLayout();
    Border badGoodBorder;
    Border textBorder;
    ui.layout.AlignedLayout centerLayout = new ui.layout.AlignedLayout();
    JPanel buttonPanel = new JPanel();
    SizedToggleButton startButton = new SizedToggleButton();
    JPanel topPanel = new JPanel();
    ShadowLabel titleLabel = new ShadowLabel();
    Border buttonBorder;
    Border topBorder;
    JPanel messageBox = new JPanel();
    JTextArea messageArea = new JTextArea();
    JLabel statusLabel = new JLabel();
    GradientProgressBar progressBar = new GradientProgressBar();
    ui.layout.AlignedLayout messageLayout = new ui.layout.AlignedLayout();
    ui.layout.AlignedLayout topLayout = new ui.layout.AlignedLayout();
    Border messageBorder;
    Border centerBorder;
    JPanel messageWrapper = new JPanel();

    /**
     * Builds the widgets, gives the progress bar one step per tick, puts the panel in its idle
     * state and hides the meter column until a test starts. Calling reset here works with no
     * session because stop returns early. An exception is only printed, leaving the panel partly
     * built.
     */
    public NoiseLevelPanel() {
        try {
            buildLayout();
            progressBar.setMaximum(testSeconds * 4);
            reset();
            sidePanel.setVisible(false);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Same as the no-argument constructor, then reads the meter scale from the given session,
     * which must not be null.
     */
    public NoiseLevelPanel(AnalyzerSession config) {
        this();
        onSetup(config);
    }

    /**
     * Places the title at the top, the message box with text, progress bar and countdown in the
     * middle, the meter column with its Bad and Good labels on the right, and the start button at
     * the bottom. The texts set here for the button, status and message are replaced when the
     * constructor calls reset.
     */
    void buildLayout() throws Exception {
        emptyBorder = BorderFactory.createEmptyBorder(10, 30, 10, 30);
        sideBorder = BorderFactory.createBevelBorder(1, new Color(130, 130,
                130), new Color(91, 91, 91), new Color(30, 30, 30),
                                                     new Color(44, 44, 44));
        meterBorder = BorderFactory.createEmptyBorder(15, 15, 0, 15);
        badGoodBorder = BorderFactory.createEmptyBorder(15, 15, 0, 0);
        textBorder = BorderFactory.createCompoundBorder(BorderFactory.
                createBevelBorder(1, new Color(130, 130, 130),
                                  new Color(91, 91, 91), new Color(30, 30, 30),
                                  new Color(44, 44, 44)),
                                                        BorderFactory.
                createEmptyBorder(10, 10, 10, 10));
        buttonBorder = BorderFactory.createEmptyBorder(10, 0, 0, 0);
        topBorder = BorderFactory.createEmptyBorder(0, 0, 20, 0);
        messageBorder = BorderFactory.createCompoundBorder(BorderFactory.
                createBevelBorder(0, Color.white, new Color(182, 182, 182),
                                  new Color(62, 62, 62), new Color(89, 89, 89)),
                                                           BorderFactory.
                createEmptyBorder(10, 0, 0, 0));
        centerBorder = BorderFactory.createCompoundBorder(BorderFactory.
                createBevelBorder(1, new Color(130, 130, 130),
                                  new Color(91, 91, 91), new Color(30, 30, 30),
                                  new Color(44, 44, 44)),
                BorderFactory.createEmptyBorder(10, 10, 10, 10));
        centerPanel.setLayout(centerLayout);
        this.setLayout(rootLayout);
        this.setBorder(emptyBorder);
        this.setOpaque(false);
        meterPanel.setLayout(meterLayout);
        meterPanel.setBorder(meterBorder);
        meterPanel.setOpaque(false);
        // The meter fills upward as noisy detections arrive; onSetup sets its maximum.
        meter.setOrientation(SwingConstants.VERTICAL);
        meter.setPreferredSize(new Dimension(40, 150));
        meter.setBorder(null);
        meter.setForeground(Color.yellow);
        meter.setBackground(Color.gray);
        sidePanel.setLayout(sideLayout);
        sidePanel.setBackground(Color.gray);
        sidePanel.setBorder(sideBorder);
        sidePanel.setPreferredSize(new Dimension(105, 46));
        noiseLabel.setForeground(Color.white);
        noiseLabel.setHorizontalAlignment(SwingConstants.CENTER);
        noiseLabel.setText("Noise");
        centerPanel.setBackground(Color.gray);
        centerPanel.setBorder(centerBorder);
        goodLabel.setBackground(Color.green);
        goodLabel.setForeground(Color.black);
        goodLabel.setOpaque(true);
        goodLabel.setPreferredSize(new Dimension(41, 20));
        goodLabel.setHorizontalAlignment(SwingConstants.CENTER);
        goodLabel.setText("Good");
        badLabel.setBackground(Color.red);
        badLabel.setForeground(Color.white);
        badLabel.setOpaque(true);
        badLabel.setPreferredSize(new Dimension(41, 50));
        badLabel.setHorizontalAlignment(SwingConstants.CENTER);
        badLabel.setText("Bad");
        badGoodPanel.setLayout(badGoodLayout);
        // Two rows, with Bad added first so it sits above Good beside the meter.
        badGoodLayout.setRows(2);
        badGoodPanel.setBorder(badGoodBorder);
        badGoodPanel.setOpaque(false);
        centerLayout.setAlignment(1);
        centerLayout.setHgap(0);
        centerLayout.setVgap(0);
        startButton.setPreferredSize(new Dimension(140, 60));
        startButton.setFocusPainted(false);
        startButton.setBorderPainted(false);
        startButton.setText(".");
        startButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onStartClicked(e);
            }
        });
        titleLabel.setFont(new java.awt.Font("Dialog", 1, 20));
        titleLabel.setText(" Noise Level");
        buttonPanel.setBorder(buttonBorder);
        buttonPanel.setOpaque(false);
        buttonPanel.setPreferredSize(new Dimension(150, 75));
        topPanel.setBorder(topBorder);
        topPanel.setMinimumSize(new Dimension(243, 12094));
        topPanel.setOpaque(false);
        topPanel.setPreferredSize(new Dimension(140, 40));
        topPanel.setLayout(topLayout);
        messageArea.setWrapStyleWord(true);
        messageArea.setLineWrap(true);
        messageArea.setBackground(Color.darkGray);
        messageArea.setFont(new java.awt.Font("Dialog", 1, 12));
        messageArea.setForeground(Color.green);
        messageArea.setBorder(textBorder);
        messageArea.setText("message");
        statusLabel.setFont(new java.awt.Font("Dialog", 1, 24));
        statusLabel.setForeground(Color.red);
        statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
        statusLabel.setText(".");
        progressBar.setBorderPainted(false);
        progressBar.setBorder(null);
        progressBar.setBackground(Color.lightGray);
        messageBox.setLayout(messageLayout);
        messageBox.setBackground(Color.lightGray);
        messageBox.setBorder(messageBorder);
        messageBox.setPreferredSize(new Dimension(350, 250));
        messageWrapper.setOpaque(false);
        messageLayout.setAlignment(1);
        this.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(messageWrapper, null);
        messageWrapper.add(messageBox, null);
        messageBox.add(messageArea, null);
        messageBox.add(progressBar, null);
        messageBox.add(statusLabel, null);
        this.add(sidePanel, BorderLayout.EAST);
        sidePanel.add(noiseLabel, BorderLayout.SOUTH);
        sidePanel.add(meterPanel, BorderLayout.CENTER);
        meterPanel.add(meter, BorderLayout.CENTER);
        sidePanel.add(badGoodPanel, BorderLayout.WEST);
        badGoodPanel.add(badLabel, null);
        badGoodPanel.add(goodLabel, null);
        this.add(buttonPanel, BorderLayout.SOUTH);
        buttonPanel.add(startButton, null);
        this.add(topPanel, BorderLayout.NORTH);
        topPanel.add(titleLabel, null);
    }

    /**
     * Each tick advances the bar and flips the message color every second tick, which is every 500
     * ms. Integer division shows whole seconds left: with testSeconds 10, tick 1 shows 10, tick 4
     * shows 9 and tick 39 shows 1. At tick 40 the bar is full and finishTest replaces the
     * countdown.
     */
    private void onTick() {
        progressBar.setValue(++elapsedTicks);
        if(elapsedTicks % 2 == 0) toggleMessageColor();
        statusLabel.setText(new StringBuilder().append(testSeconds - elapsedTicks / 4).append(" seconds to go").toString());
        if(elapsedTicks == progressBar.getMaximum()) finishTest();
    }

    /**
     * Stops the analyzers and timer before any dialog appears, so nothing is counted while the
     * user reads it. A pass needs the meter value to be at most half its maximum by integer
     * division: with a maximum of 25, up to 12 noisy detections pass and 13 fail.
     */
    private void finishTest() {
        stop();
        showMessage(0);
        startButton.setText("Test Again");
        if(meter.getValue() <= (meter.getMaximum() / 2)) {
            statusLabel.setText("Test Passed");
            JOptionPane.showMessageDialog(this, "The Noise Level Test passed.  Click OK to continue.", "Noise Level Test Passed", JOptionPane.INFORMATION_MESSAGE);
            notifyListeners(TestEvent.PASSED);
        }
        else {
            statusLabel.setText("Test Failed");
            // On failure only a No answer reports FAILED; Yes or closing the dialog sends no event
            // and leaves the button at Test Again for a retry.
            int r = JOptionPane.showConfirmDialog(this, "There appears to be too much noise in the room.\n" +
                                                  "Tips:\n" +
                                                  "  1. Quiet anything in the room that is making noise.\n" +
                                                  "  2. Make sure you are using an external microphone and it is" +
                                                  " pointed toward you.\n" +
                                                  "Do you want to try the test again?", "Low Noise Test Failed",
                                                  JOptionPane.YES_NO_OPTION);
            if(r == JOptionPane.NO_OPTION) notifyListeners(TestEvent.FAILED);
        }
    }

    /**
     * Compares by reference against Color.green; showMessage always sets that same constant, so
     * the blink starts from green.
     */
    private void toggleMessageColor() {
        if(messageArea.getForeground() == Color.green)
            messageArea.setForeground(Color.red);
        else messageArea.setForeground(Color.green);
    }

    /**
     * Mode 0 shows the instructions in small text and mode 1 the large measuring notice; any other
     * value only resets the color to green.
     */
    private void showMessage(int mode) {
        messageArea.setForeground(Color.green);
        if(mode == 0) {
            messageArea.setFont(new java.awt.Font("Dialog", 1, 12));
            messageArea.setText("This test checks to see if the room is quiet enough.  The room needs to be quiet for a good recording.\n\n" +
                                "When you are ready to test the room noise, click START TEST.");
        }
        if(mode == 1) {
            messageArea.setFont(new java.awt.Font("Dialog", 1, 24));
            messageArea.setText("QUIET PLEASE!\nMeasuring room noise.");
        }
    }

    /**
     * The button's current text selects the action. A Stop label cancels and returns to idle, Test
     * Again clears the last result before starting, and anything else (START TEST) starts
     * directly. start still does nothing without a session, even though the button then reads Stop
     * Test.
     */
    private void onStartClicked(ActionEvent e) {
        if(startButton.getText().startsWith("Stop")) {
            reset();
        }
        else if(startButton.getText().startsWith("Test Again")) {
            reset();
            startButton.setText("Stop Test");
            showMessage(1);
            start();
        }
        else {
            startButton.setText("Stop Test");
            showMessage(1);
            start();
        }
    }

    /**
     * Wraps the result code in a TestEvent whose source is this panel and passes it to each
     * listener's onStart, in registration order.
     */
    private void notifyListeners(int i) {
        TestEvent evt = TestEvent.create(this, i);
        for(int k = 0; k < listeners.size(); k++) {
            ((TestListener)listeners.elementAt(k)).onStart(evt);
        }
    }

    /**
     * Stores the session and sizes the meter from the stored scale s as s * testSeconds / 2, using
     * integer division. For example, s = 3 gives 15, so a later run passes with up to 7 noisy
     * detections.
     */
    @Override
    public void onSetup(AnalyzerSession config) {
        this.config = config;
        int s = config.getSettingsStore().getAnalyzerInt("NoiseLevelTest", defaultScale);
        int n = (s * testSeconds) / 2;
        meter.setMaximum(n);
    }

    @Override
    public void setHeading(String header) {
        titleLabel.setText(header);
    }

    /**
     * Zeroes the counters, shows the meter column, starts the analyzers and timer, then registers
     * the detection listener under the "NoiseTest" name.
     */
    @Override
    public synchronized void start() {
        if(config == null) return;
        noiseCount = elapsedTicks = 0;
        sidePanel.setVisible(true);
        config.startAnalyzers();
        timer.start();
        statusLabel.setText("Testing");
        config.addListener(noiseListener, "NoiseTest");
    }

    /**
     * Unregisters the detection listener before stopping the analyzers and the timer; counters and
     * displays keep their values so finishTest can read the meter.
     */
    @Override
    public synchronized void stop() {
        if(config == null) return;
        config.removeListener(noiseListener);
        config.stopAnalyzers();
        timer.stop();
    }

    /**
     * Stops any running test and restores the idle display: empty bars, the START TEST label, the
     * instructions and a blank status. The meter column stays visible once shown.
     */
    @Override
    public void reset() {
        stop();
        noiseCount = elapsedTicks = 0;
        progressBar.setValue(0);
        meter.setValue(0);
        startButton.setText("START TEST");
        showMessage(0);
        statusLabel.setText("");
    }

    @Override
    public synchronized void addListener(TestListener tl) {
        listeners.addElement(tl);
    }

    @Override
    public synchronized void removeListener(TestListener tl) {
        listeners.removeElement(tl);
    }
}
