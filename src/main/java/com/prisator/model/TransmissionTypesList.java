/*
 * Holds the transmission types the server reports, stored as one list row with id 1 plus one type
 * row per item pointing back to it. getDefault loads that list once per process from the shared
 * database, creating the row on first run. performUpdate replaces the items from the server, with
 * an hour given between updates, and save rewrites the stored rows to match. getTransmissions and
 * getPosition map between display strings, ids and list positions.
 */
package com.prisator.model;

import android.content.Context;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;
import com.prisator.R;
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

@DatabaseTable
public class TransmissionTypesList extends UpdatableList<TransmissionType> {
	
	private static final int DEFAULT_LIST_ID = 1;
	
	/**
	 * Set once by the synchronized getDefault and reused for the rest of the process.
	 */
	private static TransmissionTypesList instance = null;
	
	public static synchronized TransmissionTypesList getDefault() {
		if (instance == null) {
			try {
				Dao<TransmissionTypesList, Integer> dao = SharedDatabase.getDefault().getDao(TransmissionTypesList.class);
				instance = dao.queryForId(DEFAULT_LIST_ID);
				if (instance == null) {
					instance = new TransmissionTypesList();
					instance.id = DEFAULT_LIST_ID;
					dao.create(instance);
				} else {
					Dao<TransmissionType, String> itemsDao = SharedDatabase.getDefault().getDao(TransmissionType.class);
					// Items are read by their list id column, since the list row itself stores
					// only its id.
					instance.items = new ArrayList<TransmissionType>(itemsDao.queryForEq(TransmissionType.COLUMN_LIST_ID, DEFAULT_LIST_ID));
				}
			} catch (Exception e) {
				// If the database cannot be read, the list is kept in memory only, with just its
				// id set until an update fills it.
				instance = new TransmissionTypesList();
				instance.id = DEFAULT_LIST_ID;
			}
		}
		return instance;
	}

	public static int getAT(Context context) {
		TransmissionTypesList list = TransmissionTypesList.getDefault();
		for(int iter = 0; iter < list.getItems().size(); iter++){
			// Compares the stored name, not the toString display text, to the car_gearbox_at
			// string; returns 0 when nothing matches.
			if(list.getItems().get(iter).getName().equals(context.getString(R.string.car_gearbox_at)))
				return list.getItems().get(iter).getId();
		}
		return 0;
	}
	
	@DatabaseField(id = true)
	private int id;
	
	TransmissionTypesList() {
		//for ormlite
	}

	@Override
	protected long getTimeBetweenUpdates() {
		return TimeInterval.HOUR.duration;
	}
	
	@Override
	protected int performUpdate() {
		// Starts as the failure code. It becomes ERROR_NOT_SET after a full parse and
		// ERROR_NO_CONNECTION when there is no connection.
		int updateResultCode = ERROR_UNKNOWN;
		Response response = Server.sendRequest(new Request(RequestMethod.GET, Method.TRANSMITION_TYPES, true));
		if (response.isSuccessful()) {
			try {
				List<TransmissionType> parsedList = new ArrayList<TransmissionType>();
				
				// Types is an object whose keys are numeric ids and values are names, so {"1":
				// "X"} becomes a type with id 1 named X. A key that is not an integer or an empty
				// name throws, and items are then left as they were.
				JSONObject jsonArray = response.getResponseObject().getJSONObject("Types");
				Iterator<?> keys = jsonArray.keys();
				
				while (keys.hasNext()) {
					String id = ParseUtils.objToStr(keys.next());
					String name = ParseUtils.objToStr( jsonArray.get(id));
					
					TransmissionType settingType = new TransmissionType(Integer.parseInt(id), name);
					parsedList.add(settingType);
				}
				
				// The list is swapped in only after every entry has parsed.
				items = parsedList;
				updateResultCode = ERROR_NOT_SET; 
			} catch (Exception e) {
				Log.e("Failed to parse response", e);
			}
		} else if (response.getErrorType() == Response.ErrorType.NO_CONNECTION) {
			updateResultCode = ERROR_NO_CONNECTION;
		}
		return updateResultCode;
	}

	@Override
	protected void save() {
		try {
			final Dao<TransmissionTypesList, Integer> dao = SharedDatabase.getDefault().getDao(TransmissionTypesList.class);
			final Dao<TransmissionType, String> itemsDao = SharedDatabase.getDefault().getDao(TransmissionType.class);
			
			dao.callBatchTasks(new Callable<Void>() {
				@Override
				public Void call() throws Exception {
					// Runs as one batch: the list row is updated, every type row with this list id
					// is deleted, then the current items are inserted with the list id set, so a
					// type the server stopped sending vanishes from the table.
					dao.update(TransmissionTypesList.this);
					
					DeleteBuilder<TransmissionType, String> deleteBuilder = itemsDao.deleteBuilder();
					deleteBuilder.where().eq(TransmissionType.COLUMN_LIST_ID, id);
					deleteBuilder.delete();
					
					for (TransmissionType item : items) {
						item.setListId(id);
						itemsDao.create(item);
					}
						
					return null;
				}
			});
		} catch (Exception e) {
			Log.e("Cannot save " + getClass().getSimpleName(), e);
		}
	}
	
	public String[] getTransmissions() {
		// A null item list yields an empty array.
		List<TransmissionType> transmissions = getItems() == null ? Collections.<TransmissionType> emptyList() : getItems();
		String[] transmissionsString = new String[transmissions.size()];
		for(int iter = 0; iter < transmissions.size(); iter++){
			transmissionsString[iter] = transmissions.get(iter).toString(); 
		}
		return transmissionsString;
	}
	
	public int getPosition(String idTransmission) {
		List<TransmissionType> transmissions = getItems();
		// Position 0 is returned both for a match at the first index and for no match; for ids [3,
		// 5], "5" gives 1 and "9" gives 0.
		int position = 0;
		for(int iter = 0; iter < transmissions.size(); iter++){
			if(String.valueOf(transmissions.get(iter).getId()).equals(idTransmission)){
				position = iter;
				break;
			}
		}
		return position;
	}
}
