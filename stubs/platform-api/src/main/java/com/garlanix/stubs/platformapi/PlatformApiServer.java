/*
 * STAND-IN for the Garlanix cloud (the Push API and the Platform API), which can't be reached from
 * here. It answers only the calls the platform SDK makes, keeps everything in memory, and prints one
 * line for each change to its index. Differences from the cloud: the queue delay of a "delete older
 * than" request is not waited for, the deletion is applied at once; upload URIs point back at this
 * server.
 */
package com.garlanix.stubs.platformapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * HTTP front of the stand-in: checks the key and the organization, routes each SDK call to the
 * {@link PlatformIndex} and writes its answer, or an error body the SDK reads as an ErrorResponse.
 */
public class PlatformApiServer {

    private static final Pattern UPLOAD = Pattern.compile("/upload/([^/]+)");
    private static final Pattern PUSH = Pattern.compile(
            "/push/v1/organizations/([^/]+)/(files|sources/([^/]+)/documents/(batch|olderthan))");
    private static final Pattern PLATFORM = Pattern.compile("/rest/organizations/([^/]+)/(.+)");
    private static final Pattern SOURCE = Pattern.compile("sources/([^/]+)");
    private static final Pattern FIELD = Pattern.compile("indexes/fields/([^/]+)");

    private final String organizationId;
    private final String apiKey;
    private final PlatformIndex index;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(16);
    private final Gson gson = new Gson();

    private PlatformApiServer(int port, String organizationId, String apiKey, List<String> sourceIds) throws IOException {
        this.organizationId = organizationId;
        this.apiKey = apiKey;
        this.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        this.index = new PlatformIndex("http://127.0.0.1:" + server.getAddress().getPort() + "/upload/", sourceIds);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
    }

    /**
     * Starts a server on 127.0.0.1.
     *
     * @param port           the port, or 0 for a free one
     * @param organizationId the only organization it accepts
     * @param apiKey         the only key it accepts
     * @param sourceIds      the ids of the sources that exist at start
     * @return the running server
     * @throws IOException when the port can't be bound
     */
    public static PlatformApiServer start(int port, String organizationId, String apiKey, List<String> sourceIds)
            throws IOException {
        PlatformApiServer platformApiServer = new PlatformApiServer(port, organizationId, apiKey, sourceIds);
        platformApiServer.server.start();
        return platformApiServer;
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 3) {
            System.err.println("Usage: java -jar platform-api-stub.jar <port> <organizationId> <apiKey> [<sourceId>...]");
            System.exit(2);
        }
        PlatformApiServer platformApiServer = start(Integer.parseInt(args[0]), args[1], args[2],
                Arrays.asList(args).subList(3, args.length));
        System.out.println("Garlanix API stand-in listening on http://127.0.0.1:" + platformApiServer.getPort()
                + " (Push API at /push, Platform API at /), organization " + args[1]);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public PlatformIndex getIndex() {
        return index;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, List<String>> query = parseQuery(exchange.getRequestURI().getRawQuery());
            byte[] body = exchange.getRequestBody().readAllBytes();
            Matcher upload = UPLOAD.matcher(path);
            if (upload.matches() && exchange.getRequestMethod().equals("PUT")) {
                index.storeFile(upload.group(1), body);
                send(exchange, 200, null);
                return;
            }
            Matcher push = PUSH.matcher(path);
            Matcher platform = PLATFORM.matcher(path);
            boolean pushApi = push.matches();
            if (!pushApi && !platform.matches()) {
                throw new PlatformException(404, "NOT_FOUND", "No such resource: " + path);
            }
            authorize(exchange, pushApi ? push.group(1) : platform.group(1));
            String answer = pushApi
                    ? routePush(exchange.getRequestMethod(), push, query)
                    : routePlatform(exchange.getRequestMethod(), platform.group(2), query, body);
            send(exchange, 200, answer);
        } catch (PlatformException e) {
            sendError(exchange, e.status, e.errorCode, e.getMessage());
        } catch (JsonParseException | IllegalArgumentException | IllegalStateException e) {
            sendError(exchange, 400, "INVALID_REQUEST", String.valueOf(e.getMessage()));
        }
    }

    private static void sendError(HttpExchange exchange, int status, String errorCode, String message) throws IOException {
        JsonObject error = new JsonObject();
        error.addProperty("errorCode", errorCode);
        error.addProperty("message", message);
        send(exchange, status, error.toString());
    }

    private void authorize(HttpExchange exchange, String organization) throws PlatformException {
        String authorization = exchange.getRequestHeaders().getFirst("Authorization");
        if (!("Bearer " + apiKey).equals(authorization)) {
            throw new PlatformException(401, "INVALID_TOKEN", "The API key is missing or invalid.");
        }
        if (!organizationId.equals(organization)) {
            throw new PlatformException(403, "ACCESS_DENIED", "The API key has no access to organization " + organization + ".");
        }
    }

    private String routePush(String method, Matcher push, Map<String, List<String>> query)
            throws PlatformException {
        if (push.group(2).equals("files") && method.equals("POST")) {
            return index.createFileContainer().toString();
        }
        String sourceId = push.group(3);
        if ("batch".equals(push.group(4)) && method.equals("PUT")) {
            index.applyBatch(sourceId, single(query, "fileId"), Long.parseLong(single(query, "orderingId")));
            return null;
        }
        if ("olderthan".equals(push.group(4)) && method.equals("DELETE")) {
            index.deleteOlderThan(sourceId, Long.parseLong(single(query, "orderingId")));
            return null;
        }
        throw new PlatformException(405, "METHOD_NOT_ALLOWED", method + " is not allowed here.");
    }

    private String routePlatform(String method, String resource, Map<String, List<String>> query, byte[] body)
            throws PlatformException {
        String text = new String(body, StandardCharsets.UTF_8);
        Matcher source = SOURCE.matcher(resource);
        Matcher field = FIELD.matcher(resource);
        String route = method + " " + resource;
        if (route.equals("POST sources")) {
            return index.createSource(JsonParser.parseString(text).getAsJsonObject()).toString();
        } else if (route.equals("GET sources/pages")) {
            return index.getSources(page(query), perPage(query), query.containsKey("filter") ? single(query, "filter") : null).toString();
        } else if (source.matches() && method.equals("GET")) {
            return index.getSource(source.group(1)).toString();
        } else if (source.matches() && method.equals("PUT")) {
            return index.updateSource(source.group(1), JsonParser.parseString(text).getAsJsonObject()).toString();
        } else if (route.equals("GET indexes/page/fields")) {
            return index.getFields(page(query), perPage(query)).toString();
        } else if (route.equals("POST indexes/fields/batch/create")) {
            index.createFields(gson.fromJson(text, JsonArray.class));
            return null;
        } else if (route.equals("PUT indexes/fields/batch/update")) {
            index.updateFields(gson.fromJson(text, JsonArray.class));
            return null;
        } else if (route.equals("DELETE indexes/fields/batch/delete")) {
            index.deleteFields(query.getOrDefault("fields", new ArrayList<>()));
            return null;
        } else if (field.matches() && method.equals("GET")) {
            return index.getField(field.group(1)).toString();
        }
        throw new PlatformException(404, "NOT_FOUND", "No such resource: " + route);
    }

    private static int page(Map<String, List<String>> query) {
        return query.containsKey("page") ? Integer.parseInt(single(query, "page")) : 0;
    }

    private static int perPage(Map<String, List<String>> query) {
        return query.containsKey("perPage") ? Integer.parseInt(single(query, "perPage")) : 100;
    }

    private static String single(Map<String, List<String>> query, String name) {
        List<String> values = query.get(name);
        if (values == null || values.isEmpty()) {
            throw new IllegalArgumentException("The parameter " + name + " is missing.");
        }
        return values.get(0);
    }

    private static Map<String, List<String>> parseQuery(String rawQuery) {
        Map<String, List<String>> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            String[] parts = pair.split("=", 2);
            query.computeIfAbsent(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), key -> new ArrayList<>())
                    .add(parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
        }
        return query;
    }

    private static void send(HttpExchange exchange, int status, String answer) throws IOException {
        byte[] bytes = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream outputStream = exchange.getResponseBody()) {
            outputStream.write(bytes);
        }
    }
}
