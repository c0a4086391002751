package ch.talterio.jfw.gui;

/** Component widths in character units under the name program 002's address panel imports (= {@link SizeUtil}). */
public class Sizing extends SizeUtil {
}
