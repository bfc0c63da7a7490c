package ipas.e.certificate;

import java.awt.event.ActionListener;

/**
 * The Report Options card of the coordinate sheet ("COORD_OPTS_PANEL accepted" when saved).
 */
public class Settings extends OptionsPanel {
  private static final String[][] COORD_OPTIONS = {
    {"MergeCoords", "Print the coordinates of all of the drills of the production.", "true"},
    {"OmitSubSets", "Omit the subsets.", "true"},
    {"StudentCoordSetsPerPage", "Pages per sheet:  ", "4", "1|2|3|4"},
    {"CoordResolution", "Resolution:  ", "quarter", "whole|half|quarter|eighth"},
    {"LeftTerm", "Left side:  ", "Left"},
    {"RightTerm", "Right side:  ", "Right"},
    {"TopTerm", "Top side:  ", "Visitor"},
    {"BottomTerm", "Bottom side:  ", "Home"}};

  public Settings(ActionListener callee) {
    super(callee, "COORD_OPTS_PANEL", "Coordinate Report Options", COORD_OPTIONS);
  }
}
