package org.rj.stars.start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.rj.stars.activities.SplashActivity;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts stubs/server, opens SplashActivity under Robolectric, follows each
 * activity the app starts and prints each screen. Optional steps, separated by ';', drive it further:
 * click ID | text TEXT | type ID TEXT | wait MS | back
 * e.g. -Dsteps="click btn_welcome_start; type edt_login_name 13800000000"
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Driver.server();
        Driver d = new Driver();
        d.print = true;
        d.open(SplashActivity.class);
        d.idle(2000);
        d.follow();
        String steps = System.getProperty("steps", "");
        for (String step : steps.split(";")) {
            String[] w = step.trim().split(" ", 3);
            if (w[0].isEmpty()) {
                continue;
            }
            System.out.println("-- " + step.trim());
            switch (w[0]) {
                case "click": d.click(w[1]); break;
                case "text": d.clickText(step.trim().substring(5)); break;
                case "type": d.type(w[1], w.length > 2 ? w[2] : ""); break;
                case "wait": d.settle(Long.parseLong(w[1])); d.idle(Long.parseLong(w[1])); break;
                case "back": d.back(); break;
                default: System.out.println("unknown step " + step);
            }
            d.settle(300);
            d.show();
        }
    }
}
