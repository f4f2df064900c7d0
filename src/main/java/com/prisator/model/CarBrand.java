/*
 * Represents one car brand as a stored row that also holds the brand's car models as its items,
 * read from local storage and refreshed from the server. The two-argument constructor loads the
 * stored models at once. A brand built by ORMLite reads them on the first getItems call instead.
 * performUpdate fetches the models by brand id, and save writes the brand and all its models in
 * one batch. Each model gets a back reference through setBrand, which also fills the brand column
 * that loadModels and save filter on. getModels and getPosition expose the same list as display
 * names and as an index.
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
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

@DatabaseTable
public class CarBrand extends UpdatableList<CarModel> {
    static final String COLUMN_LIST_ID = "listId";

    /**
     * Looks a brand up by primary key. It returns null both when no row matches and when the query
     * throws; the exception is only logged.
     */
    public static CarBrand getCarBrand(String id) {
        CarBrand item = null;
        try {
            Dao<CarBrand, String> itemsDao = SharedDatabase.getDefault().getDao(CarBrand.class);
            item = itemsDao.queryForId(id);
        } catch (Exception e) {
            Log.e("Failed to get " + CarBrand.class.getSimpleName(), e);
        }
        return item;
    }

    /**
     * Kept in memory only, not a database column. performUpdate is its only reader, and a true
     * value adds the WithNonHardwareSupports parameter.
     */
    private boolean nonHardwareSupports = false;

    @DatabaseField(id = true)
    private String id;
    @DatabaseField
    private String name;
    /**
     * CarBrandsList.save fills this column and CarBrandsList.getDefault filters on it to attach
     * brands to the default list.
     */
    @DatabaseField(columnName = COLUMN_LIST_ID)
    private int listId;

    /**
     * In memory only. ORMLite sets the id after the no-arg constructor, so stored models are
     * loaded on first access.
     */
    private boolean modelsLoaded;

    CarBrand() { // ORMLite needs a no-arg constructor
        if (id != null) {
            loadModels();
        }
    }

    /**
     * An empty id or name throws an unchecked exception, so one bad server entry makes
     * CarBrandsList.performUpdate drop the whole response. Models already stored under this id are
     * loaded right away.
     */
    CarBrand(String id, String name) {
        if (TextUtils.isEmpty(id) || TextUtils.isEmpty(name)) {
            throw new RuntimeException("Invalid car brand " + id + " " + name);
        }
        this.id = id;
        this.name = name;
        loadModels();
    }

    private void loadModels() {
        // Set before the query, so a failed load is not retried on every getItems call; the
        // failure leaves an empty list instead.
        modelsLoaded = true;
        try {
            Dao<CarModel, String> itemsDao = SharedDatabase.getDefault().getDao(CarModel.class);
            this.items = new ArrayList<>(itemsDao.queryForEq(CarModel.COLUMN_CAR_BRAND_ID, id));

            for (CarModel item : items) {
                // Stored rows carry only the brand id, so the in-memory back reference is restored
                // here.
                item.setBrand(this);
            }
        } catch (Exception e) {
            Log.e("Cannot load items for " + getClass().getSimpleName() + " " + name, e);
            items = new ArrayList<>();
        }
    }

    @Override
    public List<CarModel> getItems() {
        // A brand built by ORMLite gets its id only after construction, so its stored models are
        // first read here.
        if (!modelsLoaded && id != null) {
            loadModels();
        }
        return super.getItems();
    }

    void setListId(int listId) {
        this.listId = listId;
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
            Request request  = new Request(RequestMethod.GET, Method.MODELS, true);
            request.addUrlParam("BrandId", id);
            // Only a true flag is sent; false leaves the parameter out entirely.
            if (nonHardwareSupports) {
                request.addUrlParam("WithNonHardwareSupports", String.valueOf(nonHardwareSupports));
            }
            Response response = Server.sendRequest(request);

            if (response.isSuccessful()) {
                List<CarModel> newItems = new ArrayList<>();

                JSONObject responseObj = response.getResponseObject();
                JSONObject modelObj = responseObj.getJSONObject("Models");
                // Models maps model id to name, so {"7": "A"} becomes one CarModel with id 7 and
                // name A, which loads its stored modifications. An empty id or name throws, which
                // keeps the old items and leaves the result at ERROR_UNKNOWN.
                Iterator<?> keys = modelObj.keys();
                while (keys.hasNext()) {
                    // This id and name shadow the brand's fields only inside the loop.
                    String id = ParseUtils.objToStr(keys.next());
                    String name = ParseUtils.objToStr(modelObj.get(id));
                    CarModel item = new CarModel(id, name);
                    item.setBrand(this);
                    newItems.add(item);
                }
                // The server list replaces the models outright, so a model missing from the
                // response is also deleted from storage at the next save.
                items = newItems;
                modelsLoaded = true;

                Log.d("Car MODELS response: " + response.getResponseString());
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
            getItems(); // loads the stored models first, so the rewrite below keeps them
            final Dao<CarBrand, Integer> listDao = SharedDatabase.getDefault().getDao(CarBrand.class);
            final Dao<CarModel, String> itemsDao = SharedDatabase.getDefault().getDao(CarModel.class);
            listDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    // Writes the brand row, deletes every stored model of this brand, then inserts
                    // the current ones, so storage mirrors items. Only model rows are written
                    // here; their modifications are written by CarModel.save.
                    listDao.createOrUpdate(CarBrand.this);

                    DeleteBuilder<CarModel, String> deleteBuilder = itemsDao.deleteBuilder();
                    deleteBuilder.where().eq(CarModel.COLUMN_CAR_BRAND_ID, id);
                    deleteBuilder.delete();

                    for (CarModel item : items) {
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
     * Hash and equality use only the id. With id "5", the hash is 31 + "5".hashCode(), and two
     * separately loaded instances compare equal.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((id == null) ? 0 : id.hashCode());
        return result;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        CarBrand other = (CarBrand) obj;
        if (id == null) {
            if (other.id != null) {
                return false;
            }
        } else if (!id.equals(other.id)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        return name;
    }

    public void setNonHardwareSupports(boolean nonHardwareSupports) {
        this.nonHardwareSupports = nonHardwareSupports;
        // The new flag takes effect only through a new request, so the list is marked for update
        // and update is called to fetch the models again.
        setNeedsUpdate();
        update();
    }
    
    /**
     * Names come from CarModel.toString in list order, so an index here matches the one
     * getPosition returns.
     */
    public String[] getModels() {
        List<CarModel> list = getItems() != null ? getItems() : Collections.<CarModel>emptyList();
        String[] models = new String[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            models[i] = list.get(i).toString();
        }
        return models;
    }
    
    /**
     * Compares model ids, not names. It returns 0 both for a match in the first slot and for no
     * match, so an unknown code selects the first model.
     */
    public int getPosition(String curModelCode) {
        List<CarModel> list = getItems();
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).getId().equals(curModelCode)) {
                return i;
            }
        }
        return 0;
    }
}
