/*
 * Stand-in for LiteOrm (com.litesuits.orm), which no registry here serves: the rows of one class's
 * table that a delete touches.
 */
package com.litesuits.orm.db.assit;

public class WhereBuilder {

    /**
     * Read by LiteOrm.
     */
    public final Class<?> tableClass;
    public String where;
    public Object[] whereArgs;

    private WhereBuilder(Class<?> tableClass) {
        this.tableClass = tableClass;
    }

    public static WhereBuilder create(Class<?> tableClass) {
        return new WhereBuilder(tableClass);
    }

    /**
     * @param where     an SQL condition on the fields' columns, a ? for each value
     * @param whereArgs the values, bound in order
     */
    public WhereBuilder where(String where, Object[] whereArgs) {
        // Only stored here; LiteOrm's WhereBuilder also builds the delete statement from these
        // values.
        this.where = where;
        this.whereArgs = whereArgs;
        return this;
    }
}
