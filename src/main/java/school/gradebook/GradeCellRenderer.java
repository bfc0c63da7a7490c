/*
 * Colors grade table cells by the Assignment in the matching model row: orange for rows from the
 * server, black otherwise, and gray for upcoming ones.
 */
package school.gradebook;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

public class GradeCellRenderer extends DefaultTableCellRenderer{
	GradeTableModel assignment = null;
	
	
	public GradeCellRenderer()
	{
	}
	
	public GradeCellRenderer(GradeTableModel assignment)
	{
		setAssignment(assignment);
	}
	
	public void setAssignment(GradeTableModel assignment)
	{
		this.assignment = assignment;
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		Component cmp = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		
		// Without a model, the default rendering is returned unchanged.
		if (assignment != null)
		{
			// The view row index is used directly as the model row index.
			Assignment current = assignment.getRow(row);
			
			if (current.fromServer) { cmp.setForeground(Color.orange); }
			else cmp.setForeground(Color.black);

			// Gray overrides the orange or black set above. The placeholder text replaces the
			// value only in view mode.
			if (current.isUpcoming()) 
			{
				// alert student that this lesson will come later.
				if (assignment.getMode() == GradeTableModel.MODE_VIEW)
					((JLabel)cmp).setText("(To Be Assigned)");
				
				cmp.setForeground(Color.gray); 
			}

		}
		
		return cmp;
	}

	
	
}
