package com.fennora.sdk.utils;

import android.content.Context;

import com.fennora.sdk.sen.AdSdkManager;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Runs PingUtil.pingHosts now and then every schedule_cycle seconds until stop().
 */
public class PingScheduler {
    private final Context context;
    private Timer timer;

    public PingScheduler(Context context) {
        this.context = context.getApplicationContext();
    }

    public synchronized void start() {
        if (timer != null) {
            return;
        }
        int cycle = 300;
        if (AdSdkManager.getInstance().getConfig() != null && AdSdkManager.getInstance().getConfig().getOfferConfig() != null) {
            cycle = AdSdkManager.getInstance().getConfig().getOfferConfig().getScheduleCycle();
        }
        timer = new Timer("sen-ping", true);
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                PingUtil.pingHosts(context);
            }
        }, 0, Math.max(1, cycle) * 1000L);
    }

    public synchronized void stop() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
