package ch.talterio.jastine.model;

/**
 * The data a sheet view (008 ui/SheetView) shows.
 */
public interface DataModel {
}
