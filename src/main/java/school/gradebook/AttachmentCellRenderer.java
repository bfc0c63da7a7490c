/*
 * Renders a table cell as a centered icon whose image shows which PNG and WAV attachments exist
 * for the lesson named by the model's title. The cell value is a Long percent-complete that is
 * passed to the SyncDialog checks. Green means a current file exists, yellow means a listed entry
 * exists once the listing is complete, and gray means neither.
 */
package school.gradebook;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;

import jbc.grid.JbcCellRendererDate;

public class AttachmentCellRenderer extends JbcCellRendererDate
{
	boolean hasPng = false, hasWav = false,
			hasYellowPng = false, hasYellowWav = false;
	GradeTableModel assignment;
	String lessonId;
	SyncDialog checker = null;
			
	public AttachmentCellRenderer(GradeTableModel assignment, SyncDialog checker)
	{
		this.assignment = assignment;
		this.lessonId = assignment.getTitle();
		this.checker = checker;	
	}
	
	/**
	 * Picks green from the current-file checks first, then yellow from listing entries, and
	 * otherwise gray; with no checker the result is gray. Example: a current PNG and no current
	 * WAV gives lib/images/GreenPng.png.
	 */
	private String attachmentPath(long percentComplete)
	{
		if (checker == null) return "lib/images/GrayNoAttach.png";
		
		String rst = "GrayNoAttach";
		
		hasPng = checker.checkFileCurrent(lessonId, DownloadStamp.PNG, percentComplete);
		hasWav = checker.checkFileCurrent(lessonId, DownloadStamp.WAV, percentComplete);
			
		if (hasPng | hasWav)
		{
			if (hasPng && !hasWav) rst = "GreenPng";
			else if (!hasPng && hasWav) rst = "GreenWav";
			else rst = "GreenPngWav";
		}
		else
		{
			// The yellow states are consulted only after the checker reports its listing complete,
			// so before that the cell stays gray.
			if (!checker.isListingComplete()) rst = "GrayNoAttach";
			else
			{
				hasYellowPng = checker.hasFileEntry(lessonId, DownloadStamp.PNG, percentComplete);
				hasYellowWav = checker.hasFileEntry(lessonId, DownloadStamp.WAV, percentComplete);
				
				if (hasYellowPng | hasYellowWav)
				{
					if (hasYellowPng && !hasYellowWav) rst = "YellowPng";
					else if (!hasYellowPng && hasYellowWav) rst = "YellowWav";
					else rst = "YellowPngWav";
				}
			}
		}
		
		return "lib/images/" + rst + ".png";
	}
	
	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column)
	{
		assignment.getRow(row);
		
		// The value must be a non-null Long, or the cast or unboxing throws.
		long complete = (Long)value;
		
		String fileToRender = attachmentPath(complete);
		if (fileToRender==null) return null;
			
		JLabel rst = new JLabel(new ImageIcon(fileToRender));
		
		rst.setIconTextGap(0);
		rst.setHorizontalAlignment(JLabel.CENTER);
		rst.setText(null);
		
		return rst;
	}
	
	
}
