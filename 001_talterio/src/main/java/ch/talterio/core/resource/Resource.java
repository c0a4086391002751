package ch.talterio.core.resource;

/**
 * A view of gr.nat's return data kept in the tax model's static elements (e.g. the transmission
 * data of an upload); a marker, its members are those of the implementing view.
 */
public interface Resource {
}
