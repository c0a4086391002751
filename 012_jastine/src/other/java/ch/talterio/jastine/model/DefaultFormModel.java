package ch.talterio.jastine.model;

import ch.talterio.jastine.AppContext;

import java.awt.Font;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import ch.talterio.jastine.event.ElementRemovedEvent;
import ch.talterio.jfw.Configuration;
import ch.talterio.jfw.Platform;
import ch.talterio.jfw.dependency.Dependency;
import ch.talterio.jfw.event.EventDispatcher;
import ch.talterio.jfw.tools.BitFlags;

import org.apache.log4j.Logger;

/**
 * The default implementation of FormModel.
 * 
 */
public class DefaultFormModel implements FormModel {
	// form model specific keys:
	static final Logger LOG = Logger.getLogger("jastine.model.JstDefaultFormModel");

	private final String guidanceKey = "WEGLEITUNG";

	private final String watermarkPdfKey = "WATERMARKPDF";

	private final String formClassKey = "FORMCLASS";

	private final String tablePageDefKey = "TABLEPAGEDEF";

	private final String listKey = "LIST";

	private final String footerKey = "FOOTER";

	private final String footerIncompleteKey = "FOOTER_INCOMPLETE";

	private final String headerKey = "HEADER";

	private final String headerIncompleteKey = "HEADER_INCOMPLETE";

	/**
	 * This key is used for the sequences.
	 */
	private final String sequenceKey = "SEQUENCE";

	private final String rootNodeKey = "ROOTNODE";

	private FormContext context;

	/**
	 * Stores the locale related information
	 */
	private HashMap localeMaps;

	private java.util.Locale locale;

	/**
	 * The model map according to the locale set in <code>locale</code>
	 */
	private HashMap currentMap;

	/**
	 * The forminstances according to the form class
	 */
	private LinkedHashMap formClassMap;

	/**
	 * This map to access all sequences by their name.
	 * <p>
	 * Each sequence (which is a map called sequenceEntry) contains the instance key as the <code>key</code> and
	 * the fitting link as the value.
	 */
	private LinkedHashMap sequenceMap;

	/**
	 * A collection of element instances.
	 */
	private LinkedHashMap formInstances;

	private LinkedHashMap tablePageDefs;

	private LinkedHashMap listMap;

	/**
	 * A map for direct access of any form model entry by name
	 */
	private LinkedHashMap namedEntries;

	/**
	 * Maps the root instances per TaxRootElement-Name.
	 */
	private LinkedHashMap rootNodes;

	private String fontName;

	private int fontStyle;

	private int fontSize;

	private Font font = null;

	private String formName = null;

	private int pageSize = 0;

	/*
	 * inner class
	 */

	/**
	 * A link element which stores a Forminstance together with its parent Forminstance.
	 */
	private class Link {

		/**
		 * The child instance
		 */
		FormInstance instance;

		/**
		 * The parent instance
		 */
		FormInstance parent;

		/**
		 * Initiates a new instance of this class using the given <code>FormInstance</code> and its parent
		 * <code>FormInstance</code>
		 */
		protected Link(FormInstance instance, FormInstance parent) {
			this.instance = instance;
			this.parent = parent;
		}

		/**
		 * Returns the <code>FormInstance</code> contained by this Link.
		 */
		protected FormInstance getInstance() {
			return instance;
		}

		/**
		 * Returns the parent forminstance
		 */
		protected FormInstance getParent() {
			return parent;
		}
	} // Link

	/**
	 * A simple inner class for iterating <code>FormInstance</code> objects within the
	 * <code>FormInstances</code> collection.
	 */
	private class InstanceIterator implements Iterator {

		/**
		 * The <code>Map</code> containing the instances
		 */
		private LinkedHashMap instanceMap;

		/**
		 * The filter instance
		 */
		private FormInstance filterInstance;

		/**
		 * The entry iterator
		 */
		private Iterator entryIterator;

		/**
		 * The next instance
		 */
		private FormInstance nextInstance = null;

		/**
		 * The filter-Type flag.
		 */
		private int typeFlag = 0;

		/**
		 * Initiates a new instance of this class.
		 */
		public InstanceIterator(LinkedHashMap instanceMap, FormInstance filterInstance) {
			this(instanceMap, filterInstance, 0);
		}

		/**
		 * Initiates a new instance of this class.
		 */
		public InstanceIterator(LinkedHashMap instanceMap, FormInstance filterInstance, int typeFlag) {
			this.instanceMap = instanceMap;
			this.filterInstance = filterInstance;
			this.typeFlag = typeFlag;

			entryIterator = this.instanceMap.values().iterator();
		}

		/**
		 * Not implemented <code>FormInstanceIterator</code> objects.
		 */
		public void remove() {
		}

		/**
		 * Returns true if there is a <code>FormInstance</code> to iterate. <code>hasNext()</code> skips the
		 * instances within the collection that don't match the parent and the type flag.
		 * 
		 * @return true if there is a <code>FormInstance</code> to iterate
		 */
		public boolean hasNext() {
			// A cached match is returned again, so calling hasNext() repeatedly never skips an
			// element; note that the lookahead variable is reused as scratch while searching.
			if (nextInstance != null) {
				return true;
			}
			if (nextInstance == null && entryIterator.hasNext()) {
				// search for next Form Instance:
				while (entryIterator.hasNext()) {
					Link link = (Link) entryIterator.next();

					nextInstance = link.getInstance();

					// parent Forminstance and typeFlag must match, too!
					if (link.getParent() == filterInstance
							&& (BitFlags.isSet(nextInstance.getFlags(), typeFlag))) {
						return true;
					}
				}
			}
			// Reached when the map is exhausted without a match.
			nextInstance = null;
			return false;
		}

		/**
		 * Returns the next matching <code>FormInstance</code> in the collection. If the iterator
		 * has not been used previously <code>next()</code> automatically calls <code>hasNext()</code>.
		 */
		public Object next() {
			// With no pending instance this searches ahead; if nothing matches, null is returned
			// rather than NoSuchElementException.
			if (nextInstance == null) {
				hasNext();
			}
			FormInstance instance = nextInstance;
			nextInstance = null;
			return instance;
		}
	} //

	/**
	 * A simple inner class for iterating <code>ElementInstance</code> objects over a single
	 * <code>LinkedHashMap</code> object.
	 */
	private class ElementIterator implements Iterator {

		/**
		 * The map containing the elements
		 */
		private LinkedHashMap instances = null;

		/**
		 * All entries of a sequence.
		 * <p>
		 * All iterated elements must reference a forminstance which is included in this sequence.
		 */
		private LinkedHashMap sequenceEntries = null;

		/**
		 * The element of which this is a child element
		 */
		private ElementInstance parentElement = null;

		/**
		 * The underlying iterator
		 */
		private Iterator elementIterator = null;

		/**
		 * The next element to process
		 */
		private ElementInstance nextElement = null;

		/**
		 * The filter instance
		 */
		private FormInstance parentInstance = null;

		/**
		 * The type flag filter; -1 disables it.
		 */
		private int typeFlag = -1;

		/**
		 * Whether iterator has been started
		 */
		private boolean started = false;

		/**
		 * Initiates a new instance of this class
		 * <p>
		 * This constructor returns a ElementIterator which includes all elements.
		 */
		public ElementIterator(LinkedHashMap instances) {
			// -1 disables the type filter, so every element passes.
			this(instances, (ElementInstance) null, -1);
		}

		/**
		 * Initiates a new instance of this class.
		 * <p>
		 * This constructor returns a ElementIterator which only includes the child elements of a certain element.
		 */
		public ElementIterator(LinkedHashMap instances, ElementInstance parentElement) {
			// Uses flag 0 rather than -1, so the type test stays active for child iteration.
			this(instances, parentElement, 0);
		}

		/**
		 * Initiates a new instance of this class.
		 * <p>
		 * This constructor returns a ElementIterator which only includes elements of the specified parent form
		 * instance.
		 */
		public ElementIterator(LinkedHashMap instances, FormInstance parentInstance) {
			this(instances, parentInstance, -1);
		}

		/**
		 * Initiates a new instance of this class.
		 * <p>
		 * This constructor returns a ElementIterator image only the child elements of a certain type and a certain
		 * Forminstance parent.
		 */
		public ElementIterator(LinkedHashMap instances, FormInstance parentInstance,
				int typeFlag) {
			// Chained with a null parent element so only the form instance filter applies;
			// parentInstance is set after the delegated constructor returns.
			this(instances, (ElementInstance) null, typeFlag);
			this.parentInstance = parentInstance;
		}

		/**
		 * Initiates a new instance of this class.
		 * <p>
		 * This constructor returns a ElementIterator image only the child elements of a certain type.
		 */
		public ElementIterator(LinkedHashMap instances,
				ElementInstance parentElement, int typeFlag) {
			this(instances, parentElement, typeFlag, null);
		}

		/**
		 * Initiates a new instance of this class.
		 * <p>
		 * This constructor returns a ElementIterator image only the child elements of a certain type.
		 */
		public ElementIterator(LinkedHashMap instances,
				ElementInstance parentElement, int typeFlag, String sequence) {
			this.instances = instances;
			this.parentElement = parentElement;
			this.typeFlag = typeFlag;

			// A null or unknown sequence name yields null here, which disables the sequence filter
			// in hasNext().
			sequenceEntries = (LinkedHashMap) sequenceMap.get(sequence);

			// sort list of Element Instances:
			List list = new LinkedList(this.instances.values());
			Collections.sort(list);
			elementIterator = list.iterator();
		}

		/**
		 * Not implemented for <code>ElementIterator</code> objects.
		 */
		public void remove() {
		}

		/**
		 * Returns true if there is an <code>ElementInstance</code> to iterate. <code>hasNext()</code> skips the
		 * elements that don't match the iterating details.
		 * 
		 * @return true if there is an <code>ElementInstance</code> to iterate
		 */
		public boolean hasNext() {

			// search for next element within list:
			while (nextElement == null && elementIterator.hasNext()) {
				nextElement = (ElementInstance) elementIterator.next();

				// clear next element if not an element of same parent instance:
				if (nextElement != null && parentInstance != null
						&& nextElement.getFormInstance() != parentInstance) {
					nextElement = null;
				}

				// clear next element if not an element of same parent:
				if (nextElement != null && parentElement != null
						&& nextElement.getParentElement() != parentElement) {
					nextElement = null;
				}

				// clear next element if not of required type:
				if (nextElement != null && typeFlag > -1
						&& !BitFlags.isSet(nextElement.getFlags(), typeFlag)) {
					nextElement = null;
				}

				// clear next element if not found within sequence map:
				if (nextElement != null && sequenceEntries != null) {
					// Membership is decided by the instance key of the element's form instance, so
					// every element passing this filter needs a non-null form instance.
					if (sequenceEntries.get(nextElement.getFormInstance().getInstanceKey()) == null) {
						nextElement = null;
					}
				}
			}
			return nextElement != null;
		}

		/**
		 * Returns the next element in the collection that matches the iterating details. If the iterator has not
		 * been used previously <code>next()</code> automatically calls <code>hasNext()</code>.
		 * 
		 */
		public Object next() {
			if (nextElement == null) {
				hasNext();
			}
			ElementInstance element = nextElement;
			nextElement = null;
			return element;
		}
	} //

	/*
	 * methods
	 */

	/**
	 * Initiate the field variables and add default locale to the localemap.
	 */
	public DefaultFormModel() {
		// Named entries and element instances are shared by all locales; the per-locale structures
		// are created when the default locale is activated below.
		localeMaps = new HashMap();
		namedEntries = new LinkedHashMap();
		formInstances = new LinkedHashMap();

		// Ensures currentMap and the per-locale maps are non-null before any other method runs.
		this.addLocale(java.util.Locale.getDefault());
	}

	/**
	 * Sets the formcontext for this <code>DefaultFormModel</code>.
	 * 
	 * @param context
	 *            the instance of FormContext provided by the connected data model.
	 */
	public void setContext(FormContext context) {
		this.context = context;
	}

	/**
	 * Returns the <code>FormContext</code> of this <code>DefaultFormModel</code>.
	 */
	public FormContext getContext() {
		return this.context;
	}

	/**
	 * Adds a locale to the <code>DefaultFormModel</code> by storing it as a key to a hashmap. The corresponding value
	 * for this map is a new HashMap, unless the locale is already known. The locale is then set active.
	 * 
	 * @param locale
	 *            the locale to add
	 */
	public void addLocale(Locale locale) {

		// An existing locale keeps its map, so adding it twice does not discard its contents; it
		// is only reactivated.
		if ((HashMap) localeMaps.get(locale) == null) {
			HashMap locMap = new HashMap();
			localeMaps.put(locale, locMap);
		}
		activateLocale(locale);
	}

	/**
	 * Removes a locale from the <code>DefaultFormModel</code> by removing it and its corresponding Hashmap from the
	 * Locale Map.
	 * 
	 * @param locale
	 *            the locale to remove
	 */
	public void removeLocale(Locale locale) {
		// Removing the active locale leaves currentMap and the derived maps pointing at its data
		// until another locale is activated.
		if ((HashMap) localeMaps.get(locale) != null) {
			localeMaps.remove(locale);
		}
	}

	/**
	 * Returns the active locale of the <code>DefaultFormModel</code>.
	 * 
	 * @return the active locale.
	 */
	public Locale getLocale() {
		return locale;
	}

	/**
	 * Sets the locale active of this object. By setting this locale all relevant Map objects will be fetched from the
	 * local HashMap which are relevant for this locale. If the Map Entries for one specific data structure does not
	 * exist a new LinkedHashMap will be initiated for this structure. Unknown locales are ignored.
	 * 
	 * @param locale
	 *            the locale to activate
	 */
	public void activateLocale(Locale locale) {
		// Each locale owns its own form class, sequence, root node, table page def and list maps;
		// switching locales swaps all these references together, so they always belong to the same
		// locale.
		HashMap locMap = (HashMap) localeMaps.get(locale);
		if (locMap != null) {
			// set activeLocale
			this.locale = locale;
			// set the mapping references according to the location
			this.currentMap = locMap;
			this.formClassMap = (LinkedHashMap) currentMap
					.get(this.formClassKey);
			// definitely to build Hashmap if null (i.e. not initialized)
			if (formClassMap == null) {
				formClassMap = new LinkedHashMap();
				currentMap.put(formClassKey, formClassMap);
			}

			this.sequenceMap = (LinkedHashMap) currentMap.get(this.sequenceKey);
			// definitely to build Hashmap if null (i.e. not initialized)
			if (sequenceMap == null) {
				sequenceMap = new LinkedHashMap();
				currentMap.put(sequenceKey, sequenceMap);
			}

			this.rootNodes = (LinkedHashMap) currentMap.get(this.rootNodeKey);
			// definitely to build Hashmap if null (i.e. not initialized)
			if (rootNodes == null) {
				rootNodes = new LinkedHashMap();
				currentMap.put(rootNodeKey, rootNodes);
			}

			this.tablePageDefs = (LinkedHashMap) currentMap
					.get(this.tablePageDefKey);
			if (tablePageDefs == null) {
				tablePageDefs = new LinkedHashMap();
				currentMap.put(tablePageDefKey, tablePageDefs);
			}

			this.listMap = (LinkedHashMap) currentMap.get(this.listKey);
			if (listMap == null) {
				listMap = new LinkedHashMap();
				currentMap.put(listKey, listMap);
			}
		}
	}

	/**
	 * Puts an entry to the <code>DefaultFormmodel</code> that can be referenced by a name.
	 * 
	 * @param nodeName
	 *            the name of the entry
	 * @param node
	 *            the entry to put.
	 */
	public void putEntry(String nodeName, FormNode node) {
		namedEntries.put(nodeName, node);
	}

	/**
	 * Returns an entry from the <code>DefaultFormModel</code> specified by a name.
	 * 
	 * @param nodeName
	 *            the name of the entry
	 */
	public FormNode getEntry(String nodeName) {
		return (FormNode) namedEntries.get(nodeName);
	}

	/**
	 * Returns an iterator that can be used to iterate through the locales in this
	 * <code>DefaultFormModel</code>.
	 */
	public Iterator getLocaleIterator() {
		return localeMaps.keySet().iterator();
	}

	//
	// Convenience Methods
	//

	/**
	 * Sets the <code>URL</code> of the guidance pdf file.
	 */
	public void setGuidanceUrl(URL url) {
		// Stored in the active locale's map, so the value is lost from view after switching to
		// another locale.
		currentMap.put(guidanceKey, url);
	}

	/**
	 * Returns the URL of the guidance pdf file.
	 */
	public URL getGuidanceUrl() {
		return (URL) currentMap.get(guidanceKey);
	}

	/**
	 * Sets the <code>URL</code> of the watermark pdf file.
	 */
	public void setWatermarkPdfUrl(URL url)  {
		currentMap.put(watermarkPdfKey, url);
	}

	/**
	 * Returns the URL of the watermark pdf file.
	 */
	public URL getWatermarkPdfUrl() {
		return (URL) currentMap.get(watermarkPdfKey);
	}

	/**
	 * Adds the given <code>FormInstance</code> to the model. The method uses internally
	 * <code>registerFormInstance(FormInstance, FormInstance)</code>.
	 */
	public void addFormInstance(FormInstance instance) {
		registerFormInstance(instance, null);
	}

	/**
	 * Adds the given <code>FormInstance</code> to the model. <br>
	 * <br>
	 * A new linked instance state will be created.
	 */
	public void registerFormInstance(FormInstance instance, FormInstance parent) {
		// initialize FormInstance with model object:
		instance.setModel(this);

		// create and add instance state:
		putEntry(instance.getInstanceKey(), new InstanceState());

		// add new forminstance with parent link to collection:
		Link link = new Link(instance, parent);
		// A second registration with the same key replaces the earlier link but the instance is
		// still appended to the root list again.
		formClassMap.put(instance.getInstanceKey(), link);

		// Instances are grouped by root element name; the list is created on first use. This lists
		// are pruned by removeFormInstance.
		ArrayList list = (ArrayList) rootNodes.get(instance.getRootKey().getName());
		if (list == null)
			list = new ArrayList();
		list.add(instance);
		rootNodes.put(instance.getRootKey().getName(), list);
	}

	public void registerSequencedInstance(FormInstance instance, FormInstance parent,
			String sequenceName) {
		// Sequence maps are created lazily per name. Sequenced instances are not added to
		// formClassMap, so getFormInstance cannot find them unless also registered normally.
		LinkedHashMap sequenceEntry = (LinkedHashMap) sequenceMap.get(sequenceName);
		if (sequenceEntry == null) {
			sequenceEntry = new LinkedHashMap();
			sequenceMap.put(sequenceName, sequenceEntry);
		}

		// add new forminstance with parent link to collection:
		Link link = new Link(instance, parent);
		sequenceEntry.put(instance.getInstanceKey(), link);
	}

	/**
	 * Removes the given <code>FormInstance</code> from the model. The corresponding reference in the collected
	 * forminstances is deleted.
	 */
	public void removeFormInstance(FormInstance instance) {
		// The link and the root node list entry are removed; the instance state entry keeps its
		// reference.
		formClassMap.remove(instance.getInstanceKey());
		ArrayList list = (ArrayList) rootNodes.get(instance.getRootKey().getName());
		if (list != null)
			list.remove(instance);
	}

	/**
	 * Returns an iterator that can be used to iterate through the <code>FormInstance</code> objects stored in this
	 * model.
	 */
	public Iterator formInstanceIterator(FormInstance parentInstance) {
		return new InstanceIterator(formClassMap, parentInstance);
	}

	/**
	 * Returns an iterator that can be used to iterate through the <code>FormInstance</code>s stored in this model
	 * within a certain sequence.
	 * <p>
	 * 
	 * @return an Iterator containing sequenced instances. In the case if sequenceName is null or unknown then all
	 *         instances are included.
	 * 
	 */
	public Iterator sequencedInstanceIterator(FormInstance parentInstance, String sequenceName) {
		// A null or unknown sequence name falls back to all registered instances rather than an
		// empty iterator.
		LinkedHashMap sequenceEntries = null;
		if (sequenceName != null) {
			sequenceEntries = (LinkedHashMap) sequenceMap.get(sequenceName);
		}
		if (sequenceEntries == null) {
			return formInstanceIterator(parentInstance);
		}
		return new InstanceIterator(sequenceEntries, parentInstance);
	}

	/**
	 * Returns an iterator that can be used to iterate through the <code>FormInstance</code> objects stored in this
	 * model that match the given type flag.
	 */
	public Iterator formInstanceIterator(FormInstance parentInstance, int FormInstance) {
		return new InstanceIterator(formClassMap, parentInstance, FormInstance);
	}

	/**
	 * Returns an iterator that can be used to iterate through the <code>FormInstance</code>s stored in this model
	 * that match the given type flag and are within a certain sequence.
	 * <p>
	 * 
	 * @return an Iterator containing sequenced instances. In the case if sequenceName is null or unknown then all
	 *         instances are included.
	 * 
	 */
	public Iterator sequencedInstanceIterator(FormInstance parentInstance,
			int FormInstance, String sequenceName) {
		LinkedHashMap elementEntries = null;
		if (sequenceName != null) {
			elementEntries = (LinkedHashMap) sequenceMap.get(sequenceName);
		}
		if (elementEntries == null) {
			return formInstanceIterator(parentInstance, FormInstance);
		}
		return new InstanceIterator(elementEntries, parentInstance, FormInstance);
	}

	/**
	 * Returns the <code>FormInstance</code> of the corresponding form instance key.
	 * 
	 * @param formInstanceKey
	 *            the key
	 */
	public FormInstance getFormInstance(String formInstanceKey) {
		try {
			// An unknown key makes the cast target null and throws NullPointerException; the catch
			// repeats the same lookup, so the exception propagates from there.
			return ((Link) formClassMap.get(formInstanceKey)).getInstance();
		} catch (Exception e) {
			return ((Link) formClassMap.get(formInstanceKey)).getInstance();
		}
	}

	/**
	 * Returns the parent <code>FormInstance</code> linked to the given forminstance.
	 * 
	 * @param childInstance
	 *            the child instance
	 */
	protected FormInstance getParentInstance(FormInstance childInstance) {
		// Throws NullPointerException if the child was never registered or was removed.
		return ((Link) formClassMap.get(childInstance.getInstanceKey())).getParent();
	}

	/**
	 * Adds a <code>ElementInstance</code> object to the model.
	 */
	public void addElement(ElementInstance element) {
		element.setModel(this);
		formInstances.put(element.getElementKey(), element);
	}

	/**
	 * Removes a <code>ElementInstance</code> object from the model and dispatches an
	 * <code>ElementRemovedEvent</code>.
	 */
	public void removeElement(ElementInstance element) {
		/*
		 * Deregister the dependencies of the periodized subelements 1 to 4 unless the element belongs to the
		 * static elements
		 */
		if (element.getModelNode() != element.getModelNode().getRootElement().getChild(
				(Object) "StaticElements")) {
			for (int subNo = 1; subNo < 5; subNo++) {
				String id = new String(element.getElementKey() + ":" + Integer.toString(subNo)
						+ ":null");

				Dependency dep = new Dependency(AppContext.getInstance(), id);
				AppContext.getInstance().getCalculationDependencies().remove(dep);

				AppContext.getInstance().getCheckDependencies().remove(dep);
			}
		}
		// The element is removed before the event is built, so listeners see it already gone from
		// the model.
		formInstances.remove(element.getElementKey());

		ElementRemovedEvent approveReaction = new ElementRemovedEvent(element.getDefinition()
				.getFormName(), element.getFormInstance().getInstanceKey(), (element.getParentElement() != null ? element.getParentElement()
				.getElementKey() : null), (element.getModelNode().getName()));

		EventDispatcher.getInstance().dispatch(
				approveReaction);
	}

	/**
	 * Returns the <code>ElementInstance</code> of the corresponding element key.
	 * 
	 * @param elementKey
	 *            the key
	 */
	public ElementInstance getElement(String elementKey) {
		return (ElementInstance) formInstances.get(elementKey);
	}

	/**
	 * Uses type flag 0; see the ElementIterator constructor for the effect.
	 */
	public Iterator elementIterator(ElementInstance parentElement) {
		return new ElementIterator(formInstances, parentElement);
	}

	/**
	 * Returns an iterator that can be used to iterate through the <code>ElementInstance</code> objects stored in this
	 * model.
	 */
	public Iterator elementIterator() {
		return new ElementIterator(formInstances);
	}

	public Iterator elementIteratorBySequence(String sequenceName) {
		// -1 disables the type filter, so only the sequence membership is tested.
		return new ElementIterator(formInstances, null, -1,
				sequenceName);
	}

	/**
	 * Returns an iterator that can be used to iterate through the <code>ElementInstance</code> objects stored in this
	 * model that are children of the <code>ElementInstance</code> and match the provided flag.
	 */
	public Iterator childElementIterator(ElementInstance parentElement, int flag) {
		return new ElementIterator(formInstances, parentElement, flag);
	}

	/**
	 * Returns an iterator that can be used to iterate through the <code>ElementInstance</code> objects stored in this
	 * model for a certain <code>FormInstance</code>.
	 */
	public Iterator elementIteratorOfInstance(FormInstance parentInstance) {
		return new ElementIterator(formInstances, parentInstance);
	}

	/**
	 * Returns an iterator that can be used to iterate through the <code>ElementInstance</code> objects stored in this
	 * model that belong to the <code>FormInstance</code> and match the provided flag.
	 */
	public Iterator elementIteratorOfInstance(FormInstance parentInstance, int flag) {
		return new ElementIterator(formInstances, parentInstance, flag);
	}

	/**
	 * Adds a table page def to this <code>FormModel</code> as a filter element.
	 */
	public void addTablePageDef(FormFilter filter) {
		tablePageDefs.put(filter.getName(), filter);
	}

	/**
	 * Returns an iterator that can be used to iterate through the table page def filters stored in this model.
	 */
	public Iterator tablePageDefIterator() {
		return tablePageDefs.values().iterator();
	}

	/**
	 * Returns the <code>FormFilter</code> of the given name.
	 */
	public FormFilter getTablePageDef(String name) {
		return (FormFilter) tablePageDefs.get(name);
	}

	/**
	 * Finds the corresponding <code>FormFilter</code> for an given <code>DataTable</code>.
	 */
	public FormFilter findTablePageDef(DataTable table) {
		// try to map directly by Name:
		String tblName = table.getName();
		// A table with a name is resolved by name only; a miss returns null and never falls back
		// to matching by table type.
		if (tblName != null) {
			return getTablePageDef(tblName);
		}
		// indirect find-mechanism over all filters:
		Iterator list = tablePageDefIterator();
		while (list.hasNext()) {
			FormFilter tablePageDef = (FormFilter) list.next();

			if (tablePageDef.matchesType(table.getTableType())) {
				return tablePageDef;
			}
		}
		return null;
	}

	/**
	 * Returns an ArrayList containing all instances belonging to a certain root element specified by its RootKey.
	 */
	public ArrayList getRootInstances(RootKey rootKey) {
		// Returns null, not an empty list, for a root without registered instances; the list is
		// the live stored one.
		return (ArrayList) rootNodes.get(rootKey.getName());
	}

	/**
	 * Adds a list definition object to the given <code>FormModel</code>.
	 */
	public void addList(ListDef list) {
		listMap.put(list.getName(), list);
	}

	/**
	 * Returns the <code>ListDef</code> of the given name.
	 */
	public ListDef getList(String name) {
		return (ListDef) listMap.get(name);
	}

	public void setHeader(Section header) {
		currentMap.put(headerKey, header);
	}

	public void setHeaderIncomplete(Section headerIncomplete) {
		currentMap.put(headerIncompleteKey, headerIncomplete);
	}

	public Section getHeader() {
		return (Section) currentMap.get(headerKey);
	}

	public Section getHeaderIncomplete() {
		return (Section) currentMap.get(headerIncompleteKey);
	}

	public void setFooter(Section footer) {
		currentMap.put(footerKey, footer);
	}

	public void setFooterIncomplete(Section footerIncomplete) {
		currentMap.put(footerIncompleteKey, footerIncomplete);
	}

	public Section getFooter() {
		return (Section) currentMap.get(footerKey);
	}

	public Section getFooterIncomplete() {
		return (Section) currentMap.get(footerIncompleteKey);
	}

	public void createChildInstances(ModelNode changedNode) {
		// Only TaxRootElement nodes trigger creation, and only when the context has a form model.
		if (!getContext().hasFormModel() || !(changedNode instanceof TaxRootElement)) {
			return;
		}

		FormModel formModel = getContext().getFormModel();
		ArrayList rootInstances = formModel.getRootInstances(new RootKey(changedNode
				.getName()));
		if (rootInstances == null) {
			return;
		}

		// Iterates the live root list; instantiate must not register further instances for the
		// same root or the iterator fails.
		ArrayList formInstances = rootInstances;

		Iterator iter = formInstances.iterator();
		while (iter.hasNext()) {
			FormInstance instance = (FormInstance) iter.next();

			// formula and table instances are skipped
			if (!isCreatable(instance)) {
				continue;
			}

			FormInstance parent = instance.getParent();
			ElementInstance e = null;

			if (parent != null) {
				// static instances' parents can be found directly:
				if (parent.getParent() == null) {
					e = formModel.getElement(parent.getInstanceKey() + "|"
							+ "StaticElements");
				}
				// but dynamic ones must first find a matching parent between
				// themselves
				// and the "root"-TaxRootElement
				else {
					// first find out which root we're talking about::
					RootKey rootKey = parent.getRootKey();
					// then find the TaxElement we're looking for:
					ModelNode originalNode = null;
					// Walks up from the changed node until a node with the parent's root key is
					// found or the context is reached; the key is re-checked because the walk may
					// end at the context without a match.
					ModelNode chaseNode = changedNode;
					while (chaseNode != getContext()
							&& !new RootKey(chaseNode).equals(rootKey)) {
						chaseNode = chaseNode.getParent();
					}
					originalNode = chaseNode;
					// just to be sure that we didn't accidentally selected the
					// wrong TaxRoot
					if (new RootKey(originalNode).equals(rootKey)) {
						e = formModel.getElement(parent.getInstanceKey() + "|"
								+ originalNode.getName());
					}
				}
			}

			// Top-level instances (no parent) are instantiated with a null element; a parent
			// without a matching element aborts the whole loop, leaving earlier instances already
			// created.
			if (e == null && parent != null) {
				FormInstanceException fie = new FormInstanceException(
						"Cannot create Forminstance \u00AB" + instance.getInstanceKey()
								+ "\u00BB with Tax-Element \u00AB"
								+ changedNode.getName()
								+ "\u00BB. No Parent-Forminstance could be found.");

				LOG.error(fie.getMessage(), fie);
				throw fie;
			}

			instance.instantiate(e, changedNode);
		}
	}

	/**
	 * Returns false for instances flagged with 2 or 8, which are not created here.
	 */
	private boolean isCreatable(FormInstance instance) {
		boolean result = true;
		if (BitFlags.isSet(instance.getFlags(),
				2)
				|| BitFlags.isSet(instance.getFlags(),
						8)) {
			result = false;
		}
		return result;
	}

	/**
	 * Removes all instances which are relevant for a certain data model node.
	 */
	public void removeChildInstances(ModelNode eliminatedNode) {
		if (!getContext().hasFormModel() || !(eliminatedNode instanceof TaxRootElement)) {
			return;
		}

		// Elements are collected first because removeElement modifies the map being iterated.
		ArrayList elementsForRemoval = new ArrayList();
		Iterator iter = elementIterator();
		while (iter.hasNext()) {
			elementsForRemoval.add(iter.next());
		}

		Iterator iter2 = elementsForRemoval.iterator();
		while (iter2.hasNext()) {
			ElementInstance instance = (ElementInstance) iter2.next();
			// Only elements bound directly to the removed node are removed, by identity.
			if (instance.getModelNode() == eliminatedNode) {
				removeElement(instance);
			}
		}
	}

	/*
	 * methods for defaults.
	 */

	/**
	 * Returns the <code>SimpleDateFormat</code> within the given date type.
	 */
	public SimpleDateFormat getDateFormat(int dateType) {
		SimpleDateFormat result = null;
		String pattern = null;

		switch (dateType) {
		case 1:
			// Languages are compared with ==; this relies on Locale returning interned language
			// strings. For fr_CH the result is e.g. "1 mars 2024" without the period after the
			// day.
			if ("CH".equals(this.getLocale().getCountry())
					&& (this.getLocale().getLanguage() == Locale.FRENCH
							.getLanguage() || this.getLocale().getLanguage() == Locale.ITALIAN
							.getLanguage())) {
				pattern = "d MMMM yyyy";
			} else {
				pattern = "d. MMMM yyyy";
			}
			result = new SimpleDateFormat(pattern, this.getLocale());
			break;
		case 2:
			result = new SimpleDateFormat("dd.MM.yyyy", this.getLocale());
			break;
		case 3:
			result = new SimpleDateFormat("dd.MM.yy", this.getLocale());
			break;
		default:
			// any other type falls back to type 2
			result = getDateFormat(2);
			break;
		}

		return result;
	}

	/**
	 * Returns the default font within the context of this <code>DefaultFormModel</code>.
	 */
	public Font getFont() {
		Font ret = null;

		// The font is built once and cached; later changes to name, size or style have no effect
		// after the first call.
		if (this.font == null) {
			// check for set font:
			if (getFontName() != null) {
				// The Font constructor takes name, style, size.
				ret = new Font(getFontName(), getFontStyle(), getFontSize());
			} else {
				// check if there is an application set default:

				ret = loadDefaultFont();
			}
			if (Platform.isWindows()) {
				// Logical names are replaced by installed families on Windows and Linux; ret must
				// be non-null, so a missing configured default font throws NullPointerException.
				if (ret.getFontName().startsWith("Serif")) {
					ret = new Font("Times New Roman", ret.getStyle(),
							ret.getSize());
				} else if (ret.getFontName().startsWith("Mono")) {
					ret = new Font("Courier New", ret.getStyle(), ret
							.getSize());
				}
			} else if (Platform.isLinux()) {
				if (ret.getFontName().startsWith("Nimbus")) {
					ret = new Font("Helvetica", ret.getStyle(), ret.getSize());
				}
			}
			this.font = ret;
			return ret;
		}
		return this.font;

	}

	private Font loadDefaultFont() {
		return Configuration.getInstance().getFont("font.text.form");
	}

	/**
	 * Sets the default name of the font in the context of this <code>DefaultFormModel</code>.
	 */
	public void setFontName(String fontName) {
		this.fontName = fontName;
	}

	/**
	 * Returns the default name of the font within the context of this <code>DefaultFormModel</code>.
	 */
	public String getFontName() {
		return fontName;
	}

	/**
	 * Sets the default font style in the context of this <code>DefaultFormModel</code>.
	 */
	public void setFontStyle(int fontStyle) {
		this.fontStyle = fontStyle;
	}

	/**
	 * Returns the default font style within the context of this <code>DefaultFormModel</code>.
	 */
	public int getFontStyle() {
		return fontStyle;
	}

	/**
	 * Sets the default fontsize in the context of this <code>DefaultFormModel</code>.
	 */
	public void setFontSize(int fontSize) {
		this.fontSize = fontSize;
	}

	/**
	 * Returns the default fontsize within the context of this <code>DefaultFormModel</code>.
	 */
	public int getFontSize() {
		return fontSize;
	}

	/**
	 * Sets the form name of this model.
	 */
	public void setFormName(String formName) {
		this.formName = formName;
	}

	/**
	 * Returns the form name of this model.
	 */
	public String getFormName() {
		return this.formName;
	}

	/**
	 * Sets the default page size.
	 * 
	 * @param pageSize
	 *            the page size
	 */
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	/**
	 * Gets the default page size.
	 * 
	 * @see #setPageSize(int)
	 */
	public int getPageSize() {
		return pageSize;
	}

	public void refreshElements() {
		Iterator it = this.elementIterator();
		while (it.hasNext()) {
			ElementInstance ei = (ElementInstance) it.next();
			// Each element takes the mode of its own form instance, so the element must have a
			// form instance.
			ei.applyMode(ei.getFormInstance().getMode());
		}
	}

}
