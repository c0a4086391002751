package ch.talterio.jastine.mask.description;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

/**
 * A grid of buttons on a mask page that work on a table: the table's path and the class id of the
 * detail form of its rows are handed to each button.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class JstMaskPageButtonListDescription extends JstAbstractMaskPageElementListDescription {

	/**
	 * Handed to every button of the grid together with detailFormClassId; both are null when the
	 * XML omits them.
	 */
	private String taxTablePath;
	private String detailFormClassId;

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
}
