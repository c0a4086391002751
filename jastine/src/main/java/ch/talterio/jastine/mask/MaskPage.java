/*
 * Swing panel for one mask page: initContent lays out and adds the rows from its description and
 * prepares the gradient colors, and paint draws that gradient behind the children.
 */
package ch.talterio.jastine.mask;

import ch.talterio.jastine.form.item.ScaledFontComponent;
import ch.talterio.jastine.mask.description.JstMaskPageDescription;
import ch.talterio.jastine.model.FormInstance;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.util.List;

/**
 * Describes a page in mask engine
 *
 */
public class MaskPage extends MaskPanel {
	private float alpha = 1f;
	private JstMaskPageDescription pageDescription;
	private Color topColor;
	private Color bottomColor;
	
	public MaskPage(FormInstance page, JstMaskPageDescription pageDescription) {
		super(page, 1);
		this.pageDescription = pageDescription;
		// A description without a scrollable setting yields a non-scrollable page.
		this.setScrollable(pageDescription.getScrollable() == null ? false : pageDescription.getScrollable().booleanValue());
	}
	
	/**
	 * Erzeugt die Elemente der Seite.
	 */
	@Override
	public void initContent() {
		PageLayouter builder = new PageLayouter();
		List<ScaledFontComponent> rows = builder.layout(pageDescription, getContext());
		if (rows != null) {
			for (ScaledFontComponent row : rows) {
				add(row);
			}
		}
		// paint uses these colors, so initContent has to run before the first paint.
		this.topColor = new Color(0.95f, 0.95f, 0.95f, alpha);
		this.bottomColor = new Color(0.75f, 0.75f, 0.75f, alpha);
		
		super.initContent();
	}
	

	public void clearContent() {
		
	}
	
	@Override
	public void paint(java.awt.Graphics g) {
		int height = this.getHeight();
		// The top two fifths are solid; e.g. height 500 gives center 200, and integer division
		// gives height 7 a center of 2.
		int center = Math.abs(2*(height / 5));
		int width  = this.getWidth();
		GradientPaint gp1 = new GradientPaint(0, center, topColor, 0, height, bottomColor, false);
		Graphics2D g2d = (Graphics2D) g;
		Paint storedPaint = g2d.getPaint();
		g2d.setPaint(topColor);
		g2d.fillRect(0, 0, width, center);
		g2d.setPaint(gp1);
		g2d.fillRect(0, center, width, height);
		// Restoring the saved paint lets the children drawn by super.paint start from the caller's
		// paint.
		g2d.setPaint(storedPaint);
		
		super.paint(g);
	}
}
