/*
 * Renders date cells centered, blank for time zero, and colors the finished-date column red for
 * late assignments.
 */
package school.gradebook;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;

import jbc.grid.JbcCellRendererDate;

public class DateCellRenderer extends JbcCellRendererDate
{
	public DateCellRenderer()
	{
		setHorizontalAlignment(CENTER);
	}

	public DateCellRenderer(int alignment)
	{
		super(alignment);
		setHorizontalAlignment(CENTER);
	}

	public String getStringDateTime(Date date)
	{
		// Time zero stands for no date, so null is returned instead of a formatted epoch date.
		if(date.getTime() == 0) return null;
		return super.getStringDateTime(date);
	}
	
	//--------------------------------------------------------------------------------
	//	Render color for late assignments
	//--------------------------------------------------------------------------------
	
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		// The table's model must be a GradeTableModel; the row's assignment decides the color.
		GradeTableModel model = (GradeTableModel)table.getModel();
		Assignment assignment = model.getRow(row);
	
		Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// Every branch sets the foreground, so no cell keeps the color from an earlier call.
		if(column == GradeTableModel.COL_FINISHED)
		{
			if(assignment.isLate())
			{
				c.setForeground(Color.red);
			}
			else
			{
				c.setForeground(Color.black);
			}
		}
		else
		{
			c.setForeground(Color.black);
		}
		
		return c;
	}
}
