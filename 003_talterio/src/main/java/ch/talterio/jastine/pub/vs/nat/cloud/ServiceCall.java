/*
 * Sends single HTTP requests to the cloud service whose base URL comes from the
 * jastine.pub.attachments.cloud.url setting. callGet attaches the stored cookie and returns either
 * parsed JSON, the raw body as bytes, or the target file after writing the body into it. callPost
 * sends a JSON body and returns either the Set-Cookie header or the parsed JSON response. Both
 * methods report any status other than 200 as an HttpStatusException carrying the code, which
 * CloudLoginHandler uses to tell status 400 from other failures, and both turn I/O failures into a
 * ConnectionException.
 */
package ch.talterio.jastine.pub.vs.nat.cloud;

import ch.talterio.jastine.pub.vs.nat.attachments.api.ConnectionException;
import ch.talterio.jastine.pub.vs.nat.attachments.api.HttpStatusException;
import ch.talterio.jastine.pub.vs.nat.attachments.api.ResponseException;
import ch.talterio.jastine.pub.vs.nat.attachments.api.ServiceException;
import ch.talterio.jfw.Settings;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.log4j.Logger;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Simple HTTP Client for Cloud Service Interface
 * 
 *
 */
public class ServiceCall {

	/** Logging Facility */
	static final Logger log = Logger.getLogger("ServiceCall");

	private static final String PATH_SEPARATOR = "/";

	private String baseUrl = null;
	
	/**
	 * Sent unchanged as the Cookie header of GET requests. It is cast to String, so a non-null
	 * value of any other type fails when a call is made.
	 */
	private Object cookie = null;
	
	/**
	 * Creates a {@link ServiceCall} that sends the given cookie with GET-Calls, if it is not null.
	 */
	public ServiceCall(Object cookie){
		this.cookie = cookie;
	}
	
	/**
	 * Performs a GET-Call to the base URL on the path specified by <code>serviceName</code>.
	 * 
	 * @param serviceName
	 * @param parseResultToJson when yes, the result is converted to JSON, otherwise simple byte[] is returned
	 * @param target when not null, the data is stored in the target file. 
	 * @param parameters zero or more <code>key=value</code>
	 * @return an {@link Object} dependent on <code>parseResultToJson</code>:
	 * <ul>
	 *   <li>when <code>parseResultToJson</code> is yes, the parsed JSON value is returned</li>
	 *   <li>when <code>parseResultToJson</code> is not yes, a byte[] is returned or if the target is not null, the file will be saved and returned</li>
	 * </ul>  
	 * @throws ServiceException
	 */
	public Object callGet(final String serviceName, final boolean parseResultToJson, final File target,  final String... parameters) throws ServiceException{
		HttpURLConnection connection = null;
		InputStream is = null;
		ByteArrayOutputStream bos = null;
        FileOutputStream fos = null;

		try {
			// The service name is appended after a slash, so base B and service api/getSpaces give
			// B/api/getSpaces.
			String fullUrl = getBaseUrl() + PATH_SEPARATOR + serviceName; // TODO URL encoding of parameters
			if (parameters!=null && parameters.length>0){
				for (int i=0; i<parameters.length; i++){
					// The first parameter is joined with ? and the rest with &, so spaceId=3 and
					// trashed=false give ?spaceId=3&trashed=false.
					fullUrl = fullUrl + (i>0?"&":"?") + parameters[i];
				}
			}
			URL url = new URL( fullUrl );
			connection = (HttpURLConnection) url.openConnection();
			connection.setRequestMethod("GET");
			// The Accept header is sent even when raw bytes or a file are requested.
			connection.setRequestProperty("Accept", "application/json");
			if (cookie != null){
				connection.setRequestProperty("Cookie", (String) cookie);
			}

			// getResponseCode sends the request; any code other than 200, including other 2xx
			// codes, becomes an HttpStatusException.
			if (connection.getResponseCode() != 200){
				HttpStatusException hse = new HttpStatusException(connection.getResponseCode(), "Error calling HTTP GET-Method: " + serviceName + " returned " + connection.getResponseCode() + " " + connection.getResponseMessage());
				log.error(hse.getMessage());
				throw hse;
			}
			
			if (parseResultToJson){
				JSONParser parser=new JSONParser();
				Object result = null; 
				try {
					// The reader uses the platform default charset. The result may be an object,
					// an array or a scalar, depending on the body, and callers cast it.
					result = parser.parse(new InputStreamReader(connection.getInputStream()));
				} catch (ParseException e) {
					ResponseException respException = new ResponseException("Parsing-Error bei der JSON-Antwort auf " + serviceName, e);
					log.error(respException.getMessage());
					throw respException;
				}
				return result;
			}else{
				if (target==null){
					is = connection.getInputStream();
					bos = new ByteArrayOutputStream();
					
				    byte[] d = new byte[1024];
				    int numBytes = 0;
				    // Copies the body in 1 KB chunks until read returns -1 at the end of the
				    // stream.
				    while ((numBytes = is.read(d)) != -1) {
				      bos.write(d, 0, numBytes);
				    }
				     
				    return bos.toByteArray();
				}else{
					is = connection.getInputStream();
					// FileOutputStream creates target or overwrites an existing file.
					fos = new FileOutputStream(target);
					
				    byte[] d = new byte[1024];
				    int numBytes = 0;
				    while ((numBytes = is.read(d)) != -1) {
				    	fos.write(d, 0, numBytes);
				    }
				    return target;
				}
				
			}
			
			
		} catch (MalformedURLException e) {
			// A malformed URL is reported as a ServiceException, kept apart from connection
			// failures.
			ServiceException se = new ServiceException("Programmierfehler in Service Call", e);
			log.error(se.getMessage(), e);
			throw se;
		} catch (IOException e) {
			ConnectionException ce = new ConnectionException("Keine Verbindung mit " + getBaseUrl() + " möglich.", e);
			log.error(ce.getMessage(), e);
			throw ce;
		} finally {
			// Everything is released here with close errors ignored, so the connection and streams
			// are freed whether the call returned or threw.
			if (null != connection) {
				try {
					connection.disconnect();
				} catch (Exception ex) {
				}
			}
			if (null != is) {
				try {
					is.close();
				} catch (Exception ex) {
				}
			}
			if (null != bos) {
				try {
					bos.close();
				} catch (Exception ex) {
				}
			}
			if (null != fos) {
				try {
					fos.close();
				} catch (Exception ex) {
				}
			}
		}
	}

	/**
	 * Unlike callGet, no cookie is sent, and the connection is disconnected explicitly on each
	 * path.
	 */
	public Object callPost(final String serviceName, final JSONObject jsonTxt, final boolean extractCookie) throws ServiceException{
		HttpURLConnection connection = null;
		try {
			String fullUrl = getBaseUrl() + PATH_SEPARATOR + serviceName ;
			URL url = new URL( fullUrl );
			connection = (HttpURLConnection) url.openConnection();
		    // setDoOutput must be enabled before getOutputStream so that the request can carry a
		    // body.
		    connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/json");

			OutputStream out = connection.getOutputStream();
			// The JSON body is sent as UTF-8.
			out.write(jsonTxt.toString().getBytes("UTF-8"));
			out.flush();

			if (connection.getResponseCode() != 200){
				HttpStatusException hse = new HttpStatusException(connection.getResponseCode(), "Error calling HTTP POST-Method: " + serviceName + " returned " + connection.getResponseCode() + " " + connection.getResponseMessage());
				log.error(hse.getMessage());
				connection.disconnect();
				throw hse;
			}

			Object result = null;
			if (extractCookie){
				String headerName=null;
				// Index 0 holds the status line, whose key is null, so the loop starts at 1 and
				// stops at the first null key. If several Set-Cookie headers arrive, the last one
				// wins, and if none arrives the result is null.
				for (int i=1; (headerName = connection.getHeaderFieldKey(i))!=null; i++) {
				    if (headerName.equalsIgnoreCase("Set-Cookie")) { // header names are case-insensitive (HTTP)   
				        result = connection.getHeaderField(i);   
				    }   
				}			
			}else{
				JSONParser parser=new JSONParser();
				try {
					result = parser.parse(new InputStreamReader(connection.getInputStream()));
				} catch (ParseException e) {
					ResponseException respException = new ResponseException("Parsing-Error bei der JSON-Antwort auf " + serviceName, e);
					log.error(respException.getMessage());
					connection.disconnect();
					throw respException;			
				}
			}
			connection.disconnect();
			
			return result;

		} catch (ServiceException se) {
			throw se;
		} catch (MalformedURLException e) {
			ServiceException se = new ServiceException("Programmierfehler in Service Call", e);
			log.error(se.getMessage(), e);
			if (null != connection) {
				connection.disconnect();
			}
			throw se;
		} catch (IOException e) {
			ConnectionException ce = new ConnectionException("Keine Verbindung mit " + getBaseUrl() + " möglich.", e);
			log.error(ce.getMessage(), e);
			if (null != connection) {
				connection.disconnect();
			}
			throw ce;
		}
	}

	/**
	 * 
	 * Reads the base URL from Jastine-Talterio-Configuration. 
	 *  
	 * @return
	 */
	private String getBaseUrl(){
		// Cached only for the life of this instance, and callers create a new ServiceCall for each
		// request, so Settings is read again for every call.
		if (baseUrl==null){
			baseUrl = Settings.getInstance().getProperty("jastine.pub.attachments.cloud.url");
		}
		return baseUrl;
	}
}
