/*
 * Runs a tone-clarity check as a Swing panel. A click starts a five-second countdown timer, whose
 * last tick switches the progress bar to 50 readings and subscribes qualityListener to the
 * session. Each nonzero-level reading moves a quality score, kept between 1 and 99, up or down and
 * steps the bar toward zero. When the bar reaches zero, finishTest stops the session work,
 * compares the score with half the meter's range and notifies TestListeners. The button label and
 * the stage field together decide what a click does, and start and stop do nothing until onSetup
 * supplies a session.
 */
package ipas.calibration;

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

public class ToneQualityTestPanel extends TestPanel
{
    private static int defaultQualityScale = 2;
	private BorderLayout mainLayout = new BorderLayout();
	private JPanel centerPanel = new JPanel();
	private AlignedLayout flowLayout = new AlignedLayout();
	private Border outerBorder;
	private JPanel meterPanel = new JPanel();
	private GradientProgressBar qualityMeter = new GradientProgressBar();
	private JPanel reliabilityPanel = new JPanel();
	private BorderLayout meterLayout = new BorderLayout();
	private BorderLayout reliabilityLayout = new BorderLayout();
	private JLabel reliabilityLabel = new JLabel();
	private Border reliabilityBorder;
	private Border meterBorder;
	private JPanel resultPanel = new JPanel();
	private GridLayout resultLayout = new GridLayout();
	private Border resultBorder;
	/**
	 * Number of nonzero-level readings recorded per test; tickCountdown makes it the progress
	 * bar's maximum.
	 */
	private static int recordTicks = 50;
	private AnalyzerSession session;
	/**
	 * countdownTicks counts 250 ms ticks before recording; sampleCount counts readings, and the
	 * bar is set to recordTicks − sampleCount.
	 */
	private int countdownTicks, sampleCount;
	/**
	 * qualityValue is the running score shown on the meter, restored to 50 by each reset; each
	 * reading that is not index 2 costs qualityScale/20, which is 2.0 for the default 40, and
	 * onSetup may replace it from settings.
	 */
	double qualityValue = 50.0, qualityScale = 40.0;
	/**
	 * Stays -1 until reset; 0 is idle, 1 counting down and 2 recording.
	 */
	private int stage = -1;
	private String instructions =
    "A clip-on microphone is recommended for the best performance, and it needs" +
    " to be in the proper location for a good recording.";
	private Vector resultListeners = new Vector();
	/**
	 * Subscribed under ToneQualityTest only between start and stop; passes each detection's curve
	 * to onReading.
	 */
	private StateListener qualityListener =  new StateListener()
		{
			@Override
			public void handleDetection(Command u1)
				{
					onReading(u1.getCurve());
				}
		};
	private JLabel badLabel = new JLabel();
	private JLabel goodLabel = new JLabel();
	private JPanel buttonPanel = new JPanel();
	private SizedToggleButton actionButton = new SizedToggleButton();
	private Border textBorder;
	private JPanel titlePanel = new JPanel();
	private ShadowLabel titleLabel = new ShadowLabel();
	private Border buttonBorder;
	/**
	 * Fires every 250 ms on the Swing event thread; with the bar's countdown maximum of 20, the
	 * countdown lasts five seconds.
	 */
	private Timer countdownTimer = new Timer(250, new ActionListener()
		{
			public void actionPerformed(ActionEvent evt)
				{
					tickCountdown();
				}
		});
	private JPanel bodyPanel = new JPanel();
	private JTextArea messageArea = new JTextArea();
	private JLabel statusLabel = new JLabel();
	private GradientProgressBar progressBar =new GradientProgressBar();
	private AlignedLayout bodyLayout = new AlignedLayout();
	private Border titleBorder;
	private AlignedLayout titleLayout = new AlignedLayout();
	private Border bodyBorder;
	private Border centerBorder;
  private JPanel innerPanel = new JPanel();

  /**
   * reset runs here while session is still null, so its stop call returns early; the reliability
   * column stays hidden until start.
   */
  public ToneQualityTestPanel()
    {

      try
        {
          initComponents();
					qualityMeter.setMaximum(100);
          reset();
          reliabilityPanel.setVisible(false);
        }
      catch(Exception e)
        {
          e.printStackTrace();
        }

    }

  public ToneQualityTestPanel(AnalyzerSession session)
    {

      this();
      onSetup(session);
      qualityScale = session.getSettingsStore().getAnalyzerInt
				("ToneQualityTest", new Double(qualityScale).intValue());

    }

	void initComponents()
		throws Exception
		{

			// Builds the borders first, then styles the widgets, then nests them: title to the
			// north; message, progress bar and status in the center; the reliability meter with
			// Good/Bad labels to the east; the button to the south.
			outerBorder = BorderFactory.createEmptyBorder(10,30,10,30);
			reliabilityBorder =
				BorderFactory.createBevelBorder
				(BevelBorder.LOWERED, new Color(130, 130, 130), new Color(91, 91, 91),
				 new Color(30, 30, 30), new Color(44, 44, 44));
			meterBorder = BorderFactory.createEmptyBorder(15,15,0,15);
			resultBorder = BorderFactory.createEmptyBorder(15,15,0,0);
			textBorder =
				BorderFactory.createCompoundBorder
				(BorderFactory.createBevelBorder
				 (BevelBorder.LOWERED, new Color(130, 130, 130), new Color(91, 91, 91), new Color(30, 30, 30), new Color(44, 44, 44)),
				 BorderFactory.createEmptyBorder(10,10,10,10));
			buttonBorder = BorderFactory.createEmptyBorder(10,0,0,0);
			titleBorder = BorderFactory.createEmptyBorder(0,0,20,0);
			bodyBorder =
				BorderFactory.createCompoundBorder
				(BorderFactory.createBevelBorder
				 (BevelBorder.RAISED, Color.white, Color.white, new Color(93, 93, 93), new Color(134, 134, 134) ),
				 BorderFactory.createEmptyBorder(10,0,0,0));
			centerBorder =
				BorderFactory.createCompoundBorder
				(BorderFactory.createBevelBorder
				 (BevelBorder.LOWERED, new Color(130, 130, 130), new Color(91, 91, 91), new Color(30, 30, 30), new Color(44, 44, 44)),
				 BorderFactory.createEmptyBorder(10,10,10,10));

			flowLayout.setAlignment(1);
			flowLayout.setHgap(0);
			flowLayout.setVgap(0);
			centerPanel.setLayout(flowLayout);
			this.setLayout(mainLayout);
			this.setBorder(outerBorder);
			this.setOpaque(false);
			meterPanel.setLayout(meterLayout);
			meterPanel.setBorder(meterBorder);
			meterPanel.setOpaque(false);
			qualityMeter.setOrientation(JProgressBar.VERTICAL);
			qualityMeter.setPreferredSize(new Dimension(40, 150));
			qualityMeter.setBorder(null);
			qualityMeter.setForeground(Color.yellow);
			qualityMeter.setBackground(Color.gray);
			reliabilityPanel.setLayout(reliabilityLayout);
			reliabilityPanel.setBackground(Color.gray);
			reliabilityPanel.setBorder(reliabilityBorder);
			reliabilityPanel.setPreferredSize(new Dimension(105, 46));
			reliabilityLabel.setForeground(Color.white);
			reliabilityLabel.setHorizontalAlignment(SwingConstants.CENTER);
			reliabilityLabel.setText("Reliability");
			centerPanel.setBackground(Color.gray);
			centerPanel.setBorder(centerBorder);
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
			actionButton.setText(".");
			actionButton.addActionListener(new ActionListener()
				{
					public void actionPerformed(ActionEvent evt)
						{
							onButtonClick(evt);
						}
				});
			titleLabel.setFont(new java.awt.Font("Dialog", 1, 20));
			titleLabel.setText("Tone Quality");
			buttonPanel.setBorder(buttonBorder);
			buttonPanel.setOpaque(false);
			buttonPanel.setPreferredSize(new Dimension(150, 75));
			titlePanel.setBorder(titleBorder);
			titlePanel.setOpaque(false);
			titlePanel.setPreferredSize(new Dimension(143, 40));
			titlePanel.setLayout(titleLayout);
			messageArea.setWrapStyleWord(true);
			messageArea.setLineWrap(true);
			messageArea.setBackground(Color.darkGray);
			messageArea.setFont(new java.awt.Font("Dialog", 1, 12));
			messageArea.setForeground(Color.green);
			messageArea.setBorder(textBorder);
			messageArea.setText("message");
			statusLabel.setFont(new java.awt.Font("Dialog", 1, 24));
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
		  innerPanel.setOpaque(false);
		  bodyLayout.setAlignment(1);
			this.add(centerPanel, BorderLayout.CENTER);
			centerPanel.add(innerPanel, null);
    	innerPanel.add(bodyPanel, null);
			bodyPanel.add(messageArea, null);
			bodyPanel.add(progressBar, null);
			bodyPanel.add(statusLabel, null);
			this.add(reliabilityPanel, BorderLayout.EAST);
			reliabilityPanel.add(reliabilityLabel, BorderLayout.SOUTH);
			reliabilityPanel.add(meterPanel, BorderLayout.CENTER);
			meterPanel.add(qualityMeter, BorderLayout.CENTER);
			reliabilityPanel.add(resultPanel, BorderLayout.WEST);
			resultPanel.add(goodLabel, null);
			resultPanel.add(badLabel, null);
			this.add(buttonPanel, BorderLayout.SOUTH);
			buttonPanel.add(actionButton, null);
			this.add(titlePanel, BorderLayout.NORTH);
			titlePanel.add(titleLabel, null);
		}

   private void tickCountdown()
     {
			 // The status shows 5 − ticks/4 by integer division, so ticks 1–3 read 5 seconds; on
			 // tick 20 the text is at once replaced by Play Now!.
			 progressBar.setValue(++countdownTicks);
       showStatus((5 - countdownTicks/4) + " seconds", false);
       // At 20 ticks the bar is refilled to recordTicks and start() subscribes the listener;
       // countdownTicks stays at 20 until the next reset.
       if (countdownTicks == progressBar.getMaximum())
         {
						countdownTimer.stop();
	          showStatus("Play Now!", false);
	          // The maximum is set before the value so that 50 falls within the bar's range and is
	          // not clamped to the old maximum of 20.
	          progressBar.setMaximum(recordTicks);
	          progressBar.setValue(recordTicks);
	          // From here a click resets instead of restarting, since the label starts with Stop.
	          actionButton.setText("Stop Test");
	          setStage(2);
						start();
	      }
     }

  // Raises the reliability for each reading of kind 2 and lowers it for every other kind.
  private void onReading(SampleStats blockSummary)
    {
      // Readings with level 0 change neither the score nor the bar, so silence lengthens the
      // recording rather than ending it.
      if (blockSummary.getLevel() != 0)
			 {
         if (blockSummary.getIndex() == 2)
           qualityValue = Math.min(qualityValue+1.0, 99.0);
         else
           qualityValue = Math.max(qualityValue-(qualityScale/20.0), 1.0);
         qualityMeter.setValue(new Double(qualityValue).intValue());
         progressBar.setValue(progressBar.getMaximum() - ++sampleCount);
       }
       // This is checked for every reading, silent ones included, but the bar reaches 0 only after
       // recordTicks counted readings.
       if (progressBar.getValue() == 0)
         finishTest();
    }

   private void finishTest()
     {
       // stop unsubscribes the listener and halts the analyzers before a modal dialog blocks the
       // event thread.
       stop();
       setStage(0);
       actionButton.setText("Test Again");
       // The pass mark is half the meter's maximum of 100, so a truncated score of at least 50
       // passes.
       if (qualityMeter.getValue() >=
					 qualityMeter.getMaximum()/2)
         {
           showStatus("Test Passed", true);
           JOptionPane.showMessageDialog(this,
             "Tone Quality Test passed.  Click OK to continue.",
             "Tone Quality Test Passed", JOptionPane.INFORMATION_MESSAGE);
           notifyResult(TestEvent.PASSED);
         }
       else
         {
           showStatus("Test Failed", true);
           // No reports FAILED; Yes, or closing the dialog, sends nothing and leaves Test Again on
           // the button for a retry.
           if (JOptionPane.showConfirmDialog
							 (this, "The recording does not appear to be clear enough." +
								"\nDo you want to try the test again?" +
								"\nTip: Make sure you are using an external microphone and it is located" +
								"\ncorrectly.  Make sure you are playing full tones with good breath support.",
								"Tone Quality Test Failed", JOptionPane.YES_NO_OPTION)
							 == JOptionPane.NO_OPTION)
             {
							 notifyResult(TestEvent.FAILED);
						 }
         }
     }

  private void setStage(int newStage)
    {
      stage = newStage;
      if (stage == 0)
        {
          messageArea.setFont(new java.awt.Font("Dialog", 1, 12));
          messageArea
          		.setText("This test checks to see how well your tone can be analyzed using" +
									 " the current microphone location.  The mircophone needs to be in the proper"+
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
   * immediately true gives small black text for the idle state and final results; false gives
   * large red text for the countdown.
   */
  private void showStatus(String status, boolean immediately)
		{
			if (immediately)
				{
					statusLabel.setForeground(Color.black);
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
	public void onSetup(AnalyzerSession session_)
	  {
      session = session_;
	    // The default is the current qualityScale truncated, 40 unless changed; the result sets
	    // the per-reading penalty in onReading.
	    qualityScale = session.getSettingsStore().getAnalyzerInt
				("ToneQualityTest", new Double(qualityScale).intValue());
	  }

	@Override
	public void onMessage(String messageText)
	  {
      // Redraws the current stage, so new instructions appear at once while the panel is idle.
      instructions = messageText;
      setStage(stage);
    }

	@Override
	public void setHeading(String heading)
	  {
	    titleLabel.setText(heading);
    }

  @Override
  public synchronized void start()
    {

      // Without a session nothing starts; once shown here, the reliability column stays visible,
      // since reset does not hide it.
      if (session == null)
        return;

      reliabilityPanel.setVisible(true);
      // The analyzers are started before the listener is added.
      session.startAnalyzers();
      session.addListener(qualityListener, "ToneQualityTest");

    }

	@Override
	public synchronized void stop()
		{

			if (session == null)
				return;

			// Halts a countdown in progress as well, so reset never leaves the timer running.
			countdownTimer.stop();
			session.removeListener(qualityListener);
			session.stopAnalyzers();

	  }

   @Override
   public void reset()
     {

       stop();
       actionButton.setText("START TEST");
       setStage(0);
       // Restores the starting score and the 20-tick countdown range that tickCountdown replaced
       // with recordTicks.
       qualityValue = 50.0;
       sampleCount = 0;
       countdownTicks = 0;
       progressBar.setValue(0);
       progressBar.setMaximum(20);
       qualityMeter.setValue(0);
       showStatus("Ready", true);
     }

  void onButtonClick(ActionEvent event)
    {
      // A label starting with Stop aborts to idle. Otherwise a click starts the countdown only
      // from stage 0, so clicks during the countdown, while the label still reads START TEST or
      // Test Again, are ignored.
      if (actionButton.getText().startsWith("Stop"))
        reset();
      else
        if (stage == 0)
          {
            // reset runs before the timer starts, so the countdown begins from zero on a 20-tick
            // bar.
            reset();
            countdownTimer.start();
            setStage(1);
          }
    }

   void restartTest(ActionEvent event)
     {
       // Ends the test and reports CANCELLED to every listener.
       stop();
       notifyResult(TestEvent.CANCELLED);
     }

   @Override
   public synchronized void addListener(TestListener listener_)
     {
       resultListeners.addElement(listener_);
     }

   @Override
   public synchronized void removeListener(TestListener listener_)
     {
       resultListeners.removeElement(listener_);
     }

   private void notifyResult(int action_)
     {

       // One event object is shared by all listeners, each called through onStart in insertion
       // order.
       TestEvent event = TestEvent.create(this, action_);
       for (int i=0; i < resultListeners.size(); i++)
         {
           ((TestListener)resultListeners.elementAt(i)).onStart(event);
         }

     }

}
