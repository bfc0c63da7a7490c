/*
 * Holds one named track parameter parsed from a TrackParams directive whose sub string has the
 * form "index:name". The values p0 and p1 become the two integers, defaulting to -1, and s0 and s1
 * become the two labels, defaulting to null. The copy constructor copies each field, sharing the
 * same owner.
 */
package ipas.ui;

import ipas.command.TrackParams;

public class ParameterEntry {
  public Lesson owner;
  int index;
  public String name;
  public int primaryValue;
  public int secondaryValue;
  public String primaryLabel;
  public String secondaryLabel;
  
  /**
   * For example, the sub string "3:Volume" gives index 3 and name "Volume". The text before the
   * first colon must parse as an integer.
   */
  public ParameterEntry(Lesson owner, TrackParams directive) {
    this.owner = owner;
    String sub = directive.getSub();
    int posColon = sub.indexOf(":");
    index = Integer.parseInt(sub.substring(0, posColon));
    name = sub.substring(posColon+1);
    primaryValue = directive.getInt("p0", -1);
    secondaryValue = directive.getInt("p1", -1);
    primaryLabel = directive.getString("s0", (String)null);
    secondaryLabel = directive.getString("s1", (String)null);
  }
  
  public ParameterEntry(ParameterEntry source) {
    this.owner = source.owner;
    this.index = source.index;
    this.name = source.name;
    this.primaryValue = source.primaryValue;
    this.secondaryValue = source.secondaryValue;
    this.primaryLabel = source.primaryLabel;
    this.secondaryLabel = source.secondaryLabel;
  }
  
  /**
   * Only the argument is trimmed, and case is ignored; null never matches.
   */
  public boolean matchesName(String name) {
    return (name == null ? false : this.name.equalsIgnoreCase(name.trim()));
  }
  
  /**
   * A null primaryLabel never matches, because equalsIgnoreCase returns false for null.
   */
  public boolean matchesPrimaryLabel(String label) {
    return (label == null ? false : label.trim().equalsIgnoreCase(this.primaryLabel));
  }
  
  public String getTitle() {
    return owner.getTitle();
  }

}
