/*
 * Builds a menu of buttons under a title taken from the step's primary parameter, with one button
 * per configuration line. The constructor nests the title in a bevelled inner panel, inside a
 * transparent middle panel, inside an aligned outer panel. Configure appends buttons, start
 * enables them, hooks a resize listener and puts the outer panel on the stage view, and stop
 * undoes each of those. The items list and the inner panel hold the same buttons, so enabling
 * through items reaches the visible ones.
 */
package ipas.command;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

import app.ui.ActionButton;
import ui.layout.AlignedLayout;
import app.gauge.ShadowLabel;

/***
 * Produces a simple menu for redirecting the command track.
 */
public class BranchStep extends CommandBase {

	public static String KEYWORD = "BRANCH";

	private JPanel outerPanel = new JPanel();
	private JPanel middlePanel = new JPanel();
	private JPanel innerPanel = new JPanel();
	private AlignedLayout layout = new AlignedLayout();
	private ShadowLabel titleLabel = new ShadowLabel();
	/**
	 * Holds only ActionButton instances added by configure, which getItem relies on when it casts.
	 */
	private Vector items = new Vector();


	public BranchStep (TrackParams params) {
		super(params, KEYWORD);

		titleLabel.setText(params.getSub());
        titleLabel.setRaised(false);
		titleLabel.setFont(new Font("Dialog", Font.PLAIN, 24));
		innerPanel.setLayout(layout);
		innerPanel.add(titleLabel);

		innerPanel.setBorder(BorderFactory.createRaisedBevelBorder());

		AlignedLayout middleLayout = new AlignedLayout();
		middleLayout.setAlignment(1);
		outerPanel.setLayout(middleLayout);

		middlePanel.setOpaque(false);
		outerPanel.add(middlePanel);
		middlePanel.add(innerPanel);

	}


	/**
	Return
	@param index  int
	@return       ActionButton
	*/
	private ActionButton getItem (int index) {
		return (ActionButton) items.elementAt(index);
	}


	/**
	configure
	@param params  TrackParams
	*/
	@Override
	public void configure (TrackParams params) {
		// add a button,
		Object[] keys = params.getKeys().toArray();
		String cmdValue = null;
		if (keys.length > 0)
			cmdValue = (String) keys[0];
		// The label is the sub-parameter padded with a space on each side. The command is the
		// first key of the option table, or null when the line has no options. With several
		// options the pick follows Hashtable key order, which is unspecified.
		ActionButton button = createButton(" "+params.getSub()+" ", cmdValue);

        button.setFont(new java.awt.Font("SanSerif", Font.BOLD, 14));
		items.add(button);
		innerPanel.add(button);
	}

	/**
	Show the menu.
	*/
	@Override
	public synchronized void start () {
	    if (isActive()) return;

		getView().revealStage();
    	innerPanel.setBackground(Color.lightGray);
		outerPanel.setOpaque(false);
	    for (int i = 0; i < items.size(); i++)
			getItem(i).setEnabled(true);

		// Removed again in stop, so repeated start and stop cycles leave at most one resize
		// listener on the panel.
		innerPanel.addComponentListener(resizeListener);
		titleLabel.setForeground(getFlow().getSkinDecorator().stageFontColor);
		getView().addContent(outerPanel);
		super.start();
	}


	/**
	Refresh the display when the panel is resized.
	*/
	private ComponentListener resizeListener = new ComponentAdapter() {
		@Override
		public void componentResized(ComponentEvent e) {
			refresh();
		}
	};


	/**
	Hide the menu.
	*/
	@Override
	public synchronized void stop () {
		if ( !isActive() )  return;
		for (int i = 0; i < items.size(); i++)
			getItem(i).setEnabled(false);
		innerPanel.removeComponentListener(resizeListener);
		getView().removeContent(outerPanel);
		super.stop();
	}


}
