// Stand-in for the app's cloud back end: a plain JDK HTTP server on localhost:80 serving the API_* calls.
package com.brivibex.elstat.stubs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Serves the calls the app builds from its API_* resources (src/main/res/values/config.xml), with
 * users, customers, commissioning packages, metadata and device parameters loaded from
 * cloud-seed.json beside this file. Sign-in is a plain stand-in: passwords are compared as
 * stored, tokens are random and held in memory. Calls carrying a body are kept per call name.
 */
public class CloudStandIn {

  static final String SEED = "stubs/hosts/com/brivibex/elstat/stubs/cloud-seed.json";
  static final String CONFIG = "src/main/res/values/config.xml";

  private final ObjectMapper mapper = new ObjectMapper();
  private final Map<String, String> config = new HashMap<>();
  private final Map<String, String> routes = new HashMap<>();
  private final JsonNode seed;
  private final Map<String, ObjectNode> metadata = new LinkedHashMap<>();
  private final ObjectNode deviceParameters;
  private final Map<String, String> accessTokens = new HashMap<>();
  private final Map<String, String> refreshTokens = new HashMap<>();
  private final Map<String, List<JsonNode>> received = new HashMap<>();
  private HttpServer server;

  private CloudStandIn() throws IOException {
    Matcher m = Pattern.compile("<string name=\"(API_\\w+|CLOUD_\\w+)\"[^>]*>([^<]*)</string>")
        .matcher(new String(Files.readAllBytes(Paths.get(CONFIG)), StandardCharsets.UTF_8));
    while (m.find()) {
      config.put(m.group(1), m.group(2));
    }
    route(null, "API_CALL_GET_TOKEN");
    for (String call : new String[] {"LOGOUT", "FORGOTTEN_PASSWORD"}) {
      route("API_PATH_ACCOUNT", "API_CALL_" + call);
    }
    for (String call : new String[] {"USER_DETAILS", "EXTENDED_COMMISSIONING_PACKAGE", "GET_DEVICE_PARAMETERS",
        "COMMISSION2", "DECOMMISSION", "EVENT_UPLOAD", "PARAMETER_UPLOAD", "DATA_UPLOAD"}) {
      route("API_PATH_MOBILE_SERVICE", "API_CALL_" + call);
    }
    route("API_PATH_METADATA", "API_CALL_GET_METADATA_BY_SERIAL_NUMBERS");
    route("API_PATH_METADATA", "API_CALL_UPDATE_METADATA");
    seed = mapper.readTree(new File(SEED));
    for (JsonNode info : seed.path("metadata")) {
      metadata.put(info.path("serialNumber").asText(), (ObjectNode) info.deepCopy());
    }
    deviceParameters = (ObjectNode) seed.path("deviceParameters").deepCopy();
  }

  private void route(String apiPath, String call) {
    routes.put((apiPath == null ? "" : "/" + config.get(apiPath)) + "/" + config.get(call), call);
  }

  /** Binds localhost:80 (the port the app's reachability test opens) and loads the seed. */
  public static CloudStandIn start() throws IOException {
    CloudStandIn standIn = new CloudStandIn();
    standIn.server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("localhost"), 80), 0);
    standIn.server.createContext("/", standIn::handle);
    standIn.server.start();
    return standIn;
  }

  public void stop() {
    server.stop(0);
  }

  /** Bodies accepted by a call, named by its API_CALL_* value (commission, data, events, update...). */
  public synchronized List<JsonNode> received(String callName) {
    List<JsonNode> bodies = received.get(callName);
    return bodies == null ? new ArrayList<JsonNode>() : new ArrayList<>(bodies);
  }

  /** The metadata held for a serial number, or null. */
  public synchronized JsonNode metadata(String serialNumber) {
    return metadata.get(serialNumber);
  }

  /** Whether an access token is still valid (issued and not logged out or expired). */
  public synchronized boolean accepts(String accessToken) {
    return accessTokens.containsKey(accessToken);
  }

  /** Forgets every access token issued so far, as if they had expired; refresh tokens stay valid. */
  public synchronized void expireAccessTokens() {
    accessTokens.clear();
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    try {
      String call = routes.get(exchange.getRequestURI().getPath());
      byte[] body = readAll(exchange.getRequestBody());
      if (call == null) {
        reply(exchange, 404, error("not_found", "No such call"));
      } else if (call.equals("API_CALL_GET_TOKEN")) {
        token(exchange, form(new String(body, StandardCharsets.UTF_8)));
      } else if (call.equals("API_CALL_FORGOTTEN_PASSWORD")) {
        JsonNode request = mapper.readTree(body);
        if (user(request.path("Email").asText()) == null) {
          reply(exchange, 400, error(config.get("CLOUD_ERROR_ACCOUNT_UNKNOWN"), "Unknown e-mail"));
        } else {
          keep(call, request);
          reply(exchange, 200, null);
        }
      } else {
        String header = exchange.getRequestHeaders().getFirst(config.get("API_CALL_AUTHORIZATION_HEADER_KEY"));
        String email = header == null ? null : accessTokens.get(header.replaceFirst("^Bearer ", ""));
        if (email == null) {
          ObjectNode denied = mapper.createObjectNode().put("Message", "Authorization has been denied for this request.");
          reply(exchange, 401, denied);
        } else {
          serve(exchange, call, user(email), header, body.length == 0 ? null : mapper.readTree(body));
        }
      }
    } catch (RuntimeException e) {
      reply(exchange, 500, error("server_error", String.valueOf(e)));
    }
  }

  private void token(HttpExchange exchange, Map<String, String> form) throws IOException {
    String email;
    if (!config.get("API_CALL_CLIENT_ID").equals(form.get("client_id"))) {
      reply(exchange, 400, error("invalid_client", "Unknown client"));
      return;
    } else if (config.get("API_CALL_GET_TOKEN_GRANT_TYPE").equals(form.get("grant_type"))) {
      JsonNode user = user(form.get("username"));
      boolean valid = user != null && user.path("password").asText().equals(form.get("password"));
      email = valid ? user.path("email").asText() : null;
    } else if (config.get("API_CALL_REFRESH_TOKEN_GRANT_TYPE").equals(form.get("grant_type"))) {
      email = refreshTokens.remove(String.valueOf(form.get("refresh_token")));
    } else {
      reply(exchange, 400, error("unsupported_grant_type", "Unsupported grant type"));
      return;
    }
    if (email == null) {
      reply(exchange, 400, error(config.get("CLOUD_ERROR_ACCOUNT_UNKNOWN"), "The user name or password is incorrect."));
      return;
    }
    String access = UUID.randomUUID().toString();
    String refresh = UUID.randomUUID().toString();
    accessTokens.put(access, email);
    refreshTokens.put(refresh, email);
    reply(exchange, 200, mapper.createObjectNode().put("access_token", access).put("refresh_token", refresh)
        .put("token_type", "bearer").put("roles", user(email).path("roles").asText()));
  }

  private void serve(HttpExchange exchange, String call, JsonNode user, String header, JsonNode body) throws IOException {
    switch (call) {
      case "API_CALL_LOGOUT":
        accessTokens.remove(header.replaceFirst("^Bearer ", ""));
        reply(exchange, 200, null);
        return;
      case "API_CALL_USER_DETAILS":
        ObjectNode details = mapper.createObjectNode().put("email", user.path("email").asText());
        details.put("fullName", user.path("firstName").asText() + " " + user.path("lastName").asText());
        for (String field : new String[] {"firstName", "lastName", "companyName", "appPermissions", "customerId"}) {
          details.set(field, user.path(field));
        }
        reply(exchange, 200, details);
        return;
      case "API_CALL_EXTENDED_COMMISSIONING_PACKAGE":
        ArrayNode packages = mapper.createArrayNode();
        for (JsonNode customer : seed.path("customers")) {
          if (contains(user.path("customers"), customer.path("id")) && seed.path("packages").has(customer.path("id").asText())) {
            packages.addObject().put("customerId", customer.path("id").asInt()).put("customerName", customer.path("name").asText())
                .set("commissionPackage", seed.path("packages").path(customer.path("id").asText()));
          }
        }
        reply(exchange, 200, packages);
        return;
      case "API_CALL_GET_DEVICE_PARAMETERS":
        JsonNode values = deviceParameters.get(query(exchange).get("customerAssetId"));
        reply(exchange, 200, values == null ? mapper.createArrayNode() : values);
        return;
      case "API_CALL_GET_METADATA_BY_SERIAL_NUMBERS":
        ArrayNode found = mapper.createArrayNode();
        for (JsonNode serial : body) {
          if (metadata.containsKey(serial.asText())) {
            found.add(metadata.get(serial.asText()));
          }
        }
        reply(exchange, 200, found);
        return;
      default:
        store(exchange, call, body);
    }
  }

  /** Calls that hand data in: each accepted body is kept under its call name. */
  private void store(HttpExchange exchange, String call, JsonNode body) throws IOException {
    String serial = body.path("nexoController").path("serialNumber").asText(body.path("serialNumber").asText(null));
    String assetId = body.path("nexoController").path("customerAssetId").asText(body.path("customerAssetId").asText(null));
    if (serial == null && !(call.equals("API_CALL_DECOMMISSION") && assetId != null)) {
      reply(exchange, 400, error("invalid_request", "No serial number"));
      return;
    }
    if (call.equals("API_CALL_DATA_UPLOAD")) {
      for (JsonNode earlier : received(config.get(call))) {
        if (earlier.path("transactionId").equals(body.path("transactionId"))) {
          reply(exchange, 409, error("conflict", "Transaction already received"));
          return;
        }
      }
    } else if (call.equals("API_CALL_COMMISSION2")) {
      ObjectNode info = mapper.createObjectNode().put("serialNumber", serial);
      info.set("customerAssetId", body.path("nexoController").path("customerAssetId"));
      info.set("storeId", body.path("retailer").path("storeId"));
      info.set("storeName", body.path("retailer").path("name"));
      info.set("competitorsInStore", body.path("retailer").path("hasCompetitorCoolers"));
      metadata.put(serial, info);
    } else if (call.equals("API_CALL_DECOMMISSION")) {
      for (String known : new ArrayList<>(metadata.keySet())) {
        if (known.equals(serial) || metadata.get(known).path("customerAssetId").asText().equals(assetId)) {
          metadata.remove(known);
        }
      }
    } else if (call.equals("API_CALL_UPDATE_METADATA")) {
      if (!metadata.containsKey(serial)) {
        reply(exchange, 404, error("not_found", "Unknown serial number"));
        return;
      }
      metadata.get(serial).setAll((ObjectNode) body);
    } else if (call.equals("API_CALL_PARAMETER_UPLOAD")) {
      if (assetId != null) {
        Map<Integer, JsonNode> byCode = new LinkedHashMap<>();
        for (JsonNode value : deviceParameters.path(assetId)) {
          byCode.put(value.path("firmwareCode").asInt(), value);
        }
        for (JsonNode event : body.path("parameterValues")) {
          byCode.put(event.path("firmwareCode").asInt(), mapper.createObjectNode().put("firmwareCode", event.path("firmwareCode").asInt())
              .put("rawValue", event.path("rawValue").asInt()).put("code", event.path("code").asText()));
        }
        deviceParameters.set(assetId, mapper.valueToTree(byCode.values()));
      }
    }
    keep(call, body);
    reply(exchange, 200, null);
  }

  private void keep(String call, JsonNode body) {
    String name = config.get(call);
    if (!received.containsKey(name)) {
      received.put(name, new ArrayList<JsonNode>());
    }
    received.get(name).add(body);
  }

  private JsonNode user(String email) {
    for (JsonNode user : seed.path("users")) {
      if (user.path("email").asText().equalsIgnoreCase(String.valueOf(email))) {
        return user;
      }
    }
    return null;
  }

  private static boolean contains(JsonNode array, JsonNode value) {
    for (JsonNode item : array) {
      if (item.asText().equals(value.asText())) {
        return true;
      }
    }
    return false;
  }

  private ObjectNode error(String error, String description) {
    return mapper.createObjectNode().put("error", error).put("error_description", description);
  }

  private static Map<String, String> query(HttpExchange exchange) throws IOException {
    String query = exchange.getRequestURI().getRawQuery();
    return form(query == null ? "" : query);
  }

  private static Map<String, String> form(String encoded) throws IOException {
    Map<String, String> fields = new HashMap<>();
    for (String pair : encoded.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        fields.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      }
    }
    return fields;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    byte[] chunk = new byte[8192];
    for (int n; (n = in.read(chunk)) > 0; ) {
      bytes.write(chunk, 0, n);
    }
    return bytes.toByteArray();
  }

  private void reply(HttpExchange exchange, int code, JsonNode body) throws IOException {
    byte[] bytes = body == null ? new byte[0] : mapper.writeValueAsBytes(body);
    exchange.getResponseHeaders().set("Content-Type", "application/json");
    exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
    exchange.close();
  }
}
