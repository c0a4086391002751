/*
 * Maps the root element of a mask page description to Java objects: JAXB fills the fields
 * directly, and each block child becomes the description class its tag names, kept in document
 * order. LanguageText is the multilingual text that the blocks and form components share.
 */
package ch.talterio.jastine.mask.description;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * Description of a mask page: its blocks, laid out one below the other (read from XML, root
 * element {@code maskPageDescription}).
 */
@XmlRootElement(name = "maskPageDescription")
@XmlAccessorType(XmlAccessType.FIELD)
public class JstMaskPageDescription {

	/**
	 * The tag picks the class: header, table, pageElementList or pageButtonList. The list starts
	 * empty, so a description without blocks gives an empty list, not null.
	 */
	@XmlElements({ @XmlElement(name = "header", type = JstMaskHeaderDescription.class),
			@XmlElement(name = "table", type = JstMaskTableDescription.class),
			@XmlElement(name = "pageElementList", type = JstMaskPageElementListDescription.class),
			@XmlElement(name = "pageButtonList", type = JstMaskPageButtonListDescription.class) })
	private List<JstIMaskElement> maskElements = new ArrayList<JstIMaskElement>();

	/** Whether the page scrolls (null: no). */
	private Boolean scrollable;

	public Boolean getScrollable() {
		return scrollable;
	}

	public void setScrollable(Boolean scrollable) {
		this.scrollable = scrollable;
	}

	public List<JstIMaskElement> getMaskElements() {
		return maskElements;
	}

	public void setMaskElements(List<JstIMaskElement> maskElements) {
		this.maskElements = maskElements;
	}

	/** A text in the four languages of the forms. */
	@XmlAccessorType(XmlAccessType.FIELD)
	public static class LanguageText {
		/**
		 * Each language is filled from the child element of the same name and stays null when the
		 * XML gives none.
		 */
		private String de;
		private String fr;
		private String it;
		private String rm;

		public String getDe() {
			return de;
		}

		public void setDe(String de) {
			this.de = de;
		}

		public String getFr() {
			return fr;
		}

		public void setFr(String fr) {
			this.fr = fr;
		}

		public String getIt() {
			return it;
		}

		public void setIt(String it) {
			this.it = it;
		}

		public String getRm() {
			return rm;
		}

		public void setRm(String rm) {
			this.rm = rm;
		}
	}
}
