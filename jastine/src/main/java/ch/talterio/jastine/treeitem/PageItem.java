/*
 * Navigation entry for a page node whose item is an Attachment and whose parent node holds the
 * FormInstance. The title is the attachment's name, or a localized page label when the name is
 * blank. Opening shows the parent form at pageNumber, and the status comes from the parent form's
 * flags. The page number defaults to 1 unless the first constructor argument is numeric.
 */
package ch.talterio.jastine.treeitem;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.Attachment;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.tree.StatusNode;
import ch.talterio.jastine.tree.StatusNode.NodeStatus;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.util.StringUtils;

public class PageItem implements NavItem {

   private final StatusNode node;
   private final Object[] args;
   private int pageNumber = 1;

   public PageItem(StatusNode node, Object... args) {
      this.node = node;
      this.args = args;

      // The first argument, if numeric, is the page number
      if (this.args != null && this.args.length > 0) {
         try {
            // The first argument's toString is parsed, so the String "3" or the Integer 3 both
            // give page 3. A non-numeric value such as "A" keeps the default of 1.
            this.pageNumber = Integer.parseInt(this.args[0].toString());
         } catch (NumberFormatException e) {
         }
      }
   }

   @Override
   public boolean isEnabled() {
      return true;
   }

   @Override
   public String getTitle() {
      String name = ((Attachment) node.getItem()).getName();
      if (StringUtils.isNotBlank(name))
         return name;
      // A blank name falls back to the localized "_Seite" string, a space and the number; for page
      // 2 that is the string followed by " 2".
      return Localization.getInstance().getString("_Seite") + " " + pageNumber;
   }

   @Override
   public void open() {
      FormInstance form = (FormInstance) node.getParent().getItem();
      TaxManager.getInstance().showFormPage(form, pageNumber);
   }

   @Override
   public NodeStatus getStatus() {
      // The form instance is held by the parent node, as in open; the node item itself is an
      // Attachment, as in getTitle.
      FormInstance form = (FormInstance) node.getParent().getItem();
      // Same rule as in FirstLeafItem: without flag 16 the page is RED, with flags 16 and 1 it is
      // GREEN, and otherwise it is YELLOW.
      if (!form.hasFlag(16)) {
         return NodeStatus.RED;
      }
      if (form.hasFlag(1)) {
         return NodeStatus.GREEN;
      }
      return NodeStatus.YELLOW;
   }
}
