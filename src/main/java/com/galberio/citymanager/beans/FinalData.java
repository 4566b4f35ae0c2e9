/*
 * Shared constants: paging starts at index 0 with 20 items per request, plus counts of seconds.
 */
package com.galberio.citymanager.beans;

public class FinalData
{
	public static final int REQUEST_START_INDEX = 0;
	public static final int REQUEST_NUM_EACH = 20;
	
	public static final int ONE_SECOND = 1;
	
	public static final int SIXTY_SECONDS = 60;
}
