package app.client.filemanager.dialog;

import app.account.UserEntry;
import app.auth.errors.FtpTaskManager;
import ipas.gui.BlinkingButton;

import java.awt.Frame;
import java.util.Arrays;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/** The account's files in the file manager: what to do with each; a guest can only get them. */
public class FileTableModel extends AbstractTableModel {
	private static String[] COLUMNS = {"File", "Description", "Status", "TO DO"};
	private static int[] WIDTHS = {150, 250, 90, 100};
	private FileItemList items;
	private BlinkingButton saveButton;
	private Frame owner;
	private UserEntry user;
	private boolean guest = false;
	private boolean pending = false;

	public FileTableModel(long taskId, FileItemList items, BlinkingButton saveButton) {
		this.items = items;
		this.saveButton = saveButton;
	}

	public void populate(Frame owner, JTable table, FtpTaskManager session, UserEntry user, String accountName) {
		this.owner = owner;
		this.user = user;
		guest = user.getLevel() == UserEntry.GUEST_LEVEL;
		table.setModel(this);
		for (int i = 0; i < COLUMNS.length; i++)
			table.getColumnModel().getColumn(i).setPreferredWidth(WIDTHS[i]);
		if (!guest)
			table.getColumnModel().getColumn(3).setCellEditor(new DefaultCellEditor(new JComboBox(FileItem.TASKS)));
	}

	/** an upload is queued: the account settings are refreshed before the tasks run */
	public boolean hasPendingWork() {
		return pending;
	}

	public boolean hasChanges() {
		for (int i = 0; i < items.size(); i++)
			if (items.itemAt(i).task != FileItem.NOTHING)
				return true;
		return false;
	}

	public void clearPending() {
		pending = false;
	}

	public int getRowCount() {
		return items.size();
	}

	public int getColumnCount() {
		return COLUMNS.length;
	}

	public String getColumnName(int col) {
		return col == 3 && guest ? "GET THIS FILE" : COLUMNS[col];
	}

	public Class getColumnClass(int col) {
		return col == 3 && guest ? Boolean.class : String.class;
	}

	public boolean isCellEditable(int row, int col) {
		return col == 3;
	}

	public Object getValueAt(int row, int col) {
		FileItem item = items.itemAt(row);
		if (col == 0)
			return item.file.getOriginalName();
		if (col == 1)
			return item.file.getDescription();
		if (col == 2)
			return item.file.isOffline() ? "NOT ONLINE" : "Version " + item.file.getVersion();
		if (guest)
			return Boolean.valueOf(item.task == FileItem.DOWNLOAD);
		return FileItem.TASKS[item.task];
	}

	public void setValueAt(Object value, int row, int col) {
		int task = guest ? (Boolean.TRUE.equals(value) ? FileItem.DOWNLOAD : FileItem.NOTHING) : Arrays.asList(FileItem.TASKS).indexOf(value);
		try {
			items.itemAt(row).plan(task, user);
			pending |= task == FileItem.UPLOAD;
		} catch (Exception e) {
			JOptionPane.showMessageDialog(owner, e.getMessage(), "Online File Manager", JOptionPane.INFORMATION_MESSAGE);
		}
		saveButton.setEnabled(hasChanges());
		fireTableRowsUpdated(row, row);
	}
}
