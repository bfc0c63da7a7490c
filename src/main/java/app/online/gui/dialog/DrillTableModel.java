package app.online.gui.dialog;

import app.account.UserEntry;
import app.auth.errors.FtpTaskManager;
import ipas.gui.BlinkingButton;

import java.awt.Frame;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** The drill list of an online account: name, description and a check box to pick it for download. */
public class DrillTableModel extends AbstractTableModel {
	private static String[] COLUMNS = {"Drill", "Description", "Download"};
	private AccountList items;
	private BlinkingButton downloadButton;
	private JTable table;

	public DrillTableModel(long taskId, AccountList items, BlinkingButton downloadButton) {
		this.items = items;
		this.downloadButton = downloadButton;
	}

	public void load(Frame owner, JTable table, FtpTaskManager session, UserEntry user, String accountName, boolean checkable) {
		this.table = table;
		table.setModel(this);
		table.getColumnModel().getColumn(0).setPreferredWidth(150);
		table.getColumnModel().getColumn(1).setPreferredWidth(300);
		fireTableDataChanged();
	}

	public void setSelectable(boolean selectable) {
		table.setRowSelectionAllowed(selectable);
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
		return col == 2 ? Boolean.class : String.class;
	}

	public boolean isCellEditable(int row, int col) {
		return col == 2;
	}

	public Object getValueAt(int row, int col) {
		AccountItem item = items.get(row);
		if (col == 0)
			return item.remoteFile.getOriginalName();
		if (col == 1)
			return item.remoteFile.getDescription();
		return Boolean.valueOf(item.hasFlag(AccountItem.INSTALL_FLAG));
	}

	public void setValueAt(Object value, int row, int col) {
		items.get(row).setFlag(AccountItem.INSTALL_FLAG, ((Boolean) value).booleanValue());
		boolean any = false;
		for (int i = 0; i < items.size(); i++)
			any |= items.get(i).hasFlag(AccountItem.INSTALL_FLAG);
		downloadButton.setEnabled(any);
		downloadButton.setBlinking(any);
		fireTableCellUpdated(row, col);
	}
}
