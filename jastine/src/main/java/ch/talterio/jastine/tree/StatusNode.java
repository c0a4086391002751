/*
 * Tree node that pairs an item with a navigation item and can be hidden from its parent's child
 * list. Children are kept in a list and a parent field of its own beside the ones
 * DefaultMutableTreeNode maintains, and the child accessors Swing uses count only visible
 * children, which is how views filter the tree. A node's status is its navigation item's status,
 * raised to the most severe status among its children, and is reported only when the status-symbol
 * setting is on. Activating a node opens its navigation item.
 */
package ch.talterio.jastine.tree;

import ch.talterio.jastine.model.FormElement;
import ch.talterio.jastine.treeitem.FirstLeafItem;
import ch.talterio.jastine.treeitem.NavItem;
import ch.talterio.jastine.treeitem.PageItem;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.Settings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

/**
 * A tree node that wraps an item and shows its status.
 * Children that are not visible are skipped by the child accessors
 * of javax.swing.tree.DefaultMutableTreeNode.
 */
@SuppressWarnings("unchecked")
public class StatusNode extends DefaultMutableTreeNode
{
    private final Object item;
    /**
     * Extra constructor arguments, passed on to a PageItem when one is created.
     */
    private Object[] args;
    private StatusNode parentNode;
    /**
     * Null until the first addChildNode and never emptied afterwards; it holds hidden and visible
     * children alike.
     */
    private List<StatusNode> childNodes;
    private NavItem navItem;
    /**
     * Read from the settings once at construction, so a later change to the setting reaches only
     * nodes built afterwards.
     */
    private boolean showStatusSymbols = false;
    private boolean visible = true;

    /**
     * Constructs a new StatusNode for the given item.
     *
     * @param item the item
     */
    public StatusNode(Object item, Object... args)
    {
        this(null, item, args);
    }

    /**
     * Constructs a new StatusNode for the given item.
     *
     * @param item     the item
     * @param navItem  the NavItem that represents this node
     */
    public StatusNode(NavItem navItem, Object item, Object... args)
    {
        this.item = item;
        this.navItem = navItem;
        this.args = args;
        initialize();
    }

    private void initialize()
    {
        showStatusSymbols = Settings.getInstance().getBoolean("navigation.show.status.symbols");

        // Without a given NavItem, a form element gets a PageItem built with the extra arguments
        // and any other item a FirstLeafItem.
        if (navItem == null)
        {
            if (getItem() instanceof FormElement)
            {
                navItem = new PageItem(this, args);
            }
            else
            {
                navItem = new FirstLeafItem(this);
            }
        }
    }

    public Object getItem()
    {
        return item;
    }

    public boolean isVisible()
    {
        return visible;
    }

    public void setVisible(boolean visible)
    {
        this.visible = visible;
    }

    /**
     * A node counted as a leaf, that is one whose NavItem is enabled, reports only its own status
     * even when it has children.
     */
    public NodeStatus getStatus()
    {
        if (!showStatusSymbols)
        {
            return NodeStatus.NO_STATUS;
        }

        //get the status of self
        NodeStatus status = navItem.getStatus();
        //if node has children, return the status of one of them if it is more severe
        //than the status of self

        if (!isLeaf() && childNodes != null)
        {
            // Each child's status is computed the same way, so the result is the most severe
            // status in the whole subtree; the list is never empty here because it is created
            // together with its first entry. Example: self GREEN with children YELLOW and RED
            // gives RED, and an equal level keeps self's status.
            NodeStatus maxStatus = Collections.max(childNodes, new StatusComparator()).getStatus();
            if (maxStatus.isMoreSevereThan(status))
            {
                return maxStatus;
            }
        }
        return status;
    }

    /**
     * Returns the field itself, hidden children included, or null before any child was added.
     */
    public List<StatusNode> getChildNodes()
    {
        return childNodes;
    }

    /**
     * The child goes into both the Swing child vector and childNodes, and its parentNode is set;
     * the overridden accessors read only childNodes and parentNode.
     */
    public void addChildNode(StatusNode childNode)
    {
        super.add(childNode);
        if (childNodes == null)
        {
            childNodes = new ArrayList<StatusNode>();
        }
        childNodes.add(childNode);
        childNode.setParentNode(this);
    }

    /**
     * Only parents set through addChildNode are seen, and getRoot and getPath of the superclass
     * walk this chain.
     */
    @Override
    public StatusNode getParent()
    {
        return parentNode;
    }

    public StatusNode getFirstTopNode()
    {
        // Returns the root's first visible child; an ArrayIndexOutOfBoundsException comes back
        // when the root has no child or no visible one.
        return (StatusNode) getRoot().getChildAt(0);
    }

    private void setParentNode(StatusNode parentNode)
    {
        this.parentNode = parentNode;
    }

    @Override
    public void add(MutableTreeNode newChild)
    {
        // Children added through the Swing API go through addChildNode as well; a child that is
        // not a StatusNode fails the cast.
        addChildNode((StatusNode) newChild);
    }

    @Override
    public boolean isLeaf()
    {
        // A node counts as a leaf exactly when its NavItem is enabled, whether or not it has
        // children.
        if (navItem != null)
        {
            return navItem.isEnabled();
        }
        return super.isLeaf();
    }

    @Override
    public String toString()
    {
        if (navItem != null)
        {
            return navItem.getTitle();
        }

        return super.toString();
    }

    @Override
    public TreeNode getChildAt(int index)
    {
        if (!hasChildren())
        {
            throw new ArrayIndexOutOfBoundsException("node has no children");
        }
        // foundIndex counts visible children seen so far and visibleIndex the position in
        // childNodes. Example: children A visible, B hidden, C visible with index 1 reach
        // foundIndex 1 at C, position 2, so C is returned; an index past the visible children
        // throws.
        int foundIndex = -1;
        int visibleIndex = -1;
        for (StatusNode node : childNodes)
        {
            if (node.isVisible())
            {
                foundIndex++;
            }
            visibleIndex++;
            if (foundIndex == index)
            {
                return childNodes.get(visibleIndex);
            }
        }
        throw new ArrayIndexOutOfBoundsException("index unmatched");
    }

    @Override
    public int getChildCount()
    {
        // Counts visible children only; hidden ones stay in childNodes.
        if (!hasChildren())
        {
            return 0;
        }
        int result = 0;
        for (StatusNode node : childNodes)
        {
            if (node.isVisible())
            {
                result++;
            }
        }
        return result;
    }

    @Override
    public int getIndex(TreeNode aChild)
    {
        if (!hasChildren())
        {
            return -1;
        }
        int result = -1;
        for (StatusNode node : childNodes)
        {
            if (node.isVisible())
            {
                result++;
            }
            if (node.equals(aChild))
            {
                return result;
            }
        }
        return -1;
    }

    /**
     * Counts hidden children too, so it can be true while getChildCount returns 0.
     */
    public boolean hasChildren()
    {
        return childNodes != null && childNodes.size() > 0;
    }

    public void activate()
    {
        if (navItem != null)
        {
            navItem.open();
        }
    }

    /**
     * Orders nodes by the level of their computed status, so Collections.max yields the most
     * severe child.
     */
    private static class StatusComparator<T> implements Comparator<StatusNode>
    {
        @Override
        public int compare(StatusNode o1, StatusNode o2)
        {
            // Levels lie between 0 and 3, so the subtraction cannot overflow.
            return o1.getStatus().getLevel() - o2.getStatus().getLevel();
        }
    }

    /**
     * Enumeration of possible node statuses.
     */
    public static enum NodeStatus
    {
        /**
         * Levels rise with severity from 0 to 3 and NO_STATUS carries no icon; the other icons are
         * loaded when the enum is initialized.
         */
        NO_STATUS(0, null),
        GREEN(1, new ImageIcon(ResourceLoader.getInstance().getResource("check.png"))),
        YELLOW(2, new ImageIcon(ResourceLoader.getInstance().getResource("warning.png"))),
        RED(3, new ImageIcon(ResourceLoader.getInstance().getResource("forbidden.png")));

        private int level;
        private Icon icon;

        NodeStatus(int level, Icon icon)
        {
            this.level = level;
            this.icon = icon;
        }

        public int getLevel()
        {
            return level;
        }

        public Icon getIcon()
        {
            return icon;
        }

        /**
         * Compares two node statuses with respect to their severity.
         *
         * @param compareTo the NodeStatus to compare to
         * @return true if self is more severe than compareTo
         */
        public boolean isMoreSevereThan(NodeStatus compareTo)
        {
            // Strictly greater, so an equal level is not more severe.
            if (this.level > compareTo.getLevel())
            {
                return true;
            }
            return false;
        }

        /**
         * Scans all values for the lowest level, which with the constants above is NO_STATUS; on a
         * tie the earlier constant stays.
         */
        public static NodeStatus leastSevere()
        {
            NodeStatus min = null;
            for (NodeStatus status : values())
            {
                if (min == null || status.getLevel() < min.getLevel())
                {
                    min = status;
                }
            }
            return min;
        }
    }
}
