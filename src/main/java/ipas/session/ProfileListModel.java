package ipas.session;

import ipas.pad.SongLibrary;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import javax.swing.DefaultListModel;

/**
 * The stored student profiles, one a line in the users file:
 * name, student ID, password, instrument, student code, e-mail, separated by tabs.
 */
public class ProfileListModel extends DefaultListModel {
  private String path;
  private SongLibrary library;

  public ProfileListModel(String path, SongLibrary library) {
    this.path = path;
    this.library = library;
    try {
      BufferedReader in = new BufferedReader(new FileReader(path));
      String line;
      while ((line = in.readLine()) != null) {
        String[] f = (line + "\t\t\t\t\t").split("\t", -1);
        if (f[0].length() == 0) continue;
        StudentProfile p = new StudentProfile(this, f[0], f[1], f[2], f[3].length() == 0 ? null : f[3]);
        p.studentCode = f[4];
        p.email = f[5];
        addElement(p);
      }
      in.close();
    } catch (IOException e) {
      // no profiles stored yet
    }
  }

  public void save() throws IOException {
    PrintWriter out = new PrintWriter(new FileWriter(path));
    for (int i = 0; i < size(); i++) {
      StudentProfile p = getProfile(i);
      out.println(p.name + '\t' + p.studentId + '\t' + p.password + '\t' + (p.instrument == null ? "" : p.instrument)
          + '\t' + p.studentCode + '\t' + p.email);
    }
    out.close();
  }

  public StudentProfile getProfile(int index) {
    return (StudentProfile) elementAt(index);
  }

  public StudentProfile findProfile(String name) {
    for (int i = 0; i < size(); i++)
      if (getProfile(i).getName().equalsIgnoreCase(name))
        return getProfile(i);
    return null;
  }

  /** The instrument library the profiles' instruments come from. */
  public SongLibrary getSettings() {
    return library;
  }
}
