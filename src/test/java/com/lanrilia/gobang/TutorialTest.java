package com.lanrilia.gobang;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanrilia.gobang.activity.ImgActivity;
import com.lanrilia.gobang.activity.ListActivity;
import com.lanrilia.gobang.activity.LoginActivity;
import com.lanrilia.gobang.activity.MainActivity;
import com.lanrilia.gobang.activity.VideoActivity;
import com.lanrilia.gobang.activity.VipActivity;
import com.lanrilia.gobang.sql.Collection;
import com.lanrilia.gobang.sql.History;
import com.lanrilia.gobang.tools.AppSharedUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.CountDownLatch;

/** The tutorial pages, the video screen with favourites and history, and the endgames. */
@RunWith(RobolectricTestRunner.class)
public class TutorialTest {
    @Rule
    public final Host host = new Host();

    /**
     * findViewHolderForAdapterPosition gives null until that row is laid out, so the wait covers
     * both the list reply and the layout before the click.
     */
    private static void tapRow(RecyclerView recy, int position) throws InterruptedException {
        Host.idleUntil(() -> recy.getAdapter() != null && recy.findViewHolderForAdapterPosition(position) != null);
        recy.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void aTutorialItemOpensTheVideoBehindThePayGate() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView recy = main.findViewById(R.id.video1_recy);
        // Waiting for four rows ensures the first page's list reply has been applied before any
        // tap.
        Host.idleUntil(() -> recy.getAdapter() != null && recy.getAdapter().getItemCount() == 4);
        // Traces the pay gate: with pay switch 1 and no token, row 1 starts LoginActivity; with a
        // token but no member flag, VipActivity; with member flag 1, row 0 opens the video with id
        // 101; with pay switch 0 and no token, row 2 opens id 103 directly.
        MyApplication.setPaySwitch("1");
        tapRow(recy, 1);
        assertTrue(Host.started(main, LoginActivity.class));
        AppSharedUtil.put(main, "token", "t");
        tapRow(recy, 1);
        assertTrue(Host.started(main, VipActivity.class));
        MyApplication.setMemberFlag("1");
        tapRow(recy, 0);
        Intent video = shadowOf(main).getNextStartedActivity();
        assertEquals("101", video.getStringExtra("id"));
        MyApplication.setPaySwitch("0");
        AppSharedUtil.remove(main, "token");
        tapRow(recy, 2);
        assertEquals("103", shadowOf(main).getNextStartedActivity().getStringExtra("id"));
    }

    @Test
    public void emptySceneListsLeaveTheGridsEmpty() throws Exception {
        host.answerEmpty();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((ViewPager) main.findViewById(R.id.f1_pager)).setCurrentItem(2);
        RecyclerView endgames = Robolectric.buildActivity(ListActivity.class).setup().get().findViewById(R.id.list_recy);
        host.idleAfterReplies(4);
        assertEquals(0, endgames.getAdapter().getItemCount());
    }

    /** The tutorials' first two pages ask for their lists; the user leaves before the replies come. */
    private void leaveBeforeTheReply(String reply) throws Exception {
        // host.answer is handed the latch, which is released only after pause, stop and destroy,
        // so both list replies arrive after the screen is gone.
        CountDownLatch gate = new CountDownLatch(1);
        host.answer(reply, gate);
        Robolectric.buildActivity(MainActivity.class).setup().pause().stop().destroy();
        gate.countDown();
        host.idleAfterReplies(2);
    }

    @Test
    public void aReplyAfterLeavingTheTutorialsShowsNothing() throws Exception {
        // An error reply after leaving must not raise a toast; the success reply only has to be
        // handled without a crash, which the test shows by finishing.
        leaveBeforeTheReply("{\"code\":\"500\",\"msg\":\"busy\"}");
        assertNull(ShadowToast.getLatestToast());
        leaveBeforeTheReply("{\"code\":\"200\",\"msg\":\"ok\",\"data\":[{\"materialId\":\"101\"}]}");
    }

    private VideoActivity openVideo(String id) throws InterruptedException {
        // The id extra picks the material; the helper returns once the recommended list has an
        // adapter, which the tests treat as the screen being loaded.
        VideoActivity video = Robolectric.buildActivity(VideoActivity.class, new Intent().putExtra("id", id)).setup().get();
        RecyclerView recommended = video.findViewById(R.id.recy_Recommended);
        Host.idleUntil(() -> recommended.getAdapter() != null);
        return video;
    }

    private static String text(VideoActivity video, int id) {
        return ((TextView) video.findViewById(id)).getText().toString();
    }

    @Test
    public void theVideoTogglesTheFavouriteAndKeepsOneHistoryRow() throws Exception {
        VideoActivity video = openVideo("201");
        assertEquals("常见开局", text(video, R.id.material_name));
        // The server counts each info request per material before building its reply, so the first
        // open of 201 shows a count of 1.
        assertEquals("1 人观看", text(video, R.id.hits));
        assertEquals(4, ((RecyclerView) video.findViewById(R.id.recy_Recommended)).getAdapter().getItemCount());
        // The first tap stores a Collection row carrying the material's name and relabels the
        // button; the second tap deletes that row and restores the label.
        video.findViewById(R.id.layout_sc).performClick();
        assertEquals("已收藏", text(video, R.id.video_sc));
        assertEquals("常见开局", LitePal.where("ids = ?", "201").find(Collection.class).get(0).getName());
        video.findViewById(R.id.layout_sc).performClick();
        assertEquals("收藏", text(video, R.id.video_sc));
        assertEquals(0, LitePal.where("ids = ?", "201").find(Collection.class).size());

        // Gives every stored history row for 201 an old time, so reopening must show one row whose
        // time was rewritten rather than a second row.
        History old = new History();
        old.setTime("old");
        old.updateAll("ids = ?", "201");
        openVideo("201");
        List<History> rows = LitePal.where("ids = ?", "201").find(History.class);
        assertEquals(1, rows.size());
        assertEquals("常见开局", rows.get(0).getName());
        assertTrue(rows.get(0).getTime().contains("年"));
    }

    @Test
    public void fewerThanFourRecommendationsAreAllShown() throws Exception {
        // With 304 removed from the server's materials, all the remaining recommendations are
        // shown, three here, where the previous test saw four.
        host.server.materials.removeIf(material -> material.get("materialId").equals("304"));
        assertEquals(3, ((RecyclerView) openVideo("301").findViewById(R.id.recy_Recommended)).getAdapter().getItemCount());
    }

    @Test
    public void anEpisodeSwitchPlaysTheOtherMaterial() throws Exception {
        VideoActivity video = openVideo("301");
        // Row 2 of the course list is another material; its name appears once its info reply is
        // handled, and that material adds its own History row, giving two.
        tapRow(video.findViewById(R.id.recy_course), 2);
        Host.idleUntil(() -> text(video, R.id.material_name).equals("复杂局面计算"));
        assertEquals(2, LitePal.where().find(History.class).size());
    }

    @Test
    public void theEndgameListOpensThePictureWithTheListsTitle() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric records started activities but does not launch them, so after the f2 start
        // button the test builds ListActivity and later ImgActivity itself.
        main.findViewById(R.id.pager2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment endgames = main.getSupportFragmentManager().findFragmentByTag("f2");
        endgames.getView().findViewById(R.id.f2_start).performClick();
        assertTrue(Host.started(main, ListActivity.class));
        ListActivity list = Robolectric.buildActivity(ListActivity.class).setup().get();
        tapRow(list.findViewById(R.id.list_recy), 1);
        Intent img = shadowOf(list).getNextStartedActivity();
        // The picture intent carries the list screen's title as a CharSequence, and its url ends
        // with the cover path, which the server joins onto its own base address.
        assertEquals("残局破解", img.getCharSequenceExtra("title").toString());
        ImgActivity picture = Robolectric.buildActivity(ImgActivity.class, img).setup().get();
        assertEquals("残局破解", ((TextView) picture.findViewById(R.id.img_include).findViewById(R.id.title)).getText().toString());
        assertTrue(img.getStringExtra("url").endsWith("/files/board.png"));
    }
}
