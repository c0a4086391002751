/*
 * Represents one entry of a recent-documents list: a display text, a file and an accomplished
 * flag. Entries are built from an open document, from a Properties slot, or from a file found on
 * disk, and saveTo and removeFrom write or delete the slot's three properties key.text, key.file
 * and key.accomplished. Equality is by file, which lets list code remove duplicates of the same
 * document.
 */
package ch.talterio.jastine.pub.lastused;

import ch.talterio.jastine.model.ModelNode;
import ch.talterio.jastine.persistence.file.FileHandle;
import ch.talterio.jastine.persistence.file.FileStorage;
import ch.talterio.jastine.usage.recent.RecentItem;
import ch.talterio.jfw.config.PropertyStore;
import ch.talterio.jfw.util.Utils;

import java.io.File;
import java.util.Properties;


public class LastUsedFile implements RecentItem {
    private static final String TEXT_SUFFIX         = ".text";
    private static final String FILE_SUFFIX         = ".file";
    private static final String ACCOMPLISHED_SUFFIX = ".accomplished";
    
    private String text    = null;
    private File   file    = null;
    private Boolean accomplished = null;
    
    public LastUsedFile(FileStorage namer, FileHandle doc) {
        String name = namer.getDefaultName(doc);
        File file = doc.getFile();

        boolean accomplished = false;
        // Accomplished is true only when the model's StaticElements node has an
        // MDT_DSterkAbgeschlossen child with a non-null value; a missing model or node leaves it
        // false.
        if(doc.getModel() != null) {
            ModelNode st = doc.getModel().getElement("StaticElements");
            if(st != null) {
                if(st.findChild("MDT_DSterkAbgeschlossen") != null && st.findChild("MDT_DSterkAbgeschlossen").getObjectValue() != null) {
                    accomplished = true;
                }
            }
        }
        this.setText(name);
        this.setFile(file);
        this.setAccomplished(accomplished);
    }
    
    
    public LastUsedFile(Properties p, String key) {
        // Each missing property leaves its field at null; accomplished is true only for the text
        // true in any letter case, and any other value gives false.
        if(p.getProperty(key + TEXT_SUFFIX) != null) {
            this.setText(p.getProperty(key + TEXT_SUFFIX));
        }
        if(p.getProperty(key + FILE_SUFFIX) != null) {
            this.setFile(new File(p.getProperty(key + FILE_SUFFIX)));
        }
        if(p.getProperty(key + ACCOMPLISHED_SUFFIX) != null) {
            this.setAccomplished(new Boolean(p.getProperty(key + ACCOMPLISHED_SUFFIX)).booleanValue());
        }
        
    }
    
    
    
    public LastUsedFile(File file, boolean accomplished) {
        this.setFile(file);
        // Text is the name up to the last dot, so report.v2.xml becomes report.v2; a name without
        // a dot makes lastIndexOf return -1 and substring throw.
        int suffixindex = file.getName().lastIndexOf(".");
        this.setText(file.getName().substring(0, suffixindex));
        this.setAccomplished(accomplished);
    }

  
    
    @Override
    public String getText() {
        return this.text;
    }
    
    @Override
    public void setText(String aText) {
        this.text = aText;
    }
    
    
   
    @Override
    public File getFile() {
        return this.file;
    }
    
    @Override
    public void setFile(File aFile) {
        this.file = aFile;
    }
    
   
    public boolean isAccomplished() {
        // An unset flag reads as false.
        if(this.accomplished != null) {
            return this.accomplished.booleanValue();
        }
        return false;
    }
    
    public void setAccomplished(boolean aValue) {
        this.accomplished = new Boolean(aValue);
    }
    
    
    @Override
    public boolean equals(Object o) {
        // Two entries are equal when their files are equal; otherwise identity decides. This
        // entry's file must not be null.
        if( o instanceof LastUsedFile && this.getFile().equals( ((LastUsedFile)o).getFile() )) {
            return true;
        } else {
            return super.equals(o);
        }
    }
    
    
    @Override
    public void saveTo(PropertyStore p, String key) {
        p.setProperty(key + LastUsedFile.TEXT_SUFFIX, this.getText());
        // The absolute path is stored, so an entry loaded back from the slot holds an absolute
        // File.
        p.setProperty(key + LastUsedFile.FILE_SUFFIX, this.getFile().getAbsolutePath());
        p.setBooleanProperty(key + ACCOMPLISHED_SUFFIX, this.isAccomplished());
    }
    
    @Override
    public void removeFrom(PropertyStore p, String key) {
        p.remove(key + LastUsedFile.TEXT_SUFFIX);
        p.remove(key + LastUsedFile.FILE_SUFFIX);
        p.remove(key + ACCOMPLISHED_SUFFIX);
    }
    
    
    public static boolean hasEntries(Properties p, String key) {
        if (p == null || !Utils.isNotEmpty(key)) {
            return false;
        }
        // Looks at key+i+.text for i from 1 through 4 and returns true at the first non-empty one.
        for (int i = 1; i < 5; i++) {
            if (Utils.isNotEmpty(p.getProperty(key + i + TEXT_SUFFIX))) {
                return true;
            }
        }
        return false;
    }
    
}
