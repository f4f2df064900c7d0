/*
 * Stores one modification of a car model as a leaf row with an id, a name and the id of its model.
 * CarModel builds these from server data, links them with setModel and writes them in its save.
 * The static lookup reads one back by id but does not restore the model reference.
 */
package com.prisator.model;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.prisator.model.base.SharedDatabase;
import com.prisator.util.Log;

@DatabaseTable
public class CarModification {
    static final String COLUMN_CAR_MODEL_ID = "model";

    /**
     * Returns null when no row matches or when the query throws.
     */
    public static CarModification getCarModification(String id) {
        CarModification item = null;
        try {
            Dao<CarModification, String> itemsDao = SharedDatabase.getDefault().getDao(
                    CarModification.class);
            item = itemsDao.queryForId(id);
        } catch (Exception e) {
            Log.e("Failed to get " + CarModification.class.getSimpleName(), e);
        }
        return item;
    }

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField(columnName = COLUMN_CAR_MODEL_ID)
    private String modelId;

    private CarModel model;

    /**
     * For rows built here, the model reference stays null until CarModel.loadModifications calls
     * setModel.
     */
    CarModification() { // ORMLite needs a no-arg constructor
    }

    /**
     * Rejects an empty id or name, which makes CarModel.performUpdate drop the whole response.
     */
    CarModification(String id, String name) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
            throw new RuntimeException("Invalid car modification " + id + " " + name);
        }
        this.id = id;
        this.name = name;
    }

    void setModel(CarModel model) {
        // modelId is the stored column that CarModel queries and deletes by.
        this.modelId = model.getId();
        this.model = model;
    }

    public CarModel getModel() {
        return model;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
