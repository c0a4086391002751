/*
 * A modal print-selection dialog that shows the printable forms of the Controller's form structure
 * as a tree of check boxes and returns bit flags describing the choice. Each tree node holds a
 * PrintOptionBox wrapping a FormInstance. Selecting or clearing a box sets or removes flag value 2
 * on that instance and on paired instances through markRequired and unmarkRequired, which refresh
 * the OK button. The constructors must store read-only mode and the preselected name before
 * initComponents, because buildTree applies the preselection, and the buttons must exist before
 * the tree is built. confirm packs the result for the caller of showDialog.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jastine.Controller;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormModel;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.gui.JfwButton;
import ch.talterio.jfw.widgets.JfwCheckBox;
import ch.talterio.jfw.ui.JfwDialog;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.ui.JfwScrollPane;
import ch.talterio.jfw.gui.JfwTree;
import ch.talterio.jfw.util.PathUtil;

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
import java.util.LinkedList;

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

public class PrintDialog extends JfwDialog {

  // Buttons / Knöpfe
  private JfwButton selectAllButton;

  private JfwButton deselectAllButton;

  private JfwButton currentFormButton;

  private JfwButton okButton;

  private JfwCheckBox pdfExportBox;

  // Knoten der Optionsbäume

  private DefaultMutableTreeNode bcNode = null;

  /**
   * Each of these node fields keeps the last child node created under a parent form with the
   * matching type code, so the selection and help checks can reach partner options directly.
   */
  private DefaultMutableTreeNode wacNode = null;

  private DefaultMutableTreeNode waNode = null;

  private DefaultMutableTreeNode wccNode = null;

  private DefaultMutableTreeNode wcNode = null;

  private DefaultMutableTreeNode wecNode = null;

  private DefaultMutableTreeNode weNode = null;

  private DefaultMutableTreeNode wdNode = null;

  private DefaultMutableTreeNode helpWNode = null;

  // Baummodell und eigentlicher Baum

  private DefaultTreeModel treeModel;

  private JfwTree optionTree = null;

  // Flags

  public static final int FLAG_PDF_EXPORT = 0x0080;

  /**
   * Set in the result only when isAllRequiredSelected finds every flagged option checked.
   */
  public static final int FLAG_REQUIRED_DONE = 0x0200;

  /**
   * The last instance created under a WD form, paired with wdNode; applyPreselection withdraws it
   * outside read-only mode.
   */
  private FormInstance pendingSelection = null;

  /**
   * Collects the nodes created under LB and LDL forms.
   */
  private LinkedList specialNodes = new LinkedList();

  int spareIndexA;

  int spareIndexB;

  /**
   * Reset to true for each element in addOptions; while it is true, the element's box gets its
   * subtree-selection listener.
   */
  boolean needsListener = true;

  private boolean readOnly = false;

  private String preselectedName = null;

  public PrintDialog(Frame frame) {

    super(frame, "_dlgDruckenTitel", true);

    initComponents();
    layoutComponents();
    attachListeners();
  }

  /**
   * Read-only mode and the preselected name are stored before the components are built, because
   * buildTree reads both through applyPreselection.
   */
  public PrintDialog(Frame frame, boolean isReadOnly, String selectOption) {

    super(frame, "_dlgDruckenTitel", true);

    setReadOnly(isReadOnly);
    setPreselectedName(selectOption);

    initComponents();
    layoutComponents();
    attachListeners();
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  private void initComponents() {

    // Buttons / Knöpfe

    okButton = new JfwButton("_buttonOk");
    selectAllButton = new JfwButton("_pbAllesAuswaehlen");
    deselectAllButton = new JfwButton("_pbNichtsAuswaehlen");

    currentFormButton = new JfwButton("_pbAktuellesFormular");

    pdfExportBox = new JfwCheckBox("_cbPdfExport");

    // no choice in CB for PDF
    if (JfwApplication.isPdfOnly()) {

      // In PDF-only applications the box is checked and cannot be changed, so confirm adds
      // FLAG_PDF_EXPORT every time.
      pdfExportBox.setSelected(true);
      pdfExportBox.setEnabled(false);

    }

    // Options-Baum
    buildTree();
  }

  private void layoutComponents() {

    // OK-Knopf im untenliegenden Knopfbereich (Buttonbereich)

    getButtonPanel().add(okButton);
    setButtonMode(CANCEL);

    // CENTER : Option-Tree definieren

    JfwPanel treePanel = new JfwPanel(new BorderLayout());
    treePanel.setBorder(new CompoundBorder(new EmptyBorder(0, 0, 20, 0), new BevelBorder(BevelBorder.RAISED)));

    optionTree.setBackground(treePanel.getBackground());
    optionTree.setBorder(new EmptyBorder(6, 0, 6, 0));

    JfwScrollPane scrollPane = new JfwScrollPane(optionTree);
    scrollPane.setBorder(new CompoundBorder(new EmptyBorder(6, 6, 6, 6), new LineBorder(Color.BLACK)));
    treePanel.add(scrollPane, BorderLayout.CENTER);

    // Select-All-, Deselect-All- und Current-Form-Buttons

    JfwPanel buttonRow = new JfwPanel(new FlowLayout(FlowLayout.CENTER));
    buttonRow.add(selectAllButton);
    buttonRow.add(deselectAllButton);
    buttonRow.add(currentFormButton);

    treePanel.add(buttonRow, BorderLayout.SOUTH);

    JfwPanel contentWrapper = new JfwPanel(new BorderLayout());
    contentWrapper.add(treePanel, BorderLayout.CENTER);

    getContentPane().add(contentWrapper, BorderLayout.CENTER);

    JfwPanel checkboxPanel = new JfwPanel();
    checkboxPanel.setLayout(new javax.swing.BoxLayout(checkboxPanel, javax.swing.BoxLayout.Y_AXIS));

    checkboxPanel.add(pdfExportBox);

    JfwPanel southPanel = getSouthPanel();

    // The inherited south panel is taken out and re-added inside a one-row GridLayout beside the
    // check box panel. With the row count fixed at one, GridLayout adds a column for each
    // component, so both sit side by side at equal widths.
    getContentPane().remove(southPanel);

    JfwPanel southWrapper = new JfwPanel(new GridLayout(1, 1));
    southWrapper.add(checkboxPanel);
    southWrapper.add(southPanel);

    getContentPane().add(southWrapper, BorderLayout.SOUTH);

    pack();
  }

  private void attachListeners() {

    okButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        confirm();
      }
    });

    // Listeners of the selection buttons:

    selectAllButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        selectAll();
      }
    });

    // Passing false keeps every option enabled; only the read-only preselection path clears with
    // suppressWarning set.
    deselectAllButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        deselectAll(false);
      }
    });

    currentFormButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        selectCurrentForm(false);
      }
    });
  }

  // Building the Options-Tree

  private void buildTree() {

    // Option-Baum

    optionTree = new JfwTree();

    // Zunächst mit Standard-Renderer und -Editor initialisieren

    DefaultTreeCellRenderer initializeRenderer = new DefaultTreeCellRenderer();
    // A default renderer and editor are installed first and replaced by NodeRenderer and
    // NodeEditor once the model is in place.
    optionTree.setCellRenderer(initializeRenderer);
    optionTree.setCellEditor(new DefaultTreeCellEditor(optionTree, initializeRenderer));

    // Wurzelknoten

    DefaultMutableTreeNode rootNode = new DefaultMutableTreeNode(null, true);

    // Alle anzeigbaren Root-Knoten ausgehend hinzufügen:

    Iterator optionIterator = Controller.getInstance().getFormStructure().formInstanceIterator(null, "Druckanzeige");

    // Each top-level form returned for "Druckanzeige" adds its elements beneath the hidden root
    // node.
    while (optionIterator.hasNext())
      addOptions(rootNode, (Form) optionIterator.next());

    // Model mit Wurzelknoten

    treeModel = new DefaultTreeModel(rootNode, true);

    // This UI returns no expand or collapse icons, so the tree shows only the check boxes.
    BasicTreeUI ui = new BasicTreeUI() {
      public Icon getCollapsedIcon() {
        return null;
      }

      public Icon getExpandedIcon() {
        return null;
      }
    };

    optionTree.setUI(ui);

    optionTree.setModel(treeModel);
    optionTree.setRootVisible(false);
    optionTree.setShowsRootHandles(false);
    optionTree.setCellRenderer(new NodeRenderer());
    optionTree.setCellEditor(new NodeEditor());
    // Editing must be on so that clicks reach the check box returned by NodeEditor and fire its
    // action listener.
    optionTree.setEditable(true);

    // Runs before selectAll; later changes reach the OK button through markRequired,
    // unmarkRequired and deselectAll.
    updateOkButton();

    // Alle Knoten ausklappen

    for (int i = 0; i < optionTree.getRowCount(); i++)
      optionTree.expandRow(i);

    // Alle Druckkomponenten auswählen

    selectAll();

    // Pre-Selection:
    applyPreselection();
  }

  // Method to build the lay out of the Options-Tree

  private void addOptions(DefaultMutableTreeNode nodeMark, Form useElement) {

    // Iterator für alle anzeigbaren Unterelemente des per Parameter
    // übergebenen Elements.

    Iterator optionIterator = Controller.getInstance().getFormStructure().elementIterator(useElement, 1);

    // Jedes Unterelement wird zum Baum hinzugefügt.

    FormInstance tempClone;

    // The type-code checks below read useElement, the parent form, so all of its elements get the
    // same treatment; the node fields and pendingSelection keep only the last such element.
    while (optionIterator.hasNext()) {

      tempClone = (FormInstance) optionIterator.next();
      needsListener = true;

      // Druckoption anlegen

      PrintOptionBox optionBox = new PrintOptionBox(tempClone);

      // Necessary option

      markRequired(tempClone);

      // Standard-Auswählung

      optionBox.setSelected(true);
      // Every element starts checked and required; the parent-type rules below may reverse this.
      optionBox.setDefaultSelected(true);

      // Unterbaum

      DefaultMutableTreeNode childNode = new DefaultMutableTreeNode(optionBox, true);

      // Under a VV form the elements are dropped entirely (no node, no listener, no recursion,
      // required mark removed) unless the current page's form node is also VV.
      if (useElement.getTypeCode().compareTo("VV") == 0) {

        if (!Controller.getInstance().getCurrentPage().getForm().getNode().getTypeCode().equals("VV")) {

          unmarkRequired(tempClone);
          continue;
        }
        optionBox.setSelected(true);
      }

      // Elements under SB or WD forms start cleared and not required; under WD the node and
      // instance are also recorded for applyPreselection.
      if (useElement.getTypeCode().compareTo("SB") == 0) {

        unmarkRequired(tempClone);
        optionBox.setSelected(false);
        optionBox.setDefaultSelected(false);
      }

      if (useElement.getTypeCode().compareTo("WD") == 0) {

        unmarkRequired(tempClone);
        optionBox.setSelected(false);
        optionBox.setDefaultSelected(false);

        wdNode = childNode;
        pendingSelection = tempClone;
      }

      if (useElement.getTypeCode().compareTo("WC") == 0)
        wcNode = childNode;

      if (useElement.getTypeCode().compareTo("WE") == 0)
        weNode = childNode;

      if (useElement.getTypeCode().compareTo("WA") == 0)
        waNode = childNode;

      if (useElement.getTypeCode().compareTo("HELP_W") == 0)
        helpWNode = childNode;

      // BC, WCC, WEC, WAC, HELP_C and HELP_F nodes are not attached to nodeMark. WCC, WEC and WAC
      // lose the required mark when no WC, WE or WA node was recorded earlier in the traversal.
      if (useElement.getTypeCode().compareTo("BC") == 0)
        bcNode = childNode;
      else if (useElement.getTypeCode().compareTo("WCC") == 0) {

        wccNode = childNode;

        if (wcNode == null)
          unmarkRequired(tempClone);
      }

      else if (useElement.getTypeCode().compareTo("WEC") == 0) {

        wecNode = childNode;

        if (weNode == null)
          unmarkRequired(tempClone);
      }

      else if (useElement.getTypeCode().compareTo("WAC") == 0) {

        wacNode = childNode;
        if (waNode == null)
          unmarkRequired(tempClone);
      }

      else if (useElement.getTypeCode().compareTo("HELP_C") == 0 || useElement.getTypeCode().compareTo("HELP_F") == 0)

        // Diese Elemente werden nicht angehängt

        ;

      // Bleibende Elemente

      else {

        // Only elements that match none of the branches above are attached to the parent node.
        nodeMark.add(childNode);
      }

      if (useElement.getTypeCode().compareTo("LB") == 0)

        specialNodes.add(childNode);

      if (useElement.getTypeCode().compareTo("LDL") == 0)

        specialNodes.add(childNode);

      // Elements under EA forms are marked required again after the earlier type rules.
      if (useElement.getTypeCode().compareTo("EA") == 0)

        markRequired(tempClone);

      // Listener for automatic state checking:

      if (needsListener) {

        // The back-reference lets the listener find the node from the event source. A click
        // applies the new state to the whole subtree with onlyOneNode true, so an SB option
        // clicked directly stays checked.
        optionBox.setTreeNode(childNode);

        optionBox.addActionListener(new ActionListener() {
          public void actionPerformed(ActionEvent ae) {
            PrintOptionBox source = (PrintOptionBox) ae.getSource();

            DefaultMutableTreeNode node = source.getTreeNode();
            setSubtreeSelected(node, source.isSelected(), true, false);

            optionTree.repaint();
          }
        });

      }

      // Alle Unterelemente mit rekursivem Aufruf hinzufügen

      Iterator childIterator = Controller.getInstance().getFormStructure().formInstanceIterator(useElement, "Druckanzeige");

      while (childIterator.hasNext()) {
        Form child = (Form) childIterator.next();

        // Child forms of a HELP_C or HELP_F form are also added to nodeMark; that is where they
        // become visible, since the HELP_C and HELP_F nodes themselves are not attached.
        if (useElement.getTypeCode().compareTo("HELP_C") == 0 || useElement.getTypeCode().compareTo("HELP_F") == 0)

          addOptions(nodeMark, child);

        addOptions(childNode, child);
      }
    } // while-Schleife für jeden Optionsbaum-Eintrag
  }

  // ************ Baummanipulationen ***************

  // Select the Current Form / Set Preselection

  private void selectCurrentForm(boolean suppressWarning) {

    // Clears everything first, so only the current page's form subtree ends up checked.
    deselectAll(suppressWarning);

    FormInstance currentForm = Controller.getInstance().getCurrentPage().getForm();

    selectOption((DefaultMutableTreeNode) optionTree.getModel().getRoot(), currentForm);
  }

  private void applyPreselection() {

    // Without a current page, neither the preselection nor the WD withdrawal runs.
    if (Controller.getInstance().getCurrentPage() == null)
      return;

    if (getPreselectedName() != null) {

      // preselection

      // Find corresponding FormInstance
      FormInstance preselection = Controller.getInstance().getFormStructure().findInstance(getPreselectedName());

      // Only a preselected instance with bit 1 of its flags set is applied. In read-only mode
      // everything is first cleared with suppressWarning, which disables options whose type
      // differs from the current page's, and Select All is disabled.
      if (PathUtil.hasBit(preselection.getFlags(), 1)) {

        if (isReadOnly()) {

          deselectAll(true);
          selectAllButton.setEnabled(false);

        }

        selectOption((DefaultMutableTreeNode) optionTree.getModel().getRoot(), preselection);

        optionTree.setSelectionRow(optionTree.getMaxSelectionRow());
      }

    }

    // Withdraw required if specified (WD):

    if (pendingSelection != null) {

      // Outside read-only mode the WD element is withdrawn even if the preselection checked it.
      if (!isReadOnly()) {

        unmarkRequired(pendingSelection);
        ((PrintOptionBox) wdNode.getUserObject()).setSelected(false);

      }
    }
  }

  public boolean isReadOnly() {

    return readOnly;
  }

  private void setReadOnly(boolean isReadonly) {

    readOnly = isReadonly;
  }

  private String getPreselectedName() {

    return preselectedName;
  }

  private void setPreselectedName(String selection) {

    preselectedName = selection;
  }

  /**
   * Searches depth-first for the node whose box wraps the given instance, selects its subtree with
   * onlyOneNode true and marks it required, then stops descending that branch; the root's null
   * user object is skipped.
   */
  private void selectOption(DefaultMutableTreeNode parentToSelect, FormInstance specialInternalConsideration) {

    if (parentToSelect.getUserObject() != null) {

      // An EA instance is replaced by the first element of the EA_Print form when that form has
      // one.
      if (specialInternalConsideration.getNode().getTypeCode().equals("EA")) {

        // Use the EA_Print element instead, if there is one

        Iterator eaPrint;

        FormModel store = Controller.getInstance().getFormStructure();

        eaPrint = store.elementIterator(store.findForm("EA_Print"));

        FormInstance exportFormElement = null;

        if (eaPrint.hasNext())
          exportFormElement = (FormInstance) eaPrint.next();

        if (exportFormElement != null)
          specialInternalConsideration = exportFormElement;
      }

      // An identity comparison: the node must wrap the very same FormInstance object.
      if (((PrintOptionBox) parentToSelect.getUserObject()).getOption() == specialInternalConsideration) {

        // Select the whole subtree and mark the option as required

        setSubtreeSelected(parentToSelect, true, true, false);
        markRequired(specialInternalConsideration);

        return;
      }
    }

    for (int i = 0; i < parentToSelect.getChildCount(); i++) {
      selectOption((DefaultMutableTreeNode) parentToSelect.getChildAt(i), specialInternalConsideration);
    }
  }

  private void selectAll() {

    // onlyOneNode is false here, so SB options clear themselves again and Select All leaves them
    // unchecked.
    setSubtreeSelected((DefaultMutableTreeNode) optionTree.getModel().getRoot(), true, false, false);
    optionTree.repaint();
  }

  private void deselectAll(boolean suppressWarning) {

    setSubtreeSelected((DefaultMutableTreeNode) optionTree.getModel().getRoot(), false, false, suppressWarning);
    updateOkButton();
    optionTree.repaint();
  }

  // Recursively sets the selection of all enabled nodes of a subtree

  private void setSubtreeSelected(DefaultMutableTreeNode parentToSelect, boolean selection, boolean onlyOneNode,
      boolean suppressWarning) {

    if (parentToSelect.getUserObject() != null) {

      // Disabled boxes are left as they are, but the recursion still reaches their children.
      if (((PrintOptionBox) parentToSelect.getUserObject()).isEnabled()) {

        ((PrintOptionBox) parentToSelect.getUserObject()).setSelected(selection);

        FormInstance currentOption = ((PrintOptionBox) parentToSelect.getUserObject()).getOption();
        // The current page's form type is read for every enabled node, so a current page must
        // exist whenever this runs.
        String currentType = Controller.getInstance().getCurrentPage().getForm().getNode().getTypeCode();

        // With suppressWarning, options whose type differs from the current page's are enabled or
        // disabled to match selection. Clearing therefore disables them, and since disabled boxes
        // ignore setSelected, they stay cleared until they are enabled again.
        if (suppressWarning)
          if (currentOption.getNode().getTypeCode().compareTo(currentType) != 0)
            ((PrintOptionBox) parentToSelect.getUserObject()).setEnabled(selection);

        // Required marks follow the selection. Setting also marks partner options: HA marks the BC
        // option, which relies on bcNode having been recorded, and WC, WE and WA mark their WCC,
        // WEC and WAC options when those were recorded.
        if (selection) {

          markRequired(currentOption);

          if (currentOption.getNode().getTypeCode().compareTo("SB") == 0) {

            if (onlyOneNode == false) {

              ((PrintOptionBox) parentToSelect.getUserObject()).setSelected(false);
              unmarkRequired(((PrintOptionBox) parentToSelect.getUserObject()).getOption());
            }
          }

          if (currentOption.getNode().getTypeCode().compareTo("HA") == 0)

            markRequired(((PrintOptionBox) bcNode.getUserObject()).getOption());

          if (currentOption.getNode().getTypeCode().compareTo("WC") == 0 && wccNode != null)

            markRequired(((PrintOptionBox) wccNode.getUserObject()).getOption());

          if (currentOption.getNode().getTypeCode().compareTo("WE") == 0 && wecNode != null)

            markRequired(((PrintOptionBox) wecNode.getUserObject()).getOption());

          if (currentOption.getNode().getTypeCode().compareTo("WA") == 0 && wacNode != null)

            markRequired(((PrintOptionBox) wacNode.getUserObject()).getOption());
        }

        else {

          // Clearing mirrors the marking rules above.
          unmarkRequired(currentOption);

          if (currentOption.getNode().getTypeCode().compareTo("HA") == 0)

            unmarkRequired(((PrintOptionBox) bcNode.getUserObject()).getOption());

          if (currentOption.getNode().getTypeCode().compareTo("WC") == 0 && wccNode != null)

            unmarkRequired(((PrintOptionBox) wccNode.getUserObject()).getOption());

          if (currentOption.getNode().getTypeCode().compareTo("WE") == 0 && wecNode != null)

            unmarkRequired(((PrintOptionBox) wecNode.getUserObject()).getOption());

          if (currentOption.getNode().getTypeCode().compareTo("WA") == 0 && wacNode != null)

            unmarkRequired(((PrintOptionBox) wacNode.getUserObject()).getOption());
        }
      }
    }

    for (int i = 0; i < parentToSelect.getChildCount(); i++)

      setSubtreeSelected((DefaultMutableTreeNode) parentToSelect.getChildAt(i), selection, onlyOneNode, suppressWarning);
  }

  // Method to mark an Option as required

  private void markRequired(FormInstance currentOption) {

    // The OK button is refreshed only when addFlags returns true.
    if (currentOption.addFlags(2)) {

      updateOkButton();
    }
  }

  // Method to reset the required Option

  private void unmarkRequired(FormInstance currentOption) {

    if (currentOption.removeFlags(2)) {

      updateOkButton();
    }
  }

  // Enables the OK button only if the current selection can be printed

  private void updateOkButton() {

    DefaultMutableTreeNode tree = (DefaultMutableTreeNode) optionTree.getModel().getRoot();

    // Any checked box anywhere in the tree enables OK.
    if (hasSelectedNode(tree)) {

      okButton.setEnabled(true);
    }

    else {

      okButton.setEnabled(false);
    }

    // the help option alone is not enough
    boolean multipleSelected = hasMultipleSelected(tree);
    boolean isHelpOnly = isHelpOnlyChecked();

    // Example: if only the HELP_W node is checked and none of its children, hasMultipleSelected
    // counts one branch and isHelpOnlyChecked is true, so OK is disabled.
    if (isHelpOnly == true && multipleSelected == false) {

      okButton.setEnabled(false);
    }
  }

  /**
   * Counts the node itself if checked, plus each direct child whose subtree holds a checked box.
   * For the root, whose user object is null, the NullPointerException is caught and only the
   * branches count: two top-level branches with checked boxes give 2, so the result is true.
   */
  private boolean hasMultipleSelected(DefaultMutableTreeNode exportTree) {

    boolean treeItemSelected = false;
    int selectedCount = 0;

    try {

      treeItemSelected = ((PrintOptionBox) exportTree.getUserObject()).isSelected();

      if (treeItemSelected)
        selectedCount++;

    } catch (NullPointerException e) {

      // the root node has no user object

    } catch (ClassCastException e) {

      // user object is not a print option

    } finally {

      // Knoten besitzt noch Kinder
      if (exportTree.getChildCount() > 0) {

        for (int i = 0; i <= exportTree.getChildCount() - 1; i++) {

          treeItemSelected = hasSelectedNode((DefaultMutableTreeNode) exportTree.getChildAt(i));

          if (treeItemSelected) {

            selectedCount++;

          }
        }
      }

    }

    return selectedCount > 1;
  }

  private boolean isHelpOnlyChecked() {

    boolean helpOnlyNodSelected = false;
    boolean helpChildSelected = false;

    try {

      helpOnlyNodSelected = ((PrintOptionBox) helpWNode.getUserObject()).isSelected();

    } catch (NullPointerException e) {

      // no help node or no user object

    } catch (ClassCastException e) {

      // user object is not a print option

    } finally {

      // If helpWNode is null, the exception above is caught and helpOnlyNodSelected stays false,
      // which keeps this condition from touching helpWNode.
      if (helpOnlyNodSelected && helpWNode.getChildCount() > 0) {

        for (int i = 0; i <= helpWNode.getChildCount() - 1; i++) {

          helpChildSelected = hasSelectedNode((DefaultMutableTreeNode) helpWNode.getChildAt(i));

          if (helpChildSelected)

            break;
        }
      }

    }

    // True only when the help node is checked and none of its children's subtrees are.
    return helpOnlyNodSelected && !helpChildSelected;
  }

  // Recursive Methode zur Feststellung, ob im per Parameter übergebenen Zweig Optionen ausgewählt sind.

  private boolean hasSelectedNode(DefaultMutableTreeNode topNode) {

    boolean treeItemSelected = false;

    try {

      // The walk is depth-first and returns at the first checked box. The root's missing user
      // object throws here and is caught, and the finally block then searches the children.
      treeItemSelected = ((PrintOptionBox) topNode.getUserObject()).isSelected();

      if (treeItemSelected)
        return true;

    } catch (NullPointerException e) {

      // the root node has no user object

    } catch (ClassCastException e) {

      // user object is not a print option

    } finally {

      // Knoten besitzt noch Kinder

      if (!treeItemSelected && topNode.getChildCount() > 0) {

        for (int i = 0; i <= topNode.getChildCount() - 1; i++) {

          if (hasSelectedNode((DefaultMutableTreeNode) topNode.getChildAt(i)))
            return true;
        }
      }

    }

    return treeItemSelected;
  }

  public boolean onCancel() {

    return true;
  }

  public void confirm() {

    int dlgResult;

    // Bit 0x01 is set every time; with both conditions met, the result is 0x0281.
    dlgResult = 0x01;

    if (isAllRequiredSelected((DefaultMutableTreeNode) optionTree.getModel().getRoot()))
      dlgResult |= FLAG_REQUIRED_DONE;

    if (pdfExportBox.isSelected())
      dlgResult |= FLAG_PDF_EXPORT;

    setReturnValue(dlgResult);
    close();
  }

  /**
   * Read-only mode returns FLAG_PDF_EXPORT | 0x01, that is 0x81, without FLAG_REQUIRED_DONE.
   * Otherwise the value comes from the displayed dialog, and confirm sets it.
   */
  public int showDialog() {

    // In read-only mode the dialog is not shown

    if (isReadOnly())
      return (FLAG_PDF_EXPORT | 0x01);

    return super.showDialog();
  }

  public void finalize() {

    System.out.println("***************33 Zerstöre DlgDrucken **************");
  }

  /**
   * Only the children are inspected, so the root needs no user object, but every other node must
   * hold a PrintOptionBox. An unchecked option with bit 1 of its flags set fails the check, and so
   * does any failure deeper down.
   */
  private boolean isAllRequiredSelected(DefaultMutableTreeNode curNode) {

    for (int i = 0; i < curNode.getChildCount(); i++) {

      DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) curNode.getChildAt(i);
      PrintOptionBox opt = (PrintOptionBox) childNode.getUserObject();

      String typeCode = opt.getOption().getNode().getTypeCode();

      // SB and WD options and their subtrees are skipped; the check goes on with the next option.
      if (isSkippableCode(typeCode)) {
        continue; // skips this option only
      }

      if (PathUtil.hasBit(opt.getOption().getFlags(), 1)) {
        if (!opt.isSelected()) {
          return false;
        }
      }

      if (!isAllRequiredSelected(childNode)) {
        return false;
      }
    }

    return true;
  }

  private boolean isSkippableCode(String typeCode) {

    if ("SB".equals(typeCode)) {
      return true;
    }
    if ("WD".equals(typeCode)) {
      return true;
    }
    return false;
  }

  /**
   * The check box stored as a tree node's user object; it ties the box to its FormInstance and,
   * for boxes with listeners, to its node.
   */
  private class PrintOptionBox extends JfwCheckBox {

    private FormInstance option;

    private DefaultMutableTreeNode treeNode;

    private boolean defaultSelected = false;

    public PrintOptionBox(FormInstance taggedObject) {

      setText(taggedObject.getLabel());
      option = taggedObject;
    }

    /**
     * Changes are ignored while the box is disabled, so disabled options keep their state through
     * select-all and subtree changes.
     */
    public void setSelected(boolean selection) {

      if (isEnabled())

        super.setSelected(selection);
    }

    /**
     * The box is cleared before it is disabled, because setSelected has no effect once it is
     * disabled.
     */
    public void setEnabled(boolean enabled) {

      if (!enabled)

        setSelected(false);

      super.setEnabled(enabled);
    }

    public FormInstance getOption() {

      return option;
    }

    public void setDefaultSelected(boolean defaultSelected) {

      this.defaultSelected = defaultSelected;
    }

    public boolean isDefaultSelected() {

      return defaultSelected;
    }

    public void setTreeNode(DefaultMutableTreeNode treeNode) {

      this.treeNode = treeNode;
    }

    public DefaultMutableTreeNode getTreeNode() {

      return treeNode;
    }
  }

  // Renderer for the options tree

  private class NodeRenderer implements TreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row,
        boolean hasFocus) {

      // Returns the node's own box rather than a separate component, so what is drawn is the live
      // check box state.
      return (Component) ((DefaultMutableTreeNode) value).getUserObject();
    }
  }

  // Editor for the options-tree

  private class NodeEditor implements TreeCellEditor {

    public Component getTreeCellEditorComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row) {

      // Hands out the same box as the editor, so a click in the tree lands on the real check box
      // and fires its listener.
      return (Component) ((DefaultMutableTreeNode) value).getUserObject();
    }

    public void cancelCellEditing() {

      return;
    }

    public boolean stopCellEditing() {

      // Editing never produces a value and no listeners are kept, so no edit result is passed back
      // to the tree model.
      return false;
    }

    public Object getCellEditorValue() {

      return null;
    }

    public boolean isCellEditable(EventObject event) {

      return true;
    }

    public boolean shouldSelectCell(EventObject event) {

      return true;
    }

    public void addCellEditorListener(CellEditorListener editorListener) {

      return;
    }

    public void removeCellEditorListener(CellEditorListener editorListener) {

      return;
    }
  }

}
