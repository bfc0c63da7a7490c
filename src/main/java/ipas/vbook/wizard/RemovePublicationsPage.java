/*
 * Lets the student pick publications to drop from their list. loadPublications wraps each product
 * of a UserProfile in a checkbox item and puts the items into a JList subclass. That list renders
 * each item as its own checkbox and flips the check state on a mouse press or the space key.
 * getSelectedPublications returns the checked products in list order. Any list selection event
 * enables the wizard's Next button.
 */
package ipas.vbook.wizard;

import ipas.licensing.AnalyzerSession;
import ipas.licensing.SkinDecorator;
import ipas.vbook.UserProfile;
import ipas.vbook.UserProfile.ProfileProduct;

import ui.layout.AlignedLayout;
import app.ui.InfoTextArea;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 *
 * RemovePublicationsPage lets the student remove the publication entries from his/her account list.
 */

public class RemovePublicationsPage extends WizardPage {
   //----------------------------
   //  Instance Variables
   //----------------------------
   private AnalyzerSession session;
   private InfoTextArea description = new InfoTextArea();
   private JPanel descriptionPanel = new JPanel();
   private AlignedLayout pageLayout = new AlignedLayout();
   private BorderLayout descriptionLayout = new BorderLayout();
   private JPanel listPanel = new JPanel();
   private AlignedLayout listPanelLayout = new AlignedLayout();
   private Border pageBorder = BorderFactory.createEmptyBorder(0, 30, 0, 30);
   private Border listPanelBorder = BorderFactory.createEmptyBorder(0, 40, 0, 0);
   private PublicationList publicationList = new PublicationList();
   private JScrollPane listScroll = new JScrollPane();
   private JPanel listBox = new JPanel();
   private BorderLayout listBoxLayout = new BorderLayout();
   /**
    * Stays null until loadPublications runs, and keeps the same order as the list model.
    */
   private PublicationItem[] items;

   /**
    * Creates a new RemovePublicationsPage instance.
    */
   public RemovePublicationsPage() {
      try {
         this.buildUi();
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   private void buildUi() throws Exception {
      this.setBorder(this.pageBorder);
      this.setOpaque(false);
      this.setLayout(this.pageLayout);

      description.setFont(new java.awt.Font("Dialog", 1, 13));
      description.setForeground(Color.white);
      description.setOpaque(false);
      description.setEditable(false);
      description.setText("To remove a publication, select it from the list " +
                          "and press <Next>. You may remove multiple " +
                          "publications at once by selecting the check box " +
                          "for each publication you would like to remove, then " +
                          "pressing <Next>.\n\n");
      description.setLineWrap(true);
      description.setWrapStyleWord(true);

      descriptionPanel.setLayout(this.descriptionLayout);
      listPanel.setLayout(this.listPanelLayout);
      listPanel.setBorder(this.listPanelBorder);
      listPanel.setOpaque(false);
      descriptionPanel.setOpaque(false);

      publicationList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent ev) {
               onSelectionChanged(ev);
            }
         });

      listBox.setLayout(this.listBoxLayout);
      listBox.setBorder(BorderFactory.createEtchedBorder());

      this.add(this.descriptionPanel);
      this.add(this.listPanel);

      this.descriptionPanel.add(description, BorderLayout.CENTER);

      this.listPanel.add(listBox);
      // Placing the list in the scroll pane's viewport lets long publication lists scroll inside
      // the etched box.
      listScroll.getViewport().add(publicationList);
      listBox.add(listScroll, BorderLayout.CENTER);
   }

   private void onRemove() {
   }

   @Override
   public void handleEvent(SkinDecorator event) {
   }

   @Override
   public synchronized void onShow() {
      session.getHelpLinks().selectHelp("WizardRemoveProduct");
      context.setTitle("Remove Publications from My List");
      this.context.setNextEnabled(false);
      context.setButtonBar(context.getButtonBar());
      onRemove();
   }

   @Override
   public synchronized void onHide() {
   }

   @Override
   public void bindContext(WizardContext ctx) throws Exception {
      super.bindContext(ctx);
      this.session = ctx.appContext;
   }

   void loadPublications(UserProfile profile) {
      // A null profile returns early, leaving any previously loaded items and list contents as
      // they were.
      if (profile == null) {return;}

      ProfileProduct[] pubs = profile.getProducts();
      items = new PublicationItem[pubs.length];

      for (int i = 0; i < (items.length); i++) {
         items[i] = new PublicationItem(pubs[i]);
      }

      publicationList.setListData(items);
   }

   ProfileProduct[] getSelectedPublications() {
      Vector temp = new Vector();

      // Relies on loadPublications having filled items. If nothing is checked, it returns an empty
      // array rather than null.
      for (int i = 0; i < (items.length); i++) {
         if (items[i].isSelected()) {
            temp.add(items[i].publication);
         }
      }

      ProfileProduct[] pubs = new ProfileProduct[temp.size()];
      temp.copyInto(pubs);
      return pubs;
   }

   /**
    * Fires every time a list selection changes or is set.
    */
   private void onSelectionChanged(ListSelectionEvent ev) {
      // Any selection event turns Next on, whether or not a checkbox is ticked, and nothing here
      // turns it back off.
      this.context.setNextEnabled(true);
   }

   /**
    * Each publication item is a representative for a checkbox entry in a list.
    */
   private class PublicationItem extends JCheckBox {
      ProfileProduct publication;

      public PublicationItem(ProfileProduct publication) {
         super(publication.getProductName());
         this.publication=publication;
      }

      @Override
      public String toString() {
         // Returns the product name used as the checkbox label, so the item reads as that name
         // wherever it is turned into text.
         return (getText());
      }
   }

   /**
    * Enables JList to act as a checkbox container.
    */
   public class PublicationList extends JList {
      /**
       * Unselected cells get a one-pixel empty border, and selected cells get the look-and-feel
       * focus highlight border.
       */
      protected Border normalBorder = new EmptyBorder(1, 1, 1, 1);

      public PublicationList() {
         setCellRenderer(new CheckBoxCellRenderer());

         addMouseListener(new MouseAdapter() {
               @Override
               public void mousePressed(MouseEvent ev) {
                  // locationToIndex gives -1 only for an empty list; otherwise it returns the
                  // closest cell, so a press below the last row toggles the last item.
                  int index = locationToIndex(ev.getPoint());

                  if (index != -1) {
                     JCheckBox checkbox = (JCheckBox)
                                          getModel().getElementAt(index);
                     // The item is not in the component tree and is only painted by the renderer,
                     // so a repaint is needed to show its new state.
                     checkbox.setSelected(!checkbox.isSelected());
                     repaint();
                  }
               }
            });

         addKeyListener(new KeyAdapter() {
               @Override
               public void keyPressed(KeyEvent ev) {
                  // Space toggles the checkbox of the highlighted row, giving keyboard users the
                  // same toggle as a click.
                  if (ev.getKeyCode() == KeyEvent.VK_SPACE) {
                     int index = getSelectedIndex();

                     if (index != -1) {
                        JCheckBox check = (JCheckBox) getModel().getElementAt(index);
                        check.setSelected(!check.isSelected());
                        repaint();
                     }
                  }
               }
            });

         // Only one row can be highlighted at a time; picking several publications works through
         // the checkboxes instead.
         setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      }

      protected class CheckBoxCellRenderer implements ListCellRenderer {
         public Component getListCellRendererComponent(JList list, Object
               value, int index, boolean isSelected, boolean cellHasFocus) {

            // Each list value is already a PublicationItem, so the renderer styles and returns
            // that same object, and its real check state is what gets painted.
            JCheckBox checkbox = (JCheckBox) value;
            checkbox.setBackground(isSelected ?
                                   getSelectionBackground() : getBackground());

            checkbox.setForeground(isSelected ?
                                   getSelectionForeground() : getForeground());

            checkbox.setEnabled(isEnabled());
            checkbox.setFont(getFont());
            checkbox.setFocusPainted(false);
            checkbox.setBorderPainted(true);

            checkbox.setBorder(isSelected ?
                               UIManager.getBorder("List.focusCellHighlightBorder") :
                               normalBorder);
            return checkbox;
         }
      }
   }
}
