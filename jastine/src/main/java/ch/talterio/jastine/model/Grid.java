package ch.talterio.jastine.model;

/**
 * A row grid of a sheet view (008 ui/SheetView), the unit rowsFor/setRow take.
 */
public interface Grid {
}
