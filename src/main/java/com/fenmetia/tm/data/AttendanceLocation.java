/*
 * Describes an attendance location with an optional IP target and mask and optional GPS
 * coordinates with a distance tolerance, serialized to JSON by Jackson. The two derived checks
 * tell whether a location needs an IP match or a GPS match, and Jackson leaves both of them out of
 * the output along with the company key.
 */
package com.fenmetia.tm.data;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * NON_NULL drops only null strings, such as an unset targetIp; the int, double and boolean fields
 * are always written.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class AttendanceLocation {
    private int locationKey;
    private int companyKey;
    private boolean disabled;
    private String location;
    private String targetIp;
    private String targetIpMask;
    private double longitude;
    private double latitude;
    private double distTolerance;

    public int getLocationKey() {
        return locationKey;
    }

    public void setLocationKey(int locationKey) {
        this.locationKey = locationKey;
    }

    @JsonIgnore
    public int getCompanyKey() {
        return companyKey;
    }

    public void setCompanyKey(int companyKey) {
        this.companyKey = companyKey;
    }

    public boolean isDisabled() {
        return disabled;
    }

    public void setDisabled(boolean disabled) {
        this.disabled = disabled;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getTargetIp() {
        return targetIp;
    }

    public void setTargetIp(String targetIp) {
        this.targetIp = targetIp;
    }

    public String getTargetIpMask() {
        return targetIpMask;
    }

    public void setTargetIpMask(String targetIpMask) {
        this.targetIpMask = targetIpMask;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getDistTolerance() {
        return distTolerance;
    }

    public void setDistTolerance(double distTolerance) {
        this.distTolerance = distTolerance;
    }

    @JsonIgnore
    public boolean isIPRequired() {
        // A null or empty targetIp means no IP is required; a mask alone does not make it
        // required.
        return targetIp != null && !targetIp.isEmpty();
    }

    @JsonIgnore
    public boolean isGPSRequired() {
        // Any nonzero coordinate turns GPS on, so latitude 0 with longitude 12.5 counts, while a
        // location at exactly 0,0 reads as needing no GPS.
        return latitude != 0 || longitude != 0;
    }
}
