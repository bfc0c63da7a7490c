/*
 * Lists the audio input lines reported by the mic controller in a table, shows a live peak level
 * for each line, and lets the user tick one line as the microphone to use. Each table row is a
 * MicLineEntry that wraps one line handle, its own AudioCatcher and a listener; sample buffers
 * from the catcher set the row's level and repaint the table. Showing the page closes the
 * controller's mic and starts a one-shot timer that builds the rows. Hiding the page stops the
 * timer, releases every entry and reopens the preferred mic. Off macOS every line opens at once;
 * on macOS, or with testLikeMac, a fourth column of toggle buttons opens one line at a time, and
 * useSelectedOrDefault hands the ticked line, or the controller's default, back to the controller.
 */
package ipas.vbook.wizard;

import app.audio.LineSource;
import app.audio.capture.AudioCatcher;
import app.command.Command;
import app.command.CommandListener;
import app.ui.InfoTextArea;
import app.util.SwingUtils;

import ipas.AppConstants;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.MicController;
import ipas.licensing.SkinDecorator;

import ui.layout.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class MicCheckPanel extends WizardPage
{
  /**
   * When true, the table gets the macOS-style test column on any OS; the constructor logs a notice
   * whenever it is set.
   */
  private boolean testLikeMac = false;
  
  private AnalyzerSession host;
  private MicController micManager;
  /**
   * Rows of the table, one per line handle, in the order getMicLines returned them. The model,
   * renderers and editor all index this array by row number, so it is only ever replaced as a
   * whole, never edited in place.
   */
  private MicLineEntry[] micLines = new MicLineEntry[0];
  private MicTableModel tableModel = new MicTableModel();
  private InfoTextArea infoText = new InfoTextArea();
  private JPanel textPanel = new JPanel();
  private AlignedLayout rootLayout = new AlignedLayout();
  private BorderLayout textLayout = new BorderLayout();
  private JPanel listPanel = new JPanel();
  private AlignedLayout listLayout = new AlignedLayout();
  private Border textBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
  private Border listBorder = BorderFactory.createEmptyBorder(0, 40, 0, 0);
  private JScrollPane tableScroll = new JScrollPane();
  private JTable micTable = new JTable();
  private JPanel scrollHolder = new JPanel();
  private BorderLayout scrollLayout = new BorderLayout();
  private JPanel buttonPanel = new JPanel();
  private JButton refreshButton = new JButton();
  private BorderLayout buttonLayout = new BorderLayout();
  
  /**
   * The constructor makes this timer one-shot, so each start gives a single rebuild 500 ms later.
   * It is started by onShow and onRefreshClicked, and when it fires it re-enables the list and
   * refresh button that onShow disabled.
   */
  private Timer refreshTimer = new Timer(500, new ActionListener()
  {
    public void actionPerformed(ActionEvent e)
    {
      rebuildTable();
      tableScroll.setEnabled(true);
      refreshButton.setEnabled(true);
    }
  });

  /**
   * Layout errors are printed rather than thrown, so the page is still created with whatever was
   * built before the failure.
   */
  public MicCheckPanel()
  {
    try
    {
      buildLayout();
      this.refreshTimer.setRepeats(false);
      
      if (testLikeMac)
        System.out.println("NOTICE: PnlMicCheck.TEST_LIKE_MAC=true");
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  private void buildLayout() throws Exception
  {
    this.setBorder(textBorder);
    this.setOpaque(false);
    this.setLayout(rootLayout);
    
    this.infoText.setFont(new java.awt.Font("Dialog", 1, 13));
    this.infoText.setForeground(Color.white);
    this.infoText.setOpaque(false);
    this.infoText.setEditable(false);
    this.infoText.setText(
      "All input devices (such as microphones) currently connected and/or enabled on your computer are listed below. " +
      "To test a microphone, simply play a note into the microphone. You should see a change in volume level to the " +
      "right of the microphone listed.\n\n" +
      "If you have plugged in a microphone during this Microphone Check you will need to wait a minute, and then " +
      "click the \"Refresh List\" button to add the microphone to the list.\n");
    
    this.infoText.setLineWrap(true);
    this.infoText.setWrapStyleWord(true);
    this.textPanel.setLayout(this.textLayout);

    // With no header, the meaning of each column comes only from the renderers set in
    // configureColumns.
    this.micTable.setTableHeader(null);
    this.micTable.setFont(new java.awt.Font("Tahoma", 1, 14));
    this.micTable.setModel(this.tableModel);
    this.micTable.setRowHeight(24);
    this.micTable.setShowHorizontalLines(true);
    this.micTable.setShowVerticalLines(false);
    this.micTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    this.listPanel.setLayout(this.listLayout);
    this.listPanel.setBorder(this.listBorder);
    this.listPanel.setOpaque(false);
    this.textPanel.setOpaque(false);

    this.tableScroll.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    // With a row height of 24, a height of 115 shows about four full rows before the
    // always-visible scroll bar is needed.
    this.tableScroll.setPreferredSize(new Dimension(10, 115));
    this.scrollHolder.setLayout(this.scrollLayout);
    this.scrollHolder.setBorder(BorderFactory.createRaisedBevelBorder());
    
    this.refreshButton.setText("  Refresh List  ");
    this.refreshButton.setFocusPainted(false);
    this.refreshButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        onRefreshClicked(e);
      }
    });
    this.buttonPanel.setLayout(this.buttonLayout);
    this.buttonPanel.setOpaque(false);

    this.add(this.textPanel);
    this.add(this.listPanel);
    this.add(this.buttonPanel);
    
    this.textPanel.add(this.infoText, BorderLayout.CENTER);
    this.listPanel.add(this.scrollHolder);
    this.tableScroll.getViewport().add(this.micTable);
    this.tableScroll.setBorder(null);
    this.scrollHolder.add(this.tableScroll, BorderLayout.CENTER);
    this.buttonPanel.add(this.refreshButton, BorderLayout.EAST);
  }
  
  /**
   * Called by the toggle editor with the clicked row. That row flips between open and closed, and
   * every other row is closed, so at most one line is open through this path. For example, with
   * row 0 open, clicking row 1 opens row 1 and closes row 0; clicking row 1 again closes it and
   * leaves no line open.
   */
  private void openOnly(int lineIndex)
  {
    for(int i = 0; i < micLines.length; i++)
    {
      MicLineEntry line = micLines[i];
      
      if (i == lineIndex)
      {
        if (line.isOpen)
          line.close();
        else
          line.open();
      }
      else
      {
        line.close();
      }
    }
  }
  
  /**
   * Needs micManager from bindContext. Column widths and renderers are reset first. Then a fresh
   * entry, with its own AudioCatcher, is made for each handle, and the entries already in micLines
   * are not disposed here; onRefreshClicked releases them before starting the timer.
   */
  private void rebuildTable()
  {
    LineSource.LineHandle[] lines = micManager.getMicLines();
    
    System.out.println("BUILDING TABLE WITH " + lines.length + " QUIALIFIED MIC LINES");
    
    tableModel.configureColumns();
    Vector vector = new Vector();
    
    for(int i = 0; i < lines.length; i++)
    {
      MicLineEntry line = new MicLineEntry(lines[i]);
      
      vector.add(line);
      
      // Off macOS every line is opened at once; on macOS lines are
      // opened one at a time from the test column.
      if (!SwingUtils.isMacOs())
      {
        line.open();
      }
    }
    
    micLines = new MicLineEntry[vector.size()];
    vector.copyInto(micLines);
    
    // select saved line
    LineSource.LineHandle micLine = micManager.loadSavedMic();
    // The saved handle is matched by reference. If it is not among the new handles, the index is
    // -1 and selectRow clears every tick.
    selectRow(indexOfLine(micLine));
  }
  
  /**
   * Closes and detaches each entry, then leaves an empty array, so the model reports zero rows
   * until the next rebuild.
   */
  private void releaseLines()
  {
    for(int i = 0; i < micLines.length; i++)
    {
      micLines[i].dispose();
    }
    
    micLines = new MicLineEntry[0];
  }
  
  /**
   * Off macOS the list is rebuilt: the entries are released, the controller state is reset and the
   * timer rebuilds the rows 500 ms later. On macOS only a message is shown, and the current rows
   * stay as they are.
   */
  private void onRefreshClicked(ActionEvent e)
  {
    if (!SwingUtils.isMacOs())
    {
      releaseLines();
      micManager.resetMicState();
      refreshTimer.start();
      return;
    }
    
    host.getDialogManager().showMessageWithListener("Refresh List",
                    "The \"Refresh List\" option is used to display microphones that " +
                    "have been added or removed while running the microphone check.\n\n" +
                    "On this Operating System, the list can not be refreshed with this " +
                    "option.  To refresh the list with any microphones that you have " +
                    "added or removed during the use of the program, you must restart " +
                    "the program.",
                    null);
  }
  
  /**
   * Returns the handle of the first ticked row, or null when no row is ticked or the list is
   * empty.
   */
  private LineSource.LineHandle getSelectedLine()
  {
    for(int i = 0; i < micLines.length; i++)
    {
      if (micLines[i].selected)
        return micLines[i].micLine;
    }
    
    return null;
  }
  
  /**
   * Ticks only the row at index. Any index outside the array, such as -1 from indexOfLine, clears
   * all ticks.
   */
  private void selectRow(int index)
  {
    for(int i = 0; i < micLines.length; i++)
    {
      micLines[i].selected = (i == index);
    }
    
    // refresh table...
    tableModel.fireTableDataChanged();
  }
  
  /**
   * Uses == rather than equals, so only the same handle objects that getMicLines returned can
   * match.
   */
  private int indexOfLine(LineSource.LineHandle line)
  {
    for(int i = 0; i < micLines.length; i++)
    {
      if (micLines[i].micLine == line)
        return i;
    }
    
    return -1;
  }
  
  private void onSelectionChanged()
  {
  }
  
  @Override
  public void handleEvent(SkinDecorator skin)
  {
    // The table area is a shade darker than the wizard background, and it is recomputed on each
    // skin event.
    this.tableScroll.getViewport().setBackground(context.getBackground().darker());
  }
  
  @Override
  public synchronized void onShow()
  {
    host.getHelpLinks().selectHelp("WizardMicCheck");
    
    context.setTitle("Microphone Check");
    context.addOverlay(context.getContentPanel());
    context.setOverlayVisible(true);
    
    refreshButton.setEnabled(false);
    tableScroll.setEnabled(false);
    
    // The controller's mic is closed and its state reset before the timer builds rows that open
    // lines of their own. The list and refresh button stay disabled until the timer fires.
    micManager.closeMic();
    micManager.resetMicState();
    refreshTimer.start();
  }
  
  @Override
  public synchronized void onHide()
  {
    // The timer is stopped before the release, so a pending rebuild cannot create new entries
    // after the page is hidden.
    refreshTimer.stop();
    releaseLines();
    micManager.openPreferredMic();
  }
  
  @Override
  public void bindContext(WizardContext jobContext) throws Exception
  {
    super.bindContext(jobContext);
    
    // Every other method reads host or micManager, so this must run before onShow.
    host = jobContext.appContext;
    micManager = host.getPanel();
  }
  
  void onHidden()
  {
  }
  
  /**
   * The tick is read before releaseLines empties micLines, because after that getSelectedLine
   * would always return null. With no tick, a message names the default line, or NONE, and setMic
   * gets that default even when it is null.
   */
  void useSelectedOrDefault()
  {
    LineSource.LineHandle selectedLine = this.getSelectedLine();
    this.releaseLines();

    if (selectedLine != null)
    {
      micManager.setMic(selectedLine);
    }
    else
    {
      LineSource.LineHandle defaultMic = micManager.getDefaultMic();
      String defaultFound = "NONE";
      if (defaultMic != null)
        defaultFound = defaultMic.getName();
      
      host.getDialogManager().showMessageWithListener(
        "No Microphone Selected",
        "You did not select a microphone, therefore the default microphone will " +
        "be used if found.\n\nDefault Microphone Found: " + defaultFound,
        null);
      
      micManager.setMic(defaultMic);
    }
  }
  
  /**
   * The text comes from micLines[row] rather than from the value passed in. Unselected rows get a
   * white background.
   */
  private class NameCellRenderer extends DefaultTableCellRenderer
  {
    public NameCellRenderer()
    {
    }
    
    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      Component component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
      
      if (isSelected)
        component.setBackground(table.getSelectionBackground());
      else
        component.setBackground(Color.white);
      
      ((JLabel)component).setText(micLines[row].getName());
      return component;
    }
  }

  /**
   * The renderer is the progress bar itself: each call sets its value from the row's level and
   * returns the same component. The bar's default range is 0 to 100, which matches what
   * updateLevel produces.
   */
  private class ProgressCellRenderer extends JProgressBar implements TableCellRenderer
  {
    private final JProgressBar progressBar = new JProgressBar(0, 100);

    public ProgressCellRenderer()
    {
      super();
      setOpaque(true);
      progressBar.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    }

    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int col)
    {
      // The value is the Integer level that getValueAt returns for the level column.
      int level = ((Integer) value).intValue();

      setValue(level);
      return this;
    }
  }

  private class CheckBoxCellRenderer implements TableCellRenderer
  {
    public CheckBoxCellRenderer()
    {
    }
    
    /**
     * A new checkbox is built for each paint. It is only a picture: clicks go through JTable's
     * default Boolean editor, which getColumnClass selects, and then to setValueAt. The box looks
     * disabled while the row's line is closed.
     */
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      JCheckBox checkbox = new JCheckBox();
      checkbox.setOpaque(true);
      checkbox.setHorizontalAlignment(SwingConstants.CENTER);
      checkbox.setSelected(((Boolean) value).booleanValue());
      
      if (isSelected)
      {
        checkbox.setForeground(table.getSelectionForeground());
        checkbox.setBackground(table.getSelectionBackground());
      }
      else
      {
        checkbox.setForeground(table.getForeground());
        checkbox.setBackground(table.getBackground());
      }
      
      if (!micLines[row].isOpen)
        checkbox.setEnabled(false);
      
      return checkbox;
    }
  }
  
  private class MicTableModel extends AbstractTableModel
  {
    /**
     * Fixed column indices. The test column exists only when getColumnCount returns 4.
     */
    private int selectColumn = 0;
    private int nameColumn = 1;
    private int levelColumn = 2;
    private int testColumn = 3;
    
    public MicTableModel()
    {
      super();
    }
    
    public int columnWidth(int column)
    {
      if (column == selectColumn)
        return 40;
      if (column == nameColumn)
        return 400;
      if (column == levelColumn)
        return 150;
      if (column == testColumn)
        return 50;
      
      return 0;
    }
    
    public int getRowCount()
    {
      return micLines.length;
    }
    
    public int getColumnCount()
    {
      // The non-short-circuit | on two booleans gives the same result as ||.
      boolean showTestColumn = SwingUtils.isMacOs() | testLikeMac;
      return showTestColumn ? 4 : 3;
    }
    
    public Object getValueAt(int row, int column)
    {
      MicLineEntry mic = micLines[row];
      
      if (column == selectColumn)
        return mic.selected;
      if (column == nameColumn)
        return mic.getName();
      if (column == levelColumn)
        return mic.level;
      
      // The test column gets "", which TestButtonRenderer shows as empty text beside its icon.
      return "";
    }
    
    @Override
    public void setValueAt(Object value, int row, int column)
    {
      if (column != selectColumn)
        return;
      
      // selection
      for(int i = 0; i < micLines.length; i++)
      {
        micLines[i].selected = (i == row);
      }
      
      onSelectionChanged();
    }
    
    @Override
    public boolean isCellEditable(int row, int column)
    {
      if (column == selectColumn)
        return true;
      if (column == testColumn)
        return true;
      
      return false;
    }
    
    @Override
    public Class getColumnClass(int column)
    {
      if (column == selectColumn)
        return Boolean.class;
      if (column == levelColumn)
        return Integer.class;
      
      return String.class;
    }
    
    void configureColumns()
    {
      for (int i = 0; i < this.getColumnCount(); i++)
      {
        TableColumn column = micTable.getColumnModel().getColumn(i);
        column.setPreferredWidth(columnWidth(i));
      }
      
      micTable.getColumnModel().getColumn(selectColumn).setCellRenderer(new CheckBoxCellRenderer());
      micTable.getColumnModel().getColumn(nameColumn).setCellRenderer(new NameCellRenderer());
      micTable.getColumnModel().getColumn(levelColumn).setCellRenderer(new ProgressCellRenderer());
      
      if (SwingUtils.isMacOs() | testLikeMac)
      {
        TableColumn testColumn = micTable.getColumnModel().getColumn(this.testColumn);
        testColumn.setCellRenderer(new TestButtonRenderer());
        testColumn.setCellEditor(new ToggleCellEditor());
      }
    }
  }
  
  /**
   * Remembers the row being edited. A click opens only that row's line, or closes it if it was
   * open, and then stops editing so the renderer repaints the cell.
   */
  private class ToggleCellEditor extends AbstractCellEditor implements TableCellEditor, ActionListener
  {
    private JToggleButton toggle = new JToggleButton();
    private int row;
    
    public ToggleCellEditor()
    {
      super();
      toggle.setFocusPainted(false);
      toggle.addActionListener(this);
    }
    
    /**
     * Returns null, and setValueAt ignores the test column anyway, so nothing is written back to
     * the model.
     */
    public Object getCellEditorValue()
    {
      return null;
    }
    
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
    {
      this.row = row;
      this.toggle.setSelected(micLines[row].isOpen);
      return toggle;
    }
    
    public void actionPerformed(ActionEvent e)
    {
      openOnly(this.row);
      this.fireEditingStopped();
    }
  }
  
  private class TestButtonRenderer extends JButton implements TableCellRenderer
  {
    public TestButtonRenderer()
    {
      super();
      this.setHorizontalAlignment(SwingConstants.CENTER);
    }
    
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
    {
      this.setText(value.toString());
      // Icons are fetched from the skin on every paint; the stop icon shows while the row's line
      // is open.
      this.setIcon(context.appContext.getSkinDecorator().getImageIcon("test.sm.png"));
      this.setSelectedIcon(context.appContext.getSkinDecorator().getImageIcon("stop.sm.png"));
      this.setSelected(micLines[row].isOpen);
      return this;
    }
  }
  
  private class MicLineEntry
  {
    boolean isOpen = false;
    int level = 0;
    private LineSource.LineHandle micLine;
    private LineSignalListener signalListener;
    private AudioCatcher audioLine;
    boolean selected;
    
    public MicLineEntry(LineSource.LineHandle line)
    {
      signalListener = new LineSignalListener(this);
      // Each entry owns a separate AudioCatcher built from the pitch recognition file constant.
      audioLine = new AudioCatcher(AppConstants.pitchRecognitionFile);
      this.selected = false;
      
      this.micLine = line;
      this.audioLine.addListener(signalListener);
    }
    
    /**
     * Closes the line first, then unhooks the listener and clears the references. getName and open
     * use these fields, so an entry is not used again after dispose.
     */
    public synchronized void dispose()
    {
      close();

      audioLine.removeListener(signalListener);
      audioLine = null;
      
      signalListener.detach();
      signalListener = null;
      
      micLine = null;
    }
    
    /**
     * Only positive peaks count, because max starts at 0 and negative samples never raise it. For
     * example, a peak of 16384 gives 1638400 / 32767 = 50; a peak of 32767 gives 100; an empty
     * buffer gives 0. The product stays within int range.
     */
    public void updateLevel(short[] samples)
    {
      // peak sample as a percentage of full scale
      int max = 0;
      for(int i = 0; i < samples.length; i++)
        max = Math.max(max, (int) samples[i]);
      
      this.level = (max * 100) / 32767;
      
      // refresh table...
      tableModel.fireTableDataChanged();
    }
    
    public String getName()
    {
      return micLine.getName();
    }
    
    /**
     * An entry that is already open returns true without reopening. If opening throws, the entry
     * stays closed and returns false; the callers here ignore the result.
     */
    public synchronized boolean open()
    {
      if (this.isOpen)
        return true;
      
      try
      {
        System.out.println("Opening line: " + micLine);
        audioLine.openLine(micLine.getLine());
        audioLine.start();
        this.isOpen = true;
        return true;
      }
      catch(Exception e1)
      {
        System.out.println("FAILED TO OPEN LINE: " + e1.getMessage());
        this.isOpen = false;
        return false;
      }
    }
    
    /**
     * Does nothing when already closed, so dispose and openOnly can call it on every entry.
     */
    public synchronized void close()
    {
      if (!this.isOpen)
        return;
      
      System.out.println("Closing line: " + micLine);
      audioLine.stop();
      audioLine.closeLine();
      this.isOpen = false;
    }
  }
  
  /**
   * Passes the catcher's command callbacks on to one entry; only onCommandBegin acts, handing the
   * command's samples to updateLevel.
   */
  private class LineSignalListener extends CommandListener
  {
    private MicLineEntry line;

    public LineSignalListener(MicLineEntry line)
    {
      this.line = line;
    }

    @Override
    public void onCommandBegin(Command command)
    {
      short[] samples = command.asItem().getSamples();
      line.updateLevel(samples);
    }

    @Override
    public void onCommandEnd(Command command)
    {
    }

    @Override
    public void onCommandUpdate(Command command)
    {
    }

    @Override
    public void onCommand(Command command)
    {
    }

    /**
     * Drops the reference to the entry so the listener no longer holds it after dispose.
     */
    public void detach()
    {
      this.line = null;
    }
  }
}
