/*
 * Stores an optional width and height as nullable integers and exposes them as optional XML
 * attributes; unset values read back as null, unlike the zero defaults in Attributes and Column.
 */
package ch.talterio.jastine.page.model;

import javax.xml.bind.annotation.XmlAttribute;

public abstract class SizedBase implements Sized {
    private Integer height;
    private Integer width;

    @Override public void setHeight(Integer value) {
        this.height = value;
    }

    @Override public void setWidth(Integer value) {
        this.width = value;
    }

    public SizedBase() {

    }

    @XmlAttribute(required = false)
    @Override
    public Integer getHeight() {
        return this.height;
    }

    @XmlAttribute(required = false)
    @Override
    public Integer getWidth() {
        return this.width;
    }
}
