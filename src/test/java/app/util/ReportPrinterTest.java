package app.util;

import static org.junit.jupiter.api.Assertions.*;

import com.wildcrest.j2printerworks.J2PanelPrinter;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.image.BufferedImage;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;
import javax.swing.JPanel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ReportPrinterTest {

    @TempDir
    Path dir;

    @AfterEach
    void noPrinterFolder() {
        System.clearProperty("j2printerworks.dir");
    }

    private static boolean inked(BufferedImage sheet, int x0, int y0, int x1, int y1) {
        for (int y = y0; y < y1; y++)
            for (int x = x0; x < x1; x++)
                if ((sheet.getRGB(x, y) & 0xff) < 128)
                    return true;
        return false;
    }

    @Test
    void printsWithStoredPageSettingsAndSavesThem() throws Exception {
        System.setProperty("j2printerworks.dir", dir.toString());
        Path ini = dir.resolve("settings.ini");
        Files.writeString(ini, "[Printing]\nReport.Orient=0\nReport.TopMarg=1.0\n");
        ReportPrinter printer = new ReportPrinter(new IniFile(ini.toString()));
        printer.startJob("Student Report");
        printer.setSeparateThread(false);
        printer.setHeaderFont(new Font("Serif", Font.PLAIN, 14));
        printer.setLeftHeader("Student Report");
        JPanel page = new JPanel();
        page.setBackground(Color.black);
        page.setPreferredSize(new Dimension(200, 100));
        printer.addPageable(new J2PanelPrinter(page));
        printer.loadSettings("Report", ReportPrinter.FLAG_ON, false);

        assertTrue(printer.showPrintPreview(null));
        BufferedImage sheet = ImageIO.read(dir.resolve("page1.png").toFile());
        assertEquals(new Dimension(2 * 792, 2 * 612), new Dimension(sheet.getWidth(), sheet.getHeight()));
        assertFalse(Files.exists(dir.resolve("page2.png")));
        assertFalse(inked(sheet, 0, 0, sheet.getWidth(), 144));
        assertTrue(inked(sheet, 36, 144, 300, 190));
        assertEquals(0, sheet.getRGB(236, 300) & 0xffffff);

        printer.setLeftMargin(0.5);
        printer.saveSettings("Report");
        IniFile saved = new IniFile(ini.toString());
        assertEquals(0, saved.getInt("Printing", "Report.Orient", -1));
        assertEquals(0.5, saved.getDouble("Printing", "Report.LftMarg", 0), 1e-9);
        assertEquals(1.0, saved.getDouble("Printing", "Report.TopMarg", 0), 1e-9);

        printer.loadSettings("Report", ReportPrinter.FLAG_ON, true);
        assertEquals(new Dimension(612, 792), printer.getOrientedPaperSize());
    }
}
