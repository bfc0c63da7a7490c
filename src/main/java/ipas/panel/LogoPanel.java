/*
 * Shows a clickable logo button whose image comes from the current skin or, once loadOnlineLogo is
 * called, from three downloaded images handled by logoListener. The two-argument constructor shows
 * a loading image, reloads the skin on each refresh broadcast and sends clicks to openLink.
 * setImage clears the LogoStep settings, so showing a plain image also drops any glossary action a
 * click would take.
 */
package ipas.panel;

import app.util.FileUtil;
import app.util.StateListenerAdapter;
import app.util.TypedValue2;

import ipas.command.LogoStep;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.Command;
import ipas.core.StateListener;
import ipas.licensing.SkinDecorator;
import ipas.ui.AboutDialog;
import ipas.ui.GlossaryDialog;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class LogoPanel extends JPanel
{
	private BorderLayout layout = new BorderLayout();
	private JPanel panel = null;
	private JButton logoButton = new JButton();
	private Frame frame;
	private LogoStep settings = null;
	private String logoUrl = null;
	private URL linkUrl = null;
	private SkinDecorator skin = null;
	private AnalyzerSession context;

	// Applies downloaded logo images; the file name decides which button state receives the image.
	private StateListenerAdapter logoListener = new StateListenerAdapter()
	{
		@Override
		public void onStart(TypedValue2 result)
		{
			// A start that is not enabled is reported through the session's text broadcast,
			// quoting only the path of the requested URL.
			if (!result.isEnabled())
				context.broadcastText("Unable to get an online logo.\nLink:" + result.getUrl().getPath());
		}

		@Override
		public void onEnd(TypedValue2 result)
		{
		}

		@Override
		public void onChange(TypedValue2 result)
		{
			// Only enabled results carrying TypedValue2.CODE_6 are applied. The lower-cased suffix
			// test matches the ".mouseOver.png" and ".mouseDown.png" names built in
			// loadOnlineLogo, and any other image becomes the normal icon through setIcon, which
			// also resizes the panel.
			if (result.hasIntValue(TypedValue2.CODE_6) && result.isEnabled())
			{
				if (result.getAltUrl().getFile().toLowerCase().endsWith("mouseover.png"))
					logoButton.setRolloverIcon(new ImageIcon(result.getAltUrl()));
				else if (result.getAltUrl().getFile().toLowerCase().endsWith("mousedown.png"))
					logoButton.setPressedIcon(new ImageIcon(result.getAltUrl()));
				else
					setIcon(new ImageIcon(result.getAltUrl()));
			}
		}
	};

	public LogoPanel()
	{
		try
		{
			initLayout();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public LogoPanel(Frame frame, AnalyzerSession context)
	{
		this();
		this.frame = frame;
		this.context = context;
		setIcon(new ImageIcon(context.getPathConfig().getImage("Logo.Loading.gif")));

		context.addListener(new StateListener()
		{
			@Override
			public void handleRefresh(Command command)
			{
				loadSkin(command.getContext());
			}
		}, "LogoPanel");

		logoButton.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				openLink();
			}
		});
	}

	/**
	 * The button paints no border, fill or focus ring, so only its icon shows, pinned to the top.
	 */
	void initLayout() throws Exception
	{
		setLayout(layout);
		setOpaque(false);
		setPreferredSize(new Dimension(140, 0));
		logoButton.setOpaque(false);
		logoButton.setBorderPainted(false);
		logoButton.setContentAreaFilled(false);
		logoButton.setFocusPainted(false);
		logoButton.setFocusable(false);
		logoButton.setVerticalAlignment(SwingConstants.TOP);
		add(logoButton, BorderLayout.CENTER);
	}

	/**
	 * Precondition: loadSkin must already have stored a skin, otherwise skin is null here.
	 */
	public void showLoadingLogo()
	{
		setImage(skin.getImage("Logo.Loading.gif"));
	}

	public void setImage(Image image)
	{
		setIcon(new ImageIcon(image));
		settings = null;
	}

	public void setIcon(ImageIcon icon)
	{
		logoButton.setIcon(icon);
		// Height follows the icon plus 4 pixels, e.g. a 60-pixel-high logo gives a preferred size
		// of 140 by 64.
		setPreferredSize(new Dimension(140, icon.getIconHeight() + 4));
		logoButton.revalidate();
	}

	/**
	 * Without settings, a link URL opens in a session panel at (50, 50), otherwise an about dialog
	 * opens, given the stored panel if one was set. With settings, only GLOSSARY mode acts: a
	 * glossary directory opens GlossaryDialog, anything else the about dialog, and other modes do
	 * nothing.
	 */
	public void openLink()
	{
		if (settings == null)
		{
			if (linkUrl != null)
				context.createPanel().show(linkUrl, "", new Point(50, 50), context.getSkinDecorator().getCenter());
			else if (panel != null)
				new AboutDialog(context, panel).setVisible(true);
			else
				new AboutDialog(context).setVisible(true);
		}
		else if (settings.getMode() == LogoStep.GLOSSARY)
		{
			if (settings.isGlossaryDir())
			{
				GlossaryDialog dialog = new GlossaryDialog(frame, skin, settings.getGlossaryPath(), settings.getFileName());
				dialog.setVisible(true);
			}
			else
				new AboutDialog(context).setVisible(true);
		}
	}

	public void loadSkin(SkinDecorator skin)
	{
		// An online logo, once requested, takes precedence over the skin's logo.
		if (logoUrl != null)
			return;
		this.skin = skin;
		if (logoUrl != null)
			return;
		setImage(skin.getImage("Logo.png"));
		logoButton.setRolloverIcon(new ImageIcon(skin.getImage("Logo.MouseOver.png")));
		logoButton.setPressedIcon(new ImageIcon(skin.getImage("Logo.MouseDown.png")));
		logoButton.revalidate();
		logoButton.repaint();
	}

	public void setSettings(LogoStep settings)
	{
		this.settings = settings;
	}

	public void loadOnlineLogo(String logoUrl)
	{
		// logoUrl is stored before parsing, so loadSkin stops replacing the logo even if parsing
		// fails and no download starts.
		this.logoUrl = logoUrl;
		try
		{
			URL url = new URL(logoUrl);
			// The hover and pressed variants are named from the logo URL with its extension
			// stripped. Each of the three URLs gets its own cache worker, and all three share the
			// one listener.
			URL altUrl1 = new URL(FileUtil.stripExtension(logoUrl) + ".mouseOver.png");
			URL altUrl2 = new URL(FileUtil.stripExtension(logoUrl) + ".mouseDown.png");
			context.getCacheManagerInstance().createEmptyWorker(true).startForUrl(logoListener, url);
			context.getCacheManagerInstance().createEmptyWorker(true).startForUrl(logoListener, altUrl1);
			context.getCacheManagerInstance().createEmptyWorker(true).startForUrl(logoListener, altUrl2);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
	}

	public void setLinkUrl(String linkUrl)
	{
		try
		{
			this.linkUrl = new URL(linkUrl);
		}
		catch (MalformedURLException e)
		{
			e.printStackTrace();
		}
	}

	public void setPanel(JPanel panel)
	{
		this.panel = panel;
	}
}
