/*
 * Forwards every action event it receives to the SyncDialog given at construction, by calling its
 * onStartClicked method.
 */
package school.gradebook;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class ViewActionListener implements ActionListener
{
	SyncDialog target;
	
	ViewActionListener(SyncDialog targetClick)
	{
		this.target = targetClick;
	}
	
	//
	// IMPLEMENTATION: ActionListener
	//
	public void actionPerformed(ActionEvent e)
	{
		target.onStartClicked(e);
	}

}
