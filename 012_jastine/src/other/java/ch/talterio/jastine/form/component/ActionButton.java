package ch.talterio.jastine.form.component;

import ch.talterio.jastine.AppContext;
import ch.talterio.jastine.LinkTarget;
import ch.talterio.jastine.model.ChildElement;
import ch.talterio.jastine.model.DataTable;
import ch.talterio.jastine.model.ElementInstance;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.model.ModelLink;
import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.request.ActionRequest;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.ResourceLoader;

import java.awt.event.ActionEvent;

import javax.swing.ImageIcon;

/**
 * Link or print button; its link request decides both the tooltip and what happens on click.
 */
public class ActionButton extends IconButton implements ValueHolder {
	
	private ImageIcon filledRolloverIcon = null;
	private ImageIcon filledIcon = null;
		
	private ActionRequest printRequest = null;
	private ActionRequest linkRequest = null;
	
	private LinkTarget link = null;

	
	public ActionButton() {
		super();
		this.setRolloverIconPath("btn_rollover.gif"); // $JL-NLS$
		this.setIconPath("btn_default.gif"); // $JL-NLS$
		this.setRolloverIcon(this.getRolloverIcon());
		this.setContentAreaFilled(false);
		this.setBorderPainted(false);
	}
		
	/**
	 * @see java.awt.Component#addNotify()
	 */
	@Override
	public void addNotify() {
		super.addNotify();
	}

	/**
	 * @return Returns the filled rollover icon
	 */
	public ImageIcon getFilledRolloverIcon() {
		// The icon is loaded and tinted once on first use, then cached.
		if (this.filledRolloverIcon == null) {
			this.filledRolloverIcon = new ImageIcon(ResourceLoader.getInstance().getResource("btn_filled_rollover.gif")); // $JL-NLS$
			this.filledRolloverIcon = this.tintIcon(this.filledRolloverIcon, "color.border.focus");
		}
		return this.filledRolloverIcon;
	}

	/**
	 * @return Returns the filled icon
	 */
	public ImageIcon getFilledIcon() {
		if (this.filledIcon == null) {
			this.filledIcon = new ImageIcon(ResourceLoader.getInstance().getResource("btn_filled.gif")); // $JL-NLS$
			this.filledIcon = this.tintIcon(this.filledIcon, "color.bg.button");
		}
		return this.filledIcon;
	}
	
	public ImageIcon getCachedRolloverIcon() {
		return this.filledRolloverIcon;
	}

	/**
	 * Sets the filled rollover icon
	 * 
	 * @param filledRolloverIcon The icon
	 */
	public void setCachedRolloverIcon(ImageIcon filledRolloverIcon) {
		// Replaces the lazily created filled rollover icon; null makes it load again on next use.
		this.filledRolloverIcon = filledRolloverIcon;
	}
	
	/**
	 * Sets the filled icon
	 * 
	 * @param filledIcon The icon
	 */
	public void setFilledIcon(ImageIcon filledIcon) {
		this.filledIcon = filledIcon;
	}
	
	/**
	 * Sets the link
	 * 
	 * @param link The link
	 */
	public void setLink(String link) {
		// Wraps the raw text; it replaces any link built from a request.
		this.link = new LinkTarget(link);
	}
	
	/**
	 * Returns the link
	 * 
	 * @return the link
	 */
	public String getLinkText() {
		return this.link == null ? null : this.link.getTarget();
	}
	
	/**
	 * Sets the link
	 * 
	 * @param link The link
	 */
	public void setLink(LinkTarget link) {
		this.link = link;
	}
	
	/**
	 * Returns the link
	 * 
	 * @return the link
	 */
	public LinkTarget getLink() {
		return this.link;
	}
	
	/**
	 * Sets the print request and the link request
	 * 
	 * @param printRequest The print request
	 * @param linkRequest The link request
	 */
	public void setRequests(ActionRequest printRequest, ActionRequest linkRequest) {
		this.setPrintRequest(printRequest);
		this.setLinkRequest(linkRequest);
	}
	
	/**
	 * @return Returns the print request
	 */
	public ActionRequest getPrintRequest() {
		// Created lazily so callers always get a request; runAction reads the field directly and
		// may pass null.
		if (this.printRequest == null) {
			this.printRequest = new ActionRequest();
		}
		return this.printRequest;
	}
	
	/**
	 * Sets the print request
	 * 
	 * @param printRequest The print request
	 */
	public void setPrintRequest(ActionRequest printRequest) {
		this.printRequest = printRequest;
	}
	
	/**
	 * Sets the link request
	 * 
	 * @param linkRequest The link request
	 */
	public void setLinkRequest(ActionRequest linkRequest) {
		this.linkRequest = linkRequest;
		
		// Types 1 and 3 are external links whose tooltip is the link text; type 2 is an internal
		// page; type 0 shows the graphic path.
		if (linkRequest.getType() == 1 || linkRequest.getType() == 3) {
			this.setLink(new LinkTarget(linkRequest));
			this.setToolTipText(this.getLink().getText());
		} 
		else if (linkRequest.getType() == 2) {
			// linkRequest must be non-null here; setRequests with a null link request throws.
			ElementInstance elemInst = AppContext.getInstance().getRepository().findEntry(linkRequest.getPageIdent());
			String labelForm = null;
			String labelChild = null;
			// labelChild is never filled.
			String labelParent = null;
			
			// elemInst kann null sein, wird für abs. und relative links gebraucht
			if (elemInst != null) {
				// Ensure the labels is reloaded (the element key has not changed)
				elemInst.refresh();
				labelForm = elemInst.getLabel();
				// Parent
				labelParent = elemInst.getParentInstance() != null ? elemInst.getParentInstance().getLabel() : null;
			} else {
				String pageKey = null;
				// If an anchor is defined, this must be removed from the key
				if (linkRequest.getPageIdent().indexOf("|") >= 0) {
					// Everything after the first '|' is an anchor; for example, "form|a1" gives
					// "form".
					pageKey = linkRequest.getPageIdent().substring(0, linkRequest.getPageIdent().indexOf("|"));
				} else {
					pageKey = linkRequest.getPageIdent();
				}
				// The key may be missing; the labels then stay null.
				FormInstance formInst = AppContext.getInstance().getRepository().findElementEntry(pageKey);
				// Form
				labelForm = formInst != null ? formInst.getLabel() : null;
				// Parent
				labelParent = formInst != null && formInst.getParentInstance() != null ? formInst.getParentInstance().getLabel() : null;
			}
			
			StringBuffer sb = new StringBuffer();
			if (labelParent != null)
				sb.append(labelParent + ": ");
			// The tooltip reads like "Parent: Form, <Seite> 3", with the parent part left out when
			// there is none.
			sb.append(labelForm + ", ");
			sb.append(Messages.getInstance().getString("_Seite") + " ");
			sb.append(linkRequest.getPageOffset());
			
			this.setToolTipText(sb.toString());
		} else if (linkRequest.getType() == 0) {
			this.setToolTipText(linkRequest.getGraphicPath());
		}
	}
	
	/**
	 * Returns the link request
	 * 
	 * @return the link request
	 */
	public ActionRequest getLinkRequest() {
		// Lazy creation lets the property setters below work before setRequests is called.
		if (this.linkRequest == null) {
			this.linkRequest = new ActionRequest();
		}
		return this.linkRequest;
	}
	
	/**
	 * @see java.awt.event.ActionListener#actionPerformed(ActionEvent)
	 */
	@Override
	public void actionPerformed(ActionEvent event) {
		this.runAction();
	}	

	/** {@inheritDoc} */
	public Object getValue2() {
		return null;
	}	
	
	/**
	 * @see ch.talterio.jastine.request.ActionRequest#setType(int)
	 */
	public void setLinkType(int page) {
		this.getLinkRequest().setType(page);
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#getType()
	 */
	public int getLinkType() {
		return this.getLinkRequest().getType();
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#setPageIdent(String)
	 */
	public void setPageIdent(String Seitenident) {
		this.getLinkRequest().setPageIdent(Seitenident);
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#getPageIdent()
	 */
	public String getPageIdent() {
		return this.getLinkRequest().getPageIdent();
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#setPageOffset(int)
	 */
	public void setPageOffset(int pageOffset) {
		this.getLinkRequest().setPageOffset(pageOffset);
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#getPageOffset()
	 */
	public int getPageOffset() {
		return this.getLinkRequest().getPageOffset();
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#setDataTable(DataTable)
	 */
	public void setDataTable(DataTable t) {
		this.getLinkRequest().setDataTable(t);
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#getDataTable()
	 */
	public DataTable getDataTable() {
		return this.getLinkRequest().getDataTable();
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#setGraphicPath(String)
	 */
	public void setGraphicPath(String GrafikPath) {
		this.getLinkRequest().setGraphicPath(GrafikPath);
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#getGraphicPath()
	 */
	public String getGraphicPath() {
		return this.getLinkRequest().getGraphicPath();
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#setGraphicOffsetX(int)
	 */
	public void setGraphicOffsetX(int GrafikOffsetX) {
		this.getLinkRequest().setGraphicOffsetX(GrafikOffsetX);
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#getGraphicOffsetX()
	 */
	public int getGraphicOffsetX() {
		return this.getLinkRequest().getGraphicOffsetX();
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#setDocumentId(String)
	 */
	public void setDocumentId(String DokumentID) {
		this.getLinkRequest().setDocumentId(DokumentID);
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#getDocumentId()
	 */
	public String getDocumentId() {
		return this.getLinkRequest().getDocumentId();
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#setGraphicWidth(int)
	 */
	public void setGraphicWidth(int GrafikWidth) {
		this.getLinkRequest().setGraphicWidth(GrafikWidth);
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#getGraphicWidth()
	 */
	public int getGraphicWidth() {
		return this.getLinkRequest().getGraphicWidth();
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#setOrigin(int)
	 */
	public void setOrigin(int Ursprung) {
		this.getLinkRequest().setOrigin(Ursprung);
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#getOrigin()
	 */
	public int getOrigin() {
		return this.getLinkRequest().getOrigin();
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#setGraphicData(String)
	 */
	public void setGraphicData(String GrafikDaten) {
		this.getLinkRequest().setGraphicData(GrafikDaten);
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#getGraphicData()
	 */
	public String getGraphicData() {
		return this.getLinkRequest().getGraphicData();
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#setGraphicHeight(int)
	 */
	public void setGraphicHeight(int GrafikHeight) {
		this.getLinkRequest().setGraphicHeight(GrafikHeight);
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#getGraphicHeight()
	 */
	public int getGraphicHeight() {
		return this.getLinkRequest().getGraphicHeight();
	}

	/**
	 * @see ch.talterio.jastine.request.ActionRequest#setGraphicOffsetY(int)
	 */
	public void setGraphicOffsetY(int GrafikOffsetY) {
		this.getLinkRequest().setGraphicOffsetY(GrafikOffsetY);
	}
	
	/**
	 * @see ch.talterio.jastine.request.ActionRequest#getGraphicOffsetY()
	 */
	public int getGraphicOffsetY() {
		return this.getLinkRequest().getGraphicOffsetY();
	}
	
	/**
	 * @see ch.talterio.jastine.request.ActionRequest#setPageCount(int)
	 */
	public void setPageCount(int pages) {
		this.getLinkRequest().setPageCount(pages);
	}
	
	/**
	 * @see ch.talterio.jastine.request.ActionRequest#getPageCount()
	 */
	public int getPageCount() {
		return this.getLinkRequest().getPageCount();
	}	
	
	/**
	 * Performs the link request. The request has to be set before. Print and table requests
	 * of a field with an enabled external link are opened directly, everything else is passed
	 * to the navigator.
	 * 
	 * @see #openFromNode(LinkTarget, ModelNode)
	 */
	public void runAction() {
		ModelNode fMyself = null;
		FieldComponent fc = null;
		if (this.getParent() instanceof FieldComponent)
			fc = (FieldComponent)this.getParent();
			
		if (fc != null)	
			fMyself = fc.getFormat2();

		// Uses the linkRequest field directly, so runAction requires setLinkRequest to have been
		// called, not just the lazy getter.
		if (fMyself != null && (this.linkRequest.getType() == 1 || this.linkRequest.getType() == 3)
				&& fMyself.getLabelDescription().getLinkMode() == 1 && fMyself.getLabelDescription().isLinkEnabled()) {
			// External links in link mode 1 open directly and skip the navigator.
			this.openFromNode(this.getLink(), fMyself);
			return;
		}

		// Passes the print request field, which may be null if it was never set or fetched.
		AppContext.getInstance().getNavigator().navigate(this.printRequest, this.linkRequest);
	}
	
	private void openFromNode(LinkTarget link, ModelNode fMyself) {
		// Resolve the link and open it
		LinkTarget openLink = link;
		if (fMyself instanceof ChildElement) {
			// Child elements resolve the link against the address of their link source, whose type
			// is assumed to be ModelLink.
			openLink = link.resolve(((ModelLink)fMyself.getLinkSource()).getAddress());
		}
		AppContext.getInstance().openLink(openLink);
	}
}
