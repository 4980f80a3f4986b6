// Backend stand-in: starts the app's server (HTTP API on a port, socket.io on port+1), in memory, seeded from seed/*.json.
package org.rj.stars.server;

import com.google.gson.JsonElement;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Tests: {@code StarServer server = StarServer.start(port); ... server.stop();}
 * (the port the app's settings.xml names). Kept data: {@link #store()} (users, follows, coins, files...),
 * {@link #analyticsEvents()}, {@link #hub()} (socket messages, service inbox, pushes).
 * Command line: {@code java ... org.rj.stars.server.StarServer PORT}.
 * Set -Dstars.server.verbose=true to log every request.
 */
public final class StarServer {

    static volatile boolean verbose = Boolean.getBoolean("stars.server.verbose");
    private static volatile StarServer current;

    private final int port;
    private final Store store;
    private final SocketHub hub;
    private final HttpServer http;
    private final ExecutorService executor;

    private StarServer(int port, Store store, SocketHub hub, HttpServer http, ExecutorService executor) {
        this.port = port;
        this.store = store;
        this.hub = hub;
        this.http = http;
        this.executor = executor;
    }

    public static StarServer start(int port) {
        Store s = new Store(Seed.load());
        SocketHub hub = new SocketHub(s, port + 1);
        s.putArea(SocketHub.class, hub);
        Router r = new Router(s);

        // one line per area
        UserApi.register(r, s);
        RegisterApi.register(r, s);
        AccountApi.register(r, s);
        FilesApi.register(r, s);
        SysApi.register(r, s);
        NoticeApi.register(r, s);
        AnalyticsApi.register(r, s);
        HomeApi.register(r, s);
        AnnounceApi.register(r, s);
        StarApi.register(r, s);
        MomentApi.register(r, s);
        GiftApi.register(r, s);
        FindApi.register(r, s);
        LiveApi.register(r, s);
        VideoApi.register(r, s);
        BarApi.register(r, s);

        ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
            @Override
            public Thread newThread(Runnable task) {
                Thread t = new Thread(task, "star-server-http");
                t.setDaemon(true);
                return t;
            }
        });
        HttpServer http;
        try {
            http = HttpServer.create(new InetSocketAddress(port), 0);
        } catch (IOException e) {
            throw new IllegalStateException("cannot listen on port " + port, e);
        }
        http.createContext("/", r.httpHandler("localhost:" + port));
        http.setExecutor(executor);
        hub.start();
        http.start();
        StarServer server = new StarServer(port, s, hub, http, executor);
        current = server;
        log("listening: http on " + port + ", socket.io on " + (port + 1));
        return server;
    }

    public void stop() {
        http.stop(0);
        hub.stop();
        executor.shutdownNow();
        if (current == this) {
            current = null;
        }
        log("stopped (port " + port + ")");
    }

    /** The last server started in this JVM (null once stopped). */
    public static StarServer current() {
        return current;
    }

    public int port() {
        return port;
    }

    public int socketPort() {
        return port + 1;
    }

    public Store store() {
        return store;
    }

    public SocketHub hub() {
        return hub;
    }

    /** Every event of every analytics report the app posted (the businessLog arrays, in order). */
    public List<JsonElement> analyticsEvents() {
        synchronized (store) {
            return store.area(AnalyticsApi.State.class).events();
        }
    }

    /** The analytics reports as posted (deviceInfo + businessLog). */
    public List<AnalyticsApi.Report> analyticsReports() {
        synchronized (store) {
            return new java.util.ArrayList<>(store.area(AnalyticsApi.State.class).reports);
        }
    }

    /**
     * Pushes a customer-service message to a user over socket.io, in the shape ConnectionManager reads
     * ({@code chatMessage (serviceUserId, [{"text":..., "created":..., "type":1}], 1)}); queued until the
     * user's app authenticates if it is not connected. True if delivered now. Uses the current server.
     */
    public static boolean pushServiceMessage(int toUserId, String text) {
        StarServer s = current;
        if (s == null) {
            throw new IllegalStateException("no server running");
        }
        return s.hub.pushServiceMessage(toUserId, text);
    }

    static void log(String line) {
        System.out.println("[star-server] " + line);
    }

    public static void main(String[] args) throws InterruptedException {
        if (args.length < 1) {
            System.err.println("usage: StarServer PORT   (HTTP on PORT, socket.io on PORT+1)");
            System.exit(2);
        }
        final StarServer server = start(Integer.parseInt(args[0]));
        Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
            @Override
            public void run() {
                server.stop();
            }
        }));
        Thread.currentThread().join();
    }
}
