/*
 * Computes navigation flags for a page context by scanning the component rows of all its form
 * pages, once, in the constructor. Each flag comes from anyTagMatches with a predicate; rows whose
 * component implements PageFieldState answer for themselves, others are judged from their Binding
 * and visibility. Pages not currently shown are built on demand, cached by index and destroyed
 * when evaluation ends, so the getters return a stored snapshot.
 */
package ch.talterio.jastine.mask;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.gui.FormPage;
import ch.talterio.jastine.editor.field.ComponentRow;
import ch.talterio.jastine.gui.form.component.FormElement;
import ch.talterio.jastine.gui.form.component.ReadOnlyComponent;
import ch.talterio.jastine.editor.widget.BorderedComponent;
import ch.talterio.jastine.model.Binding;
import ch.talterio.jastine.model.Context;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class PageStateEvaluator {
	
	private boolean hasRequiredEmpty;
	private boolean hasEditable;
	private boolean hasNonCompleted;
	private boolean allowsNext;
	private Context page;
	private Map<Integer, FormPage> pagesByIndex = new HashMap<Integer, FormPage>();
	
	public PageStateEvaluator(Context page) {
		this.page = page;
		// After this call the page cache is released and set to null, so no further evaluation can
		// run on this instance.
		evaluateFlags();
	}
	
	private void evaluateFlags() {
		hasRequiredEmpty = anyTagMatches(new FieldPredicate() {

			public boolean matches(ComponentRow row) {
				if ((row.getComponentRef() != null) && (row.getComponentRef() instanceof PageFieldState)) {
					return !((PageFieldState)row.getComponentRef()).isFilled();
				} else if ((row.getValueModel() != null) && 
						!row.isHidden() &&
						row.getComponentRef() instanceof BorderedComponent &&
						row.getValueModel().hasFlag(2)){
					return true;
				}
								
				return false;
			}});
		
		hasEditable = anyTagMatches(new FieldPredicate() {

			public boolean matches(ComponentRow row) {
				if ((row.getComponentRef() != null) && (row.getComponentRef() instanceof PageFieldState)) {
					return ((PageFieldState)row.getComponentRef()).isEditable();
				}
				
				if (row.isHidden()) {
					return false;
				}
				if (row.getComponentRef() instanceof ReadOnlyComponent) {
					return false;
				}
				Binding vm = row.getValueModel();
				if (vm == null) {
					return false;
				}
				return vm.isEditable();
			}});
		
		if (hasEditable) {
		// A match means some editable row is invalid; e.g. two editable rows with one invalid give
		// a match, so hasNonCompleted becomes false and next is blocked.
		hasNonCompleted = !anyTagMatches(new FieldPredicate() {

			public boolean matches(ComponentRow row) {
				if ((row.getComponentRef() != null) && (row.getComponentRef() instanceof PageFieldState)) {
					PageFieldState fieldState = (PageFieldState)row.getComponentRef();
					if (fieldState.isEditable()) {
						return !fieldState.isValid();
					}
					
					return false;
				}
				
				if (row.isHidden()) {
					return false;
				}
				Binding vm = row.getValueModel();
				if (vm == null) {
					return false;
				}
				if (vm.isEditable()) {
					return !vm.isValid();
				}
				return false;
			}});
		} else {
			// With nothing editable, the page counts as having no invalid editable row.
			hasNonCompleted = true;
		}
		
		// next is enabled:
		// - if editable fields: all editable fields are valid (complete)
		// - if no editable fields but an empty required field: at least one field is valid
		if (hasEditable) {
			allowsNext = hasNonCompleted;
		} else if (hasRequiredEmpty) {
			allowsNext = anyTagMatches(new FieldPredicate() {

				public boolean matches(ComponentRow row) {
					if ((row.getComponentRef() != null) && (row.getComponentRef() instanceof PageFieldState)) {
						return ((PageFieldState)row.getComponentRef()).isValid();
					}
					
					if (row.isHidden()) {
						return false;
					}
					Binding vm = row.getValueModel();
					if (vm == null) {
						return false;
					}
					return vm.isValid();
				}});
		} else {
			allowsNext = true;
		}
		
		// Clear pages
		releasePages();
	}
	
	private boolean anyTagMatches(FieldPredicate p) {
		// Pages are numbered from 1 to the descriptor's page count; the scan stops at the first
		// matching row, so later pages may never be loaded.
		for (int i = 1; i <= page.getDescriptor().getPageCount();i++) {
			FormPage tabPage = loadPage(i);

			Iterator iter = tabPage.elements();
			while (iter.hasNext()){
				FormElement row = (FormElement) iter.next();
				if (row instanceof ComponentRow) {
					if (p.matches((ComponentRow) row)) {
						return true;
					}
				}
			}
		}
		
		return false;
	}
	
	public boolean hasEditable() {
		return hasEditable;
	}
	
	public boolean hasRequiredEmpty() {
		return hasRequiredEmpty;
	}
	
	public boolean hasNonCompleted() {
		return hasNonCompleted;
	}
	
	public boolean allowsNext() {
		return allowsNext;
	}
	
	private FormPage loadPage(int index) {
		FormPage page = AppContext.getInstance().getCurrentPage();
		// When the application's current page shows this context, that page is returned for every
		// index and is never cached, so releasePages does not destroy it.
		if ((page != null) && (page.getContext() == this.page)) {
			return page;
		} else {
			page = pagesByIndex.get(index);
			if (page == null) {
				// A freshly created page needs initContent before its elements can be scanned.
				page = AppContext.getInstance().createPage(this.page, index);
				page.initContent();
				pagesByIndex.put(index, page);
			}
		}
		
		return page;
	}
	
	private void releasePages() {
		for (FormPage p : pagesByIndex.values()) {
			p.destruct();
		}
		
		pagesByIndex.clear();
		pagesByIndex = null;
	}
	
	private interface FieldPredicate {
		boolean matches(ComponentRow row);
	}
}
