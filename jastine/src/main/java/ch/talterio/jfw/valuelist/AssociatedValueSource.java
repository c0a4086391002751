package ch.talterio.jfw.valuelist;

/**
 * skeleton
 */
public class AssociatedValueSource extends ValueSource {
}
