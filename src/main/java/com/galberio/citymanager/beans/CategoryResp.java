/*
 * Gson target holding a list of categories, each a code with a name and content. When parsing
 * throws, fromJson logs the error and returns a default instance with an empty list.
 */
package com.galberio.citymanager.beans;

import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.util.FFStringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class CategoryResp extends BaseResp
{
	public List<Category> rows = new ArrayList<Category>();
	
	public static class Category
	{
		public String code = "";
		public String name = "";
		public String content = "";
	}
	
	public static CategoryResp fromJson(String json)
	{
		CategoryResp resp = new CategoryResp();
		
		try
		{
			Gson gson = new Gson();
			resp = gson.fromJson(json, CategoryResp.class);
		}
		catch (Exception e)
		{
			FFLogger.e(Resp.class.getName(), FFStringUtil.getErrorInfo(e));
		}
		
		return resp;
	}
	
}
