/*
 * Describes an outgoing mail service: its name, server host, two ports, authentication and SSL
 * flags, site URL, address format and attachment size limit. Values come from the constructors,
 * are copied with copyTo and compared with isSameAs. They are also read from and written to an
 * IniFile. One IniFile constructor reads a section named after the service; the other IniFile
 * constructor and saveSettings both use the "EmailService" section. Helpers turn the size limit
 * into bytes and apply the address format.
 */
package app.util;

import java.net.MalformedURLException;
import java.net.URL;

public class EmailServiceConfig {
    
    /**
     * formatAddress applies these: 0 returns the address unchanged, 1 keeps only the part before
     * "@".
     */
    public static int       FORMAT_PLAIN = 0;
    public static int       FORMAT_STRIP_DOMAIN = 1;
    
    /** All customized services currently distinguished by same name */
    public static String    CUSTOM_SERVICE_NAME = "Custom Service";
    
    //
    //  Base Isolated Settings, absolutely essential for operation.
    //
    private String       serviceName = "no service";
    /**
     * A null host and ports of -1 mean unset; the IniFile constructors use the same values when a
     * key is missing.
     */
    private String       serverHost = null;
    private int          port1 = -1;
    private int          port2 = -1;
    private boolean      authentication = false;
    private boolean      ssl = false;
    
    private String       siteUrl = "";
    private int          format = FORMAT_PLAIN; // FORMAT_PLAIN or FORMAT_STRIP_DOMAIN
    
    /** max size measured in megabytes, -1 indicates no limit */
    private int          maxAttachmentSize = 10;
    
    
    /**
     * Only basic initialization
     */
    public EmailServiceConfig() {
        
    }
    
    
    /**
     * Only basic initialization
     */
    public EmailServiceConfig(String serviceName) {
        this.serviceName = serviceName;
    }
    
    
    /**
     * Initialization for a basic service
     */
    public EmailServiceConfig(
        String serviceName, 
        String serverHost, 
        int port1, 
        int port2, 
        boolean authentication, 
        boolean ssl 
        )
    {
        this.serviceName = serviceName;
        this.serverHost = serverHost;
        this.port1 = port1;
        this.port2 = port2;
        this.authentication = authentication;
        this.ssl = ssl;
    }
    
    
    public boolean isSameAs(EmailServiceConfig info) {
        
        // Name, host and site URL compare ignoring case; ports, flags, format and size must match
        // exactly. A null host matches only another null host.
        if(!serviceName.equalsIgnoreCase(info.serviceName))
            return false;
        
        if(serverHost == null ? info.serverHost != null : !serverHost.equalsIgnoreCase(info.serverHost))
            return false;

        if(port1!=info.port1)
            return false;

        if(port2!=info.port2)
            return false;

        if(authentication!=info.authentication)
            return false;

        if(ssl!=info.ssl)
            return false;

        if(!siteUrl.equalsIgnoreCase(info.siteUrl))
            return false;

        if(format!=info.format)
            return false;

        if(maxAttachmentSize!=info.maxAttachmentSize)
            return false;
        
        return true;
        
    } // isSameAs()

    
    
    /**
     * Overwrites the nine fields that isSameAs compares, so a new field must be added to both, and
     * to the IniFile constructors and saveSettings.
     */
    public void copyTo(EmailServiceConfig info) {
        
        info.serviceName = serviceName;
        info.serverHost = serverHost;
        info.port1 = port1;
        info.port2 = port2;
        info.authentication = authentication;
        info.ssl = ssl;

        info.siteUrl = siteUrl;
        info.format = format;
        
        info.maxAttachmentSize = maxAttachmentSize;
        
    } // copyTo()
    
    

    /**
     * Loads the settings of the named service from its PropertyStore section
     */
    public EmailServiceConfig(IniFile settings, String serviceName) {
        
        // The section is named after the service itself, and the name comes from the argument, not
        // from a "Name" key.
        String sect = serviceName;
        
        this.serviceName = serviceName;
        
        serverHost = settings.getValue(sect, "Server", null);

        port1 = settings.getInt(sect, "Port1", -1);
        port2 = settings.getInt(sect, "Port2", -1);
        authentication = settings.getBoolean(sect, "Authentication", false);
        ssl = settings.getBoolean(sect, "SSL", false);

        siteUrl = settings.getValue(sect, "Site", "");
        format = settings.getInt(sect, "Format", FORMAT_PLAIN);
        
        // A missing key gives -1 (no limit) here, while the non-IniFile constructors keep the
        // field default of 10 megabytes.
        maxAttachmentSize = settings.getInt(sect, "MaxAttachmentSize", -1);
        
    } // EmailServiceConfig(PropertyStore, String)
    
    
    
    
    /**
     * Loads the settings from the "EmailService" PropertyStore section
     */
    public EmailServiceConfig(IniFile settings) {
        
        String sect = "EmailService";
        
        // A missing "Name" leaves "", which is neither "no service" nor CUSTOM_SERVICE_NAME, so
        // isNoService and isCustomService both return false.
        serviceName = settings.getValue(sect, "Name", "");
        serverHost = settings.getValue(sect, "Server", null);

        port1 = settings.getInt(sect, "Port1", -1);
        port2 = settings.getInt(sect, "Port2", -1);
        authentication = settings.getBoolean(sect, "Authentication", false);
        ssl = settings.getBoolean(sect, "SSL", false);

        siteUrl = settings.getValue(sect, "Site", "");
        format = settings.getInt(sect, "Format", FORMAT_PLAIN);
        
        maxAttachmentSize = settings.getInt(sect, "MaxAttachmentSize", -1);
        
    } // EmailServiceConfig(PropertyStore)
    
    
    
    
    /**
     * Write the config object to the "EmailService" PropertyStore section
     * 
     * @param settings
     */
    public void saveSettings(IniFile settings) {
        
        // Writes the same keys the one-argument IniFile constructor reads, so saving and loading
        // through "EmailService" round-trips; sections named after services are not written.
        String sect = "EmailService";
        
        settings.putValue(sect, "Name", serviceName);
        settings.putValue(sect, "Server", serverHost);

        settings.setInt(sect, "Port1", port1);
        settings.setInt(sect, "Port2", port2);
        settings.setBoolean(sect, "Authentication", authentication);
        settings.setBoolean(sect, "SSL", ssl);

        settings.putValue(sect, "Site", siteUrl);
        settings.setInt(sect, "Format", format);
        settings.setInt(sect, "MaxAttachmentSize", maxAttachmentSize);
        
    } // saveSettings()
    
    
    
    public boolean isCustomService() {
        if(serviceName.equalsIgnoreCase(CUSTOM_SERVICE_NAME))
            return true;
        
        return false;
    } // isCustomService()
    
    
    
    
    public String getServiceName() {
        return serviceName;
    } // getServiceName()
    
    
    
    
    public String getServerHost() { return serverHost; }
    public int getPort1() { return port1; }
    public int getPort2() { return port2; }
    public boolean isAuthentication() { return authentication; }
    public boolean isSsl() { return ssl; }

    
    public void setServerHost(String serverHost) {
        this.serverHost = serverHost;
    }
    


    public void setPort1(int port1) {
        this.port1 = port1;
    }
    


    public void setPort2(int port2) {
        this.port2 = port2;
    }
    


    public void setAuthentication(boolean authentication) {
        this.authentication = authentication;
    }
    


    public void setSsl(boolean ssl) {
        this.ssl = ssl;
    }
    

    
    public boolean hasMaxAttachmentSize() {
        if(maxAttachmentSize!=-1)
            return true;
        
        return false;
    } // hasMaxAttachmentSize()
    
    
    public int getMaxAttachmentBytes() {
        
        // Two factors of 1024 convert megabytes to bytes: 10 gives 10485760. The -1 value maps to
        // Integer.MAX_VALUE, so any size comparison passes.
        return maxAttachmentSize==-1 ?
                Integer.MAX_VALUE :
                    maxAttachmentSize * 1024 * 1024;
                
    } // getMaxAttachmentBytes()
    
    
    
    public int getMaxAttachmentSize() {
        
        // Here too, no limit shows as Integer.MAX_VALUE rather than -1; hasMaxAttachmentSize tells
        // the cases apart.
        return maxAttachmentSize==-1 ?
                Integer.MAX_VALUE :
                    maxAttachmentSize;
                
    } // getMaxAttachmentSize()
    
    
    
    
    public boolean hasSiteUrl() {
        if(siteUrl.length()>0)
            return true;
        
        return false;
    } // hasSiteUrl()

    
    /**
     * @return the site URL, or null if it is malformed
     */
    public URL getSiteUrl() {
        
        // An empty site URL has no protocol and also lands in the catch, so calling hasSiteUrl
        // first avoids the printed trace and null result.
        try {
            return new URL(siteUrl);
        }
        catch(MalformedURLException e) {
            e.printStackTrace();
        }
        
        return null;
        
    } // getSiteUrl()
    
    
    
    
    /**
     * True when no mail service is selected.
     */
    public boolean isNoService() {
        
        // Matches the field's initial serviceName, so a config from the no-argument constructor
        // reports no service.
        if(serviceName.equalsIgnoreCase("no service"))
            return true;
        
        return false;
        
    } // isNoService()

    
    
    /**
     * Formats address as required according to 'format' value
     * 
     * @param address email address
     * @return address formatted for service, or null for an unknown format
     */
    public String formatAddress(String address) {
        
        // With FORMAT_STRIP_DOMAIN, "name@domain" becomes "name"; an address without "@" comes
        // back unchanged.
        if(format == FORMAT_PLAIN)
            return address;

        if(format == FORMAT_STRIP_DOMAIN) {
            int start = address.indexOf("@");
            if(start==-1)
                return address;
            
            return address.substring(0, start);
        }
        
        // Any other format value yields null.
        return null;
        
    } // formatAddress()

} // EmailServiceConfig
