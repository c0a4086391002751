package ch.talterio.jfw.defaults;

/**
 * skeleton
 */
public class JfwDefaultProperties {
}
