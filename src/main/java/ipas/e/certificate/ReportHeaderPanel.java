package ipas.e.certificate;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.border.Border;

/**
 * The ReportHeaderPanel lays out a report page. It contains the title and the counts of the
 * report at the top, a content area in the center, and the viewpoint, license and description
 * at the bottom.
 */
public class ReportHeaderPanel extends JPanel {
  private BorderLayout headerLayout = new BorderLayout();
  private JPanel headerPanel = new JPanel();
  private JLabel titleLabel = new JLabel();
  private BorderLayout infoLayout = new BorderLayout();
  private JLabel countsLabel = new JLabel();
  private JPanel footerPanel = new JPanel();
  private JLabel viewpointLabel = new JLabel();
  private JLabel licenseLabel = new JLabel();
  private BorderLayout footerLayout = new BorderLayout();
  private JTextArea descriptionArea = new JTextArea();
  private JPanel contentPanel = new JPanel();
  private Border footerBorder = BorderFactory.createEmptyBorder(0,0,0,5);
  private Border headerBorder = BorderFactory.createEmptyBorder(0,10,0,10);

  
/**
 * Construct an object of this class by calling the base class and building all of the 
 * widgets of this class by hand.
 */
  public ReportHeaderPanel() {
    super();
    
    // A build failure is only printed, so the panel may be incomplete.
    try {
      buildLayout();
    } catch(Exception ex) {
      ex.printStackTrace();
    }
  }

  
/**
 * Add the given content to the content panel in the center of this component.
 *
 * @param newContent The content to push into the center portion of this component.
 */
  public void addContent(ScenePanel newContent) {
    contentPanel.add(newContent);
  }

  
/**
 * Set the report title given in the argument as the new text for the title area of the header. 
 * Two spaces are added to the end of the string before using it.
 *
 * @param reportTitle The title of this report.
 */
  public void setTitle(String reportTitle) {
    titleLabel.setText(reportTitle + "  ");
  }

  
/**
 * Update the counts shown in the header.  A space is added after the text to keep it off the
 * border.
 *
 * @param textCounts The string comprising the counts for the document.
 */
  public void setCounts(String textCounts) {
    countsLabel.setText(textCounts + ' ');
  }


/**
 * Update the footer area with the given viewpoint name, shown at the top of the footer.
 *
 * @param textViewpoint The name of the current viewpoint.
 */
  public void setViewpoint(String textViewpoint) {
    // The trailing space matches the other label setters in this class.
    viewpointLabel.setText(textViewpoint + ' ');
  }


/**
 * Fill the description area with a bit of information about the contents of this report. A
 * space is inserted before each line break of the given text.
 *
 * @param newText The text to show in the description area.
 */
  public void setDescription(String newText) {
    // A null text throws NullPointerException here.
    StringBuffer textBuffer = new StringBuffer(newText);

    // Walk backwards so the inserted spaces do not shift the characters still to be checked.
    for(int i = textBuffer.length() - 1; i >= 0; i--) {
      // E.g. "one\ntwo" becomes "one \ntwo".
      if(textBuffer.charAt(i) == '\n') {
        textBuffer.insert(i, ' ');
      }
    }

    descriptionArea.setText(textBuffer.toString());
  }


/**
 * Set the text of the license field, which can be a blank string.
 *
 * @param newText The license text to show.
 */
  public void setLicense(String newText) {
    // A blank license still becomes a single space.
    licenseLabel.setText(newText + ' ');
  }

  
/**
 * Complete this user interface by building with code the widgets requested for use by this 
 * object.
 */
  void buildLayout() throws Exception {
    this.setLayout(headerLayout);
    titleLabel.setBackground(Color.white);
    titleLabel.setFont(new Font("Dialog", Font.BOLD, 18));
    titleLabel.setForeground(Color.black);
    titleLabel.setPreferredSize(new Dimension(800, 26));
    titleLabel.setText("Title Here");
    headerPanel.setLayout(infoLayout);
    countsLabel.setBackground(Color.white);
    countsLabel.setFont(new Font("Dialog", Font.BOLD, 18));
    countsLabel.setForeground(Color.black);
    countsLabel.setPreferredSize(new Dimension(200, 24));
    countsLabel.setHorizontalAlignment(JLabel.RIGHT);
    countsLabel.setText("Counts Here");
    viewpointLabel.setFont(new Font("Dialog", Font.PLAIN, 14));
    viewpointLabel.setHorizontalAlignment(JLabel.CENTER);
    viewpointLabel.setBackground(Color.white);
    viewpointLabel.setForeground(Color.black);
    viewpointLabel.setText("Viewpoint Here");
    licenseLabel.setBackground(Color.white);
    licenseLabel.setForeground(Color.black);
    licenseLabel.setFont(new Font("SansSerif", Font.PLAIN, 12));
    licenseLabel.setText("License");
    footerPanel.setLayout(footerLayout);
    descriptionArea.setFont(new Font("Serif", Font.PLAIN, 18));
    descriptionArea.setBorder(BorderFactory.createEmptyBorder());
    footerPanel.setBackground(Color.white);
    footerPanel.setBorder(footerBorder);
    contentPanel.setBackground(Color.white);
    headerPanel.setBackground(Color.white);
    headerPanel.setBorder(headerBorder);
    headerPanel.add(countsLabel, BorderLayout.EAST);
    // BorderLayout places components by their constraint, so the order of these adds does not
    // change the layout.
    this.add(footerPanel, BorderLayout.SOUTH);
    footerPanel.add(viewpointLabel, BorderLayout.NORTH);
    footerPanel.add(licenseLabel, BorderLayout.EAST);
    // The description sits on the left of the footer, the license on the right, and the viewpoint
    // above both.
    footerPanel.add(descriptionArea, BorderLayout.WEST);
    this.add(contentPanel, BorderLayout.CENTER);
    this.add(headerPanel, BorderLayout.NORTH);
    headerPanel.add(titleLabel, BorderLayout.CENTER);
  }
}
