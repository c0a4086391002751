package ch.talterio.jastine.mask.description;

import ch.talterio.jastine.mask.description.JstMaskPageDescription.LanguageText;
import ch.talterio.jastine.model.ModelNode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlTransient;

/**
 * A block of page elements laid out in a grid: each element holds form components, and an
 * element marked "new line" starts the next grid row.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public abstract class JstAbstractMaskPageElementListDescription extends ch.talterio.jastine.page.model.SizedBase
		implements JstIMaskElement {

	/**
	 * Each pageElement child is one cell, kept in document order. With FIELD access JAXB fills the
	 * private field directly and never calls the setter.
	 */
	@XmlElement(name = "pageElement")
	private List<PageElement> elements = new ArrayList<PageElement>();

	public List<PageElement> getElements() {
		return elements;
	}

	public void setElements(List<PageElement> elements) {
		this.elements = elements;
	}

	/** One grid cell: its form components, and whether it starts a new row. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class PageElement {
		/**
		 * False when the XML omits it; true starts a new grid row with this cell.
		 */
		private boolean newLine;
		/**
		 * Each formComponent child is read in document order; the list is empty, not null, when
		 * there is none.
		 */
		@XmlElement(name = "formComponent")
		private List<FormComponent> formComponents = new ArrayList<FormComponent>();

		public boolean isNewLine() {
			return newLine;
		}

		public void setNewLine(boolean newLine) {
			this.newLine = newLine;
		}

		public List<FormComponent> getFormComponents() {
			return formComponents;
		}

		public void setFormComponents(List<FormComponent> formComponents) {
			this.formComponents = formComponents;
		}
	}

	/**
	 * A form component of a page element: its type (LABEL, TEXTFIELD, BUTTON, COMBOBOX, CHECKBOX,
	 * DATEFIELD, NEXTBUTTON, HANDMADE, STATUS-LABEL), text, bound tax element and look.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FormComponent {
		private String type;
		/**
		 * Never null by default; a text element in the XML replaces the instance.
		 */
		private LanguageText text = new LanguageText();
		private String taxElementPath;
		private String align;
		private String actionClassName;
		private String className;
		private String constructor;
		private Integer minimumWidth;
		private Integer minimumHeight;
		/** Scale of the component's size ("1.0" unless the description gives one, as 007's page model). */
		private String relativeFontSize = "1.0";
		private Boolean editable;
		private Boolean autonomous;
		/**
		 * Not read from XML; it is filled only through addProperty() by the enclosing block.
		 */
		@XmlTransient
		private final Map<String, Object> properties = new HashMap<String, Object>();

		/**
		 * JAXB creates components through this constructor, so the field defaults above apply to
		 * every component read.
		 */
		public FormComponent() {
		}

		/** A copy of the component (its own properties map). */
		public FormComponent(FormComponent copy) {
			// Shallow: text is the same LanguageText object as in the copy, so changing its
			// languages changes both components.
			type = copy.type;
			text = copy.text;
			taxElementPath = copy.taxElementPath;
			align = copy.align;
			actionClassName = copy.actionClassName;
			className = copy.className;
			constructor = copy.constructor;
			minimumWidth = copy.minimumWidth;
			minimumHeight = copy.minimumHeight;
			relativeFontSize = copy.relativeFontSize;
			editable = copy.editable;
			autonomous = copy.autonomous;
			// The copy gets its own map holding the same values; later addProperty() calls on
			// either component do not affect the other.
			properties.putAll(copy.properties);
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public LanguageText getText() {
			return text;
		}

		public void setText(LanguageText text) {
			this.text = text;
		}

		public String getTaxElementPath() {
			return taxElementPath;
		}

		public void setTaxElementPath(String taxElementPath) {
			this.taxElementPath = taxElementPath;
		}

		public String getAlign() {
			return align;
		}

		public void setAlign(String align) {
			this.align = align;
		}

		public String getActionClassName() {
			return actionClassName;
		}

		public void setActionClassName(String actionClassName) {
			this.actionClassName = actionClassName;
		}

		public String getClassName() {
			return className;
		}

		public void setClassName(String className) {
			this.className = className;
		}

		/** Constructor option of a HANDMADE component ("a|b|c"). */
		public String getConstructor() {
			return constructor;
		}

		public void setConstructor(String constructor) {
			this.constructor = constructor;
		}

		/** 0 when the description gives none (as 007's page model). */
		public Integer getMinimumWidth() {
			// Null becomes 0, so callers can unbox without a check.
			return minimumWidth == null ? 0 : minimumWidth;
		}

		public void setMinimumWidth(Integer minimumWidth) {
			this.minimumWidth = minimumWidth;
		}

		/** 0 when the description gives none (as 007's page model). */
		public Integer getMinimumHeight() {
			return minimumHeight == null ? 0 : minimumHeight;
		}

		public void setMinimumHeight(Integer minimumHeight) {
			this.minimumHeight = minimumHeight;
		}

		public String getRelativeFontSize() {
			return relativeFontSize;
		}

		public void setRelativeFontSize(String relativeFontSize) {
			this.relativeFontSize = relativeFontSize;
		}

		/**
		 * Null when the description gives no value, unlike the size getters.
		 */
		public Boolean isEditable() {
			return editable;
		}

		public void setEditable(Boolean editable) {
			this.editable = editable;
		}

		/**
		 * Null when the description gives no value.
		 */
		public Boolean isAutonomous() {
			return autonomous;
		}

		public void setAutonomous(Boolean autonomous) {
			this.autonomous = autonomous;
		}

		/** Adds a setting the enclosing block hands on (e.g. its table, taxTablePath). */
		public void addProperty(String key, Object value) {
			properties.put(key, value);
		}

		/** The setting as text; a model element stands for its name. */
		public String getProperty(String key) {
			// Null for a key never added; any other value is given by toString(), so an Integer 3
			// gives "3".
			Object value = properties.get(key);
			if (value instanceof ModelNode) {
				return ((ModelNode) value).getName();
			}
			return value == null ? null : value.toString();
		}
	}

	/** The status icon of a table row: the form instance ("formId|rowPath") the row stands for. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class FormComponentStatusLabel extends FormComponent {
		/**
		 * Null until set.
		 */
		private String formInstanceId;

		public String getFormInstanceId() {
			return formInstanceId;
		}

		public void setFormInstanceId(String formInstanceId) {
			this.formInstanceId = formInstanceId;
		}
	}
}
