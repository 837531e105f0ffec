/*
 * Stand-in for LiteOrm (com.litesuits.orm), which no registry here serves: the rows of one class's
 * table that a query reads, and their order.
 */
package com.litesuits.orm.db.assit;

public class QueryBuilder<T> {

    /**
     * Read by LiteOrm.
     */
    public final Class<T> queryClass;
    public String where;
    public Object[] whereArgs;
    public String orderBy;

    public QueryBuilder(Class<T> queryClass) {
        this.queryClass = queryClass;
    }

    /**
     * @param where     an SQL condition on the fields' columns, a ? for each value
     * @param whereArgs the values, bound in order
     */
    public QueryBuilder<T> where(String where, Object[] whereArgs) {
        // Only stored here; LiteOrm's QueryBuilder also builds an SQL statement from these values.
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }

    /**
     * @param orderBy columns to sort by, e.g. "id DESC"; empty for the table's own order
     */
    public QueryBuilder<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }
}
