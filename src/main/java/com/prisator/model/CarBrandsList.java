/*
 * Keeps one shared list of car brands, stored as a single row with id 1 and filled from the
 * server's brand list. getDefault builds that instance once. It inserts the row when absent, or
 * otherwise reads every brand whose listId column is 1. performUpdate parses the Brands object
 * into new CarBrand objects and merges them with the current ones. save rewrites all of the list's
 * brand rows in one batch.
 */
package com.prisator.model;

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
import com.prisator.util.ListUtils;
import com.prisator.util.Log;
import com.prisator.util.ParseUtils;
import com.prisator.util.TimeInterval;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONObject;

@DatabaseTable
public class CarBrandsList extends UpdatableList<CarBrand> {
    /**
     * Assigned once by getDefault under the class lock and returned on every later call.
     */
    private static CarBrandsList instance;
    private static final int DEFAULT_LIST_ID = 1;

    public static synchronized CarBrandsList getDefault() {
        if (instance == null) {
            try {
                final Dao<CarBrandsList, Integer> listDao = SharedDatabase.getDefault()
                        .getDao(CarBrandsList.class);
                instance = listDao.queryForId(DEFAULT_LIST_ID);
                if (instance == null) {
                    instance = new CarBrandsList();
                    instance.id = DEFAULT_LIST_ID;
                    // The row is inserted here so that save, which only updates, has a row to
                    // change.
                    listDao.create(instance);
                } else {
                    final Dao<CarBrand, String> itemsDao = SharedDatabase.getDefault()
                            .getDao(CarBrand.class);
                    // These brands come from ORMLite's no-arg constructor, so each one reads its
                    // models on its first getItems call.
                    instance.items = new ArrayList<>(
                            itemsDao.queryForEq(CarBrand.COLUMN_LIST_ID, DEFAULT_LIST_ID));
                }
            } catch (Exception e) {
                // On any storage error, an in-memory list with the default id is used; it has no
                // items until an update succeeds.
                instance = new CarBrandsList();
                instance.id = DEFAULT_LIST_ID;
            }
        }
        return instance;
    }

    @DatabaseField(id = true)
    private int id;

    CarBrandsList() {
    }

    @Override
    protected long getTimeBetweenUpdates() {
        return TimeInterval.HALF_MINUTE.duration;
    }

    @Override
    protected int performUpdate() {
        // stays at the failure code unless the request succeeds or reports no connection
        int result = ERROR_UNKNOWN;
        Request request = new Request(RequestMethod.GET, Method.BRANDS, true);
        // The request is sent outside the try below, so only parsing failures are caught and
        // logged in this method.
        Response response = Server.sendRequest(request);

        if (response.isSuccessful()) {
            try {
                List<CarBrand> newItems = new ArrayList<>();

                JSONObject responseObj = response.getResponseObject();
                JSONObject brandsObj = responseObj.getJSONObject("Brands");
                Iterator<?> keys = brandsObj.keys();
                while (keys.hasNext()) {
                    String id = ParseUtils.objToStr(keys.next());
                    String name = ParseUtils.objToStr(brandsObj.get(id));
                    // Each new CarBrand loads its stored models in its constructor. An empty id or
                    // name throws, which abandons the whole response and keeps the old items.
                    CarBrand item = new CarBrand(id, name);
                    newItems.add(item);
                }
                // The current and parsed brands are combined by ListUtils.mergeLists; CarBrand
                // equality compares ids only.
                items = ListUtils.mergeLists(items, newItems);

                Log.d("Car BRANDS response: " + response.getResponseString());
                result = ERROR_NOT_SET;
            } catch (Exception e) {
                Log.e("Failed to parse response", e);
            }
        } else {
            if (response.getErrorType() == Response.ErrorType.NO_CONNECTION) {
                result = ERROR_NO_CONNECTION;
            }
        }
        return result;
    }

    @Override
    protected void save() {
        try {
            final Dao<CarBrandsList, Integer> listDao = SharedDatabase.getDefault()
                    .getDao(CarBrandsList.class);
            final Dao<CarBrand, String> itemsDao = SharedDatabase.getDefault()
                    .getDao(CarBrand.class);
            listDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    // Uses update rather than createOrUpdate, relying on the row that getDefault
                    // inserted.
                    listDao.update(CarBrandsList.this);

                    DeleteBuilder<CarBrand, String> deleteBuilder = itemsDao.deleteBuilder();
                    // Deletes every brand row of this list, then inserts the current items, each
                    // tagged with the list id so getDefault finds it again. The brands' model rows
                    // are left as they are.
                    deleteBuilder.where().eq(CarBrand.COLUMN_LIST_ID, id);
                    deleteBuilder.delete();

                    for (int i = 0; i < items.size(); i++) {
                        CarBrand item = items.get(i);
                        item.setListId(id);
                        itemsDao.create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e("Cannot save brands list", e);
        }
    }
}
