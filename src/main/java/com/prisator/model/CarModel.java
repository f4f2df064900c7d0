/*
 * Represents one car model as a stored row tied to a brand through the brand column, and holds the
 * model's modifications as its items. Modifications are read from storage on construction, or on
 * the first getItems call for rows built by ORMLite. performUpdate fetches them from the server by
 * ModelId, and save deletes and reinserts them in one batch. setBrand fills the brand column
 * before save; CarBrand calls it for every model it loads or parses.
 */
package com.prisator.model;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.DatabaseTable;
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
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

@DatabaseTable
public class CarModel extends UpdatableList<CarModification> {
    /**
     * Column name shared with CarBrand, which queries and deletes models by it.
     */
    static final String COLUMN_CAR_BRAND_ID = "brand";

    /**
     * Returns null when no row has this id or when the query fails. The returned model has no
     * brand reference, because only brandId is stored.
     */
    public static CarModel getCarModel(String id) {
        CarModel item = null;
        try {
            Dao<CarModel, String> itemsDao = SharedDatabase.getDefault().getDao(CarModel.class);
            item = itemsDao.queryForId(id);
        } catch (Exception e) {
            Log.e("Failed to get " + CarModel.class.getSimpleName(), e);
        }
        return item;
    }

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    @DatabaseField(columnName = COLUMN_CAR_BRAND_ID)
    private String brandId;

    /**
     * In-memory link to the owning brand, set only through setBrand.
     */
    private CarBrand brand;

    /**
     * In memory only. ORMLite sets the id after the no-arg constructor, so stored modifications
     * are loaded on first access.
     */
    private boolean modificationsLoaded;

    CarModel() { // ORMLite needs a no-arg constructor
        if (id != null) {
            loadModifications();
        }
    }

    /**
     * An empty id or name throws. Stored modifications for the id are loaded at once, so a model
     * rebuilt from a server response keeps its cached modifications until its own update.
     */
    CarModel(String id, String name) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
            throw new RuntimeException("Invalid car model " + id + " " + name);
        }
        this.id = id;
        this.name = name;
        loadModifications();
    }

    private void loadModifications() {
        // Set before the query, so a failed load leaves an empty list and is not retried.
        modificationsLoaded = true;
        try {
            Dao<CarModification, String> itemsDao = SharedDatabase.getDefault().getDao(
                    CarModification.class);
            this.items = new ArrayList<>(itemsDao.queryForEq(
                    CarModification.COLUMN_CAR_MODEL_ID, id));

            for (CarModification item : items) {
                // Restores the back reference, which stored rows lack.
                item.setModel(this);
            }
        } catch (Exception e) {
            Log.e("Cannot load items for " + getClass().getSimpleName() + " " + name, e);
            items = new ArrayList<>();
        }
    }

    void setBrand(CarBrand brand) {
        // brandId is the value written to the brand column, which CarBrand.loadModels and
        // CarBrand.save filter on.
        this.brandId = brand.getId();
        this.brand = brand;
    }

    @Override
    public List<CarModification> getItems() {
        // Rows built by ORMLite get their id after construction, so their stored modifications are
        // read here on first access.
        if (!modificationsLoaded && id != null) {
            loadModifications();
        }
        return items;
    }

    public CarBrand getBrand() {
        return brand;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    protected long getTimeBetweenUpdates() {
        return TimeInterval.HOUR.duration;
    }

    @Override
    protected int performUpdate() {
        // stays at the failure code unless the request succeeds or reports no connection
        int result = ERROR_UNKNOWN;
        try {
            Request request  = new Request(RequestMethod.GET, Method.MODIFICATIONS, true);
            // Each model fetches only its own modifications, selected by the ModelId parameter.
            request.addUrlParam("ModelId", id);
            Response response = Server.sendRequest(request);

            if (response.isSuccessful()) {
                List<CarModification> newItems = new ArrayList<>();

                JSONObject responseObj = response.getResponseObject();
                // Modifs maps modification id to name, so {"3": "B"} gives one CarModification
                // with id 3 and name B. An empty id or name throws, which keeps the old items and
                // returns ERROR_UNKNOWN.
                JSONObject modelObj = responseObj.getJSONObject("Modifs");
                Iterator<?> keys = modelObj.keys();
                while (keys.hasNext()) {
                    String id = ParseUtils.objToStr(keys.next());
                    String name = ParseUtils.objToStr(modelObj.get(id));
                    CarModification item = new CarModification(id, name);
                    item.setModel(this);
                    newItems.add(item);
                }
                // The response replaces the modifications outright, and the next save deletes any
                // that the server no longer lists.
                items = newItems;
                modificationsLoaded = true;

                Log.d("Car MODIFICATIONS response: " + response.getResponseString());
                result = ERROR_NOT_SET;
            } else {
                if (response.getErrorType() == Response.ErrorType.NO_CONNECTION) {
                    result = ERROR_NO_CONNECTION;
                }
            }
        } catch (Exception e) {
            Log.e("Failed to parse response", e);
        }
        return result;
    }

    @Override
    protected void save() {
        try {
            getItems(); // loads the stored modifications first, so the rewrite below keeps them
            final Dao<CarModel, Integer> listDao = SharedDatabase.getDefault().getDao(
                    CarModel.class);
            final Dao<CarModification, String> itemsDao = SharedDatabase.getDefault().getDao(
                    CarModification.class);
            listDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    // Writes this model row, deletes every modification row whose model column
                    // equals this id, then inserts the current items.
                    listDao.createOrUpdate(CarModel.this);

                    DeleteBuilder<CarModification, String> deleteBuilder = itemsDao.deleteBuilder();
                    deleteBuilder.where().eq(CarModification.COLUMN_CAR_MODEL_ID, id);
                    deleteBuilder.delete();

                    for (CarModification item : items) {
                        itemsDao.create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e("Cannot save " + getClass().getSimpleName(), e);
        }
    }

    /**
     * CarBrand.getModels uses this name as the display text.
     */
    @Override
    public String toString() {
        return name;
    }
}
