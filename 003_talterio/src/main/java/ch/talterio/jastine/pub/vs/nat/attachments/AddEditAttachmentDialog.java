/*
 * Shows a dialog that adds a new attachment or edits one already in the document. The show methods
 * set `row`: null means add mode, a row means edit mode. Each show method then builds a fresh
 * component set with `initAddLayout` or `initEditLayout`, packs the dialog and shows it. In add
 * mode the file path comes from a local file chooser or from the QR retrieval action, and the
 * group and type are preselected from the current navigation selection. When OK is pressed, `onOk`
 * validates the input and then either adds the file through `AttachmentHandler` or re-files the
 * edited row, in which case the record is also marked dirty. The two combo boxes are linked:
 * choosing a group reloads the type list, and choosing a type updates the help label.
 */
package ch.talterio.jastine.pub.vs.nat.attachments;

import ch.talterio.jastine.AppContext;
import ch.talterio.jfw.codes.CodeTable;
import ch.talterio.jastine.data.DataElement;
import ch.talterio.jastine.elements.TableRow;
import ch.talterio.jastine.data.DocumentInstance;
import ch.talterio.jastine.data.NumberElement;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.attachments.qr.ConnectivityException;
import ch.talterio.jastine.pub.vs.nat.attachments.qr.ServerException;
import ch.talterio.jastine.pub.vs.nat.attachments.qr.ServiceException;
import ch.talterio.jastine.pub.vs.nat.attachments.qrdownload.QrAttachmentClient;
import ch.talterio.jastine.persistence.attachment.Attachment;
import ch.talterio.jastine.ui.Application;
import ch.talterio.jastine.ui.navigation.tree.NavigationItem;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.TextResources;
import ch.talterio.jfw.codes.CodeComboBoxModel;
import ch.talterio.jfw.codes.CodeEntry;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.components.BaseDialog;
import ch.talterio.jfw.components.BasePanel;
import ch.talterio.jfw.gui.ExtensionFileFilter;
import ch.talterio.jfw.gui.FileChooser;
import ch.talterio.jfw.components.InputField;
import ch.talterio.jfw.components.KeyComboBox;
import ch.talterio.jfw.gui.LimitedDocument;
import ch.talterio.jfw.components.LocalizedAction;
import ch.talterio.jfw.components.TextLabel;
import ch.talterio.jfw.components.TitledPanelBorder;
import ch.talterio.jfw.errors.ReadException;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Iterator;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import org.apache.log4j.Logger;

/**
 * Dialog for adding or editing an attachment.
 */
public class AddEditAttachmentDialog extends BaseDialog
{
    static final Logger log = Logger.getLogger ("jastine.pub.tg.nat.attachments.AddAttachmentDialog");

    public static final int MAX_SIZE_A = 1048000;

    public static final int MAX_SIZE_B = 1048000;

    public static final int MAX_SIZE_C = 1572000;

    public static final int MAX_SIZE_D = 10480000;

    /**
     * The current document
     */
    private ch.talterio.jastine.data.record.AppContext document;

    /**
     * The row being edited, null if adding
     */
    private TableRow row;

    /**
     * The attachment store
     */
    private AttachmentPanel attachmentStore;

    /**
     * The attachment saver
     */
    private AttachmentHandler attachmentSaver;

    /**
     * The label beside the file name
     */
    private TextLabel fileLabel;
    
    /**
     * The text field to enter the path and file name for the file to insert
     */
    private InputField filePathField;
    
    /**
     * The button to browse for a file to insert
     */
    private ActionButton browseButton;

    /**
     * The button to invoke attachment retriever
     */
    public ActionButton vsTaxQrButton;

    /**
     * The label beside the description
     */
    private TextLabel descriptionLabel;
    
    /**
     * The text field to enter the description of the attachment to insert
     */
    private InputField descriptionField;

    /**
     * The spacer label beside the description
     */
    private TextLabel spacerLabel;

    /**
     * The label beside the assignment box
     */
    private TextLabel assignLabel;

    /**
     * The combo contianing the groups to select from
     */
    private KeyComboBox groupCombo;
    
    /**
     * The combo containing the assignment values to select from
     */
    private KeyComboBox typeCombo;

    /**
     * The help label for assignment choice
     */
    private TextLabel assignmentHelpLabel;

    /**
     * Button to perform a PDF splitting action
     */
    private ActionButton splitButton;
    /**
     * Holds the last file delivered by the QR retrieval action. `onOk` compares it with the path
     * field to decide whether the added file came from QR; a later edit of the path breaks that
     * match.
     */
    private File lastFile = null;

    /**
     * Creates the dialog
     *
     * @param parent the parent frame
     */
    public AddEditAttachmentDialog(Frame parent, ch.talterio.jastine.data.record.AppContext document, AttachmentPanel attachmentStore)
    {
        // The second argument is passed unchanged to the base dialog; its meaning is defined by
        // `BaseDialog`.
        super(parent, true);
        this.document = document;
        this.attachmentStore = attachmentStore;
        // The handler is bound to the same document and store as this dialog, so adds and updates
        // done through it land in the list the caller displays.
        this.attachmentSaver = new AttachmentHandler(document, attachmentStore);
        // The option constants are combined as bit flags, so both an OK and a Cancel option are
        // requested.
        setDialogOptions(OK | CANCEL);
    }

    /**
     * Shows the dialog
     * @param attachmentFile The attachment file to be added; defaults to none; may be null
     * @return the dialog's return value
     */
    public int showDialogForFile (File attachmentFile)
    {
        // Clearing the row selects add mode. Both `validateInput` and `onOk` branch on `row ==
        // null`, so a row left over from an earlier edit call would send this call down the edit
        // path.
        this.row = null;
        initAddLayout();
        pack();
        // The text is set after `pack`, so the dialog size comes from the field's 50 columns and
        // not from the length of the path.
        if (attachmentFile!=null)
            filePathField.setText(attachmentFile.getAbsolutePath());
        return showDialog();
    }

    /**
     * Shows the dialog
     * @param defaultFilePath The path to the attachment file to be added; defaults to none; may be null
     * @return the dialog's return value
     */
    public int showDialogForFileAndBrowse (File defaultFilePath, Boolean openFileDialog)
    {
        // Same steps as `showDialogForFile`, with an option to start the QR retrieval as soon as
        // the dialog is up.
        this.row = null;
        initAddLayout();
        pack();
        if (defaultFilePath!=null)
            filePathField.setText(defaultFilePath.getAbsolutePath());

        // Comparing the `Boolean` with `true` unboxes it, so a null argument throws
        // `NullPointerException` here instead of meaning false.
        if ( openFileDialog == true )
        {
            // The click is queued on the event thread instead of run directly. `showDialog` below
            // blocks until the dialog closes, so the queued click runs once the dialog's event
            // loop is processing. The QR dialog therefore opens on top of this one.
            SwingUtilities.invokeLater ( new Runnable() {
                public void run() {
                    vsTaxQrButton.doClick();
                }
            });
        }
        return showDialog();
    }
    
    /**
     * Shows the dialog
     * @param row The row to be edited
     * @return the dialog's return value
     */
    public int showDialogForRow (TableRow row)
    {
        // Setting a non-null row switches `validateInput` and `onOk` into edit mode; the edit
        // layout also reads its initial values from this row.
        this.row = row;
        initEditLayout();
        pack();
        
        return showDialog();
    }
    
    /**
     * Creates the content of the "add file" version of the dialog.
     */
    private void initAddLayout ()
    {
        setTitle ("attachments.addeditdialog.titleadd");
        
        // One constraints object is reused for every cell of the three inner panels. Each add call
        // first resets `gridx`, `gridy`, `gridwidth` and `weightx`, so the order of the
        // assignments below matters.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(3, 3, 3, 3);
        constraints.weightx = 1.0;
        constraints.gridwidth = 1;

        // Additional constraints for the three top level panels
        GridBagConstraints constraints2 = new GridBagConstraints();
        constraints2.fill = GridBagConstraints.HORIZONTAL;
        constraints2.anchor = GridBagConstraints.WEST;
        constraints2.insets = new Insets(2, 2, 2, 2);
        constraints.weightx = 1.0;
        constraints2.gridwidth = GridBagConstraints.REMAINDER;

        // Construct the panel for file selection
        BasePanel filePanel = new BasePanel(new GridBagLayout());
        // The empty bottom border of 15 pixels separates the file panel from the description panel
        // below it.
        filePanel.setBorder(new CompoundBorder(new TitledPanelBorder("attachments.addeditdialog.subtitleadd"), new EmptyBorder(0, 0, 15, 0)));

        // Components
        fileLabel = new TextLabel("attachments.addeditdialog.file");
        filePathField = new InputField(50);
        browseButton = new ActionButton(new AddFromFileAction());        
        vsTaxQrButton = new ActionButton(new AddFromQrAction());

        // Construct the panel for entering the description
        BasePanel descriptionPanel = new BasePanel(new GridBagLayout());
        descriptionPanel.setBorder(new CompoundBorder(new TitledPanelBorder("attachments.addeditdialog.subtitledescr"), new EmptyBorder(0, 0, 15, 0)));

        // Components
        descriptionLabel = new TextLabel("attachments.addeditdialog.description");
        descriptionField = new InputField(50);
        // `LimitedDocument(50)` caps the description at 50 characters, matching the 50 columns of
        // the field.
        descriptionField.setDocument(new LimitedDocument(50));
        spacerLabel = new TextLabel(" ");

        // Construct the panel for assignment
        BasePanel assignPanel = new BasePanel(new GridBagLayout());
        assignPanel.setBorder(new TitledPanelBorder("attachments.addeditdialog.subtitleassign"));

        // Components
        assignLabel = new TextLabel("attachments.addeditdialog.assign");
        groupCombo = new KeyComboBox();
        // The width is fixed at 260 pixels and the height is kept from the combo itself, so the
        // group combo does not resize with the length of its entries.
        groupCombo.setPreferredSize(new Dimension (260, groupCombo.getPreferredSize().height));
        CodeTable groups = CodeTable.load("BeilageGruppen");
        CodeComboBoxModel groupCbModel = new CodeComboBoxModel(groups);
        groupCombo.setModel(groupCbModel);
        groupCombo.setMaximumRowCount(4);
        // The model is set before this listener is added, so the initial model does not fire it.
        // The listener reads the `typeCombo` field when an event arrives, and that field is
        // created a few lines below, before any selection can change.
        groupCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange()==ItemEvent.SELECTED) {
                    // The type list is loaded from the table named "BeilageTypen" followed by the
                    // selected group's key. For a group with key 2, the table "BeilageTypen2"
                    // replaces the type model.
                    CodeTable types = CodeTable.load("BeilageTypen" + ((CodeEntry) groupCombo.getSelectedItem()).getKey());
                    CodeComboBoxModel typesCbModel = new CodeComboBoxModel(types);
                    typeCombo.setModel(typesCbModel);
                    typeCombo.setMaximumRowCount(9);
                }else if (e.getStateChange()==ItemEvent.DESELECTED) {
                    // On deselection the type selection is cleared and the model is emptied, so no
                    // type from the old group stays selected. `validateInput` then reports a
                    // missing assignment until a new group is chosen.
                    typeCombo.setSelectedItem(null);
                    typeCombo.setModel(new CodeComboBoxModel(null));
                    typeCombo.setMaximumRowCount(9);
                }

            };
        });
        typeCombo = new KeyComboBox();
        // Before any group event, the type combo starts with the table "BeilageTypen1".
        CodeTable values = CodeTable.load("BeilageTypen1");
        CodeComboBoxModel valuesCbModel = new CodeComboBoxModel(values);
        typeCombo.setModel(valuesCbModel);
        typeCombo.setMaximumRowCount(9);
        // As with the group listener, the model is set before the listener is added, so the
        // initial load does not touch the help label. The label is created afterwards, at the next
        // step.
        typeCombo.addItemListener (new ItemListener() {
            public void itemStateChanged (ItemEvent e) {
                if (e.getStateChange()==ItemEvent.SELECTED)
                {
                    // The help text key is built from the type's key. Type key 3 gives
                    // "attachments.addeditdialog.assignmenthelp.3".
                    String helpKey = "attachments.addeditdialog.assignmenthelp." + ((CodeEntry)typeCombo.getSelectedItem()).getKey();
                    assignmentHelpLabel.setText (TextResources.getInstance().getText (helpKey));
                }else if (e.getStateChange()==ItemEvent.DESELECTED) {
                    // Key suffix 0 is the text shown while no type is selected; `createHelpLabel`
                    // also starts and ends with it.
                    assignmentHelpLabel.setText(TextResources.getInstance().getText("attachments.addeditdialog.assignmenthelp.0"));
                }
            }
        } );
        // The help label must exist before `preselectAssignment` runs, because selecting a type
        // fires the listener above, which writes to this label.
        assignmentHelpLabel = createHelpLabel();

        // Preselection runs after both combos and the help label are built, so the cascade from
        // group to type to help text can run fully.
        preselectAssignment(descriptionField, typeCombo, groupCombo);

        // Compute length of first column and set preferred size accordingly to have a nicely aligned dialog
        int maxWidth1 = maxPreferredWidth(new JComponent[] {fileLabel, descriptionLabel, assignLabel});
        // All first-column labels of the three panels get the same width, so the file, description
        // and assignment fields start at the same x position.
        setPreferredWidth(new JComponent[] {fileLabel, descriptionLabel, assignLabel}, maxWidth1);

        // Compute length of second column and set preferred size accordingly to have a nicely aligned dialog
        int maxWidth2 = maxPreferredWidth(new JComponent[] { browseButton, spacerLabel});
        setPreferredWidth(new JComponent[] {browseButton, spacerLabel}, maxWidth2);
        
        // Layout the file panel
        BasePanel leftfilePanel = new BasePanel(new GridLayout(1,2,5,0));
        // The two source buttons share a one-row grid with a 5-pixel gap, so they get equal
        // widths.
        leftfilePanel.add(browseButton);
        leftfilePanel.add(vsTaxQrButton);
        leftfilePanel.setBorder(new EmptyBorder(0, 0, 5, 0));
        // The button row spans columns 0 and 1 at the top of the file panel, above the label and
        // path field.
        constraints.gridy = 0; constraints.gridx = 0; constraints.gridwidth = 2; constraints.weightx = 0;
        filePanel.add(leftfilePanel, constraints);

        // Only the path field gets `weightx` 1, so extra horizontal space goes to the field and
        // not to the label.
        constraints.gridy = 1; constraints.gridx = 0; constraints.gridwidth = 1; constraints.weightx = 0;
        filePanel.add(fileLabel, constraints);
        constraints.gridx = 1; constraints.gridwidth = 2; constraints.weightx = 1;
        filePanel.add(filePathField, constraints);
        
        // Layout the description panel
        constraints.gridy = 0; constraints.gridx = 0; constraints.gridwidth = 1; constraints.weightx = 0;
        descriptionPanel.add(descriptionLabel, constraints);
        constraints.gridx = 1; constraints.gridwidth = 2; constraints.weightx = 1; 
        descriptionPanel.add(descriptionField, constraints);
        constraints.gridx = 3; constraints.gridwidth = 1; constraints.weightx = 0;
        descriptionPanel.add(spacerLabel, constraints);

        // Layout the assignment panel
        constraints.gridy = 0; constraints.gridx = 0; constraints.gridwidth = 1; constraints.weightx = 0; 
        // From here on the anchor is northwest, so the label stays at the top when the help label
        // makes the row taller.
        constraints.anchor = GridBagConstraints.NORTHWEST;
        assignPanel.add(assignLabel, constraints);
        constraints.gridwidth = 1; constraints.gridx = 1; constraints.weightx = 1;
        assignPanel.add(groupCombo, constraints);
        constraints.gridwidth = 1; constraints.gridy = 1; constraints.gridx = 1; constraints.weightx = 1;
        assignPanel.add(typeCombo, constraints);
        // The help label sits in column 2 and spans the two combo rows' remaining width, anchored
        // at the top right.
        constraints.gridx = 2; constraints.anchor = GridBagConstraints.NORTHEAST; constraints.gridwidth = GridBagConstraints.REMAINDER; constraints.weightx = 0;
        assignPanel.add(assignmentHelpLabel, constraints);

        // Layout The complete dialog
        BasePanel contentPanel = new BasePanel();
        contentPanel.setLayout(new GridBagLayout());
        // `constraints2` uses `REMAINDER` as its grid width, so each panel takes a full row and
        // the three stack vertically in call order.
        contentPanel.add(filePanel, constraints2);
        contentPanel.add(descriptionPanel, constraints2);
        contentPanel.add(assignPanel, constraints2);
        // Each call builds a new content pane and new components, which replace those of any
        // earlier show call on this dialog.
        this.setContentPane(contentPanel);
    }
    
    /**
     * Finds which group's type table contains a given type key. Group tables are named
     * "BeilageTypen" plus the group key. The method returns the group's id, not its key, or -1
     * when no group table holds the type key.
     */
    private int findGroupForKey (int nKey)
    {
        // The group table and each type table are loaded anew on every call; nothing is cached
        // here.
        for (Iterator<CodeEntry> i = CodeTable.load("BeilageGruppen").iterator(); i.hasNext();)
        {
            CodeEntry group = i.next();
            
            // The first group whose table knows the key wins, so a key listed in two groups
            // resolves to the earlier group in iteration order.
            if (CodeTable.load("BeilageTypen"+group.getKey())
                .getFromKey(nKey) != null)
            {
                return group.getId();
            }
        }

        // -1 tells the caller that no group was found.
        return -1;
    }

    /**
     * Uses the currently selected navigation item to preset the group, the type and the
     * description. Nothing changes when there is no selection.
     */
    private void preselectAssignment (InputField descriptionField, KeyComboBox assignmentField, KeyComboBox assignmentGroup) {
        NavigationItem selectedItem = AppContext.getInstance().getSelectedItem();
        if (selectedItem!=null) {
            AssignmentResult result = findSelectedEntry(selectedItem);
            int key 		   = result.getKey();
            // The group must be selected before the type. Selecting the group fires the group
            // listener, which replaces the type combo's model, and that would discard a type
            // chosen earlier.
            if (key 		!= -1) assignmentGroup.selectKey(findGroupForKey(key));
            if (key 		!= -1) assignmentField.selectKey(key);
            // A file name found by `findFileName` becomes the default description; the user can
            // still overwrite it.
            String fileName = result.getFileName();
            if (fileName 	!= null) descriptionField.setText(fileName);
        }
    }

    /**
     * Decides the attachment type to preselect. It checks the selected element itself first, then
     * its ancestors from nearest to farthest, then the current application's preset, then the root
     * of the application's document instance. The first value other than -1 wins, and -1 means
     * none.
     */
    private AssignmentResult findSelectedEntry (NavigationItem selectedItem)
    {
        if (selectedItem!=null) {
            // check the selected item for an assignment type
            NumberElement valueToLookFor = selectedItem.getElement();
            // An item without an element skips the element and ancestor checks and falls straight
            // through to the application-level sources.
            if (valueToLookFor!=null) {
                if (valueToLookFor.getAttachmentType()!=-1)
                    return new AssignmentResult (valueToLookFor.getAttachmentType(), findFileName(valueToLookFor));
                // check for an ancestor having an assignment type
                DataElement element = valueToLookFor;
                // The walk returns on the nearest ancestor with a type. The file name is still
                // looked up from the originally selected element, not from that ancestor.
                while (element.getParent()!=null) {
                    element = element.getParent();
                    if (element.getAttachmentType()!=-1) {
                        return new AssignmentResult (element.getAttachmentType(), findFileName(valueToLookFor));
                    }
                }
            }
            // check the current application for a preset assignment type
            Application application = AppContext.getInstance().getCurrentApplication();
            // An application preset is used only after the selected element and all of its
            // ancestors lack a type.
            if (application!=null && application.getPresetAttachmentType()!=-1) {
                return new AssignmentResult(application.getPresetAttachmentType(), findFileName(valueToLookFor));
            }
            // Without a current application there is neither a preset nor a document instance, so
            // no type is chosen. A file name may still be found from the element.
            if (application==null) return new AssignmentResult(-1, findFileName(valueToLookFor));
            DocumentInstance sugg = application.getDocumentInstance();
            if (sugg!=null && sugg.getRoot().getAttachmentType()!=-1)
                return new AssignmentResult (sugg.getRoot().getAttachmentType(), findFileName(valueToLookFor));
            // None of the sources gives a type, but a file name may still be returned.
            return new AssignmentResult(-1, findFileName(valueToLookFor));
        }
        // No selection gives neither a type nor a file name.
        return new AssignmentResult(-1, null);
    }

    // The file name is read from the selected element or one of its ancestors, using the field name
    // given by the selected element or an ancestor, else by the current application,
    // else by the root of the application's document instance.
    private String findFileName (NumberElement selectedItem) 
    {
        // A null element yields null, even when the application defines a file name field.
        if (selectedItem!=null) 
        {
            DataElement element = (DataElement)selectedItem;
            // The outer walk looks for the nearest element, starting at the selected one, that
            // names a file name field.
            while (element !=	null) 
            {
                // The named field is searched from the selected element upward. If no element
                // holds it, the outer loop continues with the next ancestor that names a field,
                // which may be a different one.
                if (element.getFileNameField()!=null) 
                {
                    String name = element.getFileNameField();
                    DataElement ancestor = (DataElement)selectedItem;
                    // The inner walk runs only while the current element has a parent, so the
                    // topmost element's own fields are not checked.
                    while (ancestor.getParent()!=null) 
                    {
                        if (ancestor.getField(name)!=null) 
                        {
                            return ancestor.getField(name).getString();
                        }
                        ancestor = ancestor.getParent();
                    }
                }
                // When the outer walk reaches the top, `element` is null and the loop ends; the
                // method then falls back to the application settings.
                element = element.getParent();
            }
            // The application's preset field name is used only after no element on the path gave a
            // value.
            Application application = AppContext.getInstance().getCurrentApplication();
            if (application!=null && application.getPresetFileNameField()!=null) 
            {
                String name = application.getPresetFileNameField();
                element = (DataElement)selectedItem;
                while (element.getParent()!=null) 
                {
                    if (element.getField(name)!=null) 
                    {
                        return element.getField(name).getString();
                    }
                    element = element.getParent();
                }
            }
            // The document instance root is the last source. A null application skips it, because
            // the ternary yields null.
            DocumentInstance sugg = application!=null ? application.getDocumentInstance() : null;
            if (sugg!=null && sugg.getRoot().getFileNameField()!=null) 
            {
                String name = sugg.getRoot().getFileNameField();
                element = (DataElement)selectedItem;
                while (element.getParent()!=null) 
                {
                    if (element.getField(name)!=null) 
                    {
                        return element.getField(name).getString();
                    }
                    element = element.getParent();
                }
            }
        }
        // Null means no source provided a file name, and `preselectAssignment` then leaves the
        // description empty.
        return null;
    }

    /**
     * Returns the widest preferred width among the components, or 0 for an empty array.
     */
    private int maxPreferredWidth (JComponent[] components)
    {
        int max = 0;
        for (int i=0; i<components.length; i++)
        {
            max = Math.max(max, components[i].getPreferredSize().width);
        }
        return max;
    }

    /**
     * Sets every component to the given width and keeps each one's own preferred height.
     */
    private void setPreferredWidth (JComponent[] components, int width)
    {
        for (int i=0; i<components.length; i++)
        {
            components[i].setPreferredSize(new Dimension(width, components[i].getPreferredSize().height));
            // The running width never shrinks, so a component whose preferred width comes out
            // larger raises the width given to the components after it.
            width = Math.max(width, components[i].getPreferredSize().width);
        }
    }
    
    /**
     * Takes the larger of each dimension. A 200x16 preferred size grown by 300x12 becomes 300x16.
     */
    private void growPreferredSize (JComponent c, Dimension dim)
    {
        int w = Math.max(dim.width, c.getPreferredSize().width);
        int h = Math.max(dim.height, c.getPreferredSize().height);
        
        c.setPreferredSize (new Dimension (w, h));
    }
    
    /**
     * Builds a help label whose preferred size fits the largest help text. Switching between types
     * then never changes the label's size or shifts the layout.
     */
    private TextLabel createHelpLabel ()
    {
        // Only the size of the table "BeilageTypen" is used here, as the number of help texts to
        // measure.
        CodeTable values = CodeTable.load("BeilageTypen");
        TextLabel label = new TextLabel();
        label.setText(TextResources.getInstance().getText("attachments.addeditdialog.assignmenthelp.0"));
        Dimension maxSize = label.getPreferredSize();
        
        // Help keys 1 to the table size are measured, after text 0 above. For a table with 5
        // entries, texts 0 to 5 are measured.
        for (int i=1; i<=values.getSize(); i++)
        {
            label.setText(TextResources.getInstance().getText("attachments.addeditdialog.assignmenthelp."+i));
            // Clearing the preferred size makes the label report the natural size of the current
            // text. That size is then merged with the running maximum, which is read back for the
            // next text.
            label.setPreferredSize(null);
            growPreferredSize(label, maxSize);
            maxSize = label.getPreferredSize();
        }

        // Top alignment keeps short help texts at the top of the enlarged label instead of
        // centering them vertically.
        label.setVerticalAlignment(SwingConstants.TOP);
        
        // The label ends on text 0, the text for "no type selected", and keeps the maximum
        // preferred size reached in the loop.
        label.setText(TextResources.getInstance().getText("attachments.addeditdialog.assignmenthelp.0"));
        
        return label;
    }

    /**
     * Creates the content of the "edit" version of the dialog.
     */
    private void initEditLayout ()
    {
        // Same structure as `initAddLayout`, but without the file panel. It adds a split button
        // and presets the fields from `row`, so `row` must be set before this runs.
        setTitle ("attachments.addeditdialog.titleedit");

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.insets = new Insets(2, 2, 2, 2);
        constraints.weightx = 1.0;
        constraints.gridwidth = 1;

        // Additional constraints for the top level panels
        GridBagConstraints constraints2 = new GridBagConstraints();
        constraints2.fill = GridBagConstraints.HORIZONTAL;
        constraints2.anchor = GridBagConstraints.WEST;
        constraints2.insets = new Insets(2, 2, 2, 2);
        constraints.weightx = 1.0;
        constraints2.gridwidth = GridBagConstraints.REMAINDER;

        // Construct the panel for entering the description
        BasePanel descriptionPanel = new BasePanel(new GridBagLayout());
        descriptionPanel.setBorder(new TitledPanelBorder("attachments.addeditdialog.subtitledescr"));

        // Components
        descriptionLabel = new TextLabel("attachments.addeditdialog.description");
        descriptionField = new InputField(50);
        descriptionField.setDocument(new LimitedDocument(50));
        spacerLabel = new TextLabel(" ");

        // Construct the panel for assignment
        BasePanel assignPanel = new BasePanel(new GridBagLayout());
        assignPanel.setBorder(new TitledPanelBorder("attachments.addeditdialog.subtitleassign"));

        // Components
        assignLabel = new TextLabel("attachments.addeditdialog.assign");
        groupCombo = new KeyComboBox();
        groupCombo.setPreferredSize(new Dimension (260, groupCombo.getPreferredSize().height));
        CodeTable groups = CodeTable.load("BeilageGruppen");
        CodeComboBoxModel groupCbModel = new CodeComboBoxModel(groups);
        groupCombo.setModel(groupCbModel);
        groupCombo.setMaximumRowCount(4);
        groupCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange()==ItemEvent.SELECTED) {
                    CodeTable types = CodeTable.load("BeilageTypen" + ((CodeEntry) groupCombo.getSelectedItem()).getKey());
                    CodeComboBoxModel typesCbModel = new CodeComboBoxModel(types);
                    typeCombo.setModel(typesCbModel);
                    typeCombo.setMaximumRowCount(9);
                }
                else if (e.getStateChange()==ItemEvent.DESELECTED) {
                    typeCombo.setSelectedItem(null);
                    typeCombo.setModel(new CodeComboBoxModel(null));
                    typeCombo.setMaximumRowCount(9);
                }
            };
        });
        typeCombo = new KeyComboBox();
        // Here the type combo starts with the table "BeilageTypen", without a group suffix.
        // `preselectEditValues` then selects a group, which reloads the types for that group.
        CodeTable values = CodeTable.load("BeilageTypen");
        CodeComboBoxModel valuesCbModel = new CodeComboBoxModel(values);
        typeCombo.setModel(valuesCbModel);
        typeCombo.setMaximumRowCount(9);
        typeCombo.addItemListener (new ItemListener() {
            public void itemStateChanged (ItemEvent e)
            {
                if (e.getStateChange()==ItemEvent.SELECTED)
                {
                    String helpKey = "attachments.addeditdialog.assignmenthelp." + ((CodeEntry)typeCombo.getSelectedItem()).getKey();
                    assignmentHelpLabel.setText (TextResources.getInstance().getText (helpKey));
                }
                else if (e.getStateChange()==ItemEvent.DESELECTED) {
                    assignmentHelpLabel.setText(TextResources.getInstance().getText("attachments.addeditdialog.assignmenthelp.0"));
                }
            }
        } );
        // The help label exists before `preselectEditValues` runs, since selecting a type fires
        // the listener that writes to it.
        assignmentHelpLabel = createHelpLabel();
        

        // Compute length of first column and set preferred size accordingly to have a nicely aligned dialog
        int maxWidth1 = maxPreferredWidth(new JComponent[] { descriptionLabel, assignLabel });
        setPreferredWidth(new JComponent[] { descriptionLabel, assignLabel }, maxWidth1);


        // Layout the description panel
        constraints.gridy = 0; constraints.gridx = 0; constraints.gridwidth = 1; constraints.weightx = 0;
        descriptionPanel.add(descriptionLabel, constraints);
        constraints.gridx = 1; constraints.gridwidth = 2; constraints.weightx = 1; 
        descriptionPanel.add(descriptionField, constraints);
        constraints.gridx = 3; constraints.gridwidth = 1; constraints.weightx = 0;
        descriptionPanel.add(spacerLabel, constraints);

        // Layout the assignment panel
        constraints.gridy = 0; constraints.gridx = 0; constraints.gridwidth = 1; constraints.weightx = 0; 
        constraints.anchor = GridBagConstraints.NORTHWEST;
        assignPanel.add(assignLabel, constraints);
        constraints.gridwidth = 1; constraints.gridx = 1; constraints.weightx = 1;
        assignPanel.add(groupCombo, constraints);
        constraints.gridwidth = 1; constraints.gridy = 1; constraints.gridx = 1; constraints.weightx = 1;
        assignPanel.add(typeCombo, constraints);
        constraints.gridx = 2; constraints.anchor = GridBagConstraints.NORTHEAST; constraints.gridwidth = GridBagConstraints.REMAINDER; constraints.weightx = 0;
        assignPanel.add(assignmentHelpLabel, constraints);

        // Layout The complete dialog
        BasePanel contentPanel = new BasePanel();
        contentPanel.setLayout(new GridBagLayout());
        contentPanel.add(descriptionPanel, constraints2);
        contentPanel.add(assignPanel, constraints2);

        // Preselect the the attachment to edit
        preselectEditValues();

        // Create and add a button to run the splitting action
        splitButton = new ActionButton (new AbstractAction () {
            {
                // The action's name is set in an instance initializer, because an anonymous class
                // cannot declare a constructor.
                putValue(Action.NAME, TextResources.getInstance().getActionText ("attachments.splitter.title") );
            }
            // Passes the edited row, its matching document attachment and the current type and
            // description to `updateAttachment`. The dialog closes only when that call returns
            // true.
            public void actionPerformed(ActionEvent e) {
                Attachment selectedRow 	= null;
                boolean isQrCodeInvolved = false;

                CodeEntry selectedType = (CodeEntry)typeCombo.getSelectedItem();
                // The file name column links the table row to an entry in the document's
                // attachment list.
                String existingFileName = row.getColumn("ZZZ_ColCDateiname").getString();
                
                // Flag rows that originated from a QR code
                if ( row.getColumn("ZZZ_ColBisQrBeilage").getDouble() == 1.0)
                    isQrCodeInvolved = true;

                // Find the attachment entry holding the file of the edited row
                Iterator i = document.getAttachments().iterator();
                // The match ignores case and stops at the first hit. If no attachment matches,
                // `selectedRow` stays null and is passed as null.
                while (i.hasNext())
                {
                    Attachment r = (Attachment)i.next();
                    if (r.getFileName().equalsIgnoreCase(existingFileName))
                    {
                        selectedRow = r;
                        break;
                    }
                }

                // The type's name and id and the unsaved description are taken from the dialog as
                // they are now, so the user's pending changes go into the update.
                boolean reattach = attachmentSaver.updateAttachment (selectedRow, row, selectedType.getName(), selectedType.getId(), descriptionField.getText(), isQrCodeInvolved, AddEditAttachmentDialog.this);
                // Return value 1 is set explicitly before `close`, so the caller of
                // `showDialogForRow` receives 1 on this path.
                if (reattach) {
                    setReturnValue (1);
                    close();
                }
            }
        } );

        // Row 3, column 2 puts the button below the two stacked panels, toward the right. `NONE`
        // fill keeps the button at its natural size.
        constraints.gridy = 3;
        constraints.gridx = 2;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridwidth = 1;
        constraints.fill = GridBagConstraints.NONE;
        constraints.insets = new Insets(5, 5, 10, 5);
        contentPanel.add(splitButton, constraints);

        // `preselectEditValues` has already run before this point, while the panels were filled,
        // so the fields already show the row's values.
        this.setContentPane(contentPanel);
    }
    
    /**
     * In edit mode, preselects the previous values of the dialog 
     */
    private void preselectEditValues ()
    {
        // Fills the edit form from the row. The description comes from the row's own column, while
        // the type key is read from the field "ZZZ_ColNKey" of the row's parent.
        descriptionField.setText(row.getColumn("ZZZ_ColCKurzbezeichnung").getString());

        // The table "BeilageTypenGruppen" maps a type key to its group number, stored as a string
        // value. A value that is not a number throws `NumberFormatException`, and an unknown key
        // gives null from `getFromKey`.
        int nGroup = Integer.parseInt ( CodeTable.load("BeilageTypenGruppen").getFromKey ((int)row.getParent().getField("ZZZ_ColNKey").getDouble()).getValue() );
        // Group numbers start at 1 and combo indexes at 0. Group 2 selects index 1, and the group
        // listener then loads "BeilageTypen2" into the type combo.
        groupCombo.setSelectedIndex (nGroup - 1);
        // The type entry is looked up in the same per-group table the group listener just loaded,
        // so it can match an item of the new model.
        CodeTable values = CodeTable.load("BeilageTypen"+nGroup);
        // Selecting the type fires the type listener, which shows that type's help text.
        typeCombo.setSelectedItem (values.getFromKey ((int)row.getParent().getField("ZZZ_ColNKey").getDouble()));
    }

    /**
     * Tries to add the selected file and displays an error message if it cannot.
     * @return whether the file was add to the attachment store
     */
    public boolean onOk()
    {
        // Nothing is saved and the dialog stays open unless every check passes; `validateInput`
        // has already shown a warning.
        if (validateInput())
        {
            CodeEntry typeEntry = (CodeEntry)typeCombo.getSelectedItem();
            // Add mode: hands the path to the handler and returns its result. A false result keeps
            // the dialog open.
            if (row==null)
            {
                boolean generatedFromQR = false;
                // The QR flag is set only when a QR file was retrieved and the path field still
                // names exactly that file. `File.equals` compares path names, so /a/x.pdf and
                // /a/y.pdf count as different.
                if ( this.lastFile != null)
                {
                    File filePathField2Compare = new File(filePathField.getText());
                    if ( filePathField2Compare.equals(this.getLastFile()) )
                        generatedFromQR = true;
                }

                // The type's name and id and the description are passed separately, so the handler
                // does not read them from the combo itself.
                return attachmentSaver.addFiles (filePathField.getText(), typeEntry.getName(), typeEntry.getId(), descriptionField.getText(), generatedFromQR, this);
            }
            else
            {
                File file = null;
                // Edit mode: the row's file name column is the only link to the stored attachment
                // file.
                String fileName = row.getColumnString("ZZZ_ColCDateiname");
                // An empty or missing file name ends the edit with an error.
                if (fileName!=null && fileName.length()>0)
                {
                    // This search uses the record from `Start`, not the `document` field. It does
                    // not break on a match, so when several names match the last one wins.
                    Iterator i = Start.getInstance().getRecord().getAttachments().iterator();
                    while (i.hasNext())
                    {
                        Attachment r = (Attachment)i.next();
                        if (r.getFileName().equalsIgnoreCase(fileName))
                        {
                            // A failing read aborts the whole edit: an error is logged and shown,
                            // and false keeps the dialog open.
                            try {
                                file = r.getFile();
                            }catch (ReadException ex) {
                            	log.error ("Could not edit attachment: Exception during file read", ex);
                                MessageDialogs.showError(this, ch.talterio.jfw.info.AppInfo.getApplicationName(), "attachments.addeditdialog.editerror");
                                return false;
                            }
                        }
                    }
                    // A file name was set but no attachment matched, so there is no file to work
                    // with and the edit stops.
                    if (file==null)
                    {
                    	log.error ("Could not edit attachment: Could not obtain file from selected row (filename was set but no match found)");
                        MessageDialogs.showError(this, ch.talterio.jfw.info.AppInfo.getApplicationName(), "attachments.addeditdialog.editerror");
                        return false;
                    }
                    // When `offerEStAInsert` returns true, the file is opened in the document
                    // editor instead of being moved. Otherwise the row is moved to the new
                    // description and type.
                    if (attachmentSaver.offerEStAInsert (typeEntry.getId(), file, this))
                    {
                        final File finalfile = file;
                        // The editor is opened later on the event thread, after `onOk` has
                        // returned. It needs a final copy of the file for the anonymous class.
                        SwingUtilities.invokeLater(
                            new Runnable() {
                    	public void run() {
                        		ch.talterio.editor.EditorRegistry.getInstance().getDocumentEditor().openFile(finalfile, false, row);
                        	}
                        });
                    }
                    else
                    {
                        // The type is read from the combo again here, which is the same entry as
                        // `typeEntry`.
                        attachmentStore.moveAttachment(row, descriptionField.getText(), (CodeEntry)typeCombo.getSelectedItem());
                    }
                    // Both edit branches mark the record dirty before the dialog closes, so the
                    // change counts as unsaved.
                    Start.getInstance().getRecord().getDataModel().setDirty(true);                    
                    // The result of the base class's `onOk` is returned, not a fixed true.
                    return super.onOk();
                }
                else
                {
                	// Reached when the row's file name column is null or empty.
                	log.error ("Could not edit attachment: no filenmae for selevted row");
                    MessageDialogs.showError(this, ch.talterio.jfw.info.AppInfo.getApplicationName(), "attachments.addeditdialog.editerror");
                    return false;
                }
            }
        }

        // Validation failed, so the dialog stays open.
        return false;
    }
    
    /**
     * Checks to make all input is complete and well-formed.
     */
    private boolean validateInput ()
    {
        // Only the first failing check is reported, in this order: path present, file exists and
        // is readable, supported format, description, type. The three file checks apply only in
        // add mode, where `row` is null.
        if ( row == null && (!ch.talterio.jfw.tools.Utils.hasText(filePathField.getText()) ) ) {
            MessageDialogs.showWarning(this, ch.talterio.jfw.info.AppInfo.getApplicationName(), "attachments.addeditdialog.nofile");
            return false;
        }
        else if ( row == null && (!new File (filePathField.getText()).exists() ||
                !new File (filePathField.getText()).canRead()) ) {
            MessageDialogs.showWarning(this, ch.talterio.jfw.info.AppInfo.getApplicationName(), "attachments.addeditdialog.filenotreadable");
            return false;
        }
        else if (row==null && (!AttachmentHandler.isSupportedFile(filePathField.getText()))) {
            MessageDialogs.showWarning(this, ch.talterio.jfw.info.AppInfo.getApplicationName(), "attachments.addeditdialog.fileformat");
            return false;
        }
        else if (!ch.talterio.jfw.tools.Utils.hasText(descriptionField.getText())) {
            MessageDialogs.showWarning(this, ch.talterio.jfw.info.AppInfo.getApplicationName(), "attachments.addeditdialog.nodescr");
            return false;
        }
        else if (typeCombo.getSelectedItem()==null) {
            MessageDialogs.showWarning(this, ch.talterio.jfw.info.AppInfo.getApplicationName(), "attachments.addeditdialog.noassignment");
            return false;
        }
        // Every check passed. Edit mode needs only a description and a selected type.
        return true;
    }


    /**
     * This action shows a file-open dialog allowing the user to select a file to construct a new attachment entry for.
     */
    private class AddFromFileAction extends LocalizedAction
    {
        /**
         * Creates this Action.
         */
        public AddFromFileAction ()
        {
            // The text key and the icon identify the button for adding from the local computer.
            super ("attachments.addeditdialog.addFromLocalComputer", new ImageIcon(ch.talterio.jfw.ImageLoader.getInstance().getImage("folder_out48.png")));
        }

        /**
         * Implemented to show the file dialog when the action is executed.
         * @param evt the event fired by the action
         */
        protected void execute (ActionEvent evt)
        {
            // Opens a single-selection file chooser. It starts in the folder stored under
            // "jastine.pub.attachments.importdir" and shows only files with the listed extensions.
            FileChooser dlg = new FileChooser();
            dlg.setDialogType(FileChooser.OPEN_DIALOG);
            dlg.setCurrentDirectory (new File (Settings.getInstance().getProperty("jastine.pub.attachments.importdir")));
            // This extension list only filters the chooser view. `validateInput` still checks the
            // chosen path with `AttachmentHandler.isSupportedFile`.
            dlg.setFileFilter (new ExtensionFileFilter(new String[] { "pdf", "bmp", "jpg", "jpeg", "png", "tif" }, TextResources.getInstance().getFilterText ("attachments.addeditdialog.filefilterdescr")));
            dlg.setMultiSelectionEnabled(false);
            // A cancelled chooser leaves both the path field and the stored folder unchanged.
            if (dlg.showDialog(AddEditAttachmentDialog.this, null)==FileChooser.APPROVE_OPTION)
            {
                filePathField.setText(dlg.getSelectedFile().getAbsolutePath());                
                // The chosen file's folder is saved back, so the next browse starts where this one
                // ended.
                Settings.getInstance().setProperty("jastine.pub.attachments.importdir", dlg.getSelectedFile().getParentFile().getAbsolutePath());
            }
        }
    }

    /**
     * Read by `onOk` to detect whether the path field still names the file retrieved through QR.
     */
    private File getLastFile () 
    {
        return this.lastFile;
    }

    /**
     * Set only by the QR action after its dialog returns OK with a file.
     */
    private void setLastFile (File attachment) 
    {
        this.lastFile = attachment;
    }

    /**
     * This action retrieves an attachment through the VSTax QR service.
     */
    private class AddFromQrAction extends LocalizedAction
    {

        /**
         * Creates this Action.
         */
        public AddFromQrAction ()
        {
            // The text key and the icon identify the button for retrieval through the QR service.
            super ("attachments.addeditdialog.addFromVSTaxQR", new ImageIcon(ch.talterio.jfw.ImageLoader.getInstance().getImage("vstaxqr.png")));
        }

        /**
         * Connects to the QR service and shows the attachment dialog when the action is executed.
         * @param evt the event fired by the action
         */
        protected void execute (ActionEvent evt)
        {

            // block the button to avoid mulit usage
            ch.talterio.jfw.tools.Utils.setBlocked(vsTaxQrButton, true);
            // A new client is created for every click; its connection is not reused between
            // clicks.
            QrAttachmentClient qrReader = new QrAttachmentClient();
            
            // Connects first and only then opens the QR dialog, which receives the connected
            // client. A failed connect raises one of the caught exceptions, and no dialog is
            // shown.
            try {

                // connect to the server
                qrReader.connect();

                // open attachment dialog
                ch.talterio.jastine.pub.vs.nat.attachments.qrdownload.QrAttachmentDialog dialog = new ch.talterio.jastine.pub.vs.nat.attachments.qrdownload.QrAttachmentDialog(AddEditAttachmentDialog.this, qrReader);

                // The path changes only when the dialog is confirmed and actually delivered a
                // file; otherwise the field keeps its earlier content.
                if ( dialog.showDialog() == BaseDialog.OK )
                {
                    if ( dialog.getAttachmentFile() != null )
                    {                        
                        filePathField.setText(dialog.getAttachmentFile().getAbsolutePath());
                        // Remembering the file lets `onOk` mark the attachment as QR-generated, as
                        // long as the path field still matches it.
                        setLastFile( dialog.getAttachmentFile());
                    }
                }

            } catch ( ServerException e ) {
                // Each exception type shows its own message key. Only the connectivity case is
                // shown as a warning and passes the application name as a message parameter.
                MessageDialogs.showError(AddEditAttachmentDialog.this, ch.talterio.jfw.info.AppInfo.getApplicationName(), "attachments.vstaxqr.error.server");
            } catch ( ConnectivityException e ) {
                MessageDialogs.showWarning(AddEditAttachmentDialog.this, ch.talterio.jfw.info.AppInfo.getApplicationName(),
                        "attachments.vstaxqr.error.connectivity",
                        new String[] { ch.talterio.jfw.info.AppInfo.getApplicationName() } );
            } catch ( ServiceException e ) {
                MessageDialogs.showError(AddEditAttachmentDialog.this, ch.talterio.jfw.info.AppInfo.getApplicationName(), "attachments.vstaxqr.error.unknown");
            }

            // release the button again
            ch.talterio.jfw.tools.Utils.setBlocked(vsTaxQrButton, false);
        }
    }

    /**
     * Pairs the attachment type key found for the selection with a suggested file name. A key of
     * -1 means no type, and the file name may be null.
     */
    private class AssignmentResult
    {
        private int key;
        private String fileName;

        /**
         * Built by `findSelectedEntry` and read only by `preselectAssignment`.
         */
        public AssignmentResult (int key, String filename)
        {
            this.key = key;
            this.fileName = filename;
        }

        public int getKey ()
        {
            return key;
        }

        public String getFileName ()
        {
            return this.fileName;
        }
    }
}
