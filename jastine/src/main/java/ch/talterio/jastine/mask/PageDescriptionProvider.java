/*
 * Creates MaskPage instances from XML page descriptions found as class resources named after the
 * descriptor id. Parsed descriptions are kept in a static cache shared by all instances, so after
 * a successful load later pages with the same id reuse it without reading again.
 */
package ch.talterio.jastine.mask;

import ch.talterio.jastine.gui.ChangeNotifier;
import ch.talterio.jastine.mask.description.JstMaskPageDescription;
import ch.talterio.jastine.model.FormInstance;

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
	private static Map<String, JstMaskPageDescription> descriptionCache = new HashMap<String, JstMaskPageDescription>();

    public PageDescriptionProvider() {
    	
    }
    
	public ChangeNotifier createPage(FormInstance page) {
		ChangeNotifier result = null;
		InputStream stream = null;
		JstMaskPageDescription description = descriptionCache.get(page.getDescriptor().getId());
		if (description == null) {
			try {
				// The relative resource name "<id>.xml" is resolved against the package of the
				// class loaded here by name.
				Class sample = Class.forName("ch.talterio.G.C");
				
				log.info(String.format("Trying to load PageDescription for id: '%1$s'", page.getDescriptor().getId()));
				stream = sample.getResourceAsStream(String.format("%1$s.xml", page.getDescriptor().getId()));
				description = MaskFactory.read(stream);
				log.info(String.format("'%1$s' loaded successfully", page.getDescriptor().getId()));
				// Only successful loads are cached; a failure is logged, nothing is stored, and
				// the next call for that id tries again.
				descriptionCache.put(page.getDescriptor().getId(), description);
			} catch (ClassNotFoundException e) {
				log.warn(String.format("Loading '%1$s' failed", page.getDescriptor().getId()), e);
			} catch (JAXBException e) {
				log.warn(String.format("Loading '%1$s' failed", page.getDescriptor().getId()), e);
			}			
		}
		// The page is only created when a description is available; otherwise null is
		// returned.
		if (description != null) {
			result = new MaskPage(page, description);
		}
		
		return result;
	}
}
