package ch.talterio.jastine.mask.renderer;

import ch.talterio.jastine.data.Context;
import ch.talterio.jastine.page.model.Header;
import ch.talterio.jastine.page.model.PageButtonsList;
import ch.talterio.jastine.page.model.PageElementList;
import ch.talterio.jastine.page.model.Sized;
import ch.talterio.jastine.page.model.Table;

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
    public static RowProvider<? extends Sized> create(final Sized element, final Context session) {

        // Matching is by exact class, so subclasses of these models get no renderer and null is
        // returned.
        if (element.getClass() == Header.class) {
            Header header = (Header) element;
            return new SummaryLayout(header, session);
        } else if (element.getClass() == Table.class) {
            Table table = (Table) element;
            return new MaskTableRenderer(table, session);
        } else if (element.getClass() == PageElementList.class) {
            PageElementList elementList = (PageElementList) element;
            return new SimpleGridLayout(elementList, session);
        } else if (element.getClass() == PageButtonsList.class) {
            PageButtonsList buttonsList = (PageButtonsList) element;
            return new GridLayout(buttonsList, session);
        }

        return null;
    }
}
