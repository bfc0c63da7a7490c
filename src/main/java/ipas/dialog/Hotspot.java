/*
 * Represents a rectangular clickable area on an HtmlPanel, built by parse from an HTML area tag.
 * parse takes the coordinates and link, and reads kind, hint, size and level from
 * semicolon-separated directives in the alt attribute; it returns null for non-rect shapes or any
 * parse failure. alignTo later shifts the bounds horizontally from the stored origin and size,
 * relative to the owner's width.
 */
package ipas.dialog;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;

public class Hotspot {

	public static int KIND_PLAIN=0,KIND_BUTTON=1,KIND_FRAME=2;
	public static int ALIGN_LEFT=0,ALIGN_CENTER=1,ALIGN_RIGHT=2;
	
	private HtmlPanel owner;
	private int kind=KIND_PLAIN;
	private Rectangle bounds;
	private Point origin;
	private Dimension size;
	private String href;
	private String hint=null;
	private String buttonName=null;
	private String pageUrl=null;
	/**
	 * Minimum level for this spot; meetsLevel passes when the given level is at least this value.
	 */
	private int level=0;
	/**
	 * -1 means no size directive was given, and getSize then returns null.
	 */
	private int height=-1,width=-1;

	/*
		Gets and Sets
	*/
	public Hotspot(HtmlPanel owner,int kind,Rectangle bounds,String href) 
		throws Exception 
	{
		this.owner=owner;
		this.kind=kind;
		this.bounds=bounds; 
		this.href=href;
	}
	
	public HtmlPanel getPage() {return owner;}
	public int getKind() {return kind;}
	public boolean hasKind(int kind) {
		if(this.kind==kind) {return true;}
		return false;
	}
	public boolean meetsLevel(int level) {
		if(level>=this.level) {return true;}
		return false;
	}
	/**
	 * A hint, when present, is shown instead of the link.
	 */
	public String getDisplayText() {return hint==null?href:hint;}
	public String getHref() {return href;}
	public String getPageUrl() {return pageUrl;}
	public String getButtonName() {return kind==KIND_BUTTON?buttonName:null;}
	public Rectangle getBounds() {return new Rectangle(bounds);}
	public Point getCenter() {
		return new Point(bounds.x+bounds.width/2,bounds.y+bounds.height/2);
	}
	public Dimension getSize() {
		return width==-1?null:(new Dimension(width,height));
	}
	
	/*
		Parsing
	*/
	public static Hotspot parse(HtmlPanel owner,String text,String pageUrl) {
		try{
			//replace curly quotes
			text=text.replace('”','"');
			// Attribute positions are found in this lowercase copy, while values are cut from the
			// original text so their case is kept.
			String compare=text.toLowerCase();
			int x=text.indexOf("<area ");
			if(x==-1) {return null;}

			//get kind
			int l="shape=\"".length();
			x=compare.indexOf("shape=\"")+l;
			int y=compare.indexOf("\"",x);
			if(!text.substring(x,y).equalsIgnoreCase("rect")) {return null;}

			//get location
			l="coords=\"".length();
			x=compare.indexOf("coords=\"")+l;
			y=compare.indexOf("\"",x+1);
			// Coords are x1,y1,x2,y2, e.g. "10,20,110,70" gives origin (10,20) and size 100x50.
			String[] parts=text.substring(x,y).split(",");
			Point origin=new Point(Integer.parseInt(parts[0].trim())
			,Integer.parseInt(parts[1].trim()));
			Point last=new Point(Integer.parseInt(parts[2].trim())
			,Integer.parseInt(parts[3].trim()));
			Dimension size =new Dimension(last.x-origin.x,last.y-origin.y);
			Rectangle bounds=new Rectangle(origin,size);
			
			//get link
			l="href=\"".length();
			x=compare.indexOf("href=\"")+l;
			y=compare.indexOf("\"",x+1);
			String link=text.substring(x,y);

			//get alt tag
			int type=KIND_PLAIN;
			int lvl=0;
			String buttonName=null;
			String hint=null;
			int height=-1,width=-1;
			
			l="alt=\"".length();
			x=compare.indexOf("alt=\"")+l;
			y=compare.indexOf("\"",x);
			if(x!=-1 && x<y) {
				//check specific attributes
				String[] tags=text.substring(x,y).split(";");
				for(int i=0;i<tags.length;i++) {
					String part=tags[i];
					if(part.startsWith("hint:")) {
						hint=part.substring("hint:".length());
						// "#q" stands for a double quote, since the hint sits inside a quoted
						// attribute.
						hint=hint.replaceAll("#q","\"");
					}
					if(part.startsWith("height:")) {
						height=Integer.parseInt(part.substring(7));
					}
					if(part.startsWith("width:")) {
						width=Integer.parseInt(part.substring(6));
					}
					if(part.startsWith("btn:")) {
						type=KIND_BUTTON;
						buttonName=part.substring("btn:".length());
					}
					if(part.startsWith("frame:")) {
						type=KIND_FRAME;
					}
					if(part.startsWith("lvl:")) {
						lvl=Integer.parseInt(part.substring("lvl:".length()));
					}
				}
			}

			Hotspot spot=new Hotspot(owner,type,bounds,link);
			spot.buttonName=buttonName;
			spot.hint=hint;
			spot.pageUrl=pageUrl;
			spot.origin=origin;
			spot.size=size;
			spot.level=lvl;
			spot.height=height;
			spot.width=width;
			return spot;
		}
		catch(Exception e) {e.printStackTrace();}
		return null;
	}

	void alignTo(String alignment,int width) {
		// Resets the bounds to the parsed rectangle first, so repeated alignment does not add up
		// shifts. Example: owner width 800 and content width 600 shift a centred spot by 100.
		bounds.setBounds(origin.x,origin.y,size.width,size.height);
		if(alignment.equalsIgnoreCase("left")
		| owner.getWidth()==0) {return;}
		if(alignment.equalsIgnoreCase("center")) {
			int align=(owner.getWidth()-width)/2;
			bounds.translate(align,0);
		}
		if(alignment.equalsIgnoreCase("right")) {
			int align=owner.getWidth()-width;
			bounds.translate(align,0);
		}
	}
	
	public String toString() {return href+" "+bounds;}
}
