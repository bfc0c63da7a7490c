/*
 * Combo box that lists the active plan's selected book entries and selects the one whose URL
 * matches the plan's product code. loadEntries refills the list while updating is set, so
 * fireItemStateChanged swallows the item events caused by removing, adding and selecting entries.
 * The first match found by any load becomes the default that selectDefault restores. currentKey
 * and valueFor work with entry URLs, compared without regard to case.
 */
package ipas.vbook;

import app.ui.HeavyPopupComboBox;

import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class ChoiceBox extends HeavyPopupComboBox {
    /**
     * Set only once, by the first load that finds a match; later loads do not change it.
     */
    private AppConfig.ConfigProduct defaultEntry = null;
    private AppConfig.ConfigProduct matchEntry = null;
    private AppConfig.ConfigProduct[] entries;
    /**
     * True only while loadEntries runs; during that time item state events are not passed to
     * listeners.
     */
    private boolean updating = false;

    public ChoiceBox() {
        super();
        setFocusable(false);
        EntryRenderer renderer = new EntryRenderer();
        setRenderer(renderer);
    }

    /**
     * Renders each entry as a centered label with its toString() text, using the list's selection
     * or normal colours and its font.
     */
    private class EntryRenderer extends JLabel implements ListCellRenderer {
        public Component getListCellRendererComponent(JList jlist, Object value, int index, boolean selected,
                                                      boolean cell) {
            setText(value.toString());
            if (selected) {
                setBackground(jlist.getSelectionBackground());
                setForeground(jlist.getSelectionForeground());
            } else {
                setBackground(jlist.getBackground());
                setForeground(jlist.getForeground());
            }
            setEnabled(jlist.isEnabled());
            setFont(jlist.getFont());
            setHorizontalAlignment(SwingConstants.CENTER);
            // A JLabel is transparent by default, so without this the background colours set above
            // would not be painted.
            setOpaque(true);
            return this;
        }
    }

    public void selectDefault() {
        setSelectedItem(defaultEntry);
    }

    public void fireItemStateChanged(ItemEvent event) {
        if (!updating) {
            super.fireItemStateChanged(event);
        }
    }

    public void loadEntries(VBookCoordinator catalog) {
        updating = true;
        removeAllItems();
        String key = catalog.getInitTrigger().getProductCode();
        entries = catalog.getSelectedBookEntries();
        for (int i = 0; i < entries.length; i++) {
            // URLs are compared to the product code ignoring case; if several entries match, the
            // last one becomes matchEntry.
            if (entries[i].getUrl().equalsIgnoreCase(key))
                matchEntry = entries[i];
            addItem(entries[i]);
        }
        if (matchEntry != null) {
            setSelectedItem(matchEntry);
            if (defaultEntry == null)
                defaultEntry = matchEntry;
        }
        updating = false;
    }

    public AppConfig.ConfigProduct currentEntry() {
        return (AppConfig.ConfigProduct) getSelectedItem();
    }

    public String currentKey() {
        AppConfig.ConfigProduct entry = currentEntry();
        // Returns null when nothing is selected.
        return (entry == null ? null : entry.getUrl());
    }

    /**
     * Returns the title of the first entry whose URL equals key ignoring case, or null when none
     * does. loadEntries must have run first, since entries is unset until then.
     */
    public String valueFor(String key) {
        for (int n = 0; n < entries.length; n++) {
            if (entries[n].getUrl().equalsIgnoreCase(key))
                return entries[n].getTitle();
        }
        return null;
    }
}
