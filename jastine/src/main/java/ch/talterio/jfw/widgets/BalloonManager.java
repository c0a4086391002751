package ch.talterio.jfw.widgets;

/** The framework's message balloon (ch.talterio.jfw.gui.BalloonManager) under the name 006 form/item imports. */
public class BalloonManager extends ch.talterio.jfw.gui.BalloonManager {
}
