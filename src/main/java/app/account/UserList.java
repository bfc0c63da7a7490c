/*
 * Keeps an ordered Vector of Account objects, built empty, from the accounts loaded through
 * AppSettings, or from an array of slot names each paired with "guest". Callers add, read, remove
 * and look up entries by index or prefix. sortEntries reorders the entries in place, and only the
 * settings constructor calls it automatically.
 */
package app.account;

import java.util.Vector;

public class UserList {

  Vector entries;

  public UserList() {
    entries = new Vector();
  }

  public UserList(AppSettings settings) {
    entries = new Vector();
    // Copies the element references from the loaded list's vector into this new vector, then sorts
    // them.
    entries.addAll(settings.loadAccounts().entries);
    sortEntries();
  }

  public UserList(String accountNames[]) {
    entries = new Vector();
    // Each array element becomes the slot, with "guest" as the second Account argument.
    for(int index = 0; index < accountNames.length; index++) addEntry(accountNames[index], "guest");

  }

  public void addEntry(String slot, String accountName) {
    Account account = new Account(slot, accountName);
    entries.addElement(account);
  }

  public void addEntry(String slot, String accountName,
    String description) {
    Account account = new Account(slot, accountName, description);
    entries.addElement(account);
  }

  public int size() {
    return entries.size();
  }

  public Account getEntry(int index) {
    return (Account)entries.elementAt(index);
  }

  public void removeEntry(int account) {
    entries.removeElementAt(account);
  }

  private void swapEntries(int index1, int index2) {
    Account entry1 = getEntry(index1);
    Account entry2 = getEntry(index2);
    entries.setElementAt(entry1, index2);
    entries.setElementAt(entry2, index1);
  }

  // "home" slots come before "guest" slots, the rest alphabetically.
  public void sortEntries() {
    // Exchange sort: each later entry j that should come before entry i is swapped into position
    // i, so position i ends up holding the earliest entry. For slots "guest1", "alpha", "home1",
    // pass i=0 gives "alpha", "guest1", "home1" and pass i=1 gives "alpha", "home1", "guest1".
    for(int i = 0; i < entries.size(); i++) {
      for(int j = i + 1; j < entries.size(); j++) {
        Account entry1 = getEntry(i);
        Account entry2 = getEntry(j);
        if(entry1.getSlot().toLowerCase().startsWith("guest") && entry2.getSlot().toLowerCase().startsWith("home")) swapEntries(i, j);
        else if(entry1.getSlot().toLowerCase().startsWith("home") && entry2.getSlot().toLowerCase().startsWith("guest")) continue;
        else if(entry1.getSlot().compareToIgnoreCase(entry2.getSlot()) > 0) swapEntries(i, j);
      }

    }

  }

  public Account findEntry(String name) {
    // Matches on the account prefix, ignoring case, and returns the first hit, or null if there is
    // none.
    for(int i = 0; i < entries.size(); i++) if(getEntry(i).getPrefix().equalsIgnoreCase(name)) return getEntry(i);
    return null;
  }

  public Object[] toArray() {
    return entries.toArray();
  }
}
