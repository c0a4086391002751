package ch.talterio.jastine.pub.startpanel;

import ch.talterio.jfw.gui.BasePanel;
import ch.talterio.jfw.gui.BaseDialog;

import javax.swing.JButton;

import java.awt.LayoutManager;

/**
 * Panel that holds option metadata: sort, search and edit flags, label, tooltip, title and cell
 * renderer.
 */
public class OptionPanel extends BasePanel {   

    /**
     * Sorting, searching and editing are all on until a setter turns them off.
     */
    private boolean sortable = true;
    private boolean searchable = true;
    private boolean editable = true;
    private String label = null;
    private String tooltip = null;
    private String title = null;
    /**
     * Protected so that subclasses can set the renderer directly.
     */
    protected BaseDialog renderer = null;

    public OptionPanel() {
        super();
        build();
    }

    public OptionPanel(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        build();
    }

    public OptionPanel(LayoutManager layout) {
        super(layout);
        build();
    }

    public OptionPanel(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        build();
    }

    /**
     * @return Returns the sortable.
     */
    public boolean isSortable() {
        return sortable;
    }
    
    /**
     * @param sortable
     *            The sortable to set.
     */
    public void setSortable(boolean sortable) {
        this.sortable = sortable;
    }
    
    /**
     * @return Returns the searchable.
     */
    public boolean isSearchable() {
        return searchable;
    }
    
    /**
     * @param searchable
     *            The searchable to set.
     */
    public void setSearchable(boolean searchable) {
        this.searchable = searchable;
    }
    
    /**
     * @return Returns the editable.
     */
    public boolean isEditable() {
        return editable;
    }
    
    /**
     * @param editable
     *            The editable to set.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
    }
    
    /**
     * @return Returns the tooltip.
     */
    public String getTooltip() {
        return tooltip;
    }
    
    /**
     * @param tooltip
     *            The tooltip to set.
     */
    public void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }
    
    /**
     * @return Returns the title.
     */
    public String getTitle() {
        return title;
    }
    
    /**
     * @param title
     *            The title to set.
     */
    public void setTitle(String title) {
        this.title = title;
    }
    
    /**
     * @return Returns the label.
     */
    public String getLabel() {
        return label;
    }
    
    /**
     * @param label
     *            The label to set.
     */
    public void setLabel(String label) {
        this.label = label;
    }
    
    /**
     * @return Returns the renderer.
     */
    public BaseDialog getRenderer() {
        return renderer;
    }
    
    /**
     * @param renderer
     *            The renderer to set.
     */
    public void setRenderer(BaseDialog renderer) {
        this.renderer = renderer;
    }
    
    
    /**
     * Always returns null, so this panel has no header panel. Subclasses may override this.
     */
    public JButton getHeader() {
        return null;    
    }

    /** Builds the panel's content; called once, when the panel is made. */
    protected void buildContent() {
    }

    /** Lays the panel's content out; called once, after {@link #buildContent()}. */
    protected void buildLayout() {
    }

    private void build() {
        buildContent();
        buildLayout();
    }
}
