/*
 * Contract for switching the flash light on and off, each call returning whether it succeeded.
 */
package com.ralvivan.speedtestsdk.newManagers;

public interface IFlashLightManager {
    void setCommunicationHub();

    boolean startFlashLight() throws InterruptedException;

    boolean stopFlashLight() throws InterruptedException;
}
