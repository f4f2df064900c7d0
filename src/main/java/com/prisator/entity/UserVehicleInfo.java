/*
 * Describes one vehicle as exchanged with the server: identity (Id, VehicleId, Vin, license
 * number), model and thumbnail, production years, engine and transmission details, mileage, sale
 * and dealer-visit dates, and a door-lock flag. All state lives in package-private fields with
 * plain accessors. toString renders it as JSON with Gson, and the static startUpdate starts
 * InternetIntentService with action 102 when a phone and PIN are stored.
 */
package com.prisator.entity;

import android.content.Context;
import android.content.Intent;

import com.google.gson.Gson;
import com.prisator.RemotoApplication;
import com.prisator.api.RemotoPreferences;
import com.prisator.service.InternetIntentService;

import java.util.Date;
import java.util.List;

public class UserVehicleInfo extends ServerResponseStatus{

  /**
   * Id and VehicleId are separate fields with separate setters, and nothing here keeps them equal.
   */
  String Id;
  Thumbnail Thumbnail;
  Model Model;
  int Mileage;
  String LicenseNumber;
  Date LastDealerVisitDate;
  int Year;
  /**
   * The start/end pair and the ProductionYears list are stored independently; no code here derives
   * one from the other or checks that the start is not after the end.
   */
  int ProductionYearStart;
  int ProductionYearEnd;
  List<Integer> ProductionYears;
  String Name;
  int EnginePower;
  /**
   * Engine volume is kept as text while power is an int, so any numeric handling of volume has to
   * happen outside this class.
   */
  String EngineVolume;
  /**
   * Each type id and its display name are set separately, so a caller that changes one must change
   * the other to keep them matching.
   */
  String TransmissionTypeId;
  String TransmissionTypeName;
  String EngineTypeId;
  String EngineTypeName;
  String BodyType;
  
  String VehicleId;
  
  public boolean getDoorsLockInactiveWhenEngineOn() {
	return DoorsLockInactiveWhenEngineOn;
  }

  public void setDoorsLockInactiveWhenEngineOn(boolean doorsLockInactiveWhenEngineOn) {
	DoorsLockInactiveWhenEngineOn = doorsLockInactiveWhenEngineOn;
  }

  /**
   * A primitive boolean with no initializer, so it reads false until set, even though it is
   * declared after its accessors.
   */
  boolean DoorsLockInactiveWhenEngineOn;
  
  String Vin;	   

  Date DateSold;
  
  
 
	public String getVin() {
		return Vin;
	}



	public void setVin(String vin) {
		Vin = vin;
	}



	public int getMileage() {
		return Mileage;
	}



	public void setMileage(int mileage) {
		Mileage = mileage;
	}



	public String getLicenseNumber() {
		return LicenseNumber;
	}



	public void setLicenseNumber(String licenseNumber) {
		LicenseNumber = licenseNumber;
	}



	public String getVehicleId() {
		return VehicleId;
	}



	public void setVehicleId(String vehicleId) {
		VehicleId = vehicleId;
	}



	public int getYear() {
		return Year;
	}



	public void setYear(int year) {
		Year = year;
	}



	public Date getDateSold() {
		return DateSold;
	}



	public void setDateSold(Date dateSold) {
		DateSold = dateSold;
	}



	public Date getLastDealerVisitDate() {
		return LastDealerVisitDate;
	}



	public void setLastDealerVisitDate(Date lastDealerVisitDate) {
		LastDealerVisitDate = lastDealerVisitDate;
	}



	public Thumbnail getThumbnail() {
		return Thumbnail;
	}



	public void setThumbnail(Thumbnail thumbnail) {
		Thumbnail = thumbnail;
	}



	public String getId() {
		return Id;
	}



	public void setId(String id) {
		Id = id;
	}



	public Model getModel() {
		return Model;
	}



	public void setModel(Model model) {
		Model = model;
	}



	public String getName() {
		return Name;
	}



	public void setName(String name) {
		Name = name;
	}



	public int getEnginePower() {
		return EnginePower;
	}



	public void setEnginePower(int enginePower) {
		EnginePower = enginePower;
	}



	public String getEngineVolume() {
		return EngineVolume;
	}



	public void setEngineVolume(String engineVolume) {
		EngineVolume = engineVolume;
	}



	public String getTransmissionTypeId() {
		return TransmissionTypeId;
	}



	public void setTransmissionTypeId(String transmissionTypeId) {
		TransmissionTypeId = transmissionTypeId;
	}



	public String getEngineTypeId() {
		return EngineTypeId;
	}



	public void setEngineTypeId(String engineTypeId) {
		EngineTypeId = engineTypeId;
	}



	public String getTransmissionTypeName() {
		return TransmissionTypeName;
	}



	public void setTransmissionTypeName(String transmissionTypeName) {
		TransmissionTypeName = transmissionTypeName;
	}



	public String getEngineTypeName() {
		return EngineTypeName;
	}



	public void setEngineTypeName(String engineTypeName) {
		EngineTypeName = engineTypeName;
	}



	public int getProductionYearStart() {
		return ProductionYearStart;
	}



	public void setProductionYearStart(int productionYearStart) {
		ProductionYearStart = productionYearStart;
	}



	public int getProductionYearEnd() {
		return ProductionYearEnd;
	}



	public void setProductionYearEnd(int productionYearEnd) {
		ProductionYearEnd = productionYearEnd;
	}



	/**
	 * Returns the stored list itself, so changes the caller makes to it show up in this object.
	 */
	public List<Integer> getProductionYears() {
		return ProductionYears;
	}



	public void setProductionYears(List<Integer> productionYears) {
		ProductionYears = productionYears;
	}



	public String getBodyType() {
		return BodyType;
	}



	public void setBodyType(String bodyType) {
		BodyType = bodyType;
	}



	/**
	 * Gson writes the non-null fields, with Date fields in Gson's default date format and
	 * Thumbnail and Model as nested objects.
	 */
	@Override
	public String toString(){
	    Gson gson = new Gson(); 
	   
	    return gson.toJson(this);  
	}
	
	
	
	/**
	 * Touches RemotoOptions with the app context before checking the stored phone and PIN. If
	 * either is missing it returns silently; otherwise it starts the service with 102 under
	 * 'extra_name_action'.
	 */
	public static void startUpdate() {
		// request the vehicle details from the server
		Context context = RemotoApplication.getContext();
		 RemotoOptions.getInstance(context);		    
		    String phone = RemotoPreferences.getInstance().getPhone();
		    String pin = RemotoPreferences.getInstance().getPin();
		    
		    if (phone != null && pin != null){
		      Intent intentService = new Intent(context, InternetIntentService.class);
		      intentService.putExtra("extra_name_action", 102);
		      context.startService(intentService); 
		    }
		}

}
