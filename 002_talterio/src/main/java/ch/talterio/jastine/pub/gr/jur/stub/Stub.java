/*
 * Declares an empty class with no fields or methods.
 */
package ch.talterio.jastine.pub.gr.jur.stub;

public class Stub {
}
