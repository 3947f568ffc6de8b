/*
 * Stand-in for the Azure Mobile Apps Android client's Query, written for this project: a filter
 * of eq/ne predicates joined by and/or, plus top and orderBy. Predicates combine left to right,
 * so "a or b and c" means "(a or b) and c". The filter is kept twice, as SQL with '?' parameters
 * for the local store and as an OData $filter for the server.
 */
package com.microsoft.windowsazure.mobileservices.table.query;

import java.util.ArrayList;
import java.util.List;

public class Query {

    private String mField;
    private String mJoin;
    private int mPredicateCount;
    private String mSqlFilter;
    private final List<String> mSqlArgs = new ArrayList<>();
    private String mODataFilter;
    private Integer mTop;
    private final List<String> mSqlOrderBy = new ArrayList<>();
    private final List<String> mODataOrderBy = new ArrayList<>();

    public Query field(String name) {
        mField = name;
        return this;
    }

    public Query eq(String value) {
        return addPredicate(true, value);
    }

    public Query ne(String value) {
        return addPredicate(false, value);
    }

    public Query and() {
        mJoin = "and";
        return this;
    }

    public Query or() {
        mJoin = "or";
        return this;
    }

    public Query top(int top) {
        mTop = top;
        return this;
    }

    public Query orderBy(String field, QueryOrder order) {
        boolean ascending = order == QueryOrder.Ascending;
        mSqlOrderBy.add(quoteName(field) + (ascending ? " ASC" : " DESC"));
        mODataOrderBy.add(field + (ascending ? " asc" : " desc"));
        return this;
    }

    private Query addPredicate(boolean equal, String value) {
        String sql;
        String oData;
        if (value == null) {
            sql = quoteName(mField) + (equal ? " IS NULL" : " IS NOT NULL");
            oData = mField + (equal ? " eq " : " ne ") + "null";
        } else {
            sql = quoteName(mField) + (equal ? " = ?" : " <> ?");
            mSqlArgs.add(value);
            oData = mField + (equal ? " eq " : " ne ") + "'" + value.replace("'", "''") + "'";
        }
        if (mPredicateCount == 0) {
            mSqlFilter = "(" + sql + ")";
            mODataFilter = "(" + oData + ")";
        } else {
            // What came before is one operand, so it is wrapped once it holds a join itself.
            String sqlLeft = mPredicateCount == 1 ? mSqlFilter : "(" + mSqlFilter + ")";
            String oDataLeft = mPredicateCount == 1 ? mODataFilter : "(" + mODataFilter + ")";
            mSqlFilter = sqlLeft + " " + mJoin.toUpperCase() + " (" + sql + ")";
            mODataFilter = oDataLeft + " " + mJoin + " (" + oData + ")";
        }
        mPredicateCount++;
        return this;
    }

    // Backticks, not double quotes: SQLite takes an unknown double-quoted name for a string, so a
    // query on a column the table lacks would quietly match nothing instead of failing.
    private static String quoteName(String name) {
        return "`" + name.replace("`", "``") + "`";
    }

    /** The SQL condition with '?' placeholders, or null when the query has no predicate. */
    public String getSqlFilter() {
        return mSqlFilter;
    }

    public String[] getSqlArgs() {
        return mSqlArgs.toArray(new String[0]);
    }

    /** The SQL ORDER BY list, or null when the query has no order. */
    public String getSqlOrderBy() {
        return mSqlOrderBy.isEmpty() ? null : String.join(", ", mSqlOrderBy);
    }

    /** The OData $filter, or null when the query has no predicate. */
    public String getODataFilter() {
        return mODataFilter;
    }

    /** The OData $orderby, or null when the query has no order. */
    public String getODataOrderBy() {
        return mODataOrderBy.isEmpty() ? null : String.join(",", mODataOrderBy);
    }

    /** The row limit, or null when there is none. */
    public Integer getTop() {
        return mTop;
    }
}
