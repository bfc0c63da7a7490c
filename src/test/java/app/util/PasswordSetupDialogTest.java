package app.util;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.swing.JComponent;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PasswordSetupDialogTest {

    @TempDir
    Path dir;

    static void type(JComponent field) {
        KeyEvent e = new KeyEvent(field, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_A, 'a');
        for (KeyListener l : field.getKeyListeners())
            l.keyReleased(e);
    }

    @Test
    void wizardSavesEncodedPasswordQuestionAndAnswer() throws Exception {
        Path path = dir.resolve("settings.ini");
        Files.writeString(path, "[Preferences]\nA4=440\n");
        PasswordSetupDialog wizard = new PasswordSetupDialog(null, new IniFile(path.toString()));
        assertTrue(wizard.noButton.isSelected());
        wizard.yesButton.doClick();
        assertFalse(wizard.noButton.isSelected());
        wizard.nextButton.doClick();

        wizard.passwordField.setText("s3cret");
        type(wizard.passwordField);
        wizard.confirmField.setText("s3cre");
        type(wizard.confirmField);
        assertFalse(wizard.nextButton.isEnabled());
        wizard.confirmField.setText("s3cret");
        type(wizard.confirmField);
        wizard.nextButton.doClick();
        wizard.questionCombo.setSelectedIndex(2);
        wizard.answerField.setText("Rex");
        type(wizard.answerField);
        wizard.nextButton.doClick();
        assertEquals("Save", wizard.nextButton.getText());
        wizard.nextButton.doClick();
        wizard.dispose();

        assertFalse(Files.readString(path).contains("s3cret"));
        IniFile saved = new IniFile(path.toString());
        assertEquals("s3cret", saved.getDecodedValue("User", "p", ""));
        assertEquals("What is your pet's name?", saved.getDecodedValue("User", "q", ""));
        assertEquals("Rex", saved.getDecodedValue("User", "a", ""));
        assertEquals(440, saved.getInt("Preferences", "A4", 0));
    }
}
