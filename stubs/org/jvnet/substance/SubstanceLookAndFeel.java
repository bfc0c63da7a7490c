// Stands in for org.jvnet.substance.SubstanceLookAndFeel (the Substance look and feel, not served): a skin's theme
// class is installed through javax.swing.UIManager when it names a look and feel of this JVM, and every open window
// is updated to it; any other name is refused (false) and the look stays as it is.
package org.jvnet.substance;

import java.awt.Window;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;

public class SubstanceLookAndFeel {

    public static boolean setCurrentTheme(String themeClassName) {
        try {
            UIManager.setLookAndFeel(themeClassName);
        } catch (Exception e) {
            return false;
        }
        for (Window window : Window.getWindows())
            SwingUtilities.updateComponentTreeUI(window);
        return true;
    }
}
