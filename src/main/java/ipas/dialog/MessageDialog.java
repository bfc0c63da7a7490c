/*
 * Shows a message box with its own title bar, a scrolling text area and up to three buttons, drawn
 * undecorated with a painted outline and shadow. Constructors build the component tree, pack the
 * window and center it on the owner. The session constructor also themes the title bar and enables
 * dialog-manager registration on visibility changes. A caller picks a show method for the button
 * set and text, may set a callback or an auto click, then shows the dialog. Every button ends in
 * closeWith, which reports the answer and disposes the window.
 */
package ipas.dialog;

import app.ui.InfoTextArea;
import app.util.SwingUtils;

import ipas.licensing.AnalyzerSession;
import ipas.core.Preferences;
import ipas.licensing.DialogManager;
import ipas.licensing.SkinDecorator;

import com.sun.awt.AWTUtilities;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;
import javax.swing.border.Border;

public class MessageDialog extends JDialog {
    /**
     * Also sizes the empty right and bottom insets of contentBorder and the shadow drawn by
     * BorderedPanel; it must stay declared above contentBorder, whose initializer reads it.
     */
    private int borderWidth = 3;
    private DialogManager dialogManager;
    private ActionListener callback;
    private Frame owner;
    private TitleBar titleBar = new TitleBar();
    private BorderedPanel borderedPanel = new BorderedPanel();
    private BorderLayout contentLayout = new BorderLayout();
    private JPanel footerPanel = new JPanel();
    private JPanel bodyPanel = new JPanel();
    private JButton yesButton = new JButton();
    private JButton noButton = new JButton();
    private JButton cancelButton = new JButton();
    private InfoTextArea messageArea = new InfoTextArea();
    private BorderLayout bodyLayout = new BorderLayout();
    private BorderLayout footerLayout = new BorderLayout();
    private JScrollPane scrollPane = new JScrollPane();
    private JPanel buttonPanel = new JPanel();
    private Border bodyBorder = BorderFactory.createEmptyBorder(0,5,0,5);
    private Border contentBorder = BorderFactory.createEmptyBorder(0, 0, borderWidth, borderWidth);
    /**
     * Calls yesButton.doClick, so an auto click takes the same path as pressing Yes/OK and closes
     * with answer YES.
     */
    private Timer autoClickTimer = new Timer(0, new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            yesButton.doClick();
        }
    });

    /**
     * Exceptions while building are printed and not rethrown, so construction still returns a
     * dialog. No dialog manager is set here, so showing or hiding is not registered.
     */
    public MessageDialog(Frame owner, String title, boolean modal) {
        super(owner,title,modal);
        try {
            this.owner = owner;
            buildUi();
            pack();
            SwingUtils.centerDialogOnFrame(owner, this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MessageDialog() {
        this(null, "", false);
    }

    public MessageDialog(AnalyzerSession ctx) {
        super(ctx.getSkinDecorator().getFrame(), "", true);
        try {
            dialogManager = ctx.getDialogManager();
            owner = ctx.getSkinDecorator().getFrame();
            // Replaces the default title bar before buildUi, so the session-aware bar is the one
            // placed in the layout, with its three buttons hidden.
            titleBar = new TitleBar(ctx, this);
            titleBar.setButtonsVisible(false, false, false);
            autoClickTimer.setRepeats(false);
            buildUi();
            pack();
            applyTheme(ctx.getSkinDecorator());
            SwingUtils.centerDialogOnFrame(owner, this);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildUi() throws Exception {
        setPreferredSize(new Dimension(600,250));
        setUndecorated(true);
        // Window opacity is set only on Java 6 or later; the non-opaque window mode is further
        // skipped on macOS.
        if (Preferences.isJava6OrLater()) {
            AWTUtilities.setWindowOpacity(this, .94f);
            if (!SwingUtils.isMacOs()) {
                AWTUtilities.setWindowOpaque(this, false);
            }
        }
        titleBar.setOpaque(true);
        this.getContentPane().add(borderedPanel);
        borderedPanel.setLayout(contentLayout);
        borderedPanel.setBorder(contentBorder);
        yesButton.setFocusPainted(false);
        yesButton.setText("Yes/OK");
        yesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The ActionEvent id carries a DialogManager kind constant and the command string
                // carries the answer, so the button pressed is read from getActionCommand: YES, NO
                // or CANCEL.
                closeWith(DialogManager.KIND_WARNING, "YES");
            }
        });
        messageArea.setFont(new Font("Dialog", 1, 13));
        messageArea.setMargin(new Insets(5,5,5,5));
        bodyPanel.setLayout(bodyLayout);
        bodyPanel.setBorder(bodyBorder);
        footerPanel.setLayout(footerLayout);
        scrollPane.getViewport().setBackground(Color.white);
        borderedPanel.setOpaque(false);
        noButton.setFocusPainted(false);
        noButton.setText("No");
        noButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeWith(DialogManager.KIND_ERROR,"NO");
            }
        });
        cancelButton.setFocusPainted(false);
        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                closeWith(DialogManager.KIND_INFO, "CANCEL");
            }
        });
        buttonPanel.setOpaque(false);
        this.getContentPane().add(borderedPanel);
        borderedPanel.add(footerPanel, BorderLayout.SOUTH);
        buttonPanel.add(yesButton, null);
        buttonPanel.add(noButton, null);
        buttonPanel.add(cancelButton, null);
        borderedPanel.add(bodyPanel, BorderLayout.CENTER);
        bodyPanel.add(scrollPane, BorderLayout.CENTER);
        borderedPanel.add(titleBar, BorderLayout.NORTH);
        scrollPane.getViewport().add(messageArea, null);
        footerPanel.add(buttonPanel, BorderLayout.EAST);
    }

    /**
     * The three checks are independent; an options value matching none leaves the labels and
     * visibility from the last call. OPTION_OK_CANCEL shows Yes and No, OPTION_YES_NO shows all
     * three.
     */
    private void updateButtons(int options) {
        if (options == DialogManager.OPTION_OK) {
            yesButton.setText("OK");
            yesButton.setVisible(true);
            noButton.setVisible(false);
            cancelButton.setVisible(false);
        }
        if (options == DialogManager.OPTION_OK_CANCEL) {
            yesButton.setText("Yes");
            yesButton.setVisible(true);
            noButton.setVisible(true);
            cancelButton.setVisible(false);
        }
        if (options == DialogManager.OPTION_YES_NO) {
            yesButton.setText("Yes");
            yesButton.setVisible(true);
            noButton.setVisible(true);
            cancelButton.setVisible(true);
        }

    }

    /**
     * Clears the text so the next showAlert starts fresh, and drops the callback after one call so
     * a reused dialog does not notify an old listener. setVisible(false) runs before dispose so
     * the override unregisters from the dialog manager.
     */
    private void closeWith(int value, String answer) {
        messageArea.setText("");
        if (callback != null) {
            callback.actionPerformed(new ActionEvent(this, value, answer));
        }
        callback = null;
        setVisible(false);
        dispose();
    }

    private class BorderedPanel extends JPanel {

        public BorderedPanel() {
        }

        public void paint(Graphics g) {
            super.paint(g);
            // For a 600x250 panel with borderWidth 3, the outline covers x 0..596 and y 0..246.
            // The loop then adds horizontal lines at y 247..249 and vertical lines at x 597..599,
            // each shifted one pixel, drawn over the children in the current color.
            g.drawRect(0, 0, getWidth()-borderWidth-1, getHeight()-borderWidth-1);
            // shadow along the bottom and right edges
            for (int i=0; i<borderWidth; i++) {
                g.drawLine(i, getHeight()-borderWidth+i, getWidth()-borderWidth+i, getHeight()-borderWidth+i);
                g.drawLine(getWidth()-borderWidth+i, i, getWidth()-borderWidth+i, getHeight()-borderWidth+i);

            }
        }
    }

    public void applyTheme(SkinDecorator decorator) {
        titleBar.applyTheme(decorator);
        repaint();
    }

    public void setVisible(boolean show) {
        // Returning on no change keeps the dialog manager from getting a duplicate add or remove.
        if (show==isVisible()) {
            return;
        }
        if (show && dialogManager != null) {
            dialogManager.addDialog(this);
        }
        else if (!show && dialogManager != null) {
            dialogManager.removeDialog(this);
        }
        super.setVisible(show);
    }

    /**
     * Routes the title to the custom title bar, since the undecorated window has no native title
     * shown.
     */
    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    public void clearMessage() {
        messageArea.setText("");
    }

    public void startAutoClick(int millis) {
        autoClickTimer.setInitialDelay(millis);
        autoClickTimer.start();
    }

    /**
     * Unlike the other show methods this appends: with "A" already shown, showing "B" gives "A", a
     * blank line, then "B". closeWith clears the text, so alerts pile up only until the dialog
     * closes. A null title keeps the current one.
     */
    public void showAlert(String title, String message) {
        updateButtons(DialogManager.OPTION_OK);
        SwingUtils.centerDialogOnFrame(owner, this);
        if (title != null) { setTitle(title);};
        String oldText = messageArea.getText();
        String newText;
        if (oldText.length()>0) {
            newText = oldText + "\n\n" + message;
        }
        else {
            newText = message;
        }
        messageArea.setText(newText);
    }

    public void showYesNo(String title, String message) {
        updateButtons(DialogManager.OPTION_OK_CANCEL);
        SwingUtils.centerDialogOnFrame(owner, this);
        if (title != null) { setTitle(title);};
        messageArea.setText(message);
    }

    public void showYesNoCancel(String title, String message) {
        updateButtons(DialogManager.OPTION_YES_NO);
        SwingUtils.centerDialogOnFrame(owner, this);
        if (title != null) { setTitle(title);};
        messageArea.setText(message);
    }

    public void setCallback(ActionListener callback) {
        this.callback = callback;
    }

    /**
     * Null hides a button; otherwise it is shown with that label. Visibility is set before the
     * text, so the isVisible checks follow the arguments. Call this after a show method, since
     * updateButtons resets visibility.
     */
    public void setButtonLabels(String yesOk, String no, String cancel) {
        yesButton.setVisible(yesOk!=null);
        noButton.setVisible(no!=null);
        cancelButton.setVisible(cancel!=null);
        if (yesButton.isVisible()) {yesButton.setText(yesOk);}
        if (noButton.isVisible()) {noButton.setText(no);}
        if (cancelButton.isVisible()) {cancelButton.setText(cancel);}
    }



}
