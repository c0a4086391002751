package ch.talterio.jastine.mask;

import ch.talterio.jastine.form.item.ScaledFontComponent;
import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.mask.description.JstMaskPageDescription;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jfw.ResourceLoader;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;

/**
 * Builds the form page of a form that has no page class of its own from the form's mask page
 * description: the XML resource named after the form's id ({@code <id>.xml}, root element
 * {@code maskPageDescription}), laid out by {@link PageLayouter}. Descriptions are read once.
 */
public class MaskFactory {
	private static final Logger log = Logger.getLogger("jastine.mask.JstIVisualFormPageGenerator");

	/** Read descriptions by form id; null for a form without one. */
	private static final Map<String, JstMaskPageDescription> descriptions = new HashMap<String, JstMaskPageDescription>();

	/** The mask page of the form instance, or null when its form has no mask description. */
	public ChangeNotifier createMask(FormInstance instance) {
		JstMaskPageDescription description = getDescription(instance.getForm().getId());
		return description == null ? null : new MaskPage(instance, description);
	}

	private static synchronized JstMaskPageDescription getDescription(String formId) {
		if (descriptions.containsKey(formId)) {
			return descriptions.get(formId);
		}
		JstMaskPageDescription description = null;
		URL url = ResourceLoader.getInstance().getResource(formId + ".xml");
		if (url != null) {
			try (InputStream in = url.openStream()) {
				description = read(in);
			} catch (IOException | JAXBException e) {
				log.warn(String.format("Loading mask description '%1$s' failed", formId), e);
			}
		}
		descriptions.put(formId, description);
		return description;
	}

	/** Reads a mask page description. */
	public static JstMaskPageDescription read(InputStream in) throws JAXBException {
		return (JstMaskPageDescription) JAXBContext.newInstance(JstMaskPageDescription.class).createUnmarshaller()
				.unmarshal(in);
	}

	/** A form page showing the components laid out from a mask description. */
	private static final class MaskPage extends MaskPanel {
		private static final long serialVersionUID = 1L;

		private final JstMaskPageDescription description;

		MaskPage(FormInstance instance, JstMaskPageDescription description) {
			super(instance, 1);
			this.description = description;
		}

		@Override
		public void onInit() {
			for (ScaledFontComponent component : new PageLayouter().layout(description, getForm())) {
				add(component);
			}
		}

		/** A light grey background: flat over the top two fifths, then a gradient to darker grey. */
		@Override
		public void paint(Graphics g) {
			int height = getHeight();
			int center = 2 * (height / 5);
			Color top = new Color(0.95f, 0.95f, 0.95f);
			Graphics2D g2d = (Graphics2D) g;
			Paint stored = g2d.getPaint();
			g2d.setPaint(top);
			g2d.fillRect(0, 0, getWidth(), center);
			g2d.setPaint(new GradientPaint(0, center, top, 0, height, new Color(0.75f, 0.75f, 0.75f)));
			g2d.fillRect(0, center, getWidth(), height);
			g2d.setPaint(stored);
			super.paint(g);
		}
	}
}
