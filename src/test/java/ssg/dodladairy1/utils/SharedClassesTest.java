/*
 * Tests the app's shared helpers under Robolectric, without the ERP server. Before each test,
 * SharedPref is bound to the application and VlccId is set to V42, which the offline file names
 * use. The tests check the empty results of SharedPref, DataValidation and
 * SaveDataInExternalStorage, the appending and splitting of offline records, and saving a
 * downloaded attachment under the header's file name. They also check FileUploader's multipart
 * body and its failure on an HTTP error, using a local HttpServer.
 */
package ssg.dodladairy1.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.android.volley.Header;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import ssg.dodladairy1.AppController;
import ssg.dodladairy1.FileUploader;
import ssg.dodladairy1.fragments.MilkdataFragment;

/**
 * The rules of the app's shared classes that its jobs rest on: the session store, the offline
 * files, the attachment download and the multipart upload.
 */
@RunWith(RobolectricTestRunner.class)
public class SharedClassesTest {

    @Before
    public void setUp() {
        // SharedPref is built first so that the static reads and writes in each test use the
        // application's preferences.
        new SharedPref(RuntimeEnvironment.getApplication());
        SharedPref.writeString("VlccId", "V42");
    }

    @Test
    public void missingValuesReadAsEmpty() {
        SharedPref.removeData("ID");
        // A removed key reads as the empty string, while the two-argument form returns the given
        // default instead.
        assertEquals("", SharedPref.readString("ID"));
        assertEquals("def", SharedPref.readString("ID", "def"));
        SharedPref.writeString("ID", "U1");
        // Constants takes USER_ID from the ID key when it is constructed, so a new instance sees
        // U1.
        assertEquals("U1", new Constants().USER_ID);

        assertTrue(DataValidation.isNullString(null));
        assertTrue(DataValidation.isNullString(""));
        assertTrue(DataValidation.isNullString("null"));
        // The literal string "null" counts as empty, but "0" does not.
        assertFalse(DataValidation.isNullString("0"));
        // A missing file reads as an empty string rather than throwing.
        assertEquals("", new SaveDataInExternalStorage().readFromFile("no_such_file.txt"));
    }

    @Test
    public void offlineRecordsAppendToTheVlccFileAndSplitBackOnBrace() throws Exception {
        File store = new File(RuntimeEnvironment.getApplication().getFilesDir(), "store");
        // Points the storage root at a fresh app directory, which the assertion below shows is
        // also Constants.PATH.
        AppController.getInstance().setStoragePath(store.getAbsolutePath());
        SaveDataInExternalStorage storage = new SaveDataInExternalStorage();
        String name = MilkdataFragment.class.getName() + "_V42.txt";
        // Saves append, so deleting first keeps records from earlier runs out of the count.
        storage.deleteFile(name);

        storage.saveDataOffline(new JSONObject().put("farcode", 1).put("shift", "M"), null, MilkdataFragment.class.getName(), true);
        storage.saveDataOffline(new JSONObject().put("farcode", 2).put("shift", "E"), null, MilkdataFragment.class.getName(), true);

        // Where SplashActivity looks for its files.
        assertTrue(new File(Constants.PATH, name).exists());
        assertEquals(store, Constants.PATH);
        // Records are concatenated with no separator, so splitting on the closing brace and adding
        // it back restores each one. This holds only while a record has no nested object.
        String[] records = storage.readFromFile(name).trim().split("\\}");
        assertEquals(2, records.length);
        assertEquals(1, new JSONObject(records[0] + "}").getInt("farcode"));
        assertEquals("E", new JSONObject(records[1] + "}").getString("shift"));

        // A rewrite is a delete followed by a write.
        storage.deleteFile(name);
        // writeToFile after deleteFile replaces the content, so the file then holds exactly the
        // written text.
        storage.writeToFile("{\"farcode\":3}", name);
        assertEquals("{\"farcode\":3}", storage.readFromFile(name));
    }

    @Test
    public void downloadedAttachmentIsSavedUnderTheNameTheServerGives() throws Exception {
        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.POST, "http://127.0.0.1/DownloadFile",
                response -> { }, error -> { }, new HashMap<>());
        byte[] photo = {1, 2, 3};
        // The response must be parsed first because saveAttachment takes the file name, here
        // AB12_aadhar.jpg, from the content-disposition header it recorded.
        request.parseNetworkResponse(new NetworkResponse(200, photo, false, 0,
                Arrays.asList(new Header("content-disposition", "attachment; filename=\"AB12_aadhar.jpg\""))));

        assertTrue(new Utility().saveAttachment(request, photo));
        File saved = new File(Utility.Create_MY_ATTACHMENT_DIR(), "AB12_aadhar.jpg");
        // All three given bytes must be on disk.
        assertEquals(3, saved.length());
    }

    @Test
    public void fileUploaderPostsMultipartAndFailsOnServerError() throws Exception {
        ByteArrayOutputStream received = new ByteArrayOutputStream();
        // A one-element array lets the handler lambda see the status that the test later changes
        // to 500.
        int[] status = {200};
        // Port 0 lets the system pick a free port, which is read back to build the URL.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            try (InputStream in = exchange.getRequestBody()) {
                // The Content-Type header is written ahead of the body, so one buffer shows both
                // the boundary and the parts.
                received.write(exchange.getRequestHeaders().getFirst("Content-Type").getBytes(StandardCharsets.UTF_8));
                in.transferTo(received);
            }
            // The reply spans two lines, and finish returns one list entry per line.
            byte[] reply = "{\"data\":\n[{\"status\":\"200\"}]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status[0], reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        server.start();
        try {
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/ws/upload";
            File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.jpg");
            try (OutputStream out = new FileOutputStream(file)) {
                out.write("PHOTO-BYTES".getBytes(StandardCharsets.UTF_8));
            }

            FileUploader uploader = new FileUploader(url, "UTF-8", RuntimeEnvironment.getApplication());
            uploader.addFormField("record_id", "R7");
            uploader.addFilePart("file", file);
            List<String> reply = uploader.finish();

            assertEquals(Arrays.asList("{\"data\":", "[{\"status\":\"200\"}]}"), reply);
            String body = received.toString("UTF-8");
            assertTrue(body.startsWith("multipart/form-data; boundary="));
            // A form field carries its name in the part header and its value after the blank line.
            assertTrue(body.contains("name=\"record_id\"\r\n") && body.contains("\r\n\r\nR7\r\n"));
            assertTrue(body.contains("name=\"file\"; filename=\"photo.jpg\"") && body.contains("PHOTO-BYTES"));

            status[0] = 500;
            FileUploader failing = new FileUploader(url, "UTF-8", RuntimeEnvironment.getApplication());
            failing.addFormField("record_id", "R7");
            try {
                failing.finish();
                // A 500 reply makes finish throw IOException, so reaching fail means it returned
                // normally.
                fail("a server error must be an IOException");
            } catch (IOException expected) {
            }
        } finally {
            // The server is stopped in finally so that its port is released even when an assertion
            // fails.
            server.stop(0);
        }
    }
}
