/*
 * Holds the user profiles found under a root folder, and builds the list by walking the folder
 * tree at construction and again on reload. A folder counts as one profile when it directly
 * contains a profile.ini file; other folders are searched deeper, but the subfolders of a profile
 * folder are not. Lookup by first and last name scans the list and returns the first match.
 * Additions ignore null and ignore entries already present by equals. applyAll saves each profile
 * in list order and stops at the first failure.
 */
package ipas.vbook;

import app.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.util.Vector;

public class ProfileList {
    /**
     * Raw Vector of UserProfile, in scan order followed by later additions; every read casts
     * through getProfile.
     */
    private Vector profiles = new Vector();

    private String rootPath;

    public ProfileList(String rootPath) {
        this.rootPath = rootPath;
        scanDirectory(rootPath);
    }

    // Collects every folder holding a profile.ini, descending into the others
    private void scanDirectory(String path) {
        String[] folders = FileUtil.listSubdirectories(path);
        for (int j = 0; j < folders.length; j++) {
            // Paths are built by appending, so the root must end with a separator; for root
            // "data/" and folder "Ann" this gives "data/Ann/".
            String currentPath = path + folders[j] + "/";
            String profilePath = currentPath + "profile.ini";
            if (FileUtil.fileExists(profilePath)) {
                profiles.add(new UserProfile(currentPath));
            } else if (new File(currentPath).isDirectory()) {
                scanDirectory(currentPath);
            }
        }
    }

    private UserProfile getProfile(int index) {
        return (UserProfile) profiles.elementAt(index);
    }

    private boolean containsProfile(UserProfile profile) {
        if (profiles.indexOf(profile) != -1) {
            return true;
        }
        return false;
    }

    public void applyAll(boolean savePasswords) throws IOException {
        for (int index = 0; index < profiles.size(); index++) {
            UserProfile profile = getProfile(index);
            profile.saveOrThrow(savePasswords);
        }
    }

    public UserProfile findProfile(String firstName, String lastName) {
        for (int index = 0; index < profiles.size(); index++) {
            if (getProfile(index).isNamed(firstName, lastName)) {
                return getProfile(index);
            }
        }
        return null;
    }

    public UserProfile getOrAddProfile(String rootPath, String firstName,
                                       String lastName) {
        UserProfile profile = findProfile(firstName, lastName);
        if (profile == null) {
            profile = new UserProfile(rootPath, firstName, lastName);
        }
        // Runs for a found profile too; addProfile then finds it already listed and skips it, so
        // no duplicate is added.
        addProfile(profile);
        return profile;
    }

    public int getSize() {
        return profiles.size();
    }

    public void addProfile(UserProfile profile) {
        if (profile == null)
            return;
        if (containsProfile(profile)) {
            return;
        }
        profiles.add(profile);
    }

    public void removeProfile(String firstName, String lastName) {
        UserProfile profile = findProfile(firstName, lastName);
        profile.prepareProfileDir();
        profiles.remove(profile);
    }

    public void reload() {
        // Profiles added since the last scan come back only if their folder now holds a
        // profile.ini.
        profiles.removeAllElements();
        scanDirectory(rootPath);
    }

}
