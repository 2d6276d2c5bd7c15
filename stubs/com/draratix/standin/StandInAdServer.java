// Stand-in for the ad service the SDK talks to: a small HTTP server on 127.0.0.1 (the JDK's own
// server, an ephemeral port) holding the placements and ads that the stand-in core script
// (stubs/assets/sdk_core.min.js) reads through the SDK's native network bridge. Other handlers can
// be added through server() (e.g. for the older HTTP API).
package com.draratix.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInAdServer implements AutoCloseable {
    /** Where the core script the SDK ships as its asset lives in the repository. */
    public static final String ASSET_SCRIPT = "stubs/assets/sdk_core.min.js";

    private final HttpServer server;
    private final Map<String, JSONObject> placements = new LinkedHashMap<>();
    /** A failure the script reports from initialization (null: none). */
    public volatile String initFailure;
    /** A newer core script the script asks the SDK to download (null: none). */
    public volatile String updatedScript;
    public volatile int updatedScriptVersion;
    /** Core scripts above this version are told to roll back (initializationFailed "406"). */
    public volatile int rollbackAbove = Integer.MAX_VALUE;
    /** The session token handed to bidding. */
    public volatile String sessionToken = "stand-in-session-token";

    public StandInAdServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/config", this::config);
        server.createContext("/core.js", ex -> {
            String script = updatedScript;
            if (script == null) send(ex, 404, "no update"); else send(ex, 200, script);
        });
        server.createContext("/ad", this::ad);
        server.start();
    }

    public HttpServer server() {
        return server;
    }

    /** The base URL the SDK is pointed at (DraraTixProperties.baseUrl). */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Adds a placement. {@code ad} is what a load finds: null means no fill; an ad holds "type"
     * (web_traffic, mraid...), "url", for rewarded ads "reward_name"/"reward_amount" and, when the
     * user must first fill in a form, "required_info" (the form's fields, a JSON array); "no_offer": true
     * loads but shows the no-offers screen.
     */
    public synchronized void addPlacement(String name, String type, JSONObject ad) {
        try {
            JSONObject placement = new JSONObject().put("id", placements.size() + 1).put("name", name).put("type", type);
            if (ad != null) placement.put("ad", ad);
            placements.put(name, placement);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** The core script of version {@code version}, made from the asset script. */
    public static String coreScript(int version) throws IOException {
        String asset = new String(Files.readAllBytes(Paths.get(ASSET_SCRIPT)), StandardCharsets.UTF_8);
        return asset.replace("var CORE_VERSION = 1;", "var CORE_VERSION = " + version + ";");
    }

    private synchronized void config(HttpExchange ex) throws IOException {
        try {
            JSONObject config = new JSONObject();
            JSONArray list = new JSONArray();
            for (JSONObject p : placements.values()) {
                list.put(new JSONObject().put("id", p.get("id")).put("name", p.get("name")).put("type", p.get("type")));
            }
            config.put("placements", list).put("session_token", sessionToken).put("rollback_above", rollbackAbove);
            if (initFailure != null) config.put("error", initFailure);
            if (updatedScript != null) {
                config.put("update", new JSONObject().put("url", baseUrl() + "/core.js").put("version", updatedScriptVersion));
            }
            send(ex, 200, config.toString());
        } catch (JSONException e) {
            send(ex, 500, e.toString());
        }
    }

    private synchronized void ad(HttpExchange ex) throws IOException {
        String name = ex.getRequestURI().getPath().substring("/ad/".length());
        JSONObject placement = placements.get(name);
        JSONObject ad = placement == null ? null : placement.optJSONObject("ad");
        if (ad == null) send(ex, 204, ""); else send(ex, 200, ad.toString());
    }

    private static void send(HttpExchange ex, int code, String body) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            while (in.read() != -1) { /* drain */ }
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, code == 204 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            if (code != 204) out.write(bytes);
        }
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
