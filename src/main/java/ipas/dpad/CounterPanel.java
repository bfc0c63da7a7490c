/*
 * Shows a small LCD-style readout: the captions "Set" and "Count" in one row, with a value and a
 * counter beneath them, all in green over an optional skin background image. Callers push new text
 * with setValueText and setCount. flashWarning turns the counter red, and a single-shot timer sets
 * it back to green 150 ms later. The panel and its inner panels are transparent, so the background
 * that paint draws first shows behind the labels. The size is fixed at the 110x42 that
 * getPanelSize returns.
 */
package ipas.dpad;

import ipas.licensing.SkinDecorator;
import ui.layout.AlignedLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.Timer;

public class CounterPanel extends JPanel
{
    /**
     * Stays null until loadBackground runs, and paint draws no background while it is null.
     */
    private ImageIcon          backgroundIcon = null;

    private JLabel             setLabel       = new JLabel();
    private JLabel             countLabel     = new JLabel();
    private JLabel             valueLabel     = new JLabel();
    private JLabel             counterLabel   = new JLabel();

    private JPanel             valuePanel     = new JPanel();
    private JPanel             labelPanel     = new JPanel();

    private AlignedLayout      valueGridTop   = new AlignedLayout();
    private GridLayout         labelLayout    = new GridLayout();
    private GridLayout         valueLayout    = new GridLayout();

    private AlignedLayout      mainLayout     = new AlignedLayout();

    /**
     * Starts only from flashWarning and runs once, because the constructor turns off repeats. It
     * undoes that method's red colour after 150 ms. It is a javax.swing.Timer, so the listener
     * runs on the Swing event thread and may touch the label directly.
     */
    private Timer              flashTimer     = new Timer( 150, new ActionListener()
                                              {
                                                  public void actionPerformed( ActionEvent e )
                                                  {
                                                      counterLabel.setForeground( Color.green );
                                                  }
                                              } );

    // /////////////////////////////////////////////////////////////////////////
    public CounterPanel()
    {
        try
        {
            layoutComponents();

            // Makes the colour restore a one-shot event instead of a green reset every 150 ms.
            flashTimer.setRepeats( false );

            // The size comes from the static getPanelSize, so callers can reserve the same 110x42
            // space before building a panel.
            setSize( getPanelSize() );

        }
        catch ( Exception ex )
        {
            ex.printStackTrace();
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    private void layoutComponents() throws Exception
    {
        this.setLayout( mainLayout );

        // Style 1 is Font.BOLD. The captions use 10 pt Dialog, and the two values below use 14 pt
        // Monospaced.
        setLabel.setFont( new java.awt.Font( "Dialog", 1, 10 ) );
        setLabel.setForeground( Color.green );
        setLabel.setHorizontalAlignment( SwingConstants.CENTER );
        setLabel.setText( "Set" );

        countLabel.setFont( new java.awt.Font( "Dialog", 1, 10 ) );
        countLabel.setForeground( Color.green );
        countLabel.setHorizontalAlignment( SwingConstants.CENTER );
        countLabel.setText( "Count" );

        valueLabel.setFont( new java.awt.Font( "Monospaced", 1, 14 ) );
        valueLabel.setForeground( Color.green );
        valueLabel.setHorizontalAlignment( SwingConstants.CENTER );
        valueLabel.setText( "0" );

        counterLabel.setFont( new java.awt.Font( "Monospaced", 1, 14 ) );
        counterLabel.setForeground( Color.green );
        counterLabel.setHorizontalAlignment( SwingConstants.CENTER );
        counterLabel.setText( "000" );

        // Transparent so the background image drawn in paint is not covered by this panel's own
        // fill.
        this.setOpaque( false );

        valueGridTop.setAlignment( 1 );
        valueGridTop.setHgap( 10 );
        valueGridTop.setVgap( 0 );

        labelPanel.setLayout( labelLayout );
        valuePanel.setLayout( valueLayout );

        labelPanel.setOpaque( false );
        valuePanel.setOpaque( false );

        mainLayout.setAlignment( 1 );
        mainLayout.setHgap( 10 );
        mainLayout.setVgap( 0 );

        // Each default GridLayout puts its components in one row. Because captions and values are
        // added in the same order, "Set" sits over the value and "Count" sits over the counter.
        labelPanel.add( setLabel );
        labelPanel.add( countLabel );
        valuePanel.add( valueLabel );
        valuePanel.add( counterLabel );

        this.add( labelPanel );
        this.add( valuePanel );
    }

    // /////////////////////////////////////////////////////////////////////////
    // load a LCD background

    public void loadBackground( SkinDecorator skin )
    {
        // The image is looked up in the skin by a fixed name whose 110x42 size matches
        // getPanelSize. The repaint makes it show without waiting for another update.
        backgroundIcon = new ImageIcon( skin.getImage( "Screen110X42.png" ) );
        repaint();
    }

    // /////////////////////////////////////////////////////////////////////////
    // paint method
    @Override
    public void paint( Graphics g )
    {
        // The background must be drawn before super.paint, which paints the children. Swapping the
        // order would hide the labels under the image.
        if ( backgroundIcon != null )
            g.drawImage( backgroundIcon.getImage(), 0, 0, this );

        super.paint( g );
    }


    public void setCount( int count )
    {
        // The number is not zero-padded, so a count of 7 shows "7" even though the initial text is
        // "000".
        counterLabel.setText( Integer.toString( count ) );
    }

    public void setValueText( String value )
    {
        valueLabel.setText( value );
    }

    public void flashWarning()
    {
        // The counter stays red until flashTimer fires 150 ms later and sets it back to green.
        counterLabel.setForeground( Color.red );
        flashTimer.start();
    }
    
    public static Dimension getPanelSize()
    {
        return new Dimension( 110, 42 );
    }
    
}
