/*
 * Presents playback controls for a DrillFile model and turns user changes into ActionEvents for
 * one listener. The full constructor caches skin icons, builds the components, derives markers
 * from the model's visible tracks and sizes the sliders before attaching the listener, so setup
 * changes go unreported. Sliders, marker selectors and option toggles report through fireAction
 * with fixed commands, while transport and audio buttons pass their own events straight through.
 * Programmatic moves raise the shared adjusting counter, which silences fireAction, and the host's
 * playing state decides whether the start selector follows the count.
 */
package ipas.dpad;

import app.cast.DrillFile;
import app.cast.PointList;

import ipas.licensing.AnalyzerSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;

import app.gauge.ComboBoxField;
import app.gauge.GradientToggleButton;
import ipas.licensing.SkinDecorator;
import ui.layout.AlignedLayout;
import ui.layout.FormLayout;

/**
 * Holds every child component and layout as a field created at construction, so initComponents
 * only configures and assembles them; markers, model, host and listener stay unset when the
 * frame-only constructor is used.
 */
public class PlaybackPanel extends JPanel {
    /**
     * Counts nested programmatic updates rather than flagging them: setCount raises it to 1, the
     * slider change re-enters onCountChanged, which raises it to 2 while syncing the start
     * selector, drops back to 1, and the countSlider event is then dropped by fireAction before
     * setCount returns it to 0.
     */
    private int adjusting = 0;  //< adjustment stack counter
    /**
     * Built once by loadMarkers from the same list given to both selectors, so a selector index is
     * a marker index; it always holds at least one entry.
     */
    private Marker[] markers;   //< markers available for the range selection
    /**
     * Supplies the tracks, the page count that bounds the count slider and the stop sample, and
     * the sync source that gates the audio toggle.
     */
    private DrillFile model;    //< model

    private CounterPanel display = new CounterPanel();
    private AlignedLayout mainLayout = new AlignedLayout();
    private JPanel controlPanel = new JPanel();
    private ComboBoxField stopSpinner = new ComboBoxField();
    private ComboBoxField startSpinner = new ComboBoxField();
    private JPanel rangePanel = new JPanel();
    private JSlider countSlider = new JSlider();
    private JPanel displayRow = new JPanel();
    private BorderLayout rangeLayout = new BorderLayout();
    private AlignedLayout controlLayout = new AlignedLayout();
    private JPanel startPanel = new JPanel();
    private JLabel startLabel = new JLabel();
    private FormLayout startLayout = new FormLayout();
    private JPanel stopPanel = new JPanel();
    private JLabel stopLabel = new JLabel();
    private FormLayout stopLayout = new FormLayout();
    private JPanel transportPanel = new JPanel();
    private GradientToggleButton playButton = new GradientToggleButton();
    private GradientToggleButton pauseButton = new GradientToggleButton();
    private GradientToggleButton stopButton = new GradientToggleButton();
    private ButtonGroup buttonGroup = new ButtonGroup();
    private JPanel trackPanel = new JPanel();
    private GradientToggleButton audioToggle = new GradientToggleButton();
    private JPanel countPanel = new JPanel();
    private JLabel countTitle = new JLabel();
    private JLabel countLabel = new JLabel();
    private JPanel countSpacer = new JPanel();
    private FormLayout countLayout = new FormLayout();
    private JLabel startValue = new JLabel();
    private JLabel stopValue = new JLabel();
    private AlignedLayout rowLayout = new AlignedLayout();
    private FlowLayout rowFlow = new FlowLayout();
    private GridLayout repeatGrid = new GridLayout();
    private GradientToggleButton repeatToggle = new GradientToggleButton();
    /**
     * Five-pixel bottom gap under the count slider row.
     */
    private Border emptyBorder = BorderFactory.createEmptyBorder(0,0,5,0);
    private GradientToggleButton rangeToggle = new GradientToggleButton();
    private JPanel displayPanel = new JPanel();
    private BorderLayout displayLayout = new BorderLayout();
    private JPanel mainPanel = new JPanel();
    private AlignedLayout mainCardLayout = new AlignedLayout();
    /**
     * Etched outline plus three pixels of inner padding on the left, bottom and right of the
     * start/stop block.
     */
    private Border etchedBorder = 
        BorderFactory.createCompoundBorder(
            BorderFactory.createEtchedBorder(Color.white, new Color(156, 156, 158)),
            BorderFactory.createEmptyBorder(0,3,3,3));
    private JPanel helpPanel = new JPanel();
    private JLabel helpLabel = new JLabel();
    private BorderLayout helpLayout = new BorderLayout();
    private GradientToggleButton textToggle = new GradientToggleButton();
    private GradientToggleButton propsToggle = new GradientToggleButton();
    private GradientToggleButton labelsToggle = new GradientToggleButton();
    private JPanel togglePanel = new JPanel();
    private GridLayout toggleGrid = new GridLayout();
    private JSlider zoomSlider = new JSlider();
    private BorderLayout trackLayout = new BorderLayout();
    private JPanel zoomPanel = new JPanel();
    private BorderLayout zoomLayout = new BorderLayout();
    private JLabel zoomLabel = new JLabel();
    private GridLayout buttonGrid = new GridLayout();

    /**
     * Consulted only for isPlaying, to keep the start selector still while playback runs.
     */
    private PlaybackHost host;  //< owner
    /**
     * Stays null until near the end of the full constructor; fireAction drops events while it is
     * null.
     */
    private ActionListener listener; //< event listener
    private Border panelBorder = BorderFactory.createEmptyBorder(0, 5, 0, 0);
    private ImageIcon playIcon;
    private ImageIcon pauseIcon;
    private ImageIcon stopIcon;
    private ImageIcon soundIcon;
    private ImageIcon loopIcon;
    private ImageIcon continuousIcon;
    private ImageIcon allIcon;
    private ImageIcon labelIcon;
    private ImageIcon propsIcon;
    private ImageIcon textIcon;
    private ImageIcon rangeIcon;
    private ImageIcon noLabelIcon;
    private ImageIcon noPropsIcon;
    private ImageIcon noTextIcon;
    private ImageIcon soundOffIcon;
    private ImageIcon zoomIcon;


    /**
     * Constructor that only builds the components; the frame is not used
     * @param frame owner frame
     */
    public PlaybackPanel(Frame frame) {

        // Without a model, host or skin path only the bare components are built: the icon fields
        // are still null when initComponents reads them, and no markers or slider ranges are set.
        try {
            // build the swing components
            initComponents();
        }
        catch (Exception e) {
            // Construction failures are printed and swallowed, so a partly built panel can still
            // reach the caller.
            e.printStackTrace();
        }
    }

    /**
     * Playback control panel constructor based on the specified model
     * @param session session providing the resource path
     * @param model model
     * @param host the host for this panel
     * @param listener callback handler
     */
    public PlaybackPanel(AnalyzerSession session, DrillFile model, PlaybackHost host, ActionListener listener) {

        // Order matters here: initComponents reads the icon fields, and initSliders can move the
        // count slider, whose handler reads markers and host, so icons, model, host and markers
        // must all be in place first.
        try {
            // active model
            this.model = model;
            this.host = host;

            // cache commonly used icons
            playIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() + "buttonPlay.gif");
            // Each icon path is the skin's base path joined with a file name; ImageIcon does not
            // throw for a missing file, the icon just has no image.
            pauseIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() + "buttonPause.gif");
            stopIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() + "buttonStop.gif");
            soundIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() + "buttonSound.gif");
            loopIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() + "buttonLoop.gif");
            continuousIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() + "buttonContinuous.gif");
            allIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() + "buttonAll.gif");
            labelIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() + "buttonLabel.gif");
            propsIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() + "buttonProps.gif");
            textIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() + "buttonText.gif");
            rangeIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() + "buttonRange.gif");
            noLabelIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() + "buttonNoLabel.gif");
            noPropsIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() + "buttonNoProps.gif");
            noTextIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() + "buttonNoText.gif");
            soundOffIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() + "buttonSoundOff.gif");
            zoomIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() + "zoomTool.gif");
            
            // build the swing components
            initComponents();

            // size the counter display panel
            displayPanel.setPreferredSize(CounterPanel.getPanelSize());

            // load the markers and initialise the sliders
            loadMarkers();
            // JSlider starts at value 50, so with 20 pages the new maximum of 19 pulls the value
            // down and fires onCountChanged; the listener is still null, so nothing is forwarded.
            initSliders();

            // enable the appropriate components
            this.listener = listener;
            // Runs after the listener is set, so the listener receives a 'range' event for the
            // initially unselected toggle and the selectors end up disabled.
            updateRangeEnabled();
            // Audio can be toggled only when the model's sync reports a source; its selected state
            // is left as built.
            audioToggle.setEnabled(model.getSync().hasSource());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Build and lay out the Swing components
     */
    private void initComponents() throws Exception {
        // set the main layout style
        setLayout(mainLayout);
        // The outer panel stacks the display row and the main panel with no gaps.
        mainLayout.setHgap(0);
        mainLayout.setVgap(0);
        controlPanel.setLayout(controlLayout);
        // Read-only selectors: a range end can only be one of the marker entries.
        stopSpinner.setEditable(false);
        stopSpinner.setFont(new java.awt.Font("Dialog", 0, 11));
        // Width is pinned to 55 pixels while the height may stretch.
        stopSpinner.setMaximumSize(new Dimension(55, 32767));
        stopSpinner.setPreferredSize(new Dimension(55, 20));
        stopSpinner.setRequestFocusEnabled(false);
        stopSpinner.setVerifyInputWhenFocusTarget(false);
        // Selection changes on either selector go to the range handlers, which keep the stop
        // marker at or after the start marker.
        stopSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                onStopChanged(e);
            }
        });
        startSpinner.setEditable(false);
        startSpinner.setFont(new java.awt.Font("Dialog", 0, 11));
        startSpinner.setMaximumSize(new Dimension(55, 32767));
        startSpinner.setPreferredSize(new Dimension(55, 20));
        startSpinner.setRequestFocusEnabled(false);
        startSpinner.setVerifyInputWhenFocusTarget(false);
        startSpinner.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                onStartChanged(e);
            }
        });
        rangePanel.setLayout(rangeLayout);

        // default background
        this.setBackground(Color.green);

        // set border to have a 5 pixel left margin
        setBorder(panelBorder);
        controlPanel.setBorder(etchedBorder);
        controlPanel.setOpaque(false);
        startLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        startLabel.setMaximumSize(new Dimension(30, 15));
        startLabel.setPreferredSize(new Dimension(30, 15));
        startLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        startLabel.setText("Start ");
        startPanel.setLayout(startLayout);
        stopLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        stopLabel.setMaximumSize(new Dimension(30, 15));
        stopLabel.setPreferredSize(new Dimension(30, 15));
        stopLabel.setHorizontalAlignment(SwingConstants.RIGHT);
        stopLabel.setText("Stop ");
        stopPanel.setLayout(stopLayout);
        countSlider.setFont(new java.awt.Font("Dialog", 0, 11));
        countSlider.setOpaque(false);
        countSlider.setRequestFocusEnabled(false);
        // Every value change, including those made through setCount and moveBy, reaches
        // onCountChanged; only the forwarding is suppressed for those.
        countSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                onCountChanged(e);
            }
        });
        playButton.setFont(new java.awt.Font("Dialog", 0, 10));
        playButton.setIcon(playIcon);
        playButton.setMaximumSize(new Dimension(100, 40));
        playButton.setPressedIcon(playIcon);
        playButton.setSelectedIcon(playIcon);
        playButton.setText("play");
        // Transport buttons forward their raw events, whose command defaults to the button text
        // ('play', 'pause', 'stop') because no action command is set.
        playButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onTransportAction(e);
            }
        });
        pauseButton.setFont(new java.awt.Font("Dialog", 0, 10));
        pauseButton.setIcon(pauseIcon);
        pauseButton.setPressedIcon(pauseIcon);
        pauseButton.setSelectedIcon(pauseIcon);
        pauseButton.setText("pause");
        pauseButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onTransportAction(e);
            }
        });
        stopButton.setFont(new java.awt.Font("Dialog", 0, 10));
        stopButton.setIcon(stopIcon);
        stopButton.setPressedIcon(stopIcon);
        // Stop starts selected, so the grouped transport buttons begin in the stopped state.
        stopButton.setSelected(true);
        stopButton.setSelectedIcon(stopIcon);
        stopButton.setText("stop");
        stopButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onTransportAction(e);
            }
        });
        audioToggle.setFont(new java.awt.Font("Dialog", 0, 10));
        // Two-state toggles show the 'off' icon when deselected and the 'on' icon when pressed or
        // selected; repeat, text, props and labels follow the same pattern below.
        audioToggle.setIcon(soundOffIcon);
        audioToggle.setPressedIcon(soundIcon);
        audioToggle.setSelected(true);
        audioToggle.setSelectedIcon(soundIcon);
        audioToggle.setText("audio");
        // Audio is handled as a transport event, so it reaches the listener directly, even inside
        // an adjusting section.
        audioToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onTransportAction(e);
            }
        });
        transportPanel.setLayout(buttonGrid);
        trackPanel.setLayout(trackLayout);
        countTitle.setFont(new java.awt.Font("Dialog", 0, 11));
        countTitle.setMaximumSize(new Dimension(55, 15));
        countTitle.setPreferredSize(new Dimension(55, 15));
        countTitle.setText("  Set #");
        countLabel.setFont(new java.awt.Font("Dialog", 0, 11));
        countLabel.setText("Count");
        countPanel.setLayout(countLayout);
        countSpacer.setMaximumSize(new Dimension(30, 32767));
        countSpacer.setOpaque(false);
        countSpacer.setPreferredSize(new Dimension(30, 10));
        startValue.setBackground(Color.black);
        startValue.setFont(new java.awt.Font("Monospaced", 0, 11));
        startValue.setForeground(Color.green);
        startValue.setBorder(BorderFactory.createLoweredBevelBorder());
        startValue.setOpaque(true);
        startValue.setText(" 000");
        stopValue.setBackground(Color.black);
        stopValue.setFont(new java.awt.Font("Monospaced", 0, 11));
        stopValue.setForeground(Color.green);
        stopValue.setBorder(BorderFactory.createLoweredBevelBorder());
        stopValue.setOpaque(true);
        stopValue.setText(" 000");
        displayRow.setLayout(rowFlow);
        controlLayout.setVgap(1);
        rowLayout.setVgap(0);
        rowLayout.setStretch(false);
        repeatGrid.setHgap(2);
        repeatGrid.setVgap(0);
        repeatToggle.setFont(new java.awt.Font("Dialog", 0, 10));
        repeatToggle.setIcon(continuousIcon);
        repeatToggle.setMaximumSize(new Dimension(30, 22));
        repeatToggle.setMinimumSize(new Dimension(30, 22));
        repeatToggle.setPressedIcon(loopIcon);
        // Repeat has no listener; its state is only read through isRepeatSelected.
        repeatToggle.setSelected(true);
        repeatToggle.setSelectedIcon(loopIcon);
        repeatToggle.setText("repeat");
        rangePanel.setBorder(emptyBorder);
        rangePanel.setOpaque(false);
        rangeToggle.setFont(new java.awt.Font("Dialog", 0, 10));
        rangeToggle.setIcon(allIcon);
        rangeToggle.setPressedIcon(rangeIcon);
        rangeToggle.setSelectedIcon(rangeIcon);
        rangeToggle.setText("range");
        // The range toggle's own event is not forwarded; updateRangeEnabled enables or disables
        // the range controls and then fires the 'range' command.
        rangeToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                updateRangeEnabled();
            }
        });
        displayRow.setOpaque(false);
        transportPanel.setOpaque(false);
        trackPanel.setOpaque(false);
        trackPanel.setPreferredSize(new Dimension(10, 80));
        displayPanel.setLayout(displayLayout);
        mainPanel.setLayout(mainCardLayout);
        mainPanel.setBorder(BorderFactory.createRaisedBevelBorder());
        countPanel.setOpaque(false);
        startPanel.setOpaque(false);
        stopPanel.setOpaque(false);
        helpLabel.setHorizontalAlignment(SwingConstants.CENTER);
        helpLabel.setText("");
        helpPanel.setLayout(helpLayout);
        helpPanel.setOpaque(false);
        textToggle.setFont(new java.awt.Font("Dialog", 0, 10));
        textToggle.setIcon(noTextIcon);
        textToggle.setPressedIcon(textIcon);
        textToggle.setSelected(true);
        textToggle.setSelectedIcon(textIcon);
        textToggle.setText("text");
        // Display options go through onOptionAction, which re-fires the button text ('text',
        // 'props', 'labels') as the command.
        textToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOptionAction(e);
            }
        });
        propsToggle.setFont(new java.awt.Font("Dialog", 0, 10));
        propsToggle.setIcon(noPropsIcon);
        propsToggle.setPressedIcon(propsIcon);
        propsToggle.setSelected(true);
        propsToggle.setSelectedIcon(propsIcon);
        propsToggle.setText("props");
        propsToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOptionAction(e);
            }
        });
        labelsToggle.setFont(new java.awt.Font("Dialog", 0, 10));
        labelsToggle.setIcon(noLabelIcon);
        labelsToggle.setPressedIcon(labelIcon);
        labelsToggle.setSelected(true);
        labelsToggle.setSelectedIcon(labelIcon);
        labelsToggle.setText("labels");
        labelsToggle.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                onOptionAction(e);
            }
        });
        togglePanel.setLayout(toggleGrid);
        // Vertical zoom slider; its 0..10 range is set in initSliders.
        zoomSlider.setOrientation(SwingConstants.VERTICAL);
        zoomSlider.setOpaque(false);
        zoomSlider.setRequestFocusEnabled(false);
        zoomSlider.addChangeListener(new javax.swing.event.ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                onZoomChanged(e);
            }
        });
        // Two rows of three: range, audio and repeat on the first row, labels, text and props on
        // the second, following the add order below.
        toggleGrid.setColumns(3);
        toggleGrid.setRows(2);
        togglePanel.setOpaque(false);
        zoomPanel.setLayout(zoomLayout);
        zoomLabel.setIcon(zoomIcon);
        zoomLabel.setText("");
        zoomPanel.setOpaque(false);
        countPanel.add(countSpacer, null);
        countPanel.add(countTitle, null);
        countPanel.add(countLabel, null);
        controlPanel.add(countPanel, null);
        controlPanel.add(startPanel, null);
        controlPanel.add(stopPanel, null);
        stopPanel.add(stopLabel, null);
        stopPanel.add(stopSpinner, null);
        stopPanel.add(stopValue, null);
        startPanel.add(startLabel, null);
        startPanel.add(startSpinner, null);
        startPanel.add(startValue, null);
        togglePanel.add(rangeToggle, null);
        togglePanel.add(audioToggle, null);
        togglePanel.add(repeatToggle, null);
        togglePanel.add(labelsToggle, null);
        togglePanel.add(textToggle, null);
        togglePanel.add(propsToggle, null);
        transportPanel.add(playButton, null);
        transportPanel.add(pauseButton, null);
        transportPanel.add(stopButton, null);
        // Grouping makes play, pause and stop mutually exclusive; the other toggles stay
        // independent.
        buttonGroup.add(playButton);
        buttonGroup.add(pauseButton);
        buttonGroup.add(stopButton);
        displayRow.add(displayPanel, null);
        rangePanel.add(countSlider, BorderLayout.CENTER);
        displayPanel.add(display, BorderLayout.CENTER);
        // Main panel children are added in this order: transport buttons, count slider, start/stop
        // block, toggles with zoom, then the help label.
        mainPanel.add(transportPanel, null);
        mainPanel.add(rangePanel, null);
        mainPanel.add(controlPanel, null);
        mainPanel.add(trackPanel, null);
        mainPanel.add(helpPanel, null);
        add(displayRow, null);
        add(mainPanel, null);
        helpPanel.add(helpLabel, java.awt.BorderLayout.CENTER);
        trackPanel.add(togglePanel, java.awt.BorderLayout.CENTER);
        trackPanel.add(zoomPanel, java.awt.BorderLayout.EAST);
        zoomPanel.add(zoomSlider, java.awt.BorderLayout.CENTER);
        zoomPanel.add(zoomLabel, java.awt.BorderLayout.SOUTH);
    }

    /**
     * Collect all of the markers for the current model
     */
    private void loadMarkers() {
        // One marker per visible track item, labelled by the track and placed at that item's
        // position; an empty track gives the single marker '1' at sample 0, so the array is never
        // empty and indexing entry 0 is always valid.
        Vector values = new Vector();
        PointList track = model.getTracks();
        int size = track.visibleSize();

        // if nothing was defined then establish a default range
        if (size == 0)
            values.addElement(new Marker("1", 0));

        // otherwise extract the data from the track
        else
            for (int index = 0;index < size; index++) {

                // add a marker for each track item
                values.addElement((new Marker(track.labelAt(index, true), 
                    track.itemAt(index).position)));
            }

        // assign the array of markers
        markers = new Marker[values.size()];
        values.copyInto(markers);

        // assign the list to the combo boxes
        startSpinner.setItems(values);
        // Both selectors share this vector, so a selector index maps directly onto markers;
        // selecting entry 0 next may run onStartChanged, which points stop at entry 1, with
        // nothing forwarded because the listener is not yet set.
        stopSpinner.setItems(values);

        // select the first marker and disable both selectors
        startSpinner.setSelectedIndex(0);
        // Both start disabled; updateRangeEnabled later sets them from the range toggle.
        startSpinner.setEnabled(false);
        stopSpinner.setEnabled(false);
    }

    /**
     * Adjust the initial count slider states based on the model
     */
    private void initSliders() {
        countSlider.setMinimum(0);
        // Count positions run 0..pageCount - 1, so 120 pages give a slider spanning 0..119.
        countSlider.setMaximum(model.pageCount() - 1);
        countSlider.setValue(0);

        zoomSlider.setMinimum(0);
        // Zoom steps 0..10, which getZoom scales by 1/12, so full zoom is about 0.83.
        zoomSlider.setMaximum(10);
        zoomSlider.setValue(0);
    }

    /**
     * Determine the marker index for the given count
     * @param count count
     * @return index in marker list
     */
    private int indexAt(int count) {

        // look for the index for which the marker is greater than the sample count
        for (int index = 0; index < markers.length; index++)
            if (markers[index].sample > count)
                return Math.max(0, index - 1);

        // default the count to the last index
        return markers.length - 1;
    }

    /**
     * Determine the sample of the marker at the given index, clamped to the marker list
     * @param index marker index
     * @return sample index
     */
    private int startOf(int index) {
        // Clamps before indexing, so stepping past either end lands on the first or last marker:
        // with three markers, index 1 plus 5 steps gives index 2.
        return markers[Math.max(0, Math.min(index, markers.length - 1))].sample;
    }

    /**
     * Forward an action event to the listener unless adjusting or no listener is set
     * @param component component
     * @param command command
     */
    private void fireAction(JComponent component, String command) {
        // Events raised inside an adjusting section, or before the listener is assigned, are
        // dropped rather than queued.
        if (( adjusting > 0 ) | ( listener == null ))
            return;
        // Each event carries the originating component as source, id 0 and the command string the
        // listener switches on.
        listener.actionPerformed(new ActionEvent(component, 0, command));
    }

    /**
     * Start range event handler
     * @param event change event
     */
    private void onStartChanged(ChangeEvent event) {
        // The selector index doubles as the marker index because both come from the same list.
        int index = startSpinner.getSelectedIndex();
        Marker marker = markers[index];

        // Shows the start sample right-justified in four characters, e.g. sample 42 as '  42'.
        startValue.setText(marker.paddedSample());
        // Proposes the next marker as stop, or the last one when start is last: with three
        // markers, start 0 gives stop 1 and start 2 gives stop 2. This runs even while adjusting,
        // so a count move that resyncs the start also resets the stop.
        stopSpinner.setSelectedIndex(Math.min(index+1, markers.length-1));
        // Fired after the stop selector is updated, so the listener sees both ends in place.
        fireAction(startSpinner, "startRange");
    }

    /**
     * Stop range event handler
     * @param event change event
     */
    private void onStopChanged(ChangeEvent event) {
        int index = stopSpinner.getSelectedIndex();
        int start = startSpinner.getSelectedIndex();

        // adjust stop to include start
        if (index < start) {
            index = start;
            // If re-selecting the clamped entry re-enters this handler, the second pass finds
            // index equal to start and does not reset again; e.g. start 2 with a chosen stop 0
            // leaves stop at 2.
            stopSpinner.setSelectedIndex(index);
        }
        
        // set the value
        Marker marker = markers[index];
        stopValue.setText(marker.paddedSample());
        // Fired after the readout update, so the displayed stop value already matches.
        fireAction(stopSpinner, "stopRange");
    }

    /**
     * Count change handler
     * @param event change event
     */
    private void onCountChanged(ChangeEvent event) {
        // indexAt returns the last marker whose sample is not above the count, assuming samples
        // ascend: with markers at 0, 40 and 90, a count of 55 gives index 1, 90 or more gives 2,
        // and a count below the first sample falls back to 0.
        int index = indexAt(countSlider.getValue());

        // The counter shows the raw count while the value text shows the label of the marker
        // containing it.
        display.setCount(countSlider.getValue());
        // Next, unless the host is playing, the start selector moves to this marker inside an
        // adjusting section, so any range events it triggers are not forwarded.
        display.setValueText(markers[index].getLabel());

        // enter adjusting
        adjusting++;

        // adjust the start selection
        if (!host.isPlaying() && startSpinner.getSelectedIndex() != index)
            startSpinner.setSelectedIndex(index);

        // restore original state
        adjusting--;

        // Forwarded only for user moves; setCount and moveBy hold adjusting above zero across the
        // slider update, so this call is dropped for them.
        fireAction(countSlider, "countSlider");

    }

    /**
     * Zoom change handler
     * @param event change event
     */
    private void onZoomChanged(ChangeEvent event) {

        // During a drag the listener gets 'zoomSlider' for each step and 'zoomSliderFinished' once
        // the knob is released; a change that is not part of a drag reports only the finished
        // command.
        if (zoomSlider.getValueIsAdjusting())
            fireAction(zoomSlider, "zoomSlider");
        else
            fireAction(zoomSlider, "zoomSliderFinished");
    }

    /**
     * Update the enabled state of the components based on the range toggle
     */
    private void updateRangeEnabled() {
        // Only the selectors and their labels follow the toggle; the start and stop value readouts
        // stay enabled.
        boolean selected = rangeToggle.isSelected();

        startSpinner.setEnabled(selected);
        stopSpinner.setEnabled(selected);
        countTitle.setEnabled(selected);
        countLabel.setEnabled(selected);
        startLabel.setEnabled(selected);
        stopLabel.setEnabled(selected);

        // Called from the full constructor after the listener is set and on every range toggle
        // click, so each reports 'range'.
        fireAction(rangeToggle, "range");
    }

    /**
     * Transport action handler
     * @param event action event
     */
    private void onTransportAction(ActionEvent event) {
        // The original event is passed on unchanged, bypassing fireAction, so the listener sees
        // the button as source and its text as command even while adjusting.
        listener.actionPerformed(event);
    }

    /**
     * Marker option handler
     * @param event action event
     */
    private void onOptionAction(ActionEvent event) {
        // Re-fires with the toggle as source and its command, but unlike transport events this
        // goes through fireAction and is dropped while adjusting.
        fireAction((JComponent) event.getSource(), event.getActionCommand());
    }

    /**
     * @accessor
     */
    public boolean labelsSelected() {
        return labelsToggle.isSelected();
    }

    /**
     * @accessor
     */
    public boolean textSelected() {
        return textToggle.isSelected();
    }

    /**
     * @accessor
     */
    public boolean propsSelected() {
        return propsToggle.isSelected();
    }

    /**
     * Simulate the action of the stop button
     */
    public void pressStop() {
        // doClick presses and releases the button and fires its action listeners, so the listener
        // is told exactly as for a user click and the group selects stop.
        stopButton.doClick();
    }

    /**
     * Simulate the action of the play button
     */
    public void pressPlay() {
        // Same path as pressStop, selecting play in the group.
        playButton.doClick();
    }

    /**
     * @accessor
     */
    public int getStartSample() {
        // With range off playback starts at sample 0; with it on, at the start marker's sample.
        return (rangeToggle.isSelected()) ? markers[startSpinner.getSelectedIndex()].sample : 0;
    }

    /**
     * @accessor
     */
    public int getStopSample() {
        // With range off the stop is pageCount, one past the slider's last position, so 120 pages
        // give 0 to 120; with range on it is the stop marker's sample.
        return (rangeToggle.isSelected()) ? markers[stopSpinner.getSelectedIndex()].sample : model.pageCount();
    }

    /**
     * @accessor
     */
    public boolean isRangeEnabled() {
        return rangeToggle.isSelected();
    }

    /**
     * @accessor
     */
    public boolean isRepeatSelected() {
        return repeatToggle.isSelected();
    }

    /**
     * @accessor
     */
    public boolean isAudioSelected() {
        return audioToggle.isSelected();
    }

    /**
     * @accessor
     */
    public boolean hasRange() {
        // Reads the same toggle as isRangeEnabled.
        return rangeToggle.isSelected();
    }

    /**
     * @accessor
     */
    public float getZoom() {
        // Slider steps are scaled by 1/12: value 6 gives 0.5 and the maximum 10 gives about 0.83.
        return zoomSlider.getValue() / 12.0f;
    }

    /**
     * @accessor
     */
    public boolean isZoomed() {
        // True for any zoom step above the slider's minimum of 0.
        return (zoomSlider.getValue() != 0)?true:false;
    }

    /**
     * @accessor
     */
    public void setAudioSelected(boolean selected) {
        // setSelected changes the state without firing an action event, so the listener is not
        // told.
        audioToggle.setSelected(selected);
    }

    /**
     * @accessor
     */
    public boolean isAdjusting() {
        // True while inside setCount, moveBy or the start resync in onCountChanged.
        return (adjusting > 0)?true:false;
    }

    /**
     * Move the count to the start of the marker the given number of steps
     * away from the selected start marker
     * @param steps number of markers to move
     */
    public void stepStart(int steps) {
        // Steps through markers, not counts: markers at 0, 40 and 90 with start 1 selected and
        // steps -1 move the count to 0; out-of-range steps clamp through startOf, and setCount
        // keeps the 'countSlider' event from being forwarded.
        setCount(startOf(startSpinner.getSelectedIndex() + steps));
    }

    /**
     * @accessor
     */
    public int getCount() {
        return countSlider.getValue();
    }

    /**
     * Move the count by the given number of steps, clamped to the page range
     * @param steps number of counts to move
     * @param warning flash the display warning after moving
     */
    public void moveBy(int steps, boolean warning) {
        // Clamps to the slider's range: count 5, steps -10 and 100 pages give 0; count 98 with
        // steps 5 gives 99.
        int index = Math.min(model.pageCount() -1, Math.max(0, getCount() + steps));
        // No movement means no slider update and no warning flash, e.g. stepping back from 0.
        if (getCount() == index) return;

        // enter the adjusting section and set the count
        adjusting++;
        // The slider still runs onCountChanged, updating the display and possibly the start
        // selector, but its forwarding is suppressed.
        countSlider.setValue(index);

        // restore original state
        adjusting--;

        // The warning flashes only after an actual move.
        if (warning)
            display.flashWarning();
    }

    /**
     * @accessor
     */
    public void setCount(int count) {
        // Skips the adjusting section when the value is unchanged; other values reach the slider
        // unclamped, and JSlider's model clamps them into its range.
        if (getCount() == count) return;

        // enter the adjusting section and set the count
        adjusting++;
        countSlider.setValue(count);

        // restore original state
        adjusting--;
    }
    
    /**
     * Apply the UI theme to the current panel
     * @param parser skin settings
     */
    public void applyTheme(SkinDecorator parser) {
        // The panel background comes from the skin's colour scheme and replaces the green default
        // set while building.
        this.setBackground(parser.colorScheme);
        // The counter display loads its own background from the same skin.
        this.display.loadBackground(parser);
        // The main panel takes the stage background, and the help label then gets an icon from the
        // skin path in place of text.
        mainPanel.setBackground(parser.stageBackground);
        
        // update the help text
        helpLabel.setIcon(new ImageIcon(parser.getBaseSkinPath() + "arrows.help.png"));
    }

    /**
     * Inner class represents a marker and provides a formatted label
     */
    private class Marker {
        /**
         * Text shown in the counter display for counts within this marker.
         */
        private String label;
        /**
         * Position in count units; indexAt compares it with the slider value and startOf returns
         * it directly.
         */
        private int sample;

        /**
         * Constructs a new marker instance.
         * @param label label for the index
         * @param sample sample index
         */
        public Marker(String label, int sample) {
            this.label  = label;
            this.sample = sample;
        }

        /**
         * Answers the sample formatted as a right justified 4-character string
         * @return right justified sample
         */
        public String paddedSample() {
            // Pads with leading blanks to four characters: 7 becomes '   7'; values of four or
            // more digits, such as 12345, are returned as they are.
            String value = Integer.toString(sample);

            // pad right-justified with blanks
            for (int length = value.length(); length < 4; length++)
                value = (' ') + value;

            // answer the formatted value
            return value;
        }

        /**
         * @accessor
         */
        public String getLabel() {
            return label;
        }

        /**
         * Prefixes one blank to the label, so label '3' becomes ' 3'; unlike paddedSample, no
         * fixed width is enforced.
         */
        @Override
        public String toString() {
            String value = label;

            // pad value with blanks
            value = (' ') + value;

            // answer the formatted value
            return value;
        }
    }
}
