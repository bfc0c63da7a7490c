/*
 * Shows a student's assignments in a Swing panel, checks their ID and password against the locally
 * cached roster, and drives synchronization with the online school account through the SyncDialog
 * taken from the session. openAssignments stores the credentials, registers a sync listener and
 * calls verifyCredentials. That call either loads the local assignment file into a GradeTableModel
 * bound to the table, or enables and clicks the transmit button so a server sync can run. After
 * each load, data files in the assessments directory are merged into the rows through submitIfDue,
 * and any merge makes the transmit button flash red. When the sync task queued last reports in,
 * onSyncComplete reloads the list, saves the student log and queues it and the attachments for
 * upload, while selecting a row fills the message area and enables Start, whose checks decide
 * whether the click is passed to the listener given to setStartListener.
 */
package ipas.account;

import school.gradebook.Assignment;
import school.gradebook.GradePrintDialog;
import school.gradebook.GradeTableModel;
import school.gradebook.GradingRules;
import school.gradebook.LessonDetailsDialog;
import school.gradebook.LessonEntry;
import school.gradebook.ServerRequest;
import school.gradebook.StatusEvent;
import school.gradebook.Student;
import school.gradebook.SyncDialog;
import school.gradebook.SyncListener;
import school.gradebook.Key;

import com.wildcrest.j2printerworks.J2FlowPrinter;

import ipas.command.TrackParams;
import ipas.licensing.AnalyzerSession;

import app.gauge.ShadowLabel;
import app.gauge.SizedToggleButton;
import app.ui.ActionButton;
import app.util.FileUtil;
import app.util.ReportPrinter;

import ui.layout.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.util.Date;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;
import javax.swing.Timer;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;

public class AssignmentPanel extends JPanel
{  
   public static long ONE_HOUR_MILLIS = 60 * 60 * 1000; 
   /**
    * One day is 86,400,000 ms; purgeOldAttachments divides file ages by this to get whole days.
    */
   public static long ONE_DAY_MILLIS = 24 * ONE_HOUR_MILLIS; 
   private static Color GREY_BACKGROUND = new Color (172,172,172);
   
   /**
    * Passed to resetQueue when a sync begins and compared with each event's source value in
    * onSyncComplete; events from any other source are ignored.
    */
   public static long SUCCESS_CODE = 1;
   private AnalyzerSession settings;
   private String studentId;
   private String password;

   private GradeTableModel assignmentModel = null;
   private Frame ownerFrame;
   private SyncDialog schoolAccount;
   private SyncListener accountListener = null;
   private String selectedLessonPath = null;
   private Assignment selectedAssignment = null;
   private ActionListener startListener = null;
   private ReportPrinter reportWriter;
   /**
    * Task codes returned by enqueueTask in syncWithServer; onUpdateFailed compares the failing
    * task's code with them to pick a specific message. Both are 0 until the first sync.
    */
   private long noRosterCode;
   private long noAssignmentCode;
   /**
    * Copied from the session's allowLate on every successful load; submitIfDue and
    * confirmOverdueStart both read it.
    */
   private boolean lateAllowed = true;
   /**
    * Captured once in the constructor; toggleFlash compares the current background to it with ==
    * (reference identity), so the flash alternates between exactly this object and red.
    */
   private Color defaultBackground;
   /**
    * Stays -1 until syncWithServer stores the code of its final task; onSyncComplete acts only on
    * events carrying this code.
    */
   private long updateId = -1;
   
   private BorderLayout mainLayout = new BorderLayout();
   private JPanel tablePanel = new JPanel();
   private BorderLayout tableLayout = new BorderLayout();
   private JPanel bottomPanel = new JPanel();
   private Border tableBorder;
   private JScrollPane tableScroll = new JScrollPane();
   private JTable assignmentTable = new JTable();
   private BorderLayout bottomLayout = new BorderLayout();
   private JPanel headerPanel = new JPanel();
   private BorderLayout headerLayout = new BorderLayout();
   private JPanel statusPanel = new JPanel();
   private JLabel orangeNoteLabel = new JLabel();
   private JLabel redNoteLabel = new JLabel();

   private ShadowLabel titleLabel = new ShadowLabel();
   private String studentName;
   private JPanel topPanel = new JPanel();
   private BorderLayout topLayout = new BorderLayout();
   private ActionButton top10Button = new ActionButton();
   private JPanel buttonPanel = new JPanel();
   private ActionButton transmitButton = new ActionButton();
   private AlignedLayout buttonLayout = new AlignedLayout();
   private Border padding;
   private Border topBorder;
   private JTextArea messageArea = new JTextArea();
   private Border messageBorder;
   private SizedToggleButton startButton = new SizedToggleButton();
   private ActionButton printGradesButton = new ActionButton();
   private JLabel blueNoteLabel = new JLabel();
   private JPanel reportPanel = new JPanel();
   private JPanel statusRowPanel = new JPanel();
   private AlignedLayout statusLayout = new AlignedLayout();
   private BorderLayout reportLayout = new BorderLayout();
   private BorderLayout statusRowLayout = new BorderLayout();
   private JLabel ellipsisLabel = new JLabel();
   /**
    * Fires every 333 ms (about three toggles a second) on the event dispatch thread; startFlashing
    * starts it and stopFlashing stops it and restores the colour.
    */
   private Timer flashTimer = new Timer (333, new ActionListener() 
   {
      public void actionPerformed (ActionEvent evt) 
      {
         toggleFlash();
      }
   });

   
   /**
    * Builds only the components; settings, schoolAccount and reportWriter stay null, so the
    * methods that use them need the other constructor.
    */
   public AssignmentPanel()
   {
      try
      {
         initComponents();
         setBackground( GREY_BACKGROUND);
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }    
   }

   /**
    * Components are built before the session services are read, so defaultBackground is the
    * transmit button's colour as it stands after initComponents. An exception there is printed and
    * the fields below are still assigned.
    */
   public AssignmentPanel (Frame owner, AnalyzerSession settings, String studentName)
   {
      try
      {
         initComponents();
         setBackground( GREY_BACKGROUND);
      }
      catch(Exception e)
      {
         e.printStackTrace();
      }    
      ownerFrame = owner;
      this.settings = settings;
      this.schoolAccount = settings.getOnlineLibrarian();
      this.reportWriter = settings.getReportPrinter();
      this.studentName = studentName;
      this.defaultBackground = transmitButton.getBackground();
   }
   
   /**
    * Lays out three regions: the title at the top, the table with its colour legend in the centre,
    * and a bottom strip holding the button column, the message area and the Start button. Each
    * button's listener receives this panel.
    */
   private void initComponents() throws Exception
   {
      tableBorder = BorderFactory.createEmptyBorder(4,10,4,10);
      padding = BorderFactory.createEmptyBorder(20,20,20,20);
      topBorder = BorderFactory.createCompoundBorder(
         BorderFactory.createBevelBorder(BevelBorder.RAISED, 
                                         Color.white, 
                                         Color.white, 
                                         new Color(109, 109, 110), 
                                         new Color(156, 156, 158)),
         BorderFactory.createEmptyBorder(10,10,10,10));
      messageBorder = BorderFactory.createCompoundBorder(
         BorderFactory.createEtchedBorder(new Color(3, 3, 3), Color.black),
         BorderFactory.createEmptyBorder(10,10,10,10));
      transmitButton.setText("Transmit Assignments");
      transmitButton.addActionListener(new ReportActionListener(this));
      transmitButton.setFocusPainted(false);
      transmitButton.setPreferredSize(new Dimension(150, 30));
      transmitButton.setActionCommand("");
      buttonPanel.setLayout(buttonLayout);
      buttonPanel.setOpaque(false);
      this.setLayout(mainLayout);
      tablePanel.setLayout(tableLayout);
      tablePanel.setBorder(tableBorder);
      tablePanel.setOpaque(false);
      tableScroll.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
      tableScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      tableScroll.setBorder(BorderFactory.createRaisedBevelBorder());
      bottomPanel.setLayout(bottomLayout);
      headerPanel.setLayout(headerLayout);
      headerPanel.setOpaque(false);
      bottomPanel.setBorder(padding);
      bottomPanel.setOpaque(false);
      bottomPanel.setPreferredSize(new Dimension(179, 170));
      assignmentTable.addMouseListener(new ClickListener(this));
      orangeNoteLabel.setFont(new Font("Dialog", Font.BOLD, 11));
      orangeNoteLabel.setForeground(Color.yellow);
      orangeNoteLabel.setHorizontalAlignment(SwingConstants.LEFT);
      orangeNoteLabel.setText("Assignments in orange have not been sent in.");
      statusPanel.setOpaque(false);
      statusPanel.setLayout(statusLayout);
      redNoteLabel.setFont(new Font("Dialog", Font.BOLD, 11));
      redNoteLabel.setForeground(Color.red);
      redNoteLabel.setText("Dates in red are overdue.");
      this.setBackground(new Color(172, 172, 172));
      titleLabel.setFont(new Font("Dialog", Font.PLAIN, 24));
      titleLabel.setText("Assignments");
      topPanel.setLayout(topLayout);
      // Top 10 and Start begin disabled; onAssignmentSelected enables them once a row is selected.
      top10Button.setEnabled(false);
      top10Button.setText("Top 10 List");
      top10Button.addActionListener(new ManagerActionListener(this));
      topPanel.setBorder(topBorder);
      topPanel.setPreferredSize(new Dimension(155, 130));
      messageArea.setBackground(Color.darkGray);
      messageArea.setForeground(Color.green);
      messageArea.setBorder(messageBorder);
      messageArea.setPreferredSize(new Dimension(21, 21));
      startButton.setBorder(BorderFactory.createEtchedBorder());
      startButton.setBorderPainted(true);
      startButton.setEnabled(false);
      startButton.setFont(new Font("Dialog", Font.BOLD, 12));
      startButton.setMaximumSize(new Dimension(111, 19));
      startButton.setPreferredSize(new Dimension(110, 110));
      startButton.setText("Start >");
      startButton.addActionListener(new ControllerEventListener(this));
      buttonLayout.setAlignment(1);
      assignmentTable.setFont(new Font("Dialog", Font.PLAIN, 12));
      assignmentTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
      printGradesButton.setActionCommand("Print My Grades");
      printGradesButton.setText("Print My Grades");
      printGradesButton.addActionListener(new ControllerActionListener(this));
      blueNoteLabel.setFont(new Font("Dialog", Font.BOLD, 11));
      blueNoteLabel.setForeground(Color.blue);
      blueNoteLabel.setText("Grades in blue can be redone until the due date.");
      statusLayout.setHgap(0);
      statusLayout.setVgap(0);
      reportPanel.setLayout(reportLayout);
      statusRowPanel.setLayout(statusRowLayout);
      statusRowPanel.setOpaque(false);
      reportPanel.setOpaque(false);
      ellipsisLabel.setFont(new Font("Dialog", Font.BOLD, 11));
      ellipsisLabel.setText("...");
      headerPanel.add(titleLabel, BorderLayout.NORTH);
      tablePanel.add(tableScroll, BorderLayout.CENTER);
      tablePanel.add(statusPanel, BorderLayout.SOUTH);
      // The table sits in the scroll pane's viewport with a vertical scrollbar always shown and no
      // horizontal one, so columns are auto-resized to the width instead.
      tableScroll.getViewport().add(assignmentTable, null);
      this.add(headerPanel, BorderLayout.NORTH);
      this.add(tablePanel, BorderLayout.CENTER);
      this.add(bottomPanel, BorderLayout.SOUTH);
      statusPanel.add(statusRowPanel, null);
      statusRowPanel.add(orangeNoteLabel, BorderLayout.WEST);
      statusRowPanel.add(ellipsisLabel, BorderLayout.EAST);
      statusPanel.add(reportPanel, null);
      reportPanel.add(blueNoteLabel, BorderLayout.EAST);
      reportPanel.add(redNoteLabel, BorderLayout.WEST);
      bottomPanel.add(topPanel, BorderLayout.NORTH);
      topPanel.add(buttonPanel, BorderLayout.WEST);
      buttonPanel.add(transmitButton, null);
      buttonPanel.add(top10Button, null);
      buttonPanel.add(printGradesButton, null);
      topPanel.add(messageArea, BorderLayout.CENTER);
      topPanel.add(startButton, BorderLayout.EAST);
   }
   
   /**
    * Creates a new listener each time and stores it so clearListener can remove it. onTaskStart
    * and onTaskEnd are each handed to a 2 ms single-shot Swing timer, so their handlers run later
    * on the event dispatch thread; onFinished and onError run their handlers directly within the
    * callback.
    */
   private void registerListener()
   {
      accountListener = new SyncListener()
      {
         @Override
         public void onTaskStart(StatusEvent response) 
         {
            // The handler object is not kept; its started timer carries out the deferred call.
            new DeferredSyncHandler(response);
         }

         @Override
         public void onTaskEnd(StatusEvent response) 
         {
            new DeferredIdleHandler(response);
         }

         @Override
         public void onFinished(StatusEvent response)
         {
            onUpdateSuccess(response);
         }

         @Override
         public void onError(StatusEvent response)
         {
            onUpdateFailed(response);
         }
      };
      schoolAccount.addSyncListener(accountListener);
   }
   
   public SyncDialog getAccount()
   {
      return schoolAccount;
   }
   
   /**
    * Returns true only when verifyCredentials managed to load the local list. On false, Start and
    * Top 10 are disabled and transmit is enabled, and verifyCredentials may already have clicked
    * transmit.
    */
   public boolean openAssignments(String studentId, String password)
   {
      setCredentials(studentId, password);
      registerListener();
      if (!verifyCredentials())
      {
         transmitButton.setEnabled(true);
         startButton.setEnabled(false);
         top10Button.setEnabled(false);
         return false;
      }
      else
         return true; // everything verified
   }
   
   /**
    * Removes the sync listener registered by openAssignments; safe to call more than once because
    * clearListener does nothing once the listener is null.
    */
   public synchronized void stopListening()
   {
      clearListener();
   }
   
   public void setCredentials(String studentId, String password)
   {
      this.studentId = studentId;
      this.password = password;
   }
   
   public void setTitleText(String text)
   {
      titleLabel.setText(text);
   }
   
   /**
    * Called when the whole queue finishes: flashing stops, the transmit button is disabled, and
    * the list is reloaded with isSyncing true so a load error shows no dialog.
    */
   public void onUpdateSuccess(StatusEvent evt)
   {
      stopFlashing();
      JOptionPane.showMessageDialog(ownerFrame, "Your assignment list has been successfully updated.");
      transmitButton.setEnabled(false);
      loadAssignments(true);
   }

   /**
    * Chooses the reason by comparing the failing task's code with the codes saved in
    * syncWithServer; any other code falls back to the event's own failure message.
    */
   public void onUpdateFailed(StatusEvent evt)
   {
      stopFlashing();
      String msg = "Your assignments were not updated.\nReason:  ";
      if (evt.getTaskCode() == noRosterCode)
         msg += "There are currently no class rosters in the online school account.";
      else if (evt.getTaskCode() == noAssignmentCode)
         msg += "There are currently no assignments in the online school account for your class.";
      else
         msg += evt.getFailureMessage();
      JOptionPane.showMessageDialog(ownerFrame, msg, "iPAS Online Librarian", JOptionPane.ERROR_MESSAGE);
   }
   
   /**
    * Reached through the deferred onTaskStart path for every task, but acts only when the source
    * value equals SUCCESS_CODE and the task code equals updateId. Assignments are reloaded first
    * so uploadStudentData saves the current model, and resumeIfPending is called after the upload
    * tasks have been enqueued.
    */
   public void onSyncComplete( StatusEvent response)
   {
      if( (response.getSourceValue() != SUCCESS_CODE) || 
          (response.getTaskCode() != updateId) )
         return;
      loadAssignments(true);
      uploadStudentData();
      schoolAccount.resumeIfPending();
   }
   
   /**
    * Delays onSyncComplete by a 2 ms non-repeating timer, so it runs on the event dispatch thread
    * after the listener callback has returned.
    */
   private class DeferredSyncHandler
   {
      StatusEvent response;
      private Timer timer = new Timer( 2, new ActionListener()
         {
            public void actionPerformed( ActionEvent e)
            {
               onSyncComplete( response);
            }
         });
      
      public DeferredSyncHandler( StatusEvent evt)
      {
         response = evt;
         timer.setRepeats( false);
         timer.start();
      }
   }
   
   public void onIdle( StatusEvent response)
   {     
   }
   
   /**
    * Same delay pattern as DeferredSyncHandler, routing the event to onIdle.
    */
   private class DeferredIdleHandler
   {
      StatusEvent response;
      private Timer timer = new Timer( 2, new ActionListener()
         {
            public void actionPerformed( ActionEvent e)
            {
               onIdle( response);
            }
         });
      
      public DeferredIdleHandler( StatusEvent evt)
      {
         response = evt;
         timer.setRepeats( false);
         timer.start();
      }
   }
   
   /**
    * The field is nulled after removal, so a second call returns at once.
    */
   private void clearListener()
   {
      if( accountListener == null)
        return;
      schoolAccount.removeSyncListener(accountListener);
      accountListener = null;
   }
   
   /**
    * Three checks in order: the student is on the local roster, their local assignment file
    * exists, and the password matches. Each failure shows a message, enables transmit and clicks
    * it (a disabled button ignores doClick), then returns false; only when all pass is the list
    * loaded.
    */
   public boolean verifyCredentials()
   {   
      Student student = schoolAccount.findStudent(studentId);
      if (student == null)
      {
         JOptionPane.showMessageDialog(ownerFrame,
                                       "iPAS will need to connect to the online school account to verify your ID and password.",
                                       "iPAS Online Manager", 
                                       JOptionPane.INFORMATION_MESSAGE);
         transmitButton.setEnabled(true);
         transmitButton.doClick();
         return false;
      }
      // The local file name is the account's local root plus the student's created-at value plus
      // ".asn"; for example root "data/" and created-at 12345 give "data/12345.asn".
      File studentList = new File(schoolAccount.getLocalRoot() + student.getCreatedAt() + ".asn");
      if (!(studentList.exists()))
      {
         JOptionPane.showMessageDialog( ownerFrame,
            "iPAS will need to connect to the online school account to look for assignments.",
            "iPAS Online Manager", JOptionPane.INFORMATION_MESSAGE);
         transmitButton.setEnabled(true);
         transmitButton.doClick();
         return false;
      }
      if (!(student.matchesUsername(password)))
      {
         JOptionPane.showMessageDialog( ownerFrame,
            "Could not match your password on this computer.\niPAS will need to connect to the online school account to verify.",
            "iPAS Online Manager", JOptionPane.ERROR_MESSAGE);
         // On a password mismatch the local student list is deleted before the sync is started.
         schoolAccount.deleteStudentList();
         transmitButton.setEnabled(true);
         transmitButton.doClick();
         return false;
      }
      return loadAssignments(false);
   }
   
   /**
    * Repeats the roster and password checks because it also runs after a sync, when the roster may
    * have changed; failures are thrown so one catch handles them. With isSyncing true, errors are
    * dropped silently and false is returned.
    */
   private boolean loadAssignments(boolean isSyncing)
   {
      try
      {
         Student student = schoolAccount.findStudent(studentId);
         if( student == null)
            throw new Exception("Did not find  a student with the iPAS Student ID " + studentId + " on the class roster.");
         if (!student.matchesUsername(password))
            throw new Exception("Incorrect password for " + student.getFullName() + " (ID#" + student.getId() + ")");
         assignmentModel = GradeTableModel.openCourse(schoolAccount.getLocalRoot(), student, studentName);
         assignmentModel.setMode(GradeTableModel.MODE_VIEW);
         assignmentModel.bindTable( assignmentTable, schoolAccount, null);
         assignmentModel.applyFilter(schoolAccount.getReportBuilder());
         // Top 10 is shown only when the opened model reports it is editable.
         top10Button.setVisible(assignmentModel.isEditable());
         lateAllowed = assignmentModel.getSession().allowLate;
         // Local data files are merged before sorting; if any grade was applied the student is
         // told and the transmit button starts flashing.
         if (applyGradeChanges())
         {
            messageArea.setText("There are grades in your assignment\nsheet that have not been turned in.\n\n" +
                                "Click the flashing RED button\nto turn in your grades.");
            startFlashing();
         }
         // The legend's right-hand label shows the session's grade summary after "Your ".
         ellipsisLabel.setText("Your " + assignmentModel.getSession().getGradeSummary());
         assignmentModel.sortRows();
         return true;
      }
      catch( Exception e)
      {
         if( !isSyncing)
            JOptionPane.showMessageDialog( ownerFrame,
                                           "There was a problem displaying assignments.\n" + e.getMessage(),
                                           "iPAS Online Manager",
                                           JOptionPane.ERROR_MESSAGE);
      }
      return false;
   }
   
   /**
    * Applies a key's record to its assignment when the submission rules allow it and returns
    * whether it did. Keys for unknown or locked assignments, keys dated before the release time,
    * and invalid keys are all rejected before the rules are checked.
    */
   private boolean submitIfDue( Key key)
   {
      // Find assignment entry in the student's assignment list.
      Assignment assignment = assignmentModel.findRowById( key.getAssignmentId());
      if( assignment == null)
         return false;
      // If the grade has been locked, ignore the data file
      if( assignment.isScored())
         return false;
      // If the assignment is released after the key's time, it is out of sequence
      if( assignment.getReleaseTime() > key.getDateTime())
         return false;
      // Check key to be sure we can trust its data
      if( !key.isValid())
         return false;
      // "late" compares the key's time with the deadline. "was_late" is the assignment's excluded
      // flag, and "higher" is true whenever nothing was submitted yet. Example: submitted on time
      // with 70 points, and a new on-time key scoring 80, gives was_on, !was_late, !late, had_pts
      // and higher, so the record is applied. A key that is submitted and late never matches any
      // rule.
      boolean late     = (key.getDateTime() > assignment.getDeadline());
      boolean was_on   = assignment.isSubmitted();
      boolean was_late = assignment.isExcluded();
      boolean had_pts  = assignment.hasPoints();
      boolean higher   = ((key.getScore() > assignment.getPoints()) || was_on == false);
      boolean sub = false;
      // Check rules to see if grade needs to be submitted
      if( !was_on && !was_late && !late)
         sub = true; // On time
      // Example: nothing submitted, not excluded, key after the deadline, lateAllowed false: this
      // rule fails and so do the others, so sub stays false.
      if( !was_on && !was_late && late && lateAllowed)
         sub = true; // Late the first time
      if( !was_on && was_late && !late)
         sub = true; // On time after the whole class was late
      if( !was_on && was_late && late && lateAllowed)
         sub = true; // After the whole class was late
      if( was_on && !was_late && !late && had_pts && higher)
         sub = true; // The second (or higher) time on time
      if( was_on && was_late && !late && higher)
         sub = true; // The second (or higher) time after the whole class was late
      if( sub)
         assignment.applyRecord( key);
      return sub;
   }
   
   /**
    * Copies one attachment from the assessments directory into the local "attachments/" folder,
    * creating the folder if needed. When copying the plain name fails, it tries the same name
    * prefixed with "$". A null name does nothing.
    */
   private void copyAttachment( String fileName)
   {
      if( fileName == null)
         return;
      File attachmentFolder = new File( schoolAccount.getLocalRoot() + "attachments/");
      attachmentFolder.mkdirs();
      String sourceFile = settings.getPathConfig().getAssessmentsDir() + fileName;
      String sourceFileBackup = settings.getPathConfig().getAssessmentsDir() + "$" + fileName;
      String destFile = schoolAccount.getLocalRoot() + "attachments/" + fileName;
      if( !FileUtil.copyFile( sourceFile, destFile))
         FileUtil.copyFile( sourceFileBackup, destFile);
   }
   
   /**
    * Only rows reporting isLoaded contribute their audio and image files. The purge runs
    * afterwards, so files copied just now are judged by their names like any others.
    */
   private void copyAllAttachments()
   {
      for( int i=0; i < assignmentModel.getRowCount(); i++)
      {
         Assignment assignment = assignmentModel.getRow( i);
         if( !assignment.isLoaded())
            continue;
         copyAttachment( assignment.getAudioFileName( assignmentModel.getTitle()));
         copyAttachment( assignment.getImageFileName( assignmentModel.getTitle()));
      }
      purgeOldAttachments();
   }
   
   /**
    * Parses the part of a file name before the first '.' as a hexadecimal long; for example
    * "18c2a.wav" gives 0x18c2a = 101418. A name with no dot, or with non-hex text before it, gives
    * 0.
    */
   public static long parseHexId( String text)
   {
      long result = 0;
      int point = text.indexOf( '.');
      if( point != -1)
      {
         String hexText = text.substring( 0, point); // throw away file extension
         try
         {
            result = Long.parseLong( hexText, 16);
         }
         catch( NumberFormatException ex)
         {
         }
      }
      return result;
   }
   
   /**
    * Treats each file name's hex prefix as a millisecond timestamp and deletes files more than 10
    * whole days old; an age of 10.9 days truncates to 10 and is kept. A name that parses to 0
    * counts as aged from the epoch and is deleted.
    */
   private void purgeOldAttachments()
   {
      File srcFolder = new File( schoolAccount.getLocalRoot() + "attachments/");
      File[] files = srcFolder.listFiles();
      if( files == null)
         return;
      if( files.length == 0)
         return;
      long timeStamp;
      long ageMillis;
      int ageDays;
      for( int i=0; i < files.length; i++)
      {
         timeStamp = parseHexId( files[i].getName());
         ageMillis = System.currentTimeMillis() - timeStamp;
         ageDays = new Long( ageMillis / ONE_DAY_MILLIS).intValue();
         if( ageDays > 10)
            files[i].delete();
      }
   }
   
   /**
    * Walks every data-file entry in the assessments directory and passes its key to submitIfDue.
    * The table is refreshed once, only if at least one key was applied. An exception is printed
    * and whatever was found up to that point is returned.
    */
   private boolean applyGradeChanges()
   {
      boolean result = false;
      try
      {
         DataFileList dataFiles = new DataFileList( settings.getPathConfig().getAssessmentsDir(), assignmentModel);
         DataFileEntry entry;
         int totalCount = dataFiles.getCount();
         for( int i=0; i < totalCount; i++)
         {
            entry = dataFiles.getEntry(i);
            if( submitIfDue( entry.getFile()))
               result = true;
         }
         if( result)
            assignmentModel.fireTableDataChanged();
      }
      catch (Exception exception)
      {
         exception.printStackTrace();
      }
      return result;
   }
   
   /**
    * Does nothing before a model is loaded. The log name is the model title, the student name and
    * ".log", lower-cased; for example "Band" and "Ann" give "band.ann.log". The log is written to
    * a ".tmp" path first so a failed save leaves the previous log untouched.
    */
   private void uploadStudentData()
   {
      if (assignmentModel == null)
      {
         return;
      }
      //  Save the student log and queue it for upload
      String blankName = new String(assignmentModel.getTitle() + '.' + studentName + ".log").toLowerCase();
      String blankPath = schoolAccount.getLocalRoot() + blankName;
      String tempPath = blankPath + ".tmp";
      try
      {
         assignmentModel.saveFile(tempPath);
      }
      catch (Exception ex)
      {
         JOptionPane.showMessageDialog(ownerFrame, "Problem creating student log.");
         ex.printStackTrace();
         return;
      }
      // If the rename fails, the temp file is uploaded directly and a media task is queued to copy
      // it to the final path. Otherwise the renamed log is uploaded and the temp path is deleted.
      if (!FileUtil.moveFile(tempPath, blankPath))
      {
         schoolAccount.enqueueTask( ServerRequest.forSave( tempPath, blankName, true, true, "Uploading student log."));
         schoolAccount.enqueueTask( ServerRequest.forMedia( tempPath, blankPath, "Saving a copy."));
      }
      else
      {
         schoolAccount.enqueueTask( ServerRequest.forSave( blankPath, blankName, true, false, "Uploading student log."));
         (new File(tempPath)).delete();
      }
      //  Queue the attachments for upload
      String attachmentRoot = schoolAccount.getLocalRoot() + "attachments/";
      copyAllAttachments();
      // Each file in the attachments folder gets its own upload task, labelled with its position,
      // for example "3 of 7".
      String[] fileList = FileUtil.listFiles(attachmentRoot);
      for (int i = 0; i < fileList.length; i++)
         schoolAccount.enqueueTask( ServerRequest.forSave( attachmentRoot + fileList[i], fileList[i], false, true, "Uploading recordings and graphs. " + (i + 1) + " of " + (fileList.length)));
   }

   
   /**
    * Resets the queue under SUCCESS_CODE and enqueues the sync steps in order; the root, system
    * settings and account settings steps are skipped when the account is offline. The roster,
    * assignments and final recording task codes are kept so the listener callbacks can recognise
    * them, and the dialog is shown only after everything is queued.
    */
   void syncWithServer(ActionEvent e)
   {
      schoolAccount.setValidateLicense(false);
      schoolAccount.resetQueue( SUCCESS_CODE);
      if( !schoolAccount.isOffline())
      {
         schoolAccount.enqueueTask( ServerRequest.forRoot( "Accessing iPAS Online."));
         schoolAccount.enqueueTask( ServerRequest.forSystemSettings( schoolAccount.getLocalRoot()));
      }
      schoolAccount.enqueueTask( ServerRequest.forSite( "Opening the online school account."));
      if( !schoolAccount.isOffline())
         schoolAccount.enqueueTask( ServerRequest.forAccountSettings( schoolAccount.getLocalRoot()));
      schoolAccount.enqueueTask( ServerRequest.forExistingFile( true, true,"students.lst", "There is currently nothing in the online school account."));
      noRosterCode = schoolAccount.enqueueTask( ServerRequest.forRoster( schoolAccount.getLocalRoot()));
      noAssignmentCode = schoolAccount.enqueueTask( ServerRequest.forStudentAssignments( schoolAccount.getLocalRoot(), 
                                                                                         studentId, 
                                                                                         password));
      schoolAccount.enqueueTask( ServerRequest.forAnnouncements( schoolAccount.getLocalRoot(), 
                                                                 studentId, 
                                                                 password));
      schoolAccount.enqueueTask( ServerRequest.forLessons( schoolAccount.getLocalRoot()));
      updateId = schoolAccount.enqueueTask( ServerRequest.forRecording("Updating teacher databases."));
      schoolAccount.showDialog();
   }
   
   /**
    * Enables transmit first because doClick has no effect on a disabled button.
    */
   public void triggerTransmit()
   {
      transmitButton.setEnabled(true);
      transmitButton.doClick();
   }
   
   /**
    * Returns the text of the first run of "CONT" lines in the lesson file, one line each, stopping
    * at the first non-CONT line after the run. A null or missing path gives a not-found message. A
    * file with no CONT lines, or a read error, gives null.
    */
   private String readLessonDescription( String file)
   {
      if( file == null)
         return "This lesson was not found\nin your installation of iPAS.";
      File target = new File( file);
      if( !target.exists())
         return "This lesson was not found\nin your installation of iPAS.";
      try
      {
         BufferedReader in = new BufferedReader( new InputStreamReader( new FileInputStream( file)));
         String line;
         TrackParams dir;
         StringBuffer text = new StringBuffer();
         while( (line = in.readLine()) != null)
         {
            dir = new TrackParams( null, line);
            if( dir.isNamed("CONT"))
            {
               text.append( dir.getSub());
               text.append('\n');
               continue;
            }
            else if( text.length() > 0)
            {
               in.close();
               return text.toString();
            }
         }
         in.close();
      }
      catch( Exception ex)
      {
      }
      return null;
   }
   
   /**
    * A double click with Start enabled clicks Start before the selection fields are refreshed, so
    * Start acts on the assignment saved by the previous call. A null event, as sent by
    * selectAssignmentById, skips this.
    */
   void onAssignmentSelected(MouseEvent e)
   {
      if( (e != null) && (e.getClickCount() == 2) && startButton.isEnabled())
         startButton.doClick();
      
      int index = assignmentTable.getSelectedRow( );
      // No selected row clears both selection fields and disables Start and Top 10.
      if( index == -1)
      {
         startButton.setEnabled( false);
         top10Button.setEnabled( false);
         selectedLessonPath = null;
         selectedAssignment = null;
         return;
      }   
      Assignment assignment = assignmentModel.getRow( index);
      long id = assignment.getAssignmentId();
      LessonEntry ln = schoolAccount.getReportBuilder().findLesson( id);
      String path = null;
      if( ln != null)
         path = ln.path;
      selectedLessonPath = path;
      selectedAssignment = assignment;
      messageArea.setText( readLessonDescription( path));
      startButton.setEnabled( true);
      // Top 10 is enabled only when the lesson is found and reports that it has scores.
      if( ln == null)
         top10Button.setEnabled( false);
      else if( !ln.hasScores())
         top10Button.setEnabled( false);
      else
         top10Button.setEnabled( true);
   }
   
   public String getSelectedLessonPath()
   {
      return selectedLessonPath;
   }
   
   public Assignment getSelectedAssignment()
   {
      return selectedAssignment;
   }

   public void setTitleColor( Color newColor)
   {
      titleLabel.setForeground( newColor);
   }

   public void setStartListener(ActionListener newListener)
   {
      startListener = newListener;
   }

   /**
    * Shows the text and starts the red flash, which also enables transmit.
    */
   public void showMessage( String msg)
   {
      messageArea.setText( msg);
      startFlashing();
   }
   
   public void startFlashing()
   {
      transmitButton.setEnabled( true);
      flashTimer.start();
   }
   
   private void stopFlashing()
   {
      flashTimer.stop();
      transmitButton.setBackground( defaultBackground);
   }
   
   /**
    * Runs on each flashTimer tick, swapping the transmit background between red and the saved
    * default.
    */
   private void toggleFlash()
   {
      if( transmitButton.getBackground() == defaultBackground)
         transmitButton.setBackground( Color.red);
      else
         transmitButton.setBackground( defaultBackground);
   }

   /**
    * Opens the details dialog for the lesson linked to the selected assignment; nothing happens
    * when no row is selected.
    */
   void onShowDetails(ActionEvent e)
   {
      if( this.selectedAssignment == null)
         return;
      long id = selectedAssignment.getAssignmentId();
      LessonEntry ln = schoolAccount.getReportBuilder().findLesson( id);
      (new LessonDetailsDialog( ownerFrame, ln)).setVisible( true);
   }

// Returns 0 if the assignment is OK to start
   private int confirmOverdueStart( String lessonPath)
   {
      // When late work is allowed, only a warning is shown and 0 is returned, so the lesson
      // starts. Otherwise the yes/no answer is returned, and YES_OPTION is 0.
      if( lateAllowed)
         JOptionPane.showMessageDialog( ownerFrame,
                                        lessonPath + '\n' + '\n' +
                                           "This assignment is past due.\n" +
                                           "The lesson can be done, but it will be marked overdue.\n",
                                        "iPAS Online Manager", JOptionPane.ERROR_MESSAGE);
      else
         return JOptionPane.showConfirmDialog( ownerFrame,
                                               lessonPath + '\n' + '\n' +
                                                  "This assignment past due.\n" +
                                                  "The lesson can be practiced, but can not be turned in again for a better grade.\n" +
                                                  "Do you want to start the lesson?", "iPAS Online Manager",
                                               JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      return 0;
   }
   
// Returns 0 if the assignment is OK to start
   private int confirmAlreadySubmitted( String lessonPath)
   {
      return JOptionPane.showConfirmDialog( ownerFrame,
                                            lessonPath + '\n' + '\n' +
                                               "This assignment grade has already been turned in and can not be redone.\n" +
                                               "The lesson can be practiced, but can not be turned in again for a better a grade.\n" +
                                               "Do you want to start the lesson?", "iPAS Online Manager",
                                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
   }
   
// Returns 0 if the assignment is OK to start
   private int confirmTooLateToRedo( String lessonPath)
   {
      return JOptionPane.showConfirmDialog( ownerFrame,
                                            lessonPath + '\n' + '\n' +
                                               "This assignment grade has already been turned in and it is too late to redo.\n" +
                                               "The lesson can be practiced, but can not be turned in again for a better grade.\n" +
                                               "Do you want to start the lesson?", "iPAS Online Manager",
                                            JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
   }
   
   /**
    * A result of 0 starts the lesson; the confirm dialogs return 0 for Yes, 1 for No and -1 when
    * closed. setStartListener must have been called before Start can be used. Locked assignments
    * ask first, upcoming ones are refused outright, and the rest go through the state checks
    * below.
    */
   void onStartClick(ActionEvent e)
   {
      if( this.selectedAssignment == null)
         return;
      long id = selectedAssignment.getAssignmentId();
      LessonEntry lnk = schoolAccount.getReportBuilder().findLesson( id);
      if( lnk == null)
      {
         JOptionPane.showMessageDialog( ownerFrame,
                                        "This assignment cannot be started because the lesson was not found on your computer.",
                                        "iPAS Online Manager", JOptionPane.ERROR_MESSAGE);
         return;
      }
      String lessonName = lnk.lessonName;
      int result = 0;
      if( selectedAssignment.isScored())
         result = JOptionPane.showConfirmDialog( ownerFrame,
                                                 lessonName + '\n' + '\n' +
                                                    "This assignment grade has been locked by the teacher.\n" +
                                                    "The lesson can be practiced, but can not be turned in for a grade.\n" +
                                                    "Do you want to start the lesson?", "iPAS Online Manager",
                                                 JOptionPane.YES_NO_OPTION, JOptionPane.QUESTION_MESSAGE);
      else if( selectedAssignment.isUpcoming())
      {
         JOptionPane.showMessageDialog( ownerFrame,
                                        "It is not time to do this assignment.\n" +
                                           "It will be assigned on " + selectedAssignment.getReleaseDateText() + ".",
                                        "iPAS Online Manager", JOptionPane.ERROR_MESSAGE);
         return;
      }
      else
      {
         // Combinations matched by no rule leave result at 0 and start without a prompt; for
         // example, not submitted and not overdue.
         boolean onTime   = !selectedAssignment.isSubmitted();
         boolean late     = selectedAssignment.isOverdue();
         boolean wasLate  = selectedAssignment.isExcluded();
         boolean isScored = selectedAssignment.hasPoints();
         if( onTime && !wasLate && late) // Overdue
            result = confirmOverdueStart( lessonName);
         if( onTime && wasLate && late) // Overdue
            result = confirmOverdueStart( lessonName);
         if( !onTime && !wasLate && !late && !isScored) // Already turned in
            result = confirmAlreadySubmitted( lessonName);
         if( !onTime && !wasLate && late) // Turned in and now overdue
            result = confirmAlreadySubmitted( lessonName);
         if( !onTime && wasLate && late) // Too late to redo
            result = confirmTooLateToRedo( lessonName);
      }
      if( result == 0)
         startListener.actionPerformed(e); // propagate event
   }
   
   /**
    * Builds and previews a report of the current model with the student's full name, headed by the
    * title and today's date in medium format. A student missing from the roster gets a message and
    * no report.
    */
   void printReport(ActionEvent e)
   {
      Student student = schoolAccount.findStudent( studentId);
      if( student == null)
      {
         JOptionPane.showMessageDialog( ownerFrame,
                                        "Your Student ID is not found in the Student Roster.",
                                        "IPas Librarian", JOptionPane.INFORMATION_MESSAGE);
         return;
      }
      try
      {
         reportWriter.startJob("iPAS Student Report");
         reportWriter.setHeaderFont( new Font("Serif", 0, 14));
         reportWriter.setLeftHeader( " iPAS Student Report");
         DateFormat formatter  = DateFormat.getDateInstance( DateFormat.MEDIUM);
         reportWriter.setRightHeader( formatter.format( new Date( System.currentTimeMillis())));
         J2FlowPrinter printer = GradePrintDialog.buildReport( assignmentModel,
                                                               student.getFullName(),
                                                               null);
         reportWriter.setPreviewScale( 1.0);
         reportWriter.addPageable( printer);
         reportWriter.showPrintPreview( ownerFrame);
      }
      catch( Exception ex)
      {
      }
   }
   
   public GradingRules getAssignmentSummary()
   {
      return assignmentModel.getSession();
   }
   
   /**
    * Does nothing before a model is loaded or when the id has no row. Otherwise the row is
    * selected and onAssignmentSelected runs with a null event, so the double-click check is
    * skipped.
    */
   public void selectAssignmentById( long searchId)
   {
      if( assignmentModel == null)
         return;
      int index = assignmentModel.indexOfId( searchId);
      if( index != -1)
      {
         assignmentTable.changeSelection( index, 0, false, false);
         onAssignmentSelected( (MouseEvent) null);
      }
   }
}
