/*
 * Runs a modal dialog for choosing blank forms to print, the language of their labels, and a
 * submission deadline and place of issue. The constructor builds the panels, records two tax
 * values from the model and then fills a checkbox tree whose leaves each hold a static
 * FormInstance. Checking a leaf calls select on that form and keeps a count that enables the OK
 * button. Switching the language releases all selected forms and rebuilds the tree with labels
 * from that language's translator. On OK the deadline, place and letter texts are written into the
 * model's static elements and the checked forms are appended to the caller's list; OK and Cancel
 * both deselect the forms held in the row table.
 */
package ch.talterio.jastine.pub.gr.jur.blankforms;

import ch.talterio.doc.fields.LocalizedField;
import ch.talterio.jastine.model.FormModel;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.element.FieldElement;
import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.pub.gr.jur.model.StaticElementAccessor;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.Translator;
import ch.talterio.jfw.TranslatorFactory;
import ch.talterio.jfw.Texts;
import ch.talterio.jfw.config.Configuration;
import ch.talterio.jfw.data.date.DateValue;
import ch.talterio.jfw.ui.ScrollView;
import ch.talterio.jfw.ui.TextInput;
import ch.talterio.jfw.ui.DateInput;
import ch.talterio.jfw.gui.BaseDialog;
import ch.talterio.jfw.ui.TextLabel;
import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.ui.PushButton;
import ch.talterio.jfw.ui.ComponentSizer;
import ch.talterio.jfw.ui.OptionBox;
import ch.talterio.jfw.ui.TreeView;
import ch.talterio.jfw.util.Utilities;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellEditor;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class BlankFormsDialog extends BaseDialog
{ 
    // language support
    private final String germanLanguage = java.util.Locale.GERMANY.getLanguage();
    private final String italianLanguage = java.util.Locale.ITALY.getLanguage();
    /**
     * Two-letter ISO 639 code for Romansh. Like the Locale-derived codes above, it is used as the
     * language part of a Locale whose country is CH.
     */
    private final String romanshLanguage = "rm";
    /**
     * Each form descriptor holds three values: the form code used as key in formsByCode, its row
     * in formRows as a decimal string, and the text key for its tree label. For example, HBP maps
     * to row 2 and label key _HBP_JUR. Row numbers run from 0 to 19 without gaps, matching the 20
     * entries that size formRows. A new form therefore needs the next free number and an entry in
     * fillFormTable.
     */
    private final String [] formAup    = new String[] {"AUP", String.valueOf(0),  "_AUP"};
    private final String [] formHap    = new String[] {"HAP", String.valueOf(1),  "_HAP_JUR"};
    private final String [] formHbp    = new String[] {"HBP", String.valueOf(2),  "_HBP_JUR"};
    private final String [] formHcp    = new String[] {"HCP", String.valueOf(3),  "_HCP_JUR"};
    private final String [] formHdp    = new String[] {"HDP", String.valueOf(4),  "_HDP_JUR"};
    private final String [] formHep    = new String[] {"HEP", String.valueOf(5),  "_HEP_JUR"};
    private final String [] formGep    = new String[] {"GEP", String.valueOf(6),  "_GEP_JUR"};
    private final String [] formWap    = new String[] {"WAP", String.valueOf(7),  "_WAP_JUR"};
    private final String [] formWbp    = new String[] {"WBP", String.valueOf(8),  "_WBP_JUR"};
    private final String [] formWcp    = new String[] {"WCP", String.valueOf(9),  "_WCP_JUR"};
    private final String [] formWep    = new String[] {"WEP", String.valueOf(10), "_WEP_JUR"};
    private final String [] formSap    = new String[] {"SAP", String.valueOf(11), "_SAP_JUR"};
    private final String [] formLap    = new String[] {"LAP", String.valueOf(12), "_LAP_JUR"};
    private final String [] formLbp    = new String[] {"LBP", String.valueOf(13), "_LBP_JUR"};
    private final String [] formGfp    = new String[] {"GFP", String.valueOf(14), "_GFP_JUR"};
    private final String [] formGgp    = new String[] {"GGP", String.valueOf(15), "_GGP_JUR"};
    private final String [] formKap    = new String[] {"KAP", String.valueOf(16), "_KAP_JUR"};    
    private final String [] formKfp    = new String[] {"KFP", String.valueOf(17), "_KFP_JUR"};
    private final String [] formKgp    = new String[] {"KGP", String.valueOf(18), "_KGP_JUR"};        
    private final String [] formKep    = new String[] {"KEP", String.valueOf(19), "_KEP_JUR"};
    /**
     * Day value passed to every DateValue built in this dialog.
     */
    private final int dayEnd = 31;
    /**
     * Passed to FormInstance.select and deselect; the same value must be used on both sides.
     */
    private final int defaultCount = 2;
    // gui stuff
    private BasePanel mainPanel = null;
    private BasePanel languagePanel = null;
    private BasePanel formsPanel = null;
    private BasePanel extraPanel = null;
    private ScrollView scrollPane = null;    
    private TreeView formTree = null;
    private TextLabel languageLabel = null;    
    private TextLabel deadlineLabel = null;
    private TextLabel placeLabel = null;
    private TextLabel infoLabel = null; 
    private OptionBox germanBox = null;
    private OptionBox italianBox = null;
    private OptionBox romanshBox = null;
    private OptionBox year2021Box = null;
    private OptionBox year2022Box = null;
    private DateInput dateField = null;    
    private ButtonGroup languageGroup = null;
    private ButtonGroup yearGroup = null;
    private PushButton selectNoneButton = null;
    private TextInput placeField = null;
    // data stuff
    private String currentLanguage = null; 
    private String initialLanguage = null;
    /**
     * List supplied by the caller. On OK, collectSelected appends the FormInstance of each checked
     * leaf to it; this dialog never clears it.
     */
    private LinkedList selectedForms = null;
    /**
     * Maps a form code to its descriptor array. It is filled once by fillFormTable and only read
     * afterwards, and its size fixes the number of rows in formRows.
     */
    private Hashtable formsByCode = null;  
    /**
     * Count of select calls that reported success minus deselect calls that did. updateButtons
     * enables OK only while it is above zero.
     */
    private int selectedCount = 0;   
    /**
     * One row per descriptor, indexed by its row number: column 0 holds the static FormInstance
     * and column 1 the label key. Rows stay null for forms the registry does not list.
     * releaseForms sets the whole table to null, and initTreeNodes creates a new one.
     */
    private Object [][] formRows;    
    /**
     * Hidden root of the tree; its only child is categoryNode.
     */
    private DefaultMutableTreeNode rootNode = null;        
    /**
     * Category node whose user object is headerCheckBox and whose children are the form leaves.
     */
    private DefaultMutableTreeNode categoryNode = null; 
    /**
     * Checkbox on the category node; clicking it checks or unchecks every leaf through
     * setNodeSelected.
     */
    private TreeNodeCheckBox headerCheckBox = null;    
    // storing formdata elements   
    private int taxYear = 2021;
    /**
     * Value of MDT_DSteuerpflichtBisEffektiv before the dialog changes it, restored by
     * resetFormElements.
     */
    private DateValue taxDeadline = null;
    private String deadlineText = null;
    // locale stuff
    private java.util.Locale previousLocale = null; 
    // form model
    private StaticElementAccessor formModel = null;
    
    /**
     * The order of the steps matters. initSettings sets currentLanguage before the language boxes
     * read it, and it builds the panels. Listeners are attached only after the boxes have their
     * initial selection, so that first setSelected triggers no rebuild. The tree nodes must exist
     * before attachTreeListeners and populateTree run. hideYearBoxes uses the year box fields
     * directly, and attachListeners has created them through their getters.
     */
    public BlankFormsDialog(java.awt.Frame frame, LinkedList selectedFormSet) 
    {                 
        // show dialog
        super(frame, "_DlgTitelLeereFormulareDrucken", true );
        // initialize formModel
        formModel = new StaticElementAccessor(AppContext.instance().getModel());
        // The caller keeps this list and reads the chosen forms from it after OK.
        this.selectedForms = selectedFormSet;
        // initialize
        initSettings();        
        // remember original formdata elements
        loadTaxValues();
        // init listeners
        attachListeners();         
        // init tree
        initTreeNodes();
        // init tree listeners
        attachTreeListeners();
        // create tree nodes
        populateTree();            
        // initial values
        updateDeadline ();
        // init buttons
        updateButtons (); 
        // init year boxes
        hideYearBoxes();
        // show components
        pack ();            
    }         
    
    /**
     * Reads the user's language from the Settings locale, falling back to German when it is null,
     * then builds the form table and the main panel. fillFormTable must come before any tree code,
     * because initTreeNodes sizes formRows from formsByCode.
     */
    private void initSettings () 
    {                   
        /*
         * INIT LANGUAGE
         */
        // obtain initial language
        initialLanguage = Settings.instance().getLocale("Locale").getLanguage();
        // obtain current language
        currentLanguage = initialLanguage; 
        // switch to default language
        if (currentLanguage == null) 
        {
            currentLanguage = this.germanLanguage;
        }
        /*
         * INIT DIALOG PROPERTIES
         */
        // window is not resizable
        setResizable (false);
        // initialize selected form count
        selectedCount = 0;      
        // initialize form table
        fillFormTable(); 
        // load main panel
        getContentPane().add(getMainPanel (), "Center");
        // default close operation
        setCloseMode(javax.swing.JDialog.EXIT_ON_CLOSE);
    }
    
    /**
     * Registers the 20 descriptors under their codes. A form without an entry here never gets a
     * row, so it is never shown even when the registry lists it.
     */
    private void fillFormTable()
    {
        formsByCode = new Hashtable ();
        // table remains fixed
        formsByCode.put(formAup[0], formAup);
        formsByCode.put(formHap[0], formHap);
        formsByCode.put(formHbp[0], formHbp);
        formsByCode.put(formHcp[0], formHcp);
        formsByCode.put(formHdp[0], formHdp);
        formsByCode.put(formHep[0], formHep);
        formsByCode.put(formGep[0], formGep);
        formsByCode.put(formWap[0], formWap);
        formsByCode.put(formWbp[0], formWbp);
        formsByCode.put(formWcp[0], formWcp);
        formsByCode.put(formWep[0], formWep);
        formsByCode.put(formSap[0], formSap);
        formsByCode.put(formLap[0], formLap);
        formsByCode.put(formLbp[0], formLbp);
        formsByCode.put(formGfp[0], formGfp);
        formsByCode.put(formGgp[0], formGgp);
        formsByCode.put(formKap[0], formKap);
        formsByCode.put(formKfp[0], formKfp);
        formsByCode.put(formKgp[0], formKgp);
        formsByCode.put(formKep[0], formKep);                       
    }
    
    /**
     * Wires the controls that exist before the tree. Select None clears every checkbox, each
     * language box switches currentLanguage and rebuilds the tree, and each year box recomputes
     * the deadline.
     */
    private void attachListeners () 
    {   
        getSelectNoneButton().addActionListener
        (
            new ActionListener() 
            {                
                public void actionPerformed( ActionEvent e ) 
                {
                    deselectAll ();
                }
            }
        );        
        /*
         * LANGUAGE CHECKBOXES
         */
        getGermanBox().addItemListener
        (
            new ItemListener() 
            {
                public void itemStateChanged( ItemEvent e ) 
                {
                    // Only the SELECTED event switches to German; the deselect event that the
                    // ButtonGroup sends when another language is chosen is ignored here.
                    if (e.getStateChange () == java.awt.event.ItemEvent.SELECTED) 
                    {
                        // store current language
                        currentLanguage = germanLanguage;
                        // refresh tree
                        rebuildTree ();
                    }
                }
            }
        );
        getItalianBox().addItemListener
        (
            new ItemListener() 
            {
                public void itemStateChanged( ItemEvent e ) 
                {                        
                    // store current language
                    currentLanguage = italianLanguage;
                    // refresh tree
                    rebuildTree ();
                 }
            }
        );        
        getRomanshBox().addItemListener
        (
            new ItemListener() 
            {
                public void itemStateChanged( ItemEvent e ) 
                {                        
                    // store current language
                    currentLanguage = romanshLanguage;
                    // refresh tree
                    rebuildTree ();
                 }
            }
        );        
        /*
         * YEAR CHECKBOXES
         */
        getYear2021Box().addItemListener
        (
            new ItemListener() 
            {
                // Both year boxes call updateDeadline on selection and on deselection alike; the
                // state of the 2022 box decides the year used.
                public void itemStateChanged( ItemEvent e ) 
                { 
                    updateDeadline (); 
                }
            }
        );     
        getYear2022Box().addItemListener
        (
            new ItemListener() 
            {
                public void itemStateChanged( ItemEvent e ) 
                {                       
                   // update date
                   updateDeadline (); 
                }
            }
        );               
    }    
    
    /**
     * Registers the header checkbox handler. rebuildTree removes the first registered
     * ActionListener before initTreeNodes replaces the header, so this must stay the only listener
     * added to it.
     */
    private void attachTreeListeners ()    
    {
        headerCheckBox.addActionListener
        (
            new ActionListener () 
            {
                public void actionPerformed (ActionEvent event) 
                {   
                    // The event source is the header checkbox, and its back pointer leads to
                    // categoryNode, so the whole category is updated.
                    TreeNodeCheckBox checkBox = (TreeNodeCheckBox)event.getSource ();
                    DefaultMutableTreeNode node = checkBox.getTreeNode();
                    // isSelected already reflects the click, so the header's new state is pushed
                    // down to every leaf and its form.
                    setNodeSelected(node, checkBox.isSelected());
                    // The checkboxes are only painted through the renderer, so the tree must
                    // repaint to show their new states.
                    formTree.repaint ();
                }
            }
        );
    }  
            
    /**
     * The order matters. The model fields are written first, then collectSelected reads the
     * checkbox states into the caller's list, and only after that does releaseForms deselect the
     * forms and drop formRows.
     */
    public boolean onOk ()
    {   
        // save all formdata
        saveFormData();
        // collect selected forms
        collectSelected ();
        // deselect all forms        
        releaseForms ();
        return true;
    }
    
    /**
     * Cancel writes nothing to the model. It deselects the forms and sets the form registry back
     * to the initial language.
     */
    public boolean onCancel ()
    {                
        // deselect all forms     
        releaseForms ();
        // reset locale
        restoreLocale();
        return true;
    }         
    
    /**
     * Creates a fresh formRows table plus a new root, category node and header checkbox. The
     * header gets a back pointer to its node so the header handler can reach the leaves. The old
     * nodes are simply dropped, so attachTreeListeners must run again after each call.
     */
    private void initTreeNodes () 
    {     
        // create empty table
        formRows        = new Object [formsByCode.size ()][2];                
        // initialize root
        rootNode        = new DefaultMutableTreeNode (null, true); 
        // initialize category node
        categoryNode = new DefaultMutableTreeNode (null, true);        
        // create header checkbox
        headerCheckBox = new TreeNodeCheckBox (Texts.instance().get("_TreeHeaderPersonalisierteFormulare"));
        // set user object
        categoryNode.setUserObject (headerCheckBox);
        // add back pointer for headerCheckBox
        headerCheckBox.setTreeNode(categoryNode);
    }
    
    /**
     * Handles a language change. Every form selected under the old tree is deselected before
     * initTreeNodes discards formRows, because releaseForms needs the old rows. The tree is then
     * rebuilt in the new language, and the default locale that populateTree may have changed is
     * put back.
     */
    private void rebuildTree () 
    {
        // disable listener during tree rebuild 
        headerCheckBox.removeActionListener (headerCheckBox.getActionListeners ()[0]);       
        // deselect all
        releaseForms ();       
        // re-init tree nodes
        initTreeNodes ();     
        // recreate listeners
        attachTreeListeners ();
        // re-populate tree
        populateTree ();      
        // switch back to previous default locale
        switchLocale(false);
        // repaint
        getFormTree().repaint ();
    }
    
    /**
     * With true, it stores the Settings locale and sets the JVM default Locale to de_CH, but only
     * when the Settings language is Italian and German is chosen (for example, Settings it_CH with
     * the German box checked). In every other case it returns without change. With false, it sets
     * the default back to previousLocale.
     */
    private void switchLocale(boolean switchLocale) 
    { 
        if(switchLocale)
        {
            if (!Settings.instance().getLocale("Locale").getLanguage().equals("it"))
                return;
            // store locale
            if (!currentLanguage.equals(this.germanLanguage))
                return;
            previousLocale = Settings.instance().getLocale("Locale");
            // switch to other locale
            java.util.Locale.setDefault(new java.util.Locale("de","CH"));    
        }
        else
        {
            // If no locale was ever stored, previousLocale is null and Locale.setDefault throws a
            // NullPointerException; the catch absorbs it, so the default stays as it is.
            try
            {
                // restore previous locale
                java.util.Locale.setDefault(previousLocale);
            }
            catch (Exception ex)
            {
                // no previous locale stored
            }  
        }            
    }

    /**
     * Builds the tree for currentLanguage. The form registry and a translator are switched to that
     * language with country CH. Each registry form that has a descriptor gets its static instance
     * stored in its row. A checkbox leaf is then created for each filled row, so leaves follow
     * row-number order, not registry order.
     */
    private void populateTree () 
    {              
        // switch to target locale
        switchLocale(true);        
        // obtain current registry
        FormModel formRegistry = AppContext.instance ().getFormModel ();  
        // switch locale
        Translator targetLocale = null;
        // For example, currentLanguage it gives the locale it_CH.
        java.util.Locale locale = new java.util.Locale(currentLanguage, "CH");
        formRegistry.setLocale (locale);  
        try
        {
            // On failure the stack trace is printed and targetLocale stays null, so labels come
            // from Texts in the program language.
            targetLocale = TranslatorFactory.instance().getTranslator (locale);
        } 
        catch (Exception ex)
        {
            ex.printStackTrace ();
        }
        // obtain form entry
        Object [] formArray = null;
        // formEntry is still null when passed to formInstanceIterator; it is then reused as the
        // loop variable below.
        Form formEntry = null;
        // obtain iterator
        Iterator   iEntries = formRegistry.formInstanceIterator (formEntry);         
        // traverse list  
        int row = 0;
        // Every registry form gets its mode set before its key is checked, so forms without a
        // descriptor are switched too.
        while(iEntries.hasNext ()) 
        {
            // obtain entry
            formEntry = (Form)iEntries.next ();
            // set mode to static elements mode
            formEntry.setMode (2);  
            // check, if form entry is supported
            if (formsByCode.get (formEntry.getKey()) != null)
            {
                // get root element
                FormInstance staticRoot = AppContext.instance ().getFormModel ().getInstance (formEntry.getKey()+"|"+"StaticElements");  
                // obtain array
                formArray = (Object [])formsByCode.get(formEntry.getKey());                    
                // obtain form id
                int formID = Integer.parseInt ((String)formArray[1]);                    
                // add forms to table
                formRows[formID][0] = staticRoot;   
                // The descriptor's row number picks the slot; for example, HBP with row string 2
                // fills formRows[2]. A code returned twice by the iterator would overwrite the
                // same row.
                formRows[formID][1] = formArray [2];
            }                
        }          
        // load table and put each item in a separate row
        for (row = 0; row < formRows.length; row++)
        {
            // create form node
            final DefaultMutableTreeNode formNode = new DefaultMutableTreeNode (null, true);
            // obtain framework form
            FormInstance    form = (FormInstance)formRows[row][0];
            // obtain label key
            String labelKey = (String)formRows[row][1];
            // skip unsupported forms
            if (form == null)
            {
                // Rows for forms the registry did not list stay null and get no leaf.
                continue;
            }
            // create checkbox and store pointer to form
            TreeNodeCheckBox checkBox = new TreeNodeCheckBox (form, targetLocale, labelKey);
            // add action listener
            checkBox.addActionListener
            (
                new ActionListener () 
                {
                    public void actionPerformed (ActionEvent event)
                    {
                        // The leaf's checkbox has already toggled when this fires, so
                        // applyNodeSelection reads its new state and selects or deselects the
                        // form.
                        applyNodeSelection (formNode);
                    }
                }
            );
            // set user object
            formNode.setAllowsChildren (false);            
            // Leaves refuse children. Because the tree model is built with asksAllowsChildren set
            // to true, they are drawn as leaves, while the category node stays a branch even when
            // empty. When Community is false, AUP leaves are built but not attached, yet their
            // forms stay in formRows and are still released by releaseForms.
            formNode.setUserObject(checkBox);    
            // AUP form is left out if the community flag is "false"
            if (!(Configuration.instance().getValue("Community").equals("false") && 
                    form.getCode ().startsWith("AUP"))  )
            categoryNode.add        (formNode);  
        }
        // add category node
        rootNode.add (categoryNode); 
        // create tree model
        DefaultTreeModel treeModel = new DefaultTreeModel (rootNode, true);
        // add tree elements            
        getFormTree ().setModel (treeModel);     
        // disable root handles
        getFormTree ().setRootVisible      (false); // hide root elem
        // The root is hidden and has no handle, so the header checkbox of categoryNode is the top
        // visible row.
        getFormTree ().setShowsRootHandles (false); // disable root handles
        // initialize cell renderer
        getFormTree ().setCellRenderer (new TreeNodeRenderer ());
        // The checkboxes serve as both renderer and editor components. Editing must be enabled so
        // that clicks reach the checkbox of the row.
        getFormTree ().setCellEditor   (new TreeNodeEditor   ());
        // allow embedded editing of node objects
        getFormTree ().setEditable     (true);     
        // expand category branch
        getFormTree ().expandPath (new TreePath (categoryNode.getPath ()));
        // validate
        getFormTree ().revalidate ();
        // repaint
        getFormTree ().repaint ();
    }        
    
    /**
     * Starts from the model root, whose user object is null, so only the category header and the
     * leaves are unchecked and their forms deselected.
     */
    private void deselectAll () 
    {         
        // set selection status to false
        setNodeSelected((DefaultMutableTreeNode)getFormTree ().getModel().getRoot(), false);   
        // repaint tree
        getFormTree ().repaint ();
    }
    
    /**
     * Sets the checkbox of this node and of every descendant, depth first, to the given state, and
     * selects or deselects each attached form. Nodes without a user object, such as the root, are
     * only walked through.
     */
    private void setNodeSelected(DefaultMutableTreeNode node, boolean selected) 
    {  
        // set node selection
        if(node.getUserObject () != null)
        {
            // change selection
            ((TreeNodeCheckBox)node.getUserObject ()).setSelected(selected);
            // add/remove form element
            FormInstance form = ((TreeNodeCheckBox)node.getUserObject ()).getForm ();
            // not all nodes hold a element
            if (form != null)
            {
                // Called for each leaf even if its box already had this state; whether the count
                // changes depends on what select or deselect returns.
                if (selected)
                    selectForm (form);
                else
                    deselectForm (form);                    
            }
        }
        // iterate over children
        for (int i = 0; i < node.getChildCount(); i++)
        {            
            setNodeSelected((DefaultMutableTreeNode)node.getChildAt(i), selected);
        }
    }        
    
    /**
     * Handles a single leaf click. Unlike setNodeSelected, it does not change the checkbox and
     * does not visit children.
     */
    private void applyNodeSelection(DefaultMutableTreeNode node) 
    {  
        if(node.getUserObject () != null)
        {
            // retrieve node selection
            boolean selected = ((TreeNodeCheckBox)node.getUserObject ()).isSelected();
            // add/remove form element
            FormInstance form = ((TreeNodeCheckBox)node.getUserObject ()).getForm ();
            // not all nodes hold a element
            if (form != null)
            {
                if (selected)
                    selectForm (form);
                else
                    deselectForm (form);                    
            }
        }   
    }
    
    /**
     * Reads only the direct children of categoryNode, so an AUP leaf left out of the tree is never
     * collected. The forms are added in tree order.
     */
    private void collectSelected ()
    {         
        // add the form of every selected child node to the result list
        TreeNodeCheckBox checkBox = null;
        for (int child = 0, children = categoryNode.getChildCount (); child < children; child++)
        {
            // retrieve node selection
            checkBox = (TreeNodeCheckBox)((DefaultMutableTreeNode)categoryNode.getChildAt(child)).getUserObject ();  
            if (checkBox.isSelected ())
            {
                // Every leaf was built with a non-null FormInstance, so the list receives no nulls
                // from leaves.
                selectedForms.add (checkBox.getForm());
            }
        }                    
    }
    
    /**
     * selectedCount rises only when select reports success, so a selection the form refuses leaves
     * it unchanged. The OK button state is refreshed after every call.
     */
    private void selectForm (FormInstance form) 
    {    
        // add to list
        if ( form.select (defaultCount))
            selectedCount++;  
        // update buttons
        updateButtons ();
    }
    
    /**
     * selectedCount falls only when deselect reports success, mirroring selectForm.
     */
    private void deselectForm (FormInstance form) 
    {       
        // decrement count, if form is found
        if (form.deselect (defaultCount))
            selectedCount--;    
        // update buttons
        updateButtons ();
    }
       
    /**
     * OK is enabled exactly while at least one successful select is counted.
     */
    private void updateButtons ()
    {
        // update ok button              
        if (selectedCount > 0)
        {
            // enable ok button
            getOkButton().setEnabled (true);
        }
        else
        {
            // disable ok button
            getOkButton().setEnabled (false);
        }
    }
        
    /**
     * Hides both year boxes and disables the Romansh box. The boxes must already exist, which
     * attachListeners and getLanguagePanel ensure before this runs in the constructor.
     */
    private void hideYearBoxes ()
    {
        // hide sub components
        year2021Box.setVisible    (false);
        year2022Box.setVisible    (false);
        // disable romansh selection
        romanshBox.setEnabled     (false);
    }
    
    /**
     * Reads the model's tax year, adds one if the 2022 box is checked, and afterwards fills the
     * place field from the postal place and MDT_DMut, joined by a comma. For example, A and B give
     * A, B.
     */
    private void updateDeadline ()
    {        
        // initialize current tax year
        int currentYear = AppContext.instance ().getModel ().getTaxYear();       
        // check if select box for 2022 is checked
        if (getYear2022Box().isSelected())
        {            
            // For example, tax year 2021 with the 2022 box checked gives 2022 here, and the date
            // below is built with year 2023.
            currentYear++;
        }
        // obtain correct date
        getDateField().setDate(Utilities.toDate ( new DateValue(currentYear+1, 2, dayEnd) ));
        // empty text field
        getDateField().setDate((Date)null);
        // initialize place
        String place = formModel.getString("MDT_COrtPostAdr");
        // Both values come from the static elements through formModel. A null from getString would
        // appear as the text null in the joined string.
        String parish = formModel.getString("MDT_DMut");
        // initialize place text
        place += ", " + parish;
        // set place
        getPlaceField().setContent (place);
    }
              
    /**
     * If no translator can be found, targetLocale stays null; the deadline text, the TXT_ lines and
     * the business year's closing text then fall back to the program texts.
     */
    private void saveFormData()
    {
        // Resolves the translator for the chosen language (for example, it_CH) the same way
        // populateTree does.
        Translator targetLocale = null;
        java.util.Locale locale = new java.util.Locale(currentLanguage, "CH");
        try
        {
            targetLocale = TranslatorFactory.instance().getTranslator (locale);
        } 
        catch (Exception ex)
        {
            ex.printStackTrace ();
        }
    
        // sDue collects the deadline sentence: the translated _EinzureichenBis, a space, the date
        // text, a space and the translated _an.
        StringBuffer sDue = null;
        // tax collection deadline              
        if (targetLocale != null)
        {
            sDue =  new StringBuffer( targetLocale.translate ("_EinzureichenBis") + " " );
        }
        else
        {
            sDue =  new StringBuffer( Texts.instance().get( "_EinzureichenBis" ) + " " );
        }
        // initialize current tax year              
        int currentYear = AppContext.instance ().getModel ().getTaxYear();
        // obtain correct date                  
        DateValue currentDate = new DateValue(currentYear, 11, dayEnd);
        // append date to form field, if set
        if (getDateField() != null)
        {
            // The date text is used as typed, without reformatting, both inside the sentence and
            // on its own in MDT_CEinzureichenBisNurDatum.
            String temp = getDateField().getText();            
            sDue.append (temp);
            // store the date text on its own
            formModel.setValue("MDT_CEinzureichenBisNurDatum", temp);
        }
        else
        {
            // default deadline
            sDue.append ("31.3.");
            sDue.append (currentYear+1);
        }
        /* 
         * obtain keyword translation in each language
         */
        if (targetLocale != null)
        {
            sDue.append ( " " + targetLocale.translate ("_an") );
        }
        else
        {
            sDue.append ( " " +  Texts.instance().get( "_an" ) );
        } 
        /*
         * store data to markers
         */
        // store current tax year
        formModel.setValue("MDT_NJahr", new Double(currentYear));
        // current date as final deadline
        formModel.setValue("MDT_DSteuerpflichtBisEffektiv", currentDate);
        // due deadline as string
        
        if ( getDateField().getDate() == null ) {
            // no date entered
            formModel.setValue("MDT_CEinzureichenBis", "");
        } 
        else {
            // The full sentence is stored only when the date field holds a date; otherwise
            // MDT_CEinzureichenBis is emptied. MDT_CEinzureichenBisNurDatum has received the field
            // text either way.
            formModel.setValue("MDT_CEinzureichenBis", sDue.toString());
        }        
        // store place of issue
        formModel.setValue("AU1_CAusstellungsOrt", placeField.getText());
        // The subject is filled in only when it is empty, so a subject already in the model is
        // kept.
        if (Utilities.isEmpty(formModel.getString("TXT_CBetreff"))) {
            formModel.setValue("TXT_CBetreff", targetLocale != null ? targetLocale.translate( "_TXT_CBetreff" ) : Texts.instance().get( "_TXT_CBetreff" ));
        }        
        // TXT_CReg and TXT_CFirma are overwritten on every OK with the text for the chosen
        // language. The business-year closing field below is localized with the same translator,
        // or with the default Translator when none was found.
        formModel.setValue("TXT_CReg", targetLocale != null ? targetLocale.translate( "_TXT_CReg" ) : Texts.instance().get( "_TXT_CReg" ));
        formModel.setValue("TXT_CFirma", targetLocale != null ? targetLocale.translate( "_TXT_CFirma" ) : Texts.instance().get( "_TXT_CFirma" ));
        ((LocalizedField)AppContext.instance ().getModel ().getElement("StaticElements").getElement("AU1_CGeschaeftsJahrAbschluss")).localize( targetLocale != null ? targetLocale : Translator.instance() );
    }
    
    /**
     * Deselects the form of each filled row, which also lowers selectedCount, then drops the
     * table. formRows must be non-null on entry, so initTreeNodes has to run before this is called
     * again.
     */
    private void releaseForms () 
    {
        for (int formRow = 0; formRow < formRows.length; formRow++ ) 
        {
            FormInstance form = (FormInstance)formRows[formRow][0];
            // skip unsupported forms 
            if (form == null) 
            {
                continue;
            }
            // remove from selection list
            deselectForm (form);
        }        
        // clear rows
        formRows = null; 
    } 
    
    /**
     * Resets only the form registry's locale to the initial language with country CH; the JVM
     * default Locale is not touched here.
     */
    public void restoreLocale()
    {
        // initial locale
        java.util.Locale locale = new java.util.Locale(initialLanguage, "CH");
        // switch language of formregistry
        AppContext.instance ().getFormModel ().setLocale (locale);       
    }
   
    /**
     * Snapshots two values that saveFormData overwrites, so resetFormElements can restore them.
     * MDT_NJahr is read as an int here, although saveFormData stores it as a Double.
     */
    private void loadTaxValues ()
    {
        // save current tax year
        taxYear = formModel.getInt("MDT_NJahr");
        // save current tax deadline
        taxDeadline = (DateValue) formModel.getValueObject("MDT_DSteuerpflichtBisEffektiv");
    }
    
    /**
     * Writes the snapshot back, clears the four text fields that saveFormData fills, and
     * recalculates the model so dependent values follow.
     */
    public void resetFormElements ()
    {
        // store initial values to document
        formModel.setValue("MDT_NJahr", new Double(taxYear));
        formModel.setValue("MDT_DSteuerpflichtBisEffektiv", taxDeadline);
        formModel.setValue("MDT_CEinzureichenBis", deadlineText);
        // reset element
        ((FieldElement)AppContext.instance ().getModel ().getElement("StaticElements").getElement("TXT_CReg")).clear (); 
        // reset element
        ((FieldElement)AppContext.instance ().getModel ().getElement("StaticElements").getElement("TXT_CFirma")).clear (); 
        // reset element
        ((FieldElement)AppContext.instance ().getModel ().getElement("StaticElements").getElement("TXT_CBetreff")).clear (); 
        // reset element
        ((FieldElement)AppContext.instance ().getModel ().getElement("StaticElements").getElement("AU1_CGeschaeftsJahrAbschluss")).clear (); 
        // refresh document
        AppContext.instance ().getModel ().recalculate();      
    }     
    
    // GUI building
    
    private BasePanel getMainPanel ()
    {
        // initialize and add components in one go
        if (mainPanel == null)
        {
            // create new panel
            mainPanel = new BasePanel ();
            // set layout
            mainPanel.setLayout   (new BorderLayout ());
            // add components
            mainPanel.add (getLanguagePanel (), BorderLayout.NORTH );
            // The extra panel with deadline and place is added only when Community is not false.
            // Even when it is left out, the date and place fields are still created lazily and
            // used by updateDeadline and saveFormData.
            mainPanel.add (getFormsPanel (),    BorderLayout.CENTER);
            // show additional informations only if the community flag is not "false"
            if (!Configuration.instance().getValue("Community").equals("false"))
                mainPanel.add (getExtraPanel (),    BorderLayout.SOUTH );
        }
        return mainPanel;        
    }
    
    private BasePanel getFormsPanel ()
    {
        // initialize and add components in one go
        if (formsPanel == null)
        {
            // create new panel with default layout
            formsPanel = new BasePanel (new BorderLayout ());   
            // Titled border with the program-language text; 0 for justification and position
            // selects the TitledBorder defaults.
            formsPanel.setBorder (BorderFactory.createTitledBorder (null, Texts.instance().get("_BorderTitelFormulare"), 0, 0, null, null));                
            // create temporaray panels
            BasePanel scrollPanel = new BasePanel (new BorderLayout ());            
            FlowLayout fl = new FlowLayout();
            fl.setAlignment(FlowLayout.LEFT);
            // A left-aligned flow keeps the Select None button at the left edge below the tree.
            BasePanel buttonPanel = new BasePanel (fl);
            // add scrollpane
            scrollPanel.add (getScrollPane (), BorderLayout.CENTER);
            // add buttons to button panel
            buttonPanel.add (getSelectNoneButton(),0);                  
            // add components
            formsPanel.add (scrollPanel,   BorderLayout.CENTER  );
            formsPanel.add (buttonPanel,   BorderLayout.SOUTH   );   
        }
        return formsPanel;
    }
    
    /**
     * Builds a grid bag layout with two rows. Row 0 holds the deadline label and the date field,
     * which alone takes extra width. Row 2 holds the place label and a nested panel with the place
     * field and the info label.
     */
    private BasePanel getExtraPanel ()
    {
        // initialize and add components in one go
        if (extraPanel == null)
        {
            // create new panel
            extraPanel = new BasePanel ();
            // set layout
            extraPanel.setLayout   (new GridBagLayout ());
            // set border
            extraPanel.setBorder (BorderFactory.createTitledBorder (null, Texts.instance().get("_BorderTitelZusaetzlicheAngaben"), 0, 0, null, null));                
            // add components
            // create labels
            deadlineLabel = new TextLabel ("_LblEinzureichenBis");
            placeLabel    = new TextLabel ("_LblAustellungsOrt");
            infoLabel     = new TextLabel ("_LblAustellungsInfo");
            // declare constraints
            GridBagConstraints gridBag1 = new GridBagConstraints ();             
            GridBagConstraints gridBag2 = new GridBagConstraints ();
            GridBagConstraints gridBag3 = new GridBagConstraints ();
            gridBag1.anchor     = GridBagConstraints.WEST;
            gridBag1.gridx      = 0;
            gridBag1.gridy      = 0;              
            gridBag1.insets     = new Insets (0, 10, 0, 5);
            // weightx 1 lets the date field's column absorb extra horizontal space; the other
            // columns keep their preferred width.
            gridBag2.weightx    = 1;
            gridBag2.anchor     = GridBagConstraints.WEST;
            gridBag2.gridx      = 1;
            gridBag2.gridy      = 0;          
            gridBag2.insets     = new Insets (0, 10, 0, 5);
            gridBag3.anchor     = GridBagConstraints.WEST;
            gridBag3.insets     = new Insets (0, 10, 0, 5);
            gridBag3.gridx      = 0;
            gridBag3.gridy      = 2;    
            // create temporary panel with default layout
            BasePanel extraPanel2 = new BasePanel ();   
            // place components with constant weight
            GridBagConstraints gridBag4 = new GridBagConstraints ();
            gridBag4.anchor     = GridBagConstraints.WEST;
            gridBag4.gridx      = 1;
            gridBag4.gridy      = 2;
            gridBag4.insets     = new Insets (0, 5, 0, 5);
            // add components
            extraPanel2.add (getPlaceField(), new GridBagLayout ());
            extraPanel2.add (infoLabel,       new GridBagLayout ());
            // set border
            extraPanel2.setBorder (null);                
            // add components
            extraPanel.add (deadlineLabel, gridBag1);
            // Labels go in column 0 and inputs in column 1, all anchored west with the same left
            // inset so they line up.
            extraPanel.add (getDateField (),  gridBag2);
            extraPanel.add (placeLabel,    gridBag3);
            extraPanel.add (extraPanel2,   gridBag4); 
        }
        return extraPanel;
    }
    
    /**
     * The tree sits in a scroll view so the form list can scroll within the panel.
     */
    private ScrollView getScrollPane ()
    {
        // initialize and add components in one go
        if (scrollPane == null)
        {
            // initialize
            scrollPane = new ScrollView();
            // add children
            scrollPane.setViewportView (getFormTree());  
        }
        return scrollPane;
    }
    
    /**
     * The tree takes the forms panel's background. This works without recursion because formsPanel
     * is already assigned before getScrollPane asks for the tree.
     */
    private TreeView getFormTree ()
    {        
        // initialize tree        
        if (formTree == null)
        {
            // initialize
            formTree = new TreeView();
            // set background
            formTree.setBackground (getFormsPanel ().getBackground ());
        }
        return formTree;
    }
    
    /**
     * Row 0 holds the label across three columns. Row 1 holds the three language boxes in columns
     * 0 to 2, each with weight 1, so they share the width equally.
     */
    private BasePanel getLanguagePanel ()
    {
        // initialize and add components in one go
        if (languagePanel == null)
        {
            // create new panel with gridbag layout
            languagePanel = new BasePanel ();
            languagePanel.setLayout (new GridBagLayout ());
            // language label
            languageLabel = new TextLabel ("_LblSprachAuswahl");
            // location contraints
            GridBagConstraints gridBag1 = new GridBagConstraints ();
            GridBagConstraints gridBag2 = new GridBagConstraints ();
            GridBagConstraints gridBag3 = new GridBagConstraints ();          
            GridBagConstraints gridBag4 = new GridBagConstraints ();    
            // location constraint label            
            gridBag1.anchor     = GridBagConstraints.WEST;
            gridBag1.gridx      = 0;
            gridBag1.gridy      = 0;
            gridBag1.insets     = new Insets (0, 5, 0, 5);
            gridBag1.gridwidth  = 3;     
            // location constraint checkboxes
            gridBag2.anchor     = GridBagConstraints.WEST;
            gridBag2.gridx      = 0;
            gridBag2.gridy      = 1;
            gridBag2.weightx    = 1;
            gridBag2.insets     = new Insets (0, 5, 0, 10);    
            // location constraint checkboxes
            gridBag3.anchor     = GridBagConstraints.WEST;
            gridBag3.gridx      = 1;
            gridBag3.gridy      = 1;
            gridBag3.weightx    = 1;
            gridBag3.insets     = new Insets (0, 5, 0, 10);                
            // location constraint checkboxes
            gridBag4.anchor     = GridBagConstraints.WEST;
            gridBag4.gridx      = 2;
            gridBag4.gridy      = 1;
            gridBag4.weightx    = 1;
            gridBag4.insets     = new Insets (0, 5, 0, 5);              
            // set border
            languagePanel.setBorder       (BorderFactory.createTitledBorder (null, Texts.instance().get("_BorderTitelSprache"), 0, 0, null, null));
            languagePanel.add             (languageLabel,    gridBag1);
            languagePanel.add             (getGermanBox (),  gridBag2);
            languagePanel.add             (getItalianBox (), gridBag3);
            languagePanel.add             (getRomanshBox (), gridBag4);
            // add to button group to ensure one element is selected
            getLanguageGroup ().add (getGermanBox());
            getLanguageGroup ().add (getItalianBox());
            getLanguageGroup ().add (getRomanshBox());
        }
        return languagePanel;
    }
    
    private OptionBox getGermanBox ()
    {
        // initialize and add checkboxes
        if (germanBox == null)
        {
            germanBox = new OptionBox ("_LblDeutsch");          
            // Preselected when the initial language matches. This runs before attachListeners, so
            // it triggers no rebuild.
            germanBox.setSelected (currentLanguage.equals(this.germanLanguage));
        }    
        return germanBox;
    }
    
    private OptionBox getItalianBox ()
    {
        // initialize and add checkboxes
        if (italianBox == null)
        {
            italianBox = new OptionBox ("_LblItalienisch");
            italianBox.setSelected (currentLanguage.equals(this.italianLanguage));
        }
        return italianBox;
    }
    
    private OptionBox getRomanshBox ()
    {
        // initialize and add checkboxes
        if (romanshBox == null)
        {
            romanshBox = new OptionBox ("_LblRomanisch");
            romanshBox.setSelected (currentLanguage.equals(this.romanshLanguage));
        }    
        return romanshBox;
    }
    
    private ButtonGroup getLanguageGroup ()
    {
        if (languageGroup == null)
        {
            languageGroup = new ButtonGroup ();
        }
        return languageGroup;
    }
    
    private ButtonGroup getYearGroup ()
    {
        if (yearGroup == null)
        {
            yearGroup = new ButtonGroup ();
        }
        return yearGroup;
    }
    
    private PushButton getSelectNoneButton ()
    {
        // initialize and add buttons
        if (selectNoneButton == null)
        {
            selectNoneButton = new PushButton ("_PbNichtsAuswaehlen");
        }
        return selectNoneButton;
    }
    
    private OptionBox getYear2021Box ()
    {
        // initialize and add checkboxes
        if (year2021Box == null)
        {
            // The period label is formatted from _LblSteuerperiodeX with the fixed year text. The
            // box starts selected, and updateDeadline uses the model's tax year unless the 2022
            // box is chosen.
            year2021Box = new OptionBox (Texts.instance().format( "_LblSteuerperiodeX", new String [] { "2021" } ));
            year2021Box.setSelected (true);
        }
        return year2021Box;
    }
    
    private OptionBox getYear2022Box ()
    {
        // initialize and add checkboxes
        if (year2022Box == null)
        {
            year2022Box = new OptionBox (Texts.instance().format( "_LblSteuerperiodeX", new String [] { "2022" } ));
        }
        return year2022Box;
    }
        
    private DateInput getDateField ()
    {
        // initialize field
        if (dateField == null)
        {
            dateField = new DateInput ();
            // add a keylistener to the field
            dateField.addKeyListener (
                new KeyListener () 
                {
                    public void keyPressed (KeyEvent event)
                    {
                        // Pressing Enter makes the field validate its input at once, instead of
                        // waiting for focus to leave.
                        if (event.getKeyCode () == KeyEvent.VK_ENTER)
                        {                           
                            // revalidate input
                            dateField.validateInput();
                        }
                    }
                    
                    public void keyReleased (KeyEvent event)
                    {
                    }
                    
                    public void keyTyped (KeyEvent event)
                    {
                    }
                }
            );
            ComponentSizer.setColumns (dateField,9);
        }
        return dateField;
    }               
    
    private TextInput getPlaceField ()
    {
        // initialize field
        if (placeField == null)
        {
            placeField = new TextInput ();
            ComponentSizer.setColumns (placeField, 35);           
        }
        return placeField;
    }
   
    // INNER CLASSES
    
    private class TreeNodeCheckBox extends JCheckBox 
    {     
        /**
         * Null for the header checkbox; leaves keep the static FormInstance they select.
         */
        private FormInstance form = null;
        /**
         * Set only on the header checkbox, where the header handler uses it to reach categoryNode.
         */
        private DefaultMutableTreeNode treeNode = null;
        
        /**
         * Header constructor: form stays null, so the selection code skips form handling for this
         * box.
         */
        public TreeNodeCheckBox (String a_strName) 
        {            
            super ();
            // set name
            setText  (a_strName);
        }
        
        /**
         * The label comes from the language translator when one was found; otherwise it comes from
         * Texts in the program language.
         */
        public TreeNodeCheckBox (FormInstance a_form, Translator locale, String labelKey)
        {
            super ();
            // set text, translated with the given locale if available
            if (locale != null)
            {
                setText  (locale.translate (labelKey));
            }
            else
            {
                setText  (Texts.instance().get(labelKey));
            }
            // save pointer
            form = a_form;
        }
        
        public FormInstance getForm ()
        {
            return form;
        }
        
        public void setTreeNode (DefaultMutableTreeNode a_treeNode)
        {
            treeNode = a_treeNode;
        }
        
        public DefaultMutableTreeNode getTreeNode ()
        {
            return treeNode;
        }   
    }
    
    /**
     * Draws each node by returning its checkbox itself, so the tree paints the checkbox's current
     * state. Nodes without a user object, such as the hidden root, fall back to the default
     * renderer.
     */
    private class TreeNodeRenderer extends BasePanel 
                                   implements TreeCellRenderer
    {            
        // default cell renderer
        protected DefaultTreeCellRenderer defaultRenderer = null;
        
        public TreeNodeRenderer ()
        {
            super ();
            defaultRenderer   = new DefaultTreeCellRenderer ();
        }

        public Component getTreeCellRendererComponent(JTree      tree,
                                                      Object     value,
                                                      boolean    isSelected,
                                                      boolean    expanded,
                                                      boolean    leaf,
                                                      int        row,
                                                      boolean    hasFocus) 
        {
            // check, if object is checkbox or category
            Object obj = ((DefaultMutableTreeNode)value).getUserObject ();
            if (obj == null)
            {
                // use default renderer
                return defaultRenderer.getTreeCellRendererComponent(tree, value, isSelected, expanded, leaf, row, hasFocus );
            }                                
            return (Component)obj;
        }
    } 
    
    /**
     * Hands the node's own checkbox to the tree as editor, so a click lands on the real checkbox
     * and fires its ActionListener.
     */
    private class TreeNodeEditor implements TreeCellEditor
    {            
        public TreeNodeEditor ()
        {
            super ();
        }

        public Component getTreeCellEditorComponent(JTree   tree,
                                                    Object  value,
                                                    boolean isSelected,
                                                    boolean expanded,
                                                    boolean leaf,
                                                    int     row)
        {                     
            // the checkbox of the node is its editor
            return (Component)((DefaultMutableTreeNode)value).getUserObject ();
        }
        
        public void cancelCellEditing ()
        {
        }
        
        /**
         * Returning false refuses requests to stop editing, so the checkbox stays the active
         * editor.
         */
        public boolean stopCellEditing ()
        {
            return false;
        }
        
        /**
         * No value is handed back; the state lives in the checkbox itself.
         */
        public Object getCellEditorValue()
        {
            return null;
        }
        
        /**
         * Any event starts editing, so a single click reaches the checkbox.
         */
        public boolean isCellEditable (java.util.EventObject event)
        {
            return true;
        }
        
        public boolean shouldSelectCell (java.util.EventObject event)
        {
            return true;
        }
        
        /**
         * Listeners are not stored, so no editing events are ever sent to the tree.
         */
        public void addCellEditorListener (javax.swing.event.CellEditorListener listener)
        {
        }
        
        public void removeCellEditorListener (javax.swing.event.CellEditorListener listener)
        {
        }
        
    }     
    
}
