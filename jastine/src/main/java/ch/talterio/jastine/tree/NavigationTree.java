/*
 * Shows the navigation tree for the current tax model as one application-wide Swing tree and keeps
 * it in step with application events. The instance rebuilds its model and renderer from scratch
 * when the project, links or chosen view change, reapplies a remembered view name to hide other
 * top-level forms, and then moves the selection back to the node of the current form page. The
 * static paused flag gates both the build at construction and every incoming event: work happens
 * only while it is true. Mouse clicks activate the selected node, keypad keys expand or collapse
 * everything, and navigation events move to a node chosen by a replaceable navigator.
 */
package ch.talterio.jastine.tree;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.link.FormChangedEvent;
import ch.talterio.jastine.link.FormInstanceChangedEvent;
import ch.talterio.jastine.link.HistoryChangedEvent;
import ch.talterio.jastine.link.KeyedLink;
import ch.talterio.jastine.link.LinkChangedEvent;
import ch.talterio.jastine.link.PathLink;
import ch.talterio.jastine.link.ProjectClosedEvent;
import ch.talterio.jastine.link.ProjectEvent;
import ch.talterio.jastine.link.RepaintEvent;
import ch.talterio.jastine.link.TreeRebuildEvent;
import ch.talterio.jastine.link.TypedLink;
import ch.talterio.jastine.mask.navigation.DefaultNodeNavigator;
import ch.talterio.jastine.mask.navigation.NodeNavigator;
import ch.talterio.jastine.mask.navigation.event.NavigationEvent;
import ch.talterio.jastine.mask.navigation.event.ViewChangedEvent;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.component.BaseTree;
import ch.talterio.jfw.event.Event;
import ch.talterio.jfw.event.EventListener;
import ch.talterio.jfw.event.EventManager;

import java.awt.Color;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.DefaultTreeSelectionModel;
import javax.swing.tree.TreePath;

/**
 * The Jastine version of a JTree.
 */
public class NavigationTree extends BaseTree implements EventListener
{
    private static NavigationTree instance = null;
    /**
     * Static, so it can be set through setPaused before any instance exists; while it is false,
     * construction skips the build, rebuildIfNeeded does nothing and eventReceived ignores every
     * event.
     */
    private static boolean paused = true;
    private String rootName;
    /**
     * View name of the last restricting view change, or null when all forms are shown; it outlives
     * each rebuild so every new model gets the same top-level filter.
     */
    private String selectedKey = null;

    private NavigationModel treeModel;
    private NodeRenderer renderer;
    private Color background = Color.WHITE;
    /**
     * Chooses the target node for navigation events; setNavigator can swap it.
     */
    private NodeNavigator navigator = new DefaultNodeNavigator();

    /**
     * Created on the first call and reused afterwards, so the listeners are registered only once.
     */
    public static NavigationTree getInstance()
    {
        if (instance == null)
        {
            instance = new NavigationTree();
        }
        return instance;
    }

    private NavigationTree()
    {
        // When paused is false the tree is left unbuilt here; setRootName rebuilds without
        // checking the flag, while rebuildIfNeeded and events need it to be true.
        if (paused)
        {
            rebuild();
        }
        registerListeners();
    }

    public void rebuildIfNeeded()
    {
        if (paused)
        {
            rebuild();
        }
    }

    private void rebuild()
    {
        setRootVisible(false);
        setShowsRootHandles(true);
        // A fresh model drops all earlier visibility changes and resets its selected node to the
        // root, which is why the view filter is reapplied below and the event handlers follow with
        // restoreSelection.
        treeModel = NavigationModel.createForRoot(getRootName());

        // A new renderer reads the static default background when it is constructed; setBackground
        // below then stores the tree's colour as that default again.
        renderer = new NodeRenderer();

        setModel(treeModel);
        setCellRenderer(renderer);

        setBackground(background);

        // With single selection, each addSelectionPath in restoreSelection takes the place of the
        // current selection.
        getSelectionModel().setSelectionMode(DefaultTreeSelectionModel.SINGLE_TREE_SELECTION);

        if (selectedKey != null)
        {
            //restrict model to selected view
            treeModel.selectByName(selectedKey);
        }
    }

    /**
     * Mouse and key handlers are attached here, not in rebuild, so rebuilding never stacks
     * duplicate handlers.
     */
    private void registerListeners()
    {
        EventManager.getInstance().addListener(FormInstanceChangedEvent.class, this);
        EventManager.getInstance().addListener(FormChangedEvent.class, this);
        EventManager.getInstance().addListener(TypedLink.class, this);
        EventManager.getInstance().addListener(KeyedLink.class, this);
        EventManager.getInstance().addListener(PathLink.class, this);
        EventManager.getInstance().addListener(HistoryChangedEvent.class, this);
        EventManager.getInstance().addListener(ProjectClosedEvent.class, this);
        EventManager.getInstance().addListener(ViewChangedEvent.class, this);
        EventManager.getInstance().addListener(NavigationEvent.class, this);
        EventManager.getInstance().addListener(TreeRebuildEvent.class, this);

        addMouseListener(new MouseHandler());
        addKeyListener(new KeyHandler());
    }

    public boolean isPaused()
    {
        return paused;
    }

    public static void setPaused(boolean newPaused)
    {
        paused = newPaused;
    }

    public void eventReceived(Event event)
    {
        // Nothing is done while paused is false.
        if (!paused)
        {
            return;
        }

        // Every branch sits inside this test, so an event that is not a ProjectEvent, or one for a
        // tax model other than the current one, is dropped.
        if (event instanceof ProjectEvent)
        {
            final ProjectEvent projectEvent = (ProjectEvent) event;

            if (TaxManager.getInstance().getTaxModel() != projectEvent.getTaxModel())
            {
                return;
            }
            // The tests run in this order and stop at the first match, so a class that fits
            // several branches gets the earliest handling.
            if (event instanceof ProjectClosedEvent)
            {
                rebuild();
                // The selection is restored after the rebuild because the new model starts with
                // nothing selected.
                restoreSelection();
            }
            else if (event instanceof HistoryChangedEvent)
            {
                // history was modified
                restoreSelection();
            }
            else if (event instanceof TypedLink)
            {
                TypedLink link = (TypedLink) event;
                if (link.getTaxModel() == TaxManager.getInstance().getTaxModel())
                {
                    // Only the node of the resolved instance is redrawn; the tree structure is
                    // kept.
                    refreshNode(link.resolve());
                }
            }
            else if (event instanceof PathLink)
            {
                PathLink link = (PathLink) event;
                if (link.getTaxModel() == TaxManager.getInstance().getTaxModel())
                {
                    refreshNode(link.resolve());
                }
            }

            else if (event instanceof LinkChangedEvent)
            {
                LinkChangedEvent linkChanged = (LinkChangedEvent) event;

                if (linkChanged.getTaxModel() == TaxManager.getInstance().getTaxModel())
                {
                        rebuild();
                        restoreSelection();
                }
            }
            else if (event instanceof ViewChangedEvent)
            {
                ViewChangedEvent viewChangedEvent = (ViewChangedEvent) event;
                // Rebuilding first reapplies the previous view name; the branch below then either
                // clears it and shows every top-level node, or stores the new name and hides all
                // top-level forms with another name.
                rebuild();

                if (viewChangedEvent.isShowAll())
                {
                    selectedKey = null;
                    treeModel.resetSelection();
                }
                else
                {
                    selectedKey = ((ViewChangedEvent) event).getViewName();
                    //restrict model to selected view
                    treeModel.selectByName(selectedKey);
                }
                restoreSelection();
            }
            else if (event instanceof RepaintEvent)
            {
                repaint();
            }
            else if (event instanceof NavigationEvent)
            {
            	NavigationEvent navigationEvent = (NavigationEvent) event;
                // The last selected node is the starting point; without a selection the event is
                // ignored.
                StatusNode currentNode = (StatusNode) getLastSelectedPathComponent();
                StatusNode nextNode = currentNode;

                if (currentNode == null)
                {
                    return;
                }

                // A direction not listed here leaves nextNode equal to currentNode, so nothing is
                // activated.
                if (navigationEvent.getDirection() == NavigationEvent.NavigationDirection.FIRST)
                {
                	nextNode = navigator.getFirst(currentNode);
                }
                else if (navigationEvent.getDirection() == NavigationEvent.NavigationDirection.PREV)
                {
                	nextNode = navigator.getPrevious(currentNode);
                }
                else if (navigationEvent.getDirection() == NavigationEvent.NavigationDirection.NEXT)
                {
                	nextNode = navigator.getNext(currentNode);
                }
                else if (navigationEvent.getDirection() == NavigationEvent.NavigationDirection.LAST)
                {
                	nextNode = navigator.getLast(currentNode);
                }
                else if (navigationEvent.getDirection() == NavigationEvent.NavigationDirection.HOME)
                {
                	nextNode = navigator.getHome(currentNode);
                }
                else if (navigationEvent.getDirection() == NavigationEvent.NavigationDirection.NEXT_IN_TREE)
                {
                	nextNode = navigator.getNextInTree(currentNode);
                }
                else if (navigationEvent.getDirection() == NavigationEvent.NavigationDirection.PREVIOUS_IN_TREE)
                {
                	nextNode = navigator.getPreviousInTree(currentNode);
                }

                // A null result or the same node means there is nowhere to move.
                if (nextNode != null && nextNode != currentNode)
                {
                    nextNode.activate();
                }
            }
            else if (event instanceof TreeRebuildEvent)
            {
                rebuild();
                restoreSelection();
            }
        }
    }

    public StatusNode.NodeStatus getSelectedStatus()
    {
        // The model's selected node is the root until a view is chosen, afterwards the last
        // top-level node matching it, with its status raised by its children.
        return treeModel.getSelectedNode().getStatus();
    }

    /*
     * Selects the node of the current form page and scrolls it into view.
     */
    private void restoreSelection()
    {
        // Without a current form page there is nothing to point at and the selection is left as it
        // is.
        if (TaxManager.getInstance().getCurrentFormPage() == null)
        {
            return;
        }

        FormInstance selectedFormInstance = TaxManager.getInstance().getCurrentFormPage().getFormInstance();
        int index = TaxManager.getInstance().getCurrentFormPage().getTopicIndex();

        //check if selected page has repeated views
        if (TaxManager.getInstance().getCurrentFormPage().isRepeated())
        {
            // Stays true only when no repetition of the page's instance has flag 1.
            boolean showFirstDeletedRepeat = true;

            //check if there is at least one repetition of selected page that has flag 1 set
            Iterator<FormInstance> it = TaxManager.getInstance().getTaxModelData().getRepetitions(selectedFormInstance);

            while (it.hasNext())
            {
                FormInstance nextInstance = it.next();
                if (nextInstance.hasFlag(1))
                {
                    showFirstDeletedRepeat = false;
                    break;
                }
            }

            //if not, show the first repetition found
            if (showFirstDeletedRepeat)
            {
                // The scan above used up the first iterator, so a new one is fetched to get the
                // first repetition.
                it = TaxManager.getInstance().getTaxModelData().getRepetitions(selectedFormInstance);

                if (it.hasNext())
                {
                	FormInstance firstRepeat = it.next();
                    // Opens page 1 of that repetition and returns without picking a node here; the
                    // scroll uses whatever path is already selected, and JTree ignores a null
                    // path.
                    TaxManager.getInstance().showFormPage(firstRepeat, 1);
                    scrollPathToVisible(getSelectionPath());
                    return;
                }
            }
        }

        // Searches all nodes, hidden ones included, comparing items by identity.
        StatusNode targetNode = findNode(treeModel.getRoot(),
                selectedFormInstance);

        // Unless isSofTaxGr reports true, the page's topic index is matched against the target's
        // children: leaf children are counted from 1, others skipped, and the leaf whose count
        // equals the index is selected. Example: children leaf, non-leaf, leaf with index 2 select
        // the third child. An index of 0 or above the leaf count falls through to the form node
        // itself.
        if (!TaxManager.getInstance().isSofTaxGr()
                && targetNode != null && targetNode.hasChildren())
        {
            int topicCounter = 0;
            List<StatusNode> leafs = targetNode.getChildNodes();
            for (StatusNode leaf : leafs)
            {
                if (leaf.isLeaf())
                {
                	topicCounter++;
                    if (topicCounter == index)
                    {
                        addSelectionPath(new TreePath(leaf.getPath()));
                        scrollPathToVisible(getSelectionPath());
                        return;
                    }
                }

            }
        }

        if (targetNode != null)
        {
            // The overridden addSelectionPath expands the path before selecting it, then the row
            // is scrolled into view.
            addSelectionPath(new TreePath(targetNode.getPath()));
            scrollPathToVisible(getSelectionPath());
        }

    }

    /**
     * Depth-first, parent before children, in child order; the first node whose item is the target
     * object wins, and null means no node holds it. Hidden nodes are visited too, so the result
     * may not be shown.
     */
    private StatusNode findNode(StatusNode startNode, FormInstance target)
    {
        if (startNode.getItem() == target)
        {
            return startNode;
        }
        else if (startNode.hasChildren())
        {
            List<StatusNode> children = startNode.getChildNodes();
            for (StatusNode child : children)
            {
                StatusNode node = findNode(child, target);
                if (node != null)
                {
                    return node;
                }
            }
        }
        return null;
    }

    public void setNavigator(NodeNavigator navigator)
    {
        this.navigator = navigator;
    }

    @Override
    public void setBackground(Color newBackground)
    {
        // The colour is also stored as the static renderer default, so renderers built by later
        // rebuilds start with it; the current renderer keeps the colour it read when constructed.
        background = newBackground;
        super.setBackground(background);
        NodeRenderer.setDefaultBackground(background);
    }

    @Override
    public void addSelectionPath(TreePath treePath)
    {
        // Every path selected through this tree is expanded first, so selecting a form node also
        // opens its children.
        expandPath(treePath);
        super.addSelectionPath(treePath);
    }

    public String getRootName()
    {
        return rootName;
    }

    public void setRootName(String rootName)
    {
    	String oldRootName = getRootName();

    	// A null old name always leads to a rebuild, even when the new name is null as well;
    	// otherwise only a different name does. The selection is not restored here.
    	if (oldRootName == null || !oldRootName.equals(rootName))
    	{
    		this.rootName = rootName;
            rebuild();
    	}
    }

    private void refreshNode(FormInstance formInstance)
    {
        NavigationModel model = (NavigationModel) getModel();
        StatusNode node = findNode(model.getRoot(), formInstance);
        // Only a found and visible node is redrawn; nodeChanged tells the model's listeners that
        // this node's display changed without reloading the structure.
        if (node != null)
        {
            if (node.isVisible())
            {
                model.nodeChanged(node);
            }
        }
    }

    private void expandAll()
    {
        // getRowCount is read again on every pass, so rows revealed by expanding row i are reached
        // later in the same loop and the whole tree ends up expanded.
        for (int i = 0; i < getRowCount(); i++)
        {
            expandRow(i);
        }
    }

    private void collapseAll()
    {
        // Going from the bottom row upwards collapses children before their parents, so the row
        // numbers still to be visited stay valid; the selection is then put back on the current
        // page's node.
        for (int i = getRowCount(); i >= 0; i--)
        {
            collapseRow(i);
        }
        restoreSelection();
    }

    /**
     * Click and release both run handleClick, so one click goes through it twice.
     */
    private class MouseHandler extends MouseAdapter
    {
        @Override
        public void mouseClicked(final MouseEvent e)
        {
            handleClick(e);
        }

        @Override
        public void mouseReleased(final MouseEvent e)
        {
            handleClick(e);
        }

        private void handleClick(final MouseEvent e)
        {
            // Input is ignored while the application reports that it is busy.
            if (JfwApplication.thisApp.isBusy())
            {
                return;
            }

            StatusNode previousSelectedNode = (StatusNode) getLastSelectedPathComponent();

            // With no selected node, or a click outside any row, the selection is put back on the
            // current page's node.
            if (previousSelectedNode == null)
            {
                restoreSelection();
                return;
            }

            // find row where user clicks
            int rowForLocation = getRowForLocation(e.getX(), e.getY());

            if (rowForLocation < 0)
            {
                //user clicks outside the node rows
                restoreSelection();
                return;
            }

            // find path of the clicked row
            TreePath newSelection = getPathForRow(rowForLocation);

            if (newSelection == null)
            {
                restoreSelection();
                return;
            }

            //check if user clicks on previously selected node
            TreePath oldSelection = new TreePath(previousSelectedNode.getPath());

            // Only a click on the node that is already selected activates it; any other click
            // returns the selection to the current page's node.
            if (newSelection.equals(oldSelection))
            {
                //do the necessary work to show the page
                previousSelectedNode.activate();
            }
            else
            {
                restoreSelection();
            }
        }
    }

    private class KeyHandler extends KeyAdapter
    {
        @Override
        public void keyPressed(final KeyEvent event)
        {
            handleKey(event);
        }

        private void handleKey(final KeyEvent e)
        {
            // Keys are ignored while the application is busy, like mouse clicks.
            if (JfwApplication.thisApp.isBusy())
            {
                return;
            }
            // The numeric keypad: multiply and add expand all, subtract and divide collapse all.
            switch (e.getKeyCode())
            {
                case KeyEvent.VK_MULTIPLY:
                    expandAll();
                    break;  // key "*" for numeric pad
                case KeyEvent.VK_ADD:
                    expandAll();
                    break;  // key "+" for numeric pad
                case KeyEvent.VK_SUBTRACT:
                    collapseAll();
                    break;  // key "-" for numeric pad
                case KeyEvent.VK_DIVIDE:
                    collapseAll();
                    break;  // key "/" for numeric pad
            }
            return;
        }
    }
}
