/*
 * Drives MainActivity through Robolectric as a user would: it starts the app, switches pages,
 * searches, taps rows, opens the player and toggles favourites. It checks the titles laid out in
 * each page's RecyclerView. AsyncTask work goes to a paused executor, so settle decides when
 * background loads run and idles the main looper to deliver their results. Tests that need
 * favourites write them to the database before start().
 */
package com.brivedex.freeapp.livestream;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.widget.TextView;

import com.brivedex.freeapp.livestream.database.DatabaseHandler;
import com.brivedex.freeapp.livestream.models.StationModel;
import com.brivedex.freeapp.livestream.view.activity.AudioPlayerActivity;
import com.brivedex.freeapp.livestream.view.activity.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The app's jobs as a user does them, from MainActivity. The tall screen shows every row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1200dp")
public class MainActivityTest {

    /**
     * Titles in id order, the order the Top page shows them.
     */
    private static final List<String> ALL = Arrays.asList("Jazz Corner", "Blue Note Night",
            "Rock Highway", "Classic Rock Hits", "City News", "World News Hour", "Smooth Jazz Lounge");

    /**
     * Holds AsyncTask work until settle runs it.
     */
    private final PausedExecutorService executor = new PausedExecutorService();
    private MainActivity activity;

    @Before
    public void setUp() {
        // The override is global, so it is installed before any activity starts its loads.
        ShadowPausedAsyncTask.overrideExecutor(executor);
        // COUNTER_CLICK is static and outlives a test; resetting it makes every test begin
        // counting taps from 1.
        MainActivity.COUNTER_CLICK = 1;
    }

    @Test
    public void startsOnTopWithEveryStationAndShowsFavourites() {
        // Station 3, the third title in ALL, is marked before start so the Favourites page loads
        // it.
        new DatabaseHandler(RuntimeEnvironment.getApplication()).updateFavourite("1", 3);
        start();
        assertEquals(ALL, rows(0));
        assertEquals("Jazz", ((TextView) list(0).getChildAt(0).findViewById(R.id.itemTextViewCategory)).getText().toString());
        showPage(1);
        assertEquals(Arrays.asList("Rock Highway"), rows(1));
        assertEquals(R.id.action_search, toolbar().getMenu().getItem(0).getItemId());
    }

    @Test
    public void pauseBeforeFirstLoadKeepsRunning() {
        // setup runs the lifecycle up to resume while the loads stay queued in the executor.
        // Pausing and resuming before settle checks that the pending load still fills the list.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        controller.pause().resume();
        settle();
        assertEquals(ALL, rows(0));
    }

    @Test
    public void searchFiltersByTitleAndCollapseBringsAllBack() {
        start();
        // The upper-case query still matches "Jazz Corner" and "Smooth Jazz Lounge", so the filter
        // ignores case and matches anywhere in the title.
        MenuItem search = search("JAZZ");
        assertEquals(Arrays.asList("Jazz Corner", "Smooth Jazz Lounge"), rows(0));
        search.collapseActionView();
        settle();
        assertEquals(ALL, rows(0));
    }

    @Test
    public void tapOnFilteredRowOpensThatStation() {
        start();
        search("rock");
        // With "rock" the list shows Rock Highway then Classic Rock Hits. Row 1 must open Classic
        // Rock Hits, not row 1 of the full list, Blue Note Night.
        StationModel station = openedStation(tap(0, 1));
        assertEquals("Classic Rock Hits", station.getTitle());
    }

    @Test
    public void moreButtonRemovesFavourite() {
        DatabaseHandler databaseHandler = new DatabaseHandler(RuntimeEnvironment.getApplication());
        // Stations 2 and 5, Blue Note Night and City News, become favourites; the first row on
        // page 1 is Blue Note Night, whose removal leaves City News.
        databaseHandler.updateFavourite("1", 2);
        databaseHandler.updateFavourite("1", 5);
        start();
        showPage(1);
        list(1).getChildAt(0).findViewById(R.id.list_item_more_button).performClick();
        // Lets the local broadcast reach the page and its reload run.
        settle();
        assertEquals(Arrays.asList("City News"), rows(1));
    }

    @Test
    public void everySeventhTapGoesThroughInterstitial() {
        start();
        // Six taps raise the counter from 1 to 7, and the seventh tap resets it to 1 while still
        // opening the tapped row 5, World News Hour.
        for (int i = 0; i < 6; i++) {
            tap(0, 0);
        }
        assertEquals(7, MainActivity.COUNTER_CLICK);
        assertEquals("World News Hour", openedStation(tap(0, 5)).getTitle());
        assertEquals(1, MainActivity.COUNTER_CLICK);
    }

    @Test
    public void playerPlaysTappedStationAndStops() {
        start();
        final List<ShadowMediaPlayer> players = new ArrayList<>();
        // Records each MediaPlayer shadow as it is created, so players.get(0) belongs to the
        // player the activity made.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AudioPlayerActivity player = openPlayer(tap(0, 2)).get();
        assertEquals("Rock Highway", ((TextView) player.findViewById(R.id.playerTitle)).getText().toString());
        assertEquals(DataSource.toDataSource("http://stream.example.com/rock-highway"), players.get(0).getDataSource());
        // After settle, preparation has finished and onPrepared has started playback.
        assertEquals(ShadowMediaPlayer.State.STARTED, players.get(0).getState());
        player.findViewById(R.id.playerPlayStop).performClick();
        // Stop releases the player, which moves its shadow to END.
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void favouriteFromPlayerReachesFavouritesAndLeavesIt() {
        start();
        // Row 4 is City News; toggling it in the player makes it a favourite.
        toggleFavouriteInPlayer(tap(0, 4));
        showPage(1);
        assertEquals(Arrays.asList("City News"), rows(1));
        // Row 0 of page 1 is City News; toggling it again unmarks it and empties the page.
        toggleFavouriteInPlayer(tap(1, 0));
        assertEquals(Arrays.asList(), rows(1));
    }

    /**
     * Taps favourite, closes the player and checks that it set RESULT_OK. It then hands that
     * result to MainActivity as a returning player would, and settles so the pages reload.
     */
    private void toggleFavouriteInPlayer(Intent intent) {
        ActivityController<AudioPlayerActivity> player = openPlayer(intent);
        player.get().findViewById(R.id.playerFavourite).performClick();
        player.pause().stop().destroy();
        // The result code stays readable after destroy.
        assertEquals(Activity.RESULT_OK, shadowOf(player.get()).getResultCode());
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, null);
        settle();
    }

    private ActivityController<AudioPlayerActivity> openPlayer(Intent intent) {
        // The shadow player needs media info for a data source; this gives the url a 600000 ms
        // length and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(openedStation(intent).getUrl()),
                new ShadowMediaPlayer.MediaInfo(600000, 0));
        ActivityController<AudioPlayerActivity> player = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup();
        // Lets prepareAsync finish and onPrepared start playback.
        settle();
        return player;
    }

    private void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
    }

    private void settle() {
        // Alternates between idling the main looper and running queued background work until a
        // pass finds no task left, since delivering one result may queue another load. Example:
        // the first pass runs a load, the next idle delivers it, and runAll then returns 0.
        do {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        } while (executor.runAll() > 0);
    }

    private void showPage(int position) {
        ((ViewPager) activity.findViewById(R.id.viewPager)).setCurrentItem(position);
        settle();
    }

    private Toolbar toolbar() {
        return activity.findViewById(R.id.action_bar);
    }

    private MenuItem search(String query) {
        // The search item sits in the activity's toolbar menu.
        MenuItem search = toolbar().getMenu().findItem(R.id.action_search);
        // Expanding first makes the SearchView active. setQuery with submit false then filters on
        // the text change alone.
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery(query, false);
        settle();
        return search;
    }

    private Intent tap(int page, int row) {
        // findViewHolderForAdapterPosition gives null for a row that is not laid out; the tall
        // screen keeps all seven rows laid out.
        list(page).findViewHolderForAdapterPosition(row).itemView.performClick();
        settle();
        // The page starts the player for a result; Robolectric records the intent instead of
        // starting the activity.
        Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(AudioPlayerActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    private static StationModel openedStation(Intent intent) {
        List<StationModel> stations = intent.getParcelableArrayListExtra("EXTRA_DATA");
        // The default of -1 makes a missing index fail here instead of quietly reading row 0.
        return stations.get(intent.getIntExtra("EXTRA_INDEX", -1));
    }

    private RecyclerView list(int page) {
        // FragmentPagerAdapter tags each page "android:switcher:<pager id>:<position>", so the
        // page's fragment is found without holding a reference.
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.viewPager + ":" + page).getView()
                .findViewById(R.id.recyclerView);
    }

    private List<String> rows(int page) {
        List<String> titles = new ArrayList<>();
        RecyclerView list = list(page);
        // Reads only laid-out children; on the tall screen these are all the rows.
        for (int i = 0; i < list.getChildCount(); i++) {
            titles.add(((TextView) list.getChildAt(i).findViewById(R.id.itemTextView)).getText().toString());
        }
        return titles;
    }
}
