/*
 * Stand-in for the app's backend server, which cannot be had. Written from the client code's
 * contract as spec/api.md describes it: the JSON API under /api/3/ (Api.java), block uploads and
 * file / image downloads under /files/ (Blobs.java), the terms / privacy / FAQ pages under
 * /content/, and an outbox holding what the backend would e-mail or text. State lives in memory,
 * uploaded files in a temporary folder that stop() removes.
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.time.Clock;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * The replacement backend, run in-process: {@code StubServer.start(StubServer.PORT)} ...
 * {@code stop()}. The public fields are the server settings (config values, versions, storage
 * limit) and may be changed at any time. For assertions: {@link #outbox()} / {@link #lastMail},
 * {@link #user}, {@link #collections}, {@link #assets}, {@link #designates}, {@link #groups},
 * {@link #collection}, {@link #asset}, {@link #fileOf}. {@link #addUser} creates an active
 * account directly.
 */
public class StubServer {
    public static final int PORT = 8642;

    /** Compared with the version in "User-Agent: MLInfinity/&lt;version&gt;" (numeric, dotted):
     *  below the lowest gives MustUpgrade, below the latest gives ShouldUpgrade. */
    public volatile String lowestSupportedVersion = "1.0", latestVersion = "1.0";
    public volatile boolean countryEnabled = true, enhancedRegistrationFlow = false,
            marketingConsentRequired = false;
    /** Whether an activation code is also texted ("sms" mail) when a registration has a phone. */
    public volatile boolean smsEnabled = true;
    public volatile int smsResendTimeoutInSeconds = 30, phoneNumberLength = 15;
    public volatile String phoneNumberValidator = "\\+?[0-9]{7,15}",
            phoneNumberValidatorErrorMessage = "Enter a phone number of 7 to 15 digits, optionally starting with +.",
            smsValidator = "[0-9]{6}", smsValidatorErrorMessage = "The activation code has 6 digits.",
            emailValidator = "[^@\\s]+@[^@\\s]+\\.[^@\\s]+", emailValidatorErrorMessage = "Enter a valid e-mail address.",
            passwordStrength = "(?=.*[A-Za-z])(?=.*[0-9]).{8,}",
            passwordStrengthErrorMessage = "The password needs at least 8 characters, with a letter and a digit.";
    public volatile String facebookAppId = "stub-facebook-app",
            facebookPostMessage = "I keep what matters for the people I love.";
    public volatile long storageLimitInBytes = 1L << 30;
    /** The server's time. Dates it writes follow it; collections whose release date it has passed
     *  are released (and their designates mailed) at the next API call. */
    public volatile Clock clock = Clock.systemUTC();
    /** Receiver of the contact and misuse messages. */
    public volatile String supportEmail = "support@localhost";
    /** The file storage that asset URIs point at; this server's base URL unless set. */
    public volatile String storageUrl;

    /** An account. status: "Pending" (signed up, not activated), "Invited" (made by a designate
     *  invitation, activated through the external link), "Active". */
    public static class User {
        public final long id;
        public String email, password, firstName = "", lastName = "", phone = "", birthDate, status;
        /** The linked Facebook identity (its e-mail), or null. */
        public String facebookEmail;
        public long countryId = -1;
        public boolean allowContact;
        public int inactivityPeriodId = 2, logoutPeriodId = 4;
        public String activationToken, smsCode, resetToken, externalToken, temporaryPassword;
        /** The Accept-Language of the user's last signed-in request: the language to write to them in. */
        public String language;
        User(long id, String email, String status) { this.id = id; this.email = email; this.status = status; }
    }

    /** A collection ("packet"). The id lists hold assets, designates, groups and tags. */
    public static class Packet {
        public final long id;
        public final User owner;
        public String name = "", description = "";
        public boolean template, sent, readOnly, sendIfInactive;
        public Instant sendOn, sentOn, updatedOn;
        public int reminderPeriodId = 3;
        public long coverAssetId;
        public List<Long> assetIds = new ArrayList<>(), recipientIds = new ArrayList<>(),
                groupIds = new ArrayList<>(), tagIds = new ArrayList<>();
        /** Receivers who removed this (received) collection from their list. */
        public final Set<Long> hiddenFor = new HashSet<>();
        Packet(long id, User owner, Instant now) { this.id = id; this.owner = owner; updatedOn = now; }
    }

    /** An asset; type is Image, Video, Document or Audio; status New, Uploaded or Active. */
    public static class Asset {
        public final long id;
        public final User owner;
        public String type, name = "", description = "", status = "New";
        public Instant updatedOn;
        public StoredFile file;
        Asset(long id, User owner, String type, Instant now) { this.id = id; this.owner = owner; this.type = type; updatedOn = now; }
    }

    /** One file version: uploaded in blocks, assembled into {@code path} on the block-list commit. */
    public static class StoredFile {
        public final long id;
        public final String token, name;
        public String contentType;
        public long size;
        public boolean committed;
        public Path path;
        final Map<String, byte[]> blocks = new HashMap<>();
        StoredFile(long id, String token, String name) { this.id = id; this.token = token; this.name = name; }
    }

    /** A designate ("recipient") of its owner. */
    public static class Designate {
        public final long id;
        public final User owner;
        public String firstName, lastName, email, description;
        public boolean trusted;
        public long photoAssetId;
        public User acceptedBy;
        public Instant acceptedOn, trustAcceptedOn, createdOn, updatedOn;
        public String acceptToken, trustToken;
        Designate(long id, User owner, Instant now) { this.id = id; this.owner = owner; createdOn = updatedOn = now; }
    }

    /** A group of designates; the collections it receives hold its id in {@link Packet#groupIds}. */
    public static class Group {
        public final long id;
        public final User owner;
        public String name = "";
        public List<Long> recipientIds = new ArrayList<>();
        Group(long id, User owner) { this.id = id; this.owner = owner; }
    }

    /** What the backend would e-mail or text. link is a full URL (or null); code holds the SMS /
     *  activation code or the temporary password of an invited user. */
    public static final class Mail {
        public final String kind, to, link, code, subject, body;
        Mail(String kind, String to, String link, String code, String subject, String body) {
            this.kind = kind; this.to = to; this.link = link; this.code = code; this.subject = subject; this.body = body;
        }
        @Override public String toString() {
            return kind + " to " + to + (link != null ? " " + link : "") + (code != null ? " code " + code : "")
                    + (subject != null ? " [" + subject + "]" : "");
        }
    }

    final String base;
    final Path dir;
    final ObjectMapper json = new ObjectMapper();
    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<Long, Packet> packets = new LinkedHashMap<>();
    final Map<Long, Asset> assets = new LinkedHashMap<>();
    final Map<Long, StoredFile> files = new HashMap<>();
    final Map<Long, Designate> designates = new LinkedHashMap<>();
    final Map<Long, Group> groups = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    final User system;
    final Api api = new Api(this);
    final Blobs blobs = new Blobs(this);
    private final List<Mail> outbox = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final ExecutorService pool;
    private long nextId = 100;

    /** Starts a server listening on localhost:port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer(int port) throws IOException {
        base = "http://localhost:" + port;
        storageUrl = base;
        dir = Files.createTempDirectory("stubserver");
        system = newUser("templates@localhost", "Active");
        system.firstName = "Template";
        system.lastName = "Gallery";
        blobs.seedTemplates();
        http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
        try (Stream<Path> all = Files.walk(dir)) {
            all.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
        } catch (IOException ignored) {
        }
    }

    /** The base URL, e.g. http://localhost:8642 */
    public String url() { return base; }

    public synchronized List<Mail> outbox() { return new ArrayList<>(outbox); }

    public synchronized void clearOutbox() { outbox.clear(); }

    /** The latest mail of that kind to that address (case-insensitive); null kind or to match any. */
    public synchronized Mail lastMail(String kind, String to) {
        for (int i = outbox.size() - 1; i >= 0; i--) {
            Mail m = outbox.get(i);
            if ((kind == null || kind.equals(m.kind)) && (to == null || to.equalsIgnoreCase(m.to))) return m;
        }
        return null;
    }

    /** The account with that e-mail (case-insensitive), or null. */
    public synchronized User user(String email) { return byEmail(email); }

    /** Creates an activated account directly. */
    public synchronized User addUser(String email, String password, String firstName, String lastName) {
        User u = newUser(email, "Active");
        u.password = password;
        u.firstName = firstName;
        u.lastName = lastName;
        return u;
    }

    /** Collections the user owns (templates excluded). */
    public synchronized List<Packet> collections(String email) {
        return packets.values().stream().filter(p -> p.owner == byEmail(email) && !p.template).collect(Collectors.toList());
    }

    public synchronized List<Packet> templates() {
        return packets.values().stream().filter(p -> p.template).collect(Collectors.toList());
    }

    public synchronized Packet collection(long id) { return packets.get(id); }

    public synchronized List<Asset> assets(String email) {
        return assets.values().stream().filter(a -> a.owner == byEmail(email)).collect(Collectors.toList());
    }

    public synchronized Asset asset(long id) { return assets.get(id); }

    public synchronized List<Designate> designates(String email) {
        return designates.values().stream().filter(d -> d.owner == byEmail(email)).collect(Collectors.toList());
    }

    public synchronized List<Group> groups(String email) {
        return groups.values().stream().filter(g -> g.owner == byEmail(email)).collect(Collectors.toList());
    }

    /** The bytes of the asset's current file as assembled from its upload, or null if not committed. */
    public synchronized byte[] fileOf(long assetId) {
        Asset a = assets.get(assetId);
        try {
            return a == null || !a.file.committed ? null : Files.readAllBytes(a.file.path);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Ends every session, as a server restart or expiry would (later calls get 401). */
    public synchronized void dropSessions() { sessions.clear(); }

    /** Starts on PORT (or args[0]); prints the outbox and stops when stdin closes. */
    public static void main(String[] args) throws IOException {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("Stub server on " + s.base + "; close stdin to stop.");
        System.in.transferTo(OutputStream.nullOutputStream());
        s.outbox().forEach(System.out::println);
        s.stop();
    }

    // ---- internals ----

    synchronized long id() { return nextId++; }

    Instant now() { return clock.instant(); }

    /** A random token of [A-Za-z0-9_-]. */
    String token() {
        byte[] b = new byte[18];
        random.nextBytes(b);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(b);
    }

    String digits(int n) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < n; i++) sb.append((char) ('0' + random.nextInt(10)));
        return sb.toString();
    }

    User newUser(String email, String status) {
        User u = new User(id(), email == null ? null : email.trim(), status);
        users.put(u.id, u);
        return u;
    }

    User byEmail(String email) {
        if (email == null) return null;
        return users.values().stream().filter(u -> email.trim().equalsIgnoreCase(u.email)).findFirst().orElse(null);
    }

    synchronized void mail(String kind, String to, String link, String code, String subject, String body) {
        outbox.add(new Mail(kind, to, link, code, subject, body));
    }

    /** The request's valid session cookie value, or null. */
    String sessionToken(HttpExchange ex) {
        for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of()))
            for (String part : h.split(";")) {
                String[] kv = part.trim().split("=", 2);
                if (kv.length == 2 && kv[0].equals("session") && sessions.containsKey(kv[1])) return kv[1];
            }
        return null;
    }

    User sessionUser(HttpExchange ex) {
        String t = sessionToken(ex);
        return t == null ? null : users.get(sessions.get(t));
    }

    static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null)
            for (String part : raw.split("&")) {
                String[] kv = part.split("=", 2);
                q.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length < 2 ? "" : URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
            }
        return q;
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        if (type != null) ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 || "HEAD".equals(ex.getRequestMethod()) ? -1 : body.length);
        if (body.length > 0 && !"HEAD".equals(ex.getRequestMethod())) ex.getResponseBody().write(body);
    }

    private void handle(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getRawPath();
            if (path.startsWith("/api/3/")) api.serve(ex, path.substring(7));
            else if (path.startsWith("/files/")) blobs.serve(ex, path.substring(7));
            else if (path.startsWith("/content/")) content(ex, path.substring(9));
            else send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
        } catch (Throwable t) {
            t.printStackTrace();
            try {
                send(ex, 500, "text/plain", String.valueOf(t).getBytes(StandardCharsets.UTF_8));
            } catch (IOException | RuntimeException ignored) {
            }
        }
    }

    private static final Map<String, String[]> PAGES = Map.of(
        "terms", new String[] {"Terms and Conditions",
            "Using the service", "You may store photos, videos, audio recordings and documents in collections and choose people (designates) who receive them, now, on a date or after you stop using the service.",
            "Your content", "You keep the rights to everything you upload. You grant us only what we need to store it and deliver it to the designates you chose.",
            "Your account", "Keep your password secret. You are responsible for what is done with your account. Tell us at once if you think someone else uses it.",
            "Releases", "A released collection can no longer be changed. We deliver it by e-mail to its designates, who sign in to see it.",
            "Ending the service", "You can delete your data at any time. We may close accounts that break these terms."},
        "privacy", new String[] {"Privacy Policy",
            "What we collect", "Your name, e-mail address, phone number, country and birth date, the content you upload and the designates you name.",
            "How we use it", "To run the service, to deliver collections to your designates and, if you agreed, to tell you about our offers.",
            "Who sees it", "Only you, and the designates of a collection once it is released to them.",
            "Your rights", "You can see, change or delete your data in the settings of the app or by contacting us.",
            "Contact", "Write to us through the contact form of the app."},
        "faq", new String[] {"Frequently Asked Questions",
            "What is a collection?", "A set of photos, videos, audio notes and documents that you want to hand on to people you choose.",
            "Who are designates?", "The people who receive your collections. A trusted designate can also confirm that a collection should be released.",
            "When is a collection released?", "Right away, on a date you pick, or after a period of inactivity that you set.",
            "How much can I store?", "The About screen shows how much of your storage you use.",
            "I forgot my password", "Use \"Forgot password\" on the sign-in screen; we send you a link to set a new one."});

    private void content(HttpExchange ex, String page) throws IOException {
        String[] p = PAGES.get(page);
        if (p == null) {
            send(ex, 404, "text/plain", "Not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String lang = query(ex).getOrDefault("lang", "en-US").replaceAll("[^A-Za-z-]", "");
        StringBuilder h = new StringBuilder("<!DOCTYPE html><html lang=\"").append(lang)
                .append("\"><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>")
                .append(p[0]).append("</title></head><body><h1>").append(p[0]).append("</h1>");
        for (int i = 1; i + 1 < p.length; i += 2) h.append("<h2>").append(p[i]).append("</h2><p>").append(p[i + 1]).append("</p>");
        send(ex, 200, "text/html; charset=utf-8", h.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
    }
}
