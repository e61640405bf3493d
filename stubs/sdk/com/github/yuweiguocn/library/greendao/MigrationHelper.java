// Stand-in for GreenDaoUpgradeHelper's greenDAO-2 MigrationHelper: recreates each table and keeps the columns it shares with the old one.
package com.github.yuweiguocn.library.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.internal.DaoConfig;

public class MigrationHelper {

    private static MigrationHelper instance;

    public static MigrationHelper getInstance() {
        if (instance == null) {
            instance = new MigrationHelper();
        }
        return instance;
    }

    public void migrate(SQLiteDatabase db, Class<? extends AbstractDao<?, ?>>... daoClasses) {
        for (Class<? extends AbstractDao<?, ?>> daoClass : daoClasses) {
            DaoConfig config = new DaoConfig(db, daoClass);
            String table = config.tablename;
            String temp = table + "_TEMP";
            Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name=?", new String[]{table});
            boolean exists = cursor.moveToFirst();
            cursor.close();
            if (exists) {
                db.execSQL("CREATE TEMPORARY TABLE \"" + temp + "\" AS SELECT * FROM \"" + table + "\"");
            }
            try {
                daoClass.getMethod("dropTable", SQLiteDatabase.class, boolean.class).invoke(null, db, true);
                daoClass.getMethod("createTable", SQLiteDatabase.class, boolean.class).invoke(null, db, false);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            if (exists) {
                cursor = db.rawQuery("SELECT * FROM \"" + temp + "\" LIMIT 0", null);
                List<String> oldColumns = Arrays.asList(cursor.getColumnNames());
                cursor.close();
                List<String> shared = new ArrayList<>();
                for (String column : config.allColumns) {
                    if (oldColumns.contains(column)) {
                        shared.add("\"" + column + "\"");
                    }
                }
                String columns = TextUtils.join(",", shared);
                db.execSQL("INSERT INTO \"" + table + "\" (" + columns + ") SELECT " + columns + " FROM \"" + temp + "\"");
                db.execSQL("DROP TABLE \"" + temp + "\"");
            }
        }
    }
}
