/*
 * Lists the documents waiting in the user's cloud folders and downloads a chosen one into a local
 * temp file. listDocuments first resolves the ids of the spaces named Metadata and Documents. It
 * then lists the folders under /userName/userId in the Metadata space, downloads a preview image
 * and a meta.json file for each folder ending in .pdf, and drops entries whose names match an
 * existing item. downloadDocument later fetches the file from the Documents space, so it depends
 * on the space ids that listDocuments stored. Every request builds a fresh ServiceCall carrying
 * the login handler's current token as its cookie.
 */
package ch.talterio.jastine.pub.vs.nat.cloud;

import ch.talterio.jastine.core.context.AppContext;
import ch.talterio.jastine.core.context.ExistingItem;
import ch.talterio.jastine.pub.vs.nat.attachments.api.AttachmentHandler;
import ch.talterio.jastine.pub.vs.nat.attachments.api.AuthSettings;
import ch.talterio.jastine.pub.vs.nat.attachments.api.DocumentFile;
import ch.talterio.jastine.pub.vs.nat.attachments.api.ImportDocument;
import ch.talterio.jastine.pub.vs.nat.attachments.api.ResponseException;
import ch.talterio.jastine.pub.vs.nat.attachments.api.ServiceException;
import ch.talterio.jastine.pub.vs.nat.attachments.api.importdialog.Attachment;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.io.LocalFile;
import ch.talterio.jfw.preview.PreviewFactory;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import javax.imageio.ImageIO;

import org.apache.log4j.Logger;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Lists and downloads documents and metadata from the TrustDrive Cloud REST-API.
 *
 *
 */
public class CloudDownloadHandler implements AttachmentHandler {

	/** Logging Facility */
	static final Logger log = Logger.getLogger("TrustDriveCloudDownloadHandler");

	/**
	 * Created on first use by getTempFolder and shared by every download of this handler.
	 */
	private File tempFolder = null;
	private AuthSettings loginHandler;
	private AppContext context = null;
	/**
	 * Set by findSpaces and used for folder listing and for the preview and meta.json downloads.
	 */
	private Long metadataSpaceId = null;

	/**
	 * Set by findSpaces; downloadDocument reads it, so listDocuments must have run before a
	 * document is downloaded.
	 */
	private Long documentsSpaceId = null;

	public CloudDownloadHandler(AuthSettings loginHandler, AppContext context){
		this.loginHandler = loginHandler;
		this.context = context;
	}

	@Override
	public Attachment[] listAttachments() throws ServiceException {
		return null;
	}

	@Override
	public boolean isCachingEnabled() {
		return false;
	}

	@Override
	public ImportDocument[] listDocuments() throws ServiceException {

		// Step 1: Find out Space-Ids:
		if (!findSpaces()){
			// Both ids are required: Metadata for the listing and previews, Documents for the
			// actual file download.
			throw new ResponseException("No DocApp Spaces found");
		}
		
		// Step 2: List all Folders in the Root Folder. Both Spaces have the
		// same folder names. Only folders whose name ends with ".pdf" will be
		// listed.
		ArrayList<String> docTypeFolders = new ArrayList<String>();
		JSONArray documentFolders = fetchFolderContent();
		Iterator<JSONObject> it = documentFolders.iterator();
		while (it.hasNext()){
			JSONObject val = it.next();
			String folderName = (String) val.get("name");
			Boolean isDir = (Boolean) val.get("isDir");
			// From here on the folder name identifies the document: it forms the preview and
			// meta.json paths, it is passed to ImportDocument, and it is compared against existing
			// item names.
			if (isDir && folderName.endsWith(".pdf")){
				docTypeFolders.add(folderName);
			}
		}
		
		// Step 3: Download Preview and Json-Data and create Import Documents:
		ImportDocument[] results = new ImportDocument[docTypeFolders.size()];
		for  (int i=0; i<docTypeFolders.size(); i++){
			// downloadFile encodes folder and file as a single path segment, so
			// invoice.pdf/preview.0.jpg is sent as invoice.pdf%2Fpreview.0.jpg.
			byte[] previewData = downloadFile(docTypeFolders.get(i), "preview.0.jpg");
			
			// Cross-Check Cloud-Download of JPG:
			ByteArrayInputStream ais = null;
			try {
				ais = new ByteArrayInputStream(previewData);
				// Decoding serves only as a check. ImageIO.read returns null for data it cannot
				// read, so flush then throws, and any failure becomes a ResponseException that
				// aborts the whole listing.
				BufferedImage img = ImageIO.read(ais);
				img.flush();
				img=null;
			} catch (Exception e) {
				  // if it cannot be converted to an image, it is not valid!!
				throw new ResponseException("Preview-Image cannot be loaded");
			} finally {
				try{
					 ais.close();
					} catch (Exception ige) { ais = null; }
			}

			// Requested after the preview has passed its check, so a bad preview means meta.json
			// is never fetched.
			byte[] metaData = downloadFile(docTypeFolders.get(i), "meta.json");
			
			// Parse JSON MetaData
			JSONParser parser = new JSONParser();
			try {
				// The metadata is decoded as UTF-8 and must parse to a JSON object; a parse error
				// fails the whole listing rather than skipping this one document.
				String jsonStr = new String(metaData, "UTF-8");
				JSONObject jsonMetaData = (JSONObject) parser.parse(jsonStr);
				results[i] = new ImportDocument(docTypeFolders.get(i), jsonMetaData, previewData);
			} catch (UnsupportedEncodingException e) {
				throw new ResponseException("Unsupported Encoding");
			} catch (ParseException e) {
				throw new ResponseException("JSON Metadata File Parse-Error");
			}
		}
		// Filtering runs only after every document has been downloaded, so already imported items
		// still cost their two downloads.
		return filterNewItems(results);
	}

	/**
	 * Filter out items that are already imported to JASTINE.
	 * 
	 * @param all
	 * @return
	 */
	private ImportDocument[] filterNewItems(ImportDocument[] all) {
		// Works in two passes: the first marks matches and counts the rest to size the array, the
		// second copies the unmarked entries in their original order. For example, names A, B and
		// C with an existing item named b give a count of 2 and the result A, C, because names are
		// compared ignoring case.
		int resultSize = 0;
		for (int i=0; i<all.length; i++){
			for (ExistingItem existingItem: (Collection<ExistingItem>) context.getExistingItems()){
				if (existingItem.getName().equalsIgnoreCase(all[i].getName())){
					all[i].setImported(true);	// Marks the item as already imported, so it is filtered out.
					break;
				}
			}
			if (!all[i].isImported()){
				resultSize++;
			}
		}
		ImportDocument[] results =  new ImportDocument[resultSize];
		int j=0;
		for (int i=0; i<all.length; i++){
			if (!all[i].isImported()){
				results[j]=all[i];
				j++;
			}
		}
		return results;
	}

	@Override
	public void downloadDocument(ImportDocument doc) throws ServiceException {
		// The local file carries the document's name and sits inside this handler's temp folder.
		LocalFile temp = new LocalFile(getTempFolder(), doc.getName());
		// uploadFile issues a GET on the Documents space and streams the response body into temp.
		uploadFile(doc.getName(), temp);
		// The file is removed only when the JVM ends, so it stays available to the DocumentFile
		// until then.
		temp.deleteOnExit();
		doc.setDocumentFile(new DocumentFile(temp, doc));
	}

	@Override
	public void addAttachment(Attachment attachment) {
	}

	@Override
	public PreviewFactory getPreviewFactory() {
		return null;
	}

	
	/**
	 * Creates a unique local temp folder for downloaded documents once and
	 * returns it on every further call.
	 * 
	 * @return
	 * @throws ServiceException
	 */
	private File getTempFolder() throws ServiceException{
		if (tempFolder!=null){
			return tempFolder;
		}
		
		try {
			// create unique folder
			File tempFile = File.createTempFile("cloud_download", null);
			String tmpFolderPath= tempFile.getCanonicalPath(); 
			File tempFolderX = new File(tmpFolderPath);
			tempFile.delete();
			if (!tempFolderX.mkdir()) {
				throw new IOException("Cannot create folder " + tempFolderX);
			}
			// A directory is deleted on exit only if it is empty; the JVM runs exit deletions in
			// reverse order of registration, so temp files registered later are removed before
			// this folder.
			tempFolderX.deleteOnExit();
			this.tempFolder = tempFolderX;
		} catch (IOException e) {
			ServiceException se = new ServiceException("Cannot create local Download Temp Folder", e);
			log.error(se.getMessage(), se);
			throw se;
		}
		return tempFolder;
	}
	
	private boolean findSpaces() throws ServiceException{
		ServiceCall serviceCall = new ServiceCall(loginHandler.getToken());
		
		// Expects a JSON array of objects with name and id. Names match ignoring case, and a later
		// match overwrites an earlier one.
		JSONArray spacesArray =  (JSONArray) serviceCall.callGet("api/getSpaces", true, null);
		Iterator<JSONObject> it = spacesArray.iterator();
		while (it.hasNext()){
			JSONObject val = it.next();
			String name = (String)val.get("name");
			log.info("Space gefunden: " + name);
			if ("Metadata".equalsIgnoreCase(name)){
				// json-simple parses integral numbers as Long, hence the cast.
				metadataSpaceId = (Long)val.get("id");
			}
			if ("Documents".equalsIgnoreCase(name)){
				documentsSpaceId = (Long)val.get("id");
			}
		}
		// If either space is missing, both ids are cleared so a partial result is never kept.
		if (metadataSpaceId==null || documentsSpaceId==null){
			metadataSpaceId = null;
			documentsSpaceId = null;
			return false;
		}
		return true;
	}
	
	private JSONArray fetchFolderContent() throws ServiceException{
		String userName = context.getUser().getName();
		String userId =  String.valueOf(context.getUser().getId());
		
		ServiceCall serviceCall = new ServiceCall(loginHandler.getToken());
		// Lists the Metadata space without trashed entries, and ServiceCall appends the parameters
		// unencoded. For example, a user u with id 7 gives filePath=/u/7.
		return (JSONArray) serviceCall.callGet(
				"api/getFullFolderContent", 
				true, 
				null,
				"spaceId=" + metadataSpaceId,
				"filePath=/" + userName + "/" + userId,
				"trashed=false"
		);
	}
	
	private byte[] downloadFile(String docType, String fileType) throws ServiceException{
		String userName = context.getUser().getName();
		String userId =  String.valueOf(context.getUser().getId());
		String specialFileName = null;
		try {
			specialFileName = URLEncoder.encode(docType + "/" + fileType, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ResponseException("Unsupported Encoding", e);
		}
		ServiceCall serviceCall = new ServiceCall(loginHandler.getToken());
		// Passing false with no target makes ServiceCall return the raw body as a byte[]. The path
		// takes the form files/metadataSpaceId/userName/userId/encoded docType/fileType.
		byte[] data = (byte[]) serviceCall.callGet(
				"files/" + metadataSpaceId + "/" + userName + "/" + userId + "/" + specialFileName, 
				false, 
				null
		);
		return data;
	}
	
	private void uploadFile(String docType, LocalFile target) throws ServiceException{
		String userName = context.getUser().getName();
		String userId =  String.valueOf(context.getUser().getId());
		String specialFileName = null;
		try {
			specialFileName = URLEncoder.encode(docType, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new ResponseException("Unsupported Encoding", e);
		}
		ServiceCall serviceCall = new ServiceCall(loginHandler.getToken());
		// The return value is ignored because the body is written straight into target.
		serviceCall.callGet(
				"files/" + documentsSpaceId + "/" + userName + "/" + userId + "/" + specialFileName, 
				false, 
				target
		);
	}
	
	
	private String cloudApiUrl(){
		return Settings.getInstance().getProperty("jastine.pub.attachments.cloud.url/api");
	}

	private String cloudFileUrl(){
		return Settings.getInstance().getProperty("jastine.pub.attachments.cloud.url/file");
	}
	
}
