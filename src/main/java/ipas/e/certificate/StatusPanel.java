/*
 * A transparent status row: a caption label that can also carry an icon and two value labels sit
 * in a FormLayout panel on the west side, and a two-column grid with the LR and UD labels fills
 * the centre. The constructor builds the widgets once. setValues then replaces all six display
 * values in a single call, and nothing else changes the labels after construction.
 */
package ipas.e.certificate;

import ui.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * A panel showing an icon with a caption, two values and a pair of
 * LR / UD labels.
 */
public class StatusPanel extends JPanel {
  private JLabel iconLabel = new JLabel();
  private JLabel valueTwoLabel = new JLabel();
  private JLabel valueOneLabel = new JLabel();
  private JLabel lrLabel = new JLabel();
  private JLabel udLabel = new JLabel();
  private JPanel valuePanel = new JPanel();
  private JPanel flipPanel = new JPanel();
  private BorderLayout mainLayout = new BorderLayout();
  private GridLayout flipLayout = new GridLayout();
  FormLayout valueLayout = new FormLayout();

  public StatusPanel() {
    try {
      initComponents();
    }
    catch (Exception e) {
      e.printStackTrace();
    }
  }

 /**
  * Initializes a new panel.
  */
  private void initComponents() throws Exception {
    setLayout(mainLayout);
    // Style 1 is Font.BOLD and style 0 is Font.PLAIN, so the caption and the two values are bold
    // 18-point while LR and UD are plain.
    iconLabel.setFont(new Font("Dialog", 1, 18));
    iconLabel.setPreferredSize(new Dimension(70, 24));
    iconLabel.setHorizontalAlignment(SwingConstants.LEFT);
    // "XXX" and "0000" are placeholder texts that stay visible until the first setValues call.
    iconLabel.setText("XXX");
    valueOneLabel.setFont(new Font("Dialog", 1, 18));
    valueOneLabel.setPreferredSize(new Dimension(50, 24));
    valueOneLabel.setHorizontalAlignment(SwingConstants.CENTER);
    valueOneLabel.setText("0000");
    valueTwoLabel.setFont(new Font("Dialog", 1, 18));
    valueTwoLabel.setPreferredSize(new Dimension(55, 24));
    valueTwoLabel.setHorizontalAlignment(SwingConstants.CENTER);
    valueTwoLabel.setText("0000");
    lrLabel.setFont(new Font("Dialog", 0, 18));
    lrLabel.setText("LR");
    udLabel.setFont(new Font("Dialog", 0, 18));
    udLabel.setText("UD");
    // With two columns, LR and UD sit side by side, and GridLayout gives each an equal share of
    // the centre width.
    flipLayout.setColumns(2);
    flipPanel.setLayout(flipLayout);
    flipPanel.setOpaque(false);
    flipPanel.add(lrLabel);
    flipPanel.add(udLabel);
    valuePanel.setOpaque(false);
    valuePanel.setPreferredSize(new Dimension(160, 30));
    valuePanel.setLayout(valueLayout);
    valuePanel.add(iconLabel);
    valuePanel.add(valueOneLabel);
    valuePanel.add(valueTwoLabel);
    setOpaque(false);
    add(valuePanel, BorderLayout.WEST);
    add(flipPanel, BorderLayout.CENTER);
  }

  /**
   * Every label is overwritten, so a caller that wants to keep a value must pass it again;
   * JLabel.setIcon(null) leaves the caption as text only.
   */
  public void setValues(ImageIcon icon, String text, String valueOne, String valueTwo, String lrText, String udText) {
    iconLabel.setIcon(icon);
    iconLabel.setText(text);
    valueOneLabel.setText(valueOne);
    valueTwoLabel.setText(valueTwo);
    lrLabel.setText(lrText);
    udLabel.setText(udText);
  	}
  }
