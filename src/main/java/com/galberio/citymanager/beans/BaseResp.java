/*
 * Envelope fields shared by the response classes: success flag, message and key.
 */
package com.galberio.citymanager.beans;

public class BaseResp
{
	public boolean success = false;
	public String msg = "";
	public String key = "";
}
