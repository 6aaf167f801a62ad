/*
 * A STAND-IN, not the real thing: the comic API server that the app reads everything from (lists, comic pages,
 * chapter bags, comments, ads, update check...) cannot be had here, so this small JDK-only HTTP server answers the
 * app's requests (paths from com.norveza.cartoon.http.Urls, answers as the README describes) from the
 * small data set in comics.txt beside it. Images and bags are generated on request.
 */
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** Stand-in for the comic API server (see the note at the top of this file). Start with {@link #start(int)}. */
public final class StubServer {
    /**
     * panels holds one entry per page, the number of horizontal panel strips cut from that page;
     * its length gives pages(), and its order and sum give pointIndex and pointNum.
     */
    public record Chapter(String id, String name, List<Integer> panels) {
        /** Number of pages (one panel count per page). */
        public int pages() { return panels.size(); }
    }

    /** letter = title initial a-z; sex "1" boys / "2" girls; status "1" ongoing; chapters oldest first. */
    public record Comic(String id, String name, String letter, String author, String catalog, String sex,
            float popularity, String status, String updated, String description, List<Chapter> chapters) {
        /**
         * Comics are expected to have at least one chapter: with an empty list this throws
         * IndexOutOfBoundsException, and the list, search, home and newchapter answers all call
         * it.
         */
        public Chapter latest() { return chapters.get(chapters.size() - 1); }
    }

    /**
     * Data builds this from an M line as (f[1], f[3], f[2]), so the line's third field is the
     * content and its second the time; comment/add fills time as yyyy-MM-dd HH:mm.
     */
    public record Comment(String guestName, String content, String time) {}

    /** A stored feedback or comic request. */
    public record Message(String text, String contact) {}

    /** An image error report (/api/errimage). */
    public record ErrorReport(String id, String chapter, String page, String type) {}

    /** Page sizes: rank, category and comment lists; UptodateItems per home page; home banners; directory. */
    public static final int LIST_PAGE = 8, HOME_PAGE = 10, BANNERS = 15, DIRECTORY_PAGE = 3;

    /**
     * Every order ends with this id tie-break, so comics with equal keys come in the same sequence
     * on every request and pages neither repeat nor skip them.
     */
    private static final Comparator<Comic> BY_ID = Comparator.comparing(Comic::id);
    /**
     * Popularity is negated so the highest comes first.
     */
    private static final Comparator<Comic> BY_POPULARITY =
            Comparator.comparingDouble((Comic c) -> -c.popularity()).thenComparing(BY_ID);
    /**
     * updated is compared as a string, so newest-first holds only when all dates share one
     * sortable format; reversed() is applied before the id tie-break, which stays ascending.
     */
    private static final Comparator<Comic> BY_UPDATE = Comparator.comparing(Comic::updated).reversed().thenComparing(BY_ID);
    /**
     * Letters compare case-sensitively here, while categoryFilter matches them ignoring case.
     */
    private static final Comparator<Comic> BY_LETTER = Comparator.comparing(Comic::letter).thenComparing(BY_ID);

    /**
     * comics and offers come from Data.load once and this class does not change them, so request
     * threads read them without the lock.
     */
    private final List<Comic> comics;
    private final List<String[]> offers;
    /**
     * Media caches its PNGs and bags in concurrent maps, so it is called without holding this
     * server's lock.
     */
    private final Media media = new Media();
    private final HttpServer http;
    private final ExecutorService pool;

    // state changed by requests (guarded by this)
    private final Map<String, List<Comment>> comments = new HashMap<>();
    /**
     * Remote IP address to the time in ms of its last accepted comment; refused posts leave it
     * unchanged, so the interval counts from the last success.
     */
    private final Map<String, Long> lastComment = new HashMap<>();
    private final List<Message> feedback = new ArrayList<>(), requests = new ArrayList<>();
    private final List<ErrorReport> imageErrors = new ArrayList<>();
    /**
     * pageTurns is keyed by comic id and bagDownloads by chapter id; both are added to only
     * through count().
     */
    private final Map<String, Integer> pageTurns = new HashMap<>(), bagDownloads = new HashMap<>();
    /**
     * Window in ms checked by comment/add; 30000 allows one accepted comment per address every 30
     * seconds.
     */
    private long commentInterval = 30_000;

    // settable by tests
    private volatile String offerSwitch = "0";
    /**
     * Fields of /api/ad in order: status, type, content, link, ratio, show_type; setters replace
     * the whole array, so a reader never sees a mix of two configs.
     */
    private volatile String[] ad = { "0", "text", "漫画在线", "", "1", "3" };
    private volatile String[] update = { "121017", null, "已是最新版本" };
    /**
     * null means each standby group names the host the request came in on.
     */
    private volatile String standby;
    private volatile boolean newChaps = true, totalNum = true;
    /**
     * setSlowSuggest writes slowMillis before slowKey and the suggest handler reads slowKey first,
     * so a request that sees the new key also sees its delay.
     */
    private volatile String slowKey;
    private volatile long slowMillis;
    private volatile boolean points = true;
    private volatile boolean bagSizes = true;
    /**
     * Caps the directory page size after the requested size is applied.
     */
    private volatile int directoryPage = Integer.MAX_VALUE;

    /**
     * Each comic's comment list is copied, so comments added by requests change only this server's
     * lists, not the ones Data read.
     */
    private StubServer(int port) throws IOException {
        Data d = Data.load();
        comics = d.comics;
        offers = d.offers;
        d.comments.forEach((id, list) -> comments.put(id, new ArrayList<>(list)));
        // Binds to the loopback address only, with a backlog of 50; port 0 lets the system pick a
        // port, which port() reads back.
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 50);
        // A cached pool runs each request on its own thread, so a delayed suggest does not hold up
        // others; daemon threads don't keep the JVM alive by themselves.
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        // A single context for "/" sends every path to handle, which does its own routing.
        http.createContext("/", this::handle);
    }

    // ---------------------------------------------------------------- public API

    /** Starts the server on 127.0.0.1:port (0 = any free port). */
    public static StubServer start(int port) {
        // Starting happens only after the constructor has bound the socket and registered the
        // handler; a bind failure, such as a port in use, comes out as UncheckedIOException.
        try {
            StubServer s = new StubServer(port);
            s.http.start();
            return s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Reads the bound address, so after start(0) it gives the port actually chosen.
     */
    public int port() { return http.getAddress().getPort(); }

    /** "http://127.0.0.1:PORT" */
    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    /**
     * stop(0) closes the listener without waiting for exchanges; shutdownNow then interrupts
     * running handlers, such as one sleeping in a delayed suggest.
     */
    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /**
     * The optional first argument is the port, 8080 if absent; a non-numeric one throws
     * NumberFormatException.
     */
    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("StubServer (stand-in for the comic API server) listening on " + s.baseUrl() + "/api/");
    }

    /**
     * The same list the server answers from, not a copy.
     */
    public List<Comic> comics() { return comics; }

    /**
     * Linear search on exact id; an unknown or null id gives null, which index, directory and
     * content turn into empty answers.
     */
    public Comic comic(String id) {
        return comics.stream().filter(c -> c.id().equals(id)).findFirst().orElse(null);
    }

    /** Comments of a comic, newest first. */
    public synchronized List<Comment> comments(String comicId) {
        // The copy is taken under the lock, so callers can iterate it while requests add comments;
        // an unknown id gives an empty list.
        return List.copyOf(comments.getOrDefault(comicId, List.of()));
    }

    public synchronized List<Message> feedback() { return List.copyOf(feedback); }

    public synchronized List<Message> requests() { return List.copyOf(requests); }

    public synchronized List<ErrorReport> imageErrors() { return List.copyOf(imageErrors); }

    /** Sum of the page turns reported by /api/downloadnum for a comic. */
    public synchronized int pageTurns(String comicId) { return pageTurns.getOrDefault(comicId, 0); }

    /** Bag downloads of a chapter (GETs of its bag starting at byte 0). */
    public synchronized int bagDownloads(String chapterId) { return bagDownloads.getOrDefault(chapterId, 0); }

    /** The length in bytes of a chapter's bag as served under host (e.g. "127.0.0.1:8099"), -1 if unknown. */
    public int bagSize(String host, String comicId, String chapterId) {
        // comic gives null for an unknown id and chapter gives null for a null comic or unknown
        // chapter, so one check covers both; measuring also builds and caches the bag for that
        // host.
        Comic c = comic(comicId);
        Chapter ch = chapter(c, chapterId);
        return ch == null ? -1 : media.bag(host, c, ch).length;
    }

    /** Offer-wall switch status, "0" (default) = off. */
    public void setOfferSwitch(String status) { offerSwitch = status; }

    /** The ad config of /api/ad; default status "0" (no ad), "text", "漫画在线", "", "1", "3". */
    public void setAd(String status, String type, String content, String link, String ratio, String showType) {
        // The new array is published in one volatile write, so /api/ad never mixes old and new
        // fields.
        ad = new String[] { status, type, content, link, ratio, showType };
    }

    /** The app update answer; version "121017" (default) = no update; url null (default) = http://HOST/apk/cartoon.apk. */
    public void setUpdate(String version, String url, String intro) { update = new String[] { version, url, intro }; }

    /**
     * Keeps the current url and intro and replaces only the version.
     */
    public void setUpdateVersion(String version) { setUpdate(version, update[1], update[2]); }

    /** The domain ("host:port") that every standby group names; null (default) = this server. */
    public void setStandby(String domain) { standby = domain; }

    /** Whether comic pages list their newest chapters (default true); false = a work with none out yet. */
    public void setNewChaps(boolean listed) { newChaps = listed; }

    /** Whether comment lists give totalNum (default true); false = as the sample answer in the app's comment handler. */
    public void setTotalNum(boolean given) { totalNum = given; }

    /** Suggestions for key are answered millis late (default: none is), as over a slow network. */
    public void setSlowSuggest(String key, long millis) { slowMillis = millis; slowKey = key; }

    /** Whether reader pages carry their panel rectangles (contentimage@point); default true. */
    public void setPoints(boolean on) { points = on; }

    /** Whether chapter directories give each bag's size (default true); false = an empty size. */
    public void setBagSizes(boolean given) { bagSizes = given; }

    /** The most chapters a directory page holds, whatever size is asked; MAX_VALUE (default) = as asked. */
    public void setDirectoryPage(int most) { directoryPage = most; }

    /** Milliseconds within which a second comment from the same address is refused (default 30000). */
    public synchronized void setCommentInterval(long millis) { commentInterval = millis; }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        // Closing the exchange in try-with-resources ends the response even when routing throws;
        // the request body is drained and ignored because every input comes from the path, query
        // and headers.
        try (ex; InputStream in = ex.getRequestBody()) {
            in.readAllBytes();
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            String host = ex.getRequestHeaders().getFirst("X-Online-Host");
            if (host == null) host = ex.getRequestHeaders().getFirst("Host");
            if (host == null || host.isEmpty()) host = "127.0.0.1:" + port();
            // /img/cover_12.png becomes media.png("cover_12"): the first 5 characters "/img/" and
            // the last 4 ".png" are cut off.
            if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", media.png(path.substring(5, path.length() - 4)));
            } else if (path.startsWith("/bag/")) {
                // /bag/12_1201.bag becomes the name "12_1201".
                bag(ex, host, path.substring(5).replace(".bag", ""));
            } else if (path.startsWith("/api/")) {
                // The caller's IP address is the key for the comment rate limit.
                String remote = ex.getRemoteAddress().getAddress().getHostAddress();
                // State-changing paths are tried first; text returns null for every other path,
                // which then gets an XML answer, and unknown paths get <Root/>.
                String text = text(path.substring(5), q, remote);
                if (text != null) {
                    send(ex, 200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
                } else {
                    String xml = xml(path.substring(5), q, host);
                    send(ex, 200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
                }
            } else {
                // Paths outside /img/, /bag/ and /api/ get an empty 200.
                send(ex, 200, "text/plain", new byte[0]);
            }
        } catch (RuntimeException e) {
            // Printed, then rethrown so the exchange still fails, but the error shows on the
            // console.
            e.printStackTrace();
            throw e;
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length); // -1 = "Content-Length: 0"
        ex.getResponseBody().write(body);
    }

    /** §9: GET /bag/12_1201.bag with "Range: bytes=N-" → 206 + Content-Range and the bytes from N. */
    private void bag(HttpExchange ex, String host, String name) throws IOException {
        // "12_1201" splits to {"12", "1201"}; a name without "_" or with an unknown comic or
        // chapter gets an empty 200 rather than a bag.
        String[] ids = name.split("_");
        Comic c = comic(ids[0]);
        Chapter ch = ids.length > 1 ? chapter(c, ids[1]) : null;
        if (ch == null) {
            send(ex, 200, "text/plain", new byte[0]);
            return;
        }
        byte[] bag = media.bag(host, c, ch);
        String range = ex.getRequestHeaders().getFirst("Range");
        // A request without a "bytes=" Range gets the whole bag with 200 and counts as one
        // download.
        if (range == null || !range.startsWith("bytes=")) {
            count(bagDownloads, ch.id(), 1);
            send(ex, 200, "application/octet-stream", bag);
            return;
        }
        // "bytes=500-" gives "500"; with no '-' the rest of the header is used; a suffix range
        // such as "bytes=-500" or a bad number becomes 0, and a negative start is clamped to 0.
        String from = range.substring(6, range.indexOf('-') < 0 ? range.length() : range.indexOf('-')).trim();
        int n = Math.max(0, num(from, 0));
        // Only a range starting at byte 0 counts as a download, so resumed requests add nothing.
        if (n == 0) count(bagDownloads, ch.id(), 1);
        int l = bag.length;
        ex.getResponseHeaders().set("Content-Range", n < l ? "bytes " + n + "-" + (l - 1) + "/" + l : "bytes */" + l);
        send(ex, 206, "application/octet-stream", n < l ? Arrays.copyOfRange(bag, n, l) : new byte[0]);
    }

    /**
     * Splits on '&' and at the first '='; a key without '=' maps to "", only the first value of a
     * repeated key is kept, and a pair with a bad %-escape is kept undecoded instead of failing
     * the request.
     */
    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                String k = eq < 0 ? kv : kv.substring(0, eq), v = eq < 0 ? "" : kv.substring(eq + 1);
                try {
                    q.putIfAbsent(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
                } catch (IllegalArgumentException badEscape) {
                    q.putIfAbsent(k, v);
                }
            }
        }
        return q;
    }

    // ---------------------------------------------------------------- plain-text answers (state changes)

    /** The text answer of a state-changing request, or null when the path is an XML one. */
    private synchronized String text(String api, Map<String, String> q, String remote) {
        // Runs under the server's lock, so in comment/add the rate check, the timestamp update and
        // the insert happen with no other request in between.
        switch (api) {
            case "comment/add": { // §6
                String content = q.getOrDefault("content", "").trim(), name = q.getOrDefault("name", "").trim();
                Long last = lastComment.get(remote);
                long now = System.currentTimeMillis();
                // Refused with "0" when the comic is unknown, the trimmed content is empty, or the
                // same address was accepted less than commentInterval ms ago; with 30000, a second
                // post 10 s after the first is refused.
                if (comic(q.get("id")) == null || content.isEmpty() || (last != null && now - last < commentInterval)) return "0";
                lastComment.put(remote, now);
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(now));
                // Inserted at the front to keep newest-first order; the list exists because Data
                // gives every comic one and the comic was checked just above.
                comments.get(q.get("id")).add(0, new Comment(name.isEmpty() ? "游客" : name, content, time));
                return "1";
            }
            case "feedback", "request": { // §19, §18
                String text = q.getOrDefault("text", "").trim();
                if (text.isEmpty()) return "0";
                (api.equals("feedback") ? feedback : requests).add(new Message(text, q.getOrDefault("contact", "")));
                return "1";
            }
            case "errimage": // §7
                // Stored as sent, with null for each missing parameter; this path always answers
                // "1".
                imageErrors.add(new ErrorReport(q.get("id"), q.get("chapter"), q.get("page"), q.get("type")));
                return "1";
            case "downloadnum": // §10
                // n is added to the comic's running total; a missing, bad or negative n adds 0,
                // and a missing id counts under "".
                count(pageTurns, q.getOrDefault("id", ""), Math.max(0, num(q.get("n"), 0)));
                return "1";
            default:
                return null;
        }
    }

    /**
     * Synchronized because bag() calls this without holding the lock; text() already holds it,
     * which is fine since the lock is reentrant.
     */
    private synchronized void count(Map<String, Integer> counter, String key, int n) {
        counter.merge(key, n, Integer::sum);
    }

    // ---------------------------------------------------------------- XML answers

    private String xml(String api, Map<String, String> q, String host) {
        // Builds XML without the server lock; comment data is read through the synchronized
        // comments(String), which returns a copy.
        StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        switch (api) {
            case "main" -> home(x, num(q.get("page"), 1), host);
            // type 2 orders by update, 3 by letter, 4 by id, and anything else, including no type,
            // by popularity.
            case "rank" -> list(x, sorted(c -> true, switch (q.getOrDefault("type", "1")) {
                case "2" -> BY_UPDATE;
                case "3" -> BY_LETTER;
                case "4" -> BY_ID;
                default -> BY_POPULARITY;
            }), num(q.get("page"), 1), host);
            // sort=2 orders by update; any other value orders by popularity.
            case "category" -> list(x, sorted(categoryFilter(q), "2".equals(q.get("sort")) ? BY_UPDATE : BY_POPULARITY),
                    num(q.get("page"), 1), host);
            case "index" -> index(x, comic(q.get("id")), host);
            case "comments" -> comments(x, q.getOrDefault("id", ""), num(q.get("page"), 1));
            case "directory" -> directory(x, comic(q.get("id")), q, host);
            case "content" -> content(x, comic(q.get("id")), q.getOrDefault("chapter", ""), num(q.get("page"), 1), host);
            case "newchapter" -> {
                x.append("<Items>");
                // ids come joined by "_", as in "12_15_7"; unknown ids are skipped, so the answer
                // can hold fewer items than asked.
                for (String id : q.getOrDefault("ids", "").split("_")) {
                    Comic c = comic(id);
                    if (c != null) el(x, "newchapter", true, "id", c.id(), "name", c.name(), "chapterid", c.latest().id(),
                            "chaptername", c.latest().name());
                }
                x.append("</Items>");
            }
            case "searchinit" -> {
                // n defaults to 15 and negatives become 0; each of the three groups (popularity,
                // update, letter) lists the first min(n, comic count) comics.
                int n = Math.max(0, num(q.get("n"), 15));
                List<List<Comic>> groups = List.of(sorted(c -> true, BY_POPULARITY), sorted(c -> true, BY_UPDATE),
                        sorted(c -> true, BY_LETTER));
                x.append("<Root>");
                for (int g = 0; g < 3; g++) {
                    List<Comic> group = groups.get(g).subList(0, Math.min(n, comics.size()));
                    el(x, "Items" + (g + 1), false, "count", group.size());
                    for (Comic c : group) el(x, "items", true, "id", c.id(), "name", c.name(), "image", url(host, "cover_" + c.id()));
                    x.append("</Items").append(g + 1).append('>');
                }
                x.append("</Root>");
            }
            case "search" -> {
                String key = q.getOrDefault("key", "").trim();
                // Case-sensitive substring match on the name; an empty key matches nothing.
                List<Comic> hits = sorted(c -> !key.isEmpty() && c.name().contains(key), BY_POPULARITY);
                el(x, "Items", false, "itemcount", hits.size());
                for (Comic c : hits) el(x, "Item", true, "id", c.id(), "name", c.name(), "image", url(host, "cover_" + c.id()),
                        "popularity", c.popularity(), "newchap", c.latest().name());
                x.append("</Items>");
            }
            case "suggest" -> {
                String key = q.getOrDefault("key", "").trim();
                // Only the configured key waits; an interrupt, as from stop(), ends the wait early
                // and the answer is still built.
                if (key.equals(slowKey)) {
                    try {
                        Thread.sleep(slowMillis);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                }
                List<Comic> hits = sorted(c -> !key.isEmpty() && c.name().contains(key), BY_POPULARITY);
                el(x, "Items", false, "count", hits.size());
                for (Comic c : hits) el(x, "item", true, "name", c.name());
                x.append("</Items>");
            }
            case "offerwall" -> {
                x.append("<Root>");
                for (int i = 0; i < offers.size(); i++) {
                    String[] o = offers.get(i);
                    // Icons are numbered from 1 in offer order; the APK URL and packagename both
                    // use the package name field o[2].
                    el(x, "item", true, "name", o[0], "intro", o[1], "img", url(host, "icon_" + (i + 1)),
                            "url", "http://" + host + "/apk/" + o[2] + ".apk", "size", o[4], "packagename", o[2], "versioncode", o[3]);
                }
                x.append("</Root>");
            }
            case "offerswitch" -> el(x, "offerwall", true, "status", offerSwitch);
            case "ad" -> {
                // The volatile is read once so all six fields come from the same setAd call.
                String[] a = ad;
                el(x, "ad", true, "status", a[0], "type", a[1], "content", a[2], "link", a[3], "ratio", a[4], "show_type", a[5]);
            }
            case "update" -> {
                String[] u = update;
                el(x, "update", true, "version", u[0], "url", u[1] != null ? u[1] : "http://" + host + "/apk/cartoon.apk", "intro", u[2]);
            }
            case "standby" -> { // §21: every group points back at this server, or at setStandby's domain
                // Each of the three groups lists two servers, ids 1 and 2, with the same domain.
                String domain = standby != null ? standby : host;
                x.append("<Root>");
                for (int g = 0; g < 3; g++) {
                    x.append("<group>");
                    el(x, "server", true, "id", 1, "domain", domain);
                    el(x, "server", true, "id", 2, "domain", domain);
                    x.append("</group>");
                }
                x.append("</Root>");
            }
            default -> x.append("<Root/>");
        }
        return x.toString();
    }

    /** §1: page 1 = BANNERS ExtendItems + HOME_PAGE UptodateItems; later pages are padded with ExtendItems to 22 slots. */
    private void home(StringBuilder x, int page, String host) {
        // The update order pages the UptodateItems, and the popularity order supplies the banners.
        List<Comic> up = sorted(c -> true, BY_UPDATE), banners = sorted(c -> true, BY_POPULARITY);
        List<Comic> items = page(up, page, HOME_PAGE);
        // Page 1 shows at most BANNERS ExtendItems; later pages fill up to 22 slots, e.g. page 2
        // with 14 comics has 4 items and 18 ExtendItems.
        int extend = page == 1 ? Math.min(BANNERS, banners.size()) : Math.max(0, 22 - items.size());
        x.append("<Root><ExtendItems>");
        for (int i = 0; i < extend; i++) {
            // i modulo the list size starts the popularity order over when there are more slots
            // than comics.
            String id = banners.get(i % banners.size()).id();
            el(x, "ExtendItem", true, "id", id, "image", url(host, "banner_" + id));
        }
        x.append("</ExtendItems>");
        // Ceiling division: 14 comics at 10 per page gives 2 pages, and there is always at least
        // 1.
        el(x, "UptodateItems", false, "totalpage", Math.max(1, (up.size() + HOME_PAGE - 1) / HOME_PAGE));
        for (Comic c : items) el(x, "UptodateItem", true, "id", c.id(), "image", url(host, "cover_" + c.id()), "name", c.name(),
                "popularity", c.popularity(), "newchap", c.latest().name());
        x.append("</UptodateItems></Root>");
    }

    private static Predicate<Comic> categoryFilter(Map<String, String> q) {
        String catalog = q.getOrDefault("catalog", ""), sex = q.getOrDefault("sex", ""), letter = q.getOrDefault("letter", "");
        // An empty parameter matches every comic; letter ignores case, so "A" matches "a".
        return c -> (catalog.isEmpty() || catalog.equals(c.catalog())) && (sex.isEmpty() || sex.equals(c.sex()))
                && (letter.isEmpty() || letter.equalsIgnoreCase(c.letter()));
    }

    /** §2/§3: one LIST_PAGE page of a rank or category list. */
    private void list(StringBuilder x, List<Comic> all, int page, String host) {
        List<Comic> items = page(all, page, LIST_PAGE);
        // itemcount is the size of this page and count the size of the whole filtered list.
        el(x, "Items", false, "itemcount", items.size(), "count", all.size());
        for (Comic c : items) el(x, "Item", true, "id", c.id(), "image", url(host, "cover_" + c.id()), "name", c.name(),
                "popularity", c.popularity(), "newchap", c.latest().name());
        x.append("</Items>");
    }

    /** §4 */
    private void index(StringBuilder x, Comic c, String host) {
        if (c == null) {
            x.append("<Root/>");
            return;
        }
        x.append("<Root>");
        el(x, "CartoonItem", true, "id", c.id(), "image", url(host, "cover_" + c.id()), "name", c.name(), "author", c.author(),
                "catalogid", c.catalog(), "popularity", c.popularity(), "status", c.status(), "chapcount", c.chapters().size(),
                "description", c.description());
        x.append("<Newchaps>");
        // Newest chapter first; with newChaps off the loop starts at -1 and lists none.
        for (int i = newChaps ? c.chapters().size() - 1 : -1; i >= 0; i--) {
            el(x, "Newchap", true, "chapterId", c.chapters().get(i).id(), "chapterName", c.chapters().get(i).name());
        }
        x.append("</Newchaps>");
        // totalNum counts every comment, but only the newest three are listed.
        List<Comment> all = comments(c.id());
        el(x, "Comments", false, "totalNum", all.size());
        for (Comment m : all.subList(0, Math.min(3, all.size()))) comment(x, m);
        x.append("</Comments></Root>");
    }

    /** §5 */
    private void comments(StringBuilder x, String comicId, int page) {
        List<Comment> all = comments(comicId), items = page(all, page, LIST_PAGE);
        // With totalNum off, only commentcount is written.
        if (totalNum) el(x, "Comments", false, "commentcount", items.size(), "totalNum", all.size());
        else el(x, "Comments", false, "commentcount", items.size());
        for (Comment m : items) comment(x, m);
        x.append("</Comments>");
    }

    private static void comment(StringBuilder x, Comment m) {
        el(x, "Comment", true, "guestName", m.guestName(), "content", m.content(), "time", m.time());
    }

    /** §8: chapters newest first ("desc", default) or oldest first ("asc"), size per page (default DIRECTORY_PAGE). */
    private void directory(StringBuilder x, Comic c, Map<String, String> q, String host) {
        if (c == null) {
            el(x, "Items", true, "itemcount", 0, "count", 0, "name", "", "image", "");
            return;
        }
        List<Chapter> all = new ArrayList<>(c.chapters());
        // Chapters are stored oldest first, so any order other than "asc" reverses them.
        if (!"asc".equals(q.get("order"))) java.util.Collections.reverse(all);
        int size = num(q.get("size"), DIRECTORY_PAGE);
        // A size of 0 or less falls back to DIRECTORY_PAGE, then directoryPage caps it; e.g.
        // size=10 after setDirectoryPage(4) gives 4 chapters per page.
        List<Chapter> items = page(all, num(q.get("page"), 1), Math.min(size > 0 ? size : DIRECTORY_PAGE, directoryPage));
        el(x, "Items", false, "itemcount", items.size(), "count", all.size(), "name", c.name(), "image", url(host, "cover_" + c.id()));
        for (Chapter ch : items) {
            // The size comes from building (and caching) the bag for this host; with bagSizes off
            // it is an empty string.
            el(x, "Item", true, "chapterid", ch.id(), "chapterName", ch.name(), "size", bagSizes ? media.bag(host, c, ch).length : "",
                    "bagName", "http://" + host + "/bag/" + c.id() + "_" + ch.id() + ".bag");
        }
        x.append("</Items>");
    }

    /** §7: one page of a chapter ("" = first chapter); a page outside 1..count gets a Chapter without contentimage. */
    private void content(StringBuilder x, Comic c, String chapterId, int page, String host) {
        // An empty chapter id means the first chapter; an unknown comic or chapter gets a fallback
        // Chapter with count 0 and -1 neighbours.
        Chapter ch = c == null ? null : chapterId.isEmpty() ? c.chapters().get(0) : chapter(c, chapterId);
        if (ch == null) {
            el(x, "Chapter", true, "id", c == null ? "" : c.id(), "chapterid", chapterId, "preid", -1, "nextid", -1, "count", 0,
                    "imageIndex", page, "priedImageIndex", -1, "nextImageIndex", -1, "pointIndex", 0, "pointNum", 0);
            return;
        }
        int i = c.chapters().indexOf(ch), count = ch.pages();
        boolean in = page >= 1 && page <= count;
        // The element self-closes when page is out of range and otherwise stays open for
        // contentimage; image neighbours are -1 at the ends, e.g. page 1 of 3 gives -1 and 2.
        el(x, "Chapter", !in, "id", c.id(), "cartoonname", c.name(), "image", url(host, "cover_" + c.id()), "chapterid", ch.id(),
                "chaptername", ch.name(), "preid", neighbour(c, i - 1), "nextid", neighbour(c, i + 1), "count", count,
                "imageIndex", page, "priedImageIndex", in && page > 1 ? page - 1 : -1,
                "nextImageIndex", in && page < count ? page + 1 : -1, "pointIndex", pointIndex(ch), "pointNum", pointNum(ch));
        if (in) {
            // With points off, a bare contentimage tag carries only the page URL.
            if (points) el(x, "contentimage", false, "point", points(ch, page)); else x.append("<contentimage>");
            x.append(url(host, Media.pageName(c, ch, page))).append("</contentimage></Chapter>");
        }
    }

    // ---------------------------------------------------------------- helpers

    static Chapter chapter(Comic c, String chapterId) {
        return c == null ? null : c.chapters().stream().filter(ch -> ch.id().equals(chapterId)).findFirst().orElse(null);
    }

    /** Id of the chapter at index i, or "-1" when there is none. */
    static String neighbour(Comic c, int i) {
        // Index -1 before the first chapter or size() after the last gives "-1".
        return i >= 0 && i < c.chapters().size() ? c.chapters().get(i).id() : "-1";
    }

    /** Panel rectangles of page k: horizontal strips of the page image, "l_t_r_b" joined by ",". */
    static String points(Chapter ch, int k) {
        // k is 1-based. With 3 panels on the 240x320 page, integer division gives
        // 0_0_240_106,0_106_240_213,0_213_240_320.
        int n = ch.panels().get(k - 1);
        StringBuilder p = new StringBuilder();
        for (int j = 0; j < n; j++) {
            if (j > 0) p.append(',');
            p.append("0_").append(Media.PAGE_H * j / n).append('_').append(Media.PAGE_W).append('_').append(Media.PAGE_H * (j + 1) / n);
        }
        return p.toString();
    }

    static String pointIndex(Chapter ch) {
        // Panel counts per page joined by "_": [2,3,1] gives "2_3_1".
        return ch.panels().stream().map(String::valueOf).collect(Collectors.joining("_"));
    }

    static int pointNum(Chapter ch) {
        // Total panels in the chapter: [2,3,1] gives 6.
        return ch.panels().stream().mapToInt(Integer::intValue).sum();
    }

    static String url(String host, String image) {
        return "http://" + host + "/img/" + image + ".png";
    }

    private List<Comic> sorted(Predicate<Comic> filter, Comparator<Comic> order) {
        // Returns a new list on each call, so callers can slice it freely.
        return comics.stream().filter(filter).sorted(order).collect(Collectors.toList());
    }

    private static <T> List<T> page(List<T> all, int page, int size) {
        // Pages are 1-based and 0 or negative acts as 1; with 20 items and size 8, page 3 starts
        // at 16 and holds items 16 to 19, and page 4 is empty.
        int from = (Math.max(1, page) - 1) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    /**
     * Null, blank or non-numeric input gives def; spaces around the number are allowed.
     */
    private static int num(String s, int def) {
        try {
            return s == null || s.isBlank() ? def : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    /** Appends &lt;name k="v" ...&gt; (or .../&gt; when close) with the values escaped. */
    static void el(StringBuilder x, String name, boolean close, Object... kv) {
        x.append('<').append(name);
        // kv alternates attribute name and value; names are written as given, while values pass
        // through String.valueOf and have &, <, > and " escaped.
        for (int i = 0; i < kv.length; i += 2) {
            x.append(' ').append(kv[i]).append("=\"");
            String v = String.valueOf(kv[i + 1]);
            for (char ch : v.toCharArray()) {
                switch (ch) {
                    case '&' -> x.append("&amp;");
                    case '<' -> x.append("&lt;");
                    case '>' -> x.append("&gt;");
                    case '"' -> x.append("&quot;");
                    default -> x.append(ch);
                }
            }
            x.append('"');
        }
        // With close false the element stays open and the caller appends its closing tag.
        x.append(close ? "/>" : ">");
    }
}
