package app.filemanager;

import static app.ui.dialog.Dialogs.*;
import static org.junit.jupiter.api.Assertions.*;

import app.account.AppSettings;
import app.account.SyncedFile;
import app.auth.errors.AccountServer;
import app.auth.signon.SignOnDialog;
import app.ui.dialog.AccountPickerDialog;
import app.ui.dialog.AddAccountDialog;
import app.util.IniFile;
import ipas.gui.BlinkingButton;
import java.awt.Container;
import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Vector;
import javax.swing.JFrame;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FileManagerDialogTest {
    @TempDir
    File dir;
    AccountServer ftp;

    @AfterEach
    void stop() throws Exception {
        closeAll();
        ftp.server.stop();
    }

    @Test
    void listsTheAccountAndUploadsAFileFromThisComputer() throws Exception {
        ftp = new AccountServer(dir, "secret");
        File install = new File(dir, "install");
        new File(install, "data").mkdirs();
        Files.writeString(new File(install, "data/mine.txt").toPath(), "my text");
        ftp.session.initializeWithPaths(new File(dir, "params.txt").getPath(), null, new AppSettings(ftp.settings),
                new File(dir, "local").getPath() + File.separator, install.getPath() + File.separator);
        JFrame frame = new JFrame();
        frame.setSize(800, 600);
        FileManagerDialog dialog = new FileManagerDialog(frame, ftp.session);
        List<ManagerEvent> shown = new Vector<>();
        dialog.addListener(new FileManagerListener() {
            public void onInfo(ManagerEvent event) { shown.add(event); }
            public void onResult(ManagerEvent event) {}
        });
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        click(window(AccountPickerDialog.class, null), "Add Account");
        AddAccountDialog add = window(AddAccountDialog.class, null);
        Container fields = (Container) add.getContentPane().getComponent(0);
        onEdt(() -> ((JTextField) fields.getComponent(1)).setText("Beta"));
        onEdt(() -> ((JTextField) fields.getComponent(3)).setText("School"));
        click(add, "OK");
        await("the account list read back from the file", () -> new AppSettings(new IniFile(new File(dir, "settings.ini")
                .getPath())).loadAccounts().findEntry("Beta") != null);
        click(window(AccountPickerDialog.class, null), "Open");
        click(window(SignOnDialog.class, null), "Sign On");
        await("the account's files", () -> shown.size() == 1);

        JTable table = find(dialog, JTable.class, null);
        List<String> files = new Vector<>();
        for (int i = 0; i < table.getRowCount(); i++)
            files.add(table.getValueAt(i, 0) + ": " + table.getValueAt(i, 2));
        assertEquals(3, files.size(), files.toString());
        assertTrue(files.containsAll(List.of("song.txt: Version 1", "notes.txt: Version 3", "mine.txt: NOT ONLINE")), files.toString());

        int row = files.indexOf("mine.txt: NOT ONLINE");
        onEdt(() -> table.getModel().setValueAt("Upload", row, 3));
        SwingUtilities.invokeLater(find(dialog, BlinkingButton.class, null)::doClick);
        await("the tasks", () -> dialog.getMessageText().startsWith("Finished."));
        assertEquals("Completed", table.getValueAt(row, 2));
        assertEquals("my text", Files.readString(ftp.remote("accounts/acme.school/mine.txt").toPath()));
        SyncedFile online = new SyncedFile(ftp.remote("accounts/acme.school/mine.txt.sem").getPath());
        assertEquals(1, online.getVersion());
        assertTrue(online.getHistory()[0].toString().startsWith("Teacher on "));
        assertTrue(new IniFile(ftp.remote("accounts/acme.school/prefs.txt").getPath()).getLong("Account", "LastUpload", 0) > 0);
    }
}
