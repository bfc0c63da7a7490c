package app.grid;

import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JPanel;

/***************************************************************************************************************
 * Makes a panel that renders the grid plot into an offscreen buffer.
 ****************************************************************************************************************/
public class GraphPanel  extends JPanel{

	  public GridView data = null; // grid configuration

	  public PlotLayer plot = null;

	  public java.awt.Image buffer = null;
	  public java.awt.Graphics bufferGraphics = null;

	  private Image loadedImage = null;
	  private boolean dirty = true;
	  private int unit = 0;

	  //
	  // constructor - no grid configuration
	  //
	  public GraphPanel () {  super();
		  try { init(); } catch(Exception e) { e.printStackTrace(); }
	  }

	  //
	  // constructor - load from passed gridviewer
	  //
	  public GraphPanel ( GridView data) { super();
		  try { 
			  this.data = data;  // pass to panel
			  this.plot = new PlotLayer( this.getToolkit(), this.data);  // create 2d renderer with config from window
		      init(); 
		  } catch(Exception e) { e.printStackTrace(); }
	  }

	  //
	  // initialize swing setting up resize monitor
	  //
	  private void init() throws Exception {
		 // The panel paints from its own offscreen buffer, so Swing double buffering is turned
		 // off.
		 this.setDoubleBuffered(false);
	     this.addComponentListener(new ComponentAdapter() {
	      public void componentResized(ComponentEvent e) { thisComponentResized(e); }
	    });
	  }


	    //
	    // resize monitor
	    //
	    private void thisComponentResized(ComponentEvent e) {

	      // Resize events that arrive before the panel has a real size are ignored.
	      if(this.getWidth()<=0 | this.getHeight() <=0) return;
	      // A size of exactly 1024 by 1024 is ignored, so the buffer keeps its earlier size.
	      if(this.getWidth()==1024 && this.getHeight()==1024) return;

		  // The size must be stored first because createBuffer reads it back from data.
		  this.data.setSize(this.getWidth(), this.getHeight());

		  this.createBuffer();
		  plot.recalcPixels();

		  // The next paint then renders into the fresh buffer.
		  this.markDirty();
		}

		//
		// creates a new buffer that matches current window size
		//
		public synchronized void createBuffer() {
			// Without a GridView there is no size to build from, so the old buffer stays.
			if(data==null) return;

			// The old graphics context and image are released before being replaced.
			if(bufferGraphics!=null) bufferGraphics.dispose();
			if(buffer!=null) buffer.flush();

			// Must run once the panel is displayable, since Component.createImage returns null
			// before that.
			buffer = this.createImage(this.data.getSize().width, this.data.getSize().height);
			bufferGraphics = buffer.getGraphics();
		}

		//
		// release buffer
		//
		public void releaseBuffer() {
			// Both stay null afterwards; the next render rebuilds them through createBuffer.
			if(bufferGraphics!=null) bufferGraphics.dispose();
			bufferGraphics = null;
			if(buffer!=null) buffer.flush();
			buffer = null;
		}

		//
		// reads in all the grid elements
		//
		public void loadData( GridModel m ) {
          // Needs a panel built with a GridView, because the no-argument constructor leaves plot
          // null.
          if(m==null) return;
          plot.load(m);
          for(int i=0; i<m.size(); i++) {
             String l = (String)m.elementAt(i);
             // The last UNIT line wins; findItem only matches when this is 0 or 1.
             if(l.startsWith("UNIT")) unit = m.getIntToken(l,2);
           }

           if(m.hasCoverage()) {
             Toolkit tk = this.getToolkit();
             MediaTracker t = new MediaTracker( this);
             // The painter gets the coverage image fitted to the pixel border that plot.load just
             // computed.
             plot.setImage(tk.createImage(m.getCoverage()), t);
             loadedImage = tk.getImage(m.getCoverage());
           } else{ plot.clearPainter();  }
        }

		//
	    // paints the buffer onto client
	    //
	    public void paint( Graphics g) {
	      // Renders only when dirty, so repeated paints reuse the same buffer.
	      if(dirty) { render(); }
	      g.drawImage(buffer, 0, 0, this);
	    }

	    //
	    // ueses swing to mark controls as needing redraw
	    //
	    public void markDirty() {
	      dirty = true;
	      repaint();
	    }

	    public boolean isDirty() { return dirty; }

        //
	    // draws the window objects and controls
	    //
	    public void render() {
	      if(bufferGraphics==null) this.createBuffer();
	      plot.recalcPixels();
	      plot.updateBounds();
	      plot.paintGrid(bufferGraphics);
	      plot.paintItems(bufferGraphics);
	      // Cleared only after both grid and items are drawn.
	      dirty = false;
	    }

		//-------------------------------------------------------------------------
		//set screen dims
		public void setDimensions(int w, int h) {
			data.setSize(w,h);
		}

		//-------------------------------------------------------------------------
		//set zoom
		public void setZoom(int z){
			plot.setGridStep(z);
		}
		//------------------------------------------
		//set scale
		public void setScale(float z){
		   plot.setZoom(z);
		}
	//------------------------------------------
	   public float getMargin(){
		   return (float)plot.maxY;
	   }

	  //------------------------------------------------
      public Terminal findItem( int orientation, float knownMax) { // find placed item

	  // Only KIND_NODE items with the given orientation are considered. For unit 0 with a negative
	  // knownMax, this picks the largest fraction at or below knownMax; otherwise it picks the
	  // smallest at or above it. Unit 1 reverses both cases, and any other unit returns null. For
	  // example, with unit 0, knownMax -2 and fractions -3, -2.5 and -1.5, the result is -2.5.
	  Terminal rc = null;
      // At 0 the comparisons are exact and inclusive.
      float pix_prox = 0;
	  int i = 0;

	  for(i=0; i<plot.size(); i++) {
        Terminal t = plot.getItem(i);
        float dataVal = t.getFraction();
        // check to see if this terminal is in same orientation
        if(t.isKind(Terminal.KIND_NODE) && (t.getOrientation()==orientation) && unit==0 ) {
          if(knownMax<0) {
            if (dataVal <= (knownMax+pix_prox)) { // this is a better match
               if(rc==null) rc = t; else {
                 if(dataVal>rc.getFraction()) { rc=t; } // find the closest topside
               }
            }
           } else {
            if (dataVal >= (knownMax-pix_prox)) { // this is a better match
               if(rc==null) rc = t; else {
                 if(dataVal<rc.getFraction()) { rc=t; } // find the closest botside
               }
            }
          }
        }

        if(t.isKind(Terminal.KIND_NODE) && (t.getOrientation()==orientation) && unit==1 ) {
          if(knownMax<0) {
            if (dataVal >= (knownMax-pix_prox)) { // this is a better match
               if(rc==null) rc = t; else {
                 if(dataVal<rc.getFraction()) { rc=t; } // find the top of botside
               }
            }
           } else {
            if (dataVal <= (knownMax+pix_prox)) { // this is a better match
               if(rc==null) rc = t; else {
                 if(dataVal>rc.getFraction()) { rc=t; } // get the bottom of topside
               }
            }
          }
        }
      }
      return rc;
      }

	public Image getImage2(){
		return buffer;
	}
	
    public Image getLoadedImage() {
      return loadedImage;
    }

}
