package ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Puts the visible children in one row (orientation 0) or one column (orientation 1), each at its preferred size along
 * that axis and as large as the container across it. Room left over is shared by the children whose maximum size
 * allows it; what is still left places the row at the start, centre or end of the container (alignment 0, 1, 2).
 */
public class FormLayout implements LayoutManager2 {

    private int orientation = 0;
    private int alignment = 0;

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            boolean row = orientation == 0;
            int across = row ? parent.getHeight() - in.top - in.bottom : parent.getWidth() - in.left - in.right;
            Dimension pref = preferredLayoutSize(parent);
            int extra = row ? parent.getWidth() - pref.width : parent.getHeight() - pref.height;
            // Extra room goes first, in equal shares, to the children that may grow beyond their preferred size.
            int growing = 0;
            for (Component c : parent.getComponents())
                if (c.isVisible() && room(c) > 0)
                    growing++;
            int share = extra > 0 && growing > 0 ? extra / growing : 0;
            int used = 0;
            for (Component c : parent.getComponents())
                if (c.isVisible())
                    used += Math.min(share, room(c));
            extra -= used;
            int pos = extra <= 0 ? 0 : alignment == 1 ? extra / 2 : alignment == 2 ? extra : 0;
            for (Component c : parent.getComponents()) {
                if (!c.isVisible())
                    continue;
                Dimension d = c.getPreferredSize();
                int size = (row ? d.width : d.height) + Math.min(share, room(c));
                if (row)
                    c.setBounds(in.left + pos, in.top, size, across);
                else
                    c.setBounds(in.left, in.top + pos, across, size);
                pos += size;
            }
        }
    }

    private int room(Component c) {
        Dimension max = c.getMaximumSize(), d = c.getPreferredSize();
        return Math.max(0, orientation == 0 ? max.width - d.width : max.height - d.height);
    }

    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int along = 0, across = 0;
            for (Component c : parent.getComponents()) {
                if (!c.isVisible())
                    continue;
                Dimension d = c.getPreferredSize();
                along += orientation == 0 ? d.width : d.height;
                across = Math.max(across, orientation == 0 ? d.height : d.width);
            }
            return orientation == 0 ? new Dimension(along + in.left + in.right, across + in.top + in.bottom)
                    : new Dimension(across + in.left + in.right, along + in.top + in.bottom);
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void addLayoutComponent(Component comp, Object constraints) {
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
    }

    public float getLayoutAlignmentX(Container target) {
        return 0.5f;
    }

    public float getLayoutAlignmentY(Container target) {
        return 0.5f;
    }

    public void invalidateLayout(Container target) {
    }
}
