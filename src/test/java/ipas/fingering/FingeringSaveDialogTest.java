package ipas.fingering;

import static org.junit.jupiter.api.Assertions.*;

import app.ui.dialog.Dialogs;
import java.awt.Frame;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FingeringSaveDialogTest {

    @TempDir
    Path dir;

    @AfterEach
    void close() throws Exception {
        Dialogs.closeAll();
    }

    private boolean save(FingeringSaveDialog dialog, String name, String answer) throws Exception {
        dialog.fileNameField.setText(name);
        FutureTask<Void> save = new FutureTask<>(() -> dialog.onSave(null), null);
        SwingUtilities.invokeLater(save);
        if (answer != null)
            assertEquals("The file [" + name + ".txt] already exists. Okay to overwrite it?",
                    Dialogs.answer("The file [", answer));
        save.get(5, TimeUnit.SECONDS);
        return dialog.isConfirmed();
    }

    @Test
    void asksBeforeItOverwritesAFingeringFile() throws Exception {
        Files.writeString(dir.resolve("Trumpet.txt"), "[Instrument]\nName=Trumpet\n");
        String folder = dir + File.separator;
        FingeringSaveDialog[] made = new FingeringSaveDialog[1];
        Dialogs.onEdt(() -> made[0] = new FingeringSaveDialog(new Frame()));
        FingeringSaveDialog dialog = made[0];
        dialog.directoryField.setText(folder);

        // over an existing file only after "Yes" (answered in the chart test)
        assertFalse(save(dialog, "Trumpet", "No"));
        // a new name is taken without a question
        assertTrue(save(dialog, "Horn", null));
        assertEquals(folder + "Horn.txt", dialog.getFullPath());
    }

    @Test
    void closingTheOverwriteQuestionDoesNotOverwrite() throws Exception {
        Files.writeString(dir.resolve("Trumpet.txt"), "[Instrument]\nName=Trumpet\n");
        FingeringSaveDialog[] made = new FingeringSaveDialog[1];
        Dialogs.onEdt(() -> made[0] = new FingeringSaveDialog(new Frame()));
        FingeringSaveDialog dialog = made[0];
        dialog.directoryField.setText(dir + File.separator);
        dialog.fileNameField.setText("Trumpet");
        FutureTask<Void> save = new FutureTask<>(() -> dialog.onSave(null), null);
        SwingUtilities.invokeLater(save);
        JDialog question = Dialogs.window(JDialog.class, "The file [Trumpet.txt] already exists");
        SwingUtilities.invokeLater(() -> question.dispatchEvent(new WindowEvent(question, WindowEvent.WINDOW_CLOSING)));
        save.get(5, TimeUnit.SECONDS);
        assertFalse(dialog.isConfirmed());
    }
}
