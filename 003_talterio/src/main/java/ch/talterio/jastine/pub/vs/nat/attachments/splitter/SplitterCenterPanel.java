package ch.talterio.jastine.pub.vs.nat.attachments.splitter;

import ch.talterio.jfw.codes.CodeTable;
import ch.talterio.jastine.files.FileException;
import ch.talterio.jastine.files.attachments.AttachmentFile;
import ch.talterio.jastine.pub.startpanel.Start;
import ch.talterio.jastine.pub.vs.nat.attachments.splitter.model.AttachmentPage;
import ch.talterio.jastine.pub.vs.nat.attachments.splitter.model.PageState;
import ch.talterio.jastine.pub.vs.nat.attachments.splitter.model.SplitterModel;
import ch.talterio.jastine.viewer.pdf.PageViewer;
import ch.talterio.jastine.viewer.pdf.PdfSource;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.ComboBox;
import ch.talterio.jfw.gui.LocalizedCheckBox;
import ch.talterio.jfw.widgets.LocalizedLabel;
import ch.talterio.jfw.codes.CodeEntry;
import ch.talterio.jfw.model.CodeTableComboBoxModel;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionAdapter;
import java.awt.event.MouseMotionListener;
import java.awt.event.MouseWheelEvent;
import java.awt.event.MouseWheelListener;
import java.util.HashMap;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;

import org.apache.log4j.Logger;

/**
 * The panel for editing one page of the attachment splitter.
 */
public class SplitterCenterPanel extends BasePanel {
    static final Logger logger = Logger.getLogger( "jastine.pub.tg.nat.attachments.pdfsplitter.DPFSplitterCenterPanel" );

    /**
     * Width of a page when rendered on the screen.
     */
    private final int PAGE_WIDTH = 365;
    /**
     * Height of a page when rendered on the screen.
     */
    private final int PAGE_HEIGHT = 510;
    /**
     * Size of a page in pixels when rendered on the screen.
     */
    private final Dimension pageSize = new Dimension( PAGE_WIDTH, PAGE_HEIGHT );

    /**
     * Panel showing a list of all attachments.
     */
    private AttachmentListPanel detailPanel;

    /**
     * The attachment data model.
     */
    private SplitterModel attachmentModel;

    /**
     * Reentry prevention for methods filling/reading GUI items.
     */
    private boolean updating = false;

    /**
     * Prevents refreshing the GUI from the model while saving to it.
     */
    private boolean saving = false;

    /**
     * Contains the id for each attachment type.
     */
    private CodeTable typeTable;

    private LocalizedLabel pageLabel;

    /**
     * Field for the description/type of an attachment.
     */
    private ComboBox typeCombo;

    /**
     * Choose which group should be used.
     */
    private ComboBox groupCombo;

    /**
     * Field for storing which chapter number to use for the attachment.
     */
    private ComboBox assignmentCombo;

    /**
     * Checkbox to mark the page for deletion.
     */
    private LocalizedCheckBox deleteCheckBox;

    /**
     * Label showing some notes.
     */
    private LocalizedLabel helpLabel;

    /**
     * Renders the PDF to screen.
     */
    private PageViewer pageViewer;

    /**
     * Overlay panel for catching mouse input. It is painted above the pageViewer.
     */
    private BasePanel overlayPanel;

    /**
     * Panel attached to the bottom of the dialog. See it as the statusbar.
     */
    private BasePanel footerPanel;

    /**
     * The page currently shown.
     */
    private AttachmentPage attachment;

    /**
     * Listen to mouse presses when inside the overlayPanel.
     */
    private MouseListener dragMouseListener = null;

    /**
     * Listen to mouse moved events when inside the overlayPanel.
     */
    private MouseMotionListener dragMotionListener = null;

    /**
     * Toggles between drag mode and no drag mode.
     */
    private boolean dragEnabled = false;

    /**
     * The mouse drag movement will be store starting at the point of the mouse pressed event.
     */
    private Point dragStart = null;

    /**
     * @param attachmentModel The attachment data model to use.
     * @param footer          The footer panel is attached to the bottom of this panel.
     */
    public SplitterCenterPanel(SplitterModel attachmentModel, BasePanel footer) {
        this.attachmentModel = attachmentModel;
        this.footerPanel = footer;
        // the types are simple key/value pairs.
        typeTable = CodeTable.load("BeilageTypen");
        initLayout();
        initListeners();
        refresh();
    }

    /**
     * If data in others parts of the model changed (e.g. by a save), repaint and refresh gui.
     *
     * <br><b>EDT</b>
     */
    public synchronized void refresh() {
        // The list panel is updated even while saving; only the form fields below are skipped.
        detailPanel.update();
        // avoid reacting on refresh while saving.
        if (saving) return;
        // Do not change model from GUI.
        updating = true;

        // update the shown page.
        if (attachment == null || !attachment.equals(attachmentModel.getCurrentPage())) {
            attachment = attachmentModel.getCurrentPage();
            pageViewer.setViewMode(PageViewer.ViewMode.FIT_PAGE);
            pageViewer.setPage(attachmentModel.getCurrentPageIndex());
            pageLabel.setArgument(attachment.getPageNumber());
        }

        // Description
        typeCombo.setModel(new DefaultComboBoxModel(attachmentModel.getDescriptions()));
        typeCombo.setSelectedItem(attachment.getDescription());

        // Assignment
        CodeTable groupTypes = CodeTable.load(
                "BeilageTypenGruppen");
        // A chapter of 0 or less means no assignment; this is the value saveToModel writes when no
        // chapter is selected.
        if (attachment.getChapter() > 0) {
            CodeEntry group = groupTypes.getFromKey(attachment.getChapter());
            if (group != null) {
                // The group code entry's value is taken as a 1-based number; it selects the group
                // combo index and names the per-group table, e.g. value "2" selects index 1 and
                // loads "BeilageTypen2". A non-numeric value throws NumberFormatException.
                int groupId = Integer.parseInt(group.getValue());
                // Selecting the group fires the group listener, which replaces the assignment
                // model before the chapter is selected on the next lines.
                groupCombo.setSelectedIndex(groupId - 1);
                CodeTable typeList = CodeTable.load("BeilageTypen" + groupId);
                assignmentCombo.setSelectedItem(typeList.getFromKey(attachment.getChapter()));
            }
        } else {
            groupCombo.setSelectedItem(null);
            assignmentCombo.setModel(new CodeTableComboBoxModel(null));
            assignmentCombo.setMaximumRowCount(9);
        }

        // Delete checkbox.
        deleteCheckBox.setSelected(attachment.getState() == PageState.FOR_DELETION);

        // The updating flag must be cleared last; if a call above throws, it stays true and later
        // GUI edits are no longer saved.
        repaint();
        updating = false;
    }

    /**
     * Create the gui components.
     */
    private void initLayout() {
        setLayout(new GridBagLayout());
        setOpaque(true);
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1;
        constraints.weighty = 1;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.gridx = 6;
        constraints.gridy = 0;
        constraints.gridwidth = 2;
        constraints.gridheight = 2;
        // The fill, weight and anchor set above are overwritten here; only these last values apply
        // to the list panel.
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 0;
        constraints.anchor = GridBagConstraints.EAST;
        detailPanel = new AttachmentListPanel(attachmentModel);
        add(detailPanel, constraints);
        constraints.gridx = 0;
        constraints.gridy = 0;
        constraints.gridwidth = 3;
        constraints.gridheight = 1;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        constraints.weighty = 1;

        // A layered pane to show renderings of the PDF in the default layer and
        // to catch mouseEvents in the top layer.
        JLayeredPane pane = new JLayeredPane();
        pane.setPreferredSize(pageSize);
        pane.setMinimumSize(pageSize);

        // A viewer for rendering the PDF
        pageViewer = new PageViewer();
        pageViewer.setPreferredSize(pageSize);
        pageViewer.setMinimumSize(pageSize);
        pageViewer.setSize(pageSize);

        // If the file cannot be opened, the source is still built with a null file and the failure
        // is only logged.
        AttachmentFile attachmentFile = null;
        try {
            attachmentFile = new AttachmentFile(attachmentModel.getFilePath());
        }
        catch (FileException ex) {
            logger.error("Could not create attachment file:", ex);
        }

        // One renderer used for the attachmentModel.
        PdfSource pageSource = new PdfSource(attachmentFile, "", "", "",
                new ch.talterio.jfw.render.pdf.PdfRenderer());
        pageViewer.setSource(pageSource);
        pane.add(pageViewer, JLayeredPane.DEFAULT_LAYER);

        // An overlay panel added on top with the same size to catch mouse movement
        // inside this region.
        overlayPanel = new BasePanel();
        overlayPanel.setOpaque(false);
        overlayPanel.setPreferredSize(pageSize);
        overlayPanel.setMinimumSize(pageSize);
        overlayPanel.setSize(pageSize);

        overlayPanel.addMouseWheelListener(new MouseWheelListener() {
            public void mouseWheelMoved(final MouseWheelEvent event) {
                // Consumed events are skipped so a wheel event another listener has already
                // handled does not also zoom or scroll.
                if (event == null || event.isConsumed()) return;
                // Ctrl plus wheel zooms, the plain wheel scrolls.
                if (event.isControlDown()) {
                    pageViewer.zoom(event.getPreciseWheelRotation());
                }
                else {
                    pageViewer.scroll(event.getPreciseWheelRotation());
                }
            }
        });
        // The overlay sits in the drag layer, above the viewer in the default layer, so it
        // receives the mouse events first.
        pane.add(overlayPanel, JLayeredPane.DRAG_LAYER);
        add(pane, constraints);
        BasePanel typePanel = new BasePanel();
        typePanel.setLayout(new GridBagLayout());
        typePanel.setOpaque(true);
        typePanel.setBorder(BorderFactory.createEmptyBorder(5, 10, 5, 20));
        GridBagConstraints controlConstraints = new GridBagConstraints();

        controlConstraints.anchor = GridBagConstraints.WEST;
        controlConstraints.fill = GridBagConstraints.HORIZONTAL;
        controlConstraints.weightx = 1;
        controlConstraints.gridx = 0;
        controlConstraints.gridy = 0;
        controlConstraints.gridheight = 2;
        controlConstraints.insets = new Insets(5, 5, 10, 5);

        // The headline
        pageLabel = new LocalizedLabel("attachments.splitter.page");
        // The page label is filled here already because refresh only sets it again when the shown
        // page changes.
        pageLabel.setArgument(attachmentModel.getCurrentPage().getPageNumber());
        pageLabel.setFont(pageLabel.getFont().deriveFont(20f));
        typePanel.add(pageLabel, controlConstraints);

        // Checkbox for marking an attachment to be deleted.
        controlConstraints.gridx = 1;
        controlConstraints.gridy = 0;
        controlConstraints.gridheight = 2;
        controlConstraints.anchor = GridBagConstraints.EAST;
        deleteCheckBox = new LocalizedCheckBox("attachments.splitter.deletePage");
        typePanel.add(deleteCheckBox, controlConstraints);

        controlConstraints.gridx = 0;
        controlConstraints.gridy = 3;
        controlConstraints.gridheight = 1;
        controlConstraints.gridwidth = 2;
        controlConstraints.weightx = 1;
        controlConstraints.fill = GridBagConstraints.HORIZONTAL;
        controlConstraints.insets = new Insets(5, 5, 5, 5);
        controlConstraints.anchor = GridBagConstraints.WEST;
        typePanel.add(new LocalizedLabel("attachments.splitter.shortdescription"), controlConstraints);

        // The pageType (Type of an attachment)
        controlConstraints.gridx = 0;
        controlConstraints.gridy = 4;
        controlConstraints.gridheight = 1;
        controlConstraints.insets = new Insets(5, 5, 5, 5);
        typeCombo = new ComboBox(attachmentModel.getDescriptions());
        typeCombo.setStrict(false);
        typeCombo.setEmptyItem(null);
        typePanel.add(typeCombo, controlConstraints);

        // The assignment heading
        controlConstraints.gridx = 0;
        controlConstraints.gridy = 5;
        controlConstraints.gridheight = 1;
        controlConstraints.insets = new Insets(5, 5, 5, 5);
        typePanel.add(new LocalizedLabel("attachments.splitter.assignment"), controlConstraints);

        // Group combobox
        controlConstraints.gridx = 0;
        controlConstraints.gridy = 6;
        controlConstraints.gridheight = 1;
        controlConstraints.insets = new Insets(5, 5, 5, 5);
        groupCombo = new ComboBox();
        CodeTable groups = CodeTable.load("BeilageGruppen");
        CodeTableComboBoxModel groupModel = new CodeTableComboBoxModel(groups);
        groupCombo.setModel(groupModel);
        // Four rows are shown at most, nine in the assignment list.
        groupCombo.setMaximumRowCount(4);
        groupCombo.setAlignmentX(JComponent.LEFT_ALIGNMENT);
        groupCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    // The group's key names the matching "BeilageTypen" table, e.g. key 3 loads
                    // "BeilageTypen3".
                    int groupId = ((CodeEntry) groupCombo.getSelectedItem()).getId();

                    CodeTable typeList = CodeTable.load(
                            "BeilageTypen" + groupId);

                    // Chapters depending on the group.
                    CodeTableComboBoxModel typeModel = new CodeTableComboBoxModel(typeList);
                    assignmentCombo.setModel(typeModel);
                    assignmentCombo.setMaximumRowCount(9);
                }
                else if (event.getStateChange() == ItemEvent.DESELECTED) {
                    // On deselection the assignment list is emptied, so no chapter from the
                    // previous group can stay selected.
                    assignmentCombo.setSelectedItem(null);
                    assignmentCombo.setModel(new CodeTableComboBoxModel(null));
                    assignmentCombo.setMaximumRowCount(9);
                }
            }
        });
        typePanel.add(groupCombo, controlConstraints);

        // The group types/assignment combobox
        controlConstraints.gridx = 0;
        controlConstraints.gridy = 7;
        controlConstraints.gridheight = 1;
        controlConstraints.insets = new Insets(5, 5, 5, 5);
        assignmentCombo = new ComboBox();
        CodeTableComboBoxModel assignmentModel = new CodeTableComboBoxModel(null);
        assignmentCombo.setModel(assignmentModel);
        typePanel.add(assignmentCombo, controlConstraints);

        // The help text for the selected assignment.
        controlConstraints.gridx = 0;
        controlConstraints.gridy = 8;
        controlConstraints.anchor = GridBagConstraints.NORTHWEST;
        controlConstraints.gridheight = 1;
        controlConstraints.weighty = 1;

        helpLabel = createHelpLabel();
        typePanel.add(helpLabel, controlConstraints);

        constraints.gridx = 3;
        constraints.gridy = 0;
        constraints.gridwidth = 3;
        constraints.weightx = 10;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.anchor = GridBagConstraints.WEST;
        add(typePanel, constraints);

        // add the footer panel to the bottom.
        constraints.gridx = 0;
        constraints.gridy = 1;
        constraints.gridwidth = 6;
        constraints.anchor = GridBagConstraints.SOUTH;
        constraints.fill = GridBagConstraints.BOTH;
        add(footerPanel, constraints);
    }

    private void initListeners() {
        // Called first because setDragEnabled only adds listeners when the flag actually changes
        // from false.
        setDragEnabled(true);

        assignmentCombo.addItemListener(new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                if (event.getStateChange() == ItemEvent.SELECTED) {
                    String
                            newHelpText = Resources.getInstance().getString(
                            "attachments.addeditdialog.assignmenthelp." +
                                    ((CodeEntry) assignmentCombo
                                            .getSelectedItem()).getKey());

                    helpLabel.setText(newHelpText);
                }
                else if (event.getStateChange() == ItemEvent.DESELECTED) {
                    helpLabel.setText(Resources.getInstance().getString(
                            "attachments.addeditdialog.assignmenthelp.0"));
                }
            }
        });

        ((javax.swing.text.JTextComponent) // JComboBox.getEditor() returns the editor typed as
                       // Component, so it is cast to the text field to reach its document.
                typeCombo.getEditor().getEditorComponent()).getDocument()
                .addDocumentListener(new DocumentListener() {
                    public void removeUpdate(final DocumentEvent event) {
                        handleChange(event);
                    }

                    public void insertUpdate(final DocumentEvent event) {
                        handleChange(event);
                    }

                    public void changedUpdate(final DocumentEvent event) {
                        handleChange(event);
                    }

                    private void handleChange(final DocumentEvent event) {
                        // change on type: set chapter/group accordingly.
                        try {
                            String text = event.getDocument().getText(0,
                                    event.getDocument().getLength());
                            // Group and chapter are filled in only when the typed text exactly
                            // matches a known description that has a chapter; otherwise they are
                            // left as they are.
                            if (attachmentModel.getDescriptions().contains(text)) {
                                HashMap description2Chapter = attachmentModel
                                        .getDescriptionChapters();
                                if (description2Chapter.containsKey(text)) {

                                    CodeEntry group = CodeTable.load(
                                                    "BeilageTypenGruppen")
                                            .getFromKey(
                                                    (Integer) description2Chapter
                                                            .get(text));
                                    if (group != null) {

                                        int groupId = Integer
                                                .parseInt(group.getValue());

                                        // As in refresh, the group code's value is used as a
                                        // 1-based combo index.
                                        groupCombo.setSelectedIndex(groupId - 1);

                                        CodeTable typeList = CodeTable.load(
                                                        "BeilageTypen"
                                                                + groupId);

                                        assignmentCombo
                                                .setSelectedItem(typeList
                                                        .getFromKey((Integer) description2Chapter
                                                                .get(text)));
                                    }
                                }
                            }
                        }
                        catch (BadLocationException e1) {
                            // ignore
                        }
                        // Saving runs on every keystroke, also when the text matched no
                        // description.
                        saveToModel();
                        updateEnabledState();
                    }
                });

        // One listener handles all four controls, so each change is saved and the enabled state
        // follows the delete checkbox.
        ItemListener changeListener = new ItemListener() {
            public void itemStateChanged(ItemEvent event) {
                saveToModel();
                updateEnabledState();
            }
        };
        typeCombo.addItemListener(changeListener);
        assignmentCombo.addItemListener(changeListener);
        groupCombo.addItemListener(changeListener);
        deleteCheckBox.addItemListener(changeListener);
    }

    /**
     * Enables/disables moving the page by mouse drag.
     */
    public void setDragEnabled(boolean enabled) {
        // Listeners are added or removed only when the state changes, so repeated calls cannot
        // register them twice.
        if (dragEnabled != enabled) {
            if (enabled) {
                // if this was enabled, add the mouse listener and the motion listener.
                overlayPanel.addMouseListener(getDragMouseListener());
                overlayPanel.addMouseMotionListener(getDragMotionListener());
            }
            else {
                // if this was disabled, remove the mouse listener and the motion listener.
                if (overlayPanel.getMouseListeners() != null
                        && overlayPanel.getMouseListeners().length > 0)
                    overlayPanel.removeMouseListener(getDragMouseListener());
                if (overlayPanel.getMouseMotionListeners() != null
                        && overlayPanel.getMouseMotionListeners().length > 0)
                    overlayPanel.removeMouseMotionListener(getDragMotionListener());
            }
        }
        this.dragEnabled = enabled;
    }

    /**
     * Creates (on demand) the mouse listener for starting to drag the image.
     */
    protected MouseListener getDragMouseListener() {
        if (dragMouseListener == null)
            dragMouseListener = new MouseAdapter() {
                Cursor previousCursor = null;

                @Override
                public void mousePressed(final MouseEvent event) {
                    if (dragEnabled && pageViewer.hasImage()) {
                        // The drag only starts over a rendered image; without one, dragStart stays
                        // null and dragging does nothing.
                        dragStart = event.getPoint();
                        previousCursor = getCursor();
                        setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                    }
                }

                @Override
                public void mouseReleased(final MouseEvent event) {
                    if (dragEnabled && pageViewer.hasImage()) {
                        setCursor(previousCursor != null ? previousCursor : Cursor.getDefaultCursor());
                        previousCursor = null;
                        dragStart = null;
                    }
                }
            };
        return dragMouseListener;
    }

    /**
     * Creates (on demand) the mouse listener for dragging the mouse around when starting on the image itself.
     */
    protected MouseMotionListener getDragMotionListener() {
        if (dragMotionListener == null)
            dragMotionListener = new MouseMotionAdapter() {
                @Override
                public void mouseDragged(final MouseEvent event) {
                    if (dragEnabled && pageViewer.hasImage() && dragStart != null) {
                        // The difference is start minus current, so dragging down gives a positive
                        // dy, e.g. start y 100 and current y 90 give dy 10.
                        int dy = dragStart.y - event.getPoint().y;
                        int dx = dragStart.x - event.getPoint().x;

                        // The start point moves along with the mouse, so each event scrolls only
                        // by the movement since the previous event.
                        dragStart = event.getPoint();

                        // The arguments are passed vertical first, then horizontal.
                        pageViewer.scrollBy(dy, dx);
                    }
                }
            };
        return dragMotionListener;
    }

    @Override
    protected void finalize() throws Throwable {
        removeDragListeners();
        super.finalize();
    }

    /**
     * Removes the drag listeners from the overlay panel.
     */
    public void removeDragListeners() {
        overlayPanel.removeMouseListener(getDragMouseListener());
        overlayPanel.removeMouseMotionListener(getDragMotionListener());
    }

    /**
     * Enables/disables the groups/assignment combo boxes.
     */
    private synchronized void updateEnabledState() {
        // Disable change when this is marked as deleted.
        boolean enabled = true;
        if (deleteCheckBox != null
                && deleteCheckBox.isSelected())
            enabled = false;
        if (groupCombo != null)
            groupCombo.setEnabled(enabled);
        if (assignmentCombo != null)
            assignmentCombo.setEnabled(enabled);
        if (typeCombo != null)
            typeCombo.setEnabled(enabled);
    }

    /**
     * Call if something in the GUI changed.
     * Updates the current AttachmentPage.
     */
    private synchronized void saveToModel() {
        // Changes caused by refresh filling the controls are ignored here.
        if (updating) return; // don't save while currently updating from Model->GUI.
        // The saving flag keeps refresh calls from the model update out of the form, so the user's
        // typing is not overwritten.
        saving = true;
        AttachmentPage target = attachmentModel.getCurrentPage();
        // Save the description
        target.setDescription((String) typeCombo.getEditorValue());

        CodeEntry chapter = (CodeEntry) assignmentCombo.getSelectedItem();
        CodeEntry group = (CodeEntry) groupCombo.getSelectedItem();

        // Save the chapter
        target.setChapter(chapter != null ? chapter.getId() : 0);

        target.setChapterText((chapter != null ? chapter.getText() : null));

        // Set the new group. This may be null when no group is selected.
        target.setGroupText((group != null ? group.getText() : null));

        // Save the delete checkbox. Please note:
        // When the delete checkbox is checked, this
        // implicitly overwrites all other states even those set by other GUI Components.
        if (deleteCheckBox.isSelected())
            target.setState(PageState.FOR_DELETION);
        else {
            // A page that is no longer marked for deletion goes back to INCOMPLETE before
            // isComplete is checked, so it only becomes COMPLETE if the check passes.
            target.setState(PageState.INCOMPLETE);
            if (target.isComplete())
                target.setState(PageState.COMPLETE);
            else
                target.setState(PageState.INCOMPLETE);
        }
        // The saving flag is not reset if this call throws, and refresh then stops updating the
        // form.
        attachmentModel.updatePage(target);
        saving = false;
    }

    private LocalizedLabel createHelpLabel() {
        CodeTable typeList = CodeTable.load("BeilageTypen");
        LocalizedLabel resultHelpLabel = new LocalizedLabel();
        resultHelpLabel.setText(Resources.getInstance().getString("attachments.addeditdialog.assignmenthelp.0"));
        // Each help text is set in turn and the label keeps the largest preferred size, so it does
        // not resize when the assignment changes. The loop expects one help text for each key from
        // 1 to the table size.
        Dimension preferredSize = resultHelpLabel.getPreferredSize();
        for (int i = 1; i <= typeList.getSize(); i++) {
            resultHelpLabel.setText(Resources.getInstance().getString("attachments.addeditdialog.assignmenthelp." + i));
            resultHelpLabel.setPreferredSize(null);
            growPreferredSize(resultHelpLabel, preferredSize);
            preferredSize = resultHelpLabel.getPreferredSize();
        }

        resultHelpLabel.setVerticalAlignment(SwingConstants.TOP);
        // The default text is shown again after the largest size has been fixed.
        resultHelpLabel.setText(Resources.getInstance().getString("attachments.addeditdialog.assignmenthelp.0"));

        return resultHelpLabel;
    }

    /**
     * Sets the preferred size of the component to the maximum of the current biggest
     * preferred size and the component's own preferred size.
     *
     * @param wrappedComponent        the component to resize
     * @param currentBiggestDimension the biggest size found so far
     */
    private void growPreferredSize(JComponent wrappedComponent, Dimension currentBiggestDimension) {
        int newWidth = Math.max(currentBiggestDimension.width, wrappedComponent.getPreferredSize().width);
        int newHeight = Math.max(currentBiggestDimension.height, wrappedComponent
                .getPreferredSize().height);
        wrappedComponent.setPreferredSize(new Dimension(newWidth, newHeight));
    }

    @Override
    public void paint(Graphics g) {

        // Resize the overlayPanel from the pageViewer's current image size right before painting.
        if (overlayPanel != null && pageViewer != null) {
            // The overlay covers at least the page area, or the current image size when that is
            // larger, e.g. 365x510 with an image of 300x400 gives 365x510.
            Dimension offSet = new Dimension(
                    Math.max(pageSize.width, pageViewer.getImageSize().width),
                    Math.max(pageSize.height, pageViewer.getImageSize().height));
            overlayPanel.setSize(offSet);
        }
        super.paint(g);
    }

}
