/*
 * Builds a list of lessons by scanning lessons/ folders for .scp scripts whose first line holds
 * the lesson metadata, then merges per-lesson score lists from top10.dat in the data directory.
 * Setting the sources always reloads. reload rescans before loading scores, so scores can attach
 * to lessons already found. loadAssignment passes 0 to every lesson's addTime, records scores from
 * a roster and an assignment file, and then saves the lists with the file's last-update value.
 */
package school.gradebook;

import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Vector;

import app.util.FileUtil;

public class LessonCatalog
{
	Vector lessons = new Vector();
	String dataDir = null;
	String[] lessonDirs;
	
	public LessonCatalog()
	{
		setLessonSources((String[])null, (String)null);
	}
	
	public LessonCatalog(String[] lessonDirs, String dataDir)
	{
		setLessonSources(lessonDirs, dataDir);
	}
	
	public void setLessonSources(String[] lessonDirs, String dataDir)
	{
		this.dataDir = dataDir;
		this.lessonDirs = lessonDirs;
		reload();
	}
	
	public void reload()
	{
		lessons.removeAllElements();
		
		// A null or empty directory list scans the bare path lessons/, since the prefix is empty.
		if (lessonDirs == null) 
			loadLessonsFrom("");
		else if (lessonDirs.length==0) 
			loadLessonsFrom("");
		else 
			for (int i = 0; i < lessonDirs.length; i++)
				loadLessonsFrom(lessonDirs[i]);
		
		load();		
	}
	
	/**
	 * Example: "X: 7=Fractions/ID=1A/" drops the "X:" prefix, splits "7" from "Fractions" at '='
	 * before the first slash, then reads ID=1A as hex 26. A colon that appears after the first '='
	 * is not treated as a prefix.
	 */
	private LessonEntry parseLessonMeta(String sz)
	{
		LessonEntry le = new LessonEntry();
		
		sz = withTrailingSlash(sz); 
		
		int colon = sz.indexOf(':');
		int eq = sz.indexOf('=');

		// skip a leading "prefix:" part
		if ((colon!=-1 & colon<eq) | (colon!=-1 & eq==-1))
		{
			String prefix = sz.substring(0, colon);
			sz = sz.substring(colon+1, sz.length()).trim();
		}
		
		eq = sz.indexOf('=');
		int fs = sz.indexOf('/');
		
		// When there is no '=' before the first slash, the whole first segment is the code and the
		// name stays empty.
		if (eq > fs | eq==-1) eq = fs;
		
		String sCode = sz.substring(0, eq);
		String sName = "";
		
		if (eq < fs-1) sName = sz.substring(eq+1, fs);
		
		//	GET PARAMETERS
		String sz2 = sz.substring(fs+1, sz.length()).trim();
		if (sz2.length()>0) do
		{
			eq = sz2.indexOf('=');
			fs = sz2.indexOf('/');
			// Only the ID parameter is acted on; any other name is skipped.
			if (eq == -1 | eq > fs) eq = fs;

			String sParam = sz2.substring(0, eq);
			String sVal = null;
			if (eq < fs) sVal = sz2.substring(eq+1, fs);
			
			if (sParam.compareToIgnoreCase("ID")==0)
			{
				le.setIdFromString(sVal);
			}
			
			sz2 = sz2.substring(fs+1, sz2.length()).trim();
		} while (sz2.length()>0);
		

		// store entry info
		le.lessonName = sName;
		
		return le;
	}

	
	private String withTrailingSlash(String data)
	{
		String rst = data.trim();
		if (!rst.endsWith("/")) rst = rst + '/';
		return rst;
	}
	
	/**
	 * Opens the script as a file: URL and parses only its first line. Any open or parse failure
	 * reaches the caller as a plain Exception without its cause. The code field gets the folder
	 * label passed in.
	 */
	private LessonEntry readScript(String lessonCode, String scpPath) throws Exception
	{
		URL url;
		
		InputStream in = null;
		try {
			url = new URL("file:" + scpPath);
			in = url.openStream();
		} catch (Exception e)
		{
			throw new Exception();
		}	

		try {
			BufferedReader br = new BufferedReader(new InputStreamReader(in));
	
			String sz = br.readLine();
			LessonEntry le = parseLessonMeta(sz);
			
			le.path = scpPath;
			le.code = lessonCode;
			in.close();

			return le;
		} catch (Exception e)
		{
			in.close();
			throw new Exception();
		}
	}
	
	/**
	 * A script that fails to read is printed and skipped, so one bad file does not stop the scan.
	 */
	private void loadFromDir(String label, String dir)
	{
		String[] files = FileUtil.listFiles(dir);
		if (files==null) return;
		
		// Folders ending in .lsn are labelled Custom Lessons, and that label becomes each entry's
		// code.
		if (label.toLowerCase().endsWith(".lsn")) label="Custom Lessons";
			
		for (int i = 0; i < files.length; i++)
			if (files[i].endsWith(".scp"))
			{
				try {
					addLesson(readScript(label, dir + files[i]));
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
	}
	
	/**
	 * Each subfolder of lessons/ is scanned twice, once directly and once under Scripts/.
	 * Duplicate ids are dropped by addLesson, so the first one found wins.
	 */
	private void loadLessonsFrom(String dir)
	{
		String[] files;
		
		files = FileUtil.listFiles(dir + "lessons/");
		if (files.length==0) return;
		
		for (int i = 0; i < files.length; i++)
		{
			String dir2 = dir + "lessons/" + files[i] + "/";
			loadFromDir(files[i],dir2);

			dir2 = dir + "lessons/" + files[i] + "/Scripts/";
			loadFromDir(files[i],dir2);
		}
	}
	
	/**
	 * Reads a signed one-byte length, then that many bytes decoded with the platform charset and
	 * trimmed. A length byte of 128 or more reads as negative, and the array allocation then
	 * throws.
	 */
	static String readPascalString(DataInputStream din) throws Exception
	{
		int len = din.readByte();
		byte[] data = new byte[len];
		din.read(data);
		String str = new String(data);
		
		return str.trim();
	}
		
	private void updateAll(long seed)
	{
		for (int i = 0; i < lessons.size(); i++)
			getLesson(i).addTime(seed);
	}
	
	private void recordScore(long lessonId, String student, int points)
	{
		LessonEntry le = this.findLesson(lessonId);
		if (le != null) le.addEntry(student, points);
	}

	/**
	 	Save top-10 list file.
	 */
	public void save(long seed)
	{
		// Layout: the seed as a long, the lesson count as a short, then each lesson's own write
		// output. Any error is swallowed.
		String path = dataDir + "top10.dat";
		try {
			DataOutputStream dos = new DataOutputStream(new FileOutputStream(path));
			dos.writeLong(seed);
			dos.writeShort(lessons.size());
			for (int i = 0; i < lessons.size(); i++)
				getLesson(i).write(dos);
			
		} catch (Exception e)
		{
			
		}
	}
	
	/**
	 	Load Top 10 list from unencrypted top10.dat
	 */
	public void load()
	{
		if (dataDir==null) return;
		
		String path = dataDir + "top10.dat";
		try {
			DataInputStream dis = new DataInputStream(new FileInputStream(path));
			
			// The seed reaches every lesson before scores are read, matching the order in which
			// save writes them.
			long seed = dis.readLong();
			
			updateAll(seed);
			
			int lessonCount = dis.readShort();
			for (int i = 0; i < lessonCount; i++)
			{
				long id = dis.readLong();
				LessonEntry le = this.findLesson(id);
				
				// Scores for ids not in the catalog are still read, which keeps the stream
				// aligned, but they are discarded.
				int scoreCount = dis.readByte();
				for (int j = 0; j < scoreCount; j++)
				{
					String student = dis.readUTF();
					int points = dis.readByte();
					if (le!=null) le.addEntry(student, points);
				}
			}
		} catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Reads a short student count. For each student it reads a length-prefixed id, then
	 * assignments until readWithScore returns null, and records only submitted ones whose student
	 * is on the roster.
	 */
	public void loadAssignment(StudentRoster roster, String path)
	{
		updateAll(0);
		try {
			DataInputStream d = new DataInputStream(new FileInputStream(path));
			CourseReader cr = new CourseReader(d);
			int count = d.readShort();
			
			for (int i = 0; i < count; i++)
			{
				String studentId = readPascalString(d);
				Student stud = null;
				
				Assignment assignment;
				while ((assignment = Assignment.readWithScore(d))!=null)
				{
					if (assignment.isSubmitted())
					{
						stud = roster.findStudent(studentId);
						if (stud != null)
							recordScore(assignment.assignmentId, stud.getFullName(), assignment.getPoints());
					}
				}
			}
			
			save(cr.getLastUpdate());
			
			
		} catch (Exception e)
		{
			System.out.println("Unable to load top 10 lists from assignment file.");
		}
	}
	
	/**
	 * Keeps only the first entry for each id.
	 */
	private void addLesson(LessonEntry lessonToAdd)
	{
		if (findLesson(lessonToAdd.getId()) == null)
			lessons.add(lessonToAdd);
	}
	
	public LessonEntry findLesson(long lessonId)
	{
		int count = lessons.size();

		for (int i = 0; i < count; i++)
		{
			if (getLesson(i).getId() == lessonId)
				return getLesson(i);
		}
		
		return null;
	}
	
	public String getLessonName(long lessonId)
	{
		LessonEntry l = findLesson(lessonId);
		if (l==null) return "<lesson not found>";
		
		return l.lessonName;
	}
	
	public String getLessonLabel(long lessonId)
	{
		LessonEntry l = findLesson(lessonId);
		if (l==null) return "";
		
		// For code Math and name Fractions this gives "[Math]     Lesson:  Fractions".
		return "[" + l.code + "]     Lesson:  " + l.lessonName;
	}
	
	public int size()
	{
		return lessons.size();
	}
	
	public LessonEntry getLesson(int index)
	{
		return (LessonEntry)lessons.elementAt(index);
	}
	
	
}
