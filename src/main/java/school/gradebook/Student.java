/*
 * Holds a student's names, id, username and creation time, and formats and matches them.
 */
package school.gradebook;

public class Student
{
	String firstName;
	String lastName;
	String id;
	String username;
	long createdAt;

	public Student()
	{
	}
	
	public Student(String theFirstName, String theLastName, String theId, String theUsername, long theCreatedAt)
	{
		firstName = theFirstName;
		lastName = theLastName;
		id = theId;
		username = theUsername;
		createdAt = theCreatedAt;
	}
	
	public String getFullName()
	{
		return firstName + ' ' + lastName;
	}
	
	public String getSortName()
	{
		return lastName + ", " + firstName;
	}
	
	public boolean matchesUsername(String theUsername)
	{
		// Two null usernames match and a single null does not; otherwise case is ignored and only
		// the argument is trimmed, so stored "abc" matches " ABC " but stored " abc" matches
		// nothing trimmed.
		if(username == null && theUsername == null) return true;
		if(username == null | theUsername == null) return false;
		return username.equalsIgnoreCase(theUsername.trim());
	}
	
	public long getCreatedAt()
	{
		return createdAt;
	}
	
	public String getUsername()
	{
		return username;
	}
	
	public String getId()
	{
		return id;
	}

	public boolean hasSameId(Student student)
	{
		// Ids compare ignoring case, and the given student's id must be non-null.
		return student.getId().equalsIgnoreCase(getId());
	}
	
	public String toString()
	{
		return firstName + ' ' + lastName + " id:" + id;
	}
}
