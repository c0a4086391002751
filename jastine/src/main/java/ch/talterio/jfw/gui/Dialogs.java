package ch.talterio.jfw.gui;

/** The framework's message boxes under the name some parts call them by. */
public class Dialogs extends ch.talterio.jfw.MessageBox {
}
