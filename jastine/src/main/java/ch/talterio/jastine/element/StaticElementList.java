package ch.talterio.jastine.element;

/**
 * The group StaticElements of a tax model: the fields outside the forms (MDT_*), looked up by
 * name.
 */
public interface StaticElementList extends ContainerElement {
}
