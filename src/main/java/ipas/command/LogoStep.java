package ipas.command;

import java.io.File;

/**
Passes a logo or glossary request to the dispatcher.
*/
public class LogoStep extends CommandBase {

	public static String KEYWORD = "LOGO"; // =GLOSSARY | FILE=<filename>
	public static int GLOSSARY = 1;
	public static int NONE = 0;

	private int mode    = NONE;
	private String glossaryPath;
	private String fileName;


	/**
	LogoStep
	@param params  TrackParams
	*/
	public LogoStep (TrackParams params) {
		super(params, KEYWORD);
		// A sub starting with GLOSSARY, in any case, selects glossary mode. Otherwise mode stays
		// NONE and fileName and glossaryPath stay null.
		if (params.getSub().toUpperCase().startsWith("GLOSSARY"))
			mode = GLOSSARY;

		if (mode == GLOSSARY) {
			fileName = params.getString("File", (String) null);
			String courseFile = getSession().getPath();
			new File(courseFile).getParent();
	    	glossaryPath = resolveSharedPath("glossary/");
    	}
    }


	/**
	Hand this step to the dispatcher and advance.
	*/
	@Override
	public synchronized void start () {
		super.start();
		// The dispatcher gets this step, then the track advances at once without waiting.
		getDispatcher().gotoStep(this);
		advance();
	}


	/**
	Return
	@return  int
	*/
	public int getMode () {
		return mode;
	}


	/**
	Return
	@return  String
	*/
	public String getFileName () {
		return fileName;
	}


	/**
	Return
	@return  String
	*/
	public String getGlossaryPath () {
		return glossaryPath;
	}


	/**
	Test Glossary directory is accessible.
	@return  boolean
	*/
	public boolean isGlossaryDir() {
		// Only meaningful in glossary mode. In NONE mode the path is null, which new File rejects.
		File file = new File(getGlossaryPath());
		return file.isDirectory();
	}


}
