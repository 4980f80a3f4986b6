package org.rj.stars;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.rj.stars.activities.*;
import org.rj.stars.server.GiftApi;
import org.rj.stars.server.MomentApi;
import org.rj.stars.server.Store;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

public class ScratchMomentsTest extends AppTest {
    @Test
    public void smoke() {
        Store.User a = newUser("甲"), b = newUser("乙");
        Store s = server.store();
        MomentApi.Post p;
        synchronized (s) {
            b.coins = 100;
            s.follow(b.id, a.id);
            p = new MomentApi.Post(); p.id = s.nextId(); p.userId = a.id; p.content = "甲的动态"; p.images = new ArrayList<>();
            p.images.add("/files/seed/star2.png"); p.images.add("/files/seed/star3.png");
            p.created = Store.now(); s.area(MomentApi.State.class).posts.add(p);
            MomentApi.Comment c = new MomentApi.Comment(); c.id = s.nextId(); c.postId = p.id; c.from = b.id; c.to = a.id; c.content = "乙的评论"; c.created = Store.now();
            s.area(MomentApi.State.class).comments.add(c);
            GiftApi.Sent g = GiftApi.give(s, b, a, 2, 1, p.id);
        }
        logIn(b);
        d.print = true;
        d.open(MomentsNewActivity_.class); d.settle(1500); d.show();
        d.open(MomentsActivity_.class); d.settle(1500); d.show();
        d.open(GiftRecordActivity_.class, new Intent(RuntimeEnvironment.getApplication(), GiftRecordActivity_.class).putExtra("request_gift", 1)); d.settle(1000); d.show();
        logIn(a);
        d.open(CommentsActivity_.class); d.settle(1500); d.show();
        d.open(AllGiftsActivity_.class); d.settle(1500); d.show();
        d.open(MyGiftsActivity_.class); d.settle(1500); d.show();
        d.open(MyBlogActivity_.class); d.settle(1500); d.show();
        d.click("content_container"); d.settle(1500); d.show();
        ListView l = (ListView) d.view("list_comments");
        System.out.println("children " + l.getChildCount() + " count " + l.getAdapter().getCount() + " h " + l.getHeight());
        l.setSelection(3); d.settle(300);
        android.view.View row = l.getChildAt(l.getChildCount() - 1);
        System.out.println("last pos " + l.getPositionForView(row));
        l.getOnItemLongClickListener().onItemLongClick(l, row, l.getPositionForView(row), 0);
        android.widget.PopupWindow pw = org.robolectric.shadows.ShadowPopupWindow.class == null ? null : null;
        d.settle(300);
        android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        System.out.println("popup " + popup);
        if (popup != null) { popup.getContentView().performClick(); d.settle(800); }
        d.settle(500); d.show();
        System.out.println("comments left " + s.area(MomentApi.State.class).comments.size());
    }
}
