package app.grid;

import app.figurine.LineFigure;
import app.figurine.OutlineFogRenderer;

import com.sygem.jazz3d3.Object3d;
import com.sygem.jazz3d3.primitive.Text3d;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.util.Vector;

/**
 * Represents a specific schematic feature: a line, or tick marks, with optional labels.
 * 
 * Can be drawn on screen.
 *  
 *
 */
public class Terminal {
	public static int HORIZONTAL = 0;
	public static int VERTICAL = 1;
		
	public static int KIND_NODE       = 0;
	public static int KIND_WIRE       = 1;
	public static int KIND_LONG_TICK  = 2;
	public static int KIND_SHORT_TICK = 3;
	
	/**
	 * Pixel coordinate from updatePosition; it stays 0 until that is called.
	 */
	private int position;
	private int orientation;
	private int kind;
	
	/**
	 * Position in schematic units, converted to pixels or 3D units when used.
	 */
	private float fraction;
	
	private Color color;
	
	private String label;
	
	private PlotLayer schematic;
	
	/** Appearance option */
	private boolean showLabel = true;
	
	/** Create a new node object. */
	public Terminal(PlotLayer schematic,int orientation,int kind,Color color,float fraction) {
		super();
		this.fraction = fraction;
		this.orientation = orientation;
		this.kind = kind;
		this.color = color;
		
		this.schematic = schematic;
	}//end Terminal()
	
	/** Create a new node object. */
	public Terminal(PlotLayer schematic,int orientation,int kind,Color color,float fraction,String label,boolean show) {
		this(schematic,orientation,kind,color,fraction);
		this.showLabel = show;
		this.label = label;
	}//end Terminal()

	/** Create a new node object. */
	public Terminal(PlotLayer schematic,int orientation,int kind,Color color,float fraction,String label) {
		// Labels are shown unless the seven-argument constructor says otherwise. The five-argument
		// one leaves the label null, so no label is drawn.
		this(schematic,orientation,kind,color,fraction,label,true);
	}//end Terminal()
	
	/** Draw l-shaped tick marks. */
	private void drawLongTicks(Graphics g,int dz) {
		// Draws a two-pixel tick, 20 pixels long, wherever a perpendicular node crosses this line.
		// Members of the same orientation, this one included, are skipped.
		g.setColor(color);
		Terminal member;
		for (int i = 0; i < schematic.size(); i++) {
			member = (Terminal) schematic.getItem(i);
			if (member.kind == KIND_NODE) {
				if ((member.orientation == Terminal.HORIZONTAL) && (orientation == Terminal.VERTICAL)) {
					g.drawLine(position+dz,member.position-10+dz,position+dz,member.position+10+dz);
					g.drawLine(position+1+dz,member.position-10+dz,position+1+dz,member.position+10+dz);
				}
				if ((member.orientation == Terminal.VERTICAL) && (orientation == Terminal.HORIZONTAL)) {
					g.drawLine(member.position-10+dz,position+dz,member.position+10+dz,position+dz);
					g.drawLine(member.position-10+dz,position+1+dz,member.position+10+dz,position+1+dz);
				}
			}//end if member.kind == KIND_NODE
		}//end for
	}//end drawLongTicks()

	/** Draw short tick marks. */
	private void drawShortTicks(Graphics g,int dz) {
		// Like the long ticks, but 16 pixels long and only at perpendicular wires.
		g.setColor(color);
		Terminal member;
		for (int i = 0; i < schematic.size(); i++) {
			member = (Terminal) schematic.getItem(i);
			if (member.kind == KIND_WIRE) {
				if ((member.orientation == Terminal.HORIZONTAL) && (orientation == Terminal.VERTICAL)) {
					g.drawLine(position+dz,member.position-8+dz,position+dz,member.position+8+dz);
					g.drawLine(position+1+dz,member.position-8+dz,position+1+dz,member.position+8+dz);
				}
				if ((member.orientation == Terminal.VERTICAL) && (orientation == Terminal.HORIZONTAL)) {
					g.drawLine(member.position-8+dz,position+dz,member.position+8+dz,position+dz);
					g.drawLine(member.position-8+dz,position+1+dz,member.position+8+dz,position+1+dz);
				}
			}//end if member.kind == KIND_WIRE
		}//end for
	}//end drawShortTicks()

	/** Add label. */
	private void drawLabel(Graphics g,int dz) {
		if (kind != KIND_NODE) return;
		if (!showLabel) return;
		if (label == null) return;
		
		g.setColor(schematic.getOverlayColor());
		
		FontMetrics fontMetrics = g.getFontMetrics();
		
		String text = label;
		// dx centres the text on the line; dy lowers the baseline by half of ascent minus leading
		// so a horizontal label sits centred on its line.
		int dx = fontMetrics.stringWidth(text) / 2;
		int dy = (fontMetrics.getAscent()-fontMetrics.getLeading())/2;
		
		if (orientation == VERTICAL) {
			int pos = position+dz;
			int y = schematic.pixelMaxY+dz;
			// The bottom label is raised by pixelMark from the lower edge.
			drawRotatedText(g, text, 0.0d, pos-dx, y-schematic.pixelMark);
			
			pos = position+dz;
			y = schematic.pixelMinY+schematic.pixelGap+dz;
			// With secondMarkFlag the top label is turned half a turn, so its anchor moves to pos
			// + dx to keep it centred on the line.
			if (schematic.secondMarkFlag) {
				drawRotatedText(g, text, Math.PI, pos+dx, y);
			} else {
				drawRotatedText(g, text, 0.0d, pos-dx, y);
			}
		}
		else {
			// Horizontal lines get one label inset by pixelSpan from each side.
			int x1 = schematic.pixelMinX+schematic.pixelSpan-dx+dz;
			int x2 = schematic.pixelMaxX-schematic.pixelSpan-dx+dz;
			g.drawString(text,x1,position+dy+dz);
			g.drawString(text,x2,position+dy+dz);
		}
	}//end drawLabel()

	/**
	 * dz shifts the line only across its own direction; its ends stay on the plot edges. The
	 * colour argument reaches only the plain line, since ticks and labels set their own colours.
	 */
	private void drawPin(Graphics g,int dz,Color color) {
		g.setColor(color);
		if (kind == KIND_LONG_TICK) drawLongTicks(g,dz);
		else if (kind == KIND_SHORT_TICK) drawShortTicks(g,dz);
		else if (orientation == VERTICAL) {
			g.drawLine(position+dz,schematic.pixelMinY,position+dz,schematic.pixelMaxY);
		}
		else if (orientation == HORIZONTAL) {
			g.drawLine(schematic.pixelMinX,position+dz,schematic.pixelMaxX,position+dz);
		}
		if (kind == KIND_NODE) drawLabel(g,dz);
	}//end drawPin()

	/** sets the position of this Node from the node's floating-point position, and the component's scale factors */
	public void updatePosition(GridView eX) {
		//set position of this terminal object
		if (orientation == HORIZONTAL) position = Math.round(fraction * eX.yScale) + eX.originY;
		// Each orientation scales along its own axis, e.g. fraction 0.5, xScale 200 and originX 10
		// give pixel 110.
		if (orientation == VERTICAL  ) position = Math.round(fraction * eX.xScale) + eX.originX;
	}//end updatePosition() 

	/** Draws this terminal */
	public void draw(Graphics g) {
		g.setColor(color);
		if (kind == KIND_LONG_TICK) drawLongTicks(g,0);
		else if (kind == KIND_SHORT_TICK) drawShortTicks(g,0);
		else if (orientation == VERTICAL) {
			g.drawLine(position,schematic.pixelMinY,position,schematic.pixelMaxY);
		}
		else if (orientation == HORIZONTAL) {
			g.drawLine(schematic.pixelMinX,position,schematic.pixelMaxX,position);
		}
		if (kind == KIND_NODE) drawLabel(g,0);
	}//end draw()
	
	/** 
	 * Draws this pin, or the pins it represents, at an offset.
	 *
	 * @param g the graphics object to draw on
	 * @param dz the pixel offset
	 */
	public void drawAt(Graphics g, int dz) {
		drawPin(g, dz, this.color);
	}//end drawAt()
	
	/** Draws this pin or field with optional hilight */
	public void drawHighlight(Graphics g,boolean highlight) {
		int fade = 4;
		if (highlight) {
			// With fade 4, j runs over 1 and 2. Pass 1 draws at dz 0 a quarter of the way to
			// white; pass 2 draws at dz +1 and -1 halfway to white. A red value of 100 becomes
			// 138, then 177. The base colour is not drawn while highlighted.
			for (int j = 1; j < fade-1; j++) {
				int red = color.getRed()+((255-color.getRed())*j)/fade;
				int group = color.getGreen()+((255-color.getGreen())*j)/fade;
				int blue = color.getBlue()+((255-color.getBlue())*j)/fade;
				Color hilite = new Color(red,group,blue);

				int dz = j-1;

				drawPin(g,  dz,hilite);
				drawPin(g, -dz,hilite);

			}//end for j
		}//end if highlight
		else {
			drawAt(g,0);
		}//end else
	}//end drawHighlight()


	/** Return orientation as integer */
	public int getOrientation() {
		return this.orientation;
	}//end getOrientation()

	/** Predicate for horizontal orientation. */
	public boolean isHorizontal() {
		if (this.getOrientation() == HORIZONTAL) return true;
		return false;
	}//end isHorizontal()

	/** Return position as floating point number */
	public float getFraction() {
		return fraction;
	}//end getFraction()

	/** Return label */
	public String getLabel() {
		return label;
	}//end getLabel()

	/** Predicate if kinds match */
	public boolean isKind(int test) {
		if (getKind() == test) return true;
		return false;
	}//end isKind()

	/** Return kind */
	public int getKind() {
		return kind;
	}//end getKind()

	/** Create a single-pixel line scaled for 3d drawing. */
	private LineFigure createLine(float ax,float ay,float bx,float by) {
		ax = schematic.toUnits(ax);
		// y is negated before conversion, so 3D y runs opposite to screen y.
		ay = schematic.toUnits(-ay);
		bx = schematic.toUnits(bx);
		by = schematic.toUnits(-by);
		LineFigure lineFigure = new LineFigure(ax,ay,0,bx,by,0);
		OutlineFogRenderer renderer = (OutlineFogRenderer)lineFigure.getRenderer();
		renderer.setPenColour(color.getRed(),color.getGreen(),color.getBlue());
		return lineFigure;
	}//end createLine()

	/** Returns a line for a pin. */
	private LineFigure createPinLine() {
		float ax,ay,bx,by;
		if (orientation == VERTICAL) {
			// Vertical lines run from minY to maxY at x = fraction; horizontal ones run from minX
			// to maxX at y = -fraction; both lie at z 0.
			ax = ay = fraction;
			ax = schematic.toUnits(ax);
			bx = ax;
			ay = -schematic.toUnits(schematic.minY);
			by = -schematic.toUnits(schematic.maxY);
		}
		else {
			ax = ay = fraction;
			ay = schematic.toUnits(ay);
			ax = schematic.toUnits(schematic.minX);
			bx = schematic.toUnits(schematic.maxX);
			ay = -ay;
			by = ay;
		}
		LineFigure lineFigure = new LineFigure(ax,ay,0,bx,by,0);
		OutlineFogRenderer renderer = (OutlineFogRenderer)lineFigure.getRenderer();
		renderer.setPenColour(color.getRed(),color.getGreen(),color.getBlue());
		return lineFigure;
	}//end createPinLine()

	/** Adds tick shapes. */
	private void addTickShapes(Vector target) {
		Terminal member;
		for (int i = 0; i < schematic.size(); i++) {
			member = (Terminal) schematic.getItem(i);
			if (member.kind == KIND_NODE) {
				float r = 1;
				if ((member.orientation == HORIZONTAL) && (orientation == VERTICAL)) {
					target.add(createLine(fraction,member.fraction-r,fraction,member.fraction+r));
					target.add(createLine(fraction+0.1f,member.fraction-r,fraction+0.1f,member.fraction+r));
				}
				if ((member.orientation == VERTICAL) && (orientation == HORIZONTAL)) {
					target.add(createLine(member.fraction-r,fraction,member.fraction+r,fraction));
					target.add(createLine(member.fraction-r,fraction+0.1f,member.fraction+r,fraction+0.1f));
				}
			}
		}
	}//end addTickShapes()	
	
	/** Adds Text3d objects for rendering labels */
	private void addLabelShapes(Vector target) {
		float ax,ay;
		ax = ay = 0;
		if (orientation == VERTICAL) {
			ax = fraction;
			// Vertical labels sit markSize above minY and markLimit below maxY; only the second
			// one passes secondMarkFlag.
			ay = schematic.minY+schematic.markSize;
			ax = schematic.toUnits(ax);
			ay = schematic.toUnits(ay);
			Text3d text;
			text = schematic.create3dText(label,ax,ay,false);
			// create3dText may return null; such labels are left out.
			if (text != null) target.add(text);

			ax = fraction;
			ay = schematic.maxY-schematic.markLimit;
			ax = schematic.toUnits(ax);
			ay = schematic.toUnits(ay);
			text = schematic.create3dText(label,ax,ay,schematic.secondMarkFlag);
			if (text != null) target.add(text);
		}
		else {
			// Horizontal labels sit markPosition in from each side.
			ax = schematic.minX+schematic.markPosition;
			ay = fraction;
			ax = schematic.toUnits(ax);
			ay = schematic.toUnits(ay);
			Text3d text;
			text = schematic.create3dText(label,ax,ay,false);
			if (text != null) target.add(text);

			ax = schematic.maxX-schematic.markPosition;
			ay = fraction;
			ax = schematic.toUnits(ax);
			ay = schematic.toUnits(ay);
			text = schematic.create3dText(label,ax,ay,false);
			if (text != null) target.add(text);
		}
	}//end addLabelShapes()
	
	/** Returns the underlying 3d shapes to support conversion to a scene graph. */
	public Object3d[] getShapes() {
		Vector target = new Vector();

		// Nodes and wires give one full-length line and long ticks give tick pairs. Short ticks
		// give no shapes, so the array may be empty.
		if (isKind(KIND_NODE)|isKind(KIND_WIRE)) target.add(createPinLine());
		else if (isKind(KIND_LONG_TICK)) addTickShapes(target);
		
		if (isKind(KIND_NODE)&&showLabel) addLabelShapes(target);
		
		// return array objects
		Object3d[] arrayShapes = new Object3d[target.size()];
		target.copyInto(arrayShapes);
		return arrayShapes;
	}//end getShapes()
	
	/** Approximation for drawing angled text within a graphics context. */
	private void drawRotatedText(Graphics graphics,String text,double rotation,int x,int y) {
		Graphics2D g = (Graphics2D)graphics;
		// The antialiasing hint stays set on the caller's context; only the translation is undone
		// at the end.
		g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,RenderingHints.VALUE_ANTIALIAS_ON);
		g.translate(x,y);
		GlyphVector glyphVector = graphics.getFont().createGlyphVector(g.getFontRenderContext(),text);
		int numGlyphs = glyphVector.getNumGlyphs();
		for(int i = 0;i < numGlyphs;i++) {
			Shape glyph = glyphVector.getGlyphOutline(i);
			Point2D pos = glyphVector.getGlyphPosition(i);
			AffineTransform affineTransform = AffineTransform.getTranslateInstance(0,0);
			affineTransform.rotate(rotation);
			// The translation acts first: each glyph is shifted by its y position plus half its
			// height, then turned about the anchor.
			affineTransform.translate(0,pos.getY()+glyph.getBounds().height/2);
			g.fill(affineTransform.createTransformedShape(glyph));
		}//end for i
		g.translate(-x,-y);
	}//end drawRotatedText()

}//end class Terminal
