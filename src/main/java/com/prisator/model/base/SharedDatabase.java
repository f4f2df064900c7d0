/*
 * Supplies one shared ORMLite helper over a catalog SQLite database that is seeded by copying a
 * prebuilt catalog.db from the app assets. getDefault runs initDatabase before building the
 * helper, because initDatabase sets the static databasePath that the constructor reads.
 * initDatabase also copies the asset when checkDatabase finds no file. After that the helper acts
 * as a normal SQLiteOpenHelper: onCreate builds the nine catalog tables, and onUpgrade drops and
 * rebuilds them when DATABASE_VERSION rises.
 */
package com.prisator.model.base;

import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.prisator.RemotoApplication;
import com.prisator.model.CarBrand;
import com.prisator.model.CarBrandsList;
import com.prisator.model.CarModel;
import com.prisator.model.CarModification;
import com.prisator.model.City;
import com.prisator.model.CountriesList;
import com.prisator.model.Country;
import com.prisator.model.TransmissionType;
import com.prisator.model.TransmissionTypesList;
import com.prisator.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.sql.SQLException;

/**
 * Database for storing catalogs.
 */
public class SharedDatabase extends OrmLiteSqliteOpenHelper {

    private static SharedDatabase instance = null;
    private static String databasePath;

    private static final String DATABASE_NAME = "catalog.db";
    /**
     * The open helper compares this value with the version stored in the database file. A higher
     * value here makes it call onUpgrade, which discards all catalog rows.
     */
    private static int DATABASE_VERSION = 3;

    private static final String DATABASE_PATH = "com.prisator.toyotame/databases/";

    /**
     * Synchronized so that two threads calling it first at the same time cannot both copy the
     * asset and build separate helpers.
     */
    public static synchronized SharedDatabase getDefault() {
        if (instance == null) {
            initDatabase();
            instance = new SharedDatabase();
        }
        return instance;
    }

    /**
     * Reads databasePath, so it must run after initDatabase. The cursor factory is null, so the
     * default one is used.
     */
    private SharedDatabase() {
        super(
            RemotoApplication.getContext(),
            databasePath + DATABASE_NAME,
            null,
            DATABASE_VERSION
        );
    }

    private static void initDatabase() {

        // getDatabasePath only builds a path and does not create the file. The dummy name is
        // dropped, and only its parent, the app's database directory, is kept.
        databasePath =  RemotoApplication.getContext().getDatabasePath("a").getParentFile().toString();

        // When checkDatabase reports a file, nothing is copied and the existing contents are kept
        // as they are.
        boolean dbexist = checkDatabase();
        if(!dbexist) {

            try {
                InputStream myinput = RemotoApplication.getContext().getAssets().open(DATABASE_NAME);
                String outfilename = databasePath + "/" + DATABASE_NAME;

                Log.i(SharedDatabase.class.getName(), "DB Path : " + outfilename);

                OutputStream myoutput = new FileOutputStream(outfilename);

                byte[] buffer = new byte[1024];
                int length;
                // read returns -1 at the end of the stream, which ends the loop. Each pass writes
                // only the bytes actually read, so the last partial chunk is not padded.
                while ((length = myinput.read(buffer)) > 0) {
                    myoutput.write(buffer, 0, length);
                }
                myoutput.flush();
                myoutput.close();
                myinput.close();
            } catch (IOException e) {
                // A failed copy is only printed and the helper is still built. If no file was
                // written, opening it makes SQLiteOpenHelper create an empty database and call
                // onCreate.
                e.printStackTrace();
            }
        }
    }

    private static boolean checkDatabase(){
        String myPath = RemotoApplication.getContext().getFilesDir().getPath() + DATABASE_PATH + DATABASE_NAME;

        File dbfile = new File(myPath);
        boolean checkdb = dbfile.exists();
        Log.i(SharedDatabase.class.getName(), "DB Exist : " + checkdb);
        return checkdb;
    }
    @Override
    public <D extends Dao<T, ?>, T> D getDao(Class<T> clazz) throws SQLException {
        return super.getDao(clazz);
    }

    /**
     * Runs when the opened database has no stored version. The first table that fails aborts the
     * rest, and the error is only logged.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            TableUtils.createTable(connectionSource, CarBrandsList.class);
            TableUtils.createTable(connectionSource, CarBrand.class);
            TableUtils.createTable(connectionSource, CarModel.class);
            TableUtils.createTable(connectionSource, CarModification.class);
            TableUtils.createTable(connectionSource, CountriesList.class);
            TableUtils.createTable(connectionSource, Country.class);
            TableUtils.createTable(connectionSource, City.class);
            TableUtils.createTable(connectionSource, TransmissionTypesList.class);
            TableUtils.createTable(connectionSource, TransmissionType.class);
        } catch (Exception e) {
            Log.e("Failed to create database", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource,
                          int oldVersion, int newVersion) {
        try {
            // The true flag makes dropTable ignore errors such as a missing table, so a partly
            // created schema can still be dropped.
            TableUtils.dropTable(connectionSource, CarBrandsList.class, true);
            TableUtils.dropTable(connectionSource, CarBrand.class, true);
            TableUtils.dropTable(connectionSource, CarModel.class, true);
            TableUtils.dropTable(connectionSource, CarModification.class, true);
            TableUtils.dropTable(connectionSource, CountriesList.class, true);
            TableUtils.dropTable(connectionSource, Country.class, true);
            TableUtils.dropTable(connectionSource, City.class, true);
            TableUtils.dropTable(connectionSource, TransmissionTypesList.class, true);
            TableUtils.dropTable(connectionSource, TransmissionType.class, true);
            // The one-argument onCreate inherited from OrmLiteSqliteOpenHelper forwards to the
            // two-argument onCreate above with the helper's own connection source, which rebuilds
            // the tables empty.
            onCreate(database);
        } catch (Exception e) {
           Log.e("Failed to update database", e);
        }
    }
}
