/*
 * Stand-in for the Azure Mobile Apps Android client's MobileServiceTable, written for this
 * project: its callers only use it to start a typed query for a pull.
 */
package com.microsoft.windowsazure.mobileservices.table;

import com.microsoft.windowsazure.mobileservices.table.query.ExecutableQuery;

public class MobileServiceTable<E> {

    public ExecutableQuery<E> where() {
        return new ExecutableQuery<>();
    }
}
