/*
 * Shows the current user's readable recordings as table rows, with a checkbox for choosing
 * recordings to email, a play or open toggle and a delete button on each row. loadRecordings
 * rebuilds the rows from the email service's store and sorts them. configureColumns then fits
 * renderers and editors to the columns. One AudioEngine serves every row, and playingRecording
 * marks the entry it is playing. The engine's listener clears that mark, resets the progress and
 * refreshes the rows and the size label when playback ends. Delete asks for confirmation and only
 * removes the recording and its row on a yes answer.
 */
package ipas.files.recordings;

import app.audio.AudioEngine;
import app.audio.TypedValue;
import app.audio.RecorderListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Each row is a RecordingEntry from recordings, and the seven column positions below must agree
 * across getColumnCount, getColumnWidth, getColumnName, getValueAt and configureColumns.
 */
public class RecordingTableModel extends AbstractTableModel {

  private UserFilesPanel app;

  /**
   * Fixed model column positions: configureColumns looks columns up by these numbers, so changing
   * one moves its renderer and editor with it.
   */
  private int emailColumn = 0;
  private int fileNameColumn = 1;
  private int sizeColumn = 2;
  private int createdColumn = 3;
  private int emailedColumn = 4;
  private int playColumn = 5;
  private int deleteColumn = 6;

  /**
   * Holds only RecordingEntry objects, because getRecording casts every element; the order after
   * loadRecordings' sort is the row order.
   */
  private Vector recordings = new Vector();
  /**
   * A single engine is shared by all rows, so a new play replaces which entry is marked as
   * playing; dispose sets it to null, so the model must not play, seek or stop afterwards.
   */
  private AudioEngine player;
  /**
   * The entry loaded into player, or null when nothing plays; the play renderer uses it to decide
   * which toggle is pressed, and the play editor uses it to decide whether a click stops or
   * starts.
   */
  private RecordingEntry playingRecording = null;


  public RecordingTableModel(UserFilesPanel app) {
    this.app = app;

    // The listener is registered for the model's lifetime and only removed in dispose.
    player = new AudioEngine();
    player.addListener(playerListener);
  }

  private RecordingEntry getRecording(int row){  return (RecordingEntry)recordings.elementAt(row);  }

  /**
   * Preferred pixel widths for configureColumns; any index outside 0 to 6 gets 0.
   */
  int getColumnWidth(int index){
    if (index == emailColumn) return 40;
    if (index == fileNameColumn) return 240;
    if (index == sizeColumn) return 70;
    if (index == createdColumn) return 160;
    if (index == emailedColumn) return 160;
    if (index == playColumn) return 50;
    if (index == deleteColumn) return 50;
    return 0;
  }

  //
  // AbstractTableModel
  //

  public String getColumnName(int index) {
    if (index == emailColumn) return "Email";
    if (index == fileNameColumn) return "File Name";
    if (index == sizeColumn) return "Size";
    if (index == createdColumn) return "Created";
    if (index == emailedColumn) return "Emailed";
    // The play and delete columns both get blank headers; the delete index falls through to the
    // last return.
    if (index == playColumn) return "";
    return "";
  }

  public int getColumnCount() {  return 7;  }

  public int getRowCount() {  return recordings.size();  }

  /**
   * The play and delete columns get an empty string, which their renderers use as the button text
   * beside the icon.
   */
  public Object getValueAt(int row, int col) {
    RecordingEntry entry = getRecording(row);
    // Returns the Boolean checkbox state; getColumnClass reports Boolean.class for this column so
    // JTable draws a checkbox.
    if (col == emailColumn) return entry.selected;
    if (col == fileNameColumn) return entry.recording.getLabel();
    if (col == sizeColumn) return entry.recording.sizeText;
    if (col == createdColumn) return entry.recording.dateText;
    if (col == emailedColumn) return entry.recording.sentText;
    return "";
  }

  /**
   * Only the checkbox column stores a value; the button text that the play and delete editors hand
   * back on stop is ignored.
   */
  public void setValueAt(Object value, int row, int col) {
    if (col == emailColumn) {
      boolean select = ((Boolean)value).booleanValue();
      getRecording(row).selected = select;
      fireTableDataChanged();
      // The size label is refreshed after each toggle so it follows the current selection.
      app.updateSizeLabel();
    }
  }

  /**
   * The play and delete cells must be editable, or their button editors would never receive
   * clicks.
   */
  public boolean isCellEditable(int row, int col) {
    if (col == emailColumn) return true;
    if (col == playColumn) return true;
    if (col == deleteColumn) return true;
    return false;
  }

  public Class getColumnClass(int col) {
    if (col == emailColumn) return Boolean.class;
    return String.class;
  }

  //
  // TableModel Implementation
  //

  void configureColumns(JTable table){
    for (int i=0; i<getColumnCount(); i++){
      TableColumn tableColumn = table.getColumnModel().getColumn(i);
      tableColumn.setPreferredWidth(getColumnWidth(i));
    }

    // The Created column is drawn slightly darker: each RGB channel drops by 8, clamped at 0, so a
    // white background 255,255,255 becomes 247,247,247.
    final int darken = 8;
    Color bg = table.getBackground();
    Color shade = new Color(Math.max(bg.getRed() - darken, 0),
                            Math.max(bg.getGreen() - darken, 0),
                            Math.max(bg.getBlue() - darken, 0));
    table.getColumnModel().getColumn(sizeColumn).setCellRenderer(new AlignedCellRenderer(SwingConstants.RIGHT, table.getBackground()));
    table.getColumnModel().getColumn(createdColumn).setCellRenderer(new AlignedCellRenderer(SwingConstants.CENTER, shade));
    table.getColumnModel().getColumn(emailedColumn).setCellRenderer(new AlignedCellRenderer(SwingConstants.CENTER, table.getBackground()));

    TableColumn playColumn = table.getColumnModel().getColumn(this.playColumn);
    playColumn.setCellRenderer(new PlayButtonRenderer());
    playColumn.setCellEditor(new PlayButtonEditor());

    TableColumn deleteColumn = table.getColumnModel().getColumn(this.deleteColumn);
    deleteColumn.setCellRenderer(new DeleteButtonRenderer());
    deleteColumn.setCellEditor(new DeleteButtonEditor());

    TableCellRenderer renderer = new HeaderRenderer(SwingConstants.CENTER);
    table.getTableHeader().setDefaultRenderer(renderer);
  }

  /**
   * Keeps only readable recordings whose baseName equals the current option entry's title,
   * ignoring case; a null on either side excludes the recording. Earlier selections are lost
   * because every entry is new.
   */
  void loadRecordings(){
    recordings.removeAllElements();
    RecordingList allRecordings = app.emailService.getStore();
    for (int i=0; i<allRecordings.count(); i++){
      Recording recording = allRecordings.getRecording(i);
      if (recording.readable){
        String recipient = recording.baseName;
        String userName = app.optionCheckBox.currentEntry().getTitle();
        if (recipient != null && userName != null && recipient.equalsIgnoreCase(userName)){
          recordings.add(new RecordingEntry(allRecordings.getRecording(i)));
        }
      }
    }

    // Sorting by storedName fixes the row order, which getIndex and the play renderer's row
    // comparison depend on.
    RecordingComparator comparator = new RecordingComparator();
    Collections.sort(recordings, comparator);

    this.fireTableDataChanged();
  }

  /**
   * Adds up the size of each checked row as a long; the result is 0 when nothing is checked.
   */
  long getSelectedSize(){
    long totalSize = 0L;
    for (int i=0; i<recordings.size(); i++){
      RecordingEntry entry = getRecording(i);
      if (entry.selected) totalSize = totalSize + entry.recording.size;
    }
    return totalSize;
  }

  boolean hasSelection(){
    for (int i=0; i<recordings.size(); i++){
      if (getRecording(i).selected) return true;
    }
    return false;
  }

  /**
   * Copies the checked recordings in row order into an array sized to the number checked, which is
   * empty when none are checked.
   */
  Recording[] getSelectedRecordings(){
    Vector selections = new Vector();
    for (int i=0; i<recordings.size(); i++){
      RecordingEntry entry = getRecording(i);
      if (entry.selected){
        selections.add(entry.recording);
      }
    }
    Recording[] selected = new Recording[selections.size()];
    selections.copyInto(selected);
    return selected;
  }

  /**
   * Paths of the checked recordings in row order; the Vector is empty when none are checked.
   */
  Vector getSelectedPaths(){
    Vector selected = new Vector();
    for (int i=0; i<recordings.size(); i++){
      RecordingEntry entry = getRecording(i);
      if (entry.selected){
        selected.add(entry.recording.path);
      }
    }
    return selected;
  }

  /**
   * A seek is applied only while the engine reports it is playing; otherwise the value is dropped.
   */
  void seek(float value){
    if (player.isPlaying()){
      player.seek(value);
    }
  }

  boolean isPlaying(){  return player.isPlaying();  }

  void stopPlayback(){
    if (player.isPlaying()){
      player.stop();
    }
  }

  /**
   * Detaches the listener and releases the engine without stopping it; no other method that uses
   * player may be called after this.
   */
  void dispose(){
    player.removeListener(playerListener);
    player = null;
  }

  /**
   * Unchecks every row and repaints the table; the size label is left as it is.
   */
  void clearSelection(){
    for (int i=0; i<recordings.size(); i++){
      getRecording(i).selected = false;;
    }
    this.fireTableDataChanged();
  }

  //
  // Player Listener
  //

  private RecorderListener playerListener = new RecorderListener(){
    public void onData(TypedValue value){
      // The first float of the payload is passed unchanged to setProgress.
      float per = value.getFloatFirst();
      app.setProgress(per);
    }
    public void onStateChanged(TypedValue value){
      // State KIND_5 refreshes only the size label and the rows.
      if (value.getInt() == TypedValue.KIND_5) {
        app.updateSizeLabel();
        fireTableDataChanged();
      }
      // KIND_7 or KIND_6 clears playingRecording so no toggle stays pressed, resets the progress
      // to 0 and refreshes the rows.
      if (value.getInt() == TypedValue.KIND_7 | value.getInt() == TypedValue.KIND_6){
        playingRecording = null;
        app.setProgress(0.0f);
        app.updateSizeLabel();
        fireTableDataChanged();
      }
    }
    public void onError(TypedValue value) {
      // The engine's error text is shown in a dialog with no listener attached.
      app.context.getDialogManager().showMessageWithListener("Problem Playing Recording", value.asString(), null);
    }
  };

  //
  // DeleteButtonEditor
  //

  private class DeleteButtonEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    private JButton button = new JButton();
    private RecordingEntry currentItem;

    public DeleteButtonEditor(){
      button.addActionListener(this);
    }

    public Object getCellEditorValue() {
      return button.getText();
    }

    public Component getTableCellEditorComponent
      (JTable table, Object value, boolean isSelected, int row, int column) {
      // The entry itself is kept rather than the row number, so the confirm callback acts on this
      // recording whatever happens to the row order.
      currentItem = getRecording(row);
      button.setText(value.toString());
      return button;
    }

    public void actionPerformed(ActionEvent event){
      // Editing is stopped before the dialog opens, so the edit session has ended before the yes
      // answer can remove the row.
      fireEditingStopped();
      currentItem.confirmDelete();
    }
  }

  //
  // DeleteButtonRenderer
  //

  private class DeleteButtonRenderer extends JToggleButton implements TableCellRenderer {

    public DeleteButtonRenderer() {
      setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)  {
      setText(value.toString());
      setIcon(app.account.getSettings().getSkinDecorator().getImageIcon("delete.sm.png"));
      setFocusPainted(false);
      return this;
    }
  }

  //
  // PlayButtonEditor
  //

  private class PlayButtonEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    private JToggleButton button = new JToggleButton();
    private RecordingEntry currentItem;

    public PlayButtonEditor(){
      button.addActionListener(this);
    }

    public Object getCellEditorValue() {
      return button.getText();
    }

    public Component getTableCellEditorComponent
      (JTable table, Object value, boolean isSelected, int row, int column) {
      currentItem = getRecording(row);
      return button;
    }

    /**
     * Clicking the entry that is playing stops it. Any other entry is opened through the launcher
     * when isAvailable is true, or else loaded into the shared engine and becomes
     * playingRecording.
     */
    public void actionPerformed(ActionEvent event){
      fireEditingStopped();
      if (playingRecording == currentItem){
        playingRecording.stopPlaying();
      }
      else{
        if (currentItem.isAvailable()){
          app.context.getMwtLauncher().openFromPath(currentItem.getPath(), null);
        }
        else{
          currentItem.startPlaying();
        }
      }
    }
  }

  //
  // PlayButtonRenderer
  //

  private class PlayButtonRenderer extends JToggleButton implements TableCellRenderer {

    public PlayButtonRenderer() {
      setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)  {
      setText(value.toString());

      // Available recordings show the open icon and the others show the play icon; whenever the
      // toggle is pressed it shows the stop icon instead.
      boolean available = getRecording(row).isAvailable();

      if (available){
        setIcon(app.account.getSettings().getSkinDecorator().getImageIcon("open.sm.png"));
      }
      else{
        setIcon(app.account.getSettings().getSkinDecorator().getImageIcon("play.sm.png"));
      }
      setSelectedIcon(app.account.getSettings().getSkinDecorator().getImageIcon("stop.sm.png"));

      setFocusPainted(false);

      //only one recording plays at a time, so its row index picks the selected button

      if (playingRecording != null){
        // getIndex searches recordings on each paint, so the pressed state follows the playing
        // entry to wherever it sits now.
        setSelected(playingRecording.getIndex() == row);
      }
      else{
        setSelected(false);
      }

      return this;
    }
  }

  //
  // Renderer
  //

  private class AlignedCellRenderer extends DefaultTableCellRenderer  {
    public AlignedCellRenderer(int align, Color shade) {
      setHorizontalAlignment(align);
      setBackground(shade);
    }
    public Component getTableCellRendererComponent(
                JTable table, Object value,boolean isSelected, boolean hasFocus,
                int row, int column) {
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
  }

  /**
   * Replaces the header's default renderer with a plain centred label for every column.
   */
  private class HeaderRenderer extends DefaultTableCellRenderer {
     public HeaderRenderer(int align) {setHorizontalAlignment(align);}
  }

  //
  // RecordingComparator - sort by stored name
  //

  private class RecordingComparator implements Comparator {

    public int compare(Object e1, Object e2){
      RecordingEntry p1 = (RecordingEntry)e1;
      RecordingEntry p2 = (RecordingEntry)e2;
      return p1.recording.storedName.compareTo(p2.recording.storedName);
    }
  }

  //
  // RecordingEntry
  //

  private class RecordingEntry {
    Recording recording;
    boolean selected = false;
    URL url = null;

    public RecordingEntry(Recording recording){
      this.recording = recording;
      try {
        // If the URL cannot be built, url stays null and startPlaying does nothing for this entry.
        url = new URL("file", null, recording.path);
      }
      catch (MalformedURLException me) {
        me.printStackTrace();
      }
    }

    /**
     * Clears the playing mark before stopping the engine, so a repaint never shows this row as
     * still playing.
     */
    void stopPlaying(){
      playingRecording = null;
      player.stop();
      app.updateSizeLabel();
    }

    /**
     * Loads the file URL into the shared engine and marks this entry as playing; the toggle
     * repaints on the next table refresh.
     */
    void startPlaying(){
      if (url != null){
        player.load(url);
        playingRecording = this;
        app.updateSizeLabel();
      }
    }

    /**
     * If this entry is playing it is stopped before the dialog opens, even if the user then
     * declines.
     */
    void confirmDelete(){
      if (playingRecording == this){
        stopPlaying();
      }
      app.context.getDialogManager().showConfirmDialog
        ("Delete My File", "Okay to delete this file?\n\n     " + recording.storedName, confirmListener);
    }

    /**
     * Removes the underlying recording through removeSelf, then drops the row and refreshes the
     * table.
     */
    private void delete(){
      recording.removeSelf();
      recordings.remove(this);
      fireTableDataChanged();
    }

    ActionListener confirmListener = new ActionListener(){
      public void actionPerformed(ActionEvent event){
        // The recording is deleted only when the dialog's action command is yes, compared without
        // regard to case.
        if (event.getActionCommand().equalsIgnoreCase("yes")){
          delete();
        }
      }
    };

    /**
     * Returns -1 once the entry has been deleted from recordings.
     */
    int getIndex(){
      return recordings.indexOf(this);
    }

    boolean isAvailable(){
      return recording.isMw1();
    }

    String getPath(){ return recording.path;};
    String getFileName(){return recording.recipient; }

  }

}
