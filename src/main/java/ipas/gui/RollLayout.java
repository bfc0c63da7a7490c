package ipas.gui;

import java.awt.Rectangle;

/**
 * Places the notes of a note roll: the staff shown beside it.
 */
public interface RollLayout {
	public Rectangle getPitchBounds(int pitch);

	public Rectangle getLineBounds(int pitch, int keySignature);

	public int getLineY(int line);

	public int getMiddleY();

	public int getSpacing();
}
