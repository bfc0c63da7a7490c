package school.gradebook;

import app.util.FileUtil;
import app.util.IniFile;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;

//--------------------------------------------------------------------------------
//	The Librarian's main window: picks a student of the class roster and opens
//	the grade table of the student's course to grade, extend, lock and save
//--------------------------------------------------------------------------------

public class MainWindow extends JDialog
{
	String localRoot;
	LessonCatalog catalog;
	StudentRoster roster;
	GradeTableModel model = null;
	JPanel headerPanel = new JPanel(new BorderLayout());
	JComboBox studentBox = new JComboBox();
	JButton saveButton = new JButton("Save");
	JTable table = new JTable();

	public MainWindow(Frame owner, IniFile prefs)
	{
		super(owner, "iPAS Online Librarian", false);
		localRoot = FileUtil.getDefaultDocumentsRoot() + FileUtil.getSeparator() + prefs.getValue("FTP", "LocalPath", "temp/");
		catalog = new LessonCatalog(prefs.getStringArray("FTP", "iPASBridge"), localRoot);
		try {
			roster = new StudentRoster(localRoot + "students.lst");
		}
		catch (Exception ex) {
			roster = new StudentRoster();
		}
		roster.sortBySectionAndName();
		for (int i = 0; i < roster.size(); i++)
			studentBox.addItem(roster.getStudent(i));
		studentBox.addActionListener(new AdminActionListener(this));
		saveButton.addActionListener(new AdminActionListener(this));
		headerPanel.add(studentBox, BorderLayout.CENTER);
		headerPanel.add(saveButton, BorderLayout.EAST);
		getContentPane().add(headerPanel, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		setSize(700, 400);
		setLocationRelativeTo(owner);
		if (roster.size() > 0) studentBox.setSelectedIndex(0);
	}

	void onAdminAction(ActionEvent e)
	{
		try {
			if (e.getSource() == saveButton) {
				model.saveFile(localRoot + model.getTitle() + '.' + model.getSuffix() + ".log");
				return;
			}
			Student student = (Student)studentBox.getSelectedItem();
			model = GradeTableModel.openCourse(localRoot, student, student.getUsername());
			model.applyFilter(catalog);
			model.bindTable(table, null, null);
		}
		catch (Exception ex) {
			JOptionPane.showMessageDialog(this, ex.getMessage(), "iPAS Online Librarian", JOptionPane.ERROR_MESSAGE);
		}
	}
}
