/*
 * Keeps named values in a Hashtable under keys upper-cased and trimmed, so "  color" and "COLOR"
 * name the same entry. Typed setters store string forms, and typed getters parse them back,
 * returning the caller's default when the value is absent or unparsable.
 */
package ipas.licensing;

import java.util.Hashtable;

public class PropertyStore {
   private Hashtable values = new Hashtable();

   private String normalizeKey(String key) {
      return key.toUpperCase().trim();
   }

   /**
    * Unlike putString and getString, put has no null-key guard, and normalizeKey calls methods on
    * the key.
    */
   public void put(String key, Object value) {
      values.put(normalizeKey(key), value);
   }

   public void putString(String key, String value) {
      if (key == null) return;
      put(key, value);
   }

   public void putInt(String key, int value) {
      // putInt("n", 42) stores the string "42" under "N".
      putString(key, (new Integer(value)).toString());
   }

   public void putFloat(String key, float value) {
      putString(key, (new Float(value)).toString());
   }

   public void putLong(String key, long value) {
      putString(key, (new Long(value)).toString());
   }

   public void putBoolean(String key, boolean value) {
      putString(key, (new Boolean(value)).toString());
   }

   public Object get(String key) {
      return values.get(normalizeKey(key));
   }

   public String getString(String key) {
      if (key == null) return null;

      Object o = get(key);
      // A non-String value stored through put makes this cast throw ClassCastException.
      return (o == null) ? null : (String)o;
   }

   public Class getClassValue(String key) {
      return (Class)values.get(normalizeKey(key));
   }

   public int getInt(String key, int defaultValue) {
      try {
         String v = getString(key);
         if (v == null) return defaultValue;
         // A stored "abc" throws NumberFormatException, which returns defaultValue.
         return Integer.parseInt(v);
      } catch (NumberFormatException e) {
        return defaultValue;
      }
   }

   public float getFloat(String key, float defaultValue) {
      try {
         String v = getString(key);
         if (v == null) return defaultValue;
         return Float.parseFloat(v);
      } catch (NumberFormatException e) {
        return defaultValue;
      }
   }

   public long getLong(String key, long defaultValue) {
      try {
         String v = getString(key);
         if (v == null) return defaultValue;
         return Long.parseLong(v);
      } catch (NumberFormatException e) {
        return defaultValue;
      }
   }

   public boolean getBoolean(String key, boolean defaultValue) {
      try {
         String v = getString(key);
         if (v == null) return defaultValue;
         // parseBoolean does not throw: any text other than "true" (ignoring case) gives false, so
         // the default applies only when the key is absent.
         return Boolean.parseBoolean(v);
      } catch (NumberFormatException e) {
        return defaultValue;
      }
   }

   public void remove(String key) {
      values.remove(normalizeKey(key));
   }

   /**
    * True only when the stored value is non-null.
    */
   public boolean contains(String key) {
      String value = getString(key);
      return (value != null);
   }

}
