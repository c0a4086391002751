package ch.talterio.jfw.ui;

import java.awt.event.WindowAdapter;

/** Window listener adapter of the dialogs (program 002). */
public class DialogWindowAdapter extends WindowAdapter {
}
