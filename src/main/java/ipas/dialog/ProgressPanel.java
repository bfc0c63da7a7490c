package ipas.dialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseMotionAdapter;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JSlider;

import ui.layout.BorderedLayout;

/**
 * Panel with a progress bar, a seek slider and a time label.
 */
public class ProgressPanel extends JPanel {
	private JSlider slider = new JSlider();
	private JProgressBar progressBar = new JProgressBar();
	private BorderedLayout mainLayout = new BorderedLayout();
	private JPanel timePanel = new JPanel();
	private BorderLayout timeLayout = new BorderLayout();
	private JLabel endTimeLabel = new JLabel();
	private JLabel startTimeLabel = new JLabel();
	private JPanel spacer = new JPanel();

	/**
	 * Create a new panel.
	 */
	public ProgressPanel() {
		try {
			initComponents();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Initialize all layouts and components in this panel.
	 * 
	 * @exception Exception
	 *                default
	 */
	private void initComponents() throws Exception {
		this.setLayout(mainLayout);
		this.setOpaque(false);
		progressBar.setOpaque(false);
		slider.setPaintTrack(false);
		slider.setOpaque(false);
		progressBar.setForeground(Color.green);
		timePanel.setOpaque(false);
		timePanel.setLayout(timeLayout);
		endTimeLabel.setForeground(Color.white);
		startTimeLabel.setForeground(Color.white);
		startTimeLabel.setText(" 0:00");
		spacer.setOpaque(false);
		spacer.setPreferredSize(new Dimension(10, 30));
		this.add(slider);
		this.add(timePanel);
		this.add(progressBar);
		timePanel.add(endTimeLabel, BorderLayout.EAST);
		timePanel.add(startTimeLabel, BorderLayout.WEST);
		timePanel.add(spacer, BorderLayout.NORTH);

		// Make everything unfocusable
		slider.setFocusable(false);
		progressBar.setFocusable(false);
		timePanel.setFocusable(false);
		endTimeLabel.setFocusable(false);
		startTimeLabel.setFocusable(false);
		spacer.setFocusable(false);
	}

	/**
	 * Set the maximum available progress for this player.
	 * 
	 * @param max
	 *            maximum progress to be shown
	 */
	public void setMaximum(int max) {
		// Bar and slider share one scale; getPercent divides by the slider's maximum.
		progressBar.setMaximum(max);
		slider.setMaximum(max);
	}

	/**
	 * Set the current conceptual progress.
	 * 
	 * @param progress
	 *            current progress
	 */
	public void setProgress(int progress) {
		// Updates only the bar. The slider is set separately through setSliderValue, so the two
		// can differ.
		progressBar.setValue(progress);
	}

	/**
	 * Set the current conceptual progress for the slider.
	 * 
	 * @param progress
	 *            current progress
	 */
	public void setSliderValue(int progress) {
		slider.setValue(progress);
	}

	/**
	 * Reset the components on this panel.
	 */
	public void reset() {
		slider.setValue(0);
		progressBar.setValue(0);
		// The start label keeps " 0:00".
		endTimeLabel.setText("");
	}

	/**
	 * Set the displayed time.
	 * 
	 * @param mins
	 *            minutes part of time
	 * @param secs
	 *            seconds part of time
	 */
	public void setTime(int mins, int secs) {
		StringBuffer sb = new StringBuffer();
		sb.append(mins + ":");
		// Seconds are padded to two digits, e.g. 3 and 7 give "3:07". Minutes are not padded.
		// Expects secs from 0 to 59.
		if (secs < 10)
			sb.append("0");
		sb.append(secs);
		endTimeLabel.setText(sb.toString());
	}

	/**
	 * Add a new seek listener to this panel.
	 * 
	 * @param adapter
	 *            a mouse motion listener
	 */
	public void addSeekListener(MouseMotionAdapter adapter) {
		slider.addMouseMotionListener(adapter);
	}

	/**
	 * Get the percentage progress.
	 * 
	 * @return fraction through
	 */
	public int getPercent() {
		// Multiplying before dividing keeps integer precision: value 37 with maximum 200 gives
		// 3700 / 200 = 18. The slider maximum must not be 0.
		return 100 * slider.getValue() / slider.getMaximum();
	}
}
