package ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Places each child where its {@link GridConstraints} say, inside the container's insets; a child added without
 * constraints goes to the top-left corner at its preferred size.
 */
public class ContainerLayout implements LayoutManager2 {

    private final Map<Component, GridConstraints> constraints = new HashMap<>();

    private Dimension size(Component c, GridConstraints g) {
        Dimension d = c.getPreferredSize();
        return new Dimension(g.width < 0 ? d.width : g.width, g.height < 0 ? d.height : g.height);
    }

    private GridConstraints of(Component c) {
        GridConstraints g = constraints.get(c);
        return g != null ? g : new GridConstraints(0, 0, -1, -1);
    }

    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            for (Component c : parent.getComponents()) {
                GridConstraints g = of(c);
                Dimension d = size(c, g);
                c.setBounds(in.left + g.x, in.top + g.y, d.width, d.height);
            }
        }
    }

    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int w = 0, h = 0;
            for (Component c : parent.getComponents()) {
                if (!c.isVisible())
                    continue;
                GridConstraints g = of(c);
                Dimension d = size(c, g);
                w = Math.max(w, g.x + d.width);
                h = Math.max(h, g.y + d.height);
            }
            return new Dimension(w + in.left + in.right, h + in.top + in.bottom);
        }
    }

    public Dimension minimumLayoutSize(Container parent) {
        return preferredLayoutSize(parent);
    }

    public Dimension maximumLayoutSize(Container parent) {
        return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
    }

    public void addLayoutComponent(Component comp, Object constraint) {
        if (constraint instanceof GridConstraints)
            constraints.put(comp, (GridConstraints) constraint);
    }

    public void addLayoutComponent(String name, Component comp) {
    }

    public void removeLayoutComponent(Component comp) {
        constraints.remove(comp);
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
