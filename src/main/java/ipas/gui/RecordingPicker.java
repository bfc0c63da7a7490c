/*
 * Shows the recordings saved in the assessments directory for the currently selected student, and
 * lets the user review, play, keep or delete each one. The constructor builds the component tree
 * and takes the frame, session context and song navigator from the ScriptRunner. It then fills
 * recordingNames and the list, and registers a playback listener on the session log. List rows
 * index straight into recordingNames, and every file of a recording lives at the assessments
 * directory, an optional "$", the name, a dot and an extension. Selection changes run
 * updateButtons, which records the choice in session stats and shows the assessment; playback
 * events from the session log toggle Play and Stop. restoreSelection is meant to follow
 * construction: it selects a row and turns on click logging.
 */
package ipas.gui;

import app.midi.Message;
import app.midi.SessionLog;
import app.midi.TrackAdapter;
import app.ui.ActionButton;
import app.util.FileUtil;
import app.util.SwingUtils;
import ipas.AppConstants;
import ipas.history.Assessment;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;
import ipas.script.ScriptRunner;
import ipas.session.SongNavigator;
import ipas.session.StudentProfile;
import ui.layout.AlignedLayout;
import app.gauge.ShadowLabel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSlider;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * This panel lists the saved recordings and lets the user play, keep or delete them.
 */
public class RecordingPicker extends JPanel {
    /**
     * Supplies the path configuration, the session log used as the audio player, the session stats
     * store, message logging and broadcasts.
     */
    private AnalyzerSession context;

    private Frame parentFrame;

    /**
     * Only its selected song is read, to decide which student's recordings loadRecordings lists.
     */
    private SongNavigator playlist;

    /**
     * Short names of the listed recordings, in descending case-insensitive order; row i of the
     * list and of the renderer reads element i, so it must be rebuilt together with the list data.
     * A leading "$" marks a kept recording.
     */
    private String[] recordingNames;

    /**
     * While true, updateButtons skips the MOUSE_CLICK log entry, so selections made during setup,
     * including the one made by restoreSelection, are not logged.
     */
    private boolean initializing = true;

    private BorderLayout mainLayout = new BorderLayout();

    private JPanel centerPanel = new JPanel();

    private BorderLayout centerLayout = new BorderLayout();

    private JPanel detailPanel = new JPanel();

    private BorderLayout detailLayout = new BorderLayout();

    private JPanel imagePanel = new JPanel();

    private BorderLayout imageLayout = new BorderLayout();

    private JScrollPane listScroll = new JScrollPane();

    private JList recordingList = new JList();

    private JPanel westPanel = new JPanel();

    private JPanel northPanel = new JPanel();

    private ShadowLabel titleLabel = new ShadowLabel();

    private JPanel eastPanel = new JPanel();

    private JTextArea assessmentText = new JTextArea();

    private JPanel commentPanel = new JPanel();

    private JLabel imageLabel = new JLabel();

    private JScrollPane imageScroll = new JScrollPane();

    private JPanel playPanel = new JPanel();

    private JSlider volumeSlider = new JSlider();

    private BorderLayout actionLayout = new BorderLayout();

    private ActionButton keepButton = new ActionButton();

    private ActionButton deleteButton = new ActionButton();

    private BorderLayout playLayout = new BorderLayout();

    private ActionButton playButton = new ActionButton();

    private ActionButton stopButton = new ActionButton();

    private JPanel southPanel = new JPanel();

    private BorderLayout southLayout = new BorderLayout();

    private JPanel headerPanel = new JPanel();

    private JPanel controlsPanel = new JPanel();

    private AlignedLayout controlsLayout = new AlignedLayout();

    private JPanel actionPanel = new JPanel();

    private AlignedLayout actionFlow = new AlignedLayout();

    /**
     * Construct a new recording listing and management dialog.
     *
     * @param title for the dialog. Pass empty if none desired.
     */
    public RecordingPicker(String title, ScriptRunner scriptRunner) {
        // Any exception here is printed and swallowed, which leaves a partly initialized panel
        // rather than failing the caller.
        try {
            initComponents();

            // The context must be set before loadRecordings and registerPlaybackListener, since
            // both read it.
            this.parentFrame = scriptRunner.getFrame();
            this.context = scriptRunner.getContext();
            this.playlist = scriptRunner.getSettings();

            // An empty title keeps the default "Pick a Recording" text set in initComponents; a
            // null title throws and lands in the catch below.
            if (title.length() > 0) {
                titleLabel.setText(title);
            }

            // The option buttons stay hidden until setOptionButtons supplies them, and the warning
            // stays hidden until updateButtons finds an unkept recording selected.
            firstButton.setVisible(false);
            secondButton.setVisible(false);
            thirdButton.setVisible(false);
            warningText.setVisible(false);

            // Update the button states
            stopButton.setEnabled(false);

            // Fill the list with recordings
            loadRecordings();

            registerPlaybackListener();
        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    private JPanel buttonSpacer = new JPanel();

    private ActionButton firstButton = new ActionButton();

    private ActionButton secondButton = new ActionButton();

    //Component initialization
    private void initComponents() throws Exception {
        // The borders are built first because the component setup below assigns them to panels and
        // the text area.
        etchedBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createEtchedBorder(new Color(3, 3, 3), Color.black),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)
        );
        emptyBorder = BorderFactory.createEmptyBorder(10, 10, 10, 10);
        bevelBorder = BorderFactory.createCompoundBorder(
                BorderFactory.createBevelBorder(
                        BevelBorder.RAISED, Color.white, Color.white,
                        new Color(99, 99, 99), new Color(142, 142, 142)
                ),
                BorderFactory.createEmptyBorder(0, 5, 5, 5)
        );

        imageBorder = BorderFactory.createEmptyBorder(10, 0, 0, 0);
        leftPadBorder = BorderFactory.createEmptyBorder(0, 10, 0, 0);
        rightPadBorder = BorderFactory.createEmptyBorder(0, 0, 0, 5);

        this.setLayout(mainLayout);
        titleLabel.setText("Pick a Recording");
        titleLabel.setFont(new Font("Dialog", Font.PLAIN, 24));
        centerPanel.setLayout(centerLayout);
        southPanel.setLayout(southLayout);
        southPanel.setBorder(emptyBorder);
        southPanel.setOpaque(false);
        southPanel.setPreferredSize(new Dimension(179, 245));
        recordingList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent event) {
                onSelectionChanged(event);
            }
        });
        westPanel.setOpaque(false);
        westPanel.setPreferredSize(new Dimension(50, 10));
        eastPanel.setOpaque(false);
        eastPanel.setPreferredSize(new Dimension(125, 10));
        eastPanel.setLayout(actionLayout);
        listScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        listScroll.setAutoscrolls(true);
        listScroll.setBorder(BorderFactory.createRaisedBevelBorder());
        listScroll.setPreferredSize(new Dimension(25, 25));
        this.setBackground(AppConstants.grayColor);
        northPanel.setOpaque(false);
        centerPanel.setOpaque(false);
        recordingList.setBackground(Color.lightGray);
        recordingList.setFont(new Font("Dialog", Font.BOLD, 12));
        recordingList.setBorder(BorderFactory.createLoweredBevelBorder());
        recordingList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        recordingList.addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent event) {
                onMouseClicked(event);
            }
        });
        recordingList.addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                onKeyPressed(event);
            }
        });
        assessmentText.setBackground(Color.darkGray);
        assessmentText.setForeground(Color.green);
        assessmentText.setBorder(etchedBorder);
        assessmentText.setPreferredSize(new Dimension(21, 21));
        assessmentText.setEditable(false);
        assessmentText.setLineWrap(true);
        assessmentText.setWrapStyleWord(true);
        detailPanel.setLayout(detailLayout);
        detailPanel.setBorder(bevelBorder);
        commentPanel.setLayout(commentLayout);
        commentPanel.setBorder(rightPadBorder);
        commentPanel.setPreferredSize(new Dimension(75, 35));
        imagePanel.setBorder(imageBorder);
        imagePanel.setPreferredSize(new Dimension(10, 125));
        imagePanel.setLayout(imageLayout);
        playPanel.setBorder(leftPadBorder);
        playPanel.setPreferredSize(new Dimension(125, 35));
        playPanel.setLayout(playLayout);
        volumeSlider.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent event) {
                onVolumeChanged(event);
            }
        });
        controlsPanel.setLayout(controlsLayout);
        controlsLayout.setAlignment(1);
        controlsPanel.setPreferredSize(new Dimension(80, 10));
        actionPanel.setOpaque(false);
        actionPanel.setPreferredSize(new Dimension(100, 10));
        actionPanel.setLayout(actionFlow);
        actionFlow.setAlignment(1);
        actionFlow.setVgap(0);
        deleteButton.setEnabled(false);
        deleteButton.setPreferredSize(new Dimension(10, 24));
        deleteButton.setText("Delete");
        deleteButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onDelete(event);
            }
        });
        keepButton.setEnabled(false);
        keepButton.setPreferredSize(new Dimension(10, 24));
        keepButton.setText("Keep");
        keepButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onKeep(event);
            }
        });
        buttonSpacer.setOpaque(false);
        buttonSpacer.setPreferredSize(new Dimension(90, 5));
        playButton.setEnabled(false);
        playButton.setText("Play");
        playButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onPlay(event);
            }
        });
        stopButton.setText("Stop");
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                onStop(event);
            }
        });
        volumeSlider.setOrientation(SwingConstants.VERTICAL);
        volumeSlider.setPaintTicks(true);
        volumeSlider.setPreferredSize(new Dimension(45, 200));
        warningText.setFont(new Font("Dialog", Font.BOLD, 11));
        warningText.setForeground(Color.red);
        warningText.setBorder(null);
        warningText.setOpaque(false);
        warningText.setEditable(false);
        // The day count is read from AppConstants.minSlots once, when the panel is built.
        warningText.setText("This recording will be deleted after " + AppConstants.minSlots + " days!");
        warningText.setLineWrap(true);
        warningText.setWrapStyleWord(true);
        firstButton.setEnabled(false);
        firstButton.setPreferredSize(new Dimension(10, 24));
        secondButton.setEnabled(false);
        secondButton.setPreferredSize(new Dimension(10, 24));
        thirdButton.setEnabled(false);
        thirdButton.setPreferredSize(new Dimension(10, 24));
        // Assembles the tree: the list in the center, the option and keep/delete column on the
        // east, and the assessment text, warning, image and play controls in the south detail
        // panel.
        this.add(centerPanel, BorderLayout.CENTER);
        centerPanel.add(listScroll, BorderLayout.CENTER);
        listScroll.getViewport().add(recordingList, null);
        this.add(southPanel, BorderLayout.SOUTH);
        this.add(northPanel, BorderLayout.NORTH);
        northPanel.add(titleLabel, null);
        this.add(westPanel, BorderLayout.WEST);
        this.add(eastPanel, BorderLayout.EAST);
        eastPanel.add(actionPanel, BorderLayout.WEST);
        actionPanel.add(keepButton, null);
        actionPanel.add(deleteButton, null);
        actionPanel.add(buttonSpacer, null);
        actionPanel.add(firstButton, null);
        actionPanel.add(secondButton, null);
        actionPanel.add(thirdButton, null);
        southPanel.add(detailPanel, BorderLayout.CENTER);
        detailPanel.add(assessmentText, BorderLayout.CENTER);
        detailPanel.add(commentPanel, BorderLayout.WEST);
        commentPanel.add(warningText, BorderLayout.CENTER);
        detailPanel.add(imagePanel, BorderLayout.SOUTH);
        imagePanel.add(imageScroll, BorderLayout.CENTER);
        imageScroll.getViewport().add(imageLabel, null);
        playPanel.add(controlsPanel, BorderLayout.CENTER);
        controlsPanel.add(playButton, null);
        controlsPanel.add(stopButton, null);
        playPanel.add(volumeSlider, BorderLayout.EAST);
        detailPanel.add(headerPanel, BorderLayout.NORTH);
        detailPanel.add(playPanel, BorderLayout.EAST);
    }

    /**
     * This method registers a listener that is notified when the recording starts or
     * stops playing. It changes the states of selected buttons.
     */
    private void registerPlaybackListener() {
        // Only onEnd is overridden, and every message delivered there is forwarded, so
        // onPlaybackEvent itself sorts out which playback state the message reports.
        TrackAdapter listener = new TrackAdapter() {
            @Override
            public void onEnd(Message message) {
                onPlaybackEvent(message);
            }
        };
        // The listener is attached to the same session log that onPlay loads and plays, so its
        // events describe this panel's playback.
        context.getSessionLog().addListener(listener);
    }

    /**
     * This method is called when the audio playback starts or stops. It updates the button
     * states.
     * @param message sent by the audio context.
     */
    private void onPlaybackEvent(Message message) {
        // On stop, Play is re-enabled and Stop disabled before updateButtons runs; because Stop is
        // then disabled, updateButtons enables Play instead of clicking Stop, and it restores Keep
        // and Delete from the current selection.
        if (message.asInt() == SessionLog.STOPPED) {
            playButton.setEnabled(true);
            stopButton.setEnabled(false);
            updateButtons();
        }

        // While a clip plays, Keep and Delete are turned off so the files being played are not
        // renamed or removed; the STOPPED branch brings them back.
        if (message.asInt() == SessionLog.PLAYING) {
            playButton.setEnabled(false);
            stopButton.setEnabled(true);
            deleteButton.setEnabled(false);
            keepButton.setEnabled(false);
        }
    }

    private ActionButton thirdButton = new ActionButton();

    private Border leftPadBorder;

    private BorderLayout commentLayout = new BorderLayout();

    private JTextArea warningText = new JTextArea();

    private Border etchedBorder;

    private Border emptyBorder;

    private Border bevelBorder;

    private Border imageBorder;

    /**
     * This returns the specified file name with a full system path and suffix
     *
     * @return fully qualified path and suffix.
     */
    private String recordingPath(int index, String prefix, String suffix) {
        // No separator is inserted, so the assessments directory string is expected to end with
        // one. For example, directory "/data/assess/", prefix "$", name "18c2a" and suffix "wav"
        // give "/data/assess/$18c2a.wav".
        StringBuilder buffer = new StringBuilder();
        buffer.append(context.getPathConfig().getAssessmentsDir());
        buffer.append(prefix);
        buffer.append(recordingNames[index]);
        buffer.append('.');
        buffer.append(suffix);
        return buffer.toString();
    }

    /**
     * This returns the full path of the specified recording without a prefix
     * and with the prescribed suffix.
     * @param suffix on the file name.
     * @return the longer formatted file name.
     */
    private String recordingFileName(int index, String suffix) {
        // With an empty suffix the result ends in a bare dot, as used for the "Playlist Selection
        // File" stat.
        return recordingPath(index, "", suffix);
    }

    /**
     * This method parses the hexadecimal timestamp at the start of a recording name.
     *
     * @return the time in milliseconds.
     */
    private long parseTimestamp(String timestamp) {
        // Example: "$1a2b.x" has start 1 and the dot at 5, so "1a2b" is parsed in base 16 to 6699
        // milliseconds. A name whose dot is missing or at index 0 is parsed whole, and any non-hex
        // character throws NumberFormatException, which loadRecordings catches.
        int start = 0;

        int offset = timestamp.indexOf('.');
        if (timestamp.startsWith("$")) {
            start = 1;
        }

        if (offset > 0) {
            timestamp = timestamp.substring(start, offset);
        }
        long value = Long.parseLong(timestamp, 16);
        return value;
    }

    /**
     * This method enumerates the recording directory and sorts the
     * file names in reverse-alphabetical order
     */
    private void loadRecordings() {
        Vector wavelist = new Vector();
        // Lists every file in the assessments directory; the filter below keeps only audio for the
        // current student.
        String[] filenames = FileUtil.listFiles(context.getPathConfig().getAssessmentsDir());

        String suffix;
        // With no selected song any ".wav" file matches; otherwise the suffix carries the
        // sanitized student id, or the name when the id is empty. Example: id "ab12" gives
        // ".ab12.wav".
        StudentProfile currentStudent = playlist.getSelectedSong();
        if (currentStudent == null) {
            suffix = ".wav";
        } else if (currentStudent.getStudentId().length() > 0) {
            suffix = '.' + FileUtil.sanitizeFileName(currentStudent.getStudentId()) + ".wav";
        } else {
            suffix = '.' + FileUtil.sanitizeFileName(currentStudent.getName()) + ".wav";
        }

        // Collect all full-session audio files
        for (int i = 0; i < filenames.length; i++) {
            if (FileUtil.endsWithSuffix(filenames[i], suffix)) {
                wavelist.addElement(filenames[i]);
            }
        }

        // For each audio clip, convert the file name into a short name
        recordingNames = new String[wavelist.size()];
        // Short names are derived by FileUtil.displayName, and these names, with "$" when kept,
        // are what recordingPath joins back into file paths.
        for (int i = 0; i < wavelist.size(); i++) {
            String clip = (String) wavelist.elementAt(i);
            recordingNames[i] = FileUtil.displayName(clip);
        }
        // Exchange sort that swaps whenever an earlier name is smaller ignoring case, which leaves
        // the array in descending order. Among hex names of equal length the newest comes first,
        // and since '$' sorts below digits and letters, kept recordings fall after unkept ones.
        for (int i = 0; i < recordingNames.length; i++) {
            for (int j = i + 1; j < recordingNames.length; j++) {
                if (recordingNames[i].compareToIgnoreCase(recordingNames[j]) < 0) {
                    String note = recordingNames[i];
                    recordingNames[i] = recordingNames[j];
                    recordingNames[j] = note;
                }
            }
        }

        // Create a listing of the audio clips' formatted timestamps
        String[] displayNames = new String[recordingNames.length];
        // Produces list text such as "Tue, Mar 05 at 02:30 PM" from the parsed millisecond time.
        SimpleDateFormat displayFormat = new SimpleDateFormat("EEE, MMM dd 'at' hh:mm a");
        // wavelist.size() equals recordingNames.length, so each sorted name gets one display
        // string at the same index.
        for (int i = 0; i < wavelist.size(); i++) {
            String timestamp = recordingNames[i];
            String displayName = null;
            try {
                long value = parseTimestamp(timestamp);
                Date creationTime = new Date(value);
                displayName = displayFormat.format(creationTime);
            } catch (Exception exception) {
                displayName = FileUtil.displayName(timestamp);
            }

            displayNames[i] = displayName;
        }

        // The renderer is installed after the data because it reads recordingNames by row; both
        // were just rebuilt in step.
        recordingList.setListData(displayNames);
        recordingList.setCellRenderer(new RecordingCellRenderer());
    }

    private Border rightPadBorder;

    /**
     * This method displays an assessment file if one can be retrieved for the current
     * recording and displays it in the assessment area.
     */
    private void showAssessment() {
        // Pull out the assessment and show it
        int selection = recordingList.getSelectedIndex();
        // A missing or unreadable .dat file throws and falls to the catch, which shows a fallback
        // message instead.
        try {
            Assessment assessmentFile = Assessment.load(recordingFileName(selection, "dat"));
            String[] strategies = assessmentFile.getTags();
            // Builds the title line, then grade and tempo as a rounded percentage (tempo 0.85
            // shows "85%"), then the tags separated by four spaces.
            StringBuffer buffer = new StringBuffer(assessmentFile.title + '\n');
            buffer.append("Grade: " + assessmentFile.grade + "    Tempo: " + Math.round(assessmentFile.tempo * 100) + "%" + '\n');
            for (int i = 0; i < strategies.length; i++) {
                buffer.append(strategies[i] + "    ");
            }
            assessmentText.setText(buffer.toString());
            // Stores the lesson name and title under "Playlist Selection Title"; the catch stores
            // the list's display string under the same key.
            context.getSessionStats().putString("Playlist Selection Title", assessmentFile.lesson.getName() + ": " + assessmentFile.title);
        } catch (Exception exception) {
            context.getSessionStats().putString("Playlist Selection Title", (String) recordingList.getSelectedValue());
            assessmentText.setText("No assessment information found for this recording.");
        }

        // Show the image -- if there is one
        Image image = SwingUtils.loadImage(parentFrame, recordingFileName(selection, "png"));
        imageLabel.setIcon(new ImageIcon(image));
    }

    //This custom renderer marks kept recordings in black and others in red
    class RecordingCellRenderer extends JLabel implements ListCellRenderer {
        //Renderer returns a component for each item to be displayed

        public Component getListCellRendererComponent(
                JList objectList, // the list we're painting
                Object algorithm, // the value of list[row]
                int row,          // row of the specified value
                boolean active,   // is the specified row cell selected
                boolean focus)    // does this cell have focus
        {
            // The value is the formatted date string from loadRecordings, while keep status comes
            // from recordingNames at the same row.
            String label = algorithm.toString();
            if (recordingNames[row].startsWith("$")) {
                setText(" Recording on " + label + " (keeping)");
            } else {
                setText(" Recent recording on " + label + " (not keeping)");
            }

            //Set the appropriate colors when selected
            if (active) {
                setBackground(objectList.getSelectionBackground());
                setForeground(objectList.getSelectionForeground());
            } else {
                setBackground(objectList.getBackground());
                setForeground(objectList.getForeground());
            }

            // This overrides the selection foreground, so text color marks keep status even on the
            // selected row; only the background shows selection.
            if (recordingNames[row].startsWith("$")) {
                setForeground(Color.black);
            } else {
                setForeground(Color.red);
            }

            //Set other attributes of this component and return it
            setOpaque(true);
            // Copies the list's enabled state and font so each row matches the list.
            setEnabled(objectList.isEnabled());
            setFont(objectList.getFont());

            return this;
        }
    }

    /**
     * This method updates the buttons and the assessment area for the
     * current selection.
     */
    private void updateButtons() {
        // With nothing selected every button is disabled, Play and Stop included, and no stats or
        // assessment are updated.
        int selection = recordingList.getSelectedIndex();
        if (selection == -1) {
            firstButton.setEnabled(false);
            secondButton.setEnabled(false);
            thirdButton.setEnabled(false);
            stopButton.setEnabled(false);
            playButton.setEnabled(false);
            deleteButton.setEnabled(false);
            keepButton.setEnabled(false);
            return;
        }

        // Only recordings that are not kept yet can be kept
        keepButton.setEnabled(!recordingNames[selection].startsWith("$"));
        warningText.setVisible(keepButton.isEnabled());

        // Stats keys hold the selected path and display string; restoreSelection later reads "Last
        // Playlist Selection" to reselect the same row.
        context.getSessionStats().putString("Playlist Selection File", recordingFileName(selection, ""));
        context.getSessionStats().putString("Last Playlist Selection", (String) recordingList.getSelectedValue());
        showAssessment();

        // Update the button states
        firstButton.setEnabled(true);
        secondButton.setEnabled(true);
        thirdButton.setEnabled(true);
        deleteButton.setEnabled(true);
        // If a clip is playing, clicking Stop halts it and the STOPPED event re-enables Play
        // through onPlaybackEvent; otherwise Play is enabled here directly.
        if (stopButton.isEnabled()) {
            stopButton.doClick();
        } else {
            playButton.setEnabled(true);
        }

        // Add the event to the log
        if (!initializing) {
            context.logMessage("MOUSE_CLICK");
        }
    }

    void onSelectionChanged(ListSelectionEvent e) {
        // Events fired while the selection is still moving are skipped, so updateButtons runs once
        // per settled selection.
        if (e.getValueIsAdjusting()) {
            return;
        }

        updateButtons();
    }

    /**
     * This method applies the specified skin to the dialog box's visual components.
     */
    public void applyTheme(SkinDecorator decorator) {
        // Gives the title the decorator's stage font at size 22 and the image area its stage
        // background.
        decorator.applyStageFont(titleLabel, 22);
        imageScroll.setBackground(decorator.stageBackground);
    }

    //Invoke when a key has been pressed
    void onKeyPressed(KeyEvent e) {
        // Enter goes through the Play button, taking the same path as a click on it.
        if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            playButton.doClick();
        }
    }

    //Invoke when a mouse button has been clicked on a component
    void onMouseClicked(MouseEvent e) {
        // A double-click plays through the Play button, the same path as Enter.
        if (e.getClickCount() == 2) {
            playButton.doClick();
        }
    }

    /**
     * This method plays the selected recording.
     *
     * @param e describing the action.
     */
    void onPlay(ActionEvent e) {
        // Returns quietly when nothing is selected.
        int selection = recordingList.getSelectedIndex();
        if (selection == -1) {
            return;
        }
        SessionLog player = context.getSessionLog();
        try {
            // Loads the selected .wav into the session log, starts it, then applies the slider
            // value so the clip plays at the current volume. Any failure is broadcast through the
            // context with the exception message.
            player.load(recordingFileName(selection, "wav"));
            player.play();
            onVolumeChanged(null);
        } catch (Exception exception) {
            context.broadcastText("Problem playing recording.\n" + exception.getMessage());
        }
    }

    /**
     * This method is invoked to stop playback immediately.
     *
     * @param e describing the action.
     */
    void onStop(ActionEvent e) {
        // Button states are not changed here; they follow from the STOPPED event handled by
        // onPlaybackEvent.
        context.getSessionLog().stop();
    }

    /**
     * This method installs the listener on up to three option buttons and shows them.
     * Each option is given as "label:command".
     *
     * @param firstOption label and command of the first button.
     */
    public void setOptionButtons(ActionListener listener, String firstOption, String secondOption, String thirdOption) {
        // Each option must contain a colon: "Retry:redo" gives text "Retry" and command "redo",
        // while a missing colon makes substring throw. The buttons are shown here but stay
        // disabled until updateButtons sees a selection.
        if (firstOption != null) {
            firstButton.addActionListener(listener);
            firstButton.setVisible(true);
            int colon = firstOption.indexOf(':');
            firstButton.setText(firstOption.substring(0, colon));
            firstButton.setActionCommand(firstOption.substring(colon + 1));
        }
        if (secondOption != null) {
            secondButton.addActionListener(listener);
            secondButton.setVisible(true);
            int colon = secondOption.indexOf(':');
            secondButton.setText(secondOption.substring(0, colon));
            secondButton.setActionCommand(secondOption.substring(colon + 1));
        }
        if (thirdOption != null) {
            thirdButton.addActionListener(listener);
            thirdButton.setVisible(true);
            int colon = thirdOption.indexOf(':');
            thirdButton.setText(thirdOption.substring(0, colon));
            thirdButton.setActionCommand(thirdOption.substring(colon + 1));
        }
    }

    /**
     * This method reselects the previously made selection -- if there was one.
     */
    public synchronized void restoreSelection() {
        // The stored value is a display string, so it is matched against the list entries rather
        // than against file names.
        String selection = context.getSessionStats().getString("Last Playlist Selection");
        if (selection != null) {
            recordingList.setSelectedValue(selection, true);
        } else {
            // If there isn't one, then select the first one in the list
            if (recordingNames.length > 0) {
                recordingList.setSelectedIndex(0);
            }
        }

        // Start logging user interface events
        initializing = false;
    }

    /**
     * This method stops any playback.
     */
    public synchronized void stopPlayback() {
        // Stops the shared session log; the Play and Stop buttons then follow from the STOPPED
        // event.
        context.getSessionLog().stop();
    }

    //Invoke when the volume slider has been moved
    void onVolumeChanged(final ChangeEvent e) {
        // The slider uses JSlider defaults, 0 to 100 starting at 50, and its value is passed
        // straight to the session log. The event is ignored, which is why onPlay can pass null.
        context.getSessionLog().setVolume(volumeSlider.getValue());
    }

    /**
     * This method changes the name of the selected recording so that it is
     * not considered for deletion.
     *
     * @param e describing the action.
     */
    void onKeep(ActionEvent e) {
        // Move the WAV file
        int selection = recordingList.getSelectedIndex();
        // Each of the three files is renamed from name.ext to $name.ext in the same directory, for
        // example "18c2a.wav" to "$18c2a.wav", which marks it as kept.
        File destinationFile = new File(recordingPath(selection, "$", "wav"));
        File sourceFile = new File(recordingFileName(selection, "wav"));
        sourceFile.renameTo(destinationFile);

        // Move the PNG file
        destinationFile = new File(recordingPath(selection, "$", "png"));
        sourceFile = new File(recordingFileName(selection, "png"));
        sourceFile.renameTo(destinationFile);

        // Move the DAT file
        destinationFile = new File(recordingPath(selection, "$", "dat"));
        sourceFile = new File(recordingFileName(selection, "dat"));
        sourceFile.renameTo(destinationFile);

        // Reload the list
        loadRecordings();
        recordingList.setSelectedIndex(0);
    }

    /**
     * This method deletes the selected recording.
     *
     * @param e describing the action.
     */
    void onDelete(ActionEvent e) {
        // Nothing is deleted unless the user answers Yes.
        int choice = JOptionPane.showConfirmDialog(parentFrame,
                "Okay to delete recording on " + (String) recordingList.getSelectedValue(), "Delete Confirmation", JOptionPane.YES_NO_OPTION);
        if (choice != JOptionPane.YES_OPTION) {
            return;
        }

        // Delete all three files
        int selection = recordingList.getSelectedIndex();
        File file = new File(recordingFileName(selection, "wav"));
        file.delete();
        file = new File(recordingFileName(selection, "dat"));
        file.delete();
        file = new File(recordingFileName(selection, "png"));
        file.delete();

        // Reload the list
        loadRecordings();
        // The guard avoids selecting a row when the last recording was deleted, which leaves the
        // buttons disabled.
        if (recordingNames.length > 0) {
            recordingList.setSelectedIndex(0);
        }
    }
}
