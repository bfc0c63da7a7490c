package school.gradebook;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;

import app.gauge.NumericSpinner;
import jbc.grid.JbcCellEditorInteger;

public class GradeTableModel extends AbstractTableModel
{
	public static long MILLIS_PER_HOUR = 1000L * 60 * 60;
	public static long MILLIS_PER_DAY = 24 * MILLIS_PER_HOUR;
	public static int MODE_EDIT = 0;
	public static int MODE_VIEW = 1;
	public static int FILE_VERSION = 1;
	public static int COL_LESSON = 0;
	public static int COL_ASSIGNED = 1;
	public static int COL_DUE = 2;
	public static int COL_FINISHED = 3;
	public static int COL_GRADE = 4;
	public static int COL_EXTEND = 5;
	public static int COL_LOCK = 6;
	public static int COL_GO = 7;

	private String title = "";
	private String suffix = null;
	private Student source = null;
	private int mode = MODE_EDIT;
	private Vector rows = new Vector();
	private JTable table;
	private boolean editable = true;
	private GradingRules session = null;
	private long lastUpdate = 0;

	public GradeTableModel()
	{
	}

	public GradeTableModel(String title)
	{
		this.title = title;
	}

	public GradeTableModel(String title, String suffix)
	{
		this.title = title; 
		this.suffix = suffix;
	}

	public GradeTableModel(Student source)
	{
		this.source = source;
		title = source.id;
		suffix = source.username;
	}

	private static String readTitle(DataInputStream dis) throws Exception
	{
		byte b = dis.readByte();
		byte[] name = new byte[(int)b];
		dis.read(name);
		return new String(name).trim();
	}

	public void sortRows()
	{
		if (mode == MODE_EDIT)
			return;

		boolean swapped = false;
		int max = getRowCount();
		for (int i = 0; i < max; i++) {
			for (int j = i + 1; j < max; j++) {
				Timestamp g1 = (Timestamp)getValueAt(i, COL_DUE);
				Timestamp g2 = (Timestamp)getValueAt(j, COL_DUE);
				if (g1.after(g2)) {
					swapped = true;
					Object o1 = rows.elementAt(i);
					Object o2 = rows.elementAt(j);
					rows.setElementAt(o1, j);
					rows.setElementAt(o2, i);
		}
				else if (g1.equals(g2)) {
					int cmp = ((String)getValueAt(i, COL_LESSON))
						.compareToIgnoreCase((String)getValueAt(j, COL_LESSON));
					if (cmp <= 0)
						continue;
					swapped = true;
					Object o1 = rows.elementAt(i);
					Object o2 = rows.elementAt(j);
					rows.setElementAt(o1, j);
					rows.setElementAt(o2, i);
				}
			}
		}
		if (swapped) {
			fireTableDataChanged();
		}
	}
	
	public void fireTableDataChanged()
	{
		syncSession();
		super.fireTableDataChanged();
	}

	public void saveFile(String path) throws Exception
	{
		DataOutputStream ostream = new DataOutputStream(
			new FileOutputStream(path));
		ostream.writeShort(FILE_VERSION);
		byte[] titleBytes = title.getBytes();
		ostream.writeByte(titleBytes.length);
		ostream.write(titleBytes);
		
		int max = getRowCount();
		for (int i = 0; i < max; i++) {
			Assignment a = getRow(i);
			if (a.isBlank()) {
				continue;
			}
			a.write(ostream);
		}
		// mark end of file
		ostream.writeLong(0);
		ostream.close();
	}

	public static GradeTableModel load(String path) throws Exception
	{
		DataInputStream istream = new DataInputStream(
			new FileInputStream(path));

		if (istream.readShort() > FILE_VERSION) {
			throw new Exception("Incompatible version of " + path);
		}

		GradeTableModel m = new GradeTableModel(readTitle(istream));
		Assignment a;

		while ((a = Assignment.read(istream)) != null) {
			m.addRow(a);
		}

		istream.close();
		m.sortRows();
		return m;
	}

	public static GradeTableModel openCourse(String path, Student user,
		String accountSuffix) throws Exception
	{
		String courseName = path + user.createdAt + ".asn";
		String recordKey = user.id;
		
		CourseReader reader = new CourseReader(courseName, recordKey);
		LessonList list = reader.readLessons();
		GradeTableModel model = new GradeTableModel(user);
		model.lastUpdate = reader.getLastUpdate();
		model.editable = reader.isEditable();
		model.session = reader.getGradingRules();
		model.loadFrom(list);
		Assignment[] statusList = reader.readAssignments();
		
		for (int i = 0; i < statusList.length; i++) {
			Assignment a2 = statusList[i];
			Assignment a1 = model.findRowById(a2.assignmentId);
			if (a1 != null) {
				a1.timing.copyFrom(a2.timing);
				a1.scoreInfo.copyFrom(a2.scoreInfo);
			}
		}
		
		String logPath = path + user.id + '.' + accountSuffix + ".log";
		File log = new File(logPath);
		if (log.exists()) {
			GradeTableModel logModel = GradeTableModel.load(logPath);
			int max = model.getRowCount();
			for (int i = 0; i < max; i++) {
				Assignment a = model.getRow(i);
				a.mergeFrom(logModel.findRowById(a.assignmentId));
			}
		}
		
		model.sortRows();
		return model;
	}
	
	public void setSession(GradingRules session)
	{
		this.session = session;
		session.calculate(this);
	}
	
	public void bindTable(JTable table, SyncDialog dlg, 
		GradingRules session)
	{
		this.table = table;
		this.table.setModel(this);
		for (int i = 0; i < getColumnCount(); i++) {
			TableColumn tc = this.table.getColumnModel().getColumn(i);
			if (i == COL_LESSON) {
				tc.setPreferredWidth(1000);
				tc.setCellRenderer(new GradeCellRenderer(this));
			}
			if (i == COL_GRADE) {
				tc.setMinWidth(getColumnMinWidth(i));
				tc.setCellRenderer(new NoteCellRenderer(this));
				tc.setCellEditor(new JbcCellEditorInteger(-1, 100));
			}
			if (i == COL_EXTEND) {
				tc.setMinWidth(getColumnMinWidth(i));
				tc.setCellRenderer(new ShadedCellRenderer(this));
				tc.setCellEditor(new JbcCellEditorInteger(0, 100));
			}
			if (i == COL_FINISHED) {
				tc.setMinWidth(getColumnMinWidth(i));
				tc.setCellRenderer(new DateCellRenderer(DateFormat.SHORT));
			}
			if (i == COL_ASSIGNED) {
				tc.setMinWidth(getColumnMinWidth(i));
				tc.setCellRenderer(new DateCellRenderer(DateFormat.SHORT));
			}
			if (i == COL_DUE) {
				tc.setMinWidth(getColumnMinWidth(i));
				tc.setCellRenderer(new DueDateRenderer(DateFormat.SHORT));
			}
			if (i == COL_GO) {
				tc.setMinWidth(getColumnMinWidth(i));
				tc.setMaxWidth(getColumnMinWidth(i));
				tc.setCellRenderer(new AttachmentCellRenderer(this, dlg));
			}
		}
		
		if (COL_EXTEND < getColumnCount()) {
			TableColumn tc = this.table.getColumnModel().getColumn(COL_EXTEND);
			JbcCellEditorInteger editor = (JbcCellEditorInteger)tc.getCellEditor();
			NumericSpinner spinner = (NumericSpinner)editor.getComponent();
			spinner.addChangeListener(new ChangeListener() {
				public void stateChanged(ChangeEvent ce) {
					int row = GradeTableModel.this.table.getEditingRow();
					if (row == -1) {
						return;
					}
					int val = ((NumericSpinner)ce.getSource()).getValue();
					GradeTableModel.this.table.setValueAt(new Integer(val), row, COL_EXTEND);
				}
			});
		}

		TableColumn tc = this.table.getColumnModel().getColumn(COL_GRADE);
		JbcCellEditorInteger editor = (JbcCellEditorInteger)tc.getCellEditor();
		NumericSpinner spinner = (NumericSpinner)editor.getComponent();
		spinner.addChangeListener(new ChangeListener() {
			public void stateChanged(ChangeEvent ce) {
				int row = GradeTableModel.this.table.getEditingRow();
				if (row == -1) {
					return;
				}
				int val = ((NumericSpinner)ce.getSource()).getValue();
				GradeTableModel.this.table.setValueAt(new Integer(val), row, COL_GRADE);
			}
		});
		
		if (session != null) {
			setSession(session);
		}
		else {
			syncSession();
		}
	}
	
	public int getRowCount()
	{
		return rows.size();
	}
	
	public Class getColumnClass(int col)
	{
		if (col == COL_LESSON) {
			return String.class;
		}
		if (col == COL_FINISHED) {
			return Timestamp.class;
		}
		if (col == COL_ASSIGNED) {
			return Timestamp.class;
		}
		if (col == COL_DUE) {
			return Timestamp.class;
		}
		if (col == COL_GRADE) {
			return String.class;
		}
		if (col == COL_LOCK) {
			return Boolean.class;
		}
		if (col == COL_EXTEND) {
			return Integer.class;
		}
		if (col == COL_GO) {
			return Long.class;
		}
		return String.class;
	}

	public String getColumnName(int col)
	{
		if (col == COL_LESSON) {
			return "Lesson";
		}
		if (col == COL_FINISHED) {
			return "Finished";
		}
		if (col == COL_ASSIGNED) {
			return "Assigned";
		}
		if (col == COL_DUE) {
			return "Due";
		}
		if (col == COL_LOCK) {
			return "Lock";
		}
		if (col == COL_GRADE) {
			if (session != null && session.gradeMode == GradingRules.MODE_MERIT) {
				return "Grd|Pt";
			}
			return "Grade";
		}
		if (col == COL_EXTEND) {
			return "Extend";
		}
		if (col == COL_GO) {
			return "Go ->";
		}
		return "";
	}
	
	public int getColumnMinWidth(int col)
	{
		if (col == COL_LESSON) return 350;
		if (col == COL_FINISHED) return 50;
		if (col == COL_ASSIGNED) return 50;
		if (col == COL_DUE) return 50;
		if (col == COL_LOCK) return 50;
		if (col == COL_GRADE) return 30;
		if (col == COL_EXTEND) return 30;
		if (col == COL_GO) return 43;
		return 0;
	}
	
	public boolean isCellEditable(int row, int col)
	{
		if (mode == MODE_VIEW) {
			return false;
		}
		if (col == COL_EXTEND) {
			return true;
		}
		if (col == COL_LOCK) {
			return true;
		}
		if (col == COL_GRADE) {
			return true;
		}
		return false;
	}

	public int getColumnCount()
	{
		if (mode == MODE_EDIT) {
			return 8;
		}
		return 5;
	}
	
	public Object getValueAt(int row, int col)
	{
		Assignment a = getRow(row);
		if (col == COL_LESSON) {
			return a.label;
		}
		if (col == COL_FINISHED) {
			return new Timestamp(a.timing.timestamp);
		}
		if (col == COL_ASSIGNED) {
			return new Timestamp(a.status.releaseTime);
		}
		if (col == COL_DUE) {
			return new Timestamp(a.status.dueTime +
				a.scoreInfo.second * MILLIS_PER_DAY);
		}
		if (col == COL_GRADE) {
			if (a.isSubmitted()) {
				return new Integer(a.timing.kind);
			}
			return new Integer(-1);
		}
		if (col == COL_LOCK) {
			return new Boolean(a.scoreInfo.isSet());
		}
		if (col == COL_EXTEND) {
			return new Integer(a.scoreInfo.second);
		}
		if (col == COL_GO) {
			return new Long(a.fileInfo.timestamp);
		}
		return "";
	}
	
	public void setValueAt(Object value, int row, int col)
	{
		Assignment a = getRow(row);
		if (col == COL_EXTEND) {
			a.scoreInfo.second = ((Integer)value).byteValue();
			a.scoreInfo.first = 0;
			fireTableCellUpdated(row, COL_LOCK);
			fireTableCellUpdated(row, COL_DUE);
		} 
		if (col == COL_GRADE) {
			int grade = ((Integer)value).intValue();
			if (grade == -1) {
				a.timing.timestamp = 0;
				a.scoreInfo.first = 0;
				fireTableCellUpdated(row, COL_LOCK);
				fireTableCellUpdated(row, COL_FINISHED);
			}
			else { 
				if (!a.isSubmitted()) {
					a.timing.timestamp = System.currentTimeMillis();
				}
				a.timing.kind = (byte)grade;
				a.scoreInfo.first = 1;
				fireTableCellUpdated(row, COL_LOCK);
				fireTableCellUpdated(row, COL_FINISHED);
			}
		}
		if (col == COL_LOCK) {
			if (((Boolean)value).booleanValue()) {
				a.scoreInfo.first = 1;
			}
			else {
				a.scoreInfo.first = 0;
			}
		}
	}
	
	public void addRow(Assignment a)
	{
		rows.addElement(a);
		fireTableDataChanged();
	}
	
	public void removeRow(int idx)
	{
		rows.removeElementAt(idx);
		fireTableDataChanged();
	}
	
	public void clearRows()
	{
		rows.removeAllElements();
		fireTableDataChanged();
	}
	
	public Assignment getRow(int idx)
	{
		return (Assignment)rows.elementAt(idx);
	}
	
	public Assignment findRowById(long id)
	{
		int max = getRowCount();
		for (int i = 0; i < max; i++) {
			if (getRow(i).assignmentId == id) {
				return getRow(i);
			}
		}
		return null;
	}
	
	public void setMode(int mode)
	{
		this.mode = mode;
	}
	
	public int getMode()
	{
		return mode;
	}
	
	public String getTitle()
	{
		return title;
	}

	public String getSuffix()
	{
		if (suffix == null) {
			return "";
		}
		return suffix;
	}

	public void setSuffix(String key)
	{
		suffix = key;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDisplayName()
	{
		if (source == null) {
			return "";
		}
		return source.firstName + ' ' + source.lastName;
	}
	
	public boolean isEditable()
	{
		return editable;
	}
	
	public GradingRules getSession()
	{
		return session;
	}
	
	public int syncSession()
	{
		if (session != null) {
			session.calculate(this);
			return session.grade;
		}
		return -1;
	}
	
	public void loadFrom(LessonList list)
	{
		int max = list.getCount();
		for (int i = 0; i < max; i++) {
			ScoreRecord rec = list.get(i);
			if (!rec.valid) {
				continue;
			}
			Assignment a = findRowById(rec.id);
			if (a == null) {
				addRow(new Assignment(rec));
			}
			else {
				a.status.copyFrom(rec);
			}
		}
		sortRows();
	}
	
	public void mergeFrom(GradeTableModel model)
	{
		int max = model.getRowCount();
		for (int i = 0; i < max; i++) {
			Assignment src = model.getRow(i);
			Assignment dest = findRowById(src.assignmentId);
			if (dest != null) {
				long oldStamp = dest.getStamp();
				int oldAtt = dest.getAttempts();
				dest.timing.copyFrom(src.timing);
				dest.fileInfo.copyFrom(src.fileInfo);
				dest.scoreInfo.copyFrom(src.scoreInfo);
				if (oldStamp != dest.getStamp()) {
					dest.setAttempts(oldAtt + dest.getAttempts());
				}
			}
		}
		sortRows();
	}
	
	public void applyFilter(LessonCatalog catalog)
	{
		int max = getRowCount();
		for (int i = 0; i < max; i++) {
			getRow(i).updateLabel(catalog);
		}
	}
	
	public long getLastUpdate()
	{
		return lastUpdate;
	}
	
	public int indexOfId(long id)
	{
		int max = getRowCount();
		for (int i = 0; i < max; i++) {
			if (getRow(i).getAssignmentId() == id) {
				return i;
			}
		}
		return -1;
	}
}
