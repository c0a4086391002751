package ch.talterio.jfw.util;

/**
 * skeleton
 */
public class InputValue {
}
