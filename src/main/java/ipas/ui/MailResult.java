/*
 * Carries the details of one outgoing message (recipient, subject, body, sender and URL) and a
 * list of file names. The message kind selects the success and failure texts shown afterward.
 */
package ipas.ui;

import app.util.FileUtil;

import java.util.Vector;

/**
 * Contains the result of an email sent
 * by this program.
 */
public class MailResult  {
  /**
   * Kind codes passed to the constructor; any value other than REGISTRATION or PASSWORD gets the
   * generic email messages.
   */
  public static int
    EMAIL = 0,
    REGISTRATION = 1,
    PASSWORD = 2;

  private int type;
  private String recipient, subject,url,sender;
  private String body = null;
  private Vector lines = new Vector();
  public MailResult(int theType) {
    // These start as null rather than empty, so their getters return null until they are set.
    recipient = subject = url = sender = null;
    type = theType;
  }

  public void setRecipient (String recipient) {
    this.recipient = recipient;
  }
  public void setSubject (String subject) {
    this.subject = subject;
  }
  public void setBody(String body) {
    this.body = body;
  }
  public void setSender (String sender) {
    this.sender = sender;
  }
  public void setUrl (String url) {
    this.url = url;
  }
  public void addLine (String theLine) {
    lines.addElement (theLine);
  }
  public int getType () {
    return type;
  }
  public String getRecipient()  {
    return this.recipient;
  }
  public String getSubject( )   {
    return this.subject;
  }
  public String getBody() {
    return this.body;
  }
  public String getSender() {
    return sender;
  }
  public String getUrl()  {
    return url;
  }
  public Vector getLines  ()  {
    return lines;
  }
  /**
   * Passes each entry of lines to FileUtil.fileSize and adds up the results; with no lines it
   * returns 0.
   */
  public long getTotalSize() {
    long totalSize = 0;
    for (int i=0; i < lines.size(); i++)
      totalSize += FileUtil.fileSize((String)lines.elementAt(i));
    return totalSize;
  }
  public String getSuccessMessage()  {
    if (type == REGISTRATION)
      return "Your registration has been sent.";
    if (type == PASSWORD)
      return "Your password has been emailed to you.";
    return "Your email has been sent.";
  }

  public String getFailureMessage() {
    if (type == REGISTRATION)
      return "There was a problem sending your registration.";
    if (type == PASSWORD)
      return "There was a problem emailing your password.";
    return "There was a problem sending your email.";
  }
}
