package school.gradebook;

import java.io.DataInputStream;
import java.io.FileInputStream;
import java.util.Vector;

//---------------------------------------------------------------------------------
//	Reads an assignment sheet <section>.asn: short version, long last update,
//	boolean editable, GradingRules, short n + n ScoreRecords; then the students
//---------------------------------------------------------------------------------

public class CourseReader
{
	public static int VERSION = 1;

	private DataInputStream in;
	private String studentId;
	private long lastUpdate;
	private boolean editable;
	private GradingRules rules;
	private LessonList lessons = new LessonList();

	public CourseReader(String path, String studentId) throws Exception
	{
		this(new DataInputStream(new FileInputStream(path)));
		this.studentId = studentId;
	}

	public CourseReader(DataInputStream in) throws Exception
	{
		this.in = in;
		if (in.readShort() > VERSION) throw new Exception("Incompatible version of assignment file.");
		lastUpdate = in.readLong();
		editable = in.readBoolean();
		rules = new GradingRules(in);
		int count = in.readShort();
		for (int i = 0; i < count; i++)
			lessons.add(new ScoreRecord(in));
	}

	public LessonList readLessons()
	{
		return lessons;
	}

	/**
	 	Reads the students' part and returns the assignments of this student.
	 */
	public Assignment[] readAssignments() throws Exception
	{
		Vector found = new Vector();
		int count = in.readShort();
		for (int i = 0; i < count; i++)
		{
			boolean mine = LessonCatalog.readPascalString(in).equalsIgnoreCase(studentId);
			Assignment a;
			while ((a = Assignment.readWithScore(in)) != null)
				if (mine) found.add(a);
		}
		in.close();
		Assignment[] rst = new Assignment[found.size()];
		found.copyInto(rst);
		return rst;
	}

	public long getLastUpdate()
	{
		return lastUpdate;
	}

	public boolean isEditable()
	{
		return editable;
	}

	public GradingRules getGradingRules()
	{
		return rules;
	}
}
