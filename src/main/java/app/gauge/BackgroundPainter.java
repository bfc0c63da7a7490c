package app.gauge;

import java.awt.Graphics;

/**
 * Paints a component of this package through its own paintTo.
 */
class BackgroundPainter {
    private final Paintable owner;

    BackgroundPainter(Paintable owner) {
        this.owner = owner;
    }

    void paintTo(Graphics g) {
        owner.paintTo(g);
    }
}
