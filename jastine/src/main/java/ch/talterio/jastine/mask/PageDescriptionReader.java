/*
 * Parses page descriptions from XML with JAXB, either from a file or from any input stream. Both
 * entry points log a failure and return null for it.
 */
package ch.talterio.jastine.mask;

import ch.talterio.jastine.page.model.Header;
import ch.talterio.jastine.page.model.PageButtonsList;
import ch.talterio.jastine.page.model.PageDescription;
import ch.talterio.jastine.page.model.PageElementList;
import ch.talterio.jastine.page.model.Table;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;

import org.apache.log4j.Logger;

public class PageDescriptionReader    
{

    static final Logger log = Logger.getLogger("jastine.mask.JstMaskPageDescriptionReader");

    public PageDescriptionReader(){
    }
	
    public PageDescription readFile(final File f){
    	PageDescription ret = null;

		try
		{
			log.info(String.format("Trying to load PageDescription from file: '%1$s'", f.getName()));
			// readStream closes the file stream in every case, so no close is needed here.
			ret = readStream(new FileInputStream(f));
			log.info(String.format("'%1$s' loaded successfully", f.getName()));
		}
		catch (FileNotFoundException e)
		{
			log.warn(String.format("Fehler beim Erzeugen der PageDescription aus Datei: '%1$s' (Pfad: %2$s).", f.getName(), f.getPath()), e);			
		} 
    	catch (JAXBException e)
		{
			log.warn(String.format("Loading '%1$s' failed", f.getName()), e);			
		}

		return ret;
    }
    
    public PageDescription readStream(final InputStream stream) throws JAXBException{
		PageDescription ret = null;

		try
		{
			JAXBContext jaxbContext = JAXBContext.newInstance(PageDescription.class, Header.class, Table.class, PageElementList.class, PageButtonsList.class); 
			Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
			// external entities and DTDs are not processed
			XMLInputFactory inputFactory = XMLInputFactory.newInstance();
			inputFactory.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, Boolean.FALSE);
			inputFactory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
			// Reading through the StAX reader configured above, rather than from the stream
			// directly, is what applies those entity and DTD settings.
			ret = (PageDescription) unmarshaller.unmarshal(inputFactory.createXMLStreamReader(stream));
		}
		catch (JAXBException e)
		{
			// Binding and parse errors are logged and leave ret null.
			log.warn("", e);
		}
		catch (XMLStreamException e)
		{
			log.warn("", e);
		}
		finally {
			// The stream is closed here even on failure, so callers hand it over for good; a
			// failing close is ignored and does not change the result.
			if (stream != null) {
				try
				{
					stream.close();
				}
				catch (Exception e)
				{
					//Ignored
				}
			}
		}
    	
		return ret;    	
    }
}
