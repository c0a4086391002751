/*
 * Shows a modal dialog where the user picks a language and ticks blank forms to print, then writes
 * the print details into the document's static fields. The constructor runs a fixed sequence: it
 * builds the content and lazily created panels, snapshots three document fields, wires the
 * listeners, fills the tree of form checkboxes, sets the default dates and sets the OK state. Each
 * language change rebuilds the tree from the form structure. Each checkbox toggle sets or clears
 * flag 2 on its FormInstance and adjusts selectedCount, which enables or disables OK. On OK the
 * ticked instances are appended to the caller's list and all flags are released; saveFormData
 * later restores the snapshot.
 */
package ch.talterio.jastine.pub.gr.nat.dialogs;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.model.ModelField;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormModel;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.pub.gr.nat.ProductConstants;
import ch.talterio.jastine.pub.gr.nat.resource.StaticElementAccessor;
import ch.talterio.jfw.license.LicenseProperties;
import ch.talterio.jfw.LocalizedResources;
import ch.talterio.jfw.types.date.DateValue;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.ui.ComponentUtil;
import ch.talterio.jfw.gui.DateField;
import ch.talterio.jfw.ui.InputField;
import ch.talterio.jfw.swing.JfwPanel;
import ch.talterio.jfw.gui.JfwTree;
import ch.talterio.jfw.ui.PushButton;
import ch.talterio.jfw.ui.RadioButton;
import ch.talterio.jfw.gui.ScrollPanel;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.Resources;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.util.PathUtil;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.EventObject;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.border.TitledBorder;
import javax.swing.event.CellEditorListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Dialog for selecting blank forms to print.
 */
public class BlankFormsDialog extends BaseDialog {

  /** Language code for German.  */
  private final String germanLanguage = Locale.GERMANY.getLanguage();

  /** Language code for Italian.  */
  private final String italianLanguage = Locale.ITALY.getLanguage();

  /** Language code for Romansh.  */
  private final String romanshCode = "rm";

  /**
   * Each entry is a triple: the form name matched against the structure, its row index in
   * elementRows as a string, and the resource key for the checkbox label. For example, KAP lands
   * in row 4 labelled by "_KAP". The indices 0 to 22 match the 23 entries fillEntryMap puts in
   * entryMap, so every index fits the array initTree sizes from that map.
   */
  private final String[] entryAUP = {"AUP", String.valueOf(0), "_AUP"};
  private final String[] entryHAP = {"HAP", String.valueOf(1), "_HAP"};
  private final String[] entryHBP = {"HBP", String.valueOf(2), "_HBP"};
  private final String[] entryHCP = {"HCP", String.valueOf(3), "_HCP"};
  private final String[] entryKAP = {"KAP", String.valueOf(4), "_KAP"};
  private final String[] entryWAP = {"WAP", String.valueOf(5), "_WAP"};
  private final String[] entryWBP = {"WBP", String.valueOf(6), "_WBP"};
  private final String[] entryWCP = {"WCP", String.valueOf(7), "_WCP"};
  private final String[] entryWEP = {"WEP", String.valueOf(8), "_WEP"};
  private final String[] entryBAP = {"BAP", String.valueOf(9), "_BAP"};
  private final String[] entryBBP = {"BBP", String.valueOf(10), "_BBP"};
  private final String[] entrySAP = {"SAP", String.valueOf(11), "_SAP"};
  private final String[] entryRBP = {"RBP", String.valueOf(12), "_RBP"};
  private final String[] entryRAP = {"RAP", String.valueOf(13), "_RAP"};
  private final String[] entryLAP = {"LAP", String.valueOf(14), "_LAP"};
  private final String[] entryLBP = {"LBP", String.valueOf(15), "_LBP"};
  private final String[] entryLDP = {"LDP", String.valueOf(16), "_LDP"};
  /**
   * This help entry and entryHelpFp are never put in entryMap. Only their name at index 0 is used,
   * in buildTree, to decide which top-level forms to drill into, so their 999 index is never used
   * as an array index.
   */
  private final String[] entryHelpCp = {"HELP_CP", String.valueOf(999), "--NULL--"};
  private final String[] entryCAP = {"CAP", String.valueOf(17), "_CAP"};
  private final String[] entryCCP = {"CCP", String.valueOf(18), "_CCP"};
  private final String[] entryCEP = {"CEP", String.valueOf(19), "_CEP"};
  private final String[] entryHelpFp = {"HELP_FP", String.valueOf(999), "--NULL--"};
  private final String[] entryFCP = {"FCP", String.valueOf(20), "_FCP"};
  private final String[] entryFEP = {"FEP", String.valueOf(21), "_FEP"};
  private final String[] entryLGP = {"LGP", String.valueOf(22), "_LGP"};

  /**
   * initDefaults and applyFormData pass these as the day and month arguments to DateValue when
   * building the default submit date and key date.
   */
  private final int maxDayValue = 31;
  private final int monthFebruary = 2;
  private final int maxDayDefault = 31;
  /** Zero-based month: January - 0, ..., December - 11.  */
  private final int monthDecember = 11;

  /** Main panel.  */
  private JfwPanel mainPanel = null;

  /** Panel with radio buttons in order to switch amongst languages.  */
  private JfwPanel languagePanel = null;

  /** Panel with forms list.  */
  private JfwPanel formsPanel = null;

  /** Panel with additional components.  */
  private JfwPanel additionalPanel = null;

  /** Scroll panel with a forms tree.  */
  private ScrollPanel treeScrollPane = null;

  /** Tree with forms names.  */
  private JfwTree formTree = null;

  /** Language selection label.  */
  private TextLabel languageLabel = null;

  /** Label for submit date.  */
  private TextLabel submitDateLabel = null;

  /** Label for keydate.   */
  private TextLabel keyDateLabel = null;

  /** Label for issue place.  */
  private TextLabel issuePlaceLabel = null;

  /** Label for issue place information.  */
  private TextLabel issueInfoLabel = null;

  /** German radio button.  */
  private RadioButton germanButton = null;

  /** Italian radio button.  */
  private RadioButton italianButton = null;

  /** Romansh radio button.  */
  private RadioButton romanshButton = null;

  /** Submit date input field.  */
  private DateField submitDateField = null;

  /** Keydate input field.  */
  private DateField keyDateField = null;

  /** Issue place field.  */
  private InputField issuePlaceField = null;

  /** A button group for radio buttons.  */
  private ButtonGroup languageGroup = null;

  /** A 'select none' button.  */
  private PushButton noneSelectButton = null;

  /** Currently selected language.  */
  private String currentLanguage = null;

  /** Default language.  */
  private String defaultLanguage = null;

  /** A list with currently selected elements.  */
  private LinkedList selectedElements = null;

  /** A table with elements codes and their keys.  */
  private Hashtable entryMap = null;

  /** A number of currently selected elements.  */
  private int selectedCount = 0;

  /** An array with element rows.  */
  private Object[][] elementRows;

  /** Tree's root node.  */
  private DefaultMutableTreeNode treeRoot = null;

  /** A node with forms items.  */
  private DefaultMutableTreeNode formsNode = null;

  /** Header checkbox.  */
  private FormCheckBox headerCheckBox = null;

  /** Tax year saved when the dialog was opened.  */
  private int taxYear = ProductConstants.CURRENT_YEAR;

  /**
   * Together with taxYear, these two fields hold the values loadFormData reads at construction, so
   * saveFormData can write them back.
   */
  private DateValue taxDeadline = null;
  private String savedSubmitText = null;
  /**
   * Set by switchLocale only when it actually changes the JVM default locale. Otherwise it stays
   * null.
   */
  private Locale savedLocale = null;

  /**
   * Reads and writes the document's static fields. It is created first in the constructor because
   * loadFormData and initDefaults both read through it.
   */
  private StaticElementAccessor formData = null;

  /**
   * Constructs dialog.
   *
   * @param frame parent frame
   * @param sltdElements selected elements list
   */
  public BlankFormsDialog(final Frame frame, final LinkedList sltdElements) {
    // The title is passed as a resource key, and the final true makes the dialog modal.
    super(frame, "_DlgTitelLeereFormulareDrucken", true);

    // The order below matters. initContent sets currentLanguage before the lazy getters create the
    // radio buttons, and it fills entryMap before initTree sizes elementRows from it. loadFormData
    // snapshots fields before anything is written. initTree creates the header checkbox that
    // addHeaderListener needs. initDefaults runs after the date fields exist. With nothing
    // selected yet, updateSubmitState leaves OK disabled.
    formData = new StaticElementAccessor(AppContext.getInstance().getDocument());
    // The dialog does not copy this list. onOk appends the chosen FormInstance objects to the
    // caller's own list.
    selectedElements = sltdElements;
    initContent();
    loadFormData();
    addListeners();
    initTree();
    addHeaderListener();
    buildTree();
    initDefaults();
    updateSubmitState();
    pack();
  }

  private void initContent() {
    // The configured locale decides the starting radio button and the language that restoreLocale
    // falls back to.
    defaultLanguage = Settings.getInstance().getLocale("Locale").getLanguage();
    currentLanguage = defaultLanguage;

    // If the configured locale gives no language, German is the fallback, so the radio getters and
    // the Locale built in buildTree always have a language to compare and use.
    if (currentLanguage == null) {
      currentLanguage = germanLanguage;
    }

    setResizable(false);
    selectedCount = 0;
    fillEntryMap();
    // Building the main panel here also creates the radio buttons with their initial selection.
    // Their listeners are added only later, in addListeners, so this initial selection does not
    // trigger a tree rebuild.
    getContentPane().add(getMainPanel(), BorderLayout.CENTER);
    setButtons(OK | CANCEL);
  }

  private void fillEntryMap() {
    // Keys are the form names at index 0, values the full triples. buildTree uses the map both to
    // filter which forms get a row and to find that row's index and label key.
    entryMap = new Hashtable();
    entryMap.put(entryAUP[0], entryAUP);
    entryMap.put(entryHAP[0], entryHAP);
    entryMap.put(entryHBP[0], entryHBP);
    entryMap.put(entryHCP[0], entryHCP);
    entryMap.put(entryKAP[0], entryKAP);
    entryMap.put(entryWAP[0], entryWAP);
    entryMap.put(entryWBP[0], entryWBP);
    entryMap.put(entryWCP[0], entryWCP);
    entryMap.put(entryWEP[0], entryWEP);
    entryMap.put(entryBAP[0], entryBAP);
    entryMap.put(entryBBP[0], entryBBP);
    entryMap.put(entrySAP[0], entrySAP);
    entryMap.put(entryRBP[0], entryRBP);
    entryMap.put(entryRAP[0], entryRAP);
    entryMap.put(entryLAP[0], entryLAP);
    entryMap.put(entryLBP[0], entryLBP);
    entryMap.put(entryLDP[0], entryLDP);
    entryMap.put(entryCAP[0], entryCAP);
    entryMap.put(entryCCP[0], entryCCP);
    entryMap.put(entryCEP[0], entryCEP);
    entryMap.put(entryFCP[0], entryFCP);
    entryMap.put(entryFEP[0], entryFEP);
    entryMap.put(entryLGP[0], entryLGP);

  }

  private void addListeners() {
    // The "select none" button unticks every checkbox from the model root down and clears each
    // element's flag through setNodeSelected.
    getNoneSelectButton().addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent ae) {
        clearSelection();
      }
    });

    getGermanButton().addItemListener(new ItemListener() {
      public void itemStateChanged(final ItemEvent ie) {
        // Only the SELECTED event is handled here, so the German button rebuilds the tree once
        // when it is picked.
        if (ie.getStateChange() == ItemEvent.SELECTED) {
          currentLanguage = germanLanguage;
          onLanguageChanged();
        }
      }
    });

    getItalianButton().addItemListener(new ItemListener() {
      public void itemStateChanged(final ItemEvent ie) {
        currentLanguage = italianLanguage;
        onLanguageChanged();
      }
    });

    getRomanshButton().addItemListener(new ItemListener() {
      public void itemStateChanged(final ItemEvent ie) {
        currentLanguage = romanshCode;
        onLanguageChanged();
      }
    });
  }

  private void addHeaderListener() {
    // Ticking or unticking the header applies the same state to the forms node and, recursively,
    // to every form checkbox under it. Then the tree is repainted so the children show their new
    // state.
    headerCheckBox.addActionListener(new ActionListener() {
      public void actionPerformed(final ActionEvent ae) {
        FormCheckBox source = (FormCheckBox) ae.getSource();
        DefaultMutableTreeNode node = source.getNode();

        setNodeSelected(node, source.isSelected());
        formTree.repaint();
      }
    });
  }

  /**
   * Called when OK button is pressed.
   *
   * @return always <code>true</code>
   */
  public boolean onOk() {
    // applyFormData writes the print fields first. collectSelected then reads the checkbox states
    // into the caller's list. releaseElements runs last; it clears flag 2 on every element and
    // discards elementRows.
    applyFormData();
    collectSelected();
    releaseElements();
    return true;
  }

  /**
   * Called when the cancel button is pressed.
   *
   * @return always <code>true</code>
   */
  public boolean onCancel() {
    // Cancel releases the element flags just as OK does. It also puts the form structure back on
    // the configured language, which OK does not do.
    releaseElements();
    restoreLocale();
    return true;
  }

  private void initTree() {
    // One row per entryMap key. Column 0 holds the FormInstance and column 1 the label key. A row
    // stays null if the store has no node with that name.
    elementRows = new Object[entryMap.size()][2];
    // The root is hidden in the tree, so the forms node, labelled by the header checkbox, appears
    // as the top visible entry.
    treeRoot = new DefaultMutableTreeNode(null, true);
    formsNode = new DefaultMutableTreeNode(null, true);
    headerCheckBox = new FormCheckBox(Resources.getInstance().getString("_TreeHeaderPersonalisierteFormulare"));
    formsNode.setUserObject(headerCheckBox);
    // Only the header checkbox knows its node. The header listener relies on this to reach
    // formsNode, while leaf checkboxes capture their node in their own listener instead.
    headerCheckBox.setNode(formsNode);
  }

  private void onLanguageChanged() {
    // The outgoing header's first listener is detached before initTree replaces the header.
    // releaseElements clears the flags of the old rows before initTree discards them. The rebuilt
    // checkboxes start unticked, so every language change empties the selection and disables OK.
    headerCheckBox.removeActionListener(headerCheckBox.getActionListeners()[0]);
    releaseElements();
    initTree();
    addHeaderListener();
    buildTree();
    // Undoes the default-locale switch that buildTree just made, so the de_CH default applies only
    // while the tree is being built.
    switchLocale(false);
    getFormTree().repaint();
  }

  /** Sets the default Locale to 'de_CH' when the configured language is Italian and German
   *  is selected, or restores the saved default Locale.
   *
   *  @param enable <code>true</code> to switch the default Locale, <code>false</code> to
   *  restore the saved one
   */
  private void switchLocale(boolean enable) {
    if (enable) {
      // The switch happens only in one case: the configured language is "it" and German is the
      // current choice. In every other case the default locale and savedLocale are left unchanged.
      if ((Settings.getInstance().getLocale("Locale")).getLanguage().equals("it")) {
        if (currentLanguage.equals(germanLanguage)) {
          savedLocale = Settings.getInstance().getLocale("Locale");
          Locale.setDefault(new Locale("de", "CH"));
        }
      }
    } else {
      // When no switch happened, savedLocale is null. Locale.setDefault rejects null by throwing,
      // and the empty catch swallows that, leaving the default locale as it was.
      try {
        Locale.setDefault(savedLocale);
      } catch (Exception e) {
      }
    }
  }

  private void buildTree() {
    // Switches the default locale before the structure and resources are queried, so lookups
    // during the build see it.
    switchLocale(true);

    FormModel store = ch.talterio.jastine.Controller.getInstance().getFormStructure();
    Object nullObject = null;
    Form elementNode = null;
    // The chosen language is always paired with country CH. Picking Italian, for example, gives
    // it_CH both for the form structure and for the label resources.
    Locale locale = new Locale(currentLanguage, "CH");
    store.setLocale(locale);
    LocalizedResources localizedResources
      = ResourceManager.getInstance().getLocalized(locale);
    Iterator iterator = null;
    Iterator drillIterator = null;

    // A null parent asks the store for the top-level forms.
    iterator = store.getChildForms(null);

    while (iterator.hasNext()) {
      elementNode = (Form) iterator.next();
      elementNode.setMode(2);

      // Only forms named in entryMap get a row. The row index comes from the entry, not from the
      // store's order, so the tree follows the 0 to 22 order of the entries. For example, HAP
      // fills row 1 with its "HAP|StaticElements" instance and the key "_HAP".
      if (entryMap.get(elementNode.getName()) != null) {
        FormInstance element = ch.talterio.jastine.Controller.getInstance().getFormStructure()
          .getInstance(elementNode.getName() + "|" + "StaticElements");
        Object[] objArray = (Object[]) entryMap.get(elementNode.getName());

        int index = Integer.parseInt((String) objArray[1]);
        elementRows[index][0] = element;
        elementRows[index][1] = objArray[2];

      }

      // Drill into "HELP_CP".
      if (elementNode.getName().equals(entryHelpCp[0])) {
        // Forms grouped under the HELP_CP node are flattened into the same rows. Each child gets
        // level 0 and is matched against entryMap exactly like a top-level form.
        drillIterator = store.getChildForms(elementNode);

        while (drillIterator.hasNext()) {
          elementNode = (Form) drillIterator.next();
          elementNode.setLevel(0);

          if (entryMap.get(elementNode.getName()) != null) {
            FormInstance element = ch.talterio.jastine.Controller.getInstance().getFormStructure()
              .getInstance(elementNode.getName() + "|" + "StaticElements");

            Object[] objArray = (Object[]) entryMap.get(elementNode.getName());
            int index = Integer.parseInt((String) objArray[1]);
            elementRows[index][0] = element;
            elementRows[index][1] = objArray[2];

          }
        }
      }

      // Drill into "HELP_FP".
      if (elementNode.getName().equals(entryHelpFp[0])) {
        drillIterator = store.getChildForms(elementNode);

        while (drillIterator.hasNext()) {
          elementNode = (Form) drillIterator.next();
          elementNode.setLevel(0);

          if (entryMap.get(elementNode.getName()) != null) {
            FormInstance element = ch.talterio.jastine.Controller.getInstance().getFormStructure()
              .getInstance(elementNode.getName() + "|" + "StaticElements");

            Object[] objArray = (Object[]) entryMap.get(elementNode.getName());

            int index = Integer.parseInt((String) objArray[1]);
            elementRows[index][0] = element;
            elementRows[index][1] = objArray[2];

          }
        }
      } // if
    } // while

    // ********** Populate tree. **********
    for (int i = 0; i < elementRows.length; i++) {
      DefaultMutableTreeNode node = new DefaultMutableTreeNode(null, true);
      FormInstance element = (FormInstance) elementRows[i][0];
      String key = (String) elementRows[i][1];

      if (element != null) {
        FormCheckBox checkbox = new FormCheckBox(element, localizedResources, key);
        // A click has already toggled the checkbox, so applySelection only brings the element's
        // flag and the count in line with the new state.
        checkbox.addActionListener(new ActionListener() {
          public void actionPerformed(final ActionEvent ae) {
            applySelection(node);
          }
        });
        node.setAllowsChildren(false);
        node.setUserObject(checkbox);

        // Any value of the "Community" property other than "false" counts as the Community
        // licence. There, rows whose element code starts with "AUP" are built but never added to
        // the forms node, so they cannot be ticked.
        if (!(LicenseProperties.getInstance().getProperty("Community")).equals("false")) {
          if (element.getCode().startsWith("AUP")) {
            // In Community version in the forms list tree the AUP key must be disabled.
            // So here we prevent it from showing up in the list.
          } else {
            formsNode.add(node);
          }
        } else {
          formsNode.add(node);
        }
      }
    }

    // ********** Wrap-up into the tree. **********
    treeRoot.add(formsNode);
    // The true argument makes the model ask each node whether it allows children, so leaves are
    // the nodes built with setAllowsChildren(false).
    DefaultTreeModel model = new DefaultTreeModel(treeRoot, true);
    getFormTree().setModel(model);
    getFormTree().setRootVisible(false);
    getFormTree().setShowsRootHandles(false);
    getFormTree().setCellRenderer(new FormTreeRenderer());
    // The editor hands out the checkbox itself. This, together with setEditable, lets clicks reach
    // the real checkbox in each row.
    getFormTree().setCellEditor(new FormTreeEditor());
    getFormTree().setEditable(true);
    getFormTree().expandPath(new TreePath(formsNode.getPath()));
  }

  private void clearSelection() {
    // Starts at the model root, whose user object is null and is therefore skipped. The recursion
    // then clears the header and every form checkbox.
    setNodeSelected((DefaultMutableTreeNode) getFormTree()
                                               .getModel()
                                               .getRoot(), false);
    getFormTree().repaint();
  }

  private void setNodeSelected(final DefaultMutableTreeNode node, final boolean selected) {
    // A node with a user object sets its checkbox state. The header's checkbox has no element, so
    // only its tick changes while its children handle their own flags. The recursion reaches every
    // descendant whether or not the node itself had a checkbox.
    if (node.getUserObject() != null) {
      ((FormCheckBox) node.getUserObject()).setSelected(selected);

      FormInstance element = ((FormCheckBox) node.getUserObject()).getElement();

      if (element != null) {
        if (selected) {
          onElementSelected(element);
        } else {
          onElementDeselected(element);
        }
      }
    }

    for (int i = 0; i < node.getChildCount(); i++) {
      setNodeSelected((DefaultMutableTreeNode) node.getChildAt(i), selected);
    }
  }

  private void applySelection(final DefaultMutableTreeNode node) {
    if (node.getUserObject() != null) {
      boolean selected = ((FormCheckBox) node.getUserObject()).isSelected();
      FormInstance element = ((FormCheckBox) node.getUserObject()).getElement();

      if (element != null) {
        if (selected) {
          onElementSelected(element);
        } else {
          onElementDeselected(element);
        }
      }
    }
  }

  /**
   * Reads only the direct children of formsNode, which are all the form leaves, and uses each
   * checkbox's tick, not the element flag. Appending to the caller's list keeps any entries
   * already in it.
   */
  private void collectSelected() {
    FormCheckBox checkbox = null;
    DefaultMutableTreeNode node = null;
    int resultCount = formsNode.getChildCount();

    for (int i = 0; i < resultCount; i++) {
      node = (DefaultMutableTreeNode) formsNode.getChildAt(i);
      checkbox = (FormCheckBox) node.getUserObject();

      if (checkbox.isSelected()) {
        selectedElements.add(checkbox.getElement());
      }
    }
  }

  private void onElementSelected(final FormInstance element) {
    // The counter moves only when addFlags returns true. Likewise, onElementDeselected moves it
    // only when removeFlags returns true, so the count follows the flag changes these calls report
    // rather than the number of clicks.
    if (element.addFlags(2)) {
      selectedCount++;
    }

    updateSubmitState();
  }

  private void onElementDeselected(final FormInstance element) {
    if (element.removeFlags(2)) {
      selectedCount--;
    }

    updateSubmitState();
  }

  /**
   * OK is enabled exactly when at least one element is counted as selected.
   */
  private void updateSubmitState() {
    if (selectedCount > 0) {
      getOkButton().setEnabled(true);
    } else {
      getOkButton().setEnabled(false);
    }
  }

  private void initDefaults() {
    // Both defaults derive from the document's year Y. The submit date is built as DateValue(Y +
    // 1, 2, 31) and the key date as DateValue(Y, 11, 31), each formatted as text for its field.
    int taxYear = AppContext.getInstance().getDocument().getYear();
    getSubmitDateField().setValue(PathUtil.format(new DateValue(taxYear + 1, monthFebruary, maxDayValue)));

    getKeyDateField().setValue(PathUtil.format(new DateValue(taxYear, monthDecember, maxDayDefault)));

    // The hint joins two existing document fields with a comma. It is shown in the issue place
    // field, and only the text the user types there is written back by applyFormData.
    String hint = formData.getStringField("MDT_COrt")
                  + ", " + formData.getStringField("MDT_DMut");

    getIssuePlaceField().setHint(hint);
  }


  private void applyFormData() {
    Object nullObject = null;
    // Uses the same language-plus-CH locale as buildTree. When no localized resources exist for
    // it, each text below falls back to the default Resources.
    Locale locale = new Locale(currentLanguage, "CH");
    LocalizedResources localizedResources = ResourceManager.getInstance().getLocalized(locale);
    StringBuffer buffer = null;

    if (localizedResources != null) {
      buffer = new StringBuffer(localizedResources.getString("_EinzureichenBis") + " ");
    } else {
      buffer = new StringBuffer(Resources.getInstance().getString("_EinzureichenBis") + " ");
    }

    int year = AppContext.getInstance().getDocument().getYear();

    // Without a key date the effective date stays DateValue(year, 11, 31) on the document's year.
    // A non-empty key date replaces both the date and the year written to MDT_NJahr.
    DateValue value = new DateValue(year, monthDecember, maxDayDefault);
    
    if (getKeyDateField().getText() != null && !getKeyDateField().getText().equals("")) {
      year = PathUtil.normalize(getKeyDateField().getDateValue()).getYear();
      value = PathUtil.normalize(getKeyDateField().getDateValue());
    }

    // The submit text is the label "_EinzureichenBis", a space, the date text, a space and "_an".
    // The bare date text is also stored on its own in MDT_CEinzureichenBisNurDatum.
    if (getSubmitDateField() != null) {
      String dateStr = getSubmitDateField().getText();
      buffer.append(dateStr);
      formData.setField("MDT_CEinzureichenBisNurDatum", dateStr);
    } else {
      buffer.append("31.03.");
      buffer.append(year + 1);
    }

    if (localizedResources != null) {
      buffer.append(" " + localizedResources.getString("_an"));
    } else {
      buffer.append(" " + Resources.getInstance().getString("_an"));
    }

    formData.setField("MDT_NJahr", new Double(year));
    formData.setField("MDT_DSteuerpflichtBisEffektiv", value);
    formData.setField("MDT_CEinzureichenBis", buffer.toString());
    // issuePlaceField is read directly rather than through its getter. It exists because
    // initDefaults created it during construction, even when the additional panel is not shown.
    formData.setField("AU1_CAusstellungsOrt", issuePlaceField.getText());

    // Store locale- and local-specific data.
    formData.setField("TXT_CReg", localizedResources != null
        ? localizedResources.getString("_TXT_CReg")
        : Resources.getInstance().getString("_TXT_CReg"));

    // The subject text is written only when the field is empty, so a subject the document already
    // holds is kept.
    if (PathUtil.isEmpty(formData.getStringField("TXT_CBetreff"))) {
      formData.setField("TXT_CBetreff", localizedResources != null
          ? localizedResources.getString("_TXT_CBetreff")
          : Resources.getInstance().getString("_TXT_CBetreff"));
    }
  }

  private void releaseElements() {
    FormInstance element = null;

    // Every filled row has flag 2 removed through onElementDeselected, whether or not its checkbox
    // was ticked, which brings selectedCount down and refreshes OK. After elementRows is set to
    // null, initTree must run again before anything reads the rows.
    for (int i = 0; i < elementRows.length; i++) {
      element = (FormInstance) elementRows[i][0];

      if (element != null) {
        onElementDeselected(element);
      }
    }

    elementRows = null;
  }

  public void restoreLocale() {
    // Puts the form structure back on the configured language, which buildTree had switched. It
    // does not touch the JVM default locale handled by switchLocale.
    Locale locale = new Locale(defaultLanguage, "CH");
    ch.talterio.jastine.Controller.getInstance().getFormStructure().setLocale(locale);
  }

  private void loadFormData() {
    // This snapshot is taken before applyFormData can overwrite these three fields. saveFormData
    // writes exactly these three back.
    taxYear = formData.getIntField("MDT_NJahr");
    taxDeadline = formData.getTypedField("MDT_DSteuerpflichtBisEffektiv");
    savedSubmitText = formData.getStringField("MDT_CEinzureichenBis");
  }

  /** Restores the saved form values, resets the text cells and saves the document.  */
  public void saveFormData() {
    // Only the three snapshot fields are restored and the two text cells reset. The issue place
    // and MDT_CEinzureichenBisNurDatum written by applyFormData stay as they are when the document
    // is saved.
    formData.setField("MDT_NJahr", new Double(taxYear));
    formData.setField("MDT_DSteuerpflichtBisEffektiv", taxDeadline);
    formData.setField("MDT_CEinzureichenBis", savedSubmitText);

    ModelField tmpCell = (ModelField) AppContext.getInstance().getDocument()
                                                    .getChild("StaticElements")
                                                    .getChild("TXT_CReg");
    tmpCell.reset();

    tmpCell = (ModelField) AppContext.getInstance().getDocument()
                                                .getChild("StaticElements")
                                                .getChild("TXT_CBetreff");
    tmpCell.reset();

    AppContext.getInstance().getDocument().saveChanges();
  }


  private JfwPanel getMainPanel() {
    if (mainPanel == null) {
      mainPanel = new JfwPanel();
      mainPanel.setLayout(new BorderLayout());
      mainPanel.add(getLanguagePanel(), BorderLayout.NORTH);
      mainPanel.add(getFormsPanel(), BorderLayout.CENTER);
      // The additional fields panel is shown under the same Community test that hides the AUP
      // rows. With "Community" equal to "false" the panel is left out, but its fields are still
      // created by initDefaults.
      if (!(LicenseProperties.getInstance().getProperty("Community")).equals("false")) {
        mainPanel.add(getAdditionalPanel(), BorderLayout.SOUTH);
      }
    }

    return mainPanel;
  }

  private JfwPanel getFormsPanel() {
    if (formsPanel == null) {
      formsPanel = new JfwPanel(new BorderLayout());
      formsPanel.setBorder(BorderFactory.createTitledBorder(null, Resources.getInstance()
                                                               .getString("_BorderTitelFormulare"),
          TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));

      JfwPanel listPanel = new JfwPanel(new BorderLayout());
      FlowLayout buttonLayout = new FlowLayout();
      buttonLayout.setAlignment(FlowLayout.LEFT);

      JfwPanel buttonPanel = new JfwPanel(buttonLayout);
      listPanel.add(getTreeScrollPane(), BorderLayout.CENTER);
      buttonPanel.add(getNoneSelectButton(), 0);
      formsPanel.add(listPanel, BorderLayout.CENTER);
      formsPanel.add(buttonPanel, BorderLayout.SOUTH);
    }

    return formsPanel;
  }

  private JfwPanel getAdditionalPanel() {
    if (additionalPanel == null) {
      additionalPanel = new JfwPanel();
      additionalPanel.setLayout(new GridBagLayout());
      additionalPanel.setBorder(BorderFactory.createTitledBorder(null, Resources.getInstance()
                                                                   .getString("_BorderTitelZusaetzlicheAngaben"),
          TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));

      submitDateLabel = new TextLabel("_LblEinzureichenBis");
      keyDateLabel = new TextLabel("_LblStichtag");
      issuePlaceLabel = new TextLabel("_LblAustellungsOrt");

      issueInfoLabel = new TextLabel("_LblAustellungsInfo");

      GridBagConstraints submitDateLabelConstraints = new GridBagConstraints();
      GridBagConstraints submitDateFieldConstraints = new GridBagConstraints();
      GridBagConstraints keyDateLabelConstraints = new GridBagConstraints();
      GridBagConstraints keyDateFieldConstraints = new GridBagConstraints();
      GridBagConstraints issuePlaceLabelConstraints = new GridBagConstraints();

      // The grid has three rows: submit date label and field in row 0, key date in row 1, issue
      // place label and its sub-panel in row 2. The fields in column 1 take all extra width
      // through weightx.
      submitDateLabelConstraints.anchor = GridBagConstraints.WEST;
      submitDateLabelConstraints.gridx = 0;
      submitDateLabelConstraints.gridy = 0;
      submitDateLabelConstraints.insets = new Insets(0, 10, 5, 10);

      submitDateFieldConstraints.weightx = 1.0;
      submitDateFieldConstraints.anchor = GridBagConstraints.WEST;
      submitDateFieldConstraints.gridx = 1;
      submitDateFieldConstraints.gridy = 0;
      submitDateFieldConstraints.insets = new Insets(0, 5, 5, 5);

      keyDateLabelConstraints.anchor = GridBagConstraints.WEST;
      keyDateLabelConstraints.insets = new Insets(0, 10, 0, 10);
      keyDateLabelConstraints.gridx = 0;
      keyDateLabelConstraints.gridy = 1;

      keyDateFieldConstraints.weightx = 1.0;
      keyDateFieldConstraints.anchor = GridBagConstraints.WEST;
      keyDateFieldConstraints.gridx = 1;
      keyDateFieldConstraints.gridy = 1;
      keyDateFieldConstraints.insets = new Insets(0, 5, 0, 5);

      issuePlaceLabelConstraints.anchor = GridBagConstraints.WEST;
      issuePlaceLabelConstraints.insets = new Insets(0, 10, 0, 5);
      issuePlaceLabelConstraints.gridx = 0;
      issuePlaceLabelConstraints.gridy = 2;

      // Issue place field and issue info label in a separate panel.
      JfwPanel subPanel = new JfwPanel();
      GridBagConstraints constraints = new GridBagConstraints();
      constraints.anchor = GridBagConstraints.WEST;
      constraints.gridx = 1;
      constraints.gridy = 2;
      constraints.insets = new Insets(0, 0, 0, 5);

      subPanel.add(getIssuePlaceField(), new GridBagLayout());
      subPanel.add(issueInfoLabel, new GridBagLayout());
      subPanel.setBorder(null);

      additionalPanel.add(submitDateLabel, submitDateLabelConstraints);
      additionalPanel.add(getSubmitDateField(), submitDateFieldConstraints);
      additionalPanel.add(keyDateLabel, keyDateLabelConstraints);
      additionalPanel.add(getKeyDateField(), keyDateFieldConstraints);
      additionalPanel.add(issuePlaceLabel, issuePlaceLabelConstraints);
      additionalPanel.add(subPanel, constraints);
    }

    return additionalPanel;
  }

  private ScrollPanel getTreeScrollPane() {
    if (treeScrollPane == null) {
      treeScrollPane = new ScrollPanel();
      treeScrollPane.setViewportView(getFormTree());
    }

    return treeScrollPane;
  }

  private JfwTree getFormTree() {
    if (formTree == null) {
      formTree = new JfwTree();
      // The tree takes the forms panel's background, which also creates that panel if it does not
      // exist yet.
      formTree.setBackground(getFormsPanel().getBackground());
    }

    return formTree;
  }

  private JfwPanel getLanguagePanel() {
    if (languagePanel == null) {
      languagePanel = new JfwPanel();
      languagePanel.setLayout(new GridBagLayout());

      languageLabel = new TextLabel("_LblSprachAuswahl");

      GridBagConstraints languageLabelConstraints = new GridBagConstraints();
      GridBagConstraints germanButtonConstraints = new GridBagConstraints();
      GridBagConstraints italianButtonConstraints = new GridBagConstraints();
      GridBagConstraints romanshButtonConstraints = new GridBagConstraints();

      languageLabelConstraints.anchor = GridBagConstraints.WEST;
      languageLabelConstraints.gridx = 0;
      languageLabelConstraints.gridy = 0;
      languageLabelConstraints.insets = new Insets(0, 5, 0, 5);
      languageLabelConstraints.gridwidth = 3;

      germanButtonConstraints.anchor = GridBagConstraints.WEST;
      germanButtonConstraints.gridx = 0;
      germanButtonConstraints.gridy = 1;
      germanButtonConstraints.weightx = 1.0;
      germanButtonConstraints.insets = new Insets(0, 5, 0, 10);

      italianButtonConstraints.anchor = GridBagConstraints.WEST;
      italianButtonConstraints.gridx = 1;
      italianButtonConstraints.gridy = 1;
      italianButtonConstraints.weightx = 1.0;
      italianButtonConstraints.insets = new Insets(0, 5, 0, 10);

      romanshButtonConstraints.anchor = GridBagConstraints.WEST;
      romanshButtonConstraints.gridx = 2;
      romanshButtonConstraints.gridy = 1;
      romanshButtonConstraints.weightx = 1.0;
      romanshButtonConstraints.insets = new Insets(0, 5, 0, 5);

      languagePanel.setBorder(BorderFactory.createTitledBorder(null, Resources.getInstance()
                                                                 .getString("_BorderTitelSprache"),
          TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, null, null));
      languagePanel.add(languageLabel, languageLabelConstraints);
      languagePanel.add(getGermanButton(), germanButtonConstraints);
      languagePanel.add(getItalianButton(), italianButtonConstraints);
      languagePanel.add(getRomanshButton(), romanshButtonConstraints);

      // Grouping the three radio buttons makes them mutually exclusive, so selecting one fires a
      // deselect event on the previous one.
      getLanguageGroup().add(getGermanButton());
      getLanguageGroup().add(getItalianButton());
      getLanguageGroup().add(getRomanshButton());
    }

    return languagePanel;
  }

  private RadioButton getGermanButton() {
    if (germanButton == null) {
      germanButton = new RadioButton("_LblDeutsch");
      // The initial tick follows currentLanguage, so initContent must set it before this getter
      // first runs.
      germanButton.setSelected(currentLanguage.equals(germanLanguage));
    }

    return germanButton;
  }

  private RadioButton getItalianButton() {
    if (italianButton == null) {
      italianButton = new RadioButton("_LblItalienisch");
      italianButton.setSelected(currentLanguage.equals(italianLanguage));
    }

    return italianButton;
  }

  private RadioButton getRomanshButton() {
    if (romanshButton == null) {
      romanshButton = new RadioButton("_LblRomanisch");
      romanshButton.setSelected(currentLanguage.equals(this.romanshCode));
    }

    return romanshButton;
  }

  private ButtonGroup getLanguageGroup() {
    if (languageGroup == null) {
      languageGroup = new ButtonGroup();
    }

    return languageGroup;
  }

  private PushButton getNoneSelectButton() {
    if (noneSelectButton == null) {
      noneSelectButton = new PushButton("_PbNichtsAuswaehlen");
    }

    return noneSelectButton;
  }

  private DateField getSubmitDateField() {
    if (submitDateField == null) {
      submitDateField = new DateField();
      submitDateField.addKeyListener(new KeyListener() {
        public void keyPressed(final KeyEvent e) {
          // Enter commits the typed text into the date field's value. Other keys are left to the
          // field's own handling.
          if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            submitDateField.commit();
          }
        }

        public void keyReleased(final KeyEvent e) {
        }

        public void keyTyped(final KeyEvent e) {
        }
      });

      ComponentUtil.configure(submitDateField, 9);
    }

    return submitDateField;
  }

  private DateField getKeyDateField() {
    if (keyDateField == null) {
      keyDateField = new DateField();
      keyDateField.addKeyListener(new KeyListener() {
        public void keyPressed(final KeyEvent e) {
          if (e.getKeyCode() == KeyEvent.VK_ENTER) {
            keyDateField.commit();
          }
        }

        public void keyReleased(final KeyEvent e) {
        }

        public void keyTyped(final KeyEvent e) {
        }
      });

      ComponentUtil.configure(keyDateField, 9);
    }

    return keyDateField;
  }

  private InputField getIssuePlaceField() {
    if (issuePlaceField == null) {
      issuePlaceField = new InputField();
      ComponentUtil.configure(issuePlaceField, 35);
    }

    return issuePlaceField;
  }

  /** Auxiliary checkbox for the tree.  */
  private class FormCheckBox extends JCheckBox {
    /**
     * Null for the header checkbox, which represents the forms node rather than a form.
     */
    private FormInstance element = null;
    /**
     * Set only for the header checkbox, through setNode in initTree. Form checkboxes leave it
     * null.
     */
    private DefaultMutableTreeNode node = null;

    public FormCheckBox(final String text) {
      setText(text);
    }

    public FormCheckBox(final FormInstance element,
      final LocalizedResources localizedResources, final String key) {
      // Overridden texts from localized resources.
      if (localizedResources != null) {
        // key is the resource key from the entry triple, for example "_KAP". It is looked up in
        // the chosen language's resources when they exist.
        setText(localizedResources.getString(key));
      } else {
        setText(Resources.getInstance().getString(key));
      }

      this.element = element;
    }

    public FormInstance getElement() {
      return element;
    }

    public void setNode(final DefaultMutableTreeNode node) {
      this.node = node;
    }

    public DefaultMutableTreeNode getNode() {
      return node;
    }
  }

  /** Renderer for the forms tree.  */
  private class FormTreeRenderer extends JfwPanel implements TreeCellRenderer {
    protected DefaultTreeCellRenderer defaultRenderer;

    public FormTreeRenderer() {
      defaultRenderer = new DefaultTreeCellRenderer();
    }

    public Component getTreeCellRendererComponent(final JTree tree, final Object value,
      final boolean selected, final boolean expanded, final boolean leaf, final int row,
      final boolean hasFocus) {
      // Nodes without a user object, here only the hidden root, use the default renderer. Every
      // other node is drawn by returning its own checkbox component, so the tick shown is the
      // checkbox's real state.
      Object valueObject = ((DefaultMutableTreeNode) value).getUserObject();

      if (valueObject == null) {
        return defaultRenderer.getTreeCellRendererComponent(tree, value, selected, expanded,
            leaf, row, hasFocus);
      } else {
        return (Component) valueObject;
      }
    }
  }

  /**
   * Returns the node's checkbox itself as the editor. stopCellEditing answers false and
   * getCellEditorValue null, so the tree never writes an edited value back into the node.
   * isCellEditable accepts any event, letting a click reach the checkbox directly.
   */
  private class FormTreeEditor implements TreeCellEditor {
    public Component getTreeCellEditorComponent(final JTree tree, final Object value,
      final boolean selected, final boolean expanded, final boolean leaf, final int row) {
      Object valueObject = ((DefaultMutableTreeNode) value).getUserObject();
      return (Component) valueObject;
    }

    public void cancelCellEditing() {
    }

    public boolean stopCellEditing() {
      return false;
    }

    public Object getCellEditorValue() {
      return null;
    }

    public boolean isCellEditable(final EventObject e) {
      return true;
    }

    public boolean shouldSelectCell(final EventObject e) {
      return true;
    }

    public void addCellEditorListener(final CellEditorListener l) {
    }

    public void removeCellEditorListener(final CellEditorListener l) {
    }
  }
}
