/*
 * Stand-in for the Azure Mobile Apps Android client's ExecutableQuery, written for this project:
 * a Query typed by its table's item class, started from MobileServiceTable.where().
 */
package com.microsoft.windowsazure.mobileservices.table.query;

public class ExecutableQuery<E> extends Query {

    @Override
    public ExecutableQuery<E> field(String name) {
        super.field(name);
        return this;
    }

    @Override
    public ExecutableQuery<E> eq(String value) {
        super.eq(value);
        return this;
    }

    @Override
    public ExecutableQuery<E> ne(String value) {
        super.ne(value);
        return this;
    }

    @Override
    public ExecutableQuery<E> and() {
        super.and();
        return this;
    }

    @Override
    public ExecutableQuery<E> or() {
        super.or();
        return this;
    }

    @Override
    public ExecutableQuery<E> top(int top) {
        super.top(top);
        return this;
    }

    @Override
    public ExecutableQuery<E> orderBy(String field, QueryOrder order) {
        super.orderBy(field, order);
        return this;
    }
}
