/*
 * Contract for switching the red light on and off, each call returning success.
 */
package com.ralvivan.speedtestsdk.newManagers;

public interface IRedLightManager {
    boolean startRedLight() throws InterruptedException;

    boolean stopRedLight() throws InterruptedException;
}
