/*
 * Base class for the tax model's tree nodes, which keeps each node's children by name, its parent
 * link, its change flag and the list of data elements that listen to it. The constructors register
 * a new node with its parent through addChild, and dispose undoes this after disposing the whole
 * subtree. The walks prepareAll, loadAll, refreshAll and refreshChildren each call every child
 * recursively. notifyChanges marks the listeners changed and then lets the nearest
 * AutosaveListener up the parent chain (getFormRoot) flush its pending observables. Most value
 * getters return neutral defaults (null, 0.0, false) for subclasses to override.
 */
package ch.talterio.jastine.model;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jfw.data.resource.Resource;
import ch.talterio.jfw.util.JfwUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.apache.log4j.Logger;

/**
 * Abstrakte Basisklasse fuer die Elemente des Steuermodells.
 */
public abstract class JstAbstractTaxElement implements ModelNode, java.util.Observer {

    private static Logger log = Logger.getLogger("jastine.model.JstAbstractTaxElement");

    /**
     * Data elements that notifyChanges marks changed; filled by addListener, which refuses the
     * element itself, and emptied by dispose.
     */
    public ArrayList listeners = new ArrayList();

    @Override
    public LinkedHashMap getChildren() {
        // Created on first use, so callers get an empty map, never null; hasChildren reads the
        // field directly and does not create it.
        if (children == null)
            children = new LinkedHashMap();
        return children;
    }

    /**
     * Abstrakte Implementierung, liefert null.
     * @see ch.talterio.jastine.model.ModelNode#getLabel()
     */
    @Override
    public String getLabel() {
        return null;
    }

    /**
     * Children keyed by their getName(), in insertion order; set to null by dispose.
     */
    private LinkedHashMap children;

    private ModelNode parent;

    /**
     * Name of this node and its key in the parent's children map; the constructor fills it with an
     * identity key when none is given.
     */
    private String key;

    private boolean changed = false;

    private boolean enabled = false;

    /**
     * Stays -1 until setIndex is called.
     */
    private int index = -1;

    @Override
    public boolean isNullable() {
        return false;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isRequired() {
        return false;
    }

    // Marks every updatable listener as changed and continues with its own listeners
    private final void propagateChanges(ArrayList l_) {
        // Checked here as well as in notifyChanges, so suspended notification stops the walk
        // whichever way it is entered.
        if (ch.talterio.jastine.TaxManager.getInstance().isNotificationSuspended())
            return;
        ArrayList to_ = null;
        // The loop bound is read on every pass while children of updatable elements are appended
        // to the list, so the walk goes down level by level. For example, listeners [A] where A is
        // updatable with children [B, C] gives [A, B, C], and B and C are then visited too.
        for (int i = 0; i < l_.size(); i++) {
            DataElement el = (DataElement) l_.get(i);
            if (el.isUpdatable()) {
                el.setChanged();
                // The children of an element that is not updatable are not appended, so the walk
                // stops below it.
                l_.addAll(((DataElement) l_.get(i)).children);
            }
        }
    }

    @Override
    public String getStringValue() {
        Object x = getObjectValue();
        // A null object value becomes the empty string, never "null".
        return (null == x) ? "" : x.toString();
    }

    @Override
    public void onFormat(String pString_) {
    }

    @Override
    final public void saveChanges() {
        notifyChanges();
        getFormRoot().notifyPendingObservables();
    }

    @Override
    public boolean isDescendantOf(ModelNode rootElement) {
        if (rootElement != null) {
            ModelNode parent_ = null;
            // Starts at rootElement's parent and climbs until it reaches this element or runs out
            // of parents; the empty body is intended.
            for (parent_ = rootElement.getParent(); parent_ != null
                    && parent_ != this; parent_ = parent_.getParent())
                ;
            // True only if this element was met on rootElement's parent chain; rootElement itself
            // is not compared with this.
            if (parent_ != null && parent_ == this)
                return true;
        }
        return false;
    }

    @Override
    public void refreshAll() {
        if (getChildren() != null) {
            Iterator children_ = getChildren().values().iterator();
            while (children_.hasNext()) {
                ModelNode child = (ModelNode) children_.next();
                child.refreshAll();
            }
        }
    }

    /**
     * Constructor
     * @param parent_
     */
    public JstAbstractTaxElement(ModelNode parent_) {
        this(parent_, null);
    }

    /**
     * Constructor
     * @param parent_
     * @param key_
     */
    public JstAbstractTaxElement(ModelNode parent_, String key_) {
        // The parent must be set before the key is chosen and before addChild runs, because
        // addChild stores this node under getName().
        this.setParent(parent_);
        this.key = key_;
        // With a null or blank key an identity-based key is generated, so each node gets a usable
        // map key.
        if (!JfwUtils.hasText(key_))
            this.key = JfwUtils.identityKey(this);
        // Registers with the parent; if the parent already has a child of that name, addChild
        // keeps the existing one and this node is left out of the map.
        if (this.getParent() != null)
            this.getParent().addChild(this);
    }

    /**
     * Constructor
     * @param listener_
     * @param parent_
     */
    public JstAbstractTaxElement(AutosaveListener listener_, ModelNode parent_) {
        this(listener_, parent_, null);
    }

    /**
     * Constructor
     * @param listener_
     * @param parent_
     * @param key_
     */
    public JstAbstractTaxElement(AutosaveListener listener_, ModelNode parent_,
            String key_) {
        // Delegates to the parent/key constructor, so the parent registration happens here too.
        this(parent_, key_);
    }

    /**
     * Registers this element again with its parent.
     */
    public void attachToParent() {
        if (getParent() != null)
            getParent().addChild(this);
    }

    @Override
    public ModelNode findChild(Object pKey_) {
        return (ModelNode) getChildren().get(pKey_);
    }

    public ModelNode getChild(String pKey_) {
        return (ModelNode) getChildren().get(pKey_);
    }

    @Override
    public ModelNode getSibling(Object pKey_) {
        return getParent().findChild(pKey_);
    }

    @Override
    public void applyChildValue(Object pKey_, Object pValue_) {
        findChild(pKey_).applyValue(pValue_);
    }

    @Override
    public void addChild(ModelNode child_) {
        // Duplicate names are not replaced: the first child with a given name stays and the
        // newcomer is only logged.
        if (getChildren().containsKey(child_.getName())) {
            log.debug("Key " + child_.getName().toString() + " existiert schon.");
        } else {
            getChildren().put(child_.getName(), child_);
            // The tracker is told about the addition only when a form root exists and is tracking,
            // and never for Row children.
            if (getFormRoot() != null && !(child_ instanceof Row) && getFormRoot().isTracking())
                getFormRoot().getTracker().elementAdded(child_);
        }
    }

    @Override
    public void removeChild(ModelNode child_) {
        getChildren().remove(child_.getName());
        // The tracker is told even when no child of that name was present.
        if (getFormRoot() != null && getFormRoot().isTracking())
            getFormRoot().getTracker().elementRemoved(child_);
    }

    public String getTypeName() {
        return getClass().getName().toString();
    }

    /**
     * Releases this element with all its children and detaches it from its parent.
     */
    @Override
    public void dispose() {
        // Loads the whole subtree before it is torn down.
        loadAll();
        if (hasChildren()) {
            // Iterates over a copy because each child's dispose calls removeChild on this node,
            // which changes the live map during the loop.
            Iterator children_ = ((HashMap) getChildren().clone()).values().iterator();
            while (children_.hasNext()) {
                ModelNode child = (ModelNode) children_.next();
                child.dispose();
            }
        }
        // Dropping the map means a later getChildren call creates a fresh empty one.
        children = null;
        if (getParent() != null)
            getParent().removeChild(this);
        parent = null;
        listeners.clear();
    }

    @Override
    public void prepare() {
    }

    /**
     * Prepares this element and then all of its children.
     * @see ch.talterio.jastine.model.ModelNode#prepareAll()
     */
    @Override
    final public void prepareAll() {
        prepare();
        Iterator children_ = getChildren().values().iterator();
        while (children_.hasNext()) {
            ModelNode child = (ModelNode) children_.next();
            child.prepareAll();

        }
    }

    @Override
    public void load() {
    }

    /** Loads the element again. */
    public void reload() {
        load();
    }

    /** Removes empty trailing rows; a plain element has none. */
    public void trimTrailingRows() {
    }

    @Override
    final public void loadAll() {
        load();
        // Loads this node first and then its children, so a parent is loaded before any child.
        Iterator children_ = getChildren().values().iterator();
        while (children_.hasNext()) {
            ModelNode child = (ModelNode) children_.next();
            child.loadAll();
        }
    }

    @Override
    public void setChanged() {
        setChangedFlag(true);
        // Marks this node and then every ancestor up to the root; clearChanged clears only this
        // node.
        if (getParent() != null)
            getParent().setChanged();
    }

    @Override
    public void clearChanged() {
        setChangedFlag(false);
    }

    @Override
    public double getDoubleValue() {
        return 0.0;
    }

    @Override
    public double getChildDoubleValue(Object pKey_) {
        // A missing child gives 0.0, and isChildNull likewise gives false, rather than failing.
        if (findChild(pKey_) != null)
            return findChild(pKey_).getDoubleValue();
        return 0.0;
    }

    @Override
    public double getSiblingDoubleValue(Object pKey_) {
        return getParent().getChildDoubleValue(pKey_);
    }

    @Override
    public String getChildLabel(Object pKey_) {
        return findChild(pKey_).getLabel();
    }

    @Override
    public String getSiblingLabel(Object pKey_) {
        return getParent().getChildLabel(pKey_);
    }

    @Override
    public Resource getResource() {
        return null;
    }

    @Override
    public Resource getChildResource(Object pKey_) {
        return findChild(pKey_).getResource();
    }

    @Override
    public Resource getSiblingResource(Object pKey_) {
        return getParent().getChildResource(pKey_);
    }

    @Override
    public boolean isNull() {
        return false;
    }

    @Override
    public boolean isChildNull(Object pKey_) {
        if (findChild(pKey_) != null)
            return findChild(pKey_).isNull();
        return false;
    }

    @Override
    public boolean isSiblingNull(Object pKey_) {
        return getParent().isChildNull(pKey_);
    }

    @Override
    public boolean applyValue(Object pValue_) {
        return false;
    }

    @Override
    public void refreshChildren() {
        // Does nothing unless the form root is in calculation mode; the same check is then
        // repeated at each level.
        if (!getFormRoot().isCalculating())
            return;
        Iterator children_ = getChildren().values().iterator();
        while (children_.hasNext()) {
            ModelNode child = (ModelNode) children_.next();
            child.refreshChildren();
        }
    }

    @Override
    public boolean hasChildren() {

        // False both when the map was never created and when it is empty.
        return (children != null) && (children.size() > 0);


    }

    public boolean isModified() {
        return changed;
    }

    @Override
    public String getName() {
        return key;
    }

    @Override
    public boolean hasChanged() {
        return changed;
    }

    public void setChangedFlag(boolean flag_) {
        changed = flag_;
    }

    public void setChildren(LinkedHashMap children_) {
        this.children = children_;
    }

    @Override
    public void setName(final String name2) {
        this.key = name2;

    }

    @Override
    public void setParent(ModelNode parent2) {
        this.parent = parent2;
    }

    @Override
    public ModelNode getParent() {
        return parent;
    }

    @Override
    public void onAttach(AutosaveListener listener_) {
        // intentionally empty
    }

    /**
     * Returns the nearest AutosaveListener among this element and its parents.
     */
    @Override
    public AutosaveListener getFormRoot() {
        AutosaveListener v = null;
        ModelNode ev = null;
        // A node that is itself an AutosaveListener is its own form root; otherwise the search
        // starts at its parent.
        if (this instanceof AutosaveListener)
            ev = (ModelNode) this;
        else
            ev = getParent();
        while (ev != null && !(ev instanceof AutosaveListener))
            ev = ev.getParent();
        return (AutosaveListener) ev;

    }

    /**
     * Returns the names of this element and its parents, separated by "|",
     * without the name of the topmost element.
     * @see ch.talterio.jastine.model.ModelNode#getPath()
     */
    @Override
    public String getPath() {
        // Joins names from the outermost parent inward, leaving out the topmost node. For root > A
        // > B, called on B: path is "B"; old becomes A, e becomes root, giving "A|B"; old becomes
        // root, e becomes null, so the loop ends with "A|B".
        String path = getName();
        ModelNode e = getParent();
        ModelNode old = null;
        while (e != null) {
            old = e;
            e = e.getParent();
            if (e != null)
                path = old.getName() + "|" + path;
        }
        return path;
    }

    @Override
    public void addListener(DataElement listener) {
        // An element never registers as its own listener, so propagateChanges never marks the
        // notifying element through its own list.
        if ((Object) this != listener)
            listeners.add(listener);
    }

    @Override
    public void removeListener(DataElement listener_) {
        listeners.remove(listener_);
    }

    @Override
    public Object getObjectValue() {
        return null;
    }

    @Override
    public String getFormattedValue() {
        return null;
    }

    @Override
    public final void notifyChanges() {
        if (ch.talterio.jastine.TaxManager.getInstance().isNotificationSuspended())
            return;
        // Passes a copy because propagateChanges appends to the list it is given, which must not
        // grow the listeners field.
        propagateChanges(new ArrayList(listeners));
        getFormRoot().notifyPendingObservables();
    }

    @Override
    public void setTag(String name_) {
        tag = name_;
    }

    @Override
    public String getTag() {
        return tag;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public void setIndex(int pIndex_) {
        this.index = pIndex_;
    }

    private String tag;

}
