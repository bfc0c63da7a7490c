/*
 * Builds and runs the application's main window: a skinned frame of nested panels with a logo and
 * page-button column on the left, a title bar and stage area in the centre ringed by eight image
 * pieces, score, accuracy, score-card, tuner and timer panels on the right, and a loading/progress
 * strip with a help button at the bottom. Almost all behaviour after construction is driven by
 * listeners set up in registerListeners, which route analyzer messages, session-log state, view
 * events and script events to private handlers. Opening the window registers the analyzer listener
 * and arms a two-second one-shot timer that loads the startup script into a ScriptRunner. When
 * that runner raises a command event, startCourse replaces it with a runner for the chosen launch
 * track. Later skin refreshes re-theme the frame through applyTheme.
 */
package ipas;

import ui.layout.AlignedLayout;
import app.ui.widgets.ImagePanel;
import app.midi.SessionLog;
import app.midi.Message;
import app.midi.TrackAdapter;
import app.util.CacheManager;
import ipas.command.ExitStep;
import ipas.command.ScriptStep;
import ipas.command.TimerCommand;
import ipas.gui.BlinkingButton;
import ipas.dialog.CommentTag;
import ipas.dialog.TheaterButton;
import ipas.dialog.TitleBar;
import ipas.fingering.FingeringPanel;
import ipas.fingering.Note;
import ipas.stage.StagePanel;
import ipas.licensing.AnalyzerSession;
import ipas.core.Preferences;
import ipas.licensing.Command;
import ipas.licensing.EventAdapter;
import ipas.core.StateListener;
import ipas.licensing.MicController;
import ipas.licensing.SkinDecorator;
import ipas.licensing.ViewEvent;
import ipas.script.ScriptEvent;
import ipas.script.ScriptListener;
import ipas.script.ScriptRunner;
import ipas.pad.SessionState;
import ipas.panel.AccuracyPanel;
import ipas.panel.GlassPane;
import ipas.panel.LogoPanel;
import ipas.panel.ScoreCardPanel;
import ipas.panel.ScorePanel;
import ipas.panel.SpeakerPanel;
import ipas.panel.TimerPanel;
import ipas.panel.TitlePanel;
import ipas.panel.TunerPanel;
import ipas.session.SongNavigator;
import ipas.session.StudentProfile;
import ipas.ui.ScriptFile;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

/**
 * Main theater window: skinned frame, side panels, page buttons and the stage area.
 */
public class TheaterFrame extends javax.swing.JFrame
{
   /**
    * Script runner now driving the stage. It is null until startPerformance succeeds and is reset
    * to null when a start fails; the close button, goto buttons and cancel events all read it.
    */
   private ScriptRunner session = null;
   private SessionState sessionState;
   /**
    * Serves as the frame's glass pane and is also handed to AnalyzerSession, so both share the
    * same overlay object.
    */
   private GlassPane actionHandler = new GlassPane(this);
   private SongNavigator songNavigator;
   private AnalyzerSession analyzer;
   /**
    * Stage panel currently shown in contentPanel, set by setContentPanel. applyTheme reads it to
    * size the east panel and to theme the stage.
    */
   private StagePanel currentPanel = null;
   /**
    * Attached to each new ScriptRunner and detached from a runner once it raises a command event,
    * so only the active runner reports back to this frame.
    */
   private ScriptListener performanceListener;
   /**
    * Registered with the analyzer only when the window opens, not at construction.
    */
   private StateListener crewListener;
   private Timer startTimer;
   private ProgressController progressController = new ProgressController();
   /**
    * TheaterButtons created from page-button tags, kept in creation order; the lookup, enable,
    * lock and removal loops below all walk this list.
    */
   private Vector pageButtons = new Vector();
   private TitlePanel titlePanel;
   private TunerPanel tunerPanel;
   private SpeakerPanel speakerPanel;
   private ScorePanel scorePanel;
   private AccuracyPanel accuracyPanel;
   private ScoreCardPanel scoreCardPanel;
   private FingeringPanel fingeringPanel;
   private TitleBar topBar;
   private TheaterButton helpButton;
   private TimerPanel lessonTimerPanel = new TimerPanel();
   private LogoPanel logoPanel;
   private javax.swing.JPanel contentPane;
   private BorderLayout frameLayout = new BorderLayout();
   private BorderLayout centerInnerLayout = new BorderLayout();
   private BorderLayout leftLayout = new BorderLayout();
   private BorderLayout centerLayout = new BorderLayout();
   private BorderLayout contentLayout = new BorderLayout();
   private BorderLayout bottomEdgeLayout = new BorderLayout();
   private BorderLayout westEdgeLayout = new BorderLayout();
   private BorderLayout topEdgeLayout = new BorderLayout();
   private BorderLayout rightLayout = new BorderLayout();
   private BorderLayout bottomRightLayout = new BorderLayout();
   private AlignedLayout middleLayout = new AlignedLayout();
   private AlignedLayout bottomLayout = new AlignedLayout();
   private TransparentPanel leftPanel = new TransparentPanel();
   private TransparentPanel centerPanel = new TransparentPanel();
   private TransparentPanel middlePanel = new TransparentPanel();
   private TransparentPanel rightPanel = new TransparentPanel();
   private TransparentPanel centerInnerPanel = new TransparentPanel();
   private TransparentPanel westEdgePanel = new TransparentPanel();
   private TransparentPanel bottomEdgePanel = new TransparentPanel();
   private TransparentPanel topEdgePanel = new TransparentPanel();
   private TransparentPanel bottomPanel = new TransparentPanel();
   private TransparentPanel contentPanel = new TransparentPanel();
   /**
    * The eight frame pieces (four corners, four edges) around the stage; applyTheme loads their
    * images and setFrameSize controls the edge thickness.
    */
   private FramePiece topLeftPiece = new FramePiece();
   private FramePiece leftPiece = new FramePiece();
   private FramePiece topPiece = new FramePiece();
   private FramePiece rightPiece = new FramePiece();
   private FramePiece topRightPiece = new FramePiece();
   private FramePiece bottomPiece = new FramePiece();
   private FramePiece bottomRightPiece = new FramePiece();
   private FramePiece bottomLeftPiece = new FramePiece();
   private BorderLayout eastLayout = new BorderLayout();
   /**
    * Fills the centre of eastPanel by default and is swapped out for fingeringPanel while a
    * fingering note is shown.
    */
   private javax.swing.JPanel menuPanel = new javax.swing.JPanel();
   private AlignedLayout menuLayout = new AlignedLayout();
   private TransparentPanel eastPanel = new TransparentPanel();
   private TransparentPanel noteHolder = new TransparentPanel();
   private AlignedLayout noteLayout = new AlignedLayout();
   private javax.swing.JPanel southPanel = new javax.swing.JPanel();
   private javax.swing.JPanel westInnerPanel = new javax.swing.JPanel();
   private BorderLayout westLayout = new BorderLayout();
   private javax.swing.JPanel topInnerPanel = new javax.swing.JPanel();
   private AlignedLayout topLayout = new AlignedLayout();
   private javax.swing.JLabel loadingLabel = new javax.swing.JLabel();
   /**
    * Card panel that flips between the loading label and the progress bar; the card names given in
    * layoutComponents must match those passed to cardLayout.show.
    */
   private javax.swing.JPanel loadingCardPanel = new javax.swing.JPanel();
   private java.awt.CardLayout cardLayout = new java.awt.CardLayout();
   private BorderLayout southLayout = new BorderLayout();
   private javax.swing.JProgressBar progressBar = new javax.swing.JProgressBar();
   private javax.swing.JPanel progressPanel = new javax.swing.JPanel();
   private javax.swing.JPanel bottomRightPanel = new javax.swing.JPanel();
   private javax.swing.JPanel bottomLeftPanel = new javax.swing.JPanel();

   //Construct the frame

   public TheaterFrame()
   {
      // Lets processWindowEvent receive window events without a WindowListener. The open and close
      // handling there depends on this.
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      try
      {
         // Construction order matters: AnalyzerSession needs the session state and navigator, and
         // every panel below takes the analyzer.
         sessionState = new SessionState();
         songNavigator = new SongNavigator();
         analyzer = new AnalyzerSession(this, actionHandler, songNavigator, sessionState);
         logoPanel = new LogoPanel(this, analyzer);
         topBar = new TitleBar();
         titlePanel = new TitlePanel(analyzer);
         tunerPanel = new TunerPanel(analyzer);
         speakerPanel = new SpeakerPanel(analyzer);
         scorePanel = new ScorePanel(analyzer);
         accuracyPanel = new AccuracyPanel(analyzer, scorePanel);
         scoreCardPanel = new ScoreCardPanel(analyzer);
         fingeringPanel = new FingeringPanel(analyzer);
         helpButton = new TheaterButton(analyzer, "help", "Open a browser with help");
         // Must run after all panels exist, because it adds them to the container tree.
         layoutComponents();
         // The stage and east column stay hidden until the first skin refresh; applyTheme makes
         // centerPanel visible and decides on eastPanel.
         centerPanel.setVisible(false);
         eastPanel.setVisible(false);
         tunerPanel.setVisible(false);
         speakerPanel.setVisible(false);
         lessonTimerPanel.setVisible(false);
         contentPanel.setOpaque(true);
         southPanel.setVisible(false);
         contentPanel.setBackground(AppConstants.grayColor);
         registerListeners();
         createStartTimer();
         // pack resizes the window to the preferred size, so the 800x700 content-pane preference
         // set in layoutComponents overrides the earlier setSize.
         pack();
      }
      catch (Exception e1)
      {
         e1.printStackTrace();
      }
   }

   public TheaterFrame(boolean undecorated)
   {
      // Always produces an undecorated window. The skinned TitleBar below takes the place of the
      // native title bar.
      setUndecorated(true);
      enableEvents(AWTEvent.WINDOW_EVENT_MASK);
      try
      {
         sessionState = new SessionState();
         songNavigator = new SongNavigator();
         analyzer = new AnalyzerSession(this, actionHandler, songNavigator, sessionState);
         logoPanel = new LogoPanel(this, analyzer);
         // Progress values from handleVolume are on a 0 to 100 scale.
         progressBar.setMaximum(100);
         progressBar.setOpaque(false);
         progressPanel.setOpaque(false);
         progressBar.setPreferredSize(new Dimension(100, 12));
         topBar = new TitleBar(analyzer);
         titlePanel = new TitlePanel(analyzer);
         tunerPanel = new TunerPanel(analyzer);
         speakerPanel = new SpeakerPanel(analyzer);
         scorePanel = new ScorePanel(analyzer);
         accuracyPanel = new AccuracyPanel(analyzer, scorePanel);
         scoreCardPanel = new ScoreCardPanel(analyzer);
         fingeringPanel = new FingeringPanel(analyzer);
         helpButton = new TheaterButton(analyzer, "help", "Open a browser with help");
         layoutComponents();
         topBar.setButtonsVisible(false, true, true);
         topBar.setOpaque(false);
         topBar.setTitle("Examplesoft(tm)");
         tunerPanel.setVisible(false);
         speakerPanel.setVisible(false);
         lessonTimerPanel.setVisible(false);
         helpButton.setVisible(false);
         centerPanel.setVisible(false);
         eastPanel.setVisible(false);
         contentPanel.setOpaque(true);
         southPanel.setVisible(false);
         contentPanel.setBackground(AppConstants.grayColor);
         registerListeners();
         createStartTimer();
         // Unlike the no-argument constructor, this one does not call pack, so the window keeps
         // the 543x438 size set in layoutComponents unless a caller resizes it.
         loadingCardPanel.setVisible(false);
      }
      catch (Exception e1)
      {
         e1.printStackTrace();
      }
   }

   //Component initialization
   private void layoutComponents() throws Exception
   {
      // Initial size only; a later pack replaces it with the content pane's preferred 800x700.
      setSize(new Dimension(543, 438));
      setTitle(AppConstants.publisherName + "    STARTING UP...");
      contentPane = (javax.swing.JPanel) this.getContentPane();
      contentPane.putClientProperty("substancelaf.watermark.toignore", Boolean.TRUE);
      contentPane.setLayout(frameLayout);
      contentPane.setBackground(AppConstants.primaryColor);
      contentPane.setBorder(BorderFactory.createLineBorder(java.awt.Color.black));
      contentPane.setPreferredSize(new Dimension(800, 700));
      leftPanel.setOpaque(false);
      leftPanel.setPreferredSize(new Dimension(140, 10));
      leftPanel.setLayout(leftLayout);
      middlePanel.setLayout(middleLayout);
      middlePanel.setBackground(java.awt.Color.lightGray);
      middlePanel.setOpaque(false);
      middleLayout.setAlignment(1);
      middleLayout.setHgap(0);
      middleLayout.setVgap(0);
      centerPanel.setLayout(centerLayout);
      centerInnerPanel.setBackground(AppConstants.grayColor);
      centerInnerPanel.setLayout(centerInnerLayout);
      topEdgePanel.setPreferredSize(new Dimension(10, 25));
      topEdgePanel.setLayout(topEdgeLayout);
      westEdgePanel.setPreferredSize(new Dimension(25, 10));
      westEdgePanel.setLayout(westEdgeLayout);
      bottomEdgePanel.setPreferredSize(new Dimension(10, 25));
      bottomEdgePanel.setLayout(bottomEdgeLayout);
      rightPanel.setPreferredSize(new Dimension(25, 10));
      rightPanel.setLayout(rightLayout);
      centerPanel.setOpaque(false);
      contentPanel.setLayout(contentLayout);
      contentPanel.setOpaque(false);
      bottomPanel.setLayout(bottomLayout);
      bottomPanel.setOpaque(false);
      bottomLayout.setAlignment(2);
      bottomLayout.setHgap(0);
      bottomLayout.setVgap(0);
      menuPanel.setLayout(menuLayout);
      menuPanel.setOpaque(false);
      menuPanel.setPreferredSize(new Dimension(120, 353));
      menuLayout.setAlignment(1);
      menuLayout.setHgap(0);
      noteLayout.setAlignment(0);
      noteLayout.setHgap(0);
      noteLayout.setVgap(0);
      eastPanel.setOpaque(false);
      eastPanel.setPreferredSize(new Dimension(110, 10));
      eastPanel.setLayout(eastLayout);
      southPanel.setPreferredSize(new Dimension(10, 10));
      southPanel.setLayout(southLayout);
      southPanel.setOpaque(false);
      westInnerPanel.setLayout(westLayout);
      westInnerPanel.setOpaque(false);
      topInnerPanel.setLayout(topLayout);
      topInnerPanel.setOpaque(false);
      loadingLabel.setHorizontalAlignment(SwingConstants.CENTER);
      loadingCardPanel.setLayout(cardLayout);
      loadingCardPanel.setOpaque(false);
      // Container tree: topBar NORTH, leftPanel WEST (logo above a column of top, middle and
      // bottom button panels), centerPanel CENTER (title above centerInnerPanel, which holds the
      // four frame edges around contentPanel), eastPanel EAST (tuner holder, menu, lesson timer),
      // southPanel SOUTH (loading cards with the help button on the right).
      contentPane.add(leftPanel, BorderLayout.WEST);
      contentPane.add(centerPanel, BorderLayout.CENTER);
      centerInnerPanel.add(topEdgePanel, BorderLayout.NORTH);
      topEdgePanel.add(topLeftPiece, BorderLayout.WEST);
      topEdgePanel.add(topPiece, BorderLayout.CENTER);
      topEdgePanel.add(topRightPiece, BorderLayout.EAST);
      centerInnerPanel.add(bottomEdgePanel, BorderLayout.SOUTH);
      bottomEdgePanel.add(bottomLeftPiece, BorderLayout.WEST);
      bottomEdgePanel.add(bottomPiece, BorderLayout.CENTER);
      bottomEdgePanel.add(bottomRightPiece, BorderLayout.EAST);
      centerInnerPanel.add(rightPanel, BorderLayout.EAST);
      rightPanel.add(rightPiece, BorderLayout.CENTER);
      centerInnerPanel.add(westEdgePanel, BorderLayout.WEST);
      westEdgePanel.add(leftPiece, BorderLayout.CENTER);
      titlePanel.setPreferredSize(new Dimension(10, 50));
      centerPanel.add(titlePanel, BorderLayout.NORTH);
      centerPanel.add(centerInnerPanel, BorderLayout.CENTER);
      centerInnerPanel.add(contentPanel, BorderLayout.CENTER);
      contentPane.add(eastPanel, BorderLayout.EAST);
      eastPanel.add(lessonTimerPanel, BorderLayout.SOUTH);
      eastPanel.add(menuPanel, BorderLayout.CENTER);
      menuPanel.add(scorePanel);
      menuPanel.add(accuracyPanel);
      menuPanel.add(scoreCardPanel);
      eastPanel.add(noteHolder, BorderLayout.NORTH);
      noteHolder.setLayout(noteLayout);
      noteHolder.add(tunerPanel);
      contentPane.add(southPanel, BorderLayout.SOUTH);
      // The card names "lblLoading" and "progressPanel" are repeated in the session-log listener
      // and in ProgressController.
      loadingCardPanel.add(loadingLabel, "lblLoading");
      loadingCardPanel.add(progressPanel, "progressPanel");
      progressPanel.add(progressBar);
      contentPane.add(topBar, BorderLayout.NORTH);
      bottomPanel.add(speakerPanel, null);
      leftPanel.add(westInnerPanel, BorderLayout.CENTER);
      leftPanel.add(logoPanel, BorderLayout.NORTH);
      westInnerPanel.add(bottomPanel, BorderLayout.SOUTH);
      westInnerPanel.add(middlePanel, BorderLayout.CENTER);
      westInnerPanel.add(topInnerPanel, BorderLayout.NORTH);
      southPanel.add(loadingCardPanel, BorderLayout.CENTER);
      bottomRightPanel.setLayout(bottomRightLayout);
      bottomRightPanel.add(helpButton, BorderLayout.CENTER);
      southPanel.add(bottomRightPanel, BorderLayout.EAST);
      southPanel.add(bottomLeftPanel, BorderLayout.WEST);
      bottomRightPanel.setPreferredSize(new java.awt.Dimension(40, 35));
      bottomRightPanel.setOpaque(false);
      bottomLeftPanel.setPreferredSize(new java.awt.Dimension(40, 35));
      bottomLeftPanel.setOpaque(false);
      // The glass pane is made visible straight away, so it lies over the whole window from the
      // start.
      setGlassPane(actionHandler);
      this.getGlassPane().setVisible(true);
   }

   /**
    * Shows or hides all eight frame pieces together; applyTheme uses it to display the frame only
    * when the skin reports it is ready.
    */
   private void setFrameVisible(boolean visible)
   {
      topPiece.setVisible(visible);
      bottomPiece.setVisible(visible);
      leftPiece.setVisible(visible);
      rightPiece.setVisible(visible);
      bottomLeftPiece.setVisible(visible);
      topLeftPiece.setVisible(visible);
      topRightPiece.setVisible(visible);
      bottomRightPiece.setVisible(visible);
   }

   /**
    * Uses one square Dimension for all four edges. BorderLayout reads only the height of
    * NORTH/SOUTH parts and only the width of EAST/WEST parts, so a thickness of 12 gives
    * 12-pixel-tall top and bottom edges and 12-pixel-wide side edges.
    */
   private void setFrameSize(int size)
   {
      Dimension dimension = new Dimension(size, size);
      topEdgePanel.setPreferredSize(dimension);
      westEdgePanel.setPreferredSize(dimension);
      bottomEdgePanel.setPreferredSize(dimension);
      rightPanel.setPreferredSize(dimension);
   }

   /**
    * Re-skins the whole frame from a SkinDecorator on each refresh event. Any exception is
    * printed, and the steps after it are skipped.
    */
   private void applyTheme(SkinDecorator skin)
   {
      try
      {
         updateTitle();
         this.contentPane.setBackground(skin.colorScheme);
         topBar.applyTheme(skin);
         // The pieces are hidden while their images are replaced; setFrameVisible below shows them
         // again only if the skin is ready.
         bottomLeftPiece.setVisible(false);
         topLeftPiece.setVisible(false);
         topRightPiece.setVisible(false);
         bottomRightPiece.setVisible(false);
         leftPiece.setVisible(false);
         rightPiece.setVisible(false);
         topPiece.setVisible(false);
         bottomPiece.setVisible(false);
         bottomLeftPiece.setImage(skin.getImage("frame.bottomLeft.png"));
         topLeftPiece.setImage(skin.getImage("frame.topLeft.png"));
         topRightPiece.setImage(skin.getImage("frame.topRight.png"));
         bottomRightPiece.setImage(skin.getImage("frame.bottomRight.png"));
         leftPiece.setImage(skin.getImage("frame.left.png"));
         rightPiece.setImage(skin.getImage("frame.right.png"));
         topPiece.setImage(skin.getImage("frame.top.png"));
         bottomPiece.setImage(skin.getImage("frame.bottom.png"));
         loadingLabel.setIcon(skin.getImageIcon("loading.gif"));
         helpButton.setImageSource(skin);
         setFrameVisible(skin.isReady());
         setFrameSize(skin.getStageFrameThickness());
         centerPanel.setVisible(true);
         // A zero or negative theaterBottom leaves the previous preferred height unchanged and
         // hides the bottom strip instead.
         if (skin.theaterBottom > 0)
         {
            southPanel.setPreferredSize(new Dimension(10, skin.theaterBottom));
         }

         southPanel.setVisible(skin.theaterBottom > 0);
         leftPanel.setPreferredSize(new Dimension(skin.theaterControlAreaLeft, 10));
         // currentPanel must already be set by a select event here. Interactive stages take their
         // right-column width from the skin and drop the column when it is not positive.
         // Non-interactive stages always get a visible 110-pixel column.
         if (currentPanel.getInteractive())
         {
            if (skin.theaterRight > 0)
            {
               eastPanel.setPreferredSize(new Dimension(skin.theaterRight, 10));
               eastPanel.setVisible(true);
            }
            else
            {
               eastPanel.setVisible(false);
            }
         }
         else
         {
            eastPanel.setPreferredSize(new Dimension(110, 10));
            eastPanel.setVisible(true);
         }
         // The stage panel is themed last, after the frame around it has been resized.
         currentPanel.applyTheme(skin);
      }
      catch (Exception e1)
      {
         e1.printStackTrace();
      }
   }

   private void registerListeners()
   {
      // Close button: with no runner, or no EXIT step in the loaded script, the program exits at
      // once. Otherwise the script jumps to its EXIT label and handles the shutdown itself.
      // System.exit does not return, so the null check protects the later calls.
      topBar.addActionListener(new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            if (event.getActionCommand().equalsIgnoreCase("closeButton"))
            {
               if (session == null)
                  System.exit(0);

               if (session.getDirector().findStep("EXIT") == null)
                  System.exit(0);

               session.getDirector().gotoLabel("EXIT");
            }
         }
      });
      // Handles analyzer messages: errors, tuner readings, scores, tuner visibility, skin
      // refreshes and progress values.
      crewListener = new StateListener()
      {
         @Override
         public void handleMessage(Command u1)
         {
            reportCrewError(u1);
         }

         @Override
         public void handleNote(Command u1)
         {
            showCrewInfo(u1);
         }

         @Override
         public void handleScore(Command u1)
         {
            if ((u1.getSong() != null) && (session != null))
            {
               // Converts the runner's elapsed milliseconds to whole minutes by truncation, e.g.
               // 150000 ms / 60000 = 2 minutes.
               u1.getSong().minutes = new Long(session.getElapsedTime() / 60000L).intValue();
            }

            accuracyPanel.showResult(u1.getSong());
         }

         @Override
         public void handleState(Command u1)
         {
            // The tuner panel is shown only when the repeat count equals AnalyzerSession.START and
            // is hidden for any other value.
            tunerPanel.setVisible(u1.getRepeatCount() == AnalyzerSession.START);
         }

         @Override
         public void handleRefresh(Command u1)
         {
            applyTheme(u1.getContext());
         }

         @Override
         public void handleVolume(Command u1)
         {
            progressController.setProgress(u1.getNumericValue());
         }
      };
      // Rebuilds the window title whenever the song navigator fires an event, so the performer
      // shown stays current.
      songNavigator.addListener(new ScriptListener()
      {
         @Override
         public void onEvent(ScriptEvent c_)
         {
            updateTitle();
         }
      });
      analyzer.getSessionLog().addListener(new TrackAdapter()
      {
         @Override
         public void onEnd(Message j1)
         {
            // A PLAYING state shows the loading animation card; a STOPPED state hides the strip.
            // Other states leave it as it is.
            if (j1.asInt() == SessionLog.PLAYING)
            {
               cardLayout.show(loadingCardPanel, "lblLoading");
               loadingCardPanel.setVisible(true);
            }

            if (j1.asInt() == SessionLog.STOPPED)
            {
               loadingCardPanel.setVisible(false);
            }
         }

         @Override
         public void onChange(Message j1)
         {
         }
      });
      // View events from the analyzer's dispatcher, registered under the "Theater" key. Each
      // callback hands off to one handler or panel below.
      analyzer.getEventDispatcher().addListener(new ipas.licensing.EventAdapter()
      {
         @Override
         public void onSelect(ViewEvent l1)
         {
            setContentPanel(l1);
         }

         @Override
         public void onChange(ViewEvent l1)
         {
            titlePanel.setModel(l1.getOwner());
         }

         @Override
         public void onOpen(ViewEvent l1)
         {
            titlePanel.setTocText(l1.getLabel());
         }

         @Override
         public void onClose(ViewEvent l1)
         {
            handleLessonTimer(l1);
         }

         @Override
         public void onHold(ViewEvent l1)
         {
            setLeftPanelVisible(l1);
         }

         @Override
         public void onFocus(ViewEvent l1)
         {
            addComponent(l1);
         }

         @Override
         public void onLoad(ViewEvent l1)
         {
            removeComponent(l1);
         }

         @Override
         public void onExit(ViewEvent l1)
         {
            scoreCardPanel.showCard(l1.getProfile());
         }

         @Override
         public void onNext(ViewEvent l1)
         {
            scoreCardPanel.setEnabled(l1.isEnabled());
         }

         @Override
         public void onInit(ViewEvent l1)
         {
            setNotesPanel(l1.getItem());
         }

         @Override
         public void onFinish(ViewEvent l1)
         {
            logoPanel.setSettings(l1.getMailer());
         }

         @Override
         public void onStart(ViewEvent l1)
         {
            logoPanel.loadOnlineLogo(l1.getTag());
         }

         @Override
         public void onCharge(ViewEvent l1)
         {
            logoPanel.setLinkUrl(l1.getTitle());
         }

         @Override
         public void onJump(ViewEvent l1)
         {
            logoPanel.setPanel(l1.getPanel());
         }

         @Override
         public void onDone(ViewEvent l1)
         {
            speakerPanel.update(l1.getAt());
         }

         @Override
         public void onKey(ViewEvent l1)
         {
            // Forward keys lock the non-persistent page buttons and backward keys remove the
            // locked ones (see enableButtons).
            if (l1.isForward())
            {
               enableButtons();
            }
            else if (l1.isBackward())
            {
               removeDisabledButtons();
            }
         }

         @Override
         public void onEnter(ViewEvent l1)
         {
            handlePageButton(l1);
         }

         @Override
         public void onReset(ViewEvent l1)
         {
            handleButtonAction(l1);
         }

         @Override
         public void onDrag(ViewEvent l1)
         {
            setButtonsEnabled(l1);
         }

         @Override
         public void onElse(ViewEvent l1)
         {
            helpButton.setVisible(l1.isSelected());
         }

         @Override
         public void onCancel(ViewEvent l1)
         {
            // Requires a running session. Pending script steps are interrupted first, so the jump
            // to the event's label is not overtaken by them.
            session.getDirector().interruptAll();
            session.getDirector().gotoLabel(l1.getText());
         }
      }, "Theater");
      // Listener attached to each ScriptRunner. A command event hands off to a new course, and an
      // abort event shows its message in an error dialog.
      performanceListener = new ScriptListener()
      {
         @Override
         public void onEvent(ScriptEvent c_)
         {
            updateTitle();
         }

         @Override
         public void onCommand(ScriptEvent c_)
         {
            handlePerformanceEvent(c_);
         }

         @Override
         public void onAbort(ScriptEvent c_)
         {
            showError(c_.getMessage());
         }
      };
   }

   /**
    * If an email is still being sent, tells the user it was cancelled, then shuts the analyzer
    * down and exits the process.
    */
   private void shutdown()
   {
      if (analyzer.getEmailSender().isRunning())
      {
         JOptionPane.showMessageDialog(this, "The email currently being sent has been cancelled.", "iPAS eMailer", JOptionPane.INFORMATION_MESSAGE);
      }

      analyzer.shutdown();
      System.exit(0);
   }

   /**
    * One-shot, two-second delay. processWindowEvent starts it when the window opens, so the
    * startup script begins two seconds after the window first appears.
    */
   private void createStartTimer()
   {
      startTimer = new Timer(2000, new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            startPerformance();
         }
      });
      startTimer.setRepeats(false);
   }

   @Override
   protected void processWindowEvent(WindowEvent event)
   {
      // WINDOW_OPENED is handled here and not passed to super. Registering crewListener at this
      // point means analyzer messages arrive only once the window is on screen.
      if (event.getID() == WindowEvent.WINDOW_OPENED)
      {
         analyzer.addListener(crewListener, "Theater");
         analyzer.showTestSettingsReminder();
         startTimer.start();
      }
      else if (event.getID() == WindowEvent.WINDOW_CLOSING)
      {
         // choice starts at 0, the value of JOptionPane.YES_OPTION. With no email in progress the
         // window closes straight away; with one, a NO answer keeps it open and the closing event
         // is never passed to super.
         int choice = 0;
         if (analyzer.getEmailSender().isRunning())
         {
            choice = JOptionPane.showConfirmDialog(this, "Your email is still being processed\nQuitting now will cancel the email.\nDo you want to quit now?", "iPAS eMailer", JOptionPane.YES_NO_OPTION);
            if (choice == JOptionPane.YES_OPTION)
               analyzer.getEmailSender().cancel();
         }

         if (choice == JOptionPane.YES_OPTION)
         {
            shutdown();
            super.processWindowEvent(event);
            System.exit(0);
         }
      }
      else
      {
         super.processWindowEvent(event);
      }
   }

   /**
    * Builds the title from the settings store's getHelpUrl value, adds " Demo " when any test
    * restriction applies and the version name when revision is positive, then appends the selected
    * performer if there is one.
    */
   private void updateTitle()
   {
      StudentProfile profile = songNavigator.getSelectedSong();
      String title = analyzer.getSettingsStore().getHelpUrl();
      if (analyzer.getTestReporter().hasAnyRestriction())
      {
         title += " Demo ";
      }

      if (AppConstants.revision > 0)
      {
         title += " " + AppConstants.versionName;
      }

      // Three forms: with no profile, the base title alone; with no school, base + " - Performer:
      // " + name + " as " + student code; otherwise base + " - Performer: " + name + " on " +
      // school name.
      if (profile == null)
      {
         topBar.setTitle(title);
      }
      else if (profile.getSchool() == null)
      {
         topBar.setTitle(title + " - Performer: " + profile.getName() + " as " + profile.getStudentCode());
      }
      else
      {
         topBar.setTitle(title + " - Performer: " + profile.getName() + " on " + profile.getSchool().getName());
      }
   }

   /**
    * Loads the startup script into a fresh runner and starts it. On any failure session is set to
    * null, so the close button then exits directly.
    */
   private void startPerformance()
   {
      try
      {
         ScriptFile scriptFile = new ScriptFile(analyzer.getPathConfig().getStartupScriptFile());
         session = new ScriptRunner(this, analyzer, songNavigator, sessionState);
         session.addScriptListener(performanceListener);
         session.loadScript(scriptFile);
         session.start();
      }
      catch (Exception e1)
      {
         session = null;
         e1.printStackTrace();
      }
   }

   /**
    * Switches to the course named by the exit step's launch track. Without a launch track it
    * returns and leaves the old runner in place, though handlePerformanceEvent has already
    * detached it from this frame.
    */
   private void startCourse(ExitStep exit)
   {
      try
      {
         ScriptStep step = exit.getLaunchTrack();
         if (step == null)
            return;

         ScriptFile scriptFile = new ScriptFile(step.getFullPath());
         if (session != null)
         {
            // Detaches the old runner so only the new one reports to performanceListener.
            session.removeScriptListener(performanceListener);
         }

         session = new ScriptRunner(this, analyzer, songNavigator, sessionState);
         // The score card shows the new runner's start menu, and earlier accuracy and score
         // results are cleared before the course starts.
         scoreCardPanel.showCard(session.getStartMenu());
         accuracyPanel.clear();
         scorePanel.clear();
         session.addScriptListener(performanceListener);
         session.loadScript(scriptFile);
         session.start();
      }
      catch (Exception e1)
      {
         // On failure the half-built runner is detached and dropped, and the frame falls back to
         // the startup script.
         if (session != null)
         {
            session.removeScriptListener(performanceListener);
         }

         session = null;
         startPerformance();
         e1.printStackTrace();
      }
   }

   /**
    * Sets the tuner dial and slider from the message, then titles the panel. An empty label gives
    * "Tuner"; label Eb with no alternate name gives "Concert Eb"; with alternate name Alto it
    * gives "Alto (Concert Eb)".
    */
   private void showCrewInfo(Command u1)
   {
      tunerPanel.setDial(u1.getOffset());
      tunerPanel.setSliderValue(u1.getFlags());
      String title;
      if (u1.getLabel().length() == 0)
         title = "Tuner";
      else if (u1.getAlternateName() == null)
         title = "Concert " + u1.getLabel();
      else
         title = u1.getAlternateName() + " (Concert " + u1.getLabel() + ')';

      tunerPanel.setTitle(title);
   }

   private void showError(String message)
   {
      JOptionPane.showMessageDialog(this, "Sorry, there is a problem. \n\n" + message, "iPAS Error", JOptionPane.ERROR_MESSAGE);
   }

   /**
    * Detaches the frame from the runner that raised the event before starting the next course, so
    * that runner sends no further events here.
    */
   private void handlePerformanceEvent(ScriptEvent c_)
   {
      c_.getRunner().removeScriptListener(performanceListener);
      Object unused = null;
      startCourse(c_.getScript());
   }

   /**
    * Puts the event's stage panel in contentPanel, replacing a different current panel; the same
    * panel again changes nothing. validate is called only when no panel was shown on entry, i.e.
    * the first time.
    */
   private void setContentPanel(ViewEvent l1)
   {
      StagePanel panel = l1.getDevice();
      boolean added = currentPanel == null;
      if (currentPanel != null && currentPanel != panel)
      {
         contentPanel.remove(currentPanel);
         currentPanel = null;
      }

      if (currentPanel == null)
      {
         currentPanel = panel;
         contentPanel.add(panel, BorderLayout.CENTER);
         if (added)
         {
            validate();
         }
      }
   }

   /**
    * The three timer actions are checked independently. A delay of 5 minutes sets 5*60+1 = 301
    * seconds. START shows and starts the timer only when the "LessonTimers" preference is true
    * (default false). STOP hides and stops it.
    */
   private void handleLessonTimer(ViewEvent l1)
   {
      Preferences settings = analyzer.getSettingsStore();
      TimerCommand command = l1.getHandle();
      if (command.getAction() == TimerCommand.ACTION_DELAY)
      {
         lessonTimerPanel.setSeconds((command.getDelay() * 60) + 1);
      }

      if (command.getAction() == TimerCommand.ACTION_START)
      {
         if (settings.getPrefBoolean("LessonTimers", false))
         {
            lessonTimerPanel.setVisible(true);
            lessonTimerPanel.start();
         }
      }

      if (command.getAction() == TimerCommand.ACTION_STOP)
      {
         lessonTimerPanel.setVisible(false);
         lessonTimerPanel.stop();
      }

      repaint();
   }

   private void setLeftPanelVisible(ViewEvent l1)
   {
      leftPanel.setVisible(l1.isVisible());
   }

   /**
    * Linear search by nameEquals; returns the first match in creation order, or null if none
    * matches.
    */
   private TheaterButton findPageButton(String name)
   {
      for (int i = 0; i < pageButtons.size(); i++)
      {
         TheaterButton button = (TheaterButton) pageButtons.elementAt(i);
         if (button.nameEquals(name))
         {
            return button;
         }
      }

      return null;
   }

   /**
    * The name is compared without case. "allButtons" enables or disables every page button and the
    * title navigation together; "rightArrow" affects only the right arrow. Any other name is
    * ignored.
    */
   private void setButtonsEnabled(ViewEvent l1)
   {
      boolean open = l1.isOpen();
      if (l1.getName().equalsIgnoreCase("allButtons"))
      {
         for (int i = 0; i < pageButtons.size(); i++)
         {
            ((TheaterButton) pageButtons.elementAt(i)).setEnabled(open);
         }
         titlePanel.setNavEnabled(open);
      }

      if (l1.getName().equalsIgnoreCase("rightArrow"))
      {
         titlePanel.setRightArrowEnabled(open);
      }
   }

   /**
    * Locks every page button not marked persistent. Tags that arrive afterwards unlock the buttons
    * they name (handlePageButton), and removeDisabledButtons later removes whatever is still
    * locked.
    */
   private void enableButtons()
   {
      for (int i = pageButtons.size() - 1; i >= 0; i--)
      {
         TheaterButton button = (TheaterButton) pageButtons.elementAt(i);
         if (!button.isPersist())
         {
            button.setLocked(true);
         }
      }
   }

   /**
    * Runs from the end of the list, because removing an element from the Vector shifts the later
    * ones down. Walking backwards keeps the indices still to be visited valid.
    */
   private void removeDisabledButtons()
   {
      for (int i = pageButtons.size() - 1; i >= 0; i--)
      {
         TheaterButton button = (TheaterButton) pageButtons.elementAt(i);
         if (button.isLocked())
         {
            // Each locked button is removed from the panel it was placed in, that panel is
            // repainted, and the button's animators are released after it leaves the list.
            button.getPanel().remove(button);
            button.getPanel().repaint();
            pageButtons.remove(button);
            button.releaseAnimators();
         }
      }
   }

   /**
    * Dispatches a button press by name first (help, tuner, MWT), then by type. For a goto button,
    * the curtain is lowered and the jump to the button's target label happens in the curtain
    * callback.
    */
   private void handleButtonAction(ViewEvent l1)
   {
      final TheaterButton button = l1.getEvent();
      if (button.nameEquals("help"))
      {
         analyzer.getHelpLinks().showCurrent();
      }
      else if (button.nameEquals("tuner"))
      {
         analyzer.getTuner().toggle();
      }
      else if (button.nameEquals("MWT"))
      {
         analyzer.getMwtLauncher().launchInstalledApp();
      }
      else if (button.getType() == TheaterButton.TYPE_GOTO)
      {
         ActionListener listener = new ActionListener()
         {
            public void actionPerformed(ActionEvent event)
            {
               session.getDirector().interruptAll();
               session.getDirector().gotoLabel(button.getTarget());
            }
         };
         // With no session, a goto button press does nothing. The callback reads session when the
         // curtain finishes, not when the button is pressed.
         if (session != null)
         {
            session.getStagePanel().lowerCurtain(listener);
         }
      }
   }

   /**
    * The left, right and table-of-contents tags only relabel the title panel. Any other tag
    * updates the matching button or creates one, unless its text is "hide".
    */
   private void handlePageButton(ViewEvent l1)
   {
      CommentTag tag = l1.getOutput();
      if (tag.matchesName("leftPageButton"))
      {
         titlePanel.setLeftArrowLabel(tag.getString());
      }
      else if (tag.matchesName("rightPageButton"))
      {
         titlePanel.setRightArrowLabel(tag.getString());
      }
      else if (tag.matchesName("tocPageButton"))
      {
         titlePanel.setTocLabel(tag.getString());
      }
      else
      {
         TheaterButton button = findPageButton(tag.getName());
         if (button != null)
         {
            button.configure(tag);
         }

         if ((button == null) && !tag.getString().equalsIgnoreCase("hide"))
         {
            button = new TheaterButton(analyzer, tag);
            // A new button is placed in the top, middle or bottom column according to its
            // alignment, and only a placed button is added to pageButtons.
            if (button.getAlignment() == ViewEvent.TYPE_TOP)
            {
               topInnerPanel.add(button);
               button.setPanel(topInnerPanel);
               pageButtons.add(button);
            }

            if (button.getAlignment() == ViewEvent.TYPE_MIDDLE)
            {
               middlePanel.add(button);
               button.setPanel(middlePanel);
               pageButtons.add(button);
            }

            if (button.getAlignment() == ViewEvent.TYPE_BOTTOM)
            {
               bottomPanel.add(button);
               button.setPanel(bottomPanel);
               pageButtons.add(button);
            }
         }

         // Any button named by a tag is unlocked, so the next removeDisabledButtons keeps it; it
         // is visible only while it has a visible target.
         if (button != null)
         {
            button.setLocked(false);
            button.setVisible(button.hasVisibleTarget());
         }
      }
   }

   /**
    * The event index chooses the slot: TYPE_MIDDLE appends to the middle column, TYPE_MIDDLE_FIRST
    * and TYPE_BOTTOM insert at the front of their column, and TYPE_NOTE inserts at the front of
    * noteHolder. Any other index enables the component without adding it.
    */
   private void addComponent(ViewEvent l1)
   {
      JComponent component = l1.getComponent();
      int index = l1.getIndex();
      component.setEnabled(true);
      if (index == ViewEvent.TYPE_MIDDLE)
      {
         middlePanel.add(component);
      }

      if (index == ViewEvent.TYPE_MIDDLE_FIRST)
      {
         middlePanel.add(component, 0);
      }

      if (index == ViewEvent.TYPE_BOTTOM)
      {
         bottomPanel.add(component, 0);
      }

      if (index == ViewEvent.TYPE_NOTE)
      {
         noteHolder.add(component, 0);
      }

      // A blinking button takes keyboard focus as soon as it is added.
      if (BlinkingButton.class.isInstance(component) && ((BlinkingButton) component).isBlinking())
      {
         component.requestFocus();
      }

      middlePanel.revalidate();
      bottomPanel.revalidate();
      repaint();
   }

   /**
    * The component is removed from all three holders because the event does not say which one
    * holds it. Container.remove does nothing when the component is not a child of that container.
    */
   private void removeComponent(ViewEvent l1)
   {
      JComponent component = l1.getComponent();
      component.setEnabled(false);
      middlePanel.remove(component);
      bottomPanel.remove(component);
      noteHolder.remove(component);
      middlePanel.revalidate();
      bottomPanel.revalidate();
      repaint();
   }

   /**
    * Always logs the text to stderr. A dialog appears only when the source is a MicController or a
    * CacheManager; errors from other sources are logged only.
    */
   private void reportCrewError(Command u1)
   {
      String message = u1.getText();
      System.err.println("Crew Error: " + message);
      if (MicController.class.isInstance(u1.getSource()))
      {
         analyzer.getDialogManager().showMessageWithListener("Audio Problem", message, null);
      }

      if (CacheManager.class.isInstance(u1.getSource()))
      {
         analyzer.getDialogManager().showMessageWithListener("Problem Downloading Content", message, null);
      }
   }

   /**
    * A null note while the fingering panel is showing puts the menu back. A non-null note updates
    * the fingering panel, swapping it in if it is not showing. A null note while it is not showing
    * changes nothing. isShowing is true only when the panel is actually on screen.
    */
   private void setNotesPanel(Note note)
   {
      if ((note == null) && fingeringPanel.isShowing())
      {
         eastPanel.remove(fingeringPanel);
         eastPanel.add(menuPanel, BorderLayout.CENTER);
         eastPanel.revalidate();
         eastPanel.repaint();
      }
      else if ((note != null) && fingeringPanel.isShowing())
      {
         fingeringPanel.setFingering(note);
      }
      else if ((note != null) && !fingeringPanel.isShowing())
      {
         fingeringPanel.setFingering(note);
         eastPanel.remove(menuPanel);
         eastPanel.add(fingeringPanel, BorderLayout.CENTER);
         eastPanel.revalidate();
         eastPanel.repaint();
      }
   }

   public int getContentWidth()
   {
      return contentPanel.getWidth();
   }

   public int getContentHeight()
   {
      return contentPanel.getHeight();
   }

   public Point getContentLocation()
   {
      // The location is relative to contentPanel's parent, centerInnerPanel, not to the frame.
      return contentPanel.getLocation();
   }

   public TitleBar getToolbar()
   {
      return topBar;
   }

   public StagePanel getCurrentPanel()
   {
      return currentPanel;
   }

   /**
    * Shows progress in the bottom strip and hides it again shortly after updates stop.
    */
   private class ProgressController
   {
      /**
       * The 1 ms delay is replaced by the 3000 ms initial delay set in setProgress. When it fires,
       * the strip is hidden and the bar is reset to 0 for the next load.
       */
      private Timer progressTimer = new Timer(1, new ActionListener()
      {
         public void actionPerformed(ActionEvent event)
         {
            loadingCardPanel.setVisible(false);
            progressBar.setValue(0);
         }
      });

      public ProgressController()
      {
         progressTimer.setRepeats(false);
      }

      /**
       * Positive values never move the bar backwards: at 40, a value of 25 keeps 40 while 60 gives
       * 60. Zero or a negative value is applied directly, e.g. 0 resets the bar. The fraction is
       * truncated by the int cast.
       */
      public void setProgress(float progress)
      {
         if (progress > 0.0F)
            progress = Math.max(progress, progressBar.getValue());

         progressBar.setValue((int) progress);
         cardLayout.show(loadingCardPanel, "progressPanel");
         loadingCardPanel.setVisible(true);
         progressTimer.setInitialDelay(3000);
         progressTimer.start();
      }
   }

   /**
    * Borderless, transparent image panel for one frame piece; applyTheme supplies its image from
    * the skin.
    */
   private class FramePiece extends ImagePanel
   {
      public FramePiece()
      {
         super.setTransparent(true);
         super.setDrawBorder(false);
      }
   }

   /**
    * Non-opaque panel, so the content pane's skin colour shows through the layout containers.
    */
   private class TransparentPanel extends JPanel
   {
      public TransparentPanel()
      {
         setOpaque(false);
      }
   }
}
