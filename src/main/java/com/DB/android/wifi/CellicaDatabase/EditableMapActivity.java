/*
 * Lets the user pick a location on a map and writes it back into the form control held in the
 * static objControl. onCreate requests the map asynchronously. onMapReady then wires the click
 * listeners, searches for the control's current text, and shows a floating search bar. Searches
 * and marker taps start a ShowMapTask, whose outcome comes back through deliverResultToMap: action
 * 2 drops a marker and zooms, while action 1 opens a dialog that offers the coordinates or the
 * address. Choosing an option writes into the control and closes the activity through cleanUp.
 */
package com.DB.android.wifi.CellicaDatabase;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.DB.android.wifi.CellicaLibrary.CSSUtilities;
import com.DB.android.wifi.Common.OnShowMapListener;
import com.DB.android.wifi.Common.ShowMapTask;
import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class EditableMapActivity extends CSSActionBarActivity implements OnMapReadyCallback, GoogleMap.OnMarkerClickListener, OnShowMapListener {

    /**
     * Passed to setStatus as its isError argument to choose the subtitle colour.
     */
    private static final boolean NO_ERROR = false;
    private static final boolean ERROR = true;
    /**
     * Static and set outside this class before the activity opens. Both setControlLocationToMap
     * and the dialog handlers cast it by its control type.
     */
    public static Object objControl;
    /**
     * Null until onMapReady runs and again after cleanUp. checkReady guards the menu and marker
     * code against that.
     */
    GoogleMap mMap;
    /**
     * Holds the latest search task so that starting a new search or closing the screen can cancel
     * it.
     */
    private ShowMapTask mMapTask;
    private EditText edSearch;
    /**
     * Item ids for the map-type submenu, matched in onOptionsItemSelected.
     */
    private static final int MNU_SATELLITE = Menu.FIRST;
    private static final int MNU_STANDARD = Menu.FIRST + 1;
    
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Must come before setContentView, because Android only accepts window features before the
        // content is set.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.layout_map);

        ActionBar ab = getSupportActionBar();
        // The colour is ARGB with alpha DD, so the action bar is slightly translucent.
        ab.setBackgroundDrawable(new ColorDrawable(0xDD3F9FE0));        

        setProgressBarIndeterminate(true);

        initializeMap();
    }

    /**
     * Requests the map asynchronously from the map fragment
     * */
    private void initializeMap() {
        try {            
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            // The map arrives later through onMapReady on this activity.
            mapFragment.getMapAsync(this);
        } catch (Exception ex) {
            logHandler.getInstance().appendErrorLog("EMA.INT", ex);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnResult = false;
        // checkReady has already shown the "not ready" subtitle, so the method just reports the
        // item as unhandled.
        if (!checkReady()) {
            return returnResult;
        }

        switch (item.getItemId()) {
            case MNU_STANDARD:
                mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                break;
            case MNU_SATELLITE:
                mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
                break;
        }

        // Returns true for any item once the map exists, including ids not listed in the switch.
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        int mCounter = 0;
        // The submenu uses order 0 and both of its items use order 1.
        SubMenu more = menu.addSubMenu(Menu.NONE, Menu.NONE, mCounter, "Map Type");        
        more.add(Menu.NONE, MNU_SATELLITE, mCounter + 1, "Satellite");
        more.add(Menu.NONE, MNU_STANDARD, mCounter + 1, "Standard");

        return true;
    }

    @Override
    public void onMapReady(GoogleMap map) {
        try {
            mMap = map;
            
            // setMyLocationEnabled fails without location permission. Any exception here skips
            // every later step in this block, including the listeners and the search bar.
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setZoomControlsEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
            mMap.getUiSettings().setCompassEnabled(false);
            mMap.getUiSettings().setRotateGesturesEnabled(true);
            mMap.getUiSettings().setZoomGesturesEnabled(true);            

            mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                @Override
                public void onMapClick(LatLng point) {
                    // A tap cancels any pending search and clears and dims the search bar. It then
                    // marks the tapped point with raw coordinates, without any address lookup.
                    removeTextOfSearch();
                    onAddMarker(point);
                }
            });

            mMap.setOnMarkerClickListener(this);

            // The order is: search for the control's current value, reposition the location
            // button, then show the search bar.
            setControlLocationToMap();
            
            moveButton();
            
            showLocationSearchScreen();

        } catch (Exception ex) {
            logHandler.getInstance().appendErrorLog("EMA.ONMAP", ex);
        }
    }

    private void setControlLocationToMap() {
        try {
            String locationToCenter = "";
            // Type 2 is handled as a text box and type 12 as a location control. Any other type
            // leaves an empty string, which is still sent to the search.
            switch (FormUtility.getControlType(objControl)) {
                case 2:
                    FormTextBox frmTextBox = (FormTextBox) objControl;
                    locationToCenter = frmTextBox.getTextString();
                    break;
                case 12:
                    FormLocation frmLocation = (FormLocation) objControl;
                    locationToCenter = frmLocation.getText().toString();
                    break;
            }

            // Action 2 makes deliverResultToMap place a marker and zoom to the result.
            showLocationOnMap(locationToCenter, (byte) 2);

        } catch (Exception e) {
        }
    }

    private void showLocationOnMap(String location, byte mapAction) {
        setStatus("Searching location ..", NO_ERROR);
        setProgressBarIndeterminateVisibility(true);

        if (mMapTask != null) {
            // Any earlier search is cancelled before a new one starts.
            mMapTask.cancel(true);
        }

        // deliverResultToMap handles cases 1 and 2, which match the two mapAction values used in
        // this class.
        mMapTask = new ShowMapTask(this, 1, mapAction);
        mMapTask.execute(location);
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        try {
            // Builds a "lat,lng" query, for example "12.5,77.25", with no space after the comma.
            String markerLocLatLong = String.valueOf(marker.getPosition().latitude) + "," + String.valueOf(marker.getPosition().longitude);
            showLocationOnMap(markerLocLatLong, (byte) 1);            
        } catch (Exception ex) {
            logHandler.getInstance().appendErrorLog("EMA.MARK_CLK", ex);
        }

        // Returning false leaves the map's default marker-click behaviour in place alongside the
        // lookup.
        return false;
    }

    private Marker onAddMarker(LatLng latLng) {
        Marker mrk = null;

        if (checkReady()) {
            setStatus(String.valueOf(latLng.latitude) + ", " + String.valueOf(latLng.longitude), NO_ERROR);
            // Clearing first keeps at most one marker on the map.
            mMap.clear();
            mrk = mMap.addMarker(new MarkerOptions().position(latLng));
        }

        return mrk;
    }

    private boolean checkReady() {
        boolean returnResult = true;

        if (mMap == null) {
            setStatus("Map is not ready. Please try after some time.", ERROR);
            returnResult = false;
        }

        return returnResult;
    }

    /**
     * uses google map code to move GPS button
     */
    private boolean moveButton() {
        boolean returnValue = false;
        final int MY_LOCATION_BUTTON = 2;
        final int MAP_FRAGMENT = 1;
        try {
            SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map);
            View mapView = mapFragment.getView();
            // Check if the view is not null.
            if (mapView != null &&
                    mapView.findViewById(MAP_FRAGMENT) != null) {
                // Get the my location button.
                View myLocationButton = ((View) mapView.findViewById(MAP_FRAGMENT).getParent()).findViewById(MY_LOCATION_BUTTON);

                // and set the layout parameters as you wish.
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) myLocationButton.getLayoutParams();

                // Move the button from the top to the bottom of the map.
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
                // Pins the button to the bottom of the map, 14 dp in from the right and bottom
                // edges.
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);

                params.setMargins(0, 0, CSSUtilities.dpToPx(14), CSSUtilities.dpToPx(14));
            }

            // Reports true even when the button views were not found. Only an exception yields
            // false.
            returnValue = true;

        } catch (Exception ex) {
        }

        return returnValue;
    }

    private void setStatus(String txtStatus, boolean isError) {
        ActionBar ab = getSupportActionBar();
        
        SpannableStringBuilder formmatedText = new SpannableStringBuilder(txtStatus);
        if (isError) {
            // Error text is drawn in red and normal status in light blue. Each call replaces the
            // previous subtitle.
            formmatedText.setSpan(new ForegroundColorSpan(0xFFE74C3C), 0, formmatedText.length(), 0);
        } else {
            formmatedText.setSpan(new ForegroundColorSpan(0xFFCBE3F3), 0, formmatedText.length(), 0);
        }

        ab.setSubtitle(formmatedText);                       
    }

    /**
     * Shows a dialog with two radio choices, the coordinates and the address. Either choice writes
     * to objControl, dismisses the dialog and finishes the activity through cleanUp.
     */
    public void selectLocation(final LatLng latLng, final String address) {
        try {
            setStatus(String.valueOf(latLng.latitude) + ", " + String.valueOf(latLng.longitude), NO_ERROR);

            LayoutInflater markerInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LinearLayout markerDetailLayout = (LinearLayout) markerInflater.inflate(R.layout.simple_map_list_item, null);

            AlertDialog.Builder mrkDialog = new AlertDialog.Builder(this);
            mrkDialog.setTitle(null);

            mrkDialog.setView(markerDetailLayout);
            final AlertDialog alert = mrkDialog.create();
            alert.show();

            final RadioButton btnUseLocation = (RadioButton) markerDetailLayout.findViewById(R.id.chk_map_location);
            btnUseLocation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    switch (FormUtility.getControlType(objControl)) {
                        case 2:
                            FormTextBox frmTextBox = (FormTextBox) objControl;
                            // A text box always receives both values, for example "12.5, 77.25".
                            frmTextBox.setText(String.valueOf(latLng.latitude) + ", " + String.valueOf(latLng.longitude));
                            break;
                        case 12:
                            FormLocation frmLocation = (FormLocation) objControl;
                            String txtLocation = "";
                            // Location_Field 0 writes the latitude only, 1 the longitude only, and
                            // 2 both. Any other value writes an empty string.
                            switch (frmLocation.Info.Location_Field) {
                                case 0:
                                    txtLocation = String.valueOf(latLng.latitude);
                                    break;
                                case 1:
                                    txtLocation = String.valueOf(latLng.longitude);
                                    break;
                                case 2:
                                    txtLocation = String.valueOf(latLng.latitude) + ", " + String.valueOf(latLng.longitude);
                                    break;
                            }

                            frmLocation.setText(txtLocation);
                            break;
                    }

                    alert.dismiss();
                    cleanUp();
                }
            });
            
            TextView txtBoxLocation = (TextView) markerDetailLayout.findViewById(R.id.txt_map_location);
            // Latitude and longitude appear on separate lines in the dialog.
            txtBoxLocation.setText(" " + latLng.latitude + ",\n " + latLng.longitude);

            final RadioButton btnUseAddress = (RadioButton) markerDetailLayout.findViewById(R.id.chk_map_address);
            btnUseAddress.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    switch (FormUtility.getControlType(objControl)) {
                        case 2:
                            FormTextBox frmTextBox = (FormTextBox) objControl;
                            frmTextBox.setText(address);
                            break;
                        case 12:
                            FormLocation frmLocation = (FormLocation) objControl;
                            frmLocation.setText(address);
                            break;
                    }

                    alert.dismiss();
                    cleanUp();
                }
            });
            
            Typeface robotoFont = CellicaDatabase.getTypeFace(6);
            btnUseLocation.setTypeface(robotoFont);
            btnUseAddress.setTypeface(robotoFont);
            txtBoxLocation.setTypeface(robotoFont);
            
            TextView txtBoxLocation2 = (TextView) markerDetailLayout.findViewById(R.id.txt_map_address);
            txtBoxLocation2.setTypeface(robotoFont);
            txtBoxLocation2.setText(address);
            // An empty address hides the address choice, so only the coordinates can be used. A
            // null address throws here and is caught below.
            if (address.isEmpty()) {
                btnUseAddress.setVisibility(View.GONE);
                txtBoxLocation2.setVisibility(View.GONE);
            }

        } catch (Exception ex) {
            logHandler.getInstance().appendErrorLog("EMA.MKR_SEL_LST", ex);
        }
    }

    @Override
    public void deliverResultToMap(byte result, LatLng latLng, String addressOrError) {
        try {
            setProgressBarIndeterminateVisibility(false);
            switch (result) {
                case -2:
                    setStatus("Service not available", ERROR);
                    break;
                case -1:
                    setStatus("No location found", ERROR);
                    break;
                case 1:
                    selectLocation(latLng, addressOrError);
                    break;
                case 2:
                    onAddMarker(latLng);
                    
                    // Zooms to level 8 centred on the found point.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 8));
                    break;
            }
        } catch (Exception ex) {
            logHandler.getInstance().appendErrorLog("EMA.SMSTATUS", ex);
        }
    }
    
    private void removeTextOfSearch() {
        // The spinner is hidden only when a task existed to cancel.
        if (mMapTask != null) {
            mMapTask.cancel(true);
            setProgressBarIndeterminateVisibility(false);
        }
        
        // The search text is cleared and dimmed even when no task was running.
        setDimToSearchBar();
    }
    
    @SuppressLint("NewApi")
    private void setDimToSearchBar() {
        if (edSearch != null) {
            edSearch.setText("");
            
            // Fades the bar to 60% opacity over 800 ms. On devices older than Honeycomb it stays
            // fully opaque.
            if (CSSUtilities.isHoneycombOrAboveDevice()) {
                edSearch.animate().alpha(0.6f)
                    .setDuration(800)
                    .setListener(null);    
            }            
        }
    }
    
    @SuppressLint("NewApi")
    private void setFullToSearchBar() {
        // Restores full opacity when the user touches the bar, which is the reverse of
        // setDimToSearchBar.
        if (edSearch != null && CSSUtilities.isHoneycombOrAboveDevice()) {
            edSearch.animate().alpha(1.0f)
                    .setDuration(800)
                    .setListener(null);
        }
    }

    private void showLocationSearchScreen() {
        try {
            // Removes any earlier crouton so that only one search bar is shown.
            Crouton.cancelAllCroutons();
        } catch (Exception e) {
        }

        try {
            Configuration croutonConfiguration = new Configuration.Builder()
                    .setDuration(-1).build();

            LayoutInflater inflater = LayoutInflater.from(this);
            LinearLayout searchLoc = (LinearLayout) inflater.inflate(R.layout.layout_map_search, null);
            
            edSearch = (EditText) searchLoc.findViewById(R.id.edittext_map_search);
            edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {                
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Runs a search on the Enter key or the Done action. For example, typing a
                    // place name makes a search with action 2. Returning false lets the editor's
                    // default handling continue.
                    if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                        showLocationOnMap(v.getText().toString(), (byte) 2);
                    }
                    
                    return false;
                }
            }); 
                    
            
            setDimToSearchBar();
            
            // The field gets focus while the keyboard is kept hidden. The touch listener below
            // shows the keyboard and restores opacity on the first touch.
            edSearch.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); 
            edSearch.setOnTouchListener(new View.OnTouchListener() {                
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    setFullToSearchBar();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                    // Returning false lets the EditText still handle the touch itself.
                    return false;
                }
            });
            
            Crouton.make(this, searchLoc).setConfiguration(croutonConfiguration)
                    .show();

        } catch (Exception e) {
            logHandler.getInstance().appendErrorLog("EMA.LOC_SRCH", e);
        }
    }

    /**
     * Nulling mMap makes later checkReady calls fail. If any step throws, finish is skipped and
     * the activity stays open.
     */
    private void cleanUp() {
        try {
            mMap.clear();
            mMap = null;
            if (mMapTask != null) {
                mMapTask.cancel(true);                
            }
            finish();
        } catch (Exception e) {
        }
    }
}
