package ipas.command;

import ipas.pad.StepStats;

/**
 * This class handles the QUESTIONSET track in GoScript.
 */
public class QuestionSetTrack extends CommandBase
{
  /** The replacement text for the track type */
  public static String TYPE_NAME = "QUESTIONSET";

  private String name2;

  /**
   * Maps each question text to "answer:time", e.g. answer "B" taking 1200 gives "B:1200".
   */
  private StepStats answers = new StepStats();

  /**
   * Creates and initializes the track.
   * 
   * @param dir The directive defining this track.
   */
  public QuestionSetTrack(TrackParams dir)
  {
    super(dir, TYPE_NAME);
    name2 = dir.getLabel();
  }

  /**
   * When the track becomes active, all previous answers are discarded, and the
   * view advances to the next step.
   */
  @Override
  public synchronized void start()
  {
    super.start();
    // Cleared on every start, so each pass through this track begins a fresh set. The track then
    // passes straight on.
    answers.clear();
    stop();
    advance();
  }

  /**
   * Gets the name associated with this set of questions.
   * 
   * @return the group name.
   */
  public String getName4()
  {
    return name2;
  }

  /**
   * Stores a selected answer with its corresponding question.
   * 
   * @param question The text of the question
   * @param answer The selected answer
   * @param time The time that it took to select an answer
   */
  public void addAnswer(String question, String answer, int time)
  {
    answers.put(question, answer + ":" + time);
  }

  /**
   * Retrieves the results.
   * 
   * @return the set containing all question labels and answers.
   */
  public StepStats getAnswers()
  {
    // Returns the same object that start clears, so a later start also empties what callers hold.
    return answers;
  }

}
