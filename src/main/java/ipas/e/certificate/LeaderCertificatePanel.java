/*
 * Shows a one-card panel that tells the current performer whether they may print a Leader
 * certificate for a drill, and prints it when they may. The two-argument constructor takes the
 * session, drill document, performer and Leader Board key from a drill step and builds a score
 * table from the active source's paths. showPrintPanel then restores that table and calls
 * updateStatus, which compares the performers on the board with the labelled cast members and sets
 * the message text and the print button. The print button builds a certificate panel and passes it
 * to the session's report printer for preview.
 */
package ipas.e.certificate;

import app.cast.Annotation;
import app.cast.CastList;
import app.cast.DrillFile;
import app.gauge.ShadowLabel;
import app.leaderboard.ScoreTable;
import app.ui.ActionButton;
import app.util.ReportPrinter;

import com.wildcrest.j2printerworks.J2PanelPrinter;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;
import ipas.plugins.DrillStep;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JTextArea;

public class LeaderCertificatePanel extends JPanel { 
    /**
     * These six fields are set only by the two-argument constructor. The no-argument constructor
     * leaves them null, so showPrintPanel and printing need the other constructor.
     */
    private AnalyzerSession context;
    private ReportPrinter leaderBoardContext;
    private DrillFile scores; 
    private String performerKey;
    private Annotation performer;
    private ScoreTable leaderBoard;
    private ShadowLabel titleLabel = new ShadowLabel();
    private JPanel centerPanel = new JPanel();
    private ActionButton printButton = new ActionButton();
    private JPanel buttonPanel = new JPanel();
    private ui.layout.AlignedLayout centerLayout = new ui.layout.AlignedLayout();
    private JPanel messagePanel = new JPanel();
    private JTextArea messageArea = new JTextArea();
	private JPanel messageBox = new JPanel();
    private BorderLayout messageLayout = new BorderLayout();
    private JPanel outerPanel = new JPanel();
    private BorderLayout outerLayout = new BorderLayout();
    /**
     * Lays out this panel itself. buildLayout adds exactly one card, named "printPanel", and
     * showPrintPanel brings that card up.
     */
    private CardLayout cards = new CardLayout();
    
    /** Constructs the panel and its layout without drill data. */
    public LeaderCertificatePanel() {
    	super();
    	// Any layout exception is printed and swallowed, so the constructor still returns a panel,
    	// possibly partly built.
    	try {
            buildLayout();
            
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Constructs a leader certificate panel for the given drill step.
     * @param certificate drill step supplying session, document and performer.
     * @param body Leader Board key of the drill.
     */
    public LeaderCertificatePanel(DrillStep certificate, String body) {
    	// Runs the no-argument constructor first, so every widget already exists before drill data
    	// is stored.
    	this();
    	context = certificate.getFlow();
    	scores = certificate.getDocument();
    	performer = certificate.getCastInfo();
    	performerKey = body;
    	
    	leaderBoardContext = context.getReportPrinter();
    	// Only builds the table from the lessons directory and leaders file. Its contents are read
    	// later, when showPrintPanel calls restore.
    	leaderBoard = new ScoreTable(
    			context.getActiveSource().getPracticePaths().lessonsDir(), 
    			context.getActiveSource().getPracticePaths().leadersFile());
    	setupListeners();
    }
    
    
	void buildLayout() throws Exception {
		this.setLayout(cards);
        titleLabel.setFont(new java.awt.Font("Dialog", 0, 26));
        titleLabel.setText("Print the Leader Board's Leader");
        printButton.setFont(new java.awt.Font("Dialog", 1, 12));
        printButton.setText("Print / Preview");
        printButton.setPreferredSize(new Dimension(120, 28));
        // The print button's only action is printCertificate. Whether it can be pressed is decided
        // by updateStatus.
        printButton.addActionListener(new java.awt.event.ActionListener() {
                 public void actionPerformed(ActionEvent e)  {
                     printCertificate(e);
                 }
            });
        setOpaque(false);
        centerPanel.setBorder(null);
        centerPanel.setOpaque(false);
        centerPanel.setLayout(centerLayout);
        centerLayout.setAlignment(1);
        centerLayout.setVgap(5);
        buttonPanel.setOpaque(false);
        messageArea.setFont(new java.awt.Font("Dialog", 1, 12));
        messageArea.setOpaque(false);
        messageArea.setEditable(false);
        messageArea.setMargin(new Insets(5, 5, 5, 5));
        // Starts empty. updateStatus supplies the text each time the panel is shown with a
        // restored board.
        messageArea.setText("");
        messageArea.setLineWrap(true);
        messageArea.setWrapStyleWord(true);
        messagePanel.setOpaque(false);
        messageBox.setLayout(messageLayout);
        messageBox.setBorder(BorderFactory.createRaisedBevelBorder());
        messageBox.setPreferredSize(new Dimension(350,95));
        outerPanel.setLayout(outerLayout);
        outerPanel.setOpaque(false);
        centerPanel.add(messagePanel);
        messagePanel.add(messageBox);
        messageBox.add(messageArea, BorderLayout.CENTER);
        centerPanel.add(buttonPanel);
        buttonPanel.add(printButton);
        outerPanel.add(titleLabel, BorderLayout.NORTH);
        outerPanel.add(centerPanel, BorderLayout.CENTER);
        // Adds the whole layout under the card name that showPrintPanel uses.
        add(outerPanel, "printPanel");
        
    }
    
    private void setupListeners() {
    }
    
   
    /**
     * Returns raw cast member count.
     * @return number of cast members that pass the member check.
     */
    private int countCastScores() {
    	int count = 0;
    	// Counts only cast members whose hasLabel is true. Members without one are not part of the
    	// total used by the eligibility ratio.
    	CastList castList = scores.getCastList();	
    	for (int i=0; i<castList.size(); ++i) {
    		if (castList.getMember(i).hasLabel()) {
    			++count;
    		}
    	}
    	
    	return count;
    }
    
    /**
     * Returns raw count of performers in Leader Board.
     * @return Leader Board entries associated with this body.
     */
    private int countPerformers() {
    	return leaderBoard.countEntries(performerKey);
    }
    
    /**
     * Determines whether cast qualifies for leader status.
     * @return <CODE>true</CODE> if more than 40% of the cast have uploaded scores.
     */
    private boolean isEligible() {
    	int performers = countPerformers();
    	int scoreCount = countCastScores();
    	// The division is done in float. Seven performers and 15 labelled members give about
    	// 0.467, which is eligible. Two of 5 gives 0.4f, which widens to slightly above the double
    	// 0.4, so it also passes. With zero labelled members the ratio is Infinity (true) when
    	// performers exist, or NaN (false) when none do.
    	float ratio = (float) performers / scoreCount;
    	
    	if (ratio > 0.4) {
    		return true;
    	}
    	
    	return false;
    }
    
    private void updateStatus() {
    	boolean enabled = false;
    	
    	// Not eligible splits on whether anyone has uploaded, so the message can quote both
    	// counts. Each count is queried again for the text.
    	if (!isEligible()) {
    		if (countPerformers() > 0) {
    			messageArea.setText("No leader can yet be established in this drill.  "
    					+ "Not enough cast members have participated.  There have only been " + 
    					countPerformers() + " performers out of the total " +
    					countCastScores() + " cast members who have uploaded their scores.  " +
            			"Scores are uploaded when performers update their Leader Board.");
    		} else {
           		messageArea.setText("No leader can yet be established in this drill.  " +
    					"No performers have uploaded their scores.  " +
    					"Scores are uploaded when performers update their Leader Board.");
    		}
    		
    	} else if (performer == null || !leaderBoard.isBestNamed(performerKey, performer.getName())) {
           	// Eligible, but there is no performer or the performer is not the board's best for
           	// this key, so the button stays disabled.
           	messageArea.setText("Sorry, a Leader certificate can only be printed for " +
            		"the performer at the top of the Leader Board.  Keep trying!");
    		
    	} else {
           	messageArea.setText("Congratulations!  Click \"Print\" to print the Leader certificate.");
           	enabled = true;
    	}
    	
    	if (performer == null) {
    		// No performer, nothing to certify.
    		enabled = false;
    	}
    	// Only the congratulation branch sets enabled, and only when a performer exists.
    	printButton.setEnabled(enabled);
    }

    private void printCertificate(ActionEvent e) {
     	// The certificate takes the skin decorator and is filled with the drill title, the board,
     	// the key and both counts. The counts are recomputed at print time.
     	CongratulationsPanel certificate = new CongratulationsPanel(context.getSkinDecorator()); 
    	certificate.showResult(scores.getTitle(), leaderBoard, performerKey, countCastScores(), countPerformers());
    	J2PanelPrinter printer = new J2PanelPrinter();
    	printer.setPanel(certificate);
   	
     	
     	// Start a print job holding the certificate.
    	leaderBoardContext.startJob("3D Simulator Leader Certificate");
     	// The panel printer is added as the pageable of the job just started.
     	leaderBoardContext.addPageable(printer);
    	
    	// Apply page settings.
    	leaderBoardContext.setPreviewScale(1.);
    	leaderBoardContext.setSeparateThread(false);
    	// Loads saved page settings under "Certificate". saveSettings below writes back under the
    	// same name, so accepted choices carry over to the next print.
    	leaderBoardContext.loadSettings("Certificate", ReportPrinter.FLAG_OFF, false);
    	
     	// Opens the preview with this panel as its owner. The dialog response is checked only
     	// after this call returns.
     	leaderBoardContext.showPrintPreview(this);
     	
     	// Store the page settings if the dialog was accepted.
     	if (leaderBoardContext.isPrintDialogResponse()) {
     		leaderBoardContext.saveSettings("Certificate");
    	}
    }
     
      /**
     * Applies theme to interface controls.
     * @param info theme characteristics.
     */
    public void applyTheme(SkinDecorator info) {
    	// Only the title label takes the skin colour. The message area and button keep their own
    	// colours.
    	Color skinText = info.stageFontColor;
    
        titleLabel.setForeground(skinText);
    }
    
    public synchronized void showPrintPanel() {
    	cards.show(this, "printPanel");
    	
    	// When the board cannot be restored, no status message is written and printing is blocked.
    	if (leaderBoard.restore()) {
        	updateStatus();
        	
    	} else {
    		printButton.setEnabled(false);
    	}
    }
    

}
