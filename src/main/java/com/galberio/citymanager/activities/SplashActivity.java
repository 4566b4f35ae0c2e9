/*
 * Fades in a splash image, then swaps it for a menu of five buttons, each of which opens
 * MainActivity in a different mode. startAnim runs a 3-second alpha fade from half to full
 * opacity, and its end listener shows the menu layout and removes the image. A click passes the
 * chosen mode to MainActivity as the ordinal of MainActivity.MainType under the key "type".
 */
package com.galberio.citymanager.activities;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.galberio.citymanager.BaseActivity;
import com.galberio.citymanager.R;
import com.galberio.easyandroid.annotation.FFViewInject;
import com.galberio.easyandroid.views.CustomBtn;
import com.galberio.easyandroid.views.CustomImg;

public class SplashActivity extends BaseActivity {
	@FFViewInject(id = R.id.img_splash)
	private CustomImg splashImg;
	@FFViewInject(id = R.id.rl_main)
	private RelativeLayout mainRl;
	@FFViewInject(id = R.id.btn_complain,click = "onClick")
	private CustomBtn complainBtn;
	@FFViewInject(id = R.id.btn_service,click = "onClick")
	private CustomBtn serviceBtn;
	@FFViewInject(id = R.id.btn_certificate,click = "onClick")
	private CustomBtn certificateBtn;
	@FFViewInject(id = R.id.btn_punish,click = "onClick")
	private CustomBtn punishBtn;
	@FFViewInject(id = R.id.btn_public,click = "onClick")
	private CustomBtn publicBtn;
	
	
	
	@Override
	protected void onAfterOnCreate(Bundle savedInstanceState) {
		super.onAfterOnCreate(savedInstanceState);
		initDatas(); // 初始化数据
		initViews(); // 初始化界面
		startAnim();
		requestDatas();
	}

	private void initDatas() {
		
	}
	
	private void initViews() {
		complainBtn.enablePressedEffect();
		serviceBtn.enablePressedEffect();
		certificateBtn.enablePressedEffect();
		punishBtn.enablePressedEffect();
		publicBtn.enablePressedEffect();
	}

	private void startAnim() {
		// The fade starts at half opacity rather than zero, so the image is already visible on the
		// first frame.
		AlphaAnimation aa = new AlphaAnimation(0.5f, 1.0f);
		aa.setDuration(3000);
		aa.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationEnd(Animation animation) {
				// The menu layout is made visible only here, once the fade has finished.
				mainRl.setVisibility(View.VISIBLE);
				splashImg.setVisibility(View.GONE);
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationStart(Animation animation) {
			}
		});
		splashImg.startAnimation(aa);
	}

	private void requestDatas() {
	}

	/**
	 * The value sent is the enum's position, so reordering MainType changes which int each button
	 * sends. A click from any other view still starts MainActivity, with no type in the bundle.
	 */
	public void onClick(View v) {
		Bundle bundle = new Bundle();
		if (v.getId() == R.id.btn_complain) {
			bundle.putInt("type", MainActivity.MainType.MainTypeComplain.ordinal());
		} else if (v.getId() == R.id.btn_service) {
			bundle.putInt("type", MainActivity.MainType.MainTypeService.ordinal());
		} else if (v.getId() == R.id.btn_certificate) {
			bundle.putInt("type", MainActivity.MainType.MainTypeCertificate.ordinal());
		} else if(v.getId() == R.id.btn_punish){
			bundle.putInt("type", MainActivity.MainType.MainTypePunish.ordinal());
		}else if(v.getId() == R.id.btn_public){
			bundle.putInt("type", MainActivity.MainType.MainTypePublic.ordinal());
		}
		doActivity(MainActivity.class.getName(), bundle, R.anim.push_left_in,
				R.anim.push_left_out);
	}
}
