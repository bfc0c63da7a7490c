/*
 * No-op base listener; subclasses override onSettingsChanged to react to settings loads and saves.
 */
package ipas.dialogs;

import java.util.EventListener;

@SuppressWarnings("serial")
public class SettingsListener implements EventListener {
	public void onSettingsChanged(SettingsEvent e) { }
}
