package ch.talterio.jfw.valuelist;

/**
 * skeleton
 */
public class BaseValueList {
}
