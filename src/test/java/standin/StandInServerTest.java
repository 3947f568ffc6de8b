/*
 * Exercises StandInServer over HTTP through one shared OkHttpClient. The server is started once
 * before the tests and stopped after them, so data written by one test can still be there in
 * another. Requests go to several different host names, and the tests expect the same store to
 * answer by path alone. The four tests cover login rows, subscriptions and checkout, PDF upload
 * and download, and table rows queried by filter.
 */
package standin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class StandInServerTest {

    private static final OkHttpClient client = new OkHttpClient();

    @BeforeClass
    public static void startServer() throws Exception {
        StandInServer.start();
    }

    @AfterClass
    public static void stopServer() {
        StandInServer.stop();
    }

    /**
     * Runs the request synchronously. The caller owns the Response and must close it.
     */
    private static Response call(Request.Builder request) throws Exception {
        return client.newCall(request.build()).execute();
    }

    /**
     * fields are name/value pairs in order, so an odd count makes fields[i + 1] throw
     * ArrayIndexOutOfBoundsException. The response is closed once its body has been read.
     */
    private static String post(String url, String... fields) throws Exception {
        FormBody.Builder form = new FormBody.Builder();
        for (int i = 0; i < fields.length; i += 2) {
            form.add(fields[i], fields[i + 1]);
        }
        try (Response response = call(new Request.Builder().url(url).post(form.build()))) {
            return response.body().string();
        }
    }

    /**
     * Takes the first row of the getLogin array. A user with no row gives an empty array, and
     * get(0) then throws, so this is only called for a known user.
     */
    private static JsonObject loginRow(String user) throws Exception {
        return JsonParser.parseString(post("https://webapi.vendor.example/home.asmx/getLogin", "user", user))
                .getAsJsonArray().get(0).getAsJsonObject();
    }

    @Test
    public void accountIsKeptAndItsLoginActivitySet() throws Exception {
        post("https://service.example/home.asmx/insertLogin1", "id", "Ann@home.example", "emailid", "Ann@home.example",
                "name", "Ann", "device_id", "d1", "user_block", "Yes", "pin", "secret", "apple_id", "No",
                "mobile", "No", "sign_up_source", "Email Android");
        assertEquals("", loginRow("ann@home.example").get("login_activity").getAsString());
        assertEquals("Yes", loginRow("ann@home.example").get("user_block").getAsString());

        post("https://webapi.example/home.asmx/updateLogin", "id", "ann@home.example", "f2", "1700000000");
        // updateLogin's f2 value becomes login_activity; here it is set through the lower-case id
        // and read back through the mixed-case one.
        assertEquals("1700000000", loginRow("Ann@home.example").get("login_activity").getAsString());
        assertEquals("[]", post("https://webapi.example/home.asmx/getLogin", "user", "nobody@home.example"));
    }

    @Test
    public void newUserHasNoSubscriptionAndNoPaymentIsTaken() throws Exception {
        assertEquals("[]", post("https://service.example/home_subscription.asmx/getSubscription", "user", "bo@home.example"));
        // checkout_multi.php answers with a page URL in its body, and the next request opens that
        // URL.
        String page = post("https://pay.example/stripe/checkout_multi.php", "email", "bo@home.example", "qty", "1");
        try (Response response = call(new Request.Builder().url(page))) {
            assertTrue(response.body().string().contains("no payment can be taken here"));
        }
        try (Response response = call(new Request.Builder().url("https://payments.example/stripe/examples/cancel.php")
                .post(new FormBody.Builder().add("subscriptionID", "sub_1").build()))) {
            // cancel.php is expected to be unknown to the server, so it answers 404.
            assertEquals(404, response.code());
        }
    }

    @Test
    public void uploadedOrderPdfIsServedAtItsUrl() throws Exception {
        File pdf = File.createTempFile("order", ".pdf");
        Files.write(pdf.toPath(), "%PDF-1.4 order".getBytes(StandardCharsets.UTF_8));
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addPart(MultipartBody.Part.createFormData("pdf", pdf.getName(), RequestBody.create(MediaType.parse("image"), pdf)))
                .addPart(MultipartBody.Part.createFormData("folder", null, RequestBody.create(MultipartBody.FORM, "cyhomeexample")))
                .addPart(MultipartBody.Part.createFormData("name", null, RequestBody.create(MultipartBody.FORM, "SO1001_1700000000")))
                .build();
        // The upload's response is closed without being checked, so only the download below shows
        // whether it worked. The folder and name fields decide the path:
        // cyhomeexample/SO1001_1700000000.pdf under service_order.
        call(new Request.Builder().url("https://pdfhost.example/pdf_android/order_upload").post(body)).close();

        try (Response response = call(new Request.Builder()
                .url("https://reports.example/pdf_android/service_order/cyhomeexample/SO1001_1700000000.pdf"))) {
            assertEquals("application/pdf", response.header("Content-Type"));
            assertArrayEquals(Files.readAllBytes(pdf.toPath()), response.body().bytes());
        }
        try (Response response = call(new Request.Builder()
                .url("https://reports.example/pdf_android/service_order/cyhomeexample/SO1002.pdf"))) {
            assertEquals(404, response.code());
        }
    }

    @Test
    public void tableRowsArePulledBackByTheirFilter() throws Exception {
        String[][] rows = {{"r1", "dee@home.example", "0", "1"}, {"r2", "dee@home.example", "1", "2"},
                {"r3", "dee@home.example", "2", "3"}, {"r4", "eve@home.example", "0", "4"}};
        for (String[] row : rows) {
            String item = "{\"id\":\"" + row[0] + "\",\"master_email\":\"" + row[1] + "\",\"archive\":\"" + row[2]
                    + "\",\"unix_time\":" + row[3] + "}";
            try (Response response = call(new Request.Builder().url("https://mobileapp.example/tables/Home_Dashboard")
                    .post(RequestBody.create(MediaType.parse("application/json"), item)))) {
                assertEquals(201, response.code());
            }
        }
        // Traced through the rows: r1 (archive 0) matches eq '0', r2 (archive 1) fails both tests,
        // r3 (archive 2) matches ne '1', and r4 has another email. That leaves r1 and r3, and
        // unix_time desc puts r3 (3) before r1 (1), so $top=10 cuts nothing.
        String filter = "((master_email eq 'dee@home.example') and ((archive eq '0') or (archive ne '1')))";
        String url = "https://mobileapp.example/tables/Home_Dashboard?$filter="
                + URLEncoder.encode(filter, "UTF-8") + "&$orderby=" + URLEncoder.encode("unix_time desc", "UTF-8") + "&$top=10";
        try (Response response = call(new Request.Builder().url(url))) {
            JsonArray found = JsonParser.parseString(response.body().string()).getAsJsonArray();
            assertEquals(2, found.size());
            assertEquals("r3", found.get(0).getAsJsonObject().get("id").getAsString());
            assertEquals("r1", found.get(1).getAsJsonObject().get("id").getAsString());
        }
        try (Response response = call(new Request.Builder().url("https://mobileapp.example/tables/Home_Dashboard")
                .post(RequestBody.create(MediaType.parse("application/json"), "{\"id\":\"r1\"}")))) {
            // Posting an id that already exists is refused with 409 and does not replace the row.
            assertEquals(409, response.code());
        }
    }
}
