package app.updater;

import static app.ui.dialog.Dialogs.*;
import static org.junit.jupiter.api.Assertions.*;

import app.account.Account;
import app.auth.errors.AccountServer;
import app.ui.TypingLabel;
import java.io.File;
import java.nio.file.Files;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class UpdateDialogTest {
    @TempDir
    File dir;
    AccountServer ftp;

    @BeforeEach
    void start() throws Exception {
        ftp = new AccountServer(dir, "secret");
        ftp.put("accounts/system.txt", "[Update:Fix 1.1]\nProdCode=IPT,IPS\nMinVersion=01.00.00\nMaxVersion=01.09.99\n"
                + "Title=Fix 1.1\nDescription=Fixes|two things\nFile=fix11.upd\n");
        ftp.put("accounts/acme.school/fix11.upd", "installer");
    }

    @AfterEach
    void stop() {
        ftp.server.stop();
    }

    /** opens the updater for an install of that version and clicks "Check for Updates" */
    private UpdateDialog check(String version, Account account) throws Exception {
        UpdateCriteria criteria = new UpdateCriteria();
        criteria.productCode = "IPS";
        criteria.version = version;
        criteria.serialNumber = "IPS-1";
        JFrame frame = new JFrame();
        UpdateDialog dialog = new UpdateDialog(frame, ftp.session, account, dir.getPath() + File.separator, criteria);
        SwingUtilities.invokeLater(dialog::showSearch);
        window(UpdateDialog.class, null);
        click(dialog, "Check for Updates");
        return dialog;
    }

    @Test
    void anUpdateInTheCatalogIsDownloadedReadyToInstall() throws Exception {
        UpdateDialog dialog = check("01.05.02", ftp.account);
        JTabbedPane tabs = find(dialog, JTabbedPane.class, null);
        await("the download page", () -> tabs.getSelectedIndex() == 1);
        assertTrue(dialog.isUpdateFound());
        click(dialog, "Download Free Update");
        await("the install page", () -> tabs.getSelectedIndex() == 2);
        assertEquals("installer", Files.readString(new File(dir, "fix11.upd.exe").toPath()));
        click(dialog, "Cancel");
    }

    @Test
    void withNoAccountTheDownloadEndsWithItsFailureShown() throws Exception {
        UpdateDialog dialog = check("01.05.02", null);
        await("the download page", () -> find(dialog, JTabbedPane.class, null).getSelectedIndex() == 1);
        click(dialog, "Download Free Update");
        TypingLabel status = find(find(dialog, JButton.class, "Download Free Update").getParent().getParent(), TypingLabel.class, null);
        await("the failure", () -> status.getText().startsWith("Unable to download [fix11.upd]"));
        click(dialog, "Cancel");
    }

    @Test
    void noUpdateIsFoundForANewerVersion() throws Exception {
        UpdateDialog dialog = check("02.00.00", ftp.account);
        assertEquals("There are no updates found.", answer("There are no", "OK"));
        await("closed", () -> !dialog.isShowing());
        assertFalse(dialog.isUpdateFound());
    }
}
