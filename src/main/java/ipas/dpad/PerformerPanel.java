/*
 * Builds a transparent Swing panel with a heading, a scrollable list of Annotation entries and a
 * button under it, and asks the user to pick one entry. Selecting a row enables the button and
 * writes that entry's name into its text. A half-second Swing timer then flips the button text
 * between red and the theme color. Clicking the button calls onPerformClicked, which sends a
 * "performerPicked" event to the listener given to the four-argument constructor. Listeners added
 * through addPerformListener get the button's own event instead.
 */
package ipas.dpad;

import app.cast.Annotation;
import app.ui.ActionButton;
import app.gauge.ShadowLabel;
import ipas.licensing.SkinDecorator;
import ipas.session.StudentProfile;
import ui.layout.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;

/**
 * Borderless panel that lets the user pick which cast member to perform as.
 */
public class PerformerPanel extends JPanel {

    /**
     * Gets the "performerPicked" event from onPerformClicked; only the four-argument constructor
     * sets it.
     */
    private ActionListener performListener;
    /**
     * The color the blink puts back on the ticks where it does not paint red; applyTheme sets it.
     */
    private Color defaultForeground;
    private JPanel jPanel2 = new JPanel();
    private BorderLayout borderLayout1 = new BorderLayout();
    private JPanel jPanel3 = new JPanel();
    private BorderLayout borderLayout2 = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private JPanel pickerPanel = new JPanel();
    private JScrollPane performerListScrollPane = new JScrollPane();
    private BorderLayout pickerLayout = new BorderLayout();
    private JList performerList = new JList();
    private Border buttonPanelBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    private Border pickerPanelBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
    private BorderLayout borderLayout4 = new BorderLayout();
    private JPanel jPanel1 = new JPanel();
    private JPanel jPanel4 = new JPanel();
    private AlignedLayout alignedLayout1 = new AlignedLayout();
    private ShadowLabel jLabel1 = new ShadowLabel();
    private ActionButton okThanksButton_ = new ActionButton();

    public PerformerPanel() {
        try {
            jbInit();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Calls this() first so jbInit has built the list before it is filled. With no row selected
     * yet, updatePerformButton leaves the button disabled.
     */
    public PerformerPanel(ActionListener listener, Frame f, StudentProfile s, Annotation[] p) {
        this();
        this.performListener = listener;
        this.performerList.setListData(p);
        updatePerformButton();
    }

    //Component initialization
    private void jbInit() throws Exception {
        // Nesting: jPanel2, fixed at 480x400, holds the heading north, the list center and the
        // button south. jPanel2 sits in jPanel4, jPanel4 in jPanel1 (AlignedLayout, alignment 1),
        // and jPanel1 fills this panel's center.
        this.jPanel2.setLayout(borderLayout1);
        jLabel1.setFont(new java.awt.Font("Dialog", 0, 20));
        jLabel1.setOpaque(false);
        jLabel1.setHorizontalAlignment(SwingConstants.CENTER);
        jLabel1.setText("Which cast member do you want to perform as?");
        this.jPanel3.setLayout(borderLayout2);
        okThanksButton_.setFont(new java.awt.Font("Dialog", 1, 12));
        okThanksButton_.setText("Click on a cast member");
        okThanksButton_.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(ActionEvent e) {
                onPerformClicked(e);
            }
        });
        this.pickerPanel.setLayout(pickerLayout);
        performerList.addListSelectionListener(new javax.swing.event.ListSelectionListener() {

            public void valueChanged(ListSelectionEvent e) {
                onSelectionChanged(e);
            }
        });
        this.buttonPanel.setBorder(buttonPanelBorder);
        this.buttonPanel.setOpaque(false);
        this.pickerPanel.setBorder(pickerPanelBorder);
        this.pickerPanel.setOpaque(false);
        performerList.setFont(new java.awt.Font("Dialog", 1, 14));
        this.setLayout(borderLayout4);
        // The containers here are all non-opaque, so whatever is behind the panel shows through
        // it.
        this.setOpaque(false);
        this.jPanel2.setMinimumSize(new Dimension(480, 400));
        this.jPanel2.setOpaque(false);
        this.jPanel2.setPreferredSize(new Dimension(480, 400));
        this.jPanel3.setOpaque(false);
        this.jPanel3.setRequestFocusEnabled(false);
        this.jPanel1.setOpaque(false);
        this.jPanel1.setLayout(alignedLayout1);
        this.alignedLayout1.setAlignment(1);
        this.jPanel4.setBorder(null);
        this.jPanel4.setOpaque(false);
        jPanel2.add(buttonPanel, java.awt.BorderLayout.SOUTH);
        this.buttonPanel.add(okThanksButton_, null);
        jPanel2.add(jPanel3, java.awt.BorderLayout.NORTH);
        jPanel3.add(jLabel1, BorderLayout.CENTER);
        jPanel2.add(pickerPanel, java.awt.BorderLayout.CENTER);
        pickerPanel.add(performerListScrollPane, java.awt.BorderLayout.CENTER);
        performerListScrollPane.getViewport().add(performerList, null);
        jPanel1.add(jPanel4, null);
        jPanel4.add(jPanel2, null);
        this.add(jPanel1, java.awt.BorderLayout.CENTER);
    }

    /**
     * Returns "" when no row is selected, so the disabled button reads "  Click here to perform as
     * ".
     */
    private String currentPerformerName() {
        Annotation p = getSelectedPerformer();

        return (p == null ? "" : p.getName());
    }

    private void updatePerformButton() {
        // getSelectedIndex gives -1 when nothing is selected, so the button is enabled exactly
        // while a row is chosen.
        okThanksButton_.setEnabled(performerList.getSelectedIndex() != -1);
        okThanksButton_.setText("  Click here to perform as " + currentPerformerName() + "  ");
        // The timer is not stopped when the button becomes disabled. Instead, blinkButton returns
        // early on each tick, leaving the color as it last was.
        if (okThanksButton_.isEnabled())
            blinkTimer.start();
    }

    private void onSelectionChanged(ListSelectionEvent e) {
        updatePerformButton();
    }

    private void onPerformClicked(ActionEvent e) {
        performListener.actionPerformed(new ActionEvent(this, 0, "performerPicked"));
    }

/**
 * timer used to make text blink when performing button is enabled
 */
    private Timer blinkTimer = new Timer(500, new ActionListener() {

        public void actionPerformed(ActionEvent e) {
            blinkButton();
        }
    });

    /**
     * Compares by reference against the Color.red constant that this method assigns, so successive
     * ticks alternate between red and defaultForeground.
     */
    private void blinkButton() {
        if (!okThanksButton_.isEnabled())
            return;
        if (okThanksButton_.getForeground() == Color.red)
            okThanksButton_.setForeground(this.defaultForeground);
        else
            okThanksButton_.setForeground(Color.red);
    }

    /**
     * Registers on the button itself, so these listeners get the button's ActionEvent and not the
     * "performerPicked" event.
     */
    public void addPerformListener(ActionListener listener) {
        okThanksButton_.addActionListener(listener);
    }

    public void removePerformListener(ActionListener listener) {
        okThanksButton_.removeActionListener(listener);
    }

    public Annotation getSelectedPerformer() {

        return ((performerList.getSelectedIndex() == -1) ? null : (Annotation) performerList.getSelectedValue());
    }

    /**
     * Sets the heading to the stage font at size 20. The decorator's color becomes the button's
     * normal text color, the one the blink alternates with red.
     */
    public void applyTheme(SkinDecorator decorator) {
        decorator.applyStageFont(jLabel1, 20);
        this.defaultForeground = decorator.stageFontColor;
        this.okThanksButton_.setForeground(defaultForeground);
    }

    /**
     * Re-derives the button's enabled state and text from the list's current selection.
     */
    synchronized public void refresh() {
        updatePerformButton();
    }

    synchronized public void onHide() {
    }
}
