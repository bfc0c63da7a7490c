/*
 * Shows a floating recorder overlay that records from the session's audio catcher while an
 * AudioEngine plays a loaded source, then hands the recording and the source file to the audio
 * mixer panel. openWithCallback loads the source, sizes the panel to its icon and calls showPanel,
 * which registers progressListener and makes the panel visible; the FxWorker's ticks then run
 * animateTransition to grow it into place. Pressing the record button starts the catcher,
 * configures the WaveRecorder and, through closeTimer, rewinds and plays the source. After that,
 * recorder state callbacks start sample capture and, in one state, send the result on. Hiding the
 * panel stops recording, detaches the listener and animates it shut; an open request made while
 * visible is kept in pendingOpen and replayed when the close animation ends.
 */
package ipas.dialog;

import app.util.FileUtil;
import app.util.SwingUtils;

import app.audio.AudioEngine;
import app.audio.RecorderListener;
import app.audio.TypedValue;
import app.midi.WaveRecorder;
import app.command.Command;
import app.command.CommandListener;

import ui.layout.AlignedLayout;
import ui.layout.BorderedLayout;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.EventAdapter;
import ipas.licensing.FxWorker;
import ipas.licensing.SkinDecorator;
import ipas.licensing.ViewEvent;

import java.awt.AWTEvent;
import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class AudioRecorderPanel extends JPanel{

    private Frame parentFrame;
    private AnalyzerSession context;
    private SkinDecorator theme;
    private AudioEngine recorder;

    /**
     * Receives the samples that progressListener gets. toggleRecording configures it,
     * onRecordingFinished starts it and stopRecording stops it.
     */
    private WaveRecorder session = new WaveRecorder();

    private String title;
    /**
     * Kept only so that sendRecording can pass the played source on to the mixer panel.
     */
    private URL sourceUrl = null;

    /**
     * Created only in the session constructor. animateTransition reads its progress as a
     * percentage, and openWithCallback and handlePanelEvent read its completion flag.
     */
    private FxWorker animator = null;

    /**
     * Set from the skin icon's size in openWithCallback; this is the size the panel has when fully
     * open.
     */
    private int targetHeight;
    private int targetWidth;
    /**
     * The base size is never assigned in this class, so it stays 0 and the panel grows from a
     * point up to the target size.
     */
    private int baseHeight;
    private int baseWidth;
    /**
     * Integer.MAX_VALUE marks "not yet set": the first animation tick captures the current
     * location only while startX still holds it. The start point is where the panel is centred
     * when closed, which openWithCallback sets to the anchor.
     */
    private int startX = Integer.MAX_VALUE;
    private int startY;
    /**
     * The point the panel is centred on when fully open. setVisible(false) resets it to the
     * panel's current centre, so a panel the user dragged shrinks back from where it now is.
     */
    private int originX = Integer.MAX_VALUE;
    private int originY;

    /**
     * Direction of the animation: true grows toward the origin point, false shrinks back toward
     * the start point.
     */
    private boolean isOpen = true;
    /**
     * anchorPoint and offsetPoint are passed on to the mixer panel; pressPoint is the mouse-press
     * location that dragWindow measures from.
     */
    private Point anchorPoint, offsetPoint, pressPoint;

    /**
     * Receives a "closed" ActionEvent once the close animation finishes.
     */
    private ActionListener closeListener = null;
    /**
     * An open request that arrived while the panel was showing; it is replayed after the panel has
     * fully closed.
     */
    private PendingOpen pendingOpen = null;

    // ui
    private JPanel outerPanel = new JPanel();
    private JPanel mainPanel = new JPanel();

    private BorderLayout outerLayout = new BorderLayout();
    private BorderedLayout rootLayout = new BorderedLayout();
    private ProgressPanel timeDisplay = new ProgressPanel();
    private AlignedLayout controlLayout = new AlignedLayout();
    private JPanel recordPanel = new JPanel();
    private TheaterButton recordButton = new TheaterButton();
    private JPanel volumePanel = new JPanel();
    private JSlider volumeSlider = new JSlider();
    private BorderLayout volumeLayout = new BorderLayout();
    private JLabel iconLabel = new JLabel();
    private Border mainBorder = BorderFactory.createEmptyBorder(0,20,5,35);
    private JLabel volumeLabel = new JLabel();
    private JPanel headerPanel = new JPanel();
    private BorderLayout headerLayout = new BorderLayout();
    private JPanel titlePanel = new JPanel();
    private TheaterButton closeButton = new TheaterButton();
    private BorderLayout titleLayout = new BorderLayout();
    private Border titleBorder = BorderFactory.createEmptyBorder(12,18,0,28);
    private JLabel titleLabel = new JLabel();
    private TheaterButton settingsButton = new TheaterButton();
    private JProgressBar levelMeter = new JProgressBar();
    private BorderLayout recordLayout = new BorderLayout();
    private Border volumeBorder = BorderFactory.createEmptyBorder(0,0,0,15);

    // rewinds the source and starts playback shortly after recording was armed
    private Timer closeTimer = new Timer(200, new ActionListener() {
        // Fires only once, 200 ms after toggleRecording starts it, because the constructor turns
        // repeats off.
        public void actionPerformed(ActionEvent ae) {
            timeDisplay.setSliderValue(0);
            recorder.setPosition(0.0f);
            recorder.play();
        }
    });

    // listeners
    CommandListener progressListener = new CommandListener() {
        @Override
        public void onCommand(Command cu) {}
        @Override
        public void onCommandBegin(Command cu) {
            // The level meter's maximum is set to 32767, the largest short value, so the buffer's
            // peak fills the meter in proportion. The same buffer is appended to the WaveRecorder
            // as short samples.
            levelMeter.setValue(cu.asItem().getPeak());
            session.addShortSamples(cu.asItem().getSamples());
        }
        @Override
        public void onCommandEnd(Command cu) {}};

    private ActionListener animationListener = new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            // Each tick of the animator moves and resizes the panel one step.
            animateTransition();
        }
    };
    private EventAdapter panelListener = new EventAdapter() {
        @Override
        public void onIdle(ViewEvent ae) {
            // Receives the idle events that the dispatcher delivers under the "AudioRecorder"
            // name.
            handlePanelEvent(ae);
        }
    };

    // empty panel
    public AudioRecorderPanel() {
        try {
            initComponents();
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    public AudioRecorderPanel(AnalyzerSession owner) {
        try {
            // Lets the panel receive mouse and drag events itself, in addition to the listeners
            // added in initComponents.
            enableEvents(AWTEvent.MOUSE_EVENT_MASK);
            enableEvents(AWTEvent.MOUSE_MOTION_EVENT_MASK);

            // collect refs
            this.context = owner;
            theme = owner.getSkinDecorator();
            parentFrame = theme.getFrame();

            // The buttons are replaced before initComponents runs, so the listeners it adds attach
            // to these session-aware instances rather than to the field defaults.
            recordButton = new TheaterButton(owner, "recordStop");
            closeButton = new TheaterButton(owner, "close");
            settingsButton = new TheaterButton(owner, "settings.sm");
            // The engine must exist before initComponents, which reads its volume and wires the
            // slider to it.
            recorder = new AudioEngine();

            // Toggle mode makes isSelected report whether recording is armed, which
            // toggleRecording and onStateChanged both rely on.
            recordButton.setMode(TheaterButton.MODE_TOGGLE);

            initComponents();
            applyTheme(theme);

            closeTimer.setRepeats(false);

            // The numeric arguments are passed to the worker pool unchanged; animateTransition
            // treats the worker's progress as 0 to 100.
            animator = owner.getFXWorkerPool().newWorkerWithRange("AudioRecorder",
                                             20,
                                             1,
                                             25,
                                             animationListener);

            // go
            animator.setCosineCurve(true);
            recorder.setCacheManager(owner.getCacheManagerInstance());
            // Looping is set again, to false, in openWithCallback before each source is loaded.
            recorder.setLoop(true);
            recorder.addListener(
                    new RecorderListener() {
                        @Override
                        public void onClose(TypedValue note) {
                            // The first float is scaled by 100 and rounded against timeDisplay's
                            // maximum of 10000; for example, 12.34 becomes 1234.
                            timeDisplay.setProgress(Math.round(note.getFloatFirst() * 100));}
                        @Override
                        public void onData(TypedValue note) {
                            timeDisplay.setSliderValue(Math.round(note.getFloatFirst() * 100));
                            // The clock is updated only when the first float is exactly 0. For
                            // example, 135.6 seconds rounds to 136, which gives min = 2 and sec =
                            // 136 - 120 = 16.
                            if(note.getFloatFirst() == 0){
                                int sec = Math.round(note.getFloat());
                                int min = sec/60;
                                timeDisplay.setTime(min,sec-(min*60));}}
                        @Override
                        public void onStateChanged(TypedValue note) {
                            // The checks are independent ifs, so each state code runs only its own
                            // branch. The recording is sent only if the record button is still
                            // selected when this state arrives.
                            if(note.getInt() == TypedValue.KIND_7){
                                timeDisplay.setSliderValue(0);
                                if(recordButton.isSelected())
                                    sendRecording();
                            }
                            if(note.getInt() == TypedValue.KIND_5)
                                onRecordingFinished();
                            if(note.getInt() == TypedValue.KIND_6)
                                timeDisplay.setSliderValue(0);
                            // The record button is hidden in openWithCallback and is shown again
                            // only when this state arrives, with the progress display filled to
                            // its maximum of 10000.
                            if(note.getInt() == TypedValue.TYPE_OBJECT){
                                timeDisplay.setProgress(10000);
                                recordButton.setVisible(true);}}
                        @Override
                        public void onError(TypedValue note) {
                            showRecorderError(note);}});

            // go
            owner.getEventDispatcher().addListener(panelListener, "AudioRecorder");
            // Calls the superclass directly, so the panel starts hidden without starting the
            // animator or running closeRecorder.
            super.setVisible(false);
        }
        catch (Exception e) {e.printStackTrace();}
    }

    /**
     * Builds the control tree and wires its listeners. Pressing and dragging anywhere on the panel
     * itself moves it inside the parent frame.
     */
    private void initComponents() throws Exception {
        this.setOpaque(false);
        this.setFocusable(true);
        this.addMouseListener(new MouseAdapter() {
                public void mousePressed(MouseEvent e) {
                    rememberDragStart(e);}});
        this.addMouseMotionListener(new MouseMotionAdapter() {
                public void mouseDragged(MouseEvent e) {
                    dragWindow(e);}});
        this.volumeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                recorder.setVolume(volumeSlider.getValue());}});
        this.timeDisplay.addSeekListener(new MouseMotionAdapter() {
            public void mouseDragged(MouseEvent e) {
            }});
        this.recordButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent ae) {
                toggleRecording(ae);}});
        this.volumeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                recorder.setVolume(volumeSlider.getValue());}});

        levelMeter.setMaximum(32767);
        outerPanel.setLayout(outerLayout);
        outerPanel.setBorder(null);
        outerPanel.setOpaque(false);
        mainPanel.setBorder(mainBorder);
        mainPanel.setOpaque(false);
        timeDisplay.setOpaque(false);
        recordPanel.setOpaque(false);
        recordPanel.setLayout(recordLayout);
        mainPanel.setLayout(controlLayout);
        controlLayout.setAlignment(1);
        controlLayout.setHgap(0);
        controlLayout.setVgap(6);
        volumePanel.setOpaque(false);
        volumePanel.setLayout(volumeLayout);
        volumeSlider.setBorder(volumeBorder);
        volumeSlider.setOpaque(false);
        volumeSlider.setFocusable(false);
        volumeLabel.setFont(new java.awt.Font("Tahoma", 1, 9));
        volumeLabel.setText(" Vol");
        headerPanel.setOpaque(false);
        headerPanel.setLayout(headerLayout);
        titlePanel.setBorder(titleBorder);
        titlePanel.setOpaque(false);
        titlePanel.setLayout(titleLayout);
        closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Goes through the overridden setVisible, so closing also stops recording and runs
                // the shrink animation.
                setVisible(false);}});
        titleLabel.setForeground(Color.white);
        titleLabel.setText("title");
        // 1 is JProgressBar's vertical orientation, which suits the tall 16 by 80 meter.
        levelMeter.setOrientation(1);
        levelMeter.setPreferredSize(new Dimension(16, 80));
        settingsButton.setPreferredSize(new java.awt.Dimension(20, 20));
        settingsButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                openMicCheck();}});
        volumePanel.add(volumeSlider, BorderLayout.CENTER);
        mainPanel.add(timeDisplay);
        mainPanel.add(recordPanel);
        mainPanel.add(volumePanel);
        volumeSlider.setValue(recorder.getVolume());
        volumeSlider.setMinimum(0);
        volumeSlider.setMaximum(100);
        // Matches the factor of 100 that the recorder callbacks apply to their float values.
        timeDisplay.setMaximum(10000);
        // This icon's width and height become the panel's open size in openWithCallback.
        outerPanel.add(iconLabel, BorderLayout.CENTER);
        volumePanel.add(volumeLabel, BorderLayout.WEST);
        this.setLayout(rootLayout);
        this.add(mainPanel);
        this.add(headerPanel);
        this.add(outerPanel);
        headerPanel.add(titlePanel, BorderLayout.NORTH);
        titlePanel.add(closeButton, BorderLayout.EAST);
        titlePanel.add(titleLabel, BorderLayout.CENTER);
        volumePanel.add(settingsButton, BorderLayout.EAST);
        recordPanel.add(levelMeter, BorderLayout.EAST);
        recordPanel.add(recordButton, BorderLayout.CENTER);
    }

    private void showRecorderError(TypedValue note) {
        // Shows a microphone message when the error code equals LEVEL_7 and a generic recorder
        // message otherwise; neither message takes a listener.
        if (note.getStringInt() == TypedValue.LEVEL_7)
            context.getDialogManager().showMessageWithListener(
                "Audio Recorder Problem...",
                "Sorry, the microphone can not be found.\n\nCheck your microphone in \"Settings\" and try again.",
                null);
        else
            context.getDialogManager().showMessageWithListener("AudioRecorder error...",
                                      "There is a problem with the AudioRecorder.",
                                      null);
    }

    // closes the panel when an event happens outside of it
    private void handlePanelEvent(ViewEvent ae) {
        // Events are ignored while an animation is running or the panel is closed, so only a fully
        // open panel reacts to a click outside it.
        if (!animator.isComplete()) return;
        if (!isOpen) return;
        if (!ae.isMouseClick()) return;
        if (!ae.isInside(this))
            setVisible(false);
    }

    // grows or shrinks the panel while moving it between its origin and start point
    private void animateTransition() {
        // Worked example: with a 300×200 target, a zero base size, start (100,100), origin
        // (500,300) and per = 50, the size is 150×100. The rectangle starts at (25,50) and moves
        // by (200,100) to (225,150), which puts its centre at (300,200), halfway between the two
        // points.
        int wh = (targetHeight-baseHeight);
        int ww = (targetWidth-baseWidth);
        int perc = animator.getProgress();
        // The current location and the frame centre are captured only on the first tick, and only
        // if no start point has been set yet.
        if (perc==0 && isOpen && startX == Integer.MAX_VALUE) {
            startX =getX();
            startY =getY();
            originX =parentFrame.getX()+parentFrame.getWidth()/2;
            originY =parentFrame.getY()+parentFrame.getHeight()/2;}
        // When closing, the same progress runs backwards, from full size at the origin down to a
        // point at the start position.
        int per = isOpen ? perc : (100-perc);
        int h = baseHeight+wh*per/100;
        int w = baseWidth+ww*per/100;
        Rectangle rect = new Rectangle((startX -(w/2)),(startY -(h/2)),w,h);
        rect.translate(((originX -startX)*per)/100, ((originY -startY)*per)/100);
        setBounds(rect);
        revalidate();
        repaint();
        // When the close finishes, the overlay is removed and the panel is hidden. The listener is
        // then notified, and any queued open is replayed; the panel is already hidden, so the
        // replay does not queue itself again. When an open finishes, the buttons that
        // openWithCallback hid are shown again.
        if (animator.isComplete()) {
            if (!isOpen) {
                theme.removeOverlay(this);
                super.setVisible(false);
                if (closeListener!=null)
                    closeListener.actionPerformed(new ActionEvent(this, 0, "closed"));
                if (pendingOpen!=null)
                    openPending(pendingOpen);
                pendingOpen = null;
            } else {
                closeButton.setVisible(true);
                settingsButton.setVisible(true);
                requestFocus();}}}

    private void setStartPosition(int x, int y) {
        startX = x; startY = y;}

    private void setOriginPoint(int x, int y) {
        originX=x; originY=y;}

    private void setPositions(Point start, Point originPos) {
        setStartPosition(start.x,start.y);
        setOriginPoint(originPos.x,originPos.y);}

    private void setTargetSize(int tw, int th) {
        targetHeight=th;
        targetWidth=tw;}

    /**
     * Empties the temporary directory and then recreates it, so every open starts without an
     * earlier recording or original file.
     */
    private void ensureOutputDirectory() {
        FileUtil.clearDirectory(context.getPathConfig().getTempDir());
        File f = new File(context.getPathConfig().getTempDir());
        f.mkdirs();}

    private String getOriginalFilePath() {
        // The directory string is joined directly to the file name, so the temporary-directory
        // path must end with a separator.
        return context.getPathConfig().getTempDir() + "original.solo.wav";}

    private String getRecordingFilePath() {
        return context.getPathConfig().getTempDir() + "recording.wav";}

    private void rememberDragStart(MouseEvent e) {
        pressPoint = e.getPoint();}

    private void dragWindow(MouseEvent e) {
        Point loc = this.getLocation();
        // Moves the panel by the drag's distance from the press point and clamps it to the parent
        // frame. For example, with an 800-wide frame and a 300-wide panel, x stays between 0 and
        // 500. Because the minimum is applied last, a panel larger than the frame can end up at a
        // negative position.
        loc.translate(e.getX()-pressPoint.x,e.getY()-pressPoint.y);
        loc.y = Math.max(loc.y,0);
        loc.x = Math.max(loc.x,0);
        loc.y = Math.max(loc.y,0);
        loc.x = Math.min(loc.x,parentFrame.getWidth()-this.getWidth());
        loc.y = Math.min(loc.y,parentFrame.getHeight()-this.getHeight());
        // On macOS the top 24 pixels are also kept clear.
        if (SwingUtils.isMacOs())
            loc.y = Math.max(loc.y,24);
        setLocation(loc);}

    private void prepareOriginalFile() {
        String n = getOriginalFilePath();
        // The source is written out only if the file does not already exist; ensureOutputDirectory
        // clears it on every open.
        if (!FileUtil.exists(n))
            recorder.writeTo(n,true);}

    private void onRecordingFinished() {
        // Runs when the recorder reports state KIND_5 and starts writing the captured samples to
        // the WaveRecorder.
        session.startRecording();
        context.getAudioCatcher().start();}

    private void stopRecording() {
        session.stopRecording();
        recorder.stop();}

    private void closeRecorder() {
        stopRecording();
        // Undoes what showPanel set up: the audio-active flag and the catcher listener.
        context.getPanel().setAudioActive(false);
        context.getAudioCatcher().removeListener(progressListener);}

    // -events

    public void openMicCheck() {
        // Closes this panel before firing the event.
        setVisible(false);
        context.getEventDispatcher().fireEvent("LOWMICCHECK");}

    private void toggleRecording(ActionEvent ae) {
        // Arming only prepares the recording: the catcher starts, the WaveRecorder gets the
        // catcher's format and the output path, and the timer then rewinds and plays the source.
        // Samples are kept only after the recorder reports KIND_5. Disarming stops both the
        // WaveRecorder and playback.
        if(recordButton.isSelected()){
            context.getAudioCatcher().start();
            session.configure(context.getAudioCatcher().getFormat(),
                                    getRecordingFilePath());
            closeTimer.start();}
        else
            stopRecording();}

    private void sendRecording() {
        // The original file is written before hiding, because hiding runs closeRecorder, which
        // stops the recorder. The button is deselected so that a later state callback does not
        // send the recording again.
        prepareOriginalFile();
        setVisible(false);
        recordButton.setSelected(false);
        context.getAudioMixerPanel().showFor(sourceUrl,
                                      getRecordingFilePath(),
                                      getOriginalFilePath(),
                                      title,
                                      anchorPoint,
                                      offsetPoint);}

    // overrides

    public void paint(Graphics grp) {
        // Children are painted at 85% opacity, and then the composite is set back to fully opaque.
        Graphics2D g = (Graphics2D) grp;
        g.setComposite(
            java.awt.AlphaComposite.getInstance(
                    java.awt.AlphaComposite.SRC_OVER, 0.85f));
        super.paint(grp);
        g.setComposite(
            AlphaComposite.getInstance(
                    AlphaComposite.SRC_OVER, 1.0f));}

    public void applyTheme(SkinDecorator theme) {
        this.setBackground(theme.colorScheme);
        mainPanel.setBackground(theme.colorScheme);
        recordButton.setImageSource(theme);
        closeButton.setImageSource(theme);
        settingsButton.setImageSource(theme);
        // Also reloads the icon whose size sets the panel's open size.
        iconLabel.setIcon(theme.getImageIcon("audioRecorder.png"));}

    /**
     * A snapshot of the arguments to openWithCallback, kept until the current panel has closed.
     */
    public class PendingOpen {
        URL sourceUrl; String title; Point anchorPoint, offsetPoint; ActionListener closeCallback;
        public PendingOpen(URL url, String title, Point anchor, Point offset, ActionListener closeCallback) {
            this.sourceUrl=url; this.title=title; this.anchorPoint=anchor; this.offsetPoint=offset; this.closeCallback=closeCallback;}}

    public void setVisible(boolean b) {
        // Does nothing if the visibility is unchanged. When hiding, the panel stays visible
        // through the superclass until animateTransition finishes the shrink.
        if (b==isVisible()) return;
        if (b) {
            isOpen = true;
            animator.start();
            theme.addOverlay(this);
            super.setVisible(b);}
        else {
            isOpen = false;
            setOriginPoint(getX()+getWidth()/2,
                                 getY()+getHeight()/2);
            animator.start();
            closeRecorder();}}

    public void openPending(PendingOpen pending) {
        openWithCallback(pending.sourceUrl,
                         pending.title,
                         pending.anchorPoint,
                         pending.offsetPoint,
                         pending.closeCallback);}

    public void open(URL sourceUrl, String title, Point anchor, Point offset) {
        // Checks the microphone before anything else; openWithCallback and showPanel check it
        // again.
        if (!context.getPanel().openPreferredMic()) return;
        openWithCallback(sourceUrl,title,anchor,offset,null);}

    public void openWithCallback(URL sourceUrl, String title, Point anchor, Point offset, ActionListener closeCallback) {
        // Requests are dropped while an animation is running. If the panel is visible, the request
        // is queued, the panel closes, and the queued request is replayed when the close
        // completes.
        if (!animator.isComplete()) return;
        if (isVisible()) {
            pendingOpen = new PendingOpen(sourceUrl,title,anchor,offset,closeCallback);
            setVisible(false);
            return;}
        if (!context.getPanel().openPreferredMic()) return;
        this.sourceUrl = sourceUrl;
        this.anchorPoint = anchor;
        this.offsetPoint = offset;
        this.closeListener = closeCallback;
        this.title=title;
        applyTheme(theme);
        titleLabel.setText(title);
        // The buttons stay hidden until the open animation ends; the record button stays hidden
        // until the recorder reports TYPE_OBJECT.
        recordButton.setVisible(false);
        closeButton.setVisible(false);
        settingsButton.setVisible(false);
        recordButton.setSelected(false);
        timeDisplay.reset();
        recorder.setLoop(false);
        recorder.load(this.sourceUrl,true);
        this.setTargetSize(iconLabel.getIcon().getIconWidth(),
                           iconLabel.getIcon().getIconHeight());
        // The panel grows from the anchor toward the offset point, which is clamped so that a
        // panel of the target size fits in the window.
        this.setPositions(anchor,theme.clampToWindow(offset,targetWidth,targetHeight));
        this.ensureOutputDirectory();
        context.getHelpLinks().selectHelp("AudioRecorder");
        recorder.prepare();
        showPanel();}

    public void showPanel() {
        context.getHelpLinks().selectHelp("AudioRecorder");
        context.getPanel().setAudioActive(true);
        // Registered here and removed in closeRecorder, which runs whenever the panel is hidden.
        context.getAudioCatcher().addListener(progressListener);
        if (context.getPanel().openPreferredMic())
            setVisible(true);}
}
