/*
 * Stacks the elements of a mask page description vertically and returns their components at their
 * final positions. layout resets its state, then runs four passes in a fixed order. The passes
 * create one entry per description element plus a trailing next-button entry, get each entry's
 * components from ComponentFactory, measure each entry's extent, and shift each entry's components
 * down by the running offset. Each pass relies on the fields the previous one filled.
 */
package ch.talterio.jastine.mask;

import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.form.item.ScaledFontComponent;
import ch.talterio.jastine.mask.description.JstAbstractMaskPageElementListDescription;
import ch.talterio.jastine.mask.description.JstIMaskElement;
import ch.talterio.jastine.mask.description.JstMaskPageDescription;
import ch.talterio.jastine.mask.description.JstMaskPageElementListDescription;
import ch.talterio.jastine.mask.factory.ComponentFactory;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Layouter für Masken.
 * 
 */
public class PageLayouter {

    private JstMaskPageDescription description;

    private FormInstance session;

    /**
     * One entry per mask element in description order, with the next-button entry last. A new list
     * is made on every layout call.
     */
    private List<LayoutEntry> entries;

    /**
     * Space added below every entry, including entries without components.
     */
    private final int verticalGap = 16;

    private final int horizontalGap = 16;

    /**
     * Running top-left position for the next entry; only y advances.
     */
    private Point offset;
    
    

    public PageLayouter() {
    }

    /**
     * Layouted die mitgegebene Maske.
     * 
     * @param description die Beschreibung der Maskenseite
     * @param session die Session, aus der die Masken-Zustände ausgelesen werden sollen
     * @return die platzierten Komponenten
     */
    public List<ScaledFontComponent> layout(JstMaskPageDescription description, FormInstance session) {
        this.description = description;
        this.session = session;
        // Resetting these lets the same layouter lay out another page without leftover entries or
        // offset.
        this.entries = new ArrayList<>();
        this.offset = new Point(0, 0);

        buildEntries();
        resolveElements();
        measureEntries();
        placeEntries();

        List<ScaledFontComponent> result = new ArrayList<>();
        for (LayoutEntry e : entries) {
            // An entry with no component list adds nothing here, but placeEntries still advanced
            // the offset by its gap.
            if (e.components != null) {
                result.addAll(e.components);
            }
        }

        return result;
    }

    private void placeEntries() {

        // Example: with entry heights 40 and 60, the first entry sits at y 0 and the second at y
        // 56. The next button then sits at 56 + 60 + 16 = 132.
        for (LayoutEntry e : entries) {
            // Offset anwenden bei allen ScaledFontComponents
            if (e.components != null) {
                for (ScaledFontComponent comp : e.components) {
                    Rectangle area = comp.getArea();
                    // Each component keeps its coordinates within the entry, and the offset moves
                    // the whole entry as a group.
                    area.setLocation(area.x + offset.x, area.y + offset.y);
                    comp.setArea(area);

                    comp.reset();
                }
            }
            //Pointer verschieben
            this.offset.y += e.height + verticalGap;
        }
    }

    private void measureEntries() {
        for (LayoutEntry e : entries) {
            e.width = 0;
            e.height = 0;

            // The extent is the largest right and bottom edge measured from the entry's origin. A
            // component at y 5 with height 40 and one at y 10 with height 20 give height 45. An
            // entry without components measures 0 by 0.
            if (e.components != null) {
                for (ScaledFontComponent comp : e.components) {
                    Rectangle area = comp.getArea();
                    final int right = area.x + area.width;
                    final int bottom = area.y + area.height;
                    e.width = Math.max(e.width, right);
                    e.height = Math.max(e.height, bottom);
                }

            }
        }

    }

    private void resolveElements() {
        for (LayoutEntry e : entries) {
            e.components = resolveComponents(e.element);
        }
    }

    private void buildEntries() {

        //Build elements out of page-description
        for (JstIMaskElement element : description.getMaskElements()) {
            LayoutEntry e = new LayoutEntry();
            e.element = element;
            entries.add(e);
        }

        //Next-Button
        LayoutEntry next = new LayoutEntry();
        // Built as a description, so it goes through the same factory and placement as the page's
        // own elements. It holds one new-line page element containing a single component of type
        // NEXTBUTTON.
        next.element = createNextButtonDescription();
        entries.add(next);

    }

    private List<ScaledFontComponent> resolveComponents(JstIMaskElement element) {
        return ComponentFactory.create(element, session).getComponents();
    }

    private JstMaskPageElementListDescription createNextButtonDescription() {
        JstMaskPageElementListDescription next = new JstMaskPageElementListDescription();
        JstAbstractMaskPageElementListDescription.PageElement nextElement = new JstAbstractMaskPageElementListDescription.PageElement();
        nextElement.setNewLine(true);
        JstAbstractMaskPageElementListDescription.FormComponent button = new JstAbstractMaskPageElementListDescription.FormComponent();
        button.setType("NEXTBUTTON");
        List<JstAbstractMaskPageElementListDescription.FormComponent> components = new ArrayList<>();
        components.add(button);
        nextElement.setFormComponents(components);
        List<JstAbstractMaskPageElementListDescription.PageElement> pageElements = new ArrayList<>();
        pageElements.add(nextElement);
        next.setElements(pageElements);
        return next;
    }

}
