/*
 * Empty class with only a no-argument constructor and no state.
 */
package ch.talterio.jastine.pub.gr.jur.attachments.misc;

public class EmptyAttachmentsHolder
{

   public EmptyAttachmentsHolder()
   {
      super();
   }

}
