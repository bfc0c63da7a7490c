/*
 * Empty callbacks for reset and value changes, so a subclass overrides only those it needs.
 */
package app.command;

public class ValueListener
{
	public void onReset() { }
	public void onValueAdded(ValueHolder target) { }
	public void onValueRemoved(ValueHolder target) { }
	public void onValueUpdated(ValueHolder target) { }
	public void onValueChanged(ValueHolder target) { }
}
