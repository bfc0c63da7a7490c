/*
 * Wraps the J2Printer print engine with per-report page settings. startJob clears the pageable,
 * headers and footers before naming a job, and saveSettings and loadSettings carry paper size,
 * orientation and margins to and from an optional IniFile under a key the caller chooses.
 */
package app.util;

import com.wildcrest.j2printerworks.J2Printer;

import java.awt.Component;
import java.awt.Dimension;

public class ReportPrinter extends J2Printer {

	private static final long serialVersionUID = 1L;
	public static String printerKey = "XXX-XXX-XXX-XXX";
	public static final int FLAG_OFF = 0;
	public static final int FLAG_ON = 1;
	/**
	 * When null, saveSettings and loadSettings return at once and leave the settings untouched.
	 */
	private IniFile store = null;

    public ReportPrinter() {
        super(printerKey);
    }
    
    public ReportPrinter(IniFile store) {
        super(printerKey);
        this.store = store;
    }

    public void resetSettings() {
        clearPageable();
        clearHeaders();
        clearFooters();
        // Returns to one page per sheet.
        setNup(1);
    }
    
    public void startJob(String jobName) {
    	resetSettings();
    	setPrintJobName(jobName);
    }
    
    public void saveSettings(String key) {
    	if (store == null)
    		return;
    	
    	// Entries go in the Printing section, named by prefix, so key Invoice yields
    	// Invoice.Height, Invoice.Width and so on.
    	store.setDouble("Printing", key+".Height", getPaperHeight());
    	store.setDouble("Printing", key+".Width", getPaperWidth());
    	store.setInt("Printing", key+".Orient", getOrientation());
    	store.setDouble("Printing", key+".LftMarg", getLeftMargin());
    	store.setDouble("Printing", key+".RhtMarg", getRightMargin());
    	store.setDouble("Printing", key+".TopMarg", getTopMargin());
    	store.setDouble("Printing", key+".BotMarg", getBottomMargin());
    	store.trySaveIfModified();
    }
    
    public void loadSettings(String key, int dfltOrient, boolean override) {
    	if (store == null)
    		return;
    	
    	// The defaults are US Letter in points, 612 wide by 792 high, and each margin defaults to
    	// 0.25.
    	double height = store.getDouble("Printing", key+".Height", 11.0 * 72.0);
    	double width = store.getDouble("Printing", key+".Width", 8.5 * 72.0);
    	int orient = store.getInt("Printing", key+".Orient", dfltOrient);
    	double lftMarg = store.getDouble("Printing", key+".LftMarg", 0.25);
    	double rhtMarg = store.getDouble("Printing", key+".RhtMarg", 0.25);
    	double topMarg = store.getDouble("Printing", key+".TopMarg", 0.25);
    	double botMarg = store.getDouble("Printing", key+".BotMarg", 0.25);
    	setPaperSize(width, height);
    	setLeftMargin(lftMarg);
    	setRightMargin(rhtMarg);
    	setTopMargin(topMarg);
    	setBottomMargin(botMarg);
    	// When override is set, the stored orientation is read but dfltOrient is applied instead.
    	if (override)
    		setOrientation(dfltOrient);
    	else
    		setOrientation(orient);
    }

    public Dimension getOrientedPaperSize() {
        // orientation 1 is portrait
        if (getOrientation() == 1)
            return new Dimension((int) getPaperWidth(), (int) getPaperHeight());
        
        // Any other orientation swaps the axes, so 612 by 792 paper gives a Dimension of 792 by
        // 612.
        return new Dimension((int) getPaperHeight(), (int) getPaperWidth());
    }
    
    public boolean showPrintPreview(Component parent) {
    	Runtime.getRuntime().gc();
        showPrintPreviewDialog(parent);
        // The result comes from isPrintDialogResponse, read right after the preview call returns.
        return isPrintDialogResponse();
    }
}
