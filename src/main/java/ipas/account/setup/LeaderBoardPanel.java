/*
 * Shows a leader board of stored scores for the current drill and runs the online update that
 * refreshes it, using two cards: the score list and a step-by-step progress view. The update
 * button calls startUpdate, which writes a local score file and queues one transfer job on the
 * shared FtpTaskManager: connect, list, open the account, upload, download boards, then close.
 * jobListener turns task events into step highlighting through ColorBlinker, and chains follow-up
 * jobs that fetch missing competitor details and delete duplicate entries before returning to the
 * list. activate must run first to register the listener and load the stored table, and deactivate
 * logs off and unregisters it.
 */
package ipas.account.setup;

import ui.layout.AlignedLayout;

import app.gauge.ShadowLabel;

import app.util.FileUtil;
import app.util.IniFile;

import app.auth.errors.FtpEventAdapter;
import app.auth.errors.FtpStatusEvent;
import app.auth.errors.FtpTaskManager;
import app.auth.errors.TransferJob;
import app.auth.errors.TransferListener;
import app.auth.errors.FtpCommand;

import app.account.Account;

import app.cast.DrillFile;
import app.cast.Annotation;

import app.leaderboard.ScoreEntry;
import app.leaderboard.ScoreTable;

import app.ui.ActionButton;
import app.ui.StatusLabel;

import ipas.AppConstants;
import ipas.plugins.DrillStep;
import ipas.core.Preferences;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;
import ipas.script.ScriptRunner;
import ipas.session.StudentProfile;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.border.Border;

public class LeaderBoardPanel extends JPanel
{
  /**
   * Indices into stepLabels; CH_UPDATE_BUTTON points at the update button rather than a label, so
   * blinking it draws attention to the button.
   */
  static private final int CH_DOWNLOAD_LEADERBOARD = 0;
  static private final int CH_SEND_NEW_SCORE = 1;
  static private final int CH_RELOAD_LEADERBOARD = 2;
  static private final int CH_REMOVE_DUPLICATES = 3;
  static private final int CH_WARN_LEADERBOARD = 4;
  static private final int CH_READY_LEADERBOARD = 5;
  static private final int CH_UPDATE_BUTTON = 6;

  /**
   * Sizes stepLabels, so it must stay one larger than the highest CH_ index.
   */
  static private final int STEP_COUNT = 7;

  /**
   * Blinks one entry of stepLabels between normalColor and red on a repeating Swing timer;
   * stopBlink only raises a flag, and the next tick restores the colour and stops the timer.
   */
  private class ColorBlinker implements ActionListener
  {
    private javax.swing.Timer timer;
    /**
     * -1 means no entry is blinking, which the stop path checks before touching stepLabels.
     */
    private int blinkIndex = -1;
    /**
     * Set by startBlink so the first tick can mark all earlier steps as done before blinking
     * begins.
     */
    private boolean firstTick = true;
    private boolean stopping = false;

    public ColorBlinker()
    {
      // The two-argument constructor sets both delays to 0; setDelay changes only the repeat
      // delay, so the first tick comes at once and later ones every 250 ms.
      timer = new javax.swing.Timer(0,this);
      timer.setDelay(250);
      timer.setRepeats(true);
    }

    public void actionPerformed(ActionEvent e)
    {

      // A pending stop wins over blinking: the current target gets its normal colour back and the
      // timer halts.
      if(stopping)
      {
        if(blinkIndex != -1)
          stepLabels[blinkIndex].setForeground(normalColor);
        blinkIndex = -1;
        timer.stop();
        stopping = false;
        return;
      }

      if(firstTick)
      {
        firstTick = false;
        // disable completed steps
        for(int idx = 0; idx < blinkIndex; idx++)
        {
          stepLabels[idx].setForeground(normalColor);
          stepLabels[idx].setEnabled(false);
        }
      }
      JComponent comp = stepLabels[blinkIndex];
      // Reference comparison works because the toggle only ever assigns normalColor or Color.red;
      // any other foreground makes the next tick set red.
      if(comp.getForeground() == normalColor)
        comp.setForeground(Color.red);
      else
        comp.setForeground(normalColor);
    }

    /**
     * Retargets the blink; an earlier target that is not below the new index keeps whatever colour
     * it had last.
     */
    private void startBlink(int idx)
    {
      blinkIndex = idx;
      firstTick = true;
      timer.start();
    }
    private void stopBlink()
    {
      stopping = true;
    }
  }

  /**
   * Job ids come from the panel's identity hash, offset by 1 and 2, so onFailed can tell the open,
   * remove and download jobs apart. The addition is done in int before widening to long.
   */
  private long openJobId = this.hashCode();
  private long removeJobId = this.hashCode() + 1;
  private long downloadJobId = this.hashCode() + 2;
  /**
   * Task ids returned by addTask in startUpdate; -1 until an update queues them, and onStarted
   * maps them to steps.
   */
  private long accountJobId = -1;
  private long scoreUploadJobId = -1;
  private long leaderBoardJobId = -1;
  private long endJobId = -1;
  /**
   * Null means no score file was written, so startUpdate skips the upload task; writeScoreFile
   * clears it before every attempt.
   */
  private String scoreFilePath = null;
  private String scoreFileName = null;
  /**
   * Drill id from the session header, set in activate; it selects which entries of the score table
   * are listed.
   */
  private String currentScript = "";

  private Annotation performer;
  /**
   * guestMode comes from the constructor argument and picks the guest-competitor score format.
   * guest comes from studentSpecs and blocks updating altogether.
   */
  private boolean guestMode = false;
  /**
   * Passed to ScoreTable.loadLimited when the list is refreshed after a download.
   */
  private int maxSize;

  private JComponent[] stepLabels = new JComponent[STEP_COUNT];
  private ColorBlinker blinker = new ColorBlinker();
  /**
   * Null until applyTheme runs; the blinker and the step resets use it as the resting colour.
   */
  private Color normalColor;

  private FtpTaskManager account;
  private AnalyzerSession programContext;
  private Frame parentFrame;
  private Preferences accountInfo;
  private DrillFile serverConfig;
  private ScriptRunner userSession;
  private ScoreTable leaderBoardStore;
  /**
   * Full date with short time, used for the last-synchronised caption.
   */
  private java.text.DateFormat dateFormat = java.text.DateFormat.getDateTimeInstance(DateFormat.FULL,DateFormat.SHORT);
  private boolean guest;
  private JLabel warningLabel = new JLabel();

  private Border emptyBorder = BorderFactory.createEmptyBorder(5, 5, 5, 5);
  private ShadowLabel step1Label = new ShadowLabel();
  private ShadowLabel step2Label = new ShadowLabel();
  private ShadowLabel step3Label = new ShadowLabel();
  private ShadowLabel step4Label = new ShadowLabel();
  private ShadowLabel step5Label = new ShadowLabel();
  private ShadowLabel step6Label = new ShadowLabel();
  private ShadowLabel updateTitle = new ShadowLabel();
  private JPanel listPanel = new JPanel();
  private JScrollPane listScroll = new JScrollPane();
  private BorderLayout listLayout = new BorderLayout();
  private JList scoreList = new JList();
  private JPanel topPanel = new JPanel();
  private ShadowLabel titleLabel = new ShadowLabel();
  private AlignedLayout topLayout = new AlignedLayout();
  private JPanel leaderBoardCard = new JPanel();
  private BorderLayout leaderBoardLayout = new BorderLayout();
  private CardLayout cardLayout = new CardLayout();
  private JPanel updaterPanel = new JPanel();
  private JPanel bottomPanel = new JPanel();
  private ActionButton updateButton = new ActionButton();
  private JPanel stepsPanel = new JPanel();
  private AlignedLayout stepsLayout = new AlignedLayout();
  private JPanel stepsContainer = new JPanel();
  private AlignedLayout updaterLayout = new AlignedLayout();
  private ShadowLabel downloadLabel = new ShadowLabel();
  private JLabel hintLabel1 = new JLabel();
  private JPanel buttonPanel = new JPanel();
  private AlignedLayout bottomLayout = new AlignedLayout();
  private JLabel hintLabel2 = new JLabel();
  private StatusLabel progressLabel = new StatusLabel();

  /**
   * buildUi runs before any field is read. An exception anywhere is printed and swallowed, so
   * later fields can stay null. The step labels are then mapped to their CH_ indices, and the
   * sixth step is hidden, so only five steps are ever shown.
   */
  public LeaderBoardPanel(ScriptRunner session, DrillStep studentSpecs, int listSize, boolean isGuest)
  {
    try
    {
      buildUi();
      userSession = session;
      parentFrame = session.getFrame();
      programContext = session.getContext();
      account = programContext.getFtpCache();
      accountInfo = session.getContext().getSettingsStore();
      performer = studentSpecs.getCastInfo();
      serverConfig = studentSpecs.getDocument();
      guest = studentSpecs.isGuest();
      maxSize = listSize;
      guestMode = isGuest;

      leaderBoardStore = new ScoreTable(
        programContext.getActiveSource().getPracticePaths().lessonsDir(),
        programContext.getActiveSource().getPracticePaths().leadersFile());

      stepLabels[CH_DOWNLOAD_LEADERBOARD] = step1Label;
      stepLabels[CH_SEND_NEW_SCORE] = step2Label;
      stepLabels[CH_RELOAD_LEADERBOARD] = step3Label;
      stepLabels[CH_REMOVE_DUPLICATES] = step4Label;
      stepLabels[CH_WARN_LEADERBOARD] = step5Label;
      stepLabels[CH_READY_LEADERBOARD] = step6Label;
      stepLabels[CH_UPDATE_BUTTON] = updateButton;

      this.step6Label.setVisible(false);

    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }

  }

  /**
   * Builds both cards. The numeric font styles are AWT constants: 0 plain, 1 bold, 2 italic.
   */
  private void buildUi() throws Exception
  {
    // setup containers and layouts
    listPanel.setLayout(listLayout);
    listPanel.setBackground(AppConstants.grayColor);
    listPanel.setBorder(BorderFactory.createLoweredBevelBorder());
    listPanel.setOpaque(false);
    listScroll.setOpaque(true);
    scoreList.setBackground(AppConstants.grayColor);
    scoreList.setFont(new java.awt.Font("Monospaced", 1, 24));
    scoreList.setOpaque(true);

    scoreList.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);

    titleLabel.setFont(new java.awt.Font("Dialog", 1, 20));
    titleLabel.setHorizontalAlignment(SwingConstants.CENTER);
    titleLabel.setText("Online Leader Board");
    topPanel.setLayout(topLayout);
    topPanel.setBorder(BorderFactory.createRaisedBevelBorder());
    leaderBoardCard.setLayout(leaderBoardLayout);
    updaterPanel.setLayout(updaterLayout);
    updateButton.setFont(new java.awt.Font("Dialog", 1, 14));
    updateButton.setText("  UPDATE LEADER BOARDS  ");
    updateButton.addActionListener(new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        startUpdate(e);
      }
    });
    stepsPanel.setLayout(stepsLayout);
    stepsLayout.setAlignment(1);
    stepsPanel.setOpaque(false);
    stepsPanel.setPreferredSize(new Dimension(350, 300));
    updaterLayout.setAlignment(1);
    downloadLabel.setFont(new java.awt.Font("Dialog", 1, 16));
    downloadLabel.setText("The Leader Board needs to be downloaded.");
    bottomPanel.setLayout(bottomLayout);
    warningLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    warningLabel.setForeground(Color.red);
    warningLabel.setHorizontalAlignment(SwingConstants.RIGHT);
    warningLabel.setText("This Leader Board needs to be updated.  ");
    bottomPanel.setBorder(emptyBorder);
    hintLabel1.setFont(new java.awt.Font("Dialog", 2, 11));
    hintLabel1.setHorizontalAlignment(SwingConstants.CENTER);
    hintLabel1.setText(
                       "Clicking \"UPDATE LEADER BOARDS\" downloads all participating performer's best scores");
    hintLabel2.setFont(new java.awt.Font("Dialog", 2, 11));
    hintLabel2.setHorizontalAlignment(SwingConstants.CENTER);
    hintLabel2.setText(
                       "and also uploads your best score for this drill for the other performer's Leader Boards.");
    bottomLayout.setVgap(0);
    updaterPanel.setOpaque(false);
    stepsContainer.setOpaque(false);
    progressLabel.setFont(new java.awt.Font("Dialog", 1, 12));
    progressLabel.setForeground(Color.red);
    progressLabel.setHorizontalAlignment(SwingConstants.CENTER);
    progressLabel.setText("...");
    step6Label.setHorizontalAlignment(SwingConstants.LEFT);

    topPanel.add(titleLabel);
    topPanel.add(downloadLabel);
    stepsPanel.add(this.step1Label);
    stepsPanel.add(this.step2Label);
    stepsPanel.add(this.step3Label);
    stepsPanel.add(this.step4Label);
    stepsPanel.add(this.step5Label);
    stepsPanel.add(this.step6Label);
    updaterPanel.add(updateTitle);
    updaterPanel.add(stepsContainer);
    updaterPanel.add(progressLabel);
    stepsContainer.add(stepsPanel);
    leaderBoardCard.add(listPanel, BorderLayout.CENTER);
    listPanel.add(listScroll, BorderLayout.CENTER);
    listScroll.getViewport().add(scoreList);
    leaderBoardCard.add(topPanel, BorderLayout.NORTH);
    leaderBoardCard.add(bottomPanel, BorderLayout.SOUTH);
    buttonPanel.add(warningLabel);
    buttonPanel.add(updateButton);
    bottomPanel.add(buttonPanel);
    bottomPanel.add(hintLabel1);
    bottomPanel.add(hintLabel2);
    step1Label.setHorizontalAlignment(SwingConstants.LEFT);
    updateTitle.setFont(new java.awt.Font("Dialog", 0, 20));
    updateTitle.setText("Updating the Online Leader Board");
    step1Label.setFont(new java.awt.Font("Dialog", 0, 18));
    step1Label.setText("1) Connecting to a Corvane Server.");
    step2Label.setHorizontalAlignment(SwingConstants.LEFT);
    step2Label.setFont(new java.awt.Font("Dialog", 0, 18));
    step2Label.setText("2) Opening the 3D Online Account.");
    step3Label.setHorizontalAlignment(SwingConstants.LEFT);
    step3Label.setFont(new java.awt.Font("Dialog", 0, 18));
    step3Label.setText("3) Adding your score to this Leader Board.");
    step4Label.setHorizontalAlignment(SwingConstants.LEFT);
    step4Label.setFont(new java.awt.Font("Dialog", 0, 18));
    step4Label.setText("4) Downloading updated Leader Boards.");
    step5Label.setHorizontalAlignment(SwingConstants.LEFT);
    step5Label.setFont(new java.awt.Font("Dialog", 0, 18));
    step5Label.setText("5) Deleting old Leader Board scores.");
    step6Label.setFont(new java.awt.Font("Dialog", 0, 18));
    step6Label.setText("6) Disconnecting from the Corvane server.");
    this.setLayout(cardLayout);
    this.setOpaque(false);
    // These card names are the keys that showLeaderBoardCard and startUpdate pass to
    // cardLayout.show.
    this.add(leaderBoardCard, "leaderBoardPanel");
    this.add(updaterPanel, "updaterPanel");

  }

  /**
   * Stops blinking and re-enables and recolours steps 0 to 4, undoing the greying from earlier
   * ticks so the next update starts clean. The hidden sixth label and the button are not touched.
   */
  private void showLeaderBoardCard()
  {
    this.blinker.stopBlink();
    // enable completed steps
    for(int idx = 0; idx < 5; idx++)
    {
      stepLabels[idx].setEnabled(true);
      stepLabels[idx].setForeground(this.normalColor);
    }
    cardLayout.show(this, "leaderBoardPanel");
  }

  /**
   * An access time of 0 blanks the caption, and the elapsed time then comes out enormous, so the
   * warning shows. Integer division truncates to whole minutes: 45 minutes gives 2700000/60000 =
   * 45 > 30, so the warning shows and the button blinks. 30 minutes 59 seconds gives 30, so the
   * warning is hidden and any blink stops.
   */
  private void showLastUpdated(long accessTime)
  {
    if(accessTime == 0)
      downloadLabel.setText("");
    else
      downloadLabel.setText(dateFormat.format(new java.util.Date(accessTime)));

    long elapsed = (System.currentTimeMillis() - accessTime) / 60000;
    warningLabel.setVisible(elapsed > 30);
    if(warningLabel.isVisible())
      this.blinker.startBlink(CH_UPDATE_BUTTON);
    else
      blinker.stopBlink();
  }

  /**
   * Returns true only when a score file was written; startUpdate uses the result to grey out the
   * "adding your score" step. The file name is fileId.personId.score.scr with numbers in base 35.
   * For example, a best score of 1234 is 1 x 1225 + 0 x 35 + 9, giving "109".
   */
  private boolean writeScoreFile() throws Exception
  {
    scoreFilePath = null;

    // Guest mode also needs a performer, since the performer's name and code are written in both
    // modes.
    if(performer == null)
      return false;

    int topScore = userSession.getStartMenu().getBestScore();
    // A best score of 0 means nothing to send.
    if(topScore == 0)
      return false;

    // No need to send scores if the stored score is higher
    String fileId = userSession.getHeader().getId();
    StudentProfile student = userSession.getSettings().getSelectedSong();
    String personId;
    if(guestMode)
    {
      // Only a strictly higher stored score suppresses the upload; an equal score is still sent.
      if(leaderBoardStore.scoreOf(fileId, student.getName()) > topScore)
        return false;
      personId = student.getStudentId();
    }
    else
    {
      if(leaderBoardStore.scoreOf(fileId, performer.getName()) > topScore)
        return false;
      personId = Integer.toString(performer.getCode(), 35);
    }

    // convert score and script id to base 35 strings
    String scoreStr = Integer.toString(topScore, 35);
    // A fileId that is not a decimal long throws NumberFormatException here, which startUpdate
    // catches, so nothing is queued for that update.
    String fileStr = Long.toString(Long.parseLong(fileId), 35);
    scoreFileName = fileStr + "." + personId + "." + scoreStr + ".scr";
    String savePath = programContext.getPathConfig().getPptDir();
    // The file name is appended directly to this directory, so getPptDir is expected to end with a
    // separator.
    scoreFilePath = savePath;
    new java.io.File(scoreFilePath).mkdirs();
    // create the score file
    IniFile scoreFile = new IniFile(savePath + scoreFileName);
    scoreFile.putValue("Performer", "CastName", performer.getName());
    scoreFile.setInt("Performer", "CastID", (int) performer.getCode());
    scoreFile.putValue("Performer", "ScriptID", fileId);
    scoreFile.putValue("Performer", "Instrument", student.getStudentCode());
    // for guest support
    scoreFile.putValue("Performer", "Type", "CastMember");

    if(guestMode)
    {
      scoreFile.putValue("Performer", "Type", "GuestCompetitor");
      scoreFile.putValue("Performer", "Instrument", "see CastName");
      scoreFile.putValue("Competitor", "EMail", student.getEmail());
      scoreFile.putValue("Competitor", "Group", student.getSourceValue());
      scoreFile.putValue("Competitor", "Name", student.getSourceKey());
    }

    // make sure the score file contains all the performer info
    scoreFile.mergeFromPath(
      FileUtil.getParentPath(serverConfig.getFileName()) + "masterCastList.ini",
      true);
    scoreFile.saveIfModified();
    return true;
  }

  /**
   * Runs after the end-of-job task starts. It reloads at most maxSize entries from the account's
   * file list, shows the current drill's entries, and updates the caption and warning blink from
   * the table's last sync time.
   */
  private void refreshList()
  {
    // load the information on the available scores
    leaderBoardStore.loadLimited(account.getFileList(), this.maxSize);
    scoreList.setListData(leaderBoardStore.entriesFor(currentScript));
    scoreList.setVisible(true);
    showLastUpdated(leaderBoardStore.getLastSyncTime());
    this.repaint();
  }

  /**
   * Runs for each downloaded competitor file. The score id comes from the encoded path, and
   * missing keys become empty strings. The matching entry is updated, the list is redrawn, and the
   * table is saved straight away.
   */
  private void saveCompetitor(FtpCommand event)
  {
    // parse out the competitor info from an event
    IniFile scoreFile = new IniFile(event.getPath());

    int scoreId = ScoreEntry.parseId(event.getEncodedPath());
    String name = scoreFile.getValue("Competitor", "Name", "");
    String group = scoreFile.getValue("Competitor", "Group", "");
    String mail = scoreFile.getValue("Competitor", "EMail", "");
    // update the information in our list and store
    leaderBoardStore.findEntry(currentScript, scoreId).updateGroup(name, group,mail);
    this.scoreList.setListData(leaderBoardStore.entriesFor(currentScript));
    leaderBoardStore.save();
    this.repaint();
  }

  /**
   * Returns false when no entry is unresolved, so the caller moves on to removing old data. Only
   * entries without a name get a task, but the progress text numbers them by position in the full
   * array. An exception is printed and still returns true.
   */
  private boolean downloadCompetitors()
  {
    // tell the account manager to download any missing competitor info
    try
    {
      ScoreEntry[] entries = leaderBoardStore.getUnresolvedEntries(currentScript);
      if(entries.length == 0)
        return false;
      TransferJob accountUpload = new TransferJob(downloadJobId, account);

      for(int idx = 0; idx < entries.length; idx++)
      {
        ScoreEntry entry = entries[idx];
        if(entry.getName() == null)
          accountUpload.addTask(FtpCommand.createRaw(
            entry.getRecordKey(),
            account.getAccountDir(),
            true,
            "Downloading competitor information (" + (idx + 1) +
            " of " + entries.length + ")...", true));
      }
      accountUpload.start();
      return true;
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    return true;
  };

  /**
   * Highlights index 4, the "deleting old scores" step, before checking whether there is anything
   * to delete.
   */
  private boolean removeOldData()
  {
    blinker.startBlink(4);
    // tell the accoutn manager to remove duplicate or alternates for the current file
    try
    {
      String[] staleKeys = leaderBoardStore.getDuplicates();
      // Nothing to delete returns false, and the caller goes straight back to the board card.
      if(staleKeys.length == 0)
        return false;
      TransferJob accountUpload = new TransferJob(removeJobId, account);

      for(int idx = 0; idx < staleKeys.length; idx++)
      {
        accountUpload.addTask(FtpCommand.createQuery(staleKeys[idx], false,
                                           "Removing old leader board data. " + (idx + 1) +
                                           " of " + staleKeys.length));
      }
      // The close task follows the deletions so the session is logged off once this job finishes.
      accountUpload.addTask(FtpCommand.createClose("Disconnecting..."));
      accountUpload.start();
      return true;
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    return true;
  };

  /**
   * showLeaderBoardCard runs first only to reset the step labels; the updater card is shown right
   * after. The score file is written before anything is queued, so scoreFilePath decides whether
   * an upload task is added. Tasks run in the order they are added: connect, list top folders,
   * open the home account, list its folders, optionally upload the score, download the boards,
   * then close. The ids kept from addTask let onStarted advance the highlighted step.
   */
  private void startUpdate(ActionEvent e)
  {
    this.showLeaderBoardCard();
    this.cardLayout.show(this, "updaterPanel");
    blinker.startBlink(0);
    // setup the event queue
    try
    {
      // first write the next score current file

      step3Label.setEnabled(writeScoreFile());

      // setup the account events

      TransferJob accountUpload = new TransferJob(openJobId, account);
      Account homeAccount = new Account(this.accountInfo.getStoredAccount(), "home");

      // connect
      accountUpload.addTask(FtpCommand.createDownload(account, "Connecting to a Corvane 3D server..."));
      // get the top level file folders
      accountUpload.addTask(FtpCommand.createDownloadSystem(account));

      // open the user's account
      accountJobId = accountUpload.addTask(FtpCommand.createForItem(account, homeAccount, false, false,
                                                            "Opening account: " + homeAccount.getFullName() + "..."));
      // get the account folders
      accountUpload.addTask(FtpCommand.createDownloadAccount(account));

      // possibly upload the new score file
      if(scoreFilePath != null)
      {
        scoreUploadJobId = accountUpload.addTask(FtpCommand.createNamed(scoreFilePath + scoreFileName, scoreFileName, scoreFileName, true, true,
                                                                "Sending your score..."));
      }

      // get the current leader board at the end of the upload

      leaderBoardJobId = accountUpload.addTask(FtpCommand.createForItem(account, homeAccount, false, true,
                                                        "Downloading current leader boards for " + homeAccount.getFullName()));

      // finally force a logoff
      endJobId = accountUpload.addTask(FtpCommand.createClose("End of update job..."));

      accountUpload.start();
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Sets normalColor, which the blinker and the step resets depend on, so it should run before any
   * blinking.
   */
  public void applyTheme(SkinDecorator decor)
  {
    normalColor = decor.stageFontColor;
    step1Label.setForeground(normalColor);
    step2Label.setForeground(normalColor);
    step3Label.setForeground(normalColor);
    step4Label.setForeground(normalColor);
    step5Label.setForeground(normalColor);
    step6Label.setForeground(normalColor);
    downloadLabel.setForeground(normalColor);
    updateTitle.setForeground(normalColor);
    titleLabel.setForeground(normalColor);
    this.scoreList.setSelectionBackground(Color.white);
    this.scoreList.setBackground(Color.white);
    this.listScroll.setBackground(Color.white);
  }

  /**
   * Callbacks are matched to this panel's jobs by id. An onFailed event carrying the open job's id
   * starts a chain: download competitor details, or if there are none, remove duplicates, or if
   * there are none, return to the board. The download job's event leads to the removal step, and
   * the remove job's event ends the chain on the board card.
   */
  private TransferListener jobListener = new FtpEventAdapter()
  {
    @Override
    public void onFailed(FtpStatusEvent status)
    {

      if(status.isSessionId(openJobId))
      {
        if(!downloadCompetitors())
        {
          if(!removeOldData())
            showLeaderBoardCard();
        }
      }

      if(status.isSessionId(downloadJobId))
      {
        if(!removeOldData())
          showLeaderBoardCard();
      }

      // now check for the remove job
      if(status.isSessionId(removeJobId))
      {
        showLeaderBoardCard();
      }
    }

    // Stops the blink, shows the error text from the event in a dialog, and returns to the board
    // card.
    @Override
    public void onSkipped(FtpStatusEvent status)
    {
      // handle any errors by deactivating the leaderboard and displaying a message
      blinker.stopBlink();
      JOptionPane.showMessageDialog(parentFrame,
                                    "There was a problem performing this operation.  \n" +
                                    status.getExceptionMessage(), "Online Account Manager",
                                    JOptionPane.ERROR_MESSAGE);
      showLeaderBoardCard();
    }

    // The if/else chain means each task start moves the highlight at most once. Starting the close
    // task schedules a list refresh rather than a new step.
    @Override
    public void onStarted(FtpStatusEvent status)
    {
      // display progress
      progressLabel.setMessage("Progress: " + status.getMessage());

      if(status.isSize(accountJobId))
        blinker.startBlink(1);
      else if(status.isSize(scoreUploadJobId))
        blinker.startBlink(2);
      else if(status.isSize(leaderBoardJobId))
        blinker.startBlink(3);
      else if(status.isSize(endJobId))
        new DelayedRefresh();
    }

    // Only tasks of the competitor download job flagged TYPE_RAW_UPLOAD lead to a competitor file
    // being read and saved.
    @Override
    public void onProgress(FtpStatusEvent status)
    {
      if(status.isSessionId(downloadJobId) &&
         status.isTaskFlagged(FtpCommand.TYPE_RAW_UPLOAD))
      {
        new DelayedLoad(status);
      }
    }

    @Override
    public void onQueued(FtpStatusEvent status)
    {
      JOptionPane.showMessageDialog(parentFrame,
                                    status.getMessage());
    }

  };

  /**
   * Runs refreshList once, about 2 ms later, on the Swing event thread, whatever thread delivered
   * the callback.
   */
  private class DelayedRefresh
  {
    private javax.swing.Timer refreshTimer =
      new javax.swing.Timer(2, new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        refreshList();
      }
    });

    public DelayedRefresh()
    {
      refreshTimer.setRepeats(false);
      refreshTimer.start();
    }
  }

  /**
   * Reads the competitor file on the Swing event thread. The timer only reads event when it fires,
   * which is after the constructor has stored it.
   */
  private class DelayedLoad
  {
    private FtpStatusEvent event;

    private javax.swing.Timer loadTimer =
      new javax.swing.Timer(2, new java.awt.event.ActionListener()
    {
      public void actionPerformed(ActionEvent e)
      {
        saveCompetitor(event.getTask());
      }
    });

    public DelayedLoad(FtpStatusEvent event)
    {
      this.event = event;
      loadTimer.setRepeats(false);
      loadTimer.start();
    }
  }

  /**
   * Must run before updating, because it registers jobListener and sets currentScript. When
   * restore fails, the list is hidden and the user is told to update. The button is enabled only
   * for a non-guest user who has a performer and an account set up, and it then blinks. A panel
   * narrower than 675 pixels, including one not yet laid out with width 0, gets the 16-point list
   * font.
   */
  public synchronized void activate()
  {
    account.addListener(jobListener);
    currentScript = userSession.getHeader().getId();

    if(this.leaderBoardStore.restore())
    {
      showLastUpdated(leaderBoardStore.getLastSyncTime());
      scoreList.setListData(leaderBoardStore.entriesFor(currentScript));
      scoreList.setVisible(true);
    }
    else
    {
      scoreList.setVisible(false);
      JOptionPane.showMessageDialog(parentFrame,
      "The leader board information is invalid.  \n" +
      "Click UPDATE LEADER BOARDS to reload.",
      "Leader Board Manager", JOptionPane.ERROR_MESSAGE);
    }

    updateButton.setEnabled(performer != null && !guest && accountInfo.hasFtpAccount());
    if(updateButton.isEnabled())
      blinker.startBlink(CH_UPDATE_BUTTON);
    if(guest)
    {
      JOptionPane.showMessageDialog(parentFrame,
      "Sorry, guest performers do not have access to the Leader Board.",
      "Leader Board Manager", JOptionPane.ERROR_MESSAGE);
    }
    else if(!accountInfo.hasFtpAccount())
    {
      JOptionPane.showMessageDialog(parentFrame,
      "Your program must be setup with the 3D School Account \n" +
      "information before accessing the Leader Board.  \n" +
      "To setup, select \"Setup\" from the Main Menu.",
      "Leader Board Manager", JOptionPane.ERROR_MESSAGE);
    }
    if(this.getWidth() < 675)
      scoreList.setFont(new java.awt.Font("Monospaced", 1, 16));
    else
      scoreList.setFont(new java.awt.Font("Monospaced", 1, 24));
  }

  /**
   * Logs off before removing the listener, so events raised during logoff can still reach this
   * panel.
   */
  public synchronized void deactivate()
  {
    account.logoffNow();
    account.removeListener(jobListener);
  }

}
