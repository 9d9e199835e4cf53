/*
 * Holds one transaction row's three text views, found once when the row is created, so
 * TransactionAdapter can set their text on each bind without searching the view tree again.
 */
package com.norrivo.washmappagent;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.a1985.washmappuilibrary.NorrivoTextView;

public class TransactionHolder extends RecyclerView.ViewHolder {

    public NorrivoTextView productPrice,productLabel,productExpiryDate;

    public TransactionHolder(View v) {
        super(v);

        productPrice=v.findViewById(R.id.product_price);
        productLabel=v.findViewById(R.id.product_label);
        productExpiryDate=v.findViewById(R.id.product_expiry);
    }

}
