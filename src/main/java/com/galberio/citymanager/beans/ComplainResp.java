/*
 * Gson target for complaints, one in data or a page in rows with total. A Complain holds text,
 * location, timing and category fields and an integer status, unlike the string status of the
 * other records. It also holds limit and offset and a list of Mat file entries linked by
 * complaintId. fromJson logs a parse failure and returns the default instance.
 */
package com.galberio.citymanager.beans;

import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.util.FFStringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ComplainResp extends BaseResp
{
	public Complain data = new Complain();
	public int total = 0;
	public List<Complain> rows = new ArrayList<Complain>();
	
	public static class Complain
	{
		public int id = 0;
		public int userId = 0;
		
		public String title = "";
		public String location = "";
		public String date = "";
		public String content = "";
		
		public int status = 0;
		public String complaintTime = "";
		public String acceptBy = "";
		public String acceptTime = "";
		
		public String categoryCode = "";
		public String lastCategoryCode = "";
		
		public String pName = "";
		public String pNo = "";
		
		public String newProgress = "";
		
		public int limit = 0;
		public int offset = 0;
		/**
		 * An absent mat key leaves this empty list in place, since Gson keeps field initialisers.
		 */
		public ArrayList<Mat> mat = new ArrayList<Mat>();
		
		public String feedbackContent = "";
		public String rejectContent = "";
		
	}
	
	public static class Mat
	{
		public int id = 0;
		public int complaintId = 0;
		
		public String matPath = "";
		public String matType = "";
	}
	
	public static ComplainResp fromJson(String json)
	{
		ComplainResp resp = new ComplainResp();
		
		try
		{
			Gson gson = new Gson();
			resp = gson.fromJson(json, ComplainResp.class);
		}
		catch (Exception e)
		{
			FFLogger.e(Resp.class.getName(), FFStringUtil.getErrorInfo(e));
		}
		
		return resp;
	}
	
}
