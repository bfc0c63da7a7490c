package app.account;

import app.util.FileUtil;
import app.util.ParameterFile;
import app.util.TextCodec;
import app.util.TextCodec2;

/**
 * Retrieves server-side environment settings from a parameter file and populates local file
 * paths for account-relevant files.
 */
public class ServerConfig {

    /**
     * The local FTP directory.
     */
    public String localDir;

    /**
     * The FTP file path to the root of the remote repository.
     */
    public String remoteRoot;

    /**
     * The short file type description.
     */
    public String shortTypeDesc;

    public String[] downloadMap;

    public String[] uploadMap;

    public String localDataDefault;

    public String[] fileTypeMap;

    /**
     * The FTP virtual host name.
     */
    public String virtualHost;

    public char separator;

    /**
     * Indicates whether guest account access is permitted.
     */
    public boolean guestAccess;

    /**
     * Indicates whether offline files are shown.
     */
    public boolean showOffline;

    public boolean downloadsLockable;

    /**
     * Indicates whether the sign-on location may be edited ("Location Editable", default yes).
     */
    public boolean locationEditable;

    /**
     * Indicates whether the virtual host is used.
     */
    public boolean useVirtualHost;

    /**
     * The system preferences filename.
     */
    public String systemPrefsFile;

    /**
     * The account preferences filename.
     */
    public String accountPrefsFile;
    public String headquartersDir;
    public String messagesFile;

    private String ftpHostEnc;
    private String ftpUserEnc;
    private String ftpPasswordEnc;
    private String mailPasswordEnc;
    private String ccLoginEnc;
    private String ccPasswordEnc;
    private String ccGatewayUrlEnc;

    /**
     * Creates a newly initialized ServerConfig field instance.
     * @param paramFileUrl The location of the parameter file.
     */
    public ServerConfig(String paramFileUrl) throws Exception {
        this(paramFileUrl, null);
    }

    /**
     * Creates a newly initialized ServerConfig field instance.
     * @param paramFileUrl The location of the parameter file.
     */
    public ServerConfig(String paramFileUrl, TextCodec2 codec) throws Exception {
        ParameterFile paramFile = new ParameterFile(paramFileUrl, codec);

        // Only the first character is used, and an empty value throws. It must be set before the
        // replacements below, which turn '|' into this separator.
        separator = paramFile.getString("FTP Path Separator").charAt(0);
        // Path values store '|' in place of the separator. For example, "data|in" with '/' becomes
        // "data/in".
        localDir = paramFile.getString("Local FTP Dir").replace('|', separator);
        remoteRoot = paramFile.getString("Remote Root Dir").replace('|', separator);
        localDataDefault = paramFile.getString("Local Data Files Default").replace('|', separator);
        downloadMap = paramFile.getStringArray("Downloaded File Map");
        uploadMap = paramFile.getStringArray("Uploadable File Map");
        fileTypeMap = paramFile.getStringArray("File Type Name Map");

        virtualHost = paramFile.getString("FTP Virtual Host Name");
        shortTypeDesc = paramFile.getString("Short File Type Desc");

        guestAccess = paramFile.getBoolean("Guest Account Access");
        useVirtualHost = paramFile.getBoolean("Use Virtual Host");
        showOffline = paramFile.getBoolean("Show Offline Files");
        downloadsLockable = paramFile.getBoolean("Downloads Lockable");
        // Defaults to true when the key is missing. The other flags are read without a default.
        locationEditable = paramFile.getBooleanOrDefault("Location Editable", true);

        accountPrefsFile = paramFile.getString("Account Prefs File Name");
        systemPrefsFile = paramFile.getString("System Prefs File Name");
        headquartersDir = paramFile.getString("Headquarters Root Dir").replace('|', separator);
        messagesFile = paramFile.getString("Messages File Name");

        ftpHostEnc = encode(paramFile.getString("FTP Host Name"));
        ftpUserEnc = encode(paramFile.getString("FTP User Name"));
        ftpPasswordEnc = encode(paramFile.getString("FTP Password"));
        mailPasswordEnc = encode(paramFile.getString("Mail Password"));

        // Only the download and upload maps get separator replacement. The file type map is used
        // as read.
        for (int n = 0; n < downloadMap.length; n++)
            downloadMap[n] = downloadMap[n].replace('|', separator);
        for (int n = 0; n < uploadMap.length; n++)
            uploadMap[n] = uploadMap[n].replace('|', separator);
        ccLoginEnc = encode(paramFile.getString("CC Merchant LogIn"));
        ccPasswordEnc = encode(paramFile.getString("CC Merchant Password"));
        ccGatewayUrlEnc = encode(paramFile.getString("CC Gateway URL").replace('|', separator));
    }

    /**
     * Returns the mapped download filename for the specified code, prefixed with the local path.
     * @param localPath The local path prefix, or null for the filename alone.
     * @param code The code whose value is looked up in the download map.
     */
    public String getDownloadedFile(String localPath, String code) {
        // The map lookup ignores case, but the result keeps the case of the map entry. For
        // example, code key "orders:" on entry "Orders:ord.txt" returns "ord.txt".
        String findMap = FileUtil.getFileName(code).toLowerCase() + ':';

        for (int n = 0; n < downloadMap.length; n++) {
            String fileMap = downloadMap[n].toLowerCase();
            if (fileMap.startsWith(findMap)) {
                // indexOf on the search key gives its length minus one, so the substring starts
                // just past the entry's own ':'.
                String filename = downloadMap[n].substring(findMap.indexOf(':') + 1);
                if (localPath == null)
                    return filename;
                return localPath + filename;
            }
        }

        // Unmapped download codes return null, whereas getUploadableFile falls back to
        // localDataDefault.
        return null;
    }

    /**
     * Returns the mapped upload filename for the specified code, prefixed with the local path.
     * @param localPath The local path prefix, or null for the filename alone.
     * @param code The code whose value is looked up in the upload map.
     */
    public String getUploadableFile(String localPath, String code) {
        String findMap = FileUtil.getFileName(code).toLowerCase() + ':';

        for (int n = 0; n < uploadMap.length; n++) {
            String fileMap = uploadMap[n].toLowerCase();
            if (fileMap.startsWith(findMap)) {
                String filename = uploadMap[n].substring(findMap.indexOf(':') + 1);
                if (localPath == null)
                    return filename;
                else
                    return localPath + filename;
            }
        }

        if (localPath == null)
            return localDataDefault;
        else
            return localPath + localDataDefault;
    }

    /**
     * Returns the file type name for the specified code.
     * @param code The code whose value is looked up in the file type map.
     */
    public String getFileTypeName(String code) {
        String findMap = FileUtil.getFileName(code).toLowerCase() + ":";

        for (int n = 0; n < fileTypeMap.length; n++)
            if (fileTypeMap[n].toLowerCase().startsWith(findMap))
                return fileTypeMap[n].substring(findMap.indexOf(':')+1);

        // Unmapped codes give an empty name, not null.
        return "";
    }

    private String encode(String text) {
        StringBuffer buffer = new StringBuffer(text);
        StringBuffer encoded = new StringBuffer();

        for (int p=0; p<buffer.length(); p++) {
            // Each char is cast to a byte and written in base 36, padded to two digits. For
            // example, 'A' is 65, which is "1t".
            String hex = Integer.toString((byte)buffer.charAt(p), 36);
            if (hex.length() == 1) hex = '0' + hex;
            encoded.append(hex);
        }

        return encoded.toString();
    }

    private String decode(String encoded) {
        StringBuffer buffer = new StringBuffer();
        // Reads fixed two-character groups, so a trailing odd character is ignored.
        int count = (encoded.length() / 2);

        for (int p=0; p<count; p++) {
            String hex = encoded.substring(p*2, (p*2)+2);
            buffer.append((char)Integer.parseInt(hex, 36));
        }

        return buffer.toString();
    }

    public String getFtpHost() {
        // The value is decoded on every call and is not cached.
        return decode(ftpHostEnc);
    }

    public String getFtpUser() {
        return decode(ftpUserEnc);
    }

    public String getFtpPassword() {
        return decode(ftpPasswordEnc);
    }

    public String getMailPassword() {
        return decode(mailPasswordEnc);
    }

    public String getCcLogin() {
        return decode(ccLoginEnc);
    }

    public String getCcPassword() {
        return decode(ccPasswordEnc);
    }

    public String getCcGatewayUrl() {
        return decode(ccGatewayUrlEnc);
    }
    
    /**
     * Saves the parameter file at the source location to the destination file using a TextCodec.
     */
    public static void loadInto(String sourceUrl, String destFile) {
        TextCodec codec = new TextCodec();
        try {
            ParameterFile paramFile = new ParameterFile(sourceUrl);
            // Failures are printed and not rethrown, so the caller cannot tell whether the
            // destination file was written.
            paramFile.save(destFile, codec);
        } catch (Exception e) { e.printStackTrace(); }
    }
}
