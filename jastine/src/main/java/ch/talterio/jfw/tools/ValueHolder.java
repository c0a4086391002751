package ch.talterio.jfw.tools;

/**
 * skeleton
 */
public class ValueHolder {
}
