/*
 * Supplies the cells of an attachment grid from a list of strings, each either a local file path
 * or a "fileName,mineType" pair. getView chooses the image by the string's ending. Pictures are
 * decoded locally through BitmapUtil or loaded through ImageLoader, video and audio get fixed
 * icons, and cells past the list show the add icon. addPath, removePath and removeAll edit the
 * list and call notifyDataSetChanged so the grid rebinds.
 */
package com.galberio.citymanager.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.galberio.citymanager.R;
import com.galberio.citymanager.utils.BitmapUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;

/**
 * 图像列表适配器；
 * 设置“添加图片”状态；
 * 
 */
public class PhotoAdapter extends BaseAdapter{
	
	public String [] fileName = new String [3];
	public String [] mineType = new String [3];
    private Context mContext;
    /**
     * The three-argument constructor stores the caller's list itself, so adds and removes made
     * here also change the caller's list.
     */
    private ArrayList<String> pathList = new ArrayList<String>();
    /**
     * When true the cell count follows the list; when false it stays at 3, leaving spare cells for
     * adding.
     */
    private boolean isShow = false;
    
    public PhotoAdapter(Context context){
    	this.mContext = context;
    }
    
    public PhotoAdapter(Context context, ArrayList<String> pathList, boolean isShow){
    	this.mContext = context;
    	this.pathList = pathList;
    	this.isShow = isShow;
    }

    @SuppressLint("InflateParams")
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
    	ViewHolder viewHolder;
        // The ImageView is looked up once per new cell and kept in the tag, so recycled cells
        // reuse the holder.
        if (convertView == null) {
        	viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_add, null);
            viewHolder.picImg = (ImageView) convertView.findViewById(R.id.img_photo);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The tag is reset on each bind because a recycled cell may still carry the ic_launcher id
        // set by the server branch.
        viewHolder.picImg.setTag(0);
        
		// 显示数据
		if (position < pathList.size()) {
			String path = pathList.get(position);
			if (!path.contains(",")) // 表示path是一个路径，而不是[fileName,mineType]格式，即该文件是本地添加的
			{
				// Matching is by case-sensitive suffix, so a path such as "a.JPG" hits no branch
				// and the cell keeps whatever image it had.
				if (path.endsWith("png") || path.endsWith("bmp") || path.endsWith("jpg")) {
					viewHolder.picImg.setImageBitmap(BitmapUtil.picCompression(path));
				} else if (path.endsWith("3gp") || path.endsWith("mp4")) {
					viewHolder.picImg.setImageResource(R.drawable.icon_movie);
				} else if (path.endsWith("amr") || path.endsWith("mp3") || path.endsWith("ogg") ||
						path.endsWith("wav") || path.endsWith("m4a")) {
					viewHolder.picImg.setImageResource(R.drawable.record);
				}
			} else {// 表示path是[fileName,mineType]格式，即该文件是从服务器端获取的
				viewHolder.picImg.setTag(R.drawable.ic_launcher);
				// "abc,image/jpg" gives ["abc", "image/jpg"] and takes the picture branch. "abc,"
				// gives only ["abc"] because trailing empty parts are dropped, so nothing is set.
				String[] res = path.split(",");
				if (res.length > 1) {
					String fileName = res[0];
					String mineType = res[1];
					if (mineType.endsWith("png") || mineType.endsWith("bmp") || mineType.endsWith("jpg")) {
						// The file name is appended to a fixed base address. The loading drawable
						// is shown while waiting, on an empty address and on failure, and the view
						// is reset first so a recycled cell does not keep its old picture.
						ImageLoader.getInstance().displayImage("http://files.app.example/" + fileName,
								viewHolder.picImg, new DisplayImageOptions.Builder().showStubImage(R.drawable.icon_loading1)
										.showImageForEmptyUri(R.drawable.icon_loading1)
										.showImageOnFail(R.drawable.icon_loading1).resetViewBeforeLoading().delayBeforeLoading(0)
										.cacheInMemory().cacheOnDisc().imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
										.bitmapConfig(Bitmap.Config.ARGB_8888).displayer(new SimpleBitmapDisplayer())
										.handler(new Handler()).build());
					} else if (mineType.endsWith("3gp") || mineType.endsWith("mp4")) {
						viewHolder.picImg.setImageResource(R.drawable.icon_movie);
					} else if (path.endsWith("amr") || path.endsWith("mp3") || path.endsWith("ogg") ||
							path.endsWith("wav") || path.endsWith("m4a")) {
						viewHolder.picImg.setImageResource(R.drawable.record);
					}
				}
			}
        } else {
        	// With isShow false and one path, positions 1 and 2 become add cells.
        	viewHolder.picImg.setImageResource(R.drawable.icon_add);
        }
        
        return convertView;
    }
    
    @Override
    public int getCount() {
        return isShow ? this.getPathCount() : 3;
    }
    
    public int getPathCount() {
    	return pathList.size();
    }

    @Override
    public Object getItem(int position) {
        return pathList.get(position);
    }
    
    /**
     * ArrayList.set throws unless 0 <= postion < size, and no refresh is requested here.
     */
    public void setItem(int postion, String path){
    	pathList.set(postion, path);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
    
    static class ViewHolder {
        public ImageView picImg;
    }
    
    public void addPath(String path){
    	
    	if(pathList == null){
    		pathList = new ArrayList<String>();
    	}
    	Log.d("galberio", "add path " + path);
    	pathList.add(path);
    	
    	// 通知该Adapter内数据发生变化
    	this.notifyDataSetChanged();
    }
    
    /**
     * An index at or beyond the size is ignored, and then no refresh happens.
     */
    public void removePath(int index){
    	if(index < pathList.size()){
    		pathList.remove(index);
    		// 通知该Adapter内数据发生变化
    		this.notifyDataSetChanged();
    	}
    	
    }
    
    public void removeAll(){
    	pathList.clear();
        // 通知该Adapter内数据发生变化
		this.notifyDataSetChanged();
    }
    
}
