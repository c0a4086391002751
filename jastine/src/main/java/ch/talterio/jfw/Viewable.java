package ch.talterio.jfw;

/**
 * Something that can be shown in a view (008 ui/SheetView).
 */
public interface Viewable {
}
