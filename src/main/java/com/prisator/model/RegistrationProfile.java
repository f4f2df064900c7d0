/*
 * Holds the phone, owner and vehicle details entered during registration, can be passed between
 * Android components as a Parcel, and can fill its vehicle fields from the server. The parcel
 * constructor and writeToParcel move the same fields in the same order. updateInProgress and the
 * observer are not written, so a rebuilt copy starts idle with no listeners. When the hardware is
 * supported, update requests vehicle info by VIN on a background thread; back on the main thread
 * it copies any returned fields, marks data as present and notifies the update observer. The
 * Updatable status methods derive from hasData.
 */
package com.prisator.model;

import android.os.AsyncTask;
import android.os.Parcel;
import android.os.Parcelable;

import com.prisator.model.base.Updatable;
import com.prisator.server.Method;
import com.prisator.server.Request;
import com.prisator.server.RequestMethod;
import com.prisator.server.Response;
import com.prisator.server.Server;
import com.prisator.util.Log;
import com.prisator.util.Observer;
import com.prisator.util.ParseUtils;

import java.util.Date;

import org.json.JSONObject;

public class RegistrationProfile implements Parcelable, Updatable
{	
	/**
	 * Required by Parcelable; rebuilds instances through the parcel constructor.
	 */
	public static final Creator<RegistrationProfile> CREATOR = new Creator<RegistrationProfile>()
	{
		@Override
		public RegistrationProfile createFromParcel(Parcel in)
		{
			return new RegistrationProfile(in);
		}

		@Override
		public RegistrationProfile[] newArray(int size)
		{
			return new RegistrationProfile[size];
		}
	};
	
	/**
	 * Reads fields in exactly the order writeToParcel writes them; changing one side without the
	 * other shifts every later value. Booleans travel as single bytes, and any non-zero byte is
	 * read as true.
	 */
	protected RegistrationProfile(Parcel in)
	{
		mobilePhone = in.readString();
		firstName = in.readString();
		lastName = in.readString();
		email = in.readString();
		plate = in.readString();
		timeZone = in.readInt();
		vin = in.readString();
		
		brandId = in.readString();
		modelId = in.readString();
		modelName = in.readString();
		modificationId = in.readString();
		transmitionName = in.readString();
		transmitionType = in.readInt();
		year = in.readInt();
		mileage = in.readInt();
		lastUpdate = in.readLong();
		
		hasData = in.readByte() != 0;
		hardwareSupports = in.readByte() != 0;
		city = in.readString();
	}	
	
	/**
	 * Only the phone and VIN are set here; email, plate and city start as empty strings and the
	 * other strings as null.
	 */
	public RegistrationProfile(String mobilePhone, String vin)
	{
		this.mobilePhone = mobilePhone;
		this.vin = vin;
	}
	
	public String getFirstName()
	{
		return firstName;
	}
	
	public void setFirstName(String firstName)
	{
		this.firstName = firstName;
	}
	
	public String getLastName()
	{
		return lastName;
	}
	
	public void setLastName(String lastName)
	{
		this.lastName = lastName;
	}
	
	public String getEmail()
	{
		return email;
	}
	
	public void setEmail(String email)
	{
		this.email = email;
	}
	
	public String getPlate()
	{
		return plate;
	}
	
	public void setPlate(String plate)
	{
		this.plate = plate;
	}
	
	public int getTimeZone()
	{
		return timeZone;
	}
	
	public void setTimeZone(int timeZone)
	{
		this.timeZone = timeZone;
	}
	
	public String getModelId()
	{
		return modelId;
	}
	
	public void setModelId(String asc)
	{
		modelId = asc;
	}
	
	/**
	 * Looks the model up by the stored id on each call; getModification, getTransmition and
	 * getBrand work the same way.
	 */
	public CarModel getCarModel()
	{
		return CarModel.getCarModel(modelId);
	}
	
	public String getModelName()
	{
		return modelName;
	}
	
	public void setModelName(String name)
	{
		modelName = name;
	}
	
	public String getModificationId()
	{
		return modificationId;
	}
	
	public void setModificationId(String modificationId)
	{
		this.modificationId = modificationId;
	}
	
	public CarModification getModification()
	{
		return CarModification.getCarModification(modificationId);
	}
	
	public int getTransmitionType()
	{
		return transmitionType;
	}
	
	public void setTransmitionType(int transmitionType)
	{
		this.transmitionType = transmitionType;
	}
	
	public String getTransmitionName()
	{
		return transmitionName;
	}
	
	public void setTransmitionName(String transmitionName)
	{
		this.transmitionName = transmitionName;
	}
	
	public TransmissionType getTransmition()
	{
		return TransmissionType.getTransmission(transmitionType);
	}
	
	public int getYear()
	{
		return year;
	}
	
	public void setYear(int year)
	{
		this.year = year;
	}
	
	public int getMileage()
	{
		return mileage;
	}
	
	public void setMileage(int mileage)
	{
		this.mileage = mileage;
	}
	
	public String getMobilePhone()
	{
		return mobilePhone;
	}
	
	public String getVin()
	{
		return vin;
	}
	
	public String getBrandId()
	{
		return brandId;
	}
	
	public void setBrandId(String brandId)
	{
		this.brandId = brandId;
	}
	
	public CarBrand getBrand()
	{
		return CarBrand.getCarBrand(brandId);
	}
	
	public boolean isHardwareSupports()
	{
		return hardwareSupports;
	}
	
	public void setHardwareSupports(boolean hardwareSupports)
	{
		this.hardwareSupports = hardwareSupports;
	}
	
	public String getCity()
	{
		return city;
	}
	
	public void setCity(String city)
	{
		this.city = city;
	}
	
	@Override
	public long getLastUpdateDate()
	{
		return lastUpdate;
	}
	
	@Override
	public boolean isUpdateInProgress()
	{
		return updateInProgress;
	}
	
	/**
	 * True until the first successful vehicle-info update, and false from then on.
	 */
	@Override
	public boolean needsUpdate()
	{
		return !hasData;
	}
	
	/**
	 * Does nothing, so needsUpdate changes only through a successful update.
	 */
	@Override
	public void setNeedsUpdate()
	{	
	}
	
	@Override
	public long getMinTimeBetweenUpdates()
	{
		return 0;
	}
	
	@Override
	public boolean hasCache()
	{
		return hasData;
	}
	
	/**
	 * Reports ERROR_NOT_SET once data has arrived and ERROR_UNKNOWN before that, not the cause of
	 * the latest failure.
	 */
	@Override
	public int getLastError()
	{
		return hasData ? ERROR_NOT_SET : ERROR_UNKNOWN;
	}
	
	/**
	 * Does nothing, and notifies no listener, when the hardware is unsupported or a request is
	 * already running. updateInProgress is set on the calling thread and cleared in onPostExecute,
	 * so a second call before the response arrives is ignored.
	 */
	@Override
	public void update()
	{
		if (hardwareSupports && !updateInProgress)
		{
			updateInProgress = true;

			new AsyncTask<Void, Void, Response>()
			{
				@Override
				protected Response doInBackground(Void... params)
				{
					Request request = new Request(RequestMethod.GET, Method.VEHICLE_INFO, true);
					request.addUrlParam("Vin", vin);					
					return Server.sendRequest(request);
				}
				
				@Override
				protected void onPostExecute(Response result)
				{
					super.onPostExecute(result);
					// Cleared before parsing, so a listener reacting to the outcome can start
					// another update.
					updateInProgress = false;
					boolean updated = false;
					if (result.isSuccessful())
					{
						try
						{
							// Only keys present in the response overwrite fields; absent keys keep
							// their previous values, and modelName and transmitionName are not set
							// here. A parse error partway through leaves the earlier fields
							// changed while hasData and lastUpdate stay as they were.
							JSONObject json = result.getResponseObject();
							if (json.has("BrandId"))
							{
								brandId = ParseUtils.objToStr(json.get("BrandId"));							
							}
							if (json.has("ModelId"))
							{
								modelId = ParseUtils.objToStr(json.get("ModelId"));
							}
							if (json.has("ModificationId"))
							{
								modificationId = ParseUtils.objToStr(json.get("ModificationId"));
							}
							if (json.has("TransmissionType"))
							{
								transmitionType = ParseUtils.objToInt(json.get("TransmissionType"));
							}
							if (json.has("Year"))
							{
								year = ParseUtils.objToInt(json.get("Year"));
							}
							if (json.has("Mileage"))
							{
								mileage = ParseUtils.objToInt(json.get("Mileage"));
							}
							
							hasData = true;
							updated = true;
							// Milliseconds since the epoch, returned by getLastUpdateDate.
							lastUpdate = new Date().getTime();
						} catch (Exception e)
						{
							Log.e("Failed to update vehicle info", e);
						}
					}
					else
					{
						Log.e("Failed to update vehicle info");
					}
					// Listeners hear of the outcome only after the fields are set.
					for (OnUpdateListener listener : updateObserver.getListeners())
					{
						if (updated) listener.onUpdateComplete(RegistrationProfile.this);
						else listener.onUpdateFailed(RegistrationProfile.this, ERROR_UNKNOWN);
					}
				}
			}.execute();
		}
	}
	
	@Override
	public Observer<OnUpdateListener> getUpdateObserver()
	{
		return updateObserver;
	}
	
	@Override
	public int describeContents()
	{
		return 0;
	}
	
	/**
	 * Writes in the order the parcel constructor reads; both must change together when a field is
	 * added.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags)
	{
		dest.writeString(mobilePhone);
		dest.writeString(firstName);
		dest.writeString(lastName);
		dest.writeString(email);
		dest.writeString(plate);
		dest.writeInt(timeZone);
		dest.writeString(vin);
		
		dest.writeString(brandId);
		dest.writeString(modelId);
		dest.writeString(modelName);
		dest.writeString(modificationId);
		dest.writeString(transmitionName);
		dest.writeInt(transmitionType);
		dest.writeInt(year);
		dest.writeInt(mileage);
		dest.writeLong(lastUpdate);
		
		dest.writeByte((byte) (hasData ? 1 : 0));
		dest.writeByte((byte) (hardwareSupports ? 1 : 0));
		dest.writeString(city);		
	}

	/**
	 * Guards against overlapping requests; kept in memory only and not parcelled.
	 */
	private boolean updateInProgress;
	private String mobilePhone;
	private String vin;
	
	private String firstName;
	private String lastName;
	private String email = "";
	private String plate = "";
	private int timeZone;
	
	private String brandId;
	private String modelId;
	private String modelName;
	private String modificationId;
	private String transmitionName;
	private int transmitionType;
	private int year;
	private int mileage;
	private long lastUpdate;
	
	/**
	 * Set once a vehicle-info response has been parsed; needsUpdate, hasCache and getLastError
	 * derive from it.
	 */
	private boolean hasData;
	/**
	 * Gates update: while it is false, no request is sent.
	 */
	private boolean hardwareSupports;
	private String city = "";

	private Observer<OnUpdateListener> updateObserver = new Observer<Updatable.OnUpdateListener>();
}
