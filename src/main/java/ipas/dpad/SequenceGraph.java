package ipas.dpad;

import ui.layout.ContainerLayout;

import app.cast.DrillFile;
import app.cast.Performer;
import app.cast.PointList;

import app.sports.model.Point2D2;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JPanel;

/**
 * SequenceGraph plots the current track's positions from the selected set up to the set after next,
 * with the count of remaining steps drawn as a label.
 */
public class SequenceGraph extends JPanel
{
	public SequenceGraph()
	{
		try {
			setupPanel();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public SequenceGraph(DrillFile performance, AnalyzerSession session)
	{
		this();
        this.performance = performance;
        // select accepts spots from 0 up to and including this count.
        lastIndex = performance.pageCount();
        currentTrack = performance.getSelectedPage();
	}

	public void setTheme(SkinDecorator theme)
	{
	}

	public void setCurrent(int current)
	{
		if(!select(current))
			return;
		// Samples are rebuilt only when the selected set changes. Otherwise only the highlighted
		// point moves. The panel size is read only here, so a resize takes effect at the next
		// change of set.
		if(lastDrawnIndex != selectedIndex) {
			lastDrawnIndex = selectedIndex;
			loadSamples();
			// Order matters: normalizing shifts the negated minimum to 0, and scaling then relies
			// on every value being 0 or more.
			negateSamples();
			normalizeSamples();
			scaleSamples(getWidth(), getHeight());
			updatePoints();
		}
		repaint();
	}

	/**
	 * Sets the drill selection index, start time, end time, and label
	 */
	private boolean select(int spot)
	{
		if(spot < 0 | spot > lastIndex)
			return false;
        PointList sequence = performance.getTracks();
        // Next and third are clamped to the last item, so on the last set all three times are
        // equal.
        selectedIndex = sequence.indexAtOrBefore(spot);
        nextIndex = Math.min(selectedIndex + 1, sequence.size() - 1);
        thirdIndex = Math.min(selectedIndex + 2, sequence.size() - 1);
        startTime = sequence.itemAt(selectedIndex).position;
        endTime = sequence.itemAt(nextIndex).position;
        nextEndTime = sequence.itemAt(thirdIndex).position;
        // For example, with positions 8, 16 and 24 at the three indexes and spot 12, the label is
        // "4". On the early return below, the indexes, times and label are already updated; only
        // currentIndex keeps its old value.
        label = Integer.toString(endTime - spot);
        if(spot > endTime)
        	return false;
        currentIndex = spot;
        return true;
	}

	private void loadSamples()
	{
        if(currentTrack == -1)
            return;
        Vector list = new Vector();
        // Pages without the performer are skipped, and then a sample's index is no longer its page
        // offset from startTime.
        for(int s = startTime; s < nextEndTime; s++) {
            Performer p = performance.getPage(s).findByKeyFast(currentTrack);
            if(p != null)
                list.addElement(new Point2D2(p.position));
        }
        samples = new Point2D2[list.size()];
        list.copyInto(samples);
	}

	private void negateSamples()
	{
        for(int p = 0; p < samples.length; p++) {
            samples[p].x = -samples[p].x;
            samples[p].y = -samples[p].y;
        }
	}

	/**
	 * Returns the minimum X value of all points stored in samples[]
	 */
	private float minX()
	{
		float min = Integer.MAX_VALUE;
        for(int p = 0; p < samples.length; p++)
            min = Math.min(samples[p].x, min);
        return min;
	}
	/**
	 * Returns the minimum Y value of all points stored in samples[]
	 */
	private float minY()
	{
		float min = Integer.MAX_VALUE;
        for(int p = 0; p < samples.length; p++)
            min = Math.min(samples[p].y, min);
        return min;
	}

	/**
	 * Returns the Maximum X value among all points stored in samples[]
	 */
	private float maxX()
	{
		float max = Integer.MIN_VALUE;
        for(int r = 0; r < samples.length; r++)
            max = Math.max(samples[r].x, max);
        return max;
	}

	/**
	 * Returns the Maximum Y value among all points stored in samples[]
	 */
	private float maxY()
	{
		float max = Integer.MIN_VALUE;
		for(int r = 0; r < samples.length; r++)
		    max = Math.max(samples[r].y, max);
		return max;
	}

	/**
	 * Normalizes the sample coordinates so point set is in first quadrant
	 */
	private void normalizeSamples()
	{
  		float minX = minX();
        float minY = minY();
        for(int p = 0; p < samples.length; p++) {
            samples[p].x -= minX;
            samples[p].y -= minY;
        }
	}

	/**
	 * Scales the sample coordinates of all points to fit inside the sequence graph
	 * @param maxX the width of the panel
	 * @param maxY the height of the panel
	 */
	private void scaleSamples(int maxX, int maxY)
	{
        // Use the larger extent of the samples for both axes
        float max = Math.max(maxX(), maxY());
        // Scale the point set to fit the panel
        for(int s = 0; s < samples.length; s++) {
            samples[s].x = (samples[s].x / max) * (maxX - 20);
            samples[s].y = (samples[s].y / max) * (maxY - 20);
        }
        // Offset the point set by the panel margin
        for(int s = 0; s < samples.length; s++) {
            samples[s].x += 10;
            samples[s].y += 10;
        }
	}

	/**
	 * Updates the instance variable points[] from coordinates stored in samples[]
	 */
	private void updatePoints()
	{
        Point[] result = new Point[samples.length];
        for(int p = 0; p < result.length; p++)
            result[p] = new Point(new Float(samples[p].x).intValue(), new Float(samples[p].y).intValue());
        points = result;		
	}

	@Override
	public void paint(Graphics g)
	{
		super.paint(g);
		g.setColor(Color.gray);
		g.setFont(new Font("Dialog", Font.BOLD, 52));
		int w = g.getFontMetrics().stringWidth(label) / 2;
        // w is half the text width, so the label is centred on x = 52 with its baseline at y = 70.
        g.drawString(label, 52 - w, 70);
        int index = currentIndex - startTime;
		if(index >= 0 && index < points.length) {
			g.setColor(Color.red);
			g.fillRect(points[index].x - 4, points[index].y - 4, 10, 10);
		}
		g.setColor(Color.yellow);
		for(int d = 0; d < points.length - 1; d++) {
			int x1 = points[d].x;
			int y1 = points[d].y;
			int x2 = points[d + 1].x;
			int y2 = points[d + 1].y;
			if(x1 == x2 && y1 == y2)  // Show duplicate point, if any
				g.drawOval(x1 - 2, y1 - 2, 4, 4);
			// Segments from startTime up to endTime are drawn as lines; later ones, leading toward
			// nextEndTime, are drawn as dots.
			if(d >= endTime - startTime)
				g.drawOval(x1 - 1, y1 - 1, 2, 2);
			else
			g.drawLine(x1, y1, x2, y2);
		}
	}

    
    private void setupPanel() throws Exception
    {
        setLayout(layout);
        setBackground(Color.darkGray);
        setBorder(BorderFactory.createLoweredBevelBorder());
        setPreferredSize(new Dimension(130, 110));
	}

    private ContainerLayout layout = new ContainerLayout();
    private DrillFile performance;
    private int lastIndex = -1;
    private int currentIndex = -1;
	private int selectedIndex = -1;
	private int thirdIndex = -1;
	private int nextIndex = -1;
    private int startTime = -1;
	private int nextEndTime = -1;
	private int endTime = -1;
	private String label = "";
	private int currentTrack = -1;
	private Point2D2[] samples = new Point2D2[0];
	private Point[] points = new Point[0];
	private int lastDrawnIndex = Integer.MIN_VALUE;
}
