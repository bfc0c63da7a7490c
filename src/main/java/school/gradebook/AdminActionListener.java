/*
 * Forwards every action event it receives to the MainWindow passed at construction, by calling its
 * onAdminAction method.
 */
package school.gradebook;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class AdminActionListener implements ActionListener
{
	MainWindow target;
	
	AdminActionListener(MainWindow target)
	{
		this.target = target;
	}
	
	//
	// IMPLEMENTATION: ActionListener
	//
	public void actionPerformed(ActionEvent e)
	{
		target.onAdminAction(e);
	}
	
		
	
}
