package ch.talterio.jastine.mask;

import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.mask.description.JstMaskPageDescription;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jfw.ResourceLoader;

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
 * {@code maskPageDescription}), shown as a {@link MaskPage} laid out by {@link PageLayouter}. Descriptions are read once.
 */
public class MaskFactory implements PageFactory {
	private static final Logger log = Logger.getLogger("jastine.mask.JstIVisualFormPageGenerator");

	/** Read descriptions by form id; null for a form without one. */
	private static final Map<String, JstMaskPageDescription> descriptions = new HashMap<String, JstMaskPageDescription>();

	/** The mask page of the form instance, or null when its form has no mask description. */
	public ChangeNotifier createMask(FormInstance instance) {
		// The form id names the resource, so id 12 reads "12.xml".
		JstMaskPageDescription description = getDescription(instance.getForm().getId());
		return description == null ? null : new MaskPage(instance, description);
	}

	/** Same as {@link #createMask(FormInstance)}. */
	@Override
	public ChangeNotifier createPage(FormInstance page) {
		return createMask(page);
	}

	/**
	 * Synchronized because the cache is shared by all factories; each form's description is read
	 * at most once per run, even when reading failed.
	 */
	private static synchronized JstMaskPageDescription getDescription(String formId) {
		// containsKey, not a null check: null is cached for forms with no description or a broken
		// one, so they are not looked up again.
		if (descriptions.containsKey(formId)) {
			return descriptions.get(formId);
		}
		JstMaskPageDescription description = null;
		URL url = ResourceLoader.getInstance().getResource(formId + ".xml");
		if (url != null) {
			// The resource stream is closed even when unmarshalling fails.
			try (InputStream in = url.openStream()) {
				description = read(in);
			} catch (IOException | JAXBException e) {
				// A broken description is logged, and the form gets no mask page because
				// createMask returns null.
				log.warn(String.format("Loading mask description '%1$s' failed", formId), e);
			}
		}
		descriptions.put(formId, description);
		return description;
	}

	/** Reads a mask page description. */
	public static JstMaskPageDescription read(InputStream in) throws JAXBException {
		// A new JAXB context on each call; through the cache this happens once per form. Malformed
		// XML throws JAXBException, and the caller owns and closes the stream.
		return (JstMaskPageDescription) JAXBContext.newInstance(JstMaskPageDescription.class).createUnmarshaller()
				.unmarshal(in);
	}
}
