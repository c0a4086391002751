package ch.talterio.jfw;

/**
 * skeleton
 */
public class MessageFormatter {
}
