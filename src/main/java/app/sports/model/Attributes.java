/*
 * Stores typed settings in one Hashtable under case-insensitive keys, each prefixed by a
 * one-character namespace: 'p' for strings written with putString and 'c' for the text, number,
 * boolean, font and color values written through putObject. A putString and a putText with the
 * same key therefore never collide. Typed getters cast the stored object, so reading a key stored
 * under another type throws ClassCastException.
 */
package app.sports.model;

import java.awt.Color;
import java.awt.Font;
import java.util.Hashtable;

public class Attributes
{
    /**
     * Keys are the namespace char plus the lower-cased key; for example putInt("Width", 3) stores
     * under "cwidth".
     */
    Hashtable store = new Hashtable();

    private void put(char type_, String key, Object obj)
    {
        store.put(type_+key.toLowerCase(), obj);
    }

    private Object get(char type_, String key)
    {
        return store.get(type_+key.toLowerCase());
    }

    public String getStringOrDefault(String key, String _default)
    {
        String str = (String) get('p', key);
        // A null _default returns the stored string as is, or null if absent; otherwise _default
        // is appended to the stored value.
        return (_default==null)?str:(str+_default);
    }

    public String getString(String key)
    {
        return getStringOrDefault(key, null);
    }

    public void putString(String key, String str)
    {
        put('p', key, str);
    }

    private Object getObject(String key)
    {
        return get('c' , key);
    }

    private void putObject(String key, Object obj)
    {
        put('c', key, obj);
    }

    public String getText(String key)
    {
        return (String) getObject(key);
    }

    public void putText(String key, String str)
    {
		putObject(key, str);
    }

    public short getShort(String key)
    {
        // Unboxing throws NullPointerException when the key is absent, as do the other primitive
        // getters.
        return ((Short) getObject(key)).shortValue();
    }

    public void putShort(String key, short sVal)
    {
        putObject(key, new Short(sVal));
    }

    public int getInt(String key)
    {
        return ((Integer) getObject(key)).intValue();
    }

    public void putInt(String key, int iVal)
    {
        putObject(key, new Integer(iVal));
    }

    public float getFloat(String key)
    {
        return ((Float)getObject(key)).floatValue();
    }

    public void putFloat(String key, float fVal)
    {
        putObject(key, new Float(fVal));
    }

    public boolean getBoolean(String key)
    {
        return ((Boolean)getObject(key)).booleanValue();
    }

    public void putBoolean(String key, boolean bVal)
    {
        putObject(key, new Boolean(bVal));
    }

    public Font getFont(String key)
    {
        return (Font)getObject(key);
    }

    public void putFont(String key, Font font)
    {
        putObject(key, font);
    }

    public Color getColor(String key)
    {
        return (Color)getObject(key);
    }

    public void putColor(String key, Color color)
    {
        putObject(key, color);
    }

    public boolean hasKey(String key)
    {
        // Looks only in the 'c' namespace, so keys stored with putString report false.
        if (getObject(key) != null)
            return true;
        return false;
    }
}
