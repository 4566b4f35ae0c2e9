/*
 * Gson target for article responses: one article in data, or a page in rows with total as the
 * overall count, on top of the BaseResp fields. fromJson starts from a default instance and keeps
 * it if parsing throws. The error is logged under Resp's class name.
 */
package com.galberio.citymanager.beans;

import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.util.FFStringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ArticleResp extends BaseResp
{
	public Article data = new Article();
	public int total = 0;
	public List<Article> rows = new ArrayList<Article>();
	
	public static class Article
	{
		public int id = 0;
		public String title = "";
		public String content = "";
		public String categoryCode = "";
		
		public String createBy = "";
		public String createTime = "";
		public String lastUpdateBy = "";
		public String lastUpdateTime = "";
		
		public String deleted = "";
		public String summary = "";
		public String status = "";
		public String newProgress = "";
	}
	
	public static ArticleResp fromJson(String json)
	{
		ArticleResp resp = new ArticleResp();
		
		try
		{
			Gson gson = new Gson();
			resp = gson.fromJson(json, ArticleResp.class);
		}
		catch (Exception e)
		{
			FFLogger.e(Resp.class.getName(), FFStringUtil.getErrorInfo(e));
		}
		
		return resp;
	}
	
}
