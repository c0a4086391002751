/*
 * Describes one form of a form model and creates, looks up and removes the form's instances. An
 * instance is built from a node of the tax model. That node is given directly or reached by
 * walking a pipe-separated element path from the TaxManager's model. A new instance is registered
 * with the owning FormModel and announced by a FormInstanceChangedEvent. Removal works depth-first
 * through the owner's child instances before clearing and unregistering the instance itself. The
 * owner must be set through setOwner before instances are created or XML names read, because both
 * go through it.
 */
package ch.talterio.jastine.model;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.link.FormInstanceChangedEvent;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.event.EventDispatcher;
import ch.talterio.jfw.util.StringUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

public class DefaultFormClass implements Form
{
	static final Logger LOG = Logger.getLogger("jastine.model.JstDefaultFormClass");
	private FormModel owner;
	private FormTemplate template;
	private String name;
	/**
	 * Attachments added by addChild; getChildCount and getChildAt read only this list.
	 */
	private ArrayList children;
	/**
	 * Attachments added by addItem; once this list is non-empty, getItemCount and getItemAt use it
	 * instead of children.
	 */
	private ArrayList overrideChildren;
	private String xmlName;
	private String caption;
	private String description;
	private String helpText = null;
	private int order = -1;
	private boolean visible = true;

	// resolved elements in the current form instance
	private String elementList = null;
	private boolean readOnly = false;
	private boolean required = false;

	private FieldName formName;
	private int flags = 1;
	private int maxLength = -1;
	private String type;

	public DefaultFormClass() {
		children = new ArrayList();
		overrideChildren = new ArrayList();
	}

	public DefaultFormClass(String name) {
		this();
		this.name = name;
	}

	public DefaultFormClass(String name, FormTemplate template) {
		this(name);
		this.template = template;
	}

	public DefaultFormClass(String name, FormTemplate template, int flags) {
		this(name,template);
		setFlags(flags);
	}

	@Override
	public int getChildCount() {
		// In SofTaxGr mode a form with no children still reports one page, so that page building
		// visits one page.
		if(children.isEmpty() && TaxManager.getInstance().isSofTaxGr()) {
			return 1;
		} else {
			return children.size();
		}
	}

	@Override
	public int getItemCount() {
		// Items fall back to children only while no item has been added, so one addItem call
		// switches both count and lookup to the item list.
		if(!overrideChildren.isEmpty()) {
			return overrideChildren.size();
		}
		return children.size();
	}

	@Override
	public Form getForm() {
		return ((DefaultFormModel) owner).getFormFor(this);
	}

	@Override
	public Attachment getChildAt(int gridRow) {
		// gridRow is one-based, so row 1 maps to list index 0. With no children null is returned,
		// which matches the single empty page getChildCount can report.
		if(children.isEmpty())
			return null;
		else
			return (Attachment) children.get(gridRow - 1);
	}

	@Override
	public Attachment getItemAt(int gridRow) {
		// Uses the same one-based row as getChildAt but has no empty guard, so the row must exist
		// in whichever list is chosen.
		if(!overrideChildren.isEmpty())
			return (Attachment) overrideChildren.get(gridRow - 1);
		else
			return (Attachment) children.get(gridRow - 1);
	}

	public void setXmlName(String xmlName) {
		this.xmlName = xmlName;
	}

	@Override
	public String getXmlName() {
		// Translates the stored name into the owner's language on each call, so the owner must
		// already be set.
		return Localization.getInstance().translate(xmlName, getOwner().getLanguage());
	}

	@Override
	public String getCaption() {
		return caption == null ? getName() : caption;
	}

	@Override
	public void setCaption(String caption) {
		this.caption = caption;
	}

	@Override
	public void setOwner(FormModel owner) {
		this.owner = owner;
	}

	@Override
	public FormTemplate getTemplate() {
		return template;
	}

	@Override
	public FormModel getOwner() {
		return owner;
	}

	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void addChild(Attachment attachment) {
		children.add(attachment);
	}

	@Override
	public void addItem(Attachment attachment) {
		overrideChildren.add(attachment);
	}

	@Override
	public void removeChild(Attachment attachment) {
		children.remove(attachment);
	}

	@Override
	public FormInstance createInstance(FormInstance parentInstance) {
		FormInstance instance = null;
		// getFormName yields StaticElements when no form name was set, so an unnamed form also
		// builds its instance here. Any other form name returns null and has to use
		// createInstanceFromPath or createInstanceFor.
		if(getFormName().equals(new FieldName("StaticElements"))) {
			instance = createInstanceFromPath(parentInstance, getOwner().getTaxDocument().getElementPath("StaticElements"));
		}
		return instance;
	}

	@Override
	public FormInstance createInstanceFromPath(FormInstance parentInstance, String elementPath) {
		ModelNode element = null;
		if(elementPath != null) {
			// Example: the path "Doc|A|B" skips Doc and resolves
			// getTaxModel().getChild("A").getChild("B"). The loop stops at the first missing child
			// and leaves element null.
			StringTokenizer st = new StringTokenizer(elementPath, "|");
			// skip the model's type level
			st.nextToken();
			element = TaxManager.getInstance().getTaxModel();
			while(element != null && st.hasMoreTokens()) {
				String name = st.nextToken();
				element = element.getChild(name);
			}
		}

		// A null path and an unresolved path both end here; the exception is logged before it is
		// thrown.
		if(element == null) {
            FormException fe = new FormException("Cannot create Forminstance from " + elementPath + ". This Tax-Element does not exist.");
            LOG.error(fe.getMessage(), fe);
            throw fe;
        }

		return createInstanceFor(parentInstance, element);
	}

	@Override
	public FormInstance createInstanceFor(FormInstance parentInstance, ModelNode elem) {
		String parentEleId = null;
		if(parentInstance != null)
			parentEleId = parentInstance.getElementId();

		String eleId = null;
		if (elem != null) {
			eleId = elem.getId();
		}

		// The form key makes the call repeatable. A second call for the same form and node returns
		// the registered instance without creating another or firing an event.
		String formKey = JstDefaultFormInstance.buildFormKey(this, elem);
		FormInstance instance = getOwner().findInstance(formKey);
		if(instance == null) {
			instance = new JstDefaultFormInstance(this, parentInstance, getXmlName(), elem);
			// If the form class has flag bit 2 or bit 8, flag 4 is added to the new instance.
			if(StringUtils.hasFlag(getFlags(), 2) || StringUtils.hasFlag(getFlags(), 8)) {
				instance.addFlags(4);
			}
			// Registration comes before the event, so the owner already holds the instance when
			// listeners are notified.
			getOwner().addInstance(instance);
			// The parent and element ids are null when there is no parent instance or no model
			// node.
			FormInstanceChangedEvent fice = new FormInstanceChangedEvent(getOwner().getTaxDocument(), getName(), parentEleId, eleId);
			EventDispatcher.getInstance().fireEvent(fice);
		}

		return instance;
	}

	@Override
	public void removeInstance(FormInstance instance) {
		// While the tax document is being disposed, nothing is hidden, cleared or unregistered.
		if(getOwner().getTaxDocument().isDisposing()) {
			return;
		}

		// A form page showing this instance is hidden first, so it is not left on an instance that
		// is about to be cleared.
		if((TaxManager.getInstance().getCurrentFormPage() != null) && (TaxManager.getInstance().getCurrentFormPage().getFormInstance() == instance)) {
			TaxManager.getInstance().hideFormPage();
		}

		// recursively remove children instances
		ArrayList childInstances = new ArrayList();
		// Children are copied out first because each recursive call unregisters instances from the
		// owner, which would otherwise happen while this iterator is still open.
		for(Iterator it = instance.getFormClass().getOwner().getChildInstances(instance); it.hasNext();) {
			childInstances.add(it.next());
		}

		for(Iterator it = childInstances.iterator(); it.hasNext();) {
			FormInstance childInstance = (FormInstance) it.next();
			// The recursion removes the whole subtree, grandchildren before children, before this
			// instance is cleared.
			removeInstance(childInstance);
		}

		// the form's own values go; the model's elements, built once for all forms, stay
		instance.clear();

		// remove from instance map
		getOwner().removeInstance(instance);
	}

	@Override
	public void addFlags(int flags) {
		// OR sets the given bits and keeps the others: flags 1 with addFlags(4) gives 5.
		setFlags(getFlags() | flags);
	}

	@Override
	public int getFlags() {
		return flags;
	}

	@Override
	public void removeFlags (int flags) {
		// The hasFlag guard runs first so that XOR only clears; without it, removing an absent
		// single-bit flag would switch it on. Example: flags 5 with removeFlags(4) gives 1.
		if(StringUtils.hasFlag(getFlags(), flags)) {
			setFlags(getFlags() ^ flags);
		}
	}

	@Override
	public void setFlags(int flags){
		this.flags = flags;
	}

	@Override
	public String getDescription() {
		return description;
	}

	@Override
	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public void setFormName(FieldName formName) {
		this.formName = formName;
	}

	@Override
	public FieldName getFormName() {
		// A form without a name is treated as StaticElements, and a new FieldName is built on each
		// call.
		return formName == null ? new FieldName("StaticElements") : formName;
	}

	@Override
	public String getHelpText() {
		return helpText;
	}

	@Override
	public int getOrder() {
		return this.order;
	}

	@Override
	public void setHelpText(String helpText){
		this.helpText = helpText;
	}

	@Override
	public void setOrder(int order){
		this.order = order;
	}

	@Override
	public void setElementList(String path){
		this.elementList = path;
	}

	@Override
	public String getElementList(){
		return this.elementList;
	}

	@Override
	public String getElementAt(int gridRow) {
		// Splits elementList on '|'. A single token is returned only when the token count equals
		// getChildCount and gridRow is below it, counting from zero: "a|b|c" with three children
		// and gridRow 1 gives "b". Otherwise the whole list string comes back.
		StringTokenizer st = new StringTokenizer(elementList, "|");
		if(st.countTokens() == getChildCount() && gridRow < getChildCount()) {
			for(int i=0; i < gridRow; i++) {
				st.nextToken();
			}
			return st.nextToken();
		} else {
			return elementList;
		}
	}

	@Override
	public boolean isVisible(){
		return this.visible;
	}

	@Override
	public void setVisible(boolean visible){
		this.visible = visible;
	}

	@Override
	public boolean isReadOnly(){
		return this.readOnly;
	}

	@Override
	public void setReadOnly(boolean readOnly){
		this.readOnly = readOnly;
	}

	@Override
	public boolean isRequired(){
		return this.required;
	}

	@Override
	public void setRequired(boolean required){
		this.required = required;
	}

	@Override
	public int getMaxLength(){
		return this.maxLength;
	}

	@Override
	public void setMaxLength(int maxLength){
		this.maxLength = maxLength;
	}

	@Override
	public String getType(){
		return this.type;
	}

	@Override
	public void setType(String type){
		this.type = type;
	}

	// Display state of the form in a forms tree (gr.nat's blank-forms list).
	private int mode;
	private int level;

	public void setMode(int mode) {
		this.mode = mode;
	}

	public int getMode() {
		return mode;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getLevel() {
		return level;
	}

	/** Duplex print setting: 2 = the form ends a sheet (the next form starts on a new sheet). */
	private int pageBreak = 0;

	/** Duplex print setting: 2 = the form starts on a new sheet. */
	private int startPage = 0;

	public void setPageBreak(int pageBreak) {
		this.pageBreak = pageBreak;
	}

	public void setStartPage(int startPage) {
		this.startPage = startPage;
	}

	@Override
	public boolean startsOnNewSheet() {
		// && binds tighter than ||, so either the form's own startPage of 2 or a template that
		// starts on a new sheet is enough.
		return startPage == 2 || template != null && template.startsOnNewSheet();
	}

	@Override
	public boolean endsSheet() {
		// Follows the same rule as startsOnNewSheet, using pageBreak and the template's endsSheet.
		return pageBreak == 2 || template != null && template.endsSheet();
	}
}
