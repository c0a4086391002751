package ch.talterio.jastine.viewer.tree;

import ch.talterio.jastine.model.StatusSource;
import ch.talterio.jastine.viewer.tree.status.GenericStatusProvider;
import ch.talterio.jastine.viewer.tree.status.ItemStatusProvider;
import ch.talterio.jastine.viewer.tree.status.StatusProvider;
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
 * This node model overwrites the DefaultMutableTreeNode to support hidden
 * children and an overall StatusLevel of all of its subnodes (sub Tree).
 * <p>
 * The status of each node is evaluated with a StatusProvider which is 
 * based on the item the node should show.
 * </p>
 * <ul>
 * <li>instances of StatusSource are evaluated with an ItemStatusProvider
 * <li>all other items are evaluated with a GenericStatusProvider
 * </ul>
 */
public class StatusTreeNode extends DefaultMutableTreeNode {

  // extra arguments passed to the status provider
  private Object[] extras;
  /**
   * This list mirrors the superclass children and, unlike them, also holds hidden nodes; it stays
   * null until the first child is added.
   */
  private List<StatusTreeNode> children;
  // the parent of this node
  private StatusTreeNode parent;
  // user object holder
  private final Object userObject;
  /** defines, whether this node should be displayed */
  private boolean visible = true;
  // status
  private boolean showStatus = false;
  private StatusProvider statusProvider;
  
  /**
   * create a new instance of a tree node, which overwrites the DefaultTreeModell
   * @param substance
   */
  public StatusTreeNode(Object substance, Object... extras) {
    this(null, substance, extras);
  }

  public StatusTreeNode(StatusProvider statusProvider, Object substance, Object... extras) {
    super();
    this.userObject = substance;
    this.statusProvider = statusProvider;
    this.extras = extras;
    this.init();
   }

  /**
   * initializes the local settings and parameters
   */
  private void init() {
    // When this setting is off, every node reports NO_STATUS, and the subtree is not evaluated.
    showStatus = Settings.getInstance().getBoolean("navigation.show.status.symbols");
    if (statusProvider == null) {
      // The provider depends on the item, so the user object must already be assigned before init
      // runs.
      if (getItem() instanceof StatusSource) {
        statusProvider = new ItemStatusProvider(this, extras);
      } else {
        statusProvider = new GenericStatusProvider(this);
      }
    }
  }

  /**
   * return the userObject which is associated with this node.
   * @return substance
   */
  public Object getItem() {
    return userObject;
  }

  /**
   * Indicates, wether this node will be visible or not.
   * The node will not be removed but hidden, so this will ensure the same behaviour
   * like a removed node.
   * @return
   */
  public boolean isVisible() {
    return visible;
  }

  /**
   * Sets the visibility of this node, where a hidden node is like a virtual removed
   * node.
   * @param visible
   */
  public void setVisible(boolean visible) {
    this.visible = visible;
  }

  /**
   * get the status of the node, but if there exists subnodes, the method
   * will run through all the children of this branch, takes their statuses
   * and returns the worst level of those.
   * @return StatusLevel
   */
  public StatusLevel getStatus() {
    if (!showStatus) {
      return StatusLevel.NO_STATUS;
    }
    StatusLevel thisLevel = statusProvider.getStatus();
    // This recurses through the whole subtree. Collections.max also calls getStatus on every child
    // during comparison, so deep trees evaluate nodes many times. Hidden children count as well.
    if (!isLeaf() && children != null) {
      // select worst node
      StatusTreeNode worstChild = Collections.max(children, new StatusComparator<StatusTreeNode>());
      StatusLevel subTreeLevel = worstChild.getStatus();
      // Only a strictly worse child overrides this node's own level; a tie keeps this node's
      // level.
      if (subTreeLevel.isWorseThan(thisLevel)) {
        return subTreeLevel;
      }
    }
    return thisLevel;
  }

  /**
   * returns the children of this node; null if none were added
   * @return children
   */
  public List<StatusTreeNode> getChildren() {
    return children;
  }
  
  /**
   * adds a child to this current node. This can be used to build up the subtree of all
   * nodes from this parent node.
   * @param child
   */
  public void addChild(StatusTreeNode child) {
    // The superclass list is kept in step as well; visibility is applied only by the overrides
    // below.
    super.add(child);
    if (children == null) {
     children = new ArrayList<StatusTreeNode>();
    }
    children.add(child);
    // The parent is kept in a separate field because getParent returns it instead of the
    // superclass parent.
    child.setParent(this);
  }

  @Override
  public StatusTreeNode getParent() {
    return parent;
  }
  
  /**
   * returns the first child of the root element.
   * @return StatusTreeNode
   */
  public StatusTreeNode getTopNode() {
    // The root must have at least one visible child, or getChildAt throws.
    return (StatusTreeNode) getRoot().getChildAt(0);
  }
  
  /**
   * sets the parent of this node
   */
  private void setParent(StatusTreeNode parent) {
    this.parent = parent;
  }

  @Override
  public void add(MutableTreeNode child) {
    // Every child must be a StatusTreeNode; any other node type fails the cast.
    addChild((StatusTreeNode)child);
  }
  
  /* (non-Javadoc)
   * @see javax.swing.tree.DefaultMutableTreeNode#isLeaf()
   */
  @Override
  public boolean isLeaf() {
    if (statusProvider != null) {
      // A node is a leaf when the provider says so, even if children were added.
      return statusProvider.isLeaf();
    }
    return super.isLeaf();
  }
  
  /* (non-Javadoc)
   * @see javax.swing.tree.DefaultMutableTreeNode#toString()
   */
  @Override
  public String toString() {
    if (statusProvider != null) {
      return statusProvider.getText();
    }
    return super.toString();
  }

  /**
   * return the i-th visible child.
   * For hidden nodes see {@link #isVisible()}.
   * @param i The child to return
   * @return childAt(i)
   */
  @Override
  public TreeNode getChildAt(int i) {
    if (!hasChildren()) {
      throw new ArrayIndexOutOfBoundsException("node has no children");
    }
    // Both counters start at -1, so the first visible child is index 0. Example: with children
    // [visible, hidden, visible], i=1 returns the third child.
    int visibleIndex = -1;
    int visibleChildren = -1;
    for (StatusTreeNode child : children) {
      if (child.isVisible()) {
        visibleChildren++;
      }
      visibleIndex++;
      if (visibleChildren == i) {
        return children.get(visibleIndex);
      }
    }
    // An index at or beyond the number of visible children ends up here.
    throw new ArrayIndexOutOfBoundsException("index unmatched");
  }

  /**
   * get the amount of all visible children for a current node.
   * @see #isVisible()
   * @return number of visible children
   */
  @Override
  public int getChildCount() {
    if (!hasChildren()) return 0;
    int visibleChildren = 0;
    for (StatusTreeNode child : children) {
      if (child.isVisible()) {
        visibleChildren++;
      }
    }
    return visibleChildren;
  }

  /**
   * Returns the index of a node among the visible children.
   * @param node node to get the index for
   */
  @Override
  public int getIndex(TreeNode node) {
    if (!hasChildren()) return -1;
    int visibleIndex = -1;
    for (StatusTreeNode child : children) {
      if (child.isVisible()) {
        visibleIndex++;
      }
      // A hidden node returns the index of the previous visible child, or -1 if there is none
      // before it, so it can clash with a visible sibling.
      if (child.equals(node)) {
        return visibleIndex;
      }
    }
    return -1;
  }

  /**
   * help method to check, wether this current node has children or not.
   */
  public boolean hasChildren() {
    return children != null && children.size() > 0;
  }

  /**
   * Asks the statusprovider to refresh the status.
   */
  public void refresh() {
    if (statusProvider != null) {
      statusProvider.refresh();
    }
  }

  /**
   * comparator class for the StatusLevels of nodes
   */
  private static class StatusComparator<T> implements Comparator<StatusTreeNode> {
    public int compare(StatusTreeNode first, StatusTreeNode second) {
      // Subtraction is safe because the levels only range from 0 to 3.
      return first.getStatus().getLevel() - second.getStatus().getLevel();
    }
  }

  /**
   * the different levels of status, which could be used are given by this enum.
   * Each enum defines an index of the heaviness (e.g. for the comparator) and a respective icon.
   */
  public static enum StatusLevel {
    NO_STATUS(0, null),
    /**
     * The icons are loaded once, when the enum class is initialized.
     */
    GREEN(1, new ImageIcon(ResourceLoader.getInstance().getResourceUrl("check.png"))),
    YELLOW(2, new ImageIcon(ResourceLoader.getInstance().getResourceUrl("warning.png"))),
    RED(3, new ImageIcon(ResourceLoader.getInstance().getResourceUrl("forbidden.png")));

    private StatusLevel(int level, Icon icon) {
      this.level = level;
      this.icon = icon;
    }

    private int level;
    private Icon icon;

    public int getLevel() {
      return level;
    }

    public Icon getIcon() {
      return icon;
    }

    /**
     * The comparison is strict, so equal levels are not worse.
     */
    public boolean isWorseThan(StatusLevel other) {
      if (this.level > other.getLevel()) {
        return true;
      }
      return false;
    }

    /**
     * returns the least severe StatusLevel of all values
     */
    public static StatusLevel leastSevere() {
      StatusLevel least = null;
      for (StatusLevel current : values()) {
        if (least == null || current.getLevel() < least.getLevel()) {
          least = current;
        }
      }
      return least;
    }
  }

}
