/*
 * Gson target for messages, one in data or a page in rows with total. Each message has title,
 * content, type, author and timing strings and a read status string. fromJson logs a parse failure
 * and returns the default-filled instance instead of throwing.
 */
package com.galberio.citymanager.beans;

import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.util.FFStringUtil;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MessageResp extends BaseResp
{
	public Message data = new Message();
	public int total = 0;
	public List<Message> rows = new ArrayList<Message>();
	
	public static class Message
	{
		public int id = 0;
		public String title = "";
		public String content = "";
		public String type = "";
		public String createBy = "";
		public String createTime = "";
		public String sendTime = "";
		public String readStatus = "";
	}
	
	public static MessageResp fromJson(String json)
	{
		MessageResp resp = new MessageResp();
		
		try
		{
			Gson gson = new Gson();
			resp = gson.fromJson(json, MessageResp.class);
		}
		catch (Exception e)
		{
			FFLogger.e(Resp.class.getName(), FFStringUtil.getErrorInfo(e));
		}
		
		return resp;
	}
	
}
