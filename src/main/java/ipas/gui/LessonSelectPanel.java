/*
 * Shows a list of lesson series names and, as the selection changes, reads that series' series.ini
 * under the lessons directory to fill the description text, the two headings and an optional logo
 * name, then looks for a logo image to show beside the description. The Next button is enabled
 * only while a name is selected; Enter or a double click on the list press it, and callers attach
 * their own handlers with addNextListener. The ignoreEvents flag is cleared while setLessons,
 * selectLesson and clickNext run, so selection changes made during those calls are not logged.
 * Paths and logging come from the owner session passed to the one-argument constructor.
 */
package ipas.gui;

import app.util.IniFile;

import ui.layout.FormLayout;

import app.gauge.ShadowLabel;
import app.gauge.SizedToggleButton;

import ipas.AppConstants;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Lesson selection panel.
 */
public class LessonSelectPanel extends JPanel
{
  /**
   * False while the panel changes the selection or presses Next itself; onSelectionChanged logs a
   * click only when this is true and the change is final. It starts false, so nothing is logged
   * until the first setLessons or selectLesson call ends.
   */
  private boolean ignoreEvents = false;
  private AnalyzerSession owner;
  /**
   * Both headings are read from series.ini by loadSeries, defaulting to "Pick from the list.";
   * they stay empty until the first series loads.
   */
  private String groupHeading = "";
  private String scriptHeading = "";

  /**
   * Logo entry of the current series.ini, or null when the entry is absent; showLogo tries it
   * first inside the series folder and last as a shared image.
   */
  private String logoFile = null;

  // The list of lessons fills the center.
  private JList lessonList = new JList();
  private BorderLayout layout = new BorderLayout();
  private JPanel listPanel = new JPanel();
  private JScrollPane listScroll = new JScrollPane();
  private Border emptyBorder;
  private Border descBorder;

  // The bottom has the logo, the description and the next button.
  private JPanel bottomPanel = new JPanel();
  private JLabel logoLabel = new JLabel();
  private JPanel descPanel = new JPanel();
  private SizedToggleButton nextButton = new SizedToggleButton();
  private JTextArea descArea = new JTextArea();
  private BorderLayout logoLayout = new BorderLayout();
  private BorderLayout descLayout = new BorderLayout();
  private JPanel logoPanel = new JPanel();
  private BorderLayout bottomLayout = new BorderLayout();
  private Border logoBorder;
  private JPanel headerPanel = new JPanel();
  private ShadowLabel titleLabel = new ShadowLabel();
  private FormLayout listLayout = new FormLayout();

// ---------------------------------------------------------------------------

  /**
   * Constructor.
   */
  public LessonSelectPanel()
  {
    try
    {
      initComponents();
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Constructor.
   */
  public LessonSelectPanel( AnalyzerSession owner )
  {
    // this() builds every component before the owner is stored; the custom renderer is installed
    // only here, so a panel from the no-argument constructor uses the list's default renderer.
    this();
    this.owner = owner;

    lessonList.setCellRenderer( new LessonCellRenderer() );
  }

  /**
   * Component initialization.
   * @throws java.lang.Exception
   */
  private void initComponents() throws Exception
  {
    emptyBorder = BorderFactory.createEmptyBorder( 10, 10, 10, 10 );
    descBorder =
      BorderFactory.createCompoundBorder( BorderFactory.createBevelBorder( BevelBorder.RAISED, Color.white, Color.white, new Color( 99, 99, 99 ),
        new Color( 142, 142, 142 )), BorderFactory.createEmptyBorder( 10, 10, 10, 10 ));
      logoBorder =
      BorderFactory.createEmptyBorder( 20, 20, 20, 20 );

    this.setLayout( layout );
    listPanel.setLayout( listLayout );
    // Every selection change goes through onSelectionChanged, which loads the series and toggles
    // the Next button.
    lessonList.addListSelectionListener(
    new ListSelectionListener()
    {
      public void valueChanged( ListSelectionEvent e )
      {
        onSelectionChanged(e);
      }
    });

    listScroll.setBorder( BorderFactory.createRaisedBevelBorder() );
    listScroll.setMaximumSize( new Dimension( 500, 32767 ) );
    this.setBackground( AppConstants.grayColor );
    listPanel.setOpaque( false );
    lessonList.setBackground( Color.lightGray );
    lessonList.setFont( new java.awt.Font("Dialog", 1, 12 ) );
    lessonList.setBorder( BorderFactory.createLoweredBevelBorder() );
    lessonList.addMouseListener(
    new java.awt.event.MouseAdapter()
    {
      public void mouseClicked( MouseEvent e )
      {
        onMouseClicked(e);
      }
    });

    lessonList.addKeyListener(
    new java.awt.event.KeyAdapter()
    {
      public void keyPressed( KeyEvent e )
      {
        onKeyPressed(e);
      }
    });

    logoLabel.setBackground( Color.gray );
    logoLabel.setBorder( BorderFactory.createLoweredBevelBorder() );
    logoLabel.setOpaque( true );
    logoLabel.setPreferredSize( new Dimension( 100, 100 ) );
    logoLabel.setHorizontalAlignment( SwingConstants.CENTER );
    descPanel.setLayout( descLayout );
    descPanel.setBorder(descBorder);
    descPanel.setPreferredSize( new Dimension( 179, 134 ) );
    // Next starts disabled; onSelectionChanged enables it once a name is selected and disables it
    // again when the selection is cleared.
    nextButton.setEnabled(false);
    nextButton.setPreferredSize( new Dimension( 100, 100 ) );
    nextButton.setBorder( BorderFactory.createEtchedBorder() );
    nextButton.setText("Next >");
    nextButton.setBackground( Color.lightGray );
    nextButton.setFont( new java.awt.Font("Dialog", 1, 12 ) );
    descArea.setBackground(Color.darkGray);
    descArea.setFont( new java.awt.Font("Dialog", 0, 14));
    descArea.setForeground(Color.green);
    descArea.setBorder(emptyBorder);
    descArea.setPreferredSize( new Dimension( 21, 21 ) );
    descArea.setEditable(false);
    descArea.setLineWrap(true);
    descArea.setWrapStyleWord(true);
    logoPanel.setLayout( logoLayout );
    logoPanel.setPreferredSize( new Dimension( 100, 100 ) );
    bottomPanel.setLayout( bottomLayout );
    bottomPanel.setBorder( logoBorder );
    bottomPanel.setOpaque( false );
    bottomPanel.setPreferredSize( new Dimension( 10, 164 ) );
    headerPanel.setOpaque( false );
    titleLabel.setText("Pick a Lesson Series or Activity");
    titleLabel.setToolTipText("");
    titleLabel.setFont( new java.awt.Font("Dialog", 0, 24 ) );
    listLayout.setOrientation( 1 );
    this.add( listPanel, BorderLayout.CENTER );
    // The list sits in the scroll pane's viewport, and the scroll pane itself is added to
    // listPanel at the end of this method.
    listScroll.getViewport().add(lessonList, null);
    this.add( bottomPanel, BorderLayout.SOUTH );
    bottomPanel.add( descPanel, BorderLayout.CENTER );
    descPanel.add( descArea, BorderLayout.CENTER );
    descPanel.add( nextButton, BorderLayout.EAST );
    descPanel.add( logoPanel, BorderLayout.WEST );
    logoPanel.add( logoLabel, BorderLayout.CENTER );
    this.add( headerPanel, BorderLayout.NORTH );
    headerPanel.add( titleLabel, null );
    listPanel.add( listScroll, null );
  }

  /**
   * Loads the settings to display the passed
   * activity series.
   * @param series
   */
  private void loadSeries( String series )
  {
    // The path is built by plain concatenation, so for series "Math" the file is the lessons
    // directory followed directly by "Math/series.ini"; the directory value must therefore end
    // with a separator.
    IniFile ini = new IniFile( owner.getPathConfig().getLessonsDir() + series + "/series.ini" );

    // Desc defaults to the series name, and each '/' becomes a line break, so "Intro/Part two"
    // shows on two lines.
    descArea.setText( ini.getValue( "Settings", "Desc", series ).replace( '/', '\n' ) );
    groupHeading = ini.getValue( "Settings", "Group Heading", "Pick from the list." );
    scriptHeading = ini.getValue( "Settings", "Script Heading", "Pick from the list." );
    // Null as the default lets showLogo tell a missing Logo entry from a set one.
    logoFile = ini.getValue( "Settings", "Logo", null );
  }

  /**
   * Helper to load an icon if a file is available.
   */
  private ImageIcon loadIcon( String fileName )
  {
    // Returning null for a missing file lets showLogo fall through to its next candidate instead
    // of getting an icon with no image.
    if ( new File( fileName ).exists() )
    {
      return new ImageIcon( fileName );
    }
    else
    {
      return null;
    }
  }

  /**
   * Finds and displays the logo for the passed
   * activity series.
   * @param series
   */
  private void showLogo( String series )
  {
    // A null series leaves the current logo and its visibility as they are.
    if ( series == null ) return;
    // Candidates are tried in order: the configured Logo in the series folder, then logo.jpg,
    // logo.png and logo.gif there, then the configured Logo as a shared image; the first existing
    // file wins.
    ImageIcon img = null;

    // Look in config file
    if ( img == null && logoFile != null )
    {
      img = loadIcon( owner.getPathConfig().getLessonsDir() + series + '/' + logoFile );
    }

    if ( img == null )
    {
      img = loadIcon( owner.getPathConfig().getLessonsDir() + series + "/logo.jpg" );
    }

    if ( img == null )
    {
      img = loadIcon( owner.getPathConfig().getLessonsDir() + series + "/logo.png" );
    }

    if ( img == null )
    {
      img = loadIcon( owner.getPathConfig().getLessonsDir() + series + "/logo.gif" );
    }

    if ( img == null && logoFile != null )
    {
      img = loadIcon( owner.getPathConfig().getImage( logoFile ));
    }

    // When no candidate exists the whole logo panel is hidden, so the description's west side
    // collapses; the previous series' icon stays set on the label but is not visible.
    if ( img != null )
    {
      logoLabel.setIcon( img );
      logoPanel.setVisible( true );
    }
    else
    {
      logoPanel.setVisible( false );
    }
  }

  /**
   * The list selection changed, so load the info and refresh
   * the logo - might be different on each series.
   */
  private void onSelectionChanged(ListSelectionEvent e)
  {
    // The cast holds because setLessons fills the list with Strings.
    String value = (String)lessonList.getSelectedValue();
    // Null when the selection is cleared, for example by setLessons with an empty array or
    // selectLesson with a name not in the list; the description, headings and logo then keep their
    // previous values.
    if ( value == null )
    {
      nextButton.setEnabled(false);
      return;
    }
    // loadSeries must run before showLogo because showLogo reads the logoFile it sets.
    loadSeries( value );
    showLogo( value );
    nextButton.setEnabled(true);
    // Logs only once a change is final and not made by this panel's own calls.
    if (!e.getValueIsAdjusting() && ignoreEvents)
    {
      owner.logMessage( "MOUSE_CLICK" );
    }
  }

  /**
   * A key was pressed, so if it was Enter advance to
   * the next screen.
   */
  private void onKeyPressed( KeyEvent e )
  {
    if (e.getKeyCode() == KeyEvent.VK_ENTER)
    {
      // Going through doClick runs the same Next listeners as a real press of the button.
      nextButton.doClick();
    }
  }

  /**
   * The list was clicked, so on a double click advance to
   * the next screen.
   */
  private void onMouseClicked( MouseEvent ev )
  {
    // Single clicks only select; a click count of exactly 2 advances, so further clicks in the
    // same burst do not press Next again.
    if (ev.getClickCount() == 2)
    {
      nextButton.doClick();
    }
  }

// ---------------------------------------------------------------------------

  /**
   * Sets the passed lessons into the list.
   */
  public void setLessons( String[] lessons )
  {
    // Selecting index 0 fires onSelectionChanged, which loads the first series and enables Next
    // without logging; the flag is set back afterwards.
    ignoreEvents = false;
    lessonList.setListData( lessons );
    lessonList.setSelectedIndex( 0 );
    ignoreEvents = true;
  }

  /**
   * Adds a button listener.
   */
  public void addNextListener( ActionListener al )
  {
    nextButton.addActionListener( al );
  }

  /**
   * Gives the lesson list keyboard focus.
   */
  public void requestListFocus()
  {
    lessonList.requestFocus();
  }

  /**
   * Selects the passed activity and if null
   * it picks the first item in the list.
   */
  public void selectLesson( String lessonName )
  {
    // setSelectedValue scrolls the name into view; a name not in the list clears the selection,
    // which disables Next.
    ignoreEvents = false;
    if ( lessonName != null )
    {
      lessonList.setSelectedValue( lessonName, true );
    }
    else
    {
      lessonList.setSelectedIndex( 0 );
    }
    ignoreEvents = true;
  }

  /**
   * Presses the next button.
   */
  public void clickNext()
  {
    // The flag stays false while the Next handlers run, so any selection change they make is not
    // logged.
    ignoreEvents = false;
    nextButton.doClick();
    ignoreEvents = true;
  }

  /**
   * Returns the text heading for the series.
   */
  public String getGroupHeading()
  {
    return groupHeading;
  }

  /**
   * Returns the text heading for the activity
   */
  public String getScriptHeading()
  {
    return scriptHeading;
  }

  /**
   * Returns the selected lesson or series name.
   */
  public String getSelectedLesson()
  {
    // Null when nothing is selected.
    return (String)lessonList.getSelectedValue();
  }

  /**
   * Applies the passed theme.
   */
  public void applyTheme(SkinDecorator skin)
  {
    // Only the title colour follows the theme.
    titleLabel.setForeground( skin.stageFontColor );
  }

// ----- private classes -----------------------------------------------------

  /**
   * Renders names in the list's own colours.
   */
  private class LessonCellRenderer extends JLabel
    implements ListCellRenderer
  {
    @Override
    public Component getListCellRendererComponent( JList list,
      Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      // The list holds Strings from setLessons, so toString gives the name itself.
      setText( value.toString() );
      if ( isSelected )
      {
        setBackground( list.getSelectionBackground() );
        setForeground( list.getSelectionForeground() );
      }
      else
      {
        setBackground( list.getBackground() );
        setForeground( list.getForeground() );
      }
      setEnabled( list.isEnabled() );
      setFont( list.getFont() );
      // A JLabel paints its background only when opaque, so without this the selection highlight
      // would not show.
      setOpaque(true);
      return this;
    }
  }
}
