package ch.talterio.jfw.types.value;

/**
 * The typed value of a field (a date, a number, a text) as the field holds it.
 */
public interface ValueObject {
}
