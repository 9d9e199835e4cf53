package com.a1985.washmappuilibrary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.a1985.washmappuilibrary.NorrivoRowView;
import com.a1985.washmappuilibrary.R;
import com.a1985.washmappuilibrary.helpers.NorrivoRowItem;

import java.util.ArrayList;

/**
 * Shows NorrivoRowItems through NorrivoRowView. The list is kept by reference, so callers that
 * change it notify the adapter.
 */
public class RowViewAdapter extends RecyclerView.Adapter<NorrivoRowView> {
    private final Context context;
    private final ArrayList<NorrivoRowItem> items;

    public RowViewAdapter(Context context, ArrayList<NorrivoRowItem> items) {
        this.context = context;
        this.items = items;
    }

    /**
     * Inflated into the RecyclerView, so the row gets the RecyclerView.LayoutParams that
     * NorrivoRowView casts to.
     */
    @Override
    public NorrivoRowView onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NorrivoRowView(LayoutInflater.from(context).inflate(R.layout.norrivo_row_view, parent, false));
    }

    @Override
    public void onBindViewHolder(NorrivoRowView row, int position) {
        NorrivoRowItem item = items.get(position);
        if (item.imageUrl != null && !item.imageUrl.isEmpty()) {
            row.rowImageView.downloadImage(item.imageUrl, R.mipmap.ic_profile_white);
        } else {
            row.rowImageView.setImageResource(R.mipmap.ic_profile_blue);
        }
        row.upperText.setText(item.upperText);
        row.lowerText.setText(item.lowerText);
        row.upperText2.setText(item.upperText2);
        row.lowerText2.setText(item.lowerText2);
        // The old listener is dropped first, so setting the bound state does not fire it.
        row.activateSwitch.setOnCheckedChangeListener(null);
        row.activateSwitch.setVisibility(item.switchVisible ? View.VISIBLE : View.GONE);
        row.activateSwitch.setChecked(item.switchChecked);
        row.activateSwitch.setOnCheckedChangeListener(item.switchListener);
        if (item.editImage != null) row.editButton.setImageDrawable(item.editImage);
        if (item.deleteImage != null) row.deleteButton.setImageDrawable(item.deleteImage);
        row.editButton.setOnClickListener(item.editListener);
        row.deleteButton.setOnClickListener(item.deleteListener);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
