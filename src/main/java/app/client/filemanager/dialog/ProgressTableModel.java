package app.client.filemanager.dialog;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** The file manager's tasks while they run: file, what is done with it, and how it went. */
public class ProgressTableModel extends AbstractTableModel {
	private static String[] COLUMNS = {"File", "TO DO", "Progress"};
	private static int[] WIDTHS = {150, 100, 300};
	private JTable table;
	private FileItemList items;

	public ProgressTableModel(JTable table, FileItemList items) {
		this.table = table;
		this.items = items;
	}

	public void setStatus(int row, String status) {
		items.itemAt(row).status = status;
		fireTableRowsUpdated(row, row);
		table.scrollRectToVisible(table.getCellRect(row, 0, true));
	}

	public int widthOf(int col) {
		return WIDTHS[col];
	}

	public int getRowCount() {
		return items.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return COLUMNS[col];
	}

	public Class getColumnClass(int col) {
		return String.class;
	}

	public Object getValueAt(int row, int col) {
		FileItem item = items.itemAt(row);
		if (col == 0)
			return item.file.getOriginalName();
		if (col == 1)
			return FileItem.TASKS[item.task];
		return item.status;
	}
}
