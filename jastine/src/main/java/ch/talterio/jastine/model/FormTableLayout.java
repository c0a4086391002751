package ch.talterio.jastine.model;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.item.FormItem;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Vector;

import javax.swing.AbstractListModel;
import javax.swing.ListModel;

/**
 * Base table class for layout metadata
 */
public class FormTableLayout implements ColumnFormat {
    /** Form used for the first block of rows */
    private Form topElement;
    private int padTop;
    private int padLeft;
    /** Form used for the following blocks of rows */
    private Form bottomElement;
    private int gapHorizontal;
    private int gapVertical;
    /** Builder name -> Vector of builder, parent instance and created instance */
    private LinkedHashMap entries = null;
    /** Name of the layout */
    private String name;
    private FormItem headerStyle = null;
    private FormItem bodyStyle = null;
    private FormItem footerStyle = null;
    private FormItem totalStyle = null;
    private ArrayList primaryLabels, secondaryLabels, footerLabels;

    private String pattern = null;
    private String format = null;

    private int[] columnWidths;
    private int[] columnHeights;
    private int[] spans = {};

    private String[] valueNames = null;
    private HashMap properties;

    private String[] cellTexts;

    private String[] headers;
    private String[] tooltips;

    private CellRenderer renderer;

    private int offsetX, offsetY;
    private String title = "";
    private String unit = null;
    private String suffix = null;
    private int precision = 0;

    /**
     * These mode constants are not referenced in this class.
     */
    private static final int MODE_NONE = 0, MODE_ONE = 1, MODE_TWO = 2, MODE_THREE = 3;
    
    /**
     * Constructor
     * @param name_
     * @param columnWidths_
     * @param columnHeights_
     * @param headers_
     */
    public FormTableLayout(final String name_, final int[] columnWidths_, final int[] columnHeights_,
            final String[] headers_) {
        properties = new HashMap();
        this.name = name_;
        this.columnWidths = columnWidths_;
        this.columnHeights = columnHeights_;
        this.headers = headers_;
        entries = new LinkedHashMap();
        primaryLabels = new ArrayList();
        secondaryLabels = new ArrayList();
        footerLabels = new ArrayList();

        // One cell-text slot per header; headers_ must not be null.
        cellTexts = new String[this.headers.length];
        // Every table starts with this fixed default suffix.
        setSuffix("ch.talterio.jastine.K._");
    }

    /**
     * Constructor
     * @param name_
     * @param title_
     * @param valueNames_
     * @param columnWidths_
     * @param columnHeights_
     * @param headers_
     */
    public FormTableLayout(final String name_, final String title_, final String[] valueNames_,
            final int[] columnWidths_, final int[] columnHeights_,
            final String[] headers_) {
        this(name_, columnWidths_, columnHeights_, headers_);
        this.setTitle(title_);
        this.valueNames = valueNames_;
    }

    /**
     * Konstruktor.
     * @param name_
     *            Layout-Name
     * @param title_
     *            Layout-Titel
     * @param valueNames_
     *            Bezeichnung der Zellen
     * @param columnWidths_
     *            Breite der Zellen
     * @param columnHeights_
     *            Hoehe der Zellen
     * @param headers_
     *            Zelltexte
     * @param tooltips_
     *            tooltips
     */
    public FormTableLayout(final String name_, final String title_, final String[] valueNames_,
            final int[] columnWidths_, final int[] columnHeights_, final String[] headers_,
            final String[] tooltips_) {
        this(name_, title_, valueNames_, columnWidths_, columnHeights_, headers_);
        this.tooltips = tooltips_;
    }

    /** @see ColumnFormat#getName() * */
    @Override
    public String getName() {
        return name;
    }

    /**
     * @param pB_
     *            builder name
     * @return true/false
     */
    @Override
    public boolean hasEntry(final String pB_) {
        return entries.containsKey(pB_);
    }

    /**
     * @param pB_
     *            builder
     * @param pI_
     *            item (Instance)
     */
    @Override
    public void addEntry(final ComponentBuilder pB_, final FormInstance pI_) {
        // Only the first registration per builder name is kept. Later calls with another instance
        // are ignored.
        if (entries.get(pB_.getName()) == null) {
            Vector v = new Vector();
            v.add(pB_);
            v.add(pI_);
            entries.put(pB_.getName(), v);
        }
    }

    /**
     * Creates the form instances for the rows of each registered entry.
     */
    @Override
    public void createItems() {
        Iterator i = entries.values().iterator();
        while (i.hasNext()) {
            Vector v = (Vector) i.next();
            ComponentBuilder b = (ComponentBuilder) v.get(0);
            FormInstance parentInstance = (FormInstance) v.get(1);
            int rowIndex = 0;
            FormInstance previousNode = null;
            // Without a top form nothing is created. Rows continue while getRowIndex still returns
            // a valid row.
            if (topElement != null)
                while (getRowIndex(b, rowIndex) != -1) {
                    if (rowIndex == 0) {
                        previousNode = topElement.createInstance(parentInstance);
                        TaxManager.getInstance().getTaxModelData().createInstance(previousNode);
                        v.add(previousNode);
                    } else {
                        // After row 0 a bottom-form instance is created only when the previous one
                        // is not already from the bottom form, so all later rows share one
                        // instance.
                        if (previousNode == null ||
                                previousNode.getForm() != bottomElement) {
                            previousNode = bottomElement.createInstance(parentInstance);
                            TaxManager.getInstance().getTaxModelData().createInstance(previousNode);
                            v.add(previousNode);
                        }
                    }
                    if (previousNode != null) {
                        // The shared instance's page count grows with each row. Example: 3 rows
                        // give the top instance 1 page and the bottom instance 3.
                        previousNode.setCachedPageCount(rowIndex + 1);
                        previousNode.addFlags(4);
                        previousNode.addFlags(1);
                    }
                    rowIndex++;
                }
        }
    }

    /** @see ColumnFormat#removeItems() * */
    @Override
    public void removeItems() {
        Iterator i = entries.values().iterator();
        while (i.hasNext()) {
            Vector v = (Vector) i.next();
            // Removes every created instance, from index 2 onwards, leaving builder and parent.
            while (v.size() > 2) {
                FormInstance n = (FormInstance) v.get(2);
                TaxManager.getInstance().getTaxModelData().removeInstance(n);
                v.remove(2);
            }
        }
    }

    /**
     * Returns the builder whose created instance is the given instance.
     *  
     * @param n_ FormInstance
     * @return ComponentBuilder or null
     */
    @Override
    public ComponentBuilder findEntryByChild(final FormInstance n_) {
        Iterator i = entries.values().iterator();
        while (i.hasNext()) {
            Vector v = (Vector) i.next();

            // Checks every created instance, from index 2 onwards.
            for (int j = 2; j < v.size(); j++)
                if ((FormInstance) v.get(j) == n_)
                    return (ComponentBuilder) v.get(0);
        }
        return null;

    }

    /**
     * Returns the builder whose parent instance is the given instance.
     * @param n_ FormInstance
     * @return ComponentBuilder or null
     */
    @Override
    public ComponentBuilder findEntryByTarget(final FormInstance n_) {
        Iterator i = entries.values().iterator();
        while (i.hasNext()) {
            Vector v = (Vector) i.next();
            if ((FormInstance) v.get(1) == n_)
                return (ComponentBuilder) v.get(0);
        }
        return null;
    }

    @Override
    public int getRowIndex(final ComponentBuilder pCb_, final int pPageIndex_) {
        // Tables with no data rows return -1 at once.
        if (pCb_.getRowCount() <= pCb_.getFirstDataRow())
            return -1;
        int index = pCb_.getFirstDataRow();
        // With a header style and enabled, counting starts one row earlier. Example: first data
        // row 2, padTop 3, gap 4 with a footer style: page 0 gives 1, page 1 gives 4, page 2 gives
        // 7.
        if ((getHeaderStyle() != null) && (enabled))
            index--;
        for (int i = 0; i < pPageIndex_; i++)
            if (i == 0)
                index += getPadTop();
            else {
                index += getGapHorizontal();
                if (getFooterStyle() != null)
                    index--;
            }
        // -1 marks a page beyond the builder's rows and ends createItems' loop.
        if (index >= pCb_.getRowCount())
            return -1;
        return index;
    }

    @Override
    public FormItem getHeaderStyle() {
        return headerStyle;
    }

    @Override
    public FormItem getBodyStyle() {
        return bodyStyle;
    }

    @Override
    public FormItem getFooterStyle() {
        return footerStyle;
    }

    @Override
    public FormItem getTotalStyle() {
        return totalStyle;
    }

    public void setHeaderStyle(final FormItem pItem_) {
        headerStyle = pItem_;
    }

    public void setBodyStyle(final FormItem pItem_) {
        bodyStyle = pItem_;
    }

    public void setFooterStyle(final FormItem pItem_) {
        footerStyle = pItem_;
    }

    public void setTotalStyle(final FormItem pItem_) {
        totalStyle = pItem_;
    }

    /**
     * Adds a label, moved down by its height minus one.
     * @param pBounds_
     *            Layout bounds
     * @param pText_
     *            Label text
     * @param pAlignmentX_
     *            Horizontal alignment
     * @see #addSecondaryLabel(Rectangle , String , int )
     * @see #addFooterLabel(Rectangle , String , int )
     */
    public void addPrimaryLabel(final Rectangle pBounds_, final String pText_,
            final int pAlignmentX_) {
        // Mutates the caller's Rectangle: y moves by height-1, so a label at y=10 with height 5 is
        // stored at y=14.
        pBounds_.y += pBounds_.height - 1;
        primaryLabels.add(new TableLabel(pBounds_, pText_, pAlignmentX_));
    }

    /**
     * Adds a second label.
     * @param pBounds_
     *            Layout bounds
     * @param pText_
     *            Label text
     * @param pAlignmentX_
     *            Horizontal alignment
     * @see #addPrimaryLabel(Rectangle , String , int )
     * @see #addFooterLabel(Rectangle , String , int )
     */
    public void addSecondaryLabel(final Rectangle pBounds_, final String pText_,
            final int pAlignmentX_) {
        secondaryLabels.add(new TableLabel(pBounds_, pText_, pAlignmentX_));
    }

    /**
     * Adds a footer label.
     * @param pBounds_
     *            Layout bounds
     * @param pText_
     *            Label text
     * @param pAlignmentX_
     *            Horizontal alignment
     * @see #addPrimaryLabel(Rectangle , String , int )
     * @see #addSecondaryLabel(Rectangle , String , int )
     */
    public void addFooterLabel(final Rectangle pBounds_, final String pText_,
            final int pAlignmentX_) {
        footerLabels.add(new TableLabel(pBounds_, pText_, pAlignmentX_));
    }

    /**
     * Returns the enumeration of registered primary labels.
     * @return TableLabel
     */
    @Override
    public Iterator primaryLabelIterator() {
        return primaryLabels.iterator();
    }

    /**
     * Returns the enumeration of registered secondary labels.
     * @return TableLabel
     */
    @Override
    public Iterator secondaryLabelIterator() {
        return secondaryLabels.iterator();
    }

    /**
     * Returns the enumeration of registered footer labels.
     * @return TableLabel
     */
    @Override
    public Iterator footerLabelIterator() {
        return footerLabels.iterator();
    }

    @Override
    public int getPadTop() {
        return padTop;
    }

    @Override
    public int getGapHorizontal() {
        return gapHorizontal;
    }

    @Override
    public int getPadLeft() {
        return padLeft;
    }

    @Override
    public int getGapVertical() {
        return gapVertical;
    }

    /**
     * Die Hauptform setzen.
     * @param form_
     *            Form
     * @param position_
     *            not used
     */
    public void setTopElement(final Form form_, final int position_) {
        topElement = form_;
        // The same flag value 8 is set on both the top and the bottom form.
        topElement.setFlag(8);
    }

    /**
     * Die Bodyform setzen.
     * @param form_
     *            Form
     * @param position_
     *            not used
     */
    public void setBottomElement(final Form form_, final int position_) {
        bottomElement = form_;
        bottomElement.setFlag(8);
    }

    /**
     * @param top_
     * @param left_
     */
    public void setPadding(final int top_, final int left_) {
        padTop = top_;
        padLeft = left_;
    }

    /**
     * @param horizontal_
     * @param vertical_
     */
    public void setGap(final int horizontal_, final int vertical_) {
        gapHorizontal = horizontal_;
        gapVertical = vertical_;
    }

    /**
     * Declared after getRowIndex but initialised to true on construction, so the header adjustment
     * applies by default.
     */
    private boolean enabled = true;

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * @param enabled_
     */
    public void setEnabled(final boolean enabled_) {
        enabled = enabled_;
    }

    /**
     * @param column_
     * @return width of the column, 20 if not defined
     */
    @Override
    public int getColumnWidth(final int column_) {
        // Indices past the array fall back to 20; negative indices throw.
        if (column_ >= columnWidths.length)
            return 20;
        return columnWidths[column_];
    }

    /**
     * @param column_
     * @return height of the column, 20 if not defined
     */
    @Override
    public int getColumnHeight(final int column_) {
        if (column_ >= columnHeights.length)
            return 20;
        return columnHeights[column_];
    }

    /**
     * @param column_
     * @return header of the column, empty if not defined
     */
    @Override
    public String getHeader(final int column_) {
        if (column_ >= headers.length)
            return "";
        return headers[column_];
    }

    /**
     * @param column_
     * @return tooltip of the column or null
     */
    @Override
    public String getTooltip(final int column_) {
        if (tooltips != null && column_ < tooltips.length)
            return tooltips[column_];
        return null;
    }

    /**
     * Sets the pattern.
     * @param pPattern_
     */
    @Override
    public void setPattern(final String pPattern_) {
        pattern = pPattern_;
    }

    /**
     * Returns the pattern.
     * @return String
     */
    @Override
    public String getPattern() {
        return pattern;
    }

    @Override
    public HashMap getProperties() {
        return properties;
    }

    /**
     * @param properties_
     */
    public void setProperties(final HashMap properties_) {
        properties = properties_;
    }

    /**
     * @param spans_
     */
    @Override
    public void setSpans(final int[] spans_) {
        spans = spans_;
    }

    @Override
    public int[] getSpans() {
        return spans;
    }

    @Override
    public String[] getValueNames() {
        return valueNames;
    }

    /**
     * @param pS_
     */
    @Override
    public void setFormat(String pS_) {
        this.format = pS_;
    }

    /** Formatstring */
    @Override
    public String getFormat() {
        return format;
    }

    /**
     * @param title_
     */
    @Override
    public void setTitle(final String title_) {
        this.title = title_;
    }

    /** Suffix */
    @Override
    public String getSuffix() {
        return suffix;
    }

    /**
     * @param suffix_
     */
    public void setSuffix(final String suffix_) {
        this.suffix = suffix_;
    }

    @Override
    public int getPrecision() {
        return precision;
    }

    /**
     * @param precision_
     */
    public void setPrecision(final int precision_) {
        precision = precision_;
    }

    /**
     * @param unit_
     */
    public void setUnit(final String unit_) {
        this.unit = unit_;
    }

    @Override
    public String getUnit() {
        return unit;
    }

    @Override
    public String getTitle() {
        return title;
    }

    // Returns header for specified value name
    /**
     * @param valueName_
     * @return header or null
     */
    @Override
    public String indexOfValue(final String valueName_) {
        String[] valueNames_ = getValueNames();
        // Throws when valueNames was never set, as with the first constructor.
        for (int i = 0; i < valueNames_.length; i++)
            if (valueNames_[i].equals(valueName_))
                return getHeader(i);
        return null;
    }

    /**
     * @param column_
     * @param text_
     */
    public void setCellText(final int column_, final String text_) {
        // Must be less than the number of headers given at construction.
        cellTexts[column_] = text_;
    }

    /**
     * @param column_
     * @return cell text
     */
    @Override
    public String getCellText(final int column_) {
        return cellTexts[column_];
    }

    /**
     * @param x_
     * @param y_
     */
    public void setOffset(final int x_, final int y_) {
        offsetX = x_;
        offsetY = y_;
    }

    @Override
    public int getOffsetX() {
        return offsetX;
    }

    @Override
    public int getOffsetY() {
        return offsetY;
    }

    /**
     * @return AbstractListModel
     */
    @Override
    public ListModel getHeaderModel() {
        return new AbstractListModel() {
            @Override
            public int getSize() {
                return headers.length;
            }

            @Override
            public Object getElementAt(int pIndex_) {
                return headers[pIndex_];
            }
        };
    }

    /**
     * @return ComponentBuilder
     */
    @Override
    public ComponentBuilder getTemplate() {
        // Needs setRenderer first; a null renderer throws here.
        return (ComponentBuilder) TaxManager.getInstance().getTaxModel().findElement(renderer.getTemplateKey());
    }

    /**
     * Sets the cell renderer.
     * @param pRenderer_
     *            CellRenderer
     */
    public void setRenderer(final CellRenderer pRenderer_) {
        renderer = pRenderer_;
    }

    private boolean multiline = false;

    /**
     * @param multiline_
     */
    public void setMultiline(final boolean multiline_) {
        multiline = multiline_;
    }

    /**
     * @return boolean
     */
    @Override
    public boolean isMultiline() {
        return multiline;
    }
}
