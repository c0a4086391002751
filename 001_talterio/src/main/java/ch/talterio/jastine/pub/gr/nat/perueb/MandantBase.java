/*
 * Holds the per-client transfer choices for one TaxDocument: a transfer flag, a done flag, a
 * display name and four category flags (debts, securities, property, maintenance). Transfer and
 * every category flag start true and done starts false, so a new item is fully selected until the
 * table or a caller changes it. MandantTableModel reads and writes these values through the
 * getters and setters, and MandantImportDialog keeps only items whose transfer flag is true when
 * the user confirms.
 */
package ch.talterio.jastine.pub.gr.nat.perueb;

import ch.talterio.jastine.pub.gr.dom.TaxDocument;

public abstract class MandantBase
{
    /**
     * Row selection flag shown in table column 0; a change to it is copied into every category
     * flag by MandantTableModel.
     */
    private Boolean transfer = true;
    private TaxDocument mandant;
    private Boolean done = false;
    private String name;
    
    private Boolean debts = true;
    private Boolean securities = true;
    private Boolean property = true;
    private Boolean maintenance = true;
    
    public MandantBase(TaxDocument mandant)
    {
        this.mandant=mandant;
    }

    public Boolean getTransfer()
    {
        return transfer;
    }

    public void setTransfer(Boolean transfer)
    {
        this.transfer = transfer;
    }

    public Boolean getProperty()
    {
        return property;
    }

    public void setProperty(Boolean property)
    {
        this.property = property;
    }

    public Boolean getMaintenance()
    {
        return maintenance;
    }

    public void setMaintenance(Boolean maintenance)
    {
        this.maintenance = maintenance;
    }

    public Boolean getDebts()
    {
        return debts;
    }

    public void setDebts(Boolean debts)
    {
        this.debts = debts;
    }

    public Boolean getSecurities()
    {
        return securities;
    }

    public void setSecurities(Boolean securities)
    {
        this.securities = securities;
    }

    public TaxDocument getMandant()
    {
        return mandant;
    }

    public void setMandant(TaxDocument mandant)
    {
        this.mandant = mandant;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Boolean getDone()
    {
        return done;
    }

    public void setDone(Boolean done)
    {
        this.done = done;
    }
}
