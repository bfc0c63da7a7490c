/*
 * Holds ConfigOverride songs read from the files of one directory whose extension is
 * AppConstants.istExtension, sorts them once by ascending score, and looks them up by
 * case-insensitive name.
 */
package ipas.pad;

import app.audio.ConfigOverride;
import app.util.FileUtil;
import ipas.AppConstants;

import java.net.URL;

import javax.swing.DefaultComboBoxModel;

/**
 * A list box model to contain songs, keeps them sorted by score.
 */
public class SongList extends DefaultComboBoxModel {

  public SongList() {
    super();
  }
  public SongList(String keyPath) {
    loadSongs( keyPath );
    sortByScore();
  }

  private void loadSongs(String keyPath) {
    // look for all ist files in the providing directory
    try {
      String[] files = FileUtil.listFiles( keyPath );
      for (int i = 0; i<files.length; i++) {
        if (FileUtil.hasExtension(files[i], AppConstants.istExtension)) {
          // The URL is built by plain concatenation, so keyPath must end with a path separator; an
          // exception stops loading but keeps the songs added so far.
          addElement( new ConfigOverride(new URL("file:" + keyPath + files[i])) );
        }
      }
    } catch (Exception x) {
      x.printStackTrace();
    }
  }
  private void sortByScore() {
    int count = getSize();
    // Swaps each later song with a lower score into slot i, giving ascending order; e.g. scores
    // 5,3,4 become 3,5,4 and then 3,4,5.
    for (int i = 0; i<count; i++) {
      int hiScore = getSong(i).getScore();
      for (int j = i+1; j<count; j++) {
        int tScore = getSong(j).getScore();
        if (tScore<hiScore) {
          ConfigOverride tL = getSong(i);
          ConfigOverride tR = getSong(j);
          // Removing and then inserting at the same index keeps the size fixed, so i and j still
          // address the two swapped songs.
          removeElementAt(i);
          insertElementAt(tR, i);
          removeElementAt(j);
          insertElementAt(tL, j);
          hiScore = tScore;
        }
      }
    }
  }

  public ConfigOverride getSong(int index) {
    // A negative index gives null, so findSong returns null when indexOfSong finds no match.
    if (index<0) return null;
    return (ConfigOverride) getElementAt(index);
  }

  /**
   * Find the index of a key using its case-insensitive name.
   * Returns -1 if not found.
   */
  public int indexOfSong(String name) {
    int count = getSize();
    for (int i = 0; i<count; i++) {
      ConfigOverride temp = getSong(i);
      if (temp.getName().compareToIgnoreCase(name)==0) {
        return i;
      }
    }
    return -1;
  }

	public ConfigOverride findSong(String name) {
	  return getSong(indexOfSong(name));
	}

}
