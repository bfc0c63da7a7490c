package app.auth.signon;

import static org.junit.jupiter.api.Assertions.*;

import app.auth.errors.AccountServer;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import javax.swing.JButton;
import javax.swing.SwingUtilities;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SignOnDialogTest {
    @TempDir
    File dir;
    AccountServer ftp;

    @BeforeEach
    void openAccount() throws Exception {
        ftp = new AccountServer(dir, "secret");
        ftp.openJob(11).startNow();
    }

    @AfterEach
    void stop() {
        ftp.server.stop();
    }

    private static JButton button(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof JButton && text.equals(((JButton) child).getText()))
                return (JButton) child;
            if (child instanceof Container && button((Container) child, text) != null)
                return button((Container) child, text);
        }
        return null;
    }

    @Test
    void signsOnWithTheRightPassword() throws Exception {
        SignOnDialog dialog = new SignOnDialog(null, ftp.session, ftp.account);
        SwingUtilities.invokeAndWait(() -> button(dialog.getContentPane(), "Sign On").doClick());
        assertTrue(dialog.isSignedOn());
        assertEquals("Teacher", dialog.getAuthenticatedUser().getName());
    }

    @Test
    void aWrongPasswordShowsTheProblemDialogAndEndsAfterThreeTries() throws Exception {
        ftp.settings.putValue("FTP", "Password", "SECRET"); // the right password in other letter case
        SignOnDialog dialog = new SignOnDialog(null, ftp.session, ftp.account);
        List<String> buttons = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            SwingUtilities.invokeLater(() -> button(dialog.getContentPane(), "Sign On").doClick());
            SignOnProblemDialog problem = null;
            while (problem == null) {
                Thread.sleep(20);
                assertFalse(dialog.isSignedOn());
                for (Window w : Window.getWindows())
                    if (w instanceof SignOnProblemDialog && w.isShowing())
                        problem = (SignOnProblemDialog) w;
            }
            buttons.add(problem.getRootPane().getDefaultButton().getText());
            SignOnProblemDialog shown = problem;
            SwingUtilities.invokeAndWait(() -> shown.dispose());
        }
        SwingUtilities.invokeAndWait(() -> {});
        assertEquals(List.of("Try Again", "Try Again", "Okay"), buttons);
        assertFalse(dialog.isSignedOn());
        assertNull(dialog.getAuthenticatedUser());
    }
}
