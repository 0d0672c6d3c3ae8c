// Stand-in for Play services' location request (not the real SDK): plain fields.
package com.google.android.gms.location;

/**
 * Fields start at zero, and the setters accept any value without checking it.
 */
public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private long interval;
    private long fastestInterval;
    private int priority;

    public long getInterval() { return interval; }

    public void setInterval(long interval) { this.interval = interval; }

    public long getFastestInterval() { return fastestInterval; }

    public void setFastestInterval(long fastestInterval) { this.fastestInterval = fastestInterval; }

    public int getPriority() { return priority; }

    public void setPriority(int priority) { this.priority = priority; }
}
