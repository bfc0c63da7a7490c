/*
 * Builds a quiz screen: a question revealed in a typewriter effect over a background image, an
 * optional prompt label, and a bordered panel of answer buttons. After startTyping, a Swing Timer
 * ticking every 40 ms shows one more character of the question per tick and logs a message through
 * the owner session every fourth tick; stopTyping halts it early. Callers add buttons with
 * addOption, each carrying its key as action command, and then attach handlers with
 * addOptionListener, which reaches only the buttons added so far. The two-argument constructor
 * sets the question and the owner, which the timer and the background image both use.
 */
package ipas.gui;

import ui.layout.AlignedLayout;

import app.gauge.ShadowLabel;
import app.ui.ActionButton;

import ipas.licensing.AnalyzerSession;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.Timer;
import javax.swing.border.Border;

/**
 * Shows a quiz screen.
 */
public class QuizPanel extends JPanel
{
  private AlignedLayout layout = new AlignedLayout();
  /**
   * Holds every ActionButton in the order added, so listeners can be attached to or removed from
   * all of them later.
   */
  private Vector optionButtons = new Vector();
  private JPanel answerPanel = new JPanel();
  private BackgroundPanel backgroundPanel = new BackgroundPanel();
  private JTextArea questionArea = new JTextArea();
  private BorderLayout backgroundLayout = new BorderLayout();
  private JPanel optionsHolder = new JPanel();
  private JPanel optionsPanel = new JPanel();
  private Border questionBorder;
  private AlignedLayout optionsLayout = new AlignedLayout();
  /**
   * A Swing Timer fires on the event thread, so typeNextChar can update the text area directly; 40
   * ms gives about 25 characters per second.
   */
  private Timer typeTimer = new Timer( 40,
    new ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        typeNextChar();
      }
    });

  /**
   * Length of the next prefix to show; it is never reset, so it only grows across the panel's
   * life.
   */
  private int typedCount = 0;
  private String question = "";
  private AnalyzerSession owner;

  private ShadowLabel answerPrompt = new ShadowLabel();
  private JPanel promptPanel = new JPanel();
  private ShadowLabel questionLabel = new ShadowLabel();

  /**
   * Default constructor.
   */
  public QuizPanel()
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
   * Constructor
   * @param question
   */
  public QuizPanel( String question, AnalyzerSession owner )
  {
    try
    {
      initComponents();
      this.question = question;
      this.owner = owner;
      promptPanel.setVisible( true );
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Shows one more character of the question on each timer tick.
   */
  private void typeNextChar()
  {
    // Stopping only once the count exceeds the length lets the final tick show the whole text; for
    // "Hi" the ticks show "", "H", "Hi", and the fourth tick stops the timer.
    if ( typedCount > question.length()) {
      typeTimer.stop();
      return;
    }
    // The log fires at counts 0, 4, 8 and so on, once every four ticks.
    if ( typedCount % 4 == 0 ) {
      owner.logMessage( "TYPEWRITER" );
    }

    // The post-increment shows the current prefix and advances the count for the next tick.
    questionArea.setText( question.substring( 0, typedCount++ ));
  }

  /**
   * Inits the GUI components.
   * @throws java.lang.Exception
   */
  void initComponents() throws Exception
  {
    questionBorder =
      BorderFactory.createEmptyBorder( 12, 24, 10, 24 );
    backgroundPanel.setBackground(Color.darkGray);
    backgroundPanel.setOpaque(false);
    backgroundPanel.setPreferredSize( new Dimension( 250, 130 ) );
    backgroundPanel.setLayout( backgroundLayout );
    this.setLayout( layout );
    layout.setAlignment( 1 );
    layout.setHgap( 0 );
    layout.setVgap( 0 );
    questionArea.setFont( new java.awt.Font("Dialog", 1, 16 ) );
    questionArea.setForeground( Color.green );
    questionArea.setBorder(questionBorder);
    questionArea.setOpaque( false );
    questionArea.setLineWrap( true );
    questionArea.setWrapStyleWord( true );
    optionsPanel.setBorder( BorderFactory.createRaisedBevelBorder() );
    optionsPanel.setPreferredSize( new Dimension( 250, 145 ) );
    optionsPanel.setLayout( optionsLayout );
    optionsHolder.setOpaque( false );
    optionsHolder.setPreferredSize( new Dimension( 400, 150 ) );
    optionsLayout.setAlignment( 1 );
    this.setOpaque( false );
    this.setPreferredSize( new Dimension( 400, 500 ) );
    answerPanel.setOpaque( false );
    answerPrompt.setRaised( false );
    answerPrompt.setText("Pick an Answer");
    answerPrompt.setFont( new java.awt.Font("Dialog", 0, 14 ) );

    promptPanel.setOpaque( false );
    questionLabel.setFont( new java.awt.Font("Dialog", 0, 22 ) );
    answerPanel.add( backgroundPanel, null );
    backgroundPanel.add( questionArea, BorderLayout.NORTH );
    optionsHolder.add( optionsPanel, null );
    optionsPanel.add( answerPrompt, null );
    this.add( questionLabel, null );
    this.add( promptPanel, null );
    this.add( answerPanel, null );
    this.add( optionsHolder, null );
  }

// --------------------------------------------------------------------------

  /**
   * Adds an answer button with the passed text and
   * action command.
   */
  public void addOption( String option, String key )
  {
    // The key becomes the action command, so a listener can tell which answer was picked from the
    // event's command.
    ActionButton button = new ActionButton( option );
    button.setFont( new java.awt.Font("Dialog", 0, 16 ) );
    button.setActionCommand( key );
    optionButtons.add( button );
    optionsPanel.add( button, null );
  }

  public void startTyping()
  {
    typeTimer.start();
  }

  public void stopTyping()
  {
    typeTimer.stop();
  }

  /**
   * Shows the passed prompt; an empty prompt is ignored.
   */
  public void showPrompt( String prompt )
  {
    // An empty prompt leaves the current label text and prompt visibility unchanged.
    if ( prompt.length() == 0 ) return;
    promptPanel.setVisible( true );
    questionLabel.setText( prompt );
  }

  /**
   * Adds the passed listeners to all option
   * buttons on this panel.
   * @param al
   */
  public void addOptionListener( ActionListener al )
  {
    // Buttons added after this call do not get the listener.
    for ( int n = 0; n < optionButtons.size(); n++ )
    {
      ((ActionButton)optionButtons.elementAt( n )).addActionListener( al );
    }
  }

  /**
   * Removes the passed events handler from option
   * buttons.
   */
  public void removeOptionListener( ActionListener al )
  {
    for ( int n = 0; n < optionButtons.size(); n++ )
    {
      ((ActionButton)optionButtons.elementAt( n )).removeActionListener( al );
    }
  }

// --------------------------------------------------------------------------

  /**
   * Renders the background for this QuizPanel.
   */
  public class BackgroundPanel extends JPanel
  {
    /**
     * Loaded once and cached, then reused on every repaint.
     */
    private ImageIcon background;

    public void paint( Graphics g )
    {
      // The owner is only set after the fields are built, so load on first paint.
      if ( background == null && owner != null )
      {
        // Loaded only when an owner exists, since the image path comes from its path config.
        background = new ImageIcon( owner.getPathConfig().getImage( "Screen250x130.png" ));
      }
      if ( background != null )
      {
        // The image is drawn at the top-left at its own size, before super.paint so the question
        // text paints on top; the panel is not opaque, so its gray background does not cover the
        // image.
        g.drawImage( background.getImage(), 0, 0, this );
      }
      super.paint( g );
    }
  }
}
