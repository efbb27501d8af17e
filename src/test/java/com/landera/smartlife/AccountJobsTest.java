/*
 * Robolectric tests that drive the account screens through their views. They check the results on
 * screen, in ReplacementServer, and in the session PublicBean held by MyApplication.
 * ReplacementServer holds passwords, SMS codes, accounts, admins and faces, and records calls. The
 * flows are login, registration with phone and owner checks and photos, forgotten and changed
 * passwords, switching and adding accounts, settings and logout, the user info page and face
 * upload. start, type, click, next and waitFor are inherited from ScreenTest.
 */
package com.landera.smartlife;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;

import com.landera.smartlife.activity.ChangeAccoutActivity;
import com.landera.smartlife.activity.CheckPhoneVerifyCodeActivity;
import com.landera.smartlife.activity.CheckUserInfoActivity;
import com.landera.smartlife.activity.CollectFaceActivity;
import com.landera.smartlife.activity.LoginActivity;
import com.landera.smartlife.activity.MainActivity;
import com.landera.smartlife.activity.ModifyPasswordActivity;
import com.landera.smartlife.activity.SettingActivity;
import com.landera.smartlife.activity.UserInforActivity;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.utils.PublicBean;
import com.theartofdev.edmodo.cropper.CropImageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import backend.ReplacementServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs from their screens: login, register, passwords, accounts, settings, user info, face.
 */
public class AccountJobsTest extends ScreenTest {

    /**
     * Phone number for accounts these tests create or seed; it fits the pattern of 1, a digit from
     * 3 to 9, then nine more digits.
     */
    private static final String NEW_PHONE = "13900000009";
    /**
     * Passes the ID check: the first 17 digits weigh to 167, 167 % 11 = 2, and check code 2 is
     * 'X'.
     */
    private static final String LEGAL_ID = "11010519491231002X";

    private PublicBean session() {
        // The app's live session; the assertions read it after each flow.
        return MyApplication.getmInstance().getPublicBean();
    }

    @Test
    public void loginSavesTheSessionAndOpensMainButAWrongPasswordStays() {
        // Wrong password first: the screen stays open, nothing new is started, and the error
        // arrives as a toast, so the test waits for it.
        LoginActivity wrong = start(LoginActivity.class);
        type(wrong, R.id.ed_input_phoneNum, ReplacementServer.RESIDENT_PHONE);
        type(wrong, R.id.ed_input_password, "654321");
        click(wrong, R.id.btn_login);
        waitForToast("密码错误");
        assertFalse(wrong.isFinishing());
        assertNull(next(wrong));

        Activity login = loginAsResident();
        // A good login starts MainActivity, finishes the login screen, and fills the session with
        // the resident's role, state, community and floor.
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertTrue(login.isFinishing());
        assertEquals(ReplacementServer.RESIDENT_PHONE, session().getPhone_num());
        assertEquals("1", session().getUser_role());
        assertEquals("1", session().getUser_state());
        assertEquals("1", session().getCommunity_id());
        assertEquals("3", session().getFloor_num());
        assertEquals("success", session().getLoginYZXState());
    }

    @Test
    public void loginInTheAgoraVideoModeSavesTheSessionToo() {
        // The same login, with videoMode set to 1 and AgoraService created, must still open the
        // main screen and save the phone.
        MyApplication.getmInstance().videoMode = 1;
        Robolectric.buildService(com.landera.smartlife.server.AgoraService.class).create();
        Activity login = loginAsResident();
        assertEquals(MainActivity.class.getName(), next(login).getComponent().getClassName());
        assertEquals(ReplacementServer.RESIDENT_PHONE, session().getPhone_num());
    }

    @Test
    public void loginChecksItsFieldsBeforeAskingTheServer() {
        LoginActivity login = start(LoginActivity.class);
        // The three toasts appear in this order: empty phone, malformed phone, empty password.
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.empty_phoneNum), ShadowToast.getTextOfLatestToast());
        type(login, R.id.ed_input_phoneNum, "12345");
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.input_right_phoneNum), ShadowToast.getTextOfLatestToast());
        type(login, R.id.ed_input_phoneNum, ReplacementServer.RESIDENT_PHONE);
        click(login, R.id.btn_login);
        assertEquals(login.getString(R.string.empty_password), ShadowToast.getTextOfLatestToast());
        // An empty call log shows that every check ran on the device before any request was sent.
        assertTrue(ReplacementServer.calls.isEmpty());
    }

    private static File picture(String path) throws IOException {
        File file = new File(path);
        // Creates any missing parent folders, so any path under the cache dir works.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(PHOTO);
        }
        return file;
    }

    /**
     * Verifies NEW_PHONE by SMS as the user does, and returns the screen.
     */
    private CheckPhoneVerifyCodeActivity verifyPhone(Intent intent) {
        CheckPhoneVerifyCodeActivity check = start(CheckPhoneVerifyCodeActivity.class, intent);
        type(check, R.id.ed_input_phoneNum, NEW_PHONE);
        click(check, R.id.btn_get_verify_code);
        // The code is generated on the server, so the test waits until it exists before reading
        // it.
        waitFor(() -> ReplacementServer.smsCodes.containsKey(NEW_PHONE));
        // The button label changing to a countdown that ends in s重新发送 shows the send has finished
        // on screen.
        waitFor(() -> text(check, R.id.btn_get_verify_code).endsWith("s重新发送"));
        // Picks a code that is sure to differ from the real one, so the first try must fail with
        // 验证码错误.
        type(check, R.id.ed_input_verify_code, "000000".equals(ReplacementServer.smsCodes.get(NEW_PHONE)) ? "111111" : "000000");
        click(check, R.id.btn_enter_check);
        waitForToast("验证码错误");
        type(check, R.id.ed_input_verify_code, ReplacementServer.smsCodes.get(NEW_PHONE));
        click(check, R.id.btn_enter_check);
        // With the real code the screen finishes, and callers use it to read which screen it
        // started next.
        waitFor(() -> check.isFinishing());
        return check;
    }

    /**
     * Takes the ID photo with the camera and the face photo through the crop screen.
     */
    private void takePhotos(CheckUserInfoActivity activity, boolean idPhoto) throws IOException {
        ShadowActivity shadow = shadowOf(activity);
        if (idPhoto) {
            // first use: the app asks for the camera and storage, and the user allows them
            shadowOf(MyApplication.getmInstance()).denyPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            click(activity, R.id.img_user_id);
            PopupWindow popup = shadowOf(MyApplication.getmInstance()).getLatestPopupWindow();
            click(popup.getContentView().findViewById(R.id.tv_take_photo));
            allowAskedPermissions(activity);
            // peek leaves the request queued, so the later get hands the same intent to
            // receiveResult.
            Intent camera = shadow.peekNextStartedActivityForResult().intent;
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
            // Writes PHOTO to the output URI named in the camera intent, as a camera app would,
            // before returning RESULT_OK.
            try (java.io.OutputStream out = activity.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
                out.write(PHOTO);
            }
            shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        }
        click(activity, R.id.img_user_face);
        // The face image goes through CropImageActivity: the crop screen asks to pick an image,
        // receives face.jpg and finishes, and its result code and intent are handed back to the
        // registration screen.
        Intent cropIntent = shadow.getNextStartedActivityForResult().intent;
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        Intent pick = shadowOf(crop).getNextStartedActivityForResult().intent;
        File face = picture(activity.getCacheDir() + "/face.jpg");
        shadowOf(crop).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(face)));
        assertTrue(crop.isFinishing());
        shadow.receiveResult(cropIntent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    private static void choose(CheckUserInfoActivity activity, int id, int item) {
        click(activity, id);
        // Clicking the field opens a list dialog; item is the zero-based row that gets clicked.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    private static String submit(CheckUserInfoActivity activity) {
        // Resetting first makes the return value this submit's own toast, or null if none was
        // shown.
        ShadowToast.reset();
        click(activity, R.id.btn_submit);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerVerifiesThePhoneAndTheOwnerThenTheServerHoldsTheNewAccount() throws IOException {
        verifyPhone(new Intent(MyApplication.getmInstance(), CheckPhoneVerifyCodeActivity.class));
        // the screen is made again, as after a rotation, and shows its first step once
        CheckUserInfoActivity check = Robolectric.buildActivity(CheckUserInfoActivity.class).setup().recreate().get();
        assertEquals(1, ((android.view.ViewGroup) check.findViewById(R.id.check_container)).getChildCount());
        type(check, R.id.ed_input_roomower_phone, "13900000000");
        click(check, R.id.btn_sure);
        waitFor(() -> text(check, R.id.tv_ower_info).equals("该手机号不是业主"));
        // A phone that does not belong to an owner leaves btn_next disabled; only the owner phone
        // enables it.
        assertFalse(check.findViewById(R.id.btn_next).isClickable());
        type(check, R.id.ed_input_roomower_phone, ReplacementServer.OWNER_PHONE);
        click(check, R.id.btn_sure);
        waitFor(() -> check.findViewById(R.id.btn_next).isClickable());
        click(check, R.id.btn_next);

        type(check, R.id.ed_input_name, "张三");
        type(check, R.id.ed_input_nickname, "小张");
        type(check, R.id.ed_input_job, "教师");
        type(check, R.id.ed_input_age, "30");
        type(check, R.id.ed_input_user_id, LEGAL_ID);
        type(check, R.id.ed_input_password, "abc123");
        type(check, R.id.ed_define_password, "abc124");
        choose(check, R.id.tv_target_building_id, 0);
        choose(check, R.id.tv_target_floor, 2);
        choose(check, R.id.tv_target_room, 1);
        // The two passwords differ by one character, so submit stops at this check.
        assertEquals("两次输入密码不一致", submit(check));
        type(check, R.id.ed_define_password, "abc123");
        // Choosing the album while storage reading is denied must ask for the permission before
        // sending ACTION_PICK.
        shadowOf(MyApplication.getmInstance()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        click(check, R.id.img_user_id);
        click(shadowOf(MyApplication.getmInstance()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_choose_album));
        allowAskedPermissions(check);
        assertEquals(Intent.ACTION_PICK, shadowOf(check).getNextStartedActivityForResult().intent.getAction());
        // With only the face photo taken, submit reports that pictures are missing.
        takePhotos(check, false);
        assertEquals("请完善图片信息", submit(check));
        takePhotos(check, true);
        // The same number with check digit 1 instead of X fails the weighted check.
        type(check, R.id.ed_input_user_id, "110105194912310021");
        assertEquals("请确保身份证信息无误", submit(check));
        type(check, R.id.ed_input_user_id, LEGAL_ID);
        submit(check);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // Submit opens a confirmation dialog, and only its btn_sure sends the account to the
        // server.
        click(confirm.findViewById(R.id.btn_sure));
        waitFor(() -> ReplacementServer.accountByPhone(NEW_PHONE) != null);
        // Building choice 0 and floor choice 2 reach the server as 1栋 and floor 3.
        assertEquals("3", ReplacementServer.accountByPhone(NEW_PHONE).get("floor_num").getAsString());
        assertEquals("1栋", ReplacementServer.accountByPhone(NEW_PHONE).get("building_name").getAsString());
        waitFor(check::isFinishing);

        login(NEW_PHONE, "abc123");
        // A newly registered account logs in with user_state 3, where the seeded resident has 1.
        assertEquals("3", session().getUser_state());
    }

    @Test
    public void forgotPasswordSetsANewOneThatLogsIn() {
        // Seeds an existing account with a known old password.
        ReplacementServer.passwords.put(NEW_PHONE, "old111");
        ReplacementServer.addAccount(NEW_PHONE, 1, 1, "新用户", "1栋", "2", "1");
        // from_forgetPassword makes the verified phone lead to ModifyPasswordActivity with
        // SetNewPassword set.
        Intent intent = new Intent(MyApplication.getmInstance(), CheckPhoneVerifyCodeActivity.class).putExtra("from_forgetPassword", true);
        Intent modify = next(verifyPhone(intent));
        assertEquals(ModifyPasswordActivity.class.getName(), modify.getComponent().getClassName());
        assertTrue(modify.getBooleanExtra("SetNewPassword", false));

        ModifyPasswordActivity screen = start(ModifyPasswordActivity.class, modify);
        type(screen, R.id.ed_input_password, "new222");
        type(screen, R.id.ed_input_define_password, "new223");
        click(screen, R.id.btn_sure);
        // Entries that don't match leave the server password unchanged.
        assertEquals("old111", ReplacementServer.passwords.get(NEW_PHONE));
        type(screen, R.id.ed_input_define_password, "new222");
        click(screen, R.id.btn_sure);
        waitFor(screen::isFinishing);
        assertEquals("new222", ReplacementServer.passwords.get(NEW_PHONE));

        LoginActivity old = start(LoginActivity.class);
        type(old, R.id.ed_input_phoneNum, NEW_PHONE);
        type(old, R.id.ed_input_password, "old111");
        click(old, R.id.btn_login);
        // After the change, the old password is refused and the new one logs in.
        waitForToast("密码错误");
        login(NEW_PHONE, "new222");
    }

    @Test
    public void changePasswordNeedsTheRightOldOne() {
        loginAsResident();
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.ll_modify_password);
        ModifyPasswordActivity screen = start(ModifyPasswordActivity.class, next(settings));
        assertEquals("修改密码", text(screen, R.id.tv_title));
        // A wrong old password changes neither the server nor the session.
        type(screen, R.id.ed_input_initial_passsword, "999999");
        type(screen, R.id.ed_input_new_password, "777777");
        click(screen, R.id.btn_sure);
        waitForToast("原密码错误");
        assertEquals(ReplacementServer.PASSWORD, ReplacementServer.passwords.get(ReplacementServer.RESIDENT_PHONE));
        assertEquals(ReplacementServer.PASSWORD, session().getPassword());
        type(screen, R.id.ed_input_initial_passsword, ReplacementServer.PASSWORD);
        click(screen, R.id.btn_sure);
        waitForToast("修改成功");
        // After success, both the server and the session hold the new password.
        assertEquals("777777", ReplacementServer.passwords.get(ReplacementServer.RESIDENT_PHONE));
        assertEquals("777777", session().getPassword());
    }

    @Test
    public void switchAndAddAccount() throws IOException {
        // Seeds a second room for the resident (2栋, floor 1, room 2) and an admin entry, so the
        // list shows three rows with the admin row first.
        ReplacementServer.addAccount(ReplacementServer.RESIDENT_PHONE, 1, 1, "住户", "2栋", "1", "2");
        ReplacementServer.admins.put(ReplacementServer.RESIDENT_PHONE, ReplacementServer.obj("admins_id", 5, "area_name", "阳光花园", "user_role", 0));
        loginAsResident();
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.ll_change_account);
        ChangeAccoutActivity accounts = start(ChangeAccoutActivity.class, next(settings));
        RecyclerView list = accounts.findViewById(R.id.account_recyclerview);
        waitFor(() -> list.getChildCount() == 3);
        assertTrue(screenText(list).startsWith("管理员"));
        View current = list.getChildAt(1);
        View other = list.getChildAt(2);
        // Only the current account's row shows the selected mark.
        assertEquals(View.VISIBLE, current.findViewById(R.id.img_account_selected).getVisibility());
        assertEquals(View.GONE, other.findViewById(R.id.img_account_selected).getVisibility());
        assertTrue(screenText(other).contains("2栋,1层,2房"));
        // Tapping the other row switches the session to that row's building and room.
        click(other);
        waitFor(() -> "2栋".equals(session().getBuilding_name()));
        assertEquals("2", session().getRoom_num());

        click(accounts, R.id.btn_add_account);
        Intent add = next(accounts);
        // The add button opens CheckUserInfoActivity with isAddAccount set, and ll_add_account is
        // then hidden after the owner step.
        assertTrue(add.getBooleanExtra("isAddAccount", false));
        CheckUserInfoActivity check = start(CheckUserInfoActivity.class, add);
        type(check, R.id.ed_input_roomower_phone, ReplacementServer.OWNER_PHONE);
        click(check, R.id.btn_sure);
        waitFor(() -> check.findViewById(R.id.btn_next).isClickable());
        click(check, R.id.btn_next);
        assertEquals(View.GONE, check.findViewById(R.id.ll_add_account).getVisibility());
        choose(check, R.id.tv_target_building_id, 1);
        choose(check, R.id.tv_target_floor, 0);
        choose(check, R.id.tv_target_room, 0);
        takePhotos(check, true);
        submit(check);
        click(ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.btn_sure));
        waitForToast("添加子账号成功");

        ChangeAccoutActivity again = start(ChangeAccoutActivity.class);
        RecyclerView list2 = again.findViewById(R.id.account_recyclerview);
        // A fresh list shows four rows once the new sub-account exists.
        waitFor(() -> list2.getChildCount() == 4);
    }

    @Test
    public void settingsShowTheAuthorisationAndExitLogsOut() throws InterruptedException {
        loginAsResident();
        // The controller is kept so the test can pause, stop and destroy the screen itself.
        org.robolectric.android.controller.ActivityController<SettingActivity> controller =
                Robolectric.buildActivity(SettingActivity.class).setup();
        SettingActivity settings = controller.get();
        assertEquals("已授权", text(settings, R.id.tv_authen_state));
        click(settings, R.id.btn_editorOrSave);
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("是否退出app", shadowOf(ask).getTitle().toString());
        synchronized (ReplacementServer.class) {
            // the server answers after the system has destroyed a screen that finished
            click(ask.getButton(AlertDialog.BUTTON_POSITIVE));
            // The screen is destroyed only when the confirmed exit has already finished it.
            if (settings.isFinishing()) {
                controller.pause().stop().destroy();
            }
        }
        waitFor(() -> ReplacementServer.loggedOut.contains(ReplacementServer.RESIDENT_PHONE) && settings.isFinishing());
        // The short sleep and the looper idle let any late server callback run, so a 退出失败 toast
        // would be caught.
        Thread.sleep(300);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(ShadowToast.showedToast("退出失败"));
        assertEquals(LoginActivity.class.getName(), next(settings).getComponent().getClassName());
        // Logout clears login_state, so WelcomeActivity then routes to LoginActivity.
        assertFalse(settings.getSharedPreferences("login_state", 0).getBoolean("login_state", true));
        assertEquals(LoginActivity.class.getName(), next(start(com.landera.smartlife.activity.WelcomeActivity.class)).getComponent().getClassName());

        // user_state 2 shows 未授权, where the resident's value of 1 shows 已授权.
        session().setUser_state("2");
        assertEquals("未授权", text(start(SettingActivity.class), R.id.tv_authen_state));
    }

    @Test
    public void userInfoShowsTheProfileAndTheRoom() {
        loginAsResident();
        UserInforActivity info = start(UserInforActivity.class);
        assertEquals("住户", text(info, R.id.tv_nickname));
        assertEquals(ReplacementServer.RESIDENT_PHONE, text(info, R.id.tv_phone));
        assertEquals("授权通过", text(info, R.id.tv_authen_state));
        assertEquals("成功", text(info, R.id.tv_login_yzx_state));
        assertEquals(View.VISIBLE, info.findViewById(R.id.ll_resident_info).getVisibility());
        // The building is on the first line, then the floor and room.
        assertEquals("1栋\n3层,2房", text(info, R.id.tv_resident_info));
    }

    @Test
    public void faceUploadReachesTheServerForThisUser() {
        loginAsResident();
        SettingActivity settings = start(SettingActivity.class);
        click(settings, R.id.ll_upload_face);
        CollectFaceActivity face = start(CollectFaceActivity.class, next(settings));
        click(face, R.id.btn_take_face);
        Intent camera = shadowOf(face).getNextStartedActivityForResult().intent;
        // The camera result carries a 64 by 64 bitmap in the data extra.
        Intent photo = new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(64, 64, android.graphics.Bitmap.Config.ARGB_8888));
        shadowOf(face).receiveResult(camera, Activity.RESULT_OK, photo);
        click(face, R.id.btn_upload_face);
        waitForToast("上传成功");
        assertNotNull(ReplacementServer.faces.get(session().getUser_id()));
        // The upload stores the face under the session user id and sets the phone's face state to
        // 0.
        assertEquals(0, (int) ReplacementServer.faceStates.get(ReplacementServer.RESIDENT_PHONE));
    }
}
