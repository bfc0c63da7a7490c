/*
 * Runs a two-stage speaker check. The user presses the sound button and answers whether anything
 * was heard, and a Yes there unlocks the music stage, which plays a MIDI file through the
 * session's player and asks the same question. Each handler only changes which controls are
 * enabled, so the enabled flags hold the panel's whole progress. A Yes in the music stage stops
 * the player and reports PASSED. A No in either stage resets that stage and offers a retry, and
 * declining it reports CANCELLED to listeners through their onStart method.
 */
package ipas.calibration;

import app.gauge.SizedToggleButton;
import app.midi.MidiSong;
import app.midi.ScoreTracker;
import app.ui.ActionButton;

import ipas.licensing.AnalyzerSession;

import ui.layout.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class SpeakerTestPanel extends TestPanel {
	/**
	 * A lowered bevel around a 10-pixel empty inset, used on bodyPanel so the rows sit padded
	 * inside the bevel.
	 */
	private Border panelBorder;
	private JLabel musicHint = new JLabel();
	private JPanel musicPanel = new JPanel();
	private JLabel soundHint = new JLabel();
	private ActionButton musicNo = new ActionButton();
	
	private SizedToggleButton playMusicButton = new SizedToggleButton();
	private BorderLayout mainLayout = new BorderLayout();
	private JPanel centerPanel = new JPanel();
	private AlignedLayout centerLayout = new AlignedLayout();
	private JPanel wrapperPanel = new JPanel();
	private JPanel bodyPanel = new JPanel();
	
	/**
	 * Supplies the logger, MIDI player and effects path. It is null until onSetup runs, and most
	 * handlers dereference it, so it must be set before the user can click.
	 */
	private AnalyzerSession context;
	private JPanel musicResultPanel = new JPanel();
	private ActionButton soundNo = new ActionButton();
	private JPanel soundResultPanel = new JPanel();
	private JLabel musicQuestion = new JLabel();
	private JPanel soundButtonPanel = new JPanel();
	private JLabel soundQuestion = new JLabel();
	private AlignedLayout bodyLayout = new AlignedLayout();
	private ActionButton musicYes = new ActionButton();
	private ActionButton soundYes = new ActionButton();
	private JPanel spacerPanel = new JPanel();
	private SizedToggleButton playSoundButton = new SizedToggleButton();

	/**
	 * Any exception from initComponents is printed and the constructor still returns, possibly
	 * with a partly built panel.
	 */
	public SpeakerTestPanel() {
		try {
			initComponents();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
	
	public SpeakerTestPanel(AnalyzerSession context) {
		this();
		onSetup(context);
	}

	/**
	 * Wires each button and sets its starting state, then nests the rows in bodyPanel in this add
	 * order: sound button row, sound question row, etched spacer, music button row, music question
	 * row. Only playSoundButton and soundHint start enabled, so the music button stays locked
	 * until the sound stage is answered Yes.
	 */
	void initComponents() throws Exception {
		panelBorder = BorderFactory.createCompoundBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED,
			Color.white, Color.white,new Color(99, 99, 99),
			new Color(142, 142, 142)), BorderFactory.createEmptyBorder(10,
			10, 10, 10));
		setOpaque(false);
		setLayout(mainLayout);
		centerPanel.setLayout(centerLayout);
		centerLayout.setAlignment(1);
		musicHint.setEnabled(false);
		musicHint.setForeground(Color.yellow);
		musicHint.setText("Click here to test MIDI music.");
		musicPanel.setOpaque(false);
		soundHint.setForeground(Color.yellow);
		soundHint.setText("Click here to test sounds.");
		musicNo.setText("No");
		// The music-stage No button goes to onSpeakerNo, which stops the MIDI player.
		musicNo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSpeakerNo(e);
			}
		});
		musicNo.setEnabled(false);
		musicNo.setPreferredSize(new Dimension(50, 30));
		musicResultPanel.setOpaque(false);
		soundNo.setEnabled(false);
		soundNo.setPreferredSize(new Dimension(50, 30));
		soundNo.setText("No");
		soundNo.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSoundNo(e);
			}
		});
		soundResultPanel.setOpaque(false);
		musicQuestion.setEnabled(false);
		musicQuestion.setForeground(Color.yellow);
		musicQuestion.setText("Did you hear anything?");
		soundButtonPanel.setOpaque(false);
		soundQuestion.setEnabled(false);
		soundQuestion.setForeground(Color.yellow);
		soundQuestion.setText("Did you hear anything?");
		bodyLayout.setAlignment(1);
		musicYes.setText("Yes");
		// musicYes goes to onSoundPassed, the handler that ends the whole test with PASSED.
		musicYes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onSoundPassed(e);
			}
		});
		musicYes.setEnabled(false);
		musicYes.setPreferredSize(new Dimension(50, 30));
		playMusicButton.setEnabled(false);
		playMusicButton.setBorderPainted(false);
		playMusicButton.setPreferredSize(new Dimension(130, 60));
		playMusicButton.setText("Play Music");
		playMusicButton.setToolTipText("");
		playMusicButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPlayMusic(e);
			}
		});
		bodyPanel.setLayout(bodyLayout);
		bodyPanel.setBackground(Color.darkGray);
		bodyPanel.setBorder(panelBorder);
		bodyPanel.setPreferredSize(new Dimension(400, 300));
		soundYes.setEnabled(false);
		soundYes.setPreferredSize(new Dimension(50, 30));
		soundYes.setText("Yes");
		// soundYes goes to onMusicYes, which closes the sound stage and unlocks the music button.
		soundYes.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onMusicYes(e);
			}
		});
		spacerPanel.setPreferredSize(new Dimension(14, 2));
		spacerPanel.setBorder(BorderFactory.createEtchedBorder());
		playSoundButton.setBorderPainted(false);
		playSoundButton.setPreferredSize(new Dimension(130, 60));
		playSoundButton.setText("Play a Sound");
		playSoundButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				onPlaySound(e);
			}
		});
		centerPanel.setOpaque(false);
		wrapperPanel.setOpaque(false);
		add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(wrapperPanel, null);
		wrapperPanel.add(bodyPanel, null);
		soundResultPanel.add(soundQuestion, null);
		soundResultPanel.add(soundYes, null);
		soundResultPanel.add(soundNo, null);
		bodyPanel.add(soundButtonPanel, null);
		bodyPanel.add(soundResultPanel, null);
		soundButtonPanel.add(playSoundButton, null);
		soundButtonPanel.add(soundHint, null);
		bodyPanel.add(spacerPanel, null);
		bodyPanel.add(musicPanel, null);
		musicPanel.add(playMusicButton, null);
		musicPanel.add(musicHint, null);
		bodyPanel.add(musicResultPanel, null);
		musicResultPanel.add(musicQuestion, null);
		musicResultPanel.add(musicYes, null);
		musicResultPanel.add(musicNo, null);
	}

	@Override
	public void onSetup(AnalyzerSession context) {
		this.context = context;
	}

	/**
	 * Logs through the session, then switches the sound stage to its question state. The play
	 * button stays disabled until onSoundNo re-enables it, so repeated clicks cannot stack.
	 */
	void onPlaySound(ActionEvent e) {
		context.logMessage("Test");
		playSoundButton.setEnabled(false);

		soundHint.setEnabled(false);
		soundQuestion.setEnabled(true);
		soundYes.setEnabled(true);
		soundNo.setEnabled(true);
	}

	void onPlayMusic(ActionEvent e) {
		ScoreTracker player;
		
		// Play the MIDI speaker test.
		
		player = context.getMidiPlayer();
		try {
			// The file name is joined to the effects directory with no separator added, so that
			// directory string must already end with one.
			player.loadSong(context.getPathConfig().getEffectsDir() + "speakerTest.mid", MidiSong.modeFindClick);
			player.setRole(MidiSong.roleOther, true);
			player.setRole(MidiSong.roleClick, true);
			player.start();
		} catch (Exception ex) {
			// A failed load or start is only printed. The steps below still run, so the user is
			// still asked and can answer No to retry.
			ex.printStackTrace();
		}
		
		// Highlight answers
		
		playMusicButton.setEnabled(false);
		musicHint.setEnabled(false);
		musicQuestion.setEnabled(true);
		musicYes.setEnabled(true);
		musicNo.setEnabled(true);
	}

	/**
	 * Locks the sound answers and enables the music button and hint. playSoundButton stays
	 * disabled, so the sound stage cannot be repeated after a Yes.
	 */
	void onMusicYes(ActionEvent e) {
		soundYes.setEnabled(false);
		soundNo.setEnabled(false);
		playMusicButton.setEnabled(true);
		soundQuestion.setEnabled(false);
		musicHint.setEnabled(true);
	}

	/**
	 * Resets the sound stage before the modal dialog opens, so a retry needs nothing more than
	 * pressing the sound button again. Only an explicit No reports CANCELLED. Closing the dialog
	 * returns CLOSED_OPTION, which is treated like a retry.
	 */
	void onSoundNo(ActionEvent e) {
		playSoundButton.setEnabled(true);
		soundHint.setEnabled(true);
		soundQuestion.setEnabled(false);
		soundYes.setEnabled(false);
		soundNo.setEnabled(false);
		
		// Retry.
		
		if (JOptionPane.showConfirmDialog(this, 
			"Tips:\n" +
			"1) Check to make sure the computer's speaker volume is not muted.\n" +
			"2) If you have external powered speakers, make sure they are turned on.\n" +
			"\n" +
			"Do you want to try again?", "Speaker Checkup", 
			JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
			notifyResult(TestEvent.CANCELLED);
	}

	/**
	 * Stops playback before the modal message so the music does not continue behind it. PASSED is
	 * sent only after the user dismisses the message.
	 */
	void onSoundPassed(ActionEvent e) {
		context.getMidiPlayer().stop();
		JOptionPane.showMessageDialog(this, "The speaker checkup passed!");
		notifyResult(TestEvent.PASSED);
	}

	/**
	 * Follows the same reset-and-retry flow as onSoundNo, but it stops the player first, so a
	 * retry goes through loadSong again in onPlayMusic.
	 */
	void onSpeakerNo(ActionEvent e) {
		context.getMidiPlayer().stop();
		playMusicButton.setEnabled(true);
		musicHint.setEnabled(true);
		musicQuestion.setEnabled(false);
		musicYes.setEnabled(false);
		musicNo.setEnabled(false);
		
		// Retry?
		
		if (JOptionPane.showConfirmDialog(this, 
			"Tips:\n" +
			"1) Check to make sure the computer's speaker volume is not muted.\n" +
			"2) If you have external powered speakers, make sure they are turned on.\n" +
			"\n" +
			"Do you want to try again?", "Speaker Checkup", 
			JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION)
			notifyResult(TestEvent.CANCELLED);
	}

	/**
	 * Vector keeps duplicates, so a listener added twice is called twice. Each removeListener call
	 * removes only its first occurrence.
	 */
	@Override
	public synchronized void addListener(TestListener listener) {
		listeners.addElement(listener);
	}

	@Override
	public synchronized void removeListener(TestListener listener) {
		listeners.removeElement(listener);
	}
	
	/**
	 * Delivers the result code to every listener in registration order, with this panel as the
	 * event source.
	 */
	private void notifyResult(int value) {
		TestEvent event = TestEvent.create(this, value);

		for (int i = 0; i < listeners.size(); i++)
			((TestListener)listeners.elementAt(i)).onStart(event);
	}

	/**
	 * This field is declared last, but it is still initialized before any constructor body runs,
	 * so it is never null when events fire.
	 */
	private Vector	listeners = new Vector();

}
