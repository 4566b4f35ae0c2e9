// Stand-in for AMap search SDK's com.amap.api.services.poisearch.PoiSearch: only the Query type is named (never built).
package com.amap.api.services.poisearch;

public class PoiSearch {
	/**
	 * The SDK's Query takes a keyword, category and city; this one takes nothing.
	 */
	public static class Query {
	}
}
