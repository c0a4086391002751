/*
 * Collects tax deadline extension entries from files chosen by the user, shows them as a sorted,
 * checkable list of rows, and transmits the checked rows to a web service as one XML request.
 * addClients reads the files on a WorkerThread and then builds the rows and fills
 * entriesByRegisterId on the Swing thread. The form under the list copies a date, period year or
 * note into every row. onForward marshals the checked entries with the stored contact settings to
 * a temp file and uploads it on a second WorkerThread. onUploadFinished then shows a receipt or an
 * error message on the Swing thread. A BusyPanel covers the dialog during both background tasks.
 */
package ch.talterio.jastine.pub.gr.nat.fiduciary.deadline;

import ch.talterio.jastine.pub.gr.nat.OpenPathInExplorerLabel;
import ch.talterio.jastine.pub.gr.nat.ProductConstants;
import ch.talterio.jastine.pub.gr.nat.Start;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model.DeadlineExtensionPanel;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model.DeadlineExtensionReceiptGenerator;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model.Fristverlaengerungen;
import ch.talterio.jastine.pub.gr.nat.fiduciary.deadline.model.ObjectFactory;
import ch.talterio.jastine.pub.gr.nat.wsclient.DeadlineExtension;
import ch.talterio.jastine.pub.gr.nat.wsclient.DeadlineExtensionWebService;
import ch.talterio.jastine.pub.settings.ContactSettings;
import ch.talterio.jfw.Configuration;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.gui.BaseButton;
import ch.talterio.jfw.gui.CheckBox;
import ch.talterio.jfw.gui.BaseComboBox;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.gui.FileChooser;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.ui.BaseScrollPane;
import ch.talterio.jfw.gui.TextArea;
import ch.talterio.jfw.gui.BusyPanel;
import ch.talterio.jfw.gui.ExtensionFileFilter;
import ch.talterio.jfw.gui.HeaderPanel;
import ch.talterio.jfw.gui.LimitedDocument;
import ch.talterio.jfw.gui.TextLabel;
import ch.talterio.jfw.io.TempFiles;
import ch.talterio.jfw.thread.WorkerThread;
import ch.talterio.jfw.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Vector;

import javax.activation.DataHandler;
import javax.activation.FileDataSource;
import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.namespace.QName;
import javax.xml.ws.BindingProvider;
import javax.xml.ws.soap.MTOMFeature;

import org.apache.log4j.Logger;

import sun.swing.DefaultLookup;

/**
 * The dialog is its own ValidityListener: each row gets this dialog in its constructor, and
 * notifyValidity re-evaluates whether the transmit button may be enabled.
 */
public class DeadlineExtensionDialog extends BaseDialog implements ValidityListener {

    /**
     * Shared by the worker threads and the dialog for debug output, including the full marshalled
     * request XML.
     */
    static final Logger log = Logger.getLogger("DeadlineExtensionDialog");

    private HeaderPanel header;

    private BasePanel contentPanel;
    private BaseScrollPane entryScrollPane;
    private BaseButton addClientsButton;
    private BaseButton contactButton;

    private CheckBox accomplishedCheckBox;
    private DeadlineDateField deadlineDateField;
    private BaseButton applyDateButton;
    private BaseComboBox yearComboBox;
    private BaseButton applyYearButton;
    private BaseButton noteButton;
    private BaseButton applyNoteButton;
    private String taxNote;

    private BusyPanel busyOverlay;

    /**
     * Holds one row per register id and is the single source for the list, the apply-to-all
     * buttons and the transmission; a second file with the same register id is rejected in
     * addClients. It is only changed on the Swing thread.
     */
    private HashMap<String, DeadlineExtensionPanel> entriesByRegisterId = new HashMap<String, DeadlineExtensionPanel>();

    /**
     * Built in onForward and read again in onUploadFinished to generate the receipt, so it must
     * stay untouched until the upload result has been handled.
     */
    private Fristverlaengerungen extensionRequest = null;

    /**
     * Registered on the global KeyboardFocusManager by getEntryScrollPane and removed only in
     * finalize.
     */
    PropertyChangeListener focusOwnerListener;

    /**
     * Builds the layout: the busy overlay wraps the header, which holds the content panel with the
     * buttons on top, the entry list in the middle and the apply-to-all form at the bottom. The
     * early updateOkState call runs with an empty map and therefore disables the transmit button.
     */
    public DeadlineExtensionDialog(Frame parent) {
        super(parent, "_fristerstreckung.title", true);

        setNoInnerBorder(true);
        setButtonOptions(CANCEL | FORWARD);

        getForwardButton().setText("_fristerstreckung.transmit"); //$NON-NLS-1$
        updateOkState();

        header = new HeaderPanel();
        header.setTitleKey("_fristerstreckung.title"); //$NON-NLS-1$
        header.setSubtitleKey("_fristerstreckung.subtitle"); //$NON-NLS-1$

        contentPanel = new BasePanel(new BorderLayout());

        getBusyOverlay().add(header);
        getContentPane().add(getBusyOverlay(), BorderLayout.CENTER);
        header.add(contentPanel, BorderLayout.CENTER);

        //Bereite oberen Bereich da
        BasePanel buttonPanel = new BasePanel(new BorderLayout());
        buttonPanel.add(getContactButton(), BorderLayout.EAST);
        buttonPanel.add(getAddClientsButton(), BorderLayout.WEST);
        buttonPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPanel.add(buttonPanel, BorderLayout.NORTH);

        contentPanel.add(getEntryScrollPane(), BorderLayout.CENTER);
        contentPanel.add(createFormPanel(), BorderLayout.SOUTH);
    }

    @Override
    public int showDialog() {
        // The fixed 750x580 size is set as the minimum first; the minimum read back is then
        // applied as size, preferred and minimum size so all three agree before the base dialog is
        // shown.
        Dimension d = new Dimension(750, 580);
        setSize(d);
        setMinimumSize(d);

        Dimension minSize = getMinimumSize();
        log.debug("Calculated Dialog-Size is " + minSize); //$NON-NLS-1$
        setSize(minSize);
        setPreferredSize(minSize);
        setMinimumSize(minSize);

        return super.showDialog();
    }

    /**
     * Enables transmit only when at least one row is checked and no checked row has an invalid
     * deadline. Unchecked rows are ignored even if invalid. Example: rows A checked and valid, B
     * unchecked and invalid gives enabled; if A is invalid, the break leaves the button disabled
     * whatever comes after.
     */
    public void updateOkState() {
        boolean hasChecked = false;
        for (DeadlineExtensionPanel pnl : entriesByRegisterId.values()) {
            if (!pnl.isChecked()) {
                continue;
            }
            if (!pnl.isDeadlineValid()) {
                hasChecked = false;
                break;
            }
            hasChecked = true;
        }
        if (hasChecked) {
            getForwardButton().setEnabled(true);
        } else {
            getForwardButton().setEnabled(false);
        }
    }

    /**
     * Rebuilds the visible list from scratch on every change, because the map has no order of its
     * own.
     */
    private void refreshEntryList() {
        ((BasePanel) getEntryScrollPane().getViewport().getView()).removeAll();

        LinkedList<DeadlineExtensionPanel> pnls = new LinkedList<DeadlineExtensionPanel>(entriesByRegisterId.values());

        // Rows are ordered by official name ignoring case, so "meier" and "Meier" compare equal
        // and keep no defined relative order.
        Collections.sort(pnls, new Comparator<DeadlineExtensionPanel>() {
            @Override
            public int compare(DeadlineExtensionPanel o1, DeadlineExtensionPanel o2) {
                return o1.getExtension().getTaxPersOfficialName().toLowerCase().compareTo(o2.getExtension().getTaxPersOfficialName().toLowerCase());
            }
        });

        int i = 0;

        boolean hasChecked = false;

        for (DeadlineExtensionPanel pnl : pnls) {
            // Even positions get white and odd positions light grey; the colours are reassigned
            // after sorting, so stripes stay alternating after rows are added.
            pnl.setBackground(i % 2 == 0 ? new Color(255, 255, 255) : new Color(245, 245, 245));
            ((BasePanel) getEntryScrollPane().getViewport().getView()).add(pnl);
            i++;
            if (pnl.isChecked()) {
                hasChecked = true;
            }
        }
        ((BasePanel) getEntryScrollPane().getViewport().getView()).add(Box.createVerticalGlue());
        // Removing and re-adding rows may change which checked rows exist in the list, so the
        // button state is recomputed before the viewport is revalidated.
        updateOkState();
        getEntryScrollPane().getViewport().revalidate();
        getEntryScrollPane().getViewport().repaint();
    }

    /**
     * Created lazily; the view is a vertical BoxLayout panel that refreshEntryList empties and
     * refills, with the shared column header on top and no horizontal scrolling.
     */
    private BaseScrollPane getEntryScrollPane() {
        if (entryScrollPane == null) {
            entryScrollPane = new BaseScrollPane();

            BasePanel pnl = new BasePanel();
            pnl.setOpaque(true);
            pnl.setBackground(Color.WHITE);
            pnl.setLayout(new BoxLayout(pnl, BoxLayout.PAGE_AXIS));
            entryScrollPane.setViewportView(pnl);
            entryScrollPane.setHorizontalScrollBarPolicy(BaseScrollPane.HORIZONTAL_SCROLLBAR_NEVER);

            entryScrollPane.setColumnHeaderView(DeadlineExtensionPanel.createHeaderPanel());
            entryScrollPane.getVerticalScrollBar().setUnitIncrement(10);

            //Scroll aktiv gesetzte Komponente
            focusOwnerListener = new PropertyChangeListener() {
                @Override
                public void propertyChange(PropertyChangeEvent evt) {
                    // Reacts to every focus change in the application, not only in this dialog, so
                    // non-Swing focus owners are ignored and only components inside the scroll
                    // pane cause scrolling.
                    if (!(evt.getNewValue() instanceof JComponent)) {
                        return;
                    }

                    // The bounds of the focused component's parent are scrolled into view, so
                    // tabbing into a field shows its whole containing panel, not just the field.
                    JViewport viewport = entryScrollPane.getViewport();
                    JComponent c = (JComponent) evt.getNewValue();
                    if (entryScrollPane.isAncestorOf(c)) {
                        if (c.getParent() != null) {
                            Rectangle r = c.getParent().getBounds();
                            ((JComponent) viewport.getView()).scrollRectToVisible(r);
                        }
                    }
                }
            };
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner", focusOwnerListener); //$NON-NLS-1$
        }
        return entryScrollPane;
    }

    /**
     * Three rows of label, input and apply-to-all button in a GridBagLayout, plus the accomplished
     * checkbox spanning all three columns below.
     */
    private BasePanel createFormPanel() {
        BasePanel pnl = new BasePanel(new GridBagLayout());
        pnl.setBorder(BorderFactory.createEmptyBorder(10, 15, 10, 35));

        GridBagConstraints gc = new GridBagConstraints();
        gc.anchor = GridBagConstraints.WEST;
        gc.insets = new Insets(0, 0, 5, 3);

        gc.gridx = 0;
        gc.gridy = 0;
        TextLabel lbl = new TextLabel("_fristerstreckung.deadlineAB"); //$NON-NLS-1$
        lbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        pnl.add(lbl, gc);

        gc.gridx = 1;
        gc.gridy = 0;
        pnl.add(getDeadlineDateField(), gc);

        gc.gridx = 2;
        gc.gridy = 0;
        pnl.add(getApplyDateButton(), gc);

        gc.gridx = 0;
        gc.gridy = 1;
        lbl = new TextLabel("_fristerstreckung.th.period"); //$NON-NLS-1$
        lbl.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 4));
        pnl.add(lbl, gc);

        gc.gridx = 1;
        gc.gridy = 1;
        pnl.add(getYearComboBox(), gc);

        gc.gridx = 2;
        gc.gridy = 1;
        pnl.add(getApplyYearButton(), gc);

        gc.gridx = 0;
        gc.gridy = 2;
        lbl = new TextLabel();
        // The label is assembled from two translated parts plus a colon, so raw text is used
        // instead of a single translation key.
        lbl.setRawText(Translator.getInstance().getText("_fristerstreckung.th.notesA") + " " + Translator.getInstance().getText("_fristerstreckung.th.notesB") + ":"); //$NON-NLS-1$
        pnl.add(lbl, gc);

        gc.gridx = 1;
        gc.gridy = 2;
        pnl.add(getNoteButton(), gc);

        gc.gridx = 2;
        gc.gridy = 2;
        pnl.add(getApplyNoteButton(), gc);

        gc.gridx = 0;
        gc.gridy = 4;
        gc.gridwidth = 3;

        BasePanel accomplishedPanel = new BasePanel();
        accomplishedPanel.add(getAccomplishedCheckBox());
        lbl = new TextLabel(new ImageIcon(ResourceManager.getInstance().getResource("document_small_out.png"))); //$NON-NLS-1$
        lbl.setRawText(null);
        accomplishedPanel.add(lbl);
        accomplishedPanel.add(new TextLabel("_fristerstreckung.accomplished.partB")); //$NON-NLS-1$
        pnl.add(accomplishedPanel, gc);

        return pnl;
    }

    /**
     * Toggling this box checks or unchecks only rows whose isAccomplished is true. Selecting it
     * unchecks those rows, deselecting re-checks them; rows that are not accomplished keep their
     * state either way.
     */
    private CheckBox getAccomplishedCheckBox() {
        if (accomplishedCheckBox == null) {
            accomplishedCheckBox = new CheckBox("_fristerstreckung.accomplished.partA"); //$NON-NLS-1$
            accomplishedCheckBox.setBorder(BorderFactory.createEmptyBorder(2, 0, 2, 0));
            accomplishedCheckBox.addItemListener(new ItemListener() {
                @Override
                public void itemStateChanged(ItemEvent e) {
                    if (e != null && e.getStateChange() == ItemEvent.SELECTED) {
                        for (DeadlineExtensionPanel pnl : entriesByRegisterId.values()) {
                            if (pnl.isAccomplished() && pnl.isChecked()) {
                                pnl.setChecked(false);
                            }
                        }
                    } else {
                        for (DeadlineExtensionPanel pnl : entriesByRegisterId.values()) {
                            if (pnl.isAccomplished() && !pnl.isChecked()) {
                                pnl.setChecked(true);
                            }
                        }
                    }
                }
            });
        }
        return accomplishedCheckBox;
    }

    /**
     * The preferred height is the dialog font size plus eight pixels, so the field scales with the
     * font while keeping a fixed width of 75.
     */
    private DeadlineDateField getDeadlineDateField() {
        if (deadlineDateField == null) {
            deadlineDateField = new DeadlineDateField();
            deadlineDateField.setPreferredSize(new Dimension(75, getFont().getSize() + 8));
        }
        return deadlineDateField;
    }

    private BaseButton getApplyDateButton() {
        if (applyDateButton == null) {
            applyDateButton = new BaseButton("_fristerstreckung.applyToAll"); //$NON-NLS-1$
            applyDateButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    // checkDeadline(true) validates the entered value first; when it fails, or no
                    // date results, no row is changed.
                    if (getDeadlineDateField().checkDeadline(true)) {
                        Date d = getDeadlineDateField().getDate();
                        if (d == null) {
                            return;
                        }

                        // Each row's deadline input is enabled around the write and
                        // resetDeadlineEnabled is called afterwards, so the date is written
                        // whatever the row's previous enabled state.
                        for (DeadlineExtensionPanel pnl : entriesByRegisterId.values()) {
                            pnl.setDeadlineEnabled(true);
                            pnl.getDeadlineField().setDate(d);
                            pnl.getDeadlineField().updateDisplay();
                            pnl.resetDeadlineEnabled();
                        }
                    }
                    // Refreshing re-sorts and restripes the list and recomputes the transmit
                    // button, since the new dates can change which checked rows are valid.
                    refreshEntryList();
                    updateOkState();
                }
            });
        }
        return applyDateButton;
    }

    /**
     * Offers only the current and previous year from ProductConstants; the selected item is passed
     * unchanged to each row's period combo by the apply button.
     */
    private BaseComboBox getYearComboBox() {
        if (yearComboBox == null) {
            Vector vc = new Vector<Integer>();
            vc.addElement(ProductConstants.CURRENT_YEAR);
            vc.addElement(ProductConstants.PREVIOUS_YEAR);
            yearComboBox = new BaseComboBox(vc);
        }
        return yearComboBox;
    }

    private BaseButton getApplyYearButton() {
        if (applyYearButton == null) {
            applyYearButton = new BaseButton("_fristerstreckung.applyToAll"); //$NON-NLS-1$
            applyYearButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    for (DeadlineExtensionPanel pnl : entriesByRegisterId.values()) {
                        pnl.setDeadlineEnabled(true);
                        // The same enable-then-reset bracket as for the date is used, so the
                        // period can be set on every row regardless of its enabled state.
                        pnl.getPeriodCombo().setSelectedItem(getYearComboBox().getSelectedItem());
                        pnl.resetDeadlineEnabled();
                    }
                    refreshEntryList();
                }
            });
        }
        return applyYearButton;
    }

    /**
     * Besides lazy creation, every call resyncs the icon and tooltip with taxNote: a non-empty
     * note shows the text icon and the note as tooltip, otherwise the empty icon and no tooltip.
     * editTaxNote calls it for that side effect.
     */
    private BaseButton getNoteButton() {
        if (noteButton == null) {
            noteButton = new BaseButton(new ImageIcon(ResourceManager.getInstance().getResource("document16_empty.png"))); //$NON-NLS-1$
            noteButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    editTaxNote();
                }
            });
        }

        if (StringUtil.isNotEmpty(taxNote)) {
            noteButton.setIcon(new ImageIcon(ResourceManager.getInstance().getResource("document16_text.png"))); //$NON-NLS-1$
            noteButton.setToolTipText(taxNote);
        } else {
            noteButton.setIcon(new ImageIcon(ResourceManager.getInstance().getResource("document16_empty.png"))); //$NON-NLS-1$
            noteButton.setToolTipText(null);
        }

        return noteButton;
    }

    private BaseButton getApplyNoteButton() {
        if (applyNoteButton == null) {
            applyNoteButton = new BaseButton("_fristerstreckung.applyToAll"); //$NON-NLS-1$
            applyNoteButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    for (DeadlineExtensionPanel pnl : entriesByRegisterId.values()) {
                        // Writes the dialog-wide note, which may be null, into every row's
                        // extension, including unchecked rows; the return value of the row's
                        // getNoteButton call is not used.
                        pnl.getExtension().setTaxNote(taxNote);
                        pnl.getNoteButton();
                    }
                }
            });
        }
        return applyNoteButton;
    }

    /**
     * The note dialog is parented to this dialog's root window, choosing the Frame or Dialog
     * constructor by its type. The modal dialog writes taxNote itself in onOk, so the note button
     * can be refreshed directly after showDialog returns.
     */
    private void editTaxNote() {
        Component c = SwingUtilities.getRoot(this);

        BaseDialog dlg = null;
        if (c instanceof Frame) {
            dlg = new TaxNoteDialog((Frame) c);
        } else if (c instanceof Dialog) {
            dlg = new TaxNoteDialog((Dialog) c);
        }

        dlg.showDialog();
        getNoteButton();
        getApplyNoteButton();
    }

    private BaseButton getAddClientsButton() {
        if (addClientsButton == null) {
            addClientsButton = new BaseButton("_fristerstreckung.addClients"); //$NON-NLS-1$
            addClientsButton.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    addClients();
                }
            });
        }
        return addClientsButton;
    }

    /**
     * The contact data edited here is read from Configuration by onForward as the contact fields
     * of the request.
     */
    private BaseButton getContactButton() {
        if (contactButton == null) {
            contactButton = new BaseButton();
            contactButton.setAction(new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    new ContactDialog(Start.getInstance().getMainFrame()).showDialog();
                }
            });
            contactButton.setCaption(Translator.getInstance().getText("_fristerstreckung.contact.title")); //$NON-NLS-1$
        }
        return contactButton;
    }

    /**
     * Starts in the directory remembered by addClients, falling back to the general save directory
     * while nothing has been stored yet.
     */
    protected FileChooser createFileChooser() {
        String lookup = Configuration.getInstance().getValue("jastine.pub.fiduciary.lookupdir"); //$NON-NLS-1$
        String lookupDir = null;

        if (!StringUtil.isNotEmpty(lookup)) {
            lookupDir = Configuration.getInstance().getValue("_SaveDir"); //$NON-NLS-1$
        } else {
            lookupDir = Configuration.getInstance().getValue("jastine.pub.fiduciary.lookupdir"); //$NON-NLS-1$
        }

        FileChooser chooser = new FileChooser();
        chooser.setMultiSelectionEnabled(true);
        chooser.setDialogType(FileChooser.OPEN_DIALOG);
        chooser.setCurrentDirectory(new File(lookupDir));
        // The default filter accepts both file extensions at once; the two further filters each
        // accept one extension and append the current or previous year to the description.
        ExtensionFileFilter filter = new ExtensionFileFilter("softaxn21", Translator.getInstance().format("_DateitypBeschreibung", new Object[]{"SofTax GR 2021 NP"})); //$NON-NLS-1$
        filter.addExtension("softaxn20");
        chooser.addChoosableFileFilter(filter);
        chooser.addChoosableFileFilter(new ExtensionFileFilter("softaxn21", Translator.getInstance().format("_DateitypBeschreibung", new Object[]{"SofTax GR 2021 NP"}) + " " + ProductConstants.CURRENT_YEAR)); //$NON-NLS-1$
        chooser.addChoosableFileFilter(new ExtensionFileFilter("softaxn20", Translator.getInstance().format("_DateitypBeschreibung", new Object[]{"SofTax GR 2021 NP"}) + " " + ProductConstants.PREVIOUS_YEAR)); //$NON-NLS-1$
        chooser.setFileFilter(filter);

        return chooser;
    }

    public void addClients() {
        FileChooser chooser = createFileChooser();
        int option = chooser.showDialog(this, Translator.getInstance().getLabel("_fristerstreckung.add")); //$NON-NLS-1$
        // Only an approved selection starts reading; cancelling does nothing, and an error result
        // from the chooser is raised as a RuntimeException.
        if (option == FileChooser.APPROVE_OPTION) {
            File[] files = chooser.getSelectedFiles();
            try {
                // Remembers the directory for the next createFileChooser call; if the canonical
                // path cannot be resolved, an empty string is stored instead.
                Configuration.getInstance().setValue("jastine.pub.fiduciary.lookupdir", chooser.getCurrentDirectory().getCanonicalPath()); //$NON-NLS-1$
            } catch (IOException ioex) {
                Configuration.getInstance().setValue("jastine.pub.fiduciary.lookupdir", ""); //$NON-NLS-1$
            }

            // Files are read off the event thread while the busy overlay blocks the dialog. The
            // map and the rows are changed on the event thread, where refreshEntryList and the
            // message boxes are called too.
            WorkerThread adder = new WorkerThread(new Runnable() {
                @Override
                public void run() {
                    // processFiles collects files whose reader threw, while readers and readFiles
                    // stay index-aligned so that the Swing-thread part can pair each extension
                    // with its source file.
                    ArrayList<File> processFiles = new ArrayList<File>();
                    ArrayList<String> duplicateFiles = new ArrayList<String>();
                    ArrayList<DeadlineExtensionFileReader> readers = new ArrayList<DeadlineExtensionFileReader>();
                    ArrayList<File> readFiles = new ArrayList<File>();
                    DeadlineExtensionFileReader fr;
                    for (int i = 0; i < files.length; i++) {
                        try {
                            fr = new DeadlineExtensionFileReader(files[i]);
                        } catch (Exception ex) {
                            log.warn("Process File " + files[i].getAbsolutePath(), ex); //$NON-NLS-1$
                            processFiles.add(files[i]);
                            continue;
                        }
                        // A file that could be read but yields no extension is skipped silently
                        // and is listed neither as unprocessed nor as a duplicate.
                        if (fr.getDeadlineExtension() == null) {
                            continue;
                        }
                        readers.add(fr);
                        readFiles.add(files[i]);
                    }

                    // The lists are filled only before this runnable is posted and are not changed
                    // afterwards, so the Swing thread reads them after the worker has finished
                    // with them.
                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                    for (int i = 0; i < readers.size(); i++) {
                        DeadlineExtensionPanel pnl = new DeadlineExtensionPanel(readers.get(i).getDeadlineExtension(), readFiles.get(i), DeadlineExtensionDialog.this);
                        String registerId = pnl.getExtension().getTaxPersRegisterId();
                        // The first file seen for a register id wins. Example: two files both with
                        // id 123 add one row, and the second appears in the duplicate message as
                        // "123 [file name]".
                        if (!entriesByRegisterId.containsKey(registerId)) {
                            // Rows for accomplished entries start unchecked while the accomplished
                            // box is selected; all other new rows start checked.
                            if (getAccomplishedCheckBox().isSelected() && !pnl.isAccomplished()) {
                                pnl.setChecked(true);
                            } else {
                                pnl.setChecked(!getAccomplishedCheckBox().isSelected());
                            }
                            // A row is stored only after its initial checked state is set, so
                            // refreshEntryList and updateOkState see the final state.
                            entriesByRegisterId.put(registerId, pnl);
                        } else {
                            duplicateFiles.add(registerId + " [" + readFiles.get(i).getName() + "]"); //$NON-NLS-1$ //$NON-NLS-2$
                        }
                    }

                    // The overlay is stopped only after the list is rebuilt, and the message boxes
                    // follow, so the user sees the new rows behind the messages.
                    refreshEntryList();
                    getBusyOverlay().stopBusy();
                    if (duplicateFiles.size() > 0) {
                        String duplicateDisplay = null;
                        // Fewer than 10 duplicates are listed one per line with CRLF separators;
                        // 10 or more replace the list with a single space as the message argument.
                        // Example: 3 duplicates give three lines, 12 give " ".
                        if (duplicateFiles.size() < 10) {
                            duplicateDisplay = ""; //$NON-NLS-1$
                            for (String s : duplicateFiles) {
                                duplicateDisplay += s + "\r\n"; //$NON-NLS-1$
                            }
                        } else {
                            duplicateDisplay = " "; //$NON-NLS-1$
                        }
                        MessageUtil.showFormattedMessage(DeadlineExtensionDialog.this, "_Info", "_fristerstreckung.info.duplicateEntries", new String[]{duplicateDisplay}); //$NON-NLS-1$ //$NON-NLS-2$
                    }

                    // Same display rule as for duplicates, applied to files whose reader
                    // constructor threw.
                    if (processFiles.size() > 0 && processFiles.size() > 0) {
                        //Einige Dateien wurden nicht akzeptiert.
                        String notProcessedDisplay = null;
                        if (processFiles.size() < 10) {
                            notProcessedDisplay = ""; //$NON-NLS-1$
                            for (File f : processFiles) {
                                notProcessedDisplay += f.getName() + "\r\n"; //$NON-NLS-1$
                            }
                        } else {
                            notProcessedDisplay = " "; //$NON-NLS-1$
                        }
                        MessageUtil.showFormattedMessage(DeadlineExtensionDialog.this, "_Info", "_fristerstreckung.info.unprocessedItems", new String[]{notProcessedDisplay}); //$NON-NLS-1$ //$NON-NLS-2$
                    }
                        }
                    });
                }
            });
            // The overlay is started on the Swing thread before the worker starts, so the stopBusy
            // posted later by the worker always follows it.
            getBusyOverlay().startBusy();
            adder.start();

        } else if (option == FileChooser.ERROR_OPTION) {
            // Nothing is read in this case; the exception propagates to whoever triggered the add
            // action.
            throw new RuntimeException("Error when fetching files for deadline renewal");
        }
    }

    private BusyPanel getBusyOverlay() {
        if (busyOverlay == null) {
            busyOverlay = new BusyPanel();
        }
        return busyOverlay;
    }

    /**
     * Called by the rows when their validity changes; the whole list is re-evaluated instead of
     * only the reporting row.
     */
    @Override
    public void notifyValidity(boolean valid) {
        updateOkState();
    }

    /**
     * Builds the request on the Swing thread from Configuration and the checked rows, then leaves
     * the marshalling and the upload to a worker thread. It returns false; on success the dialog
     * is instead closed by onUploadFinished.
     */
    @Override
    public boolean onForward() {
        // The request is rebuilt from scratch on every transmit, so a failed upload can be retried
        // after edits without entries added by an earlier attempt.
        extensionRequest = new ObjectFactory().createFristverlaengerungen();
        extensionRequest.setRueckfrageVorname(Configuration.getInstance().getValue(ContactSettings.CONTACT_FIRST_NAME));
        extensionRequest.setRueckfrageName(Configuration.getInstance().getValue(ContactSettings.CONTACT_NAME));
        extensionRequest.setRueckfrageZusatz(Configuration.getInstance().getValue(ContactSettings.CONTACT_ADDITION));
        extensionRequest.setRueckfrageOrt(Configuration.getInstance().getValue(ContactSettings.CONTACT_CITY));
        extensionRequest.setRueckfragePlz(Configuration.getInstance().getValue(ContactSettings.CONTACT_ZIP));
        extensionRequest.setRueckfrageEmail(Configuration.getInstance().getValue(ContactSettings.CONTACT_EMAIL));
        extensionRequest.setRueckfrageTelefon(Configuration.getInstance().getValue(ContactSettings.CONTACT_PHONE));

        // Only checked rows are sent; the transmit button is enabled only while at least one
        // checked row exists and no checked row is invalid.
        for (DeadlineExtensionPanel pnl : entriesByRegisterId.values()) {
            if (pnl.isChecked()) {
                extensionRequest.getFristverlaengerung().add(pnl.getExtension());
            }
        }

        WorkerThread transmissionThread = new WorkerThread(new Runnable() {
            @Override
            public void run() {
                // Stays -1 unless the service call returns, so any exception before or during the
                // call reaches onUploadFinished as -1 with errored set.
                int transmissionReturn = -1;
                File tempFile = null;
                Exception ex = null;
                try {
                    // The request is first marshalled as formatted XML into a temp file, which is
                    // then streamed to the service as an MTOM attachment instead of being held in
                    // memory.
                    JAXBContext jaxbCTX = JAXBContext.newInstance(Fristverlaengerungen.class);
                    Marshaller marsh = jaxbCTX.createMarshaller();
                    marsh.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);

                    tempFile = TempFiles.createTempFile("deadline", ".grn"); //$NON-NLS-1$
                    marsh.marshal(extensionRequest, tempFile);
                    log.debug("Tempfile: " + tempFile.getAbsolutePath()); //$NON-NLS-1$
                    log.debug(new String(Files.readAllBytes(tempFile.toPath())));

                    DeadlineExtension ws = null;
                    // The endpoint comes from configuration; the QName must match the service
                    // namespace and name declared by the generated client.
                    URL serviceURL = new URL(Configuration.getInstance().getValue("esoftax.deadlineextension.url")); //$NON-NLS-1$
                    log.info("Transmission URL: " + serviceURL.toString()); //$NON-NLS-1$
                    ws = new DeadlineExtension(serviceURL, new QName("http://ws.service.deadlineextension.gr.talterio.ch/", "DeadlineExtension")); //$NON-NLS-1$
                    // MTOMFeature(10 * 1024) sends binary data above 10240 bytes as an optimized
                    // attachment instead of inlining it.
                    DeadlineExtensionWebService wsdl = ws.getDeadlineExtensionWebServicePort(new MTOMFeature(10 * 1024));

                    ((BindingProvider) wsdl).getRequestContext().put("com.sun.xml.ws.transport.http.client.streaming.chunk.size", 8192); //$NON-NLS-1$

                    // The chunk size of 8192 set above makes the JAX-WS runtime stream the HTTP
                    // request in chunks instead of buffering the whole file first.
                    FileDataSource ds = new FileDataSource(tempFile);

                    transmissionReturn = wsdl.deadlineExtension(new DataHandler(ds));
                    ds = null;
                } catch (JAXBException ex1) {
                    log.error("Could not convert Data to XML", ex1); //$NON-NLS-1$
                    ex = ex1;
                } catch (IOException ex1) {
                    ex = ex1;
                    log.error("Could not convert Data to XML", ex1); //$NON-NLS-1$
                } catch (Exception ex2) {
                    ex = ex2;
                    log.error("error while Uploading", ex2); //$NON-NLS-1$
                } finally {
                    // The finally block runs on success and on every caught exception, so the temp
                    // file is deleted and onUploadFinished is posted in all cases.
                    if (tempFile != null) {
                        tempFile.delete();
                    }
                    log.info("Transmission Return Code: " + transmissionReturn); //$NON-NLS-1$

                    // Copied into final locals because the anonymous runnable below can only
                    // capture effectively final values.
                    final int r = transmissionReturn;
                    final boolean errored = ex != null;

                    SwingUtilities.invokeLater(new Runnable() {
                        @Override
                        public void run() {
                            onUploadFinished(r, errored);
                        }
                    });
                }
            }
        });

        // The overlay blocks further edits and a second transmit while the worker runs;
        // onUploadFinished stops it again.
        getBusyOverlay().startBusy();
        transmissionThread.start();

        return false;
    }

    /**
     * Runs on the Swing thread after every upload attempt. A return of 0 without an exception
     * produces the receipt from extensionRequest, shows it in SuccessDialog and closes this dialog
     * with OK. The other codes show an error message and keep the dialog open for another try.
     */
    public void onUploadFinished(int resp, boolean errored) {
        getBusyOverlay().stopBusy();

        switch (resp) {
            case 0:
                if (!errored) {
                    // The receipt is generated from the same request object that was sent, so the
                    // listed entries match the upload exactly.
                    DeadlineExtensionReceiptGenerator gen = new DeadlineExtensionReceiptGenerator(extensionRequest);
                    File f = gen.generateReceipt();
                    BaseDialog dlg = new SuccessDialog(this, f);
                    dlg.showDialog();
                    dlg.dispose();
                    setReturnValue(OK);
                    close();
                }
                break;
            // Also reached when the upload never returned, for example when marshalling or
            // connecting threw, because transmissionReturn keeps its initial -1.
            case -1:
                MessageUtil.showMessage(this, "upload.error.title", "upload.response.servererr"); //$NON-NLS-1$
                break;
            case -2:
                MessageUtil.showMessage(this, "upload.error.title", "upload.response.badcontainer");//Upload Fehler //$NON-NLS-1$ //$NON-NLS-2$
                break;
            default:
                MessageUtil.showMessage(this, "upload.error.title", "upload.error.unknown"); //$NON-NLS-1$ //$NON-NLS-2$
                break;
        }

    }

    /**
     * Removing the listener here is needed because the KeyboardFocusManager keeps a reference to
     * it.
     */
    @Override
    protected void finalize() throws Throwable {
        super.finalize();
        if (focusOwnerListener != null) {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().removePropertyChangeListener(focusOwnerListener);
        }
    }

    /**
     * Edits the outer dialog's taxNote; as an inner class it reads the current note when its text
     * area is created and writes it back in onOk.
     */
    class TaxNoteDialog extends BaseDialog {

        private TextArea noteArea;

        /**
         * Creates a new note dialog.
         *
         * @param parent
         */
        public TaxNoteDialog(Frame parent) {
            super(parent, true);
            buildLayout();
        }

        /**
         * Creates a new note dialog.
         *
         * @param parent
         */
        public TaxNoteDialog(Dialog parent) {
            super(parent, true);
            buildLayout();
        }

        /**
         * The title joins the two translated parts without a separator, unlike the form label,
         * which adds a space and a colon.
         */
        private void buildLayout() {
            setTitle(Translator.getInstance().getText("_fristerstreckung.th.notesA") + Translator.getInstance().getText("_fristerstreckung.th.notesB")); //$NON-NLS-1$

            setButtonOptions(OK | CANCEL);

            BaseScrollPane ScrollPane_1 = new BaseScrollPane();
            ScrollPane_1.setHorizontalScrollBarPolicy(BaseScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
            ScrollPane_1.setVerticalScrollBarPolicy(BaseScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

            ScrollPane_1.setPreferredSize(new Dimension(305, 75));
            JViewport vp = new JViewport();
            vp.setView(getNoteArea());
            vp.setAutoscrolls(true);
            ScrollPane_1.setViewport(vp);

            this.add(ScrollPane_1);
            this.getRootPane().setDefaultButton(getOkButton());
            this.pack();
        }

        /**
         * Blank-or-empty text as judged by StringUtil.isNotEmpty clears the note to null, which
         * getNoteButton then shows with the empty icon.
         */
        @Override
        public boolean onOk() {
            if (StringUtil.isNotEmpty(noteArea.getText())) {
                taxNote = noteArea.getText();
            } else {
                taxNote = null;
            }
            return true;
        }

        private TextArea getNoteArea() {
            if (noteArea == null) {
                noteArea = new TextArea();
                noteArea.setDocument(new LimitedDocument(160));
                noteArea.setBorder(BorderFactory.createLineBorder(Color.LIGHT_GRAY));
                noteArea.setRows(5);
                noteArea.setLineWrap(true);

                // Pre-fills the area with the current note so reopening the dialog edits the
                // existing text instead of starting empty.
                if (taxNote != null) {
                    noteArea.setContent(taxNote);
                }
            }
            return noteArea;
        }
    }

    /**
     * Confirms a successful upload and, when a receipt file exists, shows its name in a label that
     * opens the containing folder; a null receipt shows a no-protocol notice instead.
     */
    class SuccessDialog extends BaseDialog {

        public SuccessDialog(Dialog parent, File successFile) {
            super(parent, "_fristerstreckung.title", true); //$NON-NLS-1$

            BasePanel pnl = new BasePanel(new BorderLayout());
            TextLabel lbl = new TextLabel("_fristerstreckung.success"); //$NON-NLS-1$
            // The information icon is taken from the look and feel's option pane defaults, so it
            // matches the icons of the standard message dialogs.
            lbl.setIcon((Icon) DefaultLookup.get(lbl, lbl.getUI(), "OptionPane.informationIcon")); //$NON-NLS-1$
            pnl.add(lbl, BorderLayout.NORTH);

            if (successFile != null) {
                OpenPathInExplorerLabel explorerLbl = new OpenPathInExplorerLabel(Translator.getInstance().format("_fristerstreckung.success.summary", new Object[]{successFile.getName()}), successFile.getParentFile()); //$NON-NLS-1$
                explorerLbl.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
                pnl.add(explorerLbl, BorderLayout.CENTER);
            } else {
                TextLabel lbl2Protocol = new TextLabel("_fristerstreckung.success.noProtocolFile"); //$NON-NLS-1$
                lbl2Protocol.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
                pnl.add(lbl2Protocol, BorderLayout.CENTER);
            }
            getContentPane().add(pnl, BorderLayout.CENTER);
            setButtonOptions(OK);
            pack();
        }
    }
}
