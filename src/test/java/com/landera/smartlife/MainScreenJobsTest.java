/*
 * Robolectric tests that drive the main screen's Home and Me tabs, and the screens they open,
 * against the in-process ReplacementServer. They check what the user would see: toasts, view text
 * and visibility, and the intents each click starts. The helpers main(), grid() and banner() find
 * the views to act on, and leaveBeforeTheReplies() destroys a screen before the server answers.
 * Tests share static state that each one changes: ReplacementServer's call log and data lists, the
 * application's public bean and ShadowToast's record. That is why several tests reset toasts or
 * remember the call count before acting.
 */
package com.landera.smartlife;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.landera.smartlife.activity.AppDetailActivity;
import com.landera.smartlife.activity.ContactWuYeActivity;
import com.landera.smartlife.activity.GetFeedbackActivity;
import com.landera.smartlife.activity.ImagePreviewActivity;
import com.landera.smartlife.activity.KeysListActivity;
import com.landera.smartlife.activity.LoginActivity;
import com.landera.smartlife.activity.MainActivity;
import com.landera.smartlife.activity.NoticeListActivity;
import com.landera.smartlife.activity.OpenDoorRecordActivity;
import com.landera.smartlife.activity.OrderManagerActivity;
import com.landera.smartlife.activity.ResidentManagementActivity;
import com.landera.smartlife.activity.SettingActivity;
import com.landera.smartlife.activity.WebAdvertActivity;
import com.landera.smartlife.app.MyApplication;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import backend.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Main screen jobs: the Home and Me tabs and the screens they open.
 */
public class MainScreenJobsTest extends ScreenTest {

    /**
     * Starts MainActivity, waits until the pager has an adapter and both tabs' refresh toasts have
     * shown, then drains every intent started so far. After this, next(main) returns only intents
     * caused by the test's own clicks.
     */
    private static MainActivity main() {
        MainActivity main = start(MainActivity.class);
        waitFor(() -> ((ViewPager) main.findViewById(R.id.viewpager)).getAdapter() != null);
        // both tabs have had their replies (the Home tab's banners, the Me tab's profile)
        waitFor(() -> ShadowToast.showedToast("刷新完成") && ShadowToast.showedToast("刷新成功"));
        while (next(main) != null) {
            // what login started
        }
        return main;
    }

    /**
     * Searches only the recycler's attached children, matching each one's whole screen text with
     * contains. An item that is scrolled out of view fails with the AssertionError, and a label
     * that is part of another label matches whichever item comes first. The result is the item's
     * item_ll view, which is the view the tests click.
     */
    private static View grid(Activity activity, int recycler, String label) {
        RecyclerView grid = activity.findViewById(recycler);
        for (int i = 0; i < grid.getChildCount(); i++) {
            if (screenText(grid.getChildAt(i)).contains(label)) {
                return grid.getChildAt(i).findViewById(R.id.item_ll);
            }
        }
        throw new AssertionError("no grid item " + label);
    }

    /**
     * The pager keeps neighbouring pages attached as children, so the banner shown is the one
     * whose imagePositon tag equals getCurrentItem().
     */
    private static ImageView banner(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            ImageView image = pager.getChildAt(i).findViewById(R.id.iv_image);
            if ((int) image.getTag(R.id.imagePositon) == pager.getCurrentItem()) {
                return image;
            }
        }
        throw new AssertionError("no banner page " + pager.getCurrentItem());
    }

    @Test
    public void homeShowsTheBannersWithDotsPagesOnAndOpensTheirLinks() {
        loginAsResident();
        MainActivity main = main();
        ViewPager pager = main.findViewById(R.id.viewpager);
        // Two indicator dots in ll_container, one per banner page.
        assertEquals(2, ((LinearLayout) main.findViewById(R.id.ll_container)).getChildCount());
        assertEquals(1, pager.getCurrentItem());
        // Clicking before loadedColour reports opaque blue (0xFF0000FF) for the current banner
        // would act on an image not yet loaded.
        waitFor(() -> loadedColour(banner(pager)) == 0xFF0000FF);
        click(banner(pager));
        Intent web = next(main);
        assertEquals(WebAdvertActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://127.0.0.1/notice.html", web.getStringExtra("link"));

        // Advancing the main looper by 3.1 seconds lets the banner's automatic scroll move one
        // page, from item 1 to item 2. That banner has no link, so clicking it shows the "advert
        // link is empty" toast and starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(2, pager.getCurrentItem());
        click(banner(pager));
        assertEquals("访问广告链接为空", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        // Records the log size first, so calls.get(calls) is the first request made by the pull
        // below.
        int calls = ReplacementServer.calls.size();
        pullDown(main.findViewById(R.id.xRefreshView));
        waitForToast("刷新完成");
        assertEquals("getHomeInfo", ReplacementServer.calls.get(calls));
    }

    /**
     * Opens the screen and destroys it while the server holds back its replies, then lets the
     * replies to the named calls arrive.
     */
    private static void leaveBeforeTheReplies(Class<? extends Activity> type, Intent intent, String... calls) throws InterruptedException {
        // Remembers how many calls were logged before, so the wait below looks only at requests
        // this screen makes.
        int before = ReplacementServer.calls.size();
        ShadowToast.reset();
        // The whole lifecycle, from setup through destroy, runs while holding the monitor on
        // ReplacementServer.class, which is how the replies are held back until the activity is
        // already destroyed.
        synchronized (ReplacementServer.class) {
            org.robolectric.Robolectric.buildActivity(type, intent).setup().pause().stop().destroy();
        }
        // containsAll ignores order and duplicates, so this passes once every named call appears
        // at least once after the starting index.
        waitFor(() -> ReplacementServer.calls.subList(before, ReplacementServer.calls.size()).containsAll(java.util.Arrays.asList(calls)));
        // Sleeping 300 ms gives the released replies time to arrive. Idling the main looper then
        // runs any callbacks they posted, so a toast from a destroyed screen would be counted.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void leavingTheMainScreenBeforeItsRepliesArriveLeavesNoMessages() throws InterruptedException {
        loginAsResident();
        leaveBeforeTheReplies(MainActivity.class, new Intent(MyApplication.getmInstance(), MainActivity.class), "getHomeInfo", "getUserAllinfo");
        // Both the getHomeInfo and getUserAllinfo replies arrived after destroy, and no toast came
        // from either.
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void homeGridOpensItsScreensForAnAuthorisedUserOnly() {
        loginAsResident();
        MainActivity main = main();
        click(grid(main, R.id.home_recyclerView, "临时密码"));
        Intent keys = next(main);
        assertEquals(KeysListActivity.class.getName(), keys.getComponent().getClassName());
        assertEquals("reduce_resident_password", keys.getStringExtra("info"));
        click(grid(main, R.id.home_recyclerView, "开门记录"));
        assertEquals(OpenDoorRecordActivity.class.getName(), next(main).getComponent().getClassName());
        click(grid(main, R.id.home_recyclerView, "联系物业"));
        assertEquals(ContactWuYeActivity.class.getName(), next(main).getComponent().getClassName());

        // User state "3" blocks the grid with the "user not reviewed" toast, and state "2" with
        // the "user disabled" toast. In both cases next(main) is null, so no screen opens.
        MyApplication.getmInstance().getPublicBean().setUser_state("3");
        click(grid(main, R.id.home_recyclerView, "临时密码"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("用户未审核"));
        assertNull(next(main));
        MyApplication.getmInstance().getPublicBean().setUser_state("2");
        click(grid(main, R.id.home_recyclerView, "开门记录"));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("该用户已被禁用"));
        assertNull(next(main));
        // State "2" is still set here, so the notice list is not gated by the user state.
        click(grid(main, R.id.home_recyclerView, "小区公告"));
        assertEquals(NoticeListActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void noticesComeFromTheServerAndNoneSaysSo() {
        loginAsResident();
        NoticeListActivity notices = start(NoticeListActivity.class);
        RecyclerView list = notices.findViewById(R.id.notice_list_recyclerview);
        // The server's two notices become two rows. The first row's text is title, body and date
        // joined by newlines.
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(screenText(list).startsWith("停水通知\n周六上午停水\n2026-12-10"));
        ReplacementServer.notices.clear();
        ShadowToast.reset();
        // Calls onRefresh directly after emptying the server's notices. An empty reply shows "no
        // notices".
        notices.onRefresh();
        waitForToast("暂无公告");
    }

    @Test
    public void doorRecordsLoadPageByPageAndNoneShowsTheNoDataPicture() throws java.io.IOException {
        loginAsResident();
        OpenDoorRecordActivity empty = start(OpenDoorRecordActivity.class);
        // No unlock logs exist yet, so the no-data picture is the only result.
        waitFor(() -> empty.findViewById(R.id.img_no_data).getVisibility() == View.VISIBLE);

        // Each run adds 15 logs for the resident. The day digit is 1 + i % 9, so i = 10 gives day
        // 2.
        Runnable logs = () -> {
            for (int i = 0; i < 15; i++) {
                ReplacementServer.unlockLogs.add(ReplacementServer.obj("phone_num", ReplacementServer.RESIDENT_PHONE,
                        "door_name", "门" + i, "unlock_time", "2026-12-0" + (1 + i % 9) + " 08:00:00", "unlock_type", "远程开门"));
            }
        };
        logs.run();
        OpenDoorRecordActivity records = start(OpenDoorRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.open_door_record_recyclerView);
        // With 15 logs on the server, the first page leaves the adapter at 11 items and hides the
        // no-data picture.
        waitFor(() -> list.getAdapter().getItemCount() == 11);
        assertEquals(View.GONE, records.findViewById(R.id.img_no_data).getVisibility());
        // page 2 fails while the server is down, and the next pull asks for it again
        ReplacementServer.stop();
        list.scrollBy(0, 100000);
        waitForToast("获取开门记录失败");
        // The server restarts on port 18080, and 15 more logs are added before the retry.
        ReplacementServer.start(18080);
        logs.run();
        // Scrolling up a little and then back to the bottom triggers a fresh load-more. Without
        // it, the list would stay at the failed bottom and never ask again.
        list.scrollBy(0, -300);
        list.scrollBy(0, 100000);
        waitFor(() -> list.getAdapter().getItemCount() == 16);
        assertTrue(ReplacementServer.calls.contains("getUnlockLogs"));
    }

    @Test
    public void leavingTheDoorListBeforeItsReplyLeavesNoMessages() throws InterruptedException {
        loginAsResident();
        // With info "open_door", KeysListActivity asks for getDeviceStatus, which is the reply
        // held back here.
        leaveBeforeTheReplies(KeysListActivity.class, new Intent(MyApplication.getmInstance(), KeysListActivity.class)
                .putExtra("info", "open_door"), "getDeviceStatus");
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void contactShowsThePropertyAndDialsIt() {
        loginAsResident();
        ContactWuYeActivity contact = start(ContactWuYeActivity.class);
        // The number comes from the server's reply, so the test waits for it before reading the
        // other fields.
        waitFor(() -> text(contact, R.id.tv_contact_tel).equals("02088886666"));
        assertEquals("物业: 阳光物业", text(contact, R.id.tv_property_manage));
        click(contact, R.id.tv_contact_tel);
        Intent dial = next(contact);
        // ACTION_DIAL only opens the dialer with the number filled in. It does not place a call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:02088886666", dial.getDataString());
    }

    @Test
    public void meTabFollowsTheServerAndItsGridFollowsTheRole() {
        loginAsResident();
        MainActivity main = main();
        click(main, R.id.tv_tab_my);
        waitFor(() -> "授权通过".equals(text(main, R.id.tv_user_state)));
        // Exactly one item decoration after create and resume. A second would mean the divider was
        // added again when the screen resumed.
        assertEquals("one divider after create and resume", 1, ((RecyclerView) main.findViewById(R.id.me_recyclerview)).getItemDecorationCount());
        // Called only for its AssertionError, so this asserts the resident's Me grid offers "add
        // member".
        grid(main, R.id.me_recyclerview, "添加成员");
        // Changes the stored account so the next profile pull returns user_states 3, shown as
        // "pending review", and the new nickname.
        ReplacementServer.accountByPhone(ReplacementServer.RESIDENT_PHONE).addProperty("user_states", 3);
        ReplacementServer.accountByPhone(ReplacementServer.RESIDENT_PHONE).addProperty("nick_name", "新名字");
        // The Me tab's refresh view is reached as the grandparent of ll_user_info.
        View meRefresh = (View) main.findViewById(R.id.ll_user_info).getParent().getParent();
        pullDown(meRefresh);
        waitFor(() -> "待审核".equals(text(main, R.id.tv_user_state)));
        assertEquals("新名字", text(main, R.id.tv_nickName));

        // With no accounts left, the profile pull finds nobody. The screen finishes and opens
        // login.
        ReplacementServer.accounts.clear();
        pullDown(meRefresh);
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());

        ReplacementServer.reset();
        // After a reset, the owner account's Me grid has "resident management", which the
        // resident's lacked.
        login(ReplacementServer.OWNER_PHONE, ReplacementServer.PASSWORD);
        MainActivity owner = main();
        click(owner, R.id.tv_tab_my);
        click(grid(owner, R.id.me_recyclerview, "住户管理"));
        assertEquals(ResidentManagementActivity.class.getName(), next(owner).getComponent().getClassName());
    }

    @Test
    public void residentManagementLoadsThreePagesForThePhone() {
        login(ReplacementServer.OWNER_PHONE, ReplacementServer.PASSWORD);
        ResidentManagementActivity manage = start(ResidentManagementActivity.class);
        TabLayout tabs = manage.findViewById(R.id.tab);
        assertEquals(3, tabs.getTabCount());
        assertEquals("审核住户", tabs.getTabAt(2).getText().toString());
        ViewPager pager = manage.findViewById(R.id.viewpager);
        String[] pages = {"adduser", "lookUser", "verityuser"};
        WebView web = null;
        // For each tab, the test selects it and idles the looper, then checks whether any attached
        // fragment's WebView last loaded that tab's URL with the owner's phone. found is ORed
        // because the pager also keeps neighbouring fragments attached. web is left holding the
        // last WebView checked on the last pass.
        for (int i = 0; i < 3; i++) {
            pager.setCurrentItem(i);
            shadowOf(Looper.getMainLooper()).idle();
            boolean found = false;
            for (android.support.v4.app.Fragment page : manage.getSupportFragmentManager().getFragments()) {
                web = page.getView().findViewById(R.id.webview);
                found |= ("https://app.residence.example/api/building/" + pages[i] + "/phone/" + ReplacementServer.OWNER_PHONE)
                        .equals(shadowOf(web).getLastLoadedUrl());
            }
            assertTrue(pages[i], found);
        }
        // a page's file input: the app asks for the camera and storage, then offers the pictures
        shadowOf(MyApplication.getmInstance()).denyPermissions(android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, uris -> { }, null);
        allowAskedPermissions(manage);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(manage).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void repairAndFeedbackListsOpenTheirPictures() {
        loginAsResident();
        MainActivity main = main();
        click(main, R.id.tv_tab_my);
        click(grid(main, R.id.me_recyclerview, "房屋报修"));
        Intent repairs = next(main);
        // The two grid items open the same list screen, and event_type tells it which list to
        // show: 0 for repairs, 1 for feedback.
        assertEquals(0, repairs.getIntExtra("event_type", -1));
        click(grid(main, R.id.me_recyclerview, "意见反馈"));
        assertEquals(1, next(main).getIntExtra("event_type", -1));

        GetFeedbackActivity list = start(GetFeedbackActivity.class, repairs);
        assertEquals("房屋报修列表", text(list, R.id.tv_title));
        RecyclerView rows = list.findViewById(R.id.getFeedbackRecyclerView);
        waitFor(() -> rows.getChildCount() == 1);
        assertTrue(screenText(rows).startsWith("水管漏水"));
        // Clicks the second picture (index 1) in the row. The preview intent carries imagePosition
        // 1, and the preview pager opens on that page.
        click(((ViewGroup) rows.getChildAt(0).findViewById(R.id.ll_images)).getChildAt(1));
        Intent preview = next(list);
        assertEquals(1, preview.getIntExtra("imagePosition", -1));
        ImagePreviewActivity images = start(ImagePreviewActivity.class, preview);
        assertEquals(1, ((ViewPager) images.findViewById(R.id.viewpager)).getCurrentItem());

        // A null active network means offline. The pull's header reads "refresh complete" right
        // away, with no request made.
        shadowOf((android.net.ConnectivityManager) list.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        View refresh = list.findViewById(R.id.xRefreshView);
        pullDown(refresh);
        assertEquals("offline, the pull stops", "刷新完成", screenText(((ViewGroup) refresh).getChildAt(0)).trim());
    }

    @Test
    public void aboutCheckUpdateAndSettings() {
        loginAsResident();
        MainActivity main = main();
        click(main, R.id.tv_tab_my);
        click(grid(main, R.id.me_recyclerview, "关于App"));
        // The intent from the grid click is only recorded, so the test starts AppDetailActivity
        // with it by hand.
        AppDetailActivity about = start(AppDetailActivity.class, next(main));
        assertEquals("关于App", text(about, R.id.tv_title));
        assertEquals("版本: 1.0", text(about, R.id.tv_version));

        click(grid(main, R.id.me_recyclerview, "检查新版本"));
        waitForToast("当前已经是最新版本");
        // With the server's app version raised to 2, the check offers an update dialog instead of
        // the "already latest" toast. Its positive button starts an intent for the apk on the
        // replacement server.
        ReplacementServer.appVersion = 2;
        click(grid(main, R.id.me_recyclerview, "检查新版本"));
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        android.support.v7.app.AlertDialog offer = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        click(offer.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("http://127.0.0.1:18080/files/app.apk", next(main).getDataString());

        click(grid(main, R.id.me_recyclerview, "设置"));
        assertEquals(SettingActivity.class.getName(), next(main).getComponent().getClassName());
    }

    @Test
    public void orderManagerIsAPlaceholder() {
        // Started without logging in. The title comes only from the intent extra.
        Intent intent = new Intent(MyApplication.getmInstance(), OrderManagerActivity.class).putExtra("title", "物业账单");
        OrderManagerActivity orders = start(OrderManagerActivity.class, intent);
        assertEquals("物业账单", text(orders, R.id.tv_title));
        assertEquals("暂无物业账单", text(orders, R.id.tv_info));
        pullDown(orders.findViewById(R.id.xRefreshView));
        View header = ((ViewGroup) orders.findViewById(R.id.xRefreshView)).getChildAt(0);
        assertEquals("正在刷新...", screenText(header).trim());
        // Running 1.1 seconds of main-looper time finishes the refresh, with no server reply to
        // wait for.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("刷新完成", screenText(header).trim());
    }

    @Test
    public void anAccountGoneAtTheServerIsLoggedOutFromHome() {
        loginAsResident();
        // With community id 9, Home's request comes back the way this test treats as an account
        // gone at the server.
        MyApplication.getmInstance().getPublicBean().setCommunity_id("9");
        MainActivity main = start(MainActivity.class);
        waitFor(main::isFinishing);
        assertEquals(LoginActivity.class.getName(), next(main).getComponent().getClassName());
        // The default is true, so false shows the screen wrote login_state before sending the user
        // to login.
        assertFalse(main.getSharedPreferences("login_state", 0).getBoolean("login_state", true));
    }
}
