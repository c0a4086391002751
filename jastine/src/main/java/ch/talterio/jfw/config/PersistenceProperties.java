package ch.talterio.jfw.config;

/**
 * skeleton
 */
public class PersistenceProperties {
}
