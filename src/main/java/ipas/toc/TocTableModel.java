/*
 * A table model lays out the "Table of Contents" keys of an IniFile in one to three columns, each
 * a TocEntries slice of consecutive keys. loadContents chooses the row and column counts and fires
 * a structure change. attachTable installs this model and sets column widths and the renderer. One
 * highlighted cell is painted green, and selection and highlight positions are compared in
 * column-major order.
 */
package ipas.toc;

import app.util.IniFile;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;

public class TocTableModel extends AbstractTableModel {
	void configureColumns() {
		for (int i = 0; i < getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			column.setPreferredWidth(getColumnWidth(i));
		}
		// Because getColumnClass always reports String, this renderer draws every cell.
		table.setDefaultRenderer(String.class, new PageCellRenderer(SwingConstants.LEFT));
	}
	public int getColumnWidth(int i) {
		return 50;
	}

	private JTable table;
	private int rowCount = 0;
	private int columnCount = 3;
	/**
	 * Sized to three, the most columns loadContents ever uses.
	 */
	private TocEntries[] sections = new TocEntries[columnCount];
	private class PageCellRenderer extends DefaultTableCellRenderer {
	    public PageCellRenderer(int alignment) {
	        setHorizontalAlignment(alignment);
	    }
	    
	    public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			// Only the highlighted cell turns green; every other cell, selected ones included, is
			// painted white.
			if (highlightRow == row && highlightColumn == column) {
				c.setBackground(Color.green);
			} else {
				c.setBackground(Color.white);
			}
			return c;
		}
	}
	public TocTableModel(TocPanel tocPanel) {
		
	}
	
	public int getRowCount() {
		return rowCount;
	}

	public int getColumnCount() {
		return columnCount;
	}

	public Object getValueAt(int row, int column) {
		// The column picks the TocEntries slice and the row the position within it.
		return sections[column].getTitle(row);
	}

	public String getColumnName(int column) {
		return null;
	}
	
	public boolean isCellEditable(int rowIndex, int columnIndex) {
		return false;
	}

	public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
	}

	public Class getColumnClass(int columnIndex) {
		return String.class;
	}

	void loadContents(IniFile file) {
		String[] keys = file.getKeys("Table of Contents");
		// Rows are rounded up: 30 keys give 1 column of 30, 45 keys give 2 columns of (45+1)/2 =
		// 23, and 61 keys give 3 columns of (61+2)/3 = 21.
		if (keys.length < 31) {
			rowCount = keys.length;
			columnCount = 1;
		}
		else
			if (keys.length < 61) {
				rowCount = (keys.length + 1) / 2;
				columnCount = 2;
			}
			else {
				rowCount = (keys.length + 2) / 3;
				columnCount = 3;
			}
		int n = 0;
		for (int i = 0; i < columnCount; i++) {
			// Column i starts at key index i*rowCount, so with 45 keys column 0 takes keys 0 to 22
			// and column 1 starts at 23.
			sections[i] = new TocEntries(this, file, n, rowCount);
			n += rowCount;
		}
		fireTableStructureChanged();
	}
	

	void attachTable(JTable table) {
		this.table = table;
		this.table.setModel(this);
		configureColumns();
	}

	private int highlightRow = -1;
	private int highlightColumn = -1;
	
	public boolean isSelectionAfterHighlight() {
		// Cells are numbered column by column; with rowCount 23, row 2 of column 1 is 25. Only a
		// selection strictly after the highlight returns true, and with no highlight m is
		// negative.
		int n = table.getSelectedColumn() * rowCount + table.getSelectedRow();
		int m = (highlightColumn) * rowCount + highlightRow;
		if (m < n)
			return true;

		return false;	
	}

	public String getSelectedTitle() {
		int row = table.getSelectedRow();
		int col = table.getSelectedColumn();
		// Returns null when no row or no column is selected.
		if (row == -1  | col == -1)
			return null;

		return sections[col].getLabel(row);
	}
	
	public void highlightTitle(String label) {
		int row = -1;
		// Columns are searched in order and the first match is highlighted; without a match the
		// previous highlight stays.
		for (int i = 0; i < columnCount; i++) {
			row = sections[i].indexOfLabel(label);
			if (row != -1) {
				highlightRow = row;
				highlightColumn = i;
				fireTableDataChanged();
				return;
			}
		}

	}
}
