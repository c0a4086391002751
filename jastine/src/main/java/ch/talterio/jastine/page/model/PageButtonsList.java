/*
 * Element list bound as pageButtonsList; each group is written as a pageButton element, with an
 * optional title and icon as attributes.
 */
package ch.talterio.jastine.page.model;

import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="pageButtonsList")
public class PageButtonsList extends AbstractElementList {
    private String icon;
    private String title;

    @XmlElement(name = "pageButton")
    @Override
    public List<ComponentGroup> getElements() {
        // Returns the live list from the base class, so changes made through it edit this model.
        return elements;
    }

    @XmlAttribute(required=false)
    public String getTitle() {
        return title;
    }

    public void setTitle(String value) {
        this.title = value;
    }

    @XmlAttribute(required=false)
    public String getIcon() {
        return icon;
    }

    public void setIcon(String value) {
        this.icon = value;
    }
}
