package app.privolix;

import static app.ui.dialog.Dialogs.*;
import static org.junit.jupiter.api.Assertions.*;

import app.auth.errors.AccountServer;
import app.auth.errors.FtpTaskManager;
import app.auth.signon.SignOnDialog;
import app.ui.CheckBoxField;
import app.ui.dialog.AccountPickerDialog;
import app.util.IniFile;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UserAccessDialogTest {
    @TempDir
    File dir;
    AccountServer ftp;
    UserAccessDialog dialog;

    @BeforeEach
    void start() throws Exception {
        ftp = new AccountServer(dir, "secret");
        ftp.put("accounts/acme.school/prefs.txt", "[Account]\nStatus=good\n[Limits]\nMaximumEditors=1\n"
                + "[:Boss]\npwd=boss\nlvl=3\n[:Teacher]\npwd=Secret\nlvl=2\nr=all\nw=all\n[:Visitor]\nlvl=0\n");
    }

    @AfterEach
    void stop() throws Exception {
        closeAll();
        ftp.server.stop();
    }

    /** opens the editor, picks the account and signs on */
    private void signOn(String name, String password) throws Exception {
        JFrame frame = new JFrame();
        frame.setSize(800, 600);
        dialog = new UserAccessDialog(frame, ftp.session);
        SwingUtilities.invokeLater(() -> dialog.setVisible(true));
        click(window(AccountPickerDialog.class, null), "Open");
        SignOnDialog signOn = window(SignOnDialog.class, null);
        onEdt(() -> {
            find(signOn, JTextField.class, null).setText(name);
            find(signOn, JPasswordField.class, null).setText(password);
        });
        click(signOn, "Sign On");
    }

    /** the level choices the privileges dialog offers for that row's user; it stays open */
    private UserPrivilegesDialog edit(int row, List<String> levels) throws Exception {
        JTable users = find(dialog, JTable.class, null);
        onEdt(() -> users.setRowSelectionInterval(row, row));
        JButton button = find(dialog, JButton.class, "Edit User");
        await("Edit User", button::isEnabled);
        click(dialog, "Edit User");
        UserPrivilegesDialog editor = window(UserPrivilegesDialog.class, null);
        JComboBox combo = find(editor, JComboBox.class, null);
        for (int i = 0; i < combo.getItemCount(); i++)
            levels.add((String) combo.getItemAt(i));
        return editor;
    }

    @Test
    void theAdministratorChangesAUsersLevelAndAFilesRights() throws Exception {
        signOn("Boss", "boss");
        JTable users = find(dialog, JTable.class, null);
        await("the users", () -> users.getRowCount() == 3);
        await("guest access", find(dialog, CheckBoxField.class, null)::isEnabled);
        assertEquals("Teacher", users.getValueAt(1, 0));
        assertEquals("Editor", users.getValueAt(1, 1));

        List<String> levels = new ArrayList<>();
        UserPrivilegesDialog editor = edit(2, levels);
        assertEquals(List.of("NO ACCESS", "GUEST"), levels, "the one editor allowed is taken");
        click(editor, "Cancel");

        levels.clear();
        UserPrivilegesDialog teacher = edit(1, levels);
        assertEquals(List.of("NO ACCESS", "GUEST", "EDITOR"), levels);
        JTable files = find(teacher, JTable.class, null);
        onEdt(() -> {
            find(teacher, JComboBox.class, null).setSelectedItem("GUEST");
            for (int i = 0; i < files.getRowCount(); i++)
                files.getModel().setValueAt("song.txt".equals(files.getValueAt(i, 0)), i, 1);
        });
        click(teacher, "Okay");
        click(dialog, "Save");
        assertTrue(answer("Your changes are saved.", "OK").length() > 0);

        IniFile saved = new IniFile(ftp.remote("accounts/acme.school/prefs.txt").getPath());
        assertEquals(1, saved.getInt(":Teacher", "lvl", -1));
        assertEquals("|song.txt|", saved.getValue(":Teacher", "r", null));
        assertNull(saved.getValue(":Teacher", "w", null));
        assertEquals(3, saved.getInt(":Boss", "lvl", -1));
    }

    @Test
    void aUserWhoIsNotAnAdministratorIsRefused() throws Exception {
        signOn("Teacher", "Secret");
        String refusal = answer("You must be an Administrator", "No");
        assertTrue(refusal.contains("[School]"), refusal);
        assertTrue(ftp.session.isState(FtpTaskManager.STATE_OFFLINE));
        assertEquals(0, find(dialog, JTable.class, null).getRowCount());
        assertFalse(find(dialog, CheckBoxField.class, null).isEnabled(), "no users are loaded to grant guests access");
    }
}
