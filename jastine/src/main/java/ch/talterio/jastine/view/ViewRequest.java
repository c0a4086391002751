package ch.talterio.jastine.view;

import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.model.ComponentBuilder;
import ch.talterio.jastine.model.FormModel;
import ch.talterio.jastine.gui.DocumentPane;

/**
 * A request to show something, handed to the printer hook (TaxManager.getPrinterHook().show):
 * either the page a request comes from (its document and pane) or a table dialog (its template,
 * the table and the page that asks for it). The kind tells them apart.
 */
public class ViewRequest {

	/**
	 * The caller supplies this value, and it is not checked against the constructor used.
	 */
	private final int kind;
	private final Object source;
	private final DocumentPane pane;
	private final ComponentBuilder table;
	private final ChangeNotifier page;

	/** The page of a document shown in a pane. */
	public ViewRequest(int kind, FormModel document, DocumentPane pane) {
		this.kind = kind;
		this.source = document;
		this.pane = pane;
		// A page request has no table and no asking page, so getTable() and getPage() return null.
		this.table = null;
		this.page = null;
	}

	/** A template shown for a table of the given page. */
	public ViewRequest(int kind, Object template, ComponentBuilder table, ChangeNotifier page) {
		this.kind = kind;
		this.source = template;
		// A table request has no pane, so getPane() returns null.
		this.pane = null;
		this.table = table;
		this.page = page;
	}

	public int getKind() {
		return kind;
	}

	/** The document (page request) or the template (table request). */
	public Object getSource() {
		return source;
	}

	public DocumentPane getPane() {
		return pane;
	}

	public ComponentBuilder getTable() {
		return table;
	}

	public ChangeNotifier getPage() {
		return page;
	}
}
