/*
 * Tree node that wraps a content object and delegates its label, leaf test and refresh to a
 * handler picked at construction. Children are kept in an own list next to the superclass's, and
 * the index methods JTree calls count only visible children, so hidden nodes drop out of the view
 * without being removed. getStatus merges the handler's status with the worst status found
 * recursively among the children, but only when the status-symbol setting is on.
 */
package ch.talterio.jastine.K.A;

import ch.talterio.jastine.E.O;
import ch.talterio.jfw.I;
import ch.talterio.jfw.N_2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

public class StatusTreeNode extends DefaultMutableTreeNode {

    private final Object content;
	private Object[] extras;

    private StatusTreeNode parent;
    private List<StatusTreeNode> children;
	private ch.talterio.jastine.K.A.A.C handler;
    private boolean showStatus = false;
    private boolean visible = true;

	/**
	 * Passes a null handler, so init chooses one from the content type.
	 */
	public StatusTreeNode(Object content, Object... extras) {
        this(null, content, extras);
	}

    public StatusTreeNode(ch.talterio.jastine.K.A.A.C handler, Object content, Object... extras) {
        this.content = content;
        this.handler = handler;
        this.extras = extras;
        init();
    }


	private void init() {
        // The setting is read once per node; later changes do not affect existing nodes.
        showStatus = N_2.专().Ĵ("navigation.show.status.symbols");
		if (handler == null) {
			// Content of type O gets a D handler that also receives the extras; any other content
			// gets a B handler.
			if (getContent() instanceof O) {
				handler = new ch.talterio.jastine.K.A.A.D(this, extras);
			} else {
				handler = new ch.talterio.jastine.K.A.A.B(this);
			}
		}
	}


	public Object getContent() {
		return content;
	}

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }

    /**
     * Example: handler says GREEN, children are YELLOW and RED; Collections.max by value picks RED
     * (3), which is worse than GREEN (1), so RED is returned. Each child's getStatus repeats this
     * for its own subtree.
     */
    public Status getStatus() {
        if (!showStatus) {
            return Status.NO_STATUS;
        } else {
            Status s = handler.C();
            // check children...
            if (!isLeaf() && children != null) {
                // children is non-null only after addChild, so the list is never empty here and
                // max does not throw.
                Status mostCritical = ((StatusTreeNode) Collections.max(children, new StatusComparator())).getStatus();
                if (mostCritical.isWorseThan(s)) {
                    return mostCritical;
                }
            }
            return s;
        }
    }

	
	public List<StatusTreeNode> getChildren() {
		return children;
	}

	/**
	 * The child goes into both the superclass and the own list, and its own parent field is set
	 * because getParent is overridden to read that field.
	 */
	public void addChild(StatusTreeNode child) {
        super.add(child);
		if (children == null) {
			children = new ArrayList<StatusTreeNode>();
		}
		children.add(child);
		child.setParent(this);
	}



	public StatusTreeNode getParent() {
		return parent;
	}

    /**
     * Expects the root to have at least one visible child; otherwise getChildAt throws.
     */
    public StatusTreeNode getFirstRootChild() {
        return (StatusTreeNode) getRoot().getChildAt(0);
    }


	private void setParent(StatusTreeNode parent) {
		this.parent = parent;
	}


    /**
     * Routes the MutableTreeNode API into addChild so such children land in the own list too; any
     * other node type fails the cast.
     */
    public void add(MutableTreeNode newChild) {
        addChild((StatusTreeNode) newChild);
    }

    public boolean isLeaf() {
        if (handler != null) {
            return handler.D();
        } else {
            return super.isLeaf();
        }
    }

    public String toString() {
        if (handler != null) {
            return handler.B();
        } else {
            return super.toString();
        }
    }


    /**
     * Maps a visible index to the real one. Example: children [A visible, B hidden, C visible],
     * childIndex 1: A gives effective 0, B stays 0, C gives 1 at real index 2, so C is returned.
     */
    public TreeNode getChildAt(int childIndex) {
        if (!hasChildren()) {
            throw new ArrayIndexOutOfBoundsException("node has no children");
        }
        int index = -1;
        int effectiveIndex = -1;
        for (StatusTreeNode child : children) {
            if (child.isVisible()) {
                effectiveIndex++;
            }
            index++;
            if (effectiveIndex == childIndex) {
                return children.get(index);
            }
        }
        throw new ArrayIndexOutOfBoundsException("index unmatched");
    }

    public int getChildCount() {
        if (!hasChildren()) {
            return 0;
        } else {
            int chilidCount = 0;
            for (StatusTreeNode child : children) {
                if (child.isVisible()) {
                    chilidCount++;
                }
            }
            return chilidCount;
        }
    }

    /**
     * Returns the position among visible children, matched with equals; -1 when no children or no
     * match.
     */
    public int getIndex(TreeNode node) {
        if (!hasChildren()) {
            return -1;
        }
        int index = -1;
        for (StatusTreeNode child : children) {
            if (child.isVisible()) {
                index++;
            }
            if (child.equals(node)) {
                return index;
            }
        }
        return -1;
    }

    public boolean hasChildren() {
        return children != null && children.size() > 0;
    }

	public void refresh() {
		if (handler != null) {
			handler.A();
		}
	}

    private static class StatusComparator<T> implements Comparator<StatusTreeNode> {

        @Override
        public int compare(StatusTreeNode o1, StatusTreeNode o2) {
            return o1.getStatus().getValue() - o2.getStatus().getValue();
        }
    }

    /**
     * Severity follows value: NO_STATUS 0, GREEN 1, YELLOW 2, RED 3. The icons are loaded when the
     * enum is first used.
     */
    public static enum Status {
        NO_STATUS(0, null),
        GREEN(1, new ImageIcon(I.ㆌ().Ī("check.png"))),
        YELLOW(2, new ImageIcon(I.ㆌ().Ī("warning.png"))),
        RED(3, new ImageIcon(I.ㆌ().Ī("forbidden.png")));

        private int value;
        private Icon icon;

        Status(int value, Icon icon) {
            this.value = value;
            this.icon = icon;
        }

        public int getValue() {
            return value;
        }

        public Icon getIcon() {
            return icon;
        }

        /**
         * Strictly greater, so an equal status is never worse.
         */
        public boolean isWorseThan(Status other) {
            if (this.value > other.getValue()) {
                return true;
            } else {
                return false;
            }
        }

        /**
         * Scans all constants for the smallest value, which with the values shown is NO_STATUS.
         */
        public static Status lowest() {
            Status lowest = null;
            for (Status s : values()) {
                if (lowest == null || s.getValue() < lowest.getValue()) {
                    lowest = s;
                }
            }
            return lowest;
        }
    }
}
