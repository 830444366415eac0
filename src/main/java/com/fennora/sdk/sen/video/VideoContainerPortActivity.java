/*
 * Supplies the container activity with a video bridge made from its inherited ad fields,
 * registered under the name "VideoJsInterface", and reports play mode 2. The base activity does
 * all the setup; onCreate only calls through.
 */
package com.fennora.sdk.sen.video;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.fennora.sdk.sen.WebViewContainerActivity;

public class VideoContainerPortActivity extends WebViewContainerActivity {


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public VideoJsInterfaceBase createVideoBridge() {
        return new VideoJsInterfaceImpl(this, placementId, unit, amount, campaignId, clickUrl, appstoreUrl,
                impressionUrl,offerId,sessionId,oldSessionId, videoUrl,showType,videoType,ifShowEndcard, loadLatency);
    }

    @Override
    public String getBridgeName() {
        return "VideoJsInterface";
    }

    @Override
    public int getPlayMode() {
        return 2;
    }
}
