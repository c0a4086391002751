package ch.talterio.jfw.properties;

/**
 * skeleton
 */
public abstract class AbstractDefaultProperties {
}
