package ipas.session;

import app.audio.ConfigOverride;
import school.gradebook.Student;

/**
 * A student's profile: name, log-in data and the instrument played.
 */
public class StudentProfile {
  private ProfileListModel owner;
  String name;
  String studentId;
  String password;
  String instrument;
  String userName;
  String studentCode = "";
  String email = "";
  private String sourceKey;
  private String sourceValue = "";

  /** A student of the online class roster. */
  public StudentProfile(ProfileListModel owner, Student student, String instrument) {
    this(owner, student.getFullName(), student.getId(), student.getUsername(), instrument);
    userName = student.getUsername();
  }

  public StudentProfile(ProfileListModel owner, String name, String studentId, String password, String instrument) {
    this.owner = owner;
    this.name = name;
    this.studentId = studentId;
    this.password = password;
    this.instrument = instrument;
    userName = name;
    sourceKey = name;
  }

  /** A guest registered for a contest: name, e-mail and group or school. */
  public static StudentProfile fromParts(String name, String email, String group) {
    StudentProfile profile = new StudentProfile(null, name, "", "", null);
    profile.email = email;
    profile.sourceValue = group;
    return profile;
  }

  /** The instrument played, or null. */
  public ConfigOverride getSchool() {
    if (owner == null || instrument == null) return null;
    return owner.getSettings().findSong(instrument);
  }

  /** The name of the instrument played. */
  public String getInstrument() {
    return instrument;
  }

  public String getName() {
    return name;
  }

  public void setName(String name) {
    this.name = name;
  }

  public String getStudentId() {
    return studentId;
  }

  public String getPassword() {
    return password;
  }

  public String getUserName() {
    return userName;
  }

  public String getStudentCode() {
    return studentCode;
  }

  public void setStudentCode(String code) {
    studentCode = code;
  }

  public String getEmail() {
    return email;
  }

  /** The name the profile was registered under. */
  public String getSourceKey() {
    return sourceKey;
  }

  /** The group or school a guest registered with. */
  public String getSourceValue() {
    return sourceValue;
  }

  public String toString() {
    return name;
  }
}
