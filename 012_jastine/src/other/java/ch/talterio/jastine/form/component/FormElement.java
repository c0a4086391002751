/*
 * Contract for a form field that holds a value component, a data format, visual style, print
 * settings and a data binding. Implementations are bound to a DataTable through bindData, can be
 * refreshed, recalculated and cleared, and draw themselves onto a print page through
 * printComponent at a given scale.
 */
package ch.talterio.jastine.form.component;

import ch.talterio.jastine.model.DataElement;
import ch.talterio.jastine.model.DataTable;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;

public interface FormElement extends Bounded {
    /**
     * Single-bit flags, each a distinct power of two, so they can be combined with bitwise OR and
     * tested one at a time; FLAG_NONE is the empty set.
     */
    int FLAG_NONE = 0;
    int FLAG_1 = 1;
    int FLAG_2 = 2;
    int FLAG_4 = 4;
    int FLAG_8 = 8;
    int FLAG_16 = 16;
    int FLAG_32 = 32;
    int FLAG_64 = 64;
    int FLAG_128 = 128;
    int FLAG_256 = 256;
    int FLAG_512 = 512;
    int FLAG_1024 = 1024;
    int FLAG_2048 = 2048;
    int FLAG_4096 = 4096;

    void setValueComponent(ValueHolder valueComponent);

    ValueHolder getValueComponent();

    void setFormat(DataElement format);

    DataElement getFormat2();

    void setColor(Color color);

    Color getColor();

    void setBorderWidth(int borderWidth);

    int getBorderWidth();

    void setAlignment(int alignment);

    int getAlignment();

    void setFontName(String fontName);

    String getFontName();

    void setTitle(String title);

    String getTitle();

    void resetState();

    void refresh();

    void recalculate();

    void repaintAll();

    void setSpacing(int spacing);

    DataTable getDataSource();

    void clearData();

    /**
     * Format carries the page geometry and scale sets the size at which the element is drawn on
     * it.
     */
    void printComponent(Graphics2D graphics, PageFormat format, float scale);

    void setPrintPage(int printPage);

    int getPrintPage();

    void setFontSize(int fontSize);

    void setFontStyle(int fontStyle);

    void setScale(double scale);

    double getScale();

    void setRatio(double ratio);

    double getRatio();

    void setEditable2(boolean editable);

    boolean isEditable();

    String getPattern();

    void setPattern(String pattern);

    void setRequired(boolean required);

    void setSelectable(boolean selectable);

    boolean isSelectable();

    void bindData(DataTable table, int index);

    void setBold(boolean bold);

    boolean isOccurrenceMode();

    void setItalic(boolean italic);

    boolean isItalic();

    void setCaption(String caption);

    String getCaption();

    void setSuffix(String suffix);

    String getSuffix();
}
