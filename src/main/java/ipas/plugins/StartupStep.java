package ipas.plugins;

import app.util.FileUtil;
import ipas.command.CommandBase;
import ipas.command.TrackParams;
import ipas.licensing.AnalyzerSession;

import java.io.File;

/**
** The synchronous plug-in step that sets up the main screen and copies
** the lessons and ppt files the first time the program is run.
**/
public class StartupStep extends CommandBase {
	public static String ACTIVITY_NAME = "3D_STARTUP";

	/*** Constructor ***/

	public StartupStep(TrackParams cmd) {
		super(cmd, ACTIVITY_NAME);
	}

	/*** Control ***/

	/** Copy sample lessons to the lessons dir */
	private void copyLessons(String dirName) {
		// dirName is relative and ends with "/", and "" is the root. For example "", then "sub/",
		// then "sub/deeper/".
		String[] children = FileUtil.listFiles(getFlow().getPathConfig().getFactoryDir()+"lessons/"+dirName);
		for (int i = 0; i < children.length; i++) {
			// Each entry has its own try, so one failed copy does not stop the rest.
			try {
				String fileName = getFlow().getPathConfig().getFactoryDir()+"lessons/"+dirName+children[i];
				File file = new File(fileName);
				if (file.isDirectory()) { 
					copyLessons(dirName+children[i]+"/");
				} else {
					String outName = getFlow().getPathConfig().getLessonsDir()+dirName+children[i];
					// The target folder is created before every file copy, so nested folders exist
					// before their files.
					new File(getFlow().getPathConfig().getLessonsDir()+dirName).mkdirs();
					FileUtil.copyFile(fileName, outName);
				}
			} 

			catch (Exception ex) { ex.printStackTrace(); }
		}
	}

	/** Copy factory supplied data files into the ppt directory */
	private void copyPpt(String dirName) {
		String[] children = FileUtil.listFiles(getFlow().getPathConfig().getFactoryDir()+"ppt/"+dirName);
		for (int i = 0; i < children.length; i++) {
			try {
				String fileName = getFlow().getPathConfig().getFactoryDir()+"ppt/"+dirName+children[i];
				File file = new File(fileName);
				if (file.isDirectory()) { 
					copyPpt(dirName+children[i]+"/");
				} else {
					String outName = getFlow().getPathConfig().getPptDir()+dirName+children[i];
					new File(getFlow().getPathConfig().getPptDir()+dirName).mkdirs();
					FileUtil.copyFile(fileName, outName);
				}
			} 

			catch (Exception ex) { ex.printStackTrace(); }
		}
	}

	/** Build the main screen */
   @Override
   public synchronized void start() {
		if (isActive()) return;

		else super.start();

		AnalyzerSession session = getFlow();

		session.getSkinDecorator().getFrame().setTitle("Stridewell(tm) 3D Performers Practice Tools");

		// DrillStep reads options.ini through the active source's practice paths, so this must run
		// before any drill step.
		session.setActiveSource(new PptManager(session));

		session.getMidiPlayer().start();

		// Install the sample files on the first run
		if (!session.getSettingsStore().hasLaunched()) {
			session.getDialogManager().showMessage("Installing Files...",
																"One moment...\n\n"+
																"Performers Practice Tools data"+
																" files are being installed into your program.");
			copyLessons("");
			copyPpt("");
			session.getSettingsStore().incrementLaunchCount();
			session.getDialogManager().hideTimedDialog();
		}

		// All done?  Proceed to the next step.
		stop(); advance();
	}

	@Override
	public synchronized void stop() {
		if (!isActive()) return;

		else super.stop();
	}
}
