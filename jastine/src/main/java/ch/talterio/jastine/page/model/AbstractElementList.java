/*
 * Shared model for XML-bound lists of component groups: a list holds groups, each group holds
 * Attributes describing one form component, and each subclass binds the list under its own element
 * name by overriding getElements with an XmlElement annotation. Attributes carries the JAXB-bound
 * settings of one component plus a lazily created key/value map that is not annotated. The list's
 * own width and height come from SizedBase.
 */
package ch.talterio.jastine.page.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

public abstract class AbstractElementList extends SizedBase {
    /**
     * Starts as an empty list; the subclass getters return this same reference, so callers can add
     * groups to it directly.
     */
    protected List<ComponentGroup> elements;

    /**
     * Abstract so that each subclass can put its own element name on the list, e.g. pageButton or
     * pageElement.
     */
    abstract public List<ComponentGroup> getElements();

    public void setElements(List<ComponentGroup> value) {
        // Stores the given reference rather than copying into the list; null is stored as is.
        this.elements = value;
    }

    public AbstractElementList() {
        this.elements = new ArrayList();
    }

    public static class NamedAttributes extends Attributes {
        private String name;

        public String getName() {
            return this.name;
        }

        public void setName(String value) {
            this.name = value;
        }
    }

    public static class Attributes {
        private String cssClass;
        private PageDescription.Text decoration;
        private Boolean enabled;
        private Integer height;
        private String hint;
        private String id;
        private String label;
        private Boolean required;
        private String target;
        private String tooltip;
	private String version;
	/**
	 * Created on the first putProperty call; it is transient, so Java serialization skips it, and
	 * the copy constructor does not carry it over either.
	 */
	private transient Properties properties;

        /**
         * Copies every bound field, and decoration gets its own Text, so editing the copy's texts
         * leaves the source untouched; the properties map is not copied. The source's decoration
         * must be non-null, because Text's copy constructor reads its fields.
         */
        public Attributes(Attributes copy) {
            this.decoration = new PageDescription.Text(copy.decoration);
            this.id = copy.id;
            this.enabled = copy.enabled;
            this.cssClass = copy.cssClass;
            this.target = copy.target;
            this.width = copy.width;
            this.height = copy.height;
            this.label = copy.label;
	    this.version = copy.version;
            this.hint = copy.hint;
            this.tooltip = copy.tooltip;
            this.required = copy.required;
        }
        private Integer width;

        /**
         * Defaults are version "1.0" and an empty decoration; every other field stays null.
         */
        public Attributes() {
            this.version = "1.0";
            this.decoration = new PageDescription.Text();
        }

        @XmlAttribute(required=true)
        public String getId() {
            return this.id;
        }

        public void setId(String value) {
            this.id = value;
        }

        @XmlAttribute(required=false)
        public Boolean getEnabled() {
            return this.enabled;
        }

        public void setEnabled(Boolean value) {
            this.enabled = value;
        }

        @XmlAttribute(required=false)
        public String getCssClass() {
            return this.cssClass;
        }

        public void setCssClass(String value) {
            this.cssClass = value;
        }

        @XmlAttribute(required=false)
        public String getTarget() {
            return this.target;
        }

        public void setTarget(String value) {
            this.target = value;
        }

        @XmlAttribute(required=false)
        public Integer getWidth() {
            // An unset width reads as 0, so callers cannot tell an unset width from an explicit 0.
            return (this.width == null) ? 0 : this.width;
        }

        public void setWidth(Integer value) {
            this.width = value;
        }

        @XmlAttribute(required=false)
        public Integer getHeight() {
            // Uses the same zero default as getWidth.
            return (this.height == null) ? 0 : this.height;
        }

        public void setHeight(Integer value) {
            this.height = value;
        }

        @XmlAttribute(required=false)
        public String getVersion() {
            return this.version;
        }

        public void setVersion(String value) {
            this.version = value;
        }

        @XmlAttribute(required=false)
        public String getHint() {
            return this.hint;
        }

        public void setHint(String value) {
            this.hint = value;
        }

        @XmlAttribute(required=false)
        public String getTooltip() {
            return this.tooltip;
        }

        public void setTooltip(String value) {
            this.tooltip = value;
        }

        @XmlElement(required=false)
        public PageDescription.Text getDecoration() {
            return this.decoration;
        }

        public void setDecoration(PageDescription.Text value) {
            this.decoration = value;
        }

        @XmlElement(required=false)
        public String getLabel() {
            return this.label;
        }

        public void setLabel(String value) {
            this.label = value;
        }

        @XmlAttribute(required=false)
        public Boolean getRequired() {
            return this.required;
        }

        public void setRequired(Boolean value) {
            this.required = value;
        }

		
	/**
	 * Creates the map lazily; Properties is a Hashtable, so a null key or null value throws
	 * NullPointerException.
	 */
	public void putProperty(String key, String value) {
		if (properties == null)
			properties = new Properties();

		properties.put(key, value);
	}

	/**
	 * Returns null when nothing was ever stored or when the key is absent.
	 */
	public String getProperty(String key) {
		if (properties == null)
			return null;

		return properties.getProperty(key);
	}

        // Equal only to the same instance.
        @Override
        public boolean equals(Object o) {
            // Only identity counts here, and hashCode is inherited as well, so two Attributes with
            // equal fields still differ for indexOf, remove or a set.
            if (this == o) return true;

            return false;
        }
    }

    /**
     * A group of components with its own visibility flag; visible starts as FALSE, unlike Table,
     * which starts TRUE.
     */
    public static class ComponentGroup {
        private List<AbstractElementList.Attributes> components;
        private Boolean visible;

        public ComponentGroup() {
            this.visible = Boolean.FALSE;
            this.components = new ArrayList();
        }

        @XmlAttribute(required=false)
        public Boolean getVisible() {
            return this.visible;
        }

        public void setVisible(Boolean value) {
            this.visible = value;
        }

        /**
         * Each component is read and written as a formComponent element.
         */
        @XmlElement(name="formComponent", required=false)
        public List<Attributes> getComponents() {
            return this.components;
        }

        public void setComponents(List<Attributes> value) {
            this.components = value;
        }
    }
}
