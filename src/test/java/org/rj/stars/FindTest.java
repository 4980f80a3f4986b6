package org.rj.stars;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.MainActivity_;
import org.rj.stars.activities.MyPhoneContactActivity_;
import org.rj.stars.activities.NearByActivity_;
import org.rj.stars.activities.SearchActivity_;
import org.rj.stars.activities.SearchResultActivity_;
import org.rj.stars.server.Store;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.LocalDate;
import java.time.Period;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The find tab — search, nearby, phone contacts. */
public class FindTest extends AppTest {

    /** The phone's contacts: keeps the numbers inserted and answers them to queries. */
    public static class Contacts extends RowsProvider {
        public Contacts() {
            super(Phone.NUMBER);
        }
    }


    private Intent main(int tab) {
        return new Intent(RuntimeEnvironment.getApplication(), MainActivity_.class).putExtra("tab", tab);
    }

    @Test
    public void searchFromHomeListsTheStarAndOpensItsHomepage() {
        logIn(newUser("找人的"));
        d.open(MainActivity_.class, main(0));
        d.click("iv_search");
        assertEquals(SearchActivity_.class, d.current().getClass());
        d.type("edt_search_key", "思琪");
        d.click("btn_search");
        assertTrue(d.waitFor("陈思琪"));
        assertEquals(SearchResultActivity_.class, d.current().getClass());
        assertEquals(1, ((ListView) d.view("list_view")).getAdapter().getCount() - 1);
        assertEquals("" + Period.between(LocalDate.of(1993, 7, 8), LocalDate.now()).getYears(),
                ((TextView) d.view("tv_star_age")).getText().toString());
        d.clickText("陈思琪");
        assertEquals(HomepageNewActivity_.class, d.current().getClass());
        assertEquals(2, d.current().getIntent().getIntExtra("user_id", 0));
    }

    @Test
    public void searchWithNoMatchShowsTheEmptyMessage() {
        logIn(newUser("找不着"));
        d.open(SearchActivity_.class);
        d.type("edt_search_key", "查无此人");
        d.click("btn_search");
        assertTrue(d.waitFor("没有找到相关用户"));
        assertEquals(SearchActivity_.class, d.current().getClass());
    }

    @Test
    public void nearbyListsUsersByDistanceFromTheDevice() {
        Store.User far = newUser("远邻");
        Store.User near = newUser("近邻");
        LocalDate today = LocalDate.now(), leapYearBirthday = LocalDate.of(1996, today.getMonth(), today.getDayOfMonth());
        synchronized (server.store()) {
            for (Store.User u : new Store.User[]{far, near}) {
                u.birthday = leapYearBirthday.toString().replace("-", "");
                u.longitude = u == near ? -70.001 : -70.05;
                u.latitude = -45.0;
                u.located = true;
            }
        }
        logIn(newUser("找附近"));
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLongitude(-70.0);
        here.setLatitude(-45.0);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .simulateLocation(here);
        d.open(MainActivity_.class, main(1));
        d.click("layout_nearby");
        assertEquals(NearByActivity_.class, d.current().getClass());
        assertTrue(d.waitFor("近邻"));
        String t = d.texts();
        assertTrue(t, t.indexOf("79米") < t.indexOf("近邻") && t.indexOf("近邻") < t.indexOf("3.9千米")
                && t.indexOf("3.9千米") < t.indexOf("远邻"));
        assertEquals("" + Period.between(leapYearBirthday, today).getYears(),
                ((TextView) d.view("tv_star_age")).getText().toString());
    }

    @Test
    public void phoneContactsShowTheRegisteredOneToFollow() {
        Store.User friend = newUser("老同学");
        Store.User me = newUser("通讯录主人");
        logIn(me);
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        for (String number : new String[]{"+86 " + friend.phone, "139-0000-9999"}) {
            ContentValues v = new ContentValues();
            v.put(Phone.NUMBER, number);
            RuntimeEnvironment.getApplication().getContentResolver().insert(Phone.CONTENT_URI, v);
        }
        d.open(MainActivity_.class, main(3));
        d.click("lly_contact");
        assertEquals(MyPhoneContactActivity_.class, d.current().getClass());
        assertTrue(d.waitFor("老同学"));
        assertEquals(1, ((ListView) d.view("list_view")).getAdapter().getCount());
        d.click("bt_fouse");
        d.settle(500);
        assertEquals("关注成功", d.toast());
        synchronized (server.store()) {
            assertTrue(server.store().follows(me.id, friend.id));
        }
    }
}
