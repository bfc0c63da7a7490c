package ipas.fingering;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JLabel;

///////////////////////////////////////////////////////////////////////////////
//
// ValveLabel
//
// One symbol of a fingering: a text label, or a valve, key or LED drawn
// at its place on the instrument picture

public class ValveLabel extends JLabel
{
	public static int textType = 0;
	public static int spareType = 1;
	public static int led12Type = 2;
	public static int led16Type = 3;
	public static int trumpetValveType = 5;
	public static int sousaValveType = 6;
	public static int led8HalfType = 7;
	public static int baritoneValveType = 8;
	public static int euphoniumValveType = 9;
	public static int ebHornType = 10;
	public static int ebTubaButton1Type = 11;
	public static int ebTubaButton2Type = 12;
	public static int led6Type = 13;
	public static int led4Type = 14;

	// diameter of each drawn type
	private static int[] sizes = {0, 12, 12, 16, 0, 18, 22, 8, 20, 20, 16, 14, 14, 6, 4};

	private int type = textType;

	public static ValveLabel createValve(int type)
	{
		ValveLabel label = new ValveLabel();
		label.type = type;
		label.setSize(new Dimension(sizes[type], sizes[type]));
		return label;
	}

	public static ValveLabel createTextLabel(String text)
	{
		ValveLabel label = new ValveLabel();
		label.setText(text);
		label.setSize(label.getPreferredSize());
		return label;
	}

	private ValveLabel()
	{
		setForeground(Color.green);
	}

	public int getType()
	{
		return type;
	}

	protected void paintComponent(Graphics g)
	{
		if (type == textType)
			{
				super.paintComponent(g);
				return;
			}
		g.setColor(getForeground());
		if (type == led8HalfType)
			g.fillArc(0, 0, getWidth(), getHeight(), 90, 180);
		else
			g.fillOval(0, 0, getWidth(), getHeight());
	}
}
