package ipas.plugins;

import app.browser.BrowserLauncher;
import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * Shows the update the online master settings announce for this build (PptManager.getUpdateInfo: title, text,
 * address of the download page); the download button opens the page in the browser.
 */
public class UpdateView extends JPanel {
	private Frame frame;
	private PptManager.UpdateInfo update;
	private JTextArea infoArea = new JTextArea(8, 40);
	private JButton downloadButton = new JButton("Get the Update");
	private JButton doneButton = new JButton("Continue");
	private ActionListener doneListener = null;

	public UpdateView(Frame frame, AnalyzerSession app) {
		this.frame = frame;
		update = app.getActiveSource() == null ? null : app.getActiveSource().getUpdateInfo();
		setOpaque(false);
		setLayout(new BorderLayout(10, 10));
		infoArea.setEditable(false);
		infoArea.setLineWrap(true);
		infoArea.setWrapStyleWord(true);
		infoArea.setOpaque(false);
		if (update == null)
			infoArea.setText(PptManager.PRODUCT_NAME + " is up to date.");
		else
			infoArea.setText(update.getFirstPart() + "\n\n" + update.getSecondPart());
		JPanel buttons = new JPanel();
		buttons.setOpaque(false);
		if (update != null)
			buttons.add(downloadButton);
		buttons.add(doneButton);
		add(infoArea, BorderLayout.CENTER);
		add(buttons, BorderLayout.SOUTH);
		downloadButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				new BrowserLauncher(UpdateView.this.frame).launch(update.getThirdPart());
			}
		});
		doneButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				done();
			}
		});
	}

	private void done() {
		if (doneListener != null)
			doneListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "done"));
	}

	public void setDoneListener(ActionListener listener) {
		doneListener = listener;
	}

	/** With ASK (a scheduled check) an up-to-date program passes on at once. */
	public void setAskUser(boolean ask) {
		if (ask && update == null)
			done();
	}

	public void applyTheme(SkinDecorator skin) {
		infoArea.setForeground(skin.stageFontColor);
	}

	public void stop() {
		doneListener = null;
	}
}
