package ch.talterio.jastine.persistence;

/**
 * The format a document is saved and loaded in (see {@link SaveContext}).
 */
public interface Format {
}
