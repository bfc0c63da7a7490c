/*
 * Shows a tuner gauge, a level meter and the detected note name. For each newly detected note it
 * plays a reference tone on the first synthesizer channel, and it runs a metronome from a
 * sequencer click track that restarts at end of track. The constructor builds the Swing tree,
 * restores the volumes, check states and tempo from the session preferences, and applies the skin.
 * start opens the synthesizer and sequencer, registers a tuner listener that drives the gauge, the
 * meter and onPitch, builds the click track and turns on the audio chain. stop and shutdown undo
 * this and save the settings.
 */
package ipas.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.sound.midi.Instrument;
import javax.sound.midi.MetaEventListener;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiChannel;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.Sequencer;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.Soundbank;
import javax.sound.midi.Synthesizer;
import javax.sound.midi.Track;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import app.audio.ConfigOverride;
import app.gauge.Gauge;
import app.gauge.GradientProgressBar;
import app.gauge.ShadowLabel;
import app.gauge.SpinnerField;
import app.ui.HeavyPopupComboBox;
import ui.layout.AlignedLayout;
import ipas.AppConstants;
import ipas.licensing.AnalyzerSession;
import ipas.core.Preferences;
import ipas.licensing.Command;
import ipas.core.StateListener;
import ipas.licensing.SkinDecorator;
import ipas.pad.SongLibrary;
import ipas.pad.SongList;

/**
 * Also acts as a MetaEventListener on the sequencer, so the end-of-track event can restart the
 * click sequence. The initialized flag keeps the change handlers from acting while the constructor
 * is still loading settings into the controls.
 */
public class TunerMetronomePanel extends JPanel implements MetaEventListener {
	/**
	 * These are the MIDI status bytes for program change, note on and note off. addShortMessage
	 * combines each one with a channel number.
	 */
	private static int PROGRAM_CHANGE = 0xc0;
	private static int NOTE_ON = 0x90;
	private static int NOTE_OFF = 0x80;
	/**
	 * This is the MIDI note number for every click. The click track sends it on channel index 9,
	 * the percussion channel in General MIDI.
	 */
	private static int CLICK_NOTE = 76;
	private AnalyzerSession host;
	private Frame parentFrame;
	private SongLibrary songLibrary;
	private StateListener tunerListener;
	private MidiChannel midiChannel;
	private Synthesizer synth = null;
	/**
	 * Holds the MIDI note of the reference tone now sounding, or -1 when none is sounding.
	 * stopSounding and onPitch both test it.
	 */
	private int currentNote = -1;
	private Timer releaseTimer;
	private Track metronomeTrack;
	private Sequencer sequencer;
	/**
	 * Holds the song selected when start ran. shutdown(true) selects it again, which undoes any
	 * chooser change made while the panel was active.
	 */
	private ConfigOverride savedInstrument = null;
	/**
	 * Stays false until loadSettings has filled the controls. Setting their values fires
	 * listeners, and the volume and instrument handlers return early while this flag is false.
	 */
	private boolean initialized = false;
	private BorderLayout mainLayout = new BorderLayout();
	private JPanel topSpacer = new JPanel();
	private JPanel centerPanel = new JPanel();
	private JPanel bottomPanel = new JPanel();
	private Gauge tunerGauge = new Gauge();
	private BorderLayout centerLayout = new BorderLayout();
	private JPanel meterPanel = new JPanel();
	private GradientProgressBar levelMeter = new GradientProgressBar();
	private AlignedLayout meterLayout = new AlignedLayout();
	private Border meterBorder;
	private JPanel headerPanel = new JPanel();
	private JPanel headerSpacer = new JPanel();
	private BorderLayout headerLayout = new BorderLayout();
	private ShadowLabel noteLabel = new ShadowLabel();
	private ShadowLabel metronomeTitle = new ShadowLabel();
	private BorderLayout bottomLayout = new BorderLayout();
	private JPanel volumePanel = new JPanel();
	private JPanel instrumentPanel = new JPanel();
	private ShadowLabel instrumentLabel = new ShadowLabel();
	private HeavyPopupComboBox instrumentChooser = new HeavyPopupComboBox();
	private JPanel referencePanel = new JPanel();
	private JCheckBox referenceCheck = new JCheckBox();
	private JPanel instrumentChooserPanel = new JPanel();
	private JPanel headerCenterPanel = new JPanel();
	private JPanel noteDisplayPanel = new JPanel();
	private Border referenceBorder;
	private BorderLayout referenceLayout = new BorderLayout();
	private JPanel referenceSliderPanel = new JPanel();
	private JSlider referenceVolume = new JSlider();
	private JPanel noteTitlePanel = new JPanel();
	private BorderLayout noteTitleLayout = new BorderLayout();
	private BorderLayout noteDisplayLayout = new BorderLayout();
	private Border noteDisplayBorder;
	private JLabel referenceOffLabel = new JLabel();
	private BorderLayout referenceSliderLayout = new BorderLayout();
	private JLabel referenceLoudLabel = new JLabel();
	private JPanel referenceTopPanel = new JPanel();
	private BorderLayout referenceTopLayout = new BorderLayout();
	private Border referenceTopBorder;
	private ShadowLabel referenceToneLabel = new ShadowLabel();
	private BorderLayout volumeLayout = new BorderLayout();
	private JCheckBox metronomeCheck = new JCheckBox();
	private JPanel metronomeControlPanel = new JPanel();
	private Border metronomeControlBorder;
	private BorderLayout metronomeControlLayout = new BorderLayout();
	private JPanel metronomeSliderPanel = new JPanel();
	private JSlider metronomeVolume = new JSlider();
	private BorderLayout metronomeSliderLayout = new BorderLayout();
	private JLabel metronomeLoudLabel = new JLabel();
	private JLabel metronomeOffLabel = new JLabel();
	private Border metronomeSliderBorder;
	private BorderLayout instrumentLayout = new BorderLayout();
	private SpinnerField tempoSpinner = new SpinnerField();
	private JLabel bpmLabel = new JLabel();
	private JPanel tempoPanel = new JPanel();
	private JPanel instrumentHeaderPanel = new JPanel();
	private Border centerBorder;

	// Construct the panel ------------------------------------------------------
	public TunerMetronomePanel(Frame frame, AnalyzerSession session,
			SongLibrary library) {
		// initialize the panel
		try {
			// The component tree is built before host and songLibrary are assigned. Listeners
			// fired during layout must therefore not touch those fields yet.
			initComponents();
			host = session;
			songLibrary = library;
			parentFrame = frame;
			// Only gets the synthesizer object here. It is opened later, in openSynth when start
			// runs.
			synth = MidiSystem.getSynthesizer();
			// loadSettings needs host and songLibrary assigned first. initialized is set to true
			// only after it returns, so the slider and chooser changes it causes are ignored by
			// the guarded handlers.
			loadSettings();
			initialized = true;
			// applyTheme reads parentFrame's width, so the frame must already be assigned.
			applyTheme(session.getSkinDecorator());

			// Both check boxes share one pair of LED images from the skin folder. The "on" image
			// serves as the selected icon and the "off" image as the normal icon.
			ImageIcon led1 = new ImageIcon(session.getSkinDecorator()
					.getBaseSkinPath() + "redOnLed.png");
			ImageIcon led = new ImageIcon(session.getSkinDecorator()
					.getBaseSkinPath() + "RedOffLed.png");
			referenceCheck.setIcon(led);
			referenceCheck.setSelectedIcon(led1);
			metronomeCheck.setIcon(led);
			metronomeCheck.setSelectedIcon(led1);

		} catch (Exception e) {
			// Any failure here, such as no synthesizer being available, is only printed. The panel
			// may then be left partly initialized.
			e.printStackTrace();
		}
	}

	// Component initialization.
	void initComponents() throws Exception {
		setPreferredSize(new Dimension(600, 400));
		setLayout(mainLayout);
		setBackground(AppConstants.grayColor);
		// The meter border is a lowered bevel with 5 pixels of side padding. The raised bevels
		// below differ only in their inner padding.
		meterBorder = BorderFactory.createCompoundBorder(BorderFactory
				.createBevelBorder(BevelBorder.LOWERED, Color.white,
						Color.white, new Color(99, 99, 99), new Color(142, 142,
								142)), BorderFactory.createEmptyBorder(0, 5, 0,
				5));
		referenceBorder = BorderFactory.createCompoundBorder(BorderFactory
				.createBevelBorder(BevelBorder.RAISED, Color.white,
						Color.white, new Color(99, 99, 99), new Color(142, 142,
								142)), BorderFactory.createEmptyBorder(2, 2, 2,
				2));
		noteDisplayBorder = BorderFactory.createCompoundBorder(BorderFactory
				.createBevelBorder(BevelBorder.RAISED, Color.white,
						Color.white, new Color(99, 99, 99), new Color(142, 142,
								142)), BorderFactory.createEmptyBorder(5, 5, 5,
				5));
		referenceTopBorder = BorderFactory.createEmptyBorder(0, 10, 0, 0);
		metronomeControlBorder = BorderFactory.createEmptyBorder(0, 10, 0, 0);
		metronomeSliderBorder = BorderFactory.createEmptyBorder(0, 38, 0, 38);
		centerBorder = BorderFactory.createEmptyBorder(0, 0, 3, 0);
		centerPanel.setLayout(centerLayout);
		// The gauge bands run from -5 to 5 and the danger thresholds sit at -10 and 10. Major
		// ticks fall every 5 units and minor ticks every unit. handleNote sets the needle from the
		// command offset.
		tunerGauge.setHighDangerThreshold(10);
		tunerGauge.setPreferredSize(new Dimension(512, 256));
		tunerGauge.setHighDangerColor(Color.blue);
		tunerGauge.setPolygonNeedle(true);
		tunerGauge.setMinorTickStep(1);
		tunerGauge.setHighBandLimit(5);
		tunerGauge.setLowDangerColor(Color.blue);
		tunerGauge.setMajorTickStep(5);
		tunerGauge.setHighBandColor(Color.cyan);
		tunerGauge.setLowDangerThreshold(-10);
		tunerGauge.setBackground(SystemColor.control);
		tunerGauge.setLowBandLimit(-5);
		tunerGauge.setLowBandColor(Color.cyan);
		centerPanel.setBorder(centerBorder);
		centerPanel.setOpaque(false);
		centerPanel.setPreferredSize(new Dimension(10, 10));
		levelMeter.setOrientation(JProgressBar.VERTICAL);
		levelMeter.setPreferredSize(new Dimension(30, 150));
		levelMeter.setBorder(meterBorder);
		// The level meter shows command flags against a maximum of 32767.
		levelMeter.setMaximum(32767);
		meterPanel.setLayout(meterLayout);
		meterLayout.setAlignment(2);
		meterLayout.setVgap(0);
		meterLayout.setFill(false);
		bottomPanel.setBorder(referenceBorder);
		bottomPanel.setPreferredSize(new Dimension(10, 80));
		bottomPanel.setLayout(bottomLayout);
		headerPanel.setLayout(headerLayout);
		headerSpacer.setOpaque(false);
		headerSpacer.setPreferredSize(new Dimension(40, 10));
		noteLabel.setPreferredSize(new Dimension(150, 41));
		noteLabel.setMinimumSize(new Dimension(120, 41));
		noteLabel.setText("...");
		noteLabel.setForeground(Color.green);
		noteLabel.setBackground(Color.darkGray);
		// In the Font calls, style 0 is plain and style 1 is bold.
		noteLabel.setFont(new java.awt.Font("Dialog", 0, 18));
		topSpacer.setOpaque(false);
		topSpacer.setPreferredSize(new Dimension(10, 0));
		meterPanel.setOpaque(false);
		headerPanel.setOpaque(false);
		metronomeTitle.setHorizontalAlignment(2);
		metronomeTitle.setRequestFocusEnabled(false);
		metronomeTitle.setPreferredSize(new Dimension(90, 18));
		metronomeTitle.setText("Metronome");
		metronomeTitle.setFont(new java.awt.Font("Dialog", 0, 13));
		// Clicking the title text toggles the metronome check box, as if the box itself had been
		// clicked.
		metronomeTitle.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TunerMetronomePanel.this.onMetronomeClicked(e);
			}
		});
		volumePanel.setBorder(BorderFactory.createEtchedBorder());
		volumePanel.setMinimumSize(new Dimension(176, 53));
		volumePanel.setPreferredSize(new Dimension(250, 72));
		volumePanel.setLayout(volumeLayout);
		instrumentPanel.setBorder(BorderFactory.createEtchedBorder());
		instrumentPanel.setLayout(instrumentLayout);
		instrumentLabel.setPreferredSize(new Dimension(104, 30));
		instrumentLabel.setMinimumSize(new Dimension(104, 30));
		instrumentLabel.setText("Instrument");
		instrumentLabel.setFont(new java.awt.Font("Dialog", 0, 13));
		instrumentChooser.setBackground(Color.darkGray);
		instrumentChooser.setForeground(Color.green);
		// Only SELECTED events are passed on. Each change of choice would otherwise also fire a
		// DESELECTED event for the old item.
		instrumentChooser.addItemListener(new ItemListener() {
			public void itemStateChanged(ItemEvent e) {
				if (e.getStateChange() == ItemEvent.SELECTED)
					TunerMetronomePanel.this.onInstrumentChanged(e);
			}
		});
		referenceCheck.setPreferredSize(new Dimension(23, 23));
		referenceCheck.setFocusPainted(false);
		referenceCheck.setFont(new java.awt.Font("Dialog", 0, 16));
		referenceCheck.setOpaque(false);
		referencePanel.setLayout(referenceLayout);
		referencePanel.setBorder(BorderFactory.createEtchedBorder());
		referencePanel.setPreferredSize(new Dimension(155, 75));
		headerCenterPanel.setOpaque(false);
		headerCenterPanel.setPreferredSize(new Dimension(260, 50));
		noteDisplayPanel.setBorder(noteDisplayBorder);
		noteDisplayPanel.setPreferredSize(new Dimension(250, 44));
		noteDisplayPanel.setLayout(noteDisplayLayout);
		instrumentChooserPanel.setBackground(Color.gray);
		instrumentChooserPanel.setOpaque(false);
		referenceSliderPanel.setOpaque(false);
		referenceSliderPanel.setPreferredSize(new Dimension(32, 32));
		referenceSliderPanel.setLayout(referenceSliderLayout);
		// The reference volume runs from 0 to 127, the MIDI velocity range. onPitch uses the
		// slider value directly as the note-on velocity.
		referenceVolume.setMaximum(127);
		referenceVolume.setFont(new java.awt.Font("Dialog", 0, 9));
		referenceVolume.setOpaque(false);
		referenceVolume.setFocusable(false);
		referenceVolume.setPreferredSize(new Dimension(100, 28));
		referenceVolume.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				TunerMetronomePanel.this.onReferenceVolumeChanged(e);
			}
		});
		noteTitlePanel.setBackground(Color.darkGray);
		noteTitlePanel.setBorder(BorderFactory.createLoweredBevelBorder());
		noteTitlePanel.setPreferredSize(new Dimension(235, 30));
		noteTitlePanel.setLayout(noteTitleLayout);
		referenceOffLabel.setText(" Off ");
		referenceLoudLabel.setText(" Loud ");
		referenceTopPanel.setBorder(referenceTopBorder);
		referenceTopPanel.setOpaque(false);
		referenceTopPanel.setPreferredSize(new Dimension(142, 32));
		referenceTopPanel.setLayout(referenceTopLayout);
		referenceToneLabel.setHorizontalAlignment(2);
		referenceToneLabel.setText("Reference Tone");
		referenceToneLabel.setFont(new java.awt.Font("Dialog", 0, 12));
		// Clicking the caption clicks the reference check box through doClick.
		referenceToneLabel.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				TunerMetronomePanel.this.onReferenceToneClicked(e);
			}
		});
		metronomeControlPanel.setBorder(metronomeControlBorder);
		metronomeControlPanel.setOpaque(false);
		metronomeControlPanel.setPreferredSize(new Dimension(127, 32));
		metronomeControlPanel.setLayout(metronomeControlLayout);
		metronomeCheck.setOpaque(false);
		// An ActionListener fires on user clicks and on doClick, not on setSelected. Restoring the
		// check state in loadSettings therefore does not start the metronome.
		metronomeCheck.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				TunerMetronomePanel.this.onMetronomeToggled(e);
			}
		});
		metronomeSliderPanel.setLayout(metronomeSliderLayout);
		metronomeSliderPanel.setPreferredSize(new Dimension(32, 32));
		metronomeSliderPanel.setBorder(metronomeSliderBorder);
		metronomeSliderPanel.setOpaque(false);
		metronomeVolume.setMaximum(127);
		metronomeVolume.setFont(new java.awt.Font("Dialog", 0, 9));
		metronomeVolume.setOpaque(false);
		metronomeVolume.setFocusable(false);
		metronomeVolume.setPreferredSize(new Dimension(100, 28));
		metronomeVolume.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				TunerMetronomePanel.this.onMetronomeVolumeChanged(e);
			}
		});
		metronomeLoudLabel.setText(" Loud ");
		metronomeOffLabel.setText(" Off ");
		tempoSpinner.setPreferredSize(new Dimension(70, 26));
		// The tempo is limited to 1 to 240 beats per minute. The metronome handlers pass the value
		// straight to setTempoInBPM.
		tempoSpinner.setMinimum(1);
		tempoSpinner.setMaximum(240);
		tempoSpinner.setForeground(Color.green);
		tempoSpinner.setBackground(Color.darkGray);
		tempoSpinner.setFont(new java.awt.Font("Dialog", 1, 18));
		tempoSpinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent e) {
				TunerMetronomePanel.this.onTempoChanged(e);
			}
		});
		bpmLabel.setFont(new java.awt.Font("Dialog", 0, 11));
		bpmLabel.setText("b.p.m.");
		tempoPanel.setOpaque(false);
		instrumentHeaderPanel.setOpaque(false);
		metronomeControlPanel.add(metronomeCheck, BorderLayout.WEST);
		metronomeControlPanel.add(metronomeTitle, BorderLayout.CENTER);
		metronomeControlPanel.add(tempoPanel, BorderLayout.EAST);
		tempoPanel.add(tempoSpinner);
		tempoPanel.add(bpmLabel);
		volumePanel.add(metronomeSliderPanel, BorderLayout.SOUTH);
		metronomeSliderPanel.add(metronomeOffLabel, BorderLayout.WEST);
		metronomeSliderPanel.add(metronomeVolume, BorderLayout.CENTER);
		metronomeSliderPanel.add(metronomeLoudLabel, BorderLayout.EAST);
		// The layout is assembled here. The gauge, the level meter and the note header go in the
		// center. The reference controls, the instrument chooser and the metronome controls go in
		// the bottom strip.
		this.add(topSpacer, BorderLayout.NORTH);
		this.add(bottomPanel, BorderLayout.SOUTH);
		this.add(centerPanel, BorderLayout.CENTER);
		centerPanel.add(tunerGauge, BorderLayout.CENTER);
		centerPanel.add(meterPanel, BorderLayout.EAST);
		meterPanel.add(levelMeter, null);
		centerPanel.add(headerPanel, BorderLayout.NORTH);
		headerPanel.add(headerSpacer, BorderLayout.EAST);
		headerPanel.add(headerCenterPanel, BorderLayout.CENTER);
		headerCenterPanel.add(noteDisplayPanel);
		noteDisplayPanel.add(noteTitlePanel, BorderLayout.CENTER);
		noteTitlePanel.add(noteLabel, BorderLayout.CENTER);
		bottomPanel.add(volumePanel, BorderLayout.EAST);
		volumePanel.add(metronomeControlPanel, BorderLayout.NORTH);
		bottomPanel.add(referencePanel, BorderLayout.WEST);
		referencePanel.add(referenceSliderPanel, BorderLayout.SOUTH);
		referenceSliderPanel.add(referenceOffLabel, BorderLayout.WEST);
		referenceSliderPanel.add(referenceVolume, BorderLayout.CENTER);
		referenceSliderPanel.add(referenceLoudLabel, BorderLayout.EAST);
		referencePanel.add(referenceTopPanel, BorderLayout.NORTH);
		referenceTopPanel.add(referenceCheck, BorderLayout.WEST);
		referenceTopPanel.add(referenceToneLabel, BorderLayout.CENTER);
		bottomPanel.add(instrumentPanel, BorderLayout.CENTER);
		instrumentPanel.add(instrumentChooserPanel, BorderLayout.CENTER);
		instrumentChooserPanel.add(instrumentChooser);
		instrumentPanel.add(instrumentHeaderPanel, BorderLayout.NORTH);
		instrumentHeaderPanel.add(instrumentLabel);
	}

	/**
	 * Frames narrower than 820 pixels get 14-point captions and a 155-pixel reference panel. Wider
	 * frames get 16-point captions and 180 pixels. The gauge colors come from the skin's color
	 * scheme, brightened once for the danger zones, twice for the bands and three times for the
	 * foreground.
	 */
	public void applyTheme(SkinDecorator skin) {
		if (parentFrame.getWidth() < 820) {
			skin.applyStageFont(instrumentLabel, 14);
			skin.applyStageFont(referenceToneLabel, 14);
			skin.applyStageFont(metronomeTitle, 14);
			referencePanel.setPreferredSize(new Dimension(155, 75));

		} else {

			skin.applyStageFont(instrumentLabel, 16);
			skin.applyStageFont(referenceToneLabel, 16);
			skin.applyStageFont(metronomeTitle, 16);
			referencePanel.setPreferredSize(new Dimension(180, 75));
		}
		tunerGauge.setLowDangerColor(skin.colorScheme.brighter());
		tunerGauge.setHighDangerColor(skin.colorScheme.brighter());
		tunerGauge.setLowBandColor(skin.colorScheme.brighter().brighter());
		tunerGauge.setHighBandColor(skin.colorScheme.brighter().brighter());
		tunerGauge.setForeground(skin.colorScheme.brighter().brighter()
				.brighter());
	}

	// Restore settings for the tuner panel
	private void loadSettings() {
		// The chooser's model is the library's song list. Each item is a ConfigOverride whose name
		// selectInstrument looks up in the soundbank.
		SongList model = songLibrary.getSongList();
		instrumentChooser.setModel(model);
		ConfigOverride selectedSong = songLibrary.getSelectedSong();
		// The selection triggers onInstrumentChanged, but initialized is still false at this
		// point, so the library selection is left as it is.
		instrumentChooser.setSelectedItem(selectedSong);
		// Reference tone.
		Preferences prefs = host.getSettingsStore();
		// Missing preferences default to volume 0 and off, with a tempo of 120. Setting the volume
		// slider also sets its check box through the change handler. The explicit setSelected that
		// follows then overrides that.
		referenceVolume.setValue(prefs.getPrefInt("ReferenceVol", 0));
		referenceCheck.setSelected(prefs.getPrefBoolean("ReferenceOn", false));
		// Metronome
		metronomeVolume.setValue(prefs.getPrefInt("MetronomeVol", 0));
		metronomeCheck.setSelected(prefs.getPrefBoolean("MetronomeOn", false));
		tempoSpinner.setValue(prefs.getPrefInt("MetronomeTempo", 120));
	}

	// Save settings of the tuner panel
	private void saveSettings() {
		Preferences prefs = host.getSettingsStore();
		// Reference tone.
		prefs.setPrefInt("ReferenceVol", referenceVolume.getValue());
		prefs.setPrefBoolean("ReferenceOn", referenceCheck.isSelected());
		// Metronome
		prefs.setPrefInt("MetronomeVol", metronomeVolume.getValue());
		prefs.setPrefBoolean("MetronomeOn", metronomeCheck.isSelected());
		// The spinner value is converted through a Long to store it as an int preference.
		prefs.setPrefInt("MetronomeTempo", new Long(tempoSpinner.getValue())
				.intValue());
	}

	/**
	 * Must run before any onPitch or stopSounding that involves a note, because both use
	 * releaseTimer. start calls it on each activation, which creates a new timer and a new
	 * listener each time.
	 */
	private void registerTuner() {
		// The release timer turns off sound playing from the speaker after 2
		// seconds.
		releaseTimer = new Timer(2000,
				new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// A Swing Timer repeats by default. stopSounding stops it once a note has
						// been turned off.
						stopSounding();
					}
				});
		tunerListener = new StateListener() {
			@Override
			public void handleNote(Command command) {
				// Every command updates the gauge and the level meter. A zero index is treated as
				// no detected note, so only a nonzero index reaches onPitch.
				tunerGauge.setValue(command.getOffset());
				levelMeter.setValue(command.getFlags());
				if (command.getIndex() != 0) {
					onPitch(command);
				}

			}
		};
		// shutdown removes the listener again by this reference.
		host.addListener(tunerListener, "TunerPanel");
	}

	/**
	 * Allocate MIDI sequencer.
	 */
	public void openSequencer() {
		// On failure the sequencer stays null and the error text is broadcast through the host.
		// The later metronome calls in start and in the handlers dereference the sequencer.
		try {
			sequencer = MidiSystem.getSequencer();
			sequencer.open();
		} catch (Exception x) {
			host.broadcastText(new StringBuilder(
					"Problem opening MIDI Sequencer ").append(x.getMessage())
					.toString());
		}
	}

	/** Close the sequencer, if it exists */
	public void closeSequencer() {
		// Setting the field to null lets onTempoChanged and meta detect that the sequencer is
		// closed.
		if (sequencer != null)
			sequencer.close();
		sequencer = null;
	}

	/** Open the synth and select the current instrument. */
	private void openSynth() {
		// Only the first channel is used for the reference tone. It must be set before
		// selectInstrument, which returns early while midiChannel is null.
		try {
			synth.open();
			MidiChannel[] channels = synth.getChannels();
			if (channels != null && channels.length > 0)
				midiChannel = channels[0];
			selectInstrument(songLibrary.getSelectedSong());
		} catch (Exception x) {
			host.broadcastText(new StringBuilder(
					"Problem opening MIDI Channels ").append(x.getMessage())
					.toString());
		}
	}

	/** Close the synth. */
	private void closeSynth() {
		// Any reference tone still sounding is silenced before the synthesizer closes.
		if (midiChannel != null)
			midiChannel.allNotesOff();
		if (synth != null)
			synth.close();
	}

	/**
	 * Select the instrument in the synthesizer
	 * 
	 * @param song
	 *            instrument configuration (contains name).
	 */
	private void selectInstrument(ConfigOverride song) {
		// Without a channel or a default soundbank, nothing is loaded.
		if (midiChannel == null)
			return;
		int instrument = 0;
		Soundbank bank = synth.getDefaultSoundbank();
		if (bank == null)
			return;
		// The song name is trimmed and compared without case against each soundbank instrument
		// name. The last match wins. With no match, instrument 0 is used. The array index also
		// serves as the program number, so a match at index 5 loads that instrument and sends
		// program change 5.
		String name = song.getName().trim();
		Instrument[] instruments = bank.getInstruments();
		for (int i = 0; i < instruments.length; i++) {
			if (instruments[i].getName().trim().compareToIgnoreCase(name) == 0)
				instrument = i;
		}
		synth.loadInstrument(instruments[instrument]);
		midiChannel.programChange(instrument);
	}

	/**
	 * Nothing happens unless a tone is sounding. After it runs, currentNote is -1 and the note
	 * label is cleared.
	 */
	private void stopSounding() {
		if (currentNote != -1) {
			releaseTimer.stop();
			midiChannel.noteOff(currentNote);
			currentNote = -1;
			noteLabel.setText("");
		}
	}

	/** If engine is running and reference tone <> 0 play notes */
	private synchronized void onPitch(Command command) {
		String name;
		if (midiChannel == null)
			return;
		if (command == null)
			return;
		int note = command.getIndex();
		// A repeat of the note already sounding is ignored. This leaves the label and the 2-second
		// timer untouched, so a held pitch is not restarted over and over.
		if (note == currentNote)
			return;
		// With the label "A4" and an alternate name "B4", for example, the display reads "B4
		// (Concert A4)". Without an alternate name it reads "Concert A4".
		name = new StringBuilder("Concert ").append(command.getLabel())
				.toString();
		if (command.getAlternateName() != null)
			name = new StringBuilder(command.getAlternateName())
					.append("   (").append(name).append(")").toString();
		noteLabel.setText(name);
		// The first condition is when volume is zero (disabled without the play check box).
		if (referenceVolume.getValue() == 0 | !referenceCheck.isSelected())
			return;
		// The previous tone is ended before the new one starts. Then the timer is restarted, so
		// the new note is released 2 seconds after it began.
		stopSounding();
		midiChannel.noteOn(note, referenceVolume.getValue());
		releaseTimer.restart();
		currentNote = note;
	}

	private void onTempoChanged(ChangeEvent e) {
		// Tempo changes before start, or after shutdown, only change the spinner. The value is
		// applied when the metronome next starts.
		if (sequencer != null)
			sequencer.setTempoInBPM((float) tempoSpinner.getValue());
	}

	void onInstrumentChanged(ItemEvent e) {
		// Picking a song both makes it the library's selection and loads the matching soundbank
		// instrument onto the reference channel.
		if (!initialized)
			return;
		ConfigOverride config = (ConfigOverride) instrumentChooser
				.getSelectedItem();
		songLibrary.selectSong(config);
		selectInstrument(config);
	}

	void onReferenceVolumeChanged(ChangeEvent event) {
		int velocity;
		// The slider maximum is already 127, so the min only caps the value. A volume of 0
		// silences any tone and clears the check box. Any other value checks it.
		velocity = Math.min(referenceVolume.getValue(), 127);
		if (velocity == 0)
			stopSounding();
		referenceCheck.setSelected(velocity != 0);
	}

	public void meta(MetaMessage message) {
		// Type 47 is the standard MIDI end-of-track meta event. When the click sequence finishes,
		// the handler starts the sequencer again and reapplies the volume and the tempo.
		if (message.getType() != 47)
			return;
		if (sequencer != null && sequencer.isOpen()) {
			sequencer.start();
			setClickVolume(metronomeVolume.getValue());
			sequencer.setTempoInBPM((float) tempoSpinner.getValue());
		}
	}

	/** Add a short message to the metronome track. */

	private void addShortMessage(int command, int channel, int note, long tick) {
		// Every message is built with a second data byte of 127, which is full velocity for the
		// note-on clicks.
		ShortMessage message = new ShortMessage();
		try {
			message.setMessage(command, channel, note, 127);
			MidiEvent event = new MidiEvent(message, tick);
			metronomeTrack.add(event);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	/** Set metronome volume. */
	private synchronized void setClickVolume(int level) {
		// The level is capped at 127. A value of 200, for example, is sent as 127. The value goes
		// out as controller 7, channel volume, on channel index 9.
		int velocity = Math.min(level, 127);
		if (synth == null)
			return;
		MidiChannel[] channels = synth.getChannels();
		// getController reads back the stored value. If the synthesizer did not keep 127 after
		// being sent 127, channel pressure is set to the same value.
		channels[9].controlChange(7, velocity);
		// Fall back to channel pressure when CC 7 did not take effect.
		if (channels[9].getController(7) != velocity)
			channels[9].setChannelPressure(velocity);
	}

	/** Create a sequence (track) of metronome clicks */
	private void buildClickTrack() {
		Sequence beats = null;
		try {
			// The resolution is 1 tick per quarter note, so each tick is one beat. At 120 bpm, the
			// 4000 clicks below last about 33 minutes before the end-of-track event.
			beats = new Sequence(Sequence.PPQ, 1);
		} catch (Exception x) {
			x.printStackTrace();
		}
		metronomeTrack = beats.createTrack();
		// Each click starts on tick i and ends on tick i+1, the tick on which the next click
		// starts.
		addShortMessage(PROGRAM_CHANGE, 9, 1, 0);
		for (int i = 0; i < 4000; i++) {
			addShortMessage(NOTE_ON, 9, CLICK_NOTE, i);
			addShortMessage(NOTE_OFF, 9, CLICK_NOTE, i + 1);
		}
		addShortMessage(PROGRAM_CHANGE, 9, 1, 15);
		try {
			// The sequencer must already be open here, which start ensures by calling
			// openSequencer first.
			sequencer.setSequence(beats);
		} catch (Exception x) {
			x.printStackTrace();
		}
	}

	// Start the metronome after updating the controls.
	private void startMetronome() {
		// The volume and tempo are applied each time the sequencer starts.
		sequencer.start();
		setClickVolume(metronomeVolume.getValue());
		sequencer.setTempoInBPM((float) tempoSpinner.getValue());
	}

	void onReferenceToneClicked(MouseEvent e) {
		referenceCheck.doClick(); // simulate click on check box
	}

	void onMetronomeClicked(MouseEvent e) {
		metronomeCheck.doClick();
	}

	// Play or stop the metronome when the check box is toggled.
	void onMetronomeToggled(ActionEvent e) {
		if (metronomeCheck.isSelected()) {
			startMetronome();
		} else {
			// Unchecking only stops the sequencer. The click track and the sequencer stay loaded
			// for a restart.
			sequencer.stop();
		}
	}

	// Play or stop the metronome when the volume is changed.
	void onMetronomeVolumeChanged(ChangeEvent e) {
		int volume;
		if (!initialized)
			return; // during setup, several change procedures are called. Avoid null pointers.
		volume = metronomeVolume.getValue();
		// Volume 0 stops the clicks. Raising it from 0 starts them. Any other change only adjusts
		// the click volume. The check box then follows, checked whenever the volume is above 0.
		if (volume == 0)
			sequencer.stop();
		else if (!sequencer.isRunning())
			startMetronome();
		else
			setClickVolume(metronomeVolume.getValue());
		metronomeCheck.setSelected(volume != 0);
	}

	// ----------------------------------------------------------------------------------------------------

	public void setTempo(int tempo) {
		// Setting the spinner fires onTempoChanged, which updates a sequencer that is open.
		tempoSpinner.setValue(tempo);
	}

	public void setVolumeVisible(boolean visible) {
		volumePanel.setVisible(visible);
	}

	public String getInstrumentName() {
		// The name comes from the library's current selection, which the instrument chooser also
		// updates.
		return songLibrary.getSelectedSong()
				.getInstrumentName();
	}

	/**
	 * Activate the window
	 */
	public synchronized void start() {
		// Remembers the selection so that shutdown(true) can restore it.
		savedInstrument = songLibrary.getSelectedSong();
		// Order matters here. The synthesizer and its channel come first. The sequencer is opened
		// before buildClickTrack gives it a sequence. The tuner listener and its release timer
		// must exist before notes arrive.
		openSynth();
		openSequencer();
		registerTuner();
		buildClickTrack();
		sequencer.addMetaEventListener(TunerMetronomePanel.this);
		host.getPanel().openPreferredMic();
		host.getPanel().setAudioActive(true); // activate the analyzer chain.				

		// The metronome resumes automatically only if its check box was restored as on and the
		// tempo is positive.
		if (metronomeCheck.isSelected() && tempoSpinner.getValue() > 0)
			startMetronome();
	}

	/** Deactivate the window. */
	public synchronized void stop() {
		shutdown(true);
	}

	/**
	 * The listener is removed and the analyzer is turned off first, so no new notes reach onPitch
	 * while the synthesizer closes. Settings are saved after closing. Passing false leaves the
	 * song chosen during the session selected.
	 */
	public synchronized void shutdown(boolean restore) {
		host.removeListener(tunerListener);
		host.getPanel().setAudioActive(false); // inhibit the analyzer
		sequencer.removeMetaEventListener(this);
		host.stopAnalyzers();

		closeSynth();
		closeSequencer();
		saveSettings();
		if (savedInstrument != null && restore)
		{
			songLibrary.selectSong(savedInstrument);
		}
	}

	public void setInstrumentVisible(boolean visible) {
		instrumentPanel.setVisible(visible);
	}
}
