/*
 * A ViewPager that shows one text page per article with a row of indicator dots and can advance to
 * the next article every five seconds. setDataAndGroup must run first: it fills the pages and the
 * dots, in the caller's LinearLayout, in the same order, so page i matches dot i. Auto-scroll is a
 * chain. startScroll starts a thread that sleeps TIME_NEXT and then posts to scrollerHandler,
 * whose handleMessage calls startScroll to queue the next tick before advancing. pauseScroll
 * breaks the chain through the shared isRunning flag, pending-message removal and interrupting the
 * sleeper.
 */
package com.galberio.citymanager.views;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.galberio.citymanager.R;
import com.galberio.citymanager.activities.Main1Activity;
import com.galberio.citymanager.activities.MainActivity;
import com.galberio.citymanager.beans.ArticleResp;
import com.galberio.easyandroid.views.CustomTv;

import java.util.ArrayList;
import java.util.List;

public class MessageViewPager extends ViewPager {

    /**
     * Delay between pages in milliseconds.
     */
    private static final int TIME_NEXT = 5000;

    /**
     * Replaced by setDataAndGroup and read by the handler on every tick.
     */
    public List<ArticleResp.Article> articles = new ArrayList<>();

    private List<LinearLayout> views = new ArrayList<>();
    private List<ImageView> tips = new ArrayList<>();
    /**
     * Position of the article shown by the latest tick; it is not reset when new data arrives.
     */
    private int index = 0;
    private Thread thread;
    /**
     * Volatile because the sleeper thread clears it while the UI thread reads and sets it.
     */
    private volatile boolean isRunning = false;
    private Context context;

    public MessageViewPager(Context context) {
        super(context);
        this.context = context;
        initDatas();
    }

    public MessageViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initDatas();
    }

    private void initDatas() {
    }

    /**
     * Rebuilds pages and dots from scratch but keeps index, so a later startScroll resumes at
     * index modulo the new size.
     */
    public void setDataAndGroup(List<ArticleResp.Article> articles, LinearLayout ll) {
        this.articles = articles;
        ll.removeAllViews();
        tips = new ArrayList<>();
        views = new ArrayList<>();
        // With 3 articles this adds three dots and three pages, in matching order.
        for (int i = 0, k = articles.size(); i < k; i++) {
            addGroups(ll);
            addMessage(articles.get(i));
        }
        // Highlights the first dot to match the adapter's initial page 0.
        setImageBackground(0);
        setAdapter(new HomePagerAdapter(views));
        setOnPageChangeListener(onPageChangeListener);
    }

    private void addGroups(LinearLayout ll) {
        ImageView iv = new ImageView(getContext());
        iv.setLayoutParams(new LinearLayout.LayoutParams(100, 5));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        params.leftMargin = 5;
        params.rightMargin = 5;
        iv.setImageResource(R.drawable.gray_point);
        ll.addView(iv, params);
        tips.add(iv);
    }

    private void addMessage(ArticleResp.Article message) {
        LinearLayout ll = (LinearLayout) View.inflate(getContext(), R.layout.view_message, null);
        CustomTv tv = (CustomTv) ll.findViewById(R.id.tv_message);
        tv.setText(message.summary);
        // Every page opens the same screen with fixed extras; which article was tapped is not
        // passed on.
        tv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putInt("type", MainActivity.MainType.MainTypePublic.ordinal());
                bundle.putInt("index", 6);
                Intent intent = new Intent(context, Main1Activity.class);
                intent.putExtras(bundle);
                context.startActivity(intent);
            }
        });
        views.add(ll);
    }

    private OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Keeps the blue dot on the page just reached, whether by swipe or by auto-scroll.
            setImageBackground(position % views.size());
        }
    };

    private Handler scrollerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Passes its guard because the sleeper cleared isRunning before posting; this queues
            // the next tick and re-selects the current page before index moves.
            startScroll();
            index++;
            // Wraps around: with 3 articles index goes 2, then 0; a shorter new list restarts at 0.
            if (index >= articles.size()) index = 0;
            setCurrentItem(index % articles.size(), true);
            // Records the article now shown as the view's tag.
            setTag(articles.get(index));
        }

    };

    public void startScroll() {
        // While a tick is pending, repeat calls start no second thread; a null or empty list
        // starts nothing.
        if (!isRunning && articles != null && articles.size() != 0) {
            isRunning = true;
            setCurrentItem(index % articles.size(), true);
            thread = new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        Thread.sleep(TIME_NEXT);
                        // Cleared before posting so the startScroll call inside handleMessage is
                        // allowed to run.
                        isRunning = false;
                        scrollerHandler.sendEmptyMessage(0);
                    } catch (InterruptedException e) {
                        // An interrupt from pauseScroll lands here during the sleep, so no message
                        // is posted and the chain stops.
                        e.printStackTrace();
                    }
                }
            });
            thread.start();
        }
    }

    public void pauseScroll() {
        isRunning = false;
        // A tick the sleeper has already posted would restart scrolling.
        scrollerHandler.removeMessages(0);
        if (thread != null) {
            thread.interrupt();
        }
        thread = null;
    }

    /**
     * An index outside the dot range leaves every dot gray.
     */
    private void setImageBackground(int selectItems) {
        for (int i = 0, k = tips.size(); i < k; i++) {
            if (i == selectItems) {
                tips.get(i).setImageResource(R.drawable.blue_point);
            } else {
                tips.get(i).setImageResource(R.drawable.gray_point);
            }
        }
    }

    /**
     * Serves the same page list that setDataAndGroup built; pages are kept in that list and only
     * attached or detached.
     */
    public class HomePagerAdapter extends PagerAdapter {

        private List<LinearLayout> views = new ArrayList<>();

        public HomePagerAdapter(List<LinearLayout> views) {
            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Holds because instantiateItem returns the page view itself as the item key.
            return view == object;
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(views.get(position % views.size()));
        }

        @Override
        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(views.get(position % views.size()), 0);
            // Because getCount equals the list size, valid positions are already in range and the
            // modulo leaves them unchanged, e.g. 2 % 3 = 2.
            return views.get(position % views.size());
        }

    }

}
