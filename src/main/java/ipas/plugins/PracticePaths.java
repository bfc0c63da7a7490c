package ipas.plugins;

import ipas.licensing.Paths;

/** Provides the file paths used by the practice tools */
public class PracticePaths {
	/** The source providing the application */
	private PptManager context;

	/** Cached path configuration of the application */
	private Paths files;

	/** Provide file paths for a (PptManager) */
	public PracticePaths(PptManager context) {
		this.context = context;
		// The path configuration is read once, when the object is built.
		files = this.context.getApp().getPathConfig();
	}

	/** @return a Swing-compatible path to the directory holding the practice lessons */
	public String lessonsDir() {
		// Every path ends with "/" so file names can be appended directly.
		return files.getDocumentsDir()+"lessons/Stridewell 3D Java Activities/";
	}

	/** @return a Swing-compatible path to the ppt directory */
	public String pptDir() {
		// DrillStep reads options.ini from this folder.
		return files.getDocumentsDir()+"ppt/";
	}

	/** @return a Swing-compatible path to where leaders.ini would be stored as a production-dependent leader board */
	public String leadersFile() {
		return pptDir()+"leaders.ini";
	}

	/** @return a Swing-compatible path to the viewer template */
	public String viewerTemplate() {
		return pptDir()+"templates/viewer01.scp";
	}
}
