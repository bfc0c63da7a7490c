package ui.layout;

import static org.junit.jupiter.api.Assertions.*;

import ipas.dialog.ProgressPanel;
import app.util.CreditCardPanel;
import ipas.e.certificate.StatusPanel;
import ipas.panel.TunerPanel;
import java.awt.Component;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Rectangle;
import javax.swing.JPanel;
import javax.swing.JTextField;
import org.junit.jupiter.api.Test;

class LayoutsTest {

    private static void layOut(Container c, int w, int h) {
        c.setSize(w, h);
        c.doLayout();
        for (Component child : c.getComponents())
            if (child instanceof Container)
                layOut((Container) child, child.getWidth(), child.getHeight());
    }

    @Test
    void borderedLayoutStacksEveryChildOverTheWholePanel() {
        ProgressPanel panel = new ProgressPanel();
        layOut(panel, 300, 40);
        assertEquals(3, panel.getComponentCount());
        for (Component c : panel.getComponents())
            assertEquals(new Rectangle(0, 0, 300, 40), c.getBounds());
    }

    @Test
    void formLayoutPutsChildrenInARowAtPreferredWidths() {
        StatusPanel panel = new StatusPanel();
        layOut(panel, 400, 30);
        JPanel values = (JPanel) panel.getComponent(0);
        assertEquals(160, values.getWidth());
        Component[] c = values.getComponents();
        assertEquals(new Rectangle(0, 0, 70, 30), c[0].getBounds());
        assertEquals(new Rectangle(70, 0, 50, 30), c[1].getBounds());
        assertEquals(new Rectangle(120, 0, 55, 30), c[2].getBounds());
        assertEquals(175, values.getLayout().preferredLayoutSize(values).width);
    }

    @Test
    void formLayoutGivesTheRoomLeftToAFieldThatMayGrow() {
        JTextField field = find(new CreditCardPanel(), JTextField.class);
        Container row = field.getParent();
        assertTrue(row.getLayout() instanceof FormLayout);
        layOut(row, 300, 20);
        Component label = row.getComponent(0);
        assertEquals(new Rectangle(0, 0, 100, 20), label.getBounds());
        assertEquals(new Rectangle(100, 0, 200, 20), field.getBounds());
    }

    @Test
    void alignedLayoutStacksFullWidthRowsInTheMiddle() {
        CreditCardPanel panel = new CreditCardPanel();
        Insets in = panel.getInsets();
        int height = panel.getLayout().preferredLayoutSize(panel).height + 40;
        layOut(panel, 500, height);
        int y = -1, last = 0;
        for (Component c : panel.getComponents()) {
            if (!c.isVisible())
                continue;
            assertEquals(in.left + 5, c.getX());
            assertEquals(500 - in.left - in.right - 10, c.getWidth());
            assertEquals(c.getPreferredSize().height, c.getHeight());
            if (y >= 0)
                assertEquals(y, c.getY());
            else
                assertEquals(in.top + 20, c.getY());
            y = c.getY() + c.getHeight();
            last = y;
        }
        assertEquals(height - in.bottom - 20, last);
    }

    @Test
    void containerLayoutPlacesChildrenAtTheirConstraints() {
        TunerPanel panel = new TunerPanel();
        layOut(panel, 130, 60);
        Insets in = panel.getInsets();
        Component title = panel.getComponent(0);
        assertEquals(new Rectangle(in.left - 1, in.top, 108, title.getPreferredSize().height), title.getBounds());
        assertEquals(new Rectangle(in.left, in.top, 95, 56), panel.getComponent(1).getBounds());
        assertEquals(new Rectangle(in.left + 90, in.top + 14, 15, 42), panel.getComponent(2).getBounds());
    }

    private static <T> T find(Container c, Class<T> type) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child))
                return type.cast(child);
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null)
                    return found;
            }
        }
        return null;
    }
}
