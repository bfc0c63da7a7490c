package ipas.gui;

import app.gauge.ShadowLabel;
import ipas.AppConstants;
import ipas.licensing.SkinDecorator;
import ui.layout.AlignedLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JScrollPane;
import javax.swing.Timer;

/**
 * A scrolling panel with a list of messages and an image preview.
 */
public class MessageListPanel
    extends JPanel
{

  /** Whether the preview goes after the messages */
  private boolean appendAtEnd = true;

  /** Scroll pane containing the list */
  private JScrollPane scrollPane = new JScrollPane();

  /** Panel containing the list contents */
  private JPanel contentPanel = new JPanel();

  /** Layout of this panel */
  private BorderLayout contentLayout = new BorderLayout();

  /** Layout for the message labels */
  private AlignedLayout messageLayout = new AlignedLayout();

  /*
   * Preview panel layout.
   */
  private BorderLayout previewLayout;

  /*
   * The preview area border panel.
   */
  private JPanel previewPanel;

  /*
   * Spacer at top of the list.
   */
  private JPanel topSpacer;

  /*
   * Spacer below the messages.
   */
  private JPanel bottomSpacer;

  /*
   * Panel containing the message labels.
   */
  private JPanel messagesPanel;

  /*
   * Image content.
   */
  private JLabel imageLabel;

  /*
   * Layout of the list contents.
   */
  private AlignedLayout stackLayout;

  private Timer scrollTimer;
  
  /**
   * Creates a new MessageListPanel object.
   */
  public MessageListPanel()
  {
    // Initialize members
    previewLayout = new BorderLayout();
    previewPanel = new JPanel();
    topSpacer = new JPanel();
    bottomSpacer = new JPanel();
    messagesPanel = new JPanel();
    imageLabel = new JLabel();
    stackLayout = new AlignedLayout();
    // Every 10 ms the bar moves 2 px, about 200 px per second at best.
    scrollTimer = new Timer(10, new ActionListener()
    {
      @Override public void actionPerformed(ActionEvent e)
      {
        JScrollBar vbar = scrollPane.getVerticalScrollBar();
        int vpos = vbar.getValue();
        vbar.setValue(vpos + 2);
        
        // Shut off timer once the scroll bar no longer moves
        if (vpos == vbar.getValue())
        {
          // setValue clamps at the maximum, so an unchanged value means the bottom was reached.
          scrollTimer.stop();
        }
      }
    });
    
    // Initialize the UI.
    try
    {
      buildUi();
      // Messages, bottom spacer and preview stay hidden until the first addMessage or setImage.
      messagesPanel.setVisible(false);
      bottomSpacer.setVisible(false);
      previewPanel.setVisible(false);
      scrollTimer.setRepeats(true);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  private void buildUi()
    throws Exception
  {
    // Assemble top spacer
    topSpacer.setOpaque(false);

    // Set up preview area
    imageLabel.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    imageLabel.setPreferredSize(new Dimension(150, 150));
    previewPanel.setLayout(previewLayout);
    previewPanel.setOpaque(false);
    previewPanel.setPreferredSize(new Dimension(150, 150));
    previewPanel.add(imageLabel, BorderLayout.CENTER);
    
    // Assemble the list contents
    messagesPanel.setLayout(messageLayout);
    messagesPanel.setOpaque(false);
    bottomSpacer.setOpaque(false);
    bottomSpacer.setPreferredSize(new Dimension(10, 50));
    contentPanel.setLayout(stackLayout);
    contentPanel.setOpaque(false);
    contentPanel.add(topSpacer, null);
    contentPanel.add(messagesPanel, null);
    contentPanel.add(bottomSpacer, null);
    // The preview is added last to match the appendAtEnd default of true.
    contentPanel.add(previewPanel, null);

    // Assemble the message list
    scrollPane.getViewport().setBackground(
        AppConstants.grayColor);
    scrollPane.setBorder(null);
    scrollPane.setOpaque(false);
    scrollPane.getViewport().add(contentPanel);
    this.setLayout(contentLayout);
    this.setOpaque(false);
    this.add(scrollPane, BorderLayout.CENTER);
  }

  /**
   * Moves the preview to the start or the end of the list.
   */
  private void reorderPreview()
  {
    // Make sure the preview is in the proper position
    contentPanel.remove(previewPanel);
    // Removing first keeps a single copy. Adding at index 0 puts the preview above the top spacer
    // as well.
    if (appendAtEnd)
    {
      contentPanel.add(previewPanel);
    }
    else
    {
      contentPanel.add(previewPanel, 0);
    }
  }

  /**
   * Adds a message to the list.
   */
  public void addMessage(String msg)
  {
    // Create a new label and add it
    ShadowLabel label = new ShadowLabel(msg);
    // Size 18 matches the size applyToMessages uses, so new and restyled labels agree.
    label.setFont(new java.awt.Font("Dialog", Font.PLAIN, 18));
    label.setRaised(true);
    label.setHorizontalAlignment(javax.swing.SwingConstants.CENTER);
    messagesPanel.add(label);
    messagesPanel.revalidate();
    // Shown together with the spacer, so an empty list takes up no space.
    messagesPanel.setVisible(true);
    bottomSpacer.setVisible(true);
  }

  /**
   * Chooses whether the preview goes after or before the messages.
   */
  public void setAppendAtEnd(boolean append)
  {
    // Adjust preview for the requested position
    appendAtEnd = append;
    reorderPreview();
  }

  /**
   * Shows an image in the preview area.
   */
  public void setImage(String path)
  {
    try
    {
      // Load new image and add it
      ImageIcon icon = new ImageIcon(path);
      imageLabel.setIcon(icon);
      // The preview takes the image's own size, replacing any earlier setPreviewHeight value.
      previewPanel.setPreferredSize(new Dimension(
          icon.getIconWidth(),
          icon.getIconHeight()));
      reorderPreview();
      previewPanel.setVisible(true);
    }
    catch (Exception ex)
    {
      ex.printStackTrace();
    }
  }

  /**
   * Sets the height for blank space at the top of the list.
   */
  public void setTopSpacing(int height)
  {
    // Unlike setBottomSpacing there is no revalidate, so the new height applies at the next
    // layout.
    topSpacer.setPreferredSize(new Dimension(10, height));
  }

  /**
   * Sets the height for blank space below the messages.
   */
  public void setBottomSpacing(int height)
  {
    bottomSpacer.setPreferredSize(new Dimension(10, height));
    revalidate();
  }

  /**
   * Explicitly sets the image preview area size.
   */
  public void setPreviewHeight(int height)
  {
    // A later setImage overwrites this size with the image dimensions.
    previewPanel.setPreferredSize(new Dimension(10, height));
  }
  
  /**
   * Sets the style of the message contents.
   */
  public void applyToMessages(SkinDecorator decorator)
  {
    // Set font for each existing message
    int numComponents = messagesPanel.getComponentCount();
    for (int i = 0; i < numComponents; i++)
    {
      Component comp = messagesPanel.getComponent(i);
      // Only ShadowLabel children are restyled; any other component is skipped.
      if (ShadowLabel.class.isInstance(comp))
      {
        decorator.applyStageFont((ShadowLabel)comp, 18);
      }
    }

    // Note that any added in the future will not get the new style
  }
  
  /**
   * Sets the background color of the list.
   */
  public void setBackgroundColor(Color color)
  {
    scrollPane.getViewport().setBackground(color);
  }

  /**
   * Scrolls the list down gradually, starting from the top.
   */
  public void scrollToBottom()
  {
    // Start at the top and let the timer scroll down
    scrollPane.getVerticalScrollBar().setValue(0);
    // Always restarts from the top; stopScrolling or reaching the bottom ends it.
    scrollTimer.start();
  }
  
  public void stopScrolling()
  {
    scrollTimer.stop();
  }
}
