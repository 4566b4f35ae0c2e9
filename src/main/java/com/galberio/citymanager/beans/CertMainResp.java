/*
 * Gson target for a page of certificate entries with their total count; each entry carries a
 * category code, a name and two path strings. On a parse error fromJson logs it and returns the
 * default instance, so callers get an empty rows list rather than an exception.
 */
package com.galberio.citymanager.beans;

import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.util.FFStringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CertMainResp extends BaseResp
{
	public int total = 0;
	public List<CertMain> rows = new ArrayList<CertMain>();
	
	public static class CertMain
	{
		public int id = 0;
		public String categoryCode = "";
		public String name = "";
		public String exPath = "";
		public String docPath = "";
	}
	
	public static CertMainResp fromJson(String json)
	{
		CertMainResp resp = new CertMainResp();
		
		try
		{
			Gson gson = new Gson();
			resp = gson.fromJson(json, CertMainResp.class);
		}
		catch (Exception e)
		{
			FFLogger.e(Resp.class.getName(), FFStringUtil.getErrorInfo(e));
		}
		
		return resp;
	}
	
}
