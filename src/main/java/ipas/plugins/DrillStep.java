package ipas.plugins;

import app.util.FileUtil;
import app.util.IniFile;
import app.cast.Annotation;
import app.cast.Bundle;
import app.cast.CastList;
import app.cast.DrillFile;
import app.cast.Performer;
import app.sports.model.MediaPlayback;
import app.grid.GridView;
import ipas.command.TrackParams;
import ipas.dpad.DrillView;
import ipas.dpad.PerformerPanel;
import ipas.dpad.PerformerPickDialog;
import ipas.dpad.PerspectivePanel;
import ipas.dpad.PlaybackPanel;
import ipas.gui.BlinkingButton;
import ipas.licensing.ViewEvent;
import ipas.session.StudentProfile;
import ipas.stage.StagePanel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.IOException;
import java.util.Vector;

import javax.swing.Timer;

/**
** The synchronous plug-in step that loads a drill file and picks the performer
**/
public class DrillStep extends FeaturePlugIn {
	/**
	 * Other steps find this one by name (see LeaderBoardStep and PrintThumbsStep), and they rely
	 * on it being a DrillStep.
	 */
	public static String ACTIVITY_NAME = "3D_DRILL";

	/** The open drill file */
	private DrillFile drillDocument;

	/** The pre-loaded audio file associated with the drill if needed, null otherwise */
	private MediaPlayback drillAudio = null;

	/** The performer the user has chosen to animate as in the 3D view */
	private Performer performer;

	/** The UNC or relative file path to the current drill file */
	private String drillPath;

	/** Whether or not a 'production.ini' file exists in the root of the 'data' folder */
	private boolean productionIniFound = false;

	/** The packaged drills to be played */
	private String[] drillFileNames = null;

	/** true when the performer has been selected from the drill */
	private boolean performerPicked = false;

	/** Options read from 'production.ini' if found, otherwise from 'options.ini' */
	private IniFile productionOptions = null;

	/** The cast member chosen to perform in the drill */
	private Annotation castInfo = null;

	/** The view that shows the drill and lets the user pick a performer */
	private DrillView performerPickerView = null;

	/** The view that lets a guest pick a performer from the cast */
	private PerformerPanel guestPickerView = null;

	/** When set, the step advances without choosing a performer */
	private boolean noPerformer = false;

	/** When set, a guest picks a performer from the cast */
	private boolean guestContest = false;

	/** When set (a '#' nav button), the step stays once the performer is picked, and that button runs the 3D simulator */
	private boolean hasSimulator = false;

	/** The 3D simulator and its playback strip, from the first press of the '#' nav button */
	private PerspectivePanel simulator = null;
	/**
	 * Created together with simulator in openSimulator() and only used while simulator is
	 * non-null.
	 */
	private PlaybackPanel playbackStrip = null;

	/** Play, pause and stop of the playback strip; a set or count chosen on it moves the simulator's view there */
	private ActionListener transportListener = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			String c = ae.getActionCommand();
			// Each command acts only when the play state allows it. Moving to a count or a start
			// sample is ignored while playing.
			if (c.equals("play") && !simulator.isPlaying()) simulator.startPlayback();
			if ((c.equals("pause") || c.equals("stop")) && simulator.isPlaying()) simulator.stopPlayback();
			if (c.equals("countSlider") && !simulator.isPlaying()) simulator.renderFrame(playbackStrip.getCount(), 0);
			if (c.equals("startRange") && !simulator.isPlaying()) simulator.renderFrame(playbackStrip.getStartSample(), 0);
		}
	};

	/** Called when a performer is picked from the drill view */
	private ActionListener performerListener = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			if (ae.getActionCommand().equals("performerPicked")) {
				// A pick from the drill view is the only path that sets performerPicked to true.
				performer = performerPickerView.getSelectedPerformer();
				performerPicked = true;
				drillDocument.setSelectedPage(performer.getPerformerId(), 0);
				castInfo = drillDocument.getCast(performer.getPerformerId());
				// With a simulator button the step stays active after the pick so the '#' button
				// can open the simulator.
				if (!hasSimulator) { stop(); advance(); }
			}
		}
	};

	/** Called when a guest picks a performer */
	private ActionListener guestListener = new ActionListener() {
		public void actionPerformed(ActionEvent ae) {
			if (ae.getActionCommand().equals("performerPicked")) {
				castInfo = guestPickerView.getSelectedPerformer();
				drillDocument.setSelectedPage(castInfo.getCode(), 0);

				// Switch to the Guest (record name) and Student Code (performer name) schema
				StudentProfile newProfile = getSongNavigator().getSelectedSong();
				newProfile.setName(newProfile.getSourceKey());
				newProfile.setStudentCode(castInfo.getName());

				// Save the performance
				try { getSongNavigator().getSongs().save(); } catch (IOException ex) { ex.printStackTrace(); }

				if (!hasSimulator) { stop(); advance(); }
			}
		}
	};

	/*** Constructor ***/

	public DrillStep(TrackParams cmd) {
		super(cmd, ACTIVITY_NAME);

		try {

			// Create a new document to hold the active sheet
			drillDocument = new DrillFile(createDrillSettings(getFlow()));

			// Retrieve the name of the file to open
			String name = cmd.getSub();
			noPerformer = cmd.hasOption("NoPerformer");
			guestContest = cmd.hasOption("GuestContest");
			// True only when navBtns contains ":#". A missing option gives "", so it is false.
			hasSimulator = cmd.getString("navBtns", "").contains(":#");

			// Remember where we found the drill file
			boolean found;

			// First look in the data root
			drillPath = FileUtil.getParentPath(getSession().getPath())+name;
			found = FileUtil.fileExists(drillPath);

			// Can't find it?  Try looking in a drill bundle
			if (!found) {
				drillPath = FileUtil.getParentPath(getSession().getPath())+name+File.separator+name;
				found = FileUtil.fileExists(drillPath);
			}

			// Can't find it? Try looking in the program folder.
			if (!found) {
				drillPath = resolveSharedPath("drills/"+name);
				found = FileUtil.fileExists(drillPath);
			}

			// Not Found?
			if (!found) {
				getSession().showError("The iPAS can't find the 3D drill file. \n"+"Path: "+drillPath);
				// The step object still exists with no file loaded, so its getters may see an
				// empty document.
				return;
			}

			// Load the drill file, package by package if possible
			Bundle pkg = null;
			// A bundle is unpacked into the temp dir, and drillPath then points at the unpacked
			// file. The media and audio lookups below use that location.
			if (Bundle.isBundleFile(drillPath)) {
				pkg = new Bundle(drillPath, getFlow().getPathConfig().getIpasTempDir());
				drillPath = pkg.getPackageFilePath();
			}

			// Read the drill file
			drillDocument.openFile(drillPath);

			// Apply security if any was assigned
			drillDocument.setSecurity(pkg);

			// Assign the document's cast to the grid
			drillDocument.applyCast();

			// Start loading the images
			drillDocument.loadImages(getSession().getFrame());

			// Tell the document where to look for its media files
			drillDocument.getGrid().resolveCoverage(FileUtil.getParentPath(drillPath),FileUtil.getParentPath(drillPath));

			// If a synchronized audio track is declared, look for the file
			if (drillDocument.getSync().hasSource()) {
				// The first five characters of the declared source path are dropped, the file name
				// is kept, and it is looked up beside the drill file.
				String wavName = FileUtil.getFileName(drillDocument.getSync().getSourcePath().substring(5));
				String wavPath = new File(drillPath).getParent()+File.separator+wavName;

				found = FileUtil.fileExists(wavPath);
				if (!found) {
					wavPath = wavPath+wavName;
					found = FileUtil.fileExists(wavPath);
				}

				// Found?  Load the file into a buffer
				if (found) {
					drillAudio = new MediaPlayback();
					// Opened as a "file:" URL built from the local path.
					drillAudio.open("file:"+wavPath);
				}
			}

			// Read the production file if there is one to read
			String productionIni = FileUtil.getParentPath(getSession().getPath())+"production.ini";
			// production.ini decides where the options come from and whether a drill list or a
			// master cast list is produced.
			productionIniFound = FileUtil.fileExists(productionIni);
			if (productionIniFound) {
				productionOptions = new IniFile(productionIni);
				// Must follow the line above, because listDrillFiles() reads productionOptions.
				drillFileNames = listDrillFiles();
			}

			// Otherwise read options from the options.ini file
			else {
				productionOptions = new IniFile(getFlow().getActiveSource().getPracticePaths().pptDir()+"options.ini");
				// Only outside a production is the master cast list written.
				writeMasterCastList(drillDocument);
			}

			// Remember which file we opened for the next step
			cmd.getNavigator().getSessionStats().putString(cmd.getString("RememberTitleAsVar", (String) null), drillDocument.getTitle());

		} catch(Exception ex) {
			// Any load failure becomes an error dialog; the constructor still returns normally.
			getSession().showError("Error loading drill. \n"+"Reason: "+ex.getMessage());
		}
	}

	/** Save off the master cast list so as the drill is on the iPAS can find the proper file */
	private void writeMasterCastList(DrillFile drill) {
		String factoryDir = FileUtil.getParentPath(getSession().getPath());

		IniFile castList = new IniFile(factoryDir+"masterCastList.ini");
		// Cleared first, so the file describes only this drill.
		castList.clear();
		String key = getSession().getHeader().getId();

		CastList cast = drill.getCastList();

		// Layout: "Files" and "Titles" are keyed by the session id, and section ":"+id maps each
		// labeled member's code to its name. For example, id "A1" gives section ":A1".
		castList.putValue("Files", key, FileUtil.getFileName(drill.getFileName()));
		castList.putValue("Titles", key, drill.getTitle());
		for (int i = 0; i < cast.size(); i++) {
			Annotation member = cast.getMember(i);
			if (member.hasLabel()) {
				castList.putValue(":"+key, member.getCode()+"", member.getName());
			}
		}

		// Written only if something changed since it was read.
		castList.trySaveIfModified();
	}

	/** Help the new drill selection interface */
	private String[] listDrillFiles() {
		String factoryDir = FileUtil.getParentPath(getSession().getPath());

		String[] file_names = productionOptions.getStringArray("Wizard", "3DZDrillFiles");

		String[] drill_paths = new String[file_names.length];

		for (int i = 0; i < file_names.length; i++) {
			// An entry "show.3dj" gives factoryDir+"show"+separator+"show", the same bundle layout
			// the constructor searches.
			String base = FileUtil.removeSuffix(file_names[i], ".3dj");
			drill_paths[i] = factoryDir + base + File.separator + base;
		}

		return drill_paths;
	}

	/** Let a guest pick their performer from the labeled cast members */
	private void startGuestContest() {
		// Create a list of the performers included in the drill
		Vector<Annotation> v = new Vector<Annotation>();

		// Recover the student's profile from the persistent settings buffer..
		StudentProfile student = getSongNavigator().getSelectedSong();

		// Only display cast members that have a label
		CastList cast = drillDocument.getCastList();
		// Same filter as the master cast list: unlabeled members are never offered.
		for (int i = 0; i < cast.size(); i++) {
			if (cast.getMember(i).hasLabel()) {
				v.addElement(cast.getMember(i));
			}
		}

		// Convert to an array
		Annotation[] comp = new Annotation[v.size()];
		v.copyInto(comp);

		StagePanel view = getView();
		guestPickerView = new PerformerPanel(guestListener, getSession().getFrame(), student, comp);
		guestPickerView.applyTheme(getFlow().getSkinDecorator());
		setButtonsVisible(true);
		view.addContent(guestPickerView);
	}

	/** Choose any name that starts with the student's name */
	private boolean chooseCast() {
		// Reset so a failed match leaves castInfo null, which makes getCastInfo() return the guest
		// placeholder.
		castInfo = null;
		boolean found = false; // true if at least one name found matching student name

		// Recover the student's profile from the persistent settings buffer..
		StudentProfile student = getSongNavigator().getSelectedSong();

		// Load the cast to choose from
		CastList cast = drillDocument.getCastList();
		Annotation member = null;

		// Get the name of the performer
		String prefix = null;
		// With no selected profile the prefix stays null and is passed on as is.
		if (student != null) {
			prefix = student.getName();
		}

		// Sometimes there is only one performer
		Annotation[] matches = cast.findAllByCasePrefix(prefix);
		// Exactly one prefix match is taken without asking. Zero or several fall to the
		// similar-name search and a dialog; no candidates or a cancelled dialog returns false.
		if (matches.length == 1) {
			member = matches[0];
		}

		// Otherwise we search for performer(s) fuzzy matching the source name
		else {
			matches = cast.findSimilar(prefix);
			if (matches.length > 0) {
				member = new PerformerPickDialog(getSession().getFrame(), student, matches).pickPerformer();
			}
			if (member == null) {
				return found;
			}
		}

		// Set the performer
		found = true;
		// A match found here does not count as picked from the drill view.
		performerPicked = false;

		// Show the search result immediately
		drillDocument.setSelectedPage(member.getCode(), 0);
		castInfo = member;

		// Now we're done
		return found;
	}

	/** Resize the performer picker to fit the view */
	@Override
	public void refresh() {
		if (performerPickerView != null) {
			performerPickerView.setSize(getView().getWidth(), getView().getHeight());
		}
	}

	/*** Properties ***/

	/** @return the open drill file */
	public DrillFile getDocument() {
		return drillDocument;
	}

	/** @return true if the drill has audio */
	public boolean hasAudio() {
		if (drillAudio != null) {
			return true;
		} else {
			return false;
		}
	}

	/** @return the audio associated with the drill, or null */
	public MediaPlayback getAudio() {
		return drillAudio;
	}

	/** @return the chosen cast member, or a guest placeholder if none was chosen */
	public Annotation getCastInfo() {
		if (castInfo == null) {
			// Built fresh on each call from the current page. For example, the name "Ann" gives
			// "Ann (Guest Performer)".
			return new Annotation(drillDocument.getSelectedPage(), "no cast info", getSongNavigator().getSelectedSong().getName()+" (Guest Performer)");
		} else {
			return castInfo;
		}
	}

	/** @return true if a guest picks the performer (GuestContest) */
	public boolean isGuest() {
		return guestContest;
	}

	/** @return true if the performer has been selected from the document */
	public boolean isPerformerPicked() {
		return performerPicked;
	}

	/** @return true if a production.ini file was found in the data root */
	public boolean isProduction() {
		return productionIniFound;
	}

	/** @return the names of the drill files included in the current production ini file */
	public String[] getDrillFileNames() {
		return drillFileNames;
	}

	/** @return the options read from production.ini or options.ini */
	public IniFile getProductionOptions() {
		return productionOptions;
	}

	/** @return just the title of the production given by the production options */
	public String getTitle() {
		return productionOptions.getValue("Wizard", "Title", "Untitled");
	}

	/** @return the major version given by the production options */
	public int getMajorVersion() {
		return productionOptions.getInt("Wizard", "MajorVersion", 1);
	}

	/** @return true if the user can print the animation correction report, depends on DrillFile. */
	public boolean canPrint() {
		boolean canPrint = false;

		if (isProduction()) {
			// A production must enable 'Printing', which defaults off,
			// and the drill must allow it as well.
			canPrint = productionOptions.getBoolean("Wizard","Printing",false);
			// printLabel set on the drill blocks printing in both modes; a production must also
			// enable "Printing".
			if (canPrint && !drillDocument.printLabel) {
				canPrint = true;
			} else {
				canPrint = false;
			}
		} else {
			// The drill's setting overrides the user settings
			canPrint = !drillDocument.printLabel;
		}

		return canPrint;
	}

	/** @return whether or not users can post their drill scores to the leader board */
	public boolean hasLeaderBoard() {
		boolean hasBoard = false;

		if (isProduction()) {
			// If the production key is missing, assume the board is shown.
			hasBoard = productionOptions.getBoolean("Wizard","LeaderBoard",true);
		} else {
			hasBoard = true;
		}

		return hasBoard;
	}

	/*** Control ***/

   /** Pick the performer for the drill, then advance */
   @Override
   public synchronized void start() {
		if (isActive()) return;
		else super.start();

		// NoPerformer skips picking. GuestContest waits for guestListener. Otherwise chooseCast()
		// runs, and when it fails the drill view appears after a delay and performerListener ends
		// the step.
		if (!noPerformer) {
			if (guestContest) {
				startGuestContest();
				// The listener will call stop() advance() for us.
				return;
			} else {
				if (!chooseCast()) {
					new DelayedResultShower().start();
					return;
				}
			}
		}

		// Go straight to the result if the user does not have to enter a name
		if (hasSimulator) return;
		stop();
		advance();
	}

	/** Remove the drill stuff when you leave */
	@Override
	public synchronized void stop() {
		// super.stop() runs first, so isActive() is already false during the cleanup below.
		if (!isActive()) return;
		else super.stop();

		// Remove the view
		StagePanel view = getView();

		view.removeContent(performerPickerView);
		if (performerPickerView != null) performerPickerView.resetCanvas();
		performerPickerView = null;

		view.removeContent(guestPickerView);
		if (guestPickerView != null) guestPickerView.onHide();
		guestPickerView = null;

		// Playback is stopped before release. The strip was added through the dispatcher, so it is
		// handed back through it instead of being removed from the view.
		if (simulator != null) {
			if (simulator.isPlaying()) simulator.stopPlayback();
			simulator.release();
			view.removeContent(simulator);
			getDispatcher().fireComponentEvent(playbackStrip);
		}
		simulator = null;
	}

	/** The '#' nav button opens the 3D simulator of the picked performer (a feature of the full version), then starts and stops it */
	@Override
	public void onButtonAction(ActionEvent ev) {
		// Non-'#' commands go to the base class. Once the simulator exists '#' toggles playback.
		// The first press launches and opens the simulator only if the step is still active.
		if (!ev.getActionCommand().startsWith("#")) super.onButtonAction(ev);
		else if (simulator != null) {
			if (simulator.isPlaying()) simulator.stopPlayback(); else simulator.startPlayback();
		} else {
			launch();
			if (isActive()) openSimulator((BlinkingButton) ev.getSource());
		}
	}

	/** Shows the 3D simulator and its playback strip, the button starting and stopping it */
	private void openSimulator(BlinkingButton button) {
		try {
			StagePanel view = getView();
			// Both pickers leave the stage so the simulator fills it.
			view.removeContent(performerPickerView);
			view.removeContent(guestPickerView);
			GridView grid = new GridView();
			grid.setSize(view.getWidth(), view.getHeight());
			simulator = new PerspectivePanel(grid, this, getSession(), button);
			simulator.setTheme(getFlow().getSkinDecorator());
			view.addContent(simulator);
			// The size is set again after adding, to match the stage.
			simulator.setSize(view.getWidth(), view.getHeight());
			playbackStrip = new PlaybackPanel(getFlow(), drillDocument, simulator, transportListener);
			playbackStrip.applyTheme(getFlow().getSkinDecorator());
			// The strip is docked at the bottom through the dispatcher rather than added to the
			// stage.
			getDispatcher().fireComponentIndexEvent(playbackStrip, ViewEvent.TYPE_BOTTOM);
			simulator.startRun(true);
		} catch (Exception ex) {
			getSession().showError("Error opening the 3D simulator. \n"+"Reason: "+ex.getMessage());
		}
	}

	/** Shows the drill view after a brief delay */
	private class DelayedResultShower implements ActionListener {
		/**
		 * Fires once, 1500 ms after start(), on the Swing event thread.
		 */
		private Timer timer = new Timer(1500, this);

		public DelayedResultShower() {
			timer.setRepeats(false);
		}

		public void actionPerformed(ActionEvent ae) {
			GridView grid = new GridView();

			// Now load the panel with a list of candidates to choose from
			StagePanel view = getView();

			grid.setSize(view.getWidth(), view.getHeight());

			performerPickerView =
				new DrillView(view, performerListener, grid, drillDocument);

			performerPickerView.setTheme(getFlow().getSkinDecorator());
			setButtonsVisible(true);

			view.addContent(performerPickerView);

			performerPickerView.setSize(view.getWidth(), view.getHeight());
			performerPickerView.revalidate();
			// The view opens on the selected profile's result so the user can pick a performer
			// there.
			performerPickerView.showResult(getSongNavigator().getSelectedSong());
		}

		public void start() {
			timer.start();
		}
	}
}
