/*
 * Gson target whose data holds integer fields named msg, complaint, penalty and cert alongside an
 * id, each 0 when absent. fromJson logs a parse failure and returns the default instance.
 */
package com.galberio.citymanager.beans;

import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.util.FFStringUtil;
import com.google.gson.Gson;

public class NewResp extends BaseResp
{
	public UserNew data = new UserNew();
	
	public static class UserNew
	{
		public int id = 0;
		public int msg = 0;
		public int complaint = 0;
		public int penalty = 0;
		public int cert = 0;
	}
	
	public static NewResp fromJson(String json)
	{
		NewResp resp = new NewResp();
		
		try
		{
			Gson gson = new Gson();
			resp = gson.fromJson(json, NewResp.class);
		}
		catch (Exception e)
		{
			FFLogger.e(Resp.class.getName(), FFStringUtil.getErrorInfo(e));
		}
		
		return resp;
	}
}
