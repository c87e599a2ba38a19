// Stand-in for the AMap search SDK class RegeocodeAddress. It is not the real search service; it
// is the address of the place GeocodeSearch found.
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

    private final String formatAddress;

    RegeocodeAddress(String formatAddress) {
        this.formatAddress = formatAddress;
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    @Override
    public String toString() {
        return formatAddress;
    }
}
