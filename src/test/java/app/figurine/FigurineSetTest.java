package app.figurine;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Frame;
import java.awt.image.BufferedImage;
import java.awt.image.PixelGrabber;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FigurineSetTest {

    @TempDir
    Path dir;

    @Test
    void loadsFigFilesRecoloursUniformsAndSavesAChange() throws Exception {
        Files.writeString(dir.resolve("default.fig"), "[Figure]\ntitle=Marcher\n");
        Files.writeString(dir.resolve("tuba.fig"), "[Figure]\ntitle=Tuba\nsymbolMap=T\u00e9\nuseDefault=false\n"
                + "[Uniform]\nhome=0,0,255;Home;coat\n[Components]\ncoat=200,0,0\n");
        BufferedImage front = new BufferedImage(2, 2, BufferedImage.TYPE_INT_RGB);
        front.setRGB(0, 0, 0xC80000);
        ImageIO.write(front, "gif", dir.resolve("fig.tuba.front.gif").toFile()); // the other eight views are missing
        String folder = dir + File.separator;

        FigurineSet set = new FigurineSet(new Frame(), folder, null);
        Figure tuba = set.getFigure("tuba");
        assertEquals("Tuba", tuba.toString());
        assertSame(tuba, set.getFigureForChar('T'));
        assertSame(tuba, set.getFigureForChar((char) (byte) 0xE9)); // a symbol byte as the drill reads it
        assertSame(set.getDefaultFigure(), set.getFigureForChar('X'));
        assertNull(tuba.getImage(1));
        int[] pixel = new int[1];
        new PixelGrabber(tuba.getImage(0), 0, 0, 1, 1, pixel, 0, 1).grabPixels();
        assertEquals(0x0000FF, pixel[0] & 0xFFFFFF);

        tuba.setSizeInches(70);
        tuba.setUniformColor("home", Color.green);
        assertTrue(set.anyDirty());
        set.saveAll();
        String saved = Files.readString(dir.resolve("tuba.fig"));
        assertTrue(saved.contains("home=0,255,0;Home;coat"), saved);
        assertEquals(178, new FigurineSet(new Frame(), folder, null).getFigure("Tuba").getSize());
    }
}
