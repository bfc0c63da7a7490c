package app.ui.widgets;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImagePanelTest {

    @TempDir
    Path dir;

    @Test
    void loadsAnImageFileAndKeepsItThroughSerialization() throws Exception {
        File png = dir.resolve("frame.png").toFile();
        ImageIO.write(new BufferedImage(12, 7, BufferedImage.TYPE_INT_ARGB), "png", png);
        ImagePanel panel = new ImagePanel();
        panel.loadImage(png.getPath());
        assertEquals(new Dimension(12, 7), panel.getPreferredSize());

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        new ObjectOutputStream(bytes).writeObject(panel);
        ImagePanel copy = (ImagePanel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(new Dimension(12, 7), copy.getPreferredSize());
        assertEquals(png.getPath(), copy.getImageName());
    }

    @Test
    void anOpaquePanelWithoutAnImageShowsItsBackgroundAndBorder() {
        ImagePanel panel = new ImagePanel();
        panel.setTransparent(false);
        panel.setBackground(Color.white);
        Frame frame = new Frame();
        frame.add(panel);
        frame.pack();
        try {
            BufferedImage shown = new BufferedImage(100, 100, BufferedImage.TYPE_INT_RGB);
            panel.paint(shown.getGraphics());
            assertEquals(Color.white.getRGB(), shown.getRGB(50, 50));
            assertEquals(Color.black.getRGB(), shown.getRGB(0, 50));
        } finally {
            frame.dispose();
        }
    }

    @Test
    void aMissingFileIsReportedByName() {
        ImagePanel panel = new ImagePanel();
        IOException e = assertThrows(IOException.class, () -> panel.loadImage(dir.resolve("none.png").toString()));
        assertTrue(e.getMessage().contains("none.png"), e.getMessage());
        assertNull(panel.getImage());
    }
}
