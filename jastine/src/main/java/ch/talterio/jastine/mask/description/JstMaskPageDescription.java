package ch.talterio.jastine.mask.description;

import java.util.ArrayList;
import java.util.List;

/** Description of a mask page: its blocks, laid out one below the other. */
public class JstMaskPageDescription {

	private List<JstIMaskElement> maskElements = new ArrayList<JstIMaskElement>();

	public List<JstIMaskElement> getMaskElements() {
		return maskElements;
	}

	public void setMaskElements(List<JstIMaskElement> maskElements) {
		this.maskElements = maskElements;
	}

	/** A text in the four languages of the forms. */
	public static class LanguageText {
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
