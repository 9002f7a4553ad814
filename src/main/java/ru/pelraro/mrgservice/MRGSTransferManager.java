/*
 * Each request map is built on the caller's thread, so it carries the user id current at send
 * time, and the worker posts it as JSON later. Delegates are looked up by action when the upload
 * runs and are called on the worker thread, with either the reply text or the error.
 */
package ru.pelraro.mrgservice;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends the service's requests to its server, one at a time off the calling thread, and hands each
 * answer to the delegate registered for the request's action.
 */
public class MRGSTransferManager {
    public interface TransferDelegate {
        void uploadFinished(String response, MRGSMap sendParams);

        /**
         * Receives the original send params, the exception text and the full request map that was
         * posted.
         */
        void uploadFailed(MRGSMap sendParams, String error, MRGSMap request);
    }

    private final MRGService service;
    /**
     * Concurrent because delegates are registered from app threads and read on the worker. There
     * is one delegate per action, so registering again replaces the earlier one.
     */
    private final Map<String, TransferDelegate> delegates = new ConcurrentHashMap<>();
    /**
     * Single-threaded, so uploads never overlap and keep their order. The test host relies on this
     * when it waits by submitting an empty task.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();

    MRGSTransferManager(MRGService service) {
        this.service = service;
    }

    void registerDelegate(String action, TransferDelegate delegate) {
        delegates.put(action, delegate);
    }

    /**
     * The request carries the app id, secret and current user id, and sendParams' SENDING_PARAMS as
     * its payload; it goes to the address in the system property mrgservice.server.
     */
    void send(String action, MRGSMap sendParams) {
        MRGSMap request = new MRGSMap();
        request.put("action", action);
        request.put("appId", service.appId);
        request.put("secret", service.secret);
        request.put("userId", MRGSUsers.instance().getUserId());
        // The payload travels nested: new JSONObject(request) turns this MRGSMap into an inner
        // JSON object.
        request.put("params", sendParams.get("SENDING_PARAMS"));
        executor.execute(() -> upload(action, sendParams, request));
    }

    private void upload(String action, MRGSMap sendParams, MRGSMap request) {
        // The delegate is looked up now rather than at send time, so one registered after send but
        // before this runs still gets the answer. With none registered, the answer is only logged.
        TransferDelegate delegate = delegates.get(action);
        String response;
        try {
            response = post(new JSONObject(request).toString());
        } catch (IOException e) {
            MRGSLog.error("MRGSTransferManager " + action + " failed: " + e);
            if (delegate != null) {
                delegate.uploadFailed(sendParams, e.toString(), request);
            }
            return;
        }
        MRGSLog.debug("MRGSTransferManager " + action + " answered " + response);
        if (delegate != null) {
            delegate.uploadFinished(response, sendParams);
        }
    }

    private static String post(String body) throws IOException {
        String server = System.getProperty("mrgservice.server");
        if (server == null) {
            throw new IOException("mrgservice.server is not set");
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(server).openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = connection.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            connection.disconnect();
        }
    }
}
