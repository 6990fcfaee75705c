/*
 * Lists the stations returned by DatabaseHandler.getAllContacts in a searchable RecyclerView, with
 * a banner ad and an interstitial ad. Loading runs on an AsyncTask. listData keeps the full
 * result, and listDataClone is both the adapter's data source and the list handed to
 * AudioPlayerActivity, so a tapped position maps to the same row in the player. Taps share
 * MainActivity's static counter, which sends one tap in seven through the interstitial. While
 * resumed, a local broadcast receiver handles delete requests by clearing a station's favourite
 * flag and reloading.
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

public class FragmentTop extends Fragment implements SearchView.OnQueryTextListener, RecyclerViewItemViewHolder.ClickListener, TransistorKeys {

    /**
     * Key under which createInstance stores the count; loading only needs the arguments bundle to
     * exist and never reads it.
     */
    public static final String ITEMS_COUNT_KEY = "FragmentTop$ItemsCount";
    /**
     * Request code for the player launch; onActivityResult checks it before refreshing the options
     * menu.
     */
    public static final int REQUEST_CODE = 113;
    RecyclerView recyclerView;
    DatabaseHandler databaseHandler;
    /**
     * Full station list from the last load; search always filters from this list, never from
     * earlier results.
     */
    List<Object> listData;
    /**
     * Rows currently shown, passed to the adapter on load and to the player on every launch; reset
     * to the full list on each load and when search closes.
     */
    List<Object> listDataClone;
    private BroadcastReceiver mCollectionChangedReceiver;
    private RecyclerAdapter recyclerAdapter;
    private AdView adView;
    /**
     * Scroll state captured in onPause and before each reload, reapplied when an existing adapter
     * gets new data.
     */
    private Parcelable recyclerViewState;
    private InterstitialAd interstitialAd;
    /**
     * Last tapped position, kept so the interstitial dismiss callback can open the right station;
     * -1 before any tap.
     */
    private int clickedPosition = -1;

    /**
     * Factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param itemCount Items count.
     * @return A new instance of fragment FragmentTop.
     */
    public static FragmentTop createInstance(int itemCount) {

        // Only the presence of the arguments matters to getDataFromDatabase; the count itself is
        // never read in this fragment.
        FragmentTop partFragment = new FragmentTop();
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

        // The banner is attached to the layout's ad container and requested immediately.
        adView = new AdView(getActivity(), "BANNER_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);

        adViewContainer.addView(adView);

        adView.loadAd();

        interstitialAd = new InterstitialAd(getActivity(), "INTERSTITIAL_PLACEMENT_ID");

        // Closing the interstitial is the only event handled, and it continues to the player for
        // clickedPosition.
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

        // Requested up front so that the first counted tap can show an ad.
        interstitialAd.loadAd();

        setHasOptionsMenu(true);

        // Starts the asynchronous load; the list is empty until onPostExecute runs.
        getDataFromDatabase();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with onPause, so a new receiver exists for each resumed period.
        initializeBroadcastReceivers();
    }

    @Override
    public void onPause() {

        super.onPause();
        unregisterBroadcastReceivers();
        // The layout manager only exists after the first load completes.
        if (recyclerView.getLayoutManager() != null) {
            recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();
        }

    }

    private void getDataFromDatabase() {

        // The query runs on a background thread; RecyclerView updates happen in onPostExecute on
        // the UI thread.
        AsyncTask<Void, Void, Void> dataAsync = new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Bundle args = getArguments();
                // With no arguments both lists keep their previous values.
                if (args != null) {
                    listData = databaseHandler.getAllContacts();
                    listDataClone = new ArrayList<>(listData);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Saving fails quietly when no layout manager is set yet, and the list is still
                // built in the finally block.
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

        // Every call installs a new LinearLayoutManager, which starts at the top, so the saved
        // state is restored on reloads.
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(mLayoutManager);
        if (recyclerAdapter == null) {
            // Unlike the search callbacks, the adapter is fed listDataClone, which holds the full
            // list right after each load.
            recyclerAdapter = new RecyclerAdapter(listDataClone, this, getActivity(), false);
            recyclerView.setAdapter(recyclerAdapter);
        } else {
            recyclerAdapter.setStations(listDataClone);
            recyclerAdapter.notifyDataSetChanged();
            // Nothing is restored on the first load because the adapter is created fresh.
            if (recyclerViewState != null) {
                recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
            }
        }
    }

    private void startAudioPlayerActivity(int index) {

        // A launch re-requests the interstitial when none is loaded, so one may be ready for a
        // later counted tap.
        if (!interstitialAd.isAdLoaded()) {
            interstitialAd.loadAd();
        }

        Intent intent = new Intent(getActivity(), AudioPlayerActivity.class);
        intent.putExtra("EXTRA_INDEX", index);
        // The shown rows go to the player; with the filter "rock" active, index 0 is the first
        // matching station, not the first station overall.
        intent.putParcelableArrayListExtra("EXTRA_DATA", (ArrayList) listDataClone);
        startActivityForResult(intent, REQUEST_CODE);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {

        inflater.inflate(R.menu.menu_main, menu);
        MenuItem searchItem = menu.findItem(R.id.action_search);
        SearchView mSearchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Text changes drive filtering through onQueryTextChange.
        mSearchView.setOnQueryTextListener(this);
        MenuItemCompat.setOnActionExpandListener(searchItem, new MenuItemCompat.OnActionExpandListener() {
            // Called when SearchView is closing
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                // Reset the list filter

                recyclerAdapter.setFilter(listData);
                // Collapsing the search restores the full list in both the adapter and the copy
                // sent to the player.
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
        // Submit is left to the SearchView's default handling because results already update while
        // typing.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Always filters the full list, so a shorter query brings rows back.
        final List<Object> filteredModelList = filter(listData, newText);
        listDataClone = new ArrayList<>(filteredModelList);
        recyclerAdapter.setFilter(filteredModelList);

        return true;
    }

    private ArrayList<Object> filter(List<Object> models, String query) {
        // Lower-cases both sides and keeps titles containing the query; "FM" matches "Radio fm",
        // and an empty query keeps all rows.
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
    public void onClick(View v, int position) {

        clickedPosition = position;

        // The counter is static in MainActivity and shared across fragments; from 1, six taps open
        // the player directly and the seventh resets it to 1 and goes through the interstitial.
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
                        // Writing "-1" to the favourite field for the station's internal id; the
                        // menu and list refresh only if a row changed.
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
        // Listens for the delete action only on the app-local broadcast bus.
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mCollectionChangedReceiver, collectionIntentFilter);

    }

    private void unregisterBroadcastReceivers() {
        // Removes the receiver registered in the last onResume.
        LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mCollectionChangedReceiver);

    }

    //---------------------interstitial----------------//

    private void showInterstitial() {

        // Falls back to opening the player when no ad is loaded, so the tap still opens it.
        if (interstitialAd != null && interstitialAd.isAdLoaded()) {
            interstitialAd.show();
        } else {
            startAudioPlayerActivity(clickedPosition);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        super.onActivityResult(requestCode, resultCode, resultIntent);
        if (resultCode == Activity.RESULT_OK) {
            // The menu refresh is limited to this fragment's request code, while any OK result
            // triggers a reload.
            if (requestCode == REQUEST_CODE) {
                // Refresh the options menu
                getActivity().invalidateOptionsMenu();
            }
            getDataFromDatabase();
        }
    }

    @Override
    public void onDestroy() {
        // Both ad objects are released before the fragment is torn down.
        if (interstitialAd != null) {
            interstitialAd.destroy();
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

}
