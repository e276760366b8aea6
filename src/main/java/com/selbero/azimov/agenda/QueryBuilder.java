/*
 * Accumulates SQL text together with its string arguments. append adds a space between pieces only
 * when neither side already has whitespace, and arguments are kept in the order they are added.
 * The nested Builder collects a table, columns, DISTINCT, WHERE text with its values, and ORDER
 * BY. Its build() then writes the finished SELECT into a new QueryBuilder and copies the values
 * across. The many getter and setter aliases read or replace the same two buffers.
 */
package com.selbero.azimov.agenda;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * SQL text and its arguments, built piece by piece. Appended pieces are separated by a space when
 * neither side has one. {@link Builder} makes the SELECT ... FROM ... WHERE ... part.
 */
public class QueryBuilder {

    private final StringBuilder sql = new StringBuilder();
    /**
     * Kept in insertion order; getArgs returns a new array on each call.
     */
    private final List<String> args = new ArrayList<>();

    public QueryBuilder() {
    }

    public QueryBuilder(String sql) {
        this.sql.append(sql);
    }

    public QueryBuilder append(String text) {
        int length = sql.length();
        // Example: "SELECT *" followed by append("FROM t") gives "SELECT * FROM t", but with
        // "SELECT * " or " FROM t" no extra space is added; empty text adds nothing.
        if (length > 0 && !text.isEmpty() && !Character.isWhitespace(sql.charAt(length - 1))
                && !Character.isWhitespace(text.charAt(0))) {
            sql.append(' ');
        }
        sql.append(text);
        return this;
    }

    public QueryBuilder appendFormat(String format, Object... values) {
        // The values are formatted straight into the SQL text, not added as arguments.
        return append(String.format(format, values));
    }

    public QueryBuilder addArg(String arg) {
        args.add(arg);
        return this;
    }

    public QueryBuilder addArgument(String arg) {
        return addArg(arg);
    }

    public QueryBuilder bind(String arg) {
        return addArg(arg);
    }

    public QueryBuilder setArg(String arg) {
        return addArg(arg);
    }

    public String getSql() {
        return sql.toString();
    }

    public String getQuery() {
        return getSql();
    }

    public String getRawSql() {
        return getSql();
    }

    public String build() {
        return getSql();
    }

    public void setSql(String text) {
        // Replaces only the text; arguments added earlier stay.
        sql.setLength(0);
        sql.append(text);
    }

    public void setQuery(String text) {
        setSql(text);
    }

    public void setRawSql(String text) {
        setSql(text);
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    public String[] getSqlArgs() {
        return getArgs();
    }

    @Override
    public String toString() {
        return getSql();
    }

    /**
     * SELECT [DISTINCT] columns FROM table [WHERE ...] [ORDER BY ...]. The where text is taken as
     * written: the first piece is the condition, later ones carry their own AND / OR.
     */
    public static class Builder {
        private String table;
        private boolean distinct;
        /**
         * Selects all columns until columns() is called.
         */
        private String[] columns = {"*"};
        private final StringBuilder where = new StringBuilder();
        private final List<String> args = new ArrayList<>();
        private String orderBy;

        public Builder table(String table) {
            this.table = table;
            return this;
        }

        public Builder from(String table) {
            return table(table);
        }

        public Builder distinct(boolean distinct) {
            this.distinct = distinct;
            return this;
        }

        public Builder columns(String[] columns) {
            this.columns = columns;
            return this;
        }

        public Builder columns(String column, String... more) {
            List<String> all = new ArrayList<>();
            all.add(column);
            all.addAll(Arrays.asList(more));
            return columns(all.toArray(new String[0]));
        }

        public Builder where(String condition, Object... values) {
            int length = where.length();
            // Uses the same spacing rule as QueryBuilder.append.
            if (length > 0 && !condition.isEmpty() && !Character.isWhitespace(where.charAt(length - 1))
                    && !Character.isWhitespace(condition.charAt(0))) {
                where.append(' ');
            }
            where.append(condition);
            // Each value is stored via String.valueOf, so numbers take their decimal form and null
            // becomes the text "null"; values follow those of earlier where calls.
            for (Object value : values) args.add(String.valueOf(value));
            return this;
        }

        public Builder append(String condition) {
            // Adds condition text with no values, for example "AND deleted = 0".
            return where(condition);
        }

        public Builder orderBy(String orderBy) {
            this.orderBy = orderBy;
            return this;
        }

        public QueryBuilder build() {
            // Example: table "t", columns ("a", "b"), where("x = ?", 5) and orderBy("a") give
            // "SELECT a, b FROM t WHERE x = ? ORDER BY a" with the arguments ["5"].
            QueryBuilder query = new QueryBuilder(distinct ? "SELECT DISTINCT " : "SELECT ");
            // Writes to the buffer directly, bypassing append's spacing rule; the fixed " FROM "
            // and " WHERE " pieces supply the spaces.
            query.sql.append(String.join(", ", columns)).append(" FROM ").append(table);
            if (where.length() > 0) {
                query.sql.append(" WHERE ").append(where);
            }
            if (orderBy != null) {
                query.sql.append(" ORDER BY ").append(orderBy);
            }
            // The arguments are copied, so later where calls on this Builder do not change a query
            // that was already built.
            query.args.addAll(args);
            return query;
        }
    }
}
