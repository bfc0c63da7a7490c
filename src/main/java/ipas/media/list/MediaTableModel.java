/*
 * Holds the media rows for the downloader panel's JTable and supplies their values, editability
 * and renderers. Rows come from loadOnlineList, which turns each INI section into a header row
 * followed by one entry per key, or from setEntries. Header rows are entries with no URL; checking
 * one checks the entries beneath it, and checking an entry clears its header. Full mode shows
 * check boxes, play buttons and an info button, while download mode shows a progress bar fed by
 * setProgressFrom in the fourth column. setTable must be called before setMode so the columns can
 * be configured.
 */
package ipas.media.list;

import app.util.IniFile;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.Vector;

import javax.swing.AbstractCellEditor;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/** Table model and renderers used by the media downloader panel. */
public class MediaTableModel extends AbstractTableModel {
    MediaDownloaderPanel mainWindow;
    JTable table;

    /**
     * Full mode shows five columns with a play button in column 3; download mode shows four and
     * reuses column 3 for progress.
     */
    static int MODE_FULL = 0;
    static int MODE_DOWNLOAD = 1;
    private int mode = MODE_FULL;

    /**
     * Column indexes are fixed; in download mode the info column lies outside getColumnCount.
     */
    private int COLUMN_SELECT = 0;
    private int COLUMN_NAME = 1;
    private int COLUMN_SIZE = 2;
    private int COLUMN_PLAY = 3;
    private int COLUMN_INFO = 4;

    /**
     * MediaEntry objects in display order; a row index is the position in this vector.
     */
    private Vector entries = new Vector();
    private Color highlightColor = Color.cyan;
    private boolean playEnabled = true;

    public MediaTableModel(MediaDownloaderPanel main) {
        mainWindow = main;
    }

    private MediaEntry entryAt(int row) {
        return (MediaEntry) entries.elementAt(row);
    }

    private boolean isRowMissing(int row) {
        return entryAt(row).isMissing();
    }

    private boolean isRowInstalled(int row) {
        return entryAt(row).isInstalledOnDisk();
    }

    /**
     * Any audio or video kind counts as playable; header rows keep KIND_PLAIN, so they never are.
     */
    private boolean isRowPlayable(int row){
        if( entryAt(row).kind!=MediaEntry.KIND_PLAIN) return true;
        return false;
    }

    /**
     * Preferred pixel widths: in download mode the name column narrows from 500 to 400 and the
     * play column widens from 50 to 150 to hold the progress bar. Unknown indexes get 0.
     */
    public int columnWidth(int column) {
        if (column == COLUMN_SELECT) {
            return 30;
        } else if (column == COLUMN_NAME) {
            return (mode == MODE_FULL) ? 500 : 400;
        } else if (column == COLUMN_SIZE) {
            return 80;
        } else if (column == COLUMN_PLAY) {
            return (mode == MODE_FULL) ? 50 : 150;
        } else if (column == COLUMN_INFO) {
            return 50;
        }

        return 0;
    }

    public int getRowCount() {
        return entries.size();
    }

    public int getColumnCount() {
        return (mode == MODE_FULL) ? 5 : 4;
    }

    /**
     * The play column returns a value only in download mode, the int progress; every other
     * unmatched case, including the info column, yields an empty string.
     */
    public Object getValueAt(int row, int column) {
        MediaEntry entry = entryAt(row);

        if (column == COLUMN_SELECT) {
            return entry.selected;
        } else if (column == COLUMN_NAME) {
            return entry.displayName;
        } else if (column == COLUMN_SIZE) {
            return entry.sizeText;
        } else if (column == COLUMN_PLAY && mode == MODE_DOWNLOAD) {
            return entry.progress;
        }

        return "";
    }

    /**
     * Example: with a header at row 0 and the next header at row 4, checking row 0 sets rows 1 to
     * 3. Installed entries keep their current state but are still repainted; the walk ends at the
     * next header or the last row.
     */
    private void propagateSelection(int row, boolean selected) {
        // Section rows behave like a folder: checking a section row checks
        // every entry down to the next section line.
        for (int i = row + 1; i < getRowCount(); i++) {
            MediaEntry entry = entryAt(i);
            if (entry.isMissing()) return; // stop at next section header
            if (!entry.installed)
                entry.selected = selected;
            fireTableRowsUpdated(i, i);
        }
    }

    /**
     * Walks upward repainting each row and clears only the nearest header, then stops, so rows
     * above that header are untouched. With no header above, it just repaints up to row 0.
     */
    private void clearSelectionAbove(int row) {
        // Changing any entry clears the check on its section header.
        for (int i = row - 1; i >= 0; i--) {
            MediaEntry entry = entryAt(i);

            if (entry.isMissing()) {
                entry.selected = false;
                fireTableRowsUpdated(i, i);
                return;
            }

            fireTableRowsUpdated(i, i);
        }
    }

    /**
     * Only the check box column is writable. Installed rows ignore the new value, yet selection
     * still spreads down from a header or clears the header above an entry. Header rows are never
     * marked installed, so their own check always changes.
     */
    @Override
    public void setValueAt(Object newValue, int row, int column) {
        if (column == COLUMN_SELECT) {
            boolean selected = ((Boolean) newValue).booleanValue();
            MediaEntry entry = entryAt(row);

            if (!entry.installed)
                entry.selected = selected;

            fireTableRowsUpdated(row, row);
            if (entry.isMissing())
                propagateSelection(row, selected);
            else
                clearSelectionAbove(row);
        }
    }

    /**
     * Check boxes are editable only in full mode, header rows included; every other column of a
     * header row is read-only. The play button edits only in full mode for audio or video rows,
     * and the info button needs a playable row whose target file exists on disk.
     */
    @Override
    public boolean isCellEditable(int row, int column) {
        if (column == COLUMN_SELECT) {
            return (mode == MODE_FULL) ? true : false;
        }

        if (isRowMissing(row)) return false;
        if (column == COLUMN_PLAY && mode == MODE_FULL && playEnabled)
            return isRowPlayable(row);
        else if (column == COLUMN_INFO)
            return (isRowPlayable(row)&&isRowInstalled(row)) ? true : false;

        return false;
    }

    /**
     * Boolean makes the table draw column 0 as a check box; Integer marks the progress values of
     * download mode.
     */
    @Override
    public Class getColumnClass(int column) {
        if (column == COLUMN_SELECT) {
            return Boolean.class;
        } else if (column == COLUMN_PLAY) {
            return (mode == MODE_FULL) ? String.class : Integer.class;
        } else {
            return String.class;
        }
    }

    /**
     * Replaces all rows in array order and repaints the whole table.
     */
    void setEntries(MediaEntry[] newEntries) {
        entries.removeAllElements();

        for (int i = 0; i < newEntries.length; i++)
            entries.add(newEntries[i]);

        fireTableDataChanged();
    }

    /**
     * Runs only when the MediaListLinks test flag is set. Each row's URL is checked and failures
     * are collected; header rows have no URL and pass. A dot is printed at rows 0, 10, 20 and so
     * on, and all failures go to one dialog and the console.
     */
    private void testMediaLinks(){
        if (!mainWindow.appContext.getSettingsStore().isTestFlagSet("MediaListLinks"))
            return;

        System.out.println();
        System.out.println( "[Testing] MediaListLinks=true" );
        System.out.print( "    one moment" );

        StringBuffer msg = new StringBuffer();

        for (int i=0; i<entries.size(); ++i)     {
            MediaEntry entry = entryAt(i);
            try {
                entry.testConnection();
            } catch (Exception e) {
                msg.append( "    " + entry.displayName + " " + e.getMessage() );
            }
            // Progress dots while the links are checked.
            if (i%10==0) System.out.print('.');
        }

        System.out.println();
        if (msg.length()>0) {
            mainWindow.appContext.getDialogManager().showMessageWithListener("Link Problems in media.list.ini",
                            msg.toString(), null);
            System.out.println( msg );
        }
        else {
            System.out.println( "MediaListLinks test: PASSED" );
        }
        System.out.println();
    }

    /**
     * A null URL leaves the current rows in place. Otherwise the rows are rebuilt from the INI
     * file: each section name becomes a header row, then each key in it becomes an entry whose
     * value array holds the fields MediaEntry reads. A row that fails to build is skipped after a
     * dialog whose number is entries.size(), the count of rows added so far, so a failure after
     * two good rows reads 2.
     */
    void loadOnlineList(URL url) {
        if (url==null) return;

        IniFile ini = new IniFile( url );
        entries.removeAllElements();
        String[] secList = ini.getSections();

        for (int i = 0; i < secList.length; i++) {
            String section = secList[i];
            String[] keyList = ini.getKeys(section);

            try {
                entries.add(new MediaEntry(this, section, null));
            }catch (Exception e) {
                mainWindow.appContext.getDialogManager().showMessageWithListener( "Online media.list.ini Syntax Error.",
                        "Problem parsing line #" + entries.size() + " [" + section + "]", null);
            }

            for (int j = 0; j < keyList.length; j++) {
                String key = keyList[j];
                String[] fileList = ini.getStringArray(section, key);

                try {
                    entries.add(new MediaEntry(this, key, fileList));
                }catch (Exception e) {
                    mainWindow.appContext.getDialogManager().showMessageWithListener( "Online media.list.ini Syntax Error.",
                        "Problem parsing line #" + entries.size() + " [" + section + "] " + key, null);
                }
            }
        }

        fireTableDataChanged();
        // Link testing follows the data change event, so it runs over the complete rebuilt list.
        testMediaLinks();
    }

    /**
     * A repeated mode is ignored; otherwise the columns are reconfigured, which needs table to be
     * set.
     */
    synchronized void setMode(int newMode) {
        if (mode == newMode)
            return;

        mode = newMode;
        configureColumns();
    }

    /**
     * Applies widths for the current column count and installs new renderer and editor instances
     * each time it runs. In full mode column 3 gets the play button renderer and editor; in
     * download mode it gets the progress renderer.
     */
    void configureColumns() {
        for (int i = 0; i < getColumnCount(); i++)
            table.getColumnModel().getColumn(i).setPreferredWidth(columnWidth(i));

        table.getColumnModel().getColumn(COLUMN_SELECT).setCellRenderer(new CheckBoxCellRenderer());
        table.getColumnModel().getColumn(COLUMN_SIZE).setCellRenderer(new CenteredCellRenderer(JLabel.RIGHT));
        table.getColumnModel().getColumn(COLUMN_NAME).setCellRenderer(new BoldCellRenderer());

        TableColumn playColumn = table.getColumnModel().getColumn(COLUMN_PLAY);

        if (mode == MODE_FULL) {
            playColumn.setCellRenderer(new PlayButtonRenderer());
            playColumn.setCellEditor(new PlayButtonEditor());
        }
        else {
            playColumn.setCellRenderer(new ProgressCellRenderer());
        }

        TableColumn findColumn = table.getColumnModel().getColumn(COLUMN_INFO);
        findColumn.setCellRenderer(new FindButtonRenderer());
        findColumn.setCellEditor(new EntryButtonEditor());
    }

    /**
     * Must run before setMode or configureColumns, which both use table.
     */
    void setTable(JTable newTable) {
        table = newTable;
        configureColumns();
    }

    /**
     * Checked header rows count here, while getSelectedEntries leaves them out, so this can be
     * true when that array is empty.
     */
    synchronized boolean hasSelection() {
        for (int i = 0; i < entries.size(); i++) {
            if (entryAt(i).selected) return true;
        }
        return false;
    }

    synchronized MediaEntry[] getSelectedEntries() {
        Vector selectedEntries = new Vector();

        for (int i = 0; i < entries.size(); i++) {
            MediaEntry entry = entryAt(i);
            if (entry.selected && !entry.isMissing())
                selectedEntries.add(entry);
        }

        MediaEntry[] out = new MediaEntry[selectedEntries.size()];
        selectedEntries.copyInto(out);

        return out;
    }

    /**
     * Scrolls the panel to the first real row with no progress yet; the selection is not changed.
     */
    synchronized void selectFirstPending() {
        for (int i = 0; i < entries.size(); i++) {
            MediaEntry entry = entryAt(i);

            if ( !entry.isMissing() && entry.progress==0 ) {
                mainWindow.ensureRowsVisible(i, i);
                return;
            }
        }
    }

    /**
     * Updates only the first row whose URL equals the source, rounding the score, so 42.6 becomes
     * 43. With no match, every row is left unchanged.
     */
    synchronized void setProgressFrom(app.util.TypedValue2 progressInfo) {
        URL source = progressInfo.getUrl();

        for (int i = 0; i < entries.size(); i++) {
            MediaEntry entry = entryAt(i);

            if (entry.matchesUrl(source)) {
                entry.setProgress( java.lang.Math.round(progressInfo.getScore()) );
                return;
            }
        }
    }

    /**
     * Returns the first real row whose URL equals target, or null; header rows never match.
     */
    synchronized MediaEntry findEntry(URL target) {
        for (int i = 0; i < entries.size(); i++) {
            MediaEntry entry = entryAt(i);

            if (entry.matchesUrl(target))
                return entry;
        }
        return null;
    }

    /**
     * Runs the install while holding the model's lock, so it does not interleave with the other
     * synchronized methods.
     */
    synchronized void installEntry(MediaEntry entry) {
        entry.install();
    }

    /**
     * Clears every check, header and installed rows included, then repaints all rows.
     */
    synchronized void clearSelection() {
        for (int i = 0; i < entries.size(); i++)
            entryAt(i).selected = false;
        fireTableDataChanged();
    }

    /**
     * Repaints the single row holding this entry, found with indexOf.
     */
    void entryChanged(MediaEntry entry) {
        int rowNum = entries.indexOf(entry);
        fireTableRowsUpdated(rowNum, rowNum);
    }

    /**
     * Used for the size column; header rows get the highlight color whether or not they are
     * selected.
     */
    private class CenteredCellRenderer extends DefaultTableCellRenderer {
        public CenteredCellRenderer(int align) {
            setHorizontalAlignment(align);
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (isRowMissing(row))
                c.setBackground(highlightColor);
            else if (isSelected)
                c.setBackground(table.getSelectionBackground());
            else
                c.setBackground(Color.white);

            return c;
        }
    }

    /**
     * Name column: header rows are drawn in 16 point bold on the highlight color.
     */
    private class BoldCellRenderer extends DefaultTableCellRenderer {
        public BoldCellRenderer() {
        }

        @Override
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);

            if (isRowMissing(row)) {
                java.awt.Font normalFont = c.getFont();
                c.setFont( normalFont.deriveFont( java.awt.Font.BOLD, 16f ) );
                c.setBackground(highlightColor);
            }
            else if (isSelected)
                c.setBackground(table.getSelectionBackground());
            else
                c.setBackground(Color.white);

            return c;
        }
    }

    private class CheckBoxCellRenderer implements TableCellRenderer {
        public CheckBoxCellRenderer() {
        }

        /**
         * Builds a fresh component for each paint. Rows flagged hideCheckBox get an empty label.
         * The control is greyed out for installed rows and for cache-only rows whose file already
         * exists in the cache.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            JComponent c = null;
            MediaEntry entry = entryAt(row);

            if( entry.hideCheckBox )
                c = new JLabel();
            else {
                c = new JCheckBox();
                ((JCheckBox)c).setHorizontalAlignment(JCheckBox.CENTER);
                ((JCheckBox)c).setSelected(((Boolean)value).booleanValue());
            }

            c.setOpaque(true);
            if (isRowMissing(row))
                c.setBackground(highlightColor);
            else if (isSelected) {
                c.setForeground(table.getSelectionForeground());
                c.setBackground(table.getSelectionBackground());
            } else {
                c.setForeground(table.getForeground());
                c.setBackground(table.getBackground());
            }
            if (entry.installed | (entry.isInstalledOnDisk()&&entry.isCacheOnly()))
                c.setEnabled(false);
            return c;
        }
    }

    /**
     * Paints itself as the bar with the default 0 to 100 range, so the progress value reads
     * directly as a percentage.
     */
    private class ProgressCellRenderer extends JProgressBar implements TableCellRenderer {
        private final JProgressBar progressBar = new JProgressBar(0, 100);

        public ProgressCellRenderer() {
            super();
            setOpaque(true);
            progressBar.setBorder(BorderFactory.createEmptyBorder(1, 1, 1, 1));
        }

        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (mode == MODE_DOWNLOAD)
                setValue(((Integer) value).intValue());

            return this;
        }
    }

    private class FindButtonRenderer extends JButton implements TableCellRenderer {
        public FindButtonRenderer() {
            setHorizontalAlignment(JLabel.CENTER);
        }

        /**
         * Shows the find button only for installed entries; headers get a highlighted blank label
         * and other rows a white one.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            if (isRowMissing(row)  |  !entryAt(row).installed) {
                JLabel nullLabel = new JLabel();
                nullLabel.setOpaque(true);

                if (isRowMissing(row))
                    nullLabel.setBackground(highlightColor);
                else
                    nullLabel.setBackground(Color.white);

                return nullLabel;
            }

            setIcon(mainWindow.host.getSettings().getSkinDecorator().getImageIcon("find.sm.png"));
            return this;
        }
    }

    private class PlayButtonRenderer extends JButton implements TableCellRenderer {
        public PlayButtonRenderer() {
            setHorizontalAlignment(JLabel.CENTER);
        }

        /**
         * Audio rows always get a play button, and video rows only once the file exists on disk;
         * headers get a highlighted blank and the rest a transparent label. The button is disabled
         * when playEnabled is false.
         */
        public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
            MediaEntry entry = entryAt(row);

            if( entry.kind == MediaEntry.KIND_AUDIO ) {
                setText(null);
                setIcon(mainWindow.host.getSettings().getSkinDecorator().getImageIcon("play.sm.png"));
                setEnabled( playEnabled );
                return this;
            }

            if (entry.kind == MediaEntry.KIND_VIDEO && entry.isInstalledOnDisk() ) {
                setText(null);
                setIcon(mainWindow.host.getSettings().getSkinDecorator().getImageIcon("play.sm.png"));
                setEnabled( playEnabled );
                return this;
            }

            if (entry.isMissing()) {
                JLabel nullLabel = new JLabel();
                nullLabel.setOpaque(true);
                nullLabel.setBackground(highlightColor);
                return nullLabel;
            }

            JLabel nullLabel = new JLabel();
            nullLabel.setOpaque(false);
            nullLabel.setBackground(Color.white);
            return nullLabel;
        }
    }

    /**
     * Stores the row's entry when editing starts so the button click knows which entry to play;
     * rows that are not playable get a blank label. setValueAt ignores this column, so the null
     * editor value changes nothing.
     */
    private class PlayButtonEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
        private JButton button = new JButton();
        private MediaEntry entry;

        public PlayButtonEditor() {
            button.setFocusPainted(false);
            button.addActionListener(this);
        }

        public Object getCellEditorValue() {
            return null;
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            entry = entryAt(row);
            if( entry.kind == MediaEntry.KIND_AUDIO ) return button;
            if( entry.kind == MediaEntry.KIND_VIDEO && entry.isInstalledOnDisk() ) return button;
            return (Component)( new JLabel() );
        }

        public void actionPerformed(ActionEvent e) {
            entry.play();
            // Ends the edit so the table shows the renderer again.
            fireEditingStopped();
        }
    }

    /**
     * Works like the play editor, but a click opens the row's install folder.
     */
    private class EntryButtonEditor extends AbstractCellEditor implements TableCellEditor, ActionListener {
        private JButton button = new JButton();
        private MediaEntry entry;

        public EntryButtonEditor() {
            button.setFocusPainted(false);
            button.addActionListener(this);
        }

        public Object getCellEditorValue() {
            return button.getText();
        }

        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
            entry = entryAt(row);
            return button;
        }

        public void actionPerformed(ActionEvent e) {
            entry.openInBrowser();
            fireEditingStopped();
        }
    }
}
