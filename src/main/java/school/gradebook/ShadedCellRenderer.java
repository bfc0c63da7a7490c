/*
 * Renders grade cells centered with the table's normal or selection background, showing an empty
 * cell for rows whose assignment has no points.
 */
package school.gradebook;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

public class ShadedCellRenderer extends DefaultTableCellRenderer
{
	/**
	 * Must be set, through the second constructor or setModel, before rendering; the no-argument
	 * constructor leaves it null.
	 */
	GradeTableModel model = null;
	
	public ShadedCellRenderer()
	{
		super();
	}
	
	public ShadedCellRenderer(GradeTableModel tableModel)
	{
		super();
		setModel(tableModel);
		setHorizontalAlignment(SwingConstants.CENTER);
	}
	
	public void setModel(GradeTableModel tableModel)
	{
		model = tableModel;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component component;
		Object v = null;
		// rows without points show an empty cell
		if(model.getRow(row).hasPoints())
		{
			component = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		}
		else
		{
			// Passing null as the value makes DefaultTableCellRenderer show empty text.
			component = super.getTableCellRendererComponent(table, v, isSelected, hasFocus, row, column);
		}
		if(isSelected)
		{
			component.setBackground(table.getSelectionBackground());
		}
		else
		{
			component.setBackground(table.getBackground());
		}
		return component;
	}
}
