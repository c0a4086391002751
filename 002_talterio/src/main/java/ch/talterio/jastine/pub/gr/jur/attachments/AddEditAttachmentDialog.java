/*
 * Modal dialog that either adds a new attachment file or edits the description and assignment of
 * an existing attachment row, with `attachment` being null exactly in add mode. showForNewFile and
 * showForEdit each rebuild every widget and the content pane before packing and showing, so the
 * layout methods must run before pack and showDialog. In add mode the description and assignment
 * are pre-filled from the field and form currently selected in AppContext. On OK, onOk validates
 * the input and then either hands the file to the AddAttachmentDialog helper or passes the new
 * values to the listener and marks the current document dirty. In edit mode an extra split button
 * sends the update through the helper and closes the dialog itself.
 */
package ch.talterio.jastine.pub.gr.jur.attachments;

import ch.talterio.jastine.elements.TableRow;
import ch.talterio.jastine.model.BeilageTypen;
import ch.talterio.jastine.element.ContainerElement;
import ch.talterio.jastine.element.FieldElement;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.ui.forms.fields.FieldSelection;
import ch.talterio.jastine.ui.FormSelection;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.attachment.model.Attachment;
import ch.talterio.jastine.persistence.document.AttachmentContext;
import ch.talterio.jastine.pub.gr.jur.Start;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.gui.LocalizedTitledBorder;
import ch.talterio.jfw.gui.ExtensionFileFilter;
import ch.talterio.jfw.widgets.JfwTextField;
import ch.talterio.jfw.action.JfwAction;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.gui.JfwLabel;
import ch.talterio.jfw.gui.JfwPanel;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.ui.JfwFileChooser;
import ch.talterio.jfw.widgets.JfwComboBox;
import ch.talterio.jfw.gui.LimitedLengthDocument;
import ch.talterio.jfw.MessageDialogs;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.util.TextUtil;
import ch.talterio.jfw.data.KeyedItem;
import ch.talterio.jfw.data.KeyedItemComboBoxModel;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Collection;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.SwingConstants;

import org.apache.log4j.Logger;

public class AddEditAttachmentDialog extends JfwDialog {

    static final Logger logger = Logger.getLogger("jastine.pub.gr.jur.attachments.AddAttachmentDialog");

    /**
     * Public byte limits; LARGE_SIZE_LIMIT and MAX_SIZE_LIMIT both evaluate to 1048000 * 10 =
     * 10480000.
     */
    public static final int SMALL_SIZE_LIMIT = 1048000;
    public static final int DEFAULT_ROWS = 10;
    public static final int MEDIUM_SIZE_LIMIT = 1048000;
    public static final int LARGE_SIZE_LIMIT = 1048000 * 10;
    public static final int LARGER_SIZE_LIMIT = 1572000;
    public static final int MAX_SIZE_LIMIT = 1048000 * 10;

    /**
     * Attachment context, shared with the helper and searched by the split button for the
     * attachment whose file name matches the edited row.
     */
    private AttachmentContext project;
    /**
     * Row being edited, or null in add mode; onOk and validateInput branch on this to choose the
     * add path or the edit path.
     */
    private TableRow attachment;
    /**
     * Receives the edited description and assignment through edit() when OK is confirmed in edit
     * mode.
     */
    private AttachmentListener attachmentStore;
    /**
     * Helper built once per dialog from the same context, listener and this dialog; it supplies
     * the attachment types for add mode and performs both the add and the split update.
     */
    private AddAttachmentDialog attachmentWriter;

    private JfwLabel fileLabel;
    private JfwTextField fileField;
    private JfwButton browseButton;

    private JfwLabel descriptionLabel;
    private JfwTextField descriptionField;
    private JfwLabel descriptionHint;

    private JfwLabel assignLabel;
    private JfwComboBox assignmentCombo;
    private JfwLabel assignmentHelpLabel;

    private JfwButton splitButton;

    /**
     * Creates a new add attachment dialog.
     *
     * @param project the current project
     */
    public AddEditAttachmentDialog(Frame owner, AttachmentContext project, AttachmentListener store) {
        super(owner, true);
        this.project = project;
        attachmentStore = store;
        // The helper gets a reference to this dialog, so it exists before any layout is built and
        // is reused by every later show call.
        attachmentWriter = new AddAttachmentDialog(project, store, this);
        setButtons(OK | CANCEL);
    }

    /**
     * Clears `attachment` to enter add mode; a non-null file only pre-fills the path field, and
     * the result is whatever showDialog returns.
     */
    public int showForNewFile(File file) {
        this.attachment = null;
        initAddLayout();
        pack();
        if (file != null) {
            fileField.setText(file.getAbsolutePath());
        }
        return showDialog();
    }

    /**
     * Stores the row first, because initEditLayout reads it through loadEditValues and the split
     * button.
     */
    public int showForEdit(TableRow attachment) {
        this.attachment = attachment;
        initEditLayout();
        pack();
        return showDialog();
    }

    /**
     * Builds three titled groups (file, description, assignment), each with its own GridBagLayout,
     * and stacks them in a new content pane.
     */
    private void initAddLayout() {
        setTitle("attachments.addeditdialog.titleadd");

        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.WEST;
        cons.insets = new Insets(3, 3, 3, 3);
        cons.weightx = 1;
        cons.gridwidth = 1;

        GridBagConstraints groupCons = new GridBagConstraints();
        groupCons.fill = GridBagConstraints.HORIZONTAL;
        groupCons.anchor = GridBagConstraints.WEST;
        groupCons.insets = new Insets(2, 2, 2, 2);
        cons.weightx = 1;
        groupCons.gridwidth = GridBagConstraints.REMAINDER;

        // ----- attachment file group -----

        JfwPanel fileGroup = new JfwPanel(new GridBagLayout());
        fileGroup.setBorder(new LocalizedTitledBorder("attachments.addeditdialog.subtitleadd"));

        fileLabel = new JfwLabel("attachments.addeditdialog.file");
        fileField = new JfwTextField(50);
        browseButton = new JfwButton(new BrowseAction());

        // ----- description group -----

        JfwPanel descrGroup = new JfwPanel(new GridBagLayout());
        descrGroup.setBorder(new LocalizedTitledBorder("attachments.addeditdialog.subtitledescr"));

        descriptionLabel = new JfwLabel("attachments.addeditdialog.description");
        descriptionField = new JfwTextField(50);
        // The document caps the description at 50 characters, matching the field's 50 columns.
        descriptionField.setDocument(new LimitedLengthDocument(50));
        // A single-space label that only reserves the hint column so the description field lines
        // up with the file field above.
        descriptionHint = new JfwLabel(" ");

        // ----- assignment group -----

        JfwPanel assignGroup = new JfwPanel(new GridBagLayout());
        assignGroup.setBorder(new LocalizedTitledBorder("attachments.addeditdialog.subtitleassign"));

        assignLabel = new JfwLabel("attachments.addeditdialog.assign");
        assignmentCombo = new JfwComboBox();

        // In add mode the choices come from the helper, unlike the edit layout, which loads
        // BeilageTypen directly.
        KeyedItemComboBoxModel ascmodel = new KeyedItemComboBoxModel(attachmentWriter.getAttachmentTypes());
        assignmentCombo.setModel(ascmodel);

        // Help text key is the fixed prefix plus the selected item's key, e.g. key 3 reads
        // "attachments.addeditdialog.assignmenthelp.3"; a deselection falls back to the ".0" text.
        // The label is read when the event fires, and it is created below, before
        // restoreLastSettings can select anything.
        assignmentCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    assignmentHelpLabel.setText(Resources.getInstance().getString("attachments.addeditdialog.assignmenthelp." + ((KeyedItem) assignmentCombo.getSelectedItem()).getKey()));
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    assignmentHelpLabel.setText(Resources.getInstance().getString("attachments.addeditdialog.assignmenthelp.0"));
                }
            }
        });
        // The label is sized to the widest help text, so switching the selection does not resize
        // the dialog.
        assignmentHelpLabel = createAssignmentHelp();

        // ----- read last settings and apply if existing -----

        restoreLastSettings(descriptionField, assignmentCombo);

        // ----- equalize width of first column -----

        int maxTextWidth = maxPreferredWidth(new JComponent[]{
            fileLabel, descriptionLabel, assignLabel
        });
        // Each group has its own layout, so the first-column labels get a common preferred width
        // to line up across groups.
        setPreferredWidth(new JComponent[]{
            fileLabel, descriptionLabel, assignLabel
        }, maxTextWidth);

        // Browse button and hint share one width so the file and description fields end at the
        // same horizontal position.
        int maxHintWidth = maxPreferredWidth(new JComponent[]{
            browseButton, descriptionHint
        });
        setPreferredWidth(new JComponent[]{
            browseButton, descriptionHint
        }, maxHintWidth);

        // ----- assemble -----

        cons.gridy = 0;
        // Row layout reused in each group: fixed-width label in column 0, field stretching over
        // columns 1 and 2 through weightx 1, and a fixed-width component in column 3.
        cons.gridx = 0;
        cons.gridwidth = 1;
        cons.weightx = 0;
        fileGroup.add(fileLabel, cons);
        cons.gridx = 1;
        cons.gridwidth = 2;
        cons.weightx = 1;
        fileGroup.add(fileField, cons);
        cons.gridx = 3;
        cons.gridwidth = 1;
        cons.weightx = 0;
        fileGroup.add(browseButton, cons);

        cons.gridy = 0;
        cons.gridx = 0;
        cons.gridwidth = 1;
        cons.weightx = 0;
        descrGroup.add(descriptionLabel, cons);
        cons.gridx = 1;
        cons.gridwidth = 2;
        cons.weightx = 1;
        descrGroup.add(descriptionField, cons);
        cons.gridx = 3;
        cons.gridwidth = 1;
        cons.weightx = 0;
        descrGroup.add(descriptionHint, cons);

        cons.gridy = 0;
        cons.gridx = 0;
        cons.gridwidth = 1;
        cons.weightx = 0;
        // Top anchoring keeps the label level with the combo when the help label is taller than
        // one line.
        cons.anchor = GridBagConstraints.NORTHWEST;
        assignGroup.add(assignLabel, cons);
        cons.gridwidth = 1;
        cons.gridx = 1;
        cons.weightx = 1;
        assignGroup.add(assignmentCombo, cons);
        cons.gridx = 2;
        cons.anchor = GridBagConstraints.NORTHEAST;
        // The help label closes the row and sits at the top right next to the combo.
        cons.gridwidth = GridBagConstraints.REMAINDER;
        cons.weightx = 0;
        assignGroup.add(assignmentHelpLabel, cons);

        // groupCons uses REMAINDER width, so each group ends its row and the three groups stack
        // vertically.
        JfwPanel panel = new JfwPanel();
        panel.setLayout(new GridBagLayout());
        panel.add(fileGroup, groupCons);
        panel.add(descrGroup, groupCons);
        panel.add(assignGroup, groupCons);

        setContentPane(panel);
    }

    /**
     * Applies defaults only when a field is selected; an index of -1 leaves the combo untouched,
     * and that index is used as the combo key. A null description leaves the text field as is.
     */
    private void restoreLastSettings(JfwTextField descr, JfwComboBox assign) {
        FieldSelection lastSel = AppContext.getInstance().getSelectedField();
        if (lastSel != null) {
            // findDefaults is never reached with null here, so its final else branch only serves
            // other callers.
            DefaultAssignment defaults = findDefaults(lastSel);
            int index = defaults.getIndex();
            if (index != -1) {
                assign.selectByKey(index);
            }
            String description = defaults.getText();
            if (description != null) {
                descr.setText(description);
            }
        }
    }

    /**
     * Searches for an assignment index in a fixed order: the field, then its nearest ancestor,
     * then the selected form, then the form element's container; -1 means none was found. The
     * description is always looked up from the field. Example: field index -1, parent index 4
     * gives DefaultAssignment(4, findDescription(field)).
     */
    private DefaultAssignment findDefaults(FieldSelection lastSel) {
        if (lastSel != null) {
            FieldElement field = lastSel.getElement();
            if (field != null) {
                // ----- first check the field -----
                if (field.getIndex() != -1) {
                    // The field's own index wins over every ancestor and over the form.
                    return new DefaultAssignment(field.getIndex(), findDescription(field));
                }
                // ----- then check the parents -----
                ContainerElement parent = field;
                // Climbs one level per pass and returns at the first ancestor whose index is not
                // -1, so the nearest one wins.
                while (parent.getParent() != null) {
                    parent = parent.getParent();
                    if (parent.getIndex() != -1) {
                        return new DefaultAssignment(parent.getIndex(), findDescription(field));
                    }
                }
            }
            // ----- then check the form -----
            FormSelection form = AppContext.getInstance().getSelectedForm();
            // Reached also when the field is null; findDescription then returns null, so only the
            // index is defaulted.
            if (form != null && form.getIndex() != -1) {
                return new DefaultAssignment(form.getIndex(), findDescription(field));
            } else if (form == null) {
                return new DefaultAssignment(-1, findDescription(field));
            } else {
                // ----- then check the form element's container -----
                FormInstance formel = form.getFormElement();
                if (formel != null && formel.getElement().getIndex() != -1) {
                    return new DefaultAssignment(formel.getElement().getIndex(), findDescription(field));
                } else {
                    return new DefaultAssignment(-1, findDescription(field));
                }
            }
        } else {
            return new DefaultAssignment(-1, null);
        }
    }

    /**
     * For each named element from the field up to the root, searches every scope from the field
     * upward for a child with that name and returns its string. Scopes stop at the last element
     * that still has a parent, so the root itself is never searched. The form's name, and then the
     * form element's name, are tried the same way. Returns null when nothing matches.
     */
    private String findDescription(FieldElement field) {
        if (field != null) {
            ContainerElement parent = field;
            // ----- first try the names of the field and its parents -----
            while (parent != null) {
                if (parent.getName() != null) {
                    String parentName = parent.getName();
                    // Each new name restarts the scope search at the field, so the closest
                    // matching child is preferred for that name.
                    ContainerElement scope = field;
                    while (scope.getParent() != null) {
                        if (scope.findChild(parentName) != null) {
                            return scope.findChild(parentName).getString();
                        }
                        scope = scope.getParent();
                    }
                }
                parent = parent.getParent();
            }
            // ----- then try the form -----
            FormSelection form = AppContext.getInstance().getSelectedForm();
            if (form != null && form.getName() != null) {
                String parentName = form.getName();
                parent = field;
                while (parent.getParent() != null) {
                    if (parent.findChild(parentName) != null) {
                        return parent.findChild(parentName).getString();
                    }
                    parent = parent.getParent();
                }
            }
            // ----- finally try the form element's container -----
            FormInstance formel = form != null ? form.getFormElement() : null;
            if (formel != null && formel.getElement().getName() != null) {
                String parentName = formel.getElement().getName();
                parent = field;
                while (parent.getParent() != null) {
                    if (parent.findChild(parentName) != null) {
                        return parent.findChild(parentName).getString();
                    }
                    parent = parent.getParent();
                }
            }
        }
        return null;
    }

    /**
     * Immutable result of findDefaults: index -1 means no default assignment, and a null text
     * means no default description.
     */
    private class DefaultAssignment {

        private int index;
        private String text;

        public DefaultAssignment(int index, String text) {
            this.index = index;
            this.text = text;
        }

        public int getIndex() {
            return index;
        }

        public String getText() {
            return text;
        }
    }

    /**
     * Single-file chooser that writes the chosen absolute path into the file field.
     */
    private class BrowseAction extends JfwAction {

        public BrowseAction() {
            super("attachments.addeditdialog.search");
        }

        protected void performAction(ActionEvent e) {
            JfwFileChooser fc = new JfwFileChooser();
            fc.setDialogType(JfwFileChooser.OPEN_DIALOG);
            // Starts in the directory stored under this setting key; after a file is chosen, the
            // key is updated to that file's parent, so the next browse opens there.
            fc.setCurrentDirectory(new File(Settings.getInstance().getProperty("jastine.pub.attachments.importdir")));
            // The extension filter only guides the chooser; validateInput checks the format again
            // with isSupportedFile, because the path can also be typed by hand.
            fc.setFileFilter(new ExtensionFileFilter(new String[]{
                "pdf", "bmp", "jpg", "jpeg", "png", "tif"
            },
                    Resources.getInstance().getText("attachments.addeditdialog.filefilterdescr")));
            fc.setMultiSelectionEnabled(false);

            int ret = fc.showDialog(AddEditAttachmentDialog.this, null);
            if (ret == JfwFileChooser.APPROVE_OPTION) {
                fileField.setText(fc.getSelectedFile().getAbsolutePath());
                Settings.getInstance().setProperty("jastine.pub.attachments.importdir", fc.getSelectedFile().getParentFile().getAbsolutePath());
            }
        }
    }

    /**
     * Return maximum preferred width in an array of components
     */
    private int maxPreferredWidth(JComponent[] comps) {
        // Returns 0 for an empty array.
        int max = 0;
        for (int i = 0; i < comps.length; i++) {
            max = Math.max(max, comps[i].getPreferredSize().width);
        }
        return max;
    }

    /**
     * Set preferred width of all component to given value, but increase it on
     * single components to match their required size
     */
    private void setPreferredWidth(JComponent[] comps, int width) {
        // Replaces only the width and keeps each component's own preferred height.
        for (int i = 0; i < comps.length; i++) {
            comps[i].setPreferredSize(new Dimension(width, comps[i].getPreferredSize().height));
            width = Math.max(width, comps[i].getPreferredSize().width);
        }
    }

    /**
     * Enlarges a components preferred size to at least contain the given
     * dimension
     */
    private void enlargeToFit(JComponent comp, Dimension dim) {
        // Takes the larger value for each axis separately; e.g. dim 200x16 and preferred 150x32
        // give 200x32.
        int w = Math.max(dim.width, comp.getPreferredSize().width);
        int h = Math.max(dim.height, comp.getPreferredSize().height);
        comp.setPreferredSize(new Dimension(w, h));
    }

    /**
     * Creates a label for assignment help text, sized to fit the largest of
     * all help texts.
     */
    private JfwLabel createAssignmentHelp() {
        // ----- get max. length -----
        BeilageTypen beiltypen = BeilageTypen.load();
        // Measures the ".0" text first, then for each key from 1 to the number of attachment types
        // sets that text and grows the label to the running maximum. The label keeps the final
        // fixed preferred size, so setting the ".0" text again at the end does not shrink it.
        JfwLabel assignmentHelpLabel = new JfwLabel();
        assignmentHelpLabel.setText(Resources.getInstance().getString("attachments.addeditdialog.assignmenthelp.0"));
        Dimension maxDim = assignmentHelpLabel.getPreferredSize();
        for (int i = 1; i <= beiltypen.getSize(); i++) {
            assignmentHelpLabel.setText(Resources.getInstance().getString("attachments.addeditdialog.assignmenthelp." + i));
            // Clearing the fixed size lets getPreferredSize reflect the new text; otherwise it
            // would keep returning the previously set size.
            assignmentHelpLabel.setPreferredSize(null);
            enlargeToFit(assignmentHelpLabel, maxDim);
            maxDim = assignmentHelpLabel.getPreferredSize();
        }
        assignmentHelpLabel.setVerticalAlignment(SwingConstants.TOP);
        assignmentHelpLabel.setText(Resources.getInstance().getString("attachments.addeditdialog.assignmenthelp.0"));
        return assignmentHelpLabel;
    }

    /**
     * Builds only the description and assignment groups, loads the edited row's values, and adds a
     * split button below the groups.
     */
    private void initEditLayout() {
        setTitle("attachments.addeditdialog.titleedit");

        GridBagConstraints cons = new GridBagConstraints();
        cons.fill = GridBagConstraints.HORIZONTAL;
        cons.anchor = GridBagConstraints.WEST;
        cons.insets = new Insets(2, 2, 2, 2);
        cons.weightx = 1;
        cons.gridwidth = 1;

        GridBagConstraints groupCons = new GridBagConstraints();
        groupCons.fill = GridBagConstraints.HORIZONTAL;
        groupCons.anchor = GridBagConstraints.WEST;
        groupCons.insets = new Insets(2, 2, 2, 2);
        cons.weightx = 1;
        groupCons.gridwidth = GridBagConstraints.REMAINDER;

        // ----- description group -----

        JfwPanel descrGroup = new JfwPanel(new GridBagLayout());
        descrGroup.setBorder(new LocalizedTitledBorder("attachments.addeditdialog.subtitledescr"));

        descriptionLabel = new JfwLabel("attachments.addeditdialog.description");
        descriptionField = new JfwTextField(50);
        descriptionField.setDocument(new LimitedLengthDocument(50));
        descriptionHint = new JfwLabel(" ");

        // ----- assignment group -----

        JfwPanel assignGroup = new JfwPanel(new GridBagLayout());
        assignGroup.setBorder(new LocalizedTitledBorder("attachments.addeditdialog.subtitleassign"));

        assignLabel = new JfwLabel("attachments.addeditdialog.assign");
        assignmentCombo = new JfwComboBox();

        BeilageTypen beiltypen = BeilageTypen.load();
        // Choices come straight from BeilageTypen here, the same source loadEditValues uses to
        // pick the selected item.
        KeyedItemComboBoxModel ascmodel = new KeyedItemComboBoxModel(beiltypen);
        assignmentCombo.setModel(ascmodel);

        assignmentCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    assignmentHelpLabel.setText(Resources.getInstance().getString("attachments.addeditdialog.assignmenthelp." + ((KeyedItem) assignmentCombo.getSelectedItem()).getKey()));
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    assignmentHelpLabel.setText(Resources.getInstance().getString("attachments.addeditdialog.assignmenthelp.0"));
                }
            }
        });
        // Created before loadEditValues sets the selection, so the listener has a label to update.
        assignmentHelpLabel = createAssignmentHelp();

        // ----- equalize width of first column -----

        int maxTextWidth = maxPreferredWidth(new JComponent[]{
            descriptionLabel, assignLabel
        });
        // With no file group, only two labels are equalized.
        setPreferredWidth(new JComponent[]{
            descriptionLabel, assignLabel
        }, maxTextWidth);

        // ----- assemble -----

        cons.gridy = 0;
        cons.gridx = 0;
        cons.gridwidth = 1;
        cons.weightx = 0;
        descrGroup.add(descriptionLabel, cons);
        cons.gridx = 1;
        cons.gridwidth = 2;
        cons.weightx = 1;
        descrGroup.add(descriptionField, cons);
        cons.gridx = 3;
        cons.gridwidth = 1;
        cons.weightx = 0;
        descrGroup.add(descriptionHint, cons);

        cons.gridy = 0;
        cons.gridx = 0;
        cons.gridwidth = 1;
        cons.weightx = 0;
        cons.anchor = GridBagConstraints.NORTHWEST;
        assignGroup.add(assignLabel, cons);
        cons.gridwidth = 1;
        cons.gridx = 1;
        cons.weightx = 1;
        assignGroup.add(assignmentCombo, cons);
        cons.gridx = 2;
        cons.anchor = GridBagConstraints.NORTHEAST;
        cons.gridwidth = GridBagConstraints.REMAINDER;
        cons.weightx = 0;
        assignGroup.add(assignmentHelpLabel, cons);

        JfwPanel panel = new JfwPanel();
        panel.setLayout(new GridBagLayout());
        panel.add(descrGroup, groupCons);
        panel.add(assignGroup, groupCons);

        // ----- load values of the edited attachment -----

        loadEditValues();

        // Finds the project attachment whose file name equals the row's "ZZZ_ColCDateiname" cell,
        // ignoring case and taking the first match; pdf stays null if none matches. It then asks
        // the helper to update with the current combo selection and description.
        splitButton = new JfwButton(new AbstractAction() {

            {
                putValue(NAME, Resources.getInstance().getLabel("attachments.splitter.title"));
            }

            @Override
            public void actionPerformed(ActionEvent ae) {
                KeyedItem assignment = (KeyedItem) assignmentCombo.getSelectedItem();
                String fileName = attachment.getCell("ZZZ_ColCDateiname").getString();
                Attachment pdf = null;
                // getAttachments is cast unchecked to a collection of Attachment.
                for (Attachment a : (Collection<Attachment>) project.getAttachments()) {
                    if (a.getFileName().equalsIgnoreCase(fileName)) {
                        pdf = a;
                        break;
                    }
                }
                // Only a successful update closes the dialog. Return value OK is set directly and
                // onOk is not involved, so validateInput does not run on this path.
                if (attachmentWriter.updateAttachment(pdf, attachment,
                        assignment.getValue(), assignment.getKey(),
                        descriptionField.getText(), AddEditAttachmentDialog.this)) {
                    setReturnValue(OK);
                    close();
                }
            }
        });
        // Placed on a row below the two groups, without fill and with larger outer insets, so the
        // button keeps its natural size.
        cons.gridy = 3;
        cons.gridx = 2;
        cons.anchor = GridBagConstraints.WEST;
        cons.gridwidth = 1;
        cons.fill = GridBagConstraints.NONE;
        cons.insets = new Insets(5, 5, 10, 5);
        panel.add(splitButton, cons);

        setContentPane(panel);
    }

    /**
     * Description comes from the row's "ZZZ_ColCKurzbezeichnung" cell. The assignment key is the
     * long "ZZZ_ColNKey" value of the row's grandparent, cast to int and mapped back to a type
     * item with getFromKey.
     */
    private void loadEditValues() {
        descriptionField.setText(attachment.getCell("ZZZ_ColCKurzbezeichnung").getString());
        BeilageTypen beiltypen = BeilageTypen.load();
        assignmentCombo.setSelectedItem(beiltypen.getFromKey((int) attachment.getParent().getParent().getElement("ZZZ_ColNKey").getLongValue()));
    }

    /**
     * Validates the input and either adds the new attachment or updates the
     * edited one.
     */
    @Override
    public boolean onOk() {
        // Invalid input returns false without touching the attachment, which lets the user correct
        // it.
        if (validateInput()) {
            if (attachment == null) {
                KeyedItem selectedType = (KeyedItem) assignmentCombo.getSelectedItem();
                // Add mode returns the helper's result from addAttachments, passing the selected
                // type's value and key along with the path and description.
                return attachmentWriter.addAttachments(fileField.getText(),
                        selectedType.getValue(),
                        selectedType.getKey(),
                        descriptionField.getText(), this);
            } else {
                // ----- edit old one -----
                attachmentStore.edit(attachment, descriptionField.getText(), (KeyedItem) assignmentCombo.getSelectedItem());
                // The edit goes through the listener, so the current document is flagged dirty
                // here before normal OK handling.
                Start.getInstance().getCurrentDocument().getModel().setDirty(true);
                return super.onOk();
            }
        }
        return false;
    }

    /**
     * Checks run in order, and the first failure shows its error over the main frame and returns
     * false. The three file checks (non-empty, exists and readable, supported format) apply only
     * in add mode; a non-empty description and a selected assignment are required in both modes.
     */
    private boolean validateInput() {
        // ---- check the file first -----
        if (attachment == null && !TextUtil.hasText(fileField.getText())) {
            MessageDialogs.showError(this, JfwApplication.thisApp.getMainFrame(), "attachments.addeditdialog.nofile");
            return false;
        }
        if (attachment == null && (!new File(fileField.getText()).exists() || !new File(fileField.getText()).canRead())) {
            MessageDialogs.showError(this, JfwApplication.thisApp.getMainFrame(), "attachments.addeditdialog.filenotreadable");
            return false;
        }
        if (attachment == null && !AddAttachmentDialog.isSupportedFile(fileField.getText())) {
            MessageDialogs.showError(this, JfwApplication.thisApp.getMainFrame(), "attachments.addeditdialog.fileformat");
            return false;
        }
        if (!TextUtil.hasText(descriptionField.getText())) {
            MessageDialogs.showError(this, JfwApplication.thisApp.getMainFrame(), "attachments.addeditdialog.nodescr");
            return false;
        }
        if (assignmentCombo.getSelectedItem() == null) {
            MessageDialogs.showError(this, JfwApplication.thisApp.getMainFrame(), "attachments.addeditdialog.noassignment");
            return false;
        }
        return true;
    }
}
