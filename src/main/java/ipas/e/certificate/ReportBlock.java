package ipas.e.certificate;

import java.awt.Color;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.TabSet;
import javax.swing.text.TabStop;

/**
 * The text of a coordinate report: rows of tab separated columns, each piece in a named style.
 */
public class ReportBlock extends JTextPane {
  public static final String STYLE_PLAIN = "plain";
  public static final String STYLE_HEADER = "header";
  public static final String STYLE_MOVE = "move";
  public static final String STYLE_ODD = "odd";
  public static final String STYLE_EVEN = "even";

  private Style columns;

  public ReportBlock() {
    setEditable(false);
    columns = addStyle(STYLE_PLAIN, null);
    StyleConstants.setFontFamily(columns, "Dialog");
    StyleConstants.setFontSize(columns, 10);
    StyleConstants.setTabSet(columns, new TabSet(new TabStop[] {
        new TabStop(45), new TabStop(95), new TabStop(130), new TabStop(340)}));
    StyleConstants.setBold(addStyle(STYLE_HEADER, columns), true);
    StyleConstants.setFontSize(getStyle(STYLE_HEADER), 14);
    StyleConstants.setBold(addStyle(STYLE_MOVE, columns), true);
    StyleConstants.setBackground(addStyle(STYLE_ODD, columns), new Color(225, 225, 225));
    addStyle(STYLE_EVEN, columns);
  }

  public void add(String text, String style) throws BadLocationException {
    StyledDocument doc = getStyledDocument();
    doc.insertString(doc.getLength(), text, getStyle(style));
    doc.setParagraphAttributes(0, doc.getLength(), columns, false);
  }

  public void endRow() throws BadLocationException {
    add("\n", STYLE_PLAIN);
  }
}
