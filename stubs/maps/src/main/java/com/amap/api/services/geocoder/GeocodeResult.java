// Stand-in for the AMap search SDK class GeocodeResult. It is not the real search service; forward
// geocoding is never asked for, so this is only the type the listener names.
package com.amap.api.services.geocoder;

public class GeocodeResult {

    GeocodeResult() {
    }
}
