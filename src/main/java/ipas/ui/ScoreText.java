package ipas.ui;

import java.util.Vector;

/**
 * The score card: the scores recorded while a lesson script runs.
 */
public class ScoreText {
  private Vector scores = new Vector();

  public void recordScore( NoteStateSource score ) {
    scores.addElement(new Integer(score.output));
  }

  public int getBestScore() {
    int best = 0;
    for (int i = 0; i < scores.size(); i++) {
      best = Math.max(best, ((Integer) scores.elementAt(i)).intValue());
    }
    return best;
  }

  public String formatCard( int lines ) {
    StringBuffer card = new StringBuffer();
    for (int i = Math.max(0, scores.size() - lines); i < scores.size(); i++) {
      card.append(i + 1).append(". ").append(scores.elementAt(i)).append('\n');
    }
    return card.toString();
  }
}
