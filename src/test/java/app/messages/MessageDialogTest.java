package app.messages;

import static app.ui.dialog.Dialogs.*;
import static org.junit.jupiter.api.Assertions.*;

import app.auth.errors.AccountServer;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.ListModel;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class MessageDialogTest {
    @TempDir
    File dir;
    AccountServer ftp;

    @BeforeEach
    void start() throws Exception {
        ftp = new AccountServer(dir, "secret");
        ftp.put("hq/messages.ini", "[Options]\nTotal Messages=5\n"
                + "[message001]\nSubject=Buy the full version\nExpiration=-2\nRestrictions=1xxxxxxx\n"
                + "[message002]\nSubject=Thanks for registering\nExpiration=-1\n"
                + "[message003]\nSubject=A new plug-in\nRestrictions=x0xxxxxx\n"
                + "[message004]\nSubject=Deleted\nID=gone\n"
                + "[message005]\nSubject=Reminder\nID=later\n");
        long now = System.currentTimeMillis();
        ftp.settings.putValue("Pygraphics Messages", "gone", "" + (now + 86400000L));
        ftp.settings.putValue("Pygraphics Messages", "later", "" + (now - 86400000L));
    }

    @AfterEach
    void stop() {
        ftp.server.stop();
    }

    /** the subjects the dialog lists once it has fetched the server's messages */
    private List<String> subjects() throws Exception {
        JFrame frame = new JFrame();
        frame.setSize(800, 600);
        new MessageDialog(frame, ftp.session, "http://127.0.0.1/", "mailto:help@127.0.0.1").showDialog();
        MessageDialog dialog = window(MessageDialog.class, null);
        ListModel model = find(dialog, JList.class, null).getModel();
        List<String> subjects = new ArrayList<>();
        for (int i = 0; i < model.getSize(); i++)
            subjects.add((String) model.getElementAt(i));
        click(dialog, "Close");
        await("closed", () -> !dialog.isShowing());
        return subjects;
    }

    @Test
    void aDemoIsShownTheDemoMessages() throws Exception {
        ftp.settings.putValue("Licensing", "DDate", "1000");
        ftp.settings.putValue("Licensing", "Restrictions", "11111111");
        assertEquals(List.of("Buy the full version", "Reminder"), subjects());
    }

    @Test
    void aRegisteredInstallIsShownItsMessages() throws Exception {
        ftp.settings.putValue("Licensing", "Restrictions", "00000000");
        assertEquals(List.of("Thanks for registering", "A new plug-in", "Reminder"), subjects());
    }
}
