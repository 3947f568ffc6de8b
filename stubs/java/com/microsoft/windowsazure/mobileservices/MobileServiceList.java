/*
 * Stand-in for the Azure Mobile Apps Android client's MobileServiceList, written for this
 * project: the rows a read returned, plus how many rows matched the filter before top applied.
 */
package com.microsoft.windowsazure.mobileservices;

import java.util.ArrayList;
import java.util.Collection;

public class MobileServiceList<E> extends ArrayList<E> {

    private final int mTotalCount;

    public MobileServiceList(Collection<E> items, int totalCount) {
        super(items);
        mTotalCount = totalCount;
    }

    public int getTotalCount() {
        return mTotalCount;
    }
}
