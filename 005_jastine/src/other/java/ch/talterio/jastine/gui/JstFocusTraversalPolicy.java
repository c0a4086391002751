package ch.talterio.jastine.gui;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.ComponentUtils;
import ch.talterio.jastine.fields.DataGrid;
import ch.talterio.jastine.fields.DataRow;
import ch.talterio.jastine.fields.EditContext;
import ch.talterio.jastine.fields.FieldContext;
import ch.talterio.jastine.fields.FieldFormat;
import ch.talterio.jastine.fields.Item;
import ch.talterio.jastine.fields.NameParser;
import ch.talterio.jastine.ui.field.BoundField;
import ch.talterio.jastine.ui.field.JstCheckField;
import ch.talterio.jastine.ui.field.JstComponent;
import ch.talterio.jastine.ui.field.JstInputField;
import ch.talterio.jastine.ui.field.JstSpinner;
import ch.talterio.jastine.overlay.GroupedField;
import ch.talterio.jastine.overlay.RowFocusNavigator;
import ch.talterio.jastine.mask.MaskPanel;
import ch.talterio.jfw.Session;
import ch.talterio.jfw.widgets.AutoScrollBar;
import ch.talterio.jfw.widgets.SelectField;
import ch.talterio.jfw.widgets.ToggleButton;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyEventDispatcher;
import java.awt.event.KeyEvent;
import java.util.Iterator;

import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;

/**
 * Focus traversal policy for Jastine containers. Besides plain field order it handles
 * self advancing groups, where tabbing past the last field of a row moves to the next row.
 */

public class JstFocusTraversalPolicy extends FocusTraversalPolicy implements KeyEventDispatcher {

  /** Logger for this class */
  final static Logger logger = Logger.getLogger("jastine.gui.JstFocusTraversalPolicy");

  /**
   * Set by dispatchKeyEvent on every Tab press and forced true by the first/last/preferred
   * lookups; while true, isFocusableField falls back to the plain Swing focusable flag.
   */
  private boolean controlDown = false;
  /**
   * When false, running past either end of the container stays on the last or first field instead
   * of jumping around.
   */
  protected boolean wrapAround = true;

  private FocusHelper focusHelper = null;

  /**
   * default constructor
   */
  public JstFocusTraversalPolicy() {
    focusHelper = new FocusHelper(this);
  }

  /**
   * enables wrapping to first/last field
   */
  public void enableWrap() {
    wrapAround = true;
  }

  /**
   * disables wrapping to first/last field
   */
  public void disableWrap() {
    wrapAround = false;
  }

  /**
   * A GridContainer never gets a default component here, so the caller decides focus for grids.
   */
  public Component getDefaultComponent(Container aContainer) {
    JstContainer cont = (JstContainer) aContainer;
    if (cont instanceof GridContainer) {
      return null;
    } else {        
      Component com = preferredComponent(aContainer);
      if (com == null) {
        com = getFirstComponent(aContainer);
      }
      return com;
    }
  }

  /**
   * Finds the Component which should have focus when the Focus policy asks for
   * a default focus.
   *
   * @param aContainer Container
   * @return Component the Field which should have focus, null if no field can
   * be found
   */
  protected Component preferredComponent(Container aContainer) {
    JstContainer jstContainer = (JstContainer) aContainer;
    Component preferredComp = null;

    // Focus state is keyed per container; a tab index of -1 means only the name counts, so the
    // path lookup is used.
    String initialPath = jstContainer.getFocusState().getName(jstContainer.getKey());
    int initialTabIndex = jstContainer.getFocusState().getIndex(jstContainer.getKey());

    EditContext loc = AppContext.getInstance().getRegistry().find(initialPath);

    JstComponent comp = null;
    // highest priority is given to path attribute
    if (initialPath != null && initialTabIndex == -1) { // -1 is given, when tabindex is default
      comp = findFieldByName(jstContainer, initialPath);
    } else if (initialTabIndex >= 0) {
      comp = findFieldByIndex(jstContainer, initialTabIndex);
    }
    
    if (comp != null) {
      // The stored path points into a row other than the one the found field shows, so an auto
      // advancing group may need scrolling first.
      if (initialPath != null && comp.getItem() != loc && loc instanceof FieldContext && isAutoAdvance((Component) comp)) {
        DataGrid group = groupOf((Component) comp);
        JstSpinner slider = findSliderFor((Component) comp, group);
        if(slider != null && loc != null) {
          // The item's parent is taken as the row and the row's parent as the grid; both casts
          // fail if the layout differs.
          Object parent = loc.getParent().getParent();
          int index = ((DataGrid) parent).indexOf((DataRow)loc.getParent());
          // Rows at or beyond the slider's maximum are off screen. Example: index 7 with maximum 5
          // sets the slider to 3, then the search is redone by name with the tab index cleared.
          if (index >= slider.getMaxValue()) {
            slider.setValue(index - slider.getMaxValue() + 1);
            jstContainer.getFocusState().setIndex(jstContainer.getKey(), -1);
            preferredComp = preferredComponent(aContainer);
          }
        }
        if (preferredComp == null) {
          // Setting this makes isFocusableField accept any Swing focusable field, which keeps the
          // group from advancing.
          setControlDown(true); //in order to avoid group focus advancing
          if (isFocusableField((Component) (comp).getBoundComponent()))
            preferredComp = ComponentUtils.focusTargetOf((Component) (comp).getBoundComponent());
        }
      } else {
        setControlDown(true); //in order to avoid group focus advancing
        if (isFocusableField((Component) (comp).getBoundComponent()))
          preferredComp = ComponentUtils.focusTargetOf((Component) (comp).getBoundComponent());
      }
    }
    return preferredComp;
  }

  /**
   * The first pass uses the normal focus rules. The second pass turns on the Ctrl behaviour, so a
   * field that only Ctrl+Tab may reach still gets focus when nothing else can.
   */
  public Component getFirstComponent(Container aContainer) {
    Component comp = null;
    for (int i = 0; i < aContainer.getComponentCount(); i++) {
      comp = aContainer.getComponent(i);
      if (isFocusableField(comp)) {
        comp = isFocusableField(comp) ? comp : null;
        comp = comp != null ? ComponentUtils.focusTargetOf(comp) : comp;
        return comp;
      }
    }

    // The flag is left on after this loop, so later focus checks stay in the Ctrl mode until the
    // next Tab key event.
    for (int i = 0; i < aContainer.getComponentCount(); i++) {
      comp = aContainer.getComponent(i);
      setControlDown(true); //in order to avoid group focus advancing
      if (isFocusableField(comp)) {
        comp = isFocusableField(comp) ? comp : null;
        comp = comp != null ? ComponentUtils.focusTargetOf(comp) : comp;
        return comp;
      }
    }
    logger.warn("No focusable Field found."); 
    return null;
  }

  /**
   * Mirror of getFirstComponent, scanning from the highest index down.
   */
  public Component getLastComponent(Container aContainer) {
    Component comp = null;
    for (int var = aContainer.getComponentCount() - 1; var > -1; var--) {
      comp = aContainer.getComponent(var);
      if (isFocusableField(comp)) {
        comp = isFocusableField(comp) ? comp : null;
        comp = comp != null ? ComponentUtils.focusTargetOf(comp) : comp;
        return comp;
      }
    }

    for (int var = aContainer.getComponentCount() - 1; var > -1; var--) {
      comp = aContainer.getComponent(var);
      setControlDown(true); //in order to avoid group focus advancing
      if (isFocusableField(comp)) {
        comp = isFocusableField(comp) ? comp : null;
        comp = comp != null ? ComponentUtils.focusTargetOf(comp) : comp;
        return comp;
      }
    }
    logger.warn("No focusable Field found."); 
    return null;
  }

  private DataGrid groupOf(Component com) {
    DataRow row = findGroup(com);
    return null == row ? null : ((DataGrid) row.getParent());
  }

  /**
   * This is true only while the helper is active and com1 lies in a grid that com2 does not share.
   * A field outside any grid never counts as a group change.
   */
  private boolean isDifferentGroup(Component com1, Component com2) {
    boolean ret = false;
    
    if (!focusHelper.isActive()) {
      return ret;
    }
    
    if ((null != groupOf(com1)) && (groupOf(com1) != groupOf(com2))) {
      ret = true;
    }
    return ret;
  }

  /**
   * Finds the row that contains the item of the given component.
   * @param aComponent
   */
  private DataRow findGroup(Component aComponent) {
    DataRow row = null;
    JstComponent label = (JstComponent) ComponentUtils.wrapperOf(aComponent);
    if (null != label && null != label.getItem() && null != label.getItem().getParent()) {
      EditContext ctx = label.getItem();
      while (null != ctx) {
        if (ctx instanceof DataRow) {
          return (DataRow) ctx;
        }
        ctx = ctx.getParent();
      }
      
    }
    
    return row;
  }

  /**
   * Goes up the parent hierarchy to find the closest ContainerPanel
   * @param comp Component
   * @return ContainerPanel
   */
  private ContainerPanel findParentPanel(Component comp) {
    Component parent = comp;
    while (null != parent) {
      if (parent instanceof ContainerPanel) {
        return (ContainerPanel) parent;
      }
      parent = parent.getParent();
    }
    return null;
  }

  /**
   * Finds the Slider connected with the grid
   * @param com Component
   * @param grid DataGrid
   * @return JstSpinner
   */
  private JstSpinner findSliderFor(Component com, DataGrid grid) {
    ContainerPanel pane = findParentPanel(com);
    // check for null
    if (null != pane) {
      // We want to find the last slider - so we count backwards
      for (int i = pane.getComponentCount() - 1; i >= 0; i--) {
        Component comp = pane.getComponent(i);
        if (comp instanceof BoundField) {
          BoundField bfield = (BoundField) comp;
          Object boundComp = bfield.getBoundComponent();
          if (boundComp instanceof JstSpinner) {
            JstSpinner slider = (JstSpinner) boundComp;
            if (slider.getGrid() == grid) {
              return slider;
            }
          }
        }
      }
    }
    return null;
  }

  /**
   * Detects if the component is a auto advance component
   * @param com Component
   * @return boolean
   */
  private boolean isAutoAdvance(Component com) {
    boolean advance = false;
    JstComponent jcom = (JstComponent) ComponentUtils.wrapperOf(com);
    if (null != jcom && jcom.isBound()) {
      Item item = (Item) jcom.getItem();
      if (null != item) {
        FieldFormat fi = item.getFormat();
        if (null != fi) {
          advance = fi.getDisplayMode() != 0;
        }
      }
    }

    return advance;
  }

  /**
   * Return the component, that shall be selected after the given component.
   * @param aContainer Container
   * @param aComponent Component (aComponent != null)
   * @return Component the component after the given component
   */
  public Component getComponentAfter(Container aContainer, final Component aComponent) {
    Component comp = null;

    if (isAutoAdvance(aComponent)) {
      comp = advanceInGroup(aContainer, aComponent);
    } else if (aComponent instanceof GroupedField) {
      return nextInGroup(aContainer, (GroupedField) aComponent);
    } else {
      comp = nextInContainer(aContainer, aComponent);
    }

    return comp;
  }

  /**
   * Handles going to the next field when the last field of a group is currently focused.
   * @param aContainer Container
   * @param comp JstComponent
   * @return Component
   */
  private Component nextInGroup(Container aContainer, GroupedField comp) {
    DataRow groupRow = comp.getGroup().getRow();

    Component currentField = comp;
    Component nextField = currentField;
    while (null != currentField) {
      Component lastField = currentField;
      currentField = nextInContainer(aContainer, currentField);

      Component boundField = (Component) ComponentUtils.wrapperOf(currentField);
      if (RowFocusNavigator.getItemGroup(boundField) == groupRow) {
        return currentField;
      } else if (currentField == lastField) {
        return currentField;
      }
    }

    return nextInContainer(aContainer, comp);
  }

  /**
   * Handles self advancing groups like Sliders or Options where the Groups / Tabs cycle / slide across the subitems.
   * @param aContainer Container
   * @param com Component
   * @return Component
   */
  private Component advanceInGroup(Container aContainer, Component com) {
    Component comp = nextInContainer(aContainer, com);
    DataGrid group = groupOf(com);

    // Inside a MaskPanel, fields move in plain order and rows are never added or scrolled.
    if (aContainer instanceof MaskPanel) {
      return comp;
    }

    // Tabbing out of the grid either adds or selects a row past the last one (within the row
    // limit, where a negative limit means no limit), or scrolls within existing rows. Either way
    // focus goes back to the first field of the row.
    if (isDifferentGroup(com, comp)) {
      boolean handable = false;
      DataRow row = findGroup(com);
      // If the current row is the last one, index + 1 equals the row count.
      int index = group.indexOf(row);
      if (index + 1 >= group.getRowCount()) {
        if (!Session.MODE.isDesignMode() && row.canAdvance()) {
          if (!Session.MODE.isDesignMode()) {
            int rowlimit = group.getRowLimit();
            if (index + 1 < rowlimit || rowlimit < 0) {
              group.selectRow(index + 1);
              handable = true;
            }                        
          } else {
            comp = com;
          }
        }
      } else {
        handable = true;
      }
      if (handable) {
        comp = com;
        DataRow selectedRow = row;
        Component currentField = com;
        // walk back to the first field of the current row
        while (selectedRow == row) {
          comp = currentField;
          currentField = previousInContainer(aContainer, comp);
          selectedRow = findGroup(currentField);
        }

        JstSpinner sliderField = findSliderFor(comp, group);
        if(null != sliderField && !Session.MODE.isDesignMode()) {
           // The slider moves down by one row. The edit state is refreshed later on the event
           // thread, after the new row's values are bound.
           sliderField.setValueCommit(sliderField.getValue() + 1, true);
           final BoundField bfield = ComponentUtils.boundFieldOf(comp);
           SwingUtilities.invokeLater(new Runnable() {
                         public void run() { 
                           bfield.refreshEditState();
                         }
            });
        } else comp = com;
      }
    }
    return comp;
  }

  /**
   * Goes to the next Field in container and evaluates the focusability of the field.
   * @param aContainer Container
   * @param comp JstComponent
   * @return next Component
   */
  private Component nextInContainer(Container aContainer, Component comp) {
    comp = ComponentUtils.wrapperOf(comp);
    Component nextComponent = null;
    boolean visitToEnd = false;

    for (int var = 0; var < aContainer.getComponentCount(); var++) {
      nextComponent = aContainer.getComponent(var);
      // Only children after comp itself are considered, so if comp is not a direct child nothing
      // matches and the end of container handling applies.
      if (visitToEnd && isFocusableField(nextComponent)) {
        nextComponent = focusHelper.findNextCandidate(aContainer, comp, nextComponent, var);
        if (isFocusableField(nextComponent)) {
          return ComponentUtils.focusTargetOf(nextComponent);
        }        
      }
      if (nextComponent == comp) {
        visitToEnd = true;
      }
    }

    if (wrapAround) {
      return getFirstComponent(aContainer);
    } else {
      // no wrapping: stay at the last component
      return getLastComponent(aContainer);
    }
  }

  public Component getComponentBefore(Container aContainer, Component aComponent) {
    Component comp = null;

    if (isAutoAdvance(aComponent)) {
      comp = previousInGroup(aContainer, aComponent);
    } else if (aComponent instanceof GroupedField) {      
      comp = previousFromField(aContainer, (GroupedField) aComponent);
    } else {
      comp = previousInContainer(aContainer, aComponent);
    }

    return comp;
  }

  /**
   * Handles going to the previous field when first field of next group is currently focused.
   * @param aContainer Container
   * @param comp JstComponent
   * @return Component
   */
  private Component previousFromField(Container aContainer, GroupedField comp) {
    Component prevField = null;
    Component nextField = nextInGroup(aContainer, comp);
    if (null != nextField) {
      prevField = previousInGroup(aContainer, nextField);
    }
    return prevField;
  }

  /**
   * Handles self advancing groups like Sliders or Options where the Groups / Tabs cycle / slide across the subitems.
   * @param aContainer Container
   * @param aComponent Component
   * @return Component
   */
  private Component previousInGroup(Container aContainer, Component aComponent) {
    Component comp = previousInContainer(aContainer, aComponent);

    DataGrid group = groupOf(aComponent);
    // Moving back out of a grid row scrolls only when a previous row exists (index above 0). It
    // then settles on the last field of the row, the mirror of advanceInGroup.
    if (group != groupOf(comp) && null != group) {
      boolean handable = false;
      DataRow row = findGroup(aComponent);
      if (group.indexOf(row) > 0) {
        handable = true;
      }
      if (handable) {
        comp = aComponent;
        DataRow selectedRow = row;
        Component currentField = aComponent;
        // walk forward to the last field of the current row
        while (selectedRow == row) {
          comp = currentField;
          currentField = nextInContainer(aContainer, comp);
          selectedRow = findGroup(currentField);
        }

        JstSpinner sliderField = findSliderFor(comp, group);
        if (null != sliderField && !Session.MODE.isDesignMode()) {
           // The slider moves up by one row; refreshing the edit state is deferred as in
           // advanceInGroup.
           sliderField.setValueCommit(sliderField.getValue() - 1, true);
           final BoundField bfield = ComponentUtils.boundFieldOf(comp);
           SwingUtilities.invokeLater(new Runnable() {
                   public void run() {
                     bfield.refreshEditState();
                   }
            });
        } else {
          comp = aComponent;
        }
      }
    }
    return comp;
  }

  /**
   * Goes to the previous Field in container and evaluates the focusability of the field.
   * @param aContainer Container
   * @param comp JstComponent
   * @return previous Component
   */
  private Component previousInContainer(Container aContainer, Component comp) {
    comp = ComponentUtils.wrapperOf(comp);
    Component nextComponent = null;
    boolean visitToEnd = false;

    for (int var = aContainer.getComponentCount() - 1; var > -1; var--) {
      nextComponent = aContainer.getComponent(var);
      if (visitToEnd && isFocusableField(nextComponent)) {
        nextComponent = focusHelper.findPreviousCandidate(aContainer, comp, nextComponent, var);
        if (isFocusableField(nextComponent)) {
          return ComponentUtils.focusTargetOf(nextComponent);
        } 
      }
      if (nextComponent == comp) {
        visitToEnd = true;
      }
    }

    if (wrapAround) {
      return getLastComponent(aContainer);
    } else {
      // no wrapping: stay at the start component
      return getFirstComponent(aContainer);
    }
  }

  /**
   * <p>
   * This method checks if a component can have the logical focus. Logical focus means that the component can be
   * edited/focused by the mouse or keyboard.
   * </p>
   * @param aComponent the component which logical focus have to be tested
   * @return true if the component can have a logical focus.
   */
  protected boolean isFocusableField(Component aComponent) {
    boolean isFocusable = false;
    Component fieldToTest;
    if (aComponent instanceof JstComponent) {
      fieldToTest = (Component) ((JstComponent) aComponent).getBoundComponent();
    } else {
      fieldToTest = aComponent;
    }

    // An invisible field can not obtain focus
    BoundField bf = ComponentUtils.boundFieldOf(fieldToTest);
    if (fieldToTest instanceof JstInputField && fieldToTest.isFocusable() && fieldToTest.isVisible() && bf != null
        && bf.isVisible()) {
    	
      // a multi/table select can have focus
      if (fieldToTest instanceof ToggleButton) {
        isFocusable = fieldToTest.isEnabled() ? true : false; // a toggle button is focusable if enabled
      } else if (fieldToTest instanceof SelectField) {
        isFocusable = fieldToTest.isEnabled() ? true : false;
      } else if (fieldToTest instanceof AutoScrollBar) {
        isFocusable = false;
      } else {
        // The parent is cast to JstComponent, so other input fields must sit directly inside one.
        JstComponent cont = (JstComponent) fieldToTest.getParent();

        // should this component be focused according to the property focusOverride
        if (cont.getItem() != null) {
          // A focus override on the item wins over the enabled state, even for a disabled
          // checkbox.
          if (cont.getItem().hasFocusOverride()) {
            if (cont.getItem().allowsFocus()) {
              isFocusable = true;
            } else {
              isFocusable = false;
            }
          } else if (fieldToTest instanceof JstCheckField && !fieldToTest.isEnabled()) {
            isFocusable = false;
          } else if (cont.getItem().allowsFocus()) {
            isFocusable = true;
          }
        }
        // this is true only when ctrl-tab is pressed
        if (isControlDown()) {
          isFocusable = fieldToTest.isFocusable();
        }
      }
    }

    return isFocusable;
  }

  /**
   * Gets the JstComponent which is associated with the given name.
   * @param jContainer the container in which to look
   * @param name the path or name of the item
   * @return JstComponent the component or null if there is no field with this name
   */
  protected JstComponent findFieldByName(JstContainer jContainer, String name) {
    // The literal text "null" is treated as no name, as the focus state may store that text.
    if (name == null || "null".equals(name)) {
      return null;
    }
    
    Iterator it = jContainer.fieldIterator();
    // A path with '|' is tried as an exact path, then by base name through NameParser, and last
    // only by the part after the final '|'.
    if (name.indexOf("|") != -1) {
      while (it.hasNext()) {
        JstComponent jc = (JstComponent) it.next();
        if (jc.getItem() != null && jc.getItem().getPath().equals(name)) {
          return jc;
        }
      }

      it = jContainer.fieldIterator();
      while (it.hasNext()) {
        JstComponent jc = (JstComponent) it.next();
        if (jc.getItem() != null && sameKey(jc.getItem().getPath(), name)) {
          return jc;
        }
      }
                
      
      name = name.substring(name.lastIndexOf('|') + 1);
    }
    it = jContainer.fieldIterator();
    while (it.hasNext()) {
      JstComponent jc = (JstComponent) it.next();
      if (jc.getItem() != null && jc.getItem().getName().equals(name)) {
        return jc;
      }
    }

    return null;
  }
  
  private boolean sameKey(String key1, String key2) {
    NameParser parser1 = new NameParser(key1);
    NameParser parser2 = new NameParser(key2);

    return parser1.getBaseName().equals(parser2.getBaseName());
  }

  /**
   * Method for getting a JstComponent with a given tab index.
   * @param jContainer Container
   * @param index tab index
   * @return next Component with specified tabindex
   */
  protected JstComponent findFieldByIndex(JstContainer jContainer, int index) {
    Iterator it = jContainer.fieldIterator();
    while (it.hasNext()) {
      JstComponent jc = (JstComponent) it.next();
      if (jc.getTabIndex() == index) {
        return jc;
      }
    }
    return null;
  }

  /**
   * Records whether Ctrl is held when Tab is pressed; Ctrl+Tab suppresses group advancement.
   * @param e KeyEvent
   * @return boolean
   */
  public boolean dispatchKeyEvent(KeyEvent e) {
    boolean ret = false;
    int keycode = e.getKeyCode();
    int id = e.getID();
    // 401 is KeyEvent.KEY_PRESSED. It always returns false, so the event is only observed, never
    // used up.
    if (id == 401 && keycode == KeyEvent.VK_TAB) {
      setControlDown(e.isControlDown());
    }
    return ret;
  }

  /**
   * Setter for ControlDown state
   * @param aControlDown boolean
   */
  public void setControlDown(boolean aControlDown) {
    controlDown = aControlDown;
  }

  /**
   * Getter for ControlDown state
   * @return boolean
   */
  public boolean isControlDown() {
    return controlDown;
  }
}
