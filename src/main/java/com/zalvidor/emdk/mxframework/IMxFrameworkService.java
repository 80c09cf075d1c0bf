/*
 * Declares the two string-in, string-out request calls that the binder stub dispatches as
 * transaction codes 1 and 2.
 */
package com.zalvidor.emdk.mxframework;

import android.os.IInterface;

import java.util.Map;

/**
 * This interface is used between MxFramework stub implementations and the
 * main MxFramework service.
 */
public interface IMxFrameworkService extends IInterface {
    public String handleRequest(String input) ;
    public String handleRequestWithParams(String input, Map extras);
}
