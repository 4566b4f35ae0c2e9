/*
 * Gson target whose data groups an access token, a file name with its mime type, and a captcha
 * string. fromJson logs failures under this class's name, the same tag the other response classes
 * use.
 */
package com.galberio.citymanager.beans;

import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.util.FFStringUtil;
import com.google.gson.Gson;

public class Resp extends BaseResp
{
	public Data data = new Data();
	
	public static class Data
	{
		public String accessToken = "";
		public String fileName = "";
		public String mimeType = "";
		public String captcha = "";
	}
	
	public static Resp fromJson(String json)
	{
		Resp resp = new Resp();
		
		try
		{
			Gson gson = new Gson();
			resp = gson.fromJson(json, Resp.class);
		}
		catch (Exception e)
		{
			FFLogger.e(Resp.class.getName(), FFStringUtil.getErrorInfo(e));
		}
		
		return resp;
	}
	
}
