/*
 * Loads the application's INI configuration from a URL when constructed and then answers lookups
 * from memory. The products under [Products] are loaded only when their count equals
 * Security/TotalProducts; otherwise the product list stays empty and isProductsValid reports
 * false. The constructor also reads the email templates, the skins, the update entries for the
 * current platform and every [Text] entry. Each lookup by id, name or group is a linear,
 * case-insensitive scan in INI order. ConfigProduct and UpdateEntry are inner classes. Every
 * ConfigProduct reads its disabled message from the shared texts table, so setDisabledMessage
 * changes it for all of them at once.
 */
package ipas.vbook;

import app.util.FileUtil;
import app.util.IniFile;
import app.util.SwingUtils;

import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

public class AppConfig
{
	private Vector products = new Vector();
	private Vector updates = new Vector();
    private String passwordEmailContent;
    private String passwordEmailSubject;
    private String teacherEmailContent;
    private String teacherEmailSubject;

	/**
	 * Stays false unless the key count matches. The default of -1 means a missing TotalProducts
	 * never matches: with 3 keys, TotalProducts=3 loads them and TotalProducts=2 loads none.
	 */
	private boolean productsValid = false;
	private String[] skins;
    /**
     * Holds every [Text] key plus a "disabledMessage" entry, which setDisabledMessage overwrites
     * even if [Text] defined a key of that name.
     */
    private Hashtable texts = new Hashtable();

	public boolean isProductsValid()
	{
		return productsValid;
	}

    /**
     * An unknown id is ignored. The flag is kept in memory only and is never written back to the
     * INI.
     */
    public void setProductEnabled(String productId, boolean enabled)
    {
        ConfigProduct product = findConfigProduct(productId);
        if (product != null)
        {
            product.enabled = enabled;
        }
    }

    public void setDisabledMessage(String message)
    {
        texts.put("disabledMessage", message);
    }

    public AppConfig(URL appconfigUrl)
	{
		IniFile ini = new IniFile(appconfigUrl);
		String[] keys = ini.getKeys("Products");

		int numProducts = ini.getInt("Security", "TotalProducts", -1);
		productsValid = keys.length == numProducts;

		if (productsValid == true)
		{
			for (int i=0; i<keys.length; ++i)
			{
				// Each value needs at least title, group and URL. Fewer elements make the
				// ConfigProduct constructor throw, which aborts the whole AppConfig construction.
				ConfigProduct product = new ConfigProduct(keys[i], ini.getStringArray("Products", keys[i]));
				products.add(product);
			}
		}

		String passwordContent = ini.getValue("Password Email", "Content", null);
		// Turns '|' into newlines so that multi-line text fits on one INI line. For example,
		// "Hello|Bye" becomes two lines. A missing key stays null.
		passwordEmailContent = passwordContent == null ? null : passwordContent.replace('|', '\n');
		passwordEmailSubject = ini.getValue("Password Email", "Subject", null);

		String teacherContent = ini.getValue("Teacher Email", "Content", null);
		teacherEmailContent = teacherContent == null ? null : teacherContent.replace('|', '\n');
		teacherEmailSubject = ini.getValue("Teacher Email", "Subject", null);

        skins = ini.getStringArray("Hybrid Updates", "Skins");

        // Only one platform section is read, so findUpdate never sees the other platform's
        // entries.
        String updatesSection = SwingUtils.isMacOs()
            ? "Mac Updates"
            : "Windows Updates";

        String[] updateKeys = ini.getKeys(updatesSection);
        for (int i=0; i<updateKeys.length; ++i)
        {
            // Each value is "version, path". A non-numeric version throws NumberFormatException
            // from UpdateEntry.
            updates.add(new UpdateEntry(updateKeys[i], ini.getStringArray(updatesSection, updateKeys[i])));
        }

        String[] textsList = ini.getKeys("Text");
        for (int i=0; i<textsList.length; ++i)
        {
            // A key with no value is stored as "". getText returns null only for names that are
            // absent.
            texts.put(textsList[i], ini.getValue("Text", textsList[i], ""));
        }
    }

    public String getText(String name)
    {
        return (String) texts.get(name);
    }

    public String getPasswordEmailContent()
    {
        return passwordEmailContent;
    }

    public String getPasswordEmailSubject()
    {
        return passwordEmailSubject;
    }

    public String getTeacherEmailSubject()
    {
        return teacherEmailSubject;
    }

    public String getTeacherEmailContent()
    {
        return teacherEmailContent;
    }

    public String[] getSkins()
    {
        return skins;
    }

    /**
     * Returns the first entry whose name matches ignoring case, or null. A null name matches
     * nothing, because equalsIgnoreCase(null) is false.
     */
    public UpdateEntry findUpdate(String name)
    {
        UpdateEntry entry;
        for (int i=0; i<updates.size(); ++i)
        {
            entry = (UpdateEntry) updates.elementAt(i);
            if (entry.name.equalsIgnoreCase(name))
            {
                return entry;
            }
        }
        return null;
    }

    /**
     * Builds a new array on each call, in INI order. It is empty, not null, when no product is in
     * the group.
     */
    public ConfigProduct[] findProducts(String group)
    {
        ConfigProduct product;
        Vector tempVector = new Vector();
        for (int i=0; i<products.size(); ++i)
        {
            product = getConfigProduct(i);
            if (product.productGroup.equalsIgnoreCase(group) == true)
            {
                tempVector.add(product);
            }
        }

        ConfigProduct[] result = new ConfigProduct[tempVector.size()];
        tempVector.copyInto(result);
        return result;
    }

    /**
     * Titles come in load order, so index i lines up with the i-th loaded product. The array is
     * empty when the products were rejected.
     */
    public String[] getProductNames()
    {
        String[] result = new String[products.size()];
        for (int i=0; i<result.length; ++i)
        {
            result[i] = getConfigProduct(i).productTitle;
        }
        return result;
    }

    /**
     * Returns the first product whose id matches ignoring case, or null. setProductEnabled depends
     * on this null.
     */
    public ConfigProduct findConfigProduct(String id)
    {
        for (int i=0; i<products.size(); ++i)
        {
            if (getConfigProduct(i).productId.equalsIgnoreCase(id))
            {
                return getConfigProduct(i);
            }
        }
        return null;
    }

    private ConfigProduct getConfigProduct(int i) // helper
    {
        return (ConfigProduct) products.elementAt(i);
    }

	/**
	 * Not static, so that getDisabledMessage can read the enclosing AppConfig's texts table.
	 */
	public class ConfigProduct
	{
		private String productId;
		private String productTitle;
        private String productGroup;
		private String productUrl;
		private int delayDays = 0;
		private int retryCount = 0;
        private boolean enabled = true;

		public ConfigProduct(String productId, String[] values)
		{
			this.productId = productId;
			this.productTitle = values[0];
            this.productGroup = values[1];
			this.productUrl = values[2];

			// The fourth and fifth values are optional. For example, "T, G, url, 14" gives a delay
			// of 14 and a retry count of 0. A non-numeric value throws NumberFormatException.
			if (values.length > 3)
			{
				this.delayDays = Integer.parseInt(values[3]);
			}

			if (values.length > 4)
			{
				this.retryCount= Integer.parseInt(values[4]);
			}
		}

		public String getTitle()
		{
			return productTitle;
		}

		public String getId()
		{
			return productId;
		}

        public String getGroup()
        {
            return productGroup;
        }

        public String getUrl()
		{
			return productUrl;
		}

		public int getDelay()
		{
			// A zero or negative delay is reported as 0, so callers get either 0 or a positive
			// number of days.
			return !hasDelay() ? 0 : delayDays;
		}

		public boolean hasDelay()
		{
			return delayDays > 0;
		}

		public int getRetryCount()
		{
			return retryCount;
		}

        public boolean isEnabled()
        {
            return enabled;
        }

        public String getDisabledMessage()
        {
            return (String) texts.get("disabledMessage");
        }

        /**
        * Return a string that is suitable to display on the screen.
        */
        public String toString()
        {
            return productTitle;
        }
	}

	public class UpdateEntry
	{
		private String name;
		private int version;
		private String path;

		public UpdateEntry(String name, String[] values)
		{
			this.name = name;
			// values[0] must parse as an int and values[1] must exist, or construction fails.
			this.version = Integer.parseInt(values[0]);
			this.path = values[1];
		}

		public String getName()
		{
			return name;
		}

		public int getVersion()
		{
			return version;
		}

		public String getPath()
		{
			return path;
		}

		public String getDecodedPath()
		{
			// getPath returns the stored text as written. This method returns it after
			// FileUtil.decodePath, which is the form the download code passes on.
			return FileUtil.decodePath(path);
		}
	}

}
