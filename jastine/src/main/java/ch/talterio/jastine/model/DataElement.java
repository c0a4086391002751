package ch.talterio.jastine.model;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.gui.LocalizedMessage;
import ch.talterio.jastine.form.item.FormItem;
import ch.talterio.jastine.link.ActionLogEvent;
import ch.talterio.jastine.link.ChangeLogEvent;
import ch.talterio.jastine.link.ValueLogEvent;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.event.EventDispatcher;
import ch.talterio.jfw.types.date.CalendarDate;
import ch.talterio.jfw.util.InputValue;
import ch.talterio.jfw.util.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Observable;

import javax.swing.Action;

import org.apache.log4j.Logger;

/**
 * Repräsentiert eine Datenelement des Formulars.
 */
public abstract class DataElement extends Observable implements ModelNode, ElementOps, ModelField {
  /**
   * Flag bits used in this class: 2 read-only, 4 hidden, 8 dirty, 16 forced.
   */
  static final Logger logger = Logger.getLogger("jastine.model.JstDataElement");

  public static final byte DATATYPE_DATE = 1; // Calendar
  public static final byte DATATYPE_TEXT = 2; // String
  public static final byte DATATYPE_DECIMAL = 3; // Double
  public static final byte DATATYPE_BOOLEAN = 4; // Boolean

  public static final boolean FALSE_FLAG = false;

  public static final boolean TRUE_FLAG = true;

  public static final int UNSET = -1;

  /**
   * Bitmaske der zutreffenden Flags. Diese Flags bezeichnen einen bestimmten
   * Zustand.
   */
  private int flags;

  /** Maximale Feldlänge bei Textfeldern */
  public int maxTextLength = UNSET;

  public double numericValue;

  private ModelNode parent;

  private String name;

  public ArrayList children = new ArrayList();

  private boolean processing = false;

  private LocalizedMessage message = null;

  private String helpText = null;

  private boolean mandatory = false;

  private ElementHelper helper;
  
  private int sortOrder = -1;
  
  private String label;
  
  /**
   * This counter is static and shared by all elements. It counts nested updateValueAndNotify
   * calls, so value and change logs are written only for the outermost call.
   */
  private static int nestingDepth = 0;

  public DataElement(AutosaveListener form, ModelNode parent) {
    this(form, parent, UNSET);
  }

  public DataElement(AutosaveListener form, ModelNode parent, int textLength) {
    this(form, parent, null, DATATYPE_DECIMAL, textLength);
  }

  /**
   * Initialisiert das Datenmodell auf das bereitgestellten Formular.
   * 
   * @param form
   *          zugehörendes Form
   */
  public DataElement(AutosaveListener form, ModelNode parent, String name) {
    this(form, parent, name, DATATYPE_DECIMAL, UNSET);
  }

  /**
   * Initialisiert das Datenmodell auf das bereitgestellten Formular.
   * 
   * @param form
   *          zugehörendes Form
   */
  public DataElement(AutosaveListener form, ModelNode parent, String name, int flags) {
    this(form, parent, name, flags, UNSET);
  }

  /**
   * Initialisiert das Datenmodell auf das bereitgestellten Formular.
   * 
   * @param form
   *          zugehörendes Form
   */
  public DataElement(AutosaveListener form, ModelNode parent, String name, int flags, int textLength) {
    this.parent = parent;
    // Parent and text length are set before attachChild, but flags are assigned only afterwards,
    // so attachChild still sees flags 0.
    this.setMaxTextLength(textLength);

    if (!StringUtils.hasText(name)) {
        // Without a usable name, a generated one is used so the full path is never built from
        // null.
        this.name = StringUtils.generateName(this);
    } else {
        this.name = name;
    }
    
    if(parent != null) {
        parent.attachChild(this);
    }
    this.flags = flags;
  }

  /**
   * Wird verwendet um das Element an die Parent zu hängen.
   */
  public void reattachToParent() {
    if (parent != null) {
      parent.attachChild(this);
    }
  }

  /**
   * Veranlasst, dass die Daten neu ermittelt werden. Das Objekt muss nicht
   * initialisiert sein.
   */
  @Override
  public void refreshAll() {
    if (getChildMap() != null) {
      Collection values = getChildMap().values();
      for (Iterator iterator = values.iterator(); iterator.hasNext();) {
        ModelNode man = (ModelNode) iterator.next();
        man.refreshAll();
      }
    }
  }

  /**
   * Setzt die Flags für dieses Feld.
   * 
   * @param flags
   */
  @Override
  public void setFlags(int flags) {
    // Observers are marked only when the flags actually change; setting the same flags is silent.
    if (this.flags != flags) {
      setChanged();
    }
    this.flags = flags;
  }

  /**
   * Liefert die Flags für dieses Feld.
   */
  @Override
  public final int getFlags() {
    return flags;
  }

  /**
   * Fügt die übergebene Flags dem Feld zu.
   * 
   * @param flag
   */
  @Override
  public boolean addFlag(int flag) {
    // check if the flag is already set
    if (StringUtils.isFlagSet(getFlags(), flag)) {
      return false;
    }

    setFlags(getFlags() | flag);
    return true;
  }

  /**
   * Entfernt die übergebene Flags vom Feld.
   * 
   * @param flag
   */
  @Override
  public boolean removeFlag(int flag) {
    // only a set flag can be removed
    if (StringUtils.isFlagSet(getFlags(), flag)) {
      // XOR clears exactly this bit, because the check above proves it is set. Example: 10 ^ 2 =
      // 8.
      setFlags(getFlags() ^ flag);
      return true;
    }

    return false;
  }

  /**
   * Überprüft, ob die übergebene Flags gesetzt ist.
   * 
   * @param flag
   */
  @Override
  public boolean hasFlag(int flag) {
    return StringUtils.isFlagSet(getFlags(), flag);
  }

  /**
   * Handelt als Action. Initialisiert die Berechnung von Dirty- und Hidden-Felder.
   */
  public boolean executeAction() {
    // An action event is dispatched on every call. Flags change only when the field is dirty or
    // forced.
    boolean result = false;
    ActionLogEvent event = new ActionLogEvent(getForm());
    event.setFieldPath(getFullPath());
    EventDispatcher.getInstance().dispatch(event);
    if (isDirtyFlagged()) {
      if (isReadOnly()) {
        // A read-only field becomes editable and hidden (bit 2 cleared, bit 4 set), and it is then
        // propagated from itself.
        removeFlag(2);
        addFlag(4);
        update(null, null);
        propagateToChildren();
        getForm().fireChanges();
        result = true;
      } else {
        // A forced field keeps its hidden bit. Otherwise the field becomes visible and read-only.
        if (!isForced()) {
          removeFlag(4);
        }
        addFlag(2);
        propagateToChildren();
        getForm().fireChanges();
        result = true;
      }
    }

    return result;
  }

  /**
   * Verbreitet die Änderungen eines untergeordneten Feldes auf alle
   * Nebenabhängigkeiten.
   */
  @Override
  public final void update(Observable observable, Object arg) {
    propagateChange();
    getForm().fireChanges();
  }

  public final void propagateChange() {
    ArrayList changedFields = new ArrayList();
    changedFields.add(this);
    // alle untergeordneten Hauptfelder benachrichtigen
    markChildrenChanged(changedFields);
  }

  /**
   * Verbreitet die Änderungen eines untergeordneten Feldes auf alle
   * Nebenabhängigkeiten.
   */
  @Override
  public final void propagateToChildren() {
    // alle untergeordneten Hauptfelder benachrichtigen
    markChildrenChanged(new ArrayList(children));
  }

  @Override
  public final void commitChange() {
    propagateToChildren();
    if (getForm() != null) {
      getForm().fireChanges();
    }
    // Logging happens only outside nested updates. The initialized flag is set around the dispatch
    // so that logging done during it is skipped, and it is reset afterwards. The form must be a
    // TaxModel.
    if (nestingDepth == 0 && getForm() != null && !((TaxModel) getForm()).isInitialized()) {
      ((TaxModel) getForm()).setInitialized(true);
      ChangeLogEvent event = new ChangeLogEvent(getForm());
      event.setFieldPath(getFullPath());
      EventDispatcher.getInstance().dispatch(event);
      ((TaxModel) getForm()).setInitialized(false);
    }
  }
  
  /**
   * Markiert die aktualisierbaren Felder der Liste samt ihren abhängigen Feldern als geändert.
   */
  private final void markChildrenChanged(ArrayList changedFields) {
    DataElement child = null;
    // The list grows while it is walked, so children of updatable elements are visited
    // breadth-first by index. An element that already occurs earlier in the list is skipped, so a
    // cycle among updatable elements ends.
    for (int i = 0; i < changedFields.size(); i++) {
      child = (DataElement) changedFields.get(i);
      if (changedFields.indexOf(child) == i && child.isUpdatable()) {
          child.setChanged();
          changedFields.addAll(((DataElement) changedFields.get(i)).children);
      }
    }
  }

  /**
   * Diese Methode liefert <em>true</em> wenn das Feld gesperrt ist.
   * 
   * @see #getFlags()
   */
  public final boolean isReadOnly() {
    return hasFlag(2);
  }

  /**
   * Diese Methode liefert <em>true</em> wenn das Feld unsichtbar ist.
   * 
   * @see #getFlags()
   */
  public final boolean isHidden() {
    return hasFlag(4);
  }

  /**
   * Diese Methode liefert <em>true</em> wenn das Feld editierbar ist.
   */
  public final boolean isEditable() {
    return !isReadOnly();
  }

  /**
   * Diese Methode liefert <em>true</em> wenn das Feld nicht gesperrt für
   * Eingabe ist.
   * 
   * @see #getFlags()
   */
  public final boolean isNotReadOnly() {
    return !hasFlag(2);
  }

  /**
   * Diese Methode liefert <em>true</em> wenn das Feld geändert wurde.
   */
  public final boolean isDirtyFlagged() {
    // A forced field counts as dirty even without bit 8.
    return hasFlag(8) || isForced();
  }

  public final boolean isForced() {
    return hasFlag(16);
  }

  /**
   * Setzt entsprechend den Flags die geforderten Bedingungen und setzt das
   * übergebene Objekt neuen Wert für dieses Objekt.
   * 
   * @param objectValue
   *          Wert, der gesetzt werden soll
   * @return boolean <em>true</em> wenn das Setzen des Wertes erfolgreich war
   * @see #isReadOnly()
   * @see #markDirty()
   */
  public final boolean setValueIfValid(Object objectValue) {
    InputValue validInput = new InputValue(objectValue);
    boolean result = false;
    if (validateInput(validInput)) {
      // An unchanged valid value is not written again; it only marks the field dirty, with
      // processing set for the duration.
      if (!isCurrentValue(validInput.getValue())) {
        result = setValueAndNotify(validInput.getValue());
      } else {
        setProcessing(true);
        markDirty();
        setProcessing(false);
        result = true;
      }
    } else if (!valuesEqual(objectValue, validInput.getValue())) {
      setValueAndNotify(validInput.getValue());
    }

    return result;
  }

  /**
   * Setzt entsprechend den Flags die erforderten Bedingungen und setzt das
   * übergebene Objekt neuen Wert für dieses Objekt.
   * 
   * @param objectValue
   *          Wert, der gesetzt werden soll
   * @return boolean <em>true</em> wenn das Setzen des Wertes erfolgreich war.
   *         Führt anschliessend auch die kontrolle des Wert durch.
   * @see #isReadOnly()
   * @see #markDirty()
   */
  public final boolean setValueAndCheck(Object objectValue) {
    InputValue validInput = new InputValue(objectValue);
    boolean result = false;
    // Same rules as setValueIfValid, except that values are applied through applyValue, which does
    // not require a read-only field.
    if (validateInput(validInput)) {
      if (!isCurrentValue(validInput.getValue())) {
        result = updateValueAndNotify(validInput.getValue(), false);
      } else {
        setProcessing(true);
        markDirty();
        setProcessing(false);
        result = true;
      }
    } else if (!valuesEqual(objectValue, validInput.getValue())) {
      updateValueAndNotify(validInput.getValue(), false);
    }

    return result;
  }

  public final LocalizedMessage getMessage() {
    return message;
  }

  public final LocalizedMessage consumeMessage() {
    LocalizedMessage result = this.message;
    this.message = null;
    return result;
  }

  public final void setMessage(String key) {
    this.message = new LocalizedMessage(key);
  }

  public final void setMessage(LocalizedMessage m) {
    this.message = m;
  }

  public final void setMessage(String key, String[] args) {
    this.message = new LocalizedMessage(key, args);
  }

  public void showMessage() {

    LocalizedMessage msg = consumeMessage();

    if (msg != null) {

      Object[] args = msg.getArguments();

      if (args != null) {

        for (int i = 0; i < args.length; i++) {
          // CalendarDate arguments are replaced in place with formatted text before the dialog is
          // shown.
          if (args[i] instanceof CalendarDate) {
            args[i] = TaxManager.getInstance().getTaxModelData().getDateFormat(2).format(((CalendarDate) args[i]).getTime());
          }
        }

      }

      Dialogs.showMessage(JfwApplication.thisApp.getMainFrame(), msg.getKey(), msg.getArguments());
    }
  }

  /**
   * Prüft, ob der übergebene Wert mit dem im Datenmodell hinterlegten Wert
   * übereinstmmt.
   * 
   * @param objectValue
   *          Wert, zum Vergleich
   * @return boolean <em>true</em> wenn der übergebene Wert mit dem aktuelle
   *         übereinstimmt
   */
  public boolean isCurrentValue(Object objectValue) {
    return StringUtils.isEqual(getCurrentValue(), objectValue);
  }

  /**
   * Vergleicht die übergebenen Wert miteinander.
   * 
   * @param objectValue1
   *          Wert, zum Vergleich
   * @param objectValue2
   *          Wert, zum Vergleich
   * @return boolean <em>true</em> wenn beide Werte übereinstimmen
   */
  public boolean valuesEqual(Object objectValue1, Object objectValue2) {
    return StringUtils.isEqual(objectValue1, objectValue2);
  }

  /**
   * Überprüft, den übergebenen Wert auf seine Gültigkeit. Dies kann z.B. der
   * WERTebereich sein.
   * 
   * @param str
   *          Wert, der geprüft werden soll
   * @return boolean <em>true</em> wenn der Wert gültig ist
   */
  public boolean validateValue(InputValue str) {
    return true;
  }

  /**
   * Überprüft, den übergebenen Wert auf ihr Format.
   * 
   * @param str
   *          Wert, String, der eventuell geprüft werden soll
   * @return boolean <em>true</em> wenn der Wert gültig ist
   */
  public boolean validateFormat(InputValue str) {
    return true;
  }

  /**
   * Überprüft, den übergebenen Wert auf ihr Format und auf die Gültigkeit. Dies
   * kann z.B. der WERTebereich sein.
   * 
   * @param str
   *          Wert, der geprüft werden soll
   * @return boolean <em>true</em> wenn der Wert gültig ist
   * @see #validateFormat(InputValue)
   * @see #validateValue(InputValue)
   */
  public boolean validateInput(InputValue str) {
    boolean flag = true;
    // Empty input skips both checks and is always valid.
    if (!"".equals(str.getValue())) {
      flag = validateValue(str);
      if (flag) {
        flag = validateFormat(str);
      }
    }

    return flag;
  }

  /**
   * Liefert den Datentyp für das Feld, siehe {@link #DATATYPE_DECIMAL}.
   */
  public abstract byte getDatatype();

  /**
   * Liefert true, wenn das vorliegende Objekt durch ein update von seinem
   * Übergeordneten gefüllt wird.
   */
  public final boolean isUpdatable() {
    // Only hidden elements take values from propagation. Visible ones are never marked by
    // markChildrenChanged.
    if (isHidden()) {
      return allowsUpdate();
    }

    return false;
  }

  /**
   * Liefert das ein Update erforderliches Objekt nicht erneuert wird.
   */
  public boolean allowsUpdate() {
    return true;
  }

  /**
   * Verbreitet die Änderung, wenn das Formular Aktualisierungen zulässt.
   */
  @Override
  public void refreshIfEnabled() {
    if (!getForm().isUpdateEnabled()) {
      return;
    }

    // Alle Änderungen werden an den Lister übermittelt
    propagateChange();
  }

  /**
   * Veranlasst die Benachrichtigung des Aufsässe über eine Änderung dieses
   * Feldes.
   */
  @Override
  public void setChanged() {
    super.setChanged();
    // notify the parent about change
    if (getParent() != null) {
      getParent().setChanged();
    }
    
    // The form is told only when someone observes this element.
    if(countObservers()>0 && getForm()!=null) {
      getForm().registerChangedObservable((Observable) this);
    }
    
    // For a CellValue, the grandparent must be a ComponentBuilder or this cast fails.
    if(this instanceof CellValue && getParent() != null && 
    		getParent().getParent() != null) {
      ((ComponentBuilder)getParent().getParent()).cellChanged((CellValue)this);
    }
  }

  @Override
  public final void clearChanged() {
    super.clearChanged();
  }

  /**
   * Setzt das übergebene Objekt neuen Wert für dieses Objekt, wobei der
   * Übergeordnete nicht über Änderungen informiert wird. Dient zum Setzen von
   * derzeitig gesperrten Feldern.
   * 
   * @param objectValue
   *          Wert, der gesetzt werden soll
   * @return boolean <em>true</em> wenn das Setzen erfolgreich war
   * @see #isReadOnly()
   */
  @Override
  public final boolean applyEditableValue(Object objectValue) {
    boolean result = false;

    // The value is accepted only while the field is read-only; an editable field returns false
    // here. A change is logged either way outside nested updates.
    if (isReadOnly() && acceptsValue(objectValue)) {
      this.setChanged();

      result = true;
    }
    if(nestingDepth==0) {
      logChange(objectValue, false, false);
    }
    return result;
  }

  /**
   * Setzt das übergebene Objekt neuen Wert für dieses Objekt, wenn der Wert
   * vom Objekt übernommen werden kann.
   * 
   * @param objectValue
   *          Wert, der gesetzt werden soll
   * @return boolean <em>true</em> wenn das Setzen erfolgreich war
   * @see #isReadOnly()
   */
  public final boolean applyValue(Object objectValue) {
    boolean result = false;

    if (acceptsValue(objectValue)) {
      this.setChanged();

      result = true;
    }
    if(nestingDepth==0) {
      logChange(objectValue, true, false);
    }
    return result;
  }
  
  /** Sets the value (editable: as the user's entry) and tells the model (gr.nat's name). */
  public void setValue(Object objectValue, boolean editable) {
    updateValueAndNotify(objectValue, editable);
  }

  public final boolean setValueAndNotify(Object objectValue) {
      return updateValueAndNotify(objectValue, true);
  }
  
  public final void setValueAndTriggerCheckManual(Object objectValue) {
	  updateValueAndNotify(objectValue, false);
  }

  public final boolean updateValueAndNotify(Object objectValue, boolean editable) {
  	boolean result = false;
  	nestingDepth++;
  	try {
    if (editable) {
      result = applyEditableValue(objectValue);
    } else {
      result = applyValue(objectValue);
    }
    if (result) {
      commitChange();
      // Depth 1 means this is the outermost call, so only the top-level change is logged with its
      // compute flag.
      if(nestingDepth == 1) {
        logChange(objectValue, !editable, true);
      }
    }
    } finally {
    nestingDepth--;
    }
    return result;
  }

  private void logChange(Object objectValue, boolean logLinks, boolean logCompute) {
    if (getForm() != null
        && !((TaxModel) getForm()).isInitialized()) {
      ((TaxModel) getForm()).setInitialized(true);
      ValueLogEvent event = new ValueLogEvent(getForm());
      event.setFieldPath(getFullPath());
      event.setLogLinks(logLinks);
      event.setLogCompute(logCompute);
      // Date values are logged as text in dd.MM.yyyy format, whether they come from a Date, a
      // CalendarDate or a parsed String.
      if(getDatatype() == DATATYPE_DATE && objectValue != null) {
        CalendarDate date = null;
        if(objectValue instanceof Date) {
          date = new CalendarDate();
          date.setTime((Date) objectValue);
        } else if(objectValue instanceof CalendarDate) {
          date = (CalendarDate) objectValue;        
        } else {
          date = CalendarDate.parse((String) objectValue);
        }
        if(date != null) {
          event.setValue(new SimpleDateFormat("dd.MM.yyyy").format(date.getTime()));
        } else {
          event.setValue(CalendarDate.toText((GregorianCalendar) date));
        }
      } else {
        event.setValue(objectValue);
      }
      EventDispatcher.getInstance().dispatch(event);
      ((TaxModel) getForm()).setInitialized(false);
    }
  }

  /**
   * Veranlasst, dass das Objekt als veränder makiert wird.
   */
  public final boolean markDirty() {
    setChanged();
    getForm().fireChanges();

    return true;
  }

  /**
   * Überprüft, ob dieses Objekt den übergebene Wert übernehmen kann.
   * 
   * @param objectValue
   *          Wert, der geprüft werden soll
   * @return boolean <em>true</em> wenn der Wert übernommen werden kann
   */
  public abstract boolean acceptsValue(Object objectValue);

  /** Veranlasst, dass das Objekt in den Ausgangszustand versetzt wird */
  @Override
  public void reset() {
    onReset();
  }

  @Override
  public void onReset() {
    // to be overridden
  }

  @Override
  public void onDispose() {
  }

  /** Veranlasst, dass das Objekt entfernt wird */
  @Override
  public void dispose() {
    onDispose();
  }

  /** Veranlasst, dass das Objekt entfernt wird */
  @Override
  public void destroy() {
    // The element is cleared through the normal update path first, so dependants see the null
    // before observers and children are removed.
    updateValueAndNotify(null, false);
    deleteObservers();
    dispose();
    children.clear();
    if (getParent() != null) {
      getParent().detachChild(this);
    }
  }

  /**
   * Veranlasst, dass das Objekt entweder in den Ausgangszustand versetzt oder
   * der aktuelle Bearbeitungsstand wiederhergestellt wird.
   */
  @Override
  public void onLoad() {
    if (isDirtyFlagged()) {
      // 11 is bits 8, 2 and 1 together: a dirty, read-only field with bit 1 set and no other flags
      // runs its action on load.
      if (getFlags() == 11) {
        executeAction();
      }
    }
    // Every load clears the value. Editable fields whose names do not start with "MDT" are then
    // applied null again and propagated.
    setValueAndNotify(null);
    if (!isReadOnly() && !isMdt()) {
      applyValue(null);
      propagateChange();
      getForm().fireChanges();
    }
  }

  @Override
  public boolean isGroup() {
    return false;
  }

  /**
   * Liefert eine Map über alle enthaltenen Kinder dieses Objekts.
   * 
   * @return Map
   */
  @Override
  public LinkedHashMap getChildMap() {
    return null;
  }

  /**
   * Wenn eine Beziehung zwischen ihnen besteht (dies ermittelt das Formular),
   * wird das veränderte Objekt hineingesetzt und der Wert muss aktualisiert
   * werden
   * 
   * @param changedObject
   * @param value
   */
  @Override
  public void onValueChanged(Object changedObject, Object value) {
    // this is nil by default
  }

  /**
   * Liefert das Kind-Objekt mit dem übergebenen Namen.
   * 
   * @param name
   * @return JstTaxModelNode
   */
  @Override
  public ModelNode findChild(Object name) {
    return null;
  }

  /**
   * Liefert das Kind-Objekt des Parents mit dem übergebenen Namen.
   * 
   * @param name
   * @return JstTaxModelNode
   */
  @Override
  public ModelNode findNeighbour(Object name) {
    // Requires a parent; a root element throws here.
    return getParent().findChild(name);
  }

  /**
   * Liefert die Hauberkennlichkeit dieses Objekts.
   * 
   * @return String
   */
  @Override
  public String getName() {
    return name;
  }

  /**
   * Setzt den Namen dieses Objektes.
   * 
   * @param name
   */
  @Override
  public void setName(String name) {
      this.name = name;
  }

  /**
   * Liefert die Eindeutigkeit innerhalb der Struktur anhand des übergeordneten
   * Hauptclements.
   */
  @Override
  public String getFullPath() {
    String result = getName();
    ModelNode currentParent = getParent();
        
    // The root's name is left out. For Root > A > B, the path is "A|B".
    while (currentParent != null) {
      // separate child and parent names with a '|' character.
      
      ModelNode k = currentParent;
      currentParent = k.getParent();
      if (currentParent != null) {
        result = k.getName() + "|" + result;
      }
    }
    return result;
  }

  /**
   * Liefert den übernehmenden Knoten.
   * 
   * @return JstTaxModelNode
   */
  @Override
  public ModelNode getParent() {
    return parent;
  }

  /**
   * Setzt den neuen Parent dieses Knotens.
   * 
   * @param parent
   */
  @Override
  public void setParent(ModelNode parent) {
    this.parent = parent;
  }

  /**
   * Liefert standardmässig 0.
   */
  @Override
  public double getNumericValue() {
    return 0.0d;
  }

  /**
   * Liefert einen numerische äquivalente zum übergebenen Wert.
   * 
   * @param objectValue
   * @return double
   */
  @Override
  public double toNumeric(Object objectValue) {
    return 0.0d;
  }

  /**
   * Liefert den numerischen Wert anhand des Parents.
   * 
   * @param objectValue
   * @return double
   */
  @Override
  public double toNumericFromParent(Object objectValue) {
    return getParent().toNumeric(objectValue);
  }

  /**
   * Weicht den Transfer an den Parent weiter.
   * 
   * @param objectValue
   * @return String
   */
  @Override
  public String formatFromParent(Object objectValue) {
    return getParent().formatValue(objectValue);
  }

  /**
   * Liefert standardmässig null.
   * 
   * @param objectValue
   * @return String
   */
  @Override
  public String formatValue(Object objectValue) {
    return null;
  }

  @Override
  public CalendarDate getFormatter() {
    return null;
  }

  /**
   * Weicht den Transfer an den Übergeordneten.
   * 
   * @param objectValue
   */
  @Override
  public CalendarDate findFormatterInParent(Object objectValue) {
    return getParent().findFormatter(objectValue);
  }

  @Override
  public CalendarDate findFormatter(Object objectValue) {
    return null;
  }

  @Override
  public boolean isSpecial() {
    return false;
  }

  /**
   * Überprüft ob der übergebene Wert irgendetwas Leertextahnliches Name.
   * 
   * @param objectValue
   *          Wert, der den geprüften Inhalt tragen sollte
   * @return boolean <em>true</em> wenn der Wert "NichtDa" ist
   */
  @Override
  public boolean isEmptyValue(Object objectValue) {
    return false;
  }

  /**
   * Überprüft ob der übergebene Wert im Übergeordneten leer bleibt.
   * 
   * @param objectValue
   *          Wert, der den geprüften Inhalt tragen sollte
   * @return boolean <em>true</em> wenn der Wert leer bleibt
   */
  @Override
  public boolean checkEmptyInParent(Object objectValue) {
    return getParent().isEmptyValue(objectValue);
  }

  /**
   * Übernimmt das angefragte Objekt.
   * 
   * @param child
   * @see #detachChild(ModelNode)
   */
  @Override
  public void attachChild(ModelNode child) {
    // the default implementation does nothing
  }

  /**
   * Löst den Bezug zum angefragten Objekt auf.
   * 
   * @param child
   * @see #attachChild(ModelNode)
   */
  @Override
  public void detachChild(ModelNode child) {
    // the default implementation does nothing
  }

  /**
   * Liefert den zugehörigen AutosaveListener.
   * 
   * @return TaxModel
   */
  @Override
  public AutosaveListener getForm() {
	ModelNode formParent = null;
		// An element that is itself an AutosaveListener is its own form. Otherwise the nearest
		// such ancestor is used, or null if there is none.
		if (this instanceof AutosaveListener) {
			formParent = this;
		} else {
			formParent = getParent();
		}
		while (formParent != null && !(formParent instanceof AutosaveListener)) {
			formParent = formParent.getParent();
		}
    return (AutosaveListener) formParent;
  }

  /**
   * Setzt das übergebene Formular.
   * 
   * @param form
   */
  @Override
  public void setForm(AutosaveListener form)
  {}

  /**
   * Lässt beim übergebene Element innerhalb der Parent registrieren.
   * 
   * @param field
   */
  @Override
  public void registerChild(DataElement field) {
    // An element never registers itself as its own dependant.
    if (this != field) {
      children.add(field);
    }
  }

  /**
   * Lässt beim übergebene Element innerhalb der Parent unregistrieren.
   * 
   * @param field
   */
  @Override
  public void unregisterChild(DataElement field) {
	  children.remove(field);
  }

  /**
   * Liefert den aktuellen Verarbeitungsstatus.
   * 
   * @return boolean
   */
  public boolean isProcessing() {
    return processing;
  }

  /**
   * Veranlasst das Setzen des übergebenen Verarbeitungsstatus.
   * 
   * @param statusFlag
   */
  public void setProcessing(boolean statusFlag) {
    processing = statusFlag;
  }

  @Override
  public boolean isTransient() {
    return false;
  }

  @Override
  public boolean isNullable() {
    return false;
  }

  @Override
  public boolean isSortable() {
    return false;
  }

  public void removeFromParent(ModelNode parent, DataElement field) {
    if (parent != null) {
      parent.unregisterChild(field);
    }
  }

  public String getHelpText() {
    return helpText;
  }

  public void setHelpText(String helpText) {
    this.helpText = helpText;
  }

  public int getMaxTextLength() {
    return maxTextLength;
  }

  public void setMaxTextLength(int maxTextLength) {
    this.maxTextLength = maxTextLength;
  }

  public void buildComponent(boolean previewMode, FormInstance instance, int elementIndex, int pageIndex, ComponentBuilder table) {}

  public void buildComponent(boolean previewMode, FormInstance instance, int elementIndex, int pageIndex, int formNumber, ComponentBuilder table) {
    buildComponent(previewMode, instance, elementIndex, pageIndex, table);
  }

  public void buildComponent(boolean previewMode, FormInstance instance, FormItem item, int elementIndex, int pageIndex, int formNumber, ComponentBuilder table) {
    buildComponent(previewMode, instance, elementIndex, pageIndex, formNumber, table);
  }

  public void afterBuild() {
  }
  
	public boolean isMdt() {
		// Names starting with "MDT" skip the null reapply in onLoad.
		return "MDT".equals(StringUtils.left(getName(), 3));
	}

  public Action[] getActions() {
    return null;
  }

  public boolean isExpandable() {
    return false;
  }

  public boolean isVisible() {
    return true;
  }

  public boolean isMultiline() {
    return false;
  }

  public boolean isClickable() {
    return false;
  }

  public boolean getIsMandatory() {
    return false;
  }

  @Override
  public String getStringValue() {
    Object objectValue = getObjectValue();
    return (null == objectValue) ? "" : objectValue.toString();
  }

  @Override
  public void setStringValue(String value) {
  }
  
  @Override
  public boolean isAncestorOf(ModelNode element) {
	  boolean result = false;
	  if (element != null) {
		  ModelNode ancestor = element.getParent();
		  // Walks up from the element's parent, so an element is never its own ancestor.
		  while (ancestor != null && ancestor != this) {
			  ancestor = ancestor.getParent();
		  }
		  if (ancestor != null && ancestor == this) {
			  result = true;
		  }
	  }
	  return result;
  }

public void setMandatory(boolean mandatory) {
	if (this.mandatory != mandatory) {
		this.mandatory = mandatory;
	}
	// This always marks the element changed, even when the flag is unchanged. Unlike setChanged,
	// it does not notify the parent.
	super.setChanged();
    if (countObservers() > 0 && getForm() != null) {
        getForm().registerChangedObservable((Observable) this);
    }
    if (this instanceof CellValue && getParent() != null &&
            getParent().getParent() != null) {
        ((ComponentBuilder) getParent().getParent()).cellChanged((CellValue) this);
    }
}

public boolean isMandatoryFlag() {
	return mandatory;
}

public ElementHelper getHelper() {
	// Created lazily on first use.
	if (helper == null) {
		helper = new ElementHelper();
	}
	return helper;
}

@Override
public int getSortOrder() {
	return sortOrder;
}

@Override
public void setSortOrder(int sortOrder) {
	this.sortOrder = sortOrder;
}

@Override
public String getLabel() {
	return label;
}

@Override
public void setLabel(String label) {
	this.label = label;
}

  /**
   * Whether the value was entered by hand into a calculated field (flags 2 and 8, saved as "Man").
   */
  public boolean isManual() {
    return hasFlag(2) && hasFlag(8);
  }
}
