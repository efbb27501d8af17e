package com.litesuits.orm.db.assit;

/**
 * Stand-in for LiteOrm's query builder: a class and a where clause with its bound values.
 */
public class QueryBuilder<T> {
    final Class<T> type;
    String where;
    Object[] whereArgs = new Object[0];

    public QueryBuilder(Class<T> type) {
        this.type = type;
    }

    public QueryBuilder<T> where(String where, Object... whereArgs) {
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    public Class<T> getQueryClass() {
        return type;
    }

    public String getWhere() {
        return where;
    }

    public String[] getWhereArgs() {
        String[] args = new String[whereArgs.length];
        for (int i = 0; i < args.length; i++) {
            args[i] = String.valueOf(whereArgs[i]);
        }
        return args;
    }
}
