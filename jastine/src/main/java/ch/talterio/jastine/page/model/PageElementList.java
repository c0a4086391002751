/*
 * Element list bound as pageElementList; each group is read and written as a pageElement element.
 */
package ch.talterio.jastine.page.model;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="pageElementList")
public class PageElementList extends AbstractElementList {
    @XmlElement(name="pageElement")
    @Override
    public List<ComponentGroup> getElements() {
        return elements;
    }
}
