/*
 * Drives the home list of MainActivity against the movie API server. The tests cover login and
 * saved-user handling, paging with load-more and pull-to-refresh, failures and the refresh button,
 * row taps, the API helpers, and the bottom buttons. waitUntil polls a condition, because loading
 * finishes asynchronously. The helpers read the list through its adapter, which wraps the movie
 * rows with a header view at position 0 and a footer view at the last position.
 */
package com.tellano.linjie;

import static com.tellano.linjie.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.markmao.pulltorefresh.widget.XListView;
import com.tellano.linjie.data.UserData;
import com.tellano.linjie.data.UserResult;
import com.tellano.linjie.data.VRMovie;
import com.tellano.linjie.ui.AboutActivity;
import com.tellano.linjie.ui.LocalMovieActivity;
import com.tellano.linjie.ui.VideoInfoActivity;
import com.tellano.linjie.util.MD5;
import com.tellano.linjie.util.net.API;
import com.tellano.linjie.util.net.URLUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import movieapi.MovieApiServer;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private static final MovieApiServer SERVER = TestSupport.server();

    private MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static XListView list(MainActivity activity) {
        return activity.findViewById(R.id.main_list);
    }

    /** The movie rows, without the list's header and footer. */
    private static ListAdapter rows(MainActivity activity) {
        // XListView wraps its adapter in a HeaderViewListAdapter; unwrapping it counts only the
        // movie rows.
        return ((HeaderViewListAdapter) list(activity).getAdapter()).getWrappedAdapter();
    }

    private static MainActivity loaded(MainActivity activity, int count) {
        waitUntil(() -> rows(activity).getCount() == count);
        return activity;
    }

    private static View footer(MainActivity activity) {
        ListAdapter adapter = list(activity).getAdapter();
        // The last adapter position is the footer, the load-more view.
        return adapter.getView(adapter.getCount() - 1, null, list(activity));
    }

    /** The pull-to-refresh header's state text. */
    private static String header(MainActivity activity) {
        View header = list(activity).getAdapter().getView(0, null, list(activity));
        // The header's first child is the text view that shows its state.
        return ((TextView) ((ViewGroup) header).getChildAt(0)).getText().toString();
    }

    private static void pullDown(View view) {
        long now = SystemClock.uptimeMillis();
        // The down, a move 190 px lower and an up 290 px below the start make a downward drag,
        // which the list takes as pull-to-refresh.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 50, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_MOVE, 50, 200, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 50, 300, 0));
    }

    @Test
    public void newUserRegistersThenTheSavedLoginIsUsed() {
        // The first start has no saved user, so a new one is registered. Its saved pwd has the
        // 32-hex-digit MD5 form.
        loaded(start(), 30);
        UserData first = UserData.getUserData();
        assertNotEquals("0", first.uid);
        assertTrue(first.pwd.matches("[0-9a-f]{32}"));

        // The second start reuses the saved uid and pwd but gets a new sid, which shows a fresh
        // login.
        loaded(start(), 30);
        UserData second = UserData.getUserData();
        assertEquals(first.uid, second.uid);
        assertEquals(first.pwd, second.pwd);
        assertNotEquals(first.sid, second.sid);
    }

    @Test
    public void rejectedLoginIsForgotten() {
        UserData stale = new UserData();
        stale.uid = "99999";
        stale.pwd = "wrong";
        // The server rejects this saved login. The app then resets uid and pwd to "0" and loads no
        // rows.
        UserData.save(stale);
        MainActivity activity = start();
        waitUntil(() -> "0".equals(UserData.getUserData().uid));
        assertEquals("0", UserData.getUserData().pwd);
        assertEquals(0, rows(activity).getCount());
    }

    @Test
    public void firstPageListsThirtyRowsWithTitleAndPlayCountTime() {
        MainActivity activity = loaded(start(), 30);
        View row = rows(activity).getView(0, null, list(activity));
        assertEquals("全景海岸 1", ((TextView) row.findViewById(R.id.mli_title_tv)).getText().toString());
        // Row 0 shows its play count, a slash, and the time field of 184 seconds written as m:ss.
        assertEquals("5315 / 3:04", ((TextView) row.findViewById(R.id.mli_hot_time_tv)).getText().toString());
    }

    @Test
    public void loadMoreAppendsTheShortLastPageThenPullToRefreshReloadsPageOne() {
        MainActivity activity = loaded(start(), 30);
        // The second page adds 6 rows (30 to 36). That short page hides the footer, and refreshing
        // back to page one shows the footer again.
        footer(activity).performClick();
        loaded(activity, 36);
        assertEquals(View.GONE, footer(activity).getVisibility());

        pullDown(list(activity));
        loaded(activity, 30);
        assertEquals(View.VISIBLE, footer(activity).getVisibility());
    }

    @Test
    public void failedLoadShowsRefreshWhichStartsAgainFromLogin() throws Exception {
        MainActivity activity = loaded(start(), 30);
        String sid = UserData.getUserData().sid;
        View refresh = activity.findViewById(R.id.ib_refresh);
        // With the server down the pull fails: the refresh button appears and the header returns
        // to its pull-down text.
        SERVER.stop();
        try {
            pullDown(list(activity));
            waitUntil(() -> refresh.getVisibility() == View.VISIBLE);
            assertEquals("下拉刷新", header(activity));
        } finally {
            // The server restarts on the same port so the app's base URL reaches it again.
            SERVER.start(URI.create(SERVER.baseUrl()).getPort());
        }
        // The refresh logs in again (a new sid) before it reloads the 30 rows.
        refresh.performClick();
        waitUntil(() -> refresh.getVisibility() == View.GONE);
        assertNotEquals(sid, UserData.getUserData().sid);
        assertEquals(30, rows(activity).getCount());
    }

    @Test
    public void rowTapOpensDetailsOfThatRow() {
        MainActivity activity = loaded(start(), 30);
        // Position 2 is the second movie, since the header is at 0, so its mid is 102. Position 31
        // comes after the 30 rows, is the footer, and starts nothing.
        list(activity).performItemClick(null, 2, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoInfoActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("102", ((VRMovie) intent.getSerializableExtra(VideoInfoActivity.PLAY_MOVIE)).mid);
        list(activity).performItemClick(null, 31, 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void failedLoginShowsRefreshOnBothHomeScreens() throws Exception {
        SERVER.stop();
        try {
            MainActivity home = start();
            waitUntil(() -> home.findViewById(R.id.ib_refresh).getVisibility() == View.VISIBLE);
            // The older home screen in the ui package must also show its refresh button for the
            // same failed login.
            com.tellano.linjie.ui.MainActivity older =
                    Robolectric.buildActivity(com.tellano.linjie.ui.MainActivity.class).setup().get();
            waitUntil(() -> older.findViewById(R.id.ib_refresh).getVisibility() == View.VISIBLE);
        } finally {
            SERVER.start(URI.create(SERVER.baseUrl()).getPort());
        }
    }

    @Test
    public void apiAnswersAnErrorPageAsAFailure() throws Exception {
        // A reply that is not JSON must reach the callback as null data.
        String page = TestSupport.page("<html>502 Bad Gateway</html>".getBytes(StandardCharsets.UTF_8), false);
        // The value starts as a non-null marker, so the wait passes only once the callback has
        // stored null.
        Object[] result = {"none"};
        API.getNetData(page, UserResult.class, (status, data) -> result[0] = data);
        waitUntil(() -> result[0] == null);
    }

    @Test
    public void loginSignsAFixedParameterMap() {
        UserResult[] result = new UserResult[1];
        // Posts a login with a fixed map of pwd and tm and waits until a parsed reply arrives.
        API.postNetData(URLUtil.getPostURL(1), Map.of("pwd", MD5.getMD5("1"), "tm", "1"), UserResult.class,
                new API.IApiCallback<UserResult>() {
                    @Override
                    public void onResult(String status, UserResult data) {
                        result[0] = data;
                    }
                });
        waitUntil(() -> result[0] != null);
    }

    @Test
    public void localAndAboutButtonsOpenTheirScreens() {
        MainActivity activity = loaded(start(), 30);
        activity.findViewById(R.id.local_btn).performClick();
        assertEquals(LocalMovieActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.about_btn).performClick();
        assertEquals(AboutActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The queue is empty after two reads, so each button started exactly one screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
