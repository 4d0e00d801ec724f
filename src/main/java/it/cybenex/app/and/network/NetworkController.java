/*
 * Sends JSON requests to the app's server and hands typed results back to callers. Each public
 * method builds a path and a body and passes them to call, which first gets a token from Utils,
 * then runs request on a new thread, parses the reply with Gson into the asked type and hands it
 * to deliver. deliver posts to the main looper and turns a null result into onError. The one
 * instance comes from get, and setBaseUrl must run before the first request because every URL
 * starts with baseUrl.
 */
package it.cybenex.app.and.network;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import it.cybenex.app.and.gson.ByteArrayDeserializer;
import it.cybenex.app.and.gson.ByteArraySerializer;
import it.cybenex.app.and.gson.DateTimeDeserializer;
import it.cybenex.app.and.gson.DateTimeSerializer;
import it.cybenex.app.and.model.ActivationCode;
import it.cybenex.app.and.model.ControlUserInstallation;
import it.cybenex.app.and.model.DeviceValtebexUserData;
import it.cybenex.app.and.model.UserPermissions;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Calls the app's server over HTTP with the signed-in user's bearer token. Every result reaches
 * its listener on the main thread.
 */
public class NetworkController {

    /**
     * A request's outcome arrives here on the main thread; deliver chooses onError when the parsed
     * result is null.
     */
    public interface OnResultNetworkListener<T> {
        void onSuccess(T object);

        void onError();
    }

    /**
     * Gson parses the activateDevicePosition reply into one of these by constant name, so the
     * server must send a name as a JSON string; an unknown name parses to null and so reaches
     * onError.
     */
    public enum DeviceOpenResult {
        Success, DeviceOffline, TooFar, Unauthorized, Error
    }

    protected static NetworkController instance;

    /**
     * The server address, set from the server_url resource when the app starts.
     */
    protected static String baseUrl;

    protected final Gson gson = new GsonBuilder()
            .excludeFieldsWithoutExposeAnnotation()
            .registerTypeAdapter(DateTime.class, new DateTimeDeserializer())
            .registerTypeAdapter(DateTime.class, new DateTimeSerializer())
            .registerTypeAdapter(byte[].class, new ByteArrayDeserializer())
            .registerTypeAdapter(byte[].class, new ByteArraySerializer())
            .create();
    /**
     * Bound to the main looper so deliver runs listeners on the UI thread, whichever thread the
     * request finished on.
     */
    protected final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * synchronized so two threads calling at once still share a single instance.
     */
    public static synchronized NetworkController get() {
        if (instance == null) {
            instance = new NetworkController();
        }
        return instance;
    }

    /**
     * Stored in a static field for the whole process; request appends a relative path such as
     * "devices" straight onto it, so it needs its trailing slash.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * The reply must be a JSON boolean; false still arrives through onSuccess, because only a null
     * result counts as an error.
     */
    public void createUpdateUserInstallation(ControlUserInstallation installation, OnResultNetworkListener<Boolean> listener) {
        call("POST", "installations", gson.toJson(installation), Boolean.class, listener);
    }

    /**
     * The reply is an object whose items field holds the list; listItems unwraps it, so the
     * listener gets just the list.
     */
    public void getMyPermissions(ControlUserInstallation installation, OnResultNetworkListener<List<UserPermissions>> listener) {
        call("POST", "permissions", gson.toJson(installation),
                new TypeToken<ListResponse<List<UserPermissions>>>() {}.getType(), listItems(listener));
    }

    public void getMyDevicesUserData(ControlUserInstallation installation, OnResultNetworkListener<List<DeviceValtebexUserData>> listener) {
        call("POST", "devices", gson.toJson(installation),
                new TypeToken<ListResponse<List<DeviceValtebexUserData>>>() {}.getType(), listItems(listener));
    }

    /**
     * A GET with no body, so request opens no output stream and sends no Content-Type.
     */
    public void getMyActivationCodes(OnResultNetworkListener<List<ActivationCode>> listener) {
        call("GET", "activation-codes", null,
                new TypeToken<ListResponse<List<ActivationCode>>>() {}.getType(), listItems(listener));
    }

    /**
     * False means the server refused the code.
     */
    public void activateCode(String code, ControlUserInstallation installation, OnResultNetworkListener<Boolean> listener) {
        // The code is URL-encoded before it goes into the path, so characters such as '/' or '?'
        // in it cannot change the path.
        call("POST", "activation-codes/" + encode(code) + "/activate", gson.toJson(installation), Boolean.class, listener);
    }

    public void activateDevicePosition(ControlUserInstallation installation, String serial, int action, double latitude, double longitude,
                                       OnResultNetworkListener<DeviceOpenResult> listener) {
        JsonObject body = new JsonObject();
        body.add("installation", gson.toJsonTree(installation));
        body.addProperty("action", action);
        body.addProperty("latitude", latitude);
        body.addProperty("longitude", longitude);
        call("POST", "devices/" + encode(serial) + "/open", body.toString(), DeviceOpenResult.class, listener);
    }

    /**
     * Encodes in form style; for example "AB 1/2" becomes "AB+1%2F2". If encoding throws, the raw
     * value is used.
     */
    protected static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (Exception e) {
            return value;
        }
    }

    /**
     * Adapts a listener of T to one of ListResponse<T>, passing on only response.items, while
     * onError passes straight through. If a reply parses but has no items, the wrapped listener
     * gets onSuccess with null.
     */
    protected static <T> OnResultNetworkListener<ListResponse<T>> listItems(final OnResultNetworkListener<T> listener) {
        return new OnResultNetworkListener<ListResponse<T>>() {
            @Override
            public void onSuccess(ListResponse<T> response) {
                listener.onSuccess(response.items);
            }

            @Override
            public void onError() {
                listener.onError();
            }
        };
    }

    /**
     * Takes the token first, then sends the request on a worker thread; a missing token, a
     * transport failure, a status other than 2xx or a body that does not parse is an error.
     */
    protected <T> void call(final String method, final String path, final String body, final Type type,
                            final OnResultNetworkListener<T> listener) {
        // Nothing is sent until the token listener answers; on a token error no thread is started.
        Utils.getToken(new Utils.OnTokenListener() {
            // Set by either answer, so an onError that comes after onSuccess, or a second onError,
            // is ignored.
            boolean done;

            @Override
            public void onSuccess(final String token) {
                done = true;
                // HttpURLConnection blocks, and Android rejects network use on the main thread, so
                // each request gets its own thread.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        T result = null;
                        try {
                            String json = request(method, path, body, token);
                            // Any failure, whether HTTP status, I/O or JSON, leaves result null.
                            // An empty body also parses to null, so a 204 reply, for example, ends
                            // in onError.
                            result = gson.fromJson(json, type);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Runs after success and failure alike, so the listener gets one outcome
                        // for the request.
                        deliver(listener, result);
                    }
                }).start();
            }

            @Override
            public void onError() {
                // The caller hears a failure once.
                if (!done) {
                    done = true;
                    deliver(listener, null);
                }
            }
        });
    }

    protected <T> void deliver(final OnResultNetworkListener<T> listener, final T result) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                // Null is the only error signal, so a real false or an empty list still counts as
                // success.
                if (result == null) {
                    listener.onError();
                } else {
                    listener.onSuccess(result);
                }
            }
        });
    }

    protected String request(String method, String path, String body, String token) throws Exception {
        // The base plus the relative path; for example a base ending in "/api/" with "devices"
        // gives ".../api/devices".
        HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + path).openConnection();
        try {
            connection.setRequestMethod(method);
            // Waits up to 10 s to connect and 15 s for each read before throwing, which call turns
            // into onError.
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Authorization", Utils.getBearer(token));
            connection.setRequestProperty("Accept", "application/json");
            // A body is written only when one is given, as UTF-8 JSON; try-with-resources closes
            // the stream before the status is read.
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            // Any status outside 200 to 299, for example 401 or 500, throws here and ends as
            // onError.
            if (status < 200 || status >= 300) {
                throw new java.io.IOException("HTTP " + status + " for " + path);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[4096];
                int n;
                // read returns -1 at the end of the stream and, since the chunk is not empty,
                // never 0 here, so the loop runs until the end.
                while ((n = in.read(chunk)) > 0) {
                    buffer.write(chunk, 0, n);
                }
                return buffer.toString("UTF-8");
            }
        } finally {
            // Runs after success or any throw and releases the connection.
            connection.disconnect();
        }
    }
}
