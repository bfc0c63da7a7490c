/*
 * Declares paintTo, which GradientToggleButton and ShadowLabel implement by calling their
 * superclass paint.
 */
package app.gauge;

import java.awt.Graphics;

interface Paintable {
       public void paintTo(Graphics graphics);
}
