package ipas.e.certificate;

import app.cast.Annotation;
import app.cast.DrillFile;
import app.cast.Floorplan;
import app.cast.Performer;
import app.cast.PointList;
import app.cast.RouteStep;
import app.grid.GridView;
import app.grid.PlotLayer;
import app.sports.model.YardLineFormatter;
import app.ui.ActionButton;
import app.util.IniFile;
import app.util.ReportPrinter;
import ipas.licensing.SkinDecorator;
import ipas.plugins.DrillStep;
import ipas.plugins.FeaturePlugIn;
import ui.layout.AlignedLayout;
import app.gauge.ShadowLabel;

import com.wildcrest.j2printerworks.J2FlowPrinter;
import com.wildcrest.j2printerworks.J2TextPrinter;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * A panel that previews and prints the coordinates of a given performer at every set of the
 * current drill, or of all drills of the production when coordinates are merged.
 * <p/>
 * The panel switches between the print panel and the report options panel.
 */
public class CoordPrintPanel extends JPanel {

    // The object that gives us the drill, the production and the print manager.
    private DrillStep printSource;

    // The drill whose coordinates are printed.
    private DrillFile drill;

    // The cast member for this drill.
    private Annotation castMember;

    // The options for this production.
    private IniFile performance;

    // The name of the performer for use in texts.
    private String performerName;

    // Turns coordinates into printable text using the configured side names and resolution.
    private YardLineFormatter printer;

    // The object that knows how to preview and print this object.
    private ReportPrinter drillSetView;

    private ShadowLabel printButtonPanelLabel = new ShadowLabel();
    private JPanel centerPanel = new JPanel();
    private ActionButton printButton = new ActionButton();
    private JPanel buttonRow = new JPanel();
    private AlignedLayout buttonFlowLayout = new AlignedLayout();
    private JPanel tableHolder = new JPanel();
    private JTextArea reportTextArea = new JTextArea();
    private JPanel tablePanel = new JPanel();
    private BorderLayout tableLayout = new BorderLayout();

    private JPanel printPanel = new JPanel();
    private BorderLayout printPanelLayout = new BorderLayout();
    private CardLayout cardLayout = new CardLayout();

    private ActionButton reportOptionsButton = new ActionButton();
    /**
     * Every event from the options panel returns to the print panel, but only an accepted command
     * reloads the settings (see onOptionsAccepted).
     */
    private Settings optionsPanel = new Settings(new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            onOptionsAccepted(e);
        }
    });


    /**
     * Construct an object of this class by calling the base class and building all of the
     * widgets of this class by hand.
     */
    public CoordPrintPanel() {
        super();

        // A failure while building the widgets is only printed, so the panel can come up partly
        // built.
        try {
            buildLayout();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Construct an object of this class by calling the empty constructor.
     *
     * @param printSource   The object that can give us the drill we are supposed to be interrogating.
     * @param performerName The identifier in the coordinates to pull from the drill or productions.
     */
    public CoordPrintPanel(DrillStep printSource, String performerName) {
        // The widgets must exist before updateReportText below sets the button state and the
        // description text.
        this();

        // Save off the objects we will need to work in this class.
        this.printSource = printSource;
        // printSource must not be null; every field below is read from it.
        this.drill = printSource.getDocument();
        this.performance = printSource.getProductionOptions();
        this.castMember = printSource.getCastInfo();
        this.drillSetView = printSource.getFlow().getReportPrinter();
        this.performerName = performerName;

        // Build a plot layer from the grid of the drill.
        PlotLayer plotLayer = new PlotLayer(getToolkit(), new GridView());
        // The plot layer must be loaded with this drill's grid before the formatter turns
        // positions into text.
        plotLayer.load(this.drill.getGrid());

        // The formatter uses the plot layer to turn coordinates into text.
        this.printer = new YardLineFormatter(plotLayer);

        // Needs the formatter created just above; it is given the side names and the resolution
        // before any report is built.
        loadPrinterSettings();

        updateReportText();
    }


    /**
     * Complete this user interface by building with code the widgets requested for use by this
     * object.
     *
     * @throws Exception The error that caused the build attempt to fail.
     */
    private void buildLayout() throws Exception {
        // With a CardLayout the first card added is the one shown at first, which is optionsPanel
        // (see the end of this method).
        setLayout(cardLayout);
        // Font style 0 is Font.PLAIN and 1 is Font.BOLD.
        printButtonPanelLabel.setFont(new Font("Dialog", 0, 26));
        printButtonPanelLabel.setText("Print My Coordinates");
        printButton.setFont(new Font("Dialog", 1, 12));
        printButton.setText("Print / Preview");
        printButton.setPreferredSize(new Dimension(120, 28));
        printButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onPrintClicked(e);
            }
        });

        setOpaque(false);
        centerPanel.setBorder(null);
        centerPanel.setOpaque(false);
        centerPanel.setLayout(buttonFlowLayout);
        buttonFlowLayout.setAlignment(1);
        buttonFlowLayout.setVgap(5);
        buttonRow.setOpaque(false);
        reportTextArea.setOpaque(false);
        reportTextArea.setEditable(false);
        reportTextArea.setMargin(new Insets(5, 5, 5, 5));
        reportTextArea.setText("");
        reportTextArea.setLineWrap(true);
        reportTextArea.setWrapStyleWord(true);
        reportTextArea.setFont(new Font("Dialog", Font.BOLD, 12));
        tableHolder.setOpaque(false);
        tablePanel.setLayout(tableLayout);
        tablePanel.setBorder(BorderFactory.createRaisedBevelBorder());
        tablePanel.setPreferredSize(new Dimension(400, 130));
        printPanel.setLayout(printPanelLayout);
        reportOptionsButton.setFont(new Font("Dialog", Font.BOLD, 12));
        reportOptionsButton.setPreferredSize(new Dimension(120, 28));
        reportOptionsButton.setText("Report Options");
        reportOptionsButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onReportOptions(e);
            }
        });

        optionsPanel.setOpaque(false);
        printPanel.setOpaque(false);
        centerPanel.add(tableHolder, null);
        tableHolder.add(tablePanel, null);
        tablePanel.add(reportTextArea, BorderLayout.CENTER);
        centerPanel.add(buttonRow, null);
        buttonRow.add(reportOptionsButton, null);
        buttonRow.add(printButton, null);
        printPanel.add(printButtonPanelLabel, BorderLayout.NORTH);
        printPanel.add(centerPanel, BorderLayout.CENTER);

        // The card names here must match the strings passed to cardLayout.show elsewhere in this
        // class.
        add(optionsPanel, "optionsPanel");
        add(printPanel, "printPanel");
    }


    /**
     * Describe to the user what will be printed with the current report options, and warn them
     * when the drill is locked from printing.
     */
    private void updateReportText() {

        // Enable the print button only if this file is not locked from printing by the author.
        printButton.setEnabled(printSource.canPrint());

        // Build the string we want to show as the report description.
        StringBuffer reportDescription = new StringBuffer();
        reportDescription.append("This function prints a performers coordinates at each set of this " +
                "drill.  \n\n");
        reportDescription.append("The Report Options are currently set to print ");
        // A single drill always describes the current drill. A production describes the whole
        // production only while MergeDrills is on, which it is when the option is missing.
        if (!printSource.isProduction()) // Then include the current drill file only.
        {
            reportDescription.append(" coordinates from the drill \"" + drill.getTitle() + ".\"  ");
        } else if (performance.getBoolean("Printing", "MergeDrills", true)) {
            reportDescription.append("all of the coordinates of the production \"" +
                    printSource.getTitle() + ".\"  ");
        } else {
            reportDescription.append(" coordinates from the drill \"" + drill.getTitle() + ".\"  ");
        }

        // Warn the user when the drill cannot be printed, then show the description.
        if (!printButton.isEnabled()) {
            reportDescription.append("\n\nTHIS DRILL HAS BEEN LOCKED FROM PRINTING BY IT'S AUTHOR.");
        }
        reportTextArea.setText(reportDescription.toString());
    }


    /**
     * Pass the side names and the coordinate resolution from the printing options on to the
     * formatter.
     */
    private void loadPrinterSettings() {
        // Each side falls back to its default name when its option is missing.
        printer.setTeamNames(
                performance.getValue("Printing", "LeftTerm", "Left"),
                performance.getValue("Printing", "RightTerm", "Right"),
                performance.getValue("Printing", "TopTerm", "Visitor"),
                performance.getValue("Printing", "BottomTerm", "Home"));
        // Without a CoordResolution option the resolution is "quarter".
        printer.parsePrecision(performance.getValue("Printing", "CoordResolution", "quarter"));
    }


    /**
     * Describe the given cast member with its name, label, symbol and ID. A missing name or
     * label is shown as "(unnamed)" or "(unlabeled)".
     *
     * @param castInfo The cast member to describe, may be null.
     * @return The info, packaged up into a string.
     */
    private String describeCastMember(Annotation castInfo) {
        // The placeholders stay unless the member exists and its name or label is not empty.
        String label = "(unlabeled)";
        String name = "(unnamed)";

        if (castInfo != null) {
            if (!"".equals(castInfo.getName())) {
                name = castInfo.getName();
            }

            if (!"".equals(castInfo.getLabel())) {
                label = castInfo.getLabel();
            }
        }

        String description = name + "  Label: " + label;
        // Symbol and ID are added only when a cast member exists; a null member gives just the two
        // placeholders.
        if (castInfo != null) {
            description += "  Symbol: " + castInfo.placeholder + "  ID: " + castInfo.getCode();
        }
        return description;
    }


    /**
     * Report the source of the drill information.
     *
     * @param source The DrillFile whose name we need to obtain.
     * @return The calculated name.
     */
    private String describeDrill(DrillFile source) {
        // Untitled drills are prefixed "File:", titled ones "Drill:".
        if (source.isUntitled()) {
            return "File: " + source.getTitle();
        } else {
            return "Drill: " + source.getTitle();
        }
    }


    /**
     * Find the count of the set preceding the given set. When subsets are omitted from printing,
     * preceding subsets are skipped.
     *
     * @param source    The drill that holds the sets.
     * @param setOfIntr The set whose preceding count is wanted.
     * @return The count of the preceding set.
     */
    private int previousSetCount(DrillFile source, RouteStep setOfIntr) {
        // Get a local handle to the set list.
        PointList tracks = source.getTracks();
        // The index is clamped at 0. For the first set, or a set missing from the list (indexOf
        // gives -1), the preceding set is the first set itself.
        RouteStep preceding = tracks.itemAt(Math.max(tracks.indexOf(setOfIntr) - 1, 0));

        // The identity check ends the recursion at the first set. While OmitSubSets is on, which
        // is the default, subsets are skipped on the way back.
        if (preceding != setOfIntr
                && performance.getBoolean("Printing", "OmitSubSets", true) && preceding.getSubset()) {
            // Do the recursive call and return it's count.
            return previousSetCount(source, preceding);
        }

        // For the first set this is its own count, so its move is 0.
        return preceding.position;
    }


    /**
     * Build the start of a report row that describes a set in the drill: its label, the number
     * of counts moved and its count.
     *
     * @param source    The drill to be looked into.
     * @param rowNum    The number of the set in the set list.
     * @param setOfIntr The set to describe.
     * @return A row of data.
     */
    private String setRowText(DrillFile source, int rowNum, RouteStep setOfIntr) {
        StringBuffer buffer = new StringBuffer();
        // rowNum counts from 1, while labelAt takes a 0-based index.
        String label = source.getTracks().labelAt(rowNum - 1, true);
        buffer.append("#");
        buffer.append(label);
        buffer.append('\t');
        // The move is the counts since the preceding set, e.g. a set at count 24 after a set at
        // count 16 gives 8.
        buffer.append(setOfIntr.position - previousSetCount(source, setOfIntr));
        buffer.append(" ");
        buffer.append('\t');
        buffer.append(setOfIntr.position);
        buffer.append(" ");
        buffer.append('\t');

        return buffer.toString();
    }


    /**
     * Build the heading row of the report, naming the set, move and count columns and the two
     * coordinate directions.
     *
     * @return The heading row.
     */
    private String moveCountText() {
        // With the default names the heading reads "Left-Right" and "Visitor-Home".
        String hStart = printer.sideName(YardLineFormatter.LEFT) + '-' +
                printer.sideName(YardLineFormatter.RIGHT);
        String vStart = printer.sideName(YardLineFormatter.VISITOR) + '-' +
                printer.sideName(YardLineFormatter.HOME);

        StringBuffer buffer = new StringBuffer();

        buffer.append("Set Move Count");
        buffer.append('\t');
        buffer.append('\t');
        buffer.append(hStart);
        buffer.append('\t');
        buffer.append(vStart);
        buffer.append('\n');

        return buffer.toString();
    }


    /**
     * Build the coordinate listing of the given cast member for every set of the drill.
     *
     * @param source The source of all the sets and metadata.
     * @param castBy The cast member to list, may be null.
     * @return The report.
     */
    private ReportBlock buildDrillReport(DrillFile source,
                                         Annotation castBy) throws Exception {
        ReportBlock block = new ReportBlock();

        // We need to use this set to iterate over the set positions.
        PointList setSet = source.getTracks();

        // Fetch the first page of the drill.
        source.getPage(0);

        // If the loaded file is locked from printing, a report cannot be generated.
        if (source.printLabel) {
            // A locked drill gets this single line and no coordinate rows.
            block.add("This drill is locked from printing by the author.\n", ReportBlock.STYLE_PLAIN);
            return block;
        }

        // If we could not find a cast member for this performer, we cannot provide a drill
        // report. This code does not throw exceptions, it creates a row in the listing.
        else if (castBy == null) {
            // A missing member gives one explanatory row instead of an exception, so a merged
            // report can go on with the other drills.
            block.add("No matching cast member for " + performerName + " in this drill.\n",
                    ReportBlock.STYLE_PLAIN);
            return block;
        }

        block.add(describeDrill(source) + '\n',
                ReportBlock.STYLE_HEADER);
        block.add("Performing as cast member: " + describeCastMember(castBy) + '\n',
                ReportBlock.STYLE_PLAIN);
        block.endRow();

        // The heading row is added only after the drill and the cast member rows.
        block.add(moveCountText() + '\n', ReportBlock.STYLE_MOVE);

        // Now that the data structure are ready, go to work.
        boolean shade = false;

        // Sets are numbered from 1 up to and including visibleSize(); the same number goes to
        // setRowText for the label.
        for (int i = 1; i <= setSet.visibleSize(); i++) {
            // The set described by this row.
            RouteStep setItem = setSet.nthItem(i);

            // If the drill is set to omit subsets, then we must not show them in the printed output.
            boolean omitSubset = performance.getBoolean("Printing", "OmitSubSets", true)
                    && setItem.getSubset();
            // An omitted subset gets no row and does not flip the shading, so stripes alternate
            // over the printed rows only.
            if (omitSubset) {
                setItem = null;
            }

            if (setItem != null) {
                String style;

                // The first printed row uses STYLE_EVEN.
                if (shade) {
                    style = ReportBlock.STYLE_ODD;
                } else {
                    style = ReportBlock.STYLE_EVEN;
                }
                shade = !shade;

                block.add(setRowText(source, i, setSet.nthItem(i)), style);

                // Find the location on the floorplan where this person's coordinates are.
                Floorplan plain = source.getPage(setItem.position);

                if (plain != null) {
                    // If the performer is not on this page, the row ends after the set, move and
                    // count columns.
                    Performer gridItem = plain.findByKeyFast(castBy.getCode());

                    if (gridItem != null) {
                        block.add(printer.describeYardLine(gridItem.position.x) + '\t', style);
                        block.add(printer.describeStep(gridItem.position.y), style);
                    }
                }

                block.endRow();
            }
        }

        return block;
    }


    /**
     * Generate the J2TextPrinter used to preview and print the coordinates of the current drill.
     *
     * @return The object that can be used to preview and print the report.
     * @throws Exception The error that occurred while building the report.
     */
    private J2TextPrinter buildTextPrinter() throws Exception {
        J2TextPrinter textPrinter = new J2TextPrinter();
        textPrinter.setHeaderFont(new Font("Dialog", Font.BOLD, 14));
        textPrinter.setHeaderStyle(1);
        if (printSource.isProduction()) {
            textPrinter.setCenterHeader(1,
                    performerName + " in \"" + printSource.getTitle() + "\"");
        } else {
            textPrinter.setCenterHeader(1,
                    "Performer: " + performerName);
        }
        // The left header always describes the cast member from printSource, even for a
        // production.
        textPrinter.setLeftHeader(0, describeCastMember(castMember));
        textPrinter.setFooterStyle(0);
        textPrinter.setLeftFooter("Printed: |||EEE, MMM d, yyyy 'at' h:mm a|||");
        textPrinter.setRightFooter("Page ### of @@@");
        // The single report always uses the current drill with the cast member given by
        // printSource.
        textPrinter.setPane(buildDrillReport(drill, castMember));

        return textPrinter;
    }


    /**
     * Generate a J2FlowPrinter used to preview and print the coordinates of every drill of the
     * production, one text printer per drill file.
     *
     * @return The object that can be used to preview and print the report.
     * @throws Exception The error that occurred while loading a drill or building a report.
     */
    private J2FlowPrinter buildFlowPrinter() throws Exception {
        J2FlowPrinter flowPrinter = new J2FlowPrinter();
        flowPrinter.setHeaderFont(new Font("Dialog", Font.BOLD, 14));
        flowPrinter.setHeaderStyle(1);
        flowPrinter.setCenterHeader(1,
                performerName + " in \"" + printSource.getTitle() + "\"");
        // Page 0 gets the left header marked "(continued)", while the center header is on page 1.
        flowPrinter.setLeftHeader(0,
                "Performer: " + performerName + " (continued)");
        flowPrinter.setFooterStyle(0);
        flowPrinter.setLeftFooter("Printed: |||EEE, MMM d, yyyy 'at' h:mm a|||");
        flowPrinter.setRightFooter("Page ### of @@@");

        // Pull information and build the text printer from each drill and add it to this flow printer.
        String[] fileSet = printSource.getDrillFileNames();
        // An exception from any drill file stops the whole merged report; onPrintClicked only
        // prints it.
        for (int i = 0; i < fileSet.length; i++) {
            DrillFile mergedSource =
                    new DrillFile(FeaturePlugIn.createDrillSettings(printSource.getFlow()));
            // The file must be opened and its cast applied before the cast list is searched for
            // the performer.
            mergedSource.openFile(fileSet[i]);
            mergedSource.applyCast();

            // May return null; buildDrillReport then writes a "No matching cast member" row for
            // this drill.
            Annotation mergedPerformer = mergedSource.getCastList().resolveMember(castMember, performerName);
            J2TextPrinter textPrinter = new J2TextPrinter();
            textPrinter.setPane(buildDrillReport(mergedSource, mergedPerformer));
            flowPrinter.addFlowable(textPrinter);
        }

        return flowPrinter;
    }


    /**
     * Reload the settings when the options panel was accepted, then return to the print panel.
     */
    private void onOptionsAccepted(ActionEvent evt) {
        // The command must match this text, ignoring case; any other command just goes back to the
        // print panel.
        if (evt.getActionCommand().equalsIgnoreCase("COORD_OPTS_PANEL accepted")) {
            loadPrinterSettings();
            updateReportText();
        }

        cardLayout.show(this, "printPanel");
    }


    /**
     * Inside the event callback, jump over to the options panel.
     *
     * @param evt The event fired by the button this method is assigned to listen for.
     */
    private void onReportOptions(ActionEvent evt) {
        // Give the options panel the source of the options before showing it.
        optionsPanel.setProduction(printSource);
        cardLayout.show(this, "optionsPanel");
    }


    /**
     * When the print button is clicked, build the report and show the print preview.
     *
     * @param evt The event that carries the information that a click was just made.
     */
    private void onPrintClicked(ActionEvent evt) {
        try {
            drillSetView.startJob("3D Performer Coordinates");
            drillSetView.setPreviewScale(1.0);
            // The sets per page come from StudentCoordSetsPerPage, default 4, and never exceed 4;
            // e.g. 6 gives 4 and 2 stays 2.
            drillSetView.setNup(Math.min(performance.getInt("Printing",
                    "StudentCoordSetsPerPage", 4), 4));

            // If drills are being printed individually, build a single text printer.
            // Merge only if we are indeed doing a production at the moment.
            if (performance.getBoolean("Printing", "MergeCoords", true)
                    && printSource.isProduction()) {
                drillSetView.addPageable(buildFlowPrinter());
            } else {
                drillSetView.addPageable(buildTextPrinter());
            }

            // The saved "Coords" settings are loaded after the report is added and before the
            // preview appears.
            drillSetView.loadSettings("Coords",
                    ReportPrinter.FLAG_ON, false);
            drillSetView.showPrintPreview(this);
            // The settings are saved back only when the print dialog response reports true.
            if (drillSetView.isPrintDialogResponse()) {
                drillSetView.saveSettings("Coords");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


    /**
     * Color this panel at runtime with the given scheme.
     *
     * @param scheme The scheme to apply.
     */
    public void applyColorScheme(SkinDecorator scheme) {
        Color textColor = scheme.stageFontColor;
        printButtonPanelLabel.setForeground(textColor);
        optionsPanel.applyTheme(scheme);
    }


    /**
     * Show the print panel again and reload the settings, since they may have changed.
     */
    public synchronized void refresh() {
        // Shows the print panel first, then rereads the settings, since the options may have
        // changed.
        cardLayout.show(this, "printPanel");
        loadPrinterSettings();
        updateReportText();
    }
}
