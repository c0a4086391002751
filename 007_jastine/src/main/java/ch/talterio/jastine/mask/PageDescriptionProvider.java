package ch.talterio.jastine.mask;

import ch.talterio.jastine.gui.FormPage;
import ch.talterio.jastine.page.model.PageDescription;
import ch.talterio.jastine.model.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.bind.JAXBException;

import org.apache.log4j.Logger;

/**
 * Creates a MaskPage which can be embedded in a document
 * 
 *
 */
public class PageDescriptionProvider implements PageFactory {

    static final Logger log = Logger.getLogger("jastine.mask.JstIVisualFormPageGenerator");
	/**
	 * The cache is static and unsynchronized and is shared by all providers; only descriptions
	 * that loaded successfully are stored.
	 */
	private static Map<String, PageDescription> descriptionCache = new HashMap<String, PageDescription>();

    public PageDescriptionProvider() {
    	
    }
    
	public FormPage createPage(Context page) {
		FormPage result = null;
		InputStream stream = null;
		PageDescription description = descriptionCache.get(page.getDescriptor().getId());
		if (description == null) {
			try {
				// The class is only an anchor for resource lookup; the XML named after the
				// descriptor id is resolved relative to its package.
				Class sample = Class.forName("ch.talterio.G.C");
				
				log.info(String.format("Trying to load PageDescription for id: '%1$s'", page.getDescriptor().getId()));
				stream = sample.getResourceAsStream(String.format("%1$s.xml", page.getDescriptor().getId()));
				PageDescriptionReader reader = new PageDescriptionReader();
				// readStream swallows parse errors and returns null, and that null is also cached.
				description = reader.readStream(stream);
				log.info(String.format("'%1$s' loaded successfully", page.getDescriptor().getId()));
				descriptionCache.put(page.getDescriptor().getId(), description);
			} catch (ClassNotFoundException e) {
				log.warn(String.format("Loading '%1$s' failed", page.getDescriptor().getId()), e);
			} catch (JAXBException e) {
				log.warn(String.format("Loading '%1$s' failed", page.getDescriptor().getId()), e);
			}			
		}
		// The page is created even when loading failed, so MaskPage may receive a null
		// description.
		result = new MaskPage(page, description);
		
		return result;
	}
}
