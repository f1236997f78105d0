/*
 * Drives OpenActivity through a first launch, a refusal, a later launch and empty replies. Each
 * test checks what OpenActivity leaves in AppSharedUtil, that it starts MainActivity and finishes,
 * what host.server received, and which switches MyApplication then holds. Two tests look only at
 * MainActivity's tabs. The request helper calls NetworkRequestInterface directly to see which of
 * its three callbacks answers each kind of path. Through the Host rule, tests read the server's
 * recorded state and change its answers with stopServer and answerEmpty.
 */
package com.lanrilia.gobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import com.lanrilia.gobang.activity.MainActivity;
import com.lanrilia.gobang.activity.OpenActivity;
import com.lanrilia.gobang.tools.AppSharedUtil;
import com.lanrilia.gobang.tools.Bean;
import com.lanrilia.gobang.tools.NetworkRequestInterface;
import com.umeng.commonsdk.UMConfigure;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;

/** The start: consent, the report and info chain, the tabs, and the request paths. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public final Host host = new Host();

    @Test
    public void agreeSavesConsentAsksPermissionsOnceAndReachesMain() throws Exception {
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
        // On a first launch the latest dialog is the consent dialog, and its agree and cancel
        // controls are custom views reached through its window rather than AlertDialog buttons.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getWindow().findViewById(R.id.tv_agree).performClick();
        assertTrue(AppSharedUtil.contains(open, "open"));
        // Only checks that some permission was requested, not which ones.
        assertTrue(shadowOf(open).getLastRequestedPermission().requestedPermissions.length > 0);
        // Answers with -1, PackageManager.PERMISSION_DENIED, so the rest of the test shows that a
        // refused permission still leads to MainActivity.
        open.onRequestPermissionsResult(1, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{-1});
        Host.idleUntil(() -> Host.started(open, MainActivity.class));
        assertTrue(open.isFinishing());
        // The open-screen path records each posted form, so one entry means exactly one report was
        // sent, and it was sent with appCode gobang.
        assertEquals(1, host.server.reports.size());
        assertEquals("gobang", host.server.reports.get(0).get("appCode"));
        assertTrue(AppSharedUtil.contains(open, "jurisdiction"));
        // The pay switch value comes from the control reply, which the server builds from the
        // switches it read from data.tsv.
        assertEquals("1", MyApplication.getPaySwitch());
        // Advances the main looper ten seconds of fake time so delayed posts run before
        // UMConfigure's status and channel are read and before the given toast text is confirmed
        // never to have been shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(UMConfigure.getInitStatus());
        assertEquals("official", UMConfigure.sChannel);
        assertFalse(ShadowToast.showedToast("SDK 初始化失败，请检查是否集成umeng-asms-1.2.X.aar库。"));
    }

    @Test
    public void cancelThenAgreeGoesOnAndAnUnreachableServerStillReachesMain() throws Exception {
        // The server is stopped and both permissions are granted before launch, so neither the
        // network nor a permission request can stand in the way of the later steps.
        host.stopServer();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION);
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
        AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel does not end the app at once; it raises a second AlertDialog with the message
        // checked below, and its positive button leads back to the agreed path.
        consent.getWindow().findViewById(R.id.tv_cancel).performClick();
        AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("不同意将无法使用我们的产品和服务，并会退出APP！", shadowOf(again).getMessage());
        again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // AlertDialog delivers button clicks through a handler message, so the looper must run
        // before the stored open key can be seen.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(AppSharedUtil.contains(open, "open"));
        Host.idleUntil(() -> Host.started(open, MainActivity.class));
        assertTrue(open.isFinishing());
        // With no server the start still reaches MainActivity, and the only trace of the failed
        // requests is the latest toast checked here.
        assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void laterLaunchSkipsTheDialogAndTheAdSwitchShowsTheGameTab() throws Exception {
        // These keys make OpenActivity treat the user as having already agreed and been asked for
        // permissions; the server only knows tokens it issued at login, so a token of stale gets
        // its 401 reply on member paths.
        AppSharedUtil.put(RuntimeEnvironment.getApplication(), "open", "1");
        AppSharedUtil.put(RuntimeEnvironment.getApplication(), "jurisdiction", "1");
        AppSharedUtil.put(RuntimeEnvironment.getApplication(), "token", "stale");
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
        // A stored open key means no consent dialog is shown at all.
        assertNull(ShadowDialog.getLatestDialog());
        Host.idleUntil(() -> Host.started(open, MainActivity.class));
        assertTrue(open.isFinishing());
        assertEquals("1", MyApplication.getAdvertisingSwitch());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // pager3 is visible after OpenActivity received an advertising switch of 1, unlike
        // theGameTabIsHiddenWithoutTheAdSwitch, where OpenActivity never ran.
        assertEquals(View.VISIBLE, main.findViewById(R.id.pager3).getVisibility());
        main.findViewById(R.id.pager2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Fragment transactions commit asynchronously, so the looper runs before the f2 fragment's
        // hidden state is read.
        assertFalse(main.getSupportFragmentManager().findFragmentByTag("f2").isHidden());
    }

    @Test
    public void emptyMemberAndControlRepliesStillReachMain() throws Exception {
        host.answerEmpty();
        // With all three keys set, no dialog or permission step runs, so the only thing checked is
        // that empty replies still end in MainActivity.
        for (String key : new String[]{"open", "jurisdiction", "token"}) AppSharedUtil.put(RuntimeEnvironment.getApplication(), key, "1");
        OpenActivity open = Robolectric.buildActivity(OpenActivity.class).setup().get();
        Host.idleUntil(() -> Host.started(open, MainActivity.class));
    }

    @Test
    public void theGameTabIsHiddenWithoutTheAdSwitch() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(View.GONE, main.findViewById(R.id.pager3).getVisibility());
    }

    /**
     * Sends one form field to a path and records which callback fired, as a word plus the list
     * size or the code; the one-element array lets the anonymous callbacks hand back a result that
     * the caller reads once it is set.
     */
    private String[] request(String url, String key, String value) throws Exception {
        String[] outcome = new String[1];
        NetworkRequestInterface.getInterface().setUrl(url).addData(key, value).getState(new NetworkRequestInterface.State() {
            @Override
            public void onSuccess(ArrayList<Bean> list) {
                outcome[0] = "success " + list.size();
            }

            @Override
            public void onAbnormal(String code, String msg) {
                outcome[0] = "abnormal " + code;
            }

            @Override
            public void onError() {
                outcome[0] = "error";
            }
        }).requestData();
        Host.idleUntil(() -> outcome[0] != null);
        return outcome;
    }

    @Test
    public void requestsAnswerSuccessAbnormalAndError() throws Exception {
        // A known scene gives onSuccess with its list of four beans; an unknown materialId gets
        // the server's 404 reply, which arrives as onAbnormal with that code rather than as an
        // error.
        assertEquals("success 4", request("/app/resources/getAppMaterialList", "scenesAbbreviation", "cjqp")[0]);
        assertEquals("abnormal 404", request("/app/resources/getAppMaterialInfo", "materialId", "999")[0]);
        // A /files/ path answers with raw bytes or an empty 404, not JSON, and the result is
        // onError; a stopped server gives onError as well.
        assertEquals("error", request("/files/cover.png", "materialId", "1")[0]);
        host.stopServer();
        assertEquals("error", request("/app/resources/getAppControlInfo", "appCode", "gobang")[0]);
    }
}
