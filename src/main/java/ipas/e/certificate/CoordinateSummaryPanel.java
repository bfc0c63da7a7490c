package ipas.e.certificate;

import app.cast.Annotation;
import app.cast.DrillFile;
import app.cast.Performer;
import app.cast.PointList;
import app.cast.RouteStep;
import app.grid.PlotLayer;
import app.sports.model.YardLineFormatter;
import app.util.IniFile;
import ipas.licensing.AnalyzerSession;
import ui.layout.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.SystemColor;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.Border;

/**
 * The CoordinateSummaryPanel shows a performer's coordinates at the current set and at the
 * visible sets before and after it. A header names the drill, the performer, the set and its
 * count, and two content areas in the center hold further set content.
 */
public class CoordinateSummaryPanel extends JPanel {
    /**
     * These are null until the constructor loads them from the skin path.
     */
    private ImageIcon squareIcon, circleIcon, dotIcon;

    private DrillFile drill;
    private Annotation castMember;
    private PointList drillHolder;
    private IniFile performerTerms;

    // A UI container for a table showing a certain set's information.
    private StatusPanel firstSetPanel = new StatusPanel();
    private StatusPanel secondSetPanel = new StatusPanel();
    private StatusPanel thirdSetPanel = new StatusPanel();
    private StatusPanel[] setPanels = new StatusPanel[3];

    // The icons shown beside the previous, the current and the next set.
    private ImageIcon[] setIcons = new ImageIcon[]{squareIcon, circleIcon, dotIcon};

    // The previous visible set, the current set and the next visible set. The first or last
    // can be NULL if there is no such visible set.
    private RouteStep[] setDrillSets = new RouteStep[3];

    // The layout of this panel.
    private BorderLayout outerLayout = new BorderLayout();

    // Holds the two set content areas in the center of this panel.
    private JPanel setsContainer = new JPanel();
    private GridLayout setsGridLayout = new GridLayout();

    private JPanel leftSetsPanel = new JPanel();
    private JLabel coordinatesLabel = new JLabel();

    // The bottom area with the column headings and the three set panels.
    private AlignedLayout bottomLayout = new AlignedLayout();
    private JPanel bottomPanel = new JPanel();
    private JPanel rightSetsPanel = new JPanel();
    private BorderLayout rightSetsLayout = new BorderLayout();
    private BorderLayout leftSetsLayout = new BorderLayout();

    // The top area with the drill, performer, set and count labels.
    private JPanel topPanel = new JPanel();
    private JLabel countLabel = new JLabel();
    private JLabel setLabel = new JLabel();
    private AlignedLayout topLayout = new AlignedLayout();

    private Border bottomBorder = BorderFactory.createCompoundBorder(
            BorderFactory.createLineBorder(SystemColor.controlText, 2),
            BorderFactory.createEmptyBorder(5, 5, 5, 5));
    private Border setsContainerBorder = BorderFactory.createEmptyBorder(0, 0, 60, 0);
    private JPanel titleRowPanel = new JPanel();
    private BorderLayout titleRowLayout = new BorderLayout();
    private JPanel performerRowPanel = new JPanel();
    private JPanel drillRowPanel = new JPanel();
    private JLabel drillNameLabel = new JLabel();
    private JLabel performerLabel = new JLabel();
    private BorderLayout performerRowLayout = new BorderLayout();
    private BorderLayout drillRowLayout = new BorderLayout();

    /**
     * Construct an object of this class.
     *
     * @param session      The session that gives the path of the set icons.
     * @param drill        The drill whose coordinate information is to be displayed.
     * @param options      The options holding the printing terms.
     * @param cast         The cast member whose coordinates are shown.
     * @param currentIndex The set in the set listing that is currently open to view.
     */
    public CoordinateSummaryPanel(AnalyzerSession session, DrillFile drill, IniFile options,
                                  Annotation cast, int currentIndex) {
        super();

        try {
            // Widgets are built before any data is read. Any exception below is only printed,
            // which leaves the remaining fields unset.
            buildLayout();

            // Keep the data this panel shows and find the sets around the current one.
            this.drill = drill;
            this.performerTerms = options;
            this.castMember = cast;
            // currentIndex must be a valid index into this list; the current set is read from it
            // without a check.
            this.drillHolder = drill.getTracks();

            // Null when no visible set comes before the current one; its panel is then hidden in
            // fillSetPanel.
            setDrillSets[0] = previousSet(drillHolder, currentIndex);
            setDrillSets[1] = drillHolder.itemAt(currentIndex);
            setDrillSets[2] = nextSet(drillHolder, currentIndex);
            // Panel i shows set i: 0 previous, 1 current, 2 next.
            setPanels[0] = firstSetPanel;
            setPanels[1] = secondSetPanel;
            setPanels[2] = thirdSetPanel;

            squareIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() +
                    "DrillBookSquare.gif");
            circleIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() +
                    "DrillBookCircle.gif");
            dotIcon = new ImageIcon(session.getSkinDecorator().getBaseSkinPath() +
                    "DrillBookDot.gif");
            // Rebuilt here because the array made at field setup captured the icon fields while
            // they were still null.
            setIcons = new ImageIcon[]{squareIcon, circleIcon, dotIcon};

            // Needs setDrillSets[1] and the cast member set above, and both must be non-null.
            updateDrillLabels();
            updateMoveCountHeader();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Complete this user interface by building with code the widgets requested for use by this
     * object. The regions of this panel are:<ul> <li>The top panel, with the drill, performer,
     * set and count labels</li> <li>The sets container in the center, with two content
     * areas</li> <li>The bottom panel, with the column headings and the three set
     * panels</li> </ul>
     *
     * @throws Exception The error that caused the build attempt to fail.
     */
    void buildLayout() throws Exception {
        setLayout(outerLayout);

        setsContainer.setLayout(setsGridLayout);
        // Two rows in one column with 60 pixels between them, plus the 60-pixel empty border
        // below.
        setsGridLayout.setColumns(1);
        setsGridLayout.setRows(2);
        setsGridLayout.setVgap(60);
        setsContainer.setBackground(Color.white);
        setsContainer.setBorder(setsContainerBorder);
        setsContainer.setOpaque(false);
        coordinatesLabel.setFont(new Font("Dialog", Font.BOLD, 18));
        coordinatesLabel.setHorizontalAlignment(JLabel.LEFT);
        coordinatesLabel.setText("COORDINATES");
        bottomPanel.setLayout(bottomLayout);
        bottomLayout.setAlignment(1);
        bottomLayout.setHgap(0);
        topPanel.setLayout(topLayout);
        rightSetsPanel.setLayout(rightSetsLayout);
        leftSetsPanel.setLayout(leftSetsLayout);
        topLayout.setHgap(0);
        topLayout.setVgap(5);
        bottomPanel.setBorder(bottomBorder);
        bottomPanel.setOpaque(false);
        rightSetsPanel.setBorder(null);
        rightSetsPanel.setOpaque(false);
        leftSetsPanel.setBorder(BorderFactory.createLineBorder(Color.black));
        leftSetsPanel.setOpaque(false);
        topPanel.setOpaque(false);
        topPanel.setPreferredSize(new Dimension(10, 100));
        titleRowPanel.setLayout(titleRowLayout);
        performerRowPanel.setLayout(performerRowLayout);
        drillRowPanel.setLayout(drillRowLayout);
        titleRowPanel.setOpaque(false);
        drillRowPanel.setOpaque(false);
        performerRowPanel.setOpaque(false);
        // Added first, so rightSetsPanel is the upper row and leftSetsPanel the lower one.
        setsContainer.add(rightSetsPanel, null);
        setsContainer.add(leftSetsPanel, null);
        bottomPanel.add(titleRowPanel, null);
        bottomPanel.add(firstSetPanel, null);
        bottomPanel.add(secondSetPanel, null);
        bottomPanel.add(thirdSetPanel, null);
        topPanel.add(drillRowPanel, null);
        topPanel.add(performerRowPanel, null);
        titleRowPanel.add(coordinatesLabel, BorderLayout.CENTER);
        drillNameLabel.setFont(new Font("Dialog", Font.BOLD, 22));
        drillNameLabel.setText("Drill Name");
        performerLabel.setFont(new Font("Dialog", Font.BOLD, 22));
        performerLabel.setText("Performer");
        setLabel.setFont(new Font("Dialog", Font.BOLD, 22));
        setLabel.setPreferredSize(new Dimension(200, 26));
        setLabel.setHorizontalAlignment(JLabel.RIGHT);
        setLabel.setText("Set");
        countLabel.setFont(new Font("Dialog", Font.BOLD, 22));
        countLabel.setPreferredSize(new Dimension(200, 26));
        countLabel.setHorizontalAlignment(JLabel.RIGHT);
        countLabel.setText("Count");
        drillRowPanel.add(drillNameLabel, BorderLayout.CENTER);
        drillRowPanel.add(setLabel, BorderLayout.EAST);
        performerRowPanel.add(performerLabel, BorderLayout.CENTER);
        performerRowPanel.add(countLabel, BorderLayout.EAST);
        this.setBackground(Color.white);
        add(setsContainer, BorderLayout.CENTER);
        add(bottomPanel, BorderLayout.SOUTH);
        add(topPanel, BorderLayout.NORTH);

    }


    /**
     * Search backwards through the given sets until the beginning is passed or until a visible
     * set is found.
     *
     * @param theSets      The sets to search through.
     * @param currentFrame The set in the set listing that is currently open to view.
     * @return The previous visible set, or NULL if there is none.
     */
    private RouteStep previousSet(PointList theSets, int currentFrame) {
        // Steps back one index per call and returns null once it passes index 0, e.g. a current
        // index of 0 has no previous set.
        if (--currentFrame < 0) {
            return null;
        }

        if (!theSets.itemAt(currentFrame).visible) {
            return previousSet(theSets, currentFrame);
        }

        return theSets.itemAt(currentFrame);
    }


    /**
     * Search forwards through the given sets until the end is reached or until a visible set is
     * found.
     *
     * @param theSets      The sets to search through.
     * @param currentFrame The set in the set listing that is currently open to view.
     * @return The next visible set, or NULL if there is none.
     */
    private RouteStep nextSet(PointList theSets, int currentFrame) {
        // Bounded by size(), not by visible sets; null once the end of the list is passed.
        if (++currentFrame >= theSets.size()) {
            return null;
        }

        if (!theSets.itemAt(currentFrame).visible) {
            return nextSet(theSets, currentFrame);
        }

        return theSets.itemAt(currentFrame);
    }


    /**
     * Update the labels atop of this data panel with the current drill, performer and set.
     */
    private void updateDrillLabels() {
        // Put the drill information into the drill panel.
        StringBuffer drillNameBuffer = new StringBuffer();
        // Only an untitled drill gets the "File: " prefix; a titled drill shows its title alone.
        if (drill.isUntitled()) {
            drillNameBuffer.append("File: ");
        }
        drillNameBuffer.append(drill.getTitle());
        drillNameLabel.setText(drillNameBuffer.toString());

        // Put the performer information into the second row.
        StringBuffer performerBuffer = new StringBuffer("Performer: ");
        performerBuffer.append(castMember.getName());
        performerLabel.setText(performerBuffer.toString());

        // Label the current set.
        StringBuffer marchingOrderBuffer = new StringBuffer();
        marchingOrderBuffer.append("Set #");
        marchingOrderBuffer.append(drillHolder.labelAt(
                drillHolder.indexOf(setDrillSets[1]), true));
        RouteStep currentStep = setDrillSets[1];
        setLabel.setText(marchingOrderBuffer.toString());

        // Also update the step count to show more info.
        StringBuffer setBuffer = new StringBuffer("Count: ");
        setBuffer.append(currentStep.position);
        countLabel.setText(setBuffer.toString());
    }


    /**
     * Put the column headings, with the side names from the printing options, into the
     * coordinates label.
     */
    private void updateMoveCountHeader() {
        // Read the side names from the current options.
        String hStart, hEnd, vStart, vEnd;
        hStart = performerTerms.getValue("Printing", "LeftTerm", "Left");
        hEnd = performerTerms.getValue("Printing", "RightTerm", "Right");
        vStart = performerTerms.getValue("Printing", "TopTerm", "Visitor");
        vEnd = performerTerms.getValue("Printing", "BottomTerm", "Home");

        // Compute the strings for the xstart-xend distance and ystart-yend distance.
        String hDistance = hStart + '-' + hEnd;
        String vDistance = vStart + '-' + vEnd;

        // Pad the horizontal heading out to 66 characters.
        int gap = hDistance.length();
        // Pads to at least 66 characters so the vertical heading lines up, e.g. "Left-Right" (10)
        // gets 56 spaces. A longer heading is not cut, and the vertical heading then follows it
        // directly.
        while (gap < 66) {
            hDistance = hDistance + ' ';
            gap++;
        }

        // Then put the headings together and put them on the screen.
        coordinatesLabel.setText("   Set Move Count   " + hDistance + vDistance);
    }


    /**
     * Copy the side names and the coordinate resolution defined in the settings to the given
     * YardLineFormatter object.
     *
     * @param formatter The formatter to configure.
     */
    private void applyPrintTerms(YardLineFormatter formatter) {
        formatter.setTeamNames(
                performerTerms.getValue("Printing", "LeftTerm", "Left"),
                performerTerms.getValue("Printing", "RightTerm", "Right"),
                performerTerms.getValue("Printing", "TopTerm", "Visitor"),
                performerTerms.getValue("Printing", "BottomTerm", "Home"));
        formatter.parsePrecision(performerTerms.getValue("Printing", "CoordResolution", "quarter"));
    }


    /**
     * Find the count of the last visible set before the given set. Hidden sets are skipped;
     * if the first set is reached and is hidden, the count is 0.
     *
     * @param sourceDrillFile The drill that holds the sets.
     * @param currentTrack    The set whose preceding count is wanted.
     * @return The count of the preceding visible set.
     */
    private int previousSetCount(DrillFile sourceDrillFile, RouteStep currentTrack) {
        // Get a local handle to the set list.
        PointList tracks = sourceDrillFile.getTracks();

        // The index is clamped at 0, so the first set's preceding set is itself and its move is 0.
        int finder = Math.max(tracks.indexOf(currentTrack) - 1, 0);
        RouteStep previousTrack = tracks.itemAt(finder);

        // Skip hidden sets; a hidden first set counts as 0.
        if (!previousTrack.visible) {
            // A hidden first set counts as 0. E.g. with sets at counts 0 (visible), 8 (hidden) and
            // 16, the set at 16 skips 8, stops at 0 and moves 16.
            if (finder == 0) {
                return 0;
            }

            return previousSetCount(sourceDrillFile, previousTrack);
        }

        return previousTrack.position;
    }


    /**
     * Fill the set panel at the given index with the label, the moved counts, the count and the
     * performer's coordinates of its set. The panel is hidden when there is no such set.
     *
     * @param canvas The plot layer used to format the coordinates.
     * @param index  The index of the set panel: 0 previous, 1 current, 2 next.
     */
    private void fillSetPanel(PlotLayer canvas, int index) {
        // First, we only work if we need to.
        RouteStep currentItem = setDrillSets[index];
        if (currentItem == null) {
            // Once hidden, the panel is never made visible again by this class.
            setPanels[index].setVisible(false);
            return;
        }

        // A new formatter per panel picks up the current side names and resolution.
        YardLineFormatter formatter = new YardLineFormatter(canvas);
        applyPrintTerms(formatter);
        Performer student = drill.findItem(drill.getSelectedPage(),
                currentItem.position);

        String displayLabel = " " + drillHolder.labelAt(drillHolder.indexOf(currentItem), true);
        String displayEffort = Integer.toString(currentItem.position - previousSetCount(drill, currentItem));
        String displayPosition = Integer.toString(currentItem.position);
        // Kept, with an empty description, when the performer is not found on this set.
        String displayNotice = "Not performing on this set.";

        String displayDescription = "";
        if (student != null) {
            displayNotice = formatter.describeYardLine(student.position.x);
            displayDescription = formatter.describeStep(student.position.y);
        }

        // The icon index matches the panel: square previous, circle current, dot next.
        setPanels[index].setValues(setIcons[index], displayLabel, displayEffort, displayPosition,
                displayNotice, displayDescription);
    }


    /**
     * Fill the panels of the previous, the current and the next set.
     *
     * @param canvas The plot layer used to format the coordinates.
     */
    public void fillAllSets(PlotLayer canvas) {
        fillSetPanel(canvas, 0);
        fillSetPanel(canvas, 1);
        fillSetPanel(canvas, 2);
    }


    /**
     * Add the given report header to the sets container.
     *
     * @param headerContent The panel to put into the showing area.
     */
    public void addHeader(ReportHeaderPanel headerContent) {
        // The container already holds two areas in a two-row grid, so GridLayout adds a column for
        // a third component.
        setsContainer.add(headerContent);
    }


    /**
     * Put the given set content into the first content area when the row is 0, otherwise into
     * the second.
     *
     * @param row The row index: 0 for the first area, anything else for the second.
     * @param set The content to add.
     */
    public void addSetContent(int row, ScenePanel set) {
        // Row 0 goes to rightSetsPanel, which is the upper area of the grid.
        if (row == 0) {
            rightSetsPanel.add(set, BorderLayout.CENTER);
        } else {
            leftSetsPanel.add(set, BorderLayout.CENTER);
        }

    }
}
