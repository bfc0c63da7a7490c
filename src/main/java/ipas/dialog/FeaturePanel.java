/*
 * A themed overlay panel that plays an audio clip through AudioEngine, with play/pause, rewind,
 * solo, loop and a three-state speed button, a volume slider, and a ProgressPanel that shows and
 * seeks the playback position. showWithCallback stores the two URLs, the title and the start and
 * end points, then calls setVisible(true). That starts an FxWorker whose ticks run animate to grow
 * and move the panel; when the opening run completes, the selected URL is loaded and played.
 * Hiding runs the same animation in reverse, stops the player and removes the overlay. It then
 * serves any request queued while the panel was open and fires the close listener. Changing speed
 * writes the current audio to a temporary wav, asks the host to time-stretch it, and uses
 * ConversionWaiter to poll for the result before loading it.
 */
package ipas.dialog;

import app.audio.AudioEngine;
import app.audio.RecorderListener;
import app.audio.TypedValue;
import app.util.FileUtil;
import app.util.SwingUtils;

import ui.layout.FormLayout;
import ui.layout.BorderedLayout;
import ui.layout.AlignedLayout;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.EventAdapter;
import ipas.licensing.FxWorker;
import ipas.licensing.SkinDecorator;
import ipas.licensing.ViewEvent;

import java.awt.AlphaComposite;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The no-argument constructor only builds the layout around default buttons. The session
 * constructor is the one that creates the player and the worker that the rest of the class calls.
 */
public class FeaturePanel extends JPanel {
    private Frame parentFrame;
    private AnalyzerSession host;
    private SkinDecorator theme;
    private AudioEngine player;
    private URL originalUrl = null;
    private URL slowedUrl = null;
    /**
     * False when the two URLs are the same file. In that case the solo button is kept hidden when
     * the player reports its ready state.
     */
    private boolean hasSlowedVersion = true;
    private FxWorker worker = null;
    private int targetWidth;
    private int targetHeight;
    private int startWidth;
    private int startHeight;
    /**
     * Integer.MAX_VALUE means no start point has been set. animate then captures the panel's
     * current location on the first tick of an opening run.
     */
    private int dragStartX = Integer.MAX_VALUE;
    private int dragStartY;
    /**
     * End point of the opening animation. setVisible(false) overwrites it with the panel's current
     * centre, so the closing run starts where the panel is now.
     */
    private int anchorX = Integer.MAX_VALUE;
    private int anchorY;
    /**
     * Direction flag for animate: true grows the panel toward the anchor, false reverses progress
     * and hides it at the end.
     */
    private boolean opening = true;
    private Point dragPoint;
    private ActionListener closeListener = null;
    /**
     * A show request received while the panel was visible. It is served after the closing
     * animation finishes, then cleared.
     */
    private FeaturePanel.PendingRequest pendingRequest = null;
    private JPanel root = new JPanel();
    private JPanel controlsPanel = new JPanel();
    private BorderLayout rootLayout = new BorderLayout();
    private ProgressPanel volumeBar = new ProgressPanel();
    private AlignedLayout controlsLayout = new AlignedLayout();
    private JPanel playbackPanel = new JPanel();
    private TheaterButton playPauseButton = new TheaterButton();
    private JPanel toggleRow = new JPanel();
    private JPanel transportPanel = new JPanel();
    private FormLayout playbackLayout = new FormLayout();
    private TheaterButton speedButton = new TheaterButton();
    private TheaterButton soloButton = new TheaterButton();
    private TheaterButton loopButton = new TheaterButton();
    private TheaterButton rewindButton = new TheaterButton();
    private GridLayout toggleLayout = new GridLayout();
    private JPanel volumePanel = new JPanel();
    private JSlider volumeSlider = new JSlider();
    private BorderLayout volumeLayout = new BorderLayout();
    private JLabel iconLabel = new JLabel();
    private GridLayout transportLayout = new GridLayout();
    private Border controlsBorder = BorderFactory.createEmptyBorder(10, 15, 20, 28);
    private JLabel volumeLabel = new JLabel();
    private JPanel outerPanel = new JPanel();
    private JPanel headerPanel = new JPanel();
    private TheaterButton closeButton = new TheaterButton();
    private BorderLayout headerLayout = new BorderLayout();
    private BorderedLayout mainLayout = new BorderedLayout();
    private BorderLayout outerLayout = new BorderLayout();
    private Border headerBorder = BorderFactory.createEmptyBorder(15, 20, 0, 25);
    private JLabel titleLabel = new JLabel();
    private ActionListener tickListener = new ActionListener() {
        public void actionPerformed(ActionEvent event) {
            FeaturePanel.this.animate();
        }
    };
    /**
     * Registered under "AudioPlayer" in the constructor, so idle view events can close the panel
     * when a click lands outside it.
     */
    private EventAdapter stateListener = new EventAdapter() {
        @Override
        public void onIdle(ViewEvent event) {
            FeaturePanel.this.hideIfOutside(event);
        }
    };

    public FeaturePanel() {
        try {
            this.buildUi();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    public FeaturePanel(AnalyzerSession host) {
        try {
            // 16 and 32 are the AWT mouse and mouse-motion event masks, enabled so the panel
            // receives mouse events that would otherwise pass through it.
            this.enableEvents(16);
            this.enableEvents(32);
            this.host = host;
            this.theme = host.getSkinDecorator();
            this.player = new AudioEngine();
            this.parentFrame = this.theme.getFrame();
            this.playPauseButton = new TheaterButton(host, "playPause");
            this.speedButton = new TheaterButton(host, "speed");
            this.soloButton = new TheaterButton(host, "solo");
            this.loopButton = new TheaterButton(host, "loop");
            this.rewindButton = new TheaterButton(host, "rewind");
            this.closeButton = new TheaterButton(host, "close");
            // Speed cycles through three frames that onSpeedChanged maps to normal, 10 and 20. The
            // other toggles keep an on/off selection that the handlers read.
            this.speedButton.setMode(TheaterButton.MODE_TRI_STATE);
            this.playPauseButton.setMode(TheaterButton.MODE_TOGGLE);
            this.soloButton.setMode(TheaterButton.MODE_TOGGLE);
            this.loopButton.setMode(TheaterButton.MODE_TOGGLE);
            this.buildUi();
            this.applyTheme(this.theme);
            this.worker = host.getFXWorkerPool().newWorkerWithRange("AudioPlayer", 20, 1, 25, this.tickListener);
            this.worker.setCosineCurve(true);
            this.player.setCacheManager(host.getCacheManagerInstance());
            // Looping is on by default. showWithCallback later replaces it with the loop button's
            // selection.
            this.player.setLoop(true);
            this.player.addListener(new RecorderListener() {
                @Override
                public void onClose(TypedValue c_) {
                    // The first float is scaled by 100 to match the progress bar, whose maximum
                    // buildUi sets to 10000.
                    FeaturePanel.this.volumeBar.setProgress(Math.round(c_.getFloatFirst() * 100.0F));
                }

                @Override
                public void onData(TypedValue c_) {
                    FeaturePanel.this.volumeBar.setSliderValue(Math.round(c_.getFloatFirst() * 100.0F));
                    // When the first float is 0, the second float is used as a total in seconds.
                    // Example: 125 gives mins 2 and secs 5.
                    if (c_.getFloatFirst() == 0.0F) {
                        int total = Math.round(c_.getFloat());
                        int mins = total / 60;
                        int secs = total - mins * 60;
                        FeaturePanel.this.volumeBar.setTime(mins, secs);
                    }
                }

                @Override
                public void onStateChanged(TypedValue c_) {
                    // State codes drive which controls are visible. Play, rewind and speed appear
                    // on this code, and solo and loop appear on KIND_3 together with a full
                    // progress bar.
                    if (c_.getInt() == TypedValue.TYPE_OBJECT) {
                        FeaturePanel.this.playPauseButton.setVisible(true);
                        FeaturePanel.this.rewindButton.setVisible(true);
                        FeaturePanel.this.speedButton.setVisible(true);
                    }

                    // KIND_6 and KIND_7 both return the position to 0 and deselect play/pause.
                    if (c_.getInt() == TypedValue.KIND_6) {
                        FeaturePanel.this.volumeBar.setSliderValue(0);
                        FeaturePanel.this.playPauseButton.setSelected(false);
                    }

                    if (c_.getInt() == TypedValue.KIND_7) {
                        FeaturePanel.this.volumeBar.setSliderValue(0);
                        FeaturePanel.this.playPauseButton.setSelected(false);
                    }

                    if (c_.getInt() == TypedValue.KIND_3) {
                        FeaturePanel.this.volumeBar.setProgress(10000);
                        FeaturePanel.this.soloButton.setVisible(FeaturePanel.this.hasSlowedVersion);
                        FeaturePanel.this.loopButton.setVisible(true);
                    }

                }

                @Override
                public void onError(TypedValue c_) {
                    FeaturePanel.this.showError(c_);
                }
            });
            // The panel starts hidden through the inherited setVisible, which skips the animation
            // and the overlay registration.
            host.getEventDispatcher().addListener(this.stateListener, "AudioPlayer");
            super.setVisible(false);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

    /**
     * Builds the panel tree and wires the button handlers. It reads player.getVolume, so the
     * session constructor must create the player before calling this.
     */
    private void buildUi() throws Exception {
        this.setOpaque(false);
        this.setFocusable(true);
        // The press point is stored so that dragWindow can move the panel by the distance the
        // mouse travels from it.
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent event) {
                FeaturePanel.this.dragPoint = event.getPoint();
            }
        });
        this.addMouseMotionListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent event) {
                FeaturePanel.this.dragWindow(event);
            }
        });
        this.root.setLayout(this.rootLayout);
        this.root.setBorder(null);
        this.root.setOpaque(false);
        this.controlsPanel.setBorder(this.controlsBorder);
        this.controlsPanel.setOpaque(false);
        this.playbackLayout.setOrientation(1);
        this.volumeBar.setOpaque(false);
        this.volumeBar.setPreferredSize(new Dimension(0, 50));
        this.playbackPanel.setOpaque(false);
        this.playbackPanel.setLayout(this.playbackLayout);
        this.controlsPanel.setLayout(this.controlsLayout);
        this.toggleRow.setOpaque(false);
        this.toggleRow.setLayout(this.toggleLayout);
        this.controlsLayout.setAlignment(1);
        this.controlsLayout.setHgap(0);
        this.controlsLayout.setVgap(6);
        this.transportPanel.setOpaque(false);
        this.transportPanel.setLayout(this.transportLayout);
        this.volumePanel.setOpaque(false);
        this.volumePanel.setLayout(this.volumeLayout);
        this.volumeSlider.setOpaque(false);
        this.volumeSlider.setFocusable(false);
        this.volumeLabel.setFont(new Font("Tahoma", 1, 9));
        this.volumeLabel.setText(" Vol");
        this.transportLayout.setColumns(2);
        this.outerPanel.setLayout(this.outerLayout);
        this.outerPanel.setOpaque(false);
        this.closeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                FeaturePanel.this.setVisible(false);
            }
        });
        this.headerPanel.setLayout(this.headerLayout);
        this.headerPanel.setOpaque(false);
        this.headerPanel.setBorder(this.headerBorder);
        this.titleLabel.setForeground(Color.white);
        this.titleLabel.setText("title");
        this.toggleRow.add(this.soloButton);
        this.toggleRow.add(this.loopButton);
        this.toggleRow.add(this.speedButton);
        // The slider takes the player's current volume before its range is set to 0–100. Its
        // change listener then sends every move straight back to the player.
        this.volumeSlider.setValue(this.player.getVolume());
        this.volumeSlider.setMinimum(0);
        this.volumeSlider.setMaximum(100);
        // 10000 is the bar's full scale. The player callbacks send values multiplied by 100, so a
        // value of 100 fills the bar.
        this.volumeBar.setMaximum(10000);
        this.setLayout(this.mainLayout);
        this.volumePanel.add(this.volumeSlider, "Center");
        this.volumePanel.add(this.volumeLabel, "West");
        this.controlsPanel.add(this.volumeBar);
        this.controlsPanel.add(this.playbackPanel);
        this.playbackPanel.add(this.transportPanel);
        this.transportPanel.add(this.playPauseButton, "Center");
        this.transportPanel.add(this.rewindButton);
        this.controlsPanel.add(this.toggleRow);
        this.controlsPanel.add(this.volumePanel);
        this.root.add(this.iconLabel, "Center");
        this.add(this.outerPanel);
        this.add(this.controlsPanel);
        this.add(this.root);
        this.headerPanel.add(this.closeButton, "East");
        this.outerPanel.add(this.headerPanel, "North");
        this.headerPanel.add(this.titleLabel, "Center");
        this.playPauseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                FeaturePanel.this.onPlayPause(event);
            }
        });
        this.speedButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                FeaturePanel.this.onSpeedChanged(event);
            }
        });
        this.soloButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                FeaturePanel.this.onSoloChanged(event);
            }
        });
        this.loopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                FeaturePanel.this.onLoopChanged(event);
            }
        });
        this.loopButton.setSelected(false);
        this.rewindButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                FeaturePanel.this.onRewind(event);
            }
        });
        this.volumeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                FeaturePanel.this.player.setVolume(FeaturePanel.this.volumeSlider.getValue());
            }
        });
        // Dragging on the bar seeks the player to the bar's percentage at that point.
        this.volumeBar.addSeekListener(new MouseMotionAdapter() {
            @Override
            public void mouseDragged(MouseEvent event) {
                FeaturePanel.this.player.seek(FeaturePanel.this.volumeBar.getPercent());
            }
        });
    }

    /**
     * Picks one of four messages by error level. Three of them cast the value's object to
     * AudioEngine to show the file part of its URL.
     */
    private void showError(TypedValue c_) {
        if (c_.getStringInt() == TypedValue.LEVEL_5) {
            this.host
                    .getDialogManager()
                    .showMessageWithListener(
                            "Unable to find server...",
                            "Sorry, there is not a cached copy of this audio file on your computer.  It will be necessary to connect to the internet to get the file.\n\nCheck your internet connection and try again.",
                            (ActionListener) null);
        } else if (c_.getStringInt() == TypedValue.LEVEL_4) {
            this.host.getDialogManager()
                    .showMessageWithListener(
                            "Missing audio file online...",
                            "This audio file link is missing online.\n("
                                    + ((AudioEngine) c_.getObject()).getUrl().getFile()
                                    + ")",
                            (ActionListener) null);
        } else if (c_.getStringInt() == TypedValue.LEVEL_6) {
            this.host.getDialogManager().showMessageWithListener("AudioPlayer error...",
                    "The format of this audio file is not supported.\n("
                            + ((AudioEngine) c_.getObject()).getUrl().getFile() + ")",
                    (ActionListener) null);
        } else {
            this.host.getDialogManager().showMessageWithListener("AudioPlayer error...",
                    "There is a problem with this audio file:\n("
                            + ((AudioEngine) c_.getObject()).getUrl().getFile()
                            + ")", (ActionListener) null);
        }

    }

    /**
     * The panel closes only when no animation is running, it is open, the event is a mouse click,
     * and the click falls outside the panel.
     */
    private void hideIfOutside(ViewEvent event) {
        if (!this.worker.isComplete()) {
            return;
        }

        if (!this.opening) {
            return;
        }

        if (!event.isMouseClick()) {
            return;
        }

        if (!event.isInside((JComponent) this)) {
            this.setVisible(false);
        }

    }

    /**
     * Called on every worker tick. Progress is used as a percentage, interpolating size from the
     * start to the target and position from dragStart to the anchor.
     */
    private void animate() {
        int deltaW = this.targetWidth - this.startWidth;
        int deltaH = this.targetHeight - this.startHeight;
        int i = this.worker.getProgress();
        // Runs only while dragStartX still holds its sentinel, meaning no start point was supplied
        // through setPositions; the anchor then becomes the parent frame's centre.
        if (i == 0 && this.opening && this.dragStartX == Integer.MAX_VALUE) {
            this.dragStartX = this.getX();
            this.dragStartY = this.getY();
            this.anchorX = this.parentFrame.getX() + this.parentFrame.getWidth() / 2;
            this.anchorY = this.parentFrame.getY() + this.parentFrame.getHeight() / 2;
        }

        // On closing, i runs from 100 down to 0. The first tick is centred on the anchor (the
        // current centre) and the last returns to dragStart at the start size.
        if (!this.opening) {
            i = 100 - i;
        }

        int currentW = this.startWidth + deltaW * i / 100;
        int currentH = this.startHeight + deltaH * i / 100;
        // currentH is passed as the width and currentW as the height. Because showWithCallback
        // passes the icon width as setTargetSize's height argument, the final bounds equal the
        // icon's own width and height.
        Rectangle position = new Rectangle(this.dragStartX - currentH / 2, this.dragStartY
                - currentW / 2, currentH, currentW);
        position.translate((this.anchorX - this.dragStartX) * i / 100,
                (this.anchorY - this.dragStartY) * i / 100);
        this.setBounds(position);
        this.revalidate();
        this.repaint();
        if (this.worker.isComplete()) {
            if (!this.opening) {
                this.playPauseButton.setVisible(false);
                this.rewindButton.setVisible(false);
                this.speedButton.setVisible(false);
                this.soloButton.setVisible(false);
                this.loopButton.setVisible(false);
                this.theme.removeOverlay(this);
                this.player.stop();
                super.setVisible(false);
                // The listener is copied first because showRequest runs showWithCallback, which
                // replaces closeListener with the queued request's listener.
                ActionListener closedListener = this.closeListener;
                // The panel is hidden and the worker is complete at this point, so
                // showWithCallback takes its opening branch instead of queueing again.
                if (this.pendingRequest != null) {
                    this.showRequest(this.pendingRequest);
                }

                this.pendingRequest = null;
                if (closedListener != null) {
                    closedListener.actionPerformed(new ActionEvent(this, 0, "closed"));
                }
            } else {
                // After opening, only play/pause remains visible. The player's state callbacks
                // reveal the other controls once the loaded audio reports its states.
                this.playPauseButton.setFrame(0);
                this.rewindButton.setVisible(false);
                this.speedButton.setVisible(false);
                this.soloButton.setVisible(false);
                this.loopButton.setVisible(false);
                this.playSelected();
                this.requestFocus();
                this.player.play();
            }
        }

    }

    private void setDragOrigin(int x, int y) {
        this.dragStartX = x;
        this.dragStartY = y;
    }

    private void setAnchor(int x, int y) {
        this.anchorX = x;
        this.anchorY = y;
    }

    private void setPositions(Point from, Point to) {
        this.setDragOrigin(from.x, from.y);
        this.setAnchor(to.x, to.y);
    }

    /**
     * Arguments are stored crosswise (width into targetWidth, height into targetHeight) under
     * reversed parameter names; animate relies on this pairing.
     */
    private void setTargetSize(int height, int width) {
        this.targetWidth = width;
        this.targetHeight = height;
    }

    /**
     * Creates the temporary directory that holds the original and stretched wav files before any
     * of them are written.
     */
    private void ensureCacheDir() {
        FileUtil.ensureDirectory(this.host.getPathConfig().getTempDir());
        (new File(this.host.getPathConfig().getTempDir())).mkdirs();
    }

    /**
     * Example: "original.wav", or "original.solo.wav" when solo is selected, inside the temp
     * directory.
     */
    private String getOriginalPath() {
        String str = "";
        if (this.soloButton.isSelected()) {
            str = "solo.";
        }

        return this.host.getPathConfig().getTempDir() + "original." + str + "wav";
    }

    /**
     * Example: a value of 10 with solo selected gives "slowed.solo.10.wav" in the temp directory.
     * Each speed and solo combination is cached in its own file.
     */
    private String getSlowedPath(int limitMebi) {
        String tag = "";
        if (this.soloButton.isSelected()) {
            tag = "solo.";
        }

        return this.host.getPathConfig().getTempDir() + "slowed." + tag + limitMebi + ".wav";
    }

    /**
     * With solo selected the original URL is loaded, otherwise the slowed URL.
     */
    private void playSelected() {
        if (this.soloButton.isSelected()) {
            this.player.load(this.originalUrl, true);
        } else {
            this.player.load(this.slowedUrl, true);
        }

    }

    /**
     * Resumes a paused player, pauses a playing one, and otherwise restarts from the beginning.
     */
    private void onPlayPause(ActionEvent event) {
        if (this.player.isPaused()) {
            this.player.resume();
        } else if (this.player.isPlaying()) {
            this.player.pause();
        } else {
            this.player.seek(0.0F);
            this.player.play();
        }

    }

    /**
     * Stops playback and hides the transport buttons. ConversionWaiter shows them again once the
     * stretched file is ready.
     */
    private void onSpeedChanged(ActionEvent event) {
        boolean wasPlaying = this.player.isPlaying();

        this.player.stop();
        this.playPauseButton.setVisible(false);
        this.rewindButton.setVisible(false);
        int pct;
        // Frame 1 maps to 10 and frame 2 to 20. Any other frame returns to the unstretched source
        // and restores the previous play state.
        switch (this.speedButton.getFrame()) {
            case 1:
                pct = 10;
                break;
            case 2:
                pct = 20;
                break;
            default:
                this.playSelected();
                this.playPauseButton.setSelected(wasPlaying);
                if (wasPlaying) {
                    this.player.play();
                }

                return;
        }
        // The original wav must exist before stretching, since runSoundstretch reads from
        // getOriginalPath.
        this.preloadAudio();
        String target = this.getSlowedPath(pct);
        // An existing output file is reused without running the stretch again.
        if (!FileUtil.fileExists(target)) {
            this.host.getPanel().runSoundstretch(this.getOriginalPath(), target, pct);
        }

        // Expected size is the original length times 1 + (pct-1)/100. Example: 1,000,000 bytes at
        // 10 gives 1,090,000. Only the macOS branch of ConversionWaiter compares against it.
        long expectedFileSize = Math.round((double) (new File(this.getOriginalPath())).length()
                * (1.0D + (pct - 1.0D) / 100.0D));
        (new FeaturePanel.ConversionWaiter(target, expectedFileSize, wasPlaying)).startPolling();
    }

    /**
     * Moves the panel by the mouse offset from the press point and clamps it between 0 and the
     * parent frame's size minus the panel's size. If the panel is larger than the frame, the min
     * is applied last and wins.
     */
    private void dragWindow(MouseEvent event) {
        Point location = this.getLocation();
        location.translate(event.getX() - this.dragPoint.x, event.getY() - this.dragPoint.y);
        location.y = Math.max(location.y, 0);
        location.x = Math.max(location.x, 0);
        location.y = Math.max(location.y, 0);
        location.x = Math.min(location.x, this.parentFrame.getWidth()
                - this.getWidth());
        location.y = Math.min(location.y, this.parentFrame.getHeight()
                - this.getHeight());
        // On macOS the top is kept at least 24 pixels down.
        if (SwingUtils.isMacOs()) {
            location.y = Math.max(location.y, 24);
        }

        this.setLocation(location);
    }

    /**
     * Writes the player's current audio to the original wav path only when that file is not
     * already there.
     */
    private void preloadAudio() {
        String url = this.getOriginalPath();
        if (!FileUtil.fileExists(url)) {
            this.player.writeTo(url, true);
        }
    }

    /**
     * Resets speed to normal and loads the URL matching the new solo state. If audio was playing,
     * clicking play/pause lets onPlayPause act on the reloaded player's state.
     */
    private void onSoloChanged(ActionEvent event) {
        boolean wasPlaying = this.player.isPlaying();
        this.speedButton.setFrame(0);
        this.playSelected();
        if (wasPlaying) {
            this.playPauseButton.doClick();
        }

    }

    /**
     * If applying the loop setting stopped playback, play/pause is clicked to start it again.
     */
    private void onLoopChanged(ActionEvent event) {
        boolean wasPlaying = this.player.isPlaying();
        this.player.setLoop(this.loopButton.isSelected());
        if (wasPlaying && !this.player.isPlaying()) {
            this.playPauseButton.doClick();
        }

    }

    /**
     * Moves both the bar and the player back to the start without changing the play state.
     */
    private void onRewind(ActionEvent event) {
        this.volumeBar.setSliderValue(0);
        this.player.seek(0.0F);
    }

    public void play() {
        this.player.play();
    }

    /**
     * 3 is AlphaComposite.SRC_OVER. The panel and its children are drawn at 85% opacity, then the
     * composite is restored to opaque for later painting.
     */
    @Override
    public void paint(Graphics g) {
        Graphics2D g2 = (Graphics2D) g;
        g2.setComposite(AlphaComposite.getInstance(3, 0.85F));
        super.paint(g);
        g2.setComposite(AlphaComposite.getInstance(3, 1.0F));
    }

    /**
     * Sets the background, the button images and the audioPlayer.png icon, whose size
     * showWithCallback uses as the panel's target size.
     */
    public void applyTheme(SkinDecorator skin) {
        this.setBackground(skin.colorScheme);
        this.controlsPanel.setBackground(skin.colorScheme);
        this.playPauseButton.setImageSource(skin);
        this.rewindButton.setImageSource(skin);
        this.speedButton.setImageSource(skin);
        this.soloButton.setImageSource(skin);
        this.loopButton.setImageSource(skin);
        this.iconLabel.setIcon(skin.getImageIcon("audioPlayer.png"));
        this.closeButton.setImageSource(skin);
    }

    @Override
    public void setVisible(boolean input) {
        // Repeated calls with the current state are ignored, so an animation is never restarted
        // with the same direction.
        if (input == this.isVisible()) {
            return;
        }

        if (input) {
            this.opening = true;
            this.worker.start();
            this.theme.addOverlay(this);
            super.setVisible(input);
        } else {
            // Stops audio immediately, then starts the reverse animation from the current centre.
            // The actual hide and cleanup happen in animate when the worker completes.
            this.player.stop();
            this.opening = false;
            this.setAnchor(this.getX() + this.getWidth() / 2,
                    this.getY() + this.getHeight() / 2);
            this.worker.start();
        }

    }

    /**
     * Replays a queued request with its stored arguments.
     */
    public void showRequest(FeaturePanel.PendingRequest pr) {
        this.showWithCallback(pr.mp3Url, pr.slowUrl, pr.title, pr.fromPoint, pr.toPoint, pr.callback);
    }

    public void show(URL mp3Url, URL slowUrl, String sourceName, Point from, Point center) {
        this.showWithCallback(mp3Url, slowUrl, sourceName, from, center, (ActionListener) null);
    }

    /**
     * Ignored while an animation is running. If the panel is visible, the request is queued and
     * the panel closes first; otherwise it opens only when openPreferredMic returns true.
     */
    public void showWithCallback(URL mp3Url, URL slowUrl, String sourceName, Point from, Point center, ActionListener listener) {
        if (!this.worker.isComplete()) {
            return;
        }

        if (this.isVisible()) {
            this.pendingRequest = new PendingRequest(mp3Url, slowUrl, sourceName, from, center, listener);
            this.setVisible(false);
        } else if (this.host.getPanel().openPreferredMic()) {
            this.originalUrl = mp3Url;
            this.slowedUrl = slowUrl;
            // URL.sameFile compares the URLs without their fragments.
            this.hasSlowedVersion = !this.originalUrl.sameFile(this.slowedUrl);
            // The listener is replaced for each request and is called once, after the closing
            // animation.
            this.closeListener = listener;
            this.applyTheme(this.theme);
            this.speedButton.setFrame(0);
            this.speedButton.setVisible(false);
            this.soloButton.setVisible(false);
            this.playPauseButton.setVisible(false);
            this.playPauseButton.setSelected(true);
            this.rewindButton.setVisible(false);
            this.closeButton.setVisible(true);
            this.volumeBar.setProgress(0);
            this.titleLabel.setText(sourceName);
            this.player.setLoop(this.loopButton.isSelected());
            // The icon width is passed as the height argument and the icon height as the width
            // argument.
            this.setTargetSize(this.iconLabel.getIcon().getIconWidth(), this.iconLabel.getIcon().getIconHeight());
            // The end point is clamped by the theme to keep a panel of the target size inside the
            // window.
            this.setPositions(from, this.theme.clampToWindow(center, this.targetHeight, this.targetWidth));
            this.volumeBar.reset();
            this.ensureCacheDir();
            this.host.getHelpLinks().selectHelp("AudioPlayer");
            this.setVisible(true);
        }

    }

    /**
     * Loads a URL once, one second after construction, using a non-repeating Swing timer.
     */
    private class DelayedLoad implements ActionListener {
        private Timer timer = new Timer(1000, this);
        private URL url;

        public DelayedLoad(URL url) {
            this.url = url;
            this.timer.setRepeats(false);
            this.timer.start();
            System.out.println("Waiting a little longer.");
        }

        public void actionPerformed(ActionEvent event) {
            FeaturePanel.this.player.load(this.url);
        }
    }

    /**
     * Polls every 100 ms for the stretched file to be complete, then shows the transport controls
     * and loads the file if playback was active before the change.
     */
    private class ConversionWaiter implements ActionListener {
        private int timeoutSecs = 10;
        private Timer pollTimer = new Timer(100, this);
        private String path;
        private boolean autoPlay;
        private long expectedSize;
        private int remainingPolls;

        public ConversionWaiter(String localPath, long fileSize, boolean autoPlay) {
            // 10 seconds at 10 polls a second gives 100. The count goes down to -1 before the
            // timeout branch runs, so there are 101 file checks.
            this.remainingPolls = this.timeoutSecs * 10;
            this.path = localPath;
            this.autoPlay = autoPlay;
            this.expectedSize = fileSize;
            this.pollTimer.setRepeats(true);
        }

        public void actionPerformed(ActionEvent event) {
            // After the timeout, polling stops and nothing is loaded.
            if (this.remainingPolls < 0) {
                this.stopPolling();
                System.out.println("File not created within " + this.timeoutSecs + " secs.");
            } else {
                --this.remainingPolls;
                if (FileUtil.fileExists(this.path)) {
                    File target = new File(this.path);
                    // On macOS completeness is judged by size; elsewhere by renaming the file away
                    // and back.
                    if (SwingUtils.isMacOs()) {
                        if (target.length() < this.expectedSize) {
                            return;
                        }
                    } else {
                        // a file still being written cannot be renamed
                        File tmp = new File(this.path + ".tmp");
                        if (!target.renameTo(tmp)) {
                            return;
                        }

                        if (!tmp.renameTo(target)) {
                            return;
                        }
                    }

                    // Polling stops before loading so that later ticks cannot load the file twice.
                    this.stopPolling();
                    URL url = null;

                    try {
                        // Builds a file URL from the local path. If this fails, url stays null.
                        url = new URL("file", (String) null, this.path);
                    } catch (MalformedURLException ex) {
                        ex.printStackTrace();
                    }

                    FeaturePanel.this.playPauseButton.setVisible(true);
                    FeaturePanel.this.playPauseButton.setSelected(this.autoPlay);
                    FeaturePanel.this.rewindButton.setVisible(true);
                    // Without autoPlay the buttons are shown with play deselected and no file is
                    // loaded here. On macOS the load waits one more second through DelayedLoad.
                    if (this.autoPlay) {
                        if (SwingUtils.isMacOs()) {
                            new DelayedLoad(url);
                        } else {
                            FeaturePanel.this.player.load(url);
                        }
                    }

                }
            }
        }

        public void startPolling() {
            this.pollTimer.start();
        }

        /**
         * Removing the listener, as well as stopping the timer, leaves the timer with no reference
         * to this waiter.
         */
        public void stopPolling() {
            this.pollTimer.stop();
            this.pollTimer.removeActionListener(this);
        }
    }

    /**
     * Holds the arguments of a showWithCallback call that arrived while the panel was open, until
     * animate replays them through showRequest.
     */
    public class PendingRequest {
        URL mp3Url;
        URL slowUrl;
        String title;
        Point fromPoint;
        Point toPoint;
        ActionListener callback;

        public PendingRequest(URL mp3Url, URL slowUrl, String title,
                              Point fromPoint, Point toPoint, ActionListener callback) {
            this.mp3Url = mp3Url;
            this.slowUrl = slowUrl;
            this.title = title;
            this.fromPoint = fromPoint;
            this.toPoint = toPoint;
            this.callback = callback;
        }
    }
}
