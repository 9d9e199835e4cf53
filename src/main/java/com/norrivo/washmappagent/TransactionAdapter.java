/*
 * Binds a list of TransactionData entries to rows of the subscription layout in a RecyclerView,
 * one row per entry. TransactionHolder finds the three text views once per row, and
 * onBindViewHolder fills them from the entry at each position.
 */
package com.norrivo.washmappagent;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

public class TransactionAdapter extends RecyclerView.Adapter<TransactionHolder> {

    private Context mContext;
    /**
     * Held by reference, not copied, so changes the caller makes to the list appear only after the
     * adapter is notified.
     */
    private ArrayList<TransactionData> transactionList;

    public TransactionAdapter(Context mContext,ArrayList<TransactionData> transactionList) {
        this.mContext = mContext;
        this.transactionList=transactionList;
    }

    @Override
    public TransactionHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the layout parameters are set here by hand to fill the
        // width and wrap the height.
        View view = LayoutInflater.from(mContext).inflate(R.layout.subscription_view, null);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        return new TransactionHolder(view);
    }

    @Override
    public void onBindViewHolder(TransactionHolder vh, int position) {
        // The label is shown upper-cased; a null label throws here.
        vh.productLabel.setText(transactionList.get(position).transactionLabel.toUpperCase());
        vh.productExpiryDate.setText(transactionList.get(position).transactionExpiryDate);
        vh.productPrice.setText(transactionList.get(position).transactionPrice);

    }


    @Override
    public int getItemCount() {
        return transactionList.size();
    }
}
