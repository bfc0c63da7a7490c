package app.ui.dialog;

import app.account.Account;
import app.account.UserList;

import javax.swing.table.AbstractTableModel;

/**
 * Lists the accounts of a UserList: the account's name and whether it is a home account.
 */
public class AccountTableModel extends AbstractTableModel {
	private static final long serialId = 1L;
	private UserList accounts;

	public AccountTableModel(UserList accounts) {
		this.accounts = accounts;
	}

	public void setAccounts(UserList accounts) {
		this.accounts = accounts;
		fireTableDataChanged();
	}

	public int getRowCount() {
		return accounts.size();
	}

	public int getColumnCount() {
		return 2;
	}

	public String getColumnName(int column) {
		return column == 0 ? "Account" : "Type";
	}

	public int getColumnWidth(int column) {
		return column == 0 ? 380 : 100;
	}

	public Object getValueAt(int row, int column) {
		Account account = accounts.getEntry(row);
		if (column == 0)
			return account.toString();
		return account.isHome() ? "Home" : "Guest";
	}
}
