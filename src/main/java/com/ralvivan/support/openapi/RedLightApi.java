/*
 * Static helpers that switch the red light pen on or off. Each call creates a new RedLightManager,
 * stores it in a shared static field and delegates to it, so the two calls share no manager
 * instance.
 */
package com.ralvivan.support.openapi;

import com.ralvivan.speedtestsdk.newManagers.IRedLightManager;
import com.ralvivan.speedtestsdk.newManagers.RedLightManager;

public class RedLightApi {
	public static final int STATE_REDLIGHT_POWERON_SUCCESS = 1;//红笔上电成功
	public static final int STATE_REDLIGHT_POWERON_FAIL = 2;
	public static final int STATE_REDLIGHT_POWEROFF_SUCCESS = 3;//红笔下电
	public static final int STATE_REDLIGHT_POWEROFF_FAIL = 4;
	public static final int STATE_REDLIGHT_TIMEOUT = 225;

	
	/**
	 * Overwritten by each call. It holds only the manager from the most recent start or close.
	 */
	public static IRedLightManager mRedLightOpenApiHelper;


	public static boolean startRedLight() throws InterruptedException {
		
		mRedLightOpenApiHelper = new RedLightManager();
		
		return mRedLightOpenApiHelper.startRedLight();
	}
	
	/**
	 * Uses a new manager rather than the one that started the light. It returns the manager's
	 * stopRedLight result.
	 */
	public static boolean closRedLight() throws InterruptedException {
		
		mRedLightOpenApiHelper = new RedLightManager();
		
		return mRedLightOpenApiHelper.stopRedLight();
	}

}
