package com.ralvivan.support.openapi;

import com.ralvivan.speedtestsdk.newManagers.FunctionRegister;

import java.io.IOException;

/**
 * The box's function registry: which modules it has and which function it is running.
 */
public class FunctionRegisterApi {

    public interface IStModuleManager {
        /** A module of the box; N needs none. Each other type is one bit of the function register. */
        enum STModuleType {
            N, PONTEST, PAIRTEST, QINGCHECK, HECHECK, BARCODE, REDLIGHT, IDCARD
        }

        boolean isHaveModule(STModuleType type);
    }

    /** The box's function register, a bit mask of its modules. */
    public static long getRegisterNo() throws IOException, InterruptedException {
        return new FunctionRegister().getRegisterNo();
    }

    /** The function the box is running (16 MCU update, 17 PON test, ...), or 31 when unknown. */
    public static int askFrontDeskFuction() throws IOException, InterruptedException {
        return new FunctionRegister().askFrontDeskFuction();
    }

    /** 0 when the box has the module, 1 when not, -1 when the box can't be asked or is busy. */
    public static int checkCurrentFunctionIsUsable(IStModuleManager.STModuleType type) throws IOException, InterruptedException {
        return new FunctionRegister().checkCurrentFunctionIsUsable(type);
    }
}
