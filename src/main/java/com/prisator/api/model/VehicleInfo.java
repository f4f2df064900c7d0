/*
 * Describes one vehicle as read from or written to JSON through Gson, with each field mapped to a
 * capitalised key such as Vin or LicenseNumber. The class has only plain getters and setters, with
 * no validation and no links between fields. productionYears, productionYearStart and
 * productionYearEnd are stored separately, and nothing keeps them consistent. Numeric and boolean
 * fields keep 0 or false when their key is absent, while object, string, list and date fields stay
 * null, so callers must check before use.
 */
package com.prisator.api.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class VehicleInfo implements ModelAbstract {
    /**
     * Two separate string identifiers, Id and VehicleId; nothing in this class relates one to the
     * other.
     */
    @SerializedName("Id")
    private String id;
    @SerializedName("VehicleId")
    private String vehicleId;
    @SerializedName("Vin")
    private String vin;
    @SerializedName("LicenseNumber")
    private String licenseNumber;
    @SerializedName("Name")
    private String name;
    @SerializedName("TransmissionTypeId")
    private String transmissionTypeId;
    @SerializedName("EngineTypeId")
    private String engineTypeId;
    /**
     * Engine volume is kept as text while engine power is an int, so only power falls back to 0
     * when missing.
     */
    @SerializedName("EngineVolume")
    private String engineVolume;
    @SerializedName("EnginePower")
    private int enginePower;
    @SerializedName("TransmissionTypeName")
    private String transmissionTypeName;
    @SerializedName("EngineTypeName")
    private String engineTypeName;
    @SerializedName("BodyType")
    private String bodyType;
    /**
     * Years are kept as sent, with no ordering or range checks.
     */
    @SerializedName("ProductionYears")
    private List<Integer> productionYears;
    @SerializedName("ProductionYearStart")
    private int productionYearStart;
    @SerializedName("ProductionYearEnd")
    private int productionYearEnd;
    /**
     * Dates are parsed by Gson, so the accepted text format depends on the Gson configuration in
     * use.
     */
    @SerializedName("DateSold")
    private Date dateSold;
    @SerializedName("LastDealerVisitDate")
    private Date lastDealerVisitDate;
    @SerializedName("Mileage")
    private int mileage;
    @SerializedName("Year")
    private int year;
    @SerializedName("DoorsLockInactiveWhenEngineOn")
    private boolean doorsLockInactiveWhenEngineOn;
    @SerializedName("Thumbnail")
    private Thumbnail thumbnail;
    @SerializedName("Model")
    private Model model;

    /**
     * Gson reads and writes fields directly, and the key comes from SerializedName, so renaming
     * these accessors does not change the JSON.
     */
    public boolean isDoorsLockInactiveWhenEngineOn() {
        return doorsLockInactiveWhenEngineOn;
    }

    public void setDoorsLockInactiveWhenEngineOn(boolean doorsLockInactiveWhenEngineOn) {
        this.doorsLockInactiveWhenEngineOn = doorsLockInactiveWhenEngineOn;
    }

    public int getMileage() {
        return mileage;
    }

    public void setMileage(int mileage) {
        this.mileage = mileage;
    }

    public int getYear() {
        return year;
    }

    public void setYear(int year) {
        this.year = year;
    }

    public int getEnginePower() {
        return enginePower;
    }

    public void setEnginePower(int enginePower) {
        this.enginePower = enginePower;
    }

    /**
     * Start and end years are independent of the productionYears list; setting one does not update
     * the others.
     */
    public int getProductionYearStart() {
        return productionYearStart;
    }

    public void setProductionYearStart(int productionYearStart) {
        this.productionYearStart = productionYearStart;
    }

    public int getProductionYearEnd() {
        return productionYearEnd;
    }

    public void setProductionYearEnd(int productionYearEnd) {
        this.productionYearEnd = productionYearEnd;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getVin() {
        return vin;
    }

    public void setVin(String vin) {
        this.vin = vin;
    }

    public String getLicenseNumber() {
        return licenseNumber;
    }

    public void setLicenseNumber(String licenseNumber) {
        this.licenseNumber = licenseNumber;
    }

    public String getVehicleId() {
        return vehicleId;
    }

    public void setVehicleId(String vehicleId) {
        this.vehicleId = vehicleId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getEngineVolume() {
        return engineVolume;
    }

    public void setEngineVolume(String engineVolume) {
        this.engineVolume = engineVolume;
    }

    public String getTransmissionTypeId() {
        return transmissionTypeId;
    }

    public void setTransmissionTypeId(String transmissionTypeId) {
        this.transmissionTypeId = transmissionTypeId;
    }

    public String getEngineTypeId() {
        return engineTypeId;
    }

    public void setEngineTypeId(String engineTypeId) {
        this.engineTypeId = engineTypeId;
    }

    public String getTransmissionTypeName() {
        return transmissionTypeName;
    }

    public void setTransmissionTypeName(String transmissionTypeName) {
        this.transmissionTypeName = transmissionTypeName;
    }

    public String getEngineTypeName() {
        return engineTypeName;
    }

    public void setEngineTypeName(String engineTypeName) {
        this.engineTypeName = engineTypeName;
    }

    public String getBodyType() {
        return bodyType;
    }

    public void setBodyType(String bodyType) {
        this.bodyType = bodyType;
    }

    /**
     * Returns the stored Date itself, which is mutable, so altering it alters this record.
     */
    public Date getDateSold() {
        return dateSold;
    }

    public void setDateSold(Date dateSold) {
        this.dateSold = dateSold;
    }

    public Date getLastDealerVisitDate() {
        return lastDealerVisitDate;
    }

    public void setLastDealerVisitDate(Date lastDealerVisitDate) {
        this.lastDealerVisitDate = lastDealerVisitDate;
    }

    public Thumbnail getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(Thumbnail thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Model getModel() {
        return model;
    }

    public void setModel(Model model) {
        this.model = model;
    }

    /**
     * Returns the stored list itself, so changes made by the caller change this object; the setter
     * likewise keeps the caller's list.
     */
    public List<Integer> getProductionYears() {
        return productionYears;
    }

    public void setProductionYears(List<Integer> productionYears) {
        this.productionYears = productionYears;
    }
}
