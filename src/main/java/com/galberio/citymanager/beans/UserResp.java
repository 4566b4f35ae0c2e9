/*
 * Gson target for one user record in data: identity, phone, registration and verification strings
 * plus the avatar and two card image fields. fromJson replaces its default instance with Gson's
 * result. On an exception it logs the error and returns the default with empty strings.
 */
package com.galberio.citymanager.beans;

import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.util.FFStringUtil;
import com.google.gson.Gson;

public class UserResp extends BaseResp
{
	public User data = new User();
	
	public static class User
	{
		public int id = 0;
		public String idCardNo = "";
		public String phoneNumber = "";
		public String realname = "";
		public String regTime = "";
		public String verifyStatus = "";
		public String verifyOpinion = "";
		public String avatar = "";
		public String idCardImg1 = "";
		public String idCardImg2 = "";
	}
	
	public static UserResp fromJson(String json)
	{
		UserResp resp = new UserResp();
		
		try
		{
			Gson gson = new Gson();
			resp = gson.fromJson(json, UserResp.class);
		}
		catch (Exception e)
		{
			FFLogger.e(Resp.class.getName(), FFStringUtil.getErrorInfo(e));
		}
		
		return resp;
	}
	
}
