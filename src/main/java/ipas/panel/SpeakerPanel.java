/*
 * Provides a playback panel with three LED-style check boxes (solo line, accompaniment, metronome)
 * and a volume slider, whose events are forwarded to the handlers of the session's MIDI player.
 * Mouse-click handlers keep accompaniment exclusive with the other two boxes. A 500 ms Swing timer
 * flashes the text of flagged boxes. update applies a SpeakerStep's per-role visibility,
 * selection, enabling and flashing, and skin refresh broadcasts reload the title image, LED icons
 * and box background. Forwarding needs the single-argument constructor, because the no-argument
 * one leaves the controller and handlers null.
 */
package ipas.panel;

import app.midi.MidiSong;
import app.midi.ScoreTracker;

import ipas.command.SpeakerStep;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.Command;
import ipas.core.StateListener;
import ipas.licensing.SkinDecorator;

import ui.layout.ContainerLayout;
import ui.layout.GridConstraints;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JCheckBox;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SpeakerPanel extends JPanel
{
	private ActionListener actionHandler = null;
	private ChangeListener changeHandler = null;
	private boolean accompanimentBlink = false;
	private boolean soloBlink = false;
	private boolean metronomeBlink = false;
	private ImageIcon titleIcon = null;

	private ContainerLayout mainLayout = new ContainerLayout();
	private JCheckBox soloBox = new JCheckBox();
	private JCheckBox accompanimentBox = new JCheckBox();
	private JCheckBox metronomeBox = new JCheckBox();
	private JPanel boxPanel = new JPanel();
	private ContainerLayout boxLayout = new ContainerLayout();
	private JSlider volumeSlider = new JSlider();
	private JPanel bottomPanel = new JPanel();
	private ScoreTracker controller;
	private Timer blinkTimer;

	public SpeakerPanel()
	{
		// The timer is created here but is only started by setBlinking, when some box is flagged.
		blinkTimer = new Timer(500, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				blink();
			}
		});
		try
		{
			initComponents();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public SpeakerPanel(AnalyzerSession context)
	{
		this();
		context.addListener(new StateListener()
		{
			@Override
			public void handleRefresh(Command command)
			{
				loadSkin(command.getContext());
			}
		}, "SpeakerPanel");
		// The controller and its two handlers are fetched once, and the forwarding and click
		// methods assume they are non-null.
		this.controller = context.getMidiPlayer();
		actionHandler = controller.getActionHandler();
		changeHandler = controller.getChangeHandler();
	}

	void initComponents() throws Exception
	{
		setBackground(new Color(204, 204, 204));
		setOpaque(false);
		setLayout(mainLayout);
		soloBox.setFont(new Font("Dialog", 0, 10));
		soloBox.setForeground(Color.green);
		soloBox.setOpaque(false);
		// Forwarded events carry these action commands ("Benchmark", "Accompaniment", "Clicks")
		// rather than the visible labels.
		soloBox.setActionCommand("Benchmark");
		soloBox.setFocusPainted(false);

		soloBox.setText("Solo Line");
		soloBox.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				onSoloClick(e);
			}
		});
		soloBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onSoloAction(e);
			}
		});
		accompanimentBox.setFocusPainted(false);

		accompanimentBox.setText("Accompaniment");
		accompanimentBox.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				onAccompanimentClick(e);
			}
		});
		accompanimentBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onAccompanimentAction(e);
			}
		});
		accompanimentBox.setFont(new Font("Dialog", 0, 10));
		accompanimentBox.setForeground(Color.green);
		accompanimentBox.setOpaque(false);
		accompanimentBox.setActionCommand("Accompaniment");
		metronomeBox.setFont(new Font("Dialog", 0, 10));
		metronomeBox.setForeground(Color.green);
		metronomeBox.setOpaque(false);
		metronomeBox.setActionCommand("Clicks");
		metronomeBox.setFocusPainted(false);

		metronomeBox.setText("Metronome");
		metronomeBox.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				onMetronomeClick(e);
			}
		});
		metronomeBox.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				onMetronomeAction(e);
			}
		});
		boxPanel.setBackground(Color.darkGray);
		boxPanel.setBorder(BorderFactory.createLoweredBevelBorder());
		boxPanel.setMinimumSize(new Dimension(130, 60));
		boxPanel.setPreferredSize(new Dimension(130, 60));
		boxPanel.setLayout(boxLayout);
		volumeSlider.setOrientation(SwingConstants.VERTICAL);
		// The slider runs from 16 to 127 and starts at 64, and every change goes through
		// onVolumeChange to the player's change handler.
		volumeSlider.setMaximum(127);
		volumeSlider.setMinimum(16);
		volumeSlider.setValue(64);
		volumeSlider.addChangeListener(new ChangeListener()
		{
			public void stateChanged(ChangeEvent e)
			{
				onVolumeChange(e);
			}
		});
		volumeSlider.setBackground(new Color(10, 80, 161));
		volumeSlider.setOpaque(false);
		bottomPanel.setOpaque(false);
		boxPanel.add(metronomeBox, new GridConstraints(4, 36, -1, -1));
		boxPanel.add(soloBox, new GridConstraints(4, 0, -1, -1));
		boxPanel.add(accompanimentBox, new GridConstraints(4, 18, -1, -1));
		boxPanel.add(volumeSlider, new GridConstraints(110, 5, -1, 50));
		add(bottomPanel, new GridConstraints(0, 90, 8, 8));
		add(boxPanel, new GridConstraints(0, 25, 140, 65));
	}

	public void loadSkin(SkinDecorator skin)
	{
		titleIcon = new ImageIcon(skin.getImage("SpeakerTitle.png"));
		boxPanel.setBackground(skin.colorScheme.darker());
		loadCheckIcons(skin);
		repaint();
	}

	private void loadCheckIcons(SkinDecorator skin)
	{
		ImageIcon onIcon = new ImageIcon(skin.getImage("redOnLed.png"));
		ImageIcon offIcon = new ImageIcon(skin.getImage("RedOffLed.png"));
		soloBox.setSelectedIcon(onIcon);
		soloBox.setDisabledSelectedIcon(onIcon);
		soloBox.setIcon(offIcon);
		soloBox.setDisabledIcon(offIcon);
		accompanimentBox.setSelectedIcon(onIcon);
		accompanimentBox.setDisabledSelectedIcon(onIcon);
		accompanimentBox.setIcon(offIcon);
		accompanimentBox.setDisabledIcon(offIcon);
		metronomeBox.setSelectedIcon(onIcon);
		metronomeBox.setDisabledSelectedIcon(onIcon);
		metronomeBox.setIcon(offIcon);
		metronomeBox.setDisabledIcon(offIcon);
	}

	private void toggleColor(JCheckBox check)
	{
		// Compares by reference with Color.green, so any other foreground flips to green first and
		// then alternates green and yellow on each tick.
		if (check.getForeground() == Color.green)
		{
			check.setForeground(Color.yellow);
		}
		else
		{
			check.setForeground(Color.green);
		}
	}

	private void blink()
	{
		// Disabled boxes are skipped, so their gray text stays.
		if (soloBlink && soloBox.isEnabled())
		{
			toggleColor(soloBox);
		}
		if (accompanimentBlink && accompanimentBox.isEnabled())
		{
			toggleColor(accompanimentBox);
		}
		if (metronomeBlink && metronomeBox.isEnabled())
		{
			toggleColor(metronomeBox);
		}
	}

	/**
	 * setSelected changes state without firing action events, so these calls never reach the
	 * player's action handler.
	 */
	public void setSelectedStates(boolean solo, boolean accompaniment, boolean metronome)
	{
		soloBox.setSelected(solo);
		accompanimentBox.setSelected(accompaniment);
		metronomeBox.setSelected(metronome);
	}

	public void setEnabledStates(boolean solo, boolean accompaniment, boolean metronome)
	{
		soloBox.setEnabled(solo);
		accompanimentBox.setEnabled(accompaniment);
		metronomeBox.setEnabled(metronome);
		// Enabled boxes get green text and disabled boxes gray, which also undoes any flash
		// colour.
		updateTextColors();
	}

	// Each flag hides its box when set.
	public void setVisibleStates(boolean solo, boolean accompaniment, boolean metronome)
	{
		soloBox.setVisible(!solo);
		accompanimentBox.setVisible(!accompaniment);
		metronomeBox.setVisible(!metronome);
	}

	private void updateTextColors()
	{
		if (soloBox.isEnabled())
			soloBox.setForeground(Color.green);
		else
			soloBox.setForeground(Color.gray);
		if (accompanimentBox.isEnabled())
			accompanimentBox.setForeground(Color.green);
		else
			accompanimentBox.setForeground(Color.gray);
		if (metronomeBox.isEnabled())
			metronomeBox.setForeground(Color.green);
		else
			metronomeBox.setForeground(Color.gray);
	}

	public void paint(Graphics graphics)
	{
		if (titleIcon != null)
		{
			// Centres the title, e.g. a width of 140 and an icon of 100 give x = 20. It is drawn
			// before super.paint so the children paint over it, and the non-opaque panel does not
			// clear it.
			int xPosition = (getWidth() - titleIcon.getIconWidth()) / 2;
			graphics.drawImage(titleIcon.getImage(), xPosition, 0, this);
		}
		super.paint(graphics);
	}

	public void setBlinking(boolean soloBlink, boolean accompanimentBlink, boolean metronomeBlink)
	{
		this.soloBlink = soloBlink;
		this.accompanimentBlink = accompanimentBlink;
		this.metronomeBlink = metronomeBlink;
		// | binds tighter than &&, so the timer starts when it is idle and any flag is set.
		// Clearing all flags leaves it running with nothing to toggle until stopBlinking is
		// called.
		if (!blinkTimer.isRunning() && soloBlink | accompanimentBlink | metronomeBlink)
			blinkTimer.start();
	}

	public void stopBlinking()
	{
		blinkTimer.stop();
		updateTextColors();
	}

	public void onReset()
	{
	}

	public void update(SpeakerStep settings)
	{
		setVisible(settings.isVisible());
		// Solo follows MidiSong.roleSelected, accompaniment follows roleOther and metronome
		// follows roleClick, here and in the next three calls.
		setSelectedStates(settings.isSelected(MidiSong.roleSelected), settings.isSelected(MidiSong.roleOther), settings.isSelected(MidiSong.roleClick));
		setEnabledStates(settings.isNotDisabled(MidiSong.roleSelected), settings.isNotDisabled(MidiSong.roleOther), settings.isNotDisabled(MidiSong.roleClick));
		setBlinking(settings.isFlashing(MidiSong.roleSelected), settings.isFlashing(MidiSong.roleOther), settings.isFlashing(MidiSong.roleClick));
		setVisibleStates(settings.isHidden(MidiSong.roleSelected), settings.isHidden(MidiSong.roleOther), settings.isHidden(MidiSong.roleClick));
	}

	void onSoloAction(ActionEvent e)
	{
		// All three action methods pass the unchanged event to the one shared player handler.
		actionHandler.actionPerformed(e);
	}

	void onAccompanimentAction(ActionEvent e)
	{
		actionHandler.actionPerformed(e);
	}

	void onMetronomeAction(ActionEvent e)
	{
		actionHandler.actionPerformed(e);
	}

	void onVolumeChange(ChangeEvent e)
	{
		changeHandler.stateChanged(e);
	}

	/**
	 * This runs on mouse click, after Swing has toggled the box and fired its action, so
	 * isSelected already shows the new state. doClick fires actions but no mouse events, so these
	 * click handlers never re-enter each other, and keyboard toggling bypasses them entirely.
	 */
	void onSoloClick(MouseEvent e)
	{
		// No exclusivity is enforced until the player reports it is ready.
		if (!controller.isReady())
		{
			return;
		}
		if (soloBox.isSelected() && accompanimentBox.isSelected())
		{
			accompanimentBox.doClick();
		}
	}

	void onAccompanimentClick(MouseEvent e)
	{
		if (!controller.isReady())
		{
			return;
		}
		// Turning accompaniment on clicks solo and metronome off, and turning it off clicks both
		// back on. For example, unchecking accompaniment while solo and metronome are off ends
		// with both of them on.
		if (accompanimentBox.isSelected())
		{
			if (soloBox.isSelected())
			{
				soloBox.doClick();
			}
			if (metronomeBox.isSelected())
			{
				metronomeBox.doClick();
			}
		}
		else
		{
			if (!soloBox.isSelected())
			{
				soloBox.doClick();
			}
			if (!metronomeBox.isSelected())
			{
				metronomeBox.doClick();
			}
		}
	}

	void onMetronomeClick(MouseEvent e)
	{
		if (!controller.isReady())
		{
			return;
		}
		// Mirrors the solo rule: turning the metronome on while accompaniment is on clicks
		// accompaniment off.
		if (metronomeBox.isSelected() && accompanimentBox.isSelected())
		{
			accompanimentBox.doClick();
		}
	}
}
