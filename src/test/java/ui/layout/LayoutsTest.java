package ui.layout;

import static org.junit.jupiter.api.Assertions.*;

import ipas.dialog.ProgressPanel;
import ipas.e.certificate.StatusPanel;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import javax.swing.JPanel;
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
}
