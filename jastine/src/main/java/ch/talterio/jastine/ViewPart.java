package ch.talterio.jastine;

/**
 * A part of the program's window that shows data (008 ui/SheetView is one).
 */
public interface ViewPart {
}
