/*
 * Lists downloadable forms with a button on each row, in one of two modes set by the constructor
 * used. When built from an index and a position, it shows one of the built-in title arrays chosen
 * by that pair, and clicking the button does nothing. When built from a CertMainResp, it keeps
 * only rows that have an exPath, and the button either opens the file already saved or downloads
 * it. A successful download writes the saved path back into the row and refreshes the list, which
 * changes the button label from download to view. Every method checks resp first, so a non-null
 * resp decides the mode.
 */
package com.galberio.citymanager.adapters;

import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galberio.citymanager.BaseFragment;
import com.galberio.citymanager.R;
import com.galberio.citymanager.beans.CertMainResp;
import com.galberio.citymanager.helpers.HttpHelper;
import com.galberio.citymanager.utils.IntentUtil;
import com.galberio.easyandroid.http.FFFile1RespHandler;
import com.galberio.easyandroid.log.FFLogger;
import com.galberio.easyandroid.util.FFDiskUtil;
import com.galberio.easyandroid.util.FFStringUtil;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomToast;
import com.galberio.easyandroid.views.CustomTv;

import java.io.File;
import java.io.IOException;

public class CertDownAdapter extends BaseAdapter {
	private Fragment fragment;
	private CertMainResp resp;
	/**
	 * These select the built-in array in the first mode: index picks the group and position the
	 * entry, so index 1 and position 3 select certificate13. In the second mode both stay 0 and
	 * are ignored.
	 */
	private int index = 0, position = 0;
	private String[] certificate00 = new String[] {
		"1、成都市金牛区植物检疫证",
		"2、木材运输证申报单"
	};
	/**
	 * Empty arrays make getCount return 0, so those combinations show an empty list.
	 */
	private String[] certificate01 = new String[] {
	};
	private String[] certificate02 = new String[] {
		"1、建设项目绿地率指标审核申请表"
	};
	private String[] certificate03 = new String[] {
	};
	private String[] certificate04 = new String[] {
		"1、陆生野生动物驯养繁殖许可证申请表"
	};
	private String[] certificate10 = new String[] {
		"1、成都市植物检疫证木材运输证申报单"
	};
	private String[] certificate11 = new String[] {
		"1、四川省木竹材经营加工申请表"
	};
	private String[] certificate12 = new String[] {
	};
	private String[] certificate13 = new String[] {
		"1、树木砍伐、移植申请表1份"
	};
	private String[] certificate20 = new String[] {
	};
	private String[] certificate30 = new String[] {
		"1、成都市金牛区户外招牌设置审批登记表"
	};
	private String[] certificate40 = new String[] {
		"1、金牛区建筑垃圾处置申报、审批表"
	};
    
    public CertDownAdapter(Fragment fragment, int index, int position) {
    	this.fragment = fragment;
    	this.index = index;
    	this.position = position;
    }
    
    public CertDownAdapter(Fragment fragment, CertMainResp resp) {
    	this.fragment = fragment;
    	// A new response object holds the filtered rows, but the row objects are shared with the
    	// caller's response, so a docPath written after a download is visible there too.
    	this.resp = new CertMainResp();
    	// 只保留exPath不为空的表格
    	for(int i=0; i<resp.rows.size(); i++) {
    		CertMainResp.CertMain main = resp.rows.get(i);
    		if(main.exPath != null && !main.exPath.equals(""))
    			this.resp.rows.add(main);
    	}
    }

	@Override
	public int getCount() {
		// Any pair not listed gives 0 rows, and the pairs here must stay in step with the branches
		// in getItem.
		if(resp != null)
			return resp.rows.size();
		else if(index==0 && position==0)
			return certificate00.length;
		else if(index==0 && position==1)
			return certificate01.length;
		else if(index==0 && position==2)
			return certificate02.length;
		else if(index==0 && position==3)
			return certificate03.length;
		else if(index==0 && position==4)
			return certificate04.length;
		else if(index==1 && position==0)
			return certificate10.length;
		else if(index==1 && position==1)
			return certificate11.length;
		else if(index==1 && position==2)
			return certificate12.length;
		else if(index==1 && position==3)
			return certificate13.length;
		else if(index==2 && position==0)
			return certificate20.length;
		else if(index==3 && position==0)
			return certificate30.length;
		else if(index==4 && position==0)
			return certificate40.length;
		else
			return 0;
	}

	@Override
	public Object getItem(int position) {
		// Here position is the row and this.position is the field. The array lookup relies on the
		// row being below the length getCount reported.
		if(resp != null)
			return resp.rows.get(position);
		else if(index==0 && this.position==0)
			return certificate00[position];
		else if(index==0 && this.position==1)
			return certificate01[position];
		else if(index==0 && this.position==2)
			return certificate02[position];
		else if(index==0 && this.position==3)
			return certificate03[position];
		else if(index==0 && this.position==4)
			return certificate04[position];
		else if(index==1 && this.position==0)
			return certificate10[position];
		else if(index==1 && this.position==1)
			return certificate11[position];
		else if(index==1 && this.position==2)
			return certificate12[position];
		else if(index==1 && this.position==3)
			return certificate13[position];
		else if(index==2 && this.position==0)
			return certificate20[position];
		else if(index==3 && this.position==0)
			return certificate30[position];
		else if(index==4 && this.position==0)
			return certificate40[position];
		else
			return null;
	}

	@Override
	public long getItemId(int position) {
		// The second mode uses the server id. Among the static pairs, only index 1 with position 0
		// gets a numbered id (row + 1), and the others return 0.
		if(resp != null)
			return resp.rows.get(position).id;
		else if(index==1 && this.position==0)
			return position+1;
		else
			return 0;
	}

	@Override
	public View getView(final int rowPosition, View convertView, ViewGroup parent) {
		if(convertView == null) {
        	convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_certdown, parent, false);
        	ViewHolder viewHolder = new ViewHolder();
            
            viewHolder.titleTv = (CustomTv)convertView.findViewById(R.id.tv_title);
            viewHolder.downBtn = (CustomBtn)convertView.findViewById(R.id.btn_down);
            
            convertView.setTag(viewHolder);
        }
        
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();
        
        String name = "";
        // 控制中间列表的展示
        if(resp != null) {
        	name = resp.rows.get(rowPosition).name;
        	// A non-empty docPath means the file was saved earlier, so the button offers to view
        	// it instead of downloading it.
        	boolean isDown = resp.rows.get(rowPosition).docPath != null && !resp.rows.get(rowPosition).docPath.equals(""); // 是否下载过
            viewHolder.downBtn.setText(isDown?"查看":"下载");
        } else
        	name = (String)getItem(rowPosition);
    	viewHolder.titleTv.setText(name);
    	
    	// 下载
    	viewHolder.downBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(resp != null && rowPosition < resp.rows.size()) {
					Log.i("appdev", "doc path "+resp.rows.get(rowPosition).docPath+", exPath "+resp.rows.get(rowPosition).exPath);
					boolean isDown = resp.rows.get(rowPosition).docPath != null && !resp.rows.get(rowPosition).docPath.equals("");
					if(isDown) // 查看
						IntentUtil.openDoc(fragment.getActivity(), resp.rows.get(rowPosition).docPath);
					else { // 下载
						// 获取文件拓展名
						CertMainResp.CertMain cert = resp.rows.get(rowPosition);
						// The extension is the part after the last dot of exPath, or "jpg" when
						// there is no dot. For example, "a.docx" gives "docx" and "a.b.pdf" gives
						// "pdf".
						String suffix = "jpg";
						if(cert.exPath.split("\\.").length > 1)
							suffix = cert.exPath.split("\\.")[cert.exPath.split("\\.").length - 1];
						// 添加本地路径
				    	String dir = FFDiskUtil.getExternalDownLoadDir(fragment.getActivity()).getAbsolutePath();
				    	// The file goes under the external download directory, named after the row
				    	// plus the extension. For example, name "form" with exPath "x/a.docx"
				    	// gives dir/form.docx.
				    	final String docPath = dir+"/"+cert.name+"."+suffix;
				    	// A name containing parts such as "../" could resolve outside the download
				    	// directory, so such paths are refused with a failure toast before any
				    	// request is made.
				    	if(!isInsideDir(dir, docPath)) {
				    		CustomToast.toast(fragment.getActivity(), "文件下载失败");
				    		return;
				    	}
						// onStart and onFinish pair showProgress with dismissProgress, and the
						// cast requires the fragment to be a BaseFragment.
						new HttpHelper(fragment.getActivity()).downloadQiNiuFile(HttpHelper.ReqAPI.DOWNLOADFILE, cert.exPath, cert.name+"."+suffix, 
								new FFFile1RespHandler(docPath) {
							@Override
							protected void onStart(int requestTag, String requestUrl) {
								((BaseFragment)fragment).showProgress();
								FFLogger.d(this, "onstart request tag="+requestTag+" request url="+requestUrl);
							}

							@Override
							protected void onFailure(Throwable error,
									int requestTag, String requestUrl) {
								CustomToast.toast(fragment.getActivity(), "文件下载失败["+FFStringUtil.getErrorInfo(error)+"]");
							}

							@Override
							protected void onSuccess(String content,
									int requestTag, String requestUrl) {
								CustomToast.toast(fragment.getActivity(), "下载成功，文件保存在"+docPath);
								FFLogger.d(this, "onSuccess request tag="+requestTag+" request url ="+requestUrl+" content="+content);
								// Recording the path is what turns the button into view on the
								// next bind, since getView and onClick both test docPath.
								resp.rows.get(rowPosition).docPath = docPath;
								notifyDataSetChanged();
							}

							@Override
							protected void onFinish(int requestTag,
									String requestUrl) {
								FFLogger.d(this, "onfinish request tag="+requestTag+" request url="+requestUrl);
								((BaseFragment)fragment).dismissProgress();
							}

							@Override
							protected void onProgress(long totalSize, long currentSize,
									long speed, int requestTag,
									String requestUrl) {
								FFLogger.d(fragment.getActivity(), "progress to download totalsize="+totalSize+"currentSize="+currentSize+"speed="+speed);
							}
							
						});
					}
				}
			}
		});
        
        return convertView;
    }
    
    /**
     * Compares canonical paths, so ".." and symbolic links are resolved first. Requiring a
     * separator after the base rejects the directory itself and any sibling that shares its
     * prefix, so base /sd/Down does not admit /sd/Download/x. An IOException counts as outside.
     */
    private static boolean isInsideDir(String dir, String path) {
    	try {
    		String base = new File(dir).getCanonicalPath();
    		String target = new File(path).getCanonicalPath();
    		return target.startsWith(base + File.separator);
    	} catch (IOException e) {
    		return false;
    	}
    }
    
    public final class ViewHolder {
        public CustomTv titleTv; // 中间文字描述
        public CustomBtn downBtn; // 下载按钮
    }

}
