/*
 * Lays out a title bar above a button panel inside an inner body panel, and relays each action
 * from the title bar to listeners registered on this panel. The session constructor builds the
 * title bar for the parent dialog with only the last of its three buttons visible. It also
 * replaces the orange default background with the theme color.
 */
package ipas.dialog;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import ui.layout.BorderedLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class TitledPanel extends JPanel {
    private JPanel bodyPanel = new JPanel();
    private TitleBar titleBar = new TitleBar();
    private BorderLayout bodyLayout = new BorderLayout();
    private JPanel centerPanel = new JPanel();
    private BorderLayout centerLayout = new BorderLayout();
    private JPanel buttonPanel = new JPanel();
    private BorderedLayout mainLayout = new BorderedLayout();
    /**
     * A raw Vector of ActionListener kept in order of adding. A listener added twice is called
     * twice, and remove drops only its first entry.
     */
    private Vector listeners = new Vector();
    private BorderLayout buttonLayout = new BorderLayout();


    public TitledPanel() {
        try {
            buildUi();
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public TitledPanel(Frame frame, JDialog parentDialog, AnalyzerSession ctx) {
        try {
            // Set before buildUi, because buildUi attaches the forwarding listener to whatever
            // titleBar holds at that moment.
            this.titleBar = new TitleBar(ctx, parentDialog);
            this.titleBar.setButtonsVisible(false, false, true);
            buildUi();
            applyTheme(ctx.getSkinDecorator());
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void buildUi() throws Exception {
        titleBar.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The title bar's event is passed on as is, not rewrapped with this panel as its
                // source.
                fireAction(e);
            }
        });
        bodyPanel.setLayout(bodyLayout);
        bodyPanel.setOpaque(false);
        centerPanel.setLayout(centerLayout);
        buttonPanel.setLayout(buttonLayout);
        // Stays only until applyTheme sets the skin's color scheme.
        setBackground(Color.orange);
        setBorder(BorderFactory.createEtchedBorder());
        setLayout(mainLayout);
        buttonPanel.setOpaque(false);
        centerPanel.setOpaque(false);
        this.bodyPanel.add(centerPanel, BorderLayout.CENTER);
        this.centerPanel.add(titleBar, BorderLayout.NORTH);
        // The button panel fills the center beneath the title bar; callers add their buttons to it
        // through getButtonPanel.
        centerPanel.add(buttonPanel, BorderLayout.CENTER);
        this.add(bodyPanel, 0);

    }

    // ============================================================================
    /**  setTitle - Set the title shown in the title bar
     *
     * @param title  String
     */
    public void setTitle(String title) {
        titleBar.setTitle(title);
    }

    // ============================================================================
    /**  addListener - Adds an action listener to be notified of title bar actions.
    *
    * @param l ActionListener
    */
    public void addListener(ActionListener l) {
        listeners.add(l);
    }

    public void removeListener(ActionListener l) {
        listeners.remove(l);
    }

    private void fireAction(ActionEvent e) {
        // Listeners run in the order they were added, on the thread that fired the title bar
        // event.
        for (int i = 0; i < listeners.size(); i++) {
            ((ActionListener)listeners.elementAt(i)).actionPerformed(e);
        }
    }

    public JPanel getButtonPanel() {
        return buttonPanel;
    }
    public void configureTitleBar(boolean showClose, boolean showMin, boolean showMax) {
        this.titleBar.setButtonsVisible(showClose, showMin, showMax);
    }

    public void applyTheme(SkinDecorator skinDecoratorIntf) {
        this.setBackground(skinDecoratorIntf.colorScheme);
        titleBar.applyTheme(skinDecoratorIntf);
    }


}
