/*
 * Describes the export file type. Files go into the directory named by the _SaveDir configuration
 * property and are named after the company name, headquarters and transaction type read through
 * CompanyInfo, with the extension softaxj21.
 */
package ch.talterio.jastine.pub.gr.jur.persistence;

import ch.talterio.jastine.persistence.document.AttachmentContext;
import ch.talterio.jastine.persistence.document.FileTypeHandler;
import ch.talterio.jastine.pub.gr.jur.model.CompanyInfo;
import ch.talterio.jfw.Configuration;
import ch.talterio.jfw.Translator;

import java.io.File;

/*
 * File type of the exported tax declaration, stored in the configured save directory.
 */
public class FileExport extends FileTypeHandler	{
	/**
	 * Generate the filename from the company info (company name/headquarters/transaction type)
	 */
	public File exportFile(AttachmentContext p_context) {
		CompanyInfo  cominfo  = new CompanyInfo(p_context.getTaxModel());
        // For example, company Alpha AG, headquarters Chur and transaction type T give the file
        // name "Alpha AG, Chur, T.softaxj21" inside the save directory.
        return new File(saveDirectory(), cominfo.getCompanyName() + ", " + cominfo.getHeadquarters() + ", " + cominfo.getTransactionType() + "." + this.fileExtension().toLowerCase());
	}
	
	public String fileExtension() {
		return "softaxj21";
	}
	
	public String fileTypeDescription() {
		return Translator.getInstance().format("_DateitypBeschreibung", new Object[] {"SofTax GR 2021 JP"});
	}
	
	public File saveDirectory() {
		return new File(Configuration.getInstance().getProperty("_SaveDir"));
	}
	
	public String formatTaxpayerInfo(AttachmentContext p_context) {
		CompanyInfo  cominfo  = new CompanyInfo(p_context.getTaxModel());
		return cominfo.getCompanyName() + ", " + cominfo.getHeadquarters() + ", " + cominfo.getTransactionType();
	}
	
	/**
	 * Unlike formatTaxpayerInfo, returns an empty string for a null context or when any of the
	 * three parts is null, instead of joining the text null into the result.
	 */
	public String describeTaxpayer(AttachmentContext p_context) {
		if(p_context == null) return "";
		
		CompanyInfo  cominfo  = new CompanyInfo(p_context.getTaxModel());
		if(cominfo.getCompanyName() == null || cominfo.getHeadquarters() == null || cominfo.getTransactionType() == null) return  "";

		return cominfo.getCompanyName() + ", " + cominfo.getHeadquarters() + ", " + cominfo.getTransactionType();
	}
}
