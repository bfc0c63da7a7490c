// Stands in for JBCL's jbc.grid.JbcCellEditorInteger (a table cell editor for whole numbers, not served):
// edits the cell with an app.gauge.NumericSpinner held between the minimum and maximum.
package jbc.grid;

import java.awt.Component;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import app.gauge.NumericSpinner;

public class JbcCellEditorInteger extends AbstractCellEditor implements TableCellEditor {
	private NumericSpinner spinner = new NumericSpinner();

	public JbcCellEditorInteger(int min, int max) {
		spinner.setMinimum(min);
		spinner.setMaximum(max);
	}

	public Component getComponent() {
		return spinner;
	}

	public Object getCellEditorValue() {
		return Integer.valueOf(spinner.getValue());
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		spinner.setValue(((Integer) value).intValue());
		return spinner;
	}
}
