/*
 * Wraps one list row for a RecyclerView: a factory looks up the row's text, card, icon, arrow and
 * button views by id once, and the holder keeps them so an adapter can fill them in without
 * repeated lookups. A click anywhere on the row view is turned into a call on a ClickListener with
 * the row's current adapter position, so a listener has to be attached through setClickListener
 * before the row can be clicked.
 */
package com.brivedex.freeapp.livestream.view.viewHolder;

import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.brivedex.freeapp.livestream.R;

public class RecyclerViewItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView textView;
    private final TextView itemTextViewCategory;
    private final CardView cardview;
    private final ImageView list_item_station_icon;
    private final ImageView ivArrowRight;
    private final ImageButton list_item_more_button;
    /**
     * Package-private and not final, so it can be replaced whenever the holder is rebound to a new
     * item.
     */
    ClickListener clickListener;

    public RecyclerViewItemViewHolder(View itemView, TextView itemTextView,
                                      TextView itemTextViewCategory,
                                      CardView cardView,
                                      ImageView list_item_station_icon,
                                      ImageView ivArrowRight,
                                      ImageButton list_item_more_button
    ) {
        super(itemView);
        // Only the whole row view gets this holder as its listener; the child views stored below
        // are not wired to it here.
        itemView.setOnClickListener(this);
        this.textView = itemTextView;
        this.itemTextViewCategory = itemTextViewCategory;
        this.cardview = cardView;
        this.ivArrowRight = ivArrowRight;
        this.list_item_more_button = list_item_more_button;
        this.list_item_station_icon = list_item_station_icon;
    }

    /**
     * Looks up every child once by its layout id, so the row layout passed in must contain all six
     * ids.
     */
    static public RecyclerViewItemViewHolder newInstance(View itemView) {
        TextView itemTextView = itemView.findViewById(R.id.itemTextView);
        TextView itemTextViewCategory = itemView.findViewById(R.id.itemTextViewCategory);
        CardView cardview = itemView.findViewById(R.id.cardview);
        ImageView list_item_station_icon = itemView.findViewById(R.id.list_item_station_icon);
        ImageButton list_item_more_button = itemView.findViewById(R.id.list_item_more_button);
        ImageView ivArrowRight = itemView.findViewById(R.id.ivArrowRight);

        return new RecyclerViewItemViewHolder(itemView, itemTextView, itemTextViewCategory, cardview,list_item_station_icon, ivArrowRight,list_item_more_button );
    }

    @Override
    public void onClick(View v) {
        // The position is read at click time rather than at bind time, so it follows items that
        // moved after binding; RecyclerView returns NO_POSITION (-1) while the holder is detached
        // or a layout change is pending.
        clickListener.onClick(v, getAdapterPosition());
    }

    public void setTextView(CharSequence text) {
        this.textView.setText(text);
    }
    public void setTextViewCategory(CharSequence text) {
        this.itemTextViewCategory.setText(text);
    }

    public CardView getCardView() {
        return cardview;
    }

    public void setClickListener(ClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Callback for row clicks, receiving the clicked view and its adapter position.
     */
    public interface ClickListener {
        public void onClick(View view, int position);
    }
    /**
     * Exposed so the adapter can set the icon image directly.
     */
    public ImageView getItemStation(){
        return this.list_item_station_icon;
    }
    public ImageView getItemArrow(){
        return this.ivArrowRight;
    }
    /**
     * Returned so the caller can attach its own handler, since this holder does not listen to the
     * button.
     */
    public ImageButton getItemMoreButton(){
        return this.list_item_more_button;
    }

}
