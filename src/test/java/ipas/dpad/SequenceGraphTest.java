package ipas.dpad;

import static org.junit.jupiter.api.Assertions.*;

import app.cast.DrillFile;
import app.cast.DrillFileTest;
import app.cast.Performer;
import app.grid.GridView;
import app.sports.model.Point2D2;

import java.awt.Color;
import java.awt.image.BufferedImage;
import org.junit.jupiter.api.Test;

class SequenceGraphTest {

    @Test
    void plotsThePerformersPathToTheSetAfterNextAndMarksTheCount() {
        DrillFile drill = new DrillFile();
        drill.reset(4, DrillFileTest.field());
        float[][] spots = { { 0, 0 }, { -2, 0 }, { -4, 0 }, { -4, 0 } };
        for (int page = 0; page < 4; page++) {
            Performer p = new Performer(new Point2D2(spots[page][0], spots[page][1]), new GridView());
            p.setPerformerId(null, (short) 1);
            drill.getPage(page).addItem(p);
        }
        drill.getTracks().createItem(0);
        drill.getTracks().createItem(2);
        drill.getTracks().createItem(3);
        drill.setSelectedPage((short) 1, 0);

        SequenceGraph graph = new SequenceGraph(drill, null);
        graph.setSize(130, 110);
        graph.setCurrent(0);
        BufferedImage image = paint(graph);
        assertEquals(Color.red.getRGB(), image.getRGB(12, 12)); // the first count of the set is marked too
        assertEquals(Color.yellow.getRGB(), image.getRGB(40, 10)); // the path on to the next set

        graph.setCurrent(1);
        image = paint(graph);
        assertEquals(Color.red.getRGB(), image.getRGB(67, 12));
        assertNotEquals(Color.red.getRGB(), image.getRGB(12, 12));
    }

    private static BufferedImage paint(SequenceGraph graph) {
        BufferedImage image = new BufferedImage(130, 110, BufferedImage.TYPE_INT_RGB);
        graph.paint(image.getGraphics());
        return image;
    }
}
