package ch.talterio.jfw.data.resource;

/**
 * skeleton
 */
public interface Resource {
}
