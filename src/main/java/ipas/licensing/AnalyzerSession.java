/*
 * Builds and owns one analyzer session: audio capture, pitch detection, frequency translation,
 * MIDI playback and recording, plus the panels and helpers that other code fetches through
 * getters. Captured packets go to the WaveRecorder and PitchDetector. Detector results go to the
 * FreqTranslator and, for secondary samples, through the smoother into note broadcasts. Translated
 * MIDI events reach the MidiRecorder. Component callbacks become Command objects sent to every
 * registered StateListener. The constructor loads settings, creates parts in dependency order and
 * wires listeners last, then callers drive the session through the start, stop, load and shutdown
 * methods.
 */
package ipas.licensing;

import app.audio.ConfigOverride;
import app.audio.FrequencySmoother;
import app.audio.MidiUtil;
import app.audio.NoteNames;
import app.audio.PitchMapper;
import app.audio.TuningTable;
import app.account.AppSettings;
import app.auth.errors.FtpTaskManager;
import app.auth.errors.TokenException;
import app.audio.capture.AudioCatcher;
import app.audio.capture.DebugLog;
import app.audio.capture.PitchDetector;
import app.command.ValueHolder;
import app.command.ValueListener;
import app.audio.capture.packet.SampleStats;
import app.audio.capture.packet.TimeIndex;
import app.midi.CommandListener;
import app.midi.Datum;
import app.midi.MidiRecorder;
import app.midi.MidiSong;
import app.midi.NoteRange;
import app.midi.PlaybackAdapter;
import app.midi.ScaleMapper;
import app.midi.ScoreTracker;
import app.midi.SessionLog;
import app.midi.SignalListener;
import app.midi.SoundBank;
import app.midi.TrackNotes;
import app.midi.WaveEvent;
import app.midi.WaveRecorder;
import school.gradebook.ScoreException;
import school.gradebook.SyncDialog;
import app.util.CacheListener;
import app.util.CacheManager;
import app.util.FileUtil;
import app.util.IniFile;
import app.util.ReportPrinter;
import app.util.SwingUtils;
import app.util.TextCodec;
import app.util.TypedValue2;
import ipas.AppConstants;
import ipas.TheaterFrame;
import ipas.core.Preferences;
import ipas.core.StateListener;
import ipas.dialog.AudioMixerPanel;
import ipas.dialog.AudioRecorderPanel;
import ipas.dialog.FeaturePanel;
import ipas.dialog.HtmlViewer;
import ipas.dialog.PictureViewer;
import ipas.dialogs.IniSettings;
import ipas.dialogs.SettingsEvent;
import ipas.dialogs.SettingsListener;
import ipas.script.ScriptEvent;
import ipas.script.ScriptListener;
import ipas.pad.SessionState;
import ipas.pad.TimedSource;
import ipas.panel.GlassPane;
import ipas.plugins.PptManager;
import ipas.session.SongNavigator;
import ipas.session.StudentProfile;
import ipas.ui.MailResult;
import ipas.ui.NoteStateSource;
import ipas.vbook.VBookCoordinator;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Sequencer;
import javax.sound.midi.Track;
import javax.swing.JOptionPane;
import javax.swing.Timer;

public class AnalyzerSession {

   /**
    * State codes passed to broadcastState and wrapped into the Command given to handleState; FLUSH
    * is sent when the translator stops after a requested stop, STOP when it stops otherwise.
    */
   public static int STOP = 0;
   public static int START = 1;
   public static int FLUSH = 2;

   /**
    * Detector mode applied by startAnalyzers; applyTestMode sets it once from the Analyzers
    * TestMode setting, while stopAnalyzers always switches the detector to modeOff instead.
    */
   private int testMode = PitchDetector.modeOff;
   /**
    * Shared by every session and passed unchanged to getFrequencyBand for each note-on when
    * buildPitchTrack builds the detector's period track.
    */
   private static boolean pitchFlag = true;

   /**
    * Read from the Watchdog analyzer setting in the constructor; when true the detector logs into
    * watchdog, state changes print banners, publishScore dumps the log and shutdown prints queue
    * usage.
    */
   private boolean watchdogEnabled = false;
   /**
    * Milliseconds; the constructor replaces it with MacSyncOffset or WinSyncOffset by platform,
    * and it is converted to sequencer ticks each time the player reports a sequencer change.
    */
   private int syncOffset = AppConstants.offset;
   private boolean soundEffectsEnabled = true;

   /**
    * Capture source and detector are built from the same pitch recognition file; wireListeners
    * makes the catcher push each packet into the detector.
    */
   private AudioCatcher audioCatcher
      = new AudioCatcher(AppConstants.pitchRecognitionFile);

   private PitchDetector detector
      = new PitchDetector(AppConstants.pitchRecognitionFile);

   /**
    * One tuning object shared by the smoother, the translator, note lookup and frequency ranges,
    * so setTuning changes all of them at once.
    */
   private PitchMapper tuning = new PitchMapper();

   private NoteNames instrumentNames = new NoteNames();
   private NoteNames noteNames = new NoteNames();

   /**
    * Built with AppConstants.maxSlots and the shared tuning; handleDetection feeds it only
    * secondary samples and reads the smoothed frequency back right away.
    */
   private FrequencySmoother smoother
         = new FrequencySmoother(AppConstants.maxSlots, tuning);

   private FreqTranslator translator = new FreqTranslator(tuning);

   /**
    * Both helpers get this session as a back reference; suspendAnalysis resets both together.
    */
   private NoteProcessor analysisRunner = new NoteProcessor(this);
   private SlowdownCalculator slowdownCalculator = new SlowdownCalculator(this);
   private DebugLog watchdog = new DebugLog();

   private MicController panel;
   private VideoPlayerLauncher videoPlayerLauncher;
   private PictureViewer pictureViewer;
   private FeaturePanel featurePanel;
   private AudioRecorderPanel audioRecorderPanel;
   private AudioMixerPanel audioMixerPanel;
   private EmailSender emailSender;

   /**
    * Created in the constructor, which exits the program if that fails, so later code uses it
    * without null checks.
    */
   private ScoreTracker midiPlayer;
   /**
    * Receives each MIDI event the translator converts through notifyNewEventAdded, and its own
    * callbacks come back here as recorder-state and MIDI-event broadcasts.
    */
   private MidiRecorder midiEventSource = new MidiRecorder();

   private WaveRecorder waveRecorder = new WaveRecorder();

   /**
    * Cleared during shutdown.
    */
   private SessionLog sessionLog = new SessionLog();
   private SoundBank traceLog;
   /**
    * Swing timer firing every 50 ms on the event thread; startSequencer and stopSequencer start
    * and stop it together with the player.
    */
   private Timer pollTimer = new Timer(50, new ActionListener() {
      public void actionPerformed(ActionEvent e) {
         onTimerTick();
         }} );

   private Paths pathConfig = new Paths(this);
   private ScaleMapper instrumentSelector = new ScaleMapper();

   private SyncDialog onlineLibrarian;

   private CacheManager cacheManager;

   /**
    * Built lazily by getFtpCache on its first call.
    */
   private FtpTaskManager ftpCache = null;
   private IniSettings settings;

   private SkinDecorator skinDecorator;
   private PropertyStore sessionStats = new PropertyStore();
   private LicenseChecker testReporter;
   private Preferences settingsStore;
   private FXWorkerPool fxWorkerPool;
   private EventDispatcher eventDispatcher;
    private ReportPrinter reportPrinter;
   private RegistrationPrompt registrationPrompt;

   /**
    * Patches the frame for the Mac JVM in the constructor and is cleaned up in shutdown.
    */
   private SoftwarePatcher windowManager = new SoftwarePatcher(this);

   private TextCodec proxyConfig = new TextCodec();
    /**
     * Both stay null until a caller sets them; updateTrackers skips the plan while it is null.
     */
    private VBookCoordinator activePlan = null;
    private PptManager activeSource = null;

   private HelpLinks helpLinks;
    private DialogManager dialogManager;
   private Tuner tuner;
   private MwtLauncher mwtLauncher;
   private SessionState midiSource;

   /**
    * Registered StateListener objects, notified in registration order by every broadcast method;
    * duplicates are not filtered, so a listener added twice is called twice.
    */
   private Vector listeners = new Vector();
   private TimedSource midiSynth;
   /**
    * Last sequencer tick broadcast by onTimerTick; -1 means none, and every player command resets
    * it so the next poll broadcasts even a tick equal to the old one.
    */
   private long lastTick = -1;
   private Frame parentFrame;

   /**
    * Order matters: settings load first because LicenseChecker and Preferences take them,
    * Preferences comes next because cache flags, sync offset, tuning and sound effects read from
    * it, the player and clock precede setting the capture clock, and listeners are wired last.
    */
   public AnalyzerSession(TheaterFrame theaterFrame, GlassPane glassPane,
         SongNavigator navigator,
         SessionState sessionState) {

      parentFrame = theaterFrame;
      midiSource = sessionState;
      // At this point settings and settingsStore are still unset, so getSettingsStore returns null
      // to anything these two calls reach back into.
      sessionState.initialize(this);
      navigator.loadSongs(this, sessionState);
      loadSettings();
      testReporter = new LicenseChecker(parentFrame, this, settings);
      settingsStore = new Preferences(parentFrame, this, settings);
      windowManager.patchMacJvm(parentFrame);
      helpLinks = new HelpLinks(this);
      skinDecorator = new SkinDecorator(this, theaterFrame, glassPane);
      dialogManager = new DialogManager(this);

      // A failure here shows the reason and ends the program, since midiPlayer and midiSynth are
      // used unguarded further down.
      try {
         midiPlayer = new ScoreTracker(AppConstants.generalMidiFile);
         midiSynth = new TimedSource(midiPlayer);
         } catch (Exception x) {
         JOptionPane.showMessageDialog(theaterFrame,
               "Problem setting up MIDI Player.\n"
               + "Reason: " + x.toString());
         System.exit(0);
         }

      fxWorkerPool = new FXWorkerPool(this);
      // Sound bank built from the effects folder; logMessage plays through it.
      traceLog = new SoundBank(pathConfig.getEffectsDir());
        eventDispatcher = new EventDispatcher(this);
      panel = new MicController(this);
      cacheManager = new CacheManager(pathConfig.getCacheDir());
      // Each cache option comes from a test flag; caching is turned off when
      // ContinuousCacheVersionCheck is set.
      cacheManager.setUseCache(
            !settingsStore.isTestFlagSet("ContinuousCacheVersionCheck"));
      cacheManager.setSlowConnectionTest(
            settingsStore.isTestFlagSet("SlowInternet"));
      cacheManager.setLogging(
            settingsStore.isTestFlagSet("TraceCache"));

      videoPlayerLauncher = new VideoPlayerLauncher(this);
      pictureViewer = new PictureViewer(this);
      featurePanel = new FeaturePanel(this);
      audioRecorderPanel = new AudioRecorderPanel(this);
      audioMixerPanel = new AudioMixerPanel(this);
      emailSender = new EmailSender(this);
      reportPrinter = new ReportPrinter(settings);
      registrationPrompt = new RegistrationPrompt(this);

      mwtLauncher = new MwtLauncher(this);

      tuner = new Tuner(this, sessionState.getSongLibrary());

      // If the constructor throws, onlineLibrarian stays null and getOnlineLibrarian returns null;
      // the exception only produces a dialog.
      try {
         onlineLibrarian = new SyncDialog(theaterFrame, new IniFile(
               AppConstants.dat2CompressedFile),
               "FTP",
               settings,
               proxyConfig,
               pathConfig.getDocumentsDir());

         // Offline mode is chosen only when a mirror exists and the UseOfflineMirror preference,
         // default true, allows it.
         if (onlineLibrarian.isMirrorAvailable()
               && settingsStore.getPrefBoolean("UseOfflineMirror", true)) {
            onlineLibrarian.setOffline(true);
            }

         if (AppConstants.overrideSecurity)
            onlineLibrarian.setLogLevel(1);
         } catch (ScoreException x) {
         JOptionPane.showMessageDialog(theaterFrame,
               "Problem setting up iPAS Online Librarian. "
               + x.getMessage());
         }

      // Setup synchronization offset.
      if (SwingUtils.isMacOs())
         syncOffset = settingsStore.getAnalyzerInt("MacSyncOffset",
               syncOffset);
      else
         syncOffset = settingsStore.getAnalyzerInt("WinSyncOffset",
               syncOffset);

      watchdogEnabled = settingsStore.getAnalyzerBoolean("Watchdog", false);

      if (watchdogEnabled) {
         detector.setDebugLog(watchdog);
         }

      soundEffectsEnabled = settingsStore.getPrefBoolean("SoundEffects", true);
      // A4 comes from preferences with 440 as the default; setTuning saves later changes back
      // under the same key.
      tuning.setTuning(
            TuningTable.createEqualTemperament(
                  settingsStore.getPrefInt("A4", 440)));
      midiPlayer.loadSoundbank(AppConstants.soundbankFile);
      translator.setDefaultPitch(127);
      // The capture clock is the TimedSource wrapping the player, so it must already exist at this
      // step.
      audioCatcher.setClock(midiSynth);

      // Wired only after every component above exists, because the callbacks call straight into
      // them.
      wireListeners(navigator);
      applyTestMode();
      refreshSoundEffects();
   }

   /**
    * Tells the user the documents folder can't be written, with advice that depends on the
    * platform, then exits; loadSettings calls it only when copying the factory settings fails.
    */
   private void showWritePermissionError() {

      if (SwingUtils.isMacOs())
         JOptionPane.showMessageDialog(parentFrame,
               "Unable to write to the " + pathConfig.getDocumentsDir()
               + " folder.\n\n"
               + "Change the folders privileges to read/write for\n"
               + pathConfig.getDocumentsDir() + ".",
               "Access Privilege Problem",
               JOptionPane.ERROR_MESSAGE);
      else
         JOptionPane.showMessageDialog(parentFrame,
               "Unable to write to the " + pathConfig.getDocumentsDir()
               + " folder.\n\n"
               + "Give full control of " + pathConfig.getDocumentsDir()
               + "\nto the user and apply full control to all enclosed items.",
               "Access Privilege Problem",
               JOptionPane.ERROR_MESSAGE);
      System.exit(0);
      }

   /**
    * Chooses the settings file, then merges a one-time account file into it. A factory settings
    * file or developmentPaths.ini selects per-user settings under the documents folder; otherwise
    * the legacy settings file or the demo settings are used.
    */
   private void loadSettings() {

      boolean devPathsExist = FileUtil.exists(
            "developmentPaths.ini");

         if (FileUtil.exists(pathConfig.getFactorySettingsFile())
            | devPathsExist) {
         String settingsPath = pathConfig.getDocumentsDir()
               + "lib/settings/settings.ini";

         // First run creates the folder and copies the factory file; a failed copy ends the
         // program through showWritePermissionError.
         if (!FileUtil.exists(settingsPath)) {
            // Make sure directory exists, then copy factory default
            // to user settings.
            new File(pathConfig.getDocumentsDir()
                  + "lib/settings/").mkdirs();

            if (!FileUtil.copyFile(pathConfig.getFactorySettingsFile(),
                  settingsPath))
               showWritePermissionError();
            }

         settings = new IniSettings(settingsPath);
         }
      else
         {
            // An older init file is renamed to the settings file name only when no settings file
            // exists yet; with neither present the demo settings are loaded.
            File initFile = new File(AppConstants.initFile);
            File settingsFile = new File(AppConstants.settingsFile);

            if (initFile.exists()
                  && !settingsFile.exists()) {
               initFile.renameTo(settingsFile);
               }

            if (new File(AppConstants.settingsFile).exists())
               settings = new IniSettings(AppConstants.settingsFile);
            else {
               // Fall back to the demo settings.
               settings = new IniSettings(AppConstants.demoSettingsFile);
               }
            }

      // Install durable FTP information.
      if (new File(AppConstants.appendAccountFile).exists()) {
         // Only append FTP settings if not previously added.
         IniFile dlgFile = new IniFile(AppConstants.appendAccountFile);

         // Obtain the account information.
         String user = dlgFile.getValue("FTP", "User", "");
         String pwd = dlgFile.getValue("FTP", "Pwd", "");
         String account = dlgFile.getValue("FTP", "Account", "");
         String sid = dlgFile.getValue("FTP", "SID", "");

         // Write the account information into the settings.
         if (settings.getValue("FTP", "User", "").length() == 0) {
            // User and Pwd are copied as a pair only while no FTP User is set; the Pwd value is
            // stored under the Password key, and missing keys read as empty strings.
            settings.putValue("FTP", "User", user);
            settings.putValue("FTP", "Password", pwd);
            }

         // Account and SID are likewise copied only while no FTP Account is set, so existing
         // values are kept.
         if (settings.getValue("FTP", "Account", "").length() == 0) {
            settings.putValue("FTP", "Account", account);
            settings.putValue("FTP", "SID", sid);
            }

         // The account goes into home1 when that slot is empty, otherwise into the first empty
         // guestN slot.
         if (settings.getValue("Accounts", "home1", "").length() == 0)
            settings.putValue("Accounts", "home1", account);
         else {
            // Find next available guest account slot.
            for (int index = 1; index > 0; index++) {
               // Search starts at guest1; a free slot sets index to -1, the loop increment makes
               // it 0 and the index > 0 test ends the loop. With guest1 and guest2 taken, the
               // account lands in guest3.
               String guestKey = "guest" + index;

               if (settings.getValue("Accounts", guestKey, "").length()
                     == 0) {
                  settings.putValue("Accounts", guestKey, account);
                  index = -1;
                  }
               }
            }

         // Remove one time auto-login file.
         new File(AppConstants.appendAccountFile).delete();

         // Immediately save all changes.
         settings.trySaveIfModified();
         }
      }

      /**
       * Connects every component's callbacks to this session's broadcasts; called once from the
       * constructor, and a second call would register each handler again.
       */
      private void wireListeners(SongNavigator navigator) {
         settings.addListener(new SettingsListener() {
            @Override
            public void onSettingsChanged(SettingsEvent event) {
               refreshSoundEffects();
               }});

         // Each captured packet is appended to the wave recording before it is queued for
         // detection; end events become text messages.
         audioCatcher.addListener(new app.command.CommandListener() {
            @Override
            public void onCommandUpdate(app.command.Command event) {
               // Do nothing.
               }

            @Override
            public void onCommandBegin(app.command.Command event) {
               waveRecorder.addByteSamples(event.asItem().getBytes());
               detector.queuePacket(event.asItem());
               }

            @Override
            public void onCommandEnd(app.command.Command event) {
               broadcastMessage(audioCatcher, event.asName());
               }});

         detector.addListener(new ValueListener() {
            @Override
            public void onValueAdded(ValueHolder command) {
               // Do nothing.
               }

            // Each finished detection result is printed when DumpPitchDetection is set and then
            // always goes through handleDetection.
            @Override
            public void onValueRemoved(ValueHolder command) {
               if (settingsStore.getAnalyzerBoolean(
                     "DumpPitchDetection", false))
                  System.out.println(command.asLayer());
               handleDetection(command.asLayer());
               }

            @Override
            public void onReset() {
               midiPlayer.reset();
               }

            // A changed value is broadcast as text and then asks the detector to stop.
            @Override
            public void onValueChanged(ValueHolder command) {
               broadcastMessage(detector, command.asString());
               detector.requestStop();
               }});

         // Translator progress drives analyzer state: RUNNING starts the detector and broadcasts
         // START; STOPPED broadcasts FLUSH if a stop was requested, otherwise STOP.
         translator.addListener(new EmptyHandler() {
            @Override
            public void onProgress(TypedValue command) {
               if (command.getInt() == FreqTranslator.RUNNING) {
                  detector.start();
                  broadcastState(START);
                  }

               if (command.getInt() == FreqTranslator.STOPPED) {
                  if (translator.isStopRequested() == false)
                     broadcastState(STOP);
                  else
                     broadcastState(FLUSH);
                  }}

            @Override
            public void onStart(TypedValue command) {
               // With DumpPitchConversion set, a note-on prints its note number and tick and the
               // next note-off ends the line with its own tick; every converted event then goes to
               // the MIDI recorder.
               if (settingsStore
                     .getAnalyzerBoolean("DumpPitchConversion", false)) {
                  if (MidiUtil.isNoteOn(command.getEvent()))
                     System.out.print("MIDI Note #"
                           + MidiUtil.getNoteNumber(command.getEvent())
                           + ": Time=" + command.getEvent().getTick()
                           + ".");

                  if (MidiUtil.isNoteOff(command.getEvent()))
                     System.out.print("." + command.getEvent().getTick()
                           + "\n");
                  }

               midiEventSource.notifyNewEventAdded(command.getEvent());
               }

            @Override
            public void onFinish(TypedValue command) {
               broadcastMessage(translator, command.getString());
               }});

         // A song selection updates instrument names, the detector override and the instrument
         // mapper; only a non-null selection is saved as the Instrument preference.
         midiSource.getSongLibrary().addListener(
               new ScriptListener() {
            @Override
            public void onMessage(ScriptEvent command) {
               ConfigOverride override = command.getFrame().getSelectedSong();
               instrumentNames.setKey(override);
               detector.setConfigOverride(override);
               instrumentSelector.applySettings(override);

               if (override != null)
                  settingsStore.setPrefString("Instrument",
                        override.getInstrumentName());
               }});

         // Navigator selections pass the profile's school override to the song library, or null
         // when no profile is selected.
         navigator.addListener(new ScriptListener() {
            @Override
            public void onEvent(ScriptEvent command) {
               StudentProfile profile
                     = command.getEvent().getSelectedSong();
               ConfigOverride override = null;

               if (profile != null)
                  override = profile.getSchool();

               midiSource.getSongLibrary().selectSong(override);
               }});

         // Every player command clears lastTick first, then the PLAY, PAUSE and STOP kinds each
         // map to their own playback code.
         midiPlayer.addCommandListener(new CommandListener() {
            @Override
            public void onInt(app.midi.Command event) {
               int kind = event.asInt();
               lastTick = -1;

               if (kind == ScoreTracker.KIND_PLAY)
                  broadcastPlayback(Command.TYPE_RESERVED_B);

               if (kind == ScoreTracker.KIND_PAUSE)
                  broadcastPlayback(Command.TYPE_RESERVED_C);

               if (kind == ScoreTracker.KIND_STOP)
                  broadcastPlayback(Command.TYPE_STOPPED);
               }

            // On a sequencer change the sync offset is converted to that sequencer's ticks and set
            // as the clock's base position before the clock is reset.
            @Override
            public void onSequencer(app.midi.Command event) {
               Sequencer sequencer = midiPlayer.getSequencer();
               midiSynth.setBasePosition(
                     MidiUtil.msToTicks(sequencer, syncOffset));
               midiSynth.reset();
               broadcastPlayback(Command.TYPE_RESERVED_A);
               }

            @Override
            public void onString(app.midi.Command event) {
               broadcastMessage(midiPlayer, event.asString());
               }

            @Override
            public void onEmpty(app.midi.Command event) {
               broadcastPlayback(Command.TYPE_ALT);
               }});

         waveRecorder.addListener(new SignalListener() {
            @Override
            public void onStart(WaveEvent event) {
               broadcastMessage(waveRecorder, event.getLabel());
               }});

         // Recorder state values map to recorder-state kinds: recording to KIND_CLEAR, cleared to
         // KIND_RESET, stopped to KIND_APPLY; any other state broadcasts nothing.
         midiEventSource.addListener(new PlaybackAdapter() {
            @Override
            public void onUpdated(Datum context) {
               broadcastEventType(Command.KIND_SET);
               }

            @Override
            public void onStopped(Datum context) {
               int state = context.asInt();
               context.getRecorder();

               if (state == MidiRecorder.STATE_RECORDING)
                  broadcastEventType(Command.KIND_CLEAR);

               if (state == MidiRecorder.STATE_CLEARED)
                  broadcastEventType(Command.KIND_RESET);

               if (state == MidiRecorder.STATE_STOPPED)
                  broadcastEventType(Command.KIND_APPLY);
               }

            @Override
            public void onFinished(Datum context) {
               broadcastEvent(context.asEvent());
               }

            @Override
            public void onStarted(Datum context) {
               broadcastMessage(midiEventSource, context.asString());
               }});

         // End events broadcast the command's config score as a volume; change events broadcast 50
         // for CODE_2 and 100 for CODE_3, and both if both are present.
         cacheManager.addListener(new CacheListener() {
            @Override
            public void onStart(TypedValue2 command) {
               // Do nothing.
               }

            @Override
            public void onEnd(TypedValue2 command) {
               broadcastVolume(command.getScoreFromConfig());
               }

            @Override
            public void onChange(TypedValue2 command) {
               if (command.hasIntValue(TypedValue2.CODE_2))
                  broadcastVolume(50);

               if (command.hasIntValue(TypedValue2.CODE_3))
                  broadcastVolume(100);
               }});

      }

   /**
    * TestMode is matched by prefix ignoring case, so "record" or "Recording" give modeLogPackets,
    * "Playback" gives modeRecord, and an empty or other value gives modeOff.
    */
   private void applyTestMode() {
         String mode = settings.getValue("Analyzers", "TestMode", "");

         if (mode.toUpperCase().startsWith("RECORD"))
            testMode = PitchDetector.modeLogPackets;
         else if (mode.toUpperCase().startsWith("PLAYBACK"))
            testMode = PitchDetector.modeRecord;
         else
            testMode = PitchDetector.modeOff;
      }

   /**
    * Re-reads SoundEffects with a default of true; runs on every settings change through the
    * listener from wireListeners.
    */
   private void refreshSoundEffects() {
      soundEffectsEnabled = settingsStore.getPrefBoolean("SoundEffects",
            true);
      }

   /**
    * Called by the 50 ms timer: an unchanged tick is skipped, and a new one is broadcast and
    * remembered only while the player is playing. Polls returning 480, 480, 960 broadcast 480 and
    * 960 once each.
    */
   private void onTimerTick() {
      long position = midiPlayer.getTick();

      if (position == lastTick)
         return;

      if (midiPlayer.isPlaying()) {
         broadcastTick(position);
         lastTick = position;
         }
      }

   /**
    * Every detector result goes to the translator and out as a detection broadcast; only
    * KIND_SECONDARY results also update the smoother and produce a note broadcast.
    */
   private void handleDetection(SampleStats analyzerData) {
      translator.queueSample(analyzerData);
      broadcastDetection(analyzerData);

      if (analyzerData.getIndex() == SampleStats.KIND_SECONDARY) {
         smoother.addSample(analyzerData.getLevel());

         // Note and cents offset come from the smoothed frequency, not the raw level, using the
         // shared tuning.
         double frequency = smoother.getSmoothed();
         int note = tuning.nearestNote(frequency);
         int cents = tuning.getCentsOffset(note, frequency);
         int count = analyzerData.getCount();
         Object convertedValues = null;

         String noteText = noteNames.noteNameFor(note);
         String instrumentText;
         // With no selected song, or one of TYPE_NONE, the instrument text repeats the plain note
         // name; otherwise instrumentNames, keyed by the selected song, supplies it.
         int configCase = ConfigOverride.TYPE_NONE;

         if (midiSource.getSongLibrary().getSelectedSong() != null)
            configCase = midiSource.getSongLibrary().getSelectedSong()
                  .getType();

         if (configCase == ConfigOverride.TYPE_NONE)
            instrumentText = noteText;
         else
            instrumentText = instrumentNames.noteNameFor(note);

         broadcastNote(
               note,
               cents,
               count,
               instrumentText,
               noteText);
         }
      }

      /**
       * Runs the license checker's startup checks, then shows one reminder listing each active
       * analyzer test setting, or no dialog if none is active. TestMode matches ignore case, so
       * "Playback" adds the PLAYBACK line.
       */
      public void showTestSettingsReminder() {
         testReporter.runStartupChecks();
         String settingsText = "";

         if (settingsStore.getAnalyzerBoolean("SelfTest", false))
            settingsText += "        SelfTest=true\n";

         if (settingsStore.getAnalyzerString("TestMode", "none")
               .compareToIgnoreCase("playback") == 0)
            settingsText += "        TestMode=PLAYBACK\n";

         if (settingsStore.getAnalyzerString("TestMode", "none")
               .compareToIgnoreCase("record") == 0)
            settingsText += "        TestMode=RECORD\n";

         if (settingsStore.getAnalyzerBoolean("Watchdog", false))
            settingsText += "        Watchdog=true";

         if (settingsText.length() > 0) {
            String message = "Analyzer test settings are active!\n"
                  + settingsText;
            JOptionPane.showMessageDialog(parentFrame, message,
                  "Reminder",
                  JOptionPane.INFORMATION_MESSAGE);
            }
         }

      /**
       * Closes the audio line and stops detection and translation, pauses recording, clears the
       * log and saves settings only if modified; with the watchdog on it then prints each queue's
       * usage as a percentage.
       */
      public void shutdown() {
         audioCatcher.closeLine();
         detector.requestStop();
         translator.requestStop();
         waveRecorder.pauseRecording();
         sessionLog.clear();
         settings.trySaveIfModified();
         windowManager.cleanUp();
         mwtLauncher.onReady();

         if (watchdogEnabled) {
            System.out.println();
            System.out.println(" Detector queue usage: "
                  + detector.getQueuedPackets() + "%");
            System.out.println(" Translator queue usage: "
                  + translator.pendingSamples() + "%");
            System.out.println(" Translator buffer usage: "
                  + translator.pendingPitches() + "%");
            System.out.println(" WaveRecorder queue usage: "
                  + waveRecorder.getQueueSize() + "%");
            }

         videoPlayerLauncher.release();
      }

      /**
       * Clears the note processor and the slowdown adjustments without touching capture or
       * playback.
       */
      public void suspendAnalysis() {
         analysisRunner.reset();
         slowdownCalculator.resetAdjustments();
      }

      /**
       * Only asks the audio catcher to stop; the player is started separately through
       * startSequencer.
       */
      public void startPlayback() {
         audioCatcher.requestStop();
      }

      /**
       * Starts capture, applies the configured test mode, resets the clock and starts the
       * translator, whose RUNNING progress then starts the detector.
       */
      public void startAnalyzers() {
         audioCatcher.start();
         detector.setMode(testMode);
         midiSynth.reset();
         translator.start();
      }

      /**
       * Stops capture and turns detection off, leaving the translator and the sequencer as they
       * are.
       */
      public void stopAnalyzers() {
         audioCatcher.stop();
         detector.setMode(PitchDetector.modeOff);
      }

      /**
       * Player and poll timer start together here; stopSequencer halts polling before stopping the
       * player.
       */
      public void startSequencer() {
         midiPlayer.start();
         pollTimer.start();
      }

      public void stopSequencer() {
         pollTimer.stop();
         midiPlayer.stop();
      }

      /**
       * Builds expected frequency spans from a track: a note-on after the last note-off first adds
       * a zero span at that note-off tick, then adds a span at its own tick from the band's third
       * and first entries. Note-off at 480 then note-on at 960 gives (480, 0, 0) and (960, ...).
       * Notes without a band add nothing.
       */
      private TimeIndex buildPitchTrack(Track track) {
         TimeIndex index = new TimeIndex();
         long lastOffTick = 0;
         MidiEvent event;

         for (int i = 0; i < track.size(); i++) {
            event = track.get(i);

            if (MidiUtil.isNoteOn(event)) {
               if (lastOffTick < event.getTick())
                  // Leave a hole.
                  index.addSpan(lastOffTick, 0, 0);

               double[] band = tuning.getFrequencyBand(
                     MidiUtil.getNoteNumber(event),
                     pitchFlag);

               if (band != null)
                  index.addSpan(event.getTick(), band[2], band[0]);
               }
            else if (MidiUtil.isNoteOff(event)) {
               lastOffTick = event.getTick();
               }
            }

         return index;
      }

      /**
       * Gives the detector the track's pitch index and a frequency range from the track's notes
       * widened through widen(12), passing the high note's frequency first.
       */
      public void loadTrack(MidiSong midiSong) {
         Track track = midiSong.getSelectedTrack();
         detector.setPeriodTracker(buildPitchTrack(track));

         NoteRange range = TrackNotes.rangeOf(track).widen(12);
         detector.setFrequencyRange(
               tuning.frequencyOf(range.high),
               tuning.frequencyOf(range.low));
      }

      /**
       * Processes the score against the player's sequencer before broadcasting it.
       */
      public void loadScore(NoteStateSource score) {
         analysisRunner.process(score, midiPlayer.getSequencer());
         publishScore(score);
      }

      /**
       * Plays the text through the sound bank only when sound effects are on.
       */
      public void logMessage(String text) {
         if (soundEffectsEnabled)
             traceLog.playSound(text);
      }

      public SessionLog getSessionLog() {
         return sessionLog;
      }

      public VideoPlayerLauncher getVideoPlayerLauncher() {
         return videoPlayerLauncher;
      }

      public PictureViewer getPictureViewer() {
         return pictureViewer;
      }

      /**
       * Returns a new viewer on each call, unlike the other getters which hand out shared
       * instances.
       */
      public HtmlViewer createPanel() {
         return new HtmlViewer(this);
      }

      public FeaturePanel getFeaturePanel() {
         return featurePanel;
      }

      public AudioRecorderPanel getAudioRecorderPanel() {
         return audioRecorderPanel;
      }

      public AudioMixerPanel getAudioMixerPanel() {
         return audioMixerPanel;
      }

      public FreqTranslator getTranslator() {
         return translator;
      }

      public PitchMapper getTuning() {
         return tuning;
      }

      public PitchDetector getDetector() {
         return detector;
      }

      public NoteProcessor getAnalysisRunner() {
         return analysisRunner;
      }

      public ScoreTracker getMidiPlayer() {
         return midiPlayer;
            }

            public ReportPrinter getReportPrinter() {
                return reportPrinter;
            }

            public MidiRecorder getMidiEventSource() {
         return midiEventSource;
      }

      /**
       * Replaces the shared tuning with equal temperament at the given A4 and stores it as the A4
       * preference; passing 442 retunes the smoother, translator and note lookups together.
       */
      public void setTuning(int referencePitch) {
         tuning.setTuning(
               TuningTable.createEqualTemperament(referencePitch));
         settingsStore.setPrefInt("A4", referencePitch);
      }

      public int getTuningPitch() {
         return tuning.getTuning().getReferencePitch();
      }

      public AudioCatcher getAudioCatcher() {
         return audioCatcher;
      }

      public ScaleMapper getInstrumentSelector() {
         return instrumentSelector;
      }

      public MicController getPanel() {
         return panel;
      }

      public EmailSender getEmailSender() {
         return emailSender;
      }

      public WaveRecorder getWaveRecorder() {
         return waveRecorder;
      }

      public SyncDialog getOnlineLibrarian() {
         return onlineLibrarian;
      }

      public FXWorkerPool getFXWorkerPool() {
         return fxWorkerPool;
      }

      public SlowdownCalculator getSlowdownCalculator() {
         return slowdownCalculator;
      }

      /**
       * Created on the first call; the object is assigned before initialization, so after a
       * TokenException the message is broadcast and that same instance is returned now and on
       * later calls without another attempt.
       */
      public FtpTaskManager getFtpCache() {
         if (ftpCache == null) {
            try {
            ftpCache = new FtpTaskManager();
            ftpCache.initializeWithPaths(AppConstants.ftp3CompressedFile,
                  new TextCodec(),
                  new AppSettings(settings),
                  pathConfig.getDocumentsDir() + "ppt/ftpCache/",
                  null);
            ftpCache.setCheckRegistration(true);

            if (AppConstants.overrideSecurity)
               ftpCache.setLogLevel(FtpTaskManager.LOG_NORMAL);
                    }
            catch (TokenException ex) {
               broadcastMessage(ftpCache, ex.getMessage());
                }
            }

         return ftpCache;
      }

      public EventDispatcher getEventDispatcher() {
         return eventDispatcher;
      }

      public CacheManager getCacheManagerInstance() {
         return cacheManager;
      }

      public Paths getPathConfig() {
         return pathConfig;
      }

      public VBookCoordinator getActivePlan() {
         return activePlan;
         }
         public void setActivePlan(VBookCoordinator plan) {
             activePlan = plan;
             }

      public PptManager getActiveSource() {
         return activeSource;
         }
         public void setActiveSource(PptManager source) {
             activeSource = source;
             }

      public HelpLinks getHelpLinks() {
         return helpLinks;
         }

      public DialogManager getDialogManager() {
         return dialogManager;
         }

      public Tuner getTuner() {
         return tuner;
         }

        public MwtLauncher getMwtLauncher() {
            return mwtLauncher;
            }

      public Preferences getSettingsStore() {
         return settingsStore;
      }

      public SkinDecorator getSkinDecorator() {
         return skinDecorator;
      }

      public PropertyStore getSessionStats() {
         return sessionStats;
      }

      public LicenseChecker getTestReporter() {
         return testReporter;
      }

      public RegistrationPrompt getRegistrationPrompt() {
         return registrationPrompt;
      }

      /**
       * With the watchdog on, the grade is logged if the runner has state and the log is dumped;
       * every listener then gets the score.
       */
      public void publishScore(NoteStateSource scorePart) {
         if (watchdogEnabled) {
            if (analysisRunner.getState() != null)
               watchdog.putInt("***** EVALUATION GRADE",
                  analysisRunner.getState().output);
            watchdog.dump();
            }

         // Broadcast to listeners.
         Command command = Command.ofSong(this, scorePart);
         for (int i = 0; i < listeners.size(); i++)
            ((StateListener) listeners.elementAt(i))
                  .handleScore(command);
         }

      /**
       * Synchronized with removeListener; the TraceListenerAssignments flag prints the new total
       * and the caller's reason.
       */
      public synchronized void addListener(StateListener listener,
            String reason) {
         listeners.addElement(listener);

         if (settingsStore.isTestFlagSet("TraceListenerAssignments"))
            System.out.println("Total Crew Listeners = "
               + listeners.size() + " (" + reason + ")");
         }

      public synchronized void removeListener(StateListener listener) {
         listeners.removeElement(listener);
         }

      /**
       * Text with no source and level -1, the same level broadcastMessage uses.
       */
      public void broadcastText(String message) {
         broadcastMessageWithLevel(null, message, -1);
         }

      public void broadcastMessage(Object source, String message) {
         broadcastMessageWithLevel(source, message, -1);
         }

      public void broadcastMessageWithLevel(Object source,
            String message,
            int level) {
         Command command = Command.ofText(this, source, message, level);
         for (int i = 0; i < listeners.size(); i++)
            ((StateListener) listeners.elementAt(i))
                  .handleMessage(command);
         }

      /**
       * Sends a float to handleVolume; the cache listener supplies config scores or the fixed 50
       * and 100.
       */
      private void broadcastVolume(float score) {
         Command command = Command.ofFloat(this, score);

         for (int i = 0; i < listeners.size(); i++)
            ((StateListener) listeners.elementAt(i))
                  .handleVolume(command);
         }

   /**
    * Carries note, cents offset, sample count and both texts from handleDetection.
    */
   private void broadcastNote(int note, int cents, int count,
         String instrumentText, String noteText) {
      Command command = Command.ofNote(this, note, cents,
            count, instrumentText, noteText);
      for (int i = 0; i < listeners.size(); i++)
         ((StateListener) listeners.elementAt(i))
               .handleNote(command);
      }

   private void broadcastDetection(SampleStats analyzerData) {
      Command command = Command.ofCurve(this, analyzerData);
      for (int i = 0; i < listeners.size(); i++)
         ((StateListener) listeners.elementAt(i))
               .handleDetection(command);
      }

   /**
    * Codes come from the player listener, one per player command kind.
    */
   private void broadcastPlayback(int playback) {
      Command command = Command.ofParam(this, midiPlayer, playback);
      for (int i = 0; i < listeners.size(); i++)
         ((StateListener) listeners.elementAt(i))
               .handlePlayback(command);
      }

   private void broadcastTick(long index) {
      Command command = Command.ofTime(this, midiPlayer, index);
      for (int i = 0; i < listeners.size(); i++)
         ((StateListener) listeners.elementAt(i))
               .handleTick(command);
      }

   public void setPlaybackVolume(float volume) {
      if (midiPlayer.getSong() != null)
         midiPlayer.getSong().setSpeed(volume);

      Command command = Command.ofAmount(this, midiPlayer, volume);
      for (int i = 0; i < listeners.size(); i++)
         ((StateListener) listeners.elementAt(i))
               .handleSpeedChange(command);
      }

   /**
    * Sets the loaded song's speed when there is one; listeners get the ratio through
    * handleRateChange either way.
    */
   public void setPlaybackRate(float ratio) {
      MidiSong midiSong = midiPlayer.getSong();

      if (midiSong != null)
         midiSong.setSpeed(ratio);

      Command command = Command.ofAmount(this, midiPlayer, ratio);
      for (int i = 0; i < listeners.size(); i++)
         ((StateListener) listeners.elementAt(i))
               .handleRateChange(command);
      }

   private void broadcastEventType(int kind) {
      Command command = Command.ofChannel(this, midiEventSource, kind);
      for (int i = 0; i < listeners.size(); i++)
         ((StateListener) listeners.elementAt(i))
               .handleRecorderState(command);
      }

   private void broadcastEvent(MidiEvent midiEvent) {
      Command command = Command.ofEvent(this, midiEventSource,
            midiEvent);
      for (int i = 0; i < listeners.size(); i++)
         ((StateListener) listeners.elementAt(i))
               .handleMidiEvent(command);
      }

   /**
    * With the watchdog on, START and FLUSH clear its counters and STOP only prints; every state is
    * then broadcast.
    */
   private void broadcastState(int state) {
      if (watchdogEnabled) {
         System.out.println();

         if (state == FLUSH) {
            System.out.println("**** Analyzers Flushed");
            watchdog.clear();
            System.out.println("Watchdog counters reset.");
            }
         else if (state == START) {
            System.out.println("**** Analyzers Started");
            watchdog.clear();
            System.out.println("Watchdog counters reset.");
            }
         else
            System.out.println("**** Analyzers Stopped");
         }

      Command command = Command.ofLevel(this, state);
      for (int i = 0; i < listeners.size(); i++)
         ((StateListener) listeners.elementAt(i))
               .handleState(command);
      }

   /**
    * Re-applies the current skin to each panel that exists, the active plan and the dialog
    * manager, then sends an empty refresh to every listener.
    */
   public void updateTrackers() {
      if (featurePanel != null)
         featurePanel.applyTheme(skinDecorator);

      if (audioRecorderPanel != null)
         audioRecorderPanel.applyTheme(skinDecorator);

      if (audioMixerPanel != null)
         audioMixerPanel.applyTheme(skinDecorator);

      if (pictureViewer != null)
         pictureViewer.applyTheme(skinDecorator);

      if (activePlan != null)
         activePlan.applyDisplayFilter(skinDecorator);

      if (dialogManager != null)
            dialogManager.dispatch(skinDecorator);

      Command command = Command.ofNone(this);

      for (int i = 0; i < listeners.size(); i++)
         ((StateListener) listeners.elementAt(i))
               .handleRefresh(command);
      }

      /**
       * This and broadcastIntSetting both reach handleSetting, through different Command
       * factories.
       */
      public void broadcastSettingChange(MailResult result, int status) {
            Command command = Command.ofMailTrack(this, result, status);

         for (int i = 0; i < listeners.size(); i++)
               ((StateListener) listeners.elementAt(i)).handleSetting(command);
      }

      public void broadcastIntSetting(MailResult result, int score) {
            Command command = Command.ofRepeatMailTrack(this, result, score);

         for (int i = 0; i < listeners.size(); i++)
               ((StateListener) listeners.elementAt(i)).handleSetting(command);
        }

      /**
       * Wraps the counter in a step command for handleSequence.
       */
      public void broadcastSequenceChange(int sequenceCounter) {
            Command command = Command.ofStep(this,
                  sequenceCounter);

         for (int i = 0; i < listeners.size(); i++)
               ((StateListener) listeners.elementAt(i))
                     .handleSequence(command);
        }

}
