package app.ui.dialog;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.function.BooleanSupplier;
import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Drives the online dialogs from a test: waits for a window, finds its parts, clicks on the event thread. */
public class Dialogs {
    public static void await(String what, BooleanSupplier done) throws Exception {
        for (int i = 0; !done.getAsBoolean(); i++) {
            if (i == 1500)
                throw new AssertionError("timed out waiting for " + what);
            Thread.sleep(20);
        }
    }

    /** the showing window of that type (a JDialog: the one holding a JOptionPane whose message starts so) */
    public static <T extends Window> T window(Class<T> type, String message) throws Exception {
        Object[] found = new Object[1];
        await(type.getSimpleName() + " " + message, () -> {
            for (Window w : Window.getWindows())
                if (type.isInstance(w) && w.isShowing() && (message == null || message(w).startsWith(message)))
                    found[0] = w;
            return found[0] != null;
        });
        return type.cast(found[0]);
    }

    public static String message(Window w) {
        JOptionPane pane = find(w, JOptionPane.class, null);
        return pane == null ? "" : String.valueOf(pane.getMessage());
    }

    /** the first part of that type (a button: with that text) */
    public static <T extends Component> T find(Container c, Class<T> type, String text) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && (text == null || text.equals(((AbstractButton) child).getText().trim())))
                return type.cast(child);
            T inner = child instanceof Container ? find((Container) child, type, text) : null;
            if (inner != null)
                return inner;
        }
        return null;
    }

    /** clicks later on the event thread, as a click may open a modal dialog */
    public static void click(Container c, String text) {
        AbstractButton button = find(c, AbstractButton.class, text);
        SwingUtilities.invokeLater(button::doClick);
    }

    /** answers the option pane whose message starts so and returns its message */
    public static String answer(String message, String button) throws Exception {
        JDialog pane = window(JDialog.class, message);
        String text = message(pane);
        click(pane, button);
        return text;
    }

    public static void onEdt(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** after a test: no dialog left open, no thread left waiting on one */
    public static void closeAll() throws Exception {
        onEdt(() -> {
            for (Window w : Window.getWindows())
                w.dispose();
        });
    }
}
