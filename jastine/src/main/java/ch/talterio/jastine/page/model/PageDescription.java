/*
 * Root model of a page description: an enabled flag plus an open list of sized items that JAXB
 * fills from arbitrary child elements. Text is the reusable block of title, subtitle, body text
 * and caption that the other model classes embed for their decorations and header texts.
 */
package ch.talterio.jastine.page.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAnyElement;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "pageDescription")
public class PageDescription extends SizedBase {
    private Boolean enabled;
    private List<Sized> items;

    @XmlAttribute(required=false)
    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean value) {
        this.enabled = value;
    }

    /**
     * With lax binding, a child element whose name matches a class known to the JAXB context
     * becomes an instance of that class; other child elements are kept as DOM elements.
     */
    @XmlAnyElement(lax=true)
    public List<Sized> getItems() {
        return this.items;
    }

    public void setItems(List<Sized> list) {
        this.items = list;
    }

    public PageDescription() {
        this.items = new ArrayList();
    }

    public static class Text {
        private String caption;
        private String subtitle;
        private String text;
        private String title;

        /**
         * Copies all four strings; copy must be non-null.
         */
        public Text(Text copy) {
            this.title = copy.title;
            this.subtitle = copy.subtitle;
            this.text = copy.text;
            this.caption = copy.caption;
        }

        /**
         * All four fields start as null.
         */
        public Text() {
        }

        @XmlElement(required=false)
        public String getTitle() {
            return this.title;
        }

        public void setTitle(String value) {
            this.title = value;
        }

        @XmlElement(required=false)
        public String getSubtitle() {
            return this.subtitle;
        }

        public void setSubtitle(String value) {
            this.subtitle = value;
        }

        @XmlElement(required=false)
        public String getText() {
            return this.text;
        }

        public void setText(String value) {
            this.text = value;
        }

        @XmlElement(required=false)
        public String getCaption() {
            return this.caption;
        }

        public void setCaption(String value) {
            this.caption = value;
        }
    }
}
