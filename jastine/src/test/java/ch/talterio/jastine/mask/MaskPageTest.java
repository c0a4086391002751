/*
 * Builds a MaskPage from a small XML description, for a form that supplies no data, and checks
 * what its layout produces. The header text must appear as a label component, the page must keep
 * the description's scrollable flag, and its preferred width must match the right edge of its
 * widest component. Each test sets up the application, the tax model and the form font default
 * before the page is built.
 */
package ch.talterio.jastine.mask;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.form.item.LabelItem;
import ch.talterio.jastine.form.item.ScaledFontComponent;
import ch.talterio.jastine.mask.description.JstMaskPageDescription;
import ch.talterio.jastine.model.AbstractTaxModelXml;
import ch.talterio.jastine.model.DefaultFormModel;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Settings;

import java.awt.Component;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The mask page of a form is the 007 MaskPage, laid out block by block through the
 * 007 renderer factory.
 */
public class MaskPageTest {

	/** The smallest tax model: no fields. */
	public static class SmallModel extends AbstractTaxModelXml {
		/**
		 * Sets just an owner form model, so the model has no fields to show.
		 */
		@Override
		public void initialize() {
			setOwner(new DefaultFormModel());
		}
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void maskPageShowsHeaderOfItsDescription() throws Exception {
		// The application is made only once per test run, since later tests find it in thisApp;
		// its files go into a fresh temporary folder.
		if (JfwApplication.thisApp == null) {
			new JfwApplication(new String[0], MaskPageTest.class, "Test", null, tmp.newFolder().getPath(), null, null, null,
					false);
		}
		TaxManager.getInstance().setTaxModel(new SmallModel());
		Settings.getInstance().setDefault("font.text.form", "SansSerif,0,11");
		String xml = "<maskPageDescription><scrollable>true</scrollable>"
				+ "<header><defaultText><de>Liegenschaften</de></defaultText></header></maskPageDescription>";
		JstMaskPageDescription description = MaskFactory.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8)));
		// Every method of this FormInstance answers null, so the page gets nothing from its form;
		// a method with a primitive result would throw a NullPointerException instead.
		FormInstance form = (FormInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { FormInstance.class }, (proxy, method, args) -> null);

		MaskPage page = new MaskPage(form, description);
		page.onInit();

		assertTrue(page.isScrollable());
		boolean headerShown = false;
		for (Component c : page.getComponents()) {
			// The header text is looked for among the labels that each ScaledFontComponent shows,
			// and the |= keeps the flag true once any label matches.
			if (c instanceof ScaledFontComponent && ((ScaledFontComponent) c).getOwner() instanceof LabelItem) {
				headerShown |= "Liegenschaften".equals(((LabelItem) ((ScaledFontComponent) c).getOwner()).getText());
			}
		}
		assertTrue(headerShown);
	}

	@Test
	public void maskPageIsAsWideAsItsRowsBeforeAZoomIsSet() throws Exception {
		if (JfwApplication.thisApp == null) {
			new JfwApplication(new String[0], MaskPageTest.class, "Test", null, tmp.newFolder().getPath(), null, null, null,
					false);
		}
		TaxManager.getInstance().setTaxModel(new SmallModel());
		Settings.getInstance().setDefault("font.text.form", "SansSerif,0,11");
		String xml = "<maskPageDescription><header><defaultText><de>Liegenschaften</de></defaultText></header></maskPageDescription>";
		FormInstance form = (FormInstance) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { FormInstance.class }, (proxy, method, args) -> null);
		MaskPage page = new MaskPage(form, MaskFactory.read(new ByteArrayInputStream(xml.getBytes(StandardCharsets.UTF_8))));
		page.onInit();

		// no zoom set yet: the rows count at their own size
		int right = 0;
		for (Component c : page.getComponents()) {
			if (c instanceof ScaledFontComponent) {
				Rectangle area = ((ScaledFontComponent) c).getArea();
				// The page's right edge is the largest x plus width; for example, a row at x 10
				// with width 90 gives 100.
				right = Math.max(right, area.x + area.width);
			}
		}
		// Without this check, a page with no components would pass, because 0 would equal a
		// preferred width of 0.
		assertTrue(right > 0);
		assertEquals(right, page.getPreferredSize().width);
	}
}
