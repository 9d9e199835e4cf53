/*
 * Hosts a navigation-drawer screen that other activities extend: onCreate builds the toolbar, the
 * drawer toggle and the navigation view, and caches the drawer header's title, description,
 * picture and progress bar in fields. The public setters then change that header and the drawer
 * menu, so each one depends on onCreate having run first. Drawer item taps close the drawer and go
 * to handleMenuEvents, which subclasses override. The map, marker, camera, location-settings and
 * API-client callbacks have empty bodies here, so a subclass can override only the ones it needs.
 */
package com.a1985.washmappuilibrary;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;

import com.afollestad.assent.Assent;
import com.afollestad.assent.AssentActivity;
import com.afollestad.assent.AssentCallback;
import com.afollestad.assent.PermissionResultSet;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.navigation.NavigationView;
import com.squareup.picasso.Picasso;

/**
 * Extends AssentActivity so the static Assent permission calls in setRuntimePermission can run
 * from this activity.
 */
public class NorrivoMainActivity extends AssentActivity implements NavigationView.OnNavigationItemSelectedListener,
        GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, OnMapReadyCallback,
        GoogleMap.OnMarkerDragListener, GoogleMap.OnCameraMoveListener, GoogleMap.OnCameraIdleListener,
        ResultCallback<LocationSettingsResult> {

    /**
     * Assigned in onCreate; stays null until then.
     */
    NavigationView navigationView;
    NorrivoCircleImageView navPic;
    TextView                 navTitle;
    TextView                 navDesc;
    ProgressBar mProgressBarNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_norrivo_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setOverflowIcon(getResources().getDrawable(R.mipmap.ic_settings_blue));
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowTitleEnabled(false);
        }
        final DrawerLayout drawer = findViewById(R.id.drawer_layout);
        final ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // With the drawer indicator turned off, the toggle shows the custom menu icon instead of
        // its own animated one. It also stops opening the drawer on a tap, which is why the click
        // listener below toggles the drawer by hand.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.mipmap.ic_menu_blue);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Looks the drawer up again rather than capturing the final local; both refer to
                // the same view.
                DrawerLayout drawer = findViewById(R.id.drawer_layout);
                if (drawer.isDrawerOpen(Gravity.START)) {
                    drawer.closeDrawer(Gravity.START);

                } else {
                    drawer.openDrawer(Gravity.START);

                }
            }
        });
        // Registering the toggle lets it follow drawer slides, and syncState makes the icon match
        // the drawer's current open or closed state.
        drawer.addDrawerListener(toggle);
        toggle.syncState();
        navigationView = findViewById(R.id.nav_view);
        // A null tint list keeps the menu icons in their own drawable colours instead of a uniform
        // tint.
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);
        // Index 0 is the first header view, so the layout behind nav_view must declare a header
        // that contains all four ids.
        navTitle = navigationView.getHeaderView(0).findViewById(R.id.nav_title);
        navPic = navigationView.getHeaderView(0).findViewById(R.id.nav_imageView);
        navDesc = navigationView.getHeaderView(0).findViewById(R.id.nav_desc);
        mProgressBarNav = navigationView.getHeaderView(0).findViewById(R.id.progressBarNav);
        navigationView.setItemTextAppearance(R.style.NorrivoNavStyle);
        // The value is in pixels, not dp.
        navigationView.setMinimumHeight(40);

        // From Android M the theme-aware overloads are used; older devices use the overloads
        // without a theme. Both branches apply the same colours.
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            navigationView.setBackgroundColor(getResources().getColor(R.color.colorPrimary, getTheme()));
            navigationView.setItemTextColor(getResources().getColorStateList(R.color.norrivo_text_colors_inv, getTheme()));
            navTitle.setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors_inv, getTheme()));
            navDesc.setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors_inv, getTheme()));
        }else{
            navigationView.setBackgroundColor(getResources().getColor(R.color.colorPrimary));
            navigationView.setItemTextColor(getResources().getColorStateList(R.color.norrivo_text_colors_inv));
            navTitle.setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors_inv));
            navDesc.setTextColor(getResources().getColorStateList(R.color.norrivo_text_colors_inv));
        }

    }

    public void setNavTitle(String pTitle) {
        navTitle.setText(pTitle);
    }

    public void setNavDescription(String pDesc) {
        navDesc.setText(pDesc);
    }

    public void setNavIcon(@DrawableRes int pIcon) {
        navPic.setImageResource(pIcon);
    }

    /**
     * Only the progress bar's state decides the picture: VISIBLE hides the picture, while GONE or
     * INVISIBLE shows it. Passing View.VISIBLE therefore swaps the picture for the spinner.
     */
    public void setNaviProgressbarVisiability(int iVisiable){
        mProgressBarNav.setVisibility(iVisiable);
        if (mProgressBarNav.getVisibility()==View.VISIBLE){
            navPic.setVisibility(View.GONE);
        }else{
            navPic.setVisibility(View.VISIBLE);
        }
    }

    public void setNavIcon(String pImageUrl) {
        // The URL and a fallback resource go to the image view's downloadImage. Both callback
        // paths hide the progress bar, which makes the picture visible again. On error the default
        // profile icon is also loaded through Picasso.
        navPic.downloadImage(pImageUrl, R.mipmap.ic_profile_white, new com.squareup.picasso.Callback() {
            @Override
            public void onSuccess() {
                setNaviProgressbarVisiability(View.GONE);
            }

            @Override
            public void onError(Exception pE) {
                // Fall back to the default profile icon
                setNaviProgressbarVisiability(View.GONE);
                Picasso.get().load(R.mipmap.ic_profile_white).into(navPic);
            }
        });
    }
    public void setNavIcon(Bitmap pBitmap){
        navPic.setImageBitmap(pBitmap);
    }

    public void setNavIconClickListener(View.OnClickListener onClickListener) {
        navPic.setOnClickListener(onClickListener);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer; only when the drawer is already closed does it fall
        // through to the normal back behaviour.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false means no options menu is displayed for this activity.
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {

        // The drawer closes before the subclass handler runs, whatever that handler returns.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return handleMenuEvents(item);
    }
    /**
     * Hook for subclasses. The return value goes back to the NavigationView, where true marks the
     * tapped item as selected.
     */
    public boolean handleMenuEvents(MenuItem item){
        return true;
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
    }
    /**
     * Inflates with a null parent, so the root's layout_* attributes are not applied, then appends
     * the view to container_main. Every call adds one more child, so calling it twice stacks two
     * layouts.
     */
    public void setCustomContent(@LayoutRes int pLayoutRes){
        RelativeLayout layout= findViewById(R.id.container_main);
        layout.addView(getLayoutInflater().inflate(pLayoutRes,null));
    }
    /**
     * Inflated items are added to whatever is already in the menu; call clearNavMenu first to
     * replace them.
     */
    public void setNavMenuFromXML(int pMenuRes){
        navigationView.inflateMenu(pMenuRes);
    }
    public void setNavMenuItem(String pTitle){
        navigationView.getMenu().add(pTitle);
    }
    public void setNavMenuItem(int pGroup,int pId,int pOrder,String pTitle){
        navigationView.getMenu().add(pGroup,pId,pOrder,pTitle);
    }
    public int getNavMenuSize(){
        return navigationView.getMenu().size();
    }
    public void clearNavMenu(){
        navigationView.getMenu().clear();
    }
    protected synchronized void buildGoogleApiClient() {

    }
    @TargetApi(Build.VERSION_CODES.M)
    public void setRuntimePermission(@NonNull final String permission){
        // Asks only when the permission is not yet granted, with request code 120. The callback
        // ignores the result, so the caller has to check again later.
        if(!Assent.isPermissionGranted(permission)){
            Assent.requestPermissions(new AssentCallback() {
                @Override
                public void onPermissionResult(PermissionResultSet result) {
                }
            },120,new String[]{permission});
        }
    }
    public void settingsMenuClicked(MenuItem pItem){

    }
    @Override
    public void onConnected(@Nullable Bundle bundle) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onMapReady(GoogleMap googleMap) {

    }
    @Override
    public void onCameraMove() {

    }

    @Override
    public void onCameraIdle() {

    }
    @Override
    public void onResult(@NonNull LocationSettingsResult locationSettingsResult) {

    }
    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }
}
