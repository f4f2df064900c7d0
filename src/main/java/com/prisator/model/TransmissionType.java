/*
 * Maps one transmission type to a database row with its numeric id, its name and the id of the
 * list that owns it. getTransmission reads a row by id from the shared database and returns null
 * when the row is absent or the query fails.
 */
package com.prisator.model;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prisator.R;
import com.prisator.RemotoApplication;
import com.prisator.model.base.SharedDatabase;
import com.prisator.util.Log;

@DatabaseTable
public class TransmissionType {
	
	final static String COLUMN_LIST_ID = "listId";
	
	@DatabaseField(id = true)
	private int id;
	
	@DatabaseField
	private String name;
	
	@DatabaseField(columnName = COLUMN_LIST_ID)
	private int listId;

	public static TransmissionType getTransmission (int id) {
		TransmissionType trmID = null;
		try {
			Dao<TransmissionType, Integer> dao = SharedDatabase.getDefault().getDao(TransmissionType.class);
			trmID = dao.queryForId(id);
		} catch (Exception e) {
			Log.e("Failed to get " + TransmissionType.class.getSimpleName(), e);
		}
		return trmID;
	}
	
	TransmissionType () {
		//for ormlite
	}
	
	TransmissionType (int id, String name) {
		if (TextUtils.isEmpty(name)) {
			// An empty or null name is rejected, so a bad server entry aborts the whole parse in
			// TransmissionTypesList.
			throw new RuntimeException("Invalid " + getClass().getSimpleName() + " " + id + " " + name);
		}
		this.id = id;
		this.name = name;
	}
	
	void setListId(int listId) {
		this.listId = listId;
	}
	
	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}
	
	@Override
	public String toString() {
		Context context = RemotoApplication.getContext();
		Resources res = context.getResources();
		// Names equal to either literal are shown through a localized resource string; any other
		// name is shown as stored.
		return  getName().equals("АКПП") ? res.getString(R.string.car_gearbox_at) : 
			getName().equals("МКПП") ? res.getString(R.string.registration_mt) : getName();
	}
}
