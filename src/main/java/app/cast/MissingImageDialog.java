/*
 * Asks the user what to do about a missing prop image file and records the answer as an int code.
 * Each of the three buttons stores its code in result and hides the dialog. A caller shows the
 * dialog, which blocks while modal, and then reads getResult(). If the window is closed any other
 * way, result keeps its starting value, RESULT_SKIP. setMessage only changes the bold label below
 * the path caption.
 */
package app.cast;

import app.ui.InfoTextArea;
import app.ui.TypingLabel;
import app.util.SwingUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Dialog to handle missing image file.
 *
 * Possible results: look for the file, skip this image, or skip all missing images.
 */
public class MissingImageDialog extends JDialog
{
public static int RESULT_LOOK_FOR       = 0;
public static int RESULT_SKIP           = 1;

/**
 * Starts as RESULT_SKIP, so closing the window without pressing a button reads as skipping this
 * image.
 */
int result = RESULT_SKIP;

public static int RESULT_SKIP_ALL       = 2;

JPanel   panel = new JPanel();
InfoTextArea   messageArea = new InfoTextArea();
JButton  lookButton = new JButton();
JButton  skipButton = new JButton();
JButton  skipAllButton = new JButton();
TypingLabel messageLabel = new TypingLabel();
TypingLabel pathLabel = new TypingLabel();

/**
 * Initialize the dialog.
 */
public MissingImageDialog(Frame parent, String title, boolean modal) {
    super(parent, title, modal);
    // Any layout failure is printed, and construction still finishes with a partly built dialog.
    try {
        initComponents();
        // This runs after initComponents, so any position it sets replaces the setLocation(50,50)
        // made there.
        SwingUtils.centerDialogOnFrame(parent, this);
    } catch(Exception ex) {
        ex.printStackTrace();
    }
}

/**
 * Modal constructor.
 */
public MissingImageDialog(Frame parent) {
    this(parent, "", true);
}

/**
 * Default convenience constructor.
 */
public MissingImageDialog() {
    // The false modal flag has no lasting effect, because initComponents calls setModal(true).
    this(null, "", false);
}

/**
 * Component initialization.
 */
void initComponents() throws Exception  {
    setModal(true);
    setResizable(false);

    setTitle("Unable to find Props image files.");
    pathLabel.setText("Original location of prop image file:");
    pathLabel.setBounds(new Rectangle(14, 92, 234, 17));

    // Style 0 is Font.PLAIN; the message label uses 1, which is Font.BOLD.
    messageArea.setFont(new Font("Dialog", 0, 12));
    messageArea.setOpaque(false);
    messageArea.setEditable(false);
    messageArea.setText("The image (jpg) file for one or more props in this drill is missing. "
             + "Clicking \"Look For It\" will display a file dialog for searching for the missing file. "
             + "\"Skip This Image\" will leave the props blank that use the missing image.");
    messageArea.setLineWrap(true);
    messageArea.setWrapStyleWord(true);
    messageArea.setBounds(new Rectangle(14, 14, 373, 74));

    lookButton.setBounds(new Rectangle(185, 135, 200, 20));
    lookButton.setText("Look For It");
    lookButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            onLookForIt(e);
        } });

    skipButton.setBounds(new Rectangle(185, 159, 200, 20));
    skipButton.setText("Skip This Image");
    skipButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            onSkipImage(e);
        } });

    skipAllButton.setBounds(new Rectangle(185, 183, 200, 20));
    skipAllButton.setText("Skip All Missing Images");
    skipAllButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
            onSkipAll(e);
        } });

    messageLabel.setText("...");
    messageLabel.setBounds(new Rectangle(33, 108, 352, 19));
    messageLabel.setFont(new Font("Dialog", 1, 10));
    // With a null layout, every setBounds value is an absolute pixel position inside the fixed
    // 400x250 window, and resizing is turned off.
    panel.setLayout(null);
    panel.add(messageArea, null);
    panel.add(skipButton, null);
    panel.add(skipAllButton, null);
    panel.add(messageLabel, null);
    panel.add(pathLabel, null);
    panel.add(lookButton, null);
    getContentPane().add(panel, BorderLayout.CENTER);

    setSize(new Dimension(400, 250));
    setLocation(50,50);
}

/**
 */
void onLookForIt(ActionEvent e) {
    result = RESULT_LOOK_FOR;
    // Hiding a modal dialog returns control to the caller that showed it, which can then read the
    // result code.
    setVisible(false);
}

/**
 */
void onSkipImage(ActionEvent e) {
    result = RESULT_SKIP;
    setVisible(false);
}

/**
 */
void onSkipAll(ActionEvent e) {
    result = RESULT_SKIP_ALL;
    setVisible(false);
}

/**
 */
public void setMessage(String msg) {
    messageLabel.setText(msg);
}

/**
 */
public int getResult() {
    return result;
}

}
