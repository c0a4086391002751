/*
 * XML model of a page header: an optional style class and icon as attributes, then a default text
 * and a default subtext as child elements in a fixed order, plus the inherited width and height.
 */
package ch.talterio.jastine.page.model;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;
import javax.xml.bind.annotation.XmlType;

/**
 * propOrder puts defaultText before defaultSubText in the output, the reverse of the order the
 * fields are declared in.
 */
@XmlType(propOrder={"defaultText", "defaultSubText"})
@XmlRootElement(name="header")
public class Header extends SizedBase {
    private PageDescription.Text defaultSubText;
    private PageDescription.Text defaultText;
    private String icon;
    private String styleClass;

    // Both texts start as empty Text objects, so the getters return non-null values until a setter
    // stores null.
    public Header() {
        this.defaultText = new PageDescription.Text();
        this.defaultSubText = new PageDescription.Text();
    }

    @XmlAttribute(required=false)
    public String getStyleClass() {
        return this.styleClass;
    }

    public void setStyleClass(String value) {
        this.styleClass = value;
    }

    @XmlAttribute(required=false)
    public String getIcon() {
        return this.icon;
    }

    public void setIcon(String value) {
        this.icon = value;
    }

    @XmlElement(required=false)
    public PageDescription.Text getDefaultText() {
        return this.defaultText;
    }

    public void setDefaultText(PageDescription.Text value) {
        this.defaultText = value;
    }

    @XmlElement(required=false)
    public PageDescription.Text getDefaultSubText() {
        return this.defaultSubText;
    }

    public void setDefaultSubText(PageDescription.Text value) {
        this.defaultSubText = value;
    }
}
