/*
 * Stand-in for LiteOrm (com.litesuits.orm), which no registry here serves: what to do when a write
 * breaks a constraint, as Android's SQLiteDatabase names it.
 */
package com.litesuits.orm.db.model;

import android.database.sqlite.SQLiteDatabase;

/**
 * Only Fail exists in this stub; LiteOrm's enum also has None, Rollback, Abort, Ignore and
 * Replace.
 */
public enum ConflictAlgorithm {
    /**
     * The write stops with an error; rows written before it stay.
     */
    Fail(SQLiteDatabase.CONFLICT_FAIL);

    /**
     * The SQLiteDatabase.CONFLICT_ value.
     */
    public final int sqliteValue;

    ConflictAlgorithm(int sqliteValue) {
        this.sqliteValue = sqliteValue;
    }
}
