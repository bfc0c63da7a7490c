/*
 * Wraps either a plain 3D object or a sprite, chosen by constructor, so callers can show, place,
 * colour and animate both through one interface.
 */
package app.figurine;

import com.sygem.jazz3d3.Object3d;

import java.awt.Color;

public class Figurine
{
	static short TYPE_SPRITE = 0;
	static short TYPE_OBJECT = 1;
	short type;
	   
	int id;
	Object3d object3d = null;
	TerminalObject3d sprite = null;
	
	public Figurine(int id, Object3d obj)
	{
		type=TYPE_OBJECT;
		this.id = id;
		object3d = obj;
	}
	
	public Figurine(int id, TerminalObject3d sprt)
	{
		type=TYPE_SPRITE;
		this.id = id;
		sprite = sprt;
	}

	public boolean matchesId(int matchId)
	{
		if (id == matchId) return true;
		return false;
	}

	public Object3d getObject()
	{
		return ((type==TYPE_SPRITE) ? sprite.getObject3d() : object3d);
	}

	/**
	 * Reports the underlying object's ID, which can differ from the constructor id that matchesId
	 * compares.
	 */
	public int getId()
	{
		return getObject().getID();
	}

	public boolean isVisible()
	{
		return getObject().getVisible();
	}

	public void setVisible(boolean visible)
	{
		getObject().setVisible(visible);
	}

	public void setPosition(double x, double y)
	{
		// Moves only in x and y, keeping the current centre's depth.
		Object3d obj = getObject();
		obj.setPosition(x,y, obj.getCenter().getZ());
	}

	public void setColour(Color color)
	{
		if (type == TYPE_OBJECT)
			object3d.setColour(color.getRed(), color.getGreen(), color.getBlue());
		else
			sprite.setColour(color);
	}

	public void setFrame(int frameNo)
	{
		// Frames apply only to sprites; plain objects ignore the call.
		if (type != TYPE_SPRITE) return;
		if (sprite == null) return;

		sprite.setRotation(frameNo);	
	}

}
