// Stand-in for the ad service's helper-era HTTP API (the service can't be had): the requests the
// old Java SDK (ApiHelperImpl) sends, answered from the offers this object holds. It registers its
// paths on a JDK HttpServer it is given (127.0.0.1, ephemeral port); DraraTixProperties.baseUrl
// points the SDK at that server ("http://127.0.0.1:<port>/").
package com.draratix.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LegacyOfferApi {

    static final String OFFERS = "/embedded_offers/offers_available_json";
    static final String PLAYER = "/embedded_offers/player";
    static final String TRACKINGS = "/trackings/";
    static final String WEB_TRAFFIC_VISITS = "/web_traffic_url_visits/create";
    static final String CLIENT_ERRORS = "/client_error_captures/create";
    static final String OFFER_COMPLETION = "/offer_completion/complete";

    /** Offers held per property id, in the order they were added. */
    private final Map<String, List<JsonObject>> offersByProperty = new LinkedHashMap<>();
    /** Every request received: "<path> <body>". */
    private final List<String> received = new ArrayList<>();
    /** Reward tokens of the offers whose completion was reported. */
    private final List<String> completedRewardTokens = new ArrayList<>();

    /**
     * Holds an offer (its JSON as the service sends it: id, title, type, reward_text,
     * reward_quantity, reward_token, ...) for the apps of one property.
     */
    public synchronized void holdOffer(String propertyId, String offerJson) {
        JsonObject offer = JsonParser.parseString(offerJson).getAsJsonObject();
        offersByProperty.computeIfAbsent(propertyId, k -> new ArrayList<>()).add(offer);
    }

    public synchronized List<String> received() {
        return new ArrayList<>(received);
    }

    public synchronized List<String> completedRewardTokens() {
        return new ArrayList<>(completedRewardTokens);
    }

    public void register(HttpServer server) {
        server.createContext(OFFERS, exchange -> answer(exchange, offersAvailable(exchange)));
        server.createContext(PLAYER, exchange -> answer(exchange, player(exchange)));
        HttpHandler recorded = exchange -> answer(exchange, record(exchange));
        server.createContext(TRACKINGS, recorded);
        server.createContext(WEB_TRAFFIC_VISITS, recorded);
        server.createContext(CLIENT_ERRORS, recorded);
        server.createContext(OFFER_COMPLETION, exchange -> answer(exchange, completion(exchange)));
    }

    /** The offers held for the request's property, with the endpoints the SDK is to use next. */
    private Reply offersAvailable(HttpExchange exchange) throws IOException {
        JsonObject request = jsonBody(exchange);
        if (request == null || !request.has("distributorid") || !request.has("propertyid")
                || !request.has("uid")) {
            return new Reply(400, "application/json", "{\"error\":\"distributorid, propertyid and uid are required\"}");
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/";
        JsonArray offers = new JsonArray();
        synchronized (this) {
            for (JsonObject held : offersByProperty.getOrDefault(request.get("propertyid").getAsString(), new ArrayList<>())) {
                JsonObject offer = held.deepCopy();
                if (!offer.has("catalog_frame_url")) {
                    offer.addProperty("catalog_frame_url", base + PLAYER.substring(1));
                }
                offers.add(offer);
            }
        }
        JsonObject response = new JsonObject();
        response.add("offers_available", offers);
        response.add("required_information", new JsonArray());
        response.add("offers_to_preload", new JsonArray());
        response.addProperty("inventory_cache_timeout_in_seconds", 600);
        response.addProperty("error_severity_level", 0);
        response.addProperty("error_reporting_endpoint", base + CLIENT_ERRORS.substring(1));
        response.addProperty("tracking_url", base + TRACKINGS.substring(1));
        return new Reply(200, "application/json", response.toString());
    }

    /** The player page of the offer named in the form body ("offer=video-<id>"). */
    private Reply player(HttpExchange exchange) throws IOException {
        String body = body(exchange);
        String offerId = null;
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && "offer".equals(URLDecoder.decode(pair.substring(0, eq), "UTF-8"))) {
                offerId = URLDecoder.decode(pair.substring(eq + 1), "UTF-8").replaceFirst("^video-", "");
            }
        }
        JsonObject offer = findOffer("id", offerId);
        if (offer == null) {
            return new Reply(404, "text/html", "<html><body>No such offer</body></html>");
        }
        String title = offer.has("title") ? offer.get("title").getAsString() : offerId;
        return new Reply(200, "text/html", "<html><body><h1>" + title + "</h1></body></html>");
    }

    private Reply record(HttpExchange exchange) throws IOException {
        body(exchange);
        return new Reply(200, "application/json", "{}");
    }

    /** Accepts the completion of an offer it holds, found by its reward token. */
    private Reply completion(HttpExchange exchange) throws IOException {
        JsonObject request = jsonBody(exchange);
        String rewardToken = request != null && request.has("reward_token") ? request.get("reward_token").getAsString() : null;
        if (findOffer("reward_token", rewardToken) == null) {
            return new Reply(404, "application/json", "{\"error\":\"unknown reward_token\"}");
        }
        synchronized (this) {
            completedRewardTokens.add(rewardToken);
        }
        return new Reply(200, "application/json", "{}");
    }

    private synchronized JsonObject findOffer(String field, String value) {
        if (value == null) {
            return null;
        }
        for (List<JsonObject> offers : offersByProperty.values()) {
            for (JsonObject offer : offers) {
                JsonElement element = offer.get(field);
                if (element != null && value.equals(element.getAsString())) {
                    return offer;
                }
            }
        }
        return null;
    }

    private JsonObject jsonBody(HttpExchange exchange) throws IOException {
        try {
            JsonElement parsed = JsonParser.parseString(body(exchange));
            return parsed.isJsonObject() ? parsed.getAsJsonObject() : null;
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Reads the request body (once per request) and records the request. */
    private String body(HttpExchange exchange) throws IOException {
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            received.add(exchange.getRequestURI().getPath() + " " + body);
        }
        return body;
    }

    private static final class Reply {
        final int status;
        final String contentType;
        final String body;

        Reply(int status, String contentType, String body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }
    }

    private static void answer(HttpExchange exchange, Reply reply) throws IOException {
        byte[] bytes = reply.body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", reply.contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(reply.status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
