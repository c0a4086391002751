package ch.talterio.jastine.model;

/**
 * The model of one sheet (or sheet row) of a sheet view (008 ui/SheetView).
 */
public interface SheetModel {
}
