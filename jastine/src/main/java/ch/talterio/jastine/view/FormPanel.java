package ch.talterio.jastine.view;

import ch.talterio.jastine.gui.DocumentPane;

/**
 * A form page shown in the main window's content: a zoomable document pane that is a
 * {@link FormPage} (the programs cast the current page to it to fit its zoom to the width).
 */
public abstract class FormPanel extends DocumentPane implements FormPage {
}
