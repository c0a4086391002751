package ch.talterio.jastine.mask.renderer;

import ch.talterio.jastine.mask.description.JstMaskHeaderDescription;
import ch.talterio.jastine.mask.description.JstMaskPageButtonListDescription;
import ch.talterio.jastine.mask.description.JstMaskPageElementListDescription;
import ch.talterio.jastine.mask.description.JstMaskTableDescription;
import ch.talterio.jastine.mask.layout.ButtonListLayout;
import ch.talterio.jastine.mask.layout.HeaderLayout;
import ch.talterio.jastine.mask.layout.MaskTableRenderer;
import ch.talterio.jastine.mask.layout.PageElementListLayout;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.page.model.Sized;

/**
 * Factory für Renderer, mit deren Hilfe es möglich ist die Struktur der Maske zu repräsentieren.
 * Basierend auf dem Modell des Elements wird mit dem Factory der Renderer für die einzelnen Ebenen
 * der Panels erstellt.
 * Bsp. Aufgrund des Elements "Header" ergibt sich ein Renderer vom Typ "SummaryLayout"
 */
public class MaskRendererFactory {

    /**
     * Erzeugt einen geeigneten Renderer für die Zeilen eines Tabs.
     * Je nachdem, wie das Modell strukturiert ist, soll eine geeignete Darstellung präsentiert werden.
     *
     * @param element - Enthält die Abbildbaren Informationen zum Darstellen
     * @param session - Repräsentiert die aktuelle Seite
     * @return Liefert eine Instanz für Renderer, die für die Informationen in model geeignet ist. Falls
     * für die Klasse des Elements kein Renderer vorgesehen ist, dann ist das Ergebnis "null".
     */
    public static RowProvider<? extends Sized> create(final Sized element, final FormInstance session) {

        // Matching is by exact class, so subclasses of these models get no renderer and null is
        // returned.
        if (element.getClass() == JstMaskHeaderDescription.class) {
            JstMaskHeaderDescription header = (JstMaskHeaderDescription) element;
            return new HeaderLayout(header, session);
        } else if (element.getClass() == JstMaskTableDescription.class) {
            JstMaskTableDescription table = (JstMaskTableDescription) element;
            return new MaskTableRenderer(table, session);
        } else if (element.getClass() == JstMaskPageElementListDescription.class) {
            JstMaskPageElementListDescription elementList = (JstMaskPageElementListDescription) element;
            return new PageElementListLayout(elementList, session);
        } else if (element.getClass() == JstMaskPageButtonListDescription.class) {
            JstMaskPageButtonListDescription buttonsList = (JstMaskPageButtonListDescription) element;
            return new ButtonListLayout(buttonsList, session);
        }

        return null;
    }
}
