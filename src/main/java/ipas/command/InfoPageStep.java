/*
 * Shows a scrolling list of messages on the stage view, optionally with an image above or below
 * them. The constructor finds the image and reads the background colour, and each configure line
 * adds one message. The first start applies spacing and colour once; every start then skins the
 * messages, shows the panel and scrolls to the end. Stop halts scrolling and takes the panel off
 * the stage.
 */
package ipas.command;

import java.awt.Color;

import app.util.FileUtil;
import ipas.gui.MessageListPanel;
import ipas.stage.StagePanel;

/**
Displays an informational message to the student.
*/
public class InfoPageStep extends CommandBase {

	public static String KEYWORD = "INFOPAGE"; // | BACKCOLOR=255,255,255

	private MessageListPanel messagePanel;
	private String imageName;
	private boolean imageBottom;

	private Color backColor = null;

	private boolean colorsApplied = false;


    /**
    Constructor.
	@param params  TrackParams
    */
	public InfoPageStep (TrackParams params) {
  		super(params, KEYWORD);

		imageName   = params.getString("Image", (String) null);
		// Defaults to Bottom, so only a value not starting with BOTTOM in any case, such as Top,
		// makes imageBottom false.
		imageBottom = params.getString("ImagePosn", "Bottom")
					.toUpperCase().startsWith("BOTTOM");

		messagePanel = new MessageListPanel();
		if (imageName != null) {
            String folder  = FileUtil.getParentPath(params.getOwner().getPath());
            String path1 = folder + imageName;
            String path2 = resolveSharedPath("images/"+imageName);
            String path3 = getFlow().getPathConfig().getImage(imageName);
            String loadPath = null;

			messagePanel.setAppendAtEnd(imageBottom);
			 // The first existing file wins: next to the script, then the shared images folder,
			 // then the configured image path. If none exists, no image is set.
			 if (FileUtil.exists(path1))   loadPath = path1;
			 else if (FileUtil.exists(path2))   loadPath = path2;
			 else if (FileUtil.exists(path3))   loadPath = path3;

			 if (loadPath != null)   messagePanel.setImage(loadPath);
		}

		String sVal = params.getString("BackColor", "");
		if (sVal.length() > 0) {
			// Expects three comma-separated integers, for example 255,255,255 for white. Parts
			// after the third are ignored, and a non-numeric part makes parseInt throw
			// NumberFormatException.
			String[] parts = sVal.split(",");
			int r = Integer.parseInt(parts[0].trim());
			int g = Integer.parseInt(parts[1].trim());
			int b = Integer.parseInt(parts[2].trim());
			backColor = new Color(r, g, b);
		}
   }


	/**
	Add an informational message to this panel.
	@param params  TrackParams
	*/
	@Override
	public void configure (TrackParams params) {
		messagePanel.addMessage(expandTags(params.getSub()) );
	}


	/**
	Display the panel.
	*/
	@Override
	public synchronized void start () {
		if (isActive())
			return;

		StagePanel stage = getView();

		// The spacing depends on the stage content size, which is read here at the first start,
		// and colorsApplied keeps it from being applied again.
		if (!colorsApplied) {
			if ( imageBottom) {
				messagePanel  .setTopSpacing(stage.getContentSize().height);
				messagePanel  .setPreviewHeight(stage.getContentSize().height);
			} else
				messagePanel  .setBottomSpacing(0);
			if (backColor != null)
				messagePanel.setBackgroundColor(backColor);
			colorsApplied = true;
		}

		messagePanel.applyToMessages(getFlow().getSkinDecorator());
		stage.addContent(messagePanel);
		messagePanel.scrollToBottom();
		super.start();
	}


	/**
	Stop scrolling.
	*/
	@Override
	public synchronized void stop () {
		if (!isActive())
			return;
	    messagePanel.stopScrolling();
		getView().removeContent(messagePanel);
	    super.stop();
    }


}
