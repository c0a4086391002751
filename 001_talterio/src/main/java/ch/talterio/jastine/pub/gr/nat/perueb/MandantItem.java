/*
 * Adds three more category flags (rental, insurance, vehicle), each starting true, to MandantBase,
 * giving MandantTableModel the seven category values it shows in columns 2 to 8.
 */
package ch.talterio.jastine.pub.gr.nat.perueb;

import ch.talterio.jastine.pub.gr.dom.TaxDocument;

public class MandantItem extends MandantBase
{
    private Boolean rental = true;
    private Boolean insurance = true;
    private Boolean vehicle = true;
    
    public MandantItem(TaxDocument mandant)
    {
        super(mandant);
    }
    
    public Boolean getVehicle()
    {
        return vehicle;
    }

    public void setVehicle(Boolean vehicle)
    {
        this.vehicle = vehicle;
    }

    public Boolean getRental()
    {
        return rental;
    }

    public void setRental(Boolean rental)
    {
        this.rental = rental;
    }

    public Boolean getInsurance()
    {
        return insurance;
    }

    public void setInsurance(Boolean insurance)
    {
        this.insurance = insurance;
    }
}
