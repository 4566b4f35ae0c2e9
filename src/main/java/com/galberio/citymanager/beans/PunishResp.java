/*
 * Gson target for penalty cases, one in data or a page in rows with total. PunishAdapter reads
 * status, categoryCode and newProgress from each Punish. Each case also carries a list of Mat
 * documents linked by penaltyId. fromJson logs a parse failure and returns the default-filled
 * instance.
 */
package com.galberio.citymanager.beans;

import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.util.FFStringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class PunishResp extends BaseResp
{
	public Punish data = new Punish();
	public int total = 0;
	public List<Punish> rows = new ArrayList<Punish>();
	
	public static class Punish
	{
		public int id = 0;
		public String status = "";
		public String categoryCode = "";
		public String idCardNo = "";
		public String realname = "";
		public List<Mat> mat = new ArrayList<Mat>();
		public String newProgress = "";
	}
	
	public static class Mat
	{
		public int id = 0;
		public int penaltyId = 0;
		public String content = "";
		public String type = "";
		public String docPath = "";
	}
	
	public static PunishResp fromJson(String json)
	{
		PunishResp resp = new PunishResp();
		
		try
		{
			Gson gson = new Gson();
			resp = gson.fromJson(json, PunishResp.class);
		}
		catch (Exception e)
		{
			FFLogger.e(Resp.class.getName(), FFStringUtil.getErrorInfo(e));
		}
		
		return resp;
	}
	
}
