/*
 * Builds the component rows for a page description and stacks them vertically. layoutPage resets
 * the builder's fields, wraps every described item plus a synthetic next-button item, renders each
 * into rows, measures each block, then shifts every row down by the heights of the blocks above
 * it. The steps share layoutItems and offset, so they must run in this order.
 */
package ch.talterio.jastine.mask;

import ch.talterio.jastine.editor.field.ComponentRow;
import ch.talterio.jastine.page.model.PageDescription;
import ch.talterio.jastine.page.model.PageElementList;
import ch.talterio.jastine.mask.description.PageElements;
import ch.talterio.jastine.page.model.Sized;
import ch.talterio.jastine.mask.renderer.MaskRendererFactory;
import ch.talterio.jastine.model.Context;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * Lays out the component rows of a page in mask engine
 *
 */
public class PageLayoutBuilder {
	
	private PageDescription pageDescription;
	private Context page;
	private List<PageLayoutItem> layoutItems;
	private final int paddingX = 16;
	private final int paddingY = 16;
	/**
	 * Running vertical position, reset to the origin on each layoutPage call.
	 */
	private Point offset;

	public List<ComponentRow> layoutPage(PageDescription pageDescription, Context page) {
		this.pageDescription = pageDescription;
		this.page = page;
		this.layoutItems = new ArrayList<PageLayoutItem>();
		this.offset = new Point(0, 0);

		this.collectItems();
		this.fillItemComponents();
		this.computeSizes();
		// computeSizes must run before this step because the offset grows by each block's measured
		// height.
		this.applyOffsets();
		
		List<ComponentRow> result = new ArrayList<ComponentRow>();
		//set component rows
		for (PageLayoutItem item : this.layoutItems) {
			if (item.components != null) {
				result.addAll(item.components);
			}
		}
		
		return result;
	}
	
	private void applyOffsets() {
		for (PageLayoutItem item : layoutItems) {
			// set bounds
			if (item.components != null) {
				for (ComponentRow row : item.components) {
					Rectangle r = row.getCellBounds();
					r.x += offset.x;
					r.y += offset.y;
					row.setEditorBounds(r);
					row.initEditor();
				}				
			}
			
			// Blocks are separated by paddingY; e.g. heights 100 and 40 place the second block at
			// y 116 and the next button at 172. A block without rows still adds the padding.
			offset.y += (item.height + this.paddingY);
		}
	}

	private void computeSizes() {
		for (PageLayoutItem item : layoutItems) {
			item.width = 0;
			item.height = 0;
			if (item.components != null) {
				for (ComponentRow row : item.components) {
					Rectangle r = row.getCellBounds();
					// Extent is measured from the block origin, so a row at x 10 with width 50
					// makes the block at least 60 wide.
					int w = r.x + r.width;
					int h = r.y + r.height;
					item.width = Math.max(item.width, w);
					item.height = Math.max(item.height, h);
				}
				
			}
		}
	}

	private void fillItemComponents() {
		for (PageLayoutItem item : layoutItems) {
			//field sizing in rows
			item.components = buildComponents(item.item);
		}
	}

	private void collectItems() {
		for (Sized item : pageDescription.getItems()){
			PageLayoutItem layoutItem = new PageLayoutItem();
			layoutItem.item = item;
			layoutItems.add(layoutItem);
		}
		
		// The next button is appended after all described items, so it ends up below them.
		PageLayoutItem nextButtonItem = new PageLayoutItem();
		nextButtonItem.item = createNextButton();
		layoutItems.add(nextButtonItem);
	}
	
	private List<ComponentRow> buildComponents(Sized item) {
		return MaskRendererFactory.create(item, page).buildRows();
	}
	
	private PageElementList createNextButton() {
		PageElementList element = new PageElementList();
		
		PageElements.ComponentGroup group = new PageElements.ComponentGroup();
		group.setVisible(true);
		
		PageElements.Attributes attrs = new PageElements.Attributes();
		attrs.setId("NEXTBUTTON");
		List items = new ArrayList();
		items.add(attrs);
		group.setComponents(items);
		
		List groups = new ArrayList();
		groups.add(group);
		element.setElements(groups);
		
		return element;
	}

}
