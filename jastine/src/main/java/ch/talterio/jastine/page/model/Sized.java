/*
 * Width and height as nullable integers for page model elements.
 */
package ch.talterio.jastine.page.model;

public interface Sized {
    void setWidth(Integer value);
    void setHeight(Integer value);
    Integer getWidth();
    Integer getHeight();
}
