package org.rj.stars;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.rj.stars.activities.*;
import org.rj.stars.server.Store;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

import static org.robolectric.Shadows.shadowOf;

public class ScratchMomentsTest extends AppTest {
    @Test
    public void smoke() throws Exception {
        Store.User a = newUser("甲");
        logIn(a);
        d.print = true;
        File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), "pick.png");
        try (InputStream in = getClass().getResourceAsStream("/files/seed/star1.png"); FileOutputStream out = new FileOutputStream(f)) { out.write(in.readAllBytes()); }
        Activity pick = d.open(PickMomentBgActivity_.class);
        d.click("action_pick");
        d.back();
        ArrayList<String> paths = new ArrayList<>(); paths.add(f.getAbsolutePath());
        shadowOf(pick).callOnActivityResult(101, Activity.RESULT_OK, new Intent().putStringArrayListExtra("selected_imgs", paths));
        d.settle(500);
        System.out.println("CURRENT " + d.current());
        d.show();
        Activity crop = d.current();
        d.waitFor("DONE");
        d.clickText("DONE");
        for (int i = 0; i < 40 && a.bg == null; i++) d.settle(250);
        d.settle(300);
        System.out.println("CURRENT " + d.current() + " bg=" + a.bg + " toast " + d.toast());
        Activity feed = d.open(MomentsNewActivity_.class);
        d.settle(1500);
        android.widget.ImageView bg = (android.widget.ImageView) ((android.widget.ListView) feed.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.iv_moment_header_bg);
        System.out.println("HEADER tag=" + bg.getTag() + " mbg=" + org.rj.stars.utils.SessionManager.getmInstance(feed).getMbg());
    }
}
