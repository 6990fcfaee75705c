/*
 * Binds a list of stations to rows built from the list_item_station layout in a RecyclerView. The
 * list is held as plain Objects and cast to StationModel only when a row is bound. setFilter swaps
 * in a fresh copy and redraws every row. Every holder gets the same click listener. On the
 * favourites page, each row's more button broadcasts a delete request that carries its station
 * through the local broadcast manager.
 */
package com.brivedex.freeapp.livestream.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brivedex.freeapp.livestream.R;
import com.brivedex.freeapp.livestream.models.StationModel;
import com.brivedex.freeapp.livestream.presenter.helpers.TransistorKeys;
import com.brivedex.freeapp.livestream.view.viewHolder.RecyclerViewItemViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows one row per station. On the favourites page (favourite true) a row's more button asks
 * the fragments to remove the station from the favourites; elsewhere the row shows an arrow.
 */
public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerViewItemViewHolder> {

    /**
     * The one listener instance handed to every holder in onBindViewHolder.
     */
    private final RecyclerViewItemViewHolder.ClickListener clickListener;
    private final Context context;
    private final boolean favourite;
    /**
     * Replaced whole by setStations and never changed in place. Any element that is not a
     * StationModel makes onBindViewHolder throw ClassCastException.
     */
    private List<Object> stations;

    public RecyclerAdapter(List<Object> stations, RecyclerViewItemViewHolder.ClickListener clickListener, Context context, boolean favourite) {
        this.clickListener = clickListener;
        this.context = context;
        this.favourite = favourite;
        setStations(stations);
    }

    // The adapter keeps its own copy, so the fragment's list is never changed through it.
    public void setStations(List<Object> stations) {
        this.stations = new ArrayList<>(stations);
    }

    /**
     * The adapter cannot tell which rows changed, so notifyDataSetChanged redraws them all;
     * without it the view keeps showing the old rows. Example: filtering 7 stations down to 2
     * makes getItemCount return 2, and the list shows just those two.
     */
    public void setFilter(List<Object> stations) {
        setStations(stations);
        notifyDataSetChanged();
    }

    @Override
    public RecyclerViewItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; parent only supplies
        // the layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.list_item_station, parent, false);
        return RecyclerViewItemViewHolder.newInstance(view);
    }

    @Override
    public void onBindViewHolder(RecyclerViewItemViewHolder holder, int position) {
        // Final so the click listener below can capture the station bound at this position.
        final StationModel station = (StationModel) stations.get(position);
        holder.setTextView(station.getTitle());
        holder.setTextViewCategory(station.getCategory());
        holder.setClickListener(clickListener);
        // The arrow and the more button are never both visible: exactly one shows, depending on
        // favourite.
        holder.getItemArrow().setVisibility(favourite ? View.GONE : View.VISIBLE);
        holder.getItemMoreButton().setVisibility(favourite ? View.VISIBLE : View.GONE);
        // A new listener is set on every bind and replaces the one from the holder's previous
        // station, so a recycled row always acts on the station it now shows.
        holder.getItemMoreButton().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TransistorKeys.ACTION_DELETE_ITEM_REQUESTED);
                // StationModel is Parcelable, so it can ride in the intent; receivers read it back
                // under EXTRA_STATION.
                intent.putExtra(TransistorKeys.EXTRA_STATION, station);
                // The broadcast stays inside the app and is delivered later on the main thread,
                // not during this onClick.
                LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return stations.size();
    }
}
