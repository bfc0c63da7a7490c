package ipas.fingering;

import static org.junit.jupiter.api.Assertions.*;

import app.ui.dialog.Dialogs;
import java.awt.Frame;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FingeringFileDialogTest {

    @TempDir
    Path dir;

    @AfterEach
    void close() throws Exception {
        Dialogs.closeAll();
    }

    private void load(FingeringFileDialog dialog, String name) throws Exception {
        dialog.fileNameField.setText(name);
        FutureTask<Void> load = new FutureTask<>(() -> dialog.onLoad(null), null);
        SwingUtilities.invokeLater(load);
        load.get(5, TimeUnit.SECONDS);
    }

    @Test
    void opensASubfolderAndLoadsTheFileChosenThere() throws Exception {
        Files.createDirectories(dir.resolve("Brass/Old"));
        Files.writeString(dir.resolve("Brass/Trumpet.txt"), "[Instrument]\nName=Trumpet\n");
        FingeringFileDialog[] made = new FingeringFileDialog[1];
        Dialogs.onEdt(() -> made[0] = new FingeringFileDialog(new Frame()));
        FingeringFileDialog dialog = made[0];
        dialog.directoryField.setText(dir + File.separator);

        load(dialog, "Brass");
        String folder = dir + File.separator + "Brass" + File.separator;
        assertEquals(folder, dialog.getDirectory());
        ListModel<?> list = Dialogs.find(dialog.getContentPane(), JList.class, null).getModel();
        assertEquals(List.of("Go Up One Directory", "Old", "Trumpet.txt"),
                IntStream.range(0, list.getSize()).mapToObj(list::getElementAt).sorted().toList());
        assertFalse(dialog.isLoaded());

        load(dialog, "Trumpet");
        assertTrue(dialog.isLoaded());
        assertEquals(folder + "Trumpet.txt", dialog.getFullPath());
    }
}
