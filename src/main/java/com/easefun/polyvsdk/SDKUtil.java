/*
 * Deprecated empty subclass that exposes PolyvSDKUtil under this name.
 */
package com.easefun.polyvsdk;

@Deprecated
public class SDKUtil extends PolyvSDKUtil {}
