package ch.talterio.jfw.swing;

/** The framework's message boxes under the name some parts call them by. */
public class MessageBox extends ch.talterio.jfw.MessageBox {
}
