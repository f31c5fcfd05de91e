package app.feedback.util;

public final class SunCalculator {
    public static SunCalculator instance;
    public long sunrise;
    public long sunset;
    public int isDay;

    /**
     * Sets sunrise and sunset in epoch milliseconds, plus isDay, for a latitude and longitude
     * given in degrees.
     */
    public void calculate(long timestamp, double latitude, double longitude) {
        // Days since 2000-01-01 12:00 UTC
        float days = (timestamp - 946728000000L) / 8.64E7f;
        float meanAnomaly = 0.01720197f * days + 6.24006f;
        double m = meanAnomaly;
        double c = Math.sin(m) * 0.03341960161924362d + m;
        double f2 = Math.sin(2.0f * meanAnomaly) * 0.00034906598739326d + c;
        double L = Math.sin(meanAnomaly * 3.0f) * 5.236000106378924E-6d + f2 + 1.796593063d + 3.141592653589793d;
        double lw = -longitude / 360.0d;
        double n = Math.round(days - 9.0E-4f - lw) + 9.0E-4f + lw;
        double Jx = Math.sin(m) * 0.0053d + n;
        double Jr = Math.sin(2.0d * L) * -0.0069d + Jx;
        double dd = Math.asin(Math.sin(0.4092797040939331d) * Math.sin(L));
        double latRad = 0.01745329238474369d * latitude;
        double w0 = (Math.sin(-0.10471975803375244d) - Math.sin(dd) * Math.sin(latRad)) / (Math.cos(dd) * Math.cos(latRad));
        // With no sunrise or sunset, both times become -1, so callers must check for -1 before
        // using them. w0 >= 1: the sun stays below the horizon all day; w0 <= -1: above it.
        if (w0 >= 1.0d) {
            this.isDay = 0;
            this.sunrise = -1L;
            this.sunset = -1L;
            return;
        }
        if (w0 <= -1.0d) {
            this.isDay = 1;
            this.sunrise = -1L;
            this.sunset = -1L;
            return;
        }
        double hourAngle = (float) (Math.acos(w0) / 6.283185307179586d);
        // 8.64E7 is milliseconds per day, turning day counts back into epoch time.
        this.sunrise = Math.round((Jr - hourAngle) * 8.64E7d) + 946728000000L;
        this.sunset = Math.round((Jr + hourAngle) * 8.64E7d) + 946728000000L;
        // isDay is 1 only when timestamp lies strictly after sunrise and before sunset.
        if (this.sunrise >= timestamp || this.sunset <= timestamp) {
            this.isDay = 0;
        } else {
            this.isDay = 1;
        }
    }
}
