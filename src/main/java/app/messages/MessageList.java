package app.messages;

import app.account.AppSettings;
import app.util.IniFile;

import java.net.MalformedURLException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.Vector;

/**
 * Defines the running list of messages.
 *
 * Handles filtering of message lists based on the full set of product,
 * license, and version-specific criteria for message applicability.
 * Allows quick access to attributes of all applicable messages.
 */
public class MessageList {
	private boolean loaded = false;
	private IniFile ini;
	private Vector messageIds = new Vector();  // of String

	// Defines the local machine's product code and version list.
	private String  productCode = "";
	private String[] installedPlugins;
	private String currentVersion = "00.00.00";
	private int betaBuild = 0;
		// =0 for a normal (non-beta) release.

	// Defines the local machine's demo date and trial flags.
	private Timestamp referenceTime = new Timestamp(0);
    private boolean flagNegative = false;
    private boolean flagZero = false;
		// Messages with an expiration of -1 are hidden when 'flagNegative'
		// is true; those with -2 require it.
		// Messages with an expiration of 0 require 'flagZero'.

	// Defines the license-restriction bit data.
	private int encryptorId = 0;
	private String restrictionBits = "00000000";
	private String securityBits = "00000000";

	// List of message IDs that aren't being shown because the
	// user has requested delete or remind actions.
	private String[] excludedIds;
	private IniFile settingsStore;



	private String getSubject( int pos ) {
		String name = (String)messageIds.elementAt(pos);
		return ini.getValue( name, "Subject", "no subject" );
	}


	/**
	 * Pads to at least three digits: 7 gives "message007", 1234 gives "message1234".
	 */
	private String messageName( int num )  {
		String s = (new Integer(num)).toString();
		while( s.length() < 3 )  s = "0" + s;
		return "message" + s;
	}



	private void loadMessageList() {
		// Sections are numbered from 1, so a total of 3 checks message001 through message003.
		int count = ini.getInt( "Options", "Total Messages", 0 );
		messageIds.removeAllElements();

		for( int i=0; i < count; i++ ) {
			String msgName = messageName(i+1);
			if ( isMessageVisible(msgName) )
				messageIds.add( msgName );
		}
	}



	private boolean isExpired( Timestamp expiration ) {
		// True when the reference time lies before the given moment.
		return referenceTime.before( expiration );
	}



	private boolean isExcluded( String msgId ) {
		// Compares IDs case-insensitively and uses the first match only. A message is hidden only
		// while its stored time is still in the future.
		for( int i=0; i < excludedIds.length; i++ )
			if ( excludedIds[i].compareToIgnoreCase(msgId) == 0 )
				return settingsStore.getLong( "Pygraphics Messages", excludedIds[i], 0 ) > System.currentTimeMillis();

		return false;
	}


	private boolean hasPlugin( String name ) {
		if ( name == null )  return false;

		for( int i=0; i < installedPlugins.length; i++ )
			if ( installedPlugins[i].compareToIgnoreCase(name) == 0 )
				return true;

		return false;
	}



	/**
	 * Comma-separated names. With mustHave every listed plugin must be installed; otherwise none
	 * may be. Example: "A, B" with only "a" installed fails both ways.
	 */
	private boolean matchesPlugins( String values, boolean mustHave ) {
		int next = 0;

		while( true ) {
			boolean more = true;
			int cut = values.indexOf( ',', next );
			if ( cut == -1 )  more = false;

			String val = "";
			if ( more==false )  val = values.substring( next );
			else                val = values.substring( next, cut );

			val = val.trim();
			if ( mustHave ) {
				// An empty entry such as the middle one in "a,,b" is looked up as a name like any
				// other.
				if ( !hasPlugin(val) )  return false;
			} else {
				if (  hasPlugin(val) )  return false;
			}

			next = cut + 1;
			if ( more==false )  break;
		}

		return true;
	}



	private boolean matchesOs( String values ) {
		int next = 0;
		int elements = 0;

		String local = System.getProperty( "os.name" ).toLowerCase();

		// Parse down the comma-delimited list.
		while( true ) {
			boolean more = true;
			int cut = values.indexOf( ',', next );
			if ( cut == -1 )  more = false;

			String val = "";
			if ( more==false )  val = values.substring( next );
			else                val = values.substring( next, cut );

			val = val.toLowerCase().trim();
			// "any win" and "any mac" match any os.name containing that text. Other entries must
			// equal the whole os.name, ignoring case. Example: "Windows 10" matches "any win" but
			// not "windows".
			if ( val.compareToIgnoreCase("any win") == 0 ) {
				if ( local.indexOf("win") != -1 )  elements++;

			} else if ( val.compareToIgnoreCase("any mac") == 0 ) {
				if ( local.indexOf("mac") != -1 )  elements++;

			} else
				if ( local.compareToIgnoreCase(val) == 0 )  elements++;

			next = cut + 1;
			if ( more==false )  break;
		}

		// Visible when at least one listed entry matches.
		if ( elements > 0 )  return true;
		else                 return false;
	}



	/**
	 * Returns a status indicating whether the given message name should
	 * be added to the message list.  The determination is made by comparing
	 * all the modifier fields to the user's product and license settings.
	 */
	private boolean isMessageVisible( String msgName ) {
		// Load entire set of possible message modifiers.
		String productCode       = ini.getValue( msgName, "ProdCode",     "" );
		String versionMin        = ini.getValue( msgName, "Min Version",  "" );
		String versionMax        = ini.getValue( msgName, "Max Version",  "" );
		String os                = ini.getValue( msgName, "OS",           "" );
		String restrictions      = ini.getValue( msgName, "Restrictions", "" );
		String security          = ini.getValue( msgName, "Security",     "" );
		String expiration        = ini.getValue( msgName, "Expiration",   "" );
		int    expireDays        = ini.getInt(   msgName, "Expiration",    0 );
		String messageCode       = ini.getValue( msgName, "ID",           "" );
		String hasPlugin         = ini.getValue( msgName, "Has Plugin",   "" );
		String hasNotPlugin      = ini.getValue( msgName, "Has Not Plugin", "" );
		String betaBuild         = ini.getValue( msgName, "Beta Build",   "" ).toLowerCase();
		int    betaBuildDays     = ini.getInt(   msgName, "Beta Build",    0 );
		String encryptor         = ini.getValue( msgName, "Encryptor",    "" );
		int    encryptor2        = ini.getInt(   msgName, "Encryptor",     0 );

		if ( productCode != "" )
			if ( productCode.indexOf(this.productCode) == -1 )  return false;

		// Relies on fixed-width padded versions so that string order equals version order:
		// "01.10.00" sorts after "01.02.03".
		if ( versionMin != "" )
			if ( versionMin.compareTo(currentVersion) > 0 )  return false;

		if ( versionMax != "" )
			if ( versionMax.compareTo(currentVersion) < 0 )  return false;

		if ( os != "" )
			if ( !matchesOs(os) )  return false;

		if ( restrictions != "" )
			for( int i=0; i < 8; i++ ) {
				if ( restrictions.charAt(i) == '0' )  {  // cannot have
					if ( restrictionBits.charAt(i) != '0' )  return false;
				}
				if ( restrictions.charAt(i) == '1' )  {  // but is needed
					if ( restrictionBits.charAt(i) == '0' )  return false;
				}
			}

		if ( security != "" )
			for( int i=0; i < 8; i++ ) {
				if ( security.charAt(i) == '0' )  {  // cannot have
					if ( securityBits.charAt(i) != '0' )  return false;
				}
				if ( security.charAt(i) == '1' )  {  // but is needed
					if ( securityBits.charAt(i) == '0' )  return false;
				}
			}

		if ( hasPlugin != "" )
			if ( !matchesPlugins(hasPlugin,true) )  return false;

		if ( hasNotPlugin != "" )
			if ( !matchesPlugins(hasNotPlugin,false) )  return false;

		if ( expiration != "" ) {
			// Long arithmetic: 30 days adds 2,592,000,000 ms. With a positive value the message
			// shows only while the reference time is before now plus that many days.
			Timestamp expiring = new Timestamp( System.currentTimeMillis() + expireDays*1000L*60*60*24 );

			if ( expireDays > 0 )
				if ( !isExpired(expiring) )  return false;

			if ( expireDays == 0 )
				if ( !flagZero )  return false;

			if ( expireDays == -1 )
				if (  flagNegative )  return false;

			// Negative values other than -1 and -2 apply no date filter.
			if ( expireDays == -2 )
				if ( !flagNegative )  return false;
		}

		if ( betaBuild != "" )  {
			// "yes" requires a beta build and "no" a normal release. A positive number N requires
			// a beta build numbered 1 to N.
			if (   betaBuild.compareToIgnoreCase("yes")==0 )
				if ( this.betaBuild == 0 )  return false;
			if (   betaBuild.compareToIgnoreCase("no")==0 )
				if ( this.betaBuild != 0 )  return false;

			if ( betaBuildDays > 0 ) {
				if ( this.betaBuild == 0 )  return false;
				if ( this.betaBuild > betaBuildDays )  return false;
			}
		}

		if ( encryptor != "" )
			if ( encryptor2 != encryptorId )  return false;

		// Don't return true if the 'messageID' is in the excluded list.
		if ( isExcluded(messageCode) )  return false;

		return true;
	}




	private void loadSettings( AppSettings settings ) {
		currentVersion  = settings.getAppPaddedVersion();
		betaBuild       = settings.getBetaBuild();
		productCode     = settings.getSnPrefix();
		referenceTime   = settings.getDemoDate();
		flagNegative    = settings.hasDemoDate();
		flagZero        = settings.isDemoDateZero();
		restrictionBits = settings.getRestrictions();
		securityBits    = settings.getSecurity();
		installedPlugins = settings.getPlugIns();
		encryptorId     = settings.getInstallCount();
		excludedIds     = settings.getPygraphicsMessages();
		settingsStore   = settings.getStore();
	}




//---------------------------------------------------------------------
//                     PUBLIC METHODS
//---------------------------------------------------------------------

	/**
	 * Loads a complete messages file and keeps the messages that are
	 * applicable to this computer.
	 */
	public void initialize( IniFile ini, AppSettings settings ) {
		// On any exception the trace is printed and loaded stays false, so a later window-open
		// fetches again.
		try {
			this.ini = ini;
			loadSettings( settings );
			loadMessageList();

			loaded = true;

		} catch( Exception e ) {
			e.printStackTrace();
		}
	}


	public int getCount() {
		return messageIds.size();
	}


	public void removeAt( int index ) {
		messageIds.remove( index );
	}


	public Vector getSubjects() {
		Vector subjects = new Vector();
		for ( int i=0; i < getCount(); i++ )
			subjects.add( getSubject(i) );

		return subjects;
	}


	public String getId( int index ) {
		// Out-of-range indexes return null rather than throwing.
		if ( index < 0 |  index >= getCount() )
			return null;

		return ini.getValue( (String)messageIds.elementAt(index), "ID", "" );
	}


	public URL getUrl( int pos ) {
		if ( pos < 0 |  pos >= getCount() )
			return null;
			
		String name = (String)messageIds.elementAt(pos);
		String link = ini.getValue( name, "URL", "" );

		URL url = null;

		try {
			url = new URL(link);
		} catch(MalformedURLException e) {
			url = null;
		}

		return url;
	}


	public int getReminderDays( int index ) {
		// Out of range gives 0 days; a missing Reminder value gives 20.
		if ( index < 0 |  index >= getCount() )
			return 0;

		return ini.getInt( (String)messageIds.elementAt(index), "Reminder", 20 );
	}


	public boolean isLoaded() {
		return loaded;
	}


}
