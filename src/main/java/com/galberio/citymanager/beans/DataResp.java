/*
 * Gson target whose data is a plain string kept private behind a getter and setter; Gson still
 * fills it by reflection. When parsing throws, fromJson falls back to the default instance with
 * empty data.
 */
package com.galberio.citymanager.beans;

import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.util.FFStringUtil;
import com.google.gson.Gson;

public class DataResp extends BaseResp
{
	private String data = "";
	
	public String getData()
	{
		return data;
	}
	
	public void setData(String data)
	{
		this.data = data;
	}
	
	public static DataResp fromJson(String json)
	{
		DataResp resp = new DataResp();
		
		try
		{
			Gson gson = new Gson();
			resp = gson.fromJson(json, DataResp.class);
		}
		catch (Exception e)
		{
			FFLogger.e(Resp.class.getName(), FFStringUtil.getErrorInfo(e));
		}
		
		return resp;
	}
	
}
