/*
 * Defines the document file type used for saving. Save files are named from the tax model's name,
 * first name, city and tax type and are placed under the configured save directory. Display titles
 * combine two static model elements with the tax type.
 */
package ch.talterio.jastine.pub.gr.nat.serialize;

import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.persistence.file.AttachmentHolder;
import ch.talterio.jastine.persistence.file.DocumentFileType;
import ch.talterio.jastine.pub.gr.nat.data.TaxModel;
import ch.talterio.jfw.Messages;
import ch.talterio.jfw.Settings;

import java.io.File;

public class SaveFileNamer extends DocumentFileType {

  public File getSaveFile(AttachmentHolder ah) {
    TaxModel tm = new TaxModel(ah.getTaxModel());

    // The name follows "Name FirstName, City, TaxType.softaxn21". The whole string, extension
    // included, goes through sanitizeFileName, so a value containing "/" cannot add a directory
    // level.
    String fileName = sanitizeFileName(tm.getName() + " "
                                       + tm.getFirstName() + ", "
                                       + tm.getCity() + ", "
                                       + tm.getTaxType() + "."
                                       + getFileExtension().toLowerCase());

    return new File(getSaveDir(), fileName);
  }

  public String getFileExtension() {
    return "softaxn21";
  }

  public String getDescription() {
    return Messages.getInstance().format("_DateitypBeschreibung",
                                            new Object[] {"SofTax GR 2021 NP"});
  }

  public File getSaveDir() {
    // The directory is read from the "_SaveDir" setting each time it is requested.
    return new File(Settings.getInstance().getString(
        "_SaveDir"));
  }

  public String getDisplayName(AttachmentHolder ah) {

    TaxModel tm = new TaxModel(ah.getTaxModel());

    // Paths use "|" to step from the StaticElements group to its child element.
    String taxType = ah.getTaxModel().findByPath("StaticElements|MDT_CTaxDisplayName").
        getStringValue();

    String taxPlace = ah.getTaxModel().findByPath("StaticElements|MDT_COrt").getStringValue();

    return taxType + ", " + taxPlace + ", " + tm.getTaxType();
  }

  public String getTitle(AttachmentHolder ah) {
    // A null holder yields an empty title instead of calling getDisplayName.
    if (ah != null) {
      return getDisplayName(ah);
    }
    return "";
  }

  /**
   * Each of the nine characters is replaced with an underscore, one pass per character; for
   * example "A:B?C" becomes "A_B_C".
   */
  private String sanitizeFileName(String name) {
    char[] illegalCharacters = new char[] {'\\', '/', ':', '?', '"', '<', '>',
        '|', '*'};
    for (int i = 0; i < illegalCharacters.length; i++) {
      name = name.replace(illegalCharacters[i],
                          '_');
    }
    return name;
  }
}
