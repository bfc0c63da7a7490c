package app.figurine;

import com.sygem.jazz3d3.Object3d;
import com.sygem.jazz3d3.RenderTexturedHQ;
import com.sygem.jazz3d3.Vertex;
import com.sygem.jazz3d3.primitive.Pyramid3d;
import com.sygem.jazz3d3.primitive.Quad3d;

import java.awt.Color;

/** Encapsulates a 3D object shown either as a plain pyramid or as a textured figure */
public class TerminalObject3d {
	public static int MODE_PLAIN     = 0;
	public static int MODE_TEXTURED  = 1;
	
	private int mode = MODE_PLAIN;
	private double z = 0.0;
	
	public static double SCALE = 1.0;
	
	private FieldView scene;
	private Object3d object3d; 
	
	private int rotation = -1;
	
	private int textureIndex = 0;
	
	private RenderTexturedHQ renderer;
	
	private boolean unicode = false;
	char character = 0;
	
	/** Constructs an object without a shape */
	public TerminalObject3d(FieldView scene, double x,double y,double z) {
		// x and y are not stored; only the standoff z is kept, and the factories place the shape
		// themselves.
		super();
		this.scene = scene;
		this.z = z;
	}//end TerminalObject3d()
	
	/** Factory method creates an object holding a 3d pyramid shape. */
	public static TerminalObject3d createPyramid(FieldView scene,double x,double y,Color color) {
		// The shape is placed at z * SCALE, so at SCALE 1 a pyramid sits at -0.025.
		TerminalObject3d terminal = new TerminalObject3d(scene,x,y,standoffFor(MODE_PLAIN));
		
		terminal.mode = MODE_PLAIN;
		
		terminal.object3d = new Pyramid3d(3,x,y,terminal.z * SCALE);
		terminal.object3d.setRenderer(scene.solidRenderer);
		// Thin in x and y relative to z: 0.025 by 0.025 by 0.075 at SCALE 1.
		terminal.object3d.scaleObject(0.025 * SCALE,0.025 * SCALE,0.075 * SCALE);

		terminal.setColour(color);
		
		return terminal;
	}//end createPyramid()

	/** Factory method creates an object using a textured figurine. */
	public static TerminalObject3d createTextured(FieldView scene,String name,char character,double x,double y) {
		//get active figurine set
		FigurineSet currentPanel = scene.getActiveInfoPanel();
	
		// A missing panel, any other panel state or an unloaded figure yields a red pyramid, so
		// callers always get an object back.
		if (currentPanel == null) return createPyramid(scene,x,y,Color.red);
		if (!currentPanel.isState(2)) return createPyramid(scene,x,y,Color.red);
	
		// names starting with "<U" are resolved from the character
		boolean unicode = false;
		if (name != null) {
			// For names starting with "<U" the colour name of the character replaces the given
			// name.
			unicode = name.startsWith("<U");
			if (unicode) name = scene.scene.getColorNameOf(character);
		}
		
		Figure figure; 
		// Falls back to the character's figure when no figure matches the name.
		if (currentPanel.hasFigure(name)) figure  = currentPanel.getFigure(name);
		else figure = currentPanel.getFigureForChar(character);
		if (!figure.isLoaded()) return createPyramid(scene,x,y,Color.red);
		
		TerminalObject3d terminal = new TerminalObject3d(scene,x,y,standoffFor(MODE_TEXTURED));
		terminal.mode = MODE_TEXTURED;
		
		terminal.unicode = unicode;
		terminal.character = character;
		
		//displays as a square
		terminal.renderer = figure.createRenderer();
		terminal.object3d = new Quad3d(x,y,terminal.z);
		terminal.object3d.setRenderer(terminal.renderer);
		terminal.object3d.scaleObject(0.07 * SCALE,0.07 * SCALE,0.07 * SCALE);
		// The quad is turned 90 degrees about x; orientation 8 reverses this turn.
		terminal.object3d.rotateLocal(90.0,0.0,0.0);
		
		return terminal;
	}//end createTextured()
	
	/** Changes the underlying character to a different Font glyph. */
	public void setCharacter(char character) {
		// Only textured objects created from a "<U" name can change character.
		if (mode != MODE_TEXTURED) return;
		if (!unicode) return;
		if (this.character == character) return;
		//get active figurine set
		FigurineSet currentPanel = scene.getActiveInfoPanel();
		if (currentPanel == null) return;
		//check if figure for name is loaded
		Figure figure = null;
		String name = scene.scene.getColorNameOf(character);
		if (name != null) figure = currentPanel.getFigure(name);
		if (figure == null) figure = currentPanel.getFigureForChar(character);
		// If the figure is not loaded the old character is kept, so a later call with the same
		// character tries again.
		if (!figure.isLoaded()) return;

		this.character = character;
		
		renderer = figure.createRenderer();
		object3d.setRenderer(renderer);
	}//end setCharacter()
	
	/** Sets the orientation of the object. */
	public void setRotation(int orientation) {
		if (mode != MODE_TEXTURED) return;
		// rotate only when the orientation changes
		if (rotation != orientation) {
			resetRotation();
			rotation = orientation;
			// Orientation 0 keeps the reset pose; 1 to 7 turn in -45 degree steps about y. Below,
			// the texture is (rotation - textureIndex + 16) % 8, where +16 keeps the dividend
			// non-negative: rotation 1 with index 3 gives 14 % 8 = 6. Orientation 8 uses texture 8
			// directly.
			if (rotation == 0) {
			}
			else if (rotation == 1) object3d.rotateLocal(   0.0,-45.0,0.0);
			else if (rotation == 2) object3d.rotateLocal(   0.0,-90.0,0.0);
			else if (rotation == 3) object3d.rotateLocal(   0.0,-135.0,0.0);
			else if (rotation == 4) object3d.rotateLocal(   0.0,-180.0,0.0);
			else if (rotation == 5) object3d.rotateLocal(   0.0,-225.0,0.0);
			else if (rotation == 6) object3d.rotateLocal(   0.0,-270.0,0.0);
			else if (rotation == 7) object3d.rotateLocal(   0.0,-315.0,0.0);
			else if (rotation == 8) {
				// Undoes the 90 degree x turn made in createTextured and lifts the quad by 0.03,
				// the same lift setPositionXY keeps.
				object3d.rotateLocal(-90.0,0.0,0.0);
				Vertex c = object3d.getCenter();
				double dz = 0.03; 
				object3d.setPosition(c.getX(),c.getY(),c.getZ() + dz);
			}
		}
		
		// select texture to match rotation
		if (rotation == 8) renderer.setTexture(rotation);
		else renderer.setTexture((rotation - textureIndex + 16) % 8);
	}//end setRotation()

	
	/** Restores default orientation */
	private void resetRotation() {
		if (rotation != 0) {
			if (rotation == 1) object3d.rotateLocal(   0.0,45.0,0.0);
			else if (rotation == 2) object3d.rotateLocal(   0.0,90.0,0.0);
			else if (rotation == 3) object3d.rotateLocal(   0.0,135.0,0.0);
			else if (rotation == 4) object3d.rotateLocal(   0.0,180.0,0.0);
			else if (rotation == 5) object3d.rotateLocal(   0.0,225.0,0.0);
			else if (rotation == 6) object3d.rotateLocal(   0.0,270.0,0.0);
			else if (rotation == 7) object3d.rotateLocal(   0.0,315.0,0.0);
			else if (rotation == 8) {
				object3d.rotateLocal(90.0,0.0,0.0);
				Vertex c = object3d.getCenter();
				double dz = 0.03;
				object3d.setPosition(c.getX(),c.getY(),c.getZ() - dz);
			}
		}
		// setRotation stores the new orientation right after this.
		rotation = 0;
	}//end resetRotation()
	
	/** Appearance factor to avoid surface conflicts. */
	public static double standoffFor(int mode) {
		// Only the textured standoff scales with SCALE; at SCALE 1 the values are -0.025 and
		// -0.035.
		return (mode == MODE_PLAIN) ? -0.025 :  -0.035 * SCALE;
	}//end standoffFor()
	
	/** Return standoff based upon type. */
	public static double defaultStandoff(boolean textMode) {
		// A true textMode gives the plain standoff.
		if (textMode) return standoffFor(MODE_PLAIN);
		return standoffFor(MODE_TEXTURED);
	}//end defaultStandoff()
		
	/** Return object-specific standoff. */
	public double getStandoff() {
		return standoffFor(mode);
	}//end getStandoff()
		
	/** Return underlying shape object. */
	public Object3d getObject3d() {
		return object3d;
	}//end getObject3d()
	
	/** Predicate for view state. */
	public boolean isVisible() {
		return object3d.getVisible();
	}//end isVisible()
	
	/** Returns the id of the underlying shape */
	public int getId() {
		return object3d.getID();
	}//end getId()
	
	/** Sets color if applicable */
	public void setColour(Color color) {
		// Textured objects ignore colour; their look comes from the figure's renderer.
		if (mode == MODE_PLAIN) object3d.setColour(color.getRed(),color.getGreen(),color.getBlue());
	}//end setColour()

	/** Set texture index, corrects existing rotation */
	public void setTextureIndex(int index) {
		if (textureIndex == index) return;
		textureIndex = index;
		
		// Reapplies the current orientation only to pick the texture for the new index.
		setRotation(rotation);
	}//end setTextureIndex()
	
	/** Sets both texture and rotation */
	public void setTextureAndRotation(int index,int orientation) {
		// Returns only when both the index and the orientation are unchanged.
		if (textureIndex == index) if (rotation == orientation) return;
		textureIndex = index;
		setRotation(orientation);
	}//end setTextureAndRotation()

	/** Sets the position of the object. */
	public void setPositionXY(double x,double y) {
		// Keeps the 0.03 lift of orientation 8.
		object3d.setPosition(x,y,(rotation == 8) ? z + 0.03 : z);
	}//end setPositionXY()

	
}//end class TerminalObject3d
