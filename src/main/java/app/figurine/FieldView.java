package app.figurine;

import app.cast.Annotation;
import app.cast.DrillFile;
import app.cast.Element2;
import app.cast.Floorplan;
import app.cast.Furniture;
import app.cast.ObjectList;
import app.cast.Performer;
import app.cast.Region;
import app.grid.GraphPanel;
import app.grid.GridModel;
import app.grid.GridView;
import app.grid.PlotLayer;
import app.sports.cast.Turn;
import app.sports.model.Point2D2;

import com.sygem.jazz3d3.Camera3d;
import com.sygem.jazz3d3.Light;
import com.sygem.jazz3d3.Object3d;
import com.sygem.jazz3d3.RenderSolid;
import com.sygem.jazz3d3.RenderTextured;
import com.sygem.jazz3d3.RenderTexturedHQ;
import com.sygem.jazz3d3.Texture;
import com.sygem.jazz3d3.TextureLoader;
import com.sygem.jazz3d3.World;
import com.sygem.jazz3d3.primitive.Cube3d;
import com.sygem.jazz3d3.primitive.Quad3d;

import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.Timer;

/**
* A 3D view of the field.  It keeps drag and pan information and
* the switched representations.  The view can be switched between a simple and a full view;
* extra objects are only shown in the full view.
*/

public class FieldView	extends World 
{
	static public final Color groundColour = new Color(48, 171, 0);
	static public final Color neutralColour = new Color(96,96,96);
		
	//constants for the graphics view mode
	static public final int VIEW_SIMPLE = 0;
	static public final int VIEW_FULL = 1;
	
	//graphics navigation mode
	static public final int NAV_NONE = 0;
	static public final int NAV_PAN = 1;
	static public final int NAV_DRAG = 2;
	
	// constants for cardinal graphics directions
	static final int DIR_EAST = 0;
	static final int DIR_NORTH_EAST = 1;
	static final int DIR_NORTH = 2;
	static final int DIR_NORTH_WEST = 3;
	static final int DIR_WEST = 4;
	static final int DIR_SOUTH_WEST = 5;
	static final int DIR_SOUTH = 6;
	static final int DIR_SOUTH_EAST = 7;
	static final int DIR_TOP = 8;
	static final int DIR_UNKNOWN = 9;
	
	//default viewpoint constants
	static final int DEFAULT_DISTANCE = -7;
	static final double DEFAULT_TILT = 58.0;
	static final double DEFAULT_OFFSET_X = 0.0;
	static final double DEFAULT_OFFSET_Y = 0.0;

	//parent frame for this object
	private Frame parentFrame;
	
	/**
	 * These stay at -1 until queueRedraw sets a page, and the timer starts only from there.
	 */
	int pendingIndex = -1, pendingFrame = -1;
		
	// 3D library objects used
	private final Camera3d camera = this.getCamera();	//the view's first person camera

	//lighting objects
	private final Light frontLight = new Light(0.0, 1.0, 1.0);
	private final Light backLight = new Light(0.0, -1.0, 1.0);
	final RenderSolid solidRenderer = new RenderSolid();

	// view parameters
	private final Color backgroundColour = Color.white;	//this is the world background
	
	private final TerminalList sprites = new TerminalList(this);			//list used to locate figurines in the scene, associated with a list of sprite objects
	private final Vector extraObjects = new Vector();	// These are displayed only on the full view
	
 	DrillFile scene;					//the drillfile this view is rendering
 	private Turn overlay = null;			//a list of performers drawn as an overlay in the view
 	private Turn highlight = null;			//a list of performers to be highlit in the view
          
	//view navigation parameters
	private double dragStartX=0.0, dragStartY=0.0;		//click point/drag starting position
	private double dragOffsetX = 0.0, dragOffsetY = 0.0;
	private boolean dragging = false;					//currently dragging
	private double panAngle = 0.0;							//pan angle of view
	private double tiltAngle = 58.0;								//tilt angle of view
	private double distance = -7;								//view distance
	private double offsetX = 0.0, offsetY = 0.0;		//pan position of view
	private int viewMode = 0;							//navigation mode
	boolean infoEnabled = false;						// "show info" option
	
	//data about the current graphical view
	private int lastIndex = 0;							//last page rendered
	private int lastFrame = 0;							//last frame rendered
	
	// objects for rendering supporting graphical elements
	private Quad3d fieldQuad = null;
	private Cube3d groundCube = null;
	private Cube3d homeCube = null;
	private Cube3d visitorCube = null;

	private RenderTextured texturedRenderer = null;
	
	private GridView fontSpec;							//grid view we are using
	private boolean ready = false;						//scene is ready to repaint
	
	public boolean mirrored = false;					//selects the alternative grid origin
	
    public boolean simpleView = true;
	private FigurineSet infoPanel = null;					// animated info panel, possibly disabled
	private String infoPath = null;
	private FigurineCache infoList;					// information on each performer

    
	private boolean busy = false;						// busy rendering frame
	private boolean useStyle = true;
	private boolean useShading = true;
	
	// model parameters -- This is the grid size
	float minX = 0.0f;
	float maxY = 0.0f;
	float maxX = 0.0f;
	float minY = 0.0f;
	float gridScale = 0.0f;

	private Color fieldColour = FieldView.groundColour;
	private Color homeColour = FieldView.neutralColour;
	private Color visitorColour = FieldView.neutralColour;
	
	// 1 when the home / visitor bar is shown
	private int hasHome = 0, hasVisitor = 0;
	
	/**
	 * Fires every 50 ms on the Swing event thread once started, and is stopped only inside
	 * restartTimer. The busy flag keeps a slow renderFrame from being entered again by a later
	 * tick.
	 */
	private final Timer redrawTimer = new Timer(50, new ActionListener()
	{
		public void actionPerformed(ActionEvent ev)
		{
			if(!busy)
			{
				busy = true;
				renderFrame();
				busy = false;
			}
		}
	});
        
    /**
    * Constructor. Sets up the view and configures the modeling system.
    */

    public FieldView(Frame pf, String figPath, DrillFile scene)
    {
    		parentFrame = pf;
      	this.scene = scene;
      	this.infoPath = figPath;
      	this.infoEnabled = FigurineSet.directoryHasDefault(figPath);
      	infoList = new FigurineCache(pf, scene);
      	
      	//setup 3D world with default parameters
        this.setRegCode("J3D-REGISTRATION-CODE");
        this.setAntiAliasing(false);
        this.setBilinear(false);
        this.setDelay(1);
			
       	this.addLight(frontLight);
       	this.addLight(backLight);
       	
	    this.solidRenderer.setDrawingMode(4);
	    		       
        this.resetView();
        frontLight.setColour(255,255,255);
        frontLight.setIntensity(1.0);

        this.setBackground(backgroundColour);

        // Build the field geometry
        this.rebuildGeometry();
        
        // Applies the default tilt after resetView has left it at 0.
        this.setView(0.0,  DEFAULT_TILT, DEFAULT_DISTANCE, DEFAULT_OFFSET_X, DEFAULT_OFFSET_Y);  
	}

    /**
    * Constructor. Sets up the view and configures the modeling system (without info directory)
    */
    public FieldView(Frame pf, DrillFile scene) {
    	this(pf, null, scene);
  	}

    /**
    * Build the field geometry.  The objects that
    * are created are the ground, the field, and the home and visitor bars when enabled.
    */
    private synchronized void rebuildGeometry()
    {
    	// Local stuff declaration
    	float dx = 0.0f, dy = 0.0f;
    	float yShift = 0.0f, zShift = 0.0f;
    	double scaleX = 0.0, scaleY = 0.0;
    	
        // Width and height assume the border straddles the origin. For example minX -50, maxX 50,
        // maxY 25, minY -25 gives dx 100, dy 50, zShift 25 and gridScale 50. With an all-zero
        // border, as at construction, dx and dy are 0 and the divisions below give NaN.
        dx = Math.abs(minX) + Math.abs(maxX);
        dy = Math.abs(maxY) + Math.abs(minY);
        zShift = dy/2f;
        scaleX = dx/3.0f;
        scaleY = dy/3.0f;
        if(dx > dy){
        	gridScale = dx/2.0f;
        } else {
        	gridScale = dy/2.0f;
        }
        if(Math.abs(maxY) == Math.abs(minY)){
        	yShift = 0.0f;
        } else if(Math.abs(maxY) > Math.abs(minY)){
        	// This shifts the field when the border is lopsided. For example maxY 30, minY -10
        	// gives dy 40, zShift 20 and yShift = -(-10/30/20), about 0.0167.
        	yShift = -(minY/maxY/zShift);
        } else {
        	yShift = (maxY/minY/zShift);
        }
        //Generate ground cube
        if(groundCube != null) this.deleteObject(groundCube.getID());
        groundCube = new Cube3d(0.0, 0.0 , 0.13);
        groundCube.setName("ground");
        // dx/scaleX and dy/scaleY are always 3 for a non-empty border, so the ground cube keeps
        // one size whatever the field extent.
        groundCube.scaleObject(dx/scaleX, dy/scaleY,0.2);
        groundCube.setColour(groundColour.getRed(), groundColour.getGreen(), groundColour.getBlue());
        this.addObject(groundCube);     
		RenderSolid newRenderer = new RenderSolid();
        groundCube.setRenderer(newRenderer);

        // The old bar is removed before the hasVisitor test, so a STND line that turns the bar off
        // makes it disappear on the next rebuild.
        if(visitorCube != null) this.deleteObject(visitorCube.getID());
        if(hasVisitor == 1){
       		// Create visitor cube		
       		visitorCube = new Cube3d(0.0, 1.1 ,0.01);
       		visitorCube.setName("visitor");
       		visitorCube.scaleObject(dx*0.75/scaleX, dy*0.06/scaleY, dy*0.18/scaleY);
       		visitorCube.rotateLocal(-65.0,0.0,0.0);
       		visitorCube.setColour(this.visitorColour.getRed(), this.visitorColour.getGreen(), this.visitorColour.getBlue());
       		this.addObject(visitorCube);     	
       		newRenderer = new RenderSolid();
       		visitorCube.setRenderer(newRenderer);
        }
        
    	if(homeCube != null) this.deleteObject(homeCube.getID());
    	if(hasHome == 1){
       		// Create home cube
       		homeCube = new Cube3d(0.0, -1.1,0.01);
       		homeCube.setName("home");
       		homeCube.scaleObject(dx*0.75/scaleX, dy*0.06/scaleY, dy*0.18/scaleY);
       		homeCube.rotateLocal(65.0,0.0,0.0);
       		homeCube.setColour(this.homeColour.getRed(), this.homeColour.getGreen(), this.homeColour.getBlue());
       		this.addObject(homeCube);
       		newRenderer = new RenderSolid();
       		homeCube.setRenderer(newRenderer);
        }
    	//Create the field quad
    	if(fieldQuad != null) this.deleteObject(fieldQuad.getID());
    	fieldQuad = new Quad3d(0.0, 0.0f + yShift ,0.007 );	
    	// The longer side always scales to 2. For the 100 by 50 border the quad is 2 by 1.
    	fieldQuad.scaleObject(dx/gridScale, dy/gridScale, 0.0);
    	fieldQuad.setName("field");
    	fieldQuad.setColour(255,0,0);
    	this.addObject(fieldQuad);
        newRenderer = new RenderSolid();
        fieldQuad.setRenderer(newRenderer);
    }

    /** Load a field grid model from a DrillFile into a frame.
    * This plots the yard lines and other markings onto a grid to use as a background image.
    * The size of the grid is read from the border line.
    * @param drill the drillfile to read from
    */
    private GridModel buildMapLines(DrillFile drill)
    {
    	// Returns null when there is no drill file or it has no grid; buildGridPanel passes that
    	// result straight to loadData.
    	if(drill == null) return null;
    	GridModel model = drill.getGrid();
    	if(model == null) return null;
    	
    	int i, iLen;
    	String line;
    	
    	Color c = groundColour;
		
		boolean overlayColorSet = false;
    	GridModel newModel = new GridModel();	//empty grid to put the new lines into
    	
    	//copy lines into new model, adjusting for various settings
    	for(i=0, iLen=model.size(); i<iLen; ++i)
    	{   		
    		line = model.getLine(i);

    		if(line.startsWith("PSPC"))	{		//field color
    			c = GridModel.getColorToken(line, 1);
    			fieldColour = c;
    			// fieldQuad and groundCube must already exist here; the constructor builds them
    			// before any grid is loaded.
    			fieldQuad.setColour(c.getRed(), c.getGreen(), c.getBlue());
    			groundCube.setColour(c.getRed(), c.getGreen(), c.getBlue());
    		}

    		if(line.startsWith("PSPL")) {		//page line
				Color lineColour = GridModel.getColorToken(line, 1);
				// Each PSPL line adds its own OVRL line.
				newModel.addElement("OVRL " + lineColour.getRed() + " " + lineColour.getGreen() + " " + lineColour.getBlue());
				overlayColorSet = true;
			}
			
    		if(line.startsWith("STND")) {		//home and visitor bars
    			// These values, and the border read below, change the geometry only on the next
    			// rebuildGeometry, which setFieldImage and setFieldImagePath perform.
    			hasHome = GridModel.getIntToken(line, 1);
				homeColour = GridModel.getColorToken(line, 2);
				hasVisitor = GridModel.getIntToken(line, 5);
				visitorColour = GridModel.getColorToken(line, 6);
    		}
    	}
    	
    	// Without a PSPL line the overlay colour follows the field colour. Only the exact colour
    	// (240,240,240) gets black lines; every other colour, including the default groundColour,
    	// gets white.
    	if(!overlayColorSet){
    		if(c.equals(new Color(240,240,240))){
    			newModel.addElement("OVRL 0 0 0"); 
    		} else {
    			newModel.addElement("OVRL 255 255 255");
    		}
    	}
    	
    	for(i=0, iLen=model.size(); i<iLen; ++i)
    	{	
    		line = model.getLine(i);
    		boolean ignore = false;				//true if this line is to be ignored
    		
    		// Lines of these two kinds are dropped from the copy.
    		if(line.startsWith("VTMN")) ignore = true;
    		if(line.startsWith("HZMN")) ignore = true;
    		if(line.startsWith("GRID")) 	{		//grid color
    			// Every GRID line is replaced by this one fixed line, whatever it held.
    			line = "GRID 0 0 0 0 1 1 255 255 255";
    		}
    		
    		if(line.startsWith("BORD"))	{		//border color
    			minX = GridModel.getFloatToken(line, 1);
    			maxY = GridModel.getFloatToken(line, 2);
    			maxX = GridModel.getFloatToken(line, 3);
    			minY = GridModel.getFloatToken(line, 4);
    			
    			// The border coordinates are kept, but the colour tokens are replaced with the
    			// field colour.
    			line = "BORD " + Float.toString(minX) + " " + Float.toString(maxY) + " " + Float.toString(maxX) + " " + 
    				Float.toString(minY) + " " + Integer.toString(c.getRed()) + " " + Integer.toString(c.getGreen()) + " " + Integer.toString(c.getBlue());												
    		}
    		
    		if(!ignore){
    			newModel.addElement(line);
    		} 
    	}
    	return newModel;

    }
    
    public synchronized void setFieldImage(Image field){
    	
    	// Rebuilding replaces fieldQuad with a solid-rendered one, so the texture has to be
    	// attached afterwards.
    	rebuildGeometry();
        //Texture the field quad
       	if(field != null){
       		texturedRenderer = new RenderTextured();
       		texturedRenderer.setDrawingMode(3);
       		fieldQuad.setRenderer(texturedRenderer);
       		Texture bitmap = TextureLoader.loadImage(field, 1024);
       		if(bitmap != null){
       			texturedRenderer.setTexture(bitmap);
       		}
       	}
       	this.setFieldColour(this.fieldColour);
		prepNewObjects();
       	// Until this is set, paint draws nothing.
       	ready = true;

    }
    
    public synchronized void setFieldImagePath(String path){

    	rebuildGeometry();
        //Texture the field quad
    	texturedRenderer = new RenderTextured();
   		texturedRenderer.setDrawingMode(3);
   		fieldQuad.setRenderer(texturedRenderer);

   		// If loading fails, the quad keeps the textured renderer without a texture. Unlike
   		// setFieldImage, this method does not reapply the field colour.
   		Texture bitmap = TextureLoader.loadImage(path,1024);
       	if(bitmap != null){
       		texturedRenderer.setTexture(bitmap);
       	}
				
		prepNewObjects();
       
       	ready = true;
    }
    
    public void setFieldColour(Color c){
       	fieldQuad.setColour(c.getRed(), c.getGreen(), c.getBlue());
       	groundCube.setColour(c.getRed(), c.getGreen(), c.getBlue());
    }

    @Override
    public void setBackground(Color c){
    	this.setBackgroundColour(c.getRed(), c.getGreen(), c.getBlue());
    }

    
    /**
     * setExtraObjects
     * Set the extra 3D objects onscreen in one particular view.  This is mostly for yard lines, etc.
     * @param objects layer holding the 3D objects to add to the view
     */
	public void setExtraObjects(PlotLayer objects)
	{
		int i, iLen;

		// remove previous extras from the world (and vector)
		for(i=0; i<extraObjects.size(); ++i)
		{
			// Old extras are taken out of the world first, so each call replaces them rather than
			// adding to them. objects must be non-null.
			deleteObject(((Object3d)extraObjects.elementAt(i)).getID());
		}
		
		extraObjects.removeAllElements();
		
		// add new objects to the world and remember them
		Object3d[] newObjects = objects.getObjects3d();
		
		for(i=0,iLen=newObjects.length; i<iLen; ++i)
		{		
			extraObjects.add(newObjects[i]);
			addObject(newObjects[i]);
		} 			
		prepNewObjects(); 
	}
	

    public GraphPanel buildGridPanel(GridView fontSpec, int uiScale, int margin)
    {
    	this.fontSpec = new GridView(fontSpec);
    	System.out.println("pathTo3DFont in perspectiveGridMetrics:" + this.fontSpec.getFontPath());
    	this.fontSpec.setSize(margin, uiScale);
	    GraphPanel plotPanel = new GraphPanel(this.fontSpec);
		plotPanel.setBounds(0, 0, margin, uiScale);
      	plotPanel.loadData(buildMapLines(scene));
      	
      	// In the mirrored case setExtraObjects is not called, so extras from an earlier call stay
      	// in the world.
      	if(mirrored)
      	{	// use the alternative grid origin
      		plotPanel.plot.setOrigin(1,0);
      	}
      	else
      	{	// use the default grid origin and set extra objects
      		plotPanel.plot.setOrigin(0,0);
      		this.setExtraObjects(plotPanel.plot);
      	}
      	
      	//set the size of the future figurines
      	TerminalObject3d.SCALE = 100.0 / this.fontSpec.getGridSpan();
      	
      	ensureInfoPanel();			//make sure the info panel is ready

      	return plotPanel;
    }

    /** Create the info panel if it wasn't previously created by buildGridPanel()
    */
    public void ensureInfoPanel()
    {
		// The panel is created at most once, so it is registered as a scene listener only once.
		if(infoEnabled && infoPanel == null)
		{
			// set up the information panel
			infoPanel = new FigurineSet(parentFrame, infoPath, scene);
			if(scene != null) scene.addListener(infoPanel);
		}
    }
        
    public void refreshInfo(boolean reset)
    {
    	infoList.clear();
    	if(infoPanel != null) infoPanel.reloadAll(reset);
    	if(scene != null) scene.createRenderer(infoList);
    	refreshViews();
    }
    
    public FigurineCache getInfoList()
    {
    	return infoList;
    }
    
    /**
    * Return the information panel which is currently responsible for drawing sprites in this view.
    */
    public FigurineSet getActiveInfoPanel()
    {
    	//if the global view has not yet loaded the set, do it here
    	if(infoPanel != null && !infoPanel.isAllLoaded()) infoPanel.start();
    	
    	// If there is no drillfile, we return the global infoPanel (possibly null)
    	if(scene == null) return infoPanel;       	
    	FigurineSet active = scene.getRenderer();
    	// If the drill file has its own set, start it.
    	// If not, use the global one.
    	
    	if(active != null) active.start();
    	
		// The drill file's own set takes precedence over the global panel.
		return active == null ? infoPanel : active;
    }
    
	/** set the direction of the sprite figurines
	* @param dir -- direction to change to
	*/
    private void setSpriteDirection(int dir)
    {
		sprites.setState(dir);
    }
    
    /**
    * Set a new simple-full mode.
    */
    
    public void setSimpleView(int n){
    	if(n == VIEW_SIMPLE && simpleView == true) return;
    	if(n == VIEW_FULL && simpleView == false) return;
    	// Any value other than VIEW_SIMPLE selects the full view.
    	simpleView = (n == VIEW_SIMPLE);	       	
    	// Sprites are rebuilt because the simple view uses pyramids and the full view uses
    	// textured figurines.
    	refreshViews();					//re-render the sprites
    }

    /**
    * set shading (color modulation) of performers; must be set before load
    */
    
    public void setShading(boolean flag)
    {
    	useShading = flag;
    }
    
    /** Reset the view to default parameters.
    */
    public void resetView(){
    	// This resets tilt to 0, not DEFAULT_TILT, so resetDrag also ends with tilt 0.
    	setView(0.0,0.0,DEFAULT_DISTANCE,0.0,0.0);
    }
	
    /**
    * Return the current state information of the camera.
    */
    
    public double[] getViewState()
    {
    	double[] state = null;		
        state = new double[5];
        state[0] = panAngle;
        state[1] = tiltAngle;
        state[2] = distance;
        state[3] = offsetX;
        state[4] = offsetY;
        return state;
    }

    /**
    * Set a new viewpoint state.
    * @param state a vector containing the view state information in correct order
    */
    
    public void setViewState(double state[]){
    	// Expects at least five entries, in getViewState's order: pan, tilt, distance, x, y.
    	setView(state[0],state[1],state[2],state[3],state[4]);
    }
    
    /** Set a new view position, keeping all other settings. Pans and zooms, does not alter rotation.
    */
    public void panTo(double x, double y){
        setCameraPosition(distance, x, y); 
    }
  
    /** Set a new view position, keeping all other settings.
      */
     public void setCameraPosition(double zoom, double x,  double y){
    	 // The camera sits at (x, y, zoom) and looks at (x, y, 0), so zoom is a z coordinate; the
    	 // default is -7.
    	 camera.setPosition(x, y, zoom); 
   	     camera.pointAt(x,y,0.0);

      	 distance = zoom;
      	 offsetY = y;
      	 offsetX = x;
      }

    /** Set the view.
    * @param pa camera pan angle
    * @param ta camera tilt angle
    * @param zoom camera zoom level
    * @param x camera view center X coordinate
    * @param y camera view center Y coordinate
    */
          
    public void setView(double pa,double ta, double zoom, double x,  double y){
        // Tilt is clamped to 0..90, so the negative tilt dragTo produces for a downward drag ends
        // at 0.
        if(ta > 90) ta =90;
        if(ta < 0) ta = 0;
        
      	setCameraPosition(zoom, x,  y);	
      	
    	camera.rotateLocal(ta,0.0,pa,0.0,0.0,0.0);

      	panAngle = pa;
      	tiltAngle = ta;
      	distance = zoom;
      	offsetX = x;
      	offsetY = y;
      	
    	// Sprite facing matters only for textured figurines, which exist only when info is enabled
    	// and the full view is selected.
    	if(!infoEnabled | simpleView) return;
      	// change figure direction if applicable
     	double offsetPa = pa%360.0;
       	if (ta < 15.0) this.setSpriteDirection(DIR_TOP);
       	else if (offsetPa > -22.5 && offsetPa < 22.5) this.setSpriteDirection(DIR_EAST);
       	else if (offsetPa > 22.5 && offsetPa < 67.5) this.setSpriteDirection(DIR_NORTH_EAST);
       	else if (offsetPa > 67.5 && offsetPa < 112.5) this.setSpriteDirection(DIR_NORTH);
       	else if (offsetPa > 112.5 && offsetPa < 157.5) this.setSpriteDirection(DIR_NORTH_WEST);
       	else if (offsetPa > 157.5 && offsetPa < 202.5) this.setSpriteDirection(DIR_WEST);
       	else if (offsetPa > 202.5 && offsetPa < 247.5) this.setSpriteDirection(DIR_SOUTH_WEST);
       	else if (offsetPa > 247.5 && offsetPa < 292.5) this.setSpriteDirection(DIR_SOUTH);
       	else if (offsetPa > 292.5 && offsetPa < 337.5) this.setSpriteDirection(DIR_SOUTH_EAST);       	
        else if (offsetPa > 337.5 && offsetPa < 360.0) this.setSpriteDirection(DIR_EAST);
        else if (offsetPa < -22.5 && offsetPa > -67.5) this.setSpriteDirection(DIR_SOUTH_EAST);   	
       	else if (offsetPa < -67.5 && offsetPa > -112.5) this.setSpriteDirection(DIR_SOUTH);
       	else if (offsetPa < -112.5 && offsetPa > -157.5) this.setSpriteDirection(DIR_SOUTH_WEST);
       	else if (offsetPa < -157.5 && offsetPa > -202.5) this.setSpriteDirection(DIR_WEST);
       	else if (offsetPa < -202.5 && offsetPa > -247.5) this.setSpriteDirection(DIR_NORTH_WEST);
       	else if (offsetPa < -247.5 && offsetPa > -292.5) this.setSpriteDirection(DIR_NORTH);
       	else if (offsetPa < -292.5 && offsetPa > -337.5) this.setSpriteDirection(DIR_NORTH_EAST);
        else if (offsetPa < -337.5 && offsetPa > -360.0) this.setSpriteDirection(DIR_EAST);
    }
    
    /** Move the view Y position relative to its current position.
    */
    public void moveY(double deltaY){
    	setView(panAngle,tiltAngle,distance,offsetX,offsetY+deltaY);
    	redraw();
    }
    
    /** Move the view position relative to its current position.
    */
    public void moveBy(double deltaX, double deltaY){
      	setView(panAngle,tiltAngle,distance,offsetX+deltaX,offsetY+deltaY);
      	redraw();
    }
    
    /** Adjust the view zoom level.
    */
    public void zoomBy(double amount){
    	setView(panAngle,tiltAngle,distance+amount,offsetX,offsetY);
    	redraw();
    }

    /**
    * Empirical view panning routine; only active in drag navigation mode.
    * @param deltaX horizontal motion 
    * @param deltaY vertical motion 
    */
    public void dragBy(double deltaX, double deltaY)
    {
    	// Sets the view centre to the negated arguments rather than moving by them; renderFrame
    	// uses this to follow a performer.
    	if(viewMode == NAV_DRAG)
    		setView(panAngle, tiltAngle, distance, -deltaX, -deltaY);
    }
    
    /** Choose the navigation mode.
    * @param mode a navigation mode constant (NAV_NONE, NAV_PAN or NAV_DRAG)
    */
    public void setViewMode(int mode)
    {
    	viewMode = mode;
    }
    
    /**
    * Indicates whether the view is a following view or not.
    */
    public boolean isFollowing()
    {
    	// NAV_PAN counts as following too.
    	return (viewMode != NAV_NONE);
    }
    
    /** Reset the drag to its default point. */
    public void resetDrag(){
        dragOffsetX = 0.0;
        dragOffsetY = 0.0;
        resetView();
        redraw();
    }
    
    /** Start dragging the view from a click point.
    * @param x X screen coordinate
    * @param y Y screen coordinate
    */
    public boolean startDrag(int x, int y){
    	// Adding the offset left by the last endDrag makes a new drag continue from where the
    	// previous one stopped, instead of jumping back.
    	dragStartX = (x + dragOffsetX);
    	dragStartY = (y + dragOffsetY);
    	dragging = true;
    	return true;
    }

    /** Finish dragging the view at a new click point.
    * @param x X screen coordinate
    * @param y Y screen coordinate
    */
    public boolean endDrag(int x,int y){  	
    	dragging = false;
    	
    	// For example, starting at x 100 with no offset and releasing at 400 leaves an offset of
    	// -300. The next press at 100 then gives dragStartX -200.
    	dragOffsetX = (dragStartX - x);
       	dragOffsetY = (dragStartY - y);

       	redraw();
    	return true;
    }
    
    /** Drag the view to the new (x,y) point.
    * @param x X screen coordinate
    * @param y Y screen coordinate
    */
    public boolean dragTo(int x, int y){
       	double angleFactor = 120.0;
   		if(dragging){
      		// Angles are measured from the drag start, not added to panAngle. A 300-pixel move
      		// across a 600-pixel-wide view pans 60 degrees.
      		setView(((double)(x - dragStartX)/this.getWidth())*angleFactor,-((double)(y - dragStartY)/this.getHeight())*angleFactor, distance,offsetX,offsetY);
      		this.redraw();   			
      	}
    	return true;
    }
    
    /**
    * Refresh all 3D sprites and views.
    */
    public void refreshViews(){
    	refreshSprites();
    	requestRedraw();
    	repaint();
    }

    /**
    * Clear all sprites.  They are recreated on the next rendered frame.
    */
    public void refreshSprites(){
    	sprites.removeAllPins();
    }
    
    /**
    * Lines up all the sprites again.
    */
    public void resetSprites(){
    	sprites.sort();
    }
    /**
    * Repaints the field window.
    * @param g graphics context
    */
    @Override
    public void paint(Graphics g)
    {
    	if(ready) redraw();
    }
    
    /**
    * Requests that the viewer render again (using the last page and frame rendered)
    */
    
    public void requestRedraw() {
    	if(!isVisible()) return;

    	int lastOne = lastIndex;
    	int lastFrame = this.lastFrame;
    	
    	// Setting both to -1 makes renderFrame's "already rendered" check fail, so the saved page
    	// and frame queued below are drawn again.
    	lastIndex = -1;
    	this.lastFrame = -1;
    	
    	queueRedraw(lastOne, lastFrame);
    }
    
    /**
    * Sets the page to be rendered from the drill file
    * @param index index of page to render
    * @param frame specific frame to render
    */
    public void queueRedraw(int index, int frame)
    {
    	// The | operator evaluates every operand, so scene.pageCount() runs even for a negative
    	// index, and scene must be non-null.
    	if(index < 0 | !isVisible() | index >= scene.pageCount()) return;
    	pendingIndex = index;
    	pendingFrame = frame;
    	if(!redrawTimer.isRunning()) redrawTimer.start();
    }
    
    /** Put the clock back at 0 on the redraw timer. */
    
    public void restartTimer() {
    	redrawTimer.stop();
    	redrawTimer.start();
    }
    
    /**
    * Render the pending page and frame, unless it is the one already rendered.
    */
    
    private void renderFrame()
    {
    	// Idle ticks end here. Nothing is drawn until queueRedraw or requestRedraw changes the
    	// pending page or frame.
    	if(pendingIndex == lastIndex && pendingFrame == lastFrame) return;
    	
    	Floorplan page = scene.getPage(pendingIndex); // get the pending page
    	
    	if(page == null) return;
    	
    	lastIndex = pendingIndex;			//memory of last frame and index rendered
    	lastFrame = pendingFrame;
    	
    	// fontSpec is assigned only in buildGridPanel, so that method has to run before the first
    	// queued redraw.
    	float drill3DConvert = fontSpec.borderScale;
    	float centerX = 0;
		float centerY = 0;
    	Image pic;
	
		// Mark and sweep: every sprite is marked unused here, the loops below mark the ones they
		// touch, and flushSprites at the end removes the rest.
		prepareCanvas();
		clearSpriteFlags();
		resetSprites();
				
    	//draw all properties
    	ObjectList props = page.getObjects();
    	if(props != null)
    	{
			Element2 zaphod;
			Furniture miniColm;
			Region miniDbl;
    		int i, iLen;
    		for(i=0, iLen=props.size(); i<iLen; ++i)
    		{
    			zaphod = props.getItem(i);
    			if(zaphod != null)
    			{
    				// Flag 4 marks a Furniture column and flag 8 a Region. Props with other flags
    				// are not drawn.
    				if(zaphod.getFlags() == 4){ //columns
						miniColm = (Furniture)zaphod;
						
						short miniColmShort = miniColm.getTypeId();
						Point2D2 miniColmLoc = miniColm.getCenter(page);
						double miniColmAngle = miniColm.angle;
						double x = (double)(miniColmLoc.x/drill3DConvert) - centerX;
						double y = (double)(miniColmLoc.y/drill3DConvert) + centerY;
						// Negative z points toward the camera, so the column's centre is lifted
						// half its height off the field.
						double z = -((double)miniColm.height/2.0)/(double)drill3DConvert;
						Point2D2 miniColmSize= miniColm.getSize2();
						double sx = (double)(miniColmSize.x/drill3DConvert);
						double sy = (double)(miniColmSize.y/drill3DConvert);
						double sz = (double)(miniColm.height/drill3DConvert);
						pic = miniColm.getImage();
	
						// The first time a type id is seen, its textured cube is created. Later
						// frames only move that object.
						Object3d blah = getSpriteObject(miniColmShort);
						if(blah == null){
							this.addImageObject(miniColmShort, pic, x, y, z, sx, sy, sz, miniColmAngle);
						} else {
							Figurine thisFig = addSpriteAt(miniColmShort, x, y);
							if(thisFig != null) thisFig.setVisible(true); //Set the visibility
						}
    				}
 
    				if(zaphod.getFlags() == 8){
						
						miniDbl = (Region)zaphod;
						short miniDblShort = miniDbl.getTypeId();
						Point2D2 miniDblLoc = miniDbl.getCenter(page);
						 double x = (double)(miniDblLoc.x/drill3DConvert) - centerX;
						 double y = (double)(miniDblLoc.y/drill3DConvert) - centerY;
						 // Smaller z is nearer the camera, so regions at 0.006 draw over the field
						 // quad at 0.007.
						 double z = 0.006;
 
						Point2D2 miniDblSize = miniDbl.getSize3();
						 double sx = (double)(miniDblSize.x/drill3DConvert);
						 double sy = (double)(miniDblSize.y/drill3DConvert);
						 double sz = 0;
						 pic = miniDbl.getImage();
						
						Object3d blah2 = getSpriteObject(miniDblShort);
						if(blah2 == null){
							this.addImageObject(miniDblShort, pic, x, y, z, sx, sy, sz,0.0);
						} else {
							Figurine thisFig = addSpriteAt(miniDblShort, x, y);
							if(thisFig != null) thisFig.setVisible(true); //Set the visibility
						}
 					}
    			}
   		}
    	}
    	//draw all performers
    	int i, iLen;
    	short id;		
    	Performer performer;
 		int thisAngle;
		Color spriteColour = Color.black;
		char symbolCharacter = ' ';

    	for(i=0, iLen=page.size(); i<iLen; ++i)
    	{
    		performer = page.getItem(i);		
    		if(!performer.isActive()) continue;
    	
    		Point2D2 p = performer.getPositionAt(lastFrame);
    		double x = (double)(p.x/drill3DConvert) - centerX;		
    		// Performer y is flipped here. Prop y is flipped inside addImageObject and addSpriteAt
    		// instead.
    		double y = -(double)(p.y/drill3DConvert) - centerY;
    	   	// With shading on, every performer already gets its highlight colour, so the highlight
    	   	// list below changes anything only when shading is off.
    	   	if(useShading){
    	   		spriteColour = performer.resolveHighlightColor(scene, lastFrame);
    	   	} else {
    	   		spriteColour = performer.resolveColor(scene);
    	   	}
    	   	
    	   	thisAngle = quantizeDirection(performer.getOrientation());
    	   	
    		symbolCharacter = performer.symbol;
    		
    		id = performer.getPerformerId();
			if(highlight != null) {
				if(highlight.findByKeyFast(id) != null) spriteColour = performer.resolveHighlightColor(scene, lastFrame);
			}
			if(this.getSprite(id) == null){
				this.addSprite(id, symbolCharacter, x, y, spriteColour, thisAngle);
			} else {
					this.updateSprite(id, symbolCharacter, x, y, spriteColour, thisAngle);
			}
			// viewMode 2 is NAV_DRAG, the only mode in which dragBy moves the view.
			if(id == scene.getSelectedPage() && viewMode == 2){			//follow the selected performer
				this.dragBy(x, y);
			}
    	}
    	
    	if(overlay != null)
    	{
    		for(i=0, iLen=overlay.size(); i<iLen; ++i)
    		{
    			performer = overlay.getItem(i);		
    			if(!performer.isActive()) continue;
   	
    			Point2D2 p = performer.getPositionAt(lastFrame);
    			double x = (double)(p.x/drill3DConvert) - centerX;		
    			double y = -(double)(p.y/drill3DConvert) - centerY;
    			Color color = performer.resolveColor(scene);
    			int angle = quantizeDirection(performer.getOrientation());
    	   		symbolCharacter = performer.symbol;
    			id = performer.getPerformerId();
    	   		// Overlay members without an id get -i as their key so they do not share one
    	   		// sprite. The first one (i = 0) still keys as 0. Non-positive keys are drawn
    	   		// yellow.
    	   		if(id == 0) id = (short)-i;
    	   		if(id <= 0) color = Color.yellow;
    	   		if(getSprite(id) == null)
    				this.addSprite(id, symbolCharacter, x, y, color, angle);
    	   		else
    	   			this.updateSprite(id, symbolCharacter, x, y, color, angle);
    		}   		
    	}
    	
    	if(scene.getSelectedPage() == -1 && isFollowing()) sprites.hideCursor();		//hide the cursor when nothing is selected

    	flushSprites();			//remove all sprites that were not touched by the loops above
    	prepNewObjects();		//Give us some new shiny objects to render
    	generateImage();		//generate the image
    	drawImage();			//Do the actual drawing of the image
		finishCanvas();
    }
    
    private int quantizeDirection(int angle)
    {
    	//angle jumps between directions by 32
    	if(angle <= 16 && angle >= -16) return DIR_EAST;
    	if(angle <= -16 && angle >= -48) return DIR_NORTH_EAST;
    	if(angle <= -48 && angle >= -80) return DIR_NORTH;
    	if(angle <= -80 && angle >= -112) return DIR_NORTH_WEST;
    	if(angle <= -112 || angle >= 112) return DIR_WEST;
    	if(angle <= 112 && angle >= 80) return DIR_SOUTH_WEST;
    	if(angle <= 80 && angle >= 48) return DIR_SOUTH;
    	if(angle <= 48 && angle >= 16) return DIR_SOUTH_EAST;
    	else return DIR_EAST;
    }

    public int getLastIndex()
    {
    	return lastIndex;
    }
    
    public int getLastFrame()
    {
    	return lastFrame;
    }
    
	/**
    * Add a performer sprite to the scene at defined coordinates.<br>
    * Sprite cast names are set on creation here<br>
    * @param id performer id associated with this sprite.
    */
    
   	public void addSprite(short id, char symbolcharacter, double x, double y, Color spriteColour, int angle)
    {
   		if(id == scene.getSelectedPage() && viewMode != NAV_NONE){
   			sprites.showCursor(x, y);
   		}
   		TerminalObject3d sprite = null;
   		// In simple view, or with no info directory, the sprite is a plain pyramid. Otherwise it
   		// is a textured figurine labelled with the cast member's comment, which may be null.
   		if(!infoEnabled | simpleView){
   			sprite = TerminalObject3d.createPyramid(this, x, y, spriteColour);
   		} else {
	       	Annotation a = scene.getCastList().findMember(id);   		
   			String who = null;
   			if(a != null){
   				who = a.getComment();
   			}
   			sprite = TerminalObject3d.createTextured(this, who, symbolcharacter, x,y);
 			
   			if(useStyle){
   				sprite.setTextureAndRotation(angle, sprites.getState());   				
   			}
   		}
   		sprites.addPin(id, sprite);
    }

   	public void addSpriteDefault(short id, char symbolcharacter, double x, double y, Color spriteColour){
   		addSprite(id, symbolcharacter, x, y, spriteColour, DIR_EAST);
   	}
   	
    /**
    * Update a performer sprite.
    * If no sprite is associated with this ID, does nothing.
    * @param id The performer id associated with the sprite.
    */
    
    public void updateSprite(short id, char symbolcharacter, double x, double y, Color spriteColour, int angle)
    {
     	Figurine h = sprites.findByKey(id);
		if(h == null) return;
     	if(h.type == Figurine.TYPE_SPRITE) h.sprite.setCharacter(symbolcharacter);
    	h.setColour(spriteColour);
    	h.setPosition(x,y);
    	h.setVisible(true);
    	if(useStyle) h.sprite.setTextureIndex(angle);
       	if(id == scene.getSelectedPage() && viewMode != NAV_NONE){
       		sprites.moveCursor(x, y);
       	}
    }
    
    public void updateSpriteDefault(short id, char symbolcharacter, double x, double y, Color c){
    	updateSprite(id, symbolcharacter, x, y, c, DIR_EAST);
    }

    /**
    * Clear the visibility flag on all sprites<br>
    */
    
    public void clearSpriteFlags()
    {
    	sprites.setAllEnabled(false);
    }
   
    /**
    * Associates an image (not a figurine) with a spot in the figurine table.<br>
    * This is used for rendering columns and other props.<br>
    * @param id figurine id
    * @param img image of figurine
    */
   
	public void addImageObject(short id, Image img, double x, double y, double z, double sx, double sy, double sz, double angle){
   		// y is negated here, matching the flip applied to performers.
   		Cube3d fig = new Cube3d(x, -y, z);

   		fig.scaleObject(sx, sy, sz);
   	    // angle is in radians and is converted to degrees; for example π/2 becomes 90.
   	    fig.rotateLocal(0.0, 0.0, (angle/Math.PI)*180.0);
   	    if(img != null){
   	    	RenderTexturedHQ newRenderer = new RenderTexturedHQ();

   	    	newRenderer.setDrawingMode(3);
   	    	fig.setRenderer(newRenderer);

   	    	Texture bitmap = TextureLoader.loadImage(img, 1024);
   	    	if(bitmap != null){
   	    		// Pixels of this colour become transparent in the prop texture.
   	    		bitmap.setTransparentColour(255,204,255);
   	    		newRenderer.setTexture(bitmap);
   	    	} else {
   	    		System.out.println("NO TEXTURE MADE");
   	    	}
   	    }
   	    
   	    sprites.addObject(id, fig);
	}

	/** 
	* Moves the figurine with the given key to a new location.
	*/
	
	public Figurine addSpriteAt(short id, double x, double y){
    	return sprites.moveByIdWithOffset(id, x, -y);
	}
	
	/** Remove the static objects from the sprite table.
	*/
	public void resetSpriteTable()
	{
    	sprites.removeOfType();
	}
	
   /**
  * Return the 3D object of the figurine with the given id, or null<br>
  */
	
  public Object3d getSpriteObject(short id)
  {
    Figurine figure = sprites.getById(id);
    return figure == null ? null : figure.getObject();
  }

  
  /** Get a performer sprite from the scene.
  * @param id performer id associated with sprite to retrieve
  * @return the performer sprite
  */
  public Figurine getSprite(short id){
    return sprites.findByKey(id);
  }

  
  /**
  * Removes all disabled sprites from the scene.
  */
  public void flushSprites(){
    sprites.removeInactive();
  }
  
  /** Set an overlay list to be drawn on this view
  * @param list overlay
  */
  public void setOverlay(Turn list)
  {
  	// This is an identity check only. Passing the same list again after editing it requests no
  	// redraw.
  	if(overlay == list) return;
  	overlay = list;
  	requestRedraw();
  }
  
  public void setHighlight(Turn list)
  {
	  if(list == null) highlight = null;
	  else highlight = new Turn(list);
	  requestRedraw();
  }
        
}
