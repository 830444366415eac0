/*
 * Shows an ad card with an icon, title, star rating and download button, then a countdown that
 * replaces the info row with a seconds counter. The constructors inflate the layout and bind every
 * view in init, so setParams and startCountDown only work after construction. setParams fills the
 * text, stars and icon, and startCountDown runs a one-second timer whose ticks update the counter.
 * The icon comes from a local cover file when one exists, and otherwise from its URL; a local hit
 * also records its access time in the cache database. Taps on the download container go to the
 * listener registered through setOnDownloadClickListener.
 */
package com.fennora.websdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.fennora.sdk.R;
import com.fennora.sdk.cover.CoverPreloadTask;
import com.fennora.sdk.events.DataBaseStorage;
import com.fennora.sdk.model.CacheStatus;
import com.fennora.sdk.sen.AdUtils;
import com.fennora.websdk.utils.StorageUtils;

import java.io.File;

public class IGECountDownView extends LinearLayout {

    //Listener
    private OnDownloadClickListener mOnDownloadClickListener=null;

    private ImageView ivIcon;
    private TextView tv_download;
    private LinearLayout ll_download_container;

    private LinearLayout ll_info;//下载信息item

    private LinearLayout ll_star;
    private ImageView iv_star0;
    private ImageView iv_star1;
    private ImageView iv_star2;
    private ImageView iv_star3;
    private ImageView iv_star4;

    private TextView tv_score;
    private TextView tv_title;

    private String iconUrl;
    private String title;
    private String score;

    private LinearLayout ll_count;
    private TextView tv_count;
    /**
     * onTick compares this value with millisUntilFinished, so it works as a threshold in
     * milliseconds, not seconds.
     */
    private int intervalToShowCountDown;
    /**
     * Created by the first startCountDown call and never replaced, so only one countdown runs per
     * view.
     */
    private CountDownTimer timer=null;

    private RelativeLayout RelativeLayout_igeCountdown;


    public IGECountDownView(Context context) {
        super(context);
        init(context);
    }

    public IGECountDownView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public IGECountDownView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public interface OnDownloadClickListener{
        public void onClickDownload(View v);
    }
    public void setOnDownloadClickListener(OnDownloadClickListener mOnDownloadClickListener){
        this.mOnDownloadClickListener=mOnDownloadClickListener;
    }

    /**
     * 设置标题、图标、得分
     * @param intervalToShowCountDown
     * @param title
     * @param score
     * @param downloadType
     */
    public void setParams(int intervalToShowCountDown, String previewUrl, String title, String score, String iconUrl, String downloadType){
        this.intervalToShowCountDown=intervalToShowCountDown;
        this.title=title;
        this.score=score;
        this.iconUrl=iconUrl;

        tv_title.setText(title);
        tv_download.setText(downloadType);

        // fScore stays 0 when score is null or not a number, because parseFloat throws and the
        // exception is swallowed. The stars then take the last branch while tv_score still shows
        // the raw string.
        float fScore=0.0f;
        try {
            fScore=Float.parseFloat(score);
        } catch (Exception e){
            e.printStackTrace();
        }
        tv_score.setText(score);

        if(fScore>=4){
            ll_star.setVisibility(VISIBLE);
        } else {
            ll_star.setVisibility(VISIBLE);
        }

        // Four stars are always full and only the fifth changes. For example, "5" gives five full
        // stars, "4.7" gives four full and a half, and "4.2" gives four full with the fifth empty
        // and hidden.
        if(fScore>=5){
            iv_star0.setImageResource(R.drawable.sdk_star_full);
            iv_star1.setImageResource(R.drawable.sdk_star_full);
            iv_star2.setImageResource(R.drawable.sdk_star_full);
            iv_star3.setImageResource(R.drawable.sdk_star_full);
            iv_star4.setImageResource(R.drawable.sdk_star_full);

            iv_star4.setVisibility(VISIBLE);
        } else if(fScore>=4.5){
            iv_star0.setImageResource(R.drawable.sdk_star_full);
            iv_star1.setImageResource(R.drawable.sdk_star_full);
            iv_star2.setImageResource(R.drawable.sdk_star_full);
            iv_star3.setImageResource(R.drawable.sdk_star_full);
            iv_star4.setImageResource(R.drawable.sdk_star_half);

            iv_star4.setVisibility(VISIBLE);
        } else {
            iv_star0.setImageResource(R.drawable.sdk_star_full);
            iv_star1.setImageResource(R.drawable.sdk_star_full);
            iv_star2.setImageResource(R.drawable.sdk_star_full);
            iv_star3.setImageResource(R.drawable.sdk_star_full);
            iv_star4.setImageResource(R.drawable.sdk_star_empty);

            iv_star4.setVisibility(INVISIBLE);
        }

        //Load Icon

        displayLocalOrOnlineUrl(getContext(), this.iconUrl, ivIcon);

    }

    public void startCountDown(int duration){
        RelativeLayout_igeCountdown.setVisibility(VISIBLE);
        ll_info.setVisibility(VISIBLE);

        // A second call while the timer exists only shows the views again; the running timer keeps
        // its first duration and is not restarted.
        if(timer==null){
            // duration is in seconds and is turned into milliseconds, with one tick per second.
            // For example, 5 gives 5000 ms and about five ticks.
            timer=new CountDownTimer(duration*1000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Integer division truncates, so 3500 ms left shows "3 s".
                    tv_count.setText((int) (millisUntilFinished/1000)+" s");
                    // When the remaining time reaches the threshold, the counter replaces the info
                    // row. Nothing switches it back, so later ticks only rewrite the number.
                    if(millisUntilFinished<=intervalToShowCountDown){
                        RelativeLayout_igeCountdown.setVisibility(VISIBLE);
                        ll_count.setVisibility(VISIBLE);
                        ll_info.setVisibility(View.INVISIBLE);
                    }
                }

                // On finish the views stay as the last tick left them, showing the last whole
                // second.
                @Override
                public void onFinish() {

                }
            };

            timer.start();
        }

    }

    private void init(Context context){
        // The layout is inflated into this view, so rootView is this LinearLayout and every lookup
        // below searches its children.
        View rootView=View.inflate(context, R.layout.sdk_ige_countdown, this);

        ivIcon = (ImageView) rootView.findViewById(R.id.iv_icon);

        tv_download = (TextView) rootView.findViewById(R.id.tv_download);
        ll_download_container = (LinearLayout) rootView.findViewById(R.id.ll_download_container);
        RelativeLayout_igeCountdown=(RelativeLayout) rootView.findViewById(R.id.RelativeLayout_igeCountdown);

        //Set Style
        String[] colors = AdUtils.getColors(context);
        //set text color
        if (!TextUtils.isEmpty(colors[0])) {
            // Color.parseColor throws IllegalArgumentException for an unparsable string, so a
            // non-empty entry must be a valid color such as "#RRGGBB".
            tv_download.setTextColor(Color.parseColor(colors[0]));
        }
        //set button color
        if (!TextUtils.isEmpty(colors[1])) {
            // A single color fills the button and draws its 1 px stroke, with corners of 4 dp
            // converted to pixels. This replaces the container's background from the layout.
            GradientDrawable gradientDrawable = new GradientDrawable();
            gradientDrawable.setCornerRadius(AdUtils.dipToPx(4.0F));
            gradientDrawable.setStroke(1, Color.parseColor(colors[1]));
            gradientDrawable.setColor(Color.parseColor(colors[1]));
            ll_download_container.setBackgroundDrawable(gradientDrawable);
        }

        ll_info = (LinearLayout) rootView.findViewById(R.id.ll_info);

        ll_star = (LinearLayout) rootView.findViewById(R.id.ll_star);

        tv_title = (TextView) rootView.findViewById(R.id.tv_title);
        tv_score = (TextView) rootView.findViewById(R.id.tv_score);
        iv_star0 = (ImageView) rootView.findViewById(R.id.iv_start0);
        iv_star1 = (ImageView) rootView.findViewById(R.id.iv_start1);
        iv_star2 = (ImageView) rootView.findViewById(R.id.iv_start2);
        iv_star3 = (ImageView) rootView.findViewById(R.id.iv_start3);
        iv_star4 = (ImageView) rootView.findViewById(R.id.iv_start4);

        ll_count=(LinearLayout) rootView.findViewById(R.id.ll_count);
        tv_count= (TextView) rootView.findViewById(R.id.tv_count);

        // The view passed to the listener is the container that was tapped, not the inner text.
        ll_download_container.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(mOnDownloadClickListener!=null){
                    mOnDownloadClickListener.onClickDownload(v);
                }
            }
        });
    }

    /**
     * A null or empty url does nothing, so the image view keeps whatever image it had before.
     */
    private void displayLocalOrOnlineUrl(Context context, String url, ImageView imageView){
        if (!TextUtils.isEmpty(url)) {
            //判断链接是否存在
            String localPath = StorageUtils.getFilesPath(context, "local_cover") + File.separator + CoverPreloadTask.getUrlName(url);
            // The path is the "local_cover" files directory joined with the name
            // CoverPreloadTask.getUrlName derives from the url. The same url therefore always maps
            // to the same local file.
            if (new File(localPath).exists()) {
                //存在取本地
                ImageLoader.getInstance().displayImage("file://" + localPath, imageView);

                //本地缓存更新访问时间，给删除本地缓存算法用
                CacheStatus cacheStatus = new CacheStatus();
                // The record stores the cover path and the current epoch time in milliseconds as a
                // string.
                cacheStatus.setCoverPath(localPath);
                cacheStatus.setUpdateTime(System.currentTimeMillis() + "");
                DataBaseStorage.getInstance(context).insertOrUpdateCacheStatus(cacheStatus, 2);

            } else {
                //不存在取在线
                ImageLoader.getInstance().displayImage(url, imageView);
            }
        }
    }
}
