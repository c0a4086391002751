package ch.talterio.jastine.gui;

import ch.talterio.jfw.gui.ScrollPane;
import ch.talterio.jfw.gui.BaseDialog;

import java.awt.Frame;

/**
 * Preview: Shows preview for Form or Document
 */
public class PreviewDialog extends BaseDialog {

    private ScrollPane scrollPane = null;
    private ChangeNotifier model = null;
    private double zoom;

    public PreviewDialog() {
    }

    /**
     * Order matters: buildPanel sets the zoom before bindModel puts the model's view into the
     * scroll pane, and showWindow packs to that view's size.
     */
    public PreviewDialog(Frame owner, ChangeNotifier document, double zoom) {
        super(owner, null, true);   // Modal Dialog
        super.setTitle(document.getForm().getTitle());
        model = document;
        this.zoom = zoom;
        buildPanel();
        bindModel();
        showWindow();
    }

    public PreviewDialog(BaseDialog owner, ChangeNotifier form, double zoom) {
        super(owner, null, true);
        super.setTitle(form.getForm().getTitle());
        model = form;
        this.zoom = zoom;
        buildPanel();
        bindModel();
        showWindow();
    }

    public PreviewDialog(Frame owner, ChangeNotifier[] pages, boolean modal) {
        super(owner, null, true);
    }

    public PreviewDialog(BaseDialog owner, ChangeNotifier[] pages, boolean modal) {
        super(owner, null, true);
    }

    public void buildPanel() {
        setButtons(BACK);
        scrollPane = new ScrollPane();
        scrollPane.getVerticalScrollBar().setUnitIncrement(50);
        scrollPane.getHorizontalScrollBar().setUnitIncrement(50);
        this.getContentPane().add(scrollPane);
        // A zoom of 0 means no stored zoom and falls back to 100%. The model must be a
        // VisualFormPage or the cast throws ClassCastException.
        if (zoom == 0) {
            ((VisualFormPage)model).setZoom(1.0);   // kein Zoom -> 100%
        } else {
            ((VisualFormPage)model).setZoom(zoom);  // gespeicherter aktueller Zoom
        }
    }

    public void bindModel() {
        model.focusDefault();
        scrollPane.setViewportView(model.asComponent());
    }

    public void showWindow() {
        pack();
        setResizable(true);
        setLocationRelativeTo(getParent());
    }

    /**
     * back action, releases view and model
     */
    @Override
    public boolean onBack() {
        release();
        return super.onBack();
    }

    /**
     * close window, clear model etc
     */
    @Override
    public void close() {
        release();
        super.close();
    }

    /**
     * Detaches the view from the scroll pane before the model is cleared and destructed, so the
     * viewport never holds a destroyed view. A dialog built with the page-array constructors has
     * neither, so there is nothing to release.
     */
    private void release() {
        if (scrollPane == null || model == null) {
            return;
        }
        scrollPane.setViewportView(null);
        model.deactivate();
        model.destruct();
    }
}
