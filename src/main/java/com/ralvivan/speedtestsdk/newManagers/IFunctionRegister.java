/*
 * Contract for querying the box: its function register, the function running now, and whether an
 * ST module type is usable; queries may throw IOException.
 */
package com.ralvivan.speedtestsdk.newManagers;

import com.ralvivan.support.openapi.FunctionRegisterApi;

import java.io.IOException;

public interface IFunctionRegister {
    void setCommunicationHub();

    long getRegisterNo() throws IOException, InterruptedException;

    int askFrontDeskFuction() throws IOException, InterruptedException;

    int checkCurrentFunctionIsUsable(FunctionRegisterApi.IStModuleManager.STModuleType stModuleType) throws IOException, InterruptedException;
}
