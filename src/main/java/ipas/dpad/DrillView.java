/*
 * Presents a drill to a logged-in performer as three cards of one CardLayout: "loading", a
 * "message" card saying the login name has no match and offering guest mode, and a "pick" card
 * holding a drill board. The full constructor builds every card and starts on "loading".
 * showResult then loads the drill grid, fills the name and title into the labels and shows
 * "message". The guest button moves to "pick". There, hovering selects a performer matched on page
 * 0 and rings it in red, and a click reports "performerPicked" to the supplied listener.
 */
package ipas.dpad;

import app.board.view.BoardView;

import app.cast.DrillFile;
import app.cast.Performer;

import app.sports.model.Point2D2;

import app.gauge.ShadowLabel;

import app.grid.GridView;

import app.ui.ActionButton;

import ui.layout.AlignedLayout;

import ipas.stage.StagePanel;

import ipas.licensing.SkinDecorator;

import ipas.session.StudentProfile;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

public class DrillView extends JPanel
{
	public DrillView()
	{
		try {
			buildUi();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The labels array is filled before buildUi so that replacePlaceholders and setTheme can reach
	 * all eight message labels.
	 */
	public DrillView(StagePanel controller,ActionListener listener,GridView hitSpace, DrillFile score)
	{
		try {
			this.controller = controller;
			canvas = new CanvasView(hitSpace,score);
			performance = score;
			this.hitSpace = hitSpace;
			actionListener = listener;
			labels[0] = noMatchLabel;
			labels[1] = notPerformingLabel;
			labels[2] = noCastLabel;
			labels[3] = drillTitleLabel;
			labels[4] = matchLabel;
			labels[5] = loginLabel;
			labels[6] = guestLabel;
			labels[7] = guestLeaderBoardLabel;
			buildUi();
			controller.revealStage();
			// CardLayout shows the first card added, "message", after buildUi, so the loading card
			// is selected explicitly here.
			cards.show(this,"loading");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void buildUi() throws Exception
	{
		// Define Labels
		setLayout(cards);
		// Style 1 is Font.BOLD, so every label here is bold Dialog and only the size differs.
		noMatchLabel.setFont(new Font("Dialog", 1, 24));
		noMatchLabel.setText("No Matching Cast Member");
		notPerformingLabel.setFont(new Font("Dialog", 1, 18));
		// Text in angle brackets is a placeholder that replacePlaceholders overwrites with the
		// login name or drill title.
		notPerformingLabel.setText("Sorry, <log in name> is not performing in this drill.");
		noCastLabel.setFont(new Font("Dialog", 1, 18));
		noCastLabel.setText("There are no cast members in the drill");
		drillTitleLabel.setFont(new Font("Dialog", 1, 20));
		drillTitleLabel.setText("\"<drill title>\"");
		matchLabel.setFont(new Font("Dialog", 1, 18));
		matchLabel.setText("whose name matches the logged in performer");
		loginLabel.setFont(new Font("Dialog", 1, 20));
		loginLabel.setText("<log in name>.");
		guestLabel.setFont(new Font("Dialog", 1, 16));
		guestLabel.setText("You can explore and perform this drill as a \"Guest Performer\"; however,");
		guestLeaderBoardLabel.setFont(new Font("Dialog", 1, 16));
		guestLeaderBoardLabel.setText("\"Guest Performers\" do not have access to Leader Boards.");
		guestButton.setFont(new Font("Dialog", 1, 12));
		guestButton.setText("  I want to be a \"Guest Performer\"  ");
		guestButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent e)
			{
				onGuestPicked(e);
			}
		});
		loadingLabel.setFont(new Font("Dialog", 1, 18));
		loadingLabel.setText("Loading performance...");
		//Define Panels
		loadingPanel.setLayout(flowLayout);
		flowLayout.setAlignment(1);
		setOpaque(false);
		messagePanel.setOpaque(false);
		guestPanel.setOpaque(false);
		pickPanel.setOpaque(false);
		canvasHolder.setBorder(BorderFactory.createEtchedBorder());
		canvasHolder.setOpaque(false);
		canvasHolder.addComponentListener(new ComponentAdapter()
		{

			@Override
			public void componentResized(ComponentEvent evt)
			{
				onResized(evt);
			}
		});
		loadingPanel.setOpaque(false);
		topSpacerPanel.setOpaque(false);
		topSpacerPanel.setPreferredSize(new Dimension(10, 20));
		minSizePanel.setMinimumSize(new Dimension(10, 20));
		minSizePanel.setOpaque(false);
		northPanel.setBorder(null);
		northPanel.setOpaque(false);
		// Hover and click listeners sit on the board itself, so event points are in the board's
		// own coordinates, which onMouseMoved passes to hitSpace.toWorld.
		canvas.addMouseMotionListener(new MouseMotionAdapter()
		{

			@Override
			public void mouseMoved(MouseEvent e)
			{
				onMouseMoved(e);
			}
		});
		canvas.addMouseListener(new MouseAdapter()
		{

			@Override
			public void mouseClicked(MouseEvent e)
			{
				onMouseClicked(e);
			}
		});
		// These 4-pixel-high bevelled panels act as horizontal rules around the guest section of
		// the message card.
		bottomPanel.setBorder(BorderFactory.createRaisedBevelBorder());
		bottomPanel.setPreferredSize(new Dimension(10, 4));
		bottomPanel2.setBorder(BorderFactory.createRaisedBevelBorder());
		bottomPanel2.setPreferredSize(new Dimension(10, 4));
		// The names "message", "pick" and "loading" given here are the keys used by every
		// cards.show call in this class.
		add(messagePanel, "message");
		messagePanel.add(noMatchLabel);
		messagePanel.add(minSizePanel);
		messagePanel.add(notPerformingLabel);
		messagePanel.add(noCastLabel);
		messagePanel.add(drillTitleLabel);
		messagePanel.add(matchLabel);
		messagePanel.add(loginLabel);
		messagePanel.add(topSpacerPanel);
		messagePanel.add(bottomPanel);
		messagePanel.add(guestLabel);
		messagePanel.add(guestLeaderBoardLabel);
		messagePanel.add(guestPanel);
		messagePanel.add(bottomPanel2);
		guestPanel.add(guestButton);
		add(pickPanel, "pick");
		guestNoteLabel.setFont(new Font("Dialog", 1, 16));
		guestNoteLabel.setText("Click on a location to perform as a \"Guest Performer.\"");
		pickPanel.setLayout(pickLayout);
		messagePanel.setLayout(messageLayout);
		canvasHolder.setLayout(canvasLayout);
		messageLayout.setAlignment(1);
		pickPanel.add(canvasHolder, "Center");
		add(loadingPanel, "loading");
		canvasHolder.add(canvas, "Center");
		loadingPanel.add(loadingLabel);
		pickPanel.add(northPanel, "North");
		northPanel.add(guestNoteLabel);
	}

	/**
	 * Replace strings where necessary in labels.
	 * @param logInName the name used to login.
	 * @param drillTitle the name of the drill being performed.
	 */
	private void replacePlaceholders(String logInName,String drillTitle)
	{
		// Each label's text is changed in place, so a placeholder is found only on the first call
		// and later calls leave the text as it is. For example, with name N and title T,
		// loginLabel becomes "N." and drillTitleLabel becomes "\"T\"".
		for(int i = 0;i < labels.length;i++)
		{
			// Literal replacement, so names and titles containing '$' or '\' are kept as they are
			String replacement = labels[i].getText().replace("<log in name>",logInName);
			replacement = replacement.replace("<drill title>",drillTitle);
			labels[i].setText(replacement);
		}

	}

	/**
	 * Guest options were give on the screen and the action button was pressed.
	 * @param e represents the button event.
	 */
	private void onGuestPicked(ActionEvent e)
	{
		// The stage is revealed before each card switch, as in showLoading and showResult.
		controller.revealStage();
		cards.show(this,"pick");
	}

	/**
	 * As the canvas holder is resized, resize the hitSpace to match the new area.
	 * @param e the event given while resizing.
	 */
	private void onResized(ComponentEvent e)
	{
		// Keeps hitSpace the same pixel size as the holder so that toWorld maps hover points
		// against the area the board actually occupies.
		hitSpace.setSize(canvasHolder.getWidth(),canvasHolder.getHeight());
	}

	/**
	 * Use the x and y point to find a Performer near it on the first page.
	 * Show a red circle around that performer.
	 * @param e the event providing the location of the screen.
	 */
	private void onMouseMoved(MouseEvent e)
	{
		// Only page 0 is searched. When nothing matches, the previous selection and rings stay, so
		// the last performer matched remains selected.
		Point2D2 hitPoint = hitSpace.toWorld(e.getPoint());
		Performer drillChild = performance.getPage(0).findMatching(hitPoint);
		if(drillChild != null) {
			selectedPerformer = drillChild;
			// Requests a redraw so that CanvasView.paint can draw the rings at the clickPoint set
			// next.
			canvas.markDirty2();
			clickPoint = drillChild.getScreenPoint(hitSpace);
		}
	}

	/**
	 * Sends a "performerPicked" ActionEvent to the actionListener given in the constructor.
	 * @param e the mouse click event
	 */
	private void onMouseClicked(MouseEvent e)
	{
		// A click sends this event whether or not a performer was matched. The event carries only
		// this source, id 0 and the command string. The receiver must call getSelectedPerformer,
		// which returns null until a hover has matched someone.
		actionListener.actionPerformed(new ActionEvent(this,0,"performerPicked"));
	}

	/**
	 * Used to change color theme
	 */
	public void setTheme(SkinDecorator theme)
	{
		// Only the eight placeholder labels plus loadingLabel and guestNoteLabel are recoloured.
		// The guest button is left as it is.
		for(int i = 0;i < labels.length;i++)
			labels[i].setForeground(theme.stageFontColor);
		loadingLabel.setForeground(theme.stageFontColor);
		guestNoteLabel.setForeground(theme.stageFontColor);
	}

	public synchronized void showLoading()
	{
		controller.revealStage();
		cards.show(this,"loading");
	}

	public synchronized void resetCanvas()
	{
		canvas.setSelection(0, -1, 0);
	}

	/**
	 * Fills the login name and drill title into the labels and shows the message panel.
	 * @param loggedInStudent the logged in student, or null.
	 */
	public void showResult(StudentProfile loggedInStudent)
	{
		// The board is set to show names only, without figures or arrows.
		canvas.loadData(performance.getGrid());
		canvas.setShowLabels(true);
		canvas.setShowFigures(false);
		canvas.setShowArrows(false);
		// A null student gives an empty name, so the message reads "Sorry,  is not performing in
		// this drill."
		String profileName = "";
		if(loggedInStudent != null)
			profileName = loggedInStudent.getName();
		replacePlaceholders(profileName,performance.getTitle());
		controller.revealStage();
		cards.show(this,"message");
	}

	public Performer getSelectedPerformer()
	{
		return selectedPerformer;
	}

	/**
	 * Screen point of the selected performer, taken from hitSpace. It stays null until the first
	 * hover match, and while it is null no rings are drawn.
	 */
	private Point clickPoint = null;
	private ActionListener actionListener;
	private Performer selectedPerformer = null;
	/**
	 * Filled in a fixed order by the full constructor. Every slot must be set before
	 * replacePlaceholders or setTheme loops over it.
	 */
	private ShadowLabel[] labels = new ShadowLabel[8];
	private StagePanel controller;
	private CanvasView canvas;
	private DrillFile performance;
	private ShadowLabel guestNoteLabel = new ShadowLabel();
	private JPanel canvasHolder = new JPanel();
	private JPanel pickPanel = new JPanel();
	private BorderLayout pickLayout = new BorderLayout();
	private CardLayout cards = new CardLayout();
	private JPanel messagePanel = new JPanel();
	private BorderLayout canvasLayout = new BorderLayout();
	private AlignedLayout messageLayout = new AlignedLayout();
	private ShadowLabel noMatchLabel = new ShadowLabel();
	private ShadowLabel notPerformingLabel = new ShadowLabel();
	private ShadowLabel noCastLabel = new ShadowLabel();
	private ShadowLabel drillTitleLabel = new ShadowLabel();
	private ShadowLabel matchLabel = new ShadowLabel();
	private ShadowLabel loginLabel = new ShadowLabel();
	private ShadowLabel guestLabel = new ShadowLabel();
	private ShadowLabel guestLeaderBoardLabel = new ShadowLabel();
	private ActionButton guestButton = new ActionButton();
	/**
	 * Maps between screen and world coordinates for hover hit-testing. Its size follows
	 * canvasHolder through onResized.
	 */
	private GridView hitSpace;
	private JPanel guestPanel = new JPanel();
	private ShadowLabel loadingLabel = new ShadowLabel();
	private AlignedLayout flowLayout = new AlignedLayout();
	private JPanel loadingPanel = new JPanel();
	private JPanel topSpacerPanel = new JPanel();
	private JPanel minSizePanel = new JPanel();
	private JPanel northPanel = new JPanel();
	private JPanel bottomPanel = new JPanel();
	private JPanel bottomPanel2 = new JPanel();
	/**
	 * A board that paints red target rings around clickPoint over the drill drawing.
	 */
	private class CanvasView extends BoardView
	{
		public CanvasView(GridView view,DrillFile score)
		{
			super(view,score);
		}
		@Override
		public void paint(Graphics g)
		{
			// super.paint runs first so the rings are drawn on top of the board.
			super.paint(g);
			g.setColor(Color.red);
			if(clickPoint != null) {
				// These are four circles centred on clickPoint with diameters 10, 20, 30 and 40.
				// For a point at (100,50), the largest spans x 80 to 120 and y 30 to 70.
				g.drawOval(clickPoint.x - 5,clickPoint.y - 5,10,10);
				g.drawOval(clickPoint.x - 10,clickPoint.y - 10,20,20);
				g.drawOval(clickPoint.x - 15,clickPoint.y - 15,30,30);
				g.drawOval(clickPoint.x - 20,clickPoint.y - 20,40,40);
			}
		}
	}
}
