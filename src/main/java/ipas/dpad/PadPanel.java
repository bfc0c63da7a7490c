/*
 * Builds an on-screen 3x3 pad of toggle buttons with a progress meter underneath, in either
 * march-direction mode or numeric-keypad mode. The centre cell is a card panel: two half buttons
 * in MARCH_PAD mode and one button otherwise. padButtons holds the eleven buttons in a fixed
 * order: down, then clockwise around the ring, then centre-left, centre-right and centre. The icon
 * arrays and the DpadController key bits tested in updateIcons use the same order. setMode
 * switches the centre card and reloads the icons from the skin folder. setLightState and
 * setBadState overlay highlight or error icons on the buttons whose key bits are set, and
 * animateMeter eases the meter toward a target value and colours it by level.
 */
package ipas.dpad;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;
import app.gauge.GradientProgressBar;
import app.gauge.SizedToggleButton;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.border.Border;

public class PadPanel extends JPanel
{
    /**
     * Mode values read by setMode and loadIcons. Any value other than MARCH_PAD loads the
     * numeric-pad icons and the single centre card.
     */
    public static int           MARCH_PAD      = 0;
    public static int           NUM_PAD        = 1;

    private SkinDecorator       resources;

    /**
     * These four arrays are parallel by index. Button i takes normalIcons[i], lightIcons[i] or
     * badIcons[i], and index 10 is the single centre button.
     */
    private SizedToggleButton[] padButtons     = new SizedToggleButton[11];
    private ImageIcon[]         normalIcons    = new ImageIcon[11];
    private ImageIcon[]         lightIcons     = new ImageIcon[11];
    private ImageIcon[]         badIcons       = new ImageIcon[11];

    /**
     * Starts at 0, which equals MARCH_PAD. setMode must store it before loadIcons reads it.
     */
    private int                 mode;

    private SizedToggleButton   upperLeftPad   = new SizedToggleButton();
    private SizedToggleButton   upPad          = new SizedToggleButton();
    private SizedToggleButton   upperRightPad  = new SizedToggleButton();
    private SizedToggleButton   leftPad        = new SizedToggleButton();
    private SizedToggleButton   lowerRightPad  = new SizedToggleButton();
    private SizedToggleButton   rightPad       = new SizedToggleButton();
    private SizedToggleButton   lowerLeftPad   = new SizedToggleButton();
    private SizedToggleButton   downPad        = new SizedToggleButton();
    private SizedToggleButton   centerLeftPad  = new SizedToggleButton();
    private SizedToggleButton   centerRightPad = new SizedToggleButton();
    private SizedToggleButton   centerPad      = new SizedToggleButton();
    private GridLayout          padLayout      = new GridLayout();
    private JPanel              padGrid        = new JPanel();

    private JPanel              centerCardPanel = new JPanel();
    private BorderLayout        mainLayout     = new BorderLayout();

    private JPanel              bottomPanel    = new JPanel();
    private GradientProgressBar meter          = new GradientProgressBar();
    private BorderLayout        bottomLayout   = new BorderLayout();
    private Border              spacingBorder  = BorderFactory.createEmptyBorder( 5, 0, 5, 0 );
    private JPanel              dualPanel      = new JPanel();
    private JPanel              singlePanel    = new JPanel();
    private GridLayout          dualLayout     = new GridLayout();
    private BorderLayout        singleLayout   = new BorderLayout();
    private CardLayout          cardLayout     = new CardLayout();

    // /////////////////////////////////////////////////////////////////////////
    public PadPanel( AnalyzerSession appConfig )
    {
        // Any failure while building is only printed, so the panel can be left partly set up
        // without the caller knowing.
        try
        {
            //save resources

            this.resources = appConfig.getSkinDecorator();

            //create pads

            buildLayout();

            this.enableInputMethods( true );

            //load and set icons for current mode

            loadIcons();

            // Shows the two-button centre card and reloads the icons for march mode.
            setMode( MARCH_PAD );

        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    private void buildLayout() throws Exception
    {
        //layout of the pad

        padGrid.setLayout( padLayout );
        padGrid.setBackground( Color.darkGray );
        padGrid.setBorder( BorderFactory.createLoweredBevelBorder() );
        // The 120x120 preferred size is shared evenly by the 3x3 grid, so each cell gets about 40
        // pixels less the bevel border.
        padGrid.setPreferredSize( new Dimension( 120, 120 ) );

        padLayout.setColumns( 3 );
        padLayout.setRows( 3 );

        //layout below the pad includes a progress bar

        bottomPanel.setLayout( bottomLayout );
        bottomPanel.setBorder( spacingBorder );
        bottomPanel.setOpaque( false );

        meter.setValue( 500 );
        meter.setMaximum( 1000 );

        centerCardPanel.setLayout( cardLayout );
        centerCardPanel.setOpaque( false );

        dualPanel.setLayout( dualLayout );
        // Gives two equal cells side by side for the centre-left and centre-right half buttons.
        dualLayout.setColumns( 2 );

        singlePanel.setLayout( singleLayout );
        singlePanel.setOpaque( false );

        dualPanel.setOpaque( false );

        //set bottom

        bottomPanel.add( meter, BorderLayout.CENTER );

        //add center cell components

        dualPanel.add( centerLeftPad );
        dualPanel.add( centerRightPad );
        singlePanel.add( centerPad, BorderLayout.CENTER );
        // setMode refers to these card names, so the strings must match there.
        centerCardPanel.add( singlePanel, "singleCenterCell" );
        centerCardPanel.add( dualPanel, "dualCenterCell" );

        // add first row
        padGrid.add( upperLeftPad );
        padGrid.add( upPad );
        padGrid.add( upperRightPad );
        // add second row
        padGrid.add( leftPad );
        // GridLayout fills cells row by row, so this fifth component lands in the middle cell,
        // where the card panel switches between one and two centre buttons.
        padGrid.add( centerCardPanel ); // cards are included in here
        padGrid.add( rightPad );
        // add third row
        padGrid.add( lowerLeftPad );
        padGrid.add( downPad );
        padGrid.add( lowerRightPad );

        // chain together

        this.setLayout( mainLayout );
        this.setOpaque( false );
        this.add( padGrid, BorderLayout.CENTER );
        this.add( bottomPanel, BorderLayout.SOUTH );
    }

    // /////////////////////////////////////////////////////////////////////////
    private void loadIcons()
    {
        // This index order (down, then clockwise from lower-left to lower-right, then the centre
        // buttons) must match the icon file order below and the key-bit checks in updateIcons.
        padButtons[0] = downPad;
        padButtons[1] = lowerLeftPad;
        padButtons[2] = leftPad;
        padButtons[3] = upperLeftPad;
        padButtons[4] = upPad;
        padButtons[5] = upperRightPad;
        padButtons[6] = rightPad;
        padButtons[7] = lowerRightPad;
        padButtons[8] = centerLeftPad;
        padButtons[9] = centerRightPad;
        padButtons[10] = centerPad;

        // March mode has icons for the two centre halves, and index 10 is null because the
        // single-centre card is hidden. The numeric branch does the opposite. Its ring follows
        // keypad digits, for example index 0 (down) uses "2", index 3 (upper-left) uses "7", and
        // the centre uses "5".
        if ( mode == MARCH_PAD )
        {
            // normal icons

            normalIcons[0] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon down.png" );
            normalIcons[1] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon lwrleft.png" );
            normalIcons[2] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon left.png" );
            normalIcons[3] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon uprLeft.png" );
            normalIcons[4] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon up.png" );
            normalIcons[5] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon uprright.png" );
            normalIcons[6] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon right.png" );
            normalIcons[7] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon lwrright.png" );
            normalIcons[8] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon ctrleft.png" );
            normalIcons[9] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon ctrright.png" );
            normalIcons[9] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon ctrright.png" );
            normalIcons[10] = null;

            // light icons
            lightIcons[0] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon down light.png" );
            lightIcons[1] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon lwrleft light.png" );
            lightIcons[2] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon left light.png" );
            lightIcons[3] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon uprLeft light.png" );
            lightIcons[4] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon up light.png" );
            lightIcons[5] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon uprright light.png" );
            lightIcons[6] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon right light.png" );
            lightIcons[7] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon lwrright light.png" );
            lightIcons[8] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon ctrleft light.png" );
            lightIcons[9] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon ctrright light.png" );
            lightIcons[10] = null;

            // bad icons
            badIcons[0] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon down light bad.png" );
            badIcons[1] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon lwrleft light bad.png" );
            badIcons[2] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon left light bad.png" );
            badIcons[3] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon uprLeft light bad.png" );
            badIcons[4] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon up light bad.png" );
            badIcons[5] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon uprright light bad.png" );
            badIcons[6] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon right light bad.png" );
            badIcons[7] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon lwrright light bad.png" );
            badIcons[8] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon ctrleft light bad.png" );
            badIcons[9] = new ImageIcon( resources.getBaseSkinPath() + "March Pad Icon ctrright light bad.png" );
            badIcons[10] = null;
        }
        else
        {
            // normal icons
            normalIcons[0] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 2.png" );
            normalIcons[1] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 1.png" );
            normalIcons[2] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 4.png" );
            normalIcons[3] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 7.png" );
            normalIcons[4] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 8.png" );
            normalIcons[5] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 9.png" );
            normalIcons[6] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 6.png" );
            normalIcons[7] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 3.png" );
            normalIcons[8] = null;
            normalIcons[9] = null;
            normalIcons[10] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 5.png" );

            // light icons
            lightIcons[0] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 2 light.png" );
            lightIcons[1] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 1 light.png" );
            lightIcons[2] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 4 light.png" );
            lightIcons[3] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 7 light.png" );
            lightIcons[4] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 8 light.png" );
            lightIcons[5] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 9 light.png" );
            lightIcons[6] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 6 light.png" );
            lightIcons[7] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 3 light.png" );
            lightIcons[8] = null;
            lightIcons[9] = null;
            lightIcons[10] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 5 light.png" );

            // bad icons
            badIcons[0] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 2 light bad.png" );
            badIcons[1] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 1 light bad.png" );
            badIcons[2] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 4 light bad.png" );
            badIcons[3] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 7 light bad.png" );
            badIcons[4] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 8 light bad.png" );
            badIcons[5] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 9 light bad.png" );
            badIcons[6] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 6 light bad.png" );
            badIcons[7] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 3 light bad.png" );
            badIcons[8] = null;
            badIcons[9] = null;
            badIcons[10] = new ImageIcon( resources.getBaseSkinPath() + "Num Pad Icon 5 light bad.png" );
        }

        // set the icons

        for ( int i = 0; i < padButtons.length; i++ )
            padButtons[i].setIcon( normalIcons[i] );

    }

    // /////////////////////////////////////////////////////////////////////////
    public void updateIcons( int light, boolean firstReset, ImageIcon[] lightSet )
    {
        //were any lights on?

        if ( firstReset )
        {
            //reset all icons

            for ( int i = 0; i < padButtons.length; i++ )
            {
                padButtons[i].setIcon( normalIcons[i] );
            }
        }

        //now handle lights

        if ( ( DpadController.KEY_DOWN & light ) > 0 )
        {
            padButtons[0].setIcon( lightSet[0] );
        }

        if ( ( DpadController.KEY_DOWN_LEFT & light ) > 0 )
        {
            padButtons[1].setIcon( lightSet[1] );
        }

        if ( ( DpadController.KEY_LEFT & light ) > 0 )
        {
            padButtons[2].setIcon( lightSet[2] );
        }

        if ( ( DpadController.KEY_UP_LEFT & light ) > 0 )
        {
            padButtons[3].setIcon( lightSet[3] );
        }

        if ( ( DpadController.KEY_UP & light ) > 0 )
        {
            padButtons[4].setIcon( lightSet[4] );
        }

        if ( ( DpadController.KEY_UP_RIGHT & light ) > 0 )
        {
            padButtons[5].setIcon( lightSet[5] );
        }

        if ( ( DpadController.KEY_RIGHT & light ) > 0 )
        {
            padButtons[6].setIcon( lightSet[6] );
        }

        if ( ( DpadController.KEY_DOWN_RIGHT & light ) > 0 )
        {
            padButtons[7].setIcon( lightSet[7] );
        }

        if ( ( DpadController.KEY_MID_LEFT & light ) > 0 )
        {
            padButtons[8].setIcon( lightSet[8] );
        }

        if ( ( DpadController.KEY_MID_RIGHT & light ) > 0 )
        {
            padButtons[9].setIcon( lightSet[9] );
        }

        if ( ( DpadController.SECONDARY_KEY & light ) > 0 )
        {
            padButtons[10].setIcon( lightSet[10] );
        }

    }

    // /////////////////////////////////////////////////////////////////////////
    public void setLightState( int light, boolean firstReset )
    {
        // Uses the highlight icons loaded for the current mode.
        updateIcons( light, firstReset, lightIcons );
    }

    // /////////////////////////////////////////////////////////////////////////
    public void setBadState( int light, boolean firstReset )
    {
        // Same as setLightState, but with the error ("bad") icons.
        updateIcons( light, firstReset, badIcons );
    }

    // /////////////////////////////////////////////////////////////////////////
    //this is the bar graph

    public void animateMeter( int target )
    {
        // Each call moves the meter one eighth of the remaining gap, with integer division
        // truncating toward zero. From 500 toward 900 it goes to 550, and from 500 toward 0 it
        // goes to 438. A gap smaller than 8 in either direction gives no movement, so the meter
        // can stop up to 7 short of the target.
        int val = meter.getValue();

        val = val + ( target - val ) / 8;

        meter.setValue( val );

        // Colour bands by value: below 250 is red, 250 to 499 is yellow, and 500 or more is green.
        if ( val < 250 )
            meter.setForeground( Color.red );
        else if ( val < 500 )
            meter.setForeground( Color.yellow );
        else
            meter.setForeground( Color.green );
    }

    // /////////////////////////////////////////////////////////////////////////

    public void resetMeter()
    {
        // Returns to the midpoint of the 0–1000 range, and green matches the 500-and-above band in
        // animateMeter.
        meter.setValue( 500 );
        meter.setForeground( Color.green );
    }

    // /////////////////////////////////////////////////////////////////////////

    public void setBottomVisible( boolean set )
    {
        // Hiding the south panel lets BorderLayout give its space to the pad grid.
        bottomPanel.setVisible( set );
    }

    // /////////////////////////////////////////////////////////////////////////

    public void setPadsEnabled( boolean state )
    {
        // Applies to all eleven buttons, including the centre buttons on the hidden card.
        for ( int i = 0; i < padButtons.length; i++ )
        {
            padButtons[i].setEnabled( state );
        }
    }

    // /////////////////////////////////////////////////////////////////////////

    public void setMode( int mode )
    {
        // Stored first because loadIcons reads this field to choose the icon set.
        this.mode = mode;

        // show the right number of panes

        if ( mode == MARCH_PAD )
        {
            // March mode uses the two half buttons, so the two-button card must be shown for
            // indexes 8 and 9 to be visible.
            cardLayout.show( centerCardPanel, "dualCenterCell" );
        }
        else
        {
            cardLayout.show( centerCardPanel, "singleCenterCell" );
        }

        // reset pad icons

        loadIcons();
    }

    // /////////////////////////////////////////////////////////////////////////

    public void refreshMeterBackground()
    {
        // Not applied on its own. Call this again whenever the skin's colorScheme changes so the
        // meter background follows it, drawn in a brighter shade.
        meter.setBackground( resources.colorScheme.brighter() );
    }
}
