// Stands in for JBCL's jbc.grid.JbcCellRendererDate (a table cell renderer for dates, not served):
// a label showing the cell's Date in the given DateFormat style.
package jbc.grid;

import java.text.DateFormat;
import java.util.Date;

import javax.swing.table.DefaultTableCellRenderer;

public class JbcCellRendererDate extends DefaultTableCellRenderer {
	private int style;

	public JbcCellRendererDate() {
		this(DateFormat.DEFAULT);
	}

	public JbcCellRendererDate(int style) {
		this.style = style;
	}

	public String getStringDateTime(Date date) {
		return DateFormat.getDateInstance(style).format(date);
	}

	protected void setValue(Object value) {
		setText(value instanceof Date ? getStringDateTime((Date) value) : "");
	}
}
