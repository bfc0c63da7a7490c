package ipas.ui;

import ipas.session.StudentProfile;

/**
 * A recorded performance with its assessment: who played which lesson, when, at what tempo, its grade and the
 * assessment messages.
 */
public class RecorderEvent {
  public StudentProfile student;
  public String lesson;
  public int grade;
  public long recordedTime;
  public float tempo;
  private String[] messages;

  public RecorderEvent(StudentProfile student, String lesson, int grade, long recordedTime, float tempo,
      String[] messages) {
    this.student = student;
    this.lesson = lesson;
    this.grade = grade;
    this.recordedTime = recordedTime;
    this.tempo = tempo;
    this.messages = messages;
  }

  public String[] getMessages() {
    return messages;
  }
}
