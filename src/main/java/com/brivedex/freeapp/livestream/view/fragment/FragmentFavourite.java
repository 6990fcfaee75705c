/*
 * Shows the stations flagged as favourites in a searchable list, with a banner ad and an
 * interstitial ad. DatabaseHandler is read on a background AsyncTask and the rows go to
 * RecyclerAdapter. listData holds the full set, while listDataClone holds the rows the search
 * currently shows, and that copy is what the player receives. Item taps go through a click counter
 * shared in MainActivity, so an interstitial sometimes plays before AudioPlayerActivity opens. A
 * local broadcast receiver, live only between onResume and onPause, clears a station's favourite
 * flag and reloads the list.
 */
package com.brivedex.freeapp.livestream.view.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;
import com.brivedex.freeapp.livestream.R;
import com.brivedex.freeapp.livestream.adapter.RecyclerAdapter;
import com.brivedex.freeapp.livestream.database.DatabaseHandler;
import com.brivedex.freeapp.livestream.models.StationModel;
import com.brivedex.freeapp.livestream.presenter.helpers.TransistorKeys;
import com.brivedex.freeapp.livestream.view.activity.AudioPlayerActivity;
import com.brivedex.freeapp.livestream.view.activity.MainActivity;
import com.brivedex.freeapp.livestream.view.viewHolder.RecyclerViewItemViewHolder;

import java.util.ArrayList;
import java.util.List;

public class FragmentFavourite extends Fragment implements SearchView.OnQueryTextListener, RecyclerViewItemViewHolder.ClickListener, TransistorKeys {

    /**
     * Argument key that createInstance stores; getDataFromDatabase only checks that an arguments
     * bundle exists and never reads this value.
     */
    public static final String ITEMS_COUNT_KEY = "FragmentTop$ItemsCount";
    /**
     * Request code for AudioPlayerActivity; onActivityResult refreshes the options menu only when
     * the result carries this code.
     */
    public static final int REQUEST_CODE = 114;
    RecyclerView recyclerView;
    DatabaseHandler databaseHandler;
    /**
     * Full favourites list from the last database load; every search filter starts from this list.
     */
    List<Object> listData;
    /**
     * Copy of the rows currently shown, rebuilt on each load, search change and search close, so
     * the index sent to the player lines up with the tapped row.
     */
    List<Object> listDataClone;
    private BroadcastReceiver mCollectionChangedReceiver;
    private RecyclerAdapter recyclerAdapter;
    /**
     * Scroll position saved in onPause and before each reload, and reapplied when the adapter
     * already exists.
     */
    private Parcelable recyclerViewState;
    private AdView adView;
    private InterstitialAd interstitialAd;
    /**
     * Row tapped last; the interstitial dismiss callback reads it to open the player after the ad.
     * Holds -1 until the first tap.
     */
    private int clickedPosition = -1;

    /**
     * Factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param itemCount Items count.
     * @return A new instance of fragment FragmentFavourite.
     */
    public static FragmentFavourite createInstance(int itemCount) {

        // The item count is only stored in the arguments; having arguments at all is what lets
        // getDataFromDatabase load data.
        FragmentFavourite partFragment = new FragmentFavourite();
        Bundle args = new Bundle();
        args.putInt(ITEMS_COUNT_KEY, itemCount);
        partFragment.setArguments(args);
        return partFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_radiostation, container, false);

        recyclerView = view.findViewById(R.id.recyclerView);
        databaseHandler = new DatabaseHandler(getActivity());

        RelativeLayout adViewContainer = view.findViewById(R.id.adViewContainer);

        // The banner is added to the layout's container and requested as soon as the view is
        // built.
        adView = new AdView(getActivity(), "BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        adViewContainer.addView(adView);

        adView.loadAd();

        interstitialAd = new InterstitialAd(getActivity(), "INTERSTITIAL_PLACEMENT_ID");

        // Only dismissal is acted on: once the user closes the ad, the player opens for the row
        // whose tap triggered it.
        interstitialAd.setAdListener(new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                startAudioPlayerActivity(clickedPosition);
            }

            @Override
            public void onError(Ad ad, AdError adError) {
            }

            @Override
            public void onAdLoaded(Ad ad) {
            }

            @Override
            public void onAdClicked(Ad ad) {
            }

            @Override
            public void onLoggingImpression(Ad ad) {
            }
        });

        // Preloads so that showInterstitial can find an ad ready on a later tap.
        interstitialAd.loadAd();

        // Loading starts here, so the list fills asynchronously after the view has been returned.
        getDataFromDatabase();

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // A new receiver is created and registered on each resume and unregistered in onPause, so
        // delete requests are handled only while the fragment is resumed.
        initializeBroadcastReceivers();
    }

    @Override
    public void onPause() {

        super.onPause();
        unregisterBroadcastReceivers();
        // The layout manager is set only after the first load finishes, so it can still be null
        // here.
        if (recyclerView.getLayoutManager() != null) {
            recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        }

    }

    private void getDataFromDatabase() {

        // The database read runs off the UI thread; the RecyclerView is touched only in
        // onPostExecute, which runs on the UI thread.
        AsyncTask<Void, Void, Void> dataAsync = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Bundle args = getArguments();
                // Without arguments, listData keeps its previous value and listDataClone is not
                // reset.
                if (args != null) {
                    listData = databaseHandler.getChannelFavourite();

                    // The player copy starts unfiltered on every load, replacing any search
                    // results it held.
                    listDataClone = new ArrayList<>(listData);

                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // A failed save, for example when there is no layout manager yet on the first
                // load, is ignored, and the finally block still builds the list.
                try {
                    // Keep the current scroll state before the list is rebuilt
                    recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
                } catch (Exception e) {

                } finally {
                    setupRecyclerView(recyclerView);
                }
            }
        };
        dataAsync.execute();
    }


    private void setupRecyclerView(RecyclerView recyclerView) {

        // A fresh LinearLayoutManager replaces the old one on every call and starts at the top,
        // which is why the saved state is reapplied below.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        if (recyclerAdapter == null) {
            // The first load creates the adapter with the full favourites list; later loads swap
            // the data into the same adapter.
            recyclerAdapter = new RecyclerAdapter(listData, this, getActivity(), true);
            recyclerView.setAdapter(recyclerAdapter);
        } else {
            recyclerAdapter.setStations(listData);
            recyclerAdapter.notifyDataSetChanged();
            // The restore applies only to reloads; on the first load the list starts at the top.
            if (recyclerViewState != null) {
                recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            }
        }
    }

    private void startAudioPlayerActivity(int index) {

        // Each player launch also re-requests an interstitial if none is ready, so a later counted
        // tap can show one.
        if (!interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }

        Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
        intent.putExtra("EXTRA_INDEX", index);
        // Sends the currently shown rows, not the full list, so EXTRA_INDEX 0 is the first visible
        // row even while a search is active.
        intent.putParcelableArrayListExtra("EXTRA_DATA", (ArrayList) listDataClone);
        startActivityForResult(intent, REQUEST_CODE);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Each keystroke goes to onQueryTextChange.
        mSearchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            // Called when SearchView is closing
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Reset the list filter
                recyclerAdapter.setFilter(listData);
                // The player copy is reset along with the adapter, keeping tapped indexes aligned
                // with the unfiltered rows.
                listDataClone = new ArrayList<>(listData);
                return true;
            }

            // Called when SearchView is opening
            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Filtering always starts from the full list, so deleting characters widens the results
        // again.
        final List<Object> filteredModelList = filter(listData, newText);
        listDataClone = new ArrayList<>(filteredModelList);
        recyclerAdapter.setFilter(filteredModelList);
        return true;
    }

    private ArrayList<Object> filter(List<Object> models, String query) {
        // Case-insensitive substring match on titles. Example: the query "JAZZ" keeps a station
        // titled "Smooth Jazz 24", and an empty query keeps every station because contains("") is
        // true.
        query = query.toLowerCase();
        final ArrayList<Object> filteredModelList = new ArrayList<>();
        for (Object o : models) {
            StationModel station = (StationModel) o;
            final String text = station.getTitle().toLowerCase();
            if (text.contains(query)) {
                filteredModelList.add(o);
            }
        }
        return filteredModelList;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        // Any OK result reloads the favourites, because the player may have changed them; the menu
        // is refreshed only for this fragment's request code.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE) {
                // Refresh the options menu
                getActivity().invalidateOptionsMenu();
            }
            getDataFromDatabase();
        }
    }

    @Override
    public void onClick(View v, int position) {

        clickedPosition = position;

        // COUNTER_CLICK is static, so every fragment that uses it shares one count. Example: after
        // a reset to 1, six taps raise it from 1 to 7 and open the player directly; the seventh
        // tap sees 7, resets it to 1 and shows the interstitial.
        if (MainActivity.COUNTER_CLICK >= 7) {
            MainActivity.COUNTER_CLICK = 1;
            showInterstitial();
        } else {
            MainActivity.COUNTER_CLICK++;
            startAudioPlayerActivity(position);
        }

    }

    private void initializeBroadcastReceivers() {
        // Listen for station delete requests
        mCollectionChangedReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                if (intent != null) {
                    StationModel station = intent.getParcelableExtra("STATION");
                    if (station != null) {
                        // Setting the favourite field to "-1" drops the station from this list;
                        // nothing reloads when no row matched the station's internal id.
                        long updatedRows = databaseHandler.updateFavourite("-1", station.getId_interne());
                        if (updatedRows > 0) {
                            getActivity().invalidateOptionsMenu();
                            getDataFromDatabase();
                        }
                    }
                }
            }
        };
        IntentFilter collectionIntentFilter = new IntentFilter("com.brivedex.freeapp.action.DELETE_ITEM_REQUESTED");
        // LocalBroadcastManager delivers this action only within the app's own process.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCollectionChangedReceiver, collectionIntentFilter);

    }

    private void unregisterBroadcastReceivers() {
        // Unregisters the receiver created by the last onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCollectionChangedReceiver);

    }

    //---------------------interstitial----------------//

    private void showInterstitial() {

        // Without a loaded ad the tap falls straight through to the player, so the counted tap
        // still opens it.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            startAudioPlayerActivity(clickedPosition);
        }
    }

    @Override
    public void onDestroy() {
        // Releases both ad objects before the fragment goes away.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
