/*
 * Adapts a LessonDetailsDialog to ActionListener by handing each action event unchanged to its
 * onAction method.
 */
package school.gradebook;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ActionForwarder implements ActionListener
{
	LessonDetailsDialog owner;
	
	ActionForwarder(LessonDetailsDialog owner)
	{
		this.owner = owner;
	}
	
	public void actionPerformed(ActionEvent e)
	{
		owner.onAction(e);
	}
}
