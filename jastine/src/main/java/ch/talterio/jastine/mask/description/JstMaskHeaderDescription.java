/*
 * Holds the header block of a mask page as JAXB reads it: the four fields are filled directly from
 * child elements of the same names, and the accessors only pass them on.
 */
package ch.talterio.jastine.mask.description;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;

import ch.talterio.jastine.mask.description.JstMaskPageDescription.LanguageText;

/** Title and subtitle of a mask page: from tax model elements, else the default texts. */
@XmlAccessorType(XmlAccessType.FIELD)
public class JstMaskHeaderDescription extends ch.talterio.jastine.page.model.SizedBase implements JstIMaskElement {

	/**
	 * No field gets a default here, so each of the four stays null when the XML omits its element.
	 */
	private String taxModelPath;
	private String taxModelPathSubText;
	private LanguageText defaultText;
	private LanguageText defaultSubText;

	public String getTaxModelPath() {
		return taxModelPath;
	}

	public void setTaxModelPath(String taxModelPath) {
		this.taxModelPath = taxModelPath;
	}

	public String getTaxModelPathSubText() {
		return taxModelPathSubText;
	}

	public void setTaxModelPathSubText(String taxModelPathSubText) {
		this.taxModelPathSubText = taxModelPathSubText;
	}

	public LanguageText getDefaultText() {
		return defaultText;
	}

	public void setDefaultText(LanguageText defaultText) {
		this.defaultText = defaultText;
	}

	public LanguageText getDefaultSubText() {
		return defaultSubText;
	}

	public void setDefaultSubText(LanguageText defaultSubText) {
		this.defaultSubText = defaultSubText;
	}
}
