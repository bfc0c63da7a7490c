/*
 * Carries an assignment's release time, due time and three flags, and copies them either from
 * another status or from a ScoreRecord.
 */
package school.gradebook;

//--------------------------------------------------------------------------------
//	Release and due times plus status flags of an assignment
//--------------------------------------------------------------------------------

class AssignmentStatus
{
	long releaseTime = 0;
	long dueTime = 0;
	boolean hidden = false;
	boolean completed = false;
	boolean visible = false;

	public AssignmentStatus()
	{
	}
	
	public void copyFrom(AssignmentStatus source)
	{
		releaseTime = source.releaseTime;
		dueTime = source.dueTime;
		hidden = source.hidden;
		completed = source.completed;
		visible = source.visible;
	}
	
	public void copyFrom(ScoreRecord source)
	{
		// Field mapping: startTime to releaseTime, endTime to dueTime, missed to hidden, hit to
		// completed, late to visible.
		releaseTime = source.startTime;
		dueTime = source.endTime;
		hidden = source.missed;
		completed = source.hit;
		visible = source.late;
	}
}
