/*
 * Declares an empty public class that has no fields or methods.
 */
package ch.talterio.jastine.pub.gr.jur.placeholder;

public class Placeholder	{
	
}
