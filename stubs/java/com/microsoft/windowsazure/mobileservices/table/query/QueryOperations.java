/*
 * Stand-in for the Azure Mobile Apps Android client's QueryOperations, written for this project:
 * the start of a query, QueryOperations.field(name).
 */
package com.microsoft.windowsazure.mobileservices.table.query;

public class QueryOperations {

    public static Query field(String name) {
        return new Query().field(name);
    }
}
