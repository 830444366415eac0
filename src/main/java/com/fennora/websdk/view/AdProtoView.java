/*
 * A clickable text badge that opens a stored URL in an external viewer through an ACTION_VIEW
 * intent. Both constructors install the same click handler. setPrivacyUrl only stores the address,
 * which is read when the badge is tapped.
 */
package com.fennora.websdk.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fennora.sdk.utils.SenLogger;

/**
 * The "Ad" badge in the top-left corner of the web ad; a tap opens the privacy page (config
 * privacy_text) in the browser.
 */
@SuppressLint("AppCompatCustomView")
public class AdProtoView extends TextView {
    /**
     * Null until setPrivacyUrl runs, and a tap does nothing while it is null or empty.
     */
    private String privacyUrl;

    public AdProtoView(Context context) {
        super(context);
        init();
    }

    public AdProtoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (TextUtils.isEmpty(privacyUrl)) {
                    return;
                }
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(privacyUrl));
                    // Needed because getContext() need not be an Activity, and starting an
                    // activity from another kind of context requires a new task.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    getContext().startActivity(intent);
                } catch (Exception e) {
                    SenLogger.e("AdProtoView", "cannot open privacy url " + privacyUrl);
                }
            }
        });
    }

    /**
     * orientation: 1 portrait, 0 landscape (the screen's; the badge looks the same in both).
     */
    public void setPrivacyUrl(String url, int orientation) {
        this.privacyUrl = url;
    }
}
