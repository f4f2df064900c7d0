/*
 * Keeps one shared list of countries, stored as a single row with id 1 and filled from the
 * server's Countries array. getDefault builds that instance once. It inserts the row when absent,
 * or otherwise reads every country whose listId column is 1. performUpdate parses each array entry
 * into a Country and merges the result with the current items. save rewrites all of the list's
 * country rows in one batch. getNames and getPosition give display names and an index over the
 * shared instance.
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
import com.prisator.util.TimeInterval;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable
public class CountriesList extends UpdatableList<Country> {
    /**
     * Assigned once by getDefault under the class lock and returned on every later call.
     */
    private static CountriesList instance;
    private static final int DEFAULT_LIST_ID = 1;

    public static synchronized CountriesList getDefault() {
        if (instance == null) {
            try {
                final Dao<CountriesList, Integer> listDao = SharedDatabase.getDefault()
                        .getDao(CountriesList.class);
                instance = listDao.queryForId(DEFAULT_LIST_ID);
                if (instance == null) {
                    instance = new CountriesList();
                    instance.id = DEFAULT_LIST_ID;
                    listDao.create(instance);
                } else {
                    final Dao<Country, String> itemsDao = SharedDatabase.getDefault()
                            .getDao(Country.class);
                    // Filters on the literal column name listId, the same string that save deletes
                    // by.
                    instance.items = new ArrayList<>(
                            itemsDao.queryForEq("listId", DEFAULT_LIST_ID));
                }
            } catch (Exception e) {
                // On any storage error, an in-memory list with the default id is used; it has no
                // items until an update succeeds.
                instance = new CountriesList();
                instance.id = DEFAULT_LIST_ID;
            }
        }
        return instance;
    }

    @DatabaseField(id = true)
    private int id;

    CountriesList() {
    }

    @Override
    protected long getTimeBetweenUpdates() {
        return TimeInterval.HOUR.duration;
    }

    @Override
    protected int performUpdate() {
        // stays at the failure code unless the request succeeds or reports no connection
        int result = ERROR_UNKNOWN;

        Request request = new Request(RequestMethod.GET, Method.COUNTRIES, true);
        Response response = Server.sendRequest(request);

        if (response.isSuccessful()) {
            try {
                List<Country> newItems = new ArrayList<>();

                JSONObject responseObj = response.getResponseObject();
                // Countries is an array of objects, each parsed by the Country constructor. Any
                // failing entry discards the whole response and keeps the old items.
                JSONArray countriesArray = responseObj.getJSONArray("Countries");
                for (int i = 0; i < countriesArray.length(); ++i) {
                    Country country = new Country(countriesArray.getJSONObject(i));
                    // Each country is tagged with the list id here, and tagged again in save.
                    country.setListId(id);
                    newItems.add(country);
                }
                // The current and parsed countries are combined by ListUtils.mergeLists.
                items = ListUtils.mergeLists(items, newItems);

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
            final Dao<CountriesList, Integer> listDao = SharedDatabase.getDefault()
                    .getDao(CountriesList.class);
            final Dao<Country, String> itemsDao = SharedDatabase.getDefault().getDao(Country.class);
            listDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    // Uses update rather than createOrUpdate, relying on the row that getDefault
                    // inserted.
                    listDao.update(CountriesList.this);

                    DeleteBuilder<Country, String> deleteBuilder = itemsDao.deleteBuilder();
                    // Deletes every country row of this list, then inserts the current items, so
                    // storage mirrors the merged list.
                    deleteBuilder.where().eq("listId", id);
                    deleteBuilder.delete();

                    for (Country item : items) {
                        item.setListId(id);
                        itemsDao.create(item);
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            Log.e("Cannot save countries list", e);
        }
    }
    
    /**
     * Reads the shared instance rather than this object, and returns an empty array when no
     * instance exists. Names come from Country.toString in list order, so the indexes match
     * getPosition.
     */
    public String[] getNames() {
        List<Country> list = instance == null ? Collections
                .<Country>emptyList() : instance.getItems();
        String[] countries = new String[list.size()];
        for (int i = 0; i < list.size(); ++i) {
            countries[i] = list.get(i).toString();
        }
        return countries;
    }
    
    /**
     * Compares country ids. It returns 0 when the code is absent, which is also the index of the
     * first country.
     */
    public int getPosition(String curModelCode) {
        List<Country> list = instance.getItems();
        for (int i = 0; i < list.size(); ++i) {
            if (list.get(i).getId().equals(curModelCode)) {
                return i;
            }
        }
        return 0;
    }
}
