/*
 * Button on a form page that leads to another page, form or model element described by a
 * PageTarget. setTarget stores the target and, depending on its type, derives the page reference,
 * the tooltip or both. navigate opens that page reference directly when the field's model node is
 * in mode 1 and editable and the target type is 1 or 3. Otherwise it hands pageSpec and target to
 * the printer hook. Filled icon variants are loaded and tinted on first use, and the many target
 * accessors forward to fields of a target created on demand.
 */
package ch.talterio.jastine.form.item;

import ch.talterio.jastine.PageReference;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.CellValue;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.Row;
import ch.talterio.jastine.navigation.PageTarget;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.ResourceLoader;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Button zum Wechsel auf eine andere Seite.
 * <p>
 * Der Tooltip wird aus dem gesetzten Ziel gebildet.
 */
public class PageLinkButton extends IconButton implements FormComponent {

	public PageLinkButton() {
        super.setRolloverIconPath("btn_rollover.gif");
        super.setIconPath("btn_default.gif");
        setRolloverIcon(getRolloverIcon());
        setContentAreaFilled(false);
        setBorderPainted(false);
	}
    
    @Override
    public void addNotify() {
        super.addNotify();
    }


    /**
     * Cached tinted icons: each filled getter loads and tints its image on the first call, and the
     * setters replace the cache, so storing null makes the next get load it again.
     */
    private ImageIcon defaultIcon = null;
    private ImageIcon filledRolloverIcon = null;

    public ImageIcon getFilledRolloverIcon() {
        if (filledRolloverIcon == null) {
            filledRolloverIcon = new ImageIcon (ResourceLoader.getInstance().getResource("btn_filled_rollover.gif"));
            // The rollover variant is tinted with the color under the focus border key, the
            // default variant with the color under the button background key.
            filledRolloverIcon = tintIcon(filledRolloverIcon, "color.border.focus");
        }

        return filledRolloverIcon;
    }

    public ImageIcon getFilledDefaultIcon() {
        if (defaultIcon == null) {
            defaultIcon = new ImageIcon (ResourceLoader.getInstance().getResource("btn_filled.gif"));
            defaultIcon = tintIcon(defaultIcon, "color.bg.button");
        }

        return defaultIcon;
    }

    /**
     * Returns the cache as it stands, without loading; null until getFilledRolloverIcon has run or
     * a setter stored an icon.
     */
    public ImageIcon getCachedFilledRolloverIcon() {
        return filledRolloverIcon;
    }

    public void setFilledRolloverIcon(ImageIcon icon) {
        filledRolloverIcon = icon;
    }

    public void setDefaultIcon(ImageIcon icon) {
        defaultIcon = icon;
    }

    /** The button's plain icon (btn_default.gif), as an ImageIcon. */
    public ImageIcon getNormalIcon() {
        return (ImageIcon) loadIcon();
    }

    private ch.talterio.jastine.link.LinkAccessor getAccessor = null;
    private ch.talterio.jastine.link.LinkAccessor setAccessor = null;

    /** Getter and setter of the value the link shows (widget Chooser). */
    public void setAccessors(ch.talterio.jastine.link.LinkAccessor get, ch.talterio.jastine.link.LinkAccessor set) {
        getAccessor = get;
        setAccessor = set;
    }


    /** 
     * PageRef.
     */
    private PageReference pageRef = null;
    
    /**
     * PageRef ueber den Namen setzen.
     */
    public void setPageRefName(String inName) {

    	this.pageRef = new PageReference(inName);
    }

    /**
     * PageRef.name zurueckgeben.
     */
    public String getPageRefName() {

    	return (this.pageRef == null) ? null : this.pageRef.toFullString();
    }

    /**
     * PageRef setzen.
     */
    public void setPageRef(PageReference pageRef) {

    	this.pageRef = pageRef;
    }

    /**
     * PageRef zurueckgeben.
     */
    public PageReference getPageRef() {

    	return this.pageRef;
    }

    // -------------------------------------------------------------------
    // Target
    // -------------------------------------------------------------------

    /**
     * Seiten-Spezifikation und Ziel setzen.
     */
    public void setSpecs(PageTarget ps, PageTarget newTarget) {
    	
    	// The spec is stored before the target; setTarget does not read the spec.
    	setPageSpec(ps);
    	setTarget(newTarget);	
    }
    
    /**
     * Seiten-Spezifikation Getter
     */
    public PageTarget getPageSpec() {

        // Created on demand, so this getter never returns null; navigate, though, passes the field
        // itself, not this getter's result.
        if (pageSpec == null) {
            pageSpec = new PageTarget();
        }

        return pageSpec;
    }

    /**
     * Seiten-Spezifikation Setter
     */
    public void setPageSpec(PageTarget ps) {
    	
    	pageSpec = ps;
    }

    /**
     * Zu diesem Ziel soll der Button gehen, Tipptext setzen
     */
    public void setTarget(PageTarget newTarget) {
        
        // Type 4 takes the target value as a page reference and leaves the tooltip unchanged.
        // Types 1 and 3 build the reference from the whole target and show its description, type 2
        // builds a form and page label, and type 0 shows the target text. Any other type only
        // stores the target. newTarget must not be null.
        target = newTarget;

        // Tip setzen
        if (newTarget.getType() == 4) setPageRef(new PageReference(newTarget.getValue()));
        else if (newTarget.getType() == 1 ||
            newTarget.getType() == 3) {
            setPageRef(new PageReference(newTarget));
            setToolTipText(getPageRef().getDescription());
        }
        else if (newTarget.getType() == 2) {

            // If no form instance is found, the form is looked up by name; for "A|x" the name is
            // "A". Without such a form the tooltip shows that name.
            FormInstance targetFormInstance = TaxManager.getInstance().getTaxModelData().findFormInstance(newTarget.getValue());

            String formName = null;
            String parentName = null;
            if (targetFormInstance == null)
            {
                // nur der Teil vor "|" bezeichnet das Formular
                if (newTarget.getValue().indexOf("|") >= 0) formName = newTarget.getValue().substring(0, newTarget.getValue().indexOf("|"));
                else formName = newTarget.getValue();

                Form form = TaxManager.getInstance().getTaxModelData().getForm(formName);
                
                if (form != null) {
                    formName = form.getName();
                    if (form.getParentForm() != null) parentName = form.getParentForm().getName();
                }
            }
            else 
            {
                targetFormInstance.initialize();
                formName = targetFormInstance.getName();
                if (targetFormInstance.getParentInstance() != null) parentName = targetFormInstance.getParentInstance().getName();
            }

            // Tooltip zusammenstellen
            StringBuffer lbl = new StringBuffer();
            if (parentName != null) lbl.append(parentName + ": ");
            lbl.append(formName + ", ");
            lbl.append(Localization.getInstance().getString("_Seite") + " ");
            lbl.append(newTarget.getPage());

            setToolTipText(lbl.toString());
    
        }
        else if (newTarget.getType() == 0) setToolTipText(newTarget.getText());
    }


    // Target
    private PageTarget target = null;
    // PageSpec
    private PageTarget pageSpec = null;
    

    /**
     * Target holen
     */
    public PageTarget getTarget() {

        // bei Bedarf anlegen
        if (target == null) {
            // Created on demand, so the accessors below always work on an existing target, and
            // setting any field before setTarget creates one.
            target = new PageTarget();
        }

        return target;
    }
	
	
    @Override
    public void actionPerformed(ActionEvent ae) {
        navigate();
    }
    
    @Override
    public Object getFormValue() {
        return null;
    }


    // -------------------------------------------------------------------
    // Zugriff auf die Felder des Targets
    // -------------------------------------------------------------------

    public void setTargetIndex(int index) {
        // Several setters write a PageTarget field named differently from themselves:
        // setTargetWeight sets count, setTargetHint sets mode, setTargetMode sets column,
        // setTargetFlags sets size, setTargetValue sets index and setTargetName sets text. So a
        // value set with setTargetMode is read back with getTargetColumn.
        getTarget().setType(index);
    }

    public int getTargetType() {
        return getTarget().getType();
    }

    public void setTargetText(String text) {
        getTarget().setValue(text);
    }

    public String getTargetValue() {
        return getTarget().getValue();
    }

    public void setTargetPage(int newNum) {
        getTarget().setPage(newNum);
    }

    public int getTargetPage() {
        return getTarget().getPage();
    }

    public void setTargetBuilder(ComponentBuilder newComp) {
        getTarget().setComponent(newComp);
    }

    public ComponentBuilder getTargetBuilder() {
        return getTarget().getComponent();
    }

    public void setTargetName(String name) {
        getTarget().setText(name);
    }

    public String getTargetText() {
        return getTarget().getText();
    }

    public void setTargetValue(int val) {
        getTarget().setIndex(val);
    }

    public int getTargetIndex() {
        return getTarget().getIndex();
    }

    public void setTargetTitle(String val) {
        getTarget().setTitle(val);
    }

    public String getTargetTitle() {
        return getTarget().getTitle();
    }

    public void setTargetDepth(int val) {
        getTarget().setDepth(val);
    }

    public int getTargetDepth() {
        return getTarget().getDepth();
    }

    public void setTargetWeight(int val) {
        getTarget().setCount(val);
    }
    
    public int getTargetCount() {
        return getTarget().getCount();
    }

    public void setTargetCaption(String val) {
        getTarget().setCaption(val);
    }
    
    public String getTargetCaption() {
        return getTarget().getCaption();
    }

    public void setTargetHint(int val) {
        getTarget().setMode(val);
    }

    public int getTargetMode() {
        return getTarget().getMode();
    }

    public void setTargetMode(int val) {
        getTarget().setColumn(val);
    }

    public int getTargetColumn() {
        return getTarget().getColumn();
    }

    public void setTargetFlags(int val) {
        getTarget().setSize(val);
    }

    public int getTargetSize() {
        return getTarget().getSize();
    }


    /**
     * Das Navigieren ueber den Button starten.
     */
    public void navigate()
    {

        // The model node comes from the parent FormField's page settings; without such a parent it
        // stays null and the click always goes to the printer hook.
        ModelNode me =null;
        FormField of = null;
            
        if (getParent() instanceof FormField) {
            of =  (FormField)(getParent());
        }

        if (of != null) {
            me = of.getPageSettings();
        }


        // Ziel auf eine Komponente im Bearbeitungsmodus (1): Seite direkt oeffnen
        if ((me != null)  &&
            (target.getType() == 1 ||
              target.getType() == 3) &&
            (me.getTaxModel().getMode() == 1) &&
             (me.getTaxModel().isEditable())) {
            
            // Opens the stored page reference, which setTarget fills for types 1 and 3.
            openPage(getPageRef(),  me);

        }
        else {
            TaxManager.getInstance().getPrinterHook().navigate(pageSpec, target);
        }
            
    }


    /**
     * Oeffnet die Seite zum PageRef; bei Zellenwerten wird die Fnr
     * der Zeile aufgeloest.
     */
    private void openPage(PageReference pr, ModelNode element) {

        PageReference resolvedPageRef = pr;
            
        // For a cell value, the reference is resolved against the key of the Row that holds the
        // cell, so the cell's parent element must be a Row. Other nodes open the reference
        // unchanged.
        if (element instanceof CellValue) {
            
            resolvedPageRef = pr.resolve(((Row)element.getParentElement()).getKey());
        }
            
        TaxManager.getInstance().showPage(resolvedPageRef);
    }
}
