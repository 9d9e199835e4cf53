/*
 * Holds the views of one RecyclerView list row and wires a selector button that toggles the row
 * between a collapsed state and an options-open state. The constructor looks up each child once,
 * hides the activate switch and the options container, and keeps the row's layout params and
 * resources for the click handler. Each click reads the options container's visibility as the
 * current state and flips it. It also rewrites the row's margins and swaps the main container's
 * background, so the three change together.
 */
package com.a1985.washmappuilibrary;

import android.content.res.Resources;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

public class NorrivoRowView extends RecyclerView.ViewHolder {

    public NorrivoCircleImageView rowImageView;

    public NorrivoTextView upperText, upperText2, lowerText, lowerText2;

    public Switch activateSwitch;

    private RecyclerView.LayoutParams itemParams;

    public NorrivoEditButton editButton;

    public NorrivoDeleteButton deleteButton;

    private LinearLayout mainContainer, optionContainer;

    private ImageView selectorButton;

    Resources resources;


    public NorrivoRowView(View itemView) {
        super(itemView);

        rowImageView = itemView.findViewById(R.id.row_view_image);
        upperText = itemView.findViewById(R.id.row_text1);
        upperText2 = itemView.findViewById(R.id.row_text3);
        activateSwitch = itemView.findViewById(R.id.row_activate_button);
        // The click handler mutates this params object in place. The cast assumes the item view
        // was given RecyclerView params.
        itemParams = (RecyclerView.LayoutParams) itemView.getLayoutParams();
        resources = itemView.getResources();
        activateSwitch.setVisibility(View.GONE);
        // For the top line only, this replaces the regular font that NorrivoTextView sets in its
        // own init with the bold asset.
        upperText.setFont("fonts/AmeliaRounded-Bold.ttf");

        lowerText = itemView.findViewById(R.id.row_text2);
        lowerText2 = itemView.findViewById(R.id.row_text4);

        editButton = itemView.findViewById(R.id.row_edit_button);
        deleteButton = itemView.findViewById(R.id.row_delete_button);

        mainContainer = itemView.findViewById(R.id.main_container);
        optionContainer = itemView.findViewById(R.id.row_options_container);

        optionContainer.setVisibility(View.GONE);

        selectorButton = itemView.findViewById(R.id.selector_button);

        selectorButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Visibility is the only record of the toggle state, so anything else that shows
                // or hides this container changes what the next click does.
                if (optionContainer.getVisibility() == View.GONE){
                    optionContainer.setVisibility(View.VISIBLE);

                    // applyDimension converts dp to pixels by screen density, and Math.round makes
                    // the result an int. At density 2.0 the left margin becomes -300 × 2.0 = -600
                    // px, which lets the row start to the left of the list's edge.
                    itemParams.setMargins(
                            Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, -300,resources.getDisplayMetrics())),
                            Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,resources.getDisplayMetrics())),
                            Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,resources.getDisplayMetrics())),
                            Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,resources.getDisplayMetrics())));

                    mainContainer.setBackgroundResource(R.drawable.shape1);
                }
                else {
                    optionContainer.setVisibility(View.GONE);

                    itemParams.setMargins(
                            Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,resources.getDisplayMetrics())),
                            Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,resources.getDisplayMetrics())),
                            Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,resources.getDisplayMetrics())),
                            Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0,resources.getDisplayMetrics())));

                    mainContainer.setBackgroundResource(R.drawable.shape1_grey);
                }

            }
        });

    }
}
