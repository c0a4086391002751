/*
 * XML model of a table: a required name and caption, optional sortable, striped and visible flags,
 * a list of column definitions and one optional group of table buttons. Each Column describes a
 * header, a bound field, a width, a style and a decoration, and may carry an Attributes block for
 * its cells. The table's own width and height come from SizedBase and stay nullable, while Column
 * keeps a separate width that reads as 0 when unset.
 */
package ch.talterio.jastine.page.model;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name="table")
public class Table extends SizedBase {
    /**
     * This is a single ComponentGroup, so the buttons are that group's formComponent entries; it
     * is null until set.
     */
    private AbstractElementList.ComponentGroup buttons;
    private List<Column> columns;
    private String caption;
    private String name;
    private Boolean sortable;
    private Boolean striped;
    private Boolean visible;

    /**
     * Columns start empty and visible starts as TRUE; sortable and striped stay null.
     */
    public Table() {
        this.columns = new ArrayList();
        this.visible = Boolean.TRUE;
    }

    @XmlAttribute(required=true)
    public String getName() {
        return this.name;
    }

    public void setName(String value) {
        this.name = value;
    }

    /**
     * required=true marks the attribute as mandatory in schema generation; JAXB does not reject a
     * missing caption when it unmarshals without a schema.
     */
    @XmlAttribute(required=true)
    public String getCaption() {
        return this.caption;
    }

    public void setCaption(String value) {
        this.caption = value;
    }

    @XmlAttribute(required=false)
    public Boolean getSortable() {
        return this.sortable;
    }

    public void setSortable(Boolean value) {
        this.sortable = value;
    }

    @XmlAttribute(required=false)
    public Boolean getStriped() {
        return this.striped;
    }

    public void setStriped(Boolean value) {
        this.striped = value;
    }

    @XmlAttribute(required=false)
    public Boolean getVisible() {
        return this.visible;
    }

    public void setVisible(Boolean value) {
        this.visible = value;
    }

    /**
     * Each Column is read and written as a column element; required affects only schema
     * generation.
     */
    @XmlElement(name="column", required=true)
    public List<Column> getColumns() {
        return this.columns;
    }

    public void setColumns(List<Column> value) {
        this.columns = value;
    }

    @XmlElement(name="tableButtons", required=false)
    public AbstractElementList.ComponentGroup getButtons() {
        return this.buttons;
    }

    public void setButtons(AbstractElementList.ComponentGroup value) {
        this.buttons = value;
    }

    /**
     * One column definition; its width is its own field, separate from the table's Sized width.
     */
    public static class Column {
        private AbstractElementList.Attributes cell;
        private PageDescription.Text decoration;
        private String field;
        private String header;
        private Boolean sortable;
        private Integer width;
        private String cssClass;

        /**
         * Decoration starts as an empty Text; cell and every other field stay null.
         */
        public Column() {
            this.decoration = new PageDescription.Text();
        }

        @XmlAttribute(required=false)
        public String getHeader() {
            return this.header;
        }

        public void setHeader(String value) {
            this.header = value;
        }

        @XmlAttribute(required=false)
        public Integer getWidth() {
            // An unset width reads as 0, the same rule as Attributes.getWidth.
            return (this.width == null) ? 0 : this.width;
        }

        public void setWidth(Integer value) {
            this.width = value;
        }

        @XmlAttribute(required=false)
        public String getField() {
            return this.field;
        }

        public void setField(String value) {
            this.field = value;
        }

        @XmlAttribute(required=false)
        public Boolean getSortable() {
            return this.sortable;
        }

        public void setSortable(Boolean value) {
            this.sortable = value;
        }

        @XmlAttribute(required=false)
        public String getCssClass() {
            return this.cssClass;
        }

        public void setCssClass(String value) {
            this.cssClass = value;
        }

        @XmlElement(required=false)
        public PageDescription.Text getDecoration() {
            return this.decoration;
        }

        public void setDecoration(PageDescription.Text value) {
            this.decoration = value;
        }

        /**
         * The cell attributes are bound as a nested element with the Attributes properties; null
         * means none were given.
         */
        @XmlElement(required=false)
        public AbstractElementList.Attributes getCell() {
            return this.cell;
        }

        public void setCell(AbstractElementList.Attributes value) {
            this.cell = value;
        }
    }
}
