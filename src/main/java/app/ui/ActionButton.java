package app.ui;

import javax.swing.JButton;

/**
 * The plain push button of the program's panels and dialogs.
 */
public class ActionButton extends JButton
{
    public ActionButton() {
    }

    public ActionButton(String text) {
        super(text);
    }
}
