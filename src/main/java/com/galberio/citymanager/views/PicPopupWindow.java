/*
 * Shows a full-screen popup of media buttons (take or choose a photo, video or audio clip) plus
 * cancel, and reports which button was tapped. The host must implement onPicWindowListener: a
 * click dismisses the popup, then passes the button's view id to the fragment if one was given,
 * otherwise to the activity. The caller sets the public Show flags, calls refreshViews to hide the
 * buttons left false, and shows the window obtained from getPopupWindow. Dismissal nulls the
 * popupWindow field, so getPopupWindow then returns null unless setPopupWindow supplies a new one.
 */
package com.galberio.citymanager.views;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.galberio.citymanager.R;
import com.galberio.easyandroid.views.CustomBtn;

public class PicPopupWindow implements View.OnClickListener {
    private PopupWindow popupWindow;
    private CustomBtn takePhotoBtn, choosePicBtn, cancelBtn, takeVedio, chooseVedioBtn, takeAutioBtn, chooseAutioBtn;
    private Activity activity;
    /**
     * Set only by the fragment constructor; whether it is set decides who receives clicks.
     */
    private Fragment fragment;
    /**
     * All default to false, so refreshViews hides every media button unless the caller enables
     * some first.
     */
    public boolean isTakePhotoShow = false, isChoosePicShow = false, isTakeVedioShow = false, isChooseVedioShow = false, isTakeAudioShow = false, isChooseAudioShow = false;

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    public void setPopupWindow(PopupWindow popupWindow) {
        this.popupWindow = popupWindow;
    }

    public PicPopupWindow(Activity activity) {
        this.activity = activity;
        init(activity);
    }

    public PicPopupWindow(Fragment fragment) {
        this.fragment = fragment;
        // The fragment must already be attached, because the layout is inflated through its
        // activity.
        init(fragment.getActivity());
    }

    private void init(Activity activity) {
        LayoutInflater inflater = activity.getLayoutInflater();
        View view = inflater.inflate(R.layout.view_pic, null, false);
        // Fills the screen and takes focus, so a touch that misses the buttons lands on the root
        // view.
        popupWindow = new PopupWindow(view, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
        popupWindow.setAnimationStyle(R.style.animationFade);
        view.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A touch on the root view closes the popup; returning false lets the event
                // continue to other handlers.
                if (popupWindow != null && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
                return false;
            }
        });
        cancelBtn = (CustomBtn) view.findViewById(R.id.btn_cancel);
        cancelBtn.enablePressedEffect();
        cancelBtn.setOnClickListener(this);

        takePhotoBtn = (CustomBtn) view.findViewById(R.id.btn_take_photo);
        takePhotoBtn.enablePressedEffect();
        takePhotoBtn.setOnClickListener(this);

        choosePicBtn = (CustomBtn) view.findViewById(R.id.btn_choose_pic);
        choosePicBtn.enablePressedEffect();
        choosePicBtn.setOnClickListener(this);

        takeVedio = (CustomBtn) view.findViewById(R.id.btn_take_vedio);
        takeVedio.enablePressedEffect();
        takeVedio.setOnClickListener(this);

        chooseVedioBtn = (CustomBtn) view.findViewById(R.id.btn_choose_vedio);
        chooseVedioBtn.enablePressedEffect();
        chooseVedioBtn.setOnClickListener(this);

        takeAutioBtn = (CustomBtn) view.findViewById(R.id.btn_take_audio);
        takeAutioBtn.enablePressedEffect();
        takeAutioBtn.setOnClickListener(this);

        chooseAutioBtn = (CustomBtn) view.findViewById(R.id.btn_choose_audio);
        chooseAutioBtn.enablePressedEffect();
        chooseAutioBtn.setOnClickListener(this);
    }

    /**
     * Only hides buttons: one hidden once stays hidden even if its flag is later set to true.
     */
    public void refreshViews() {
        if (!isTakePhotoShow)
            takePhotoBtn.setVisibility(View.GONE);
        if (!isChoosePicShow)
            choosePicBtn.setVisibility(View.GONE);
        if (!isTakeVedioShow)
            takeVedio.setVisibility(View.GONE);
        if (!isChooseVedioShow)
            chooseVedioBtn.setVisibility(View.GONE);
        if (!isTakeAudioShow)
            takeAutioBtn.setVisibility(View.GONE);
        if (!isChooseAudioShow)
            chooseAutioBtn.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Cancel goes through this same path, so the listener also receives R.id.btn_cancel.
        popupWindow.dismiss();
        popupWindow = null;
        // The cast fails with ClassCastException if the host does not implement
        // onPicWindowListener.
        if (fragment != null)
            ((onPicWindowListener) fragment).onPicWindow(v.getId());
        else
            ((onPicWindowListener) activity).onPicWindow(v.getId());
    }

    public interface onPicWindowListener {
        /**
         * buttonId is the tapped view's id, such as R.id.btn_take_photo.
         */
        public void onPicWindow(int buttonId);
    }

}
