/*
 * Lists the files in a data directory whose names end with the model's title plus ".dat", builds a
 * ranked entry for each and keeps them sorted highest rank first. Files whose entries throw while
 * being built are left out.
 */
package ipas.account;

import app.util.FileUtil;
import school.gradebook.GradeTableModel;

import java.util.Vector;

public class DataFileList {
  private Vector entries = new Vector();

  public DataFileList(String dataPath, GradeTableModel model) {
    // The match is case-insensitive: a title of "Scales" gives the suffix "scales.dat".
    String suffix = model.getTitle().toLowerCase() + ".dat";
    String[] files = FileUtil.listFiles(dataPath);
    for (int i = 0; i < files.length; i++) {
      try {
        // dataPath is joined without a separator, so it must already end with one.
        String fileName = dataPath + files[i];
        if (fileName.toLowerCase().endsWith(suffix))
          addEntry(new DataFileEntry(model, fileName));
      }
      catch (Exception ex) {
      }
    }
    sortByRank();
  }

  private void addEntry(DataFileEntry entry) {
    entries.add(entry);
  }

  private int getRankAt(int i) {
    return getEntry(i).getRank();
  }

  private void swapEntries(int i, int j) {
    DataFileEntry ei = getEntry(i);
    DataFileEntry ej = getEntry(j);
    entries.setElementAt(ei, j);
    entries.setElementAt(ej, i);
  }

  private void sortByRank() {
    int size = entries.size();
    // Exchange sort, descending. For ranks 70, 90, 80, pass i=0 swaps in 90 giving 90, 70, 80, and
    // pass i=1 swaps in 80 giving 90, 80, 70. Equal ranks are never swapped.
    for (int i = 0; i < size; i++)
      for (int k = i+1; k < size; k++)
        if (getRankAt(k) > getRankAt(i))
          swapEntries(i, k);
  }

  public DataFileEntry getEntry(int index) {
    return (DataFileEntry) entries.elementAt(index);
  }

  public int getCount() {
    return entries.size();
  }

}
