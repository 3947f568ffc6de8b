/*
 * Stand-in for the Azure Mobile Apps Android client's ColumnDataType, written for this project:
 * the column types its callers define. String columns are TEXT, Integer columns INTEGER.
 */
package com.microsoft.windowsazure.mobileservices.table.sync.localstore;

public enum ColumnDataType {
    String, Integer
}
