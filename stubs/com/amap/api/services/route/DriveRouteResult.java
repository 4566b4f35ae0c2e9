// Stand-in for AMap search SDK's com.amap.api.services.route.DriveRouteResult: named by the listener, never produced.
package com.amap.api.services.route;

/**
 * Empty here; the SDK's result carries driving paths.
 */
public class DriveRouteResult {
}
