/*
 * Word-wrapping text area that marks itself dirty when the user types and, on losing focus while
 * dirty, validates its chain. Edits arrive through a document listener added in setDocument;
 * setFieldValue raises the loading flag so a value set by the program marks nothing and ends
 * clean. validateChain here only clears dirty and accepts, and both propagate methods do nothing,
 * so a subclass supplies the link to a container.
 */
package ch.talterio.jfw.ui;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.Document;

/** Multi-line text input that, like {@link ValidatingTextField}, tracks its dirty state and validates its chain. */
public class ValidatingTextArea extends JTextArea implements ValidatingContainer, ch.talterio.jfw.gui.DirtyComponent {
	private static final long serialVersionUID = 1L;

	private boolean dirty;
	private boolean loading;

	public ValidatingTextArea() {
		super();
		setLineWrap(true);
		setWrapStyleWord(true);
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				if (dirty) validateChain();
			}
		});
	}

	public ValidatingTextArea(Document document) {
		this();
		setDocument(document);
	}

	/**
	 * JTextArea's constructor sets its document through this override, so the default document
	 * gets the listener too; a replaced document keeps the listener it was given.
	 */
	@Override
	public void setDocument(Document doc) {
		super.setDocument(doc);
		if (doc != null) doc.addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) { edited(); }
			public void removeUpdate(DocumentEvent e) { edited(); }
			// Attribute changes do not count as edits.
			public void changedUpdate(DocumentEvent e) { }
		});
	}

	private void edited() {
		if (loading) return;
		dirty = true;
		propagateDirty();
	}

	public void setFieldValue(Object value) {
		// While loading is true edited() returns at once, so setText's remove and insert events do
		// not mark the field dirty.
		loading = true;
		try {
			setText(value == null ? "" : value.toString());
		} finally {
			loading = false;
		}
		// Cleared only after setText returns; if it throws, dirty keeps its old value.
		dirty = false;
	}

	public void setTextValue(String text) {
		setFieldValue(text);
	}

	public void setDirty(boolean dirty) {
		this.dirty = dirty;
	}

	public boolean isDirty() {
		return dirty;
	}

	public boolean validateChain() {
		dirty = false;
		return true;
	}

	public void propagateDirty() {
	}

	public void propagateClean() {
	}
}
