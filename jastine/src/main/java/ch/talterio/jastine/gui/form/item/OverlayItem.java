package ch.talterio.jastine.gui.form.item;

import ch.talterio.jastine.form.item.FormComponent;

/** A form item drawn on the overlay layer of its page rather than among the page's fields. */
public interface OverlayItem extends FormComponent {
}
