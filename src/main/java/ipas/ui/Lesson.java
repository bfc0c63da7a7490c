package ipas.ui;

/**
 * A titled lesson that owns parameter entries.
 */
public class Lesson {
  private String title;

  public Lesson(String title) {
    this.title = title;
  }

  public String getTitle() {
    return title;
  }
}
