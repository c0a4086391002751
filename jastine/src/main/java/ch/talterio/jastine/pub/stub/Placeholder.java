/*
 * Declares an empty public class with no fields or methods.
 */
package ch.talterio.jastine.pub.stub;

public class Placeholder {
}
