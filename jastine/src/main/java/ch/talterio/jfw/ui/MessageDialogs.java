package ch.talterio.jfw.ui;

/** The framework's message boxes under the name some parts call them by. */
public class MessageDialogs extends ch.talterio.jfw.MessageBox {
}
