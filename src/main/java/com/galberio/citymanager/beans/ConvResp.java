/*
 * Gson target for a page of place records with total. Each record has an address, a category code,
 * double coordinates and distance, a status, two phone fields and limit and offset values.
 * fromJson logs a parse error and returns the default-filled instance.
 */
package com.galberio.citymanager.beans;

import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.util.FFStringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ConvResp extends BaseResp
{
	public int total = 0;
	public List<Conv> rows = new ArrayList<Conv>();
	
	public static class Conv
	{
		public String addr = "";
		public String categoryCode = "";
		public int id = 0;
		
		public double lat = 0;
		public double lng = 0;
		public int limit = 0;
		
		public String name = "";
		public int offset = 0;
		public String status = "";
		public double distance = 0;
		
		public String tel1 = "";
		public String tel2 = "";
	}
	
	public static ConvResp fromJson(String json)
	{
		ConvResp resp = new ConvResp();
		
		try
		{
			Gson gson = new Gson();
			resp = gson.fromJson(json, ConvResp.class);
		}
		catch (Exception e)
		{
			FFLogger.e(Resp.class.getName(), FFStringUtil.getErrorInfo(e));
		}
		
		return resp;
	}
	
}
