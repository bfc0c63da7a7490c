package app.grid;

import com.sygem.jazz3d3.Object3d;
import com.sygem.jazz3d3.RenderSolid;
import com.sygem.jazz3d3.primitive.Font3d;
import com.sygem.jazz3d3.primitive.Text3d;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.io.File;
import java.util.Vector;

/************************************************************************************************
 * Draws lines,marks,rulers,etc using java primitives to a 2d canvas and builds 3d text.
 * A vector is used to hold graphic elements. The vector is drawn as needed (such as after
 * a vector is added or removed or new size)
 ************************************************************************************************/
public class PlotLayer extends Vector {
  private GridPainter painter = null;  // maintains grid screen space transforms and colors
  private GridView config = null;  // maintains grid units of measure in size of 2d space (inches)
                                   // also maintains 3d space configuration.
  private Color overlayColor = Color.black; // replaces grid/hash line color
  private float fontSize = 2F;  // size passed to fitFont
  float minX = 0F;    // inches border start in X
  float minY = 0F;    // inches border start in Y
  float maxX = 0F;    // inches border end in X
  float maxY = 0F;    // inches border end in Y

  int pixelSpan = 0;  // pixels of the mark position
  int pixelGap = 0;   // pixels of the mark limit
  int pixelMark = 0;  // pixels of the mark size

  int pixelMinX = 0;  // screenspace bounds of drawing area
  int pixelMinY = 0;  // screenspace bounds of drawing area
  int pixelMaxY = 0;  // screenspace bounds of drawing area
  int pixelMaxX = 0;  // screenspace bounds of drawing area

  float markPosition = 0F; // mark spacing along ruler edge (inches)
  float markLimit = 0F;    // the max width for a mark at this zoom (inches)
  float markSize = 0F;   // used to override the calculated mark lengths
  boolean hasMarks = false;
  boolean secondMarkFlag = false;
  /**
   * When 0, major tick labels are measured from the border; any other value labels them with the
   * absolute offset.
   */
  int unitMode = 0;


  // 3d section
  private int layers = 1;
  /**
   * Stays 0 until a BORD line is loaded, so toUnits yields infinity or NaN before that.
   */
  private float scaleFactor = 0F;  // inches to real object size

  private Font3d font3d = null;
  private RenderSolid r = new RenderSolid();

  //
  // constructor - load from passed gridviewer
  //
  public PlotLayer ( Toolkit tk, GridView config) { super();
	  this.config = config;
	  this.painter = new GridPainter(tk, this.config);  // create 2d renderer with config from window
  }

  //-----------------------------------------------------------------------
  private float computeSpan() { 
	  // Returns the largest border extent, never below 1. For example, minX -6, maxX 4, minY -2
	  // and maxY 3 give 6.
	  float range = Math.abs(this.minX);
	  if(range<this.maxX) range = this.maxX;
	  if(range<Math.abs(this.minY)) range = Math.abs(this.minY);
	  if(range<this.maxY) range = this.maxY;
	  return (float)Math.max(range,1);  // computes a general label height
  }


//-----------------------------------------------------------------------------
//scales inches to units up/down
public float toUnits(float inches) {
	// For example, a scaleFactor of 6 turns 3 inches into 0.5.
	return (float)(inches/scaleFactor);
}

//---------------------------------------------------------------------------------------------------
// returns the current configured grid screen parameters
public GridView getConfig() { return config; }

//---------------------------------------------------------------------------------------------------
// returns the mode of the painter
public int getCount() {  return painter.getMode(); }

//---------------------------------------------------------------------------------------------------
// returns the maximum y coord of the items in the bounding box
public float getMaxY() { return this.maxY; }

//---------------------------------------------------------------------------------------------------
// returns the overlay color
public Color getOverlayColor() { return overlayColor; }

//---------------------------------------------------------------------------------------------------
// sets the number of layers the items are drawn in
public void setLayers(int layers) {  this.layers = layers; }

//---------------------------------------------------------------------------------------------------
// set grid copies (pattern size in grid steps)
public void setGridStep( int step) { painter.setCopies(step);  }

//---------------------------------------------------------------------------------------------------
// sets the layers and the grid step together
public void setOrigin(int gs, int c) { setLayers(gs); setGridStep(c); }

//---------------------------------------------------------------------------------------------------
// resets the 2d painter image
public void clearPainter() {  painter.clearImages(); }

//---------------------------------------------------------------------------------------------------
// reads background image
public void setImage(Image img, MediaTracker t) {
  // Pixel bounds must already be current, which is why load runs before this.
  painter.loadImage(img, t, this.pixelMinX, this.pixelMinY, this.pixelMaxX - this.pixelMinX, this.pixelMaxY - this.pixelMinY);
}

//---------------------------------------------------------------------------------------------------
// syncs the 2d image draw bounds with transform cordsys
public void updateBounds() {
  painter.setImageTransform(this.pixelMinX, this.pixelMinY, this.pixelMaxX - this.pixelMinX, this.pixelMaxY - this.pixelMinY);
}

//---------------------------------------------------------------------------------------------------
// returns the placed terminal from the collectoin
public Terminal getItem(int i) { return (Terminal)this.elementAt(i); }

//---------------------------------------------------------------------------------------------------
public Terminal addItem(Terminal t) { addElement(t); return t; }


//---------------------------------------------------------------------
//  load information from gridmodel
//---------------------------------------------------------------------
public void load(GridModel model) {

   this.painter.loadModel(model);


   Color majc = Color.black;
   Color minc = Color.black;
   Color hash = Color.black;
   Color ovrl = null;
   float pos_offs = 0F;  // offset position of the item (inches)
   int cat = Terminal.VERTICAL;
   boolean hasLabel = true;
   String lbl = null;

   // Reloading replaces the items rather than appending to them.
   this.removeAllElements();

   // get the overlay color first
    for(int i=0; i<model.size(); i++) {
	 String line = (String)model.elementAt(i);
	 if(line.startsWith("OVRL")) {  ovrl = model.getColorToken(line,1);
	    this.overlayColor = ovrl;
        majc = ovrl;
        minc = ovrl;
        hash = ovrl;
	  }
    }

   for(int i=0; i<model.size(); i++) {

	 String line = (String)model.elementAt(i);

	 if(line.startsWith("GRID")) {
		// Tokens 1 to 4 give the grid spec, 5 the painter mode, 6 the tick spacing and 7 the grid
		// color.
		this.config.setGridSpec(model.getIntToken(line, 1), model.getIntToken(line, 2), model.getIntToken(line, 3), model.getIntToken(line, 4));
		this.painter.setMode(model.getIntToken(line, 5));
        this.config.setTickEvery(model.getIntToken(line,6));
        this.painter.setGridColor(model.getColorToken(line,7));
	 }
     if(line.startsWith("BORD")) {
     		// The borders are stored before computeSpan and setZoom, because both read them.
     		this.minX = model.getFloatToken(line,1);
     		this.minY = model.getFloatToken(line,2);
     		this.maxX = model.getFloatToken(line,3);
     		this.maxY = model.getFloatToken(line,4);
            this.scaleFactor = this.computeSpan();
            setZoom(2f); //zoom to fit but 2x
            this.painter.centerOn(minX, minY, maxX, maxY);
            this.painter.setBackgroundColor(model.getColorToken(line,5));
      }
      if(line.startsWith("UNIT")) {
         // Lines are processed in order, so UNIT only affects major tick labels that come after
         // it.
         unitMode = model.getIntToken(line,2);
      }

     if(line.startsWith("MAJC")) { if(ovrl==null) majc = model.getColorToken(line,1); }
     if(line.startsWith("MINC")) { if(ovrl==null) minc = model.getColorToken(line,1); }
     if(line.startsWith("HASH")) { if(ovrl==null) hash = model.getColorToken(line,1); }

      if(line.startsWith("MARK")) {
         this.markPosition = model.getFloatToken(line,1);
 	 	 this.markLimit = model.getFloatToken(line,2);
 	 	 this.fontSize = model.getFloatToken(line,3);
         if(ovrl==null) this.overlayColor = model.getColorToken(line,4);
         // The mark size defaults to the limit; an MRK2 placed before MARK would be overwritten
         // here.
         this.markSize = this.markLimit;
       }

       if(line.startsWith("MRK2")) {
          this.markSize = model.getFloatToken(line,1);
          this.secondMarkFlag = model.getToken(line,2).startsWith("1");
        }

      if(line.startsWith("VT")|line.startsWith("HZ")) {
		   pos_offs = model.getFloatToken(line,1);

		   if(line.startsWith("VT")) cat = Terminal.VERTICAL;
		   if(line.startsWith("HZ")) cat = Terminal.HORIZONTAL;

		   if(line.startsWith("VTMJ")|line.startsWith("HZMJ")) {
			  // hasLabel is true when token 2 starts with "0", and the Terminal receives its
			  // negation.
			  hasLabel = model.getToken(line,2).startsWith("0");
			  if(unitMode==0) {
 	          	 pos_offs = model.getFloatToken(line,1);
 	          // For example, minX -5 and an offset of 2 give "3.0", which is trimmed to "3".
 	          if(cat == Terminal.VERTICAL) lbl = Float.toString( Math.abs(minX) - Math.abs(pos_offs));
 	          else if(pos_offs<0) lbl = Float.toString( Math.abs(minY) - Math.abs(pos_offs));
 	          else lbl = Float.toString( Math.abs(maxY) - Math.abs(pos_offs));
 	          }
 	          else lbl = Float.toString( Math.abs(model.getFloatToken(line,1)));
 	          // Drops a trailing ".0" so whole numbers read as integers, while "2.5" stays
 	          // unchanged.
 	          if(lbl.endsWith(".0")) lbl = lbl.substring(0,lbl.length()-2);
 	         this.addElement(new Terminal(this, cat,Terminal.KIND_NODE,majc,pos_offs,lbl,!hasLabel));
		   }

		   if(line.startsWith("VTMN")|line.startsWith("HZMN")) {
			 this.addElement(new Terminal(this,cat,Terminal.KIND_WIRE,minc,pos_offs));
		   }

		   if(line.startsWith("VTHS")|line.startsWith("HZHS")) {
 	          this.addElement(new Terminal(this,cat,Terminal.KIND_LONG_TICK,hash,pos_offs));
 	       }

 	       if(line.startsWith("VTHM")|line.startsWith("HZHM")) {
  	          this.addElement(new Terminal(this,cat,Terminal.KIND_SHORT_TICK,hash,pos_offs));
  	       }

	   }

   }

   // This runs after all items exist, so each one gets a position and the painter bounds match.
   this.recalcPixels();  // sets the field frame area
   this.applyBounds();   // syncs the painter image bounds
   }

   //----------------------------------------------------------
   private void applyFont( Graphics gr) {

     Font f = new Font("Dialog", Font.BOLD, 12);
     // Scaled to the fontSize read from the MARK line.
     gr.setFont(config.fitFont(gr, f, this.fontSize));
   }

   //---------------------------------------------------------------------------------------------------
   // draw the grid bitmap
   public void paintGrid(Graphics gr) {
	   painter.paint(gr);
    }

   //---------------------------------------------------------------------------------------------------
   public void paintItems(Graphics gr ) {

	  this.applyFont(gr);

	  // draw all the items once per layer
	  if(this.layers==0) {  }
	  else for(int i=0; i<this.layers; i++)
		for(int j=0; j<this.size(); j++)  {
			Terminal t = this.getItem(j);
			t.drawAt(gr, i);
	  }

   }

	/***********************************************************************************************
	 * Paints the grid and then the items.
	 *
	 ***********************************************************************************************/
	public void draw( Graphics gr) {
      this.paintGrid(gr);
      this.paintItems(gr);
      return;
    }

    //---------------------------------------------------------------------------------------------------
    // converts the graphics pane coords into page ones world space changes (needs to be done when size changes)
 	public void recalcPixels() {

 		// Inches become pixels as origin plus rounded inches times scale. For example, originX
 		// 100, xScale 50 and minX -2 give 0.
 		this.pixelSpan = Math.round( this.markPosition * this.config.xScale);
 		this.pixelGap  = Math.round( this.markLimit * this.config.yScale);
 		this.pixelMark = Math.round( this.markSize * this.config.yScale);

 		this.pixelMinX = this.config.originX + Math.round( this.minX * this.config.xScale);
 		this.pixelMaxX = this.config.originX + Math.round( this.maxX * this.config.xScale);
 		this.pixelMinY = this.config.originY + Math.round( this.minY * this.config.yScale);
 		this.pixelMaxY = this.config.originY + Math.round( this.maxY * this.config.yScale);


 		int count = this.size();
 		// Items are repositioned only after the border pixels are updated.
 		for(int i=0; i<count; i++) { this.getItem(i).updatePosition(this.config); }
 	}

 	//---------------------------------------------------------------------------------------------------
 	// positions the grid to fit frame size anf applies a multiplier (percent). Also recalculates the
 	// clipping pixel boundaries
    public void setZoom(float p) {
       // Must follow any change to the border values.
       this.config.fitToBounds(this.minX, this.minY, this.maxX, this.maxY, p); // compute new
       this.recalcPixels();
    }

	//------------------------------------------------
 	// recalculated the grid bounds around the lineitems and centers the pan on them
 	public void fitToItems(float p) {

 		// Starting at the extremes lets the first item set both bounds. With no matching items in
 		// an orientation, those bounds stay at plus or minus Float.MAX_VALUE.
 		float minX = Float.MAX_VALUE;
        float minY = Float.MAX_VALUE;
 	    float maxX = -Float.MAX_VALUE;
 		float maxY = -Float.MAX_VALUE;

 		for(int i=0; i<this.size(); i++) {
 		  Terminal t = this.getItem(i);
 		  float l = t.getFraction();
 	      // Only nodes and wires count, so ticks are ignored. Horizontal items give Y bounds and
 	      // the others give X bounds.
 	      if((t.isKind(Terminal.KIND_NODE) | t.isKind(Terminal.KIND_WIRE)) && t.isHorizontal() ) { if(minY>l) minY = l; if(maxY<l) maxY = l; }
 	      if((t.isKind(Terminal.KIND_NODE) | t.isKind(Terminal.KIND_WIRE)) && !t.isHorizontal() ) { if(minX>l) minX = l; if(maxX<l) maxX = l; }
 	    }

 		this.config.fitToBounds(minX,minY,maxX,maxY, p);
 		// Truncated to int before halving. For example, minX -4 and maxX 2 give a pan of -1, and
 		// minY -1 and maxY 3.7 also give -1.
 		this.config.setPan(
 		    new Float(Math.abs(minX)-Math.abs(maxX)).intValue()/-2,
 		    new Float(Math.abs(minY)-Math.abs(maxY)).intValue()/2
 		  );

 		this.recalcPixels();
 	}


	//*************************************************************************
	// 3d support routines
	//*************************************************************************
	public Object3d[] getObjects3d() {

      Vector v = new Vector();
      Terminal t = null;
      int count = this.size();

      // Shapes are flattened in item order.
      for(int i=0; i<count; i++) {
		t = this.getItem(i);
        Object3d[] os_ = t.getShapes();
		for(int o=0; o<os_.length; o++) v.add(os_[o]);
      }

      Object3d[] os = new Object3d[v.size()];
      v.copyInto(os);
      return os;
	}

	//---------------------------------------------------------------------------------------------------
	public Text3d create3dText( String st, float x, float y, boolean mirror) {

	 // The font is loaded once, lazily. If the file is missing, null is returned and the load is
	 // retried on the next call.
	 if(this.font3d==null) {

	   System.out.println("attempting create 3dFont from:" + config.getFontPath());

       File f = new File(config.getFontPath());
       if(!f.exists()) return null;

	   this.font3d = new Font3d(config.getFontPath());
	 }

	 Text3d t3d = new Text3d(st, font3d, .06,.06, 0.0001,x,y, 0);
	 t3d.setRenderer(r);
	 // The overlay color is copied at creation, so later color changes do not reach existing text.
	 t3d.setColour(this.overlayColor.getRed(), this.overlayColor.getGreen(), this.overlayColor.getBlue());

	 // Mirroring rotates the text 180 degrees about z.
	 if(mirror) t3d.rotateLocal(0, 0, 180);

	 return t3d;
	}

	//---------------------------------------------------------------------------------------------------
	// syncs the painter image bounds with the pixel bounds
	private void applyBounds() {
	  this.painter.setImageTransform(this.pixelMinX, this.pixelMinY, this.pixelMaxX - this.pixelMinX, this.pixelMaxY - this.pixelMinY);
 	}
}
