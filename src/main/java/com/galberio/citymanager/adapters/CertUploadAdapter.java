/*
 * A list adapter that shows one row per required document and keeps three parallel arrays per row:
 * a display path, a file value and a type. The rows come from a response's rows when one is given.
 * Otherwise they come from one of the built-in title lists, chosen by the index and position pair.
 * clear() sizes the arrays to the row count, and both constructors call it so the arrays exist
 * before any row is drawn. Each row's button either opens a picture popup after recording the row,
 * or blanks that row's entries and redraws.
 */
package com.galberio.citymanager.adapters;

import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.R;
import com.galberio.citymanager.beans.CertMainResp;
import com.galberio.citymanager.views.PicPopupWindow;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomTv;

public class CertUploadAdapter extends BaseAdapter {
	/**
	 * Row whose button was pressed last. It is set before the popup opens, so code that handles
	 * the chosen picture can pass it to the setters as the row index.
	 */
	public int currentItem;
	private Fragment fragment;
	/**
	 * Paired with position to pick a built-in list; both are read only when resp is null. Matched
	 * pairs are (0,0..4), (1,0..3), (2,0), (3,0) and (4,0).
	 */
	private int index;
	/**
	 * Entry i of paths, files and types belongs to row i. A null entry and an empty string both
	 * count as nothing uploaded. paths drives what the row shows, and files drives isFinished.
	 */
	public String[] paths;
	public String[] files;
	public String[] types;
	/**
	 * Takes priority over index and position in every selection below.
	 */
	private CertMainResp resp;

	private int position;
	
    /**
     * Each array holds the row titles for one list, and its name carries the index digit then the
     * position digit. For example, certificate13 is used for index 1, position 3.
     */
    private String[] certificate00={"1、成都市金牛区植物检疫证、木材运输证申报单",
    		"2、金牛区森林植物检疫报检单",
    		"3、申请单位法人证书或申请人身份证明复印件",
    		"4、调运物的《产地检疫合格证》或直接提供货物名称、包装、产地、发货单位、收货单位、起运地点、运往地点、购销合同等基本情况的书面材料"};
    
    private String[] certificate01={"1、经涉农街道办事处签署审核意见的《使用林地申请表》和《使用林地现场勘验表》各一式三",
    		"2、项目批准文件1份",
    		"3、被占用或者征用林地的权属证明材料",
    		"4、有资质的设计单位作出的项目使用林地可行性报告",
    		"5、与被占用或者征用林地的单位签订的林地、林木补偿和安置补助费协议",
    		"6、主管部门制定的恢复森林植被措施文件"};
    
    private String[] certificate02={"1、建设项目绿地率指标审核申请表",
    		"2、市规划局审批的1:500总平图",
    		"3、规划局核发的建筑红线图",
    		"4、国有土地使用证",
    		"5、建筑工程施工许可证",
    		"6、街道办事处对项目绿地率指标提出的初审意见（在申请表相应栏目签字盖章）",
    		"7、分期实施项目需要提交前几期的核定表"};
    
    private String[] certificate03={"1、书面申请报告（申请单位或个人名称，拟经营动物种类、品种、数量，动物及产品来源）",
    		"2、陆生野生动物驯养繁殖许可证申请表",
    		"3、经营资金证明",
    		"4、证明申请人身份、资格的有效文件或材料（如身份证、户口簿、护照等）",
    		"5、证明野生动物种源来源合法的有效文件或材料（例如驯养繁殖许可证、狩猎证、执法查没物品处理文书），并提交与合法来源单位签订的相关野生动物引种协议",
    		"6、申请单位法人证书",
    		"7、证明其对驯养繁殖固定场所具有相应使用权的有效文件或材料1份，如未能明确场所权属的需村或社区加盖印章予以说明",
    		"8、固定场所防止动物伤人、逃逸和防疫等安全性设施的说明材料1份",
    		"9、野生动物救治及饲养人员技术能力证明1份；（查验原件，收复印件1份）",
    		"10、驯养野生动物饲料说明材料1份",
    		"11、场地全貌7寸照片1张、动物7寸照片1张"};
    
    private String[] certificate04={"1、申请人书面申请1份。内容包括从事相关经营利用活动的背景材料，申请实施的对象、种类、数量、地点、利用方式、资金、经营思路等",
    		"2、《四川省陆生野生动物或其产品经营批准申请表》1份",
    		"3、证明申请人身份、资格的有效文件或材料，（如身份证、户口簿、护照等），查验原件，收复印件1份",
    		"4、证明野生动物及其制品来源合法的有效文件或材料（例如驯养繁殖许可证、狩猎证、执法查没物品处理文书），并提交与合法来源单位签订的相关野生动物购销协议，查验原件，收复印件1份",
    		"5、证明具有适宜经营野生动物及其制品相应的经营场所的有效文件和材料1份",
    		"6、申请单位法人证书（如工商营业执照、核名通知书等），查验原件，收复印件1份",
    		"7、法人近期2寸彩照2张"};
    
    private String[] certificate10={"1.合法来源证明1份",
    		"2.木材采伐（集）许可证（商品材）",
    		"3.属农村居民采伐其自留地和房前屋后自有零星林木外运的，提交涉农街道办事处开具的证明",
    		"4.属个人工作调动或者家庭搬迁按规定允许携带少量自用材的，提交工作调动证明或者户口迁移证明",
    		"5.工程竣工或者迁移需要运输工程用材的，施工单位应提交由其上级主管部门出具的有关证明",
    		"6.属二次转运的，应提交原木材运输证明",
    		"7.直接向木材生产者购买木材的，应当出示缴纳有关费用的票据",
    		"8.提供木材检尺码单等数量证明1份",
    		"9.木材经营、加工单位运输木材的，应当出示县级以上林业行政主管部门核发的木材经营加工许可证和工商行政主管部门核发的营业执照副本各1份",
    		"10.国家和我省规定应施检疫的，应当出示检疫证明1份",
    		"11.《成都市植物检疫证木材运输证申报单》1份"};
    
    private String[] certificate11={"1、申请书1份（载明申请人、地址、从业人员数量、技术人员数量、检尺人员数量、规模、产品品种、设备设施等）",
    		"2、《四川省木竹材经营加工申请表》1份",
    		"3、营业执照或核名通知书1份（查验原件，收复印件）",
    		"4、原料来源保障说明1份",
    		"5、提供与供货方签订的意向性协议或合同1份（包括年供货量、品种、价格等），供货方有效证件一份（包括营业执照和木竹材经营加工许可证），查验原件，收复印件1份",
    		"6、新建扩建年消耗林木资源5万立方米以上的加工企业应提交有森林资源调查资质的单位完成的可行性研究报告1份（查验原件，收复印件）",
    		"7、申请人法定代表人身份证1份（查验原件，收复印件）",
    		"8、应进行环境评估的要提交环境评估报告1份",
    		"9、经营加工场地证明1份（包括产权证明或租赁合同、详细地址、面积等）",
    		"10、木竹材经营加工承诺书1份",
    		"11、金牛区木竹材经营加工单位木材运进运出登记卡1份",
    		"12、法定代表人或持证人两寸免冠照片1张"};
    
    private String[] certificate12={"1、申请报告1份",
    		"2、林权证明文件1份（查验原件，收复印件）",
    		"3、成片采伐林木的，还应当提交伐区调查设计文件，上年度有采伐任务的还应当提交上年度伐区作业质量验收合格证和上年度更新验收合格证各1份（查验原件，收复印件）",
    		"4、组织机构代码1份（查验原件，收复印件）"};
    
    private String[] certificate13={"1、树木砍伐、移植申请表1份",
    		"2、市规划局批准的施工总平图或规划红线图1份（查验原件，收复印件）",
    		"3、发改局的立项批复1份（查验原件，收复印件）",
    		"4、市建委发放的建筑施工许可证或开工单1份（查验原件，收复印件）",
    		"5、树木所在地街道办事处初审意见（在申请表相应栏目签字盖章）",
    		"6、现场树木不同角度7寸照片2张",
    		"7、树木移植清单1份（由树权单位出具，树权单位、树木管护单位、建设单位盖章确认），需注明品种.规格.数量",
    		"8、树木移植方案1份（由树权单位出具，树权单位、树木管护单位、建设单位盖章确认）"};
    
    private String[] certificate20={"1、申请书1份（用字、制作规格、式样、材料和设置位置、独立设置或附着位置等说明文件）",
    		"2、营业执照复印件或组织机构代码证复印件1份（查验原件，收复印件)",
    		"3、市或区县人民政府批准文件1份",
    		"4、广告设置整体效果图（含街景及设置招牌建筑物的全景并用A4纸打印的彩色照片）"};

    private String[] certificate30={"1、营业执照复印件或有关机关批准的名称证明（如核名通知书、成都市灵活就业证、社团法人证书等）1份（查验原件，收复印件）",
    		"2、成都市金牛区户外招牌设置审批登记表1份",
    		"3、经营（办公）用房的租赁合同或产权证明文件1份（查验原件，收复印件）",
    		"4、招牌设置整体实景效果图1张（含街景及设置招牌建筑物，含有左右相邻商家招牌A4纸打印的彩色照片1张",
    		"5、营业执照与招牌内容不一致（授权经营）的须出示授权书及注册证明文件各1份（查验原件，收复印件）",
    		"6、招牌所在街道办事处初审意见1份",
    		"7、经办人身份证复印件1份"};

    private String[] certificate40={"1、《金牛区建筑垃圾处置申报、审批表》",
    		"2、建筑工地提供《建设工程施工许可证》或提前开挖许可手续1份，同时报送工程基础施工图复印件1份（查验原件，收复印件）",
    		"3、拆迁工程、居民装修的提供市房管部门出具的《房屋拆迁许可证》1份（查验原件，收复印件）",
    		"4、统征土地及房屋拆迁的提供市国土部门出具的《集体土地开工许可证》或《征地拆迁许可证》1份（查验原件，收复印件）",
    		"5、建筑垃圾处置方案1份(包括工程项目和建设施工单位名称/施工地址以及建筑垃圾种类/数量/运输企业/消纳场地/回收利用等内容)",
    		"6、建筑垃圾排放评估报告1份，含地勘资料/工程基础施工图复印件",
    		"7、建筑垃圾处置费交纳凭证"};
	
	/**
	 * The fields are assigned before clear() because clear() reads them to choose the array size.
	 * resp stays null here, so the built-in lists are used.
	 */
	public CertUploadAdapter(Fragment fragment, int index, int position) {
		this.fragment = fragment;
		this.index = index;
		this.position = position;
		
		clear();
	}
	
	/**
	 * index and position stay 0 here, but because resp is non-null they are never consulted.
	 */
	public CertUploadAdapter(Fragment fragment, CertMainResp resp) {
		this.fragment = fragment;
		this.resp = resp;
		
		clear();
	}
	
	/**
	 * True only when every row has a non-empty file. With zero rows, or no table, it returns true.
	 */
	public boolean isFinished() {
		// Because files != null sits in the loop condition, a null table skips the loop and counts
		// as finished.
		for (int i=0;files != null && i<files.length;i++) {
			if (files[i] == null || files[i].equals("")) {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Reallocating drops all earlier entries, so every row goes back to unset. If no pair matches
	 * and resp is null, the arrays keep their old values (null on the first call); getCount then
	 * returns 0, so no row reads them.
	 */
	public void clear() {
		if (resp != null) {
			paths = new String[resp.rows.size()];
			files = new String[resp.rows.size()];
			types = new String[resp.rows.size()];
		} else {
			// Example: index 1 with position 2 selects certificate12, which has 4 titles, so each
			// of the three arrays gets length 4.
			if (index == 0 && position == 0) {
				paths = new String[certificate00.length];
				files = new String[certificate00.length];
				types = new String[certificate00.length];
			} else if (index == 0 && position == 1) {
				paths = new String[certificate01.length];
				files = new String[certificate01.length];
				types = new String[certificate01.length];
			} else if (index == 0 && position == 2) {
				paths = new String[certificate02.length];
				files = new String[certificate02.length];
				types = new String[certificate02.length];
			} else if (index == 0 && position == 3) {
				paths = new String[certificate03.length];
				files = new String[certificate03.length];
				types = new String[certificate03.length];
			} else if (index == 0 && position == 4) {
				paths = new String[certificate04.length];
				files = new String[certificate04.length];
				types = new String[certificate04.length];
			} else if (index == 1 && position == 0) {
				paths = new String[certificate10.length];
				files = new String[certificate10.length];
				types = new String[certificate10.length];
			} else if (index == 1 && position == 1) {
				paths = new String[certificate11.length];
				files = new String[certificate11.length];
				types = new String[certificate11.length];
			} else if (index == 1 && position == 2) {
				paths = new String[certificate12.length];
				files = new String[certificate12.length];
				types = new String[certificate12.length];
			} else if (index == 1 && position == 3) {
				paths = new String[certificate13.length];
				files = new String[certificate13.length];
				types = new String[certificate13.length];
			} else if (index == 2 && position == 0) {
				paths = new String[certificate20.length];
				files = new String[certificate20.length];
				types = new String[certificate20.length];
			} else if (index == 3 && position == 0) {
				paths = new String[certificate30.length];
				files = new String[certificate30.length];
				types = new String[certificate30.length];
			} else if (index == 4 && position == 0) {
				paths = new String[certificate40.length];
				files = new String[certificate40.length];
				types = new String[certificate40.length];
			}
		}
		
		// Redraws the list so that every row shows "*" and the upload label.
		notifyDataSetChanged();
	}

	/**
	 * The parameter index shadows the field. The row index must lie below the row count, and the
	 * setters do not redraw the list by themselves.
	 */
	public void setPathAtIndex(String name, int index) {
		paths[index] = name;
	}
	
	public void setFileAtIndex(String file, int index) {
		files[index] = file;
	}

	public void setTypeAtIndex(String type, int index) {
		types[index] = type;
	}

	@Override
	public int getCount() {
		// The selection mirrors clear(), so the count always equals the length of the arrays that
		// clear() built for the same state.
		if (resp != null) {
			return resp.rows.size();
		} else if (index == 0 && position == 0) {
			return certificate00.length;
		} else if (index == 0 && position == 1) {
			return certificate01.length;
		} else if (index == 0 && position == 2) {
			return certificate02.length;
		} else if (index == 0 && position == 3) {
			return certificate03.length;
		} else if (index == 0 && position == 4) {
			return certificate04.length;
		} else if (index == 1 && position == 0) {
			return certificate10.length;
		} else if (index == 1 && position == 1) {
			return certificate11.length;
		} else if (index == 1 && position == 2) {
			return certificate12.length;
		} else if (index == 1 && position == 3) {
			return certificate13.length;
		} else if (index == 2 && position == 0) {
			return certificate20.length;
		} else if (index == 3 && position == 0) {
			return certificate30.length;
		} else if (index == 4 && position == 0) {
			return certificate40.length;
		} else {
			return 0;
		}
	}

	@Override
	public Object getItem(int position) {
		if (resp != null) {
			return resp.rows.get(position);
		} else if (index == 0 && this.position == 0) {
			return certificate00[position];
		} else if (index == 0 && this.position == 1) {
			return certificate01[position];
		} else if (index == 0 && this.position == 2) {
			return certificate02[position];
		} else if (index == 0 && this.position == 3) {
			return certificate03[position];
		} else if (index == 0 && this.position == 4) {
			return certificate04[position];
		} else if (index == 1 && this.position == 0) {
			return certificate10[position];
		} else if (index == 1 && this.position == 1) {
			return certificate11[position];
		} else if (index == 1 && this.position == 2) {
			return certificate12[position];
		} else if (index == 1 && this.position == 3) {
			return certificate13[position];
		} else if (index == 2 && this.position == 0) {
			return certificate20[position];
		} else if (index == 3 && this.position == 0) {
			return certificate30[position];
		} else if (index == 4 && this.position == 0) {
			return certificate40[position];
		} else {
			return null;
		}
	}

	@Override
	public long getItemId(int position) {
		// A response row's own id is used when present. For list (1,0) the id is the 1-based row
		// number, so row 0 gives 1. Every other built-in list gives 0.
		if (resp != null) {
			return resp.rows.get(position).id;
		} else if (index == 1 && this.position == 0) {
			return position + 1;
		} else {
			return 0;
		}
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Views are inflated and their children looked up only for fresh rows. Recycled views
		// reuse the ViewHolder stored in their tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_certupload, parent, false);
			
			ViewHolder viewHolder = new ViewHolder();
			viewHolder.titleTv = (CustomTv)convertView.findViewById(R.id.tv_title);
			viewHolder.fileTv = (CustomTv)convertView.findViewById(R.id.tv_file);
			viewHolder.uploadBtn = (CustomBtn)convertView.findViewById(R.id.btn_upload);
			
			convertView.setTag(viewHolder);
		}
		
		String title;
		if (resp != null) {
			title = resp.rows.get(position).name;
		} else {
			title = (String)getItem(position);
		}
		
		ViewHolder viewHolder = (ViewHolder)convertView.getTag();
		viewHolder.titleTv.setText(title);
		// An unset path shows "*" and the button reads "上传". A set path is shown as is, and the
		// button reads "删除". The label is later read back in onClick to decide the action.
		viewHolder.fileTv.setText(paths[position] == null || paths[position].equals("") ? "*" : paths[position]);
		viewHolder.uploadBtn.setText(paths[position] == null || paths[position].equals("") ? "上传" : "删除");
		// A new listener is attached on every bind and captures this row's final position, so a
		// recycled button never acts on the row it showed before.
		viewHolder.uploadBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				currentItem = position;
				
				// The label, set from paths at bind time, selects the action. A matching label
				// opens the popup, and any other label clears the row.
				if (((CustomBtn)v).getText().equals("上传")) {
					showPupupWindow();
				} else {
					// Clearing stores empty strings rather than null, and isFinished treats both
					// as missing. The redraw that follows flips the label back to "上传".
					setFileAtIndex("", currentItem);
					setPathAtIndex("", currentItem);
					setTypeAtIndex("", currentItem);
					notifyDataSetChanged();
				}
			}
			
		});
		
		return convertView;
	}
	
	/**
	 * Caches the title, file and button views of one row so that getView skips findViewById on
	 * recycled rows.
	 */
	public final class ViewHolder{
		public CustomTv titleTv;
		public CustomTv fileTv;
		public CustomBtn uploadBtn;
	}
	
	/**
	 * Both the take-photo and choose-picture options are enabled before refreshViews so the popup
	 * builds with them. It is anchored at the bottom of the content view, which requires the
	 * fragment's activity to be a BaseActivity for the cast.
	 */
	private void showPupupWindow() {
		final PicPopupWindow picPopupWindow = new PicPopupWindow(fragment);
		picPopupWindow.isTakePhotoShow = true;
		picPopupWindow.isChoosePicShow = true;
		
        picPopupWindow.refreshViews();
		
        picPopupWindow.getPopupWindow().showAtLocation(
        		((BaseActivity)fragment.getActivity()).getContentView(), Gravity.BOTTOM,
        		0, 0);
	}
}
