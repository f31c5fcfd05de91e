/*
 * Checks SunCalculator's twilight times and day flag for a mid-latitude summer day and for polar
 * night.
 */
package app.feedback.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class SunCalculatorTest {
    private static final long BERLIN_MIDSUMMER_NOON = 1718971200000L; // 2024-06-21 12:00 UTC

    @Test
    public void civilTwilightInBerlinAtMidsummer() {
        SunCalculator sun = new SunCalculator();
        sun.calculate(BERLIN_MIDSUMMER_NOON, 52.52, 13.405);
        // Civil dawn 01:54 UTC and dusk 20:25 UTC (sun 6 degrees below the horizon).
        assertEquals(1718934845000L, sun.sunrise, 120_000);
        assertEquals(1719001492000L, sun.sunset, 120_000);
        assertEquals(1, sun.isDay);
        // Eleven hours before noon is 01:00 UTC, earlier than the 01:54 dawn, so the flag drops to
        // 0.
        sun.calculate(BERLIN_MIDSUMMER_NOON - 11 * 3600_000L, 52.52, 13.405);
        assertEquals(0, sun.isDay);
    }

    @Test
    public void polarNightHasNoSunrise() {
        SunCalculator sun = new SunCalculator();
        sun.calculate(1734782400000L, 80.0, 15.0); // 2024-12-21 12:00 UTC, Svalbard
        // -1 marks that the sun never reaches the twilight angle that day.
        assertEquals(-1L, sun.sunrise);
        assertEquals(-1L, sun.sunset);
        assertEquals(0, sun.isDay);
    }
}
