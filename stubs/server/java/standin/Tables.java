/*
 * Stand-in for the Azure Mobile Apps table backend, written for this project (part of StandInServer): rows kept
 * per table, as the app's replacement client pushes and pulls them.
 *   GET    /tables/{Table}?$filter=...&$orderby=...&$top=N  -> 200 JSON array
 *   GET    /tables/{Table}/{id}  -> 200 item / 404
 *   POST   /tables/{Table}       -> 201 item with createdAt, updatedAt; 409 and the stored item if the id exists
 *   PATCH  /tables/{Table}/{id}  -> 200 merged item, updatedAt refreshed / 404
 *   DELETE /tables/{Table}/{id}  -> 204 / 404
 * $filter is OData: predicates (field eq 'value') and (field ne 'value') ('' escapes a quote), combined with
 * and / or and parentheses; $orderby is field [asc|desc], comma separated.
 */
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/**
 * Keeps rows in memory, one id-keyed map per table name in insertion order, and answers table
 * requests against them. handle splits the path into a table name and an optional id, creating an
 * empty table for any name it has not seen. It then routes on the method: a GET without an id goes
 * to query, which keeps the rows that the parsed $filter accepts, sorts them by $orderby, and cuts
 * the list to $top. POST, PATCH and load stamp createdAt and updatedAt. The stored JsonObject
 * instances are the ones sent back, and PATCH changes them in place.
 */
final class Tables {

    private static final DateTimeFormatter ISO_8601 =
            DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);

    private final Map<String, Map<String, JsonObject>> tables = new HashMap<>();

    void handle(HttpExchange exchange) throws IOException {
        String[] names = exchange.getRequestURI().getPath().substring("/tables/".length()).split("/", 2);
        Map<String, JsonObject> rows = tables.computeIfAbsent(names[0], table -> new LinkedHashMap<>());
        String id = names.length > 1 ? names[1] : null;
        JsonObject row = id == null ? null : rows.get(id);
        String method = exchange.getRequestMethod();
        if (method.equals("GET") && id == null) {
            query(exchange, rows.values());
        } else if (method.equals("POST") && id == null) {
            JsonObject item = body(exchange);
            if (!item.has("id") || item.get("id").isJsonNull()) {
                item.addProperty("id", UUID.randomUUID().toString());
            }
            JsonObject stored = rows.get(item.get("id").getAsString());
            if (stored != null) {
                send(exchange, 409, stored);
                return;
            }
            store(rows, item, ISO_8601.format(Instant.now()));
            send(exchange, 201, item);
        } else if (row == null) {
            send(exchange, 404, error("The item does not exist"));
        } else if (method.equals("GET")) {
            send(exchange, 200, row);
        } else if (method.equals("PATCH")) {
            for (Map.Entry<String, JsonElement> field : body(exchange).entrySet()) {
                if (!field.getKey().equals("id") && !field.getKey().equals("createdAt")) {
                    row.add(field.getKey(), field.getValue());
                }
            }
            row.addProperty("updatedAt", ISO_8601.format(Instant.now()));
            send(exchange, 200, row);
        } else if (method.equals("DELETE")) {
            rows.remove(id);
            StandInServer.send(exchange, 204, "application/json", new byte[0]);
        } else {
            send(exchange, 405, error("Method not allowed"));
        }
    }

    /** Adds rows the backend already holds, a JSON array of them per table name. */
    void load(JsonObject rowsByTable) {
        String now = ISO_8601.format(Instant.now());
        for (Map.Entry<String, JsonElement> table : rowsByTable.entrySet()) {
            Map<String, JsonObject> rows = tables.computeIfAbsent(table.getKey(), name -> new LinkedHashMap<>());
            for (JsonElement row : table.getValue().getAsJsonArray()) {
                store(rows, row.getAsJsonObject(), now);
            }
        }
    }

    /** Keeps the item under its id, created and updated now. */
    private static void store(Map<String, JsonObject> rows, JsonObject item, String now) {
        item.addProperty("createdAt", now);
        item.addProperty("updatedAt", now);
        rows.put(item.get("id").getAsString(), item);
    }

    private void query(HttpExchange exchange, Iterable<JsonObject> rows) throws IOException {
        Map<String, String> options = StandInServer.decode(exchange.getRequestURI().getRawQuery());
        Predicate<JsonObject> filter;
        try {
            filter = options.containsKey("$filter") ? new Filter(options.get("$filter")).parse() : row -> true;
        } catch (IllegalArgumentException e) {
            send(exchange, 400, error(e.getMessage()));
            return;
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject row : rows) {
            if (filter.test(row)) {
                found.add(row);
            }
        }
        if (options.containsKey("$orderby")) {
            found.sort(order(options.get("$orderby")));
        }
        int top = options.containsKey("$top") ? Integer.parseInt(options.get("$top")) : found.size();
        JsonArray array = new JsonArray();
        for (JsonObject row : found.subList(0, Math.min(top, found.size()))) {
            array.add(row);
        }
        send(exchange, 200, array);
    }

    private static Comparator<JsonObject> order(String orderBy) {
        Comparator<JsonObject> order = (a, b) -> 0;
        for (String clause : orderBy.split(",")) {
            String[] words = clause.trim().split("\\s+");
            Comparator<JsonObject> byField = (a, b) -> compare(a.get(words[0]), b.get(words[0]));
            order = order.thenComparing(words.length > 1 && words[1].equals("desc") ? byField.reversed() : byField);
        }
        return order;
    }

    /** Missing values first, numbers by value, anything else as text. */
    private static int compare(JsonElement a, JsonElement b) {
        boolean aMissing = a == null || a.isJsonNull();
        boolean bMissing = b == null || b.isJsonNull();
        if (aMissing || bMissing) {
            return Boolean.compare(!aMissing, !bMissing);
        }
        if (a.getAsJsonPrimitive().isNumber() && b.getAsJsonPrimitive().isNumber()) {
            return Double.compare(a.getAsDouble(), b.getAsDouble());
        }
        return a.getAsString().compareTo(b.getAsString());
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        return JsonParser.parseString(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8))
                .getAsJsonObject();
    }

    private static JsonObject error(String message) {
        JsonObject error = new JsonObject();
        error.addProperty("error", message);
        return error;
    }

    private static void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        StandInServer.send(exchange, status, "application/json", body.toString());
    }

    /** Parses a $filter: or binds looser than and; a literal is 'text'. */
    private static final class Filter {

        private final List<String> tokens = new ArrayList<>();
        private int position;

        Filter(String filter) {
            int i = 0;
            while (i < filter.length()) {
                char c = filter.charAt(i);
                if (Character.isWhitespace(c)) {
                    i++;
                } else if (c == '(' || c == ')') {
                    tokens.add(String.valueOf(c));
                    i++;
                } else if (c == '\'') {
                    // kept with its opening quote, which marks it as a literal
                    StringBuilder literal = new StringBuilder("'");
                    i++;
                    while (true) {
                        if (i >= filter.length()) {
                            throw new IllegalArgumentException("unterminated string in $filter");
                        }
                        if (filter.charAt(i) == '\'') {
                            if (i + 1 < filter.length() && filter.charAt(i + 1) == '\'') {
                                literal.append('\'');
                                i += 2;
                                continue;
                            }
                            i++;
                            break;
                        }
                        literal.append(filter.charAt(i++));
                    }
                    tokens.add(literal.toString());
                } else {
                    int start = i;
                    while (i < filter.length() && !Character.isWhitespace(filter.charAt(i))
                            && "()'".indexOf(filter.charAt(i)) < 0) {
                        i++;
                    }
                    tokens.add(filter.substring(start, i));
                }
            }
        }

        Predicate<JsonObject> parse() {
            Predicate<JsonObject> predicate = or();
            if (position < tokens.size()) {
                throw new IllegalArgumentException("unexpected '" + tokens.get(position) + "' in $filter");
            }
            return predicate;
        }

        private Predicate<JsonObject> or() {
            Predicate<JsonObject> predicate = and();
            while (position < tokens.size() && tokens.get(position).equals("or")) {
                position++;
                predicate = predicate.or(and());
            }
            return predicate;
        }

        private Predicate<JsonObject> and() {
            Predicate<JsonObject> predicate = primary();
            while (position < tokens.size() && tokens.get(position).equals("and")) {
                position++;
                predicate = predicate.and(primary());
            }
            return predicate;
        }

        private Predicate<JsonObject> primary() {
            if (next().equals("(")) {
                Predicate<JsonObject> predicate = or();
                if (!next().equals(")")) {
                    throw new IllegalArgumentException("missing ')' in $filter");
                }
                return predicate;
            }
            String field = tokens.get(position - 1);
            String operator = next();
            String literal = next();
            if (!literal.startsWith("'")) {
                throw new IllegalArgumentException("expected a quoted value after " + field + " " + operator);
            }
            String value = literal.substring(1);
            Predicate<JsonObject> equal = row -> {
                JsonElement element = row.get(field);
                return element != null && !element.isJsonNull() && element.getAsString().equals(value);
            };
            // The stub accepts only eq and ne against quoted text, compared as strings, and any
            // other operator gives a 400. The real OData filter of the Azure Mobile Apps backend
            // also takes comparison operators such as gt and lt, and it takes unquoted number
            // literals.
            if (operator.equals("eq")) {
                return equal;
            }
            if (operator.equals("ne")) {
                return equal.negate();
            }
            throw new IllegalArgumentException("unknown operator '" + operator + "' in $filter");
        }

        private String next() {
            if (position >= tokens.size()) {
                throw new IllegalArgumentException("$filter ends too early");
            }
            return tokens.get(position++);
        }
    }
}
