/*
 * Turns the text of one HTML comment of the form <!--ipas:kind:name="value"--> into a typed
 * setting. parse finds the marker, splits out the kind, the optional name and the value, and picks
 * what to build by kind: a VersionTag, ResolvedOverlay or SimpleOverlay, or a plain CommentTag
 * holding an Integer, a Boolean or the raw String. It returns null when the text does not fit the
 * pattern, the kind is unknown or any step throws. The typed getters cast the stored value, so a
 * caller picks the getter that fits the tag's kind.
 */
package ipas.dialog;

import java.net.MalformedURLException;
import java.net.URL;

/**
 * Used to store the settings found in an HTML comment.
 */
public class CommentTag 
{
    /**
     * Kinds are compared case-insensitively in parse; ver, help and mwt match as prefixes of the
     * kind, the rest must match it whole.
     */
    public static String intKey = "int";
    public static String boolKey = "bool";
    public static String buttonKey = "btn";
    public static String stringKey = "str";
    public static String urlKey = "url";
    public static String panelKey = "pnl";
    public static String helpKey = "help";
    public static String widgetKey = "mwt";
    public static String versionKey = "ver";
    
    private String kind;
    private Object value;
    private String name;
    private HtmlPanel page;

    /**
     * validate runs only after all four fields are set, so an override can check them, and any
     * exception it throws goes to the caller, which in parse turns into a null result.
     */
    public CommentTag(HtmlPanel page, String name, String kind, Object value) throws Exception 
    {
        this.page = page;
        this.name = name;
        this.kind = kind;
        this.value = value;
        this.validate();
    }
    
    void validate() throws Exception
    {
    }
    
    public HtmlPanel getPage(){return page;}
    public String getName(){return name;}
    /**
     * Case-insensitive; a tag with no name matches only a null argument.
     */
    public boolean matchesName(String name){return this.name==null?name==null:this.name.equalsIgnoreCase(name);}

    public String getKind(){return kind;}
    public boolean isKind(String kind)
    {
        return this.kind.equalsIgnoreCase(kind);
    }
    
    public Object getValue(){return value;}
    
    /**
     * parse stores an Integer only for int and a Boolean only for bool and a String for the other
     * plain kinds, so each getter here must match the tag's kind or the cast throws
     * ClassCastException.
     */
    public String getString(){return (String)value;};
    public int getInt(){return (Integer)value;}
    public boolean getBoolean(){return (Boolean)value;}
    
    /**
     * The base and the value are joined as plain text with no separator added, so the base must
     * end where the value begins; a null base makes the value stand alone and it must then be a
     * full URL.
     */
    public URL toUrl(String baseUrl) throws MalformedURLException
    {
        if (baseUrl == null) baseUrl = "";
        return new URL(baseUrl + value);
    }
    
    /**
     * Example: <!--ipas:int:count="5"--> gives kind "int" and name "count" from the text before
     * =", and the value 5 from the text up to the next "-->, stored as an Integer; with no colon
     * in the kind part the name stays null.
     */
    public static CommentTag parse(HtmlPanel page, String commentText)
    {
        try
        {
            //handle smart quotes
            commentText = commentText.replace('\u201D', '"');
            
            String key = "<!--ipas:";
            
            int lead = commentText.indexOf(key);
            if(lead==-1) 
                return null;
            
            //kind:name="value"
            
            lead += key.length();
            int midline = commentText.indexOf("=\"", lead);
            if(midline==-1)
                return null;
            String[] command = commentText.substring(lead, midline).split(":");
            String kind = command[0];
            String name = null;
            if(command.length>1)
                name = command[1];
            int start = midline+2;
            int end = commentText.indexOf("\"-->",start);
            if(end==-1)
                return null;
            String value = commentText.substring(start, end);
            
            // The version kind is tested first and by prefix, so any kind beginning with ver
            // becomes a VersionTag whatever follows.
            if(kind.toLowerCase().startsWith(versionKey))
                return new VersionTag(page, value);

            else if(kind.equalsIgnoreCase(intKey))
                return new CommentTag(page, name, kind, Integer.parseInt(value));
            
            else if(kind.equalsIgnoreCase(boolKey))
                return new CommentTag(page, name, kind, Boolean.parseBoolean(value));
            
            else if(kind.equalsIgnoreCase(buttonKey))
                return new CommentTag(page, name, kind, value);
            
            else if(kind.equalsIgnoreCase(stringKey))
                return new CommentTag(page, name, kind, value);
            
            else if(kind.equalsIgnoreCase(urlKey))
                return new CommentTag(page, name, kind, value);
            
            else if(kind.equalsIgnoreCase(panelKey))
                return new CommentTag(page, name, kind, value);
            
            else if(kind.toLowerCase().startsWith(helpKey))
                return new ResolvedOverlay(page, name, value);
            
            else if(kind.toLowerCase().startsWith(widgetKey))
                return new SimpleOverlay(page, name, value);
            
            else return null;
           
        }
        catch(Exception x)
        {
        }
        // Reached when any step throws, for example Integer.parseInt on a non-numeric int value.
        return null;
    }
    
    
}
