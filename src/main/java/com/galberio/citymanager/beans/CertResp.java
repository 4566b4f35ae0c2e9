/*
 * Gson target for certificate applications, either one in data or a page in rows with total. Each
 * Certificate nests its Category and a list of Mat entries. Each Mat refers to others through
 * certBidId and matInfId and holds a file path, a type and verification fields. fromJson logs any
 * parse failure and falls back to the default-filled instance.
 */
package com.galberio.citymanager.beans;

import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.util.FFStringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CertResp extends BaseResp
{
	public Certificate data = new Certificate();
	public int total = 0;
	public List<Certificate> rows = new ArrayList<Certificate>();
	
	public static class Certificate
	{
		public int id = 0;
		public int userId = 0;
		public String status = "";
		public String categoryCode = "";
		public String bidTime = "";
		/**
		 * Gson builds through the no-argument constructor, so these initialisers remain when the
		 * key is absent from the JSON.
		 */
		public CategoryResp.Category category = new CategoryResp.Category();
		public List<Mat> mat = new ArrayList<Mat>();
		public String certificate = "";
		public String newProgress = "";
		public String desc = "";
	}
	
	public static class Mat
	{
		public int id = 0;
		public int certBidId = 0;
		public int matInfId = 0;
		public String matPath = "";
		public String matType = "";
		
		public String name = "";
		public String status = "";
		public String verifyBy = "";
		public String verifyTime = "";
		public String verifyOpinion = "";
	}
	
	public static CertResp fromJson(String json)
	{
		CertResp resp = new CertResp();
		
		try
		{
			Gson gson = new Gson();
			resp = gson.fromJson(json, CertResp.class);
		}
		catch (Exception e)
		{
			FFLogger.e(Resp.class.getName(), FFStringUtil.getErrorInfo(e));
		}
		
		return resp;
	}
	
}
