/*
 * Holds one user's profile: name, optional password, email settings, the products the user has and
 * a recording list, all stored in a profile.ini inside a per-user folder. A profile is created
 * fresh from a folder and name, copied from another profile's file under new names, or loaded from
 * an existing folder. Changes are made in memory and written by save, which rewrites every
 * section. trySave and saveOrThrow can refuse to write when profile.ini does not already exist.
 * ProfileProduct records a product's last-used time and two day counts. From these it works out an
 * expiry date and an earlier warning point, and addUsage extends the count depending on which of
 * the two has passed.
 */
package ipas.vbook;

import app.util.EmailServiceConfig;
import app.util.FileCopier;
import app.util.FileUtil;
import app.util.IniFile;
import ipas.AppConstants;
import ipas.files.recordings.RecordingList;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.Vector;

import javax.swing.JLabel;

public class UserProfile
{

    ///// STUFF ABOUT FILE VERSION 1
    /***
    > "SignIn" section contains the following values:
    > "FirstName" = First name
    > "LastName" = Last name
    > "Password" = Security password
    > "UserEmail" section contains the following values:
    > "Address" = User's email address
    > "Password" = User's email password
    > "TeacherEmail" section contains the following values:
    > "Address" = Teacher's email address
    > "EmailService" section contains the following values:
    > "Name" = Either "none" or the name of the email service
    > provider which is to be used.
    ***/

    private static int fileVersion = 1;
    /**
     * Always profileDir + "profile.ini". renameProfile must keep the two in step.
     */
    private String profileFile;
    private String profileDir;

    private String firstName;
    private String lastName;

    /**
     * Starts as "" so that a profile built from a name alone has no password and hasPassword works
     * without a null check.
     */
    private String password = ""; // optional password

    private String userEmail;
    private String userEmailPassword;

    private String teacherEmail;

    /**
     * Defaults to an empty configuration. load swaps a stored "none" service back to this default.
     */
    private EmailServiceConfig emailService = new EmailServiceConfig();

    private Vector products = new Vector();
    private RecordingList store;
    /**
     * A product id, or null. getRecentProductEntry resolves it through findProduct, which returns
     * null for null.
     */
    private String recentProduct = null;

	public UserProfile(String dir, String firstName, String lastName)
	{
		// Names are trimmed before they form the folder. For example, dir "profiles/" with " A "
		// and "B" gives "profiles/A B/profile.ini", so dir must end with a separator. Nothing is
		// written to disk here.
		this.firstName = firstName.trim();
		this.lastName = lastName.trim();
		profileDir = dir + getFullName() + "/";
		profileFile = profileDir + "profile.ini";
		store = new RecordingList(profileDir);
	}

	public UserProfile(String dir, UserProfile that, String firstName, String lastName)
	{
		// Reads the other profile's settings, products and recordings from its file. The names are
		// then overwritten, and profileDir already points at the new folder, so the recording list
		// and any later save use the new location.
		profileDir = dir + firstName.trim() + " " + lastName.trim() + "/";
		profileFile = profileDir + "profile.ini";
        load(that.profileFile);
		this.firstName = firstName.trim();
		this.lastName = lastName.trim();
    }

    public UserProfile(String profileDir)
    {
        // The argument is concatenated directly, so it must end with a separator.
        this.profileDir = profileDir;
        profileFile = profileDir + "profile.ini";
        load(this.profileFile);
    }

	private void load(String profileFile)
	{
		IniFile ini = new IniFile(profileFile);
        // Missing keys default to "" rather than null, so the name, password and email getters
        // return empty strings for an incomplete file.
        firstName = ini.getValue("SignIn","FirstName","");
        lastName = ini.getValue("SignIn","LastName","");
        password = ini.getValue("SignIn","Password","");

        userEmail = ini.getValue("UserEmail","Address","");
        userEmailPassword = ini.getValue("UserEmail","Password","");

        teacherEmail = ini.getValue("TeacherEmail","Address","");

        emailService = new EmailServiceConfig(ini);
        if (emailService.getServiceName().equalsIgnoreCase("none"))
        {
            emailService = new EmailServiceConfig();
        }

		String[] productIds = ini.getKeys("Products");
		for (int i=0; i<productIds.length; ++i)
		{
			// Each [Products] value is parsed by the ProfileProduct reading constructor. A
			// malformed number there throws out of load and out of the constructor that called it.
			ProfileProduct prod = new ProfileProduct(this, ini, productIds[i]);
			products.add(prod);
		}

		store = new RecordingList(ini, profileDir);
		recentProduct = ini.getValue("Recents", "Product", null);
	}

	private void save()
		throws IOException
	{
		IniFile ini = new IniFile(profileFile);

        ini.putValue("What Is This File?", "Info", "This file contains important settings for " + getFullName() + ".  Don't delete it!!!");
        // The version is written on each save, but load does not read it back.
        ini.setInt("General", "FileVersion", fileVersion);

        ini.putValue("SignIn", "FirstName", firstName);
        ini.putValue("SignIn", "LastName", lastName);
        ini.putValue("SignIn", "Password", password);

        ini.putValue("UserEmail", "Address", userEmail);
        ini.putValue("UserEmail", "Password", userEmailPassword);

        ini.putValue("TeacherEmail", "Address", teacherEmail);

        if (emailService == null)
        {
            ini.putValue("EmailService", "Name", "none");
        }
        else
        {
            emailService.saveSettings(ini);
        }

        // The section is cleared first, so that products dropped through removeProducts do not
        // survive in the file.
        ini.removeSection("Products");
        for (int i=0; i<products.size(); ++i)
        {
            getProduct(i).saveTo(ini);
        }

        store.saveTo(ini);
		ini.putValue("Recents", "Product", recentProduct);

        ini.addDirective("SignIn", true);
        ini.addDirective("UserEmail", true);
		ini.addDirective("TeacherEmail", true);
        ini.addDirective("Products", true);
        String parent = new File(profileFile).getParent();
        // The parent folder is created so that a brand-new profile can be written.
        new File(parent).mkdirs();
		ini.saveIfModified();
	}

    private ProfileProduct getProduct(int i)
    {
        return (ProfileProduct) products.elementAt(i);
    }

    public boolean isProductExpired(String productKey, int delayDays)
    {    
        // Any missing product, a zero timestamp, a delay that has run out or a clock set earlier
        // than the last use all count as expired. For example, last use 5 days ago with delayDays
        // 3 gives true, and with delayDays 7 gives false.
        ProfileProduct product = findProduct(productKey);
        if (product == null)
        {
            return true;
        }

		// Sanity check 1
		if (product.lastUsedTime == 0)
		{
			return true;
		}

		// Sanity check 2
		if (product.lastUsedTime + (delayDays * AppConstants.dayMillis)
			<
			System.currentTimeMillis())
		{
			return true;
		}

		// Sanity check 3
		if (System.currentTimeMillis() < product.lastUsedTime)
		{
			return true;
		}

		return false;
	}

	public void markProductUsed(String productKey)
		throws IOException
	{
		// We will ONLY overwrite the profile.ini file if the file exists.

		ProfileProduct product = findProduct(productKey);
		if (product != null)
		{
			product.touch();
		}

		// The save is attempted even when productKey matched nothing. The result of trySave is
		// ignored.
		trySave(true);
	}

	public boolean nameStartsWith(String name)
	{
        if (name == null)
        {
            return false;
        }

		// Only the first name is matched, as a case-insensitive prefix. An empty string matches
		// every profile.
		return firstName.toLowerCase().startsWith(name.toLowerCase());
	}

	public boolean isNamed(String firstName, String lastName)
	{
		// Both names must match ignoring case. The arguments are trimmed, just as the stored names
		// are on creation.
		if (this.firstName.equalsIgnoreCase(firstName.trim())
			&&
			this.lastName.equalsIgnoreCase(lastName.trim()))
		{
			return true;
		}
		return false;
	}

	public String getFirstName()
	{
		return firstName;
	}

	public String getLastName()
	{
		return lastName;
	}

	public String getFullName()
	{
		return firstName + " " + lastName;
	}

	public String getReversedName()
	{
		return lastName + " " + firstName;
	}

    public void setPassword(String password)
    {
        this.password = password;
    }

    public String getPassword()
    {
        return password;
    }

    public boolean hasPassword()
    {
        if (password.length() > 0)
        {
            return true;
        }
        return false;
    }

    public boolean checkPassword(String request)
    {
        if (hasPassword() == false)
        {
            // A profile without a password accepts any request, including null.
            return true;
        }
        return password.equals(request);
    }

    public void setEmailService(EmailServiceConfig config)
    {
        emailService = config;
    }

    public EmailServiceConfig getEmailService()
    {
        return emailService;
    }

    public boolean needsEmailService()
    {
        // Dereferences emailService without a check, so setEmailService(null) would make this
        // throw, even though save handles null.
        return !emailService.isNoService();
    }

    public void setUserEmail(String address, String password)
	{
        userEmail = address;
        userEmailPassword = password;
	}

    public String getUserEmail()
	{
		return userEmail;
	}

    public String getUserEmailPassword()
	{
		return userEmailPassword;
	}

	public void setTeacherEmail(String address)
	{
        teacherEmail = address;
    }

    public String getTeacherEmail()
	{
		return teacherEmail;
    }

    public ProfileProduct[] getProducts()
    {
        ProfileProduct[] result = new ProfileProduct[products.size()];
        for (int i=0; i<products.size(); ++i)
        {
            result[i] = getProduct(i);
        }
        return result;
    }

    public ProfileProduct findProduct(String productId)
    {
		ProfileProduct product;
		if (productId != null)
		{
			for (int i=0; i<products.size(); ++i)
			{
				product = getProduct(i);
				if (product.productId.equalsIgnoreCase(productId))
				{
					return getProduct(i);
				}
			}
		}
        return null;
    }

	public ProfileProduct getFirstProduct()
	{
		if (products.size() == 0)
		{
			return null;
		}
		else
		{
			return getProduct(0);
		}
	}

	public ProfileProduct addProduct(String key, AppConfig.ConfigProduct product)
	{
		ProfileProduct prod = new ProfileProduct(this, key, product);
		products.add(prod);
		return prod;
	}

    public ProfileProduct updateProduct(String key, AppConfig.ConfigProduct product)
    {
        // Looks the product up by the config product's id, not by key. It returns null when the
        // profile does not own that product. When found, usage is extended by the config delay and
        // the key is replaced.
        ProfileProduct prod = findProduct(product.getId());
        if (prod == null)
        {
            return null;
        }
		prod.addUsage(product.getDelay());
        prod.key = key;
        return prod;
    }

    public void setRecentProduct(String productId)
    {
		recentProduct = productId;
    }

	public String getRecentProduct()
	{
		return recentProduct;
	}

    public void removeProducts(ProfileProduct[] products)
    {
        for (int i=0; i<products.length; ++i)
        {
            // Vector.remove uses equals. ProfileProduct does not override it, so only the same
            // instances held by this profile are removed.
            this.products.remove(products[i]);
        }
    }

	public ProfileProduct getRecentProductEntry()
	{
		return findProduct(recentProduct);
	}

	public void saveStore()
	{
		// Hands the profile file and folder to the recording list's reloadFrom. The profile file
		// itself is not written here.
		store.reloadFrom(profileFile, profileDir);
	}

    public void updateStoreEntry(String title, String notes, String path)
    {
        // The profile is saved only when addRecording returns non-null, and then only if
        // profile.ini already exists.
        if (store.addRecording(title, notes, path) != null)
        {
			trySave(true);
        }
    }

    public boolean verifyProfile(String path)
    {
        return store.isSelected(path);
    }

	public RecordingList getStore()
	{
		return store;
	}

	public String getProfileFile()
	{
		return profileFile;
	}

	public String getProfileDir()
	{
		return profileDir;
	}

	public boolean trySave(boolean checking)
	{
		try
		{
			// When checking is true, a missing profile.ini means nothing is written and false is
			// returned. IOException from save is also reported as false.
			if (checking && !FileUtil.exists(profileFile))
			{
				return false;
			}
			save();
			return true;
		}
		catch (IOException ex)
		{
			return false;
		}
	}

	public void saveOrThrow(boolean checking)
		throws IOException
	{
		if (checking && !FileUtil.exists(profileFile))
		{
			// Unlike trySave, this reports both the missing file and any write failure to the
			// caller as an exception.
			throw new IOException("Unable to save.  Profile not found at: " + profileFile);
		}
		save();
	}

	public boolean prepareProfileDir()
	{
		// Returns false when the folder does not exist or is not a folder. Otherwise it deletes
		// the whole profile folder, recordings included.
		if (!FileUtil.exists(profileDir) || !FileUtil.isDirectory(profileDir))
		{
			return false;
		}
		FileUtil.deleteRecursively(profileDir);
		return true;
	}

	public boolean exportProfile(String exportDir, boolean copyRecordings, boolean checking)
	{
		if (checking && !FileUtil.exists(exportDir))
		{
			return false;
		}

        FileCopier copier = new FileCopier();
        copier.setSource(getProfileDir());
        copier.setDestination(exportDir);
        // With copyRecordings false, a name filter of "profile.ini" is set. Once the existence
        // check passes, true is returned without looking at how the copy went.
        if (!copyRecordings)
        {
            copier.setNameFilter("profile.ini");
        }
        copier.setRecurse(true);
        copier.setOverwrite(true);
        copier.start();
        return true;
	}

	public void renameProfile(String firstName, String lastName)
		throws IOException
	{
		File file = new File(getProfileDir());
		File plansRoot = file.getParentFile();

		// The new folder uses the names as given, untrimmed, unlike the constructors.
		String newDir = plansRoot + "/" + firstName + " " + lastName + "/";
		// The folder is renamed before any field changes, so a failed rename leaves this object
		// pointing at the old folder.
		if (!file.renameTo(new File(newDir)))
		{
			throw new IOException("Unable to rename profile folder to: " + newDir);
		}

		this.firstName = firstName;
		this.lastName = lastName;
		profileDir = newDir;
		profileFile = profileDir + "profile.ini";

		// profile.ini moved with the folder, so the existence check finds it at the new path and
		// the new names are written into it.
		saveOrThrow(true); // rename profile.ini file contents
	}

	//////////////////////////////////////////////////////////////
	// INNER CLASSES
	//////////////////////////////////////////////////////////////

    public class ProfileProduct
        extends JLabel
    {
        UserProfile owner;
        String productId;
        String productName;
        String fileName;
        String sourceUrl;
        /**
         * Defaults to the creation time, so a product added from config does not count as expired
         * at once.
         */
        long lastUsedTime = System.currentTimeMillis();
        /**
         * Number of days from lastUsedTime to expiry. Zero or less means the product never
         * expires.
         */
        int usageCount = 0;
        /**
         * Number of days before the expiry at which isExpired starts to report true.
         */
        int usageLimit = 0;
        String notes = "";
        String key = null;
        String updateUrl = null;
        Vector tocEntries = new Vector();
        String instruction;
        String shortTitle = null;

        public ProfileProduct(UserProfile owner, IniFile ini, String id)
        {
            this.owner = owner;
            this.productId = id;
            // The fields follow the order written by saveTo. The first four are required, and
            // fields[3] must parse as a long. Older entries with fewer fields keep the defaults.
            String[] fields = ini.getStringArray("Products", id);
            productName = fields[0];
            fileName = fields[1];
            sourceUrl = fields[2];
            lastUsedTime = Long.parseLong(fields[3]);
            if (fields.length > 4)
            {
                notes = fields[4];
            }
            if (fields.length > 5)
            {
                usageCount = Integer.parseInt(fields[5]);
            }
            if (fields.length > 6)
            {
                usageLimit = Integer.parseInt(fields[6]);
            }
            if (fields.length > 7)
            {
                key = fields[7];
            }
        }

        public ProfileProduct(ProfileProduct that)
        {
            // Copies only the fields that saveTo persists. Table-of-contents data, update URL,
            // instruction and short title start at their defaults.
            this.owner = that.owner;
            this.productId = that.productId;
            this.productName = that.productName;
            this.fileName = that.fileName;
            this.sourceUrl = that.sourceUrl;
            this.lastUsedTime = that.lastUsedTime;
            this.notes = that.notes;
            this.usageCount = that.usageCount;
            this.usageLimit = that.usageLimit;
            this.key = that.key;
        }

        public ProfileProduct(UserProfile owner, String key, AppConfig.ConfigProduct prod)
        {
            this.owner = owner;
            this.productId = prod.getId();
            this.productName = prod.getTitle();
            // The config product's fields are mapped across as follows: group becomes fileName,
            // delay becomes usageCount and retry count becomes usageLimit.
            this.fileName = prod.getGroup();
            this.sourceUrl = prod.getUrl();
            this.usageCount = prod.getDelay();
            this.usageLimit = prod.getRetryCount();
            this.key = key;
        }

        public void saveTo(IniFile ini)
        {
            // Always writes all eight fields, in the order the reading constructor expects. A null
            // key or null notes is passed through to setStringArray as is.
            String[] fields = new String[8];
            fields[0] = productName;
            fields[1] = fileName;
            fields[2] = sourceUrl;
            fields[3] = String.valueOf(lastUsedTime);
            fields[4] = notes;
            fields[5] = String.valueOf(usageCount);
            fields[6] = String.valueOf(usageLimit);
            fields[7] = key;
            ini.setStringArray("Products", productId, fields);
        }

		public void touch()
		{
			lastUsedTime = System.currentTimeMillis();
		}

		private long expiryTime()
		{
			// For example, lastUsedTime T with usageCount 10 gives T + 10 days.
			long result = lastUsedTime + (AppConstants.dayMillis * usageCount);
			return result;
		}

        public boolean isExpired()
        {
            // Returns false without usage or once the full expiry has passed. For example, with
            // count 10, limit 3 and last use T, it is true between T+7 days and T+10 days.
            if (hasUsage() == false | hasExpired() == true)
            {
                return false;
            }

            long doubleTag = lastUsedTime + AppConstants.dayMillis * (usageCount - usageLimit);
            if (doubleTag < System.currentTimeMillis())
            {
                return true;
            }
            return false;
        }

		public boolean hasExpired()
		{
            if (hasUsage() == false)
            {
                return false;
            }

            if (expiryTime() < System.currentTimeMillis())
            {
                return true;
            }
			return false;
		}

        public boolean hasUsage()
        {
            if (usageCount > 0)
            {
                return true;
            }
            return false;
        }

        public void addUsage(int moreDays)
        {
            if (hasUsage() == false)
            {
                return;
            }

            // In the warning window only the new days are added. Past the full expiry, the whole
            // days of lateness are added as well. Before the warning point nothing changes.
            if (isExpired() == true)
            {
                // The double tag expired -- keep adding
                usageCount = usageCount + moreDays;
            }
            else if (hasExpired() == true)
            {
                // The first tag expired -- now it is time to "start the second tag"
                long now = System.currentTimeMillis();
                // Integer division drops partial days. For example, count 10, now T+13.5 days and
                // moreDays 5 give daysLate 3 and a count of 18.
                long daysLate = (now - expiryTime()) / AppConstants.dayMillis;
                usageCount = usageCount + (int) daysLate + moreDays;
            }
        }

        public String getExpiryDateText()
        {
            String result;
            if (!hasUsage())
            {
                result = "never";
            }
            else
            {
                // Formats the computed expiry as an abbreviated month, a two-digit day, a comma
                // and the year. Products without usage show "never".
                result = new SimpleDateFormat("MMM dd',' yyyy").format(new Date(expiryTime()));
            }
            return result;
        }

        public String getKey()
        {
            return key;
        }

		public String getProductName()
		{
			return productName;
		}

		// Short title from product.info.ini, or the product name if none was loaded
		public String getFileName()
		{
			return shortTitle == null ? productName : shortTitle;
		}

        public void setNotes(String notes)
        {
            if (notes == null)
            {
                // Null is stored as "" so that saveTo never writes a null note.
                notes = "";
            }
            this.notes = notes;
        }

        public String getNotes()
        {
            return notes;
        }

        public boolean saveProfile(boolean checking)
        {
            return owner.trySave(checking);
        }

        public void loadTableOfContents(URL occliniUrl)
        {
            // Each call appends entries to tocEntries without clearing it, so loading twice
            // duplicates the table of contents.
            IniFile occlini = new IniFile(occliniUrl);

            updateUrl = occlini.getValue("General", "TunerInstrument", null);

            String[] keys = occlini.getKeys("Table of Contents");
            for (int i=0; i<keys.length; ++i)
            {
                TocEntry toc = new TocEntry(
                    keys[i], 
                    occlini.getValue("Table of Contents", keys[i], 
                    "product.info.ini problem with " + keys[i]));
                tocEntries.add(toc);
            }

			instruction = occlini.getValue("General", "TocInstruction", "Missing product.info.ini/[General]TocInstruction");

            // A default text is passed here, so after this call getFileName uses whatever getValue
            // returns in place of productName.
            shortTitle = occlini.getValue("General", "ProductShortTitle", "Missing product.info.ini/[General]ProductShortTitle");
        }

        public String getUpdateUrl()
        {
            return updateUrl;
        }

        public String toString()
        {
            return productName;
        }

        /**
         * A plain holder for one [Table of Contents] key and its text.
         */
        public class TocEntry
        {
            String title;
            String text;

            public TocEntry(String t, String u)
            {
                title = t;
                text = u;
            }

            public String getTitle()
            {
                return title;
            }

            public String getText()
            {
                return text;
            }
        }

        public Vector getTocEntries()
        {
            return tocEntries;
        }

        public String getInstruction()
        {
            return instruction;
        }
    }

} // end of UserProfile
