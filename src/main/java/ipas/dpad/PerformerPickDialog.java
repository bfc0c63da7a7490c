/*
 * Shows a dialog that asks the user to pick an Annotation when the logged-on student's name has no
 * exact match in the drill's cast. The three-argument constructor makes the dialog modal, so
 * pickPerformer's setVisible(true) blocks until a button hides it. pickPerformer then returns the
 * selected entry after "Perform as", or null after "No Match". Changing the selection enables the
 * perform button and puts the chosen name in its text.
 */
package ipas.dpad;

import app.cast.Annotation;
import app.util.SwingUtils;
import ipas.session.StudentProfile;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

public class PerformerPickDialog extends JDialog {

    private Frame f_;
    /**
     * Set true by the perform button and false by "No Match"; pickPerformer reads it once the
     * blocking show returns. Closing the window sets neither, so on a first showing the result is
     * null.
     */
    private boolean chosenPerformer_ = false;
    private JPanel mainPanel_ = new JPanel();
    private BorderLayout mainLayout_ = new BorderLayout();
    private JPanel headerPanel_ = new JPanel();
    private JTextArea headerLabel_ = new JTextArea();
    private BorderLayout headerLayout_ = new BorderLayout();
    private JPanel buttonPanel_ = new JPanel();
    private JButton okThanksButton_ = new JButton();
    private JPanel pickerPanel_ = new JPanel();
    private JScrollPane performerListScrollPane_ = new JScrollPane();
    private BorderLayout pickerLayout_ = new BorderLayout();
    private JList performerList_ = new JList();
    private JButton noMatchButton_ = new JButton();
    private BorderLayout buttonLayout_ = new BorderLayout();
    private Border buttonPanelBorder_ = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    private Border pickerPanelBorder_ = BorderFactory.createEmptyBorder(5, 5, 5, 5);

    /**
     * pack sizes the dialog to its contents. The three-argument constructor later replaces that
     * size with a fixed 400x300.
     */
    public PerformerPickDialog(Frame frame, String title, boolean modal) {
        super(frame, title, modal);
        try {
            this.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
            jbInit();
            pack();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public PerformerPickDialog() {
        // Uses a fresh Frame as owner and is not modal, so with this constructor pickPerformer
        // does not wait for a choice.
        this(new Frame(), "PickPerformer", false);
    }

    /**
     * Runs after this(...) has called jbInit, so the list and header already exist. It fills them,
     * sets the button state, fixes the size and centers the dialog on f.
     */
    public PerformerPickDialog(Frame f, StudentProfile s, Annotation[] p) {
        this(f, "Pick a Cast Member to perform as.", true);
        f_=f;
        this.performerList_.setListData(p);
        this.headerLabel_.setText(
                "There is no exact match in this drill's cast list for a performer with the Log On name of \""+
                s.getName()+".\"  "+
                "Select from the list of possible cast members to perform as.");
        updatePerformButton();
        setSize(new Dimension(400, 300));
        SwingUtils.centerDialogOnFrame(f_, this);
    }

    //Component initialization
    private void jbInit() throws Exception {
        this.mainPanel_.setLayout(mainLayout_);
        // A read-only, transparent JTextArea with word wrap acts as a multi-line label for the
        // long header message.
        headerLabel_.setFont(new java.awt.Font("Dialog", 1, 12));
        headerLabel_.setOpaque(false);
        headerLabel_.setEditable(false);
        headerLabel_.setMargin(new Insets(5, 5, 5, 5));
        headerLabel_.setLineWrap(true);
        headerLabel_.setWrapStyleWord(true);
        headerPanel_.setLayout(headerLayout_);
        okThanksButton_.setText("Perform as");
        okThanksButton_.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onPerformClicked(e);
            }
        });
        pickerPanel_.setLayout(pickerLayout_);
        performerList_.addListSelectionListener(new javax.swing.event.ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                onSelectionChanged(e);
            }
        });
        noMatchButton_.setText("No Match");
        noMatchButton_.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onNoMatchClicked(e);
            }
        });
        // BorderLayout pins "No Match" to the left edge and "Perform as" to the right.
        buttonPanel_.setLayout(buttonLayout_);
        buttonPanel_.setBorder(buttonPanelBorder_);
        pickerPanel_.setBorder(pickerPanelBorder_);
        performerList_.setFont(new java.awt.Font("Dialog", 0, 12));
        this.getContentPane().add(mainPanel_);
        headerPanel_.add(headerLabel_, BorderLayout.CENTER);
        mainPanel_.add(buttonPanel_, java.awt.BorderLayout.SOUTH);
        mainPanel_.add(headerPanel_, java.awt.BorderLayout.NORTH);
        mainPanel_.add(pickerPanel_, java.awt.BorderLayout.CENTER);
        pickerPanel_.add(performerListScrollPane_, java.awt.BorderLayout.CENTER);
        performerListScrollPane_.getViewport().add(performerList_, null);
        buttonPanel_.add(noMatchButton_, BorderLayout.WEST);
        buttonPanel_.add(okThanksButton_, BorderLayout.EAST);
    }

    private Annotation selectedPerformer() {

        return ((performerList_.getSelectedIndex() == -1) ? null : (Annotation) performerList_.getSelectedValue());
    }

    private String selectedPerformerName() {
        Annotation p = selectedPerformer();

        return (p == null ? "" : p.getName());
    }

    /**
     * The button is disabled while no row is selected, so in normal use it can only be clicked
     * with an entry chosen.
     */
    private void updatePerformButton() {
        okThanksButton_.setEnabled(performerList_.getSelectedIndex() != -1);
        okThanksButton_.setText("Perform as " + selectedPerformerName());
    }

    private void onSelectionChanged(ListSelectionEvent e) {
        updatePerformButton();
    }

    /**
     * Hiding the dialog rather than disposing it ends the blocked setVisible(true) in
     * pickPerformer and keeps the list selection readable.
     */
    private void onPerformClicked(ActionEvent e) {
        chosenPerformer_ = true;
        this.setVisible(false);
    }

    private void onNoMatchClicked(ActionEvent e) {
        chosenPerformer_ = false;
        this.setVisible(false);
    }

    /**
     * Returns the entry selected when the dialog was hidden, or null if "Perform as" was not the
     * last button used.
     */
    public Annotation pickPerformer() {
        setVisible(true);
        return chosenPerformer_ ? selectedPerformer() : null;
    }
}
