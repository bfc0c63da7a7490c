/*
 * Holds students in order and reads and writes them as a binary file: a version short, a count
 * short, then four length-prefixed strings per student. A createdAt value, which getSection
 * returns as the section, is written only when it changes, introduced by a "~" record. load
 * carries the last value forward. Sorting and the duplicate check work in place over the same
 * list.
 */
package school.gradebook;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Vector;

public class StudentRoster
{
	public static int version = 1;
	Vector students = new Vector();
	
	public StudentRoster()
	{
	}
	
	/**
	 	Load StudentRoster information from file.
	 */
	public StudentRoster(String path) throws Exception
	{
		load(path);
	}
	
	/**
	 	Returns student at specified position.
	 */
	public Student getStudent(int index)
	{
		return (Student)students.elementAt(index);
	}
	
	/**
	 * Reads a signed length byte, then one byte per char, so only single-byte characters survive.
	 * A negative length yields an empty string.
	 */
	private static String readString(DataInputStream din) throws Exception
	{
		byte len = din.readByte();
		StringBuffer buf = new StringBuffer();
		for (int j = 0; j < len; j++)
			buf.append((char)din.readByte());
		
		return buf.toString();
	}
	
	private void writeString(String str, DataOutputStream dos) throws Exception
	{
		// Cuts strings to 127 chars so the length fits the signed byte that readString reads.
		// writeBytes keeps only the low byte of each char.
		String s = str.length() > 127 ? str.substring(0, 127) : str;
		dos.write((byte)s.length());
		dos.writeBytes(s);
	}
	
	public void save(String path) throws Exception
	{
		DataOutputStream dos = new DataOutputStream(new FileOutputStream(path));
		dos.writeShort(version);
		int count = students.size();
		dos.writeShort(count);
		
		long lastCreated = -1;
		
		for (int j = 0; j < count; j++)
		{
			Student stud = getStudent(j);
			
			// Example: createdAt values 5, 5, 7 write "~" and 5 before the first student and "~"
			// and 7 before the third; the second student has no marker.
			if (stud.createdAt != lastCreated)
			{
				// marker ID ~ precedes a new createdAt value
				writeString("~", dos);
				dos.writeLong(stud.createdAt);
				
				lastCreated = stud.createdAt;
			}

			writeString(stud.id, dos);
			writeString(stud.firstName, dos);
			writeString(stud.lastName, dos);
			writeString(stud.username, dos);
		}
		
		dos.close();
	}
	
	public void load(String path) throws Exception
	{
		students.removeAllElements();
		DataInputStream dis = new DataInputStream(new FileInputStream(path));
		// A file with a newer version is refused; an older or equal one is read with the current
		// layout.
		if (dis.readShort()>version) throw new Exception("Incompatible version of downloaded student roster file.");
		int count = dis.readShort();
		Student stud; 
		
		long lastCreated = -1;
		for (int j = 0; j < count; j++)
		{
			stud = new Student();
			
			stud.id = readString(dis);
			// A real id of "~" would be read as a marker.
			if (stud.id.equalsIgnoreCase("~"))
			{
				lastCreated = dis.readLong();
				stud.id = readString(dis);
			}
			// Students before the first marker get -1.
			stud.createdAt = lastCreated;
			stud.firstName = readString(dis);
			stud.lastName = readString(dis);
			stud.username = readString(dis);
			students.add(stud);
		}
		dis.close();
	}
	
	/**
	 * Compares without regard to case and returns the first match. A null id throws.
	 */
	public Student findStudent(String id)
	{
		int count = students.size();
		for (int i = 0; i < count; i++)
			if (id.compareToIgnoreCase(getStudent(i).id)==0)
			{
				return getStudent(i);
			}
			
		return null;
	}
	
	/**
	 	Returns section ID of the student, or 0 if the student is not found.
	 */
	public long getSection(String id)
	{
		try {
			Student s = findStudent(id);
			return s.createdAt;
		} catch (Exception e)
		{
			return 0;
		}
		
	}
		
	//****************
	// Maint Stuff
	//****************
	public void clear()
	{
		students.removeAllElements();
	}
	
	public void add(Student s)
	{
		students.add(s);
	}
	
	public void add(String id, String firstName, String lastName, String username, long createdAt)
	{
		add(new Student(firstName, lastName, id, username, createdAt));
	}
	
	public int size()
	{
		return students.size();
	}
	
	/**
	 	Returns pairs of students sharing the same ID.
	 */
	public Student[] findDuplicates()
	{
		Vector rst = new Vector();
		for (int i1 = 0; i1 < students.size(); i1++)
		{
			Student s1 = getStudent(i1);
			for (int i2 = i1+1; i2 < students.size(); i2++)
			{
				Student s2 = getStudent(i2);
				if (s1.hasSameId(s2))
				{
					rst.addElement(s1);
					rst.addElement(s2);
					i2 = students.size();
				}
			}
		}
		
		Student[] st = new Student[rst.size()];
		for (int i = 0; i < st.length; i++)
			st[i] = (Student)rst.elementAt(i);
		
		return st;
		
		
	}
	
	/**
	 * Exchange sort that compares each position with every later one, O(n²), using
	 * case-insensitive sort names.
	 */
	public void sortByName()
	{
		int count = size();
		
		for (int i = 0; i < count; i++)
			for (int j = i+1; j < count; j++)
				if (getStudent(i).getSortName().compareToIgnoreCase(getStudent(j).getSortName()) > 0)
				{
					// swap positions
					Object x1 = students.elementAt(i);
					Object x2 = students.elementAt(j);
					students.setElementAt(x1, j);
					students.setElementAt(x2, i);
				}
	}
	
	public void sortBySectionAndName()
	{
		int count = size();
		
		for (int i = 0; i < count; i++)
			for (int j = i+1; j < count; j++)
			{
				long c1 = getStudent(i).createdAt;
				long c2 = getStudent(j).createdAt;
				String x1 = getStudent(i).getSortName();
				String x2 = getStudent(j).getSortName(); 
				// Orders by createdAt first, then by sort name within equal createdAt values.
				if (c1 > c2 || (c1 == c2 && x1.compareToIgnoreCase(x2) > 0))
				{
					// swap positions
					Object y1 = students.elementAt(i);
					Object y2 = students.elementAt(j);
					students.setElementAt(y1, j);
					students.setElementAt(y2, i);
				}
			}
	}
	
	
}
