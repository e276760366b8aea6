package com.selbero.azimov.model.userdata;

import java.util.List;

/**
 * A table of the user-data database that a feature brings (DatabaseHolder.registerTable creates it
 * once and upgrades it when its version grows).
 */
public interface TableSchema {
    int version();

    String createSql();

    /** Statements that bring the table from fromVersion to version(); null when none. */
    List<String> upgradeSql(int fromVersion);

    String tableName();
}
