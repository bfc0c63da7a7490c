/*
 * An about box built on ExplainDialog. A transparent panel holding a centered white title label is
 * added to the dialog's content area, and a click anywhere on that panel hides the dialog. The
 * session constructors set the size and title, and the panel-taking constructor swaps the default
 * panel for one the caller supplies.
 */
package ipas.ui;

import ipas.dialog.ExplainDialog;
import ipas.licensing.AnalyzerSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class AboutDialog extends ExplainDialog {
  private JPanel contentPanel = new JPanel();
  private BorderLayout layout = new BorderLayout();
  private JLabel titleLabel = new JLabel();

  public AboutDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try  {
      initComponents();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }
  public AboutDialog() {
    this(null, "", false);
  }

  public AboutDialog(AnalyzerSession session) {
    super(session, 400, 400);
    try  {
      setTitle("About");
      configureButtons(false,false,true);
      initComponents();
    }
    catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  public AboutDialog(AnalyzerSession session,JPanel panel) {
    this(session);
    // The click-to-hide listener is attached to contentPanel, so removing it also drops that
    // behavior; the caller's panel gets no listener from here.
    getContent().remove(contentPanel);
    getContent().add(panel);
  }

  private void initComponents() throws Exception  {
    contentPanel.setLayout(layout);

    // The white bold text shows on the dialog's own background because contentPanel is made
    // non-opaque below.
    titleLabel.setFont(new java.awt.Font("Tahoma", 1, 14));
    titleLabel.setForeground(Color.white);
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText("Author, Publisher and Copyright goes here...");
    contentPanel.setOpaque(false);
    contentPanel.addMouseListener(new MouseAdapter() {
      @Override
      public void mouseClicked (MouseEvent e) {
        onMouseClicked (e);
      }
    });

    contentPanel.add(titleLabel, BorderLayout.CENTER);
    getContent().add(contentPanel);
  }

  private void onMouseClicked (MouseEvent e)  {
    setVisible(false);
  }
}
