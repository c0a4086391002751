/*
 * Navigation entry for a tree node whose item is a FormInstance. It is enabled only for nodes
 * without children, takes its title from the form, opens the form at page 1, and colors itself
 * from two of the form's flags.
 */
package ch.talterio.jastine.treeitem;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.tree.StatusNode;
import ch.talterio.jastine.tree.StatusNode.NodeStatus;

public class FirstLeafItem implements NavItem {

   private final StatusNode node;

   public FirstLeafItem(StatusNode node) {
      this.node = node;
   }

   @Override
   public boolean isEnabled() {
      return !node.hasChildren();
   }

   @Override
   public String getTitle() {
      return ((FormInstance) node.getItem()).getTitle();
   }

   @Override
   public void open() {
      FormInstance form = (FormInstance) node.getItem();
      // A form without pages is opened through the parent of its first leaf
      if (form.getPageCount() < 1) {
         // A form with no pages is swapped for the form held by the parent of the first leaf under
         // this node, and that form is opened at page 1 instead.
         form = (FormInstance) ((StatusNode) node.getFirstLeaf()).getParent().getItem();
      }
      TaxManager.getInstance().showFormPage(form, 1);
   }

   @Override
   public NodeStatus getStatus() {
      FormInstance form = (FormInstance) node.getItem();
      // Flag 16 is checked first, so a form that has only flag 1 is still RED.
      if (!form.hasFlag(16)) {
         return NodeStatus.RED;
      }
      if (form.hasFlag(1)) {
         return NodeStatus.GREEN;
      }
      return NodeStatus.YELLOW;
   }
}
