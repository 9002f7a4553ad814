// Stand-in for the analytics service's server, which can't be reached here: a small HTTP server on
// 127.0.0.1 that logs each request (action, app, user, payload) and answers {"action": ...}. For
// "BankCheckReceipt" it is a billing stand-in: it answers unpaid (an errorText) unless a test's own
// call to verifyReceipts(true) has told it to verify.
package standin;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceServer {
    private static final String TAG = "ServiceServer";
    private final HttpServer server;
    private final Set<String> payingUsers = ConcurrentHashMap.newKeySet();
    private volatile boolean verifyReceipts;

    public ServiceServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public String address() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void verifyReceipts(boolean verify) {
        verifyReceipts = verify;
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        String answer;
        try {
            answer = answer(new JSONObject(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))).toString();
        } catch (JSONException e) {
            status = 400;
            answer = e.getMessage();
        }
        byte[] body = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JSONObject answer(JSONObject request) throws JSONException {
        String action = request.getString("action");
        String user = request.optString("userId");
        JSONObject payload = request.getJSONObject("params");
        Log.i(TAG, "request action=" + action + " app=" + request.opt("appId") + " user=" + user + " payload=" + payload);
        JSONObject answer = new JSONObject().put("action", action);
        if (!"BankCheckReceipt".equals(action)) {
            return answer;
        }
        if (!verifyReceipts) {
            return answer.put("errorText", "receipt not verified");
        }
        long micros = new JSONObject(payload.getString("GOOGLE_ITEM")).getLong("price_amount_micros");
        return answer.put("paymentAmount", micros / 1e6).put("firstPaymentUser", payingUsers.add(user) ? 1 : 0);
    }
}
