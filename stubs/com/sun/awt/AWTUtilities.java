// Stands in for com.sun.awt.AWTUtilities (Java 6u10 window translucency, gone from the JDK): does the work through
// java.awt.Window setOpacity / setBackground where the screen supports translucency, and leaves the window as it is
// where it does not.
package com.sun.awt;

import java.awt.Color;
import java.awt.GraphicsDevice.WindowTranslucency;
import java.awt.GraphicsEnvironment;
import java.awt.Window;

public class AWTUtilities {

    public static void setWindowOpacity(Window window, float opacity) {
        if (isSupported(WindowTranslucency.TRANSLUCENT))
            window.setOpacity(opacity);
    }

    public static void setWindowOpaque(Window window, boolean opaque) {
        if (isSupported(WindowTranslucency.PERPIXEL_TRANSLUCENT)) {
            Color bg = window.getBackground();
            window.setBackground(new Color(bg.getRed(), bg.getGreen(), bg.getBlue(), opaque ? 255 : 0));
        }
    }

    private static boolean isSupported(WindowTranslucency kind) {
        return !GraphicsEnvironment.isHeadless()
                && GraphicsEnvironment.getLocalGraphicsEnvironment().getDefaultScreenDevice().isWindowTranslucencySupported(kind);
    }
}
