package app.ui;

import java.lang.reflect.Field;

import javax.swing.JComboBox;

/**
 * A drop in replacement for a JComboBox that tries to 
 * render heavy weight popup menus.
 */
public class HeavyPopupComboBox extends JComboBox
{
    /** Creates a combo box that asks for a heavy-weight popup. */
    public HeavyPopupComboBox(){
        super();
        // Requests a heavy-weight popup through the public setting.
        setLightWeightPopupEnabled(false);        
        
        // force heavy weight popups through the private PopupFactory client property key
        try {
			// Reads a private static key of PopupFactory by reflection. If the field is missing or
			// not accessible, the exception is printed and only the setting above applies.
			Class popupFactoryClass = Class.forName("javax.swing.PopupFactory");
			Field field = popupFactoryClass.getDeclaredField("forceHeavyWeightPopupKey");
			field.setAccessible(true);
			Object key = field.get(null);
			putClientProperty(key, Boolean.TRUE);
		} catch(Exception e){
			e.printStackTrace();	
		}
    }
}
