package ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;

/**
 * Stacks the visible children from top to bottom at their preferred heights, with gaps around them. The column sits at
 * the top, middle or bottom of the container (alignment 0, 1, 2). With fill each child is as wide as the container,
 * else it keeps its preferred width and is centred; with stretch the last child takes the height that is left.
 */
public class AlignedLayout implements LayoutManager2 {

    private int alignment = 0;
    private int hgap = 5;
    private int vgap = 5;
    private boolean fill = true;
    private boolean stretch = false;

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public void setHgap(int hgap) {
        this.hgap = hgap;
    }

    public void setVgap(int vgap) {
        this.vgap = vgap;
    }

    public void setFill(boolean fill) {
        this.fill = fill;
    }

    public void setStretch(boolean stretch) {
        this.stretch = stretch;
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int width = parent.getWidth() - in.left - in.right - 2 * hgap;
            int extra = parent.getHeight() - preferredLayoutSize(parent).height;
            int y = in.top + vgap;
            if (!stretch && extra > 0)
                y += alignment == 1 ? extra / 2 : alignment == 2 ? extra : 0;
            Component last = null;
            for (Component c : parent.getComponents())
                if (c.isVisible())
                    last = c;
            for (Component c : parent.getComponents()) {
                if (!c.isVisible())
                    continue;
                Dimension d = c.getPreferredSize();
                int w = fill ? width : Math.min(d.width, width);
                int h = stretch && c == last ? Math.max(d.height, d.height + extra) : d.height;
                c.setBounds(in.left + hgap + (width - w) / 2, y, w, h);
                y += h + vgap;
            }
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int w = 0, h = vgap;
            for (Component c : parent.getComponents()) {
                if (!c.isVisible())
                    continue;
                Dimension d = c.getPreferredSize();
                w = Math.max(w, d.width);
                h += d.height + vgap;
            }
            return new Dimension(w + 2 * hgap + in.left + in.right, h + in.top + in.bottom);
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
