/*
 * Renders tax data given as XML barcode bytes into a PDF file in batch mode. The constructor sets
 * up the application framework once per JVM, when no JfwApplication exists yet: it loads
 * localization or settings, switches TaxManager to batch mode, optionally initializes an extra
 * module by reflection, and sets the tax model class. Each printToPdf call creates a fresh tax
 * model, fills it from the barcode bytes through JstAbxBarcodeDefinition and
 * JstPdfTaxModelPopulater, loads it, marks the selected form instances, and writes the file. On
 * failure the partial output is deleted, and the model is always unloaded. The byte-array variant
 * also reads version info and tears down module, lifecycle, TaxManager and application afterwards.
 */
package ch.talterio.jastine.pdftax;

import ch.talterio.jastine.TaxManager;
import ch.talterio.jastine.model.AutosaveListener;
import ch.talterio.jastine.model.FormInstance;
import ch.talterio.jastine.print.PdfWriter;
import ch.talterio.jastine.pub.JstPubLifecycle;
import ch.talterio.jfw.JfwApplication;
import ch.talterio.jfw.Localization;
import ch.talterio.jfw.Settings;
import ch.talterio.jfw.application.ApplicationHooks;
import ch.talterio.jfw.util.Flags;

import com.glance.pdf.A.F;
import com.glance.pdf.A.G;

import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.JarURLConnection;
import java.net.URI;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.jar.Attributes;

import org.apache.log4j.Logger;

/**
 * <strong>Purpose:</strong>
 * <br>
 * Provides methods to output a PDFTax barcode data model as a pdf document.
 * <br>
 */
public class JstPdfTax {

	//datafields
	static final Logger logger = Logger.getLogger("jastine.pdftax.JstPdfTax");
	/**
	 * Set only when this instance performed the setup and the optional classes were found;
	 * otherwise stays null and teardown skips it.
	 */
	private Method unInitializeMethod = null;
	
	// constructors
	// ==========================================================================
	// ==========================================================================
	public JstPdfTax() throws Exception {
		// With a null properties directory the constructor takes the Settings.load branch.
		this(null, null, null);
	}
	
	public JstPdfTax(String applicationName, String propertiesDirectory, String propertiesDirectoryFallback) throws Exception {	
		super();
		// A later instance finds the application already running, skips all setup and leaves
		// unInitializeMethod null.
		if(JfwApplication.thisApp  == null) {
			// einmal um alles vorzubereiten
			new JfwApplication(null, JstPdfTax.class, applicationName, propertiesDirectory, new ApplicationHooks(), (String) null, (Window) null, true, true);
			JfwApplication.thisApp.start();
			Localization.getInstance().setLocale(Locale.getDefault());
			if (propertiesDirectory != null) {
				// Paths are plain concatenations, so the directory must end with a separator, e.g.
				// "conf/" and "app" give "conf/app.properties".
				Localization.getInstance().loadProperties(propertiesDirectory+applicationName+".properties",
						propertiesDirectoryFallback+applicationName+".properties");
			} else {
				Settings.load();
			}
			JstPubLifecycle.initialize();
			TaxManager.getInstance().setBatchMode(true);
			// Only ClassNotFoundException is caught; a missing method or a failing invoke
			// propagates out of the constructor.
			try {
				// Initialize the optional module via reflection if it is available
				Class applicationClass = Class.forName("ch.talterio.F.K.B");
				Class initializerClass = Class.forName("ch.talterio.C.D");
				Method initMethod = initializerClass.getDeclaredMethod("initialize", new Class[]{Class.class, boolean.class});
				unInitializeMethod = initializerClass.getDeclaredMethod("unInitialize", new Class[]{});
				initMethod.invoke(initializerClass, new Object[]{applicationClass, Boolean.FALSE});
			} catch (ClassNotFoundException e) {
				logger.info("PDFTax without abxValor WV Module");
				// module not available
			}
			
			// Must be set before printToPdf calls createTaxModel.
			TaxManager.getInstance().setTaxModelClass(Class.forName("ch.talterio.F.C"));	
			TaxManager.getInstance().embedFonts();
		}
	}
	
	/**
	 * Reads the barcode bytes from a file and takes the selection and title from the tax model
	 * itself, with no title fallback.
	 */
	public void printToPdf(File input, File output) throws Exception {
		PdfWriter writer = null;
		boolean failed = false;
		try {
			TaxManager.getInstance().setTaxModel(TaxManager.getInstance().createTaxModel());
			// The buffer is sized to the file length cast to int.
			byte[] barcodeZone = new byte[(int) input.length()];
	    	FileInputStream fileInputStream = null;
	    	try {
	        	fileInputStream = new FileInputStream(input);
	        	fileInputStream.read(barcodeZone);
		    } catch(Exception e) {
		    	throw e;
		    } finally {
		    	try {
		    		fileInputStream.close();
		    	} catch(Exception e) {
		    		// do nothing
		    	}
		    }
	    	
	    	// Order matters: the model is filled from the bytes, then loaded, and only then are
	    	// its instances marked by applyTaxSelection.
	    	fillTaxModelFromBarcodeData(barcodeZone);
	        TaxManager.getInstance().loadModel();
	        AutosaveListener tax = TaxManager.getInstance().getTaxModel();
	        writer = TaxManager.getInstance().getPdfWriter();
	        writer.setCompressed(true);
	
			applyTaxSelection(tax.getTaxSelection());
	
	        writer.setTitle(tax.getTitle());                    
	        writer.setLinearized(true);
	        writer.setDefaultPage(0);
	    	// The model's password becomes the user password of the PDF.
	    	writePdf(writer, output.getAbsolutePath(), TaxManager.getInstance().getTaxModel().getPassword());
	    	tax.setOutputPath(output.getAbsolutePath());
		} catch(Exception e) {
			// The flag limits deletion of the output file to runs that threw; the finally block
			// always unloads the model and destructs any writer.
			failed = true;
			throw e;
		} finally {
			if(failed && output.exists()) {
				output.delete();
			}
			TaxManager.getInstance().unloadModel();
			if (writer != null) {
				writer.destruct();
			}
		}
	}
	
	/**
	 * 
	 * Create PDF from passed byte array and selected forms by PDFTax design 
	 * 
	 * @param publicJarDir path prefix of the launcher jar used to read the version information
	 * @param barcodeZone byte array with xml data of PDFTax
	 * @param outputPdfFilename target file
	 * @param defaultTitle title used if the tax model has none
	 * @param taxSelection comma separated names of the forms to print
	 * @throws Exception
	 */
	public void printToPdf(String publicJarDir, byte[] barcodeZone, String outputPdfFilename, String defaultTitle, String taxSelection) throws Exception {
		PdfWriter writer = null;
		boolean failed = false;
		try {
			TaxManager.getInstance().setTaxModel(TaxManager.getInstance().createTaxModel());
			// Version info is read through the same class loader as the tax model, before the
			// model is filled.
			loadVersionInfo(publicJarDir, TaxManager.getInstance().getTaxModel().getClass().getClassLoader());
			fillTaxModelFromBarcodeData(barcodeZone);
	        TaxManager.getInstance().loadModel();
	        
	        writer = TaxManager.getInstance().getPdfWriter();
	        writer.setCompressed(true);
	
			applyTaxSelection(taxSelection);
	
	        AutosaveListener tax = TaxManager.getInstance().getTaxModel();
	        String formTitle = tax.getTitle();
	        
	        // The caller's default title is used only when the model has no title.
	        if (formTitle == null) {
	        	writer.setTitle(defaultTitle);                    
	        } else {
	            writer.setTitle(formTitle);                    	
	        }
	
	        writer.setLinearized(true);
	        writer.setDefaultPage(0);
	        
	    	writePdf(writer, outputPdfFilename, TaxManager.getInstance().getTaxModel().getPassword());
	    	tax.setOutputPath(outputPdfFilename);
		} catch(Exception e) {
			failed = true;
			throw e;
		} finally {
			if(failed && new File(outputPdfFilename).exists()) {
				new File(outputPdfFilename).delete();
			}
			TaxManager.getInstance().unloadModel();
			if (writer != null) {
				writer.destruct();
			}
			// Teardown after every run, success or not: module, lifecycle, TaxManager, then the
			// application.
			if (unInitializeMethod != null)
				unInitializeMethod.invoke(null, new Object[]{});			

			JstPubLifecycle.shutdown();
			TaxManager.getInstance().destruct();
			JfwApplication.thisApp.stop();
		}
	}
	

	/**
	 * Splits the comma list and trims each name, e.g. "BCA, FR" gives "BCA" and "FR". An instance
	 * whose form name is listed gets its state set to 2; any other instance whose flags include 1
	 * gets state 2 added.
	 */
	private void applyTaxSelection(String taxSelection) {
		String forms = taxSelection;  
		
		// Formulare aus args rausschaeufeln
		StringTokenizer st = new StringTokenizer(forms, ",");
		ArrayList formList = new ArrayList();
		while(st.hasMoreTokens()) {
			formList.add(st.nextToken().trim());
		}
		
		Iterator it = TaxManager.getInstance().getTaxModelData().getAllInstances();
		while (it.hasNext()) {
			FormInstance fi = (FormInstance) it.next();
			if(formList.contains(fi.getForm().getName())) {
				fi.setState(2);
			} else if(Flags.hasFlag(fi.getFlags(), 1)) {
				fi.addState(2);
			}
		}
	}

	/**
	 * Configures the writer options with a fixed owner password and the model's user password,
	 * then prepares the writer before F.A writes the file.
	 */
	private void writePdf(PdfWriter writer, String fileName, String userPwd) throws Exception {
        File file = new File(fileName);
        G options = new G();
        options.A("<OWNER_PASSWORD>");
        options.B(2084);
        options.A(false);
        options.C(G.A);
        options.B(userPwd);
        writer.prepare();        
        F.A(writer, file.getPath(), options, writer.getOptions());        
	}
	
	/**
	 * A new definition is built on each call, so the current barcodeDefinitionFileName is used.
	 * The definition and the populater's unprocessable items are then handed to the tax model
	 * together.
	 */
	public void fillTaxModelFromBarcodeData(byte[] barcodeZone) throws Exception {
		JstAbxBarcodeDefinition barcodeDefinition = new JstAbxBarcodeDefinition();
		JstPdfTaxModelPopulater populater = new JstPdfTaxModelPopulater();
		
		populater.populateTaxModel(barcodeZone, barcodeDefinition);
		
		Hashtable unprocessableNodes = populater.getUnprocessableItems();
		TaxManager.getInstance().getTaxModel().setBarcodeData(barcodeDefinition, unprocessableNodes);
	}
	
	/**
	 * Takes the first URL of the class loader that is a jar under publicJarDir whose path contains
	 * "jfw-launcher". From that jar's manifest it reads Class-Path, or lib.application from
	 * configuration.properties beside it. It then sets Version, ProductRelease and Build-Nr from
	 * the manifest of the jar that value names. An exception for one URL is logged, and the scan
	 * moves on to the next.
	 */
	private void loadVersionInfo(String publicJarDir, ClassLoader classLoader) throws Exception {
	    URLClassLoader cl = (URLClassLoader)classLoader;
	    for (int i = 0; i< cl.getURLs().length; i++) {
	        FileInputStream fis = null;
	    	try {
		    	URL url = cl.getURLs()[i];
		    	
		    	url.getPath();
		    	File file = new File(new URI(url.toString()));
		    	String absPath = file.getCanonicalPath();
		    	// Keeps the trailing separator, e.g. "/opt/app/jfw-launcher.jar" gives
		    	// "/opt/app/".
		    	String parent = absPath.substring(0, absPath.length()-file.getName().length());
		    	
	    		if(!absPath.endsWith(".jar")) continue;
	    		if( ! absPath.startsWith(publicJarDir)) continue;  // nur den einen, den wir auch verwenden!
	    		if( absPath.indexOf("jfw-launcher") <= -1) continue; 

		    	String cp = null;
		    	URL jURL = new URL("jar", "", url + "!/");	
		        JarURLConnection conn2 = (JarURLConnection) jURL.openConnection();
		    	cp = conn2.getMainAttributes().getValue("Class-Path");

		    	if(cp == null) {
			    	Properties prop = new Properties();
			    	fis = new FileInputStream(parent + "configuration.properties");
			    	prop.load(fis);
			    	fis.close();
			    	fis = null;
		        	cp = prop.getProperty("lib.application");
		    	}
		    	if(cp == null) continue;
	    		// The value is resolved against the launcher's directory, e.g. "lib/app.jar" gives
	    		// "/opt/app/lib/app.jar".
	    		URL url2 = new File(parent + cp).toURI().toURL();
		    	
		    	jURL = new URL("jar", "", url2 + "!/");
		        conn2 = (JarURLConnection) jURL.openConnection();
		        Attributes attrs = conn2.getMainAttributes();
		        
		        JfwApplication.thisApp.setVersion(attrs.getValue("Version"));
		        JfwApplication.thisApp.setProductRelease(attrs.getValue("ProductRelease"));
		        JfwApplication.thisApp.setBuildNr(attrs.getValue("Build-Nr"));
		        
		        break;
	    	} catch (Exception e) {
	    		logger.error("Exception in JstPdfTax.loadVersionInfoAndClassPath()", e);
	    	} finally { // Close the properties stream
	        	if (fis != null) try {
					fis.close();
				} catch (IOException e) {}
	    	}
	    }
	}

	public static void oldmain(String[] args) {
		JstPdfTax pdfTax = null;
		String publicJarDir = "D:\\abx-dev-pub\\workspace\\VSNPub_src\\bin";
		String JastineJarDir = "D:\\abx-dev-pub\\workspace\\JastineWV_src\\bin";
		String publicJarDir2 = "";
		String inputFileName = "D:\\work\\pdftax\\vs\\input\\vs2018.xml";
		String outputFileName = "D:\\work\\pdftax\\vs\\output\\pdftaxOut.pdf";
		String printSequenceName = "PDFTaxDrucksequenz";
		String formularsToPrint = "BCA,BCC,BCE,FR,SB,VV";
		try {
			File pubJarDir = new File(publicJarDir);
			File jastineJarDir = new File(JastineJarDir);
			URL[] urls = new URL[2]; urls[0] = pubJarDir.toURI().toURL(); urls[1] = jastineJarDir.toURI().toURL();
		} catch (Exception e2) {
			logger.error("Fehler beim Instanzieren von JstPdfTax.");
		}
		
		try {
			pdfTax.printToPdf(publicJarDir2, pdfTax.readFileBytes(inputFileName), outputFileName, printSequenceName, formularsToPrint);
		} catch (Exception e) {
			logger.error("Fehler beim Ausführen von PdfTax.", e);
		}

		System.out.println("\n\n **** zweiter Lauf **** \n\n");
		
		try {
			pdfTax.printToPdf(publicJarDir2, pdfTax.readFileBytes(inputFileName), outputFileName+".pdf", printSequenceName, formularsToPrint);
		} catch (Exception e) {
			logger.error("Fehler beim Ausführen von PdfTax.", e);
		}
	}
	
	/**
	 * Reads the file into a buffer sized to its length with a single read call.
	 */
	private byte[] readFileBytes(String fname) throws Exception{
		File file = new File(fname);
		byte[] byteStream = new byte[(int) file.length()];
		FileInputStream inFile = new FileInputStream(file);
		inFile.read(byteStream);
		inFile.close();
		return byteStream;
	}

	/**
	 * Only logs a debug message before the object is collected.
	 */
	@Override
	protected void finalize() throws Throwable {
		logger.debug("Finalizing JstPdfTax. It will be garbage collected.");
		super.finalize();
	}
	
}
