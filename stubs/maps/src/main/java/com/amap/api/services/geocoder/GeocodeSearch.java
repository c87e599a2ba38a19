// Stand-in for the AMap search SDK class GeocodeSearch. It is not the real search service: reverse
// geocoding answers, on the main looper, with the nearest place of the small list in places.json
// beside this class (places around Zhuzhou, Hunan, in GCJ-02).
package com.amap.api.services.geocoder;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Answers each reverse-geocoding query from a place list that is read once from a JSON resource
 * beside the class and shared by all instances, passing the nearest entry's address to the
 * listener through a post to the main looper.
 */
public class GeocodeSearch {

    /** Coordinates in AMap's own system (GCJ-02). */
    public static final String AMAP = "autonavi";

    private static List<Place> places;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OnGeocodeSearchListener listener;

    /**
     * The context is not used.
     */
    public GeocodeSearch(Context context) {
    }

    public void setOnGeocodeSearchListener(OnGeocodeSearchListener listener) {
        this.listener = listener;
    }

    /**
     * On the main looper the listener gets the nearest listed place, however far (the query's
     * radius is not a limit here), with CODE_AMAP_SUCCESS.
     */
    public void getFromLocationAsyn(final RegeocodeQuery query) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGeocodeSearchListener current = listener;
                if (current == null) {
                    return;
                }
                // No request leaves the device, and the query's coordinate type is never read, so
                // every point is compared as given with the listed places.
                Place place = nearest(query.getPoint());
                current.onRegeocodeSearched(new RegeocodeResult(query, new RegeocodeAddress(place.address)),
                        AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private static Place nearest(LatLonPoint point) {
        LatLng from = new LatLng(point.getLatitude(), point.getLongitude());
        Place best = null;
        float bestDistance = Float.MAX_VALUE;
        for (Place place : places()) {
            float distance = AMapUtils.calculateLineDistance(from, new LatLng(place.latitude, place.longitude));
            if (distance < bestDistance) {
                bestDistance = distance;
                best = place;
            }
        }
        return best;
    }

    private static synchronized List<Place> places() {
        if (places == null) {
            places = Collections.unmodifiableList(load());
        }
        return places;
    }

    private static List<Place> load() {
        try (InputStream in = GeocodeSearch.class.getResourceAsStream("places.json")) {
            if (in == null) {
                throw new IllegalStateException("places.json is missing beside GeocodeSearch");
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            JSONArray array = new JSONArray(new String(out.toByteArray(), StandardCharsets.UTF_8));
            List<Place> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                list.add(new Place(o.getString("address"), o.getDouble("lat"), o.getDouble("lng")));
            }
            if (list.isEmpty()) {
                throw new IllegalStateException("places.json lists no places");
            }
            return list;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read places.json", e);
        }
    }

    private static final class Place {
        final String address;
        final double latitude;
        final double longitude;

        Place(String address, double latitude, double longitude) {
            this.address = address;
            this.latitude = latitude;
            this.longitude = longitude;
        }
    }

    public interface OnGeocodeSearchListener {
        void onRegeocodeSearched(RegeocodeResult result, int resultCode);

        void onGeocodeSearched(GeocodeResult result, int resultCode);
    }
}
