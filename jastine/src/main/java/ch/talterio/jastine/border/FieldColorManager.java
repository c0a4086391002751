package ch.talterio.jastine.border;

import ch.talterio.jastine.ComponentUtils;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.item.CheckCell;
import ch.talterio.jastine.form.item.ColorSwatch;
import ch.talterio.jastine.form.item.FormField;
import ch.talterio.jastine.form.item.FormLabel;
import ch.talterio.jastine.model.DataElement;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.ui.EditorWrapper;

import java.awt.Color;
import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyVetoException;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;

import org.apache.log4j.Logger;

/**
 * Komponente zur Steuerung der Elementfarben von JstFormComponent auf Basis der Attribute
 * (Automatischen, manuell und im Sinne des Workflows aktivierte Felder).
 */
public class FieldColorManager implements Observer {
	/**
	 * Sets the foreground and background colors of the registered components from the observed
	 * value's manual and dirty flags and from veto checks.
	 */
	private static final Logger LOG = Logger.getLogger("jastine.gui.formcomponent.base.JstFieldColorManager");

	/**
	 * The list holds JComponents; updateColors casts every entry.
	 */
	private final List components = new ArrayList();
	private Color foregroundColor = Color.BLACK;
	private Color backgroundColor = Color.WHITE;

	/**
	 * Recolors on every focus or hover change of the form.
	 */
	private final VisibilityModel.VisibilityListener formListener = new VisibilityModel.VisibilityListener() {
		@Override
		public void focusChanged(VisibilityModel form) {
			updateColors();
		}

		@Override
		public void hoverChanged(VisibilityModel form) {
			updateColors();
		}
	};

	private VisibilityModel form = null;

	private DataElement observedValue = null;

	/**
	 * Konstruktor für den JstFieldColorManager
	 */
	public FieldColorManager() {

	}

	/**
	 * Fügt dem ColorManager eine Komponente hinzu, deren Farben gesteuert werden.
	 * 
	 * @param component Die Komponente, deren Farben angepasst werden.
	 */
	public void addComponent(Component component) {
		if (null != component) {
			this.components.add(component);
			updateColors();
		}
	}

	/**
	 * Entfernt eine Komponente aus der ColorManager-Liste
	 * 
	 * @param component Die Komponente welche gelöscht werden soll.
	 */
	public void removeComponent(Component component) {
		if (null != component)
			this.components.remove(component);
	}

	/**
	 * Setzt das angezeigte Formular.
	 * 
	 * @param form Eine Referenz auf die Form.
	 */
	public void setForm(VisibilityModel form) {
		// Detaches the listener from the old form so that form no longer triggers updates here.
		if (null != this.form)
			this.form.removeVisibilityListener(formListener);

		this.form = form;

		if (null != this.form) {
			this.form.addVisibilityListener(formListener);
		}
	}

	/**
	 * Liefert die Referenz auf das angezeigte Formular.
	 * 
	 * @return Das Formular.
	 */
	public VisibilityModel getForm() {
		return this.form;
	}

	/**
	 * Setzt das von der GUI-Komponente beobachtete Wertelement.
	 * 
	 * @param element
	 *            Wertelement
	 */
	public void setObservedValue(DataElement element) {

		// Unregisters from the previous element so its changes no longer recolor these components.
		if (null != this.observedValue) {
			this.observedValue.deleteObserver(this);
		}

		this.observedValue = element;

		if (null != observedValue)
			this.observedValue.addObserver(this);

		updateColors();

	}

	/**
	 * Ermittelt das von der GUI-Komponente beobachtete Wertelement.
	 * 
	 * @return Wertelement
	 */
	public DataElement getObservedValue() {
		return this.observedValue;
	}

	/**
	 * Diese Methode nimmt die Anpassung der Farben für die gewünschte Komponente vor.
	 */
	private void updateColors() {

		// A dirty-flagged value gets the automan foreground color. Without an element, the manual
		// colors apply.
		boolean obsoleted = null == observedValue ? false : observedValue.isDirtyFlagged();

		// Nicht manuell gesetzte Werte erhalten die Hintergrundfarbe für automatische Felder
		String bgNew = (null != observedValue && !observedValue.isManual()) ? "color.bg.field.auto" : "color.bg.field.man";
		String fgNew = obsoleted ? "color.fg.field.automan" : "color.fg.field.man";

		backgroundColor = Settings.getInstance().getColor(bgNew);
		foregroundColor = Settings.getInstance().getColor(fgNew);

		// Walks the list backwards.
		for ( int i = components.size() - 1; i >= 0; i--) {
			JComponent comp = (JComponent) components.get(i);
			// The owner is dereferenced in the log calls, so every component must have a FormField
			// owner.
			FormField field = ComponentUtils.findOwner(comp);

			try {
				// A veto means the field is not colored. The veto is handled below by neutral
				// colors, except for labels and check cells.
				TaxManager.getInstance().fireVetoableChange(new PropertyChangeEvent(field, "Color", null, null));
				LOG.trace("Normale Farbe: "
						+ (field.getPageSettings() != null ? "" + field.hashCode() + " " + field.getPageSettings().getName() : "" + field.hashCode()));
				comp.setForeground(foregroundColor);
				comp.setBackground(backgroundColor);
			} catch (PropertyVetoException ex) {
				// Shape
				if (comp instanceof ColorSwatch) {
					LOG.trace("Shape");
				}
				// Bei Veto behalten Label-Felder die Feldfarben, alle anderen werden neutral dargestellt
				if (comp instanceof FormLabel || ((Object) comp) instanceof CheckCell) {
					LOG.trace("Veto (LabelField): "
							+ (field.getPageSettings() != null ? "" + field.hashCode() + " " + field.getPageSettings().getName() : "" + field.hashCode()));
					comp.setForeground(foregroundColor);
					comp.setBackground(backgroundColor);
				} else {
					LOG.trace("Veto: " + (field.getPageSettings() != null ? "" + field.hashCode() + " " + field.getPageSettings().getName() : "" + field.hashCode()));

					// For wrapped editors, the inner editor component is neutralised instead of
					// the wrapper.
					if (((Object) comp) instanceof EditorWrapper) {
						((EditorWrapper) (Object) comp).getEditorComponent().setForeground(Color.BLACK);
						((EditorWrapper) (Object) comp).getEditorComponent().setBackground(Color.WHITE);
						((EditorWrapper) (Object) comp).getEditorComponent().setOpaque(false);
						((EditorWrapper) (Object) comp).getEditorComponent().setBorder(null);
					} else {
						comp.setForeground(Color.BLACK);
						comp.setBackground(Color.WHITE);
						comp.setOpaque(false);
						comp.setBorder(null);
					}
				}
			}
		}
	}

	/**
	 * Liefert die aktuelle Vordergrundfarbe.
	 * 
	 * @return Die aktuelle Vordergrundfarbe.
	 */
	public Color getForegroundColor() {
		return this.foregroundColor;
	}

	/**
	 * Liefert die aktuelle Hintergrundfarbe.
	 * 
	 * @return Die aktuelle Hintergrundfarbe.
	 */
	public Color getBackgroundColor() {
		return this.backgroundColor;
	}

	/**
	 * @see java.util.Observer#update(java.util.Observable, java.lang.Object)
	 */
	@Override
	public void update(Observable modifiedData, Object dataField) {
		// Any change of the observed element recolors all components.
		updateColors();
	}
}
