/*
 * Models a country row stored with ORMLite that also acts as an updatable list of its cities, and
 * offers static lookups and phone-number formatting. Static helpers scan
 * CountriesList.getDefault() items or query the shared database. Instances load their cities from
 * the City table lazily through getItems, refresh them from the server in performUpdate, and write
 * the country and its cities back together in save. Cities are tied to a country by the "country"
 * column, and every city this class loads or creates gets this country as its back-reference.
 * Phone numbers are formatted by filling the '#' slots of phoneMask after the country code.
 */
package com.prisator.model;

import android.content.Context;
import android.content.res.Resources;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.prisator.RemotoApplication;
import com.prisator.model.base.SharedDatabase;
import com.prisator.model.base.UpdatableList;
import com.prisator.server.Method;
import com.prisator.server.Request;
import com.prisator.server.RequestMethod;
import com.prisator.server.Response;
import com.prisator.server.Server;
import com.prisator.util.Log;
import com.prisator.util.ParseUtils;
import com.prisator.util.TimeInterval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@DatabaseTable
public class Country extends UpdatableList<City>
{
	/**
	 * Reads one country by primary key from the shared database, giving null when no row matches
	 * or when the query throws; a failure is only logged.
	 */
	public static Country getCountry(String id)
	{
		Country result = null;
		try
		{
			Dao<Country, String> dao = SharedDatabase.getDefault().getDao(Country.class);
			result = dao.queryForId(id);
		} catch (Exception ex)
		{
			Log.e("Failed to get " + Country.class.getSimpleName(), ex);
		}

		return result;
	}

	/**
	 * Picks the first listed country whose code is a prefix of the number and whose expected digit
	 * count equals the number's digits, or null if there is none. The expected count is the code's
	 * digits plus the '#' slots in the mask: code "+1" with mask "(###) ###-####" expects 1 + 10 =
	 * 11 digits, so "+1 555 123 4567" matches it.
	 */
	public static Country guessCountry(String phoneNumber)
	{
		Country result = null;

		int digits = phoneNumber.replaceAll("[^\\d]", "").length();

		for (Country c : CountriesList.getDefault().getItems())
		{
			int maskLength = 0;
			maskLength += c.getCountryCode().replaceAll("[^\\d]", "").length();
			maskLength += c.getPhoneMask().length() - c.getPhoneMask().replace("#", "").length();

			if (digits == maskLength && phoneNumber.startsWith(c.getCountryCode()))
			{
				result = c;
				break;
			}
		}

		return result;
	}

	/**
	 * Scans the default list rather than querying the database, so it only finds countries already
	 * in that list, and gives null when none has the id.
	 */
	public static Country guessCountryFromId(String countryId)
	{
		Country result = null;

		for (Country c : CountriesList.getDefault().getItems())
		{
			if (c.getId().equals(countryId))
			{
				result = c;
				break;
			}
		}

		return result;
	}

	/**
	 * True as soon as any listed country's code is a prefix of the number; neither the length nor
	 * the mask is checked.
	 */
	public static boolean isCountryCodeValid(String phoneNumber)
	{
		boolean result = false;

		for (Country c : CountriesList.getDefault().getItems())
		{
			if (phoneNumber.startsWith(c.getCountryCode()))
			{
				result = true;
				break;
			}
		}

		return result;
	}

	static final String COLUMN_LIST_ID = "listId";

	@DatabaseField(id = true) private String id;
	@DatabaseField private String name;
	@DatabaseField private String phoneMask;
	@DatabaseField private String countryCode;
	@DatabaseField(columnName = COLUMN_LIST_ID) private int listId;
	/**
	 * In memory only. ORMLite sets the id after the no-arg constructor, so stored cities are
	 * loaded on first access.
	 */
	private boolean citiesLoaded;

	/**
	 * Used by ORMLite; the id guard leaves the cities to be loaded later by getItems.
	 */
	Country()
	{
		if (id != null)
		{
			loadCities();
		}
	}

	/**
	 * Builds a country from a server JSON object; a missing Id, Name, PhoneMask or CountryCode key
	 * makes JSONObject.get throw JSONException. Cities already stored for the id are loaded at
	 * once.
	 */
	Country(JSONObject jsonObject) throws JSONException
	{
		id = ParseUtils.objToStr(jsonObject.get("Id"));
		name = ParseUtils.objToStr(jsonObject.get("Name"));
		phoneMask = ParseUtils.objToStr(jsonObject.get("PhoneMask"));
		countryCode = ParseUtils.objToStr(jsonObject.get("CountryCode"));

		loadCities();
	}

	/**
	 * Replaces items with the stored cities whose "country" column equals this id, and points each
	 * one back at this country.
	 */
	private void loadCities()
	{
		// Set before the query so a failed load is not retried on every getItems call; the list
		// then stays empty until an update fills it.
		citiesLoaded = true;
		try
		{
			Dao<City, String> dao = SharedDatabase.getDefault().getDao(City.class);
			items = new ArrayList<City>(dao.queryForEq("country", id));
			for (City c : items)
			{
				c.setCountry(this);
			}
		} catch (Exception ex)
		{
			Log.e("Cannot load items for " + getClass().getSimpleName() + " " + name, ex);
			items = new ArrayList<City>();
		}
	}

	@Override
	public List<City> getItems()
	{
		// Loads at most once, and only after the id is known.
		if (!citiesLoaded && id != null)
		{
			loadCities();
		}
		return super.getItems();
	}

	void setListId(int listId)
	{
		this.listId = listId;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public String getPhoneMask()
	{
		return phoneMask;
	}

	public String getCountryCode()
	{
		return countryCode;
	}

	/**
	 * Writes the country code and then the mask, with each '#' taking the next digit of the number
	 * in order. A leading country code is dropped first so that its digits are not used up: with
	 * code "+1" and mask "(###) ###-####", "+15551234567" becomes "+1(555) 123-4567".
	 */
	public String decoratePhoneNumber(String number)
	{
		try
		{
			if (number.startsWith(getCountryCode()))
			{
				number = number.substring(getCountryCode().length());
			}

			LinkedList<Integer> numbers = new LinkedList<Integer>();
			Pattern p = Pattern.compile("\\d");
			Matcher m = p.matcher(number);
			while (m.find())
			{
				int n = Integer.parseInt(number.substring(m.start(), m.end()));
				numbers.add(n);
			}

			StringBuilder result = new StringBuilder();
			result.append(getCountryCode());
			for (int i = 0; i < getPhoneMask().length(); i++)
			{
				char c = getPhoneMask().charAt(i);

				if (c == '#')
				{
					// pop throws when the number has fewer digits than the mask has slots, and
					// that ends up in the RuntimeException below.
					result.append(numbers.pop());
				}
				else
				{
					result.append(c);
				}
			}

			// Leftover digits mean the number is longer than the mask, and that is rejected the
			// same way.
			if (numbers.size() != 0)
			{
				throw new Exception();
			}

			return result.toString();
		} catch (Exception ex)
		{
			throw new RuntimeException("Cannot format number " + number + " into " + getCountryCode() + getPhoneMask(), ex);
		}
	}

	/**
	 * Reverses decoratePhoneNumber by keeping only the digits after the code and putting the code
	 * in front, so "+1(555) 123-4567" gives "+15551234567". Unlike decoratePhoneNumber, it does
	 * not compare the digit count with the mask.
	 */
	public String undecoratePhoneNumber(String number)
	{
		String s = number.startsWith(getCountryCode()) ? number.substring(getCountryCode().length()) : number;
		return getCountryCode() + s.replaceAll("[^\\d]", "");
	}

	@Override
	protected long getTimeBetweenUpdates()
	{
		return TimeInterval.HOUR.duration;
	}

	@Override
	protected int performUpdate()
	{
		int result = ERROR_UNKNOWN;

		try
		{
			Request request = new Request(RequestMethod.GET, Method.CITIES, true);
			request.addUrlParam("CountryId", id);

			Response response = Server.sendRequest(request);
			if (response.isSuccessful())
			{
				List<City> newItems = new ArrayList<City>();

				JSONArray array = response.getResponseObject().getJSONArray("Cities");
				for (int i = 0; i < array.length(); i++)
				{
					City city = new City(array.getJSONObject(i));
					city.setCountry(this);
					newItems.add(city);
				}
				items = newItems;
				// Marks the list as loaded so that a later getItems does not replace the fetched
				// cities with stored ones.
				citiesLoaded = true;

				result = ERROR_NOT_SET;
			}
			else if (response.getErrorType() == Response.ErrorType.NO_CONNECTION)
			{
				result = ERROR_NO_CONNECTION;
			}
		} catch (Exception ex)
		{
			Log.e("Failed to parse response", ex);
		}

		return result;
	}

	@Override
	protected void save()
	{
		try
		{
			getItems(); // loads the stored cities first, so the rewrite below keeps them
			final Dao<Country, Integer> dao = SharedDatabase.getDefault().getDao(Country.class);
			final Dao<City, String> citiesDao = SharedDatabase.getDefault().getDao(City.class);

			// Runs the country upsert, the deletion of its old cities and the reinsertion of the
			// current list together as one ORMLite batch task.
			dao.callBatchTasks(new Callable<Void>()
			{
				@Override
				public Void call() throws Exception
				{
					dao.createOrUpdate(Country.this);

					// Deleting every stored city of this country first means that cities missing
					// from items disappear from the table; the loop then writes the current set.
					DeleteBuilder<City, String> builder = citiesDao.deleteBuilder();
					builder.where().eq("country", Country.this.id);
					builder.delete();

					for (City city : items)
					{
						city.setCountry(Country.this);
						citiesDao.createIfNotExists(city);
					}

					return null;
				}
			});
		} catch (Exception ex)
		{
			Log.e("Cannot save " + getClass().getSimpleName(), ex);
		}
	}

	@Override
	public int hashCode()
	{
		final int prime = 31;
		int result = 1;
		result = prime * result + ((id == null) ? 0 : id.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Country other = (Country) obj;
		if (id == null)
		{
			if (other.id != null)
				return false;
		} else if (!id.equals(other.id))
			return false;
		return true;
	}

	@Override
	public String toString()
	{
		// Shows a localized name when a string resource named after the lowercased name exists;
		// otherwise getIdentifier returns 0 and the raw name is used. Locale.US keeps the
		// lowercasing independent of the device locale.
		Context context = RemotoApplication.getContext();
		Resources res = context.getResources();
		int resourceId = res.getIdentifier(getName().toLowerCase(Locale.US), "string", context.getPackageName());
		return resourceId == 0 ? getName() : res.getString(resourceId);
	}

	/**
	 * Uses each city's toString in list order; calling getItems may trigger the lazy load.
	 */
	public String[] getCityNames()
	{
		List<City> cities = getItems() == null ? Collections.<City>emptyList() : getItems();
		String[] result = new String[cities.size()];
		for (int i = 0; i < cities.size(); i++)
		{
			result[i] = cities.get(i).toString();
		}

		return result;
	}
}
