/*
 * Declares an empty class with no fields or methods.
 */
package ch.talterio.jastine.pub.gr.nat.attachments.placeholder;

public class AttachmentsPlaceholder
{
}
