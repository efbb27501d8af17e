/*
 * Drives the resident's door, temporary password, family member and lock user screens through
 * Robolectric, and checks both what the screens show and what ReplacementServer holds afterwards.
 * Each test first logs in as the resident. It then starts activities directly or follows the
 * Intent that next captures from the previous screen. Assertions read static collections on
 * ReplacementServer such as tempPasswords, members and locks. Helpers open the key list and wait
 * for its rows, pick dates, press submit and return the newest toast, seed members, build a lock
 * DeviceInfo, and set date and time pickers found by walking a dialog's view tree.
 */
package com.landera.smartlife;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TimePicker;

import com.google.gson.JsonObject;
import com.landera.smartlife.activity.AddMemberActivity;
import com.landera.smartlife.activity.CheckMemberActivity;
import com.landera.smartlife.activity.DeviceAddPasswordActivity;
import com.landera.smartlife.activity.DeviceInvateUserActivity;
import com.landera.smartlife.activity.DeviceMemberMangerActivity;
import com.landera.smartlife.activity.DevicePasswordManagerActivity;
import com.landera.smartlife.activity.KeysListActivity;
import com.landera.smartlife.activity.OpenDoorRecordActivity;
import com.landera.smartlife.activity.TempPasswordActivity;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.database.DeviceInfo;
import com.landera.smartlife.database.DeviceInfoDao;
import com.landera.smartlife.view.VerifyCodeView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.util.Calendar;

import backend.ReplacementServer;

import static backend.ReplacementServer.LOCK;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Door, password and member jobs from their screens.
 */
public class DoorsAndMembersJobsTest extends ScreenTest {

    /**
     * Starts the key list with the given info extra and returns only once the recycler has laid
     * out two child rows, so door(keys, 0) and door(keys, 1) can be used right away without racing
     * the load.
     */
    private static KeysListActivity keys(String info) {
        Intent intent = new Intent(MyApplication.getmInstance(), KeysListActivity.class).putExtra("info", info);
        KeysListActivity keys = start(KeysListActivity.class, intent);
        RecyclerView list = keys.findViewById(R.id.frequently_use_recyclerView);
        waitFor(() -> list.getChildCount() == 2);
        return keys;
    }

    /**
     * Returns the laid-out child at that position, which is null when the row is not on screen, so
     * keys must have finished loading first.
     */
    private static View door(KeysListActivity keys, int row) {
        return ((RecyclerView) keys.findViewById(R.id.frequently_use_recyclerView)).getChildAt(row);
    }

    @Test
    public void remoteUnlockOpensAnOnlineDoorOnly() {
        loginAsResident();
        KeysListActivity keys = keys("open_door");
        assertTrue(screenText(door(keys, 0)).startsWith("1栋大门\n设备在线\n人脸提取失败"));
        assertTrue(screenText(door(keys, 1)).contains("设备离线"));
        assertEquals(View.VISIBLE, keys.findViewById(R.id.ll_upload_face).getVisibility());

        // The offline row is tapped first and is refused with a toast on the spot. The online row
        // then goes through the server and ends with the success toast.
        click(door(keys, 1));
        assertEquals("设备离线，不支持该功能", ShadowToast.getTextOfLatestToast());
        click(door(keys, 0));
        waitForToast("开门成功");
        // The record screen is awaited until its adapter holds two items, and its first row must
        // name the door and the remote-open kind.
        OpenDoorRecordActivity records = start(OpenDoorRecordActivity.class);
        RecyclerView list = records.findViewById(R.id.open_door_record_recyclerView);
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        assertTrue(screenText(list.getChildAt(0)).startsWith("1栋大门\n远程开门"));

        // Setting user_states to 2 on the server-side account makes the same online door refuse
        // with the unauthorised toast, without restarting the screen, so the state is read on each
        // tap.
        ReplacementServer.accountByPhone(ReplacementServer.RESIDENT_PHONE).addProperty("user_states", 2);
        click(door(keys, 0));
        waitForToast("开门失败,用户未授权");
    }

    @Test
    public void temporaryPasswordIsMadeRefreshedCancelledAndShared() {
        loginAsResident();
        // With reduce_resident_password as the info extra, a row tap opens the temporary password
        // screen and finishes the key list instead of opening the door.
        KeysListActivity keys = keys("reduce_resident_password");
        click(door(keys, 0));
        Intent intent = next(keys);
        assertTrue(keys.isFinishing());
        TempPasswordActivity temp = start(TempPasswordActivity.class, intent);
        // tempPasswords is keyed by the resident phone and door id joined by a slash, as in
        // RESIDENT_PHONE + "/D0001". The wait passes only once the server holds a password and the
        // screen shows that same unlock_password.
        String key = ReplacementServer.RESIDENT_PHONE + "/D0001";
        waitFor(() -> ReplacementServer.tempPasswords.containsKey(key)
                && text(temp, R.id.tv_password).equals(ReplacementServer.tempPasswords.get(key).get("unlock_password").getAsString()));
        assertEquals("1栋大门", text(temp, R.id.tv_door_name));
        assertTrue(text(temp, R.id.tv_password_valid_time).startsWith("有效期至 "));

        // Keeping the old value lets the refresh check prove the password really changed, both on
        // screen and in tempPasswords, rather than being read again.
        String first = text(temp, R.id.tv_password);
        click(temp, R.id.img_add_function);
        PopupWindow menu = shadowOf(MyApplication.getmInstance()).getLatestPopupWindow();
        click(menu.getContentView().findViewById(R.id.btn_fresh_password));
        waitFor(() -> !text(temp, R.id.tv_password).equals(first)
                && text(temp, R.id.tv_password).equals(ReplacementServer.tempPasswords.get(key).get("unlock_password").getAsString()));

        // SEND_SMS is granted before the share tap. The screen then hands off an ACTION_SENDTO
        // intent whose sms_body joins the door name with the currently shown password.
        grant(Manifest.permission.SEND_SMS);
        click(temp, R.id.ll_sms_share);
        Intent sms = next(temp);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("1栋大门的开门密码为:" + text(temp, R.id.tv_password), sms.getStringExtra("sms_body"));

        // Cancelling reuses the password and validity labels for status text, and the entry under
        // key disappears from tempPasswords.
        click(temp, R.id.tv_canner_guestPassword);
        waitFor(() -> text(temp, R.id.tv_password_valid_time).equals("当前无可用密码"));
        assertEquals("取消访客密码成功", text(temp, R.id.tv_password));
        assertFalse(ReplacementServer.tempPasswords.containsKey(key));
    }

    /**
     * Opens the date dialog behind the given view, sets it and confirms. The month is zero-based
     * as in DatePicker, so 0 is the first month.
     */
    private static void pickDate(Activity activity, int id, int year, int month, int day) {
        click(activity, id);
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateDate(year, month, day);
        click(dialog.getButton(DatePickerDialog.BUTTON_POSITIVE));
    }

    /**
     * Clears earlier toasts before tapping submit, so the result is null when the form shows no
     * toast, rather than a stale message from a previous step.
     */
    private static String submit(Activity activity) {
        ShadowToast.reset();
        click(activity, R.id.btn_submit);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void addFamilyMemberChecksTheFormAndTheServerHoldsTheMember() throws Exception {
        loginAsResident();
        AddMemberActivity add = start(AddMemberActivity.class);
        // Validation reports one problem at a time, in the order name missing, name under two
        // characters, then face photo. Each step fills in just enough to reach the next message.
        assertEquals("请填写姓名", submit(add));
        type(add, R.id.ed_input_name, "李");
        assertEquals("请输入正确的姓名，至少两位", submit(add));
        type(add, R.id.ed_input_name, "李四");
        assertEquals("请完善图片信息", submit(add));

        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(add, R.id.img_user_face);
        PopupWindow popup = shadowOf(MyApplication.getmInstance()).getLatestPopupWindow();
        click(popup.getContentView().findViewById(R.id.tv_take_photo));
        // The camera intent carries an EXTRA_OUTPUT Uri. The test writes PHOTO to it before
        // delivering RESULT_OK, as a camera app would, and the face hint is then hidden.
        Intent camera = shadowOf(add).getNextStartedActivityForResult().intent;
        // try-with-resources closes the stream, so the bytes are fully written before the result
        // is delivered.
        try (OutputStream out = add.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
            out.write(PHOTO);
        }
        shadowOf(add).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(View.GONE, add.findViewById(R.id.tv_alert_face).getVisibility());
        // a second capture cancelled keeps the first photo; a picture the gallery can't resolve is ignored
        click(add, R.id.img_user_face);
        click(popup.getContentView().findViewById(R.id.tv_take_photo));
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(add, R.id.img_user_face);
        click(popup.getContentView().findViewById(R.id.tv_choose_album));
        shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://no.such.gallery/images/1")));

        // An 18-digit number that fails the ID check is refused. Clearing the field afterwards
        // lets the later submit succeed, so the ID is optional.
        type(add, R.id.ed_input_user_id, "123456789012345678");
        assertEquals("请填写正确格式的身份证信息", submit(add));
        type(add, R.id.ed_input_user_id, "");
        type(add, R.id.ed_input_job, "学生");
        // Choosing the visitor option reveals the date range. An end on day 5 with a start on day
        // 10 of the same month is refused, and moving the end to day 20 passes.
        click(add, R.id.rb_visitor);
        assertEquals(View.VISIBLE, add.findViewById(R.id.ll_choose_effective_date).getVisibility());
        pickDate(add, R.id.tv_choose_effective_date, 2027, 0, 10);
        pickDate(add, R.id.tv_choose_disable_date, 2027, 0, 5);
        assertEquals("失效时间应该大于有效时间", submit(add));
        pickDate(add, R.id.tv_choose_disable_date, 2027, 0, 20);
        submit(add);
        // Submission completes asynchronously, so the test waits for members to hold exactly one
        // entry. The stored times compare as longs, with the end after the start.
        waitFor(() -> ReplacementServer.members.size() == 1);
        JsonObject member = ReplacementServer.members.get(0);
        assertEquals("李四", member.get("user_truename").getAsString());
        assertEquals(104, member.get("level").getAsInt());
        assertTrue(member.get("user_time_out").getAsLong() > member.get("user_time_start").getAsLong());
        // After success the form resets, with the name cleared and the face hint shown again.
        waitFor(() -> text(add, R.id.ed_input_name).isEmpty());
        assertEquals(View.VISIBLE, add.findViewById(R.id.tv_alert_face).getVisibility());
        RecyclerView list = start(CheckMemberActivity.class).findViewById(R.id.member_recyclerView);
        waitFor(() -> list.getChildCount() == 1 && loadedColour(list.getChildAt(0).findViewById(R.id.image)) == 0xFF000000);
    }

    /**
     * Appends a member owned by owner_id 2 straight to the server list, with an empty face image
     * and zero times. Rows keep insertion order, so user_id 50 is row 0.
     */
    private static void member(int id, String name) {
        ReplacementServer.members.add(ReplacementServer.obj("owner_id", 2, "user_id", id, "user_truename", name,
                "user_status", 1, "user_face_img", "", "user_time_start", 0, "user_time_out", 0));
    }

    @Test
    public void familyMembersAreListedSelectedAndDeleted() {
        loginAsResident();
        member(50, "甲");
        member(51, "乙");
        member(52, "丙");
        CheckMemberActivity screen = start(CheckMemberActivity.class);
        RecyclerView list = screen.findViewById(R.id.member_recyclerView);
        waitFor(() -> list.getChildCount() == 3);
        assertTrue(screenText(list.getChildAt(0)).contains("访客状态: 正常"));
        // Delete is not clickable until a row is checked.
        assertFalse(screen.findViewById(R.id.btn_delete).isClickable());

        // Three delete paths run in turn: check one row and press delete, swipe a row to expose
        // its own delete button, then check all and delete the rest. Each step waits for both the
        // server list and the screen to shrink.
        click(list.getChildAt(0).findViewById(R.id.check));
        click(screen, R.id.btn_delete);
        waitFor(() -> ReplacementServer.members.size() == 2 && list.getChildCount() == 2);
        assertEquals(51, ReplacementServer.members.get(0).get("user_id").getAsInt());

        swipeLeft(list, 0);
        click(list.getChildAt(0).findViewById(R.id.tv_delete));
        waitFor(() -> ReplacementServer.members.size() == 1 && list.getChildCount() == 1);

        click(screen, R.id.ll_check_all);
        click(screen, R.id.btn_delete);
        waitFor(() -> ReplacementServer.members.isEmpty());
    }

    /**
     * Builds a resident-owned lock record for LOCK with power 80. Each call returns a new object,
     * so the cached copy later is separate from the one passed as the deviceInfo extra.
     */
    private static DeviceInfo lock() {
        DeviceInfo info = new DeviceInfo(LOCK, "00:11:22:33:44:55", "我家门锁", ReplacementServer.RESIDENT_PHONE, "2026-12-01", 0);
        info.setLock_power("80");
        return info;
    }

    @Test
    public void lockUsersAreInvitedAndRemoved() {
        loginAsResident();
        DeviceMemberMangerActivity users = start(DeviceMemberMangerActivity.class,
                new Intent(MyApplication.getmInstance(), DeviceMemberMangerActivity.class).putExtra("deviceInfo", lock()));
        waitFor(() -> users.findViewById(R.id.ll_show).getVisibility() == View.VISIBLE);
        click(users, R.id.tv_member_add);
        DeviceInvateUserActivity invite = start(DeviceInvateUserActivity.class, next(users));
        // READ_PHONE_STATE is denied, yet the contact icon still starts an ACTION_PICK intent, so
        // picking a contact does not depend on that permission.
        shadowOf(MyApplication.getmInstance()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        click(invite, R.id.img_choose_contact);
        assertEquals(Intent.ACTION_PICK, next(invite).getAction());
        // A seven-digit number fails the phone check and only a toast appears. The eleven-digit
        // number set afterwards passes.
        type(invite, R.id.ed_input_user_phone, "1380000");
        type(invite, R.id.ed_input_user_remark, "保姆");
        click(invite, R.id.tv_invate_user);
        assertEquals("请输入合法的电话号码", ShadowToast.getTextOfLatestToast());
        type(invite, R.id.ed_input_user_phone, "13700000007");

        // The permission popup reuses the tv_choose_album id for its option. Choosing it reveals
        // the time range, and the stored user then carries forever 0.
        click(invite, R.id.ll_show_permission);
        click(shadowOf(MyApplication.getmInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_choose_album));
        assertEquals(View.VISIBLE, invite.findViewById(R.id.ll_permission_time).getVisibility());
        click(invite, R.id.ll_end_time);
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        // Calendar.getInstance reads the real clock, so an end one day before now is refused on
        // whatever day the test runs.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_MONTH, -1);
        setPicker(picker, yesterday);
        click(picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        click(invite, R.id.tv_invate_user);
        assertEquals("结束时间应大于开始时间", ShadowToast.getTextOfLatestToast());

        // A week ahead passes. The invite stores the user and a password on the lock, and the
        // password's endtime equals the text shown in tv_end_time.
        Calendar nextWeek = Calendar.getInstance();
        nextWeek.add(Calendar.DAY_OF_MONTH, 7);
        click(invite, R.id.ll_end_time);
        picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        setPicker(picker, nextWeek);
        click(picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        click(invite, R.id.tv_invate_user);
        waitFor(invite::isFinishing);
        JsonObject lock = ReplacementServer.locks.get(LOCK);
        assertEquals("13700000007", lock.getAsJsonArray("users").get(0).getAsJsonObject().get("user_mobile").getAsString());
        assertEquals(0, lock.getAsJsonArray("users").get(0).getAsJsonObject().get("forever").getAsInt());
        assertEquals("ABCDEF", lock.getAsJsonArray("passwords").get(0).getAsJsonObject().get("password").getAsString());
        assertEquals(text(invite, R.id.tv_end_time), lock.getAsJsonArray("passwords").get(0).getAsJsonObject().get("endtime").getAsString());
        // A second invite with no time range chosen also adds a password, giving two entries in
        // passwords.
        click(users, R.id.tv_member_add);
        DeviceInvateUserActivity second = start(DeviceInvateUserActivity.class, next(users));
        type(second, R.id.ed_input_user_phone, "15887654321");
        type(second, R.id.ed_input_user_remark, "司机");
        click(second, R.id.tv_invate_user);
        waitFor(second::isFinishing);
        assertEquals(2, lock.getAsJsonArray("passwords").size());

        // The lock is put into the local cache before onRefresh. After the swipe delete, the
        // server keeps only the second user and the cache still holds one row for the resident's
        // phone.
        DeviceInfoDao.getDeviceInfoDao().insertOne(lock());
        users.onRefresh();
        RecyclerView list = users.findViewById(R.id.recyclerView);
        // Both the adapter count and the laid-out child count are awaited, because rows are laid
        // out after the adapter changes.
        waitFor(() -> list.getAdapter().getItemCount() == 2);
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(screenText(list.getChildAt(0)).contains("保姆\n13700000007"));
        swipeLeft(list, 0);
        click(list.getChildAt(0).findViewById(R.id.tv_delete));
        waitFor(() -> list.getAdapter().getItemCount() == 1);
        assertEquals("15887654321", lock.getAsJsonArray("users").get(0).getAsJsonObject().get("user_mobile").getAsString());
        assertEquals(1, DeviceInfoDao.getDeviceInfoDao().queryByPhone(ReplacementServer.RESIDENT_PHONE).size());
    }

    /**
     * Sets the date and the time pickers inside one combined dialog from a single Calendar.
     * Seconds are not set, and the month stays zero-based as both Calendar and DatePicker use it.
     */
    private static void setPicker(android.app.AlertDialog picker, Calendar when) {
        DatePicker date = findInstance(picker.getWindow().getDecorView(), DatePicker.class);
        TimePicker time = findInstance(picker.getWindow().getDecorView(), TimePicker.class);
        date.updateDate(when.get(Calendar.YEAR), when.get(Calendar.MONTH), when.get(Calendar.DAY_OF_MONTH));
        time.setHour(when.get(Calendar.HOUR_OF_DAY));
        time.setMinute(when.get(Calendar.MINUTE));
    }

    @SuppressWarnings("unchecked")
    private static <T> T findInstance(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                T found = findInstance(((android.view.ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void numericPasswordIsStoredWithItsTimesAndPeriod() {
        loginAsResident();
        DeviceAddPasswordActivity add = start(DeviceAddPasswordActivity.class,
                new Intent(MyApplication.getmInstance(), DeviceAddPasswordActivity.class).putExtra("dev_id", LOCK));
        // The first child of VerifyCodeView is an EditText that takes the whole code. A four-digit
        // code leaves passwords empty, and the six-digit code set afterwards is accepted.
        VerifyCodeView code = add.findViewById(R.id.verify);
        ((EditText) code.getChildAt(0)).setText("2468");
        click(add, R.id.tv_add_password);
        assertEquals(0, ReplacementServer.locks.get(LOCK).getAsJsonArray("passwords").size());
        ((EditText) code.getChildAt(0)).setText("246813");

        click(add, R.id.ll_times_select);
        android.app.AlertDialog times = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        com.landera.smartlife.view.WheelView wheel = times.findViewById(R.id.wheel_view_wv);
        // The wheel's first child holds the item views. Per the assertion, the child at index 2 +
        // 5 is the one that sets the count label to 5次 once btn_sure confirms it.
        click(((android.view.ViewGroup) wheel.getChildAt(0)).getChildAt(2 + 5));
        click(times.findViewById(R.id.btn_sure));
        assertEquals("5次", text(add, R.id.tv_times));
        click(add, R.id.ll_times_select);
        times = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        wheel = times.findViewById(R.id.wheel_view_wv);
        // Another item is chosen and the dialog is then cancelled, and the label keeps 5次, so a
        // choice applies only through btn_sure.
        click(((android.view.ViewGroup) wheel.getChildAt(0)).getChildAt(2 + 8));
        times.cancel();
        assertEquals("5次", text(add, R.id.tv_times));

        // The same permission popup as on the invite screen. A window ending tomorrow is chosen,
        // and the stored password carries forever 0 together with the end text shown on screen.
        click(add, R.id.ll_show_permission);
        click(shadowOf(MyApplication.getmInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_choose_album));
        click(add, R.id.ll_end_time);
        android.app.AlertDialog picker = (android.app.AlertDialog) ShadowDialog.getLatestDialog();
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        setPicker(picker, tomorrow);
        click(picker.getButton(android.app.AlertDialog.BUTTON_POSITIVE));
        type(add, R.id.ed_input_passwork_remark, "钟点工");
        click(add, R.id.tv_add_password);
        waitFor(add::isFinishing);
        JsonObject stored = ReplacementServer.locks.get(LOCK).getAsJsonArray("passwords").get(0).getAsJsonObject();
        assertEquals("246813", stored.get("password").getAsString());
        assertEquals("5次", stored.get("times").getAsString());
        assertEquals(0, stored.get("forever").getAsInt());
        assertEquals(text(add, R.id.tv_end_time), stored.get("endtime").getAsString());
        assertEquals("钟点工", stored.get("remark").getAsString());
    }

    @Test
    public void passwordsAndCardsAreListedAndDeleted() {
        loginAsResident();
        Intent intent = new Intent(MyApplication.getmInstance(), DevicePasswordManagerActivity.class).putExtra("dev_id", LOCK);
        // With no passwords on the lock, the screen shows a toast and makes ll_show visible.
        DevicePasswordManagerActivity empty = start(DevicePasswordManagerActivity.class, intent);
        waitForToast("暂无数据");
        assertEquals(View.VISIBLE, empty.findViewById(R.id.ll_show).getVisibility());

        com.google.gson.JsonArray passwords = ReplacementServer.locks.get(LOCK).getAsJsonArray("passwords");
        // Two entries are added directly: a type 1 card whose password is the text form of a byte
        // list, and a type 0 password with forever 1. The list puts the card first, shows its
        // start and end on two lines, and never prints its raw bytes.
        passwords.add(ReplacementServer.obj("password", "[1, 2, 3, 4, 5, 6, 7, 8, 9, 10]", "type", 1, "forever", 0,
                "starttime", "2026-12-01 00:00:00", "endtime", "2026-12-31 00:00:00", "times", "无限次"));
        passwords.add(ReplacementServer.obj("password", "135790", "type", 0, "forever", 1, "starttime", "", "endtime", "", "times", "无限次"));
        DevicePasswordManagerActivity screen = start(DevicePasswordManagerActivity.class, intent);
        RecyclerView list = screen.findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 2);
        assertTrue(screenText(list.getChildAt(1)).contains("135790"));
        assertTrue(screenText(list.getChildAt(1)).contains("永久有效"));
        assertTrue(screenText(list.getChildAt(0)).contains("2026-12-01 00:00:00\n2026-12-31 00:00:00"));
        assertFalse(screenText(list.getChildAt(0)).contains("[1, 2"));
        // Deleting row 0 removes the card from passwords. The remaining row must then show 135790,
        // even though the view at position 0 displayed the card before.
        swipeLeft(list, 0);
        click(list.getChildAt(0).findViewById(R.id.tv_delete));
        waitFor(() -> passwords.size() == 1 && list.getChildCount() == 1);
        assertEquals(0, passwords.get(0).getAsJsonObject().get("type").getAsInt());
        assertTrue("a password row that held a card shows the password", screenText(list.getChildAt(0)).contains("135790"));
    }
}
