/*
 * Identifies a jump target by a key made of file name and form id, a page and an anchor, and
 * converts it to and from the text "key:page:anchor". Every constructor that sets fields goes
 * through setFromKey, which splits the key at the bar, and then setAddress, which looks the form
 * up in the tax model when no form id is given. Equality, hashing and toString all use that full
 * text, so two addresses are equal exactly when key, page and normalized anchor match.
 */
package ch.talterio.jastine;

import ch.talterio.jastine.jump.JumpSource;
import ch.talterio.jastine.model.FormModel;
import ch.talterio.jastine.model.FieldName;
import ch.talterio.jastine.model.FieldRef;
import ch.talterio.jastine.model.Form;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jfw.Localization;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Jump address consisting of file, form, page and anchor. An empty anchor is stored as "null".
 */
public class JumpAddress {
	/**
	 * These stay null when setAddress finds no form for the file name; the key then ends in
	 * "|null" through string concatenation.
	 */
	private String fileName = null;
	private String formId = null;
	private FieldName form = null;
	private String key = null;
	private int page = 0;
	private String anchor = null;

	public JumpAddress(final String fileName, final String formId, final int page, final String anchor) {
		setAddress(fileName, formId, page, anchor);
	}

	public JumpAddress(final String fileName, final int page, final String anchor) {
		setFromKey(fileName, page, anchor);
	}

	public JumpAddress(final JumpSource jt) {
		// Type 1 keeps the source's page and type 3 always jumps to page 1; any other type leaves
		// all fields at their defaults.
		if (jt.getType() == 1) {
			setFromKey(jt.getFileName(), jt.getPage(), null);
		} else if (jt.getType() == 3) {
			setFromKey(jt.getFileName(), 1, null);
		}
	}

	public JumpAddress(final String longString) {
		boolean success = true;
		// Group 1 is greedy, so the split happens at the last ":digits:" run: "a.xml|F1:2:x" gives
		// key "a.xml|F1", page 2 and anchor "x". An empty page field makes the Integer conversion
		// throw NumberFormatException.
		final Matcher m = Pattern.compile("(.*):([0-9]*):(.*)").matcher(longString);
		if (m.matches()) {
			final String fileAndForm = m.group(1);
			final String pageString = m.group(2);
			final String anchorString = m.group(3);
			setFromKey(fileAndForm, new Integer(pageString).intValue(), anchorString);
		} else {
			success = false;
		}
		if (!success) {
			throw new IllegalArgumentException("Cannot create JstFormJumpAddress from " + longString);
		}
	}

	/**
	 * initialize fields from file name an page and anchor.
	 */
	public void setAddress(final String file, final String form, final int page, final String anchor) {
		this.fileName = file;
		if (null == form) {
			final Form f = TaxManager.getInstance().getTaxModelData().findForm(file);
			if (null != f) {
				this.form = f.getFieldName();
				this.formId = this.form.getName();
			}
		} else {
			this.form = new FieldName(form);
			this.formId = form;
		}
		this.page = page;
		// Storing the text "null" keeps the anchor part of toFullString non-empty.
		this.anchor = (null == anchor) || "".equals(anchor) ? "null" : anchor;
		this.key = this.fileName + "|" + this.formId;
	}

	public void setFromKey(final String key, final int page, final String anchor) {
		String file = null;
		String form = null;
		final int barPos = key.indexOf("|");
		// A bar at position 0 is not taken as a separator, so "|F1" becomes a file name with no
		// form id.
		if (barPos > 0) {
			file = key.substring(0, barPos);
			form = key.substring(barPos + 1);
		} else {
			file = key;
		}
		setAddress(file, form, page, anchor);
	}

	public String toFullString() {
		return key + ":" + page + ":" + anchor;
	}

	public String getFileName() {
		return fileName;
	}

	public String getKey() {
		return key;
	}

	public int getPage() {
		return page;
	}

	public String getAnchor() {
		return anchor;
	}

	public FieldName getForm() {
		return form;
	}

	/**
	 * Extends both the form name and the anchor with lastPart through getFieldRef, keeping file
	 * and page.
	 */
	public JumpAddress withMember(final String lastPart) {
		final FieldRef formRef = getForm().getFieldRef(lastPart);
		return new JumpAddress(getFileName() + "|" + formRef.getName(), getPage(), new FieldName(getAnchor())
				.getFieldRef(lastPart).toString());
	}

	public String describe() {
		final FormModel taxModel = TaxManager.getInstance().getTaxModelData();
		final FormInstance instance = taxModel.findInstance(getKey());
		// Uses the instance name for the key when one exists, else the title of the file's form,
		// followed by the localized page label and the page number.
		return ((null == instance) ? taxModel.findForm(getFileName()).getTitle() : instance.getName()) + ", "
				+ Localization.getInstance().getText("_Seite") + " " + getPage();
	}

	@Override
	public boolean equals(final Object obj) {
		if (obj instanceof JumpAddress) {
			final JumpAddress that = (JumpAddress) obj;
			return (null != that) && this.toFullString().equals(that.toFullString());
		}
		return false;
	}

	@Override
	public int hashCode() {
		return toFullString().hashCode();
	}

	@Override
	public String toString() {
		return toFullString();
	}

}
