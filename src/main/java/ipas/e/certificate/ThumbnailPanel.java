/*
 * Prints one thumbnail chart for each visible set of the current drill, using a CardLayout with a
 * "print" card and an "options" card. The shell passed to the constructor supplies the drill, the
 * production IniFile and the ReportPrinter. Print builds a header panel with a rendered ScenePanel
 * for each set, groups ThumbsPerPage of them on a GridPanel, chains the pages with page ejects and
 * shows the print preview. Report Options reloads and shows ThumbnailOptionsPanel, and any event
 * from it switches back to the print card.
 */
package ipas.e.certificate;

import app.cast.DrillFile;
import app.cast.PointList;
import app.cast.RouteStep;
import app.grid.GridView;
import app.grid.PlotLayer;
import app.gauge.ShadowLabel;
import app.ui.ActionButton;
import app.util.IniFile;
import app.util.ReportPrinter;
import ipas.licensing.SkinDecorator;
import ipas.plugins.DrillStep;
import ui.layout.AlignedLayout;

import com.wildcrest.j2printerworks.J2FlowPrinter;
import com.wildcrest.j2printerworks.J2Pageable;
import com.wildcrest.j2printerworks.J2PanelPrinter;
import com.wildcrest.j2printerworks.PageEject;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class ThumbnailPanel extends JPanel {
  private DrillFile drill = null;
  private IniFile settings;
  private DrillStep host;
  private ReportPrinter printJob;
  /**
   * Null until loadSettings. printThumbnails sizes it to 1500 by 855, each thumbnail copies that
   * size, and each renderer is built on it.
   */
  private GridView grid = null;
  /**
   * Replaced from the Display section by loadSettings and applied to every thumbnail through
   * setPointStyle.
   */
  private int secondarySize = 2;
  private Color secondaryColor = Color.black;

  private ActionButton printButton = new ActionButton();
  private JPanel buttonPanel = new JPanel();
  private JPanel mainPanel = new JPanel();
  private CardLayout cardLayout = new CardLayout();
  private ShadowLabel titleLabel = new ShadowLabel();
  private JPanel chartPanel = new JPanel();
  private JTextArea infoArea = new JTextArea();
  private BorderLayout mainLayout = new BorderLayout();
  private JPanel thumbnailHolder = new JPanel();
  private AlignedLayout chartLayout = new AlignedLayout();
  private JPanel reportPanel = new JPanel();
  private ActionButton reportButton = new ActionButton();
  private BorderLayout reportLayout = new BorderLayout();

  /**
   * The event is not inspected, so Cancel and Save both return to the print card.
   */
  private ThumbnailOptionsPanel optionsPanel = new ThumbnailOptionsPanel(new ActionListener() {
    public void actionPerformed(ActionEvent event) {onBackClicked(event); }
    });

  public ThumbnailPanel() {
    try {
      initComponents();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * this() builds the widgets first. The fields are then filled from the shell, and loadSettings
   * runs last because it reads settings.
   */
  public ThumbnailPanel(Frame frame, DrillStep shell) {
    this();
    host = shell;
    drill = shell.getDocument();
    settings = shell.getProductionOptions();
    printJob = shell.getFlow().getReportPrinter();
    loadSettings();
  }

  void initComponents() throws Exception {
    setOpaque(false);
    setSize(new Dimension(630, 533));
    setLayout(cardLayout);
    printButton.setFont(new Font("Dialog", 1, 12));
    printButton.setFocusPainted(false);
    printButton.setText("Print / Preview");
    printButton.setPreferredSize(new Dimension(120, 28));
    printButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onPrintClicked(e);
      }
      });
    titleLabel.setText("Print Chart Thumbnails");
    titleLabel.setFont(new Font("Dialog", 0, 26));
    infoArea.setFont(new Font("Dialog", 1, 12));
    infoArea.setOpaque(false);
    infoArea.setEditable(false);
    infoArea.setMargin(new Insets(5, 5, 5, 5));
    infoArea.setLineWrap(true);
    infoArea.setWrapStyleWord(true);
    chartPanel.setLayout(chartLayout);
    mainPanel.setLayout(mainLayout);
    chartLayout.setAlignment(1);
    reportButton.setFont(new Font("Dialog", 1, 12));
    reportButton.setText("Report Options");
    reportButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(ActionEvent e) {
        onOptionsClicked(e);
      }
      });
    reportButton.setPreferredSize(new Dimension(120, 28));
    reportPanel.setLayout(reportLayout);
    reportPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    reportPanel.setPreferredSize(new Dimension(350, 100));
    reportPanel.setVerifyInputWhenFocusTarget(false);
    mainPanel.setOpaque(false);
    chartPanel.setOpaque(false);
    thumbnailHolder.setOpaque(false);
    buttonPanel.setOpaque(false);
    add(mainPanel, "print");
    buttonPanel.add(reportButton);
    buttonPanel.add(printButton);
    mainPanel.add(chartPanel, "Center");
    mainPanel.add(titleLabel, "North");
    chartPanel.add(thumbnailHolder, null);
    thumbnailHolder.add(reportPanel);
    chartPanel.add(buttonPanel);
    reportPanel.add(infoArea, "Center");
    add(optionsPanel, "options");
  }

  /**
   * A fresh GridView is made before the null check, so grid is non-null even when there are no
   * settings. Printing stays disabled while settings is null, because printThumbnails reads it on
   * every set.
   */
  public void loadSettings() {
    grid = new GridView();
    printButton.setEnabled(settings != null);
    if (settings == null) return;
    secondarySize = settings.getInt("Display", "SecondarySize=", secondarySize);
    secondaryColor = settings.getColor("Display", "SecondaryColor=", secondaryColor);
  }

  /**
   * Runs each time the print card is shown and replaces the enabled state set by loadSettings with
   * the host's print permission.
   */
  private void refreshInfo() {
    printButton.setEnabled(host.canPrint());
    final String info = "This function prints the thumbnail charts of the drill.  \n\n";
    String note = info;
    if (!host.canPrint()) note += "THIS DRILL HAS BEEN LOCKED FROM PRINTING BY IT'S AUTHOR.";
    infoArea.setText(note);
  }

  /**
   * Both a null and an empty designer name count as absent, and in that case addDrillLines adds no
   * description.
   */
  private boolean hasTitle() {
    if (drill.designerName == null) return false;
    if (drill.designerName.length() == 0) return false;
    return true;
  }

  private void addNameLine(ReportHeaderPanel lesson, RouteStep track) {
    String label;
    if (drill.isUntitled())
      label = "File: " + drill.getTitle();
    else
      label = "Drill: " + drill.getTitle();
    // For example, a titled drill named "Show" with a set named "Opener" gives "Drill: Show   Set:
    // Opener"; a null set name leaves only the drill part.
    if (track.name != null) label += "   Set: " + track.name;
    lesson.setTitle(label);
  }

  private void addViewpointLine(ReportHeaderPanel lesson) {
    if (!settings.getValue("Printing", "Viewpoint", "director").equals("director"))
      lesson.setViewpoint("Performer Viewpoint");
    else
      lesson.setViewpoint("Director Viewpoint");
  }

  private void addCreditLine(ReportHeaderPanel lesson) {
    lesson.setLicense("Created on FieldChart Studio.");
  }

  /**
   * With label "3" and position 48 the result is "Set #3  Count: 48", with two spaces. A null
   * label gives " Count: 48".
   */
  private void addSetCount(ReportHeaderPanel lesson, String label, RouteStep track) {
    String setlabel = "";
    if (label != null)
      setlabel = "Set #" + label + " ";
    lesson.setCounts(setlabel + " Count: " + track.position);
  }

  private void addSetInfo(ReportHeaderPanel lesson, String label, RouteStep track) {
    addNameLine(lesson, track);
    addSetCount(lesson, label, track);
  }

  private void addDrillLines(ReportHeaderPanel lesson) {
    addViewpointLine(lesson);
    addCreditLine(lesson);
    if (!hasTitle()) return;
    lesson.setDescription(drill.designerName);
  }

  /**
   * Each thumbnail gets its own renderer. The renderer loads the drill's grid and fits to its
   * items with factor 1.5. It paints the coverage image when one exists and otherwise clears its
   * painter.
   */
  private PlotLayer createRenderer() {
    final PlotLayer renderer = new PlotLayer(getToolkit(), grid);
    renderer.load(drill.getGrid());
    renderer.fitToItems(1.5f);

    if (drill.getGrid().hasCoverage()) {
      final Image image = getToolkit().createImage(drill.getGrid().getCoverage());
      renderer.setImage(image, new MediaTracker(this));
    }
    else renderer.clearPainter();
    renderer.setOrigin(1, 1);

    return renderer;
  }

  private void addThumbnail(ReportHeaderPanel lesson, RouteStep track, RouteStep secondary) {

    final short shape = track.mode;
    final int position = track.position;
    // -1 means there is no secondary set. A secondary at the same position also keeps -1; for
    // example, a track at 32 with a secondary at 48 gives count 48, while a secondary at 32 gives
    // -1.
    int count = -1;

    if (secondary != null && secondary.position != track.position) count = secondary.position;

    boolean secondOn = track.option == RouteStep.optionSet && count != -1;
    // Turning the overlay setting on forces the overlay on, even when count is still -1.
    if (settings.getBoolean("Printing", "Overlay", false)) secondOn = true;

    final ScenePanel thumb = new ScenePanel(drill, position, count, shape, secondOn, false);

    // This relies on printThumbnails having sized the grid already, so each thumbnail starts at
    // 1500 by 855 before the 1.6 zoom.
    final Dimension size = grid.getSize();
    thumb.setSize(size.width, size.height);
    thumb.setPreferredSize(new Dimension(size.width, size.height));

    thumb.setVisible(true);
    thumb.setHandler(createRenderer());

    // Each flag uses the same key and default as ThumbnailOptionsPanel, so the printout matches
    // what that panel shows.
    thumb.setShowLabels(settings.getBoolean("Printing", "Labels", true));
    thumb.setMonochrome(settings.getBoolean("Printing", "SymbolsBlack", false));
    thumb.setInvertOrigin(!settings.getValue("Printing", "Viewpoint", "director").equals("director"));
    thumb.setShowControls(settings.getBoolean("Printing", "Text", true));
    thumb.setPointStyle(secondaryColor, secondarySize);
    thumb.setZoom(1.6f);

    lesson.addContent(thumb);
  }

  // Returns the neighbouring set drawn as overlay, or null when none applies.
  private RouteStep findSecondaryFrame(PointList points, int across) {
    // With the overlay off, no neighbour is ever chosen. When the set's option is optionClear, it
    // gets no overlay either.
    if (!settings.getBoolean("Printing", "Overlay", false)) return null;
    final RouteStep point = points.itemAt(across);
    if (point.option == RouteStep.optionClear) return null;
    final int last = points.size();
    // For example, with 5 sets, across 4 and "next", there is no later set, so the result is null;
    // "previous" at across 0 is null too. A Secondary value that is neither word also gives null.
    if (settings.getValue("Printing", "Secondary", "next").equalsIgnoreCase("next") && across < last - 1) return points.itemAt(across + 1);
    if (settings.getValue("Printing", "Secondary", "next").equalsIgnoreCase("previous") && across > 0) return points.itemAt(across - 1);
    return null;
  }

  /**
   * The grid size is fixed first because addThumbnail and createRenderer read it. Sets are added
   * in order, and each time the page count reaches ThumbsPerPage the page is wrapped as a flowable
   * and followed by a page eject.
   */
  private void printThumbnails() {
    grid.setSize(1500, 855);
    final J2FlowPrinter flow = new J2FlowPrinter();
    final PointList points = drill.getTracks();
    final int size = points.size();
    GridPanel page = null;
    int counted = 0;
    for (int i = 0; i < size ; i++) {
      final RouteStep point = points.itemAt(i);
      // Hidden sets add no thumbnail, but their index still takes part in the end-of-list check
      // below.
      if (point.visible) {
        final ReportHeaderPanel lesson = new ReportHeaderPanel();
        addSetInfo(lesson, points.labelAt(i, true), point);
        addThumbnail(lesson, point, findSecondaryFrame(points, i));
        addDrillLines(lesson);
        if (page == null) page = new GridPanel();
        page.addItem(lesson);
        counted++;
      }
      // Emit the page when it is full or the last set has been reached.
      boolean ready = counted >= settings.getInt("Printing", "ThumbsPerPage", 4);
      // With 4 per page and 10 visible sets, the pages hold 4, 4 and 2. The page != null test
      // stops an empty page from being emitted when the last sets are hidden just after a flush.
      ready |= i == size - 1 && page != null;
      if (ready) {
        final J2PanelPrinter panelPrinter = new J2PanelPrinter();
        panelPrinter.setPanel(page);
        flow.addFlowable(panelPrinter);
        // The eject starts each grid of thumbnails on a new sheet.
        flow.addFlowable(new PageEject());
        page = null;
        counted = 0;
      }
    }
    sendToPrinter(flow, "Thumbs");
  }

  /**
   * Prints on the calling thread. Print settings stored under key are loaded before the preview so
   * that earlier choices come back.
   */
  private void sendToPrinter(J2Pageable pageable, final String key) {
  	printJob.startJob("FieldChart Studio Chart");
    printJob.addPageable(pageable);
    printJob.setPreviewScale(1.0);
    printJob.setSeparateThread(false);
    printJob.loadSettings(key, ReportPrinter.FLAG_OFF, true);
    printJob.showPrintPreview(this);
    // Settings are saved under key only when isPrintDialogResponse is true after the preview.
    if (printJob.isPrintDialogResponse()) printJob.saveSettings(key);
  }

  private void onPrintClicked(ActionEvent event) { printThumbnails(); }
  /**
   * The options are reloaded from settings every time, so unsaved edits from an earlier visit are
   * dropped.
   */
  private void onOptionsClicked(ActionEvent event) {
    optionsPanel.setSettings(settings);
    cardLayout.show(this, "options");
    }
  private void onBackClicked(ActionEvent event) { cardLayout.show(this, "print"); }

  public void applyTheme(SkinDecorator skin) {
    final Color fontColor = skin.stageFontColor;
    titleLabel.setForeground(fontColor);
    optionsPanel.applyTheme(skin);
    }
  /**
   * refreshInfo runs on every show, so the print button and the lock notice follow host.canPrint.
   */
  public synchronized void showPrintPanel() {
    cardLayout.show(this, "print");
    refreshInfo();
    }
  }
