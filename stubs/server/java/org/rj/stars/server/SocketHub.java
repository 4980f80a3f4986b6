// Backend stand-in: the socket.io channel ConnectionManager opens (netty-socketio): authentication, chatMessage, status.
package org.rj.stars.server;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.MultiTypeArgs;
import com.corundumstudio.socketio.SocketConfig;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.ConnectListener;
import com.corundumstudio.socketio.listener.DataListener;
import com.corundumstudio.socketio.listener.DisconnectListener;
import com.corundumstudio.socketio.listener.MultiTypeEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * What ConnectionManager (org.rj.stars.im) does on this channel, and what the hub answers:
 * <ul>
 * <li>client emits {@code authentication {"token":...}} on connect; the hub answers
 *     {@code authentication {"code":200}} (or 401 for an unknown token, which sends the app to login)
 *     and then delivers what was queued for the user while offline;</li>
 * <li>client emits {@code chatMessage (toUserId, message)}; the hub keeps it, delivers
 *     {@code chatMessage (fromUserId, [message], type)} to the receiver (queued if offline) and answers the
 *     sender {@code status (0, toUserId, message.created)} (= sent);</li>
 * <li>client emits {@code status (0, fromUserId, created)} when it got a message (kept, nothing else).</li>
 * </ul>
 * A message is {@code {"text"|"image"|"gift":..., "created":unixSeconds, "type":0 chat | 1 service}}.
 * Messages to the customer-service user (type "K") are kept in {@link #serviceInbox()}; the service
 * answers with {@link #pushServiceMessage(int, String)}.
 */
public final class SocketHub {

    /** One message that went through the hub. */
    public static final class ChatRecord {
        public final int from;
        public final int to;
        public final Map<String, Object> message;
        public final int time;
        public boolean delivered;

        ChatRecord(int from, int to, Map<String, Object> message, int time) {
            this.from = from;
            this.to = to;
            this.message = message;
            this.time = time;
        }
    }

    private final Store store;
    private final int port;
    private final SocketIOServer io;
    private final Map<UUID, Integer> sessions = new HashMap<>();
    private final Map<Integer, Set<SocketIOClient>> online = new HashMap<>();
    private final Map<Integer, List<ChatRecord>> pending = new HashMap<>();
    private final List<ChatRecord> history = new ArrayList<>();
    private final List<ChatRecord> pushes = new ArrayList<>();

    SocketHub(Store store, int port) {
        this.store = store;
        this.port = port;
        Configuration config = new Configuration();
        config.setPort(port);
        SocketConfig sc = new SocketConfig();
        sc.setReuseAddress(true);
        config.setSocketConfig(sc);
        io = new SocketIOServer(config);

        io.addConnectListener(new ConnectListener() {
            @Override
            public void onConnect(SocketIOClient client) {
                if (StarServer.verbose) {
                    StarServer.log("socket connect " + client.getSessionId());
                }
            }
        });
        io.addDisconnectListener(new DisconnectListener() {
            @Override
            public void onDisconnect(SocketIOClient client) {
                synchronized (SocketHub.this.store) {
                    Integer uid = sessions.remove(client.getSessionId());
                    if (uid != null && online.containsKey(uid)) {
                        online.get(uid).remove(client);
                    }
                }
            }
        });
        io.addEventListener("authentication", Map.class, new DataListener<Map>() {
            @Override
            public void onData(SocketIOClient client, Map data, AckRequest ack) {
                authenticate(client, data == null ? null : (Object) data.get("token"));
            }
        });
        io.addMultiTypeEventListener("chatMessage", new MultiTypeEventListener() {
            @Override
            public void onData(SocketIOClient client, MultiTypeArgs args, AckRequest ack) {
                onChatMessage(client, args);
            }
        }, Integer.class, Map.class);
        io.addMultiTypeEventListener("status", new MultiTypeEventListener() {
            @Override
            public void onData(SocketIOClient client, MultiTypeArgs args, AckRequest ack) {
                if (StarServer.verbose) {
                    StarServer.log("socket status " + args.getArgs());
                }
            }
        }, Integer.class, Integer.class, Integer.class);
    }

    public int port() {
        return port;
    }

    void start() {
        io.start();
    }

    void stop() {
        // netty-socketio's stop() waits netty's 2 s quiet period twice; end its event loops without it first
        for (String name : new String[]{"bossGroup", "workerGroup"}) {
            try {
                java.lang.reflect.Field f = SocketIOServer.class.getDeclaredField(name);
                f.setAccessible(true);
                Object group = f.get(io);
                if (group instanceof io.netty.channel.EventLoopGroup) {
                    ((io.netty.channel.EventLoopGroup) group)
                            .shutdownGracefully(0, 2, java.util.concurrent.TimeUnit.SECONDS).syncUninterruptibly();
                }
            } catch (ReflectiveOperationException | RuntimeException e) {
                break; // io.stop() below still ends them, only slower
            }
        }
        io.stop();
    }

    private void authenticate(SocketIOClient client, Object token) {
        synchronized (store) {
            Store.User u = store.userByToken(token == null ? null : token.toString());
            Map<String, Object> answer = new LinkedHashMap<>();
            if (u == null) {
                answer.put("code", 401);
                client.sendEvent("authentication", answer);
                return;
            }
            sessions.put(client.getSessionId(), u.id);
            online.computeIfAbsent(u.id, k -> new LinkedHashSet<>()).add(client);
            answer.put("code", 200);
            client.sendEvent("authentication", answer);
            List<ChatRecord> queued = pending.remove(u.id);
            if (queued != null) {
                for (ChatRecord r : queued) {
                    send(client, r);
                    r.delivered = true;
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void onChatMessage(SocketIOClient client, MultiTypeArgs args) {
        synchronized (store) {
            Integer from = sessions.get(client.getSessionId());
            if (from == null || args.size() < 2 || args.get(0) == null) {
                return;
            }
            int to = (Integer) args.get(0);
            Map<String, Object> msg = args.get(1) == null ? new LinkedHashMap<String, Object>()
                    : new LinkedHashMap<>((Map<String, Object>) args.get(1));
            deliver(from, to, msg);
            client.sendEvent("status", 0, to, number(msg.get("created")));
        }
    }

    /** Keeps a message and hands it to the receiver's open channels (or queues it until they connect). */
    public ChatRecord deliver(int from, int to, Map<String, Object> message) {
        synchronized (store) {
            if (!message.containsKey("created")) {
                message.put("created", Store.now());
            }
            if (!message.containsKey("type")) {
                message.put("type", 0);
            }
            ChatRecord r = new ChatRecord(from, to, message, Store.now());
            history.add(r);
            Set<SocketIOClient> clients = online.get(to);
            if (clients != null && !clients.isEmpty()) {
                for (SocketIOClient c : clients) {
                    send(c, r);
                }
                r.delivered = true;
            } else {
                pending.computeIfAbsent(to, k -> new ArrayList<>()).add(r);
            }
            return r;
        }
    }

    private static void send(SocketIOClient c, ChatRecord r) {
        List<Object> content = new ArrayList<>();
        content.add(r.message);
        c.sendEvent("chatMessage", r.from, content, number(r.message.get("type")));
    }

    private static int number(Object o) {
        if (o instanceof Number) {
            return ((Number) o).intValue();
        }
        try {
            return o == null ? 0 : Integer.parseInt(o.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** A message from customer service (type 1) to a user, as ConnectionManager reads it; true if delivered now. */
    public boolean pushServiceMessage(int toUserId, String text) {
        synchronized (store) {
            Store.User service = store.serviceUser();
            Map<String, Object> msg = new LinkedHashMap<>();
            msg.put("text", text);
            msg.put("created", Store.now());
            msg.put("type", 1);
            ChatRecord r = deliver(service == null ? 0 : service.id, toUserId, msg);
            pushes.add(r);
            return r.delivered;
        }
    }

    /** Removes the kept messages between two users (both ways). */
    public void deleteConversation(int a, int b) {
        synchronized (store) {
            for (Iterator<ChatRecord> it = history.iterator(); it.hasNext(); ) {
                ChatRecord r = it.next();
                if ((r.from == a && r.to == b) || (r.from == b && r.to == a)) {
                    it.remove();
                }
            }
        }
    }

    public boolean isOnline(int userId) {
        synchronized (store) {
            Set<SocketIOClient> c = online.get(userId);
            return c != null && !c.isEmpty();
        }
    }

    public List<ChatRecord> history() {
        synchronized (store) {
            return Collections.unmodifiableList(new ArrayList<>(history));
        }
    }

    /** Messages users sent to the customer-service user. */
    public List<ChatRecord> serviceInbox() {
        synchronized (store) {
            Store.User service = store.serviceUser();
            List<ChatRecord> out = new ArrayList<>();
            for (ChatRecord r : history) {
                if (service != null && r.to == service.id) {
                    out.add(r);
                }
            }
            return out;
        }
    }

    /** Service messages pushed with {@link #pushServiceMessage(int, String)}. */
    public List<ChatRecord> pushes() {
        synchronized (store) {
            return Collections.unmodifiableList(new ArrayList<>(pushes));
        }
    }
}
