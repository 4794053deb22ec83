// Part of the stand-in for the Tencent place search (com.tencent.lbssearch) and location SDKs:
// the places they know, read once from the app's asset lbs_places.csv (title, category, address,
// province, city, district, lat, lng; '#' starts a comment line). Not a class of the real SDK.
package com.tencent.lbssearch;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PlaceBook {

    public static final String ASSET = "lbs_places.csv";

    public static class Place {
        public final String title, category, address, province, city, district;
        public final double lat, lng;

        Place(String[] f) {
            title = f[0];
            category = f[1];
            address = f[2];
            province = f[3];
            city = f[4];
            district = f[5];
            lat = Double.parseDouble(f[6]);
            lng = Double.parseDouble(f[7]);
        }
    }

    private static List<Place> places;

    /** All places, in the file's order; read on first use. */
    public static synchronized List<Place> places(Context context) throws IOException {
        if (places == null) {
            List<Place> read = new ArrayList<>();
            try (BufferedReader in = new BufferedReader(new InputStreamReader(
                    context.getAssets().open(ASSET), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    line = line.trim();
                    if (!line.isEmpty() && !line.startsWith("#")) {
                        read.add(new Place(line.split(",", -1)));
                    }
                }
            }
            places = Collections.unmodifiableList(read);
        }
        return places;
    }

    /** The place nearest to the point, or null when none lies within maxMetres. */
    public static Place nearest(Context context, double lat, double lng, double maxMetres) throws IOException {
        Place best = null;
        double bestDistance = maxMetres;
        for (Place p : places(context)) {
            double d = distance(lat, lng, p.lat, p.lng);
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Great-circle distance in metres. */
    public static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
                * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.min(1, Math.sqrt(a)));
    }
}
