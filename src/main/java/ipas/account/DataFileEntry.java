/*
 * Wraps one data file's Key and ranks it by its score minus the deduction the grading rules
 * compute from the assignment deadline and the file's timestamp. When the model has no row for the
 * file's assignment id, the raw score is used.
 */
package ipas.account;

import school.gradebook.Assignment;
import school.gradebook.GradeTableModel;
import school.gradebook.GradingRules;
import school.gradebook.Key;

class DataFileEntry {
  private int rank;
  private Key file;

  public DataFileEntry(GradeTableModel model, String fileName) throws Exception {
    file = new Key(fileName);
    long datetime = file.getDateTime();
    int finalScore = file.getScore();
    long assignmentId = file.getAssignmentId();
    GradingRules rules = model.getSession();
    Assignment assignment = model.findRowById(assignmentId);
    if (assignment == null)
      rank = finalScore;
    else {
      int deductions =
          rules.computeDeduction(assignment.getDeadline(), datetime, finalScore);
      rank = finalScore - deductions;
    }
  }

  public int getRank() {
    return rank;
  }

  public Key getFile() {
    return file;
  }

}
