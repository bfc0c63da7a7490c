/*
 * Shows a "Timer" title above a countdown label that a one-second Swing timer updates between
 * start and stop. setSeconds only sets the count, so the label changes at the next tick.
 */
package ipas.panel;

import app.gauge.ShadowLabel;

import ui.layout.AlignedLayout;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.Timer;

public class TimerPanel extends JPanel
{
	private ShadowLabel hoursDisplay = new ShadowLabel();
	private ShadowLabel titleLabel = new ShadowLabel();
	private AlignedLayout layout = new AlignedLayout();
	private Timer timer;
	private int secondsLeft = 0;

	public TimerPanel()
	{
		timer = new Timer(1000, new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				tick();
			}
		});
		try
		{
			initLayout();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	void initLayout() throws Exception
	{
		titleLabel.setFont(new Font("Dialog", 0, 18));
		titleLabel.setText("Timer");
		hoursDisplay.setFont(new Font("Dialog", 0, 24));
		hoursDisplay.setBackground(Color.darkGray);
		hoursDisplay.setForeground(Color.green);
		hoursDisplay.setText("00:00");
		hoursDisplay.setBorder(BorderFactory.createLoweredBevelBorder());
		hoursDisplay.setPreferredSize(new Dimension(99, 30));
		hoursDisplay.setOpaque(true);
		setLayout(layout);
		layout.setHgap(0);
		layout.setVgap(0);
		setOpaque(false);
		add(titleLabel, null);
		add(hoursDisplay, null);
	}

	private void tick()
	{
		// Each tick removes a second and clamps at zero, so the timer keeps firing at "0:00" until
		// stop is called. Minutes are unpadded, unlike the initial "00:00": for example, 65 ticks
		// to 64 and shows "1:04".
		secondsLeft--;
		secondsLeft = Math.max(secondsLeft, 0);

		int minutes = secondsLeft / 60;
		int seconds = secondsLeft % 60;

		if (seconds < 10)
			hoursDisplay.setText(minutes + ":0" + seconds);
		else
			hoursDisplay.setText(minutes + ":" + seconds);
	}

	public void setSeconds(int secondsLeft)
	{
		// There is no range check, and a negative value becomes 0 on the first tick.
		this.secondsLeft = secondsLeft;
	}

	public synchronized void start()
	{
		timer.start();
	}

	public synchronized void stop()
	{
		timer.stop();
	}
}
