package ipas.e.certificate;

import app.cast.DrillFile;
import app.cast.PointList;
import app.cast.Annotation;
import app.cast.Performer;
import app.cast.RouteStep;
import app.gauge.ShadowLabel;
import app.grid.GridView;
import app.grid.PlotLayer;
import app.sports.model.Point2D2;
import app.ui.ActionButton;
import app.util.IniFile;
import app.util.ReportPrinter;
import com.wildcrest.j2printerworks.J2FlowPrinter;
import com.wildcrest.j2printerworks.J2Pageable;
import com.wildcrest.j2printerworks.J2PanelPrinter;
import com.wildcrest.j2printerworks.PageEject;
import ipas.plugins.DrillStep;
import ipas.plugins.FeaturePlugIn;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;
import ui.layout.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * This prints a personalized drill book for one performer, with two charts
 * for each visible set piece of the drill.
 */
public class DrillBookPanel
    extends JPanel
{


  /**
   * Defaults used when the settings have no value for the secondary chart size or color.
   */
  private AnalyzerSession context;
  private int secondarySize = 2;
  private Color secondaryColor = Color.black;
  private IniFile settings;
  private DrillFile drill = null;
  private DrillStep production;
  private String performerName;
  private ReportPrinter printJob;
  private ActionButton printButton = new ActionButton();
  private JPanel buttonPanel = new JPanel();
  private JPanel cardPanel = new JPanel();
  private CardLayout cardLayout = new CardLayout();
  private ShadowLabel titleLabel = new ShadowLabel();
  private JPanel bookPanel = new JPanel();
  private JTextArea descriptionArea = new JTextArea();
  private BorderLayout contentLayout = new BorderLayout();
  private JPanel reportPanel = new JPanel();
  private AlignedLayout bookLayout = new AlignedLayout();
  private JPanel previewPanel = new JPanel();
  private ActionButton reportButton = new ActionButton();
  private BorderLayout previewLayout = new BorderLayout();
  /**
   * When the options card reports back, switch to the print card and rebuild the description so it
   * reflects the changed settings.
   */
  private OptionsPanel optionsPanel = new OptionsPanel(
      new ActionListener()
      {
        public void actionPerformed(ActionEvent event)
        {
          onPrintCardShown(event);
        }
      });


  /**
   * Builds only the UI. The session, settings and production stay null, so loadSettings,
   * updateDescription and printing need the other constructor.
   */
  public DrillBookPanel()
  {
    try {
      initComponents();
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * this() must run first so the buttons exist. settings and production must be assigned before
   * loadSettings, which reads both.
   */
  public DrillBookPanel(AnalyzerSession context, DrillStep production,
      String performerName)
  {

    this();
    this.context = context;
    this.production = production;
    this.drill = production.getDocument();
    this.performerName = performerName;
    settings = production.getProductionOptions();
    printJob = production.getFlow().getReportPrinter();
    loadSettings();

  }

  /**
   * Load up the component with content.
   */
  void initComponents() throws Exception
  {
    setOpaque(false);
    setSize(new Dimension(630, 533));
    setLayout(cardLayout);
    printButton.setFont(new java.awt.Font("Dialog", 1, 12));
    printButton.setFocusPainted(false);
    printButton.setText("Print / Preview");
    printButton.setPreferredSize(new Dimension(120, 28));
    printButton.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            onPrintClicked(e);
          }
        });
    titleLabel.setText("Print My Personalized Drill Book");
    titleLabel.setFont(new java.awt.Font("Dialog", 0, 26));
    descriptionArea.setFont(new java.awt.Font("Dialog", 1, 12));
    descriptionArea.setOpaque(false);
    descriptionArea.setEditable(false);
    descriptionArea.setMargin(new Insets(5, 5, 5, 5));
    descriptionArea.setLineWrap(true);
    descriptionArea.setWrapStyleWord(true);
    bookPanel.setLayout(bookLayout);
    cardPanel.setLayout(contentLayout);
    bookLayout.setAlignment(1);
    reportButton.setFont(new java.awt.Font("Dialog", 1, 12));
    reportButton.setText("Report Options");
    reportButton.addActionListener(new java.awt.event.ActionListener()
        {
          public void actionPerformed(ActionEvent e)
          {
            showOptionsCard(e);
          }
        });
    reportButton.setPreferredSize(new Dimension(120, 28));
    previewPanel.setLayout(previewLayout);
    previewPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    previewPanel.setPreferredSize(new Dimension(420, 120));
    previewPanel.setVerifyInputWhenFocusTarget(false);
    cardPanel.setOpaque(false);
    bookPanel.setOpaque(false);
    reportPanel.setOpaque(false);
    buttonPanel.setOpaque(false);
    // The card names "print" and "options" must match the names passed to cardLayout.show.
    add(cardPanel, "print");
    buttonPanel.add(reportButton);
    buttonPanel.add(printButton);
    cardPanel.add(bookPanel, BorderLayout.CENTER);
    cardPanel.add(titleLabel, BorderLayout.NORTH);
    bookPanel.add(reportPanel, null);
    reportPanel.add(previewPanel);
    bookPanel.add(buttonPanel);
    previewPanel.add(descriptionArea, BorderLayout.CENTER);
    add(optionsPanel, "options");
  }

  /**
   * Read the secondary chart size and color from the settings.
   */
  public void loadSettings()
  {
    // Each read falls back to the current field value when the key is absent.
    secondarySize = settings.getInt("Display", "SecondarySize=", secondarySize);
    secondaryColor = settings.getColor("Display", "SecondaryColor=",
        secondaryColor);

    printButton.setEnabled(!production.getDocument().printLabel);
  }

  /**
   * Show text describing the print job.
   */
  private void updateDescription()
  {
    // This replaces the enabled state set from printLabel. The locked notice below depends on it,
    // so it has to run first.
    printButton.setEnabled(production.canPrint());

    StringBuffer text = new StringBuffer(
        "This prints a personalized drill book for " + performerName +
        ".  \n\n");
    text.append("The Report Options are currently set to print ");
    // Uses the same MergeDrills check, with default true, as printBook, so the text matches what
    // will print.
    if (production.isProduction())
    {
      if (settings.getBoolean("Printing", "MergeDrills", true))
      {
        text.append("all of the drills of the production \""
            + production.getTitle() + ".\"  ");
      }
      else {
        text.append(" charts from the drill \""
                    + drill.getTitle() + ".\"  ");
      }
    }
    else
    {
      text.append(" charts from the drill \""
                  + drill.getTitle() + ".\"  ");
    }

    if (!printButton.isEnabled())
    {
      text.append(
          "\n\nTHIS DRILL HAS BEEN LOCKED FROM PRINTING BY IT'S AUTHOR.");
    }

    descriptionArea.setText(text.toString());
  }


  /**
   * Find the previous visible set piece by iterating until a visible one is
   * found.
   * @param route PointList
   * @param index int
   * @return RouteStep
   */
  private RouteStep findPreviousPage(PointList route, int index)
  {
    // Steps back from index, skipping invisible set pieces. Returns null when none lie before it.
    // For example, with item 0 visible, items 1 and 2 hidden, and index 3, it returns item 0.
    index--;
    if (index < 0)
    {
      return null;
    }
    if (!route.itemAt(index).visible)
    {
      return findPreviousPage(route, index);
    }
    else
    {
      return route.itemAt(index);
    }
  }

  /**
   * Find the next visible set piece by iterating until a visible one is found.
   * @param route PointList
   * @param index int
   * @return RouteStep
   */
  private RouteStep findNextPage(PointList route, int index)
  {
    // Steps forward, skipping invisible set pieces, bounded by the full route size. Returns null
    // past the end.
    index++;
    if (index >= route.size())
    {
      return null;
    }
    if (!route.itemAt(index).visible)
    {
      return findNextPage(route, index);
    }
    else
    {
      return route.itemAt(index);
    }
  }

  /**
   * This conditions a single GridView appropriately for one chart.
   * @param drill DrillFile
   * @param grid GridView
   * @param size float
   * @param pageIndex int
   */
  private void fitViewToPage(DrillFile drill, GridView grid, float size,
                             int pageIndex)
  {
    // Scales the span and rounds it. For example, a span of 40 at size 0.25 becomes 10.
    grid.setGridSpan(Math.round(grid.gridSpan * size));
    Performer pe = drill.getPage(pageIndex)
                                  .findByKeyFast(drill.getSelectedPage());
    // Centers on the selected performer's position on this page. When the performer is absent or
    // size is 0, it pans to the origin.
    int x = pe == null ? 0 : Math.round(pe.position.x);
    int y = pe == null ? 0 : Math.round(pe.position.y);
    if (size == 0)
    {
      grid.setPan(0, 0);
    }
    else
    {
      grid.setPan(-x, -y);
    }
  }

  /**
   * Gather the points from the elements on the page among the three chart areas
   * represented by previous, current and next set pieces.
   * @param drill DrillFile
   * @param previous RouteStep
   * @param current RouteStep
   * @param next RouteStep
   * @return Point2D2[]
   */
  private Point2D2[] collectPageElements(DrillFile drill, RouteStep previous,
                                     RouteStep current, RouteStep next)
  {
    // Gathers positions across pages previous..current and current..next, both inclusive. The
    // current page's point is added twice when both neighbors exist. The result is empty when both
    // neighbors are null.
    Vector elements = new Vector();

    if (previous != null)
    {
      for (int i = previous.position; i <= current.position; i++)
      {
        Performer pe = drill.getPage(i).findByKeyFast(drill.getSelectedPage());
        if (pe != null)
        {
          elements.add(pe.position);
        }
      }
    }

    if (next != null)
    {
      for (int i = current.position; i <= next.position; i++)
      {
        Performer pe = drill.getPage(i).findByKeyFast(drill.getSelectedPage());
        if (pe != null)
        {
          elements.add(pe.position);
        }
      }
    }

    Point2D2[] ret = new Point2D2[elements.size()];
    elements.copyInto(ret);
    return ret;
  }

  /**
   * Send the pageable to the print manager under the given document name.
   * @param page J2Pageable
   * @param documentName String
   */
  private void printPageable(J2Pageable page, String documentName)
  {
    // The job title is fixed. documentName only keys the saved print settings, which are stored
    // only after the print dialog answers yes.
    printJob.startJob("3D Drill Book");
    printJob.addPageable(page);
    printJob.setPreviewScale(1.0);
    printJob.setSeparateThread(false);
    printJob.loadSettings(documentName, ReportPrinter.FLAG_OFF, true);
    printJob.showPrintPreview(this);
    if (printJob.isPrintDialogResponse())
    {
      printJob.saveSettings(documentName);
    }
  }

  /**
   * Create the chart for the indicated page, showing the paths from the
   * previous through the next set piece.
   * @param drill DrillFile
   * @param previous RouteStep
   * @param current RouteStep
   * @param next RouteStep
   * @return ScenePanel
   */
  private ScenePanel createTripleStepPage(DrillFile drill,
      RouteStep previous, RouteStep current,
      RouteStep next)
  {

    int pageIndex = current.position;
    // Both charts use the same 900x513 area.
    Dimension pm = new Dimension(900, 513);
    GridView bigGrid = new GridView();
    bigGrid.setSize(pm.width, pm.height);
    PlotLayer layer = new PlotLayer(getToolkit(), bigGrid);
    layer.load(drill.getGrid());
    // Fits the grid at a quarter of its span, centered on the performer.
    fitViewToPage(drill, bigGrid, 0.25f, pageIndex);
    if (drill.getGrid().hasCoverage())
    {
      layer.setImage(getToolkit().createImage(drill.getGrid().getCoverage())
                     , new MediaTracker(this));
    }
    else
    {
      layer.clearPainter();
    }

    layer.setOrigin(1, 1);

    // A next index of -1 means no secondary page, the same marker createDoubleStepPage uses.
    ScenePanel table = new ScenePanel(drill, pageIndex,
        -1, 0, false, false);
    table.setSize(pm.width, pm.height);
    table.setPreferredSize(new Dimension(pm.width, pm.height));
    table.setVisible(true);
    table.setHandler(layer);
    table.setShowLabels(settings.getBoolean("Printing", "Labels", true));
    table.setScaleCurves(true);
    table.setMonochrome(settings.getBoolean("Printing",
                                                              "SymbolsBlack", false));
    table.setShowControls(false);
    table.setPointStyle(secondaryColor, secondarySize);
    table.setZoom(2f);
    // Page states are reset before pixels are recalculated and path points set.
    drill.resetPageStates();
    layer.recalcPixels();
    Point2D2[] mv = collectPageElements(drill, previous, current, next);
    table.setPoints(mv);
    return table;
  }

  /**
   * Create the chart for the current set piece, linked to the secondary set
   * piece when one is given.
   * @param drill DrillFile
   * @param current RouteStep
   * @param next RouteStep
   * @return ScenePanel
   */
  private ScenePanel createDoubleStepPage(DrillFile drill,
      RouteStep current,
      RouteStep next)
  {
    short mode = current.mode;
    int pageIndex = current.position;
    int nextIndex = -1;
    // nextIndex stays -1 when there is no secondary or it is the same page. A linked set needs
    // optionSet and a distinct secondary.
    if (next != null && next.position != current.position)
    {
      nextIndex = next.position;
    }
    boolean linkedSet = (current.option == RouteStep.optionSet) &&
        (nextIndex != -1);
    Dimension pm = new Dimension(900, 513);
    GridView smGrid = new GridView();
    smGrid.setSize(pm.width, pm.height);
    PlotLayer layer = new PlotLayer(getToolkit(), smGrid);
    layer.load(drill.getGrid());
    // Unlike the triple chart, this view fits the items instead of centering on the performer.
    layer.fitToItems(1.5f);
    if (drill.getGrid().hasCoverage())
    {
      layer.setImage(getToolkit().createImage(drill.getGrid().getCoverage())
                     , new MediaTracker(this));
    }
    else
    {
      layer.clearPainter();
    }

    layer.setOrigin(1, 1);
    ScenePanel table = new ScenePanel(drill, pageIndex,
        nextIndex, mode, linkedSet, false);
    table.setSize(pm.width, pm.height);
    table.setPreferredSize(new Dimension(pm.width, pm.height));
    table.setVisible(true);
    table.setHandler(layer);
    table.setShowLabels(false);
    table.setScaleCurves(true);
    table.setMonochrome(settings.getBoolean("Printing",
                                                              "SymbolsBlack", false));
    table.setShowControls(settings.getBoolean("Printing", "Text", true));
    table.setPointStyle(secondaryColor, secondarySize);
    table.setZoom(1.0f);
    drill.resetPageStates();
    layer.recalcPixels();
    return table;
  }

  /**
   * Create a page showing only a message for the drill.
   * @param drill DrillFile
   * @param messageText String
   * @param drillBook J2FlowPrinter
   */
  private void printMessagePage(DrillFile drill, String messageText,
                                J2FlowPrinter drillBook)
  {
    // The blank fills the second grid cell so the message keeps half width, then the page is
    // ejected.
    GridPanel panel = new GridPanel();
    panel.addItem(new DrillHeaderPage(drill, messageText));
    panel.addBlank();
    J2PanelPrinter printer = new J2PanelPrinter();
    printer.setPanel(panel);
    drillBook.addFlowable(printer);
    drillBook.addFlowable(new PageEject());
  }

  /**
   * Find the set piece to show as the secondary chart, following the
   * "Secondary" setting.  Return null if the overlay option is set or the
   * page is cleared.
   * @param list PointList
   * @param index int
   * @return RouteStep
   */
  private RouteStep findPageForSecondary(PointList list, int index)
  {
    // No secondary chart in overlay mode or on a cleared set. Otherwise "next" or "previous",
    // matched case-insensitively, picks the direction, and any other value yields null.
    if (settings.getBoolean("Printing", "Overlay", false))
    {
      return null;
    }
    if (list.itemAt(index).option == RouteStep.optionClear)
    {
      return null;
    }

    String secondary = settings.getValue("Printing", "Secondary",
                                                               "next");
    if (secondary.equalsIgnoreCase("next"))
    {
      return findNextPage(list, index);
    }
    else
    if (secondary.equalsIgnoreCase("previous"))
    {
      return findPreviousPage(list, index);
    } else
    {
      return null;
    }
  }

  /**
   * Generate pages for each visible chart in the drill, two to a printed
   * page, each with the chart of the set and the chart of the paths from the
   * previous to the next set.  Inserts a cover page when the option is set.
   * @param drill DrillFile
   * @param performer Annotation
   * @param drillBook J2FlowPrinter
   */
  private void
      printDrillPages(DrillFile drill, Annotation performer,
                      J2FlowPrinter drillBook)
  {

    RouteStep page;
    RouteStep previous;
    RouteStep next;
    PointList list = drill.getTracks();
    // print the cover page
    GridPanel panel = new GridPanel();

    // The cover goes into the first grid, so it shares a printed page with the first chart and
    // counts toward the two per page.
    if (settings.getBoolean("Printing", "DrillBookCover", true))
    {
      panel.addItem(new DrillHeaderPage(drill, performer));
    }

    int size = list.visibleSize();
    for (int i = 0; i < size; i++)
    {
// create a panel for the illustration page
      page = list.itemAt(i);
      previous = findPreviousPage(list, i);
      next = findNextPage(list, i);
      if (page.visible)
      {
        CoordinateSummaryPanel content = new CoordinateSummaryPanel(context, drill, settings, performer, i);
        content.addSetContent(0, createDoubleStepPage(drill, page,
                                              findPageForSecondary(list, i)));
        ScenePanel table = createTripleStepPage(drill, previous,
            page, next);
        content.addSetContent(1, table);
        content.fillAllSets(table.getHandler());
        // A flushed grid is set to null. The next one is started only when a chart needs it.
        if (panel == null)
        {
          panel = new GridPanel();
        }
        panel.addItem(content);
      }

      if (panel != null)
      {
        // Flushes at two cells or on the last index. A lone cell is padded with a blank. For
        // example, a cover plus three charts gives [cover, 1] and [2, 3]. Three charts without a
        // cover give [1, 2] and [3, blank].
        if ( (panel.getPageCount() == 2) | (i == size - 1))
        {
          if (panel.getPageCount() == 1)
          {
            panel.addBlank();
          }
          J2PanelPrinter panelPrinter = new J2PanelPrinter();
          panelPrinter.setPanel(panel);
          drillBook.addFlowable(panelPrinter);
          drillBook.addFlowable(new PageEject());
          panel = null;
        }
      }
    }
  }

  /**
   * Create a job containing all the drills.
   * @param drillBook J2FlowPrinter
   * @throws Exception
   */
  private void printMergedDrills(J2FlowPrinter drillBook)
      throws Exception
  {

    // print the cover page
    if (settings.getBoolean("Printing", "DrillBookCover", true))
    {

      J2PanelPrinter printer = new J2PanelPrinter();
      printer.setPageRule(3);
      printer.setPanel(
          new ProductionTitlePanel(context.getSkinDecorator(),
                                   settings, performerName));
      drillBook.addFlowable(printer);
      drillBook.addFlowable(new PageEject());
    }
    String[] files = production.getDrillFileNames();

// add each drill
    for (int i = 0; i < files.length; i++)
    {
      // Each drill opens fresh but takes the current drill's grid, so all merged charts share one
      // grid.
      DrillFile perfDrill = new
          DrillFile(FeaturePlugIn.createDrillSettings(production.getFlow()));
      perfDrill.openFile(files[i]);
      perfDrill.setGrid(drill.getGrid());
      Annotation performer = perfDrill.getCastList().resolveMember(production.
          getCastInfo(), performerName);

      // A locked drill or a missing performer gets a one-page notice instead of charts, so the
      // book still covers every drill.
      if (perfDrill.printLabel)
      {
        printMessagePage(perfDrill,
                         "This drill is locked from printing.", drillBook);
      }
      else
      if (performer == null)
      {
        printMessagePage(perfDrill,
                         "You are not found in this drill's cast.", drillBook);
      }
      else
      {
        // Selecting the performer first is required: fitViewToPage and collectPageElements look
        // the performer up through getSelectedPage.
        perfDrill.setSelectedPage(performer.getCode(), 0);
        perfDrill.applyCast();
        printDrillPages(perfDrill, performer, drillBook);
      }
    }
  }

  /**
   * Print the production (one or merged drills) as a book.
   */
  private void printBook()
  {
    try
    {
      J2FlowPrinter drillBook = new J2FlowPrinter();
      // Merging needs both the MergeDrills setting and a production. Otherwise only the current
      // drill prints, with the cast info as the performer.
      if (settings.getBoolean("Printing", "MergeDrills", true) &&
          production.isProduction())
      {
        printMergedDrills(drillBook);
      }
      else
      {
        printDrillPages(drill, production.getCastInfo(), drillBook);
      }
      // Any failure while building or previewing is printed and swallowed. If building fails,
      // nothing reaches the preview.
      printPageable(drillBook, "DrillBook");
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Respond to the print button by printing the book.
   * @param e ActionEvent
   */
  private void onPrintClicked(ActionEvent e)
  {
    printBook();
  }

  private void showOptionsCard(ActionEvent e)
  {
    // The production is passed in each time, before the card is shown.
    optionsPanel.setProduction(production);
    cardLayout.show(this, "options");
  }

  /**
   * Select the print card.
   * @param e ActionEvent
   */
  private void onPrintCardShown(ActionEvent e)
  {
    cardLayout.show(this, "print");
    updateDescription();
  }
  /**
   * Changes the UI to match the color skin and assets provided.
   * @param ui SkinDecorator
   */
  public void applyTheme(SkinDecorator ui)
  {
    titleLabel.setForeground(ui.stageFontColor);
    optionsPanel.applyTheme(ui);
  }

  public synchronized void showPrintCard()
  {
    cardLayout.show(this, "print");
    // updateDescription then replaces this with production.canPrint().
    printButton.setEnabled(!drill.printLabel);
    updateDescription();
  }

}
