/*
 * Backs a list of article titles. getView inflates one of two row layouts depending on isMain,
 * keeps the title view in a ViewHolder stored as the row's tag, and colors the title by the
 * article's newProgress flag. addBeans appends a further page to the same list and redraws it.
 */
package com.galberio.citymanager.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galberio.citymanager.R;
import com.galberio.citymanager.beans.ArticleResp;
import com.galberio.easyandroid.views.CustomTv;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseAdapter {
	private Context context;
    /**
     * The constructor replaces this with the caller's list by reference, so items the caller adds
     * to that list appear the next time the view is redrawn.
     */
    private List<ArticleResp.Article> articles = new ArrayList<ArticleResp.Article>();
    private boolean isMain;
 
    public ArticleAdapter(Context context, List<ArticleResp.Article> articles, boolean isMain) {
    	this.context = context;
        this.articles = articles;
        this.isMain = isMain;
    }
 
    public int getCount() {
        return this.articles.size(); 
    }
 
    public Object getItem(int position) {
        return this.articles.get(position);
    }
 
    public long getItemId(int position) {
        return position;  
    }
 
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated only when the list has no view to recycle, and either layout must
        // contain tv_title.
        if(convertView == null) {
        	if(isMain)
        		convertView = LayoutInflater.from(context).inflate(R.layout.item_article, parent, false);
        	else
        		convertView = LayoutInflater.from(context).inflate(R.layout.item_main1, parent, false);
        	ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleTv = (CustomTv)convertView.findViewById(R.id.tv_title);
            convertView.setTag(viewHolder);
        }
        
        ArticleResp.Article article = articles.get(position);
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        
        viewHolder.titleTv.setText(article.title);
        
        // Both branches set a color because a recycled row keeps the color of the article it
        // showed before. A newProgress of "1" gives the highlight.
        if(article.newProgress != null && article.newProgress.equals("1")){
        	viewHolder.titleTv.setTextColor(context.getResources().getColor(R.color.style_blue));
        }else{
        	viewHolder.titleTv.setTextColor(context.getResources().getColor(R.color.color_text));
        }
        
        return convertView;
    }
    
    public void addBeans(List<ArticleResp.Article> newArticles) {
    	// Recreates the list if the constructor was given null, then appends the new items and
    	// tells the list view to redraw.
    	if(articles == null)
    		articles = new ArrayList<ArticleResp.Article>();
    	articles.addAll(newArticles);
    	notifyDataSetChanged();
    }
    
    public final class ViewHolder {
        public CustomTv titleTv;
    }
}
