package school.gradebook;

import java.util.Vector;

class LessonList extends Vector<ScoreRecord>
{
	public int getCount()
	{
		return size();
	}
}
