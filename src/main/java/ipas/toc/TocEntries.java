/*
 * Holds one group (row) of table-of-contents entries: up to count_ keys from the "Table of
 * Contents" section, starting at position start_, each paired with its value as the label. Slots
 * past the last key stay null in both arrays, e.g. start 10, count 5 and 12 keys give two entries
 * and three nulls.
 */
package ipas.toc;

import app.util.IniFile;

public class TocEntries {

  TocTableModel owner;
  String[] titles;
  String[] labels;

  public TocEntries(TocTableModel owner_, IniFile ini_, int start_, int count_) {
    owner = owner_;
    String[] keys = ini_.getKeys("Table of Contents");
    int z = start_;
    int s = count_;

    // find the entries for this group (row)
    titles = new String[s];

    for (int i = 0; i < s; i++) {
      int p = i + z;
      if (p < keys.length) titles[i] = keys[p];
      else titles[i] = null;
    }

    // build the labels for titles found in this specific group (row)
    labels = new String[titles.length];

    for (int i = 0; i < titles.length; i++) {
      if (titles[i] != null) {
        String text = ini_.getValue("Table of Contents", titles[i], null);
        labels[i] = text;
      } else labels[i] = null;
    }
  }

  int size() {
    return titles.length;
  }

  /**
   * Indexes past the end give "" but empty slots give null; a negative index throws.
   */
  String getTitle(int i_) {
    return i_ >= titles.length ? "" : titles[i_];
  }

  String getLabel(int i_) {
    return i_ >= labels.length ? "" : labels[i_];
  }

  /**
   * Case-insensitive match; null label slots never match, and a null label_ throws.
   */
  int indexOfLabel(String label_) {
    for (int i = 0; i < labels.length; i++) {
      if (label_.equalsIgnoreCase(labels[i])) return i;
    }
    return -1;
  }
}
