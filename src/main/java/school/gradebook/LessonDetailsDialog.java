package school.gradebook;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;

//--------------------------------------------------------------------------------
//	Top-10 list of a lesson
//--------------------------------------------------------------------------------

public class LessonDetailsDialog extends JDialog
{
	JLabel nameLabel = new JLabel();
	JTextArea listArea = new JTextArea(10, 30);
	JPanel buttonPanel = new JPanel();
	JButton okButton = new JButton("OK");

	public LessonDetailsDialog(Frame owner, LessonEntry lesson)
	{
		super(owner, "Top 10 List", true);
		nameLabel.setText(lesson.lessonName);
		nameLabel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		listArea.setEditable(false);
		ScoreList scores = lesson.getScores();
		for (int i = 0; i < scores.names.size(); i++)
			listArea.append((i + 1) + ".  " + scores.names.elementAt(i) + "   " + scores.points.elementAt(i) + "\n");
		okButton.addActionListener(new ActionForwarder(this));
		buttonPanel.add(okButton, null);
		getContentPane().add(nameLabel, BorderLayout.NORTH);
		getContentPane().add(listArea, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		pack();
		setLocationRelativeTo(owner);
	}

	void onAction(ActionEvent e)
	{
		dispose();
	}
}
