/*
 * Gson target for a list of districts, each a code and a name, with no total field. fromJson logs
 * a parse failure and returns a default instance whose rows list is empty.
 */
package com.galberio.citymanager.beans;

import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.util.FFStringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class DistrictResp extends BaseResp
{
	public List<District> rows = new ArrayList<District>();
	
	public static class District
	{
		public String code = "";
		public String name = "";
	}
	
	public static DistrictResp fromJson(String json)
	{
		DistrictResp resp = new DistrictResp();
		
		try
		{
			Gson gson = new Gson();
			resp = gson.fromJson(json, DistrictResp.class);
		}
		catch (Exception e)
		{
			FFLogger.e(Resp.class.getName(), FFStringUtil.getErrorInfo(e));
		}
		
		return resp;
	}
	
}
