/*
 * Dialog that lists autosaved entries from a RestoreAutosavedFilesListModel and lets the user
 * restore or discard one. Each row is drawn by EntryCellRenderer as an EntryPanel showing the file
 * name, or a localized text for a file never saved, with its timestamp below. OK (labelled
 * restore) stores the selected entry for getSelectedEntry, and a double click runs the same OK
 * action. Delete (labelled discard) asks for confirmation, removes the entry through
 * JstAutoFileSaver and from the model, then selects a neighbour or closes when the list becomes
 * empty. valueChanged keeps both buttons enabled only while a row is selected.
 */
package ch.talterio.jastine.persistence.file;

import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.widgets.LocalizedLabel;
import ch.talterio.jfw.gui.StandardDialog;
import ch.talterio.jfw.gui.TitledPanel;
import ch.talterio.jfw.gui.JfwList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListSelectionModel;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import org.apache.log4j.Logger;

import sun.swing.DefaultLookup;

/**
 * Dialog to choose which file to restore from autosave.
 */
public class RestoreAutosaveDialog extends StandardDialog implements ListSelectionListener {

    static final Logger log = Logger.getLogger("persistence.file.JstRestoreAutosavedFilesDialog");

    TitledPanel titledPanel;
    JfwList entryList;
    /**
     * Set only in onOk; it stays null if the dialog is cancelled or closed after a delete.
     */
    AutosaveEntry selectedEntry;

    /**
     * Creates a new dialog
     *
     * @param parent parent frame
     * @param model  model for list of displayed files to restore
     */
    public RestoreAutosaveDialog(Frame parent, RestoreAutosavedFilesListModel model) {
        super(parent, "jastine.persistence.autosave.restore.dialog.title", true);
        setNoInnerBorder(true);
        setButtons(OK + CANCEL + DELETE);

        getOkButton().setText("jastine.persistence.autosave.restore.dialog.restorebutton");
        getDeleteButton().setText("jastine.persistence.autosave.restore.dialog.discardbutton");

        getOkButton().setIcon(new ImageIcon(ResourceLoader.getInstance().getResource("recycle.png")));
        getDeleteButton().setIcon(new ImageIcon(ResourceLoader.getInstance().getResource("garbage_delete.png")));

        titledPanel = new TitledPanel();
        titledPanel.setTitle("jastine.persistence.autosave.restore.dialog.title");
        titledPanel.setSubtitle("jastine.persistence.autosave.restore.dialog.subtitle");
        JLabel iconLabel = new JLabel(new ImageIcon(ResourceLoader.getInstance().getResource("recycle_information.png")));
        titledPanel.getIconPanel().add(iconLabel);
        getContentPane().add(titledPanel, BorderLayout.CENTER);

        entryList = new JfwList();
        entryList.setModel(model);
        entryList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        entryList.getSelectionModel().addListSelectionListener(this);
        // Selecting the first row after the listener is registered makes valueChanged run and
        // enable the buttons. On an empty model JList ignores this index, so no row is selected.
        entryList.setSelectedIndex(0);

        entryList.setCellRenderer(new EntryCellRenderer());
        entryList.setBorder(new EmptyBorder(10, 3, 10, 3));

        ContainerPanel pnl = new ContainerPanel(new BorderLayout());
        pnl.add(entryList, BorderLayout.CENTER);
        titledPanel.add(pnl, BorderLayout.CENTER);

        entryList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent evt) {
                if (evt.getClickCount() == 2) {
                    // restore with double click
                    getOkButton().getAction().actionPerformed(
                        new ActionEvent(getOkButton(), ActionEvent.ACTION_PERFORMED, getOkButton().getActionCommand()));
                }
            }
        });
    }

    /**
     * @see ch.talterio.jfw.gui.StandardDialog#showDialog()
     */
    @Override
    public int showDialog() {
        // Packing here, not in the constructor, sizes the dialog to the list contents at the
        // moment it is shown.
        pack();
        return super.showDialog();
    }

    /**
     * Returns entry (file resp. tmp file) selected by user.
     *
     * @return entry with all details on file selected, or <code>null</code>
     * @see AutosaveEntry
     */
    public AutosaveEntry getSelectedEntry() {
        return selectedEntry;
    }

    /**
     * @see ch.talterio.jfw.gui.StandardDialog#onOk()
     */
    @Override
    public boolean onOk() {
        // getSelectedValue gives null when no row is selected, so getSelectedEntry can return null
        // even after OK.
        selectedEntry = (AutosaveEntry) entryList.getSelectedValue();
        return super.onOk();
    }

    /**
     * @see ch.talterio.jfw.gui.StandardDialog#onDelete()
     */
    @Override
    public boolean onDelete() {
        // Any answer other than 0 leaves the entry untouched and returns false.
        if (Dialogs.showConfirmDialog(this, JfwApplication.thisApp.getApplicationName(),
            "jastine.persistence.file.autosave.delete",
            3,
            1) != 0) {

            return false;
        }

        // The index is read before removal so a neighbouring row can be selected afterwards.
        int i = entryList.getSelectedIndex();
        AutosaveEntry entry = (AutosaveEntry) entryList.getSelectedValue();
        JstAutoFileSaver.getInstance().removeAutosavedFile(entry.getFile());
        ((RestoreAutosavedFilesListModel) entryList.getModel()).removeEntry(i);

        // When the last entry is gone, the dialog closes and returns true without reaching
        // super.onDelete.
        if (((RestoreAutosavedFilesListModel) entryList.getModel()).getSize() == 0) {
            close();
            return true;

        } else {
            // The next entry has moved into the freed index. If none has, the previous one is
            // selected. With three rows, deleting index 2 leaves size 2, so index 1 is selected,
            // while deleting index 0 selects the new row 0.
            if (i < ((RestoreAutosavedFilesListModel) entryList.getModel()).getSize()) {
                entryList.setSelectedIndex(i);

            } else {
                entryList.setSelectedIndex(i - 1);
            }
        }

        return super.onDelete();
    }

    /**
     * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
     */
    @Override
    public void valueChanged(ListSelectionEvent e) {
        // Runs for every selection change, including the one caused by setSelectedIndex in the
        // constructor and after a delete.
        if (entryList.getSelectedIndex() > -1) {
            getOkButton().setEnabled(true);
            getDeleteButton().setEnabled(true);

        } else {
            getOkButton().setEnabled(false);
            getDeleteButton().setEnabled(false);
        }
    }

    /**
     * Follows the colour, drop-target and border logic of DefaultListCellRenderer, but it returns
     * a new EntryPanel for every cell instead of itself.
     */
    private static class EntryCellRenderer extends DefaultListCellRenderer {
        private static final Border emptyBorder = new EmptyBorder(1, 1, 1, 1);
        private static final Border emptyBorderAlt = new EmptyBorder(1, 1, 1, 1);
        protected static Border noFocusBorder = emptyBorderAlt;

        /**
         * The border comes from the look and feel's List.cellNoFocusBorder. With a security
         * manager, that border or emptyBorder is used. Otherwise the look-and-feel border wins
         * only while noFocusBorder is null or still emptyBorderAlt, and a reassigned noFocusBorder
         * takes precedence.
         */
        private Border getCellNoFocusBorder() {
            Border border = DefaultLookup.getBorder(this, ui, "List.cellNoFocusBorder");
            if (System.getSecurityManager() != null) {
                if (border != null) return border;
                return emptyBorder;

            } else {
                if (border != null && (noFocusBorder == null || noFocusBorder == emptyBorderAlt)) {
                    return border;
                }
                return noFocusBorder;
            }
        }

        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index,
            boolean isSelected, boolean hasFocus) {

            EntryPanel comp = new EntryPanel((AutosaveEntry) value);

            comp.setComponentOrientation(list.getComponentOrientation());
            Color fg = null;
            Color bg = null;

            // A drop location on this row that is not an insert paints the row in drop colours and
            // treats it as selected.
            JList.DropLocation dropLocation = list.getDropLocation();
            if (dropLocation != null
                && !dropLocation.isInsert()
                && dropLocation.getIndex() == index) {

                bg = DefaultLookup.getColor(this, ui, "List.dropCellBackground");
                fg = DefaultLookup.getColor(this, ui, "List.dropCellForeground");
                isSelected = true;
            }

            if (isSelected) {
                // Drop colours override the selection colours only where the look and feel
                // provides them, and each is checked on its own.
                comp.setBackground(bg == null ? list.getSelectionBackground() : bg);
                comp.setForeground(fg == null ? list.getSelectionForeground() : fg);

            } else {
                comp.setBackground(list.getBackground());
                comp.setForeground(list.getForeground());
            }

            if (value instanceof Icon) {
                setIcon((Icon) value);
                setText("");

            } else {
                setIcon(null);
                setText((value == null) ? "" : value.toString());
            }

            comp.setEnabled(list.isEnabled());
            comp.setFont(list.getFont());

            Border border = null;
            // A focused and selected cell first tries the selected-focus border and falls back to
            // the plain focus border when the look and feel has none.
            if (hasFocus) {
                if (isSelected) {
                    border = DefaultLookup.getBorder(this, ui, "List.focusSelectedCellHighlightBorder");
                }
                if (border == null) {
                    border = DefaultLookup.getBorder(this, ui, "List.focusCellHighlightBorder");
                }

            } else {
                border = getCellNoFocusBorder();
            }

            comp.setBorder(border);

            return comp;
        }
    }

    private static class EntryPanel extends ContainerPanel {
        private LocalizedLabel titleLabel = null;
        private LocalizedLabel detailLabel = null;

        public EntryPanel() {
            titleLabel = new LocalizedLabel();
            detailLabel = new LocalizedLabel();
        }

        /**
         * The title is the file's name, or a localized "new" text when the entry has no file. The
         * detail line is a localized prefix followed by the entry's timestamp.
         */
        public EntryPanel(AutosaveEntry entry) {
            this();

            String title;
            if (entry.getFile() != null) {
                title = entry.getFile().getName();
            } else {
                title = Localization.getInstance().getString("jastine.persistence.autosave.restore.dialog.listentry.new");
            }

            // Both sizes derive from the title label's original font. A 12-point base gives a
            // 16-point title and an 11-point detail line.
            Font font = titleLabel.getFont();
            titleLabel.setFont(font.deriveFont(font.getSize2D() + 4));
            titleLabel.setText(title);
            titleLabel.setBorder(new EmptyBorder(2, 0, 0, 0));

            detailLabel.setFont(font.deriveFont(font.getSize2D() - 1));
            detailLabel.setText(Localization.getInstance().getString("jastine.persistence.autosave.restore.dialog.listentry.saved")
                + " " + entry.getTimestamp());
            detailLabel.setBorder(new EmptyBorder(0, 0, 2, 0));

            // A two-row grid stacks the title above the detail line at equal heights.
            setLayout(new GridLayout(2, 1));
            add(titleLabel);
            add(detailLabel);
        }

        @Override
        public void setForeground(Color fg) {
            super.setForeground(fg);
            // titleLabel is null until the no-argument constructor assigns it, so colour calls
            // made before then skip the labels. Both labels are assigned together, so checking one
            // is enough.
            if (titleLabel != null) {
                titleLabel.setForeground(fg);
                detailLabel.setForeground(fg);
            }
        }

        @Override
        public void setBackground(Color bg) {
            super.setBackground(bg);
            if (titleLabel != null) {
                titleLabel.setBackground(bg);
                detailLabel.setBackground(bg);
            }
        }
    }
}
