/*
 * Carries descriptive data for one system: serial, production date as both an int and a DateTime,
 * version, an options value, name and reference. It exchanges these through Gson's @Expose fields
 * and is Serializable. Unlike most models here it does not extend AbstractModel, and it only
 * stores values.
 */
package it.cybenex.app.and.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

import org.joda.time.DateTime;

public class ValtebexSystemInfo implements Serializable
{
    // ==================================================================
    // Attributes.
    // ==================================================================
    @Expose
    String serial;
    /**
     * productionDateEpoch and productionDate are separate fields. No setter derives one from the
     * other, so a caller that changes one must update the other to keep them consistent.
     */
    @Expose
    int productionDateEpoch;
    @Expose
    DateTime productionDate;
    @Expose
    int version;
    /**
     * Kept as a raw int, and no bits are decoded here.
     */
    @Expose
    int systemOptions;
    @Expose
    String name;
    @Expose
    String reference;

    // ==================================================================
    // Override Methods.
    // ==================================================================
    @Override
    public String toString()
    {
        return "ValtebexSystemInfo{" +
                "serial=" + serial +
                ", productionDateEpoch=" + productionDateEpoch +
                ", productionDate=" + productionDate +
                ", version=" + version +
                ", systemOptions=" + systemOptions +
                ", name='" + name + '\'' +
                ", reference='" + reference + '\'' +
                '}';
    }

    // ==================================================================
    // Public Methods.
    // ==================================================================
    public String getName()
    {
        return name;
    }

    public DateTime getProductionDate()
    {
        return productionDate;
    }

    public int getProductionDateEpoch()
    {
        return productionDateEpoch;
    }

    public String getReference()
    {
        return reference;
    }

    public String getSerial()
    {
        return serial;
    }

    public int getSystemOptions()
    {
        return systemOptions;
    }

    public int getVersion()
    {
        return version;
    }

    public void setName(String pName)
    {
        this.name = pName;
    }

    public void setProductionDate(DateTime pProductionDate)
    {
        this.productionDate = pProductionDate;
    }

    public void setProductionDateEpoch(int pProductionDateEpoch)
    {
        this.productionDateEpoch = pProductionDateEpoch;
    }

    public void setReference(String pReference)
    {
        this.reference = pReference;
    }

    public void setSerial(String pSerial)
    {
        this.serial = pSerial;
    }

    public void setSystemOptions(int pSystemOptions)
    {
        this.systemOptions = pSystemOptions;
    }

    /**
     * Stores the value as given without any range check.
     */
    public void setVersion(int pVersion)
    {
        this.version = pVersion;
    }
}
