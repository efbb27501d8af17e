/*
 * Drives the app from the launcher's guide through login to the main screen, against the local
 * server that ScreenTest starts and reseeds before each test.
 */
package com.landera.smartlife;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.LinearLayout;

import com.landera.smartlife.activity.LoginActivity;
import com.landera.smartlife.activity.MainActivity;
import com.landera.smartlife.activity.WelcomeActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The start: the launcher's guide on first use, its enter button to login, and a login that
 * lands on the main screen with the server's banners and the user's name.
 */
public class StartTest extends ScreenTest {

    @Test
    public void firstUseShowsTheGuideThenLoginLeadsToTheMainScreen() {
        WelcomeActivity welcome = start(WelcomeActivity.class);
        ViewPager pager = welcome.findViewById(R.id.welcome_viewpager);
        System.out.println("WelcomeActivity shows guide page " + (pager.getCurrentItem() + 1) + " of "
                + pager.getAdapter().getCount() + " with " + ((LinearLayout) welcome.findViewById(R.id.indicator_container)).getChildCount() + " dots");
        // Four guide pages with one indicator dot each; the enter button is clicked after moving
        // to the last page, index 3.
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(4, ((LinearLayout) welcome.findViewById(R.id.indicator_container)).getChildCount());
        pager.setCurrentItem(3);
        click(welcome, R.id.img_enter_app);
        // next() skips permission requests, so the first real screen started has to be login.
        Intent login = next(welcome);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());

        // loginAsResident returns once login_state is saved, and login must then have asked for
        // MainActivity.
        assertEquals(MainActivity.class.getName(), next(loginAsResident()).getComponent().getClassName());
        // Robolectric only records started intents, so the main screen is built directly.
        MainActivity main = start(MainActivity.class);
        // The banner pager gets its adapter only once the home reply has been handled on the main
        // looper.
        waitFor(() -> ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null);
        // two banners, wrapped as [last, first, second, first]
        assertEquals(4, ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter().getCount());
        System.out.println("MainActivity, Home tab:\n" + screenText(main.getWindow().getDecorView()));
        click(main, R.id.tv_tab_my);
        // The Me tab shows the seeded resident's nick name 住户, followed on the next line by 授权通过.
        waitFor(() -> screenText(main.getWindow().getDecorView()).contains("住户\n授权通过"));
        System.out.println("MainActivity, Me tab:\n" + screenText(main.getWindow().getDecorView()));
    }
}
