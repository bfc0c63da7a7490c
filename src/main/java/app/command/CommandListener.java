/*
 * Empty callbacks, so a subclass overrides only the Command events it handles.
 */
package app.command;

public class CommandListener
{
	public void onCommand( Command target) { }
	public void onCommandBegin( Command target) { }
	public void onCommandEnd( Command target) { }
	public void onCommandUpdate( Command target) { }
}
