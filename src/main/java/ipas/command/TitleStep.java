package ipas.command;

import java.awt.Font;

import javax.swing.ImageIcon;

import app.util.FileUtil;

/**
Shows a title in the title bar of the main window.
*/
public class TitleStep extends CommandBase {

	public static String KEYWORD = "TITLE";
	// =<title> | FONT=<name>:<size> | IMAGE=<file> | HIDDEN | CENTERED | SCROLL | FLASH

	private String text;
	private String title = "";
	private Font font = null;
	private ImageIcon image = null;
	private boolean shown, centered, scrolling, flashing;


	public TitleStep (TrackParams params) {
		super(params, KEYWORD);
		text = params.getSub();
		String fontSpec = params.getString("Font", (String) null);
		if (fontSpec != null)
			font = new Font(TrackParams.splitNames(fontSpec)[0], Font.PLAIN,
					Integer.parseInt(TrackParams.splitValues(fontSpec)[0]));
		String imageName = params.getString("Image", (String) null);
		if (imageName != null) {
			String path = resolveSharedPath("images/" + imageName);
			if (!FileUtil.fileExists(path))
				path = getFlow().getPathConfig().getImage(imageName);
			image = new ImageIcon(path);
		}
		shown = !params.hasOption("Hidden");
		centered = params.hasOption("Centered");
		scrolling = params.hasOption("Scroll");
		flashing = params.hasOption("Flash");
	}


	/**
	Hand the title to the dispatcher and advance.
	*/
	@Override
	public synchronized void start () {
		super.start();
		title = expandTags(text);
		getDispatcher().setTitle(this);
		stop();
		advance();
	}


	public String getTitle () {
		return title;
	}

	public Font getFont () {
		return font;
	}

	public ImageIcon getImage () {
		return image;
	}

	public boolean getShown () {
		return shown;
	}

	public boolean getCentered () {
		return centered;
	}

	public boolean getScrolling () {
		return scrolling;
	}

	public boolean getFlashing () {
		return flashing;
	}


}
