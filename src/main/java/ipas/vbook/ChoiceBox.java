package ipas.vbook;

import app.ui.HeavyPopupComboBox;

import java.awt.Component;
import java.awt.event.ItemEvent;

import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.SwingConstants;

public class ChoiceBox extends HeavyPopupComboBox {
    private Settings.CatalogEntry defaultEntry = null;
    private Settings.CatalogEntry matchEntry = null;
    private Settings.CatalogEntry[] entries;
    private boolean updating = false;

    public ChoiceBox() {
        super();
        setFocusable(false);
        EntryRenderer renderer = new EntryRenderer();
        setRenderer(renderer);
    }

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
        String key = catalog.getInitTrigger().getCurrentKey();
        entries = catalog.getSelectedBookEntries();
        for (int i = 0; i < entries.length; i++) {
            if (entries[i].getKey().equalsIgnoreCase(key))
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

    public Settings.CatalogEntry currentEntry() {
        return (Settings.CatalogEntry) getSelectedItem();
    }

    public String currentKey() {
        Settings.CatalogEntry entry = currentEntry();
        return (entry == null ? null : entry.getKey());
    }

    public String valueFor(String key) {
        for (int n = 0; n < entries.length; n++) {
            if (entries[n].getKey().equalsIgnoreCase(key))
                return entries[n].getValue();
        }
        return null;
    }
}
