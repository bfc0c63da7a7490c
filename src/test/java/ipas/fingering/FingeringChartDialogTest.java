package ipas.fingering;

import static org.junit.jupiter.api.Assertions.*;

import app.ui.dialog.Dialogs;
import app.util.IniFile;
import ipas.TheaterFrame;
import ipas.licensing.AnalyzerSession;
import ipas.pad.SessionState;
import ipas.panel.GlassPane;
import ipas.session.SongNavigator;
import java.awt.Point;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FingeringChartDialogTest {

    @TempDir
    Path dir;

    @AfterEach
    void close() throws Exception {
        Dialogs.closeAll();
    }

    @Test
    void loadsAFingeringFileShowsANoteAndSavesTheChangeBack() throws Exception {
        Path file = dir.resolve("Flute.txt");
        Files.writeString(file, "[Instrument]\nName=Flute\nPicture=flute.png\n[Note:60]\n"
                + "Symbol1=10,20:~5;30,20:~5;50,20:T\nSymbol2=alt.png/10,20:~X\n");
        String folder = dir + File.separator;
        FingeringChartDialog[] made = new FingeringChartDialog[1];
        String userHome = System.getProperty("user.home");
        System.setProperty("user.home", dir.toString());
        try {
            Dialogs.onEdt(() -> {
                TheaterFrame frame = new TheaterFrame();
                SessionState state = new SessionState();
                AnalyzerSession session = new AnalyzerSession(frame, new GlassPane(frame), new SongNavigator(), state);
                made[0] = new FingeringChartDialog(frame, session, state.getSongLibrary());
            });
        } finally {
            System.setProperty("user.home", userHome);
        }
        FingeringChartDialog chart = made[0];

        // Load... opens the load dialog on the fingerings folder
        SwingUtilities.invokeLater(chart::onLoad);
        FingeringFileDialog load = Dialogs.window(FingeringFileDialog.class, null);
        Dialogs.onEdt(() -> {
            load.directoryField.setText(folder);
            load.fileNameField.setText("Flute");
            load.onLoad(null);
        });
        Dialogs.await("the chart", () -> chart.pictureField.getText().equals("flute.png"));

        // the note shown first, middle C: two valves and a text in the first group, a second group, no third
        ValvePanel first = Dialogs.find(chart.getContentPane(), ValvePanel.class, null);
        assertEquals(3, first.getComponentCount());
        ValveLabel valve = (ValveLabel) first.getComponent(1);
        assertEquals(ValveLabel.trumpetValveType, valve.getType());
        assertEquals(new Point(30, 20), valve.getLocation());
        assertEquals("T", ((ValveLabel) first.getComponent(2)).getText());
        JTabbedPane tabs = Dialogs.find(chart.getContentPane(), JTabbedPane.class, null);
        assertTrue(tabs.isEnabledAt(1));
        assertFalse(tabs.isEnabledAt(2));

        // a new picture, saved over the file after the question
        chart.pictureField.setText("flute2.png");
        SwingUtilities.invokeLater(chart::onSave);
        FingeringSaveDialog save = Dialogs.window(FingeringSaveDialog.class, null);
        Dialogs.onEdt(() -> save.directoryField.setText(folder));
        save.fileNameField.setText("Flute");
        SwingUtilities.invokeLater(() -> save.onSave(null));
        Dialogs.answer("The file [Flute.txt] already exists.", "Yes");
        Dialogs.await("the saved file", () -> !save.isShowing());
        Dialogs.onEdt(() -> {});

        IniFile saved = new IniFile(file.toString());
        assertEquals("flute2.png", saved.getValue("Instrument", "Picture", null));
        assertEquals("Flute", saved.getValue("Instrument", "Name", null));
        assertEquals("10,20:~5;30,20:~5;50,20:T", saved.getValue("Note:60", "Symbol1", null));
        assertEquals("alt.png/10,20:~X", saved.getValue("Note:60", "Symbol2", null));

        // saved under a new name, the chart keeps its instrument
        SwingUtilities.invokeLater(chart::onSave);
        FingeringSaveDialog saveAs = Dialogs.window(FingeringSaveDialog.class, null);
        Dialogs.onEdt(() -> saveAs.directoryField.setText(folder));
        saveAs.fileNameField.setText("Flute copy");
        SwingUtilities.invokeLater(() -> saveAs.onSave(null));
        Dialogs.await("the copy", () -> !saveAs.isShowing());
        Dialogs.onEdt(() -> {});
        IniFile copy = new IniFile(folder + "Flute copy.txt");
        assertEquals("Flute", copy.getValue("Instrument", "Name", null));
        assertEquals("flute2.png", copy.getValue("Instrument", "Picture", null));
    }
}
