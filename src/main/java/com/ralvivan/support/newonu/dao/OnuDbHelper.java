/*
 * Opens the ONU database at version 1 and, on first creation, makes one table for each bean class
 * in TABLES through ORMLite. BaseDao then gets its per-table Dao from this helper through getDao.
 */
package com.ralvivan.support.newonu.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.ralvivan.support.openapi.onu.bean.ItmsAuthInfo;
import com.ralvivan.support.openapi.onu.bean.Wan;

import java.sql.SQLException;

/** The SQLite database where the configure admins keep the WAN and ITMS settings they wrote. */
public class OnuDbHelper extends OrmLiteSqliteOpenHelper {
    /**
     * Tables are created in this order, the two nested Wan classes before Wan itself. A bean class
     * left out of this array gets no table.
     */
    private static final Class<?>[] TABLES = {Wan.PPPoE.class, Wan.NetInfo.class, Wan.class, ItmsAuthInfo.class};

    public OnuDbHelper(Context context) {
        // A null cursor factory selects SQLite's default, and 1 is the schema version the platform
        // compares on later opens.
        super(context, "onu.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            for (Class<?> table : TABLES) {
                // createTableIfNotExists skips a table that already exists instead of failing on
                // it.
                TableUtils.createTableIfNotExists(connectionSource, table);
            }
        } catch (SQLException e) {
            // The exception is rethrown unchecked because this override cannot declare
            // SQLException.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Does nothing, so tables are only ever made in onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
    }
}
