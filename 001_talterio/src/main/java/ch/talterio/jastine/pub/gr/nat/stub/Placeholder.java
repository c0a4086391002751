/*
 * An empty class with no members or behaviour.
 */
package ch.talterio.jastine.pub.gr.nat.stub;

public class Placeholder {

}
