/*
 * Stand-in for the Azure Mobile Apps Android client's MobileServiceJsonTable, written for this
 * project: the HTTP side of one server table, {base}tables/{name}, with JSON items. lookUp runs on
 * the client's background threads; the other calls block and are made from push and pull, which
 * already run there.
 */
package com.microsoft.windowsazure.mobileservices.table;

import com.google.common.util.concurrent.ListenableFuture;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.microsoft.windowsazure.mobileservices.table.query.Query;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MobileServiceJsonTable {

    private static final MediaType JSON = MediaType.get("application/json");

    private final String mName;
    private final MobileServiceClient mClient;

    public MobileServiceJsonTable(String name, MobileServiceClient client) {
        mName = name;
        mClient = client;
    }

    /** GET tables/{name}/{id}; fails when the server has no such item or cannot be reached. */
    public ListenableFuture<JsonObject> lookUp(Object id) {
        return mClient.getExecutor().submit(() -> send("GET", itemUrl(id.toString()), null).getAsJsonObject());
    }

    /** GET tables/{name} with the query's $filter, $orderby and $top. */
    public JsonArray select(Query query) throws IOException, MobileServicePreconditionFailedExceptionJson {
        HttpUrl.Builder url = HttpUrl.get(mClient.getAppUrl()).newBuilder()
                .addPathSegment("tables").addPathSegment(mName);
        addParameter(url, "$filter", query.getODataFilter());
        addParameter(url, "$orderby", query.getODataOrderBy());
        addParameter(url, "$top", query.getTop() == null ? null : query.getTop().toString());
        return send("GET", url.build(), null).getAsJsonArray();
    }

    /** POST tables/{name}; returns the server's item. */
    public JsonObject insert(JsonObject item) throws IOException, MobileServicePreconditionFailedExceptionJson {
        HttpUrl url = HttpUrl.get(mClient.getAppUrl()).newBuilder()
                .addPathSegment("tables").addPathSegment(mName).build();
        return send("POST", url, item).getAsJsonObject();
    }

    /** PATCH tables/{name}/{id}; returns the server's item. */
    public JsonObject update(JsonObject item) throws IOException, MobileServicePreconditionFailedExceptionJson {
        return send("PATCH", itemUrl(item.get("id").getAsString()), item).getAsJsonObject();
    }

    /** DELETE tables/{name}/{id}; an item the server no longer has counts as deleted. */
    public void delete(String id) throws IOException, MobileServicePreconditionFailedExceptionJson {
        send("DELETE", itemUrl(id), null);
    }

    private HttpUrl itemUrl(String id) {
        return HttpUrl.get(mClient.getAppUrl()).newBuilder()
                .addPathSegment("tables").addPathSegment(mName).addPathSegment(id).build();
    }

    private static void addParameter(HttpUrl.Builder url, String name, String value)
            throws UnsupportedEncodingException {
        if (value != null) {
            url.addEncodedQueryParameter(name, URLEncoder.encode(value, "UTF-8").replace("+", "%20"));
        }
    }

    /**
     * Sends one request. A failure to reach the server is an IOException whose cause is the
     * network error; an error status is an IOException without a cause; 409 and 412 are a
     * MobileServicePreconditionFailedExceptionJson carrying the server's item.
     */
    private JsonElement send(String method, HttpUrl url, JsonObject body)
            throws IOException, MobileServicePreconditionFailedExceptionJson {
        Request request = new Request.Builder()
                .url(url)
                .header("ZUMO-API-VERSION", "2.0.0")
                .header("Accept", "application/json")
                .method(method, body == null ? null
                        : RequestBody.create(JSON, body.toString().getBytes(StandardCharsets.UTF_8)))
                .build();
        int code;
        String text;
        try (Response response = mClient.getHttpClient().newCall(request).execute()) {
            code = response.code();
            text = response.body().string();
        } catch (IOException e) {
            throw new IOException("Cannot reach " + url, e);
        }
        JsonElement json = text.isEmpty() ? null : JsonParser.parseString(text);
        if (code == 409 || code == 412) {
            throw new MobileServicePreconditionFailedExceptionJson("HTTP " + code + " for " + method + " " + url,
                    json == null ? null : json.getAsJsonObject());
        }
        if (code == 404 && method.equals("DELETE")) {
            return null;
        }
        if (code < 200 || code > 299) {
            throw new IOException("HTTP " + code + " for " + method + " " + url);
        }
        return json;
    }
}
