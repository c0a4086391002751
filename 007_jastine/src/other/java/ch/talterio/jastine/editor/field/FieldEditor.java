/*
 * Binds one data value to a Swing input control placed on a zoomable form page, and prints the
 * same value onto a printed page. setValueModel attaches a Binding and registers this editor as
 * its Observer; model changes arrive in update and are pushed into the control, while commitEdit
 * or saveValue carry the control's value back into the model and mark the document dirty.
 * setComponent and initEditor must run with control and model in place, after which layoutEditor
 * sizes and positions the control from the cell bounds and the container zoom. For table-backed
 * bindings the editor keeps a base and current row and rebinds to another cell of the same column
 * when the selected row moves. Many GUI changes are first offered to the application context as
 * vetoable property events, and a veto makes the code apply the opposite setting or a plain
 * fallback. printField draws the display text with font, alignment, spacing and horizontal scaling
 * chosen from an integer flag set.
 */
package ch.talterio.jastine.editor.field;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.action.CopyEntryAction;
import ch.talterio.jastine.action.DeleteEntryAction;
import ch.talterio.jastine.action.InsertEntryAction;
import ch.talterio.jastine.action.MoveEntryDownAction;
import ch.talterio.jastine.action.MoveEntryUpAction;
import ch.talterio.jastine.config.PrintSettings;
import ch.talterio.jastine.data.Binding;
import ch.talterio.jastine.data.CodeColumn;
import ch.talterio.jastine.data.DataView;
import ch.talterio.jastine.data.FormRecord;
import ch.talterio.jastine.data.LovDefinition;
import ch.talterio.jastine.data.NumericColumn;
import ch.talterio.jastine.data.PageKey;
import ch.talterio.jastine.data.TableBinding;
import ch.talterio.jastine.data.TableDefinition;
import ch.talterio.jastine.data.TableRecord;
import ch.talterio.jastine.editor.FieldContainer;
import ch.talterio.jastine.editor.FieldDocument;
import ch.talterio.jastine.editor.LayerOrder;
import ch.talterio.jastine.editor.NumericDocument;
import ch.talterio.jastine.editor.PageContainer;
import ch.talterio.jastine.editor.ValidationMessage;
import ch.talterio.jastine.editor.widget.BorderedComponent;
import ch.talterio.jastine.editor.widget.CustomPainter;
import ch.talterio.jastine.editor.widget.EntryChild;
import ch.talterio.jastine.editor.widget.EntryPanel;
import ch.talterio.jastine.editor.widget.FieldBorder;
import ch.talterio.jastine.editor.widget.FieldColorManager;
import ch.talterio.jastine.editor.widget.FieldState;
import ch.talterio.jastine.editor.widget.ImageDecorator;
import ch.talterio.jastine.editor.widget.LabelFactory;
import ch.talterio.jastine.editor.widget.LabelGroup;
import ch.talterio.jastine.editor.widget.PopupTarget;
import ch.talterio.jastine.navigation.NavigationTarget;
import ch.talterio.jastine.option.Options;
import ch.talterio.jastine.reference.Reference;
import ch.talterio.jfw.Destructible;
import ch.talterio.jfw.MessageBox;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ResourceManager;
import ch.talterio.jfw.UiSettings;
import ch.talterio.jfw.gui.ActionMenuItem;
import ch.talterio.jfw.ui.AppFrame;
import ch.talterio.jfw.gui.CacheableComponent;
import ch.talterio.jfw.gui.CalculatorDialog;
import ch.talterio.jfw.gui.CheckField;
import ch.talterio.jfw.gui.ComboField;
import ch.talterio.jfw.gui.ComboTextField;
import ch.talterio.jfw.gui.ContextMenu;
import ch.talterio.jfw.gui.DateEditField;
import ch.talterio.jfw.gui.DatePicker;
import ch.talterio.jfw.gui.DateSpinner;
import ch.talterio.jfw.gui.DateTimeField;
import ch.talterio.jfw.gui.Dialogs;
import ch.talterio.jfw.gui.DirtyTracking;
import ch.talterio.jfw.gui.FieldLineBorder;
import ch.talterio.jfw.gui.FormScrollPane;
import ch.talterio.jfw.gui.FormattedField;
import ch.talterio.jfw.gui.InputVerifiers;
import ch.talterio.jfw.gui.LocalizedAction;
import ch.talterio.jfw.gui.LovFormatter;
import ch.talterio.jfw.gui.MarkerField;
import ch.talterio.jfw.gui.PrintablePanel;
import ch.talterio.jfw.gui.TextDisplay;
import ch.talterio.jfw.gui.ValueEditor;
import ch.talterio.jfw.lov.LovComboBoxModel;
import ch.talterio.jfw.lov.LovEntry;
import ch.talterio.jfw.service.ServiceRegistry;
import ch.talterio.jfw.tools.CalculatorResult;
import ch.talterio.jfw.tools.Utilities;
import ch.talterio.jfw.type.date.DateValue;

import com.standbysoft.component.date.swing.JDateEditComponent;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.print.PageFormat;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.text.DateFormat;
import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Observable;
import java.util.Observer;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JPopupMenu;
import javax.swing.JScrollBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.text.Document;
import javax.swing.text.JTextComponent;

/**
 * Implements Observer to receive model notifications and FocusListener to follow the focus of its
 * inner control, which initEditor registers it on.
 */
public class FieldEditor extends PrintablePanel
                         implements MaskPanel,
                                    Observer,
                                    Destructible,
                                    ValueEditor,
                                    FocusListener {

  // ******************************************************************************
  // Konstanten
  // ******************************************************************************

  private static final boolean debug = false;
  /**
   * Inset in print units kept between the cell edge and the text by drawLeft, drawRight and
   * drawRightAligned, and added to the measured width in applyScaling; getTextPadding returns 0
   * instead when flag 1024 is set.
   */
  public static final float PADDING_SCALE = 2.0f;
  public static final int ROW_HEIGHT = 19;

  // ------------------------------------------------------------------------
  // F i e l d s
  // ------------------------------------------------------------------------

  private static boolean advancedMode = false;

  // GUI control input fields
  private JComponent component;
  /**
   * Set and cleared together with component in setComponent; values are read through this
   * reference, while layout and listeners use component.
   */
  private ValueComponent componentRef; // is interface-based exposure of same object as component-field


  /**
   * The model behind the editor.
   */
  private Binding valueModel;

  /**
   * Horizontal print scale used when flag 256 is set; the value 0 makes applyScaling compute the
   * scale from the text width so the text fits the cell.
   */
  private double zoom = 0d;

  /**
   * Cell rectangle in form units; getPaddedBounds and getTextY treat y as the bottom edge and
   * subtract the height to reach the top.
   */
  private Rectangle bounds = new Rectangle();
  private boolean active = true;
  private String hint = null;
  /**
   * Bit set of print hints read by printField and the draw helpers, for example 1 draws from the
   * right edge, 2 uses fixed character spacing, 128 suppresses printing and 256 enables horizontal
   * scaling.
   */
  private int flags;
  /**
   * Width of one character cell for the spaced draws; it is divided by 1.3 when applied, like all
   * cell coordinates.
   */
  private double offset;
  private LocalizedAction statusToggleAction;

  private LocalizedAction calculatorAction;
  private FieldAction wegleitungAction;
  private LocalizedAction tableDialogAction = null;

  private boolean singleClick = false;
  private LocalizedAction textAction = null;

  /**
   * Guard set while pushValueToEditor writes into the control, so a notification raised during
   * that write does not start a nested push.
   */
  private boolean updatingValue = false;
  /**
   * Only set for TableBinding models; findEntryComponent and reloadValue depend on it.
   */
  private TableDefinition tableDefinition = null;
  /**
   * Taken only from a NumericColumn model and applied by initEditor to a FormattedField.
   */
  private Format valueFormat = null;
  private int leftMargin = 0;

  /**
   * -1 means not yet known; setValueModel fills it from the record position only while it is still
   * -1, so later rebinds keep the original row.
   */
  private int baseRow = -1;

  /**
   * Row the editor currently shows: baseRow plus the selection offset given to onRowChanged;
   * reloadValue reads the cell from this row.
   */
  private int currentRow = -1;

  /**
   * When true the editor follows row changes in onRowChanged and stays visible even without read
   * access.
   */
  private boolean rowSelected = false;

  private int pageIndex = 0;

  /**
   * Column of the model in its table, looked up by name so reloadValue can fetch the same column
   * from another row.
   */
  private int columnIndex = 0;
  /**
   * Active horizontal scale during one print pass; applyScaling sets it together with
   * inverseScaleX, and restoreScaling undoes the transform and resets both to 1.
   */
  private double scaleX = 1.0d;
  private double inverseScaleX = 1.0d;
  /**
   * Vertical page offset passed to printField, added to the cell y by getBaselineY and getTextY.
   */
  private float pageY = 0.0f;
  private Color textColor = null;
  /**
   * -1 means unset; only considered by applyFont when no font name is set.
   */
  private int fontSizeOverride = -1;
  /**
   * -1 means unset; any other value overrides the size of whichever print font applyFont chose.
   */
  private int fontSizeValue = -1;
  private String fontFamily = null;
  private String fontName = null;
  private String actionNameKey = null;
  private String actionTooltipKey = null;
  private boolean allowEdit = true;

  /**
   * Row value compared with the model's variant in isRowChanged.
   */
  private int lastRow = 0;

  private String patternA = null;
  private String patternB = null;
  private int decimals = 0;
  private String patternC = null;
  private String patternD = null;
  private int spacing = 0;

  /**
   *  Feld-Zustand (nur für erweiterte Feldansicht).
   */
  private final FieldColorManager decorations = new FieldColorManager();
  /**
   * Shared with the FieldBorder and the LabelGroup; components are only registered with it in
   * advanced mode.
   */
  protected final FieldState fieldState = new FieldState();

  /**
   * Built lazily by getLabelGroup and dropped by clearLabelGroup.
   */
  private LabelGroup labelGroup;

  /**
   *  Beobachte Zustandswechsel.
   */
  private final FieldState.FieldStateListener fieldStateListener = new FieldState.FieldStateListener() {

    // Only receives events in advanced mode, because the constructor registers this listener only
    // then.
    @Override
    public void focusChanged(FieldState fieldState) {
      // Runs for focus gained and lost, so icons, caret visibility, editability and visibility
      // follow the new focus.
      refreshEditorState();
      boolean updateDecorations = true;
      if (!fieldState.isFocused() && fieldState.getFocusEvent().getOppositeComponent() instanceof PopupTarget) {
        // Fokuswechsel in ein Popup löst keine Aktualisierung aus.
        updateDecorations = false;
      }
      if (updateDecorations) {
        // Decorations are updated for the field and its entry panel with the new focus state.
        EntryPanel.updateDecorations(FieldEditor.this, fieldState.isFocused());
      }
      final Container parent = FieldEditor.this.getParent();
      if (parent instanceof JLayeredPane) {
      }
      FieldEditor.this.repaint();
    }

    // Other state changes need only a repaint; no component properties are changed here.
    @Override
    public void stateChanged(FieldState fieldState) {
      FieldEditor.this.repaint();
    }
  };


  // ******************************************************************************
  // Kostruktoren
  // ******************************************************************************

  /**
   * Standardkonstruktor.
   */
  public FieldEditor() {
    // Not opaque, so the page behind the editor shows wherever the control and border do not
    // paint.
    setOpaque(false);
    // No layout manager: layoutEditor sets the child bounds explicitly from the insets.
    setLayout(null);
    final PageKey key = AppContext.getInstance().getPageKey();
    // The mode is read from the current page key and written to the static flag, so all editors
    // share the value from the most recent construction; mode 1 turns advanced mode on.
    advancedMode = (key != null && 1 == key.getMode());
    if (FieldEditor.advancedMode) {
      // In advanced mode focus handling goes through fieldState and its listener instead of the
      // direct refresh calls in focusGained and focusLost.
      this.fieldState.addListener(this.fieldStateListener);
      this.fieldState.addComponent(this);
      this.decorations.setFieldState(this.fieldState);
    }
  }

  /**
   * Erzeuge einen Editor auf die definierten Bereichsgrenzen.
   * @param bounds
   */
  public FieldEditor(final Rectangle bounds) {
    this();
    // The given rectangle is stored as is, without a copy.
    this.bounds = bounds;
  }

  /**
   *  Überprüfe den Status der Feld-Komponente.
   */
  public boolean isStateEnabled() {
    return this.fieldState.isFocused();
  }

  /**
   * Freigabe von Referenzen und Listenereinträgen.
   */
  public void destruct() {
    // Detaching the model first unregisters the observer, so no update reaches the editor while it
    // is taken apart.
    this.setValueModel((Binding)null);
    this.removeAll();
    // The old control is remembered because setComponent(null) clears the field before it can be
    // destructed.
    final JComponent oldComponent = this.component;
    this.setComponent(null);
    if (oldComponent instanceof Destructible) {
      ((Destructible)oldComponent).destruct();
    }
    this.valueModel = null;
  }


  // ******************************************************************************
  // Methoden
  // ******************************************************************************

  /**
   * Setze Eingabekomponente.
   * @param c GUI Input control
   */
  public void setComponent(final ValueComponent c) {

    // Same instance again: returns early, so listeners are not added a second time.
    if (c == this.component) {
      return;
    }

    // The previous control is removed from the panel and from focus, state and decoration tracking
    // before a new one is accepted.
    if (this.component != null) {
      remove(this.component);
      this.component.removeFocusListener(this);
      this.fieldState.removeComponent(this.component);
      this.decorations.removeComponent(this.component);
      this.component = null;
      this.componentRef = null;
    }

    // Only a JComponent is taken; null or any other ValueComponent leaves the editor without a
    // control.
    if (c instanceof JComponent) {
      this.component = (JComponent)c;
      this.component.setDoubleBuffered(false);
      this.componentRef = c;
      add(this.component);
      if (FieldEditor.advancedMode) {
        this.fieldState.addComponent(this.component);
        this.decorations.addComponent(this.component);
      }
      // Layout runs before the listeners are attached, with the bounds already set on the editor.
      layoutEditor();
      // Buttons receive neither the key listener nor the mouse listener.
      if (!(this.component instanceof JButton)) {
        JComponent comp = this.component;
        // Scrollbars erhalten die bevorzugte Breite bzw. Höhe einer Swing-Scrollbar
        if (comp instanceof FieldScrollBar) {
          if (((FieldScrollBar)comp).getOrientation() == JScrollBar.VERTICAL) {
            setEditorBounds(new Rectangle(this.getCellBounds().x,
                                          this.getCellBounds().y,
                                          new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width,
                                          this.getCellBounds().height));
          }
          else {
            setEditorBounds(new Rectangle(this.getCellBounds().x,
                                          this.getCellBounds().y,
                                          this.getCellBounds().width,
                                          new JScrollBar(JScrollBar.HORIZONTAL).getPreferredSize().height));
          }
        } else if (comp instanceof DateSpinner) {
          // For composite date and combo controls the key listener goes on the inner text field,
          // since key events go to the component that holds the focus.
          comp = ((DateSpinner)comp).getTextField();
        } else if (comp instanceof DateTimeField) {
          comp = ((DateTimeField)comp).getTextField();
        } else if (comp instanceof DatePicker) {
          comp = ((DatePicker)comp).getTextField();
        } else if (comp instanceof ComboField) {
          comp = (ComboTextField) ((ComboField)comp).getEditor().getEditorComponent();
        }

        // Shift+F10 opens the context menu at a fixed offset of 20,20 and consumes the key; every
        // other key goes to handleAutoManKey.
        comp.addKeyListener(new KeyAdapter() {
          @Override
          public void keyPressed(final KeyEvent e) {
            if (! e.isConsumed() && e.getKeyCode() == KeyEvent.VK_F10 && e.isShiftDown()) {
              e.consume();
              final ContextMenu menu = FieldEditor.this.createPopupMenu();
              if (menu != null) {
                menu.show(FieldEditor.this.component, 20, 20);
              }
              return;
            }

            FieldEditor.handleAutoManKey(e, FieldEditor.this.valueModel);
          }
        });

        // One mouse listener instance serves the control, or every child of a combo.
        final MouseAdapter mouseListener = new MouseAdapter() {
          @Override
          public void mousePressed(final MouseEvent e) {
            // Pressed delegates to released, so a popup trigger is caught on whichever of the two
            // events the platform marks as the trigger.
            mouseReleased(e);
          }

          @Override
          public void mouseReleased(final MouseEvent e) {
            if (! e.isConsumed() && e.isPopupTrigger() &&
                (FieldEditor.this.component.requestFocusInWindow() || FieldEditor.this.component.hasFocus())) {
              // Show the menu only after the component got the focus
              final Point point = new Point(e.getX(), e.getY());
              // Showing is queued with invokeLater, so the focus request above is processed before
              // the menu appears.
              SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                  final ContextMenu menu = FieldEditor.this.createPopupMenu();
                  if (menu != null) {
                    menu.show(FieldEditor.this.component, point.x, point.y);
                  }
                }
              });
            }
          }

          @Override
          public void mouseClicked(final MouseEvent e) {
            // Clicks count only with a bound model and a focusable control: one click forwards to
            // the page when singleClick is on; two clicks toggle auto/manual on auto/man values,
            // otherwise go to the text action path.
            if (FieldEditor.this.valueModel != null && FieldEditor.this.component.isFocusable()) {
              if (e.getClickCount() == 1) {
                FieldEditor.this.addListener(FieldEditor.this);
              }
              else if (e.getClickCount() == 2) {
                if (FieldEditor.this.valueModel.isAutoMan()) {
                  FieldEditor.this.toggleAutoManual();
                }
                else {
                  FieldEditor.this.removeListener(FieldEditor.this);
                }
              }
            }
          }
        };

        // For a ComboField the listener is added to each child, because mouse events are delivered
        // to the child under the pointer rather than to the combo.
        if (this.component instanceof ComboField) {
          final Component[] components = this.component.getComponents();
          for (final Component objComponent : components) {
            objComponent.addMouseListener(mouseListener);
          }
        }
        else { // Default-Fall
          this.component.addMouseListener(mouseListener);
        }
      }
    }
  }

  /**
   * Returns the interface-based exposure of the component managed by this field editor.
   * <br>
   * Attention, this is only assigned once a component has been set to the
   * editor.
   *  
   * @return the exposure interface.
   */
  public ValueComponent getComponentRef() {
    // Stays null until setComponent accepted a JComponent, and becomes null again after
    // setComponent(null).
    return this.componentRef;
  }

  /**
   * Setze Wertobjekt.
   * @param m Wertobjekt (kann null sein)
   */
  public void setValueModel(final Binding m) {
    // Rebinding to the same model does nothing; otherwise the observer moves from the old model to
    // the new one.
    if (m != this.valueModel) {
      if (this.valueModel != null) {
        this.valueModel.deleteObserver(this);
      }
      this.valueModel = m;
      if (this.valueModel != null) {
        this.valueModel.addObserver(this);
        this.valueFormat = this.valueModel instanceof NumericColumn ? ((NumericColumn)this.valueModel).getFormat() : null;
        if (this.valueModel instanceof TableBinding) {
          // A table binding's parent is a TableRecord whose parent is the TableDefinition; the
          // record's index gives the base row.
          final TableRecord record = (TableRecord)m.getParent();
          this.tableDefinition = (TableDefinition)record.getParent();
          // Both rows are only filled while still -1, so a rebind from reloadValue keeps baseRow
          // and currentRow as they are.
          if (this.baseRow == -1) {
            this.baseRow = this.tableDefinition.indexOf(record);
          }
          if (this.currentRow == -1) {
            this.currentRow = this.baseRow;
          }
          this.columnIndex = this.tableDefinition.getColumnIndex(this.valueModel.getName());
        }

        // An installed FieldDocument is pointed at the new binding, so it no longer refers to the
        // cell of the previous row.
        if (this.component instanceof FieldText) {
          final Document document = ((FieldText)this.component).getDocument();
          if (document instanceof FieldDocument) {
            ((FieldDocument)document).setBinding(this.valueModel);
          }
        }
      }
      // Decorations receive the model even when it is null, which clears the previous one.
      this.decorations.setFieldValue(m);
    }
  }

  /**
   * Rückgabe des Wertobjekts.
   * @return Wertobjekt
   */
  public Binding getValueModel() {
    return this.valueModel;
  }

  /**
   * Initialisiere Eingabefelder mit Vorgabewerten.
   */
  public void initEditor() {

    // Needs setComponent and setValueModel to have run; it sets up documents, LOV models and click
    // handlers per control type, then adds the focus listener and pushes the current value.
    if (this.valueFormat != null && this.component instanceof FormattedField) {
      ((FormattedField)this.component).setFormat(this.valueFormat);
    }

    if (this.component instanceof FramedField) {
      ((FramedField)this.component).setBorder(new FieldLineBorder(((FramedField)this.component).getFrameStyle()));
    }
    else if (this.component instanceof FieldText) {
      final FieldText textField = (FieldText) this.component;
      if (this.valueModel != null && this.valueModel.isCached()) {
        textField.setCached(true);
      }
      // A limited field or a model with a maximum text length gets a new document: NumericDocument
      // for numeric models, FieldDocument otherwise; a numeric model without limits still gets a
      // NumericDocument below, while other unlimited fields keep their own document.
      if (textField.isLimited() || this.valueModel.getMaxTextLength() != -1) {
        if (this.valueModel instanceof NumericColumn) {
          textField.setDocument(new NumericDocument(this, this.valueModel, textField.isLimited()));
        } else {
          textField.setDocument(new FieldDocument(this, this.valueModel, textField.isLimited()));
        }
      }
      else if (this.valueModel instanceof NumericColumn) {
        textField.setDocument(new NumericDocument(this, this.valueModel, textField.isLimited()));
      }
    }
    else if (this.component instanceof FieldScrollBar) {
      // Event-Handling für Änderungen des Werts einbauen
      ((FieldScrollBar)this.component).getTableView().getTableModel().addTableModelListener((FieldScrollBar)this.component);
      ((FieldScrollBar)this.component).updateRange();
      ((FieldScrollBar)this.component).setValue(0);
    }
    else if (this.component instanceof LovField) {
      // The LOV is looked up by the model's LOV id and loaded before the combo model is built from
      // it.
      final String enumId = this.valueModel.getLovId();
      final LovDefinition lovDefinition = AppContext.getInstance().getLov(enumId);
      lovDefinition.load();
      final LovComboBoxModel comboBoxModel = new LovComboBoxModel(lovDefinition);
      ((LovField)this.component).setLovModel(comboBoxModel);

      if (this.valueModel != null && this.valueModel.isCached()) {
        ((LovField)this.component).setCached(true);
      }

    }
    else if (this.component instanceof PredefinedLabel && isSingleClick()) {
      // A veto of the SingleClick event leaves the label without hand cursor and click handler.
      try {
        AppContext.getInstance().fireVetoableChange(new PropertyChangeEvent(this, "SingleClick", null, new Boolean(true)));
        this.component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));

        this.component.addMouseListener(new MouseAdapter() {
          @Override
          public void mouseClicked(final MouseEvent e) {
            // Only a single click of button 1 (the primary button) forwards to the page.
            if (e.getButton() == 1 && e.getClickCount() == 1) {
              FieldEditor.this.addListener(FieldEditor.this);
            }
          }
        });
      } catch (final PropertyVetoException ex) {
        // No essential
      }
    }

    // Feldklick löst den Tabellendialog aus
    if ((this.component instanceof PredefinedLabel ||
         this.component instanceof PredefinedField) && this.getTableDialogAction() != null) {
      // A veto of the TableDialog event leaves the predefined control without the click that opens
      // the table dialog.
      try {
        AppContext.getInstance().fireVetoableChange(new PropertyChangeEvent(this, "TableDialog", null, new Boolean(true)));
        this.component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
        this.component.addMouseListener(new MouseAdapter() {
          @Override
          public void mouseClicked(final MouseEvent e) {
            if (e.getButton() == 1 && e.getClickCount() == 1) {
              FieldEditor.this.getTableDialogAction().actionPerformed(null);
            }
          }
        });
      } catch (final PropertyVetoException ex) {
        // nothing to do here
      }
    }

    // The TableDialog event is offered again for every control; a veto here has no effect.
    try {
      AppContext.getInstance().fireVetoableChange(new PropertyChangeEvent(this, "TableDialog", null, new Boolean(true)));
    } catch (final PropertyVetoException e) {
      // nothing to do here
    }
    // Each call adds the focus listener, so repeated calls register it repeatedly.
    this.component.addFocusListener(this);

    // Uses the same path as a model notification to fill the control and set its state.
    update(null, null);
  }

  /**
   * Schreibe Wert zurück aus der GUI in das Objekt.
   */
  public void saveValue() {
    // Unlike commitEdit this writes with setValue and returns nothing; the document is marked
    // dirty and the page refreshed whatever the value was, and the control's own dirty flag is
    // cleared.
    Object objValue = this.componentRef.getValue();
    this.valueModel.setValue(objValue);
    this.valueModel.getDocument().setDirty(true);
    // A present parent is cast to PageContainer.
    if (this.getParent() != null) {
      ((PageContainer)this.getParent()).getPage().refresh();
    }
    if (this.component instanceof DirtyTracking) {
      ((DirtyTracking)this.component).setDirty(false);
    }

  }

  /**
   * Fordere die Neuzeichnung der Dekorationen an.
   * Die Editorkomponente bleibt unberührt.
   */
  public void refreshDecorations() {
    // Decorations follow the focus state tracked in fieldState; the control itself is not touched.
    EntryPanel.updateDecorations(this, this.fieldState.isFocused());
    this.repaint();
  }

  /**
   * Setze Daten in der GUI anzeigen zurück,
   * setze sie dazu erneut aus dem Wertobjekt.
   */
  public void reloadValue() {
    // Acts only for table bindings once both rows are known; for other models the call does
    // nothing.
    if (this.baseRow >= 0 && this.currentRow >= 0 &&
        this.valueModel instanceof TableBinding) {
      // valueModel ist mit altem Objekt verbunden und muss neu vom Tabellen-Objekt ermittelt werden
      this.setValueModel((Binding)this.tableDefinition.getCell(this.currentRow, this.columnIndex));
      if (FieldEditor.advancedMode && this.fieldState.isFocused()) {
        // NOP
      }
      update(null, null);
    }
  }

  /**
   * Setze die Zeile, der das Editor-Feld entstammt.
   *
   * @param row Index in tabellenobjekt
   */
  public void setBaseRow(final int row) {
    // Resetting currentRow drops any selection offset, so the editor shows the base row again.
    this.baseRow = row;
    this.currentRow = this.baseRow;
    reloadValue();
  }

  /**
   * Hole das Tabellenobjekt ab, dem der Editor entstammt.
   * @return Tabellenobjekt oder null
   */
  public TableDefinition getTableDefinition() {
    return this.tableDefinition;
  }

  /**
   * Rückruf wenn sich die selektierte Zeile in der Tabelle geändert hat.
   *
   * @param table Tabellenobjekt
   * @param row Index Tabelle
   */
  public void onRowChanged(final TableDefinition table, final int row) {
    // Acts only when the editor follows selection and the table is the same instance. Example:
    // baseRow 3 and row 2 give currentRow 5.
    if (this.rowSelected && this.getTableDefinition() == table) {
      this.currentRow = this.baseRow + row;
      reloadValue();
    }
  }

  public void setRowSelected(final boolean flag) {
    this.rowSelected = flag;
  }

  public boolean isRowSelected() {
    return this.rowSelected;
  }

  public void setPageIndex(final int pageIndex) {
    this.pageIndex = pageIndex;
  }

  /**
   * @return page number
   */
  public int getPageIndex() {
    return this.pageIndex;
  }

  public void beforePrint() {
    // NOP
  }

  public void afterPrint() {
    // NOP
  }

  /**
   * Erzeuge Ausdruck des Felds.
   * @param g Grafikcontext
   * @param pf Format
   * @param y Position innerhalb der Seite
   */
  public void printField(final Graphics2D g,
                         final PageFormat pf,
                         final float y) {

    // Stored for getBaselineY and getTextY during this print pass.
    this.pageY = y;

    // Without access level 1 the field prints only when the model's parent is a FormRecord and
    // every PageContainer ancestor without a print parent has print flag 2; otherwise it returns
    // before any graphics state is changed.
    if(null != this.valueModel && !this.valueModel.hasAccess(1)) {
      if(false == (this.valueModel.getParent() instanceof FormRecord)) {
        return;
      }
      int num = 0;
      // walk up the container hierarchy
      for (Component object = this.getParent(); null != object; object = object.getParent()) {
        if (object instanceof PageContainer) {
          num = ((PageContainer)object).getPage().getDefinition().getPrintFlags();
          if(null == ((PageContainer)object).getPrintParent() &&
             false == Utilities.hasFlag(num, 2)) {
            return;
          }
        }
      }
    }

    // Font and colour are set here and restored by resetGraphics at the end of the pass.
    applyFont(g);

    // The right-align flag (32) follows the numeric column on every print. An unaligned numeric
    // value of zero is then not printed on this pass.
    boolean zeroSuppressed = false;
    if (this.valueModel instanceof NumericColumn) {
      if (((NumericColumn)this.valueModel).isRightAligned()) {
        addFlag(32);
      } else {
        removeFlag(32);
      }
      // Example: a left-aligned numeric value 0 with formatted text "0.00" sets zeroSuppressed, so
      // nothing is drawn on this pass.
      if (null != this.valueModel.getFormattedValue() &&
          ! Utilities.hasFlag(this.getFlags(), 32) &&
          0 == this.valueModel.getDoubleValue()) {
        zeroSuppressed = true;
      }
    }

    // Custom painters print themselves under the same rule: flag 128 blocks printing, and flag
    // 4096 prints even when the context suppresses printing.
    if (this.component instanceof CustomPainter) {
      if (!zeroSuppressed && !Utilities.hasFlag(this.getFlags(), 128) &&
          (!AppContext.getInstance().isPrintSuppressed() || Utilities.hasFlag(this.getFlags(), 4096))) {
        ((CustomPainter)this.component).print(g, this, pf);
      }
    }
    else {
      if (!zeroSuppressed && !Utilities.hasFlag(this.getFlags(), 128) &&
          (!AppContext.getInstance().isPrintSuppressed() || Utilities.hasFlag(this.getFlags(), 4096))) {
        // Scaling is applied before the box and text so both are drawn with the same horizontal
        // scale, and undone after them.
        if (Utilities.hasFlag(this.getFlags(), 256)) {
          applyScaling(g);
        }
        if (Utilities.hasFlag(this.getFlags(), 2048)) {
          drawCellBox(g, this);
        }


        // Flag 1 draws from the right edge: with flag 2 as spaced characters, with flag 16
        // character by character, else the whole string right aligned; without flag 1, flag 2
        // spaces from the left, else plain text is drawn.
        if (Utilities.hasFlag(this.getFlags(), 1)) {
          if (Utilities.hasFlag(this.getFlags(), 2)) {
            drawRightSpaced(g, getOffset());
          }
          else if (Utilities.hasFlag(this.getFlags(), 16)) {
            drawRightAligned(g);
          }
          else {
            drawRight(g);
          }
        }
        else {
          if (Utilities.hasFlag(this.getFlags(), 2)) {
            drawLeftSpaced(g, getOffset());
          }
          else {
            drawLeft(g);
          }
        }

        if (Utilities.hasFlag(this.getFlags(), 256)) {
          restoreScaling(g);
        }

      }
    }

    resetGraphics(g);
  }

  private void applyFont(final Graphics2D g) {
    // Font choice order: special font, then named font, then family, else the value font; size
    // settings are applied afterwards.
    Font font = PrintSettings.getValueFont();

    // The special font needs a configured access level above 0, that level on the model, and an
    // existing special font.
    if (this.valueModel != null && PrintSettings.getSpecialFontAccess() > 0
        && this.valueModel.hasAccess(PrintSettings.getSpecialFontAccess()) && PrintSettings.getSpecialFont() != null) {
      font = PrintSettings.getSpecialFont();
    }
    else if (getFontName() != null) {
      font = PrintSettings.getFont(getFontName());
      // A named font without a size value is set to the size of the value font.
      if (getFontSizeValue() == -1) {
        font = font.deriveFont((float)PrintSettings.getValueFont().getSize());
      }
    }
    else if (getFontFamily() != null) {
      // A family builds a new font with the value font's style and size.
      font = new Font(getFontFamily(), PrintSettings.getValueFont().getStyle(), PrintSettings.getValueFont().getSize());
    }

    // Farben
    if (getTextColor() != null) {
      g.setColor(getTextColor());
    }

    // Schriftgrössen
    if (getFontSizeValue() != -1) {
      // A size value overrides the size of any font chosen above, the special font included.
      font = font.deriveFont((float)getFontSizeValue());
    }
    if (getFontSizeOverride() != -1 && getFontName() == null) {
      font = font.deriveFont(getFontSizeOverride());
    }
    g.setFont(font);
  }

  private void resetGraphics(final Graphics2D g) {
    // Restores black and the value font, so the next field starts from the same state.
    g.setColor(Color.BLACK);
    g.setFont(PrintSettings.getValueFont());
  }

  // ******************************************************************************
  // Anzeigeoptionen und Render-Hilfestellungen
  // ******************************************************************************

  /**
   * Setze Ausgabeflags.
   * @param ff Parameter für Ausgabehinweise
   */
  public void setFlags(final int ff) {
    this.flags = ff;
  }

  /**
   * Add output format marker.
   *
   * @param ff Parameter fuer Ausgabehinweise
   */
  public void addFlag(final int ff) {
    // Example: flags 3 after addFlag(32) become 35; removeFlag(32) on 35 gives 3 again.
    setFlags(getFlags() | ff);
  }

  /**
   * Remove output format marker.
   *
   * @param ff Parameter for output hints
   */
  public void removeFlag(final int ff) {
    setFlags(getFlags() & ~ff);
  }

  /**
   * Hole Ausgabeflags ab.
   * @return Flags.
   */
  public int getFlags() {
    return this.flags;
  }

  /**
   * Setze Abstand zwischen Zeichen für abstandsfeste Ausgabe.
   * @param oo Wert
   */
  public void setOffset(final double oo) {
    this.offset = oo;
  }

  /**
   * Abstand zwischen Zeichen ermitteln.
   *
   * @return Abstand, wenn abstandsfest
   */
  public double getOffset() {
    return this.offset;
  }

  public void setActive(final boolean active) {
    this.active = active;
  }

  public boolean isActive() {
    return this.active;
  }

  /**
   * Hole Hint-Text für das Feld ab.
   * @return Hint-Text; darf null sein
   */
  public String getHint() {
    return this.hint;
  }

  /**
   * Setze Hint-Text für das Feld.
   * Darf null sein
   * @param txt Hint-Text
   */
  public void setHint(final String txt) {
    this.hint = txt;
  }

  /**
   * Setze die Bearbeitbarkeit der Entry-Componente.
   */
  public void setEditableState(final boolean flag) {
    // Labels and reference fields are never made editable here; only the editor panel is set
    // non-focusable for them.
    if (!(this.component instanceof JLabel) && !(this.component instanceof ReferenceField)) {

      // Go and veto this status
      try {
        // The Editable event can be vetoed, and then the opposite is applied: a request for true
        // that is vetoed makes the control read-only.
        AppContext.getInstance().fireVetoableChange(new PropertyChangeEvent(this, "Editable", null, new Boolean(flag)));
        if (this.component instanceof FieldText) {
          ((FieldText) this.component).setEditable(flag);
        } else if (this.component instanceof TextAreaField) {
          ((TextAreaField) this.component).getTextComponent().setEditable(flag);
        } else if (this.component instanceof ChoiceField) {
          ((ChoiceField) this.component).setModifiable(flag);
        } else if (this.component instanceof SpinnerField) {
          ((SpinnerField) this.component).setEditable(flag);
        } else {
          this.component.setEnabled(flag);
        }
      } catch (final PropertyVetoException e) {
        // Restore & fallthrough
        if (this.component instanceof FieldText) {
          ((FieldText) this.component).setEditable(!flag);
        } else if (this.component instanceof TextAreaField) {
          ((TextAreaField) this.component).getTextComponent().setEditable(!flag);
        } else if (this.component instanceof ChoiceField) {
          ((ChoiceField) this.component).setModifiable(!flag);
        } else if (this.component instanceof SpinnerField) {
          ((SpinnerField) this.component).setEditable(!flag);
        } else {
          this.component.setEnabled(!flag);
        }
      }

      // The default input verifier is installed only on editable controls and removed from
      // read-only ones.
      if (this.component instanceof FieldText) {
        if (flag) {
          ((FieldText) this.component).setInputVerifier(InputVerifiers.getDefault());
        } else {
          ((FieldText) this.component).setInputVerifier(null);
        }
      } else if (this.component instanceof TextAreaField) {
        if (flag) {
          ((TextAreaField) this.component).getTextComponent().setInputVerifier(InputVerifiers.getDefault());
        } else {
          ((TextAreaField) this.component).getTextComponent().setInputVerifier(null);
        }
      } else if (this.component instanceof RadioField) {
        if (flag) {
          ((RadioField) this.component).setInputVerifier(InputVerifiers.getDefault());
        } else {
          ((RadioField) this.component).setInputVerifier(null);
        }
      } else if (this.component instanceof ChoiceField) {
        if (flag) {
          ((ChoiceField) this.component).setInputVerifier(InputVerifiers.getDefault());
        } else {
          ((ChoiceField) this.component).setInputVerifier(null);
        }
      } else if (this.component instanceof SpinnerField) {
        if (flag) {
          ((SpinnerField) this.component).setInputVerifier(InputVerifiers.getDefault());
        } else {
          ((SpinnerField) this.component).setInputVerifier(null);
        }
      }

      // Controls are made focusable unless the Focusable event is vetoed, in which case they
      // become non-focusable.
      final boolean focusable = true;
      try {
        AppContext.getInstance().fireVetoableChange(
            new PropertyChangeEvent(this, "Focusable", null, new Boolean(focusable)));
        this.component.setFocusable(focusable);
      } catch (final PropertyVetoException s) {
        this.component.setFocusable(!focusable);
      }
    } else {
      // The panel, not the control, is set non-focusable.
      setFocusable(false);
    }
  }

  protected JComponent getInnerComponent() {
    return this.component;
  }

  public void setEditorBounds(final Rectangle rect) {

    // Scroll bars keep the preferred thickness of a standard Swing scroll bar: a vertical one
    // takes that width with the given height, a horizontal one that height with the given width.
    if (this.component != null && this.component instanceof FieldScrollBar) {
      if (((FieldScrollBar)this.component).getOrientation() == JScrollBar.VERTICAL) {
        this.bounds = new Rectangle(rect.x,
                                    rect.y,
                                    new JScrollBar(JScrollBar.VERTICAL).getPreferredSize().width,
                                    rect.height);
      }
      else {
        this.bounds = new Rectangle(rect.x,
                                    rect.y,
                                    rect.width,
                                    new JScrollBar(JScrollBar.HORIZONTAL).getPreferredSize().height);
      }
    } else {
      // The rectangle is kept without a copy.
      this.bounds = rect;
    }
  }

  public Rectangle getCellBounds() {
    return this.bounds;
  }

  /**
   * Rechteck um die Zelle inklusive Rahmenbreite.
   */
  public Rectangle getPaddedBounds() {
    // The field border's thickness minus one widens the rectangle on every side; other borders add
    // nothing.
    final Border border = getBorder();
    int insets = 0;
    if (null != border && border instanceof FieldBorder) {
      insets = ((FieldBorder)border).getThickness() - 1;
    }
    // Example: bounds (10, 50, 80, 19) with thickness 3 give insets 2 and padded bounds (8, 30,
    // 84, 23), the top being y + 1 - height - insets.
    return new Rectangle(this.bounds.x - insets,
                         this.bounds.y + 1 - this.bounds.height - insets,
                         this.bounds.width + (2*insets),
                         this.bounds.height + (2 * insets));
  }

  /**
   * Set left margin.
   * @param margin margin
   */
  public void setLeftMargin(final int margin) {
    this.leftMargin = margin;
  }

  /**
   * Returns left margin for fields.
   * @return left margin for fields
   */
  public int getLeftMargin() {
    return this.leftMargin;
  }

  /**
   * Set text color for field.
   * @param color color for text
   */
  public void setTextColor(final Color color) {
    this.textColor = color;
  }

  /**
   * Returns the text color for this field
   * @return color for field text
   */
  public Color getTextColor() {
    return this.textColor;
  }

  /**
   * Set font override.
   * Has no effect if a font name is set.
   * Default value is -1
   * @param pointSize override value
   */
  public void setFontSizeOverride(final int pointSize) {
    this.fontSizeOverride = pointSize;
  }

  /**
   * Returns fontSizeOverride for this field
   * @return override value for this field
   */
  public int getFontSizeOverride() {
    return this.fontSizeOverride;
  }

  /**
   * Set font size value.
   * Default value is -1
   * @param pointsize font size
   */
  public void setFontSizeValue(final int pointsize) {
    this.fontSizeValue = pointsize;
  }

  /**
   * Returns font size for value of the field
   * @return font size for value
   */
  public int getFontSizeValue() {
    return this.fontSizeValue;
  }

  /**
   * Set Font Family of this field.
   * Default value is null
   * @param fontFamily family name
   */
  public void setFontFamily(final String fontFamily) {
    this.fontFamily = fontFamily;
  }

  /**
   * Returns font family for value of the field
   * @return font family for value
   */
  public String getFontFamily() {
    return this.fontFamily;
  }

  /**
   * Set Font Name for this field.
   * If {@link #getFontSizeValue} returns -1, the font is used with default size.
   * Default value is null
   *
   * @param fontName font name
   */
  public void setFontName(final String fontName) {
    this.fontName = fontName;
  }

  /**
   * Returns font for value of the field
   * @return font  for value
   */
  public String getFontName() {
    return this.fontName;
  }

  /**
   * Führe alles notwendige über der GUI Component aus um das Zusammenspiel
   * zwischen Feld und Component zu ermöglichen.
   *
   */
  public void layoutEditor() {

    final BorderedComponent bc = this.component instanceof BorderedComponent
      ? (BorderedComponent)this.component
      : null;

    // In advanced mode a bordered control gets a FieldBorder on the editor unless the Color event
    // is vetoed or the control has no field border, in which case the editor border is removed.
    if (FieldEditor.advancedMode && null != bc) {
      if (bc.hasFieldBorder() && ! this.fireVetoableChange("Color")) {
        final Insets insets = bc.getFieldInsets();
        Border componentBoder = null;
        // The OR of the four insets is zero only when all are zero; then the control gets no
        // border, otherwise an empty border of those insets.
        if (null != insets && 0 != (insets.top | insets.left | insets.bottom | insets.right)) {
          componentBoder = BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom, insets.right);
          this.component.setBorder(null);
        }
        this.component.setBorder(componentBoder);
        // The FieldBorder is created once and kept on later layouts.
        if (! (getBorder() instanceof FieldBorder)) {
          this.setBorder(new FieldBorder(this.fieldState));
        }
      }
      else {
        this.setBorder(null);
      }
    }

    // set component controls font
    this.component.setFont(this.getEditorFont());

    // Example: padded bounds (8, 30, 84, 23) at zoom 1.5 become x 12, y 45, width 126 and height
    // 35 after rounding.
    final Rectangle rect = this.getPaddedBounds();
    int width  = this.scaleToPixels(rect.width);
    int height = this.scaleToPixels(rect.height);

    // The thickness of a scroll bar stays unscaled: a vertical bar keeps the padded width, a
    // horizontal bar the padded height.
    if (this.component instanceof JScrollBar) {
      if (((JScrollBar)this.component).getOrientation() == JScrollBar.VERTICAL) {
        width = rect.width;
      }
      else {
        height = rect.height;
      }
    }

    int x = this.scaleToPixels(rect.x);
    int y = this.scaleToPixels(rect.y);

    // Visible only when the control accepts the size, the row check passes and, with a model, read
    // access or row selection is present.
    boolean visibility = null == bc ? true : bc.isShownAt(width, height);

    if (visibility) {
      visibility = this.isRowChanged();
    }

    if (this.valueModel != null) {
      visibility = visibility && (this.valueModel.hasAccess(1) || isRowSelected());
    }

    // Component relative to field
    final Insets insets = this.getInsets();
    // The control fills the editor minus the editor's insets, which is where the FieldBorder
    // paints.
    component.setBounds(insets.left,
                        insets.top,
                        width - insets.left - insets.right,
                        height - insets.top - insets.bottom);

    // Field relative to parrent
    this.setBounds(x, y, width, height);
    // Goes through the vetoable setVisible below.
    this.setVisible(visibility);

    // layout labels
    final LabelGroup labelGroup = this.getLabelGroup();
    // The label group is added to the parent at the LABELS layer on each layout and attached to
    // this editor.
    if (null != labelGroup && null != this.getParent()) {
      this.getParent().add(labelGroup, LayerOrder.LABELS);
      labelGroup.attachTo(this);
    }

  }

  /**
   * @return true, wenn die Änderung abgelehnt wurde
   */
  private boolean fireVetoableChange(final String event) {
    // Returns true only when the event was vetoed; the event carries no old or new value.
    try {
      AppContext.getInstance().fireVetoableChange(new PropertyChangeEvent(this,event,null,null));
    }
    catch (final PropertyVetoException e) {
      return true;
    }
    return false;
  }

  // ******************************************************************************
  // Update model handler
  // ******************************************************************************

  /**
   * Empfange Änderungen am Wert im Feld ab.
   */
  public void update(final Observable o, final Object num) {
    // Both arguments are ignored; the current model value is read again, and nothing happens while
    // there is no control.
    Utilities.runInSwingThread(new Runnable() {
      public void run() {
        if (FieldEditor.this.component != null) {
          FieldEditor.this.pushValueToEditor();
          FieldEditor.this.refreshEditorState();
        }
      }
    });
  }

  // ******************************************************************************
  // FocusListener implementation
  // ******************************************************************************

  public void focusGained(final FocusEvent e) {
    // Tells the page which field has the focus before the entry actions and the active field are
    // set.
    if (this.getParent() instanceof PageContainer) {
      ((PageContainer)this.getParent()).setFocusedField(this);
    }
    FieldEditor.this.bindActiveEntry();
    AppContext.getInstance().setActiveField(this);

    // Ensure that the component is completely visible
    scrollIntoView();

    // In advanced mode the fieldState listener does this refresh instead.
    if (!FieldEditor.advancedMode) {
      this.refreshEditorState();
    }
  }

  public void focusLost(final FocusEvent e) {
    if (!FieldEditor.advancedMode) {
      this.refreshEditorState();
    }
    // Focus loss always clears the shared entry actions.
    this.unbindActiveEntry();
  }

  private void bindActiveEntry() {
    // The five shared entry actions from the service registry are pointed at this table's entry
    // panel, or cleared when no panel is found.
    final EntryPanel entryPanel = this.findEntryComponent();
    if (null != entryPanel) {
      ((InsertEntryAction) ServiceRegistry.lookup(InsertEntryAction.class))
                  .setTarget(entryPanel.getInsertTarget());
      ((DeleteEntryAction) ServiceRegistry.lookup(DeleteEntryAction.class))
                          .setTarget(entryPanel.getDeleteTarget());
      ((CopyEntryAction) ServiceRegistry.lookup(CopyEntryAction.class))
                          .setTarget(entryPanel.getCopyTarget());
      ((MoveEntryUpAction) ServiceRegistry.lookup(MoveEntryUpAction.class))
                        .setTarget(entryPanel.getMoveUpTarget());
      ((MoveEntryDownAction) ServiceRegistry.lookup(MoveEntryDownAction.class))
                        .setTarget(entryPanel.getMoveDownTarget());
    }
    else {
      this.unbindActiveEntry();
    }
  }

  private void unbindActiveEntry() {
    ((InsertEntryAction) ServiceRegistry.lookup(InsertEntryAction.class)).setTarget(null);
    ((DeleteEntryAction) ServiceRegistry.lookup(DeleteEntryAction.class)).setTarget(null);
    ((CopyEntryAction) ServiceRegistry.lookup(CopyEntryAction.class)).setTarget(null);
    ((MoveEntryUpAction) ServiceRegistry.lookup(MoveEntryUpAction.class)).setTarget(null);
    ((MoveEntryDownAction) ServiceRegistry.lookup(MoveEntryDownAction.class)).setTarget(null);
  }


  // ------------------------------------------------------------------------
  // Datenaustausch
  // ------------------------------------------------------------------------

  /**
   * Übernimmt den Wert aus dem Editor in das Wertobjekt.
   *
   * @return true, wenn keine Fehler auftraten, false für veto
   * auf das Übertragen in den Datensatz.
   */
  public boolean commitEdit() {

    // Without a model there is nothing to commit, so the edit counts as successful.
    if (this.valueModel == null) {
      return true;
    }

    boolean noError = true; // Rückgabewert der Prüfung

    // Read-only models skip the commit, the page refresh and the dirty mark, but still pass the
    // dirty tracking and pending error check.
    if (!this.valueModel.isReadOnly()) {
      noError = this.valueModel.commitValue(this.componentRef.getValue());
      if (this.getParent() != null) {
        ((PageContainer)this.getParent()).getPage().refresh();
      }
      this.valueModel.getDocument().setDirty(true);
    }
    // The control stays dirty when the commit failed, e.g. commitValue returning false sets it
    // dirty.
    if (this.component instanceof DirtyTracking) {
      ((DirtyTracking)this.component).setDirty(!noError);
    }

    // A pending error on the model turns an accepted commit into a failure.
    if (noError && this.valueModel.getPendingError() != null) {
      noError = false;
    }

    return noError;
  }

  public void handleValidation() {
    this.showValidationMessage();
  }

  public void handleValidationRetry() {
    this.showValidationMessage();
  }

  /**
   * Zeigt die Prüfmeldung des Wertobjekts an, falls vorhanden.
   */
  private void showValidationMessage() {
    // Shows an error dialog only when the model holds a validation message.
    if (this.valueModel == null) {
      return;
    }
    final ValidationMessage verificationObject = this.valueModel.getValidationMessage();
    if (null != verificationObject) {
      final Object[] targetValue = verificationObject.getArguments();
      if (null != targetValue) {
        // Each DateValue in the argument array is replaced by text from formatDate, so dates use
        // the control's own pattern.
        for (int i = 0; i < targetValue.length; i++) {
          if (targetValue[i] instanceof DateValue) {
            targetValue[i] = this.formatDate((DateValue) targetValue[i]);
          }
        }
      }
      final String title = Messages.getInstance().getString("_ValidationMsgTitle");
      final String explanation = Messages.getInstance().format(verificationObject.getMessageKey(), verificationObject.getArguments());
      Component mx = this.component;
      // For a DatePicker the dialog is anchored at its inner text field.
      if (mx instanceof DatePicker) {
        mx = ((DatePicker)mx).getTextField();
      }
      Dialogs.getInstance().showError(mx, title, explanation);
    }
  }

  // ******************************************************************************
  // Sonstiges
  // ******************************************************************************

  /**
   * Skaliere eine Grösse relativ zum Zoomfaktor auf Pixel um.
   * @param rel Relative Grössen
   * @return Skalierung
   */
  public int scaleToPixels(final int rel) {
    // Example: 19 at zoom 1.5 gives 28.5, which rounds to 29.
    return (int)Math.round(rel * this.getScale());
  }

  /**
   * Erfrage Zoomfaktor.
   * @return Zoomfaktor des Containers oder 1.0
   */
  public double getScale() {
    // Zoom comes from the direct parent only; anywhere else the scale is 1.
    if (this.getParent() instanceof PageContainer) {
      return ((PageContainer)this.getParent()).getZoom();
    }
    return 1.0d;
  }

  /**
   * Hole den Zoom-abhängigen Font ab, der auf das Editor-Objekt
   * angewendet wird.
   * @return skalierter Font
   */
  protected Font getEditorFont() {
    Font baseFont = null;
    if (this.getParent() instanceof PageContainer) {
      baseFont = ((PageContainer)this.getParent()).getFont();
    }
    // Without a container font the UI text font is scaled by the zoom, e.g. size 12 at zoom 1.5
    // gives 18.
    if (baseFont == null) {
      final Font localeFont = UiSettings.getInstance().getFont("font.text.form");
      baseFont = localeFont.deriveFont((float)localeFont.getSize() * (float)this.getScale());
    }
    return baseFont;
  }

  private void toggleAutoManual() {
    // The document is marked dirty and the control refreshed to show the new auto/manual state.
    this.valueModel.toggleAutoMan();
    this.valueModel.getDocument().setDirty(true);
    this.refreshEditorState();
  }

  private void pushValueToEditor() {
    if (this.valueModel == null) {
      return;
    }

    // Skipped while a push is already running.
    if (!this.updatingValue) {
      this.updatingValue = true;

      Object actualValue = null;
      if (this.valueModel != null) {
        actualValue = this.valueModel.getObjectValue();
      }

      // The first matching control type wins, so the order decides for classes that match more
      // than one branch.
      if (this.component instanceof FormattedField) {
        ((FormattedField)this.component).setObjectValue(actualValue);
      }
      else if (this.component instanceof TextAreaField) {
        ((TextAreaField)this.component).getTextComponent().setValueText((String) actualValue);
      }
      else if (this.component instanceof DatePicker) {
        ((DatePicker)this.component).setDate((Date)actualValue);
      }
      else if (this.component instanceof DateEditField) {
        ((DateEditField)this.component).setDate((Date)actualValue);
      }
      else if (this.component instanceof DateSpinner) {
        ((DateSpinner)this.component).setDate((Date)actualValue);
      }
      else if (this.component instanceof DateTimeField) {
        ((DateTimeField)this.component).setDate((Date)actualValue);
      }
      else if (this.component instanceof TextDisplay) {
        if (this.valueModel != null) {
          // Strings and null are shown as they are, numbers as the model's formatted value, dates
          // with a date format.
          if (actualValue instanceof String || null == actualValue) {
            ((TextDisplay)this.component).setDisplayText((String) actualValue);
          }
          else if (actualValue instanceof Double) {
            ((TextDisplay)this.component).setDisplayText(this.valueModel.getFormattedValue());
          }
          else if (actualValue instanceof Date) {
            DateFormat format;
            // Predefined labels use their own date style, other displays the medium style; a null
            // date shows empty text.
            if (this.component instanceof PredefinedLabel) {
              format = AppContext.getInstance().getDateFormats().getFormat(((PredefinedLabel)this.component).getDateStyle());
            }
            else {
              format = AppContext.getInstance().getDateFormats().getFormat(DateFormat.MEDIUM);
            }
            final DateValue date = this.valueModel.getDateValue();
            if (null != date) {
              ((TextDisplay)this.component).setDisplayText(format.format(date.getTime()));
            } else {
              ((TextDisplay)this.component).setDisplayText("");
            }
          }
        }
      }
      else if (this.component instanceof ComboField) {
        // An indexed combo selects by the numeric value cut to an int, e.g. 2.0 selects index 2;
        // otherwise it selects by text.
        if (((ComboField)this.component).isIndexed()) {
          ((ComboField)this.component).selectValue((int)this.valueModel.getDoubleValue());
        }
        else {
          ((ComboField)this.component).selectText((String) actualValue);
        }
      }
      else if (this.component instanceof CheckField) {
        // Checked only when the value equals exactly 1.0; null unchecks.
        if (null != actualValue) {
          ((CheckField)this.component).setChecked(((Double)actualValue).doubleValue() == 1d);
        }
        else {
          ((CheckField)this.component).setChecked(false);
        }
      }
      else if (this.component instanceof ReferenceField) {
        // A null reference leaves the reference field as it is.
        if (actualValue != null) {
          ((ReferenceField)this.component).setReference((Reference)actualValue);
        }
      }
      this.updatingValue = false;
    }
  }

  // ------------------------------------------------------------------------
  // Darstellung
  // ------------------------------------------------------------------------

  /**
   * Aktualisiere Icons, Sichtbarkeit, Bearbeitbarkeit und Farben
   * der Komponente gemäss Wertobjekt und Fokus.
   */
  private void refreshEditorState() {

    // Without a model only button icons and, outside advanced mode, label colours are updated.
    if (this.valueModel == null) {

      if (this.component instanceof IconButton) {
        // The icon swaps between rollover and default by focus, and only when both icons exist.
        if((((IconButton)this.component).getDefaultIcon() != null) && ((IconButton)this.component).getRolloverIcon() != null) {
          if(this.component.hasFocus()) {
            ((IconButton)this.component).setIcon(((IconButton)this.component).getRolloverIcon());
          }
          else {
            ((IconButton)this.component).setIcon(((IconButton)this.component).getDefaultIcon());
          }
        }
      }
      else if (this.component instanceof IconButton) {
        ((IconButton)this.component).setEnabled(this.valueModel.hasAccess(2));
      }

      if (!FieldEditor.advancedMode) {
        if (this.component instanceof FieldLabel) {
          applyFieldColors(this.component, this.valueModel, this.fieldState.isFocused());
        }
      }

      return;
    }

    // Icons follow focus and the marked flag; e.g. marked and unfocused shows the checked icon
    // with the checked-focus overlay.
    if (this.component instanceof StateIconButton) {
      final StateIconButton component = (StateIconButton)this.component;
      if(this.component.hasFocus()) {
        if (this.valueModel.isMarked()) {
          component.setIcon(component.getCheckedFocusIcon());
          component.setOverlayIcon(component.getCheckedFocusIcon());
        } else {
          component.setIcon(component.getRolloverIcon());
          component.setOverlayIcon((ImageIcon)null);
        }
      }
      else if (this.valueModel.isMarked()) {
        component.setIcon(component.getCheckedIcon());
        component.setOverlayIcon(component.getCheckedFocusIcon());
      } else {
        component.setIcon(component.getDefaultIcon());
        component.setOverlayIcon((ImageIcon)null);
      }
    }

    // Focus shows the rollover icon, otherwise the default icon.
    if (this.component instanceof ImageButton) {
      if(this.component.hasFocus()) {
        ((ImageButton)this.component).setIcon(((ImageButton)this.component).getRolloverIcon());
        ((ImageButton)this.component).setRolloverIcon(((ImageButton)this.component).getRolloverIcon());

      }
      else {
        ((ImageButton)this.component).setIcon(((ImageButton)this.component).getDefaultIcon());
        ((ImageButton)this.component).setRolloverIcon(((ImageButton)this.component).getRolloverIcon());
      }
    }

    if (this.valueModel != null && this.component instanceof CacheableComponent) {
      ((CacheableComponent)this.component).setCached(this.valueModel.isCached());
    }

    // hasAccess(1) decides visibility, unless the row is selected, and hasAccess(2) decides
    // editability and whether a focused text component shows its caret.
    if (this.valueModel != null) {
      this.setVisible(this.valueModel.hasAccess(1) || isRowSelected());
      this.setEditableState(this.valueModel.hasAccess(2));
      if (this.component.hasFocus() && this.component instanceof JTextComponent) {
        if (this.valueModel.hasAccess(2)) {
          ((JTextComponent) this.component).getCaret().setVisible(true);
        } else {
          ((JTextComponent) this.component).getCaret().setVisible(false);
        }
      }
    } else {
      // Model-less buttons are always made editable.
      if (this.component instanceof JButton) {
        this.setEditableState(true);
      }
    }

    // Hintergrundfarbe gemäss Fokus und Auto/Man
    if (!FieldEditor.advancedMode) {
      // Colours are vetoable; on a veto predefined controls still get field colours, and all
      // others fall back to black on white, not opaque and without border.
      try {
        AppContext.getInstance().fireVetoableChange(new PropertyChangeEvent(this, "Color", null, null));
        FieldEditor.applyFieldColors(this.component, this.valueModel, this.component.hasFocus());
      }
      catch (final PropertyVetoException e) {
        final Border border = null;
        if (this.component instanceof PredefinedLabel ||
            this.component instanceof PredefinedField) {
          FieldEditor.applyFieldColors(this.component, this.valueModel, this.component.hasFocus());
        }
        else if (this.component instanceof DateSpinner) {
          ((DateSpinner)this.component).getTextField().setForeground(Color.BLACK);
          ((DateSpinner)this.component).getTextField().setBackground(Color.WHITE);
          ((DateSpinner)this.component).getTextField().setOpaque(false);
          ((DateSpinner)this.component).getTextField().setBorder(border);
        }
        else {
          this.component.setForeground(Color.BLACK);
          this.component.setBackground(Color.WHITE);
          this.component.setOpaque(false);
          this.component.setBorder(border);
        }
      }
    }
  }

  @Override
  public void setVisible(final boolean aFlag) {
    // Go and veto this status
    try {
      // A vetoed change applies the opposite: setVisible(true) vetoed hides the editor.
      AppContext.getInstance().fireVetoableChange(new PropertyChangeEvent(this, "Visible", null, new Boolean(aFlag)));
      super.setVisible(aFlag);
    }
    catch (final PropertyVetoException e) {
      // Restore & fallthrough
      super.setVisible(!aFlag);
    }
  }

  /**
   * Hilfsroutine für Feldfarben.
   *
   * @param comp Komponente
   * @param column data model
   * @param hasFocus true wenn aktiv
   */
  public static void applyFieldColors(final Component comp, final Binding column, final boolean hasFocus) {

    String bgColor = null;

    // The focus colour applies only outside advanced mode; an auto/man value that is not manual
    // gets the auto/man focus colour.
    if (hasFocus && ! FieldEditor.advancedMode) {
      if (column != null && column.isAutoMan()) {
        if (column.isManual()) {
          bgColor = "color.bg.field.focus";
        }
        else {
          bgColor = "color.bg.field.automan.focus";
        }
      }
      else {
        bgColor = "color.bg.field.focus";
      }
    }
    else if (comp instanceof PredefinedLabel ||
             comp instanceof PredefinedField) {
      // Default-Farben des Controls, nur Vordergrundfarbe wird gesetzt
    }
    else {
      // Without focus: labels, then auto/man values split by manual, then manual values, else the
      // auto colour.
      if (comp instanceof FieldLabel) {
        bgColor = "color.bg.label";
      }
      else if (column != null && column.isAutoMan()) {
        if (column != null && column.isManual()) {
          bgColor = "color.bg.field.man";
        }
        else {
          bgColor = "color.bg.field.automan";
        }
      }
      else if (column != null && column.isManual()) {
        bgColor = "color.bg.field.man";
      }
      else {
        bgColor = "color.bg.field.auto";
      }
    }

    if (bgColor != null) {
      if (comp instanceof TextAreaField) {
        ((TextAreaField)comp).getTextComponent().setBackground(UiSettings.getInstance().getColor(bgColor));
      }
      else {
        comp.setBackground(UiSettings.getInstance().getColor(bgColor));
      }
    }

    String fgColor = null;

    // Festlegen der Vordergrundfarbe
    if (column != null && column.isAutoMan()) {
      fgColor = "color.fg.field.automan";
    }
    else if (comp instanceof PredefinedLabel ||
             comp instanceof PredefinedField) {
      fgColor = "color.fg.field.predef";
    }
    else {
      if (comp instanceof FieldLabel) {
        fgColor = "color.fg.label";
      }
      else if (column != null && column.isManual() == false &&
               (column.getDatatype() == 3 ||
                column.getDatatype() == 4) &&
               ! (comp instanceof LovField)) {
        fgColor = "color.fg.field.auto";
      }
      else {
        fgColor = "color.fg.field.man";
      }
    }

    if (fgColor != null) {
      if (comp instanceof TextAreaField) {
        ((TextAreaField)comp).getTextComponent().setForeground(UiSettings.getInstance().getColor(fgColor));
      }
      else {
        // A disabled LovField gets the colour as disabled text colour on its editor, since Swing
        // paints a disabled text component's text in that colour.
        if (comp instanceof LovField && ! comp.isEnabled()) {
          ((JTextComponent)((LovField)comp).getEditor().getEditorComponent()).setDisabledTextColor(UiSettings.getInstance().getColor(fgColor));
        }
        else {
          comp.setForeground(UiSettings.getInstance().getColor(fgColor));
        }
      }
    }
  }

  private void scrollIntoView() {
    // Only acts inside a FormScrollPane; the viewport moves so the field is visible with a margin.
    final FormScrollPane parentScrollPane = (FormScrollPane)SwingUtilities.getAncestorOfClass(FormScrollPane.class, this);

    if (parentScrollPane != null) {

      final int MAX_OVERLAP = 10;

      final Rectangle viewRect = parentScrollPane.getViewport().getViewRect();
      final Rectangle r = this.getBounds();

      // Change position of viewport
      if (!viewRect.contains(r)) {
        // Scroll down
        if (r.y + r.height > viewRect.y + viewRect.height) {
          // Example: view y 0, height 400 and field y 390, height 19 give bottom 409, so the view
          // moves to 0 + 409 - 400 + 10 = 19.
          viewRect.y = viewRect.y + (r.y + r.height) - (viewRect.y + viewRect.height) + MAX_OVERLAP;
        }
        // Scroll up
        else if (r.y < viewRect.y) {
          viewRect.y = r.y - MAX_OVERLAP;
        }

        // Scroll right
        if (r.x + r.width > viewRect.x + viewRect.width) {
          // Right and left are checked independently, so for a field wider than the view the left
          // check wins.
          viewRect.x = viewRect.x + (r.x + r.width) - (viewRect.x + viewRect.width) + MAX_OVERLAP;
        }
        // Scroll left
        if (r.x < viewRect.x) {
          viewRect.x = r.x - MAX_OVERLAP;
        }

        parentScrollPane.getViewport().setViewPosition(new Point(viewRect.x, viewRect.y));
      }
    }
  }

  /**
   * Find parent field-container.
   *
   * @return field container
   */
  public PageContainer findContainer() {
    // Walks up all ancestors and returns the nearest PageContainer, or null.
    Container container = this.getParent();
    while (container != null) {
      if(container instanceof PageContainer) {
        return (PageContainer)container;
      }
      container = container.getParent();
    }

    return null;
  }

  public EntryPanel findEntryComponent() {
    EntryPanel result = null;
    // Needs a container and a table; the found container is cast to FieldContainer.
    if(null != this.findContainer() && null != this.tableDefinition) {
      final FieldContainer container = (FieldContainer)this.findContainer();
      // Children are searched from last to first, and the first EntryChild of the same table
      // instance decides.
      for(int i = container.getComponentCount() - 1; i >= 0; i--) {
        final Component component = container.getComponent(i);
        if(component instanceof EntryChild) {
          final EntryChild child = (EntryChild)component;
          if (child.getTableDefinition() == this.tableDefinition) {
            return child.getEntryPanel();
          }
        }
      }
    }
    return result;
  }


  /**
   * Erzeuge das Kontextmenü des Felds.
   *
   * @return menu oder null.
   */
  private ContextMenu createPopupMenu() {

    // No menu for non-focusable controls or without a model; callers check for null.
    if (!this.component.isFocusable() || this.valueModel == null) {
      return null;
    }

    ContextMenu menu = null;
    // In advanced mode with a table the entry panel's menu comes first, followed by a separator.
    if (advancedMode && this.tableDefinition != null) {
      final EntryPanel entryPanel = findEntryComponent();
      if (entryPanel != null) {
        menu = entryPanel.createPopupMenu();
        menu.addSeparator();
      }
    }
    if(null == menu) {
      menu = new ContextMenu();
    }

    // The model's own actions come next, then the auto/man toggle, calculator, table dialog and
    // text action where they apply.
    final Action[] fieldActions = this.valueModel.getActions();
    if (fieldActions != null) {
      for (int i = 0; i < fieldActions.length; i++) {
        menu.add(new ActionMenuItem(fieldActions[i]));
      }
      menu.addSeparator();
    }

    if (this.valueModel.isAutoMan()) {
      menu.add(new ActionMenuItem(this.getStatusToggleAction()));
    }
    // The calculator is offered only for manual numeric values outside sliders and LOV fields.
    if (this.valueModel instanceof NumericColumn &&
        this.valueModel.isManual() &&
        !(this.component instanceof SliderField) &&
        !(this.component instanceof LovField)) {
      menu.add(new ActionMenuItem(this.getCalculatorAction()));
    }

    if (this.valueModel instanceof TableBinding &&
        this.valueModel.isManual() &&
        !advancedMode &&
        this.getTableDialogAction() != null) {
      menu.add(new ActionMenuItem(this.getTableDialogAction()));
    }

    if (this.getActionNameKey() != null) menu.add(new ActionMenuItem(this.getTextAction()));

    // Füge dem Menu eine Sektion für Wegleitung ein falls nicht schon vorhanden
    if (menu.getComponentCount() > 0) {
      // Avoids two separators in a row, e.g. when the separator after the model actions was the
      // last item.
      final Component last = menu.getComponent(menu.getComponentCount() - 1);
      if (null != last  && ! (last instanceof JPopupMenu.Separator)) {
        menu.addSeparator();
      }
    }

    // The Wegleitung action always ends the menu.
    menu.add(this.getWegleitungAction());

    return menu;
  }

  private LocalizedAction getStatusToggleAction() {
    // Created once and reused for every menu.
    if (this.statusToggleAction == null) {
      this.statusToggleAction = new LocalizedAction("_statusAutoManuellUmschalten",
                                                 "_statusAutoManuellUmschaltenToolTip") {
        public void perform(final ActionEvent e) {
          FieldEditor.this.toggleAutoManual();
        }
      };
    }
    return this.statusToggleAction;
  }

  private LocalizedAction getCalculatorAction() {
    if (this.calculatorAction == null) {
      this.calculatorAction = new LocalizedAction("_calculator", "_calculatorToolTip") {
        public void perform(final ActionEvent e) {
          final CalculatorResult calculatorBuffer = new CalculatorResult();
          Component component = FieldEditor.this.component;
          // Climbs the parents to the AppFrame that owns the calculator dialog.
          while(!(component instanceof AppFrame)) {
            component = component.getParent();
          }
          final CalculatorDialog dialog = new CalculatorDialog((AppFrame)component, calculatorBuffer, true);
          dialog.showDialog();
          // A result is written as text into a text component and selected; the model is not
          // written here.
          if (calculatorBuffer.getValue() != null && FieldEditor.this.componentRef instanceof JTextComponent) {
             ((JTextComponent)FieldEditor.this.componentRef).setText(dialog.getResultText());
             ((JTextComponent)FieldEditor.this.componentRef).selectAll();
            if (FieldEditor.this.componentRef instanceof DirtyTracking) {
              ((DirtyTracking)FieldEditor.this.componentRef).setDirty(true);
            }
          }
        }
      };
    }
    // The F11 accelerator is set again on every call.
    this.calculatorAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_F11, 0));
    return this.calculatorAction;
  }

  private LocalizedAction getTableDialogAction() {
    // Advanced mode never offers the table dialog.
    if (advancedMode) return null;
    // The action is cached only once created; without an alternative view or a view source it
    // stays null and is looked up again on the next call.
    if (this.tableDialogAction == null && this.valueModel != null
        && this.valueModel instanceof TableBinding) {
      final TableDefinition table = (TableDefinition) this.valueModel.getParent().getParent();
      final String alternativeViewName = table.getAlternativeViewName();
      if (alternativeViewName != null) {
        final DataView cursor = this.valueModel.getDocument().getModel()
            .getView(alternativeViewName);
        if (cursor != null && cursor.getSource() != null) {
          this.tableDialogAction = new LocalizedAction("_tableDialogAction",
              "_tableDialogActionToolTip") {
            public void perform(final ActionEvent e) {
              // Navigation leaves the current page, identified by its definition id and context,
              // for view 3 of the navigator with the binding's table.
              final PageContainer pageContainer = (PageContainer) FieldEditor.this.getParent();

              final NavigationTarget nav = new NavigationTarget(
                  1, pageContainer.getPage().getDefinition().getId(),
                  pageContainer.getNavigationContext());
              final NavigationTarget go = new NavigationTarget(
                  0, AppContext.getInstance().getNavigator()
                      .getView(3),
                  (TableDefinition) FieldEditor.this.valueModel
                      .getParent().getParent(), pageContainer);
              AppContext.getInstance().getNavigator().navigate(nav, go);
            }
          };
        }
      }
    }
    return this.tableDialogAction;
  }

  private LocalizedAction getTextAction() {
    // Created once with the name and tooltip keys set at that moment; later key changes do not
    // relabel it.
    if (this.textAction == null) {
      this.textAction = new LocalizedAction(this.getActionNameKey(),
                                                 this.getActionTooltipKey()) {
        public void perform(final ActionEvent e) {
          FieldEditor.this.removeListener(FieldEditor.this);
        }
      };
    }
    return this.textAction;
  }

  private FieldAction getWegleitungAction() {
    if (this.wegleitungAction == null) {
      // Created once with its icon and the F1 accelerator.
      this.wegleitungAction = new GClosure11(this, "_menuItemWegleitung", "_menuItemWegleitungToolTip",
          new ImageIcon(ResourceManager.getInstance().getImage("wegleitung.gif")));
      this.wegleitungAction.putValue("AcceleratorKey", KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0));
    }
    return this.wegleitungAction;
  }

  private String formatDate(final DateValue date) {
    // A custom or control pattern wins over the medium date format; a null date gives empty text.
    String dateFormatString = null;
    if (this.componentRef instanceof JDateEditComponent) {
      dateFormatString = ((JDateEditComponent)this.componentRef).getCustomDateFormat();
    }
    else if (this.componentRef instanceof DateEditField) {
      dateFormatString = ((DateEditField)this.componentRef).getDatePattern();
    }

    if (null != dateFormatString) {
      final SimpleDateFormat sdf = new SimpleDateFormat(dateFormatString);
      if (null != date) {
        return sdf.format(date.getTime());
      }
    }
    else {
      final DateFormat df = AppContext.getInstance().getDateFormats().getFormat(DateFormat.MEDIUM);
      if (null != date) {
        return df.format(date.getTime());
      }
    }
    return "";
  }

  // ------------------------------------------------------------------------

  protected float getTextX() {
    // Dividing by scaleX undoes the active horizontal scale: x 130 gives 100 at scale 1, and 125
    // at scale 0.8, which lands at 100 after g.scale.
    return (float)this.getCellBounds().x / 1.3f / (float)this.scaleX;
  }

  private float getBaselineY(final Graphics g) {
    // The baseline is the cell's bottom edge plus the page offset, raised by the font descent, all
    // divided by 1.3.
    final int descent = g.getFontMetrics().getDescent();
    return ((float)this.getCellBounds().y + this.pageY) / 1.3f - (float)descent / 1.3f;
  }

  protected float getTextY() {
    // Top edge of the cell: e.g. y 50, height 19 and pageY 0 give 32 / 1.3, about 24.6.
    return ((float)this.getCellBounds().y - (float)this.getCellBounds().height + 1 + this.pageY) / 1.3f;
  }

  private void drawValue(final Graphics2D g) {
    if (this.valueModel != null) {
      g.drawString(this.valueModel.getName(), this.getTextX(), this.getBaselineY(g));
    }
  }

  protected String getDisplayText() {
    String displayText = null;

    // Without a model only a TextDisplay provides text.
    if (this.valueModel == null && this.componentRef instanceof TextDisplay) {
      displayText = ((TextDisplay)this.componentRef).getText();
    }
    else {
      if (this.valueModel != null) {
        // Check boxes print the localized checked or unchecked text, markers a star when marked.
        if (this.componentRef instanceof CheckField) {
          if (this.valueModel.getDoubleValue() == 1d) {
            displayText = Messages.getInstance().getString("_cbCheckedText");
          }
          else {
            displayText = Messages.getInstance().getString("_cbUncheckedText");
          }
        }
        else if (this.componentRef instanceof MarkerField) {
          if (this.valueModel.isMarked()) {
            displayText = "*";
          }
        }
        else if (this.componentRef instanceof JDateEditComponent
            || this.componentRef instanceof DateEditField) {
          displayText = this.formatDate(this.valueModel.getDateValue());
        }
        else if (this.componentRef instanceof LovField) {
          // A LovField is read as a ComboField; selecting the model value is how the entry is
          // found, so the combo's selection changes as a side effect.
          final ComboField combo =
            (ComboField)this.componentRef;
          if (combo.isIndexed()) {
            combo.selectValue((int)this.valueModel.getDoubleValue());
            if (combo.getSelectedItem() instanceof LovEntry) {
              displayText = LovFormatter.format(((LovEntry)combo.getSelectedItem()), combo.getDisplayFormat());
            }
            else {
              displayText = combo.getSelectedItem().toString();
            }
          }
          else {
            // A non-indexed combo prints its selected text.
            displayText = (String) combo.getSelectedText();
          }
        }
        else {
          displayText = this.valueModel.getFormattedValue();
        }
      }
    }

    // <space> als Inhalt, damit Hintergrundfarbe befüllt wird.
    if (null == displayText || displayText.length() == 0) {
      displayText = " ";
    }

    return displayText;
  }

  private void drawRightAligned(final Graphics2D g) {
    float textX;
    // Under flag 256 the right edge is divided by scaleX, so it lands on the cell edge after
    // scaling.
    if (Utilities.hasFlag(this.getFlags(), 256)) {
      textX = ((float)this.getCellBounds().x + this.getCellBounds().width)
        / 1.3f
        / (float)this.scaleX
        - this.getTextPadding();
    }
    else {
      textX = ((float)this.getCellBounds().x + this.getCellBounds().width)
      / 1.3f
      - this.getTextPadding();
    }

    final String txt = this.getDisplayText();
    // Zeichen von rechts nach links ausgeben
    for (int i = txt.length() - 1; i >= 0; i--) {
      boolean written = true;
      final String character = txt.substring(i, i + 1);

      // Numeric values draw only digits, minus and point; an apostrophe moves the position by half
      // a space width without drawing, other characters are skipped without moving. Example
      // "1'000.50" draws 1000.50 with a half space gap.
      if (this.valueModel instanceof NumericColumn) {
        if (character.equals("'")) {
          // Tausendertrennzeichen: nur einen halben Leerschlag Abstand lassen
          textX -= (float)g.getFontMetrics().getStringBounds(" ", g).getWidth() / 2f;
          written = false;
        }
        else if ((character.compareTo("0") >= 0 &&
                  character.compareTo("9") <= 0) ||
            character.equals("-") ||
            character.equals(".")) {
          written = true;
        }
        else {
          written = false;
        }
      }
      else if (this.valueModel instanceof CodeColumn && Utilities.hasFlag(this.getFlags(), 8)) {
        if ((character.compareTo("0") >= 0 &&
            character.compareTo("9") <= 0)) {
          written = true;
        }
        else {
          written = false;
        }
      }
      else if (Utilities.hasFlag(this.getFlags(), 8)) {
        if ((character.compareTo("0") >= 0 &&
            character.compareTo("9") <= 0)) {
          written = true;
        }
        else {
          written = false;
        }
      }

      if (written) {
        // Each drawn character first moves left by its own width, so the last character ends flush
        // at the right edge.
        textX -= (float)g.getFontMetrics().getStringBounds(character, g).getWidth();
        g.drawString(character, textX, this.getBaselineY(g));
      }
    }
  }

  private void drawRightSpaced(final Graphics2D g, final double spacing) {

    // Starts at the right edge of the cell; each drawn character takes a cell of spacing / 1.3,
    // e.g. spacing 13 gives cells of 10.
    double textX = ((double)this.getCellBounds().x / 1.3) +
                   ((double)this.getCellBounds().width / 1.3);

    final String txt = this.getDisplayText();
    for (int i = txt.length() - 1; i >= 0; i--) {
      boolean written = true;
      final String character = txt.substring(i, i + 1);

      // With flag 8 numeric values keep digits and minus; skipped characters take no cell.
      if (this.valueModel instanceof NumericColumn && Utilities.hasFlag(this.getFlags(), 8)) {
        if ((character.compareTo("0") >= 0 &&
             character.compareTo("9") <= 0) ||
            character.equals("-")) {
          written = true;
        }
        else {
          written = false;
        }
      }
      else if (this.valueModel instanceof CodeColumn && Utilities.hasFlag(this.getFlags(), 8)) {
        if ((character.compareTo("0") >= 0 &&
            character.compareTo("9") <= 0)) {
          written = true;
        }
        else {
          written = false;
        }
      }
      else if (Utilities.hasFlag(this.getFlags(), 8)) {
        if ((character.compareTo("0") >= 0 &&
            character.compareTo("9") <= 0)) {
          written = true;
        }
        else {
          written = false;
        }
      }

      if (written) {
        // Zeichen in der Mitte seiner Zelle ausgeben
        final float xx = (float)(textX -
                                 (spacing / 1.3 / 2d) -
                                 ((float)g.getFontMetrics().getStringBounds(character, g).getWidth() / 2f));
        g.drawString(character, xx, this.getBaselineY(g));
        // Moves one cell left only after a drawn character.
        textX -= spacing / 1.3;
      }
    }
  }

  private void drawLeftSpaced(final Graphics2D g, final double spacing) {

    // Starts at the left edge and moves right one cell of spacing / 1.3 per drawn character, with
    // the same filter rules as the right-spaced draw.
    double textX = (double)this.getCellBounds().x / 1.3;
    float xx = 0f;

    final String txt = this.getDisplayText();
    for (int i = 0; i < txt.length(); i++) {
      boolean written = true;
      final String character = txt.substring(i, i + 1);

      if (this.valueModel instanceof NumericColumn && Utilities.hasFlag(this.getFlags(), 8)) {
        if ((character.compareTo("0") >= 0 &&
             character.compareTo("9") <= 0) ||
            character.equals("-")) {
          written = true;
        }
        else {
          written = false;
        }
      }
      else if (this.valueModel instanceof CodeColumn && Utilities.hasFlag(this.getFlags(), 8)) {
        if ((character.compareTo("0") >= 0 &&
            character.compareTo("9") <= 0)) {
          written = true;
        }
        else {
          written = false;
        }
      }
      else if (Utilities.hasFlag(this.getFlags(), 8)) {
        if ((character.compareTo("0") >= 0 &&
             character.compareTo("9") <= 0)) {
          written = true;
        }
        else {
          written = false;
        }
      }

      if (written) {
        // Zeichen in der Mitte seiner Zelle ausgeben
        xx = (float)(textX +
                     (spacing / 1.3 / 2d) -
              ((float)g.getFontMetrics().getStringBounds(character, g).getWidth() / 2.0f));
        g.drawString(character, xx, this.getBaselineY(g));
        textX += spacing / 1.3;
      }
    }
  }

  private void drawCellBox(final Graphics2D g, final FieldEditor p) {

    final Color bkg = g.getColor();

    // Paints a white box under the text with a half-point stroke; the previous colour is restored
    // afterwards.
    g.setColor(Color.WHITE);
    g.setStroke(new BasicStroke(0.5f));

    final int x0 = (int)p.getTextX();
    final int y0 = (int)p.getTextY();
    // Width minus one, divided by 1.3 and by the active scale, so the box matches the cell after
    // scaling.
    final int maxX = (int)((p.getCellBounds().width - 1) / 1.3 / (float)this.scaleX);
    final int maxY = (int)(p.getCellBounds().height / 1.3);

    // A cell height of 1 draws only a line at the top.
    if (p.getCellBounds().height == 1) {
      g.drawLine(x0, y0, x0 + maxX, y0);
    } else {
      g.drawRect(x0, y0, maxX, maxY);
      g.fillRect(x0, y0, maxX, maxY);
    }

    g.setColor(bkg);
  }

  private void applyScaling(final Graphics2D g) {
    final double maxScale = this.getZoom();
    // With zoom 0 the scale is computed: text width 120 plus padding 2 gives 122; a cell width of
    // 130 gives 100 units, so scaleX is 100 / 122, about 0.82.
    if (maxScale == 0) {
      final double textWidth = g.getFontMetrics().getStringBounds(this.getDisplayText(), g).getWidth() + this.getTextPadding();
      final double maxTextWidth = (double)this.getCellBounds().width / 1.3;
      // Text that fits leaves the scale at the values from the last restore, normally 1.
      if (textWidth > maxTextWidth) {
        this.scaleX = maxTextWidth / textWidth;
        this.inverseScaleX = textWidth / maxTextWidth;
      }
    }
    else {
      this.scaleX = maxScale;
      this.inverseScaleX = 1.0 / maxScale;
    }
    g.scale(this.scaleX, 1.0d);
  }

  private void restoreScaling(final Graphics2D g) {
    // Applies the inverse factor and resets both values for the next print.
    g.scale(this.inverseScaleX, 1.0d);
    this.scaleX = 1.0d;
    this.inverseScaleX = 1.0d;
  }

  protected void drawLeft(final Graphics2D g) {
    // Text starts at the cell's left edge plus padding.
    final float textX = this.getTextX() + this.getTextPadding();
    g.drawString(this.getDisplayText(), textX, this.getBaselineY(g));
  }

  protected void drawRight(final Graphics2D g) {

    final String txt = this.getDisplayText();

    // Example: cell x 100 and width 30 give a right edge of 100; text width 40 plus padding 2
    // starts the text at 58.
    final float textWidth = ((float)
      g.getFontMetrics().getStringBounds(txt, g).getWidth() + this.getTextPadding());

    float textX;
    if (Utilities.hasFlag(this.getFlags(), 256)) {
      textX = ((float)this.getCellBounds().x + this.getCellBounds().width) / 1.3f / (float)this.scaleX - textWidth;
    }
    else {
      textX = ((float)this.getCellBounds().x + this.getCellBounds().width) / 1.3f - textWidth;
    }
    g.drawString(txt, textX, this.getBaselineY(g));
  }

  /**
   * Setze den horizontalen Skalierungsfaktor für Texte.
   * 0 bedeutet, dass die Skalierung aus der Textbreite berechnet wird.
   *
   * @param z Faktor
   */
  public void setZoom(final double z) {
    // 0 makes applyScaling compute the factor from the text width.
    this.zoom = z;
  }

  /**
   * @return Zoomfaktor, 0 für berechneten Zoom
   */
  public double getZoom() {
    return this.zoom;
  }

  /**
   * Setze Meldeschlüssel für Funktionsname.
   *
   * @param key Meldeschlüssel Aktionsname
   */
  public void setActionNameKey(final String key) {
    this.actionNameKey = key;
  }

  /**
   * Meldeschlüssel für Funktionsname.
   *
   * @return Key to message
   */
  public String getActionNameKey() {
    return this.actionNameKey;
  }

  /**
   * Meldeschlüssel für den Tooltip.
   * @param key Meldeschlüssel
   */
  public void setActionTooltipKey(final String key) {
    this.actionTooltipKey = key;
  }

  /**
   * Returns message key for tooltip.
   * @return message key
   */
  public String getActionTooltipKey() {
    return this.actionTooltipKey;
  }

  private void addListener(final MaskPanel editor) {
    // Forwards to the page only when single click is enabled.
    if (this.getParent() instanceof PageContainer && this.isSingleClick()) {
      ((PageContainer)this.getParent()).onSingleClick(editor);
    }
  }

  private void removeListener(final MaskPanel editor) {
    // Forwards to the page only when an action name key is set.
    if (this.getParent() instanceof PageContainer && this.getActionNameKey() != null) {
      ((PageContainer)this.getParent()).onTextAction(editor);
    }
  }

  /**
   * Padding für Text im Feld.
   * Falls Flag 1024 gesetzt, dann kein Padding, sonst der Standardwert.
   * @return Padding für Text im Feld
   */
  protected float getTextPadding() {
    if (Utilities.hasFlag(this.getFlags(), 1024)) {
      return 0.0f;
    }
    else {
      return FieldEditor.PADDING_SCALE;
    }
  }

  public boolean isAllowEdit() {
    return this.allowEdit;
  }

  public void setAllowEdit(final boolean allowEdit) {
    this.allowEdit = allowEdit;
  }

  /**
   * Set (de)activation of click behavior.
   * @param singleClick if true, a single click on the field is forwarded to the container
   */
  public void setSingleClick(final boolean singleClick) {
    this.singleClick = singleClick;
  }

  /**
   * Returns (de)activation of click behavior.
   * @return true, if single click is activated
   */
  public boolean isSingleClick() {
    return this.singleClick;
  }

  /**
   * Setup pattern.
   *
   * @param patternA The patternA to set.
   */
  public void setPatternA(final String patternA) {
    this.patternA = patternA;
  }

  /**
   * Retrieve patternA
   *
   * @return Returns the patternA.
   */
  public String getPatternA() {
    // Returned with the row placeholder expanded; pattern B and D are returned unchanged.
    return this.expandRowPlaceholder(this.patternA);
  }

  /**
   * Setup pattern B.
   *
   * @param patternB The pattern B to set.
   */
  public void setPatternB(final String patternB) {
    this.patternB = patternB;
  }

  /**
   * Rückgabe pattern B
   *
   * @return Returns the patternB.
   */
  public String getPatternB() {
    return this.patternB;
  }

  /**
   * Setup decimals.
   *
   * @param decimals The decimals to set.
   */
  public void setDecimals(final int decimals) {
    this.decimals = decimals;
  }

  /**
   * @return Returns the decimals.
   */
  public int getDecimals() {
    return this.decimals;
  }

  /**
   * Setup Pattern C.
   *
   * @param patternC The patternC to set.
   */
  public void setPatternC(final String patternC) {
    this.patternC = patternC;
  }

  /**
   * Rückgabe pattern C
   *
   * @return Returns the patternC.
   */
  public String getPatternC() {
    return this.expandRowPlaceholder(this.patternC);
  }

  /**
   * Setup Pattern D.
   *
   * @param patternD The pattern D to set.
   */
  public void setPatternD(final String patternD) {
    this.patternD = patternD;
  }

  /**
   * Rückgabe pattern D
   *
   * @return Returns the pattern D
   */
  public String getPatternD() {
    return this.patternD;
  }

  /**
   * @param s The spacing to set.
   */
  public void setSpacing(final int s) {
    this.spacing = s;
  }

  /**
   * @return Returns the spacing.
   */
  public int getSpacing() {
    return this.spacing;
  }

  /**
   * Ersetzt "#" im Pattern durch den Zeilenindex, falls das Wertobjekt
   * zu einem Tabellenobjekt gehört, sonst durch 0.
   *
   * @param patternString The patternstring containing a row placeholder
   * @return Expanded string or null
   */
  private String expandRowPlaceholder(final String patternString) {
    // Example: "Zeile #" in row 2 gives "Zeile 2"; a null pattern stays null.
    String result = patternString;
    if (null != result) {
      int rowIndex = 0;
      final Binding binding = this.getValueModel();
      // Uses the position of the binding's own record, not currentRow; non-table models use 0.
      if (null != binding && binding instanceof TableBinding) {
        rowIndex = ((TableDefinition)binding.getParent().getParent())
            .indexOf((TableRecord)binding.getParent());
      }
      // The hash sign has no special meaning in the regular expression, so each one is replaced.
      result = result.replaceAll("#", String.valueOf(rowIndex));
    }
    return result;
  }

  /**
   * Create LabelGroup instance.
   *
   * @return LabelGroup.
   */
  protected LabelGroup getLabelGroup() {
    // Built once from the patterns at that time; later pattern changes apply only after
    // clearLabelGroup.
    if (null == this.labelGroup) {
      this.labelGroup = new LabelGroup();
      // Pattern A and B
      this.labelGroup.addLabel(LabelFactory.create(this.getPatternA(),
                                             Messages.getInstance().lookup(this.getPatternB()),
                                             this.getDecimals()));
      // Pattern C and D
      this.labelGroup.addLabel(LabelFactory.create(this.getPatternC(),
                                             Messages.getInstance().lookup(this.getPatternD()),
                                             this.getSpacing()));
      // Pattern B and D are used as message keys for the label text.
      this.labelGroup.setFieldState(this.fieldState);
    }
    return this.labelGroup;
  }

  /**
   * Remove labelGroup from this.
   *
   */
  public void clearLabelGroup() {
    if (null != this.labelGroup) {
      // Removes the group from its parent and detaches it from fieldState before dropping it.
      if (null != this.labelGroup.getParent()) {
        this.labelGroup.getParent().remove(this.labelGroup);
      }
      this.labelGroup.setFieldState((FieldState)null);
      this.labelGroup = null;
    }
  }

  @Override
  public void paint(final Graphics g) {
    // Icons are chosen only for bordered controls with message icons enabled.
    final boolean hasMessage = this.componentRef instanceof BorderedComponent && ((BorderedComponent)this.componentRef).isMessageIconEnabled();
    String iconName = null;
    // Symbol für Zusatzinformationen zum Wert bestimmen
    final Binding valueModel = this.getValueModel();
    if (hasMessage && null != valueModel) {
      int numberOfIcons = 0;
      // The last matching icon wins; more than one match uses the multiple-info icon.
      if (! valueModel.isValid()) {
        numberOfIcons++;
        iconName = "fficn_valueinvalid.gif";
      }
      if (valueModel.hasComment()) {
        numberOfIcons++;
        iconName = "fficn_comment.gif";
      }
      if (valueModel.hasListData()) {
        numberOfIcons++;
        iconName = "fficn_listdata.gif";
      }
      if (valueModel.hasPreviousYearValue()) {
        numberOfIcons++;
        iconName = "fficn_prevyvalue.gif";
      }
      if (numberOfIcons > 1) {
        iconName = "fficn_multipleinfo.gif";
      }
    }
    if (null != iconName) {
      // Paints normally, then again into the decorator graphics prepared with the icon, the
      // control and the background colour, and draws the decorated image over it.
      super.paint(g);
      ImageDecorator.prepare(iconName, this.component, this.decorations.getBackgroundColor().getRGB());
      final Graphics2D componentGraphics = ImageDecorator.createGraphics();
      super.paint(componentGraphics);
      componentGraphics.dispose();
      // Dekoriertes Bild in das übergebene Graphics-Objekt zeichnen
      ImageDecorator.paintTo((Graphics2D)g);
    }
    else {
      super.paint(g);
    }
  }
  

  /**
   * Behandelt Zifferneingaben und Buchstaben in automatisch berechneten Auto/Man-Feldern.
   * @param ev event to filter, not null
   * @param field field that is monitored, may be null
   */
  public static void handleAutoManKey(final KeyEvent ev, final Binding field) {
    // Acts only on auto/man values in automatic state, ignoring Alt and Ctrl combinations.
    if (null == field || ! field.isAutoMan() || ! field.isAutomatic()) return;
    // Filter bekannte Modifier
    if (ev.isAltDown() || ev.isControlDown()) return;
    final int keyCode = ev.getKeyCode();          
    // Only digits, numpad digits and letters pass; e.g. Enter or arrows return without effect.
    if ( (keyCode < KeyEvent.VK_NUMPAD0 || keyCode > KeyEvent.VK_NUMPAD9)    // Nicht Numblock 0-9
        && (keyCode < KeyEvent.VK_0 || keyCode > KeyEvent.VK_9)               // Nicht Zeichen 0-9
        && (keyCode < KeyEvent.VK_A || keyCode > KeyEvent.VK_Z)               // Nicht Zeichen A-Z
        ) return;   
    // With the AutoManMode option a typed key switches the value to manual state; without it a
    // message is shown instead.
    if ( Options.getInstance().isEnabled("JstOpt.AutoManMode") ) {
      field.toggleAutoMan();
    } else {
      final String title = "_ProgramName";
      final String message = "_EingabeInAutoManFelder";
      MessageBox.showMessage(title, message);
    }
  }

  /**
   * @return index der Zeile
   */
  public int getLastRow() {
    return this.lastRow;
  }

  /**
   * @param r index of the row
   */
  public void setLastRow(final int r) {
    this.lastRow = r;
  }

  /**
   * Prüft die aktuelle Variante des Modells gegen die gespeicherte Zeile.
   * @return true, wenn keine Variante gesetzt ist oder sie von der gespeicherten Zeile abweicht
   */
  public boolean isRowChanged() {
    // A variant of 0 or a missing model, document or data model gives true; otherwise true only
    // when lastRow differs, e.g. variant 3 with lastRow 3 hides the field.
    if(null != this.getValueModel() &&
        null != this.getValueModel().getDocument() &&
        null != this.getValueModel().getDocument().getModel()) {
      final int rowIndex = this.getValueModel().getDocument().getModel().getVariant();
      return 0 == rowIndex ? true : this.getLastRow() != rowIndex;
    } else {
      return true;
    }
  }
  
  /**
   * Utility class for field actions.
   * 
   */
  private abstract class FieldAction extends LocalizedAction {

    /**
     * Optional component stored for the action; it is not read anywhere else in this class.
     */
    private Component owner = null;

    /**
     * @param menuStringKey
     * @param tooltipStringKey
     * @param icon
     */
    public FieldAction(final String menuStringKey, final String tooltipStringKey, final Icon icon) {
      super(menuStringKey, tooltipStringKey, icon);
    }

    public void setOwner(final Component owner) {
      this.owner = owner;
    }

    public Component getOwner() {
      return this.owner;
    }
  }

}
