/*
 * Shows a read-only grid with one row per user entry and one column per remote file, after two
 * leading columns for the user name and level. Each file cell holds the integer that the row's
 * accessFor returns for that file's sanitized name, while the file's header shows its original
 * name. Column indexes from 2 upward map to the files array offset by two.
 */
package app.privolix;

import app.account.ProfileList;
import app.account.SyncedFile;
import app.account.UserEntry;
import app.auth.errors.RemoteFile;

import javax.swing.table.AbstractTableModel;

public class PrivilegeTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = 1L;
	
	private ProfileList  users;
	/**
	 * Starts as an empty array, but the constructor replaces it with the array it is given.
	 */
	private RemoteFile[] files = new RemoteFile[0];

	//----------------------------------------------------------
	private SyncedFile fileAt(int index)
	{
		return files[index].getLocalDescriptor();
	}

	//----------------------------------------------------------
	public PrivilegeTableModel(RemoteFile[] files, ProfileList users)
	{
		this.users = users;
		this.files = files;
	}

	//----------------------------------------------------------
	public int getRowCount()
	{
		return users.count();
	}

	//----------------------------------------------------------
	public String getColumnName(int column)
	{
		if (column == 0) return "User (or Group)";
		if (column == 1) return "Level";
		// Column 2 is files[0], column 3 is files[1], and so on. A file with no local descriptor
		// gets a blank header.
		SyncedFile f = fileAt(column-2);
		if (f == null) return "";
		return f.getOriginalName();
	}

	//----------------------------------------------------------
	public int getColumnCount()
	{
		// return number of files + 2 for user name and level columns
		return files.length + 2;
	}

	//----------------------------------------------------------
	public Class getColumnClass(int column)
    {
		// Every file column holds the Integer access value, and the name and level columns hold
		// text.
		if (column > 1) 
			return Integer.class;
		return String.class;
    }

	//----------------------------------------------------------
	public boolean isCellEditable(int row, int column)
	{
		return false;
	}

	//----------------------------------------------------------
	public int getColumnWidth(int column)
	{
		if (column == 0) return 120;
		if (column == 1) return 80;
		return 60;
	}

	//----------------------------------------------------------
	public Object getValueAt(int row, int column)
	{
		UserEntry entry = users.itemAt(row);

		if (column == 0)
			return entry.getName();

		if (column == 1)
			return entry.levelName();

		SyncedFile f = fileAt(column-2);
		// A file with no local descriptor shows a blank cell instead of an access value.
		if (f == null) return "";
			
		// The lookup uses the sanitized name, while the header shows the original name of the same
		// file.
		int access = entry.accessFor(f.getSanitizedName());
		return new Integer(access);
	}

	//----------------------------------------------------------
	public void setValueAt(Object value, int row, int column)
	{
	}
}
