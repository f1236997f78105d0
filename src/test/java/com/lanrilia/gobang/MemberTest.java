/*
 * Every test runs under the Host rule, which serves the app's server_url from AppServer and sets
 * the pay, advertising and member switches to "0"; tests then build activities with Robolectric
 * and drive them by clicks. login() fills the form and waits for LoginActivity to finish, meTab()
 * opens MainActivity on the fourth tab, and row() waits until a RecyclerView row is bound.
 */
package com.lanrilia.gobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrilia.gobang.activity.IsvipActivity;
import com.lanrilia.gobang.activity.LoginActivity;
import com.lanrilia.gobang.activity.MainActivity;
import com.lanrilia.gobang.activity.OtherActivity;
import com.lanrilia.gobang.activity.VideoActivity;
import com.lanrilia.gobang.activity.VipActivity;
import com.lanrilia.gobang.sql.Collection;
import com.lanrilia.gobang.sql.History;
import com.lanrilia.gobang.tools.AppSharedUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.crud.LitePalSupport;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

/** The Me tab and the member pages: login, logout, VIP, privileges, the other pages, the cache. */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    @Rule
    public final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();

    private LoginActivity login(String phone) throws InterruptedException {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.login_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.login_password)).setText("secret");
        login.findViewById(R.id.login_button).performClick();
        // An empty number is refused without closing the page, so only a real number waits for the
        // finish; otherwise the wait would time out.
        if (!phone.isEmpty()) Host.idleUntil(login::isFinishing);
        return login;
    }

    private static TextView row(RecyclerView recy, int position, int id) throws InterruptedException {
        // Rows are bound during layout on the main looper, so the holder can be null at first.
        Host.idleUntil(() -> recy.findViewHolderForAdapterPosition(position) != null);
        return recy.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static MainActivity meTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // pager4 opens the fourth tab; idle() lets the switch finish before callers look up its
        // views.
        main.findViewById(R.id.pager4).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    /** Taps the name on 我的, confirms 退出登录 and waits until the token is gone. */
    private void logOut(TextView name) throws InterruptedException {
        name.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idleUntil(() -> !AppSharedUtil.contains(app, "token"));
        assertEquals("个人中心", name.getText().toString());
    }

    @Test
    public void loginNeedsAPhoneNumberThenTheVipPanelAndLogoutFollowTheTokenAlsoAnUnknownOne() throws Exception {
        login("");
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
        assertFalse(AppSharedUtil.contains(app, "token"));
        login("13800001234");
        assertTrue(AppSharedUtil.contains(app, "token"));
        // After login the shown name ends with the last four digits of the number used.
        assertEquals("用户1234", MyApplication.getUserName());

        // The pay switch is turned on before MainActivity is built, so the VIP button leads to
        // VipActivity.
        MyApplication.setPaySwitch("1");
        MainActivity main = meTab();
        main.findViewById(R.id.vip_but).performClick();
        assertTrue(Host.started(main, VipActivity.class));
        TextView name = main.findViewById(R.id.f4_name);
        assertEquals("用户1234", name.getText().toString());
        logOut(name);

        // A token the server doesn't know: logout must still clear it and reset the name.
        AppSharedUtil.put(app, "token", "unknown");
        logOut(meTab().findViewById(R.id.f4_name));
    }

    @Test
    public void clearingTheCacheShowsItsSizeAndEmptiesIt() throws Exception {
        File junk = new File(app.getCacheDir(), "junk");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            // Exactly 1048576 bytes, so the size row reads "1.00 MB" with the external cache
            // empty.
            out.write(new byte[1024 * 1024]);
        }
        RecyclerView list = meTab().findViewById(R.id.f4_recy);
        // Position 4 of the Me list is the cache row; its text view holds the size.
        TextView size = row(list, 4, R.id.text);
        assertEquals("1.00 MB", size.getText().toString());
        list.findViewHolderForAdapterPosition(4).itemView.performClick();
        assertFalse(junk.exists());
        assertEquals("0 MB", size.getText().toString());
    }

    @Test
    public void vipIsUnpaidUntilTheTestMarksTheUserPaid() throws Exception {
        login("13800005678");
        VipActivity vip = Robolectric.buildActivity(VipActivity.class).setup().get();
        vip.findViewById(R.id.vip_buy).performClick();
        TextView result = vip.findViewById(R.id.vip_result);
        // The verdict comes back from the server; the wait ends once any text is shown.
        Host.idleUntil(() -> result.getText().length() > 0);
        assertEquals("未支付，会员未开通", result.getText().toString());
        assertFalse(MyApplication.isVIP());
        // After markPaid for the same number, the second tap ends with VipActivity finishing and
        // the app counting the user as VIP.
        host.server.markPaid("13800005678");
        vip.findViewById(R.id.vip_buy).performClick();
        Host.idleUntil(vip::isFinishing);
        assertTrue(MyApplication.isVIP());
    }

    @Test
    public void privilegesTakeTheServersEntriesOverTheDefaultsAndCollapseToFour() throws Exception {
        IsvipActivity member = Robolectric.buildActivity(IsvipActivity.class).setup().get();
        RecyclerView grid = member.findViewById(R.id.recyclerView);
        Host.idleUntil(() -> grid.getAdapter() != null);
        assertEquals(5, grid.getAdapter().getItemCount());
        assertEquals("观看全部教程", row(grid, 0, R.id.text1).getText().toString());
        assertEquals("专属客服", row(grid, 1, R.id.text1).getText().toString());
        // vip_open toggles the grid: the first tap leaves five rows, the second collapses it to
        // four.
        member.findViewById(R.id.vip_open).performClick();
        assertEquals(5, grid.getAdapter().getItemCount());
        member.findViewById(R.id.vip_open).performClick();
        assertEquals(4, grid.getAdapter().getItemCount());
    }

    @Test
    public void historyAndFavouritesListTheirRowsAndOpenTheVideo() throws Exception {
        History history = new History();
        Collection favourite = new Collection();
        history.setIds("102");
        history.setName("五子连珠的胜负");
        favourite.setIds("303");
        favourite.setName("复杂局面计算");
        // Saving through LitePalSupport writes one row into each table, which each page reads
        // back.
        for (LitePalSupport model : new LitePalSupport[]{history, favourite}) model.save();
        // Each entry holds the page title passed as the "title" extra, the row name expected and
        // the id the video screen must receive.
        String[][] pages = {{"历史记录", "五子连珠的胜负", "102"}, {"我的收藏", "复杂局面计算", "303"}};
        for (String[] page : pages) {
            OtherActivity other = Robolectric.buildActivity(OtherActivity.class, new Intent().putExtra("title", page[0])).setup().get();
            RecyclerView recy = other.findViewById(R.id.other_recy);
            assertEquals(1, recy.getAdapter().getItemCount());
            // The text view itself is clicked too, and the name must read the same afterwards.
            row(recy, 0, R.id.text1).performClick();
            assertEquals(page[1], row(recy, 0, R.id.text1).getText().toString());
            recy.findViewHolderForAdapterPosition(0).itemView.performClick();
            // The row click queues an intent for VideoActivity carrying the saved ids as "id".
            Intent video = shadowOf(other).getNextStartedActivity();
            assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
            assertEquals(page[2], video.getStringExtra("id"));
        }
        // The user agreement title shows the user_agreement string in other_text instead of a
        // list.
        OtherActivity agreement = Robolectric.buildActivity(OtherActivity.class, new Intent().putExtra("title", "用户协议")).setup().get();
        assertEquals(app.getString(R.string.user_agreement), ((TextView) agreement.findViewById(R.id.other_text)).getText().toString());
    }

    @Test
    public void theServicePictureIsDownloadedIntoTheGallery() throws Exception {
        // The permission is granted up front so the save goes straight to DownloadManager without
        // asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        OtherActivity other = Robolectric.buildActivity(OtherActivity.class, new Intent().putExtra("title", "联系客服")).setup().get();
        other.findViewById(R.id.other_save).performClick();
        ShadowDownloadManager downloads = shadowOf((DownloadManager) other.getSystemService(Context.DOWNLOAD_SERVICE));
        Host.idleUntil(() -> downloads.getRequestCount() == 1);
        DownloadManager.Request request = null;
        // The request id isn't known to the test, so it probes the first 100 ids for the one
        // queued request.
        for (long id = 0; request == null && id < 100; id++) request = downloads.getRequest(id);
        assertTrue(shadowOf(request).getUri().toString().endsWith("/files/service.png"));
        // The host's part: the system's download finishes.
        File file = new File(shadowOf(request).getDestination().getPath());
        // Writes the file at the request's destination as the system downloader would, using
        // AppServer's own copy of the picture.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(java.nio.file.Files.readAllBytes(appserver.AppServer.HOME.resolve("files/service.png")));
        }
        // Marking the request successful and sending ACTION_DOWNLOAD_COMPLETE drives the app's
        // completion receiver, which then adds the picture to the gallery.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        other.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("图片已保存到相册", ShadowToast.getTextOfLatestToast());
        // Two inserts into MediaStore's external images table are expected for the one saved
        // picture.
        assertEquals(2, shadowOf(other.getContentResolver()).getInsertStatements().stream()
                .filter(insert -> insert.getUri().equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI)).count());
        ContentValues row = shadowOf(other.getContentResolver()).getInsertStatements().get(0).getContentValues();
        // date_added and date_modified are seconds since the epoch; 5 is the allowed difference in
        // seconds.
        assertEquals(System.currentTimeMillis() / 1000, row.getAsLong("date_added"), 5);
        assertEquals(System.currentTimeMillis() / 1000, row.getAsLong("date_modified"), 5);
    }
}
