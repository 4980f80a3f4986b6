package org.rj.stars;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.orangegangsters.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;

import org.junit.Test;
import org.rj.stars.activities.HomeAnnounce2Activity_;
import org.rj.stars.activities.HomeVideoActivity_;
import org.rj.stars.activities.HomepageNewActivity_;
import org.rj.stars.activities.MainActivity_;
import org.rj.stars.activities.RecStarInfoActivity_;
import org.rj.stars.activities.VideoDetailActivity;
import org.rj.stars.beans.LiveInfo;
import org.rj.stars.beans.RecStarBean;
import org.rj.stars.fragments.HomeContainerFragment;
import org.rj.stars.fragments.HomeStarFragment;
import org.rj.stars.live.qcloud.activities.LiveAudienceActivity;
import org.rj.stars.server.LiveApi;
import org.rj.stars.server.Store;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home tab (HomeContainerFragment in MainActivity) and the lists it leads to. */
public class HomeTest extends AppTest {

    private void openHome() {
        logIn(newUser("首页看客"));
        locate(116.41, 39.91);
        d.open(MainActivity_.class);
        assertTrue(d.waitFor("林晓月"));
    }

    @Test
    public void homeTabListsStarsWithDistanceAndAnEmptyFollowedLiveList() {
        Store.User near = newUser("近处星模");
        synchronized (server.store()) {
            near.type = "E";
            near.popularity = 100000;
            near.located = true;
            near.longitude = 116.41;
            near.latitude = 39.92;
        }
        openHome();
        String texts = d.texts();
        assertTrue(texts, texts.contains("近处星模") && texts.contains("距离1.1km"));
        // a new user follows nobody: the followed-live list shows its empty view
        assertTrue(texts, texts.contains("你关注的好友暂时都没在直播"));
    }

    @Test
    public void liveListsShowAStartedLiveAndItsItemOpensTheRoom() {
        Store store = server.store();
        Store.User anchor = newUser("开播星模");
        Store.User me = newUser("看直播的人");
        LiveApi.Live live = new LiveApi.Live();
        synchronized (store) {
            anchor.type = "E";
            live.id = store.nextId();
            live.uid = anchor.id;
            live.roomId = String.valueOf(live.id);
            live.subject = "今晚一起唱歌";
            live.started = true;
            live.orderTime = System.currentTimeMillis();
            store.area(LiveApi.State.class).lives.add(live);
            store.follow(me.id, anchor.id);
        }
        try {
            logIn(me);
            d.open(MainActivity_.class);
            assertTrue(d.waitFor("今晚一起唱歌"));
            String texts = d.texts();
            // on the live list and on the followed-live list
            assertEquals(texts, 2, texts.split("今晚一起唱歌", -1).length - 1);
            View item = d.find("今晚一起唱歌");
            while (!(item.getParent() instanceof ListView)) {
                item = (View) item.getParent();
            }
            ListView list = (ListView) item.getParent();
            list.performItemClick(item, list.getPositionForView(item), 0);
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(LiveAudienceActivity.class.getName(), next.getComponent().getClassName());
            assertEquals(live.id, ((LiveInfo) next.getParcelableExtra("LiveInfo")).getId());
        } finally {
            synchronized (store) {
                live.closed = true;
            }
        }
    }

    @Test
    public void pullingUpLoadsTheNextStarsPageUntilNoMore() {
        Store store = server.store();
        for (int i = 1; i <= 7; i++) {
            Store.User u = newUser("翻页星" + i);
            synchronized (store) {
                u.type = "E";
                u.popularity = -i;
            }
        }
        openHome();
        HomeStarFragment stars = (HomeStarFragment) child(HomeContainerFragment.class, HomeStarFragment.class);
        ListView list = (ListView) stars.getView().findViewById(R.id.list_view);
        int firstPage = list.getAdapter().getCount() - list.getHeaderViewsCount();
        for (int i = 0; i < 20 && !"没有更多了".equals(d.toast()); i++) {
            stars.onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
            d.settle(300);
        }
        assertEquals("没有更多了", d.toast());
        int rows = list.getAdapter().getCount() - list.getHeaderViewsCount();
        assertTrue(rows > firstPage);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < rows; i++) {
            for (RecStarBean s : (List<RecStarBean>) list.getAdapter().getItem(i + list.getHeaderViewsCount())) {
                names.append(s.getNickname()).append(' ');
            }
        }
        assertTrue(names.toString(), names.indexOf("翻页星5 翻页星6") > 0);
    }

    @Test
    public void starItemOpensTheStarsHomepage() {
        openHome();
        d.clickText("林晓月");
        assertEquals(HomepageNewActivity_.class, d.current().getClass());
        assertEquals(1, d.current().getIntent().getIntExtra("user_id", 0));
    }

    @Test
    public void videoEntryListsFilmAndStarVideos() {
        openHome();
        d.click("iv_video");
        assertEquals(HomeVideoActivity_.class, d.current().getClass());
        d.idle(1000);
        assertTrue(d.waitFor("微光"));
        String texts = d.texts();
        assertTrue(texts, texts.contains("赵雨桐主持集锦") && texts.contains("校园青春网剧《夏日来信》"));
        d.clickText("微光");
        assertEquals(VideoDetailActivity.class, d.current().getClass());
    }

    @Test
    public void noticeEntryListsTheCastings() {
        openHome();
        d.click("iv_notice");
        assertEquals(HomeAnnounce2Activity_.class, d.current().getClass());
        assertTrue(d.waitFor("夏日星模选拔赛"));
    }

    @Test
    public void recommendedStarsListTopicsAndTheirStars() {
        openHome();
        d.click("layout_recstar");
        assertTrue(d.waitFor("春季新面孔"));
        View row = (View) d.find("春季新面孔").getParent();
        row.findViewById(R.id.iv_title_imgs).performClick();
        d.idle(0);
        d.follow();
        assertEquals(RecStarInfoActivity_.class, d.current().getClass());
        assertTrue(d.waitFor("赵雨桐"));
        d.clickText("赵雨桐");
        assertEquals(4, d.current().getIntent().getIntExtra("user_id", 0));
    }

    private Fragment child(Class<?> parent, Class<?> child) {
        for (Fragment f : ((FragmentActivity) d.current()).getSupportFragmentManager().getFragments()) {
            if (parent.isInstance(f)) {
                for (Fragment c : f.getChildFragmentManager().getFragments()) {
                    if (child.isInstance(c)) {
                        return c;
                    }
                }
            }
        }
        throw new AssertionError("no " + child.getSimpleName());
    }

    /** Sets the device's position (Android's location service, which the app's LocationManager reads). */
    static void locate(double longitude, double latitude) {
        Location l = new Location(LocationManager.GPS_PROVIDER);
        l.setLongitude(longitude);
        l.setLatitude(latitude);
        l.setTime(System.currentTimeMillis());
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).simulateLocation(l);
    }
}
