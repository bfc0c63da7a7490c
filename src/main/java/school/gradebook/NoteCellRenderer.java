package school.gradebook;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableCellRenderer;

//--------------------------------------------------------------------------------
//	Grade column: "90-5" (grade less overdue deduction) in average mode,
//	"100|5" (grade and merit points) in merit mode, blank when not graded
//--------------------------------------------------------------------------------

public class NoteCellRenderer extends DefaultTableCellRenderer
{
	GradeTableModel model;

	public NoteCellRenderer(GradeTableModel model)
	{
		this.model = model;
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		int grade = ((Integer)value).intValue();
		String text = "";
		GradingRules rules = model.getSession();
		if (grade != -1)
		{
			text = String.valueOf(grade);
			int deduction = rules == null ? 0 : model.getRow(row).getOverdueDeduction(rules);
			if (rules != null && rules.gradeMode == GradingRules.MODE_MERIT)
				text += "|" + (grade < rules.meritThreshold ? 0 : Math.max(rules.meritPoints - deduction, 0));
			else if (deduction > 0)
				text += "-" + deduction;
		}
		return super.getTableCellRendererComponent(table, text, isSelected, hasFocus, row, column);
	}
}
