/*
 * Builds a bordered panel with a TitleBar above an empty inner button area, inside two nested
 * transparent panels, and passes every action event from the title bar on to the listeners
 * registered here. The no-argument constructor gives a default TitleBar and the fixed orange
 * background. The three-argument constructor swaps in a TitleBar built from the session and
 * dialog, shows only its third button, and then replaces the orange with the skin's colour.
 * Callers add their own controls through getButtonPanel.
 */
package ipas.dialog;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import ui.layout.BorderedLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class ButtonPanel extends JPanel {
	private JPanel contentPanel;
	private TitleBar toolBar;
	private BorderLayout outerLayout;
	private JPanel centerPanel;
	private BorderLayout centerLayout;
	private JPanel buttonPanel;
	private BorderedLayout mainLayout;
	private Vector listeners;
	private BorderLayout buttonLayout;

	public ButtonPanel() {
		this.contentPanel = new JPanel();
		this.toolBar = new TitleBar();
		this.outerLayout = new BorderLayout();
		this.centerPanel = new JPanel();
		this.centerLayout = new BorderLayout();
		this.buttonPanel = new JPanel();
		this.mainLayout = new BorderedLayout();
		this.listeners = new Vector();
		this.buttonLayout = new BorderLayout();
		// Any exception from building the layout is printed, not thrown, so the panel can end up
		// only partly assembled.
		try {
			this.buildLayout();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public ButtonPanel( final Frame frame, final JDialog dialog, final AnalyzerSession host) {
		this.contentPanel = new JPanel();
		this.toolBar = new TitleBar();
		this.outerLayout = new BorderLayout();
		this.centerPanel = new JPanel();
		this.centerLayout = new BorderLayout();
		this.buttonPanel = new JPanel();
		this.mainLayout = new BorderedLayout();
		this.listeners = new Vector();
		this.buttonLayout = new BorderLayout();
		try {
			// This replaces the TitleBar created above and must run before buildLayout, or the
			// forwarding listener and the layout would be attached to the discarded instance.
			this.toolBar = new TitleBar( host, dialog);
			this.toolBar.setButtonsVisible(false, false, true);
			this.buildLayout();
			// Runs after buildLayout so that the skin colour overwrites the orange background set
			// there.
			this.applyColors(host.getSkinDecorator());
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void buildLayout() throws Exception {
		// Title bar events are not handled here; they are passed to this panel's own listeners.
		this.toolBar.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent ev) {
				ButtonPanel.this.fireAction(ev);
			}
		});
		this.contentPanel.setLayout(this.outerLayout);
		this.contentPanel.setOpaque(false);
		this.centerPanel.setLayout(this.centerLayout);
		this.buttonPanel.setLayout(this.buttonLayout);
		this.setBackground(Color.orange);
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(this.mainLayout);
		this.buttonPanel.setOpaque(false);
		this.centerPanel.setOpaque(false);
		// Nesting: contentPanel holds centerPanel in its center, and centerPanel holds the title
		// bar at the top and buttonPanel in the remaining space.
		this.contentPanel.add(this.centerPanel, "Center");
		this.centerPanel.add(this.toolBar, "North");
		this.centerPanel.add(this.buttonPanel, "Center");
		this.add(this.contentPanel, 0);
	}

	public void setStatus( final String title) {
		this.toolBar.setTitle(title);
	}

	public void addActionListener(final ActionListener e) {
		this.listeners.add(e);
	}

	public void removeActionListener( final ActionListener o) {
		this.listeners.remove(o);
	}

	/**
	 * Listeners are called in the order they were added. A listener added twice is called twice,
	 * and removeActionListener removes only its first occurrence.
	 */
	private void fireAction( final ActionEvent actionEvent) {
		for (int i = 0; i < this.listeners.size(); ++i) {
			((ActionListener) this.listeners.elementAt(i)).actionPerformed(actionEvent);
		}
	}

	/**
	 * Returns the live inner panel, which uses a BorderLayout, so callers place their controls
	 * with BorderLayout constraints.
	 */
	public JPanel getButtonPanel() {
		return this.buttonPanel;
	}

	public void setButtonStates( final boolean hasPrev, final boolean hasNext, final boolean hasPlay) {
		this.toolBar.setButtonsVisible(hasPrev, hasNext, hasPlay);
	}

	public void applyColors( final SkinDecorator skinDecorator) {
		this.setBackground(skinDecorator.colorScheme);
		this.toolBar.applyTheme(skinDecorator);
	}
}
