/*
 * Shows attachments in their own window: a page preview with a navigation overlay on top, a header
 * with title, subtitle and page count, a vertical tool bar of zoom, fit, meta-info and
 * open-external actions, and an optional always-on-top toggle. The AttachmentNavigator supplies
 * the current AttachmentPresentable; refresh hands it to the preview panel, and the header, tool
 * bar and actions then read it back from that panel rather than from the navigator. Components are
 * created lazily by getter methods and cached in fields, so each is built once. Each paint
 * rebuilds the header labels and sizes the preview and overlay by hand, and each tool bar repaint
 * recomputes which actions are enabled.
 */
package ch.talterio.jastine.attachments.preview;

import ch.talterio.jastine.gui.ZoomWindow;
import ch.talterio.jastine.persistence.JstCauseException;
import ch.talterio.jastine.pub.JstPubPdfReader;
import ch.talterio.jfw.Dialogs;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.ResourceLoader;
import ch.talterio.jfw.gui.ContainerPanel;
import ch.talterio.jfw.swing.EditorHolder;
import ch.talterio.jfw.gui.JfwToggleButton;
import ch.talterio.jfw.gui.JfwToolBar;
import ch.talterio.jfw.gui.LoadingGlassPane;
import ch.talterio.jfw.widgets.LocalizedLabel;
import ch.talterio.jfw.gui.ToolBarButton;
import ch.talterio.jfw.util.StringUtils;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.io.File;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLayeredPane;
import javax.swing.SwingConstants;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.MatteBorder;

import org.apache.log4j.Logger;

@SuppressWarnings("serial")
public class JstAttachmentsFrame extends ZoomWindow {
	
	//
	// Constants ---------------------------------------------------------------------------------------------------
	//

	static final Logger logger = Logger.getLogger("jastine.gui.attachments.JstAttachmentsFrame");
	
	//
	// Attributes --------------------------------------------------------------------------------------------------
	//
	
	private boolean metaInfoEnabled;
	private ContainerPanel contentPanel;
	private JLayeredPane layeredPane;
	private PreviewNavigationPanel navigationPanel;
	private PdfPreviewPanel previewPanel;
	private ContainerPanel headerPanel;
	private JfwToolBar toolBar;
	private ContainerPanel alwaysOnTopPanel;
	/**
	 * Source of the current presentable for refresh and the target of the previous and next
	 * attachment actions.
	 */
	AttachmentNavigator attachments ;

	
	public JstAttachmentsFrame(String title, ImageIcon icon, AttachmentNavigator attachments,boolean metaInfoEnabled) {
		super(title, "frame.coord.preview", "factor.zoom.formular","frame.state.preview");
		// Must be set before createContentPane, because the tool bar built there adds the
		// meta-info button only when this is true.
		this.metaInfoEnabled = metaInfoEnabled;
		if(icon != null) setIconImage(icon.getImage());
		this.attachments = attachments;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
		setMinimumSize(new Dimension(300, 400));
		// Keeps this window usable while an application-modal dialog is open elsewhere.
		setModalExclusionType(Dialog.ModalExclusionType.APPLICATION_EXCLUDE);
		setContentPane(createContentPane());
		
		// Glass pane covering the frame, handed to the preview panel as its callback.
		LoadingGlassPane preview = new LoadingGlassPane(true, 75);;
		setGlassPane(preview);
		getPreviewPanel().setCallback(preview);
		
		// repaint the frame when the preview is shown or resized
		getPreviewPanel().addComponentListener(new ComponentAdapter(){
			@Override
			public void componentShown(ComponentEvent e) {
				repaint();
			}

			@Override
			public void componentResized(ComponentEvent e) {
				repaint();
			}
		});

		
		// Loads the navigator's current presentable only now, after the preview panel, header and
		// tool bar all exist, since refresh touches each of them.
		refresh();
	}
	

	/**
	 * Public constructor without metaInfo 
	 */
	public JstAttachmentsFrame(String title, ImageIcon icon, AttachmentNavigator attachments) {
		this(title, icon, attachments, false);
	}

	
	
	@Override
	public void paint(Graphics g) {
		// Rebuilt on every paint so the font scale follows the current frame width and the page
		// label follows the preview's current page.
		updateHeader();
		
		// 
		// Sizes the preview to the layered pane and the navigation panel to the area not covered by the scroll bars
		//
		Dimension s = getPreviewLayeredPane().getSize();
		Insets i = getPreviewLayeredPane().getInsets();
		// JLayeredPane has no layout manager by default, so without these explicit bounds both
		// children would keep a zero size.
		getPreviewPanel().setBounds(i.left, i.top, s.width, s.height);
		Dimension sb = getPreviewPanel().getScrollBarSizes();
		// Keeps the overlay off the scroll bars; for example a 600 by 800 pane with 15-pixel bars
		// gives a 585 by 785 overlay.
		int w = s.width - sb.width;
		int h = s.height - sb.height;
		getNavigationPanel().setBounds(i.left, i.top, w, h);
		super.paint(g);
	}
	
	
	public void refresh() {
		// Only the preview panel receives the presentable; the header and tool bar read it back
		// from there.
		getPreviewPanel().setPresentable(attachments.getPresentable());
		updateHeader();
		// The tool bar's repaint recomputes its buttons' enablement for the new presentable.
		getToolBar().repaint();
		repaint();
	}
	
	
	//
	// Accessors ---------------------------------------------------------------------------------------------------
	//
	
	private ContainerPanel createContentPane() {
		if (contentPanel == null) {
			contentPanel = new ContainerPanel(new BorderLayout());
			contentPanel.setBorder(BorderFactory.createEmptyBorder(0, 5, 5, 0));
			// updateHeader creates the header panel on this first call and fills it with labels.
			contentPanel.add(updateHeader(), BorderLayout.NORTH);
			contentPanel.add(getToolBar(), BorderLayout.EAST);
			contentPanel.add(getPreviewLayeredPane(), BorderLayout.CENTER);
			// The always-on-top toggle is added only when this setting is on; building it also
			// applies the stored always-on-top status to the frame.
			if(Localization.getInstance().getSettings().getBoolean("attachments.preview.alwaysOnTop.enabled")) 
				contentPanel.add(getAlwaysOnTopPanel(),BorderLayout.SOUTH);
		}
		return contentPanel;
	}
	
	private JLayeredPane getPreviewLayeredPane() {
		if (layeredPane == null) {
			layeredPane = new JLayeredPane();
			layeredPane.add(getPreviewPanel(), JLayeredPane.DEFAULT_LAYER);
			// POPUP_LAYER lies above DEFAULT_LAYER, so the navigation overlay is painted over the
			// preview.
			layeredPane.add(getNavigationPanel(), JLayeredPane.POPUP_LAYER);
		}
		return layeredPane;
	}
	
	private PdfPreviewPanel getPreviewPanel() {
		if (previewPanel == null) {
			previewPanel = new PdfPreviewPanel();
		}
		return previewPanel;
	}
	
	private PreviewNavigationPanel getNavigationPanel() {
		if (navigationPanel == null) {
			// The overlay receives the page and attachment actions; the tool bar itself never
			// holds them.
			navigationPanel = new PreviewNavigationPanel(getPreviewPanel(), new PreviousPageAction(), new NextPageAction(), new PreviousAttachmentAction(), new NextAttachmentAction());
		}
		return navigationPanel;
	}
	
	private JfwToolBar getToolBar() {
		if (toolBar == null) {
			toolBar = new JfwToolBar() {
				@Override
				public void repaint() {
					// With a presentable shown, actions implementing EnablementCheck decide for
					// themselves and all other actions are enabled; with none shown, every
					// button's action is disabled.
					if (getPreviewPanel().getPresentable() != null) {
						for (Component each : getComponents()) {
							if (each instanceof ToolBarButton) {
								ToolBarButton button = (ToolBarButton) each;
								if (button.getAction() != null) {
									if (button.getAction() instanceof EnablementCheck) {
										boolean enabled = ((EnablementCheck) button.getAction()).shouldBeEnabled();
										button.getAction().setEnabled(enabled);
									} else {
										button.getAction().setEnabled(true);
									}
								}								
							}
						}
					} else {
						for (Component each : getComponents()) {
							if (each instanceof ToolBarButton) {
								ToolBarButton button = (ToolBarButton) each;
								button.getAction().setEnabled(false);
							}
						}
					}
					super.repaint();
				}
			};
			toolBar.setOrientation(SwingConstants.VERTICAL);
			toolBar.setFloatable(false);
			toolBar.setBorder(BorderFactory.createEmptyBorder(5, 2, 5, 2));
			toolBar.add(new ToolBarButton(new ZoomInAction()));
			toolBar.add(new ToolBarButton(new ZoomOutAction()));
			toolBar.add(new ToolBarButton(new FitWidthAction()));
			toolBar.add(new ToolBarButton(new FitHeightAction()));			
			toolBar.add(new ToolBarButton(new FitPageAction()));
			// Glue pushes the buttons added after it to the bottom of the vertical bar.
			toolBar.add(Box.createVerticalGlue());
			if(metaInfoEnabled) {
				toolBar.add(new ToolBarButton(new MetaInfoAction()));
			}
			toolBar.add(new ToolBarButton(new OpenExternalAction()));

		}
		return toolBar;
	}
	
	private ContainerPanel updateHeader() {
		// The first call builds the panel with a one-pixel bottom line outside the padding; later
		// calls only clear and refill it with fresh labels.
		if (headerPanel == null) {
			headerPanel = new ContainerPanel(new BorderLayout());
			Border emptyBorder = BorderFactory.createEmptyBorder(5, 7, 7, 7);
			MatteBorder lineBorder = BorderFactory.createMatteBorder(0, 0, 1, 0, SystemColor.windowBorder);
			headerPanel.setBorder(BorderFactory.createCompoundBorder(lineBorder, emptyBorder));
		} else {
			headerPanel.removeAll();
		}
		
		AttachmentPresentable presentable = getPreviewPanel().getPresentable();
		int textLength;
		
		if(presentable == null){
			textLength = 0;
		}else if(presentable.getTitle() != null){
			textLength = presentable.getTitle().length();
		}else{
			textLength = 0;
		}
		
		// The font scale depends on the longer of title and subtitle; a missing presentable, title
		// or subtitle counts as length 0.
		if(presentable != null && presentable.getSubtitle() != null){
			textLength = Math.max(textLength, presentable.getSubtitle().length());
		}
		
		float scale = 15f;
		
		if(getSize() != null) 
			scale = (float)(getSize().getWidth()/textLength*1.8);
		
		// Caps the scale at 17 points, so a short title or an infinite result from zero length
		// both end at 17.
		scale = Math.min(17f, scale); 

		LocalizedLabel titleLabel = new LocalizedLabel();
		titleLabel.setFont(titleLabel.getFont().deriveFont(scale));
		if (presentable != null && StringUtils.isNotEmpty(presentable.getTitle())) {
			titleLabel.setLocalizedText(presentable.getTitle());
		} else {
			titleLabel.setLocalizedText("");
		}
		LocalizedLabel subtitleLabel = new LocalizedLabel();
		// The subtitle is 4 points smaller and the page label 2 points larger than the title; a
		// scale of 12 gives 8 and 14.
		subtitleLabel.setFont(subtitleLabel.getFont().deriveFont(scale-4f));
		if (presentable != null && StringUtils.isNotEmpty(presentable.getSubtitle())) {
			subtitleLabel.setLocalizedText(presentable.getSubtitle());
		} else {
			subtitleLabel.setLocalizedText("");
		}
		LocalizedLabel pageLabel = new LocalizedLabel();
		pageLabel.setFont(titleLabel.getFont().deriveFont(scale+2f));
		pageLabel.setBorder(BorderFactory.createEmptyBorder(3, 0, 5, 5));
		if (presentable != null) {
			// The preview's page index is zero-based, so index 0 in a 3-page document shows "1/3".
			pageLabel.setLocalizedText((getPreviewPanel().getPageIndex() + 1) + "/" + getPreviewPanel().getPageCount());
		} else {
			pageLabel.setLocalizedText("");
		}
		
		headerPanel.add(titleLabel, BorderLayout.CENTER);
		headerPanel.add(subtitleLabel, BorderLayout.SOUTH);
		headerPanel.add(pageLabel, BorderLayout.EAST);
		// Revalidates so the freshly added labels are laid out again.
		revalidate();
		return headerPanel;
	}
	
	public ContainerPanel getAlwaysOnTopPanel() {
		if (alwaysOnTopPanel == null) {
			alwaysOnTopPanel = new ContainerPanel(new BorderLayout());
			alwaysOnTopPanel.setBorder(BorderFactory.createEmptyBorder(5, 1, 0, 0));
			
			final JfwToggleButton alwaysOnTop = new JfwToggleButton("_attachments.action.alwaysOnTop");
			
			alwaysOnTop.setSelected(Localization.getInstance().getSettings().getBoolean("attachments.preview.alwaysOnTop.status"));
			// Applies the stored status as soon as the panel is built, before the user touches the
			// toggle.
			setAlwaysOnTop(alwaysOnTop.isSelected());
			
			alwaysOnTop.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					setAlwaysOnTop(alwaysOnTop.isSelected());
					// Persists the choice so the next frame built reads it back as its starting
					// status.
					Localization.getInstance().getSettings().setBoolean("attachments.preview.alwaysOnTop.status", alwaysOnTop.isSelected());					
				};
			});
			
			alwaysOnTopPanel.add(alwaysOnTop, BorderLayout.WEST);

		}
		return alwaysOnTopPanel;
	}

	/**
	 * The tool bar's repaint calls this for actions that implement it; tool bar actions without it
	 * are enabled whenever a presentable is shown.
	 */
	interface EnablementCheck {
		boolean shouldBeEnabled();
	}
	
	//
	// Actions -----------------------------------------------------------------------------------------------------
	//

	private class PreviousPageAction extends EditorHolder implements EnablementCheck {
		public PreviousPageAction() {
			super("_attachments.action.previousPage",
				  new ImageIcon(ResourceLoader.getInstance().getResource("navigate_left_v.png")));
			putValue(Action.SHORT_DESCRIPTION, "_attachments.action.previousPage");
		}
		@Override
		public boolean shouldBeEnabled() { return canGoPrevious(); }
		private boolean canGoPrevious() {
			if (getPreviewPanel().getPageIndex() > 0) return true;
			return false;
		}
		protected void perform(ActionEvent e) {
			// Checks again so an action that is still enabled cannot move the index below 0.
			if (canGoPrevious()) { 
				int index = getPreviewPanel().getPageIndex() - 1;
				getPreviewPanel().setPageIndex(index);
			}
		}
	}
	
	private class NextPageAction extends EditorHolder implements EnablementCheck {
		public NextPageAction() {
			super("_attachments.action.selectNextPage",
				  new ImageIcon(ResourceLoader.getInstance().getResource("navigate_right_v.png")));
			putValue(Action.SHORT_DESCRIPTION, "_attachments.action.selectNextPage");
		}
		@Override
		public boolean shouldBeEnabled() { return canGoNext(); }
		private boolean canGoNext() {
			int count = getPreviewPanel().getPageCount();
			// With 3 pages the indexes are 0 to 2, so moving on is allowed from 0 and 1 only; with
			// 0 pages the limit is -1 and nothing is allowed.
			if (getPreviewPanel().getPageIndex() < (count - 1)) return true;
			return false;
		}
		protected void perform(ActionEvent e) {
			if (canGoNext()) { 
				int index = getPreviewPanel().getPageIndex() + 1;
				getPreviewPanel().setPageIndex(index);
			}
		}
	}
	
	private class PreviousAttachmentAction extends EditorHolder implements EnablementCheck {
		@Override
		public boolean shouldBeEnabled() { return attachments.hasPreviousAttachment(); }
		public PreviousAttachmentAction() {
			super("_attachments.action.selectPrevAttachment",
				  new ImageIcon(ResourceLoader.getInstance().getResource("navigate_open.png")));
			putValue(Action.SHORT_DESCRIPTION, "_attachments.action.selectPrevAttachment");
		}
		/**
		 * Only moves the navigator; this action does not call refresh, so the preview changes only
		 * once refresh runs.
		 */
		protected void perform(ActionEvent e) { attachments.previousAttachment(); }
	}
	
	private class NextAttachmentAction extends EditorHolder implements EnablementCheck {
		public NextAttachmentAction() {
			super("_attachments.action.selectNextAttachment",
				  new ImageIcon(ResourceLoader.getInstance().getResource("navigate_close.png")));
			putValue(Action.SHORT_DESCRIPTION, "_attachments.action.selectNextAttachment");
		}
		@Override
		public boolean shouldBeEnabled() { return attachments.hasNextAttachment(); }
		/**
		 * Like the previous-attachment action, this advances the navigator without refreshing the
		 * preview itself.
		 */
		protected void perform(ActionEvent e) { attachments.nextAttachment(); }
	}
	
	private class ZoomInAction extends EditorHolder {
		public ZoomInAction() {
			super("_attachments.action.zoomIn",
				  new ImageIcon(ResourceLoader.getInstance().getResource("navigate_plus.png")));
			putValue(Action.SHORT_DESCRIPTION, "_attachments.action.zoomIn");
		}
		protected void perform(ActionEvent e) { 
			// Leaves any fit mode for manual scaling, then zooms with a step of -1.0; zoom-out
			// uses +1.0.
			getPreviewPanel().setScaleMode(PdfPreviewPanel.ScaleMode.SCALE_MANUAL);
			getPreviewPanel().zoom(-1.0); 
		}
	}
	
	private class ZoomOutAction extends EditorHolder {
		public ZoomOutAction() {
			super("_attachments.action.zoomOut",
				  new ImageIcon(ResourceLoader.getInstance().getResource("navigate_minus.png")));
			putValue(Action.SHORT_DESCRIPTION, "_attachments.action.zoomOut");
		}
		protected void perform(ActionEvent e) { 
			getPreviewPanel().setScaleMode(PdfPreviewPanel.ScaleMode.SCALE_MANUAL);
			getPreviewPanel().zoom(1.0);
		}
	}
	
	private class FitWidthAction extends EditorHolder {
		public FitWidthAction() {
			super("_attachments.action.fitToWidth",
				  new ImageIcon(ResourceLoader.getInstance().getResource("page_width.png")));
			putValue(Action.SHORT_DESCRIPTION, "_attachments.action.fitToWidth");
		}
		protected void perform(ActionEvent e) {
			// The fit actions only switch the scale mode and leave the zoom computation to the
			// preview panel.
			getPreviewPanel().setScaleMode(PdfPreviewPanel.ScaleMode.SCALE_PAGE_WIDTH);
		}
	}
	
	private class FitHeightAction extends EditorHolder {
		public FitHeightAction() {
			super("_attachments.action.fitToHeight",
				  new ImageIcon(ResourceLoader.getInstance().getResource("page_height.png")));
			putValue(Action.SHORT_DESCRIPTION, "_attachments.action.fitToHeight");
		}
		protected void perform(ActionEvent e) { 
			getPreviewPanel().setScaleMode(PdfPreviewPanel.ScaleMode.SCALE_PAGE_HEIGHT);
		}
	}
	
	private class FitPageAction extends EditorHolder {
		public FitPageAction() {
			super("_attachments.action.fitToPage",
				  new ImageIcon(ResourceLoader.getInstance().getResource("page_size.png")));
			putValue(Action.SHORT_DESCRIPTION, "_attachments.action.fitToPage");
		}
		protected void perform(ActionEvent e) {
			getPreviewPanel().setScaleMode(PdfPreviewPanel.ScaleMode.SCALE_PAGE_FIT);
		}
	}
	
	private class MetaInfoAction extends EditorHolder implements EnablementCheck {
		public MetaInfoAction() {
			super("_attachments.action.showMetaInfo",
				  new ImageIcon(ResourceLoader.getInstance().getResource("note_information.png")));
			putValue(Action.SHORT_DESCRIPTION, "_attachments.action.showMetaInfo");
		}
		@Override
		public boolean shouldBeEnabled() { 
			// Enabled only when a presentable is shown and its description is non-empty, which
			// also covers perform reading the description.
			return (getPreviewPanel().getPresentable() != null && 
					StringUtils.isNotEmpty(getPreviewPanel().getPresentable().getDescription())); 
		}
		protected void perform(ActionEvent e) { 
			// Shows the description in an info dialog with an empty title, parented to this frame.
			Dialogs.showInfo(JstAttachmentsFrame.this, "",
				getPreviewPanel().getPresentable().getDescription());
		}
	}
	
	
	private class OpenExternalAction extends EditorHolder {
		public OpenExternalAction() {
			super("_attachments.action.openExternal",
				  new ImageIcon(ResourceLoader.getInstance().getResource("pdf_icon_32.png")));
			putValue(Action.SHORT_DESCRIPTION, "_attachments.action.openExternal");
		}
		
		protected void perform(ActionEvent e) { 
		    try {
				// getLocalFile can throw JstCauseException, which is caught below; the meaning of
				// the true flag is left to JstPubPdfReader.
				File pdfFile = getPreviewPanel().getPresentable().getFile().getLocalFile();
		        JstPubPdfReader viewer = new JstPubPdfReader();
		        viewer.openFile(pdfFile, true);

		    } catch (JstCauseException pex) {
		    	// The error dialog is parented to the application's main frame rather than to this
		    	// window, and shows the message under this key.
		    	Dialogs.showError(JfwApplication.thisApp.getMainFrame(), JfwApplication.thisApp.getTitle(), "attachments.addeditdialog.openerror");
		       }
		}
	}

}
