/*
 * Help action for form fields: it gathers search terms from the item in question and from the
 * current form page, then opens help with them. A wait cursor is set and the page is reported
 * hidden before help is shown. The finally block reports the page shown again and clears the
 * cursor even when showHelp throws.
 */
package ch.talterio.jastine.form.item;

import ch.talterio.jastine.ComponentUtils;
import ch.talterio.jastine.HelpRequest;
import ch.talterio.jastine.TaxManager;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.util.StringUtils;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.Icon;

    // Aktion zum Anzeigen der Hilfe.
    class DataAction extends FormField.ComponentAction
    {
        final FormField owner;
        
        /**
         * outer.super runs the FormField.ComponentAction inner-class constructor on the given
         * field, which is also kept as owner.
         */
        DataAction(FormField outer,String text, String tooltip, Icon icon)
        {
          outer.super(text,tooltip,icon);
          owner = outer;
        }
        
        public void doAction(ActionEvent ae) 
        {
            // Wartecursor setzen
            StringUtils.setWaitCursor(JfwApplication.thisApp.getMainFrame(), true);

            TaxManager.getInstance().onFormPageHide();

            HelpRequest hr = new HelpRequest(null);
            
            // A component set on the action is used once and then cleared, so the next call
            // without one falls back to the permanent focus owner.
            Component c = getComponent();
            if (c == null) {
                c = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
            }
            else {
                setComponent(null);
            }
             
            FormItem fi = null;
            Component parent = ComponentUtils.findWrapper(c);
            if (parent instanceof FormItem) {
                fi = (FormItem)parent;
            }
                    
            if ((fi != null) && (fi.getLabel() != null)) {
                // The item's label, when there is one, is the first search term.
                hr.add(fi.getLabel());
            }

            // Suchbegriff eintragen
            String s = null;

            if (TaxManager.getInstance().getCurrentFormPage() != null) {
                // With a current page, two terms follow: the form title joined directly to the
                // page's form id, then the title alone. Without a current page only the label, if
                // any, is sent.
                s = TaxManager.getInstance().getCurrentFormPage().getForm().getDescriptor().getTitle() +
                "" +
                TaxManager.getInstance().getCurrentFormPage().getFormId();

                if (s != null) {
                    hr.add( s );
                }

                s = null;
                s = TaxManager.getInstance().getCurrentFormPage().getForm().getDescriptor().getTitle();

                if (s != null) {
                    hr.add( s );
                }
            }

            try {
            
                TaxManager.getInstance().showHelp(hr);
                }
                    
            finally {
 
                TaxManager.getInstance().onFormPageShow();
                
                // Wartecursor aufheben
                StringUtils.setWaitCursor(JfwApplication.thisApp.getMainFrame(), false);
            }
        }
    }
