/*
 * Checks the location-sorted service lists reached from the services grid of MainActivity, with a
 * fixed saved location. list() waits for loading to finish, and rows() renders every adapter row
 * afresh and flattens its visible texts, one line per row. The expected strings show each point's
 * name, state, address or phones, distance and go label. Also covers dialing, state badge colours,
 * the notice step before the rubbish lists, and a failed request.
 */
package com.galberio.citymanager.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.galberio.citymanager.Harness;
import com.galberio.citymanager.MainApp;
import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.AlertActivity;
import com.galberio.citymanager.activities.Main1Activity;
import com.galberio.citymanager.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;

public class Main1FragmentServiceTest extends Harness {

	/**
	 * Every test starts from this position, so the listed distances stay fixed.
	 */
	@Before
	public void located() {
		MainApp.prefer.setDouble("lat", 30.679);
		MainApp.prefer.setDouble("lng", 104.05);
	}

	static ListView list(Activity a) {
		ListView lv = a.findViewById(R.id.lv_main);
		waitFor(() -> lv.getFooterViewsCount() == 0 && lv.getAdapter().getCount() > 0);
		return lv;
	}

	/**
	 * Hidden views contribute nothing, text views their text plus a bar, and groups their children
	 * in order, recursively.
	 */
	static String texts(View v) {
		if (v.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (v instanceof TextView) {
			return ((TextView) v).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) v).getChildAt(i)));
		}
		return sb.toString();
	}

	/**
	 * getView with no view to reuse renders every row, not only those laid out on screen.
	 */
	static String rows(ListView lv) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			sb.append(texts(lv.getAdapter().getView(i, null, lv))).append("\n");
		}
		return sb.toString();
	}

	/**
	 * Clicks grid cell index and returns the Main1Activity that the click started.
	 */
	static Main1Activity tap(MainActivity main, int index) {
		GridView gv = main.findViewById(R.id.gv_main);
		gv.performItemClick(gv.getChildAt(index), index, index);
		return follow(main, Main1Activity.class);
	}

	@Test
	public void servicesTabListsNearestPointsAndDialsTheirPhones() {
		MainActivity main = start(MainActivity.class, extras("type", 1));
		Main1Activity toilets = tap(main, 0);
		assertEquals("公厕查找", ((TextView) toilets.findViewById(R.id.tv_title)).getText().toString());
		// Rows come nearest first; the last point has no second phone line because that view is
		// hidden.
		assertEquals("西安路公厕|免费|金牛区西安中路12号旁|322米|到这去|\n"
				+ "花牌坊公厕|免费|金牛区花牌坊街88号|539米|到这去|\n"
				+ "抚琴公厕|收费|金牛区抚琴西路5号|1194米|到这去|\n"
				+ "营门口公厕|免费|金牛区营门口路201号|1637米|到这去|\n", rows(list(toilets)));

		Main1Activity offices = tap(main, 2);
		ListView lv = list(offices);
		assertEquals("西安路街道城管中队|执勤|城管中队电话：028-87711001|城管科电话：028-87711000|293米|到这去|\n"
				+ "抚琴街道城管中队|开放|城管中队电话：028-87711002|城管科电话：028-87711000|943米|到这去|\n"
				+ "营门口街道城管中队|执勤|城管中队电话：028-87711003|2017米|到这去|\n", rows(lv));
		// The detail text dials the row's own office number and the phone text the shared
		// department number, both with ACTION_CALL.
		View row = lv.getAdapter().getView(1, null, lv);
		row.findViewById(R.id.tv_detail).performClick();
		Intent call = shadowOf(offices).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:028-87711002", call.getDataString());
		row.findViewById(R.id.tv_phone).performClick();
		assertEquals("tel:028-87711000", shadowOf(offices).getNextStartedActivity().getDataString());
	}

	@Test
	public void eachServiceIndexAsksItsCategoryWithItsBadges() {
		MainActivity main = start(MainActivity.class, extras("type", 1));
		ListView parks = list(tap(main, 1));
		assertEquals("沙湾绿道|关闭|金牛区沙湾路|775米|到这去|\n"
				+ "西北桥游园|开放|金牛区西北桥北街|1129米|到这去|\n"
				+ "金牛公园|开放|金牛区金牛坝路1号|1708米|到这去|\n", rows(parks));
		// Each badge colour is the solid fill of the row's state background.
		assertEquals(0xFFF57C00, badge(parks, 0));
		assertEquals(0xFFE53935, badge(parks, 1));

		// index 3: the menu, its notice, then the bulky-rubbish points (0101)
		Main1Activity rubbish = tap(main, 3);
		ListView menu = rubbish.findViewById(R.id.lv_main);
		// Index 3 first shows a top bar and a one-row menu.
		assertEquals(View.VISIBLE, rubbish.findViewById(R.id.ll_top).getVisibility());
		assertEquals("大件生活垃圾收运|\n", rows(menu));
		// The menu row leads through a notice screen whose confirm button opens the point list
		// without the top bar.
		menu.performItemClick(menu.getChildAt(0), 0, 0);
		AlertActivity alert = follow(rubbish, AlertActivity.class);
		alert.findViewById(R.id.btn_confirm).performClick();
		Main1Activity bulky = follow(alert, Main1Activity.class);
		assertEquals(View.GONE, bulky.findViewById(R.id.ll_top).getVisibility());
		assertEquals("西安路街道大件垃圾收运点|接收|街道城管电话：028-87712001|城管园林局环卫科电话：028-87712000|259米|到这去|\n"
				+ "抚琴街道大件垃圾收运点|收运|街道城管电话：028-87712002|城管园林局环卫科电话：028-87712000|1301米|到这去|\n"
				+ "营门口街道大件垃圾收运点|接收|城管园林局环卫科电话：028-87712000|1797米|到这去|\n", rows(list(bulky)));

		// second 2 (kitchen rubbish, 0102): category 01 labels and its state words
		Main1Activity kitchen = start(Main1Activity.class, extras("type", 1, "index", 3, "second", 2));
		assertEquals("沙湾餐厨垃圾收运点|接收|街道城管电话：028-87713002|939米|到这去|\n"
				+ "金牛区餐厨垃圾收运站|收运|街道城管电话：028-87713001|城管园林局环卫科电话：028-87712000|1957米|到这去|\n",
				rows(list(kitchen)));
	}

	/**
	 * Reads the fill colour of the state view's background in a freshly rendered row.
	 */
	static int badge(ListView lv, int i) {
		View state = lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_state);
		return ((GradientDrawable) state.getBackground()).getColor().getDefaultColor();
	}

	@Test
	public void aFailedRequestToastsAndDropsTheSpinner() {
		// Port 1 leaves the proxy unreachable, so the list request fails.
		System.setProperty("http.proxyPort", "1");
		Main1Activity toilets = start(Main1Activity.class, extras("type", 1, "index", 0));
		waitToast("由于网络原因，获取数据失败，请重试");
		ListView lv = toilets.findViewById(R.id.lv_main);
		assertEquals(0, lv.getFooterViewsCount());
		// Afterwards neither the footer nor any row remains, and no screen has opened.
		assertEquals(0, lv.getAdapter().getCount());
		assertNull(shadowOf(toilets).getNextStartedActivity());
	}
}
