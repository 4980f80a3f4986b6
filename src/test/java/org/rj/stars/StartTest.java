package org.rj.stars;

import android.preference.PreferenceManager;

import org.junit.Test;
import org.rj.stars.activities.LoginActivity_;
import org.rj.stars.activities.SplashActivity;
import org.rj.stars.activities.WelcomeActivity;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

/** Splash → welcome on first launch → login; a later launch goes to login when logged out. */
public class StartTest extends AppTest {

    @Test
    public void firstLaunchShowsWelcomeThenLogin() {
        d.open(SplashActivity.class);
        d.idle(1500);
        assertEquals(WelcomeActivity.class, d.follow().getClass());
        d.click("btn_welcome_start");
        assertEquals(LoginActivity_.class, d.current().getClass());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("isFirst", true));
    }

    @Test
    public void laterLaunchGoesToLogin() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isFirst", false).commit();
        d.open(SplashActivity.class);
        d.idle(1500);
        assertEquals(LoginActivity_.class, d.follow().getClass());
    }
}
