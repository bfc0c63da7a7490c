/*
 * Runs a microphone check as a Swing panel. After a START TEST click, one timer counts down five
 * seconds, then a second timer records for five more while two listeners watch the audio. The
 * countdown's last tick registers the sample listener on the audio catcher and the detection
 * listener on the analyzer session, then starts the analyzers. The recording's last tick calls
 * finishTest, which stops everything, judges the result and tells registered TestListeners. The
 * timers and listeners share countdownTicks, sampleCount and levelDetected, the button label picks
 * what the next click does, and start and stop do nothing until onSetup has supplied a session.
 */
package ipas.calibration;

import app.audio.capture.AudioCatcher;
import app.command.CommandListener;
import app.audio.capture.packet.SampleStats;
import app.gauge.GradientProgressBar;
import app.gauge.ShadowLabel;
import app.gauge.SizedToggleButton;
import ui.layout.AlignedLayout;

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
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class RecordLevelTestPanel extends TestPanel
{
    /**
     * Per-second multiplier for the level meter's maximum when the settings store has no
     * RecordLevelTest value; onSetup multiplies it by durationSeconds, so the default meter
     * maximum is 5 × 5 = 25.
     */
    private static int defaultLevelScale = 5;
	private BorderLayout mainLayout = new BorderLayout();
	private JPanel centerPanel = new JPanel();
	private Border outerBorder;
	private JPanel meterPanel = new JPanel();
	private GradientProgressBar levelMeter = new GradientProgressBar();
	private JPanel levelPanel = new JPanel();
	private BorderLayout meterLayout = new BorderLayout();
	private BorderLayout levelLayout = new BorderLayout();
	private JLabel levelLabel = new JLabel();
	private Border meterBorder;
	private JPanel resultPanel = new JPanel();
	private GridLayout resultLayout = new GridLayout();
	private Border resultBorder;
	private JLabel badLabel = new JLabel();
	private JLabel goodLabel = new JLabel();
	private JPanel buttonPanel = new JPanel();
	private SizedToggleButton actionButton = new SizedToggleButton();
	private Border textBorder;
	private AlignedLayout flowLayout = new AlignedLayout();
	private JPanel titlePanel = new JPanel();
	private Border buttonBorder;
	private JPanel bodyPanel = new JPanel();
	private JTextArea messageArea = new JTextArea();
	private JLabel statusLabel = new JLabel();
	private GradientProgressBar progressBar =new GradientProgressBar();
	private AlignedLayout bodyLayout = new AlignedLayout();
	private ShadowLabel titleLabel = new ShadowLabel();
	private AlignedLayout titleLayout = new AlignedLayout();
	private Border titleBorder;
	private Border bodyBorder;
	private Border messageBorder;
	private JPanel innerPanel = new JPanel();

	/**
	 * Length of both the countdown and the recording phase; with 250 ms timers each phase lasts
	 * durationSeconds × 4 ticks, 20 by default.
	 */
	private static int durationSeconds = 5;
	private AnalyzerSession session;
	private AudioCatcher audioInput;
	/**
	 * sampleCount counts qualifying detections and is the level meter's value; countdownTicks
	 * counts timer ticks and is reused, from zero, by the recording phase.
	 */
	private int sampleCount, countdownTicks;
	/**
	 * Stays -1 until reset sets 0; 0 is idle, 1 counting down and 2 recording, and it selects the
	 * message text and whether a START TEST click is honored.
	 */
	private int stage = -1;
	/**
	 * Appended to the idle message by setStage; onMessage replaces it.
	 */
	private String instructions =
    "A clip-on microphone is recommended for the best performance, and it needs" +
    " to be in the proper location for a good recording.";
	/**
	 * Raw Vector of TestListener objects, told of each result in the order they were added.
	 */
	private Vector listeners = new Vector();
	/**
	 * Set by either listener once any sound is seen; while it is false finishTest fails the test
	 * outright, whatever the meter shows.
	 */
	private boolean levelDetected = false;
	/**
	 * Attached to the audio catcher only during the recording phase; scans each captured block for
	 * its lowest sample.
	 */
	private CommandListener blockListener =  new CommandListener()
		{
			@Override
			public void onCommandBegin(app.command.Command u1)
				{
					short[] data = u1.asItem().getSamples();
					// Starting at Integer.MAX_VALUE means an empty block leaves minima there and
					// cannot trigger detection.
					int minima = Integer.MAX_VALUE;
					for (int i=0; i<data.length; i++)
						minima = Math.min(data[i], minima);
					// a sample this far below zero means the microphone picks up sound
					if (minima < -1500)
						{
							levelDetected = true;
						}
				}
		};

	/**
	 * Registered on the session under MicLineTest during recording; every detection with a nonzero
	 * count marks the microphone as heard, and those with index 2 also raise the meter by one.
	 */
	private StateListener levelListener =  new StateListener()
		{
			@Override
			public void handleDetection(Command u1)
				{
					SampleStats summary = u1.getCurve();
					if (summary.getIndex() == 2 && summary.getCount() > 0)
						levelMeter.setValue(++sampleCount);
					if (summary.getCount() > 0)
						{
							levelDetected = true;
						}
				}
			@Override
			public void handleState(Command u1) {}
		};

	/**
	 * Fires every 250 ms on the Swing event thread during the countdown before recording; start()
	 * begins it.
	 */
	private Timer startTimer = new Timer(250, new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
				{
					tickCountdown();
				}
		});

	/**
	 * Fires every 250 ms during recording; tickCountdown starts it once the countdown ends.
	 */
	private Timer recordTimer = new Timer(250, new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
				{
					tickRecordingTimer();
				}
		});

	public RecordLevelTestPanel()
	{
		try
		{
			initComponents();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Ties the panel to a session. reset runs before onSetup, so its stop call finds session null
	 * and returns without touching the still unset audio catcher.
	 */
	public RecordLevelTestPanel(AnalyzerSession session)
		{
			this();
			// the timers tick four times a second
			progressBar.setMaximum(durationSeconds * 4);
			// The meter column stays hidden until start() shows it.
			levelPanel.setVisible(false);
			reset();
			onSetup(session);
		}

	//Component initialization
	void initComponents() throws Exception
	{
		// Builds the borders first, then styles each widget, then nests them: title to the north;
		// message, progress bar and status in the center; the level meter with Good/Bad labels to
		// the east; the action button to the south.
		outerBorder = BorderFactory.createEmptyBorder(10,30,10,30);
		meterBorder = BorderFactory.createEmptyBorder(15,15,0,15);
		resultBorder = BorderFactory.createEmptyBorder(15,15,0,0);
		textBorder =
			BorderFactory.createCompoundBorder(
			BorderFactory.createBevelBorder(
			BevelBorder.LOWERED, new Color(130, 130, 130), new Color(91, 91, 91), new Color(30, 30, 30), new Color(44, 44, 44)),
			BorderFactory.createEmptyBorder(10,10,10,10));
		buttonBorder = BorderFactory.createEmptyBorder(10,0,0,0);
		titleBorder = BorderFactory.createEmptyBorder(0,0,20,0);
		bodyBorder =
			BorderFactory.createCompoundBorder(
			BorderFactory.createBevelBorder(
			BevelBorder.RAISED, Color.white, new Color(182, 182, 182), new Color(62, 62, 62), new Color(89, 89, 89)),
			BorderFactory.createEmptyBorder(10,0,0,0));
		messageBorder =
			BorderFactory.createCompoundBorder(
			BorderFactory.createBevelBorder(
			BevelBorder.LOWERED, Color.white, new Color(182, 182, 182), new Color(62, 62, 62), new Color(89, 89, 89)),
			BorderFactory.createEmptyBorder(10,10,10,10));
		centerPanel.setLayout(flowLayout);
		this.setLayout(mainLayout);
		this.setBorder(outerBorder);
		this.setOpaque(false);
		this.setPreferredSize(new Dimension(600, 500));
		meterPanel.setLayout(meterLayout);
		meterPanel.setBorder(meterBorder);
		meterPanel.setOpaque(false);
		levelMeter.setOrientation(JProgressBar.VERTICAL);
		levelMeter.setPreferredSize(new Dimension(40, 150));
		levelMeter.setBorder(null);
		levelMeter.setForeground(Color.yellow);
		levelMeter.setBackground(Color.gray);
		levelPanel.setLayout(levelLayout);
		levelPanel.setBackground(Color.gray);
		levelPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		levelPanel.setPreferredSize(new Dimension(105, 46));
		levelLabel.setForeground(Color.white);
		levelLabel.setHorizontalAlignment(SwingConstants.CENTER);
		levelLabel.setText("Level");
		centerPanel.setBackground(Color.gray);
		centerPanel.setBorder(messageBorder);
		centerPanel.setMinimumSize(new Dimension(400, 139));
		resultPanel.setLayout(resultLayout);
		resultLayout.setRows(2);
		resultPanel.setBorder(resultBorder);
		resultPanel.setOpaque(false);
		badLabel.setBackground(Color.red);
		badLabel.setForeground(Color.white);
		badLabel.setOpaque(true);
		badLabel.setPreferredSize(new Dimension(41, 50));
		badLabel.setHorizontalAlignment(SwingConstants.CENTER);
		badLabel.setText("Bad");
		goodLabel.setBackground(Color.green);
		goodLabel.setForeground(Color.black);
		goodLabel.setOpaque(true);
		goodLabel.setPreferredSize(new Dimension(41, 20));
		goodLabel.setHorizontalAlignment(SwingConstants.CENTER);
		goodLabel.setText("Good");
		actionButton.setPreferredSize(new Dimension(140, 60));
		actionButton.setFocusPainted(false);
		actionButton.setBorderPainted(false);
		// Placeholder text; reset replaces it with START TEST, and onButtonClick reads the label
		// to pick its action.
		actionButton.setText(".");
		actionButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent evt)
					{
						onButtonClick(evt);
					}
			});
		flowLayout.setAlignment(1);
		flowLayout.setHgap(0);
		flowLayout.setVgap(0);
		buttonPanel.setBorder(buttonBorder);
		buttonPanel.setOpaque(false);
		buttonPanel.setPreferredSize(new Dimension(150, 75));
		titlePanel.setBorder(titleBorder);
		titlePanel.setOpaque(false);
		titlePanel.setPreferredSize(new Dimension(172, 40));
		titlePanel.setLayout(titleLayout);
		messageArea.setWrapStyleWord(true);
		messageArea.setLineWrap(true);
		messageArea.setBackground(Color.darkGray);
		messageArea.setFont(new java.awt.Font("Dialog", 1, 12));
		messageArea.setForeground(Color.green);
		messageArea.setBorder(textBorder);
		messageArea.setEditable(false);
		messageArea.setText("message");
		statusLabel.setForeground(Color.green);
		statusLabel.setHorizontalAlignment(SwingConstants.CENTER);
		statusLabel.setText(".");
		progressBar.setBorderPainted(false);
		progressBar.setBorder(null);
		progressBar.setBackground(Color.lightGray);
		bodyPanel.setLayout(bodyLayout);
		bodyPanel.setBackground(Color.lightGray);
		bodyPanel.setBorder(bodyBorder);
		bodyPanel.setPreferredSize(new Dimension(350, 250));
		titleLabel.setText("Recording Level");
		titleLabel.setFont(new java.awt.Font("Dialog", 1, 20));
		innerPanel.setOpaque(false);
		bodyLayout.setAlignment(1);
		this.add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(innerPanel, null);
		innerPanel.add(bodyPanel, null);
		bodyPanel.add(messageArea, null);
		bodyPanel.add(progressBar, null);
		bodyPanel.add(statusLabel, null);
		this.add(levelPanel, BorderLayout.EAST);
		levelPanel.add(levelLabel, BorderLayout.SOUTH);
		levelPanel.add(meterPanel, BorderLayout.CENTER);
		meterPanel.add(levelMeter, BorderLayout.CENTER);
		levelPanel.add(resultPanel, BorderLayout.WEST);
		resultPanel.add(goodLabel, null);
		resultPanel.add(badLabel, null);
		this.add(buttonPanel, BorderLayout.SOUTH);
		buttonPanel.add(actionButton, null);
		this.add(titlePanel, BorderLayout.NORTH);
		titlePanel.add(titleLabel, null);
	}

	private void tickRecordingTimer()
		{
			// Counts the bar down from its maximum: with 20 ticks, the fourth tick leaves 16 and
			// the status reads 5 − 4/4 = 4 more seconds.
			progressBar.setValue(progressBar.getMaximum() - ++countdownTicks);
			showStatus("Play " + (durationSeconds - countdownTicks/4) +
								 " more seconds", false);
			// The equality test relies on countdownTicks having been zeroed when recording began.
			if (countdownTicks == progressBar.getMaximum())
				finishTest();
		}

	private void tickCountdown()
		{
			// Fills the bar upward; the seconds shown use integer division, so ticks 1–3 read 5
			// and tick 4 reads 4.
			progressBar.setValue(++countdownTicks);
			showStatus("Play in " + (durationSeconds - countdownTicks/4) +
								 " seconds", false);
			// On the last tick the shared counter is zeroed for the recording timer, and both
			// listeners are registered before the analyzers are started.
			if (countdownTicks == progressBar.getMaximum())
				{
					startTimer.stop();
					countdownTicks = 0;
					recordTimer.start();
					session.addListener(levelListener, "MicLineTest");
					audioInput.addListener(blockListener);
					session.startAnalyzers();
					setStage(2);
			}
		}

	private void finishTest()
		{
			// stop detaches both listeners and halts the analyzers and timers before any modal
			// dialog blocks the event thread.
			stop();
			setStage(0);
			actionButton.setText("Test Again");
			// Three outcomes: no sound at all; enough index-2 detections (at least half the meter
			// maximum, by integer division 12 of 25); or too few.
			if (! levelDetected)
				{
					showStatus("Test Failed", true);
					// Answering No reports CANCELLED; Yes, or closing the dialog, reports ABORTED.
					if (JOptionPane.showConfirmDialog
						(this, "Have not found the microphone yet." +
						 "\nTips:" +
						 "\n  1. Make sure you are using an external microphone" +
						 " and it is plugged into the correct connection." +
						 "\n  2. If there is a switch on the microphone, make" +
						 " sure it is ON." +
						 "\n  3. Turn up the Master Microphone Volume Level found" +
						 " in your Operating System." +
						 "\n\nWould you like iPAS to restart and look again for"+
						 " a microphone?",
						 "Recording Level Test Failed",
						 JOptionPane.YES_NO_OPTION)
						== JOptionPane.NO_OPTION)
						{
							notifyResult(TestEvent.CANCELLED);
						}
					else
						{
							notifyResult(TestEvent.ABORTED);
						}
				}
			else if (levelMeter.getValue() >= levelMeter.getMaximum()/2)
				{
					showStatus("Test Passed", true);
					JOptionPane.showMessageDialog(this,
									"Recording Level Test passed.  Click OK to continue.",
									"Recording Level Test Passed", JOptionPane.INFORMATION_MESSAGE);
					notifyResult(TestEvent.PASSED);
				}
			else
				{
					showStatus("Test Failed", true);
					// Only No is reported, as CANCELLED; after Yes no event is sent and the panel
					// waits with Test Again on the button.
					if (JOptionPane.showConfirmDialog
						(this, "The microphone level does not appear to be" +
						 " high enough." +
						 "\nTips:" +
						 "\n  1. Make sure you are using an external microphone" +
						 " and it is located correctly." +
						 "\n  2. Make sure you are playing full tones with good" +
						 " breath support." +
						 "\n  3. Turn up the Master Microphone Volume Level found" +
						 " in your Operating System." +
						 "\n\nDo you want to try the test again?",
						"Recording Level Test Failed", JOptionPane.YES_NO_OPTION)
						== JOptionPane.NO_OPTION)
						{
							notifyResult(TestEvent.CANCELLED);
						}
				}
		}

   private void setStage(int newStage)
   {

      // Values other than 0, 1 and 2 change only the stored field and leave the message as it was.
      stage = newStage;

      if (stage == 0)
      {
         messageArea.setFont(new java.awt.Font("Dialog", 1, 12));
         messageArea
         		.setText("This test checks to see if the microphone is" +
								" picking you up.  The microphone needs to be in the proper"+
								" location for a good recording.\n\n" + instructions);
      }
      if (stage == 1)
      {
         messageArea.setFont(new java.awt.Font("Dialog", 1, 24));
         messageArea.setText("Get ready to play!");
      }
      if (stage == 2)
      {
         messageArea.setFont(new java.awt.Font("Dialog", 1, 24));
         messageArea.setText("Play your instrument!\n\nKeep playing...");
      }

   }

   /**
    * immediately true gives small green text for final results and the idle state; false gives
    * large red text for live countdown messages.
    */
   private void showStatus(String status, boolean immediately)
		{
			if (immediately)
				{
					statusLabel.setForeground(Color.green);
					statusLabel.setFont(new java.awt.Font("Dialog", 1, 12));
				}
			else
				{
					statusLabel.setForeground(Color.red);
					statusLabel.setFont(new java.awt.Font("Dialog", 1, 24));
				}
			statusLabel.setText(status);
		}

	@Override
	public void onMessage(String messageText)
		{
			// Re-applying the current stage redraws the idle text with the new instructions;
			// during stages 1 and 2 the new text appears only on the next return to stage 0.
			instructions = messageText;
			setStage(stage);
		}

	@Override
	public void onSetup(AnalyzerSession session_)
		{
			session = session_;
			// The audio catcher is kept so stop can detach blockListener from it.
			audioInput = session.getAudioCatcher();
			// The meter maximum is the per-second scale times the recording length, e.g. 5 × 5 =
			// 25.
			int maximum = session.getSettingsStore().getAnalyzerInt("RecordLevelTest",
																							 defaultLevelScale)*durationSeconds;
			levelMeter.setMaximum(maximum);
			titleLabel.setForeground(session.getSkinDecorator().stageFontColor);
		}

	@Override
	public void setHeading(String heading)
		{
			titleLabel.setText(heading);
		}

   @Override
   public synchronized void start()
     {

       // Without a session the analyzers cannot run, so nothing starts.
       if (session == null)
         return;

       levelPanel.setVisible(true);
       startTimer.start();

     }

   @Override
   public synchronized void stop()
     {

       if (session == null)
         return;

       // reset and finishTest both call this, so it also runs when the countdown never reached the
       // recording phase.
       audioInput.removeListener(blockListener);
       session.removeListener(levelListener);
			 session.stopAnalyzers();
			 recordTimer.stop();
			 startTimer.stop();

     }

   @Override
   public void reset()
     {

       // Stopping first ensures that no timer tick or detection changes the bar or meter after
       // they are zeroed.
       stop();
       actionButton.setText("START TEST");
       setStage(0);
       sampleCount = 0;
       countdownTicks = 0;
       progressBar.setValue(0);
       levelMeter.setValue(0);
       showStatus("", true);
     }

  void onButtonClick(ActionEvent evt)
    {
      // The button text is the state: a Stop… label aborts to idle, Test Again resets and
      // restarts, and any other label starts a test only from stage 0.
      if (actionButton.getText().startsWith("Stop"))
        reset();
      else if (actionButton.getText().startsWith("Test Again"))
        {
          reset();
          actionButton.setText("Stop Test");
          setStage(1);
          start();
        }
      else
        {
          // A panel built with the no-argument constructor keeps stage -1 and the "." label, so
          // its clicks do nothing until reset runs.
          if (stage == 0)
            {
              actionButton.setText("Stop Test");
              setStage(1);
              start();
            }
        }
    }

   @Override
   public synchronized void addListener
		 (TestListener listener_)
     {
       listeners.addElement(listener_);
     }

   @Override
   public synchronized void removeListener
		 (TestListener listener_)
     {
       listeners.removeElement(listener_);
     }

   /**
    * Builds one event and passes it to each listener's onStart in insertion order; unlike add and
    * remove, this method is not synchronized.
    */
   private void notifyResult (int action_)
     {

       TestEvent event = TestEvent.create(this, action_);
       for (int i=0; i < listeners.size(); i++)
         {
           ((TestListener)listeners.elementAt(i)).onStart(event);
         }

     }

}
