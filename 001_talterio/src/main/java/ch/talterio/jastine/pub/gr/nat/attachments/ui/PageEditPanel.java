/*
 * Shows the selected page of a PageListModel next to editors for its description, its assignment
 * type and a delete mark, and keeps the two sides in step. updateFromModel copies the selected
 * page into the widgets. The listeners installed by addListeners call writeToModel on each edit
 * and then updateEnabledState. The flags updating and saving stop the round trip from looping:
 * widget events fired while the page is being loaded are not written back, and an updateFromModel
 * call that arrives during writeToModel returns at once.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.ui;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.nat.attachments.model.AttachmentPage;
import ch.talterio.jastine.pub.gr.nat.attachments.model.PageListModel;
import ch.talterio.jastine.pub.gr.nat.attachments.model.PageStatus;
import ch.talterio.jastine.model.AttachmentTypes;
import ch.talterio.jfw.Texts;
import ch.talterio.jfw.model.AttachmentType;
import ch.talterio.jfw.codes.CodeComboBoxModel;
import ch.talterio.jfw.swing.BasePanel;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.swing.ComboBox;
import ch.talterio.jfw.ui.TextLabel;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

public class PageEditPanel
        extends BasePanel {

    private PageListModel model;
    /**
     * True while updateFromModel fills the widgets; writeToModel checks it so the item and
     * document events fired by setModel and setSelectedItem are not stored as user edits.
     */
    private boolean updating = false;
    /**
     * True while writeToModel runs; updateFromModel returns immediately while it is set.
     */
    private boolean saving = false;
    private AttachmentTypes assignmentTypes;

    private TextLabel pageLabel;
    private ComboBox descriptionBox;
    private ComboBox assignmentBox;

    private TextLabel helpLabel;
    private CheckBox deleteCheckBox;

    private PdfPreviewPanel previewPanel;
    private BasePanel footer;
    /**
     * The page last loaded. The preview is re-rendered and the title reset only when the model's
     * selection differs from it, not on every refresh.
     */
    private AttachmentPage pageData;


    /**
     * initLayout must run first because addListeners and updateFromModel use the widgets it
     * creates. Listeners are attached before the first load; the updating flag keeps that load
     * from being written back.
     */
    public PageEditPanel(PageListModel model, BasePanel footer) {
        this.model = model;
        this.footer = footer;

        assignmentTypes = AppContext.getInstance().getCodeTables()
                .getCodeList("BeilageTypen");

        initLayout();
        addListeners();

        updateFromModel();

    }

    public synchronized void updateFromModel() {
        if (saving) {
            return;
        }

        updating = true;
        // On the first call pageData is null, so the preview always renders the initial page here.
        if ((pageData == null) || (! pageData.equals(model.getSelectedPage()))) {
            pageData = model.getSelectedPage();
            previewPanel.showPage(model.getSelectedIndex());
            pageLabel.setParameter(pageData.getDisplayName());
        }


        // The description list is rebuilt from model.getKeys() on each refresh, and the page's
        // stored description is selected again afterwards.
        descriptionBox.setModel(new DefaultComboBoxModel<Object>(
            model.getKeys().toArray()));
        descriptionBox.setSelectedItem(pageData.getDescription());

        // getFromKey maps the page's numeric type id to its code-table entry for the combo box.
        assignmentBox.setSelectedItem(assignmentTypes.getFromKey(pageData.getTypeId()));

        // Only the FOR_DELETION status checks the box; every other status clears it.
        deleteCheckBox.setSelected(pageData.getStatus() == PageStatus.FOR_DELETION);
        this.repaint();
        updating = false;
    }

    private void initLayout() {
        setLayout(new GridBagLayout());

        setOpaque(true);

        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1f;
        constraints.weighty = 1f;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 3;
        constraints.gridheight = 2;

        // These overrides replace fill and anchor set above. The preview therefore keeps its
        // preferred size in columns 0 to 2 of rows 0 and 1.
        constraints.fill = GridBagConstraints.NONE;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weightx = 1f;

        previewPanel = new PdfPreviewPanel(
            model.getDocument(), model.getSelectedIndex(), model.getUrl());
        add(previewPanel, constraints);

        // The details column starts at column 3, spans two columns and one row, and stretches
        // vertically only.
        constraints.gridx = 3;
        constraints.gridy = 0;
        constraints.gridwidth = 2;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.VERTICAL;

        BasePanel details = new BasePanel();
        details.setLayout(new GridBagLayout());
        details.setOpaque(true);
        details.setBorder(
            BorderFactory.createEmptyBorder(15, 15, 5, 15));

        // Inner grid: page title and delete box share row 0, then description label and box in
        // rows 3 and 4, assignment label and box in rows 5 and 6, and help text in row 7.
        GridBagConstraints constraints1 = new GridBagConstraints();
        constraints1.anchor = GridBagConstraints.WEST;
        constraints1.fill = GridBagConstraints.HORIZONTAL;
        constraints1.weightx = 1f;

        constraints1.gridx = 0;
        constraints1.gridy = 0;
        constraints1.gridheight = 2;
        constraints1.insets = new Insets(5, 5, 10, 5);

        pageLabel = new TextLabel("attachments.splitter.page");
        pageLabel.setParameter(model.getSelectedPage().getDisplayName());
        pageLabel.setFont(pageLabel.getFont().deriveFont(20F));
        details.add(pageLabel, constraints1);

        constraints1.gridx = 1;
        constraints1.gridy = 0;
        constraints1.gridheight = 2;
        constraints1.anchor = GridBagConstraints.EAST;

        deleteCheckBox = new CheckBox("attachments.splitter.deletePage");

        details.add(deleteCheckBox, constraints1);

        constraints1.gridx = 0;
        constraints1.gridy = 3;
        constraints1.gridheight = 1;
        // gridwidth 2 stays in effect for every later row, so all following widgets span both
        // columns.
        constraints1.gridwidth = 2;
        constraints1.insets = new Insets(5, 5, 5, 5);
        constraints1.anchor = GridBagConstraints.WEST;
        details.add(new TextLabel("attachments.splitter.shortdescription"), constraints1);

        constraints1.gridx = 0;
        constraints1.gridy = 4;
        constraints1.gridheight = 1;
        constraints1.insets = new Insets(5, 5, 5, 5);

        descriptionBox = new ComboBox(model.getKeys());
        descriptionBox.setRestricted(false);
        descriptionBox.setEmptyText(null);

        details.add(descriptionBox, constraints1);

        constraints1.gridx = 0;
        constraints1.gridy = 5;
        constraints1.gridheight = 1;
        constraints1.insets = new Insets(5, 5, 5, 5);

        details.add(new TextLabel("attachments.splitter.assignment"), constraints1);

        constraints1.gridx = 0;
        constraints1.gridy = 6;
        constraints1.gridheight = 1;
        constraints1.insets = new Insets(5, 5, 5, 5);

        assignmentBox = new ComboBox();

        // This local variable shadows the PageListModel field for the rest of initLayout; it holds
        // the assignment code list.
        CodeComboBoxModel model = new CodeComboBoxModel(assignmentTypes);

        assignmentBox.setModel(model);

        details.add(assignmentBox, constraints1);

        helpLabel = createHelpLabel();
        constraints1.gridx = 0;
        constraints1.gridy = 7;
        constraints1.anchor = GridBagConstraints.NORTHWEST;
        constraints1.gridheight = 1;
        // Giving the help label all the vertical weight pushes the rows above it to the top.
        constraints1.weighty = 1;

        details.add(helpLabel, constraints1);

        add(details, constraints);

        // The footer goes in row 2 under the preview and spans its three columns. gridheight is
        // still 1 from the details setup.
        constraints.gridx = 0;
        constraints.gridy = 2;
        constraints.gridwidth = 3;
        constraints.weighty = 1;
        constraints.anchor = GridBagConstraints.CENTER;
        constraints.fill = GridBagConstraints.BOTH;

        add(footer, constraints);

    }

    private void addListeners() {
        assignmentBox.addItemListener(new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {

                // Swing fires DESELECTED for the old item before SELECTED for the new one, so the
                // text ends on the new item's help. For example, code "3" reads key
                // "attachments.addeditdialog.assignmenthelp.3".
                if (e.getStateChange() == ItemEvent.SELECTED) {
                    helpLabel.setText(Texts.getInstance().getText(
                        "attachments.addeditdialog.assignmenthelp."
                            + ((AttachmentType) assignmentBox
                            .getSelectedItem()).getCode()));
                } else if (e.getStateChange() == ItemEvent.DESELECTED) {
                    helpLabel.setText(Texts.getInstance().getText("attachments.addeditdialog.assignmenthelp.0"));
                }
            }

        });

        ((com.A.A.A_2) descriptionBox
            .getEditor().getEditorComponent()).getDocument().addDocumentListener(
            new DocumentListener() {
                @Override
                public void removeUpdate(DocumentEvent e) {
                    handleChange(e);
                }

                @Override
                public void insertUpdate(DocumentEvent e) {
                    handleChange(e);
                }

                @Override
                public void changedUpdate(DocumentEvent e) {
                    handleChange(e);
                }

                // Reads the whole editor text on every edit. If it exactly matches a known key
                // that has a code, the assignment box jumps to that type; for example, a key
                // mapped to 4 selects the type with code 4.
                private void handleChange(DocumentEvent e) {

                    String compareKey;
                    try {
                        compareKey =
                            e.getDocument().getText(0, e.getDocument().getLength());
                        if (model.getKeys().contains(compareKey)) {

                            HashMap<String, Integer> keyCodes = model.getKeyCodes();
                            if (keyCodes.containsKey(compareKey)) {
                                assignmentBox.selectByCode(
                                    keyCodes.get(compareKey));
                            }

                        }
                    }
                    catch (BadLocationException e1) {
                        // swallow
                    }
                    // Runs whether or not the text matched a key, so partially typed descriptions
                    // are stored as well.
                    writeToModel();
                    updateEnabledState();
                }
            }
            );

        // Fires for both deselection and selection, so one change can write the page twice; the
        // last write sees the final state. During updateFromModel, writeToModel returns early, but
        // updateEnabledState still runs.
        ItemListener listener = new ItemListener() {

            @Override
            public void itemStateChanged(ItemEvent e) {
                writeToModel();
                updateEnabledState();
            }
        };

        descriptionBox.addItemListener(listener);
        assignmentBox.addItemListener(listener);
        deleteCheckBox.addItemListener(listener);
    }


    /**
     * The null checks make this a no-op for widgets not yet created. The delete box itself stays
     * enabled so the mark can be undone.
     */
    private synchronized void updateEnabledState() {

        boolean enabled = true;

        // A page marked for deletion disables the description and assignment boxes
        if (deleteCheckBox != null) {
            if (deleteCheckBox.isSelected()) {
                enabled = false;
            }
        }

        if (assignmentBox != null) {
            assignmentBox.setEnabled(enabled);
        }
        if (descriptionBox != null) {
            descriptionBox.setEnabled(enabled);
        }

    }



    /**
     * Writes into the model's current selection rather than pageData.
     */
    private synchronized void writeToModel() {
        if (updating) {
            return;
        }

        saving = true;

        AttachmentPage page = model.getSelectedPage();
        page.setDescription(descriptionBox.getEditorText());
        AttachmentType value = (AttachmentType) assignmentBox.getSelectedItem();
        // The code is parsed as an int and must be numeric; when nothing is selected the page gets
        // type id 0.
        page.setTypeId((value != null) ? Integer.parseInt(value.getCode()) : 0);

        // The status is derived from the widgets: FOR_DELETION when marked, otherwise COMPLETE if
        // isValid holds, else INCOMPLETE.
        if (deleteCheckBox.isSelected()) {
            page.setStatus(PageStatus.FOR_DELETION);
        } else {

            page.setStatus(PageStatus.INCOMPLETE);
            if (page.isValid()) {
                page.setStatus(PageStatus.COMPLETE);
            } else {
                page.setStatus(PageStatus.INCOMPLETE);
            }

        }
        // Runs while saving is still true, so any updateFromModel reached from here does not
        // reload the widgets.
        model.pageUpdated(page);

        saving = false;
    }

    /**
     * Fixes the label's preferred size to the largest of the help texts 0 through n, where n is
     * the code list size. Switching assignment then does not resize the layout. With three types,
     * texts .0 to .3 are measured.
     */
    private TextLabel createHelpLabel() {
        AttachmentTypes beilInfo =
            AppContext.getInstance().getCodeTables()
                .getCodeList("BeilageTypen");

        TextLabel label = new TextLabel();
        label.setText(Texts.getInstance().getText("attachments.addeditdialog.assignmenthelp.0"));

        Dimension max = label.getPreferredSize();
        for (int i = 1; i <= beilInfo.getSize(); i++) {

            label.setText(Texts.getInstance()
                .getText("attachments.addeditdialog.assignmenthelp." + i));
            // Clearing the fixed size lets getPreferredSize measure the new text before growToFit
            // fixes it again at the larger value.
            label.setPreferredSize(null);
            growToFit(label, max);
            max = label.getPreferredSize();

        }
        label.setVerticalAlignment(SwingConstants.TOP);
        // Restores text 0, the help shown while no assignment is selected.
        label.setText(Texts.getInstance()
            .getText("attachments.addeditdialog.assignmenthelp.0"));

        return label;
    }

    /**
     * Takes the larger width and the larger height independently. For example, 200x40 and 150x60
     * give 200x60.
     */
    private void growToFit(JComponent component, Dimension max) {
        int width = Math.max(max.width, component.getPreferredSize().width);
        int height = Math.max(max.height, component.getPreferredSize().height);

        component.setPreferredSize(new Dimension(width, height));
    }

}
