/*
 * View holder that finds the NorrivoCardView with id cardview once, so binding reads the field
 * instead of searching the row.
 */
package com.norrivo.washmappagent;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.a1985.washmappuilibrary.NorrivoCardView;

/**
 * Holds the card of card_view_holder.
 */
public class CardViewHolder extends RecyclerView.ViewHolder {
    public NorrivoCardView cardview;

    public CardViewHolder(View itemView) {
        super(itemView);
        cardview = itemView.findViewById(R.id.cardview);
    }
}
