/*
 * Lists the panel's outgoing email jobs, with one row for each EmailSender that sendStatus
 * reports. The columns show the message name, its category, the formatted size, a progress bar and
 * a cancel button. reload rebuilds every row, and configureColumns fits the progress and cancel
 * renderers. The cancel renderer reads each job's state at paint time to show ERROR, Done, a blank
 * or the stop button. Cancelling a row cancels its job and takes the row out of the table at once.
 */
package ipas.files.recordings;

import app.util.CommandSpec;
import app.util.EmailSender;
import app.util.SwingUtils;
import app.util.TypedValue;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

public class SendQueueTableModel extends AbstractTableModel {

   private UserFilesPanel app;

   /**
    * Fixed model column positions that configureColumns uses to find each column's renderer.
    */
   private int recipientColumn = 0;
   private int subjectColumn = 1;
   private int sizeColumn = 2;
   private int progressColumn =3;
   private int cancelColumn = 4;

   /**
    * Holds only SendItem objects, since getItem casts every element.
    */
   private Vector items = new Vector();

   //
   // Constructor
   //

   public SendQueueTableModel(UserFilesPanel app){
    this.app = app;
   }

   private SendItem getItem(int row){
      return (SendItem)items.elementAt(row);
   }

   /**
    * Preferred pixel widths; an unknown index gets 0.
    */
   private int getColumnWidth(int index){
      if (index == recipientColumn) return 200;
      if (index == subjectColumn) return 300;
      if (index == sizeColumn) return 50;
      if (index == progressColumn) return 100;
      if (index == cancelColumn) return 40;
      return 0;
   }

   //
   // AbstractTableModel
   //

   public String getColumnName(int index) {
      if (index == recipientColumn) return "Send To";
      if (index == subjectColumn) return "Subject";
      if (index == sizeColumn) return "Size";
      // The progress column falls through to the final blank header too.
      if (index == cancelColumn) return "";
      return "";
   }
   public int getColumnCount() {  return 5;  }
   public int getRowCount() {  return items.size();  }

   /**
    * The size column returns the item's recipient field, which SendItem fills with the formatted
    * total size. Progress is rounded and boxed before it reaches ProgressCellRenderer, which casts
    * it to Integer.
    */
   public Object getValueAt(int row, int col) {
      SendItem item = getItem(row);
      if (col == recipientColumn) return item.message.getName();
      if (col == subjectColumn) return item.message.getCategory();
      if (col == sizeColumn) return item.recipient;
      if (col == progressColumn) return Math.round(item.job.getProgress());
      return "";
   }

   /**
    * No column stores edits, so the cancel editor's button text is dropped.
    */
   public void setValueAt(Object value, int row, int col) {  }

   /**
    * The cancel cell stays editable, so its button can be clicked, until the job reports state
    * TYPE_4.
    */
   public boolean isCellEditable(int row, int col) {
      if (col == cancelColumn) return !getItem(row).job.isState(TypedValue.TYPE_4);
      return false;
   }

   public Class getColumnClass(int col) {
      if (col == progressColumn) return Integer.class;
      return String.class;
   }

   //
   // TableModel Implementation
   //

   void configureColumns(JTable table){
      // Expects the table to use this model with its five columns in model order.
      for (int i=0; i<getColumnCount(); i++){
        TableColumn tableColumn = table.getColumnModel().getColumn(i);
        tableColumn.setPreferredWidth(getColumnWidth(i));
      }

      table.getColumnModel().getColumn(sizeColumn).setCellRenderer(new RightAlignedRenderer(SwingConstants.RIGHT));


      TableColumn progress = table.getColumnModel().getColumn(progressColumn);
      progress.setCellRenderer(new ProgressCellRenderer());

      TableColumn cancelColumn = table.getColumnModel().getColumn(this.cancelColumn);
      cancelColumn.setCellRenderer(new CancelButtonRenderer());
      cancelColumn.setCellEditor(new CancelButtonEditor());
   }

  /**
   * Wraps every job from sendStatus in a new SendItem, so cancelled flags from before the reload
   * are not carried over.
   */
  void reload(){
    items.removeAllElements();
    EmailSender[] entries = app.sendStatus.getItems();
    for (int i=0; i<entries.length; i++){
      items.add(new SendItem(entries[i]));
    }
    this.fireTableDataChanged();
  }

  boolean isEmpty(){  return items.isEmpty();  }

  void clear(){  items.removeAllElements();  }


  //
  // Component Renderers
  //

  private class ProgressCellRenderer extends JProgressBar implements TableCellRenderer  {

    private final JProgressBar innerBar = new JProgressBar(0, 100);

    public ProgressCellRenderer() {
      setOpaque(true);
      innerBar.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
    }

    public Component getTableCellRendererComponent(JTable table, Object value,
                                                   boolean isSelected, boolean hasFocus,
                                                   int row, int column)  {

      setValue(((Integer)value).intValue());
      return this;
    }
  }

  private class RightAlignedRenderer extends DefaultTableCellRenderer  {
    public RightAlignedRenderer(int align) {setHorizontalAlignment(align);}

    public Component getTableCellRendererComponent(
                JTable table, Object value,boolean isSelected, boolean hasFocus,
                int row, int column) {
      return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
    }
  }

  /**
   * Checks in order: an error state other than MODE_0 shows ERROR, a cancelled item shows a blank,
   * and TYPE_4 shows Done. Only otherwise is the stop button drawn, and each label case builds a
   * new JLabel on every paint.
   */
  private class CancelButtonRenderer extends JButton implements TableCellRenderer  {

    public CancelButtonRenderer() {
      setHorizontalAlignment(SwingConstants.CENTER);
    }

    public Component getTableCellRendererComponent(
      JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)  {

      SendItem item = getItem(row);

      if (item.job.getErrorState() != TypedValue.MODE_0)
        return new JLabel("ERROR");

      if (item.cancelled)
        return new JLabel("");

      if (item.job.isState(TypedValue.TYPE_4))
        return new JLabel("Done");

      setText(value.toString());
      setIcon(app.account.getSettings().getSkinDecorator().getImageIcon("stop.sm.png"));
      return this;
    }
  }

  private class CancelButtonEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {

    private JButton button = new JButton();
    private SendItem currentItem;

    public CancelButtonEditor(){
      button.setFocusPainted(false);
      button.addActionListener(this);
    }

    public Object getCellEditorValue() {
      return button.getText();
    }

    public Component getTableCellEditorComponent
      (JTable table, Object value, boolean isSelected, int row, int column) {
      // The item is captured when the cell is opened for editing, so the click cancels that job.
      currentItem = getItem(row);
      return button;
    }

    public void actionPerformed(ActionEvent event){
      // The job is cancelled and its row removed before editing stops; setValueAt ignores the
      // value, so stopping afterwards writes nothing.
      currentItem.cancel();
      fireEditingStopped();
    }
  }




  //
  // SendItem
  //

  private class SendItem {

    EmailSender job;
    boolean done = false;
    boolean cancelled = false;
    String recipient;
    /**
     * recipient holds the size text for the Size column, not an address.
     */
    CommandSpec message;

    public SendItem(EmailSender job){

      this.job = job;
      message = job.getMessage();

      // The size is formatted once here, so it shows the total that was current when the item was
      // created.
      recipient = SwingUtils.formatSize(message.getTotalSize());
    }

    /**
     * Marks the item cancelled and cancels the job, then removes the row and refreshes the table;
     * the item is no longer reachable from the table afterwards.
     */
    public void cancel(){
      cancelled = true;
      job.cancel();
      items.remove(this);
      fireTableDataChanged();
    }

  }

}
