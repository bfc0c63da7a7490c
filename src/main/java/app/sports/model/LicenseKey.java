/*
 * Derives three-letter keys from values in the Licensing section of an IniFile and compares them
 * with the stored Key entry. The plain key is built from eleven fields and the install key from
 * seven. Both add up a position-weighted checksum of each field, using fixed defaults for absent
 * fields, then map the total to capital letters. isVersionCompatible separately checks the Version
 * section and accepts older installs that have no version key.
 */
package app.sports.model;

import app.util.KeyCodeGenerator;
import app.util.IniFile;

/**
 * Encapsulates the rules governing registration and installation license keys.
 * Also embodies the version compatibility rules. 
 */
public class LicenseKey
{
    public static int checksum(String str)
    {
        int cSum = 0;

        for (int i = 0, limit = str.length(); i < limit; i++) {
            // Each character's low byte is weighted by its 1-based position; for "ab" the sum is
            // 97*1 + 98*2 = 293.
            cSum += (byte) str.charAt(i) * (i+1);
        }
        return cSum;
    }

    public static String computeKey(IniFile props)
    {
        int cSum = 0;

        cSum += checksum(props.getValue("Licensing", "Name", "untitled"));
        cSum += checksum(props.getValue("Licensing", "SN", "xxxxx"));
        cSum += checksum(props.getValue("Licensing", "SNPrefix", "xxxx"));
        cSum += checksum(props.getValue("Licensing", "Encryptor", "0"));
        cSum += checksum(props.getValue("Licensing", "Restrictions", "xxxxxxxx"));
        cSum += checksum(props.getValue("Licensing", "Security", "xxxxxxxx"));
        cSum += checksum(props.getValue("Licensing", "InstallDate", "date"));
        cSum += checksum(props.getValue("Licensing", "DDate", "date"));
        cSum += checksum(props.getValue("Licensing", "ComputerID", "xxx"));
        cSum += checksum(props.getValue("Licensing", "BlockDate", ""));
        cSum += checksum(props.getValue("Licensing", "MADDR", ""));

        // Each letter is the rounded, scaled total modulo 26 plus 65 ('A'); for cSum 100 this
        // gives 120%26=16 → 'Q', 140%26=10 → 'K' and 180%26=24 → 'Y', so "QKY".
        char c1 = (char) (new Long(Math.round(((double) cSum)*1.2D)%26L+65L)).byteValue();
        char c2 = (char) (new Long(Math.round(((double) cSum)*1.4D)%26L+65L)).byteValue();
        char c3 = (char) (new Long(Math.round(((double) cSum)*1.8D)%26L+65L)).byteValue();
        return Character.toString(c1) + c2 + c3;
    }

    public static String computeInstallKey(IniFile props)
    {
        int cSum = 0;

        cSum += checksum(props.getValue("Licensing", "Name", "untitled"));
        cSum += checksum(props.getValue("Licensing", "SN", "xxxxx"));
        cSum += checksum(props.getValue("Licensing", "SNPrefix", "xxxx"));
        cSum += checksum(props.getValue("Licensing", "Restrictions", "xxxxxxxx"));
        cSum += checksum(props.getValue("Licensing", "InstallDate", "date"));
        cSum += checksum(props.getValue("Licensing", "DDate", "date"));
        cSum += checksum(props.getValue("Licensing", "Install", ""));

        char c1 = (char) (new Long(Math.round(((double) cSum)*1.2D)%26L+65L)).byteValue();
        char c2 = (char) (new Long(Math.round(((double) cSum)*1.4D)%26L+65L)).byteValue();
        char c3 = (char) (new Long(Math.round(((double) cSum)*1.8D)%26L+65L)).byteValue();
        return Character.toString(c1) + c2 + c3;
    }
    
    public static boolean isKeyValid(IniFile props)
    {
        // Case-sensitive comparison with the stored Key entry, read as "..." when absent.
        return props.getValue("Licensing", "Key", "...").equals(computeKey(props));
    }

    public static boolean isInstallKeyValid(IniFile props)
    {
        // Reads the same Key entry as isKeyValid but checks it against the install-key formula.
        return props.getValue("Licensing", "Key", "...").equals(computeInstallKey(props));
    }
    
    public static boolean isVersionCompatible(IniFile props)
    {
		// The string comparison is lexicographic, which orders zero-padded versions correctly; the
		// "99.99.99" default keeps an absent AppPaddedVer from taking this shortcut.
		if (props.getValue("Version", "Key", null) == null // no version key and an older version
			&&
			props.getValue("Version", "AppPaddedVer", "99.99.99").compareToIgnoreCase("04.00.02") < 0) {
        	return true;
        }

        // Otherwise the stored Version Key must match, ignoring case, the encoded sum of the three
        // version numbers plus the padded version's character sum, without its first character.
        boolean gotKey = ( KeyCodeGenerator.encodeShort(
                    props.getInt("Version", "AppMajor", 0) +
                    props.getInt("Version", "AppMinor", 0) +
                    props.getInt("Version", "AppMinorMinor", 0) +
                    KeyCodeGenerator.sumChars(props.getValue("Version", "AppPaddedVer", ""))).substring(1)
                ).equalsIgnoreCase(props.getValue("Version", "Key", ""));
        
        return gotKey;
    }

}
