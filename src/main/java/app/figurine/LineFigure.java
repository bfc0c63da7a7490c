package app.figurine;

import com.sygem.jazz3d3.Object3d;

/** A single line between two points, drawn by an OutlineFogRenderer (yard lines of the 3D field) */
public class LineFigure extends Object3d
{
	public LineFigure(double ax, double ay, double az, double bx, double by, double bz)
	{
		addVertex(ax, ay, az);
		addVertex(bx, by, bz);
		addFace(0, 0, 1);
		setRenderer(new OutlineFogRenderer());
	}
}
