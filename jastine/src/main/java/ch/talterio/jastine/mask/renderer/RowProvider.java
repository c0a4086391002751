/*
 * Contract for renderers: build the scaled-font rows and expose the sized model they come from.
 */
package ch.talterio.jastine.mask.renderer;

import ch.talterio.jastine.form.item.ScaledFontComponent;
import ch.talterio.jastine.page.model.Sized;

import java.util.List;

public interface RowProvider<T extends Sized>
{
    List<ScaledFontComponent> buildRows();

    T getModel();
}
