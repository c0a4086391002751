package ch.talterio.jastine.mask.description;

import ch.talterio.jastine.mask.description.JstAbstractMaskPageElementListDescription.FormComponent;
import ch.talterio.jastine.mask.description.JstMaskPageDescription.LanguageText;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * A table of the tax model shown on a mask page: the columns to show, whether its cells are
 * editable, a status icon per row (for the rows' detail form) and a scroll bar.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class JstMaskTableDescription extends ch.talterio.jastine.page.model.SizedBase implements JstIMaskElement {

	/**
	 * Table path and detail form id are null when the XML omits them.
	 */
	private String taxTablePath;
	private String detailFormClassId;
	/**
	 * Primitive flags: false when the XML omits them.
	 */
	private boolean editable;
	private boolean showRowStatus;
	/**
	 * Boxed so an omitted value stays null, which is not the same as an explicit false.
	 */
	private Boolean showScroolbar;
	/**
	 * Each column child is one shown column, in document order; the list is empty, not null, when
	 * there is none.
	 */
	@XmlElement(name = "column")
	private List<ColumnDescription> columnsToShow = new ArrayList<ColumnDescription>();

	public String getTaxTablePath() {
		return taxTablePath;
	}

	public void setTaxTablePath(String taxTablePath) {
		this.taxTablePath = taxTablePath;
	}

	public String getDetailFormClassId() {
		return detailFormClassId;
	}

	public void setDetailFormClassId(String detailFormClassId) {
		this.detailFormClassId = detailFormClassId;
	}

	public boolean getEditable() {
		return editable;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public boolean getShowRowStatus() {
		return showRowStatus;
	}

	public void setShowRowStatus(boolean showRowStatus) {
		this.showRowStatus = showRowStatus;
	}

	/** Whether a scroll bar is shown (null: yes). */
	public Boolean getShowScroolbar() {
		return showScroolbar;
	}

	public void setShowScroolbar(Boolean showScroolbar) {
		this.showScroolbar = showScroolbar;
	}

	public List<ColumnDescription> getColumnsToShow() {
		return columnsToShow;
	}

	public void setColumnsToShow(List<ColumnDescription> columnsToShow) {
		this.columnsToShow = columnsToShow;
	}

	/**
	 * A shown column: the cell of the row (by name in the tax model), its header text, width and
	 * alignment, and either a component type or a full form component for its cells.
	 */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class ColumnDescription {
		private String taxModelName;
		private LanguageText text;
		/**
		 * Width and editable are boxed: null when the column does not give them.
		 */
		private Integer width;
		private String align;
		private String type;
		private Boolean editable;
		/**
		 * When set, it describes the column's cells in full; otherwise only the type names the
		 * component.
		 */
		private FormComponent formComponent;

		public String getTaxModelName() {
			return taxModelName;
		}

		public void setTaxModelName(String taxModelName) {
			this.taxModelName = taxModelName;
		}

		public LanguageText getText() {
			return text;
		}

		public void setText(LanguageText text) {
			this.text = text;
		}

		public Integer getWidth() {
			return width;
		}

		public void setWidth(Integer width) {
			this.width = width;
		}

		public String getAlign() {
			return align;
		}

		public void setAlign(String align) {
			this.align = align;
		}

		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public Boolean isEditable() {
			return editable;
		}

		public void setEditable(Boolean editable) {
			this.editable = editable;
		}

		public FormComponent getFormComponent() {
			return formComponent;
		}

		public void setFormComponent(FormComponent formComponent) {
			this.formComponent = formComponent;
		}
	}
}
