/*
 * Modal dialog that shows printable form instances as a tree of checkbox rows and returns a bit
 * mask from showDialog. buildTree walks the forms of the "Druckanzeige" view, and addNodes wraps
 * each instance in a SelectableItem. addNodes then sets or clears flag 2 on the instance through
 * require/unrequire according to its form type, and keeps special nodes in fields. Every bulk or
 * click change goes through applyToTree, which walks a subtree, updates ticks and flag 2, and
 * carries dependent entries such as the barcode along. Whenever a flag changes, require and
 * unrequire recompute the OK button. confirm returns 1 with ALL_SELECTED_FLAG and PDF_EXPORT_FLAG
 * bits added; read-only mode skips the dialog entirely.
 */
package ch.talterio.jastine.pub.gr.jur.blankforms;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.pub.gr.jur.Workflow;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Texts;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.ui.Button;
import ch.talterio.jfw.ui.CheckBox;
import ch.talterio.jfw.ui.Panel;
import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.ui.Tree;
import ch.talterio.jfw.util.Utils;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.EventObject;
import java.util.Iterator;

import javax.swing.BoxLayout;
import javax.swing.Icon;
import javax.swing.JTree;
import javax.swing.border.BevelBorder;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.plaf.basic.BasicTreeUI;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellEditor;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;

/**
 * Dialog für die Auswahl der zu druckenden Formulare. Optional kann
 * zusätzlich ein PDF-Export verlangt werden.
 */

public class PrintDialog
        extends BaseDialog {
    private Button selectAllButton;
    private Button selectNoneButton;
    private Button currentFormButton;
    private Button okButton;
    private CheckBox pdfExportCheckBox;

    /**
     * Last BCA, BCE or BCC node seen. It is never added to the tree, but applyToTree requires or
     * unrequires its subject together with any HA entry.
     */
    private DefaultMutableTreeNode barcodeNode= null;

    private DefaultMutableTreeNode helpNode= null;
    private DefaultMutableTreeNode spareNode= null;
    private DefaultMutableTreeNode unusedNode= null;
    private DefaultMutableTreeNode spareNode2= null;
    /**
     * WD node and instance. WD starts unticked and not required, and outside read-only mode
     * applyPreselection clears it again after any preselection.
     */
    private DefaultMutableTreeNode wdNode= null;
    private DefaultMutableTreeNode wccNode= null;
    private DefaultMutableTreeNode wcNode= null;
    private DefaultMutableTreeNode wecNode= null;
    private DefaultMutableTreeNode weNode= null;
    /**
     * SB node and instance, remembered when the SB entry is built with tick and flag 2 cleared.
     */
    private DefaultMutableTreeNode sbNode= null;
    private FormInstance sbSubject= null;
    /**
     * Node of the HELP_W entry; helpWithoutSelection reads it to block printing when only the help
     * text is ticked.
     */
    private DefaultMutableTreeNode helpWNode= null;
    private DefaultTreeModel treeModel;

    /**
     * der auswählbare Baum.
     */
    private Tree selectionTree= null;

    /**
     * Bits added to the base value 1 in confirm. For example, a full selection with PDF export
     * yields 1 | 512 | 128 = 641.
     */
    public final static int PDF_EXPORT_FLAG= 128;
    public final static int ALL_SELECTED_FLAG= 512;
    private FormInstance wdSubject= null;
    /**
     * Trailing path numbers of the matching GG and GG_Print instances. When they differ, the
     * GG_Print node is neither added to the tree nor wired to a click listener.
     */
    int jurStartValue;
    int printStartValue;
    /**
     * Reset to true for each instance in addNodes; only the GG_Print comparison sets it false.
     */
    boolean consistent= true;
    private boolean readOnly= false;
    private String preselectedKey= null;

    /**
     * Konstruktor.
     *
     * @param owner das übergeordnete Fenster
     */
    public PrintDialog(Frame owner) {
        // Leaves readOnly false and no preselected key, so the tree is built and the dialog shows
        // normally.
        super(owner, "_dlgDruckenTitel", true);
        initComponents();
        layoutComponents();
        registerListeners();

    }

    /**
     * Konstruktor.
     *
     * @param owner          das übergeordnete Fenster
     * @param readOnly       nur lesend, der Dialog wird nicht angezeigt
     * @param preselectedKey Schlüssel des vorausgewählten Elements oder null
     */
    public PrintDialog(Frame owner, boolean readOnly, String preselectedKey) {
        super(owner, "_dlgDruckenTitel", true);
        // Both values must be set before initComponents, because buildTree ends in
        // applyPreselection, which reads them.
        setReadOnly(readOnly);
        setPreselectedKey(preselectedKey);
        initComponents();
        layoutComponents();
        registerListeners();
    }


    /**
     * Initialisiere Komponenten.
     */
    private void initComponents() {
        okButton= new Button("_buttonOk");
        selectAllButton= new Button("_pbAllesAuswaehlen");
        selectNoneButton= new Button("_pbNichtsAuswaehlen");
        currentFormButton= new Button("_pbAktuellesFormular");
        pdfExportCheckBox= new CheckBox("_cbPdfExport");
        // Das Häckchen muss gesetzt sein und darf nicht ausgeschaltet
        // werden
        if (JfwApplication.thisApp.isPdfExportForced()) {
            pdfExportCheckBox.setSelected(true);
            pdfExportCheckBox.setEnabled(false);
        }
        // buildTree runs after okButton exists, since updateOkButton enables or disables it while
        // the tree is built.
        buildTree();
    }

    /**
     * Plaziere Komponenten im Panel
     */
    private void layoutComponents() {
        // OK is added by hand and wired to confirm, so the base dialog is left to supply only
        // Cancel.
        getButtonPanel().add(okButton);

        setButtons(CANCEL);

        Panel mainPanel= new Panel(new BorderLayout());
        mainPanel.setBorder(
                new CompoundBorder(
                        new EmptyBorder(0, 0, 20, 0),
                        new BevelBorder(
                                BevelBorder.RAISED)));
        selectionTree.setBackground(mainPanel.getBackground());
        selectionTree.setBorder(new EmptyBorder(6, 0, 6, 0));
        ScrollPane scrollPane= new ScrollPane(selectionTree);
        scrollPane.setBorder(
                new CompoundBorder(
                        new EmptyBorder(6, 6, 6, 6),
                        new LineBorder(Color.BLACK)));
        mainPanel.add(scrollPane, BorderLayout.CENTER);

        Panel buttonsPanel= new Panel(new FlowLayout(FlowLayout.CENTER));
        buttonsPanel.add(selectAllButton);
        buttonsPanel.add(selectNoneButton);
        buttonsPanel.add(currentFormButton);
        mainPanel.add(buttonsPanel, BorderLayout.SOUTH);

        Panel content= new Panel(new BorderLayout());
        content.add(mainPanel, BorderLayout.CENTER);
        getContentPane().add(content, BorderLayout.CENTER);

        // Unten links wird das Häckchen für den PDF-Export angezeigt
        Panel optionsPannel= new Panel();
        optionsPannel.setLayout(new BoxLayout(optionsPannel, BoxLayout.Y_AXIS));
        optionsPannel.add(pdfExportCheckBox);

        // The base south panel is removed and re-added in a one-row grid. Its column count grows
        // to two, placing the PDF option on the left and the buttons on the right.
        javax.swing.JPanel southPanel= getSouthPanel();
        getContentPane().remove(southPanel);
        Panel buttons= new Panel(new GridLayout(1, 1));
        buttons.add(optionsPannel);
        buttons.add(southPanel);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        pack();
    }

    /**
     * Registriere Event-Listener für diesen Dialog
     */
    private void registerListeners() {
        okButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        confirm();
                    }
                });

        selectAllButton.addActionListener(
                new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        selectAll();
                    }
                });

        selectNoneButton.addActionListener(
                new ActionListener() {
                    // Alle entmarkieren
                    public void actionPerformed(ActionEvent e) {
                        setAllSelected(false);
                    }
                });

        currentFormButton.addActionListener(
                new ActionListener() {
                    // nur das aktuelle markieren
                    public void actionPerformed(ActionEvent e) {
                        // Passing false only unticks every other enabled entry without disabling
                        // it; the current form's node is ticked afterwards.
                        reselectCurrent(false);
                    }
                });
    }

    /**
     * Baue den Baum mit den selektierbaren Elementen.
     */
    private void buildTree() {
        DefaultMutableTreeNode root;

        selectionTree= new Tree();

        // initialisieren Nodes
        DefaultTreeCellRenderer renderer= new DefaultTreeCellRenderer();
        selectionTree.setCellRenderer(renderer);
        selectionTree.setCellEditor(
                new DefaultTreeCellEditor(selectionTree, renderer));

        // baue wurzel
        root= new DefaultMutableTreeNode(null, true);

        // finde Documente in unter-struktur:
        Iterator iterator=
                AppContext.getInstance().getFormModel().formInstanceIterator(null, "Druckanzeige");

        // erzeuge Elemente
        while (iterator.hasNext()) {
            // Each form of the view contributes its instances; addNodes recurses into child forms
            // itself.
            addNodes(root, (Form) iterator.next());
        }

        // setze Modell ein
        treeModel= new DefaultTreeModel(root, true);
        // This UI drops the expand and collapse icons. With root handles off and every row
        // expanded below, the tree shows as a flat, fully opened checklist.
        BasicTreeUI ui= new BasicTreeUI() {
            @Override
            public Icon getCollapsedIcon() {
                return null;
            }

            @Override
            public Icon getExpandedIcon() {
                return null;
            }
        };
        selectionTree.setUI(ui);
        selectionTree.setModel(treeModel);
        selectionTree.setRootVisible(false);
        selectionTree.setShowsRootHandles(false);

        // Renderer and editor both hand back the node's SelectableItem, so each row is a live
        // checkbox and a click reaches its action listener.
        selectionTree.setCellRenderer(new NodeRenderer());
        selectionTree.setCellEditor(new NodeEditor());

        // Editing has to be on for the checkbox editor to receive clicks.
        selectionTree.setEditable(true);

        // OK-Button gemäss Auswahl setzen
        updateOkButton();

        // getRowCount grows while rows expand, so the loop also opens nested rows revealed by
        // earlier expansions.
        for (int i= 0; i < selectionTree.getRowCount(); i++) {
            selectionTree.expandRow(i);
        }

        // Selektioniere alle
        selectAll();

        // Preselection runs after select-all so it can override it. Because selectAll passes
        // keepState false, SB and FR entries are already cleared at this point.
        applyPreselection();

    }

    /**
     * Baut die Knoten für den Baum.
     * Barcode-Knoten (BCA/BCE/BCC) und Container-Knoten (WCC/WEC)
     * werden nicht direkt in den Baum eingehängt.
     *
     * @param root Knoten, an den angehängt wird
     * @param doc  Eintrag, dessen Elemente angehängt werden
     */
    private void addNodes(DefaultMutableTreeNode root, Form doc) {
        FormInstance subject;
        SelectableItem toggle;
        DefaultMutableTreeNode node;

        // finde alle untereintraege
        Iterator e= AppContext.getInstance().getFormModel().elementIterator(doc, 1);

        // baue die knoten
        while (e.hasNext()) {
            // Each instance starts required and ticked; the type checks below undo this for
            // particular form types.
            subject= (FormInstance) e.next();

            consistent= true;
            toggle= new SelectableItem(subject);
            require(subject);
            toggle.setSelected(true);
            toggle.setInitialSelected(true);

            // The node allows children so the recursion at the end can hang child forms beneath
            // it.
            node= new DefaultMutableTreeNode(toggle, true);
            // nur anzeigen, wenn das aktuelle Formular auch VV ist
            if (doc.getType().compareTo("VV") == 0) {
                // A VV entry is dropped with flag 2 cleared unless the current form is itself VV;
                // continue also skips building its child forms.
                if (!AppContext.getInstance().getCurrentForm().getEntry().getType().equals("VV")) {
                    unrequire(subject);
                    continue;
                }
                toggle.setSelected(true);
            }

            // HELP_W is only remembered here; the node still joins the tree like any other.
            if (doc.getType().compareTo("HELP_W") == 0) {
                helpWNode= node;
            }

            // FR, SB and WD entries start unticked and not required; SB and WD are also kept in
            // fields.
            if (doc.getType().compareTo("FR") == 0) {
                unrequire(subject);
                toggle.setSelected(false);
                toggle.setInitialSelected(false);
            }

            if (doc.getType().compareTo("SB") == 0) {
                unrequire(subject);
                toggle.setSelected(false);
                toggle.setInitialSelected(false);
                sbNode= node;
                sbSubject= subject;
            }

            if (doc.getType().compareTo("WD") == 0) {
                unrequire(subject);
                toggle.setSelected(false);
                toggle.setInitialSelected(false);
                wdNode= node;
                wdSubject= subject;
            }

            // WC and WE nodes are remembered so that WCC and WEC entries met later keep flag 2.
            if (doc.getType().compareTo("WC") == 0) {
                wcNode= node;
                }

            if (doc.getType().compareTo("WE") == 0) {
                weNode= node;
            }

            if (doc.getType().compareTo("GG") == 0) {
                // Only names with at least 31 characters are compared; shorter names never match.
                if (subject.getName().length() >= 31 && subject.getName().substring(0, 31).equals(
                        Texts.getInstance().getText("_GG_JUR"))) {
                    // The number after the last '|' of the path is kept, e.g. a path ending in
                    // "|3" gives 3. Without a '|', lastIndexOf gives -1 and the whole path is
                    // parsed; non-numeric text makes parseInt throw NumberFormatException.
                    String correspondingGGsubject= subject.getPath();
                    jurStartValue=
                            Integer.parseInt(
                                    correspondingGGsubject.substring(
                                            correspondingGGsubject.lastIndexOf("|") + 1,
                                            correspondingGGsubject.length()));

                }
            }

            if (doc.getType().compareTo("GG_Print") == 0) {
                if (subject.getName().equals(Texts.getInstance().getText("_GG_Print"))) {
                    String correspondingGGsubject= subject.getPath();
                    printStartValue=
                            Integer.parseInt(
                                    correspondingGGsubject.substring(
                                            correspondingGGsubject.lastIndexOf("|") + 1,
                                            correspondingGGsubject.length()));
                    // jurStartValue still holds 0 when no matching GG entry was processed earlier.
                    if (jurStartValue != printStartValue) {
                        consistent= false;
                    }
                }
            }

            // Barcode- und Container-Knoten werden nur gemerkt
            if (doc.getType().compareTo("BCA") == 0) {
                barcodeNode= node;
            } else if (
                    doc.getType().compareTo(
                            "BCE") ==
                            0) {
                barcodeNode= node;
            } else if (
                    doc.getType().compareTo(
                            "BCC") ==
                            0) {
                barcodeNode= node;
            } else if (doc.getType().compareTo("WCC") == 0) {
                // WCC and WEC container nodes stay out of the tree. Their instance loses flag 2
                // only if no WC or WE node was seen before, so entry order matters.
                wccNode= node;
                if (wcNode == null) {
                    unrequire(subject);
                }
            } else if (doc.getType().compareTo("WEC") == 0) {
                wecNode= node;
                if (weNode == null) {
                    unrequire(subject);
                }
            } else if (consistent) {
                // Only here does a node join the tree; an inconsistent GG_Print node stays
                // detached, although child forms are still built beneath it.
                root.add(node);
            }

            // When the current form is WA with flag 1 and the workflow is suspended, only WD
            // entries stay enabled and required. All others are disabled, which through
            // SelectableItem.setEnabled also unticks them.
            FormInstance currentFormular= AppContext.getInstance().getCurrentForm();
            if (currentFormular.getEntry().getType().equals("WA") &&
                    Utils.hasFlag(currentFormular.getFlags(), 1) &&
                    (Workflow.getInstance().isSuspended())) {
                if (doc.getType().compareTo("WD") == 0) {
                    toggle.setEnabled(true);
                    require(subject);
                } else {
                    toggle.setEnabled(false);
                    unrequire(subject);
                }
            }
            // set convenience objects
            if (consistent) {
                // The node link lets the click listener reach the subtree. keepState true then
                // spreads the tick to all children without reverting SB or FR.
                toggle.setNode(node);

                // Legt den Aktionslistener auf die Checkbox
                toggle.addActionListener(
                        new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                SelectableItem item= (SelectableItem) e.getSource();

                                DefaultMutableTreeNode node= item.getNode();

                                applyToTree(node, item.isSelected(), true, false);
                                selectionTree.repaint();
                            }
                        });
            }

            // Untereinträge rekursiv anhängen
            Iterator children= AppContext.getInstance().getFormModel().formInstanceIterator(doc, "Druckanzeige");
            // Child forms are attached beneath each instance node of this form.
            while (children.hasNext()) {
                addNodes(node, (Form) children.next());
            }
        }

    }

    /**
     * Wählt alles ab und markiert nur das aktuelle Formular.
     *
     * @param selectOnly wenn true, wird auch der Enabled-Status der übrigen Formulare angepasst
     */
    private void reselectCurrent(boolean selectOnly) {
        // With false, every enabled entry is just unticked. With true, entries whose form type
        // differs from the current form's are also disabled. The current form's subtree is then
        // ticked with keepState true.
        setAllSelected(selectOnly);
        FormInstance formular= AppContext.getInstance().getCurrentForm();
        selectSubjectNode((DefaultMutableTreeNode) selectionTree.getModel().getRoot(),
                formular);

    }

    private void applyPreselection() {
        // Without a current form nothing is preselected, and WD keeps the state buildTree gave it.
        if (AppContext.getInstance().getCurrentForm() == null)
        {
            return;
        }

        if (getPreselectedKey() != null) {
            // The key's instance is used only when it carries flag 1. In read-only mode everything
            // is ticked first and Select All is disabled; then its subtree is ticked and the
            // highest selected row is highlighted.
            FormInstance tt= AppContext.getInstance().getFormModel().getInstance(getPreselectedKey());
            if (Utils.hasFlag(tt.getFlags(), 1)) {
                if (isReadOnly()) {
                    setAllSelected(true);
                    selectAllButton.setEnabled(false);
                }
                selectSubjectNode((DefaultMutableTreeNode) selectionTree.getModel().getRoot(), tt);
                selectionTree.setSelectionRow(selectionTree.getMaxSelectionRow());
            }
        }

        // Outside read-only mode WD is cleared after the preselection, even if the preselected
        // subtree had ticked it.
        if (wdSubject != null) {
            if (!isReadOnly()) {
                unrequire(wdSubject);
                ((SelectableItem) wdNode.getUserObject()).setSelected(false);
            }
        }

    }

    public boolean isReadOnly() {
        return readOnly;
    }

    private void setReadOnly(boolean readOnly) {
        this.readOnly= readOnly;
    }

    private String getPreselectedKey() {
        return preselectedKey;
    }

    private void setPreselectedKey(String preselectedKey) {
        this.preselectedKey= preselectedKey;
    }

    /**
     * Sucht den Knoten zum Element und markiert ihn samt Unterknoten.
     *
     * @param n       Knoten, ab dem gesucht wird
     * @param subject gesuchtes Element
     */
    private void selectSubjectNode(DefaultMutableTreeNode n, FormInstance subject) {
        // The match is by instance identity. The search stops descending at a match but continues
        // into sibling subtrees, so every node holding that instance is ticked.
        if ((n.getUserObject() != null) &&
                ((SelectableItem) n.getUserObject()).getSubject() == subject) {
            applyToTree(n, true, true, false);
            require(subject);
            return;
        }

        // Kinder durchsuchen
        for (int i= 0; i < n.getChildCount(); i++) {
            selectSubjectNode((DefaultMutableTreeNode) n.getChildAt(i),
                    subject);

        }
    }

    /**
     * Markiere alles was nötig ist.
     */
    private void selectAll() {
        // keepState false makes SB and FR entries tick and then immediately untick, so a bulk
        // selection never includes them.
        applyToTree((DefaultMutableTreeNode) selectionTree.getModel().getRoot(), true,
                false, false);
        selectionTree.repaint();
    }

    /**
     * Schaltet ALLE Checkboxen ab
     */
    private void setAllSelected(boolean onlyResetSelection) {
        // Disabled entries keep their state because applyToTree skips them, while recursion still
        // reaches their children.
        applyToTree((DefaultMutableTreeNode) selectionTree.getModel().getRoot(), false, false, onlyResetSelection);
        updateOkButton();
        selectionTree.repaint();
    }

    /**
     * Appliziert in einem Unterbaum das aktuelle Flag
     *
     * @param n              Knoten, ab dem appliziert wird
     * @param selected       Zustand, auf den die Knoten gesetzt werden sollen
     * @param keepState      wenn true, werden SB- und FR-Formulare nicht wieder abgewählt
     * @param onlyEnablement wenn true, wird auch der Enabled-Status der nicht aktuellen Formulare gesetzt
     */
    private void applyToTree(DefaultMutableTreeNode n, boolean selected,
                             boolean keepState, boolean onlyEnablement) {

        // The root (null user object) and disabled items are not changed, but their children are
        // still visited below.
        if ((n.getUserObject() != null) &&
                ((SelectableItem) n.getUserObject()).isEnabled()) {
            ((SelectableItem) n.getUserObject()).setSelected(selected);
            FormInstance subject= ((SelectableItem) n.getUserObject()).getSubject();

            // With onlyEnablement, entries of another form type than the current form get enabled
            // equal to selected; setEnabled(false) also unticks them.
            String currentFormSort= AppContext.getInstance().getCurrentForm().getEntry().getType();
            if (onlyEnablement && subject.getEntry().getType().compareTo(currentFormSort) != 0) {
                ((SelectableItem) n.getUserObject()).setEnabled(selected);
            }

            if (selected) {
                //selktiert werden
                require(subject);

                // With keepState false, SB and FR are ticked and at once unticked and unrequired;
                // a direct click passes keepState true and keeps them ticked.
                if (subject.getEntry().getType().compareTo("SB") == 0) {
                    if (!keepState) {
                        ((SelectableItem) n.getUserObject()).setSelected(false);
                        unrequire(((SelectableItem) n.getUserObject()).getSubject());
                    }
                }

                if (subject.getEntry().getType().compareTo("FR") == 0) {
                    if (!keepState) {
                        ((SelectableItem) n.getUserObject()).setSelected(false);
                        unrequire(((SelectableItem) n.getUserObject()).getSubject());
                    }
                }

                // HA ties the barcode subject's flag 2 to its own, so barcodeNode must be set
                // whenever an HA entry is toggled.
                if (subject.getEntry().getType().compareTo("HA") == 0) {
                    // der Barcode wird mitgedruckt
                    require(((SelectableItem) barcodeNode.getUserObject()).getSubject());
                }

                if (subject.getEntry().getType().compareTo("WC") == 0) {
                    if (helpNode != null) {
                        require(((SelectableItem) helpNode.getUserObject()).getSubject());
                    }
                }

                if (subject.getEntry().getType().compareTo("WE") == 0) {
                    if (unusedNode != null) {
                        require(((SelectableItem) unusedNode.getUserObject()).getSubject());
                    }
                }
            } else {
                unrequire(subject);
            }

            // Deselecting mirrors the dependencies above, clearing flag 2 on the barcode subject
            // and, when present, the help and unused subjects.
            if (!selected) {
                if (subject.getEntry().getType().compareTo("HA") == 0) {
                    // der Barcode wird nicht mehr mitgedruckt
                    unrequire(((SelectableItem) barcodeNode.getUserObject()).getSubject());

                }
                if (subject.getEntry().getType().compareTo("WC") == 0) {
                    if (helpNode != null) {
                        unrequire(((SelectableItem) helpNode.getUserObject()).getSubject());
                    }
                }
                if (subject.getEntry().getType().compareTo("WE") == 0) {
                    if (unusedNode != null) {
                        unrequire(((SelectableItem) unusedNode.getUserObject()).getSubject());
                    }
                }
            }
        }

        // Kinder bearbeiten
        for (int i= 0; i < n.getChildCount(); i++) {
            // Children get the same arguments whatever the parent's enabled state was.
            applyToTree((DefaultMutableTreeNode) n.getChildAt(i), selected,
                    keepState, onlyEnablement);
        }
    }

    /**
     * Die Requirement-Flag-Verwaltung wird hier zentral abgehandelt
     *
     * @param subject Element, dessen Flag gesetzt wird
     */
    private void require(FormInstance subject) {
        // Flag 2 marks the instance as required; the OK button is recomputed only when addFlags
        // returns true, and likewise for removeFlags below.
        if (subject.addFlags(2)) {
            updateOkButton();
        }
    }

    private void unrequire(FormInstance subject) {
        if (subject.removeFlags(2)) {
            updateOkButton();
        }
    }

    /**
     * ok button en/disablen
     */
    private void updateOkButton() {
        DefaultMutableTreeNode n;

        // rootknoten
        n=
                (DefaultMutableTreeNode) selectionTree.getModel().getRoot();

        // eines im baum selected?
        if (hasAnySelected(n)) {
            okButton.setEnabled(true);
        } else {
            okButton.setEnabled(false);
        }

        // ist nur der Hilfetext ohne Unterelement ausgewählt,
        // so darf nicht gedruckt werden.
        if (helpWithoutSelection() &&
                !hasMultipleSelected(n)) {
            okButton.setEnabled(false);
        }
    }

    /**
     * Kontrolliere, ob mehr als ein Element ausgewählt ist
     *
     * @param n node
     * @return true oder false
     */
    private boolean hasMultipleSelected(DefaultMutableTreeNode n) {
        // The count is the node itself if ticked plus each child whose subtree holds any tick; the
        // result is true only at two or more. For the root, the null user object throws and is
        // caught, so only children count. Ticks in two root branches give a count of 2 and true.
        int count= 0;
        try {
            if (((SelectableItem) n.getUserObject()).isSelected())
                count++;
        } catch (NullPointerException ex) {

        } catch (ClassCastException ex) {

        } finally {

            if (n.getChildCount() > 0) {
                for (int i= 0; i <= n.getChildCount() - 1; i++) {
                    if (hasAnySelected((DefaultMutableTreeNode)
                            n.getChildAt(i))) {
                        count++;
                    }
                }
            }
        }
        return !(count <= 1);
    }

    /**
     * Ist der Hilfetext (HELP_W) ausgewählt, ohne ein Unterelement davon?
     *
     * @return false normaler Zustand, true Abbruch
     */
    private boolean helpWithoutSelection() {
        int helpFlag= 0;
        int subjectFlag= 0;

        try {
            // helpWNode is null when no HELP_W entry exists; the caught NullPointerException then
            // leaves helpFlag=0, so the result is false.
            if (((SelectableItem) helpWNode.getUserObject()).isSelected())
                helpFlag= 1;
        } catch (NullPointerException ex) {

        } catch (ClassCastException ex) {

        } finally {
            // Only ticks below HELP_W count as a sub-selection; the HELP_W tick itself does not.
            if (helpFlag != 0) {
                if (helpWNode.getChildCount() > 0) {
                    for (int i= 0; i <= helpWNode.getChildCount() - 1; i++) {
                        if (hasAnySelected((DefaultMutableTreeNode)
                                helpWNode.getChildAt(i))) {
                            subjectFlag= 1;
                            break;
                        }
                    }
                }
            }

        }

        boolean helpSelected;
        boolean subjectSelected;

        if (helpFlag != 0) {
            helpSelected= true;
        } else {
            helpSelected= false;
        }

        if (subjectFlag != 0) {
            subjectSelected= true;
        } else {
            subjectSelected= false;
        }

        return helpSelected && !subjectSelected;

    }

    /**
     * Kontrolliere jedes Element ob eines davon selected ist.
     *
     * @param n node
     * @return true oder false
     */
    private boolean hasAnySelected(DefaultMutableTreeNode n) {
        boolean ret= false;
        try {

            // Depth-first, this returns as soon as the node or any descendant is ticked. A null or
            // non-SelectableItem user object is caught, and only its children are checked.
            ret= ((SelectableItem) n.getUserObject()).isSelected();
            if (ret) {
                return true;
            }

        } catch (NullPointerException ex) {

        } catch (ClassCastException ex) {

        } finally {
            if (!ret) {
                if (n.getChildCount() > 0) {
                    for (int i= 0; i <= n.getChildCount() - 1; i++) {
                        if (hasAnySelected((DefaultMutableTreeNode)
                                n.getChildAt(i))) {
                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * {@inheritDoc}
     * <p>Abbrechen ist immer erlaubt.
     */
    @Override
    public boolean onCancel() {
        return true;
    }

    public void confirm() {
        // Base value 1, plus 512 when allSelected holds and 128 when PDF export is ticked. For
        // example, a full selection without PDF returns 513 before the dialog closes.
        int flags= 1;
        if (allSelected((DefaultMutableTreeNode) selectionTree.getModel().getRoot())) {
            flags|= ALL_SELECTED_FLAG;
        }
        if (pdfExportCheckBox.isSelected()) {
            flags|= PDF_EXPORT_FLAG;
        }

        setReturnValue(flags);
        close();
    }

    @Override
    public int showDialog() {
        // Read-only mode never shows the dialog and always reports 1 | 128 = 129, whatever the
        // checkbox or preselection.
        if (isReadOnly())
            return 1 |
                    PDF_EXPORT_FLAG;
        else return super.showDialog();
    }

    @Override
    public void finalize() {
        System.out.println("***************33 Zerstöre DlgDrucken **************");
    }

    /**
     * Kontrolliert rekursiv, ob alle ausgewählt sind
     *
     * @param node Knoten, ab dem geprüft wird
     * @return true, wenn alle relevanten Elemente ausgewählt sind
     */
    private boolean allSelected(DefaultMutableTreeNode node) {
        // Children are checked in order, depth-first. A child of type SB or WD ends the check at
        // once with true; otherwise every child with flag 1 must be ticked and every subtree must
        // pass. For example, children [A with flag 1 unticked, SB] give false at A, while [SB, A]
        // give true.
        for (int i= 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode childAt= (DefaultMutableTreeNode) node.getChildAt(i);
            SelectableItem userObject= (SelectableItem) childAt.getUserObject();
            if (isForcedKind(userObject.getSubject().getEntry().getType())) {
                return true;
            }
            if (Utils.hasFlag(userObject.getSubject().getFlags(), 1)) {
                if (!userObject.isSelected()) {
                    return false;
                }
            }
            if (!allSelected(childAt)) {
                return false;
            }
        }
        return true;
    }

    private boolean isForcedKind(String y) {
        if ("SB".equals(y)) {
            return true;
        }
        if ("WD".equals(y)) {
            return true;
        }
        return false;
    }

    /**
     * Cell-Renderer für Baum.
     */
    private class NodeRenderer
            implements TreeCellRenderer {
        /**
         * The row component is the SelectableItem itself; the selection and focus arguments are
         * ignored, so no row highlight is drawn.
         */
        public Component getTreeCellRendererComponent(
                JTree tree, Object value, boolean sel, boolean expanded,
                boolean leaf, int row, boolean hasFocus) {
            return (Component) ((DefaultMutableTreeNode) value).getUserObject();
        }
    }

    /**
     * Editor-Komponente für Baum.
     */
    private class NodeEditor
            implements TreeCellEditor {
        public Component getTreeCellEditorComponent(
                JTree tree, Object value, boolean sel, boolean expanded,
                boolean leaf, int row) {

            return (Component) ((DefaultMutableTreeNode) value).getUserObject();
        }

        public void cancelCellEditing() {
        }

        /**
         * Stopping an edit is refused and the editor value is null, so nothing is written back to
         * the model; the checkbox holds the state. Because isCellEditable is always true, any
         * click starts editing.
         */
        public boolean stopCellEditing() {
            return false;
        }

        public Object getCellEditorValue() {
            return null;
        }

        public boolean isCellEditable(EventObject e) {
            return true;
        }

        public boolean shouldSelectCell(EventObject e) {
            return true;
        }

        public void addCellEditorListener(CellEditorListener l) {
        }

        public void removeCellEditorListener(CellEditorListener l) {
        }
    }

    /**
     * Selektierbares Item (Checkbox).
     */
    private class SelectableItem
            extends CheckBox {

        private FormInstance subject;
        private DefaultMutableTreeNode node;
        private boolean initialSelected= false;

        /**
         * The label is the instance name. The node link is set later through setNode, only for
         * instances built while consistent was true.
         */
        public SelectableItem(FormInstance e) {
            super();
            setText(e.getName());

            subject= e;
        }

        @Override
        public void setSelected(boolean selected) {
            // A disabled item ignores setSelected, which is why bulk actions leave disabled
            // entries as they are.
            if (isEnabled()) {
                super.setSelected(selected);
            }
        }

        @Override
        public void setEnabled(boolean enabled) {
            // Unticking happens before disabling, because once disabled the item would ignore
            // setSelected.
            if (!enabled) {
                setSelected(false);
            }
            super.setEnabled(enabled);
        }

        /**
         * Liefert das assoziierte Item.
         *
         * @return Item
         */
        public FormInstance getSubject() {
            return subject;
        }

        /**
         * Setzt den Initial-Selection-Status.
         *
         * @param b Status
         */
        public void setInitialSelected(boolean b) {
            initialSelected= b;
        }

        /**
         * Liefert den Initial-Selection-Status.
         *
         * @return Status
         */
        public boolean isInitialSelected() {
            return initialSelected;
        }

        /**
         * Setzt den Baumknoten des Items.
         *
         * @param node Knoten
         */
        public void setNode(DefaultMutableTreeNode node) {
            this.node= node;
        }

        /**
         * Liefert den Knoten des Items.
         *
         * @return Knoten
         */
        public DefaultMutableTreeNode getNode() {
            return node;
        }
    }

}
