/*
 * Five-star rating bar inflated from a layout, with an int rating from 0 to 5. Each star's click
 * handler computes a new rating and passes it to setRating. setRating stores the number and calls
 * setClicked(true) on the first that many stars; it never calls setClicked(false). The handlers
 * switch off only the tapped star. Tapping a lit star at or above the current rating lowers the
 * rating by one, while tapping a lower star leaves a higher rating as it is.
 */
package com.a1985.washmappuilibrary;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class NorrivoRatingStars extends LinearLayout {
    NorrivoStarButton star1;
    NorrivoStarButton star2;
    NorrivoStarButton star3;
    NorrivoStarButton star4;
    NorrivoStarButton star5;
    /**
     * Set to 0 in init; read through getRating.
     */
    int rating;
    /**
     * Never read or changed in the code shown.
     */
    boolean clicked=false;

    public NorrivoRatingStars(Context context) {
        super(context);
        init();
    }

    public NorrivoRatingStars(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        init();
    }

    public NorrivoRatingStars(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public NorrivoRatingStars(Context context, AttributeSet attributeSet, int defStyleAttr, int defStyleRes) {
        super(context, attributeSet, defStyleAttr, defStyleRes);
        init();
    }
    void init(){
        inflate(getContext(),R.layout.norrivo_rating_stars,this);
        rating=0;
        star1=findViewById(R.id._1star);
        star2=findViewById(R.id._2star);
        star3=findViewById(R.id._3star);
        star4=findViewById(R.id._4star);
        star5=findViewById(R.id._5star);
        star1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                star1CLick();
            }
        });
        star2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                star2CLick();
            }
        });
        star3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                star3CLick();
            }
        });
        star4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                star4CLick();
            }
        });
        star5.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                star5CLick();
            }
        });
    }
    /**
     * Example: with a rating of 3, tapping star 1 finds rating<=1 false, and rating>1 re-applies
     * 3, so nothing changes. With a rating of 1 and star 1 lit, the tap unlights it and stores 0.
     */
    void star1CLick(){
        if(star1.isClicked() && rating<=1){
            star1.setClicked(false);
            setRating(0);
        }else{
            if(rating>1){
                setRating(rating);
            }else {
                setRating(1);
            }
        }
    }
    /**
     * Same pattern as star 1. A lit star 2 at a rating of 1 or 2 becomes unlit and the rating
     * drops to 1; otherwise the rating becomes 2, unless it is already above 2.
     */
    void star2CLick(){
        if(star2.isClicked() && rating<=2){
            star2.setClicked(false);
            setRating(1);
        }else{
            if(rating>2){
                setRating(rating);
            }else {
                setRating(2);
            }
        }
    }
    void star3CLick(){
        if(star3.isClicked() && rating<=3){
            star3.setClicked(false);
            setRating(2);
        }else{
            if(rating>3){
                setRating(rating);
            }else {
                setRating(3);
            }
        }
    }
    void star4CLick(){
        if(star4.isClicked() && rating<=4){
            star4.setClicked(false);
            setRating(3);
        }else{
            if(rating>4){
                setRating(rating);
            }else {
                setRating(4);
            }
        }
    }
    /**
     * The top star needs no bound check, because no rating is higher than 5.
     */
    void star5CLick(){
        if(star5.isClicked()){
            star5.setClicked(false);
            setRating(4);
        }else{
            setRating(5);
        }
    }
    public int getRating(){
        return rating;
    }
    /**
     * Values outside 1 to 5, including 0, match no case. They are stored but light no star.
     */
    public void setRating(int pRating){
        rating=pRating;
        switch(rating){
            case 1:
                star1.setClicked(true);
                break;
            case 2:
                star1.setClicked(true);
                star2.setClicked(true);
                break;
            case 3:
                star1.setClicked(true);
                star2.setClicked(true);
                star3.setClicked(true);

                break;
            case 4:
                star1.setClicked(true);
                star2.setClicked(true);
                star3.setClicked(true);
                star4.setClicked(true);
                break;
            case 5:
                star1.setClicked(true);
                star2.setClicked(true);
                star3.setClicked(true);
                star4.setClicked(true);
                star5.setClicked(true);
                break;
        }
    }

}
