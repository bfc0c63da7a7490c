/*
 * Holds a text box on a diagram as two corners in grid coordinates plus its text and styling. It
 * reads and writes itself either as a binary record or as an INI-style template whose line breaks
 * are stored as '|'. Before drawing, the corners are converted to screen points through a
 * GridView. Drawing wraps each text line to the box width, collects all rows first, then squeezes
 * the line spacing when they would overflow the box height. Drawing needs screenCorners: draw
 * computes them when they are null, and reset clears them so the next draw recomputes them.
 */
package app.cast;

import app.grid.GridView;
import app.sports.model.Point2D2;
import app.util.FileUtil;
import app.util.IniFile;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Shape;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.text.BreakIterator;
import java.util.Vector;

/***
* This class is a textbox object on a diagram.
*
***/
public class TextBox extends Element2
{
    /**
     * Assigned to flags in every constructor and written as the first byte of the binary record.
     */
    public static final int TYPE_CODE = 0x02;

    /**
     * Grid-space corners; index 0 or 1 may be null, for instance after the corner1 constructor is
     * called with a null point.
     */
    public Point2D2[] corners = new Point2D2[2];
    /**
     * Pixel positions derived from corners; null until first computed or after reset.
     */
    public Point[] screenCorners = null;
    String text = null;
    public boolean framed = true; // draw a frame around the box.
    public boolean transparent = false; // draw background behind box?
    public boolean serif = false;
    public int fontSize = 10;
    public String name = null;
    public TextBox()
    {
        flags = TYPE_CODE;
    }
    public TextBox(DrillFile thisPalette)
    {
        super(thisPalette);
        flags = TYPE_CODE;
    }
    /**
     * Copies type, corners as new points, text and styling, but not name or screenCorners, so the
     * copy computes its own screen corners on first draw.
     */
    public TextBox(TextBox obj)
    {
        this();
        this.type = obj.type;
        corners[0] = new Point2D2(obj.corners[0]);
        corners[1] = new Point2D2(obj.corners[1]);
        text = obj.text;
        this.framed = obj.framed;
        this.transparent = obj.transparent;
        this.serif = obj.serif;
        this.fontSize = obj.fontSize;
    }
    /**
     * Copies corners as new points, styling and text from obj; type, name and screenCorners are
     * not copied.
     */
    public TextBox(DrillFile thisPalette, TextBox obj)
    {
        this(thisPalette);
        corners[0] = new Point2D2(obj.corners[0]);
        corners[1] = new Point2D2(obj.corners[1]);
        this.framed = obj.framed;
        this.transparent = obj.transparent;
        this.serif = obj.serif;
        this.fontSize = obj.fontSize;
        this.text = obj.text;
    }
    public TextBox(DrillFile thisPalette, Point2D2 corner1, GridView gridPanel)
    {
        this(thisPalette);
        // setCorner also converts the corner to screen coordinates immediately, so gridPanel must
        // not be null here.
        setCorner(0, corner1, gridPanel); // corner1 can be null
    }
    /**
    * construct from file input stream.
    */
    public TextBox(DrillFile thisPalette, DataInputStream in) throws IOException
    {
        // The flags byte that write() puts first is not read here, so the stream must already be
        // positioned just after it.
        this(thisPalette);

        type = in.readShort();
        corners[0] = new Point2D2(in.readFloat(), in.readFloat());
        corners[1] = new Point2D2(in.readFloat(), in.readFloat());
        this.framed = in.readBoolean();
        this.transparent = in.readBoolean();
        this.serif = in.readBoolean();
        // The font size travels as one signed byte, so only values 0 to 127 read back unchanged.
        this.fontSize = in.readByte();

        // read text.
        int len = in.readShort();
        // Each character is one unsigned byte, matching write(), which keeps only the low 8 bits
        // of each char.
        StringBuffer sb = new StringBuffer(len);
        for(int x=0; x<len; x++)
            sb.append((char)in.readUnsignedByte());
        text = sb.toString();
    }
    /**
    * construct from a text box template file.
    */
    public TextBox(String fileName) throws Exception
    {
        IniFile file = new IniFile(fileName);
        String sect = "Description";
        int version = file.getInt(sect, "Version", 0);
        name = file.getValue(sect, "Name", "Untitled");
        // A version of 0 is the default, meaning the key was not found; only version 1 is
        // accepted.
        if(version == 0) throw new Exception("Text box template not found.");
        if(version > 1) throw new Exception("Text box template version not compatible. (Layout File Name: "+name+".txtt)");

        // read text.
        sect = "Template";
        // Template text stores line breaks as '|'; they become "\r\n" here.
        text = pipesToNewlines(file.getValue(sect, "text", ""));
        corners[0] = new Point2D2(file.getFloat(sect, "p1x", 0f), file.getFloat(sect, "p1y", 0f));
        // With the keys absent, the box spans from (0,0) to (10,10).
        corners[1] = new Point2D2(file.getFloat(sect, "p2x", 10f), file.getFloat(sect, "p2y", 10f));
        this.framed = file.getBoolean(sect, "framed", true);
        this.transparent = file.getBoolean(sect, "trans", false);
        this.serif = file.getBoolean(sect, "serif", false);
        this.fontSize = file.getInt(sect, "fontSize", 12);
    }
    private String decodeNewlines(String s) {
        if (s.indexOf("\u00ff") == -1) return s;
        return s.replace('\u00ff', '\r').replace('\u00fe', '\n');
    }
    /**
     * Decodes the two marker characters first, then turns each '|' into "\r\n", e.g. "a|b" becomes
     * "a\r\nb".
     */
    private String pipesToNewlines(String buffer) {
        if (buffer == null) return null;
        String text = decodeNewlines(buffer);
        StringBuffer lines = new StringBuffer();
        for (int x = 0; x < text.length(); x++) {
            if (text.charAt(x) == '|') {
                lines.append('\r');
                lines.append('\n');
            } else {
                lines.append(text.charAt(x));
            }
        }
        return lines.toString();
    }
    /**
     * Inverse of pipesToNewlines: "a\r\nb" becomes "a|b", and a lone '\n' also becomes '|', while
     * a lone '\r' is kept.
     */
    private String newlinesToPipes(String buffer) {
        if (buffer == null) return null;
        StringBuffer lines = new StringBuffer();
        for (int x = 0; x < buffer.length(); x++) {
            if (buffer.charAt(x) == '\n') {
                if (lines.length() > 0 && lines.charAt(lines.length() - 1) == '\r')
                    lines.setLength(lines.length() - 1);
                lines.append('|');
            } else {
                lines.append(buffer.charAt(x));
            }
        }
        return lines.toString();
    }
    public void saveTemplate(String fileName) throws IOException
    {
        IniFile file = new IniFile(fileName);
        String sect = "Description";
        file.setInt(sect, "Version", 1);
        // The template name is the file name without its directory or extension.
        file.putValue(sect, "Name", FileUtil.stripExtension(FileUtil.getFileName(fileName)));
        sect = "Template";
        if (text == null) file.putValue(sect, "text", "");
        else              file.putValue(sect, "text", newlinesToPipes(text));
        file.setFloat(sect, "p1x", corners[0].x);
        file.setFloat(sect, "p1y", corners[0].y);
        file.setFloat(sect, "p2x", corners[1].x);
        file.setFloat(sect, "p2y", corners[1].y);
        file.setBoolean(sect, "framed", framed);
        file.setBoolean(sect, "trans", transparent);
        file.setBoolean(sect, "serif", serif);
        file.setInt(sect, "fontSize", fontSize);
        file.saveIfModified();
    }
    @Override
    public void write(DataOutputStream out) throws IOException
    {
        out.writeByte(flags);
        out.writeShort(type);
        out.writeFloat(corners[0].x);
        out.writeFloat(corners[0].y);
        out.writeFloat(corners[1].x);
        out.writeFloat(corners[1].y);
        out.writeBoolean(framed);
        out.writeBoolean(transparent);
        out.writeBoolean(serif);
        out.writeByte(fontSize);

        // Characters are written one byte each after a short length, so getSize must count one
        // byte per character.
        int len = 0;
        if(text != null) len = text.length();
        out.writeShort(len);
        for(int x=0; x<len; x++)
            out.writeByte(text.charAt(x));
    }

    @Override
    public int getSize()
    {
        // Fixed part: 16 bytes for four floats, 2 for type, 1 for flags, 3 booleans, 1 font size
        // and 2 for the length, giving 25; text "Hi\n" makes 28.
        int sz = (2*4*2) + 2 + 1 + 3 + 1 + 2;
        if(text != null) sz += text.length();
        return sz;
    }
    public void setText(String text)
    {
        // Ensures non-empty text ends with '\n', e.g. "abc" is stored as "abc\n"; null and "" are
        // stored as given.
        if(text != null && text.length() > 0 && text.charAt(text.length()-1) != '\n') text = text+'\n';
        this.text = text;
    }
    public String getText()
    {
        // Never returns null, so callers can use the result directly.
        return (text == null) ? "" : text;
    }
    public Font getFont()
    {
        // The serif flag picks the face; fontSize is used directly as the point size.
        if(serif) return new Font("Times New Roman", Font.PLAIN, fontSize);
        return new Font("Arial", Font.PLAIN, fontSize);
    }
    @Override
    public Object clone()
    {
        // Unlike the copy constructors, clone also deep-copies screenCorners when they exist; name
        // is not copied.
        TextBox box = new TextBox();
        box.type = type;
        box.corners[0] = new Point2D2(corners[0]);
        box.corners[1] = new Point2D2(corners[1]);
        if(screenCorners != null)
        {
            box.screenCorners = new Point[2];
            box.screenCorners[0] = new Point(screenCorners[0]);
            box.screenCorners[1] = new Point(screenCorners[1]);
        }
        if(text != null) box.text = new String(text);
        box.framed = this.framed;
        box.transparent = this.transparent;
        box.serif = this.serif;
        box.fontSize = this.fontSize;
        return box;
    }
    /**
    * create a new copy of the passed point to be our corner.
     @param point2d the point to be our corner.
     @param which 0 means 1st corner, 1 means 2nd corner.
    */

    public void setCorner(int which, Point2D2 point2d, GridView gridPanel)
    {
        // A null point clears that corner; updateScreenCorners then skips it and leaves the
        // previous screen point in place.
        if(point2d == null) corners[which] = null;
        else corners[which] = new Point2D2(point2d);
        updateScreenCorners(gridPanel);
    }
    /**
    * recalculate the screen corners for the given grid panel.
    */
    @Override
    public void drawOn(GridView gridPanel)
    {
        updateScreenCorners(gridPanel);
    }
    /**
    * forget the screen corners so they are recalculated on the next draw.
    */
    @Override
    public void reset()
    {
        screenCorners = null;
    }
    /**
    * recalculate after an edit
    */
    public void updateScreenCorners(GridView gridPanel)
    {
        // Allocated lazily; a corner that is null keeps whatever screen point was there before.
        if(screenCorners == null)
            screenCorners = new Point[2];
        // In a flipped view the corners are swapped, so screenCorners[0] still holds the point
        // that drawing treats as the upper left.
        if (gridPanel.isFlipped())
        {
            if(corners[1] != null)
                screenCorners[0] = gridPanel.toScreen(corners[1]);
            if(corners[0] != null)
                screenCorners[1] = gridPanel.toScreen(corners[0]);
        } else
        {
            if(corners[0] != null)
                screenCorners[0] = gridPanel.toScreen(corners[0]);
            if(corners[1] != null)
                screenCorners[1] = gridPanel.toScreen(corners[1]);
        }
    }

    // text drawing functions.
        private int findLineEnd(String text, int startAt)
        {
            // Returns the index of the next '\n', the text length when none remains, or -1 past
            // the end; for "ab\ncd", start 0 gives 2, start 3 gives 5, start 6 gives -1.
            int maxChars = text.length();
            if(startAt >= maxChars) return -1;
            for(int x = startAt; x < maxChars; x++)
            {
                if(text.charAt(x) == '\n') return x;
            }
            return maxChars;
        }

        private String expandTabs(String line)
        {
            StringBuffer sb = new StringBuffer();
            for(int x=0; x<line.length(); x++)
            {
                // Each tab becomes a fixed run of spaces, not a jump to a tab stop.
                if(line.charAt(x) == '\t') sb.append("                      ");
                else sb.append(line.charAt(x));
            }
            return sb.toString();
        }

        private void drawText(Graphics g)
        {
            if(text == null) return;
            g.setFont(getFont());
            FontMetrics metrics = g.getFontMetrics();
            int lineHeight = metrics.getHeight();

            // Text is inset 3 pixels from the left edge, and the wrap width also keeps 3 pixels
            // clear on the right.
            int x1 = screenCorners[0].x + 3;
            int y = screenCorners[0].y;
            int maxLineWidth = screenCorners[1].x - x1 - 3;
            // Rows are gathered here and only drawn at the end, so their spacing can be shrunk to
            // fit the box.
            LineList lineList1 = new LineList(g, getFont(), screenCorners[0], screenCorners[1]);
            BreakIterator wordBreak;

            int startAt = 0;
            int endAt = findLineEnd(text, startAt);
            while(endAt != -1)
            {
                y += lineHeight;
                String origLine = text.substring(startAt, endAt);
                origLine = expandTabs(origLine);

                // Word breaks give words, spaces and punctuation as chunks; chunks are appended
                // until the pixel width exceeds maxLineWidth, then the row built so far is emitted
                // and the chunk starts the next row.
                wordBreak = BreakIterator.getWordInstance();
                wordBreak.setText(origLine);
                int firstI = wordBreak.first();
                int lastI = wordBreak.next();
                int width = 0;
                String lastLine = "";
                String currentLine = "";
                while (lastI != -1)
                {
                    String chunk = origLine.substring(firstI, lastI);
                    currentLine = currentLine + chunk;
                    width = metrics.stringWidth(currentLine);
                    if (width > maxLineWidth)  // push the last chunk to the next line
                    {
                        lineList1.addLine(lastLine);
                        // A space chunk that forces a wrap is dropped; leading spaces of a
                        // wrapping chunk are trimmed and one trailing space is kept.
                        if (chunk.equals(" ")) currentLine = "";
                        else if (chunk.startsWith(" "))
                            // trim leading spaces
                            currentLine = chunk.trim() + " ";
                        else currentLine = chunk;
                        y += lineHeight;
                    }
                    lastLine = new String(currentLine);
                    firstI = lastI;
                    lastI = wordBreak.next();
                }
                // draw the last linesegment and advance
                int lastChar = lastLine.length();
                // Drops the '\r' left over from "\r\n" line endings so it is not drawn.
                if (lastChar > 0 && lastLine.charAt(lastChar-1) == '\r')
                    lastLine = lastLine.substring(0, lastChar - 1);
                if (lastLine.length() > 0)
                    lineList1.addLine(lastLine);
                
                // An empty segment between two consecutive '\n' still takes one row.
                if (origLine.length() == 0)
                    // Force empty lines to pass through
                    lineList1.addLine("");
                
                // A segment holding only '\r' is empty after stripping and was not added above, so
                // a blank row is added here.
                if (origLine.length() == 1 &&
                        (origLine.charAt(0) == '\r' | origLine.charAt(0) == '\n'))
                    // force single newlines to create empty lines
                    lineList1.addLine("");
                startAt = endAt + 1;
                endAt = findLineEnd(text, startAt);
            }
            // Draws every collected row, after squeezing the spacing if the rows would overflow
            // the box.
            lineList1.fitAndDraw(g);
        }

/**
 * draw the text box directly on the page.
*/
@Override
public void drawOnPage(Graphics g, Floorplan fp, GridView g1)
{
    // The floorplan is not used; drawing on the page is the same as drawing on the dialog.
    draw(g, g1);
}
/**
 * Draw the text box on the dialog.
*/
    @Override
    public void draw(Graphics g, GridView gridPanel)
    {
        // A disabled box draws nothing.
        if(!isEnabled()) return;
        Shape saveClip = g.getClip();
        // recalculate the corners if they are not known.
        if(screenCorners == null) updateScreenCorners(gridPanel);

        // With null text, neither the background nor the frame is drawn.
        if(text != null)
        {
            if(!transparent)
            {
                Color saveColor = g.getColor();
                g.setColor(Color.white);
                g.fillRect(screenCorners[0].x, screenCorners[0].y, screenCorners[1].x - screenCorners[0].x, screenCorners[1].y - screenCorners[0].y);
                g.setColor(saveColor);
            }
            if(framed) g.drawRect(screenCorners[0].x, screenCorners[0].y, screenCorners[1].x - screenCorners[0].x, screenCorners[1].y - screenCorners[0].y);
            // Clipping confines the text to the box; the clip saved on entry is restored
            // afterwards.
            g.clipRect(screenCorners[0].x, screenCorners[0].y, screenCorners[1].x - screenCorners[0].x, screenCorners[1].y - screenCorners[0].y);
            drawText(g);
        }
        g.setClip(saveClip);
    }
    /**
     * Collects wrapped rows at a fixed x inset of 3 pixels and places them using the top edge and
     * the line height.
     */
    private class LineList extends Vector {
        private int x;
        private int y;
        private int lineHeight;
        private int maxHeight;

        public LineList(Graphics g, Font font, Point upperLeft, Point lowerRight) {
            this.x = upperLeft.x+3;
            this.y = upperLeft.y;
            this.lineHeight = g.getFontMetrics(font).getHeight();
            this.maxHeight = lowerRight.y-upperLeft.y;
        }

        public void addLine(String text) {
            this.add(new TextLine(this.x, text));
        }

        public TextLine getLine(int i) {
            return (TextLine)(elementAt(i));
        }

        private int lineY(int lineNumber) {
            // Baseline of row i; with y 100 and lineHeight 12, row 0 sits at 112 and row 1 at 124.
            return y+(lineNumber+1)*lineHeight;
        }

        private boolean isOverflowing() {
            // Overflow means the rows' total height exceeds the box height.
            if (this.size()*lineHeight > this.maxHeight) return true;
            else return false;
        }

        public void drawLines(Graphics g) {
            for (int i = 0; i < this.size(); i++)
                getLine(i).drawLine(g, lineY(i));
        }

        // squeeze the line spacing so all lines fit in the box
        public void fitAndDraw(Graphics g) {
            if (isOverflowing())
                this.lineHeight = maxHeight/this.size();
            drawLines(g);
        }
    }

    /**
     * One row of text with the x position it is drawn at; the baseline y is supplied at draw time.
     */
    private class TextLine {
        private int x;
        private String text;

        public TextLine(int x, String text) {
            this.x = x;
            this.text = text;
        }

        public void drawLine(Graphics g, int y) {
            g.drawString(text, x, y);
        }
    }
}
