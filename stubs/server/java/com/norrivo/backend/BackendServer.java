// Stand-in for the app's backend, a server that cannot be had here: every endpoint the app calls
// (the /api/v1/ routes of agents, their jobs, customers' jobs and companies; see routes() and the
// README), on the JDK's HttpServer, with its Pusher channels (ChannelServer) and Pusher's
// REST trigger. State lives in memory, seeded at start from backend/seed.json: sessions by token,
// passwords, one-time passwords (kept here, as no SMS leaves this machine), the agent limit, job
// states, and uploads served back as image URLs. Every reply comes from that state.
// Run alone: BackendServer [httpPort [channelPort]] (defaults 8080 and 6001, as the app's settings).
package com.norrivo.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer {
    private static final long HOUR = 3600_000L, DAY = 24 * HOUR;

    /** A refused call: an HTTP 4xx with {"errors": [message]}. */
    static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** One request: its query, form or multipart fields, uploaded files and session token. */
    static class Call {
        final Map<String, String> query = new HashMap<>(), form = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        final String token;
        final byte[] body;

        Call(HttpExchange exchange) throws IOException {
            token = exchange.getRequestHeaders().getFirst("Session-Token");
            body = exchange.getRequestBody().readAllBytes();
            parseUrlEncoded(exchange.getRequestURI().getRawQuery(), query);
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(type.substring(type.indexOf("boundary=") + 9));
            } else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(body, StandardCharsets.UTF_8), form);
            }
        }

        private static void parseUrlEncoded(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) return;
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                into.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        /** Parts as the app's MultiPartRequest writes them; Latin-1 keeps each byte as one char. */
        private void parseMultipart(String boundary) {
            String all = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : all.split("--" + Pattern.quote(boundary))) {
                int split = part.indexOf("\r\n\r\n");
                if (split < 0) continue;
                String head = part.substring(0, split);
                String content = part.substring(split + 4, part.endsWith("\r\n") ? part.length() - 2 : part.length());
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(head);
                if (!name.find()) continue;
                if (head.contains("filename=")) files.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
                else form.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }

        String required(String field) {
            String value = form.containsKey(field) ? form.get(field) : query.get(field);
            if (value == null || value.trim().isEmpty()) throw new Refusal(422, field.replace('_', ' ') + " is required");
            return value.trim();
        }

        String optional(String field) {
            String value = form.get(field);
            return value == null || value.trim().isEmpty() ? null : value.trim();
        }

        double number(String field) {
            try {
                return Double.parseDouble(required(field));
            } catch (NumberFormatException e) {
                throw new Refusal(422, field + " must be a number");
            }
        }
    }

    interface Handler {
        Object handle(Call call, Matcher path) throws JSONException;
    }

    private final Map<Pattern, Handler> routes = new LinkedHashMap<>();
    private final Map<String, JSONObject> companies = new HashMap<>(), agents = new HashMap<>(),
            customers = new HashMap<>(), vehicles = new HashMap<>(), packages = new HashMap<>(), jobs = new HashMap<>();
    private final List<String> products = new ArrayList<>();
    private final List<JSONObject> transactions = new ArrayList<>();
    /** Session token -> "agent:ID" or "company:ID". */
    private final Map<String, String> sessions = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100;
    private final HttpServer http;
    private final ChannelServer channels;
    private final String baseUrl;

    private BackendServer(String host, int httpPort, int channelPort) throws Exception {
        seed();
        http = HttpServer.create(new InetSocketAddress(host, httpPort), 0);
        http.setExecutor(Executors.newCachedThreadPool());
        http.createContext("/", this::serve);
        http.start();
        baseUrl = "http://" + host + ":" + http.getAddress().getPort() + "/";
        channels = new ChannelServer(new InetSocketAddress(host, channelPort));
        channels.startAndWait();
        routes();
    }

    public static BackendServer start(String host, int httpPort, int channelPort) throws Exception {
        return new BackendServer(host, httpPort, channelPort);
    }

    public static void main(String[] args) throws Exception {
        BackendServer server = start("127.0.0.1", args.length > 0 ? Integer.parseInt(args[0]) : 8080,
                args.length > 1 ? Integer.parseInt(args[1]) : 6001);
        System.out.println("Backend at " + server.baseUrl() + ", channels at ws://127.0.0.1:" + server.channelPort());
    }

    public String baseUrl() {
        return baseUrl;
    }

    public int channelPort() {
        return channels.getPort();
    }

    public void stop() throws InterruptedException {
        http.stop(0);
        channels.stop(1000);
    }

    /** A copy of one record of the state: table is companies, agents, customers, vehicles or jobs. */
    public synchronized JSONObject record(String table, Object id) {
        JSONObject found = table(table).get(String.valueOf(id));
        try {
            return found == null ? null : new JSONObject(found.toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** A job as the customer side publishes it with new_wash_request. */
    public synchronized String offer(Object jobId) throws JSONException {
        return jobJson(jobs.get(String.valueOf(jobId))).toString();
    }

    /** The one-time password last sent to an agent's phone or a company's email. */
    public synchronized String otpOf(String phoneOrEmail) {
        for (JSONObject who : all(agents, companies))
            if (phoneOrEmail.equals(who.optString("phone_number")) || phoneOrEmail.equals(who.optString("email")))
                return who.optString("otp", null);
        return null;
    }

    /** Publishes an event, as the customer side does through Pusher's REST trigger. */
    public synchronized int trigger(String event, String channel, String data) {
        if (event.equals("job_cancelled_by_customer")) {
            try {
                JSONObject job = jobs.get(new JSONObject(data).optString("id"));
                if (job != null && isActive(job)) job.put("status", "CANCELLED");
            } catch (JSONException e) {
                throw new Refusal(422, "The data of job_cancelled_by_customer is the job: " + e.getMessage());
            }
        }
        return channels.publish(channel, event, data);
    }

    // ---- state

    private Map<String, JSONObject> table(String name) {
        switch (name) {
            case "companies": return companies;
            case "agents": return agents;
            case "customers": return customers;
            case "vehicles": return vehicles;
            case "jobs": return jobs;
            default: throw new IllegalArgumentException(name);
        }
    }

    @SafeVarargs
    private static List<JSONObject> all(Map<String, JSONObject>... tables) {
        List<JSONObject> list = new ArrayList<>();
        for (Map<String, JSONObject> t : tables) list.addAll(t.values());
        return list;
    }

    private void seed() throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(resource("seed.json"), StandardCharsets.UTF_8));
        for (String image : new String[]{"car.png", "person.png", "company.png"}) uploads.put(image, resource(image));
        String[] tables = {"companies", "agents", "customers", "vehicles", "packages", "jobs"};
        List<Map<String, JSONObject>> maps = List.of(companies, agents, customers, vehicles, packages, jobs);
        long now = System.currentTimeMillis();
        for (int t = 0; t < tables.length; t++) {
            JSONArray rows = seed.getJSONArray(tables[t]);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                if (row.has("ended_hours_ago")) {
                    row.put("ended_at", now - row.getLong("ended_hours_ago") * HOUR);
                    row.put("started_at", row.getLong("ended_at") - row.getLong("duration_minutes") * 60_000L);
                }
                maps.get(t).put(row.getString("id"), row);
            }
        }
        JSONArray ids = seed.getJSONArray("products");
        for (int i = 0; i < ids.length(); i++) products.add(ids.getString(i));
        JSONArray bought = seed.getJSONArray("transactions");
        for (int i = 0; i < bought.length(); i++) {
            JSONObject row = bought.getJSONObject(i);
            transactions.add(row.put("expires_at", utc(now + row.getLong("expires_in_days") * DAY)));
        }
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) throw new IOException("missing resource backend/" + name);
            return in.readAllBytes();
        }
    }

    private static String utc(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }

    private String newId() {
        return String.valueOf(nextId++);
    }

    private String otp() {
        return String.format(Locale.US, "%06d", random.nextInt(1_000_000));
    }

    private String store(byte[] image) {
        String name = UUID.randomUUID() + ".png";
        uploads.put(name, image);
        return name;
    }

    private String url(String upload) {
        return upload == null || upload.isEmpty() ? "" : baseUrl + "uploads/" + upload;
    }

    private JSONObject photo(String upload) throws JSONException {
        return new JSONObject().put("image_url", url(upload));
    }

    private String session(String kind, JSONObject who) throws JSONException {
        String token = UUID.randomUUID().toString();
        sessions.put(token, kind + ":" + who.getString("id"));
        return token;
    }

    private JSONObject signedIn(Call call, String kind, Map<String, JSONObject> table) {
        String who = call.token == null ? null : sessions.get(call.token);
        if (who == null || !who.startsWith(kind + ":") || !table.containsKey(who.substring(kind.length() + 1)))
            throw new Refusal(401, "Please sign in again");
        return table.get(who.substring(kind.length() + 1));
    }

    private static boolean isActive(JSONObject job) {
        String status = job.optString("status");
        return status.equals("ACCEPTED") || status.equals("STARTED");
    }

    private JSONObject activeJob(JSONObject agent) {
        for (JSONObject job : jobs.values())
            if (isActive(job) && job.optString("agent_id").equals(agent.optString("id"))) return job;
        return null;
    }

    private JSONObject requireActiveJob(JSONObject agent, String status) throws JSONException {
        JSONObject job = activeJob(agent);
        if (job == null || (status != null && !job.getString("status").equals(status)))
            throw new Refusal(422, status == null ? "You have no wash in progress" : "The wash is not " + status.toLowerCase(Locale.US));
        return job;
    }

    private JSONObject ownJob(JSONObject agent, String id) {
        JSONObject job = jobs.get(id);
        if (job == null || !job.optString("agent_id").equals(agent.optString("id"))) throw new Refusal(404, "No such wash");
        return job;
    }

    private static String avg(double sum, int count) {
        return String.format(Locale.US, "%.1f", count == 0 ? 0 : sum / count);
    }

    private JSONObject jobJson(JSONObject job) throws JSONException {
        JSONObject customer = customers.get(job.getString("customer_id"));
        JSONObject vehicle = vehicles.get(job.getString("vehicle_id"));
        JSONObject pkg = packages.get(job.getString("package_id"));
        return new JSONObject()
                .put("id", job.getString("id"))
                .put("status", job.getString("status"))
                .put("location", job.getJSONArray("location"))
                .put("address_note", job.getString("address_note"))
                .put("job_ended_at", job.has("ended_at") ? utc(job.getLong("ended_at")) : JSONObject.NULL)
                .put("vehicle_details", new JSONObject().put("photo", url(vehicle.getString("photo")))
                        .put("numberplate", vehicle.getString("numberplate")).put("model", vehicle.getString("model"))
                        .put("color", vehicle.getString("color")).put("year", vehicle.getString("year"))
                        .put("vin", vehicle.getString("vin")))
                .put("customer_details", new JSONObject().put("name", customer.getString("name"))
                        .put("email", customer.getString("email")).put("phone", customer.getString("phone"))
                        .put("avg_rating", avg(customer.getDouble("rating_sum"), customer.getInt("rating_count")))
                        .put("photo", photo(customer.getString("photo"))))
                .put("package_details", new JSONObject().put("id", pkg.getInt("id")).put("code", pkg.getString("code"))
                        .put("name", pkg.getString("name")).put("summary", pkg.getString("summary"))
                        .put("description", pkg.getString("description"))
                        .put("formatted_price", "$" + pkg.getString("price")));
    }

    private JSONObject agentJson(JSONObject agent) throws JSONException {
        return new JSONObject().put("id", agent.getString("id")).put("name", agent.getString("name"))
                .put("email", agent.getString("email")).put("phone_number", agent.getString("phone_number"))
                .put("active", agent.getBoolean("active")).put("photo", photo(agent.getString("photo")));
    }

    private int activeAgents(JSONObject company) {
        int count = 0;
        for (JSONObject agent : agents.values())
            if (agent.optString("company_id").equals(company.optString("id")) && agent.optBoolean("active")) count++;
        return count;
    }

    private JSONObject companyAgent(JSONObject company, String id) {
        JSONObject agent = agents.get(id);
        if (agent == null || !agent.optString("company_id").equals(company.optString("id")))
            throw new Refusal(404, "No such agent");
        return agent;
    }

    /** Checks an agent form; email and phone must not belong to another agent. */
    private void fillAgent(JSONObject agent, Call call, boolean passwordRequired) throws JSONException {
        String email = call.required("email"), phone = call.required("phone_number");
        for (JSONObject other : agents.values()) {
            if (other == agent) continue;
            if (other.getString("email").equalsIgnoreCase(email)) throw new Refusal(422, "Email has already been taken");
            if (other.getString("phone_number").equals(phone)) throw new Refusal(422, "Phone number has already been taken");
        }
        String password = passwordRequired ? call.required("password") : call.optional("password");
        if (password != null && password.length() < 5) throw new Refusal(422, "Password must be at least 5 characters long");
        agent.put("name", call.required("name")).put("email", email).put("phone_number", phone);
        if (password != null) agent.put("password", password);
    }

    private static long parseDate(String text, String... patterns) {
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
            } catch (ParseException ignored) {
            }
        }
        throw new Refusal(422, "Invalid date " + text);
    }

    // ---- routes

    private void route(String method, String path, Handler handler) {
        routes.put(Pattern.compile(method + " /" + path), handler);
    }

    private void routes() {
        route("POST", "api/v1/agent/signin", (c, m) -> {
            // The password, or the one-time password last sent, which then is used up.
            String phone = c.required("phone_number"), password = c.required("password");
            for (JSONObject agent : agents.values()) {
                if (!agent.getString("phone_number").equals(phone)) continue;
                boolean byOtp = password.equals(agent.optString("otp", null));
                if (!byOtp && !password.equals(agent.getString("password"))) break;
                if (byOtp) agent.remove("otp");
                return new JSONObject().put("token", session("agent", agent))
                        .put("details", new JSONObject().put("email", agent.getString("email")).put("name", agent.getString("name")));
            }
            throw new Refusal(401, "Invalid phone number or password");
        });
        route("POST", "api/v1/agent/signin/request-otp", (c, m) -> {
            String phone = c.required("phone_number");
            for (JSONObject agent : agents.values()) {
                if (agent.getString("phone_number").equals(phone)) {
                    agent.put("otp", otp());
                    return new JSONObject().put("message", "One-time password sent to " + phone);
                }
            }
            throw new Refusal(404, "No agent with this phone number");
        });
        route("GET", "api/v1/agent/me/profile", (c, m) -> {
            JSONObject agent = signedIn(c, "agent", agents);
            JSONObject company = companies.get(agent.getString("company_id"));
            return new JSONObject().put("name", agent.getString("name")).put("email", agent.getString("email"))
                    .put("avg_rating", String.valueOf(agent.getDouble("avg_rating")))
                    .put("my_channel", "agent-" + agent.getString("id")).put("photo", photo(agent.getString("photo")))
                    .put("company", new JSONObject().put("name", company.getString("name")).put("photo", photo(company.getString("photo"))));
        });
        Handler position = (c, m) -> {
            JSONObject agent = signedIn(c, "agent", agents);
            agent.put("location", new JSONArray().put(c.number("lat")).put(c.number("lng")));
            return new JSONObject().put("location", agent.getJSONArray("location"));
        };
        route("POST", "api/v1/agent/me/location/current", position);
        route("POST", "api/v1/agent/me/ping", position);
        route("POST", "api/v1/agent/me/signout", (c, m) -> {
            signedIn(c, "agent", agents);
            sessions.remove(c.token);
            return new JSONObject().put("message", "Signed out");
        });
        route("GET", "api/v1/agent/me/job/status", (c, m) -> {
            JSONObject job = activeJob(signedIn(c, "agent", agents));
            return job == null ? new JSONObject().put("status", "AVAILABLE")
                    : new JSONObject().put("id", job.getString("id")).put("status", job.getString("status"))
                    .put("location", job.getJSONArray("location"));
        });
        route("GET", "api/v1/agent/me/job/rating-pending", (c, m) -> {
            JSONObject agent = signedIn(c, "agent", agents);
            for (JSONObject job : jobs.values())
                if (job.optString("agent_id").equals(agent.getString("id")) && job.getString("status").equals("COMPLETED")
                        && !job.has("agent_rating")) return new JSONObject().put("id", job.getString("id"));
            throw new Refusal(404, "No rating pending");
        });
        route("GET", "api/v1/agent/me/job/(\\w+)/eta", (c, m) -> {
            // From the agent's last position to the job, at 30 km/h through town.
            JSONObject agent = signedIn(c, "agent", agents);
            JSONObject job = jobs.get(m.group(1));
            if (job == null) throw new Refusal(404, "No such wash");
            JSONArray to = job.getJSONArray("location");
            JSONArray from = agent.optJSONArray("location");
            double lat1 = from == null ? c.number("lat") : from.getDouble(0), lng1 = from == null ? c.number("lng") : from.getDouble(1);
            double dLat = Math.toRadians(to.getDouble(0) - lat1), dLng = Math.toRadians(to.getDouble(1) - lng1);
            double h = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(to.getDouble(0)))
                    * Math.pow(Math.sin(dLng / 2), 2);
            double km = 2 * 6371 * Math.asin(Math.sqrt(h));
            long minutes = Math.max(1, Math.round(km / 30 * 60));
            return new JSONObject().put("duration", minutes + (minutes == 1 ? " min" : " mins"))
                    .put("destination_address", job.getString("address"))
                    .put("destination_coordinates", to.getDouble(0) + "," + to.getDouble(1));
        });
        route("POST", "api/v1/agent/me/job/(\\w+)/accept", (c, m) -> {
            JSONObject agent = signedIn(c, "agent", agents);
            JSONObject job = jobs.get(m.group(1));
            if (job == null) throw new Refusal(404, "No such wash");
            if (!agent.getBoolean("active")) throw new Refusal(422, "Your account is not active");
            if (activeJob(agent) != null) throw new Refusal(422, "You already have a wash in progress");
            if (!job.getString("status").equals("OFFERED")) throw new Refusal(409, "Sorry, this wash has already been taken");
            job.put("status", "ACCEPTED").put("agent_id", agent.getString("id"));
            return jobJson(job);
        });
        route("GET", "api/v1/agent/me/job/accepted", (c, m) -> jobJson(requireActiveJob(signedIn(c, "agent", agents), null)));
        for (String side : new String[]{"before", "after"}) {
            route("POST", "api/v1/agent/me/job/" + side + "_pic", (c, m) -> {
                JSONObject job = requireActiveJob(signedIn(c, "agent", agents), side.equals("after") ? "STARTED" : null);
                byte[] image = c.files.get(side + "_pic");
                if (image == null || image.length == 0) throw new Refusal(422, side + " picture is required");
                job.put(side + "_image", store(image));
                return new JSONObject().put(side + "_image", url(job.getString(side + "_image")));
            });
        }
        route("POST", "api/v1/agent/me/job/start", (c, m) -> {
            JSONObject job = requireActiveJob(signedIn(c, "agent", agents), "ACCEPTED");
            return jobJson(job.put("status", "STARTED").put("started_at", System.currentTimeMillis()));
        });
        route("POST", "api/v1/agent/me/job/complete", (c, m) -> {
            JSONObject job = requireActiveJob(signedIn(c, "agent", agents), "STARTED");
            return jobJson(job.put("status", "COMPLETED").put("ended_at", System.currentTimeMillis()));
        });
        route("POST", "api/v1/agent/me/job/(\\w+)/rate", (c, m) -> {
            JSONObject job = ownJob(signedIn(c, "agent", agents), m.group(1));
            int rating = (int) c.number("rating");
            if (rating < 1 || rating > 5) throw new Refusal(422, "Rating must be from 1 to 5");
            if (!job.getString("status").equals("COMPLETED")) throw new Refusal(422, "The wash is not completed");
            if (job.has("agent_rating")) throw new Refusal(422, "You have already rated this wash");
            job.put("agent_rating", rating);
            JSONObject customer = customers.get(job.getString("customer_id"));
            customer.put("rating_sum", customer.getDouble("rating_sum") + rating).put("rating_count", customer.getInt("rating_count") + 1);
            return jobJson(job);
        });
        route("GET", "api/v1/agent/me/job", (c, m) -> {
            JSONObject agent = signedIn(c, "agent", agents);
            long now = System.currentTimeMillis(), from, to = Long.MAX_VALUE;
            if ("true".equals(c.query.get("filter"))) {
                from = parseDate(c.required("start_date"), "E dd MMM yyyy HH:mm:ss", "E dd MMM yyyy");
                to = parseDate(c.required("end_date"), "E dd MMM yyyy HH:mm:ss", "E dd MMM yyyy") + DAY;
            } else {
                String tab = c.query.getOrDefault("tab", "today");
                Calendar midnight = Calendar.getInstance();
                midnight.set(Calendar.HOUR_OF_DAY, 0);
                midnight.set(Calendar.MINUTE, 0);
                midnight.set(Calendar.SECOND, 0);
                midnight.set(Calendar.MILLISECOND, 0);
                from = tab.equals("week") ? now - 7 * DAY : tab.equals("month") ? now - 30 * DAY : midnight.getTimeInMillis();
            }
            List<JSONObject> done = new ArrayList<>();
            for (JSONObject job : jobs.values())
                if (job.optString("agent_id").equals(agent.getString("id")) && job.getString("status").equals("COMPLETED")
                        && job.getLong("ended_at") >= from && job.getLong("ended_at") < to) done.add(job);
            done.sort((a, b) -> Long.compare(b.optLong("ended_at"), a.optLong("ended_at")));
            JSONArray items = new JSONArray();
            for (JSONObject job : done) items.put(jobJson(job));
            return new JSONObject().put("collection", new JSONObject().put("items", items));
        });
        route("GET", "api/v1/customer/me/job/(\\w+)", (c, m) -> {
            JSONObject job = ownJob(signedIn(c, "agent", agents), m.group(1));
            long seconds = job.has("ended_at") ? (job.getLong("ended_at") - job.getLong("started_at")) / 1000 : 0;
            return jobJson(job)
                    .put("before_image", job.has("before_image") ? url(job.getString("before_image")) : JSONObject.NULL)
                    .put("after_image", job.has("after_image") ? url(job.getString("after_image")) : JSONObject.NULL)
                    .put("duration", String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60));
        });

        route("POST", "api/v1/company/new", (c, m) -> {
            String email = c.required("email");
            for (JSONObject other : companies.values())
                if (other.getString("email").equalsIgnoreCase(email)) throw new Refusal(422, "Email has already been taken");
            if (c.required("password").length() < 5) throw new Refusal(422, "Password must be at least 5 characters long");
            JSONObject company = new JSONObject().put("id", newId()).put("name", c.required("name")).put("email", email)
                    .put("phone", c.required("phone")).put("password", c.required("password"))
                    .put("photo", c.files.containsKey("photo") ? store(c.files.get("photo")) : "company.png")
                    .put("agent_limit", 0).put("confirmed", false).put("otp", otp());
            companies.put(company.getString("id"), company);
            return new JSONObject().put("token", session("company", company));
        });
        route("POST", "api/v1/company/me/otp/confirm", (c, m) -> {
            JSONObject company = signedIn(c, "company", companies);
            if (!c.required("otp").equals(company.optString("otp", null))) throw new Refusal(422, "Invalid OTP");
            company.remove("otp");
            return new JSONObject().put("confirmed", company.put("confirmed", true).getBoolean("confirmed"));
        });
        route("POST", "api/v1/company/me/otp/update-phone-send-otp", (c, m) -> {
            JSONObject company = signedIn(c, "company", companies);
            company.put("phone", c.required("phone")).put("otp", otp()).put("confirmed", false);
            return new JSONObject().put("message", "One-time password sent to " + company.getString("phone"));
        });
        route("POST", "api/v1/company/signin", (c, m) -> {
            String email = c.required("email"), password = c.required("password");
            for (JSONObject company : companies.values())
                if (company.getString("email").equalsIgnoreCase(email) && company.getString("password").equals(password))
                    return new JSONObject().put("token", session("company", company));
            throw new Refusal(401, "Invalid email or password");
        });
        route("GET", "api/v1/company/password/request-reset", (c, m) -> {
            String email = c.required("email");
            for (JSONObject company : companies.values()) {
                if (company.getString("email").equalsIgnoreCase(email)) {
                    company.put("otp", otp());
                    return new JSONObject().put("message", "Reset code sent to " + company.getString("phone"));
                }
            }
            throw new Refusal(404, "No company with this email");
        });
        route("POST", "api/v1/company/password/confirm-reset", (c, m) -> {
            String email = c.required("email"), password = c.required("password"), otp = c.required("otp");
            for (JSONObject company : companies.values()) {
                if (!company.getString("email").equalsIgnoreCase(email)) continue;
                String sent = company.optString("otp", null);
                if (sent == null || !sent.equals(otp)) throw new Refusal(422, "Invalid OTP");
                if (password.length() < 5) throw new Refusal(422, "Password must be at least 5 characters long");
                company.remove("otp");
                company.put("password", password);
                return new JSONObject().put("message", "Password reset");
            }
            throw new Refusal(404, "No company with this email");
        });
        route("GET", "api/v1/company/me/profile", (c, m) -> {
            JSONObject company = signedIn(c, "company", companies);
            return new JSONObject().put("id", company.getString("id")).put("name", company.getString("name"))
                    .put("email", company.getString("email")).put("phone", company.getString("phone"))
                    .put("photo", photo(company.getString("photo"))).put("agent_limit", company.getInt("agent_limit"))
                    .put("active_agents_count", activeAgents(company));
        });
        route("POST", "api/v1/company/me/profile/update", (c, m) -> {
            JSONObject company = signedIn(c, "company", companies);
            String password = c.optional("password");
            if (password != null && password.length() < 5) throw new Refusal(422, "Password must be at least 5 characters long");
            company.put("name", c.required("name")).put("phone", c.required("phone"));
            if (password != null) company.put("password", password);
            if (c.files.containsKey("photo")) company.put("photo", store(c.files.get("photo")));
            return new JSONObject().put("name", company.getString("name"));
        });
        route("POST", "api/v1/company/me/signout", (c, m) -> {
            signedIn(c, "company", companies);
            sessions.remove(c.token);
            return new JSONObject().put("message", "Signed out");
        });
        route("GET", "api/v1/company/me/agent", (c, m) -> {
            JSONObject company = signedIn(c, "company", companies);
            JSONArray items = new JSONArray();
            for (JSONObject agent : agents.values())
                if (agent.getString("company_id").equals(company.getString("id"))) items.put(agentJson(agent));
            return new JSONObject().put("items", items);
        });
        route("POST", "api/v1/company/me/agent/new", (c, m) -> {
            JSONObject company = signedIn(c, "company", companies);
            JSONObject agent = new JSONObject().put("id", newId()).put("company_id", company.getString("id"))
                    .put("active", false).put("photo", "person.png").put("avg_rating", 0.0);
            fillAgent(agent, c, true);
            agents.put(agent.getString("id"), agent);
            return agentJson(agent);
        });
        route("POST", "api/v1/company/me/agent/(\\w+)/update", (c, m) -> {
            JSONObject agent = companyAgent(signedIn(c, "company", companies), m.group(1));
            fillAgent(agent, c, false);
            return agentJson(agent);
        });
        route("POST", "api/v1/company/me/agent/(\\w+)/activate", (c, m) -> {
            JSONObject company = signedIn(c, "company", companies);
            JSONObject agent = companyAgent(company, m.group(1));
            if (agent.getBoolean("active")) throw new Refusal(422, "The agent is already active");
            if (activeAgents(company) >= company.getInt("agent_limit"))
                throw new Refusal(422, "Agent limit reached: buy a subscription for more agents");
            return agentJson(agent.put("active", true));
        });
        route("POST", "api/v1/company/me/agent/(\\w+)/deactivate", (c, m) -> {
            JSONObject agent = companyAgent(signedIn(c, "company", companies), m.group(1));
            if (!agent.getBoolean("active")) throw new Refusal(422, "The agent is already inactive");
            return agentJson(agent.put("active", false));
        });
        route("POST", "api/v1/company/me/agent/(\\w+)/delete", (c, m) -> {
            JSONObject agent = companyAgent(signedIn(c, "company", companies), m.group(1));
            if (activeJob(agent) != null) throw new Refusal(422, "The agent has a wash in progress");
            agents.remove(agent.getString("id"));
            sessions.values().removeIf(who -> who.equals("agent:" + agent.optString("id")));
            return new JSONObject().put("deleted", agent.getString("id"));
        });
        route("GET", "api/v1/company/me/products", (c, m) -> {
            signedIn(c, "company", companies);
            return new JSONObject().put("products", new JSONObject().put("ids", new JSONArray(products)));
        });
        route("GET", "api/v1/company/me/transaction", (c, m) -> {
            JSONObject company = signedIn(c, "company", companies);
            JSONArray list = new JSONArray();
            for (JSONObject t : transactions)
                if (t.getString("company_id").equals(company.getString("id"))) list.put(t);
            return new JSONObject().put("transactions", list);
        });
        route("POST", "api/v1/company/me/transaction/new", (c, m) -> {
            // The product's place in the list is the number of agents it buys, for 30 days.
            JSONObject company = signedIn(c, "company", companies);
            int agentsBought = products.indexOf(c.required("product_identifier")) + 1;
            if (agentsBought == 0) throw new Refusal(422, "Unknown product");
            String identifier = c.required("identifier");
            for (JSONObject t : transactions)
                if (t.getString("identifier").equals(identifier)) throw new Refusal(422, "Transaction already recorded");
            JSONObject t = new JSONObject().put("company_id", company.getString("id")).put("identifier", identifier)
                    .put("date", c.required("date")).put("state", c.required("state"))
                    .put("transaction_type", c.required("transaction_type"))
                    .put("product_identifier", c.required("product_identifier"))
                    .put("product_price", c.required("product_price"))
                    .put("product_price_locale", c.required("product_price_locale"))
                    .put("receipt_data", c.required("receipt_data"))
                    .put("expires_at", utc(System.currentTimeMillis() + 30 * DAY));
            transactions.add(t);
            company.put("agent_limit", company.getInt("agent_limit") + agentsBought);
            return t;
        });
        // Pusher's REST trigger: {name, channel or channels, data}.
        route("POST", "apps/(\\w+)/events", (c, m) -> {
            // The app id in the path, and any auth_key, auth_timestamp, auth_signature or body_md5
            // query parameters, are ignored, so any body is published. Pusher, unlike this stub,
            // checks the signature of every trigger and refuses one that does not match with a
            // 401.
            JSONObject event = new JSONObject(new String(c.body, StandardCharsets.UTF_8));
            JSONArray names = event.has("channels") ? event.getJSONArray("channels") : new JSONArray().put(event.getString("channel"));
            int delivered = 0;
            for (int i = 0; i < names.length(); i++)
                delivered += trigger(event.getString("name"), names.getString(i), event.getString("data"));
            // Pusher answers a successful trigger with an empty JSON object, unless channel info
            // is asked for. This stub instead sends the count of deliveries wrapped in payload, as
            // serve() does for every route.
            return new JSONObject().put("delivered", delivered);
        });
    }

    // ---- HTTP

    private void serve(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] reply;
        String type = "application/json; charset=utf-8";
        try {
            String path = exchange.getRequestURI().getPath();
            Call call = new Call(exchange);
            if (exchange.getRequestMethod().equals("GET") && path.startsWith("/uploads/")) {
                synchronized (this) {
                    reply = uploads.get(path.substring("/uploads/".length()));
                }
                if (reply == null) throw new Refusal(404, "No such upload");
                type = "image/png";
            } else {
                Object payload = null;
                synchronized (this) {
                    for (Map.Entry<Pattern, Handler> route : routes.entrySet()) {
                        Matcher m = route.getKey().matcher(exchange.getRequestMethod() + " " + path);
                        if (m.matches()) {
                            payload = route.getValue().handle(call, m);
                            break;
                        }
                    }
                }
                if (payload == null) throw new Refusal(404, "No such endpoint");
                reply = new JSONObject().put("payload", payload).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refusal refusal) {
            status = refusal.status;
            reply = errors(refusal.getMessage());
        } catch (JSONException | RuntimeException e) {
            status = 400;
            reply = errors("Bad request: " + e.getMessage());
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] errors(String message) {
        try {
            return new JSONObject().put("errors", new JSONArray().put(message)).toString().getBytes(StandardCharsets.UTF_8);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
