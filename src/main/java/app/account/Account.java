package app.account;

import app.util.FileUtil;

/**
 * Represents information about an account.
 */
public class Account {

    private String fullName;
    private boolean homeFlag = false;
    private String slot;
    private String label = "";

    /**
     * Initialises an empty account.
     */
    public Account() {
    }

    /**
     * Initialises an account instance.
     *
     * @param fullName The account name consisting of a prefix, a '.' and a suffix, eg 'home.user'.
     * @param slot The slot name; slots starting with 'home' mark a home account
     */
    public Account(String fullName, String slot) {
        // A null slot throws here. The test ignores case, so "Home1" and "HOME" both mark a home
        // account.
        this.fullName = fullName;
        this.slot = slot;
        this.homeFlag = slot.toLowerCase().startsWith("home");
    }

    /**
     * Initialises an account instance.
     *
     * @param fullName The account name consisting of a prefix, a '.' and a suffix, eg 'home.user'.
     * @param slot The slot name; slots starting with 'home' mark a home account
     * @param label The account label
     */
    public Account(String fullName, String slot, String label) {
        // Runs the two-argument constructor first, so homeFlag is already derived from the slot
        // when the label is set.
        this(fullName, slot);
        this.label = label;
    }

    /**
     * Indicates whether the account is a home account.
     */
    public boolean isHome() {
        return homeFlag;
    }

    /**
     * Returns the full account name.
     */
    public String getFullName() {
        return this.fullName;
    }

    /**
     * Returns the encoded filename, from <code>FileUtil.encodeName</code>, for the account.
     */
    public String getEncodedName() {
        return FileUtil.encodeName(fullName);
    }

    /**
     * Returns the text after the first '.' to the end, or the whole text if there is no '.'.
     */
    public static String suffixAfterDot(String text) {
        // Splits at the first '.', so "home.user" gives "user" and "a.b.c" gives "b.c". Text with
        // no '.' comes back whole.
        int length = text.length();
        int i;

        for (i = 0; i < length; i++)
            if (text.charAt(i) == '.')
                break;

        if (i >= length) return text;
        return text.substring(i + 1, length);
    }

    /**
     * Extracts the suffix after the '.' from the account name.
     */
    public String getSuffix() {
        return suffixAfterDot(fullName);
    }

    /**
     * Returns the text up to the first '.', or an empty string if there is no '.'.
     */
    public static String prefixBeforeDot(String text) {
        // Same first-'.' scan as suffixAfterDot, but with no '.' the result is "" rather than the
        // whole text. For example "home.user" gives "home".
        int length = text.length();
        int i;

        for (i = 0; i < length; i++)
            if (text.charAt(i) == '.')
                break;

        if (i >= length) return "";
        return text.substring(0, i);
    }

    /**
     * Extracts the prefix before the '.' within the account name.
     */
    public String getPrefix() {
        return prefixBeforeDot(fullName);
    }

    /**
     * Returns the slot name.
     */
    public String getSlot() {
        return slot;
    }

    /**
     * Returns the account label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * Indicates whether the account contains a label.
     */
    public boolean hasLabel() {
        // A label is present only when non-empty. The no-argument constructor leaves it as "",
        // never null.
        if (label.length() > 0) return true;
        return false;
    }

    /**
     * Returns the label if it is available, otherwise suffix.
     */
    @Override
    public String toString() {
        // Falls back to the suffix, so an unlabelled "home.user" displays as "user".
        if(hasLabel()) return label;
        return getSuffix();
    }
}
