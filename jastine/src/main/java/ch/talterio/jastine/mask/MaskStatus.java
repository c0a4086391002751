/*
 * Computes four summary flags for a form session by scanning every item of every page once, at
 * construction. Each flag comes from anyMatch, which walks pages 1 up to the form's page count and
 * stops at the first ScaledFontComponent its ElementMatcher accepts. getPage supplies the pages:
 * it reuses the page currently shown, or builds and caches the others. After the scans, release
 * destroys the cached pages. Evaluation therefore happens once per object, and the getters only
 * read stored results.
 */
package ch.talterio.jastine.mask;

import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.border.FormElement;
import ch.talterio.jastine.form.item.IconButton;
import ch.talterio.jastine.form.item.ScaledFontComponent;
import ch.talterio.jastine.form.item.FormItem;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.TaxManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Maskenstatus.
 * 
 */
public class MaskStatus {

    /**
     * Predicate over one component. Each anonymous matcher in evaluate sets a flag by whether any
     * component on any page satisfies it.
     */
    private interface ElementMatcher {
        boolean matches(ScaledFontComponent element);
    }

    private FormInstance session;

    private boolean hasErrors;

    private boolean hasRequired;

    private boolean allFilled;

    private boolean valid;

    /**
     * Pages built during evaluation, keyed by 1-based page number. release empties the map and
     * sets it to null at the end of evaluate.
     */
    private Map<Integer, ChangeNotifier> pages = new HashMap<>();

    /**
     * Creates a new MaskStatus object.
     *
     * @param session die Session, deren Seiten ausgewertet werden
     */
    public MaskStatus(FormInstance session) {
        this.session = session;
        // All flags are fixed here and nothing recomputes them later, so a changed session needs a
        // new MaskStatus.
        evaluate();
    }

    private void evaluate() {
        // An error is a StatusElement owner reporting itself invalid. It is also a component that
        // has page settings, a caret that is not hidden, a FormElement owner and settings carrying
        // flag 2.
        hasErrors = anyMatch(new ElementMatcher() {
            @Override
            public boolean matches(ScaledFontComponent element) {
                if (element.getOwner() != null && element.getOwner() instanceof StatusElement) {
                    return !((StatusElement) element.getOwner()).isValid();
                } else if (element.getPageSettings() != null && !element.isCaretHidden()
                        && element.getOwner() instanceof FormElement && element.getPageSettings().hasFlag(2)) {
                    return true;
                }
                return false;
            }
        });

        // A StatusElement owner decides required for itself. Any other component counts only if
        // its caret is not hidden, its owner is not an IconButton and its page settings are marked
        // mandatory.
        hasRequired = anyMatch(new ElementMatcher() {
            @Override
            public boolean matches(ScaledFontComponent element) {
                if (element.getOwner() != null && element.getOwner() instanceof StatusElement) {
                    return ((StatusElement) element.getOwner()).isRequired();
                } else {
                    if (element.isCaretHidden()) {
                        return false;
                    }

                    if (element.getOwner() instanceof IconButton) {
                        return false;
                    }

                    DataElement dataElement = element.getPageSettings();
                    if (dataElement == null) {
                        return false;
                    }
                    return dataElement.isMandatoryFlag();
                }
            }
        });
        // The gap scan runs only when something is required. allFilled turns false as soon as one
        // required StatusElement is not filled, or one mandatory data element is not nullable.
        if (hasRequired) {
            allFilled = !anyMatch(new ElementMatcher() {
                @Override
                public boolean matches(ScaledFontComponent element) {
                    if (element.getOwner() != null && element.getOwner() instanceof StatusElement) {
                        StatusElement i = (StatusElement) element.getOwner();
                        if (i.isRequired()) {
                            return !i.isFilled();
                        } else {
                            return false;
                        }
                    } else {
                        if (element.isCaretHidden()) {
                            return false;
                        }
                        DataElement dataElement = element.getPageSettings();
                        if (dataElement == null) {
                            return false;
                        }
                        if (dataElement.isMandatoryFlag()) {
                            return !dataElement.isNullable();
                        } else {
                            return false;
                        }
                    }
                }
            });
        } else {
            // With nothing required, nothing can be missing.
            allFilled = true;
        }
        // Required fields decide validity on their own. Without them but with errors, valid is
        // true if any component counts as filled; for example, one filled StatusElement on any
        // page is enough. With neither, valid is true.
        if (hasRequired) {
            valid = allFilled;
        } else if (hasErrors) {
            valid = anyMatch(new ElementMatcher() {
                @Override
                public boolean matches(ScaledFontComponent element) {
                    if (element.getOwner() != null && element.getOwner() instanceof StatusElement) {
                        return ((StatusElement) element.getOwner()).isFilled();
                    } else {
                        if (element.isCaretHidden()) {
                            return false;
                        }
                        DataElement dataElement = element.getPageSettings();
                        if (dataElement == null) {
                            return false;
                        }
                        return dataElement.isNullable();
                    }
                }
            });
        } else {
            valid = true;
        }
        
        // Runs only after all scans, because each later scan reuses pages cached by the earlier
        // ones.
        release();
    }

    /**
     * Returns on the first match, so later pages are not built. With a page count of zero it
     * returns false. Items that are not a ScaledFontComponent are ignored.
     */
    private boolean anyMatch(ElementMatcher matcher) {
        for (int i = 1; i <= session.getForm().getPageCount(); i++) {

            ChangeNotifier page = getPage(i);

            for (Iterator<FormItem> it = page.itemIterator(); it.hasNext();) {
                FormItem item = it.next();
                if (item instanceof ScaledFontComponent) {
                    ScaledFontComponent element = (ScaledFontComponent) item;
                    if (matcher.matches(element)) {
                        return true;
                    }
                }
            }

        }
        return false;
    }

    public boolean getHasErrors() {
        return hasRequired;
    }

    public boolean getHasRequired() {
        return hasErrors;
    }

    public boolean getAllFilled() {
        return allFilled;
    }

    public boolean getValid() {
        return valid;
    }

    /**
     * The page currently shown for this session is reused for its own page number. Every other
     * page is created, initialized and cached per number.
     */
    private ChangeNotifier getPage(int i) {

        // The shown page is returned only if it belongs to this session and has number i. It is
        // never put into the cache, so release does not destroy it.
        ChangeNotifier p = TaxManager.getInstance().getCurrentFormPage();
        if (p != null && p.getForm() == session && p.getPage() == i) {
            return p;
        }

        ChangeNotifier page = pages.get(i);
        if (page == null) {
            // A new page is built before its items are iterated. Caching it avoids building the
            // same page again in each of the up to four scans.
            page = TaxManager.getInstance().createFormPage(session, i);
            page.build();
            pages.put(i, page);
        }
        return page;

    }
    
    /**
     * Destroys every page this object built and drops the map; getPage must not run after this.
     */
    private void release() {
        for (ChangeNotifier page : pages.values()) {
            page.destruct();
        }
        pages.clear();
        pages = null;
    }
    
}
