package ipas.fingering;

import ipas.AppConstants;

import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JPanel;

///////////////////////////////////////////////////////////////////////////////
//
// ValvePanel
//
// Shows one symbol group of a note: the symbols placed on the picture

public class ValvePanel extends JPanel
{
	private ImageIcon background = null;

	public ValvePanel()
	{
		setLayout(null);
		setOpaque(false);
		setPreferredSize(new Dimension(104, 150));
	}

	public void setGroup(Note note, int group)
	{
		if (note != null)
			{
				note.drawSymbols(this, group);
				return;
			}
		removeAll();
		setBackgroundImage(null);
		repaint();
	}

	public void setBackgroundImage(String name)
	{
		if (name == null || name.length() == 0)
			background = null;
		else
			background = new ImageIcon(AppConstants.fingeringsDir + name);
	}

	protected void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		if (background != null)
			g.drawImage(background.getImage(), 0, 0, this);
	}
}
