/*
 * Turns the box's JSON report into plain fields and copies them, one by one, into the open API's
 * SpeedTestResult for callers outside the SDK.
 */
package com.ralvivan.speedtestsdk.bean;

import com.ralvivan.support.openapi.SpeedTestOpenApi;

import org.json.JSONObject;

/**
 * A progress or result report of the speed box, as its JSON gives it.
 */
public class SpeedTestResultBean {
    public int progress;
    public double downSpeed, upSpeed;
    public long delay;

    /**
     * A key that is absent or not numeric reads as zero, so a report without "up" gives an upSpeed
     * of 0 instead of failing.
     */
    public SpeedTestResultBean(JSONObject json) {
        progress = json.optInt("progress");
        downSpeed = json.optDouble("down", 0);
        upSpeed = json.optDouble("up", 0);
        delay = json.optLong("delay");
    }

    public static SpeedTestOpenApi.SpeedTestResult translateToApiSpeedTestResult(SpeedTestResultBean bean) {
        SpeedTestOpenApi.SpeedTestResult result = new SpeedTestOpenApi.SpeedTestResult();
        result.progress = bean.progress;
        result.downSpeed = bean.downSpeed;
        result.upSpeed = bean.upSpeed;
        result.delay = bean.delay;
        return result;
    }
}
