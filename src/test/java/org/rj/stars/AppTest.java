package org.rj.stars;

import com.avoscloud.leanchatlib.controller.ChatManager;
import com.avoscloud.leanchatlib.controller.ConversationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.google.gson.Gson;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.rj.stars.beans.UserBean;
import org.rj.stars.compents.LocationManager;
import org.rj.stars.compents.PushManager;
import org.rj.stars.db.DBHelper;
import org.rj.stars.im.ConnectionManager;
import org.rj.stars.im.ConvManager;
import org.rj.stars.server.StarServer;
import org.rj.stars.server.Store;
import org.rj.stars.start.Driver;
import org.rj.stars.utils.LiveGiftUtils;
import org.rj.stars.utils.SessionManager;
import org.rj.stars.utils.Utils;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Base of the tests: the app under Robolectric against stubs/server (started once, on the port of the app's
 * api_url setting). Each test gets a fresh Application; the app's singletons are cleared after each test.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 100000));
    protected StarServer server;
    protected Driver d;

    @Before
    public void startServer() {
        server = Driver.server();
        d = new Driver();
    }

    @After
    public void clearSingletons() throws Exception {
        ConnectionManager cm = (ConnectionManager) get(ConnectionManager.class);
        if (cm != null && cm.getSocket() != null) {
            cm.getSocket().off();
            cm.getSocket().disconnect();
        }
        for (Class<?> c : new Class<?>[]{SessionManager.class, ConvManager.class, ConnectionManager.class,
                DBHelper.class, LocationManager.class, ChatManager.class, ConversationManager.class, PushManager.class,
                LiveGiftUtils.class}) {
            for (Field f : c.getDeclaredFields()) {
                if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive() && f.getType() != String.class) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    private static Object get(Class<?> singleton) throws Exception {
        for (Field f : singleton.getDeclaredFields()) {
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == singleton) {
                f.setAccessible(true);
                return f.get(null);
            }
        }
        return null;
    }

    /** Stands in for a device provider (pictures, contacts): one column; what is inserted is answered to queries. */
    public static class RowsProvider extends ContentProvider {
        private final String column;
        final List<String> rows = new ArrayList<>();

        protected RowsProvider(String column) {
            this.column = column;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor c = new MatrixCursor(new String[]{column});
            for (String row : rows) {
                c.addRow(new Object[]{row});
            }
            return c;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            rows.add(values.getAsString(column));
            return uri;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A new phone number, unique in this run. */
    protected static String newPhone() {
        return "138" + String.format("%08d", PHONES.incrementAndGet());
    }

    /** A new user on the server (password 123456). */
    protected Store.User newUser(String nickname) {
        Store store = server.store();
        synchronized (store) {
            return store.newUser(newPhone(), Utils.md5("123456"), nickname);
        }
    }

    /** A new star (type "E") on the server. */
    protected Store.User newStar(String nickname) {
        Store.User u = newUser(nickname);
        synchronized (server.store()) {
            u.type = "E";
        }
        return u;
    }

    /** Logs the user in on the device the way LoginActivity does after a successful login. */
    protected UserBean logIn(Store.User u) {
        Store store = server.store();
        String token;
        UserBean bean;
        synchronized (store) {
            token = store.newToken(u);
            bean = new Gson().fromJson(store.userBean(u), UserBean.class);
        }
        StarApplication app = (StarApplication) RuntimeEnvironment.getApplication();
        SessionManager.getmInstance(app).login(bean, token);
        SessionManager.getmInstance(app).saveAcc(u.phone);
        app.updateToken(token);
        return bean;
    }
}
