/*
 * Runs lock screens end to end with a SmartLock serving the Bluetooth socket that BluetoothService
 * opens, and also covers the local device cache and the services MainActivity starts. openLock
 * binds a set-up BluetoothService to the application and starts a thread that waits for the
 * service's private socket field and hands its shadow streams to SmartLock.serve. It then starts
 * DeviceDetailActivity and waits for the static isConnectSuccess flag. Settings tests go from the
 * detail screen to DeviceSettingActivity, pick items by label, and assert against SmartLock fields
 * such as opened, cards, serverIp and firmware, and against ReplacementServer. Other tests cover
 * frame reassembly in BluetoothService, DeviceInfoDao's keying, the device list and the call
 * services.
 */
package com.landera.smartlife;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.landera.smartlife.activity.DeviceAddNFCActivity;
import com.landera.smartlife.activity.DeviceDetailActivity;
import com.landera.smartlife.activity.DeviceModifyRemarkActivity;
import com.landera.smartlife.activity.DeviceSetIpActivity;
import com.landera.smartlife.activity.DeviceSettingActivity;
import com.landera.smartlife.activity.DeviceUpgradeActivity;
import com.landera.smartlife.activity.DevicesListActivity;
import com.landera.smartlife.activity.LoginActivity;
import com.landera.smartlife.activity.MainActivity;
import com.landera.smartlife.activity.UserInforActivity;
import com.landera.smartlife.activity.VideoActivity;
import com.landera.smartlife.app.MyApplication;
import com.landera.smartlife.database.DeviceInfo;
import com.landera.smartlife.database.DeviceInfoDao;
import com.landera.smartlife.server.AgoraService;
import com.landera.smartlife.server.BluetoothService;
import com.landera.smartlife.server.ConnectionService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import backend.ReplacementServer;

import static backend.ReplacementServer.LOCK;
import io.agora.AgoraAPIOnlySignal;
import lock.SmartLock;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Lock screens over Bluetooth with the lock stand-in answering, the device cache and the call services.
 */
public class LockJobsTest extends ScreenTest {

    /**
     * CARD is given to each SmartLock. After enrolment the lock's cards list holds it, and the
     * server stores it as Arrays.toString(CARD).
     */
    private static final String MAC = "00:11:22:33:44:55";
    private static final byte[] CARD = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};

    /**
     * Lock record for LOCK on MAC owned by the resident, with power 80, which the detail screen
     * shows as 80%.
     */
    private static DeviceInfo lockInfo() {
        DeviceInfo info = new DeviceInfo(LOCK, MAC, "我家门锁", ReplacementServer.RESIDENT_PHONE, "2026-12-01", 0);
        info.setLock_power("80");
        return info;
    }

    /**
     * Set by openLock so that the attach thread can read this instance's socket field.
     */
    private BluetoothService service;

    /**
     * Grants BLUETOOTH_CONNECT and turns the shadow adapter on, both of which come before any
     * connect.
     */
    private static void bluetoothOn() {
        grant(Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    /**
     * Opens the lock detail as the device list does, with the Bluetooth service bound as the
     * system binds it, and the lock stand-in on the other end of the socket the service opens.
     */
    private DeviceDetailActivity openLock(final SmartLock lock) {
        bluetoothOn();
        // isConnectSuccess is static, so it is reset here. A value left true by an earlier test
        // would end the wait below at once.
        DeviceDetailActivity.isConnectSuccess = false;
        service = Robolectric.setupService(BluetoothService.class);
        // Bind requests for BluetoothService are answered with this instance's binder, so the
        // activity uses the same service whose socket the attach thread watches.
        shadowOf(MyApplication.getmInstance()).setComponentNameAndServiceForBindService(
                new ComponentName(MyApplication.getmInstance(), BluetoothService.class), service.onBind(null));
        // The socket exists only after the service starts connecting, so this thread polls the
        // private field every 5 ms. It then connects SmartLock to the socket's output sink and
        // input feeder, and any exception is rethrown on this thread as an AssertionError.
        Thread attach = new Thread(() -> {
            try {
                java.lang.reflect.Field field = BluetoothService.class.getDeclaredField("socket");
                field.setAccessible(true);
                while (field.get(service) == null) {
                    Thread.sleep(5);
                }
                ShadowBluetoothSocket socket = Shadow.extract((BluetoothSocket) field.get(service));
                lock.serve(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
        attach.start();
        DeviceDetailActivity detail = start(DeviceDetailActivity.class,
                new Intent(MyApplication.getmInstance(), DeviceDetailActivity.class).putExtra("deviceInfo", lockInfo()));
        // Advancing the main looper by 1100 ms runs work the detail screen scheduled within that
        // time, before the connection flag is awaited.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        waitFor(() -> DeviceDetailActivity.isConnectSuccess);
        return detail;
    }

    /**
     * The password is the one this SmartLock accepts. The tests pass 123456 where the app's
     * requests succeed and 654321 where the lock refuses.
     */
    private static SmartLock lock(String password) {
        return new SmartLock(password, LOCK, CARD);
    }

    /**
     * Returns the resource id the view's drawable was created from, so icons can be compared by R
     * id.
     */
    private static int imageOf(ImageView view) {
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void lockDetailConnectsOpensTheDoorAndShowsItsHistory() {
        loginAsResident();
        SmartLock lock = lock("123456");
        DeviceDetailActivity detail = openLock(lock);
        waitFor(() -> imageOf(detail.findViewById(R.id.img_bt_disconnect)) == R.mipmap.bt_connect);
        assertEquals("电量: 80%", text(detail, R.id.tv_lock_power));

        // A successful open is counted on the lock and makes the button play an AnimationDrawable.
        // After 5.1 s of looper time the button is back on the dk_01 image.
        click(detail, R.id.img_open_door);
        waitForToast(detail.getString(R.string.open_door_success));
        assertEquals(1, lock.opened);
        assertTrue(((ImageView) detail.findViewById(R.id.img_open_door)).getDrawable() instanceof AnimationDrawable);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5100));
        assertEquals(R.drawable.dk_01, imageOf(detail.findViewById(R.id.img_open_door)));

        // History loads in pages: at least 10 rows first, then a drag near the end loads 15 or
        // more and calls lock/lockLogs again. A further drag reaches a footer at position 15 with
        // the no-more-data text.
        RecyclerView history = detail.findViewById(R.id.recyclerView);
        waitFor(() -> history.getAdapter().getItemCount() >= 10);
        View row = history.getChildAt(0);
        android.widget.TextView info = row.findViewById(R.id.tv_open_door_info);
        android.widget.TextView time = row.findViewById(R.id.tv_time);
        assertEquals("20:00:00", time.getText().toString());
        assertTrue(info.getText().toString().contains(ReplacementServer.RESIDENT_PHONE));
        assertTrue("the info and the time share one readable row",
                info.getWidth() > row.getWidth() / 2 && info.getLineCount() <= 2 && time.getWidth() > 0 && time.getLineCount() == 1);
        // getDecoratedBoundsWithMargins includes item decoration offsets. A height above the
        // child's own shows that a header is drawn above the first record.
        android.graphics.Rect offsets = new android.graphics.Rect();
        history.getDecoratedBoundsWithMargins(history.getChildAt(0), offsets);
        assertTrue("the first record of a day has its date header", offsets.height() > history.getChildAt(0).getHeight());
        history.scrollToPosition(history.getAdapter().getItemCount() - 4);
        dragUp(history);
        waitFor(() -> history.getAdapter().getItemCount() >= 15);
        assertTrue(ReplacementServer.calls.lastIndexOf("lock/lockLogs") > ReplacementServer.calls.indexOf("lock/lockLogs"));
        history.scrollToPosition(history.getAdapter().getItemCount() - 4);
        dragUp(history);
        waitFor(() -> {
            // Position 15 is scrolled into view on every poll, because its holder exists only
            // while that position is laid out.
            history.scrollToPosition(15);
            RecyclerView.ViewHolder footer = history.findViewHolderForAdapterPosition(15);
            return footer != null && "没有更多数据了\n".equals(screenText(footer.itemView));
        });
    }

    @Test
    public void aLockThatRefusesThePasswordStaysShut() {
        loginAsResident();
        SmartLock lock = lock("654321");
        DeviceDetailActivity detail = openLock(lock);
        click(detail, R.id.img_open_door);
        waitForToast(detail.getString(R.string.open_door_failed));
        assertEquals(0, lock.opened);
    }

    @Test
    public void tappingOpenBeforeTheServiceIsBoundIsSafe() {
        loginAsResident();
        bluetoothOn();
        DeviceDetailActivity.isConnectSuccess = false;
        // Built with buildActivity and without openLock, so no service is bound when open is
        // tapped. The activity must not finish.
        DeviceDetailActivity detail = Robolectric.buildActivity(DeviceDetailActivity.class,
                new Intent(MyApplication.getmInstance(), DeviceDetailActivity.class).putExtra("deviceInfo", lockInfo())).create().start().resume().get();
        detail.findViewById(R.id.img_open_door).performClick();
        assertFalse(detail.isFinishing());
    }

    /**
     * Drags the list up by a finger's length and lets it settle, as a user scrolls down.
     */
    private static void dragUp(RecyclerView list) {
        // Sends DOWN, nine MOVEs and UP, 100 ms apart, each 25 px higher than the last: 250 px in
        // all, starting 5 px above the bottom edge. Two seconds of looper time then let scrolling
        // and load-more callbacks run.
        long t = android.os.SystemClock.uptimeMillis();
        float x = list.getWidth() / 2f;
        for (int i = 0; i <= 10; i++) {
            int action = i == 0 ? android.view.MotionEvent.ACTION_DOWN : i == 10 ? android.view.MotionEvent.ACTION_UP : android.view.MotionEvent.ACTION_MOVE;
            android.view.MotionEvent event = android.view.MotionEvent.obtain(t, t + i * 100, action, x, list.getHeight() - 5 - i * 25, 0);
            list.dispatchTouchEvent(event);
            event.recycle();
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Taps the settings icon and starts the activity the detail screen asked for.
     */
    private static DeviceSettingActivity settings(DeviceDetailActivity detail) {
        click(detail, R.id.img_device_setting);
        return start(DeviceSettingActivity.class, next(detail));
    }

    /**
     * Scrolls to each adapter position, idling the looper so rows get laid out, and clicks the
     * ll_item_device_setting of the first row whose trimmed text equals label exactly. Fails when
     * no row matches.
     */
    private static void menu(DeviceSettingActivity settings, String label) {
        RecyclerView list = settings.findViewById(R.id.recyclerView);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            shadowOf(Looper.getMainLooper()).idle();
            for (int j = 0; j < list.getChildCount(); j++) {
                if (screenText(list.getChildAt(j)).trim().equals(label)) {
                    click(list.getChildAt(j).findViewById(R.id.ll_item_device_setting));
                    return;
                }
            }
        }
        throw new AssertionError("no menu item " + label);
    }

    @Test
    public void settingsMenuRemarkRemoteOpenNbCardAndUnbind() {
        loginAsResident();
        // The lock is cached first, so the unbind step can be seen removing it from DeviceInfoDao.
        DeviceInfoDao.getDeviceInfoDao().insertOne(lockInfo());
        DeviceDetailActivity detail = openLock(lock("123456"));
        DeviceSettingActivity settings = settings(detail);
        assertEquals("我家门锁", text(settings, R.id.tv_device_name));

        menu(settings, "修改备注");
        DeviceModifyRemarkActivity remark = start(DeviceModifyRemarkActivity.class, next(settings));
        type(remark, R.id.ed_input_remark, "大门锁");
        click(remark, R.id.tv_save);
        waitFor(remark::isFinishing);
        assertEquals("大门锁", ReplacementServer.locks.get(LOCK).get("key_remark").getAsString());

        settings = settings(detail);
        menu(settings, "远程开门");
        // Remote opening goes through a confirm dialog and the server, which records a log entry
        // with the remote-open kind.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        waitFor(() -> ReplacementServer.calls.contains("lock/unlock"));
        assertTrue(ReplacementServer.locks.get(LOCK).getAsJsonArray("logs").toString().contains("远程开门"));

        menu(settings, "获取NB卡号");
        // settings is reassigned above, so it cannot be used inside a lambda. nb keeps the current
        // screen in an effectively final local for the later wait.
        DeviceSettingActivity nb = settings;
        // The NB card number arrives asynchronously, so the wait requires the latest dialog to be
        // showing with the expected number.
        waitFor(() -> ShadowDialog.getLatestDialog().isShowing() && "89860012345678901234".equals(
                ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_warn)).getText().toString()));
        assertEquals("卡号", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_alert_title)).getText().toString());
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_canner));

        // After confirmation, unbinding removes the lock from the server and the cache, and
        // finishes both the settings and the detail screens.
        menu(settings, "解绑设备");
        click(ShadowDialog.getLatestDialog().findViewById(R.id.tv_sure));
        waitFor(nb::isFinishing);
        assertNull(ReplacementServer.locks.get(LOCK));
        assertTrue(DeviceInfoDao.getDeviceInfoDao().queryByDev_id(LOCK).isEmpty());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void nfcCardIsEnrolledThroughTheLock() {
        loginAsResident();
        SmartLock lock = lock("123456");
        DeviceDetailActivity detail = openLock(lock);
        DeviceSettingActivity settings = settings(detail);
        menu(settings, "添加NFC卡");
        DeviceAddNFCActivity nfc = start(DeviceAddNFCActivity.class, next(settings));
        // 600 ms of looper time lets the NFC screen finish its start-up before the start button's
        // label is checked and tapped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals("开    始", text(nfc, R.id.tv_connect_bt));
        click(nfc, R.id.tv_connect_bt);
        // On success the screen finishes, the lock has stored CARD, and the server gains one
        // password entry holding the text form of CARD.
        waitForToast("添加成功");
        assertTrue(nfc.isFinishing());
        assertArrayEquals(CARD, lock.cards.get(0));
        waitFor(() -> ReplacementServer.locks.get(LOCK).getAsJsonArray("passwords").size() == 1);
        assertEquals(Arrays.toString(CARD), ReplacementServer.locks.get(LOCK).getAsJsonArray("passwords")
                .get(0).getAsJsonObject().get("password").getAsString());
    }

    @Test
    public void nfcCardTheLockRefusesCanBeTriedAgain() {
        loginAsResident();
        DeviceDetailActivity detail = openLock(lock("654321"));
        DeviceSettingActivity settings = settings(detail);
        menu(settings, "添加NFC卡");
        DeviceAddNFCActivity nfc = start(DeviceAddNFCActivity.class, next(settings));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        click(nfc, R.id.tv_connect_bt);
        // With the wrong password the lock refuses, and the button stays visible with the retry
        // label, so enrolment can be started again.
        waitForToast("添加失败");
        assertEquals(View.VISIBLE, nfc.findViewById(R.id.tv_connect_bt).getVisibility());
        assertEquals("重试", text(nfc, R.id.tv_connect_bt));
    }

    @Test
    public void serverAddressIsCheckedThenStoredByTheLock() {
        loginAsResident();
        SmartLock lock = lock("123456");
        DeviceDetailActivity detail = openLock(lock);
        DeviceSettingActivity settings = settings(detail);
        menu(settings, "设置IP");
        DeviceSetIpActivity ip = start(DeviceSetIpActivity.class, next(settings));
        type(ip, R.id.ed_input_ip, "192.168.1.300");
        type(ip, R.id.ed_input_port, "8080");
        click(ip, R.id.tv_set_ip);
        assertNull(lock.serverIp);
        type(ip, R.id.ed_input_ip, "10.0.0.8");
        type(ip, R.id.ed_input_port, "70000");
        click(ip, R.id.tv_set_ip);
        assertNull(lock.serverIp);
        type(ip, R.id.ed_input_port, "9000");
        click(ip, R.id.tv_set_ip);
        waitForToast("设置IP成功");
        assertEquals("10.0.0.8", lock.serverIp);
        assertEquals(9000, lock.serverPort);
        assertTrue(ip.isFinishing());
    }

    @Test
    public void firmwareUpgradeDownloadsAndSendsTheImage() {
        loginAsResident();
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SmartLock lock = lock("123456");
        DeviceDetailActivity detail = openLock(lock);
        DeviceSettingActivity settings = settings(detail);
        menu(settings, "远程升级");
        DeviceUpgradeActivity upgrade = start(DeviceUpgradeActivity.class, next(settings));
        waitFor(() -> upgrade.findViewById(R.id.current).getVisibility() == View.VISIBLE);
        assertTrue(screenText(upgrade.findViewById(R.id.current)).contains(LOCK));
        waitFor(() -> text(upgrade, R.id.tv_upgrade).equals("下载固件"));
        // Nulling firmware makes the first download fail. The test waits for a dialog past the
        // previously shown count to appear and close, and the button keeps its download label.
        // Restoring the image lets the download land in RC3QGY.bin in the files directory, and the
        // same button then sends it to the lock.
        byte[] image = ReplacementServer.firmware;
        ReplacementServer.firmware = null;
        int shown = ShadowDialog.getShownDialogs().size();
        click(upgrade, R.id.tv_upgrade);
        waitFor(() -> ShadowDialog.getShownDialogs().size() > shown && !ShadowDialog.getShownDialogs().get(shown).isShowing());
        assertEquals("下载固件", text(upgrade, R.id.tv_upgrade));
        ReplacementServer.firmware = image;
        click(upgrade, R.id.tv_upgrade);
        waitFor(() -> text(upgrade, R.id.tv_upgrade).equals("固件升级"));
        assertArrayEquals(ReplacementServer.firmware, fileBytes(new File(upgrade.getFilesDir(), "RC3QGY.bin")));
        click(upgrade, R.id.tv_upgrade);
        waitForToast("升级成功");
        assertArrayEquals(ReplacementServer.firmware, lock.firmware);
    }

    /**
     * Reads a whole file and wraps IO errors as AssertionError, so test methods need no throws
     * clause.
     */
    private static byte[] fileBytes(File file) {
        try {
            return java.nio.file.Files.readAllBytes(file.toPath());
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void bluetoothFramesSplitAcrossReadsArriveWhole() throws Exception {
        bluetoothOn();
        // Uses the service alone, with a listener that only collects frames. The list is a
        // CopyOnWriteArrayList because the test thread polls it while frames are added.
        BluetoothService bluetooth = Robolectric.setupService(BluetoothService.class);
        final List<byte[]> frames = new java.util.concurrent.CopyOnWriteArrayList<>();
        bluetooth.setBlueToothStateListener(new BluetoothService.BlueToothStateListener() {
            @Override
            public void successConnect() {
            }

            @Override
            public void read(byte[] msg) {
                frames.add(msg);
            }

            @Override
            public void disconnect() {
            }
        });
        bluetooth.connect(MAC);
        java.lang.reflect.Field field = BluetoothService.class.getDeclaredField("socket");
        field.setAccessible(true);
        waitFor(() -> field.get(bluetooth) != null);
        java.io.OutputStream toApp = ((ShadowBluetoothSocket) Shadow.extract((BluetoothSocket) field.get(bluetooth))).getInputStreamFeeder();
        // Two leading bytes come before the first frame, which is split after 6 bytes with a 100
        // ms pause between writes. The second frame follows in the same write as the rest of the
        // first. The listener must receive exactly the two 15-byte frames, byte for byte.
        byte[] open = {(byte) 0x89, 15, 0x31, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0};
        byte[] ip = {(byte) 0x89, 15, 0x17, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 1, 0};
        toApp.write(new byte[]{0x00, 0x12});
        toApp.write(open, 0, 6);
        toApp.flush();
        Thread.sleep(100);
        toApp.write(open, 6, open.length - 6);
        toApp.write(ip);
        toApp.flush();
        waitFor(() -> frames.size() == 2);
        assertArrayEquals(open, frames.get(0));
        assertArrayEquals(ip, frames.get(1));
    }

    @Test
    public void deviceCacheKeepsOneRowPerLockAndPhone() {
        // Inserting the same lock and phone twice keeps one row with the latest remark, while the
        // same lock under another phone is a separate row. deleteByDevId removes the rows of every
        // phone for LOCK, and deleteByPhone removes the rest.
        DeviceInfoDao dao = DeviceInfoDao.getDeviceInfoDao();
        dao.insertOne(lockInfo());
        DeviceInfo renamed = lockInfo();
        renamed.setKey_remark("新名字");
        dao.insertOne(renamed);
        DeviceInfo other = new DeviceInfo("L0002", "66:77:88:99:AA:BB", "后门锁", "13800000009", "2026-12-02", 1);
        dao.insertAll(Arrays.asList(other, new DeviceInfo(LOCK, MAC, "共享", "13800000009", "2026-12-03", 0)));
        List<DeviceInfo> mine = dao.queryByPhone(ReplacementServer.RESIDENT_PHONE);
        assertEquals(1, mine.size());
        assertEquals("新名字", mine.get(0).getKey_remark());
        assertEquals(2, dao.queryByDev_id(LOCK).size());
        assertEquals("共享", dao.queryByMACAndPhone(MAC, "13800000009").get(0).getKey_remark());
        // The last constructor argument becomes the connect mode, here 1.
        assertEquals(1, other.getConnect_mode());
        dao.deleteByDevId(LOCK);
        assertEquals(1, dao.queryByPhone("13800000009").size());
        dao.deleteByPhone("13800000009");
        assertTrue(dao.queryByDev_id("L0002").isEmpty());
    }

    @Test
    public void devicesListShowsTheUsersCachedLocks() {
        loginAsResident();
        // Only rows cached for the logged-in resident's phone are listed, and a tap sends that
        // row's DeviceInfo to the detail screen as the deviceInfo extra.
        DeviceInfoDao.getDeviceInfoDao().insertOne(lockInfo());
        DeviceInfoDao.getDeviceInfoDao().insertOne(new DeviceInfo("L0002", "66:77:88:99:AA:BB", "别人的锁", "13800000009", "", 0));
        DevicesListActivity list = start(DevicesListActivity.class);
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        assertEquals(1, rows.getChildCount());
        assertEquals("我家门锁\n" + MAC + "\n", screenText(rows.getChildAt(0)));
        click(rows.getChildAt(0));
        Intent detail = next(list);
        assertEquals(DeviceDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(LOCK, ((DeviceInfo) detail.getSerializableExtra("deviceInfo")).getDev_id());
    }

    @Test
    public void mainRunsTheCloudCallServiceWhoseLoginUserInfoShows() {
        loginAsResident();
        // With the login state set to "0", MainActivity starts ConnectionService. Running start id
        // 1 shows success on the user info screen, and start id 2 after emptying the token shows
        // failure.
        MyApplication.getmInstance().getPublicBean().setLoginYZXState("0");
        MainActivity main = start(MainActivity.class);
        Intent started = shadowOf(MyApplication.getmInstance()).getNextStartedService();
        assertEquals(ConnectionService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(ConnectionService.class, started).create().startCommand(0, 1);
        assertEquals("成功", text(start(UserInforActivity.class), R.id.tv_login_yzx_state));

        MyApplication.getmInstance().getPublicBean().setToken("");
        Robolectric.buildService(ConnectionService.class, started).create().startCommand(0, 2);
        assertEquals("失败", text(start(UserInforActivity.class), R.id.tv_login_yzx_state));
    }

    @Test
    public void anIncomingCallOpensTheCallScreenUntilTheCallerHangsUp() {
        loginAsResident();
        // videoMode 1 makes MainActivity start AgoraService. An invite on its signal object starts
        // VideoActivity for the resident account with the caller shown.
        MyApplication.getmInstance().videoMode = 1;
        start(MainActivity.class);
        Intent started = shadowOf(MyApplication.getmInstance()).getNextStartedService();
        assertEquals(AgoraService.class.getName(), started.getComponent().getClassName());
        AgoraService agora = Robolectric.buildService(AgoraService.class, started).create().get();
        AgoraAPIOnlySignal signal = agora.getmAgoraAPI();

        signal.receiveInvite("room1", ReplacementServer.OWNER_PHONE, 7, "");
        Intent call = shadowOf(MyApplication.getmInstance()).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), call.getComponent().getClassName());
        assertEquals(ReplacementServer.RESIDENT_PHONE, call.getStringExtra("account"));
        VideoActivity video = start(VideoActivity.class, call);
        assertEquals(ReplacementServer.OWNER_PHONE + " 来电", text(video, R.id.tv_caller));
        // peerEnd from the caller finishes the call screen once the main looper runs. A second
        // call screen is finished by its own hang-up button.
        signal.peerEnd("room1", ReplacementServer.OWNER_PHONE, 7);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(video.isFinishing());

        VideoActivity second = start(VideoActivity.class, call);
        click(second, R.id.btn_hang_up);
        assertTrue(second.isFinishing());
    }
}
