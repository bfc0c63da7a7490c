package school.gradebook;

import java.awt.Color;
import java.awt.Component;
import java.util.Date;

import javax.swing.JTable;
import javax.swing.SwingConstants;

import jbc.grid.JbcCellRendererDate;

public class DueDateRenderer extends JbcCellRendererDate
{
	public DueDateRenderer()
	{
		super();
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public DueDateRenderer(int style)
	{
		super(style);
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public String getStringDateTime(Date date)
	{
		if (date.getTime() == 0) {
			return null;
		}
		return super.getStringDateTime(date);
	}

	public Component getTableCellRendererComponent(JTable table, 
		Object value, boolean isSelected, boolean hasFocus, 
		int iRow, int iCol)
	{
		Component comp = super.getTableCellRendererComponent(table, value, 
			isSelected, hasFocus, iRow, iCol);
		
		int black = 0; // default is RED
		Assignment a = ((GradeTableModel)table.getModel()).getRow(iRow);
		boolean submitted = a.isSubmitted();
		boolean late = a.isLate();
		boolean dueHasArrived = a.isOverdue();
		
		if (!submitted && !late && !dueHasArrived) {
			black = 1;
		}
		if (!submitted && !late && dueHasArrived) {
			black = 0;
		}
		if (!submitted && late && !dueHasArrived) {
			black = 0;
		}
		if (!submitted && late && dueHasArrived) {
			black = 0;
		}

		if (submitted && !late && !dueHasArrived) {
			black = 1;
		}
		if (submitted && !late && dueHasArrived) {
			black = 1;
		}
		if (submitted && late && !dueHasArrived) {
			black = 0;
		}
		if (submitted && late && dueHasArrived) {
			black = 0;
		}

		if (black != 0) {
			comp.setForeground(Color.black);
		}
		else {
			comp.setForeground(Color.red);
		}
		return comp;
	}
}
