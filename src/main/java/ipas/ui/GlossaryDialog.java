/*
 * Shows a glossary read from a text file as a table, with a keyword field that jumps to a matching
 * row and a panel below the table that shows the selected entry's definition and optional picture.
 * The four-argument constructor first chains to the three-argument one, which builds the component
 * tree, packs the dialog and centers it on the frame. It then applies the skin, reads and sorts
 * the entries through loadGlossary, lets the model configure the table columns and attaches the
 * selection listener. Typing goes through onKeyTyped, which selects the row that
 * glossaryModel.findRow returns. That selection fires onRowSelected, which fills the definition
 * area and shows or hides the picture. Exceptions raised during construction are printed, not
 * rethrown.
 */
package ipas.ui;

import app.gauge.ShadowLabel;
import app.ui.ActionButton;
import app.util.SwingUtils;
import ui.layout.AlignedLayout;
import ipas.licensing.SkinDecorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GlossaryDialog extends JDialog {
  private JPanel rootPanel = new JPanel();
  private BorderLayout rootLayout = new BorderLayout();
  private JPanel headerPanel = new JPanel();
  private JPanel bodyPanel = new JPanel();
  private JPanel footerPanel = new JPanel();
  private ShadowLabel titleLabel = new ShadowLabel();
  private ActionButton returnButton = new ActionButton();
  private JPanel searchPanel = new JPanel();
  private BorderLayout searchLayout = new BorderLayout();
  private ShadowLabel searchTitle = new ShadowLabel();
  private JTextField searchField = new JTextField();
  private JPanel listPanel = new JPanel();
  private Border panelBorder;
  /**
   * Taken from the table only in the four-argument constructor; onKeyTyped changes the selection
   * through this model.
   */
  private ListSelectionModel selectionModel;
  /**
   * Sends selection changes to onRowSelected; it is registered only in the four-argument
   * constructor, so the other constructors give a dialog that ignores selection.
   */
  private ListSelectionListener selectionListener = new ListSelectionListener() {
   public void valueChanged( ListSelectionEvent event ) {
    onRowSelected( event );
   }
  };
  private Border plainBorder;
  private JTextArea definitionArea = new JTextArea();
  private BorderLayout definitionLayout = new BorderLayout();
  private JPanel definitionPanel = new JPanel();
  private ItemTableModel glossaryModel = new ItemTableModel();
  private BorderLayout tableLayout = new BorderLayout();
  private JTable glossaryTable = new JTable(glossaryModel);
  private JScrollPane tableScroll = new JScrollPane( glossaryTable );
  private JPanel imagePanel = new JPanel();
  private JLabel imageLabel = new JLabel();
  private JLabel captionLabel = new JLabel();
  private AlignedLayout imageLayout = new AlignedLayout();
  private Border imageBorder;
  private Border emptyBorder;

  /**
   * If buildUi throws, the stack trace is printed and the dialog stays partly built, unpacked and
   * not centered.
   */
  public GlossaryDialog(Frame frame, String title, boolean modal) {
    super(frame, title, modal);
    try {
      buildUi();
      pack();
      SwingUtils.centerDialogOnFrame( frame, this );
    }
    catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  /**
   * Gives an ownerless, non-modal dialog with an empty title, no glossary loaded and no selection
   * listener.
   */
  public GlossaryDialog() {
    this( null, "", false );
  }
  
  /**
   * The file path is imageDir and src joined with no separator added, so imageDir must end with
   * one, as in "data/" + "terms.txt". The model also receives imageDir, separately, to resolve
   * image names. loadGlossary must run before configureColumns, because the model needs its items
   * first. The picture panel starts hidden until a selected row has an icon.
   */
  public GlossaryDialog( Frame frame, SkinDecorator skin, String imageDir, String src ) {
    this( frame, "", true );
    applyTheme( skin );
    try {
      glossaryModel.setImageDir( imageDir );
      loadGlossary( imageDir + src );
      glossaryModel.configureColumns( glossaryTable );
      selectionModel = glossaryTable.getSelectionModel();
      selectionModel.addListSelectionListener( selectionListener );
      
      imagePanel.setVisible( false );
      
    } catch (Exception e) { e.printStackTrace(); }
    
  }
  
  /**
   * Runs after buildUi, so its fonts and colors replace the defaults set there; the title's shadow
   * offset is 1 in both axes when skin.coverFont3D is set and 0 otherwise.
   */
  public void applyTheme(SkinDecorator skin) {
    rootPanel.setBackground( skin.colorScheme.brighter() );
    titleLabel.setFont( skin.coverFont );
    titleLabel.setForeground( skin.coverFontColor );
    skin.applyStageFont(searchTitle, 14);
    if (skin.coverFont3D) {
      titleLabel.setOffsetX( 1 );
      titleLabel.setOffsetY( 1 );
    }
    else {
      titleLabel.setOffsetX( 0 );
      titleLabel.setOffsetY( 0 );
    }
  }

  /**
   * Layout: the root BorderLayout holds the title (north), the body (center) and the Return button
   * (south). The body holds the search strip (north) and the list panel (center). The list panel
   * holds the table (center) and the definition panel (south), and the definition panel holds the
   * picture panel (east). Borders are created first because the panels need them when they are
   * configured.
   */
  private void buildUi() throws Exception {
    emptyBorder = BorderFactory.createEmptyBorder( 0, 20, 0, 20 );
    panelBorder = 
      BorderFactory.createCompoundBorder( BorderFactory.createBevelBorder( BevelBorder.LOWERED, Color.white, Color.white,
                            new Color( 99, 99, 99 ), 
                      new Color( 142, 142, 142 ) ),
      
                                                        BorderFactory.createEmptyBorder( 10, 10, 10, 10 ) );
    plainBorder = BorderFactory.createBevelBorder( BevelBorder.RAISED, Color.white, Color.white,
                                 new Color( 99, 99, 99 ), 
                         new Color( 142, 142, 142 ) );
    
    imageBorder = 
      BorderFactory.createCompoundBorder( BorderFactory.createLineBorder( Color.green, 2 ),
                                          BorderFactory.createEmptyBorder( 0, 5, 0, 5 ) );
    
    rootPanel.setLayout( rootLayout );
    returnButton.setPreferredSize( new Dimension( 75, 30 ) );
    returnButton.setText( "Return" );
    // Return only hides the dialog, so the same instance and its loaded glossary can be shown
    // again.
    returnButton.addActionListener( new java.awt.event.ActionListener() {
      public void actionPerformed( ActionEvent event ) {
       onReturn( event );
      }
    } );
    bodyPanel.setLayout( searchLayout );
    searchField.setPreferredSize( new Dimension( 125, 21 ) );
    // Uses keyTyped, where the field does not yet hold the new character, which is why onKeyTyped
    // builds the search text itself.
    searchField.addKeyListener( new java.awt.event.KeyAdapter() {
      @Override
      public void keyTyped( KeyEvent event ) {
        onKeyTyped( event );
      }
    } );
    listPanel.setLayout( tableLayout );
    titleLabel.setText( "title" );
    titleLabel.setFont( new java.awt.Font( "Dialog", Font.PLAIN, 18 ) );
    searchTitle.setRaised( false );
    searchTitle.setText( "Keyword Search:" );
    searchTitle.setFont( new java.awt.Font( "Dialog", Font.PLAIN, 14 ) );
    bodyPanel.setBorder( emptyBorder );
    bodyPanel.setOpaque( false );
    searchPanel.setBorder( BorderFactory.createRaisedBevelBorder() );
    listPanel.setBorder( plainBorder );
    headerPanel.setOpaque( false );
    footerPanel.setOpaque( false );
    definitionArea.setFont( new java.awt.Font( "Dialog", Font.BOLD, 12 ) );
    definitionArea.setForeground( Color.green );
    definitionArea.setOpaque( false );
    definitionArea.setEditable( false );
    definitionArea.setLineWrap( true );
    definitionArea.setWrapStyleWord( true );
    definitionPanel.setLayout( definitionLayout );
    definitionPanel.setBackground( Color.darkGray );
    definitionPanel.setBorder( panelBorder );
    definitionPanel.setPreferredSize( new Dimension( 81, 100 ) );
    
    glossaryTable.setBackground( new Color( 235, 235, 235 ) );
    glossaryTable.setIntercellSpacing( new Dimension( 0, 1 ) );
    glossaryTable.setRowHeight( 20 );
    glossaryTable.setShowVerticalLines( false );
    glossaryTable.setShowHorizontalLines( false );
    tableScroll.getViewport().setBackground( Color.white );
    tableScroll.setAutoscrolls( true );
    tableScroll.setOpaque( false );
    imageLabel.setForeground( Color.green );
    imageLabel.setHorizontalAlignment( SwingConstants.CENTER );
    captionLabel.setForeground( Color.green );
    captionLabel.setText( "Fig.1" );
    imagePanel.setLayout( imageLayout );
    imagePanel.setBorder( imageBorder );
    imagePanel.setOpaque( false );
    imageLayout.setAlignment( 1 );
    rootPanel.setPreferredSize( new Dimension( 497, 500 ) );
    getContentPane().add( rootPanel );
    rootPanel.add( headerPanel, BorderLayout.NORTH );
    headerPanel.add( titleLabel, null );
    rootPanel.add( bodyPanel, BorderLayout.CENTER );
    bodyPanel.add( searchPanel, BorderLayout.NORTH );
    searchPanel.add( searchTitle, null );
    searchPanel.add( searchField, null );
    bodyPanel.add( listPanel, BorderLayout.CENTER );
    rootPanel.add( footerPanel, BorderLayout.SOUTH );
    footerPanel.add( returnButton, null );
    listPanel.add( definitionPanel, BorderLayout.SOUTH );
    definitionPanel.add( definitionArea, BorderLayout.CENTER );
    definitionPanel.add( imagePanel, BorderLayout.EAST );
    imagePanel.add( imageLabel, null );
    imagePanel.add( captionLabel, null );
    listPanel.add( tableScroll, BorderLayout.CENTER );
  }
  
  private void loadGlossary(String book) throws Exception {
    // Read in all glossary items...
    String fileUrl = "file:" + book;
    // The path is used as a file: URL, so it is read from the local file system.
    URL url = new URL( fileUrl );
    InputStream stream = url.openStream();
    BufferedReader reader = new BufferedReader( new InputStreamReader( stream ) );
    String line;
    int posDiv;
    int posBraceBop;
    int posBraceTop;
    int posBopenBop;
    int posBopenTop;
    int posColon;
    int lineLen;
    String subLine;
    String name;
    String entry;
    String nameNote;
    String entryNote;
    String imageName;
    while ((line = reader.readLine()) != null) {
      posDiv = line.indexOf('~');
      posBraceBop = line.indexOf('{');
      posBraceTop = line.indexOf('}');
      posBopenBop = line.indexOf('[');
      posBopenTop = line.indexOf(']');
      posColon = line.indexOf(':');
      lineLen = line.length();
      if (line.startsWith("@1:")) {
        titleLabel.setText( line.substring( 3 ) );
        continue;
      }
      if (line.startsWith("@2:")) {
        setTitle( line.substring( 3 ) );
        continue;
      }
      // A missing '~' is appended at the end, which leaves the other indexes unchanged and makes
      // the image name empty; "Rest:Silence" becomes "Rest:Silence~", giving entry "Silence" and
      // image "".
      if (posDiv == -1) {
        line = line + '~';
        posDiv = lineLen;
      }
      // A line with no colon, including a blank line, closes the stream and throws. Items added
      // before it stay in the model, but sortItems is not reached.
      if (posColon == -1) {
        stream.close();
        throw new Exception("Glossary line error: " + line);
      }
      // The name note is used only when both braces are present; otherwise the whole text before
      // the colon is the name.
      if (posBraceBop != -1 && posBraceTop != -1) {
        name =  line.substring( 0, posBraceBop );
        nameNote = line.substring( posBraceBop + 1, posBraceTop );
      }
      else {
        name = line.substring( 0, posColon );
        nameNote = "";
      }
      if (posBopenBop != -1 && posBopenTop != -1) {
        entry = line.substring( posColon+1, posBopenBop );
        entryNote = line.substring( posBopenBop + 1, posBopenTop );
        subLine = line.substring( posDiv + 1 );
        
      }
      else {
        entry = line.substring( posColon+1, posDiv );
        entryNote = "";
        subLine = line.substring( posDiv + 1 );
      }
      imageName = line.substring( posDiv + 1 );
      glossaryModel.addItem( name, entry, imageName, nameNote, entryNote );
    }
    stream.close();
    // Sorting happens after every line is read, so the row numbers used by findRow and the
    // selection follow the sorted order.
    glossaryModel.sortItems();
  }
  
  /**
   * Builds the text the field will hold once this key is applied. Backspace drops the last
   * character and clears the selection; any other key is appended. When findRow finds a row, that
   * single row is selected, which fires onRowSelected, and the table scrolls. For rows below 6 it
   * scrolls to the row itself; otherwise it scrolls to row + 5, capped at the row count, so a few
   * following rows also show. For example, a match at row 10 scrolls to row 15.
   */
  void onKeyTyped(KeyEvent evt) {
    String before = searchField.getText();
    if (evt.getKeyChar() == '\b') {
      if (before.length() > 0) {
        before = before.substring(0, before.length() - 1);
      }
      selectionModel.clearSelection();
    }
    else {
      before += evt.getKeyChar();
    }
    int row = glossaryModel.findRow( before );
    if (row != -1) {
      selectionModel.clearSelection();
      selectionModel.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
      selectionModel.setSelectionInterval( row, row );
      int showRow;
      if (row < 6) {
        showRow = row;
      }
      else {
        showRow = Math.min( row + 5, glossaryModel.getRowCount() );
      }
      Rectangle bounds = glossaryTable.getCellRect(showRow, 0, false);      
      glossaryTable.scrollRectToVisible( bounds );
    }
  }

  /**
   * Skips intermediate events while a selection is still being adjusted. The definition text comes
   * from the model's tooltip for the row. The picture panel is shown, captioned with the item
   * name, only when the model has an icon for that row.
   */
  private void onRowSelected( ListSelectionEvent event ) {
    if (event.getValueIsAdjusting() ) {
      return;
    }
    int selected = glossaryTable.getSelectedRow();
    definitionArea.setText(glossaryModel.getTooltip( selected ));
    ImageIcon icon = glossaryModel.getIcon( selected );
    if (icon != null) {
      captionLabel.setText( glossaryModel.getItemName( selected ) );
      imageLabel.setIcon(icon);
      imagePanel.setVisible( true );
    }
    else {
      imagePanel.setVisible( false );
    }
  }
  
  void onReturn(ActionEvent event) {
      setVisible( false );
  }
}
