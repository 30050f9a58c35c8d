/*
 * Runs one HTTP request for Lua code reached through JNI. The constructor opens the connection and
 * adds stored cookies, the setters set method, headers, body, timeout, mode and format, and
 * start() sends the request on a worker thread. In normal mode the body is read into memory,
 * decoded by format and passed to a Lua callback. In download mode it streams to a temp file that
 * is then renamed. Callbacks are queued onto the GL view's thread. init() must run before any
 * constructor, because it creates the shared cookie store. A timer and the volatile flags
 * coordinate the caller, worker and timer threads.
 */
package com.utils.network;

import android.content.Intent;
import android.net.Uri;

import com.utils.tools.Logger;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;

import kr.co.obmevio.how.and.AppActivity;
import kr.co.obmevio.how.and.R;

public class CustomHttpConnection {

    /**
     * Set in the constructor; stays null if the URL is malformed or opening fails.
     */
    private HttpURLConnection connection;
    /**
     * Used as the name of the worker thread and of the timeout timer.
     */
    private String connectionName = "";
    /**
     * Final file for download mode; the body is first written to this path plus "_temp" and
     * renamed afterwards.
     */
    private String localPath;

    /**
     * Set by cancle(); it only changes whether dispatchError logs the failure as unexpected.
     */
    private volatile boolean canceled = false;
    /**
     * Set by finish() on the worker; the timer task reads it to skip a timeout that comes after
     * completion.
     */
    private volatile boolean finished = false;

    private RequestMode requestMode = RequestMode.EXT_HTTP_MODE_NORMAL;
    private RequestFormat responseFormat = RequestFormat.EXT_HTTP_UNKNOWN;
    /**
     * Filled on the worker thread and passed to every Lua callback; stays 0 if the request fails
     * before a status arrives.
     */
    private int responseCode = 0;

    private boolean hasAuthCallBack = false;
    /**
     * Turns on progress reports during reading.
     */
    private boolean hasProgressCallBack = false;
    /**
     * Gates every result callback, including errors and the timeout error.
     */
    private boolean hasCommonCallBack = false;

    /**
     * Holds a POST body from setRequestBody until the worker writes it after connecting; null when
     * no body is pending.
     */
    private ByteArrayOutputStream requestBody = null;

    /**
     * 0 means no timer is armed; setTimeOut converts seconds and leaves 0 in download mode.
     */
    private int timeoutMillis = 0;
    private Timer timeoutTimer = null;
    private TimerTask timeoutTask = null;
    /**
     * Set only by the timer task; once true the read loops stop and the worker sends no result, so
     * the timeout error is the only callback.
     */
    private volatile boolean timedOut = false;

    /**
     * Shared by all instances; init() creates it and release() clears it, so connections must be
     * built between those two calls.
     */
    private static HttpCookieStore cookieManager;

    /**
     * Call once before building any connection; it also sets up the native side.
     */
    public static void init() {
        cookieManager = new HttpCookieStore();
        initJNI();
    }

    public CustomHttpConnection(String path, String connName) {
        String pathToCheck = ensureScheme(path);

        try {
            String protocol = new URL(pathToCheck).getProtocol();

            // For HTTPS, the default socket factory is replaced for the whole process before
            // opening, and the verifier is set on this connection only.
            if (protocol.toUpperCase().equals("HTTPS")) {
                installDefaultSslContext();
                HttpsURLConnection httpsConn = (HttpsURLConnection) new URL(pathToCheck).openConnection();
                httpsConn.setHostnameVerifier(DEFAULT_HOST_VERIFIER);
                connection = httpsConn;
            } else {
                connection = (HttpURLConnection) new URL(pathToCheck).openConnection();
            }

            // Caching is off, so each request goes to the network; stored cookies are added as
            // request headers before connect.
            connection.setUseCaches(false);
            cookieManager.addCookies(connection);
            connectionName = connName;
        } catch (MalformedURLException e) {
            Logger.logException("CustomHttpConnection", e);
            jniLuaLError(e.getMessage());
        } catch (IOException e) {
            Logger.logException("CustomHttpConnection", e);
            jniLuaLError(e.getMessage());
        }

    }

    private static String ensureScheme(String path) {
        if (!path.startsWith("http://") && !path.startsWith("https://") && !path.startsWith("market://")) {
            path = String.format("http://%s", path);
        }

        return path;
    }

    /**
     * Replaces the default socket factory for every later HTTPS connection in the process; a
     * failure is only printed and the previous factory stays.
     */
    public static void installDefaultSslContext() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // null trust managers select the platform's default certificate validation
            sc.init(null, null, new java.security.SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Looks up the platform default verifier on each call, so a verifier installed later with
     * setDefaultHostnameVerifier is the one consulted.
     */
    public static final HostnameVerifier DEFAULT_HOST_VERIFIER = new HostnameVerifier() {
        public boolean verify(String hostname, SSLSession session) {
            return HttpsURLConnection.getDefaultHostnameVerifier().verify(hostname, session);
        }
    };

    /**
     * Unknown values become NORMAL through fromValue. Call this before setTimeOut, which reads the
     * mode.
     */
    public void setRequestMode(int mode) {
        switch (RequestMode.fromValue(mode)) {
            case EXT_HTTP_MODE_DOWNLOAD:
                requestMode = RequestMode.EXT_HTTP_MODE_DOWNLOAD;
                break;
            case EXT_HTTP_MODE_NORMAL:
                requestMode = RequestMode.EXT_HTTP_MODE_NORMAL;
                break;
        }
    }

    /**
     * Example: 2.5 seconds in normal mode gives 2500 ms, and fractions of a millisecond are
     * truncated. Download mode always gives 0, so downloads have no timeout. Must precede start(),
     * which arms the timer.
     */
    public void setTimeOut(double timeoutSeconds) {
        switch (requestMode) {
            case EXT_HTTP_MODE_DOWNLOAD:
                timeoutMillis = 0;
                break;
            case EXT_HTTP_MODE_NORMAL:
                timeoutMillis = (int) (timeoutSeconds * 1000);
                break;
        }
    }

    /**
     * Must be called before start(), because request properties can't be set once connected.
     */
    public void setHeaderValue(String headerName, String headerValue) {
        connection.setRequestProperty(headerName, headerValue);
    }

    /**
     * Upper-cases the name, so "post" works. An unsupported method is only printed and the
     * previous method stays.
     */
    public void setRequestMethod(String method) {
        try {
            connection.setRequestMethod(method.toUpperCase());
        } catch (ProtocolException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fixes how the body is decoded; UNKNOWN, or any unlisted value, lets Content-Type choose
     * after reading.
     */
    public void setRequsetFormat(int format) {
        responseFormat = RequestFormat.fromValue(format);
    }

    /**
     * Required in download mode; readToFile builds both the temp path and the final path from it.
     */
    public void setLocalPath(String path) {
        localPath = path;
    }

    /**
     * Takes effect only when the method is already POST, so setRequestMethod must come first;
     * otherwise the body is dropped. Fixed-length streaming sends exactly body.length bytes.
     */
    public void setRequestBody(byte[] body) {
        if (connection.getRequestMethod().equals("POST")) {
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            try {
                requestBody = new ByteArrayOutputStream(body.length);
                requestBody.write(body);
            } catch (IOException e) {
                requestBody = null;
                e.printStackTrace();
            }
        }
    }

    /**
     * Disconnecting makes the worker's pending connect or read throw, so a cancelled request still
     * goes through the error path and reaches Lua as an error.
     */
    public void cancle() {
        connection.disconnect();
        Logger.logDebug("CustomHttpConnection",
                String.format("Canceling connection: Method: %s, URL: %s", connection.getRequestMethod(),
                        connection.getURL().toExternalForm()));
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public boolean isFinished() {
        return finished;
    }

    public void setHasAuthCallBack(boolean hasAuthCallBack) {
        this.hasAuthCallBack = hasAuthCallBack;
    }

    public void setHasProgressCallBack(boolean hasProgressCallBack) {
        this.hasProgressCallBack = hasProgressCallBack;
    }

    public void setHasCommonCallBack(boolean hasCommonCallBack) {
        this.hasCommonCallBack = hasCommonCallBack;
    }

    /**
     * Arms the timeout from the calling thread, then runs the whole request on a new thread named
     * after the connection, so a request that ends at once still finds the timer to cancel.
     */
    public void start() {
        Thread connThread = new Thread(connectionName) {
            @Override
            public void run() {
                try {
                    // The body is written after connect and before getResponseCode, because asking
                    // for the status completes the request.
                    connection.connect();
                    if (connection.getDoOutput() && requestBody != null) {
                        requestBody.writeTo(connection.getOutputStream());
                        requestBody.close();
                        requestBody = null;
                    }
                    // -1 when the server sends no Content-Length, which keeps every progress
                    // percentage at 0.
                    int responseSize = connection.getContentLength();
                    responseCode = connection.getResponseCode();
                    // Cookies are saved before getInputStream, so they are kept even when an error
                    // status makes getInputStream throw.
                    if (connection.getHeaderField("Set-Cookie") != null) {
                        cookieManager.saveCookies(connection);
                    }
                    InputStream inputStream = connection.getInputStream();
                    if (inputStream == null) {
                        throw new RuntimeException("Connection Content Null");
                    }
                    String contentEncoding = connection.getContentEncoding();
                    // The header is matched case-insensitively, and the stream is inflated here
                    // before buffering.
                    if (contentEncoding != null && contentEncoding.toLowerCase().contains("gzip")) {
                        inputStream = new GZIPInputStream(inputStream);
                    }
                    inputStream = new BufferedInputStream(inputStream);
                    switch (requestMode) {
                        case EXT_HTTP_MODE_DOWNLOAD:
                            readToFile(responseSize, inputStream);
                            break;
                        case EXT_HTTP_MODE_NORMAL:
                            readResponse(responseSize, inputStream);
                            break;
                    }
                } catch (Exception e) {
                    // After a timeout the timer task has already sent the error, so this block
                    // only logs and cleans up.
                    if (!timedOut) {
                        finish();
                        if (hasCommonCallBack) {
                            dispatchError(e.getMessage());
                        }
                    }
                    // Releases a body that was never written because the failure came before or
                    // during the write.
                    if (requestBody != null) {
                        try {
                            requestBody.close();
                        } catch (IOException e1) {
                        }
                        requestBody = null;
                    }
                    Logger.logException("CustomHttpConnection", e);
                    e.printStackTrace();
                }
            }
        };

        startTimeoutTimer();
        connThread.start();
    }

    /**
     * Reads the whole body into memory in 1 KB chunks; a timeout stops the loop and holds back the
     * result.
     */
    private void readResponse(int responseSize, InputStream inputStream) throws IOException {
        ByteArrayOutputStream responseBytes = new ByteArrayOutputStream();
        int readCount = 0;
        byte[] responseTemp = new byte[1024];
        while ((readCount = inputStream.read(responseTemp)) != -1) {
            if (timedOut) {
                break;
            }
            responseBytes.write(responseTemp, 0, readCount);

            if (hasProgressCallBack) {
                // Each report copies everything read so far, so a 10 KB body sends arrays of 1 KB,
                // 2 KB, up to 10 KB.
                reportDataProgress(responseBytes.toByteArray(), responseSize);
            }
        }

        if (!timedOut) {
            // finish() runs before dispatch, so a timer firing after this point returns early
            // instead of sending a second result.
            finish();
            if (hasCommonCallBack) {
                // The format is worked out only when the caller left it as UNKNOWN.
                if (responseFormat.equals(RequestFormat.EXT_HTTP_UNKNOWN)) {
                    setFormatFromContentType(connection.getHeaderField("Content-Type"));
                }
                dispatchResponse(responseBytes.toByteArray());
            }
        }

        responseBytes.close();
        inputStream.close();
    }

    /**
     * Streams the body into localPath + "_temp" in 100 KB reads, then renames that file onto
     * localPath.
     */
    private void readToFile(int responseSize, InputStream inputStream) throws IOException {
        File targetFile = new File(localPath + "_temp");
        File parentFile = targetFile.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!targetFile.exists()) {
            // FileOutputStream truncates an existing temp file, so a leftover from an earlier run
            // is overwritten.
            targetFile.createNewFile();
        }

        BufferedOutputStream fileStream = new BufferedOutputStream(new FileOutputStream(targetFile));
        byte[] tempBuf = new byte[100 * 1024];
        int readCount = 0;
        int readSum = 0;
        try {
            while ((readCount = inputStream.read(tempBuf)) != -1) {
                if (timedOut) {
                    break;
                }
                readSum += readCount;
                fileStream.write(tempBuf, 0, readCount);

                if (hasProgressCallBack) {
                    reportDownloadProgress(readSum, responseSize);
                }
            }
        } finally {
            // Closed in finally so the file handle is released when a read throws. The exception
            // then goes on to start()'s catch, and no rename happens.
            fileStream.close();
        }
        inputStream.close();

        // Moves the temp file onto the requested path.
        targetFile.renameTo(new File(localPath));
        if (!timedOut) {
            finish();
            if (hasCommonCallBack) {
                if (!timedOut) {
                    dispatchDownloadComplete();
                }
            }
        }
    }

    /**
     * Runs on a daemon timer thread. It fires once after timeoutMillis unless finish() cancels it
     * first. On firing it disconnects, so the worker's read throws or ends, and the worker then
     * skips its own callbacks because timedOut is set.
     */
    private void startTimeoutTimer() {
        if (timeoutMillis > 0) {
            timeoutTimer = new Timer(connectionName + "_timeroutTimer", true);

            timeoutTask = new TimerTask() {
                @Override
                public void run() {
                    // The worker may finish between the task being scheduled to run and this
                    // check.
                    if (finished) {
                        return;
                    }
                    timedOut = true;
                    Logger.logError("CustomHttpConnection",
                            String.format("Connection Timout for milliseconds: %d, disconnect connection",
                                    timeoutMillis));
                    connection.disconnect();
                    if (hasCommonCallBack) {
                        dispatchError("Connection Timout");
                    }
                }
            };

            timeoutTimer.schedule(timeoutTask, timeoutMillis);
        }
    }

    /**
     * Marks completion and stops the timer; when no timer was armed, only the flag changes. The
     * worker calls it only when no timeout has occurred.
     */
    private void finish() {
        finished = true;
        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer.purge();
            timeoutTimer = null;
        }
    }

    private void setFormatFromContentType(String contentType) {
        // Matching is by prefix, so parameters such as "; charset=utf-8" are ignored; any type not
        // listed, or none, is treated as text.
        if (contentType == null) {
            responseFormat = RequestFormat.EXT_HTTP_TEXT;
        } else if (contentType.startsWith("application/xml") || contentType.startsWith("text/xml")) {
            responseFormat = RequestFormat.EXT_HTTP_TEXT;
        } else if (contentType.startsWith("application/json") || contentType.startsWith("text/json")
                || contentType.startsWith("application/javascript") || contentType.startsWith("text/javascript")) {
            // JSON and JavaScript types are treated as JSON, and dispatchResponse decrypts them.
            responseFormat = RequestFormat.EXT_HTTP_JSON;
        } else if (contentType.startsWith("image/") || contentType.startsWith("audio/")
                || contentType.startsWith("application/octet-stream")) {
            responseFormat = RequestFormat.EXT_HTTP_BINARY;
        } else {
            responseFormat = RequestFormat.EXT_HTTP_TEXT;
        }
    }

    private void dispatchResponse(byte[] response) {
        // An empty body sends no callback at all, not even an error.
        if (response.length == 0) {
            return;
        }

        switch (responseFormat) {
            case EXT_HTTP_JSON:
                // JSON bodies are taken to be encrypted and are decrypted before delivery; an
                // empty result is reported as an error.
                String jsonResponse = NetTools.aesDefaultDecrypt(response);
                if (jsonResponse.length() == 0) {
                    dispatchError("Connection get null json, maybe AES Decryption Error");
                } else {
                    dispatchJson(jsonResponse);
                }
                break;
            case EXT_HTTP_TEXT:
                String textResponse;
                try {
                    textResponse = new String(response, "UTF-8");
                } catch (UnsupportedEncodingException uee) {
                    Logger.logDebug("CustomHttpConnection",
                            "UTF-8 encoding is not supported, will use ISO-Latin-1 or ASCII");
                    // The platform default charset is used only when UTF-8 is missing.
                    textResponse = new String(response);
                }
                dispatchText(textResponse);
                break;
            case EXT_HTTP_BINARY:
                dispatchBinary(response);
                break;
            default:
                dispatchError("Error format");
                break;
        }
    }

    private void reportDataProgress(byte[] responseBytes, int responseSize) {
        // The percentage is integer-divided before it becomes a float: 1500 of 4000 bytes gives
        // 37.0, not 37.5.
        final float complete = (responseSize > 0 ? (responseBytes.length * 100L / responseSize) : 0);
        // Queued onto the GL view's thread, where the Lua callbacks run.
        AppActivity.instance.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                jniCallLuaProgressCallback(complete, responseBytes);
            }
        });
    }

    private void reportDownloadProgress(int downloadSize, int responseSize) {
        // Same integer percentage as reportDataProgress, sent with an empty data array.
        final float complete = (responseSize > 0 ? (downloadSize * 100L / responseSize) : 0);
        AppActivity.instance.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                jniCallLuaProgressCallback(complete, new byte[]{});
            }
        });
    }

    private void dispatchJson(String json) {
        AppActivity.instance.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // responseCode is read when this runnable runs on the GL thread, not when it is
                // queued.
                jniCallLuaJsonCallback(responseCode, json);
            }
        });
    }

    private void dispatchText(String text) {
        AppActivity.instance.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                jniCallLuaTextCallback(responseCode, text);
            }
        });
    }

    private void dispatchBinary(byte[] binary) {
        AppActivity.instance.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                jniCallLuaBinaryCallback(responseCode, binary);
            }
        });
    }

    private void dispatchDownloadComplete() {
        AppActivity.instance.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                jniCallLuaDownloadCallback(responseCode, localPath);
            }
        });
    }

    private void dispatchError(final String errorMsg) {
        // canceled only affects logging; the error callback is queued either way.
        if (!canceled) {
            Logger.logError("CustomHttpConnection", "Connection failed without initiative cancellation, errorMsg: " + errorMsg);
        }
        AppActivity.instance.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                // A null message, for example from an exception without one, reaches Lua as an
                // empty one.
                jniCallLuaErrorCallback(responseCode, errorMsg != null ? errorMsg : "");
            }
        });
    }

    // JNI functions
    private static native void initJNI();

    private static native void releaseJNI();

    public native void jniCallLuaProgressCallback(float complete, byte[] data);

    public native void jniCallLuaJsonCallback(int httpCode, String json);

    public native void jniCallLuaTextCallback(int httpCode, String text);

    public native void jniCallLuaBinaryCallback(int httpCode, byte[] data);

    public native void jniCallLuaDownloadCallback(int httpCode, String localPath);

    public native void jniCallLuaErrorCallback(int httpCode, String errorMsg);

    public native void jniLuaLError(String error);

    public static void openURL(final String url) {
        final String urlToOpen = ensureScheme(url);

        AppActivity.handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToOpen));
                    if (urlToOpen.indexOf("market://") != -1) {
                        AppActivity.instance.startActivity(it);
                    } else {
                        AppActivity.instance.startActivity(Intent.createChooser(it,
                                AppActivity.instance.getString(R.string.open_url_tip)));
                    }
                } catch (Exception e) {
                    if (urlToOpen.indexOf("market://") != -1) {
                        String browserUrl = "http://play.google.com/store/apps/details?"
                                + urlToOpen.substring(("market://details?").length());
                        Intent it = new Intent(Intent.ACTION_VIEW, Uri.parse(browserUrl));
                        AppActivity.instance.startActivity(Intent.createChooser(it,
                                AppActivity.instance.getString(R.string.open_url_tip)));
                    } else {
                        Logger.logException("CustomHttpConnection", e);
                    }
                }
            }
        });
    }

    /**
     * The native release is queued to the GL thread, while the cookie store is cleared at once, so
     * init() must run again before new connections.
     */
    public static void release() {
        AppActivity.instance.glView.queueEvent(new Runnable() {
            @Override
            public void run() {
                releaseJNI();
            }
        });
        cookieManager = null;
    }
}
