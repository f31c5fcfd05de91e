package config;

import android.os.Build;

import app.metrics2.MetricTarget;

/** The monitor's settings holder; build() describes this device as the report's target. */
public final class ConfigBuilder {
    public static MetricTarget build() {
        MetricTarget target = new MetricTarget();
        target.sPlatform = "android";
        target.sOsVersion = String.valueOf(Build.VERSION.RELEASE);
        target.sModel = String.valueOf(Build.MODEL);
        return target;
    }
}
