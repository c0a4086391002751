package ch.talterio.jfw;

/** The framework's message boxes under the name some parts call them by. */
public class MessageDialogs extends MessageBox {
}
