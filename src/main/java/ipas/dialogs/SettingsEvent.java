/*
 * Event carrying the IniSettings that loaded or saved; getSettings casts the source back to that
 * type.
 */
package ipas.dialogs;

import java.util.EventObject;

@SuppressWarnings("serial")
public class SettingsEvent extends EventObject {
	public SettingsEvent(IniSettings source) { super(source); }
	public IniSettings getSettings() { return (IniSettings) getSource(); }
}
