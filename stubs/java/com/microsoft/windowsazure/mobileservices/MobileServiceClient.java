/*
 * Stand-in for the Azure Mobile Apps Android client's MobileServiceClient, written for this
 * project from its callers (the DB classes): it holds the backend URL, the Context and one sync
 * context, and hands out offline sync tables and online tables.
 */
package com.microsoft.windowsazure.mobileservices;

import android.content.Context;

import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceJsonTable;
import com.microsoft.windowsazure.mobileservices.table.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncContext;
import com.microsoft.windowsazure.mobileservices.table.sync.MobileServiceSyncTable;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Executors;

import okhttp3.OkHttpClient;

public class MobileServiceClient {

    // Network work (push, pull, lookUp) runs on these daemon threads. The pool grows as needed, so
    // a push waiting on a lookUp never waits for its own thread.
    private static final ListeningExecutorService EXECUTOR = MoreExecutors.listeningDecorator(
            Executors.newCachedThreadPool(new ThreadFactoryBuilder().setDaemon(true).build()));

    // The JDK's HttpURLConnection refuses PATCH, which the table protocol needs, so OkHttp sends
    // the requests.
    private static final OkHttpClient HTTP_CLIENT = new OkHttpClient();

    private final URL mAppUrl;
    private final Context mContext;
    private final MobileServiceSyncContext mSyncContext;

    public MobileServiceClient(String appUrl, Context context) throws MalformedURLException {
        mAppUrl = new URL(appUrl.endsWith("/") ? appUrl : appUrl + "/");
        mContext = context;
        mSyncContext = new MobileServiceSyncContext(this);
    }

    public URL getAppUrl() {
        return mAppUrl;
    }

    public Context getContext() {
        return mContext;
    }

    public MobileServiceSyncContext getSyncContext() {
        return mSyncContext;
    }

    public ListeningExecutorService getExecutor() {
        return EXECUTOR;
    }

    public OkHttpClient getHttpClient() {
        return HTTP_CLIENT;
    }

    public <E> MobileServiceSyncTable<E> getSyncTable(Class<E> clazz) {
        return getSyncTable(clazz.getSimpleName(), clazz);
    }

    public <E> MobileServiceSyncTable<E> getSyncTable(String name, Class<E> clazz) {
        return new MobileServiceSyncTable<>(name, clazz, this);
    }

    public MobileServiceJsonTable getTable(String name) {
        return new MobileServiceJsonTable(name, this);
    }

    public <E> MobileServiceTable<E> getTable(Class<E> clazz) {
        return new MobileServiceTable<>();
    }
}
