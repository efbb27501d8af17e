/*
 * Wraps one LiteOrm database so callers can save, update, query, count and delete mapped objects
 * without handling the ORM directly. The single instance is built when the class loads, and its
 * constructor opens the database. Every method then forwards to that shared LiteOrm object.
 */
package com.landera.smartlife.database;

import com.litesuits.orm.LiteOrm;
import com.litesuits.orm.db.DataBaseConfig;
import com.litesuits.orm.db.assit.QueryBuilder;
import com.landera.smartlife.app.MyApplication;

import java.util.List;

class DatabaseManager {
    private static LiteOrm liteOrm;

    /**
     * Built eagerly when the class loads. The constructor sets the static liteOrm, so every method
     * works as soon as getInstance returns.
     */
    private static DatabaseManager databaseManager = new DatabaseManager();

    private DatabaseManager(){

        DataBaseConfig config = new DataBaseConfig(MyApplication.getmInstance(), "devicesInfo.db");
        config.dbVersion = 2;
        config.onUpdateListener = null;
        liteOrm = LiteOrm.newSingleInstance(config);
    }

    public static DatabaseManager getInstance(){
      return databaseManager;
    }

    public <T> long insert(T t) {
        return liteOrm.save(t);
    }

    public <T> void insertAll(List<T> list) {
        liteOrm.save(list);
    }

    public <T> int update(T t) {
        return liteOrm.update(t);
    }

    public <T> List<T> getQueryAll(Class<T> cla) {
        return liteOrm.query(cla);
    }
    public <T> long getCount(Class<T> cla) {
        return liteOrm.queryCount(cla);
    }

    public <T> List<T> getQueryByWhere(Class<T> cla, String field, String[] value) {
        // The field name is joined into the SQL text, so it must be a column name. The value is
        // passed separately as the bound argument for the single ?.
        return liteOrm.query(new QueryBuilder<T>(cla)
                .where(field + "=?", value));
    }

    public <T> void delete(T t) {
        liteOrm.delete(t);
    }

    public <T> void delete(Class<T> cla) {
        liteOrm.delete(cla);
    }

    public <T> void deleteList(List<T> list){
        liteOrm.delete(list);
    }

    public void deleteDatabase(){
        liteOrm.deleteDatabase();
    }
}
