/*
 * Modal dialog that walks through the pages of a PageListModel, editing each with PageEditPanel
 * beside a thumbnail list, and then starts a SplitWorker. It passes itself to the model as view.
 * Its refreshAll and refreshPanels resync the thumbnail selection and the editor; refreshAll also
 * sets the enabled state of the previous and next actions. onOk refuses while a split runs or
 * while any page is incomplete, selecting the first bad page and showing why. Otherwise it binds a
 * new worker to the progress overlay glass pane and starts it.
 */
package ch.talterio.jastine.pub.gr.nat.splitter;

import ch.talterio.jastine.pub.gr.nat.attachments.splitter.SplitterNextAction;
import ch.talterio.jastine.pub.gr.nat.attachments.splitter.SplitterPreviousAction;
import ch.talterio.jastine.pub.gr.nat.attachments.model.PageListModel;
import ch.talterio.jastine.pub.gr.nat.attachments.model.SplitWorker;
import ch.talterio.jastine.pub.gr.nat.attachments.ui.PageEditPanel;
import ch.talterio.jastine.pub.gr.nat.attachments.ui.PageListPanel;
import ch.talterio.jastine.pub.gr.nat.attachments.ui.SplitProgressPanel;
import ch.talterio.jastine.pub.gr.nat.attachments.ui.SplitterHeader;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.MessageUtil;
import ch.talterio.jfw.action.ActionRegistry;
import ch.talterio.jfw.gui.ActionButton;
import ch.talterio.jfw.swing.BasePanel;
import ch.talterio.jfw.ui.StandardDialog;
import ch.talterio.jfw.util.PathUtil;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

public class SplitterDialog
        extends StandardDialog
        implements Refreshable {

    static final Logger logger = Logger.getLogger(
        "jastine.pub.tg.nat.attachments.pdfsplitter.PDFSplitterDialog");


    private PageListModel model;
    private PageEditPanel pageEditPanel;
    private PageListPanel thumbnails;
    private BasePanel sidePanel;
    private SplitProgressPanel glassPane;

    /**
     * Set once a split starts and never reset here, so later OK presses only forward to the
     * overlay's triggerClose.
     */
    private boolean busy = false;

    /**
     * Created lazily by getSidePanel; the refresh code null-checks them.
     */
    SplitterPreviousAction previousButton;
    SplitterNextAction nextButton;


    public SplitterDialog(JFrame owner, PageListModel model) {
        super(owner);
        this.model = model;
        // The view is registered before the components exist. Refreshes arriving that early are
        // skipped by the null checks below.
        this.model.setView(this);

        initComponents();
    }

    @Override
    public void refreshAll() {
        PathUtil.run(new Runnable() {

            @Override
            public void run() {


                logger.debug("Current Dialog Size (w/h): " + getWidth() + "/" + getHeight());
                // thumbnails is never null here, because initComponents creates it before
                // pageEditPanel.
                if (pageEditPanel != null) {
                    thumbnails.syncSelection();
                    pageEditPanel.updateFromModel();
                }

                if (nextButton != null) {
                    // With 5 pages, index 4 disables next and index 0 disables previous. An action
                    // is re-enabled only if it is currently disabled.
                    if (model.getSelectedIndex() == model.getSize() - 1) {
                        nextButton.setEnabled(false);
                    } else
                        if (! nextButton.isEnabled()) {
                            nextButton.setEnabled(true);
                        }
                }
                if (previousButton != null) {
                    if (model.getSelectedIndex() < 1) {
                        previousButton.setEnabled(false);
                    } else
                        if (! previousButton.isEnabled()) {
                            previousButton.setEnabled(true);
                        }
                }

            }


        });


    }


    @Override
    public void refreshPanels() {
        PathUtil.run(new Runnable() {

            @Override
            public void run() {
                if (pageEditPanel != null) {
                    thumbnails.syncSelection();
                    pageEditPanel.updateFromModel();
                }

            }


        });

    }


    /**
     * Returns false on every path, so pressing OK never closes the dialog directly.
     */
    @Override
    public boolean onOk() {
        if (busy) {
            if (getGlassPane() instanceof SplitProgressPanel) {
                ((SplitProgressPanel) getGlassPane()).triggerClose();
            }
            return false;
        }
        if (! model.isComplete()) {
            // Selects the first invalid page so the editor shows it. The message uses a 1-based
            // number, so index 2 is reported as page 3.
            int index = model.firstInvalidPageIndex();
            model.setSelectedIndex(index);
            switch (model.getElementAt(index).validate()) {
                case NOTCHANGED:
                    MessageUtil.showMessage(this, "attachments.splitter.title",
                        "attachments.splitter.notchanged", new Object[] { index + 1 });
                    break;
                case NOTASSIGNED:
                    MessageUtil.showMessage(this, "attachments.splitter.title",
                        "attachments.splitter.notassigned", new Object[] { index + 1 });
                    break;
                case NODESCRIPTION:
                    MessageUtil.showMessage(this, "attachments.splitter.title",
                        "attachments.splitter.nodescription", new Object[] { index + 1 });
                    break;
                // NOERROR here means the model reported incomplete while the page reported no
                // error, so it is only logged.
                case NOERROR:
                    logger.error("PDF Splitting nicht vollständig. Ursache unbekannt.");
                    break;
                default:
                    break;
            }

            return false;
        }

        // A new worker is made for each split. busy is set before execute, so a second OK press
        // during the split takes the busy branch.
        SplitWorker worker = new SplitWorker(model);
        busy = true;

        if (getGlassPane() instanceof SplitProgressPanel) {
            ((SplitProgressPanel) getGlassPane()).bindWorker(worker);

        }

        getGlassPane().setVisible(true);

        revalidate();
        repaint();

        try {
            worker.execute();
        }
        catch (Throwable e) {
            logger.error("Fehler in der Hintergrundverarbeitung", e);
        }

        return false;
    }

    @Override
    public boolean onCancel() {
        try {
            model.getDocument().close();
        }
        catch (IOException e) {
            // Exception beim Schließen können ignoriert werden
        }

        // getOverlay creates the overlay if needed. cancel(false) marks the worker cancelled
        // without interrupting its thread.
        if (getOverlay().getWorker() != null) {
            getOverlay().getWorker().cancel(false);
        }
        return true;
    }

    private void initComponents() {
        sizeWindow();

        setResizable(true);
        setCloseMode(EXIT_ON_CLOSE);
        setModal(true);
        setTitle("attachments.splitter.title");

        // Created before pageEditPanel, as the refresh methods require. getSidePanel supplies the
        // navigation buttons that the editor places as its footer.
        thumbnails = new PageListPanel(model);
        thumbnails.syncSelection();

        pageEditPanel = new PageEditPanel(model, getSidePanel());

        BasePanel content = new BasePanel(new GridBagLayout());

        content.setOpaque(true);
        content.setDoubleBuffered(true);

        GridBagConstraints constraints = new GridBagConstraints();
        // The header spans both columns of row 0. Row 1 holds the editor and the thumbnails.
        constraints.gridwidth = 2;
        constraints.fill = GridBagConstraints.HORIZONTAL;
        constraints.weightx = 1;

        content.add(new SplitterHeader(), constraints);

        constraints.fill = GridBagConstraints.BOTH;
        constraints.gridwidth = 1;
        constraints.weighty = 1;

        constraints.gridy = 1;

        content.add(pageEditPanel, constraints);

        constraints.gridx = constraints.gridx++;
        // The editor keeps weightx 1 from above, so thumbnails receive 10 of every 11 parts of
        // extra width.
        constraints.weightx = 10;

        content.add(thumbnails, constraints);


        setContentPane(content);

        getContentPanel().setBorder(BorderFactory.createEmptyBorder());

        MatteBorder border =
            BorderFactory.createMatteBorder(1, 0, 0, 0, getBackground().darker());
        Border innerBorder =
            BorderFactory.createEmptyBorder(5, 10, 5, 10);

        getSouthPanel().setBorder(BorderFactory.createCompoundBorder(border, innerBorder));

        // The overlay is installed as glass pane so onOk can bind a worker to it and make it
        // visible.
        setGlassPane(getOverlay());
    }

    /**
     * Lazily created and shared: onOk reaches it through getGlassPane, onCancel through
     * getOverlay.
     */
    private SplitProgressPanel getOverlay() {
        if (glassPane == null) {
            glassPane = new SplitProgressPanel(this);
        }
        return glassPane;
    }

    /**
     * Built once. Previous and next sit in columns 0 and 1, anchored to the bottom, and both
     * actions are given the model to navigate.
     */
    public BasePanel getSidePanel() {
        if (sidePanel == null) {
            sidePanel = new BasePanel(new GridBagLayout());
            sidePanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
            GridBagConstraints constraints = new GridBagConstraints();
            constraints.weightx = 1;
            constraints.weighty = 1;
            constraints.anchor = GridBagConstraints.SOUTH;
            constraints.fill = GridBagConstraints.HORIZONTAL;
            previousButton = ActionRegistry.getAction(SplitterPreviousAction.class);
            previousButton.setAttachmentList(model);
            ActionButton wrapper = new ActionButton(previousButton);
            wrapper.setBorder(BorderFactory.createEmptyBorder(12, 0, 12, 0));
            sidePanel.add(wrapper, constraints);

            nextButton = ActionRegistry.getAction(SplitterNextAction.class);
            nextButton.setAttachmentList(model);
            wrapper = new ActionButton(nextButton);
            // Puts the next button's text before its icon, mirroring the previous button.
            wrapper.setHorizontalTextPosition(SwingConstants.LEFT);
            wrapper.setBorder(BorderFactory.createEmptyBorder(12, 0, 12, 0));
            constraints.gridx = 1;
            sidePanel.add(wrapper, constraints);
        }
        return sidePanel;
    }

    /**
     * 960x720 by default and 1260x834 on large or high-resolution screens, never below 760x500,
     * before packToMaxWindowSize adjusts it.
     */
    private void sizeWindow() {
        int defaultWidth = 960;
        int defaultHeight = 720;

        if (JfwApplication.isLargeScreen() || JfwApplication.isHighResolution()) {
            defaultHeight = 834;
            defaultWidth = 1260;
        }

        setSize(defaultWidth, defaultHeight);
        setMinimumSize(new Dimension(760, 500));

        packToMaxWindowSize();

        logger.debug("Dialog Size after Pack (w/h): " + getWidth() + "/" + getHeight()
                + " preferred: " + getPreferredSize().getWidth()
                + "/" + getPreferredSize().getHeight());
    }

}
