/*
 * Tests VideoInfoActivity, the movie detail screen, and the download pieces it drives:
 * DownloadThread, DownloadManager and DownloadState. It also covers LocalMovieManager's list of
 * downloaded movies, LocalMovieActivity and AboutActivity. movie() builds a VRMovie whose image
 * and video URLs point at the shared local server. downloaded() fakes a finished download by
 * writing three bytes to DOWNLOAD_ROOT plus mid plus .mp4. Each test uses a distinct mid, keeping
 * file names and entries in the download and local-movie singletons apart. Asynchronous downloads
 * are followed with waitUntil, and record() captures every text a button shows along the way.
 */
package com.tellano.linjie;

import static com.tellano.linjie.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.tellano.linjie.data.VRMovie;
import com.tellano.linjie.ui.AboutActivity;
import com.tellano.linjie.ui.LocalMovieActivity;
import com.tellano.linjie.ui.PlayV2Activity;
import com.tellano.linjie.ui.VideoInfoActivity;
import com.tellano.linjie.util.LocalMovieManager;
import com.tellano.linjie.util.PathUtil;
import com.tellano.linjie.util.net.DownloadManager;
import com.tellano.linjie.util.net.DownloadState;
import com.tellano.linjie.util.net.DownloadThread;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import movieapi.MovieApiServer;

@RunWith(RobolectricTestRunner.class)
public class VideoInfoTest {
    /**
     * Holding the server here makes sure it is running before movie() builds URLs with SERVER.url.
     */
    private static final MovieApiServer SERVER = TestSupport.server();

    /**
     * hdPath sets videohdurl, the URL a download fetches, as the failing-download test shows by
     * changing only this path; videomobileurl always points at files/movie.mp4.
     */
    private static VRMovie movie(String mid, String hdPath) {
        VRMovie movie = new VRMovie();
        movie.mid = mid;
        movie.name = "全景" + mid;
        movie.nick = "旅行者";
        movie.des = "简介" + mid;
        movie.play_count = "42";
        movie.time = "90";
        movie.imgmobileurl = SERVER.url("files/cover.png");
        movie.videomobileurl = SERVER.url("files/movie.mp4");
        movie.videohdurl = SERVER.url(hdPath);
        return movie;
    }

    private static ActivityController<VideoInfoActivity> open(VRMovie movie) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoInfoActivity.class);
        intent.putExtra(VideoInfoActivity.PLAY_MOVIE, movie);
        // Returns the controller after setup; every test here immediately takes the activity with
        // get().
        return Robolectric.buildActivity(VideoInfoActivity.class, intent).setup();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Every text the view shows, in order. */
    private static List<String> record(TextView view) {
        List<String> texts = new ArrayList<>();
        view.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                texts.add(s.toString());
            }
        });
        return texts;
    }

    private static File downloaded(String mid) throws Exception {
        File file = new File(PathUtil.DOWNLOAD_ROOT + mid + ".mp4");
        // mkdirs creates the download folder if it is absent. The tests treat any file at this
        // path, even three bytes, as a finished download.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[] {1, 2, 3});
        }
        return file;
    }

    @Test
    public void showsTheMovie() {
        VideoInfoActivity activity = open(movie("101", "files/movie.mp4")).get();
        assertEquals("全景101", text(activity, R.id.txt_name));
        assertEquals("旅行者", text(activity, R.id.txt_owner));
        assertEquals("简介101", text(activity, R.id.txt_des));
        // play_count 42 is shown with the suffix 次播放. The delete button is hidden because nothing
        // is downloaded for mid 101.
        assertEquals("42次播放", text(activity, R.id.txt_view_count));
        assertNotNull(((SimpleDraweeView) activity.findViewById(R.id.bg_img)).getController());
        assertEquals(View.GONE, activity.findViewById(R.id.btn_del).getVisibility());
    }

    @Test
    public void shareOpensTheSendChooserAndReportsIt() {
        VideoInfoActivity activity = open(movie("101", "files/movie.mp4")).get();
        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("全景101", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text must end with /video/101. The click must also log onEvent share_movie
        // 101 under the MobclickAgent tag, which ShadowLog captures.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith("/video/101"));
        assertTrue(ShadowLog.getLogsForTag("MobclickAgent").stream()
                .anyMatch(log -> log.msg.equals("onEvent share_movie 101")));
    }

    @Test
    public void downloadShowsProgressThenTheDownloadedState() {
        VideoInfoActivity activity = open(movie("103", "files/movie.mp4")).get();
        TextView button = activity.findViewById(R.id.btn_download);
        List<String> texts = record(button);
        button.performClick();
        // Polls until the button reads 已下载, then uses the recorded history to confirm 下载中100% was
        // shown on the way. The delete button must be visible and the saved file must be 4743
        // bytes.
        waitUntil(() -> "已下载".equals(button.getText().toString()));
        assertTrue(texts.contains("下载中100%"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.btn_del).getVisibility());
        assertEquals(4743, new File(PathUtil.DOWNLOAD_ROOT + "103.mp4").length());

        // init rebuilds LocalMovieManager from what it stored, so hasMovie here shows the download
        // was kept beyond memory.
        LocalMovieManager.getSingleton().init(activity);
        assertTrue(LocalMovieManager.getSingleton().hasMovie("103"));
        assertEquals(DownloadState.FINISH, DownloadState.getDownloadState("103"));
    }

    @Test
    public void failedDownloadToastsAndStaysNotDownloaded() {
        VideoInfoActivity activity = open(movie("104", "files/missing.mp4")).get();
        activity.findViewById(R.id.btn_download).performClick();
        // A failed fetch must toast the movie name followed by 下载失败, reset the state to NOT_START
        // and restore the 下载高清 label.
        waitUntil(() -> "全景104下载失败".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(DownloadState.NOT_START, DownloadState.getDownloadState("104"));
        assertEquals("下载高清", text(activity, R.id.btn_download));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_del).getVisibility());
    }

    @Test
    public void downloadWithNoLengthFailsOnceAndKeepsNothing() throws Exception {
        // The reply carries 4096 zero bytes sent chunked, so no length is known in advance. The
        // thread must report FAIL exactly once and must not add mid 112 to LocalMovieManager.
        String url = TestSupport.page(new byte[4096], true);
        List<Integer> finished = new ArrayList<>();
        // The tag is MOVIE_TAG plus the mid, the same key form the reopen test registers in
        // DownloadManager.
        DownloadThread thread = new DownloadThread(url, PathUtil.DOWNLOAD_ROOT + "112.mp4", new DownloadThread.IOnDownLoad() {
            public void onFinish(int state) {
                finished.add(state);
            }

            public void onProgress(int progress) {
            }
        }, DownloadManager.MOVIE_TAG + "112", movie("112", "files/movie.mp4"));
        thread.start();
        // No looper is idled after join, so onFinish must be called from within the thread's own
        // run for the list to hold the state.
        thread.join();
        assertEquals(List.of(DownloadThread.IOnDownLoad.FAIL), finished);
        assertFalse(LocalMovieManager.getSingleton().hasMovie("112"));
    }

    @Test
    public void reopenedScreenFollowsARunningDownloadAndItsPartialFile() throws Exception {
        VRMovie movie = movie("105", "files/movie.mp4");
        String tag = DownloadManager.MOVIE_TAG + movie.mid;
        // Registering the unstarted thread in DownloadManager.mSingleton under its tag is enough
        // for DownloadState to report DOWNLOADING for 105. The thread has no callback, yet the
        // screen opened later must still show its progress.
        DownloadThread thread = new DownloadThread(movie.videohdurl, PathUtil.DOWNLOAD_ROOT + "105.mp4", null, tag, movie);
        DownloadManager.mSingleton.put(tag, thread);
        assertEquals(DownloadState.DOWNLOADING, DownloadState.getDownloadState("105"));
        // The partial file sits on disk while the download counts as running. Opening the screen
        // must not treat it as finished; the state must stay DOWNLOADING.
        downloaded("105");

        VideoInfoActivity activity = open(movie).get();
        assertEquals(DownloadState.DOWNLOADING, DownloadState.getDownloadState("105"));
        TextView button = activity.findViewById(R.id.btn_download);
        List<String> texts = record(button);
        // Started only after the screen and the recorder exist, so 下载中100% and the final 已下载 come
        // from this thread's progress.
        thread.start();
        waitUntil(() -> "已下载".equals(button.getText().toString()));
        assertTrue(texts.contains("下载中100%"));
    }

    @Test
    public void fileAlreadyDownloadedIsRegisteredOnOpen() throws Exception {
        // A file present before opening must be shown as 已下载 and registered in LocalMovieManager
        // by the screen itself.
        downloaded("106");
        VideoInfoActivity activity = open(movie("106", "files/movie.mp4")).get();
        assertEquals("已下载", text(activity, R.id.btn_download));
        assertTrue(LocalMovieManager.getSingleton().hasMovie("106"));
    }

    @Test
    public void deleteAsksFirstAndOkRemovesFileAndRecord() throws Exception {
        File file = downloaded("107");
        VideoInfoActivity activity = open(movie("107", "files/movie.mp4")).get();

        // The delete button opens a support-library AlertDialog. The negative button must keep
        // both the file and the record.
        activity.findViewById(R.id.btn_del).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Runs any work the dialog posted to the main looper before the file and record are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(file.exists());
        assertTrue(LocalMovieManager.getSingleton().hasMovie("107"));

        activity.findViewById(R.id.btn_del).performClick();
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // After the positive button, the file and the record must both be gone, and the button
        // label and delete button must be back in their not-downloaded form.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(file.exists());
        assertFalse(LocalMovieManager.getSingleton().hasMovie("107"));
        assertEquals("下载高清", text(activity, R.id.btn_download));
        assertEquals(View.GONE, activity.findViewById(R.id.btn_del).getVisibility());
    }

    @Test
    public void coverPlaysTheLocalCopyOnceDownloadedElseTheNetworkMovie() throws Exception {
        VideoInfoActivity online = open(movie("108", "files/movie.mp4")).get();
        online.findViewById(R.id.bg_img).performClick();
        Intent intent = shadowOf(online).getNextStartedActivity();
        assertEquals(PlayV2Activity.class.getName(), intent.getComponent().getClassName());
        // Without a download, the cover launches PlayV2Activity with is_local false.
        assertFalse(((VRMovie) intent.getSerializableExtra(VideoInfoActivity.PLAY_MOVIE)).is_local);

        downloaded("108");
        // A screen opened after downloaded("108") must pass is_local true and local_fileName
        // 108.mp4.
        VideoInfoActivity local = open(movie("108", "files/movie.mp4")).get();
        local.findViewById(R.id.bg_img).performClick();
        VRMovie played = (VRMovie) shadowOf(local).getNextStartedActivity().getSerializableExtra(VideoInfoActivity.PLAY_MOVIE);
        assertTrue(played.is_local);
        assertEquals("108.mp4", played.local_fileName);
    }

    @Test
    public void localMoviesListsTheDownloadsAndPlaysTheTappedOne() {
        LocalMovieActivity empty = Robolectric.buildActivity(LocalMovieActivity.class).setup().get();
        // This screen is built before 109 and 110 are added, and its list must have no rows.
        assertEquals(0, ((ListView) empty.findViewById(R.id.local_list)).getAdapter().getCount());

        LocalMovieManager.getSingleton().addDownloadList(movie("109", "files/movie.mp4"));
        LocalMovieManager.getSingleton().addDownloadList(movie("110", "files/movie.mp4"));
        LocalMovieActivity activity = Robolectric.buildActivity(LocalMovieActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.local_list);
        assertEquals(2, list.getAdapter().getCount());
        // Position 1 is the second added movie, 110. Clicking that row at position 1 with id 1
        // must launch PlayV2Activity with mid 110.
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("全景110", ((TextView) row.findViewById(R.id.mli_title_tv)).getText().toString());
        assertNotNull(((SimpleDraweeView) row.findViewById(R.id.bg_img)).getController());

        list.performItemClick(row, 1, 1);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayV2Activity.class.getName(), intent.getComponent().getClassName());
        assertEquals("110", ((VRMovie) intent.getSerializableExtra(VideoInfoActivity.PLAY_MOVIE)).mid);
    }

    @Test
    public void aboutShowsTheVersion() {
        AboutActivity activity = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Expects the label 版本 1.0.
        assertEquals("版本 1.0", text(activity, R.id.about_version));
    }

    @Test
    public void localMovieManagerAddsDeletesAndPersists() throws Exception {
        LocalMovieManager manager = LocalMovieManager.getSingleton();
        File file = downloaded("111");
        manager.addDownloadList(movie("111", "files/movie.mp4"));
        // addDownloadList must mark the stored movie is_local.
        assertTrue(manager.getMovieById("111").is_local);

        // init on the application rebuilds the singleton from storage. The size check of 1 expects
        // no other test's entries to be present.
        manager.init(RuntimeEnvironment.getApplication());
        LocalMovieManager reloaded = LocalMovieManager.getSingleton();
        assertTrue(reloaded.hasMovie("111"));
        assertEquals(1, reloaded.getMovieList().size());

        // deleteDownloadList must remove both the record and the file on disk, and a further init
        // must not bring the movie back.
        reloaded.deleteDownloadList("111");
        assertFalse(file.exists());
        assertNull(reloaded.getMovieById("111"));
        manager.init(RuntimeEnvironment.getApplication());
        assertFalse(LocalMovieManager.getSingleton().hasMovie("111"));
    }
}
