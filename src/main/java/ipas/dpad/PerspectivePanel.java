/*
 * Stacks a 3D FieldView and a GraphPanel field image in a CardLayout and plays a drill page by
 * page. startPlayback resets the counters, creates a fresh NoteStateSource, and starts a 25 ms pad
 * sampler and the AnimationTimer. On each advancing tick the timer steps frameIndex through
 * drill.getNewCount() sub-steps per lap, scores through advanceFrame, then draws through
 * renderFrame. Without audio, ticks come at a fixed interval taken from the drill tempo. With
 * audio, the timer polls every 10 ms and advances only once media time reaches the sync's next lap
 * time. Hits and misses are split by manualMode into two phases and combined into a 0–1000 score
 * for the meter, the dispatcher, the start menu and the leader board.
 */
package ipas.dpad;

import app.cast.DrillFile;
import app.cast.Floorplan;
import app.cast.Performer;
import app.figurine.FieldView;
import app.grid.GraphPanel;
import app.grid.GridView;
import app.leaderboard.ScoreTable;
import app.sports.model.MediaPlayback;
import ipas.gui.BlinkingButton;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.NoteProcessor;
import ipas.licensing.SkinDecorator;
import ipas.licensing.ViewEvent;
import ipas.pad.SessionState;
import ipas.plugins.DrillStep;
import ipas.script.ScriptRunner;
import ipas.ui.NoteStateSource;

import java.awt.CardLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.Timer;

/**
 * Shows a 3D perspective view of a drill's field and performers and steps through its pages at the
 * drill's tempo (or in sync with its audio), scoring the performance from the pad input.
 */
public class PerspectivePanel extends JPanel implements PlaybackHost {

    private ScriptRunner session;
    private AnalyzerSession viewContext;
    private SessionState playbackSource;
    private DrillFile drill;
    private MediaPlayback clock;
    private FieldView world;
    private GraphPanel gridView = null;
    private GridView canvasHost = null;
    private BlinkingButton startStopButton;
    /**
     * Decides hits, turn angles and whether an answer is reported; resetState clears it before
     * each run.
     */
    private DpadController judge = new DpadController();
    private AnimationTimer animator = new AnimationTimer();
    private SequenceGraph overlay;
    private SceneController sceneController;
    private SampleRecorder sampler = new SampleRecorder();
    private DelayedEventTimer delayTimer = new DelayedEventTimer();
    /**
     * lap is the page being played: it rises each time frameIndex wraps to 0. frameIndex is the
     * sub-step within the page, -1 before the first tick. The phaseOne counters grow while
     * manualMode is true and the phaseTwo counters otherwise. previousCode holds the extra flags
     * of the current page's first sub-step.
     */
    private int lap, answerIndex, stepCount, phaseOneCount, phaseTwoCount,
            phaseOneMisses, phaseTwoMisses, phaseOneHits, phaseTwoHits, frameIndex, previousCode;
    private boolean manualMode;
    /**
     * True when the performer's position differs between the previous and current page; it is
     * passed to judge.shouldReport and also blocks the automatic switch to manual mode.
     */
    private boolean scoreLocked = false;
    private boolean leaderBoardEnabled = false;
    /**
     * Camera values are passed to world.setView in the order yaw, pitch, height, roll, pan;
     * playIntroSweep rewrites all but roll.
     */
    private double cameraYaw = 0;
    private double cameraPitch = 90;
    private double cameraHeight = -9;
    private double cameraRoll = 0;
    private double cameraPan = 0;
    private PadPanel statusPanel;
    private CardLayout cardLayout = new CardLayout();
    private boolean practiceMode = true;
    private ScoreTable rankCalculator;
    private NoteStateSource score;

    /**
     * Order matters here. world must exist before createGridView, which builds from it.
     * statusPanel and startStopButton must exist before resetState, which uses both. Any exception
     * shows a message box and is rethrown to the caller.
     */
    public PerspectivePanel(GridView g, DrillStep s, ScriptRunner r, BlinkingButton b) throws Exception {
        try {
            canvasHost = g;
            drill = s.getDocument();
            clock = s.getAudio();
            session = r;
            playbackSource = r.getDisplayHost();
            viewContext = r.getContext();
            statusPanel = new PadPanel(viewContext);
            rankCalculator = new ScoreTable(
                viewContext.getActiveSource().getPracticePaths().lessonsDir(),
                viewContext.getActiveSource().getPracticePaths().leadersFile()
            );
            world = new FieldView(r.getFrame(), "lib/3d/figurines/", drill);
            world.mirrored = false;
            leaderBoardEnabled = s.hasLeaderBoard();
            gridView = createGridView();
            overlay = new SequenceGraph(drill, r.getContext());
            sceneController = new SceneController(r.getContext(), createModeListener());
            startStopButton = b;
            // Forcing practiceMode to false makes the next setPracticeMode(true) pass its "already
            // in this mode" check, so the practice events are actually fired.
            practiceMode = false;
            sceneController.setPracticeSelected(true);
            setPracticeMode(true);
            layoutCards();
            world.setBackground(Color.black);
            world.setViewMode(2);
            resetState();
            drill.applyView(canvasHost);
            world.setSimpleView(0);
        } catch (Exception e) {
            JOptionPane.showMessageDialog(this, "Unable to create Perspective View.");
            throw e;
        }
    }

    private void layoutCards() throws Exception {
        setLayout(cardLayout);
        setBackground(Color.black);
        gridView.setOpaque(false); // don't erase the background
        add(world, "perspectiveWorld");
        add(gridView, "perspectiveGridPanel");
        cardLayout.show(this, "perspectiveWorld");
    }

    /**
     * Frees an earlier grid panel's buffer before building a new 1024x1024 one. During
     * construction gridView is still null, so only the build happens.
     */
    private GraphPanel createGridView() {
        if (gridView != null) {
            remove(gridView);
            gridView.releaseBuffer();
            gridView = null;
        }
        return world.buildGridPanel(canvasHost, 1024, 1024);
    }

    /**
     * reset all state variables and progress percentages used during playback, however does not reset the 3d view
     * transform used to peer at the drill.
     */
    public void resetState() {
        // Camera fields are left untouched, so a view set by playIntroSweep survives a reset.
        lap = answerIndex = stepCount = phaseOneCount = phaseTwoCount =
        phaseOneMisses = phaseOneHits = phaseTwoMisses = phaseTwoHits = 0;
        manualMode = false;
        frameIndex = -1;
        previousCode = 0;
        scoreLocked = false;
        // Rewinds the audio to time 0 when the drill has a media track.
        if (clock != null)
            clock.seek(new javax.media.Time(0));
        startStopButton.setText("Start");
        statusPanel.resetMeter();
        judge.reset();
        if (practiceMode)
            overlay.setCurrent(0);
    }

    private void onAnswer(ActionEvent e) {
        // judge.shouldReport can only turn manualMode on here; renderFrame is where it is turned
        // back off.
        answerIndex = playbackSource.getCodes().parseCode(e.getActionCommand());
        if (!manualMode)
            manualMode = judge.shouldReport(answerIndex, previousCode, scoreLocked);
        showAnswerFeedback();
    }

    /**
     * A zero delay is handled at once. Otherwise DelayedEventTimer keeps a single pending event,
     * so a second call before the first fires replaces the stored event.
     */
    public void handleAnswer(ActionEvent e, int delayMillis) {
        if (delayMillis == 0)
            onAnswer(e);
        else
            delayTimer.scheduleEvent(e, delayMillis);
    }

    private void showAnswerFeedback() {
        if (manualMode)
            statusPanel.setLightState(answerIndex, true);
        else
            statusPanel.setBadState(answerIndex, true);
    }

    /**
     * This service moves the perspective view camera from a head-on orientation at the start of the drill to a
     * bird's eye view directly above the drill and finally to the perspective used once the drill has begun.
     */
    private void playIntroSweep(boolean useAnimation) {
        // Animated path: pitch falls from 90 to 70 in 20 one-degree steps. Yaw then goes 0 to 180
        // in 41 steps; 180*i/40 is integer division, so i=1 gives 4. Next, 21 steps raise height
        // from -9 by 0.25 to -3.75, while pitch falls by 4 and stops at 0 on step 18. Without
        // animation nothing is drawn until the final zoom, which starts height at -50 and adds 2
        // per frame. That zoom draws 24 frames; the last step would give -2 and is clamped to
        // -3.75.
        world.requestRedraw();
        cameraYaw = 0;
        cameraPitch = 90;
        cameraHeight = -9;
        cameraPan = 0;
        for (int i = 0; i < 20; i++) {
            cameraPitch -= 1;
            if (useAnimation) {
                world.setView(cameraYaw, cameraPitch, cameraHeight, cameraRoll, cameraPan);
                world.queueRedraw(0, 0);
                world.redraw();
            }
        }
        for (int i = 0; i <= 40; i++) {
            cameraYaw = 180 * i / 40;
            if (useAnimation) {
                world.setView(cameraYaw, cameraPitch, cameraHeight, cameraRoll, cameraPan);
                world.queueRedraw(0, 0);
                world.redraw();
            }
        }
        do {
            cameraPitch = Math.max(cameraPitch - 4, 0);
            cameraHeight += 0.25;
            if (useAnimation) {
                world.setView(cameraYaw, cameraPitch, cameraHeight, cameraRoll, cameraPan);
                world.queueRedraw(0, 0);
                world.redraw();
            }
        }
        while (cameraHeight < -3.75);
        if (!useAnimation) {
            cameraHeight = -50;
            do {
                cameraHeight = Math.min(cameraHeight + 2, -3.75);
                world.setView(cameraYaw, cameraPitch, cameraHeight, cameraRoll, cameraPan);
                world.queueRedraw(0, 0);
                world.redraw();
            }
            while (cameraHeight < -3.75);
        }
    }

    /**
     * Returns null when page i does not exist; callers treat that as a missing performer.
     */
    private Performer lookupFrame(int i, int j) {
        Floorplan scene = drill.getPage(i);
        return (scene == null ? null : scene.findByKeyFast(j));
    }

    /**
     * -1000 means no facing can be required. 0 means a page or performer was not found. Otherwise
     * the result is the heading in degrees plus 90, taken modulo 360. For example, a heading of
     * π/2 gives 180, and 3π/2 gives 360, which becomes 0.
     */
    private int computeTurnAngle(int i, Performer prev, Performer cur) {
        if (i == 0)
            return -1000; // very first frame in drill doesn't care what starting facing is!
        if (prev == null | cur == null)
            return 0; // couldn't find either whole page or performer on it.
        if (prev.position.equalsPoint(cur.position))
            return -1000; // no movement, so no turn angle can be obtained.
        // heading from the previous position to the current one, converted to degrees.
        double a = prev.position.angleTo(cur.position);
        a = Math.round(a / 3.141592653589793 * 180 + 90);

        return (int) (a % 360);
    }

    /**
     * ratioA is phase one's share of all hits and ratioB its share of all misses. An empty total
     * gives 0 instead of dividing by zero. The two are averaged with the analysis runner's weights
     * and scaled to 0–1000. For example, hits 3/1 give 0.75 and misses 1/3 give 0.25; with equal
     * weights that is 0.5, or 500.
     */
    private int computeScore() {
        score.ratioA = (phaseOneHits + phaseTwoHits) == 0 ? 0 : (double) phaseOneHits / (phaseOneHits + phaseTwoHits);
        score.ratioB = (phaseOneMisses + phaseTwoMisses) == 0 ? 0 : (double) phaseOneMisses / (phaseOneMisses + phaseTwoMisses);
        NoteProcessor a = session.getContext().getAnalysisRunner();
        double n = (score.ratioA * a.getWeightA() + score.ratioB * a.getWeightB()) /
            (a.getWeightA() + a.getWeightB());
        return new Long(Math.round(n * 1000)).intValue();
    }

    /**
     * Stays silent if the stored leader board cannot be restored or insertPosition returns -1.
     */
    private void showRankMessage() {
        if (!rankCalculator.restore())
            return;
        String studentName = session.getSettings().getSelectedSong().getUserName();
        int p = rankCalculator.insertPosition(session.getHeader().getId(), studentName, score.output);
        if (p == -1)
            return;
        // Numbers ending in 11–13 take "th", so 12 becomes "12th" and 112 becomes "112th". Other
        // numbers follow the last digit: 21 becomes "21st", 22 "22nd", 23 "23rd".
        String place;
        if (p % 100 >= 11 && p % 100 <= 13)
            place = "" + p + "th";
        else if (p % 10 == 1)
            place = "" + p + "st";
        else if (p % 10 == 2)
            place = "" + p + "nd";
        else if (p % 10 == 3)
            place = "" + p + "rd";
        else
            place = "" + p + "th";
        JOptionPane.showMessageDialog(this,
            "You are now ranked " + place + " according to the last leader board you downloaded.\n" +
                "Go to Leader Boards and Update to find out exactly where you are ranked.",
            "Leader Board Manager", JOptionPane.INFORMATION_MESSAGE);
    }

    /**
     * In practice mode with a leader board, the score is only shown and not published. In compete
     * mode it is recorded in the start menu and ranked when a leader board exists. Both compete
     * mode and practice without a leader board publish the score.
     */
    private void finishRun() {
        score.output = computeScore();
        if (practiceMode && leaderBoardEnabled)
            JOptionPane.showMessageDialog(this,
                "You scored " + score.output + " in \"Practice Mode.\"\n\n" +
                    "If you want to compete in the Online Leader Board, switch\n" +
                    "to \"Compete Mode,\" and perform again.  The mode switches\n" +
                    "are located in the lower left corner of the Simulator window.",
                "Leader Board Manager", JOptionPane.INFORMATION_MESSAGE);
        else {
            if (!practiceMode) {
                score.competed = true;
                session.getStartMenu().recordScore(score);
                if (leaderBoardEnabled)
                    showRankMessage();
            }
            session.getContext().publishScore(score);
        }
    }

    /**
     * Skips lap 0 and any step the judge has not updated, so those steps change no counter. The
     * score is published on every sub-step of laps that are multiples of 8, for example each
     * sub-step of laps 8 and 16.
     */
    private void advanceFrame(int i) {
        if (!judge.isUpdated() | i == 0)
            return;
        stepCount++;
        if (!judge.hasAnswered() && !manualMode && previousCode == 0 && !scoreLocked)
            manualMode = true;
        if (manualMode) {
            phaseOneCount++;
            if (!judge.isHit(DpadController.ALL_PARTS))
                phaseOneMisses++;
            else
                phaseOneHits++;
        } else {
            phaseTwoCount++;
            if (!judge.isHit(DpadController.ALL_PARTS))
                phaseTwoMisses++;
            else
                phaseTwoHits++;
            if (!judge.hasAnswered())
                showAnswerFeedback();
        }
        int n = computeScore();
        statusPanel.animateMeter(n);
        score.output = n;
        if (i % 8 == 0)
            session.getContext().publishScore(score);
    }

    /**
     * i is the lap (page) and j the sub-step. A missing performer switches to manual mode and
     * returns without drawing. Extra flags 0 or 2 on sub-step 0, flags 6 on sub-step 0 of an odd
     * lap, or flags 4 on any sub-step clear the answer and leave manual mode.
     */
    public void renderFrame(int i, int j) {
        boolean r = ((i % 2) == 1 ? true : false);
        Performer current = lookupFrame(i, drill.getSelectedPage());
        if (current == null) {
            manualMode = true;
            return;
        }
        boolean idx = false;
        int j2 = current.getExtraFlags();
        if ((j == 0) & j2 == 2)
            idx = true;
        if ((j == 0) & j2 == 6 & r)
            idx = true;
        if ((j == 0) & j2 == 0)
            idx = true;
        if (j2 == 4)
            idx = true;
        if (idx) {
            answerIndex = 0;
            manualMode = false;
        }
        // On the first sub-step of each page, the turn angle is taken from the previous page's
        // performer, and that page's flags and movement are stored for advanceFrame and
        // shouldReport.
        if (j == 0) {
            Performer prev = lookupFrame(i - 1, drill.getSelectedPage());
            int a = computeTurnAngle(i, prev, current);
            judge.setAngle(a);
            previousCode = j2;
            if (prev != null && current != null)
                scoreLocked = !prev.position.equalsPoint(current.position);
        }
        
        if (practiceMode)
            overlay.setCurrent(i);
        world.queueRedraw(i, j);
        world.redraw();
    }

    /**
     * A new record per run, so totals never carry over. It must exist before the first tick,
     * because advanceFrame and computeScore write into it.
     */
    private void initScore() {
        score = new NoteStateSource();
        score.source = NoteStateSource.PERSPECTIVE_VIEW;
        score.sessionId = session.getHeader().getId();
        score.drillId = session.getHeader().getId();
        score.competed = false;
    }

    /**
     * Matches the command's prefix ignoring case; commands starting with neither word are ignored.
     */
    private ActionListener createModeListener() {
        return new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                if (e.getActionCommand().toUpperCase().startsWith("PRACTICE"))
                    setPracticeMode(true);
                if (e.getActionCommand().toUpperCase().startsWith("COMPETE"))
                    setPracticeMode(false);
            }
        };
    }

    /**
     * Does nothing when the mode is unchanged. A running playback is stopped and restarted, which
     * resets every counter, before the flag flips. Practice fires the overlay as a TYPE_NOTE
     * component and unlocks the dispatcher; compete fires it as a plain component event and locks
     * it.
     */
    private void setPracticeMode(boolean v) {
        if (practiceMode && v)
            return;
        if (!practiceMode && !v)
            return;
        if (animator.isTimerRunning()) {
            stopPlayback();
            startPlayback();
        }
        practiceMode = v;
        if (practiceMode) {
            viewContext.getEventDispatcher().fireComponentIndexEvent(overlay, ViewEvent.TYPE_NOTE);
            viewContext.getEventDispatcher().setLocked(false);
        } else {
            viewContext.getEventDispatcher().fireComponentEvent((JComponent) overlay);
            viewContext.getEventDispatcher().setLocked(true);
        }
    }

    /**
     * Renders the grid view at the panel's current size and hands the image to the world as its
     * field. It then announces the scene controller, plays the sweep and resets the playback
     * state.
     */
    public void startRun(boolean doSweep) {
        gridView.setDimensions(this.getWidth(), this.getHeight());
        gridView.render();
        world.setFieldImage(gridView.getImage2());
        viewContext.getEventDispatcher().fireComponentIndexEvent(sceneController, ViewEvent.TYPE_BOTTOM);
        playIntroSweep(doSweep);
        resetState();
    }

    /**
     * Destroys the 3D world and frees the grid buffer. It sends component events for the scene
     * controller and overlay, then unlocks the dispatcher.
     */
    synchronized public void release() {
        world.destroy();
        gridView.releaseBuffer();
        viewContext.getEventDispatcher().fireComponentEvent((JComponent) sceneController);
        viewContext.getEventDispatcher().fireComponentEvent((JComponent) overlay);
        viewContext.getEventDispatcher().setLocked(false);
    }

    @Override
    public void setSize(int w, int h) {
        // Keeps the grid view's dimensions in step with the panel.
        super.setSize(w, h);
        gridView.setDimensions(w, h);
    }

    /**
     * A one-shot Swing timer that delivers one stored answer to onAnswer on the event thread after
     * the requested delay.
     */
    private class DelayedEventTimer implements ActionListener {

        private Timer delayTimer = new Timer(0, this);
        private ActionEvent pendingEvent;

        public DelayedEventTimer() {
            delayTimer.setRepeats(false);
        }

        public void actionPerformed(ActionEvent e) {
            onAnswer(pendingEvent);
        }

        private void scheduleEvent(ActionEvent e, int delayMillis) {
            pendingEvent = e;
            delayTimer.setInitialDelay(delayMillis);
            delayTimer.start();
        }
    }

    /**
     * Polls the pad every 25 ms into a FIFO queue. No answer is applied until a fourth sample
     * arrives, so the first three ticks after starting produce nothing.
     */
    private class SampleRecorder implements ActionListener {

        private Timer sampleTimer;
        private Vector samples = new Vector();

        public SampleRecorder() {
            sampleTimer = new Timer(0, this);
            sampleTimer.setDelay(25);
            sampleTimer.setRepeats(true);
        }

        public void actionPerformed(ActionEvent e) {
            Integer a = new Integer(playbackSource.getPad().readDirections());
            samples.add(a);
            // a history buffer of three samples delays each answer by 75 ms
            if (samples.size() > 3) {
                Integer a2 = (Integer) samples.remove(0);
                answerIndex = a2.intValue();
                if (!manualMode)
                    manualMode = judge.shouldReport(answerIndex, previousCode, scoreLocked);
                showAnswerFeedback();
            }
        }

        /**
         * Starts only when a pad is connected; otherwise answers arrive only through handleAnswer.
         */
        private void startSampling() {
            if (playbackSource.isPadConnected())
                sampleTimer.start();
        }

        private void stopSampling() {
            sampleTimer.stop();
        }
    }

    /**
     * busy drops ticks that arrive while one is still being handled. stopped drops ticks that were
     * already queued when stopTimer ran.
     */
    private class AnimationTimer implements ActionListener {

        private Timer stepTimer;
        private int stepDelay = 500;
        private boolean stopped = false;
        private boolean advancing = false;
        private boolean busy = false;
        private javax.media.Time nextLapTime;

        public AnimationTimer() {

            stepTimer = new Timer(0, this);
        }

        public void actionPerformed(ActionEvent e) {
            if (stopped || busy)
                return;
            busy = advancing = true;
            // With audio, a finished sync ends the run at once. Otherwise a step happens only when
            // media time has reached nextLapTime, and the next boundary is then fetched. Without
            // audio every tick advances.
            if (clock != null && clock.isPlaying()) {
                if ((drill.getSync()).isFinished()) {
                    stopTimer();
                    finishRun();
                    resetState();
                    renderFrame(0, 0);
                    advancing = false;
                } else {
                    double now = clock.getMediaTime().getSeconds();
                    double next = nextLapTime.getSeconds();
                    if (now >= next)
                        nextLapTime = new javax.media.Time((drill.getSync()).next());
                    else
                        advancing = false; // timer tick came too early.
                }
            } else if (clock != null)
                advancing = false; // audio is not playing, so the drill waits.
            if (advancing) {
                // Example with getNewCount 2 and pageCount 3: the ticks render (1,0), (1,1),
                // (2,0), (2,1), (3,0), and then the run stops. Lap 0 is drawn only when playback
                // is reset.
                frameIndex++;
                if (frameIndex >= drill.getNewCount())
                    frameIndex = 0;
                if (frameIndex == 0)
                    lap++;
                advanceFrame(lap);
                renderFrame(lap, frameIndex);
                if (lap >= drill.pageCount()) {
                    stopTimer();
                    finishRun();
                    resetState();
                    renderFrame(0, 0); // go back to the beginning and wait for a reset
                }
            }
            busy = false;
        }

        private void startTimer() {
            if (clock == null) {
                // The beat length in ms is 60000 divided by the tempo, split across the sub-steps.
                // For example, tempo 120 with getNewCount 2 gives 500/2 = 250 ms.
                stepDelay = new Double((1000.0 / drill.fixedTempo) * 60).intValue();
                stepDelay /= drill.getNewCount();
            } else {
                clock.play();
                // With audio the timer only polls; the media clock decides when a step happens.
                stepDelay = 10;
            }
            lap = 0;
            nextLapTime = new javax.media.Time((drill.getSync()).rewind());
            frameIndex = -1;
            stepTimer.setDelay(stepDelay);
            stepTimer.start();
            stopped = false;
        }

        private void stopTimer() {
            // Sets stopped before stopping the timer so a tick already queued does nothing.
            stopped = true;
            stepTimer.stop();
            if (clock != null)
                clock.pause();
            frameIndex = -1;
            stepDelay = 500;
            startStopButton.setText("Start");
        }

        private boolean isTimerRunning() {
            return (stepTimer.isRunning());
        }
    }

    /**
     * resetState runs before initScore; the sampler starts before the animator so answers are
     * queued from the first step.
     */
    public void startPlayback() {
        resetState();
        initScore();
        sampler.startSampling();
        animator.startTimer();
        startStopButton.setText("Stop");
    }

    /**
     * Always returns the view and overlay to page 0, whatever the mode.
     */
    public void stopPlayback() {
        sampler.stopSampling();
        animator.stopTimer();
        resetState();
        renderFrame(0, 0);
        overlay.setCurrent(0);
    }

    public boolean isPlaying() {
        return animator.isTimerRunning();
    }

    public PadPanel getStatusPanel() {
        return statusPanel;
    }

    /**
     * Simple display turns the judge off and switches the pad to its number layout.
     */
    public void setDisplayMode(boolean simpleDisplay) {
        judge.setEnabled(!simpleDisplay);
        if (simpleDisplay)
            statusPanel.setMode(PadPanel.NUM_PAD);
        else
            statusPanel.setMode(PadPanel.MARCH_PAD);
    }

    public void setTheme(SkinDecorator decorator) {
        statusPanel.refreshMeterBackground();
        overlay.setTheme(decorator);
    }
}
