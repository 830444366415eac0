/*
 * Builds each dialog as a panel made in code, placed inside a ScrollView in a non-cancelable
 * Dialog, and shows it through show(), which keeps at most one dialog in the static field. The
 * callbacks follow the button: Continue gives onYesClicked then onDismissed, Quit and Close give
 * only onQuitted, and Download gives onDownloadClicked and leaves the dialog open. A shared
 * one-element flag tells the dismiss listener whether the close came from a quit.
 */
package com.fennora.sdk.sen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fennora.sdk.utils.SenLogger;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Locale;

/**
 * The two dialogs of the web ad screen, built in code: the return dialog (close tapped before the
 * end: go on playing or quit) and the oops dialog (the game could not be played: download or
 * close). In both a tap on the game's icon or name is a download click. Texts are the pop_up /
 * unavaiab_pop_up strings of the config.
 */
public class AdDialogHelper {
    private static final String TAG = "AdDialogHelper";
    /**
     * The dialog shown last; its own dismiss listener clears it, isShowing reads it and show()
     * replaces it.
     */
    private static Dialog dialog;

    public interface DialogCallback {
        void onShown();

        void onYesClicked();

        void onQuitted(Object... args);

        void onDownloadClicked(View v);

        void onDismissed();
    }

    public static boolean isShowing() {
        return dialog != null && dialog.isShowing();
    }

    public static void showReturnDialog(Activity activity, int showType, String gameName, float stars, String iconUrl, String clickUrl,
                                        String placementId, String campaignId, String amount, String unit, final DialogCallback callback) {
        SenLogger.d(TAG, "return dialog " + placementId + " " + campaignId + " " + clickUrl);
        // {words up, words down, text, button up, button down}
        String[] texts = AdUtils.getPopUpTexts(activity);
        LinearLayout panel = newPanel(activity, iconUrl, gameName, stars, callback);
        addText(panel, texts[0], 18);
        // The amount line appears for any showType but 2 when an amount is given; amount 100 with
        // unit coins reads "100 coins".
        if (showType != 2 && !TextUtils.isEmpty(amount)) {
            addText(panel, amount + " " + (unit != null ? unit : ""), 22);
        }
        addText(panel, texts[1], 14);
        addText(panel, texts[2], 14);
        // A one-element array, so the click listeners can set a flag that the dismiss listener
        // reads later.
        final boolean[] quitted = {false};
        // Made before the buttons because their listeners must dismiss this dialog.
        final Dialog d = newDialog(activity, panel, callback, quitted);
        addButton(panel, texts[3], "Continue", Color.parseColor("#2E7D32")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onYesClicked();
                // Dismissed after the callback; quitted stays false, so onDismissed follows.
                d.dismiss();
            }
        });
        addButton(panel, texts[4], "Quit", Color.parseColor("#757575")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Set before dismiss, so the dismiss listener skips onDismissed and the caller
                // sees only onQuitted.
                quitted[0] = true;
                d.dismiss();
                callback.onQuitted();
            }
        });
        show(d, callback);
    }

    public static void showOopsDialog(Activity activity, String iconUrl, float stars, String gameName, final DialogCallback callback) {
        // {words up, words down, download button text}
        String[] texts = AdUtils.getUnavailablePopUpTexts(activity);
        LinearLayout panel = newPanel(activity, iconUrl, gameName, stars, callback);
        addText(panel, texts[0], 18);
        addText(panel, texts[1], 14);
        final boolean[] quitted = {false};
        final Dialog d = newDialog(activity, panel, callback, quitted);
        addButton(panel, texts[2], "Download", Color.parseColor("#FF9600")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Does not dismiss: the dialog stays open until Close is tapped or show() replaces
                // it.
                callback.onDownloadClicked(v);
            }
        });
        // Empty text, so the button always reads Close.
        addButton(panel, "", "Close", Color.parseColor("#757575")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quitted[0] = true;
                d.dismiss();
                callback.onQuitted();
            }
        });
        show(d, callback);
    }

    private static void show(Dialog d, DialogCallback callback) {
        // Replacing an open dialog dismisses it, and that dialog's caller then gets onDismissed
        // unless it had quit.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        dialog = d;
        d.show();
        callback.onShown();
    }

    private static Dialog newDialog(Activity activity, View content, final DialogCallback callback, final boolean[] quitted) {
        final Dialog d = new Dialog(activity);
        d.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The panel scrolls inside the window, so a short (landscape) screen keeps both buttons whole.
        ScrollView scroll = new ScrollView(activity);
        scroll.addView(content);
        d.setContentView(scroll);
        // The back key and outside taps do not close it, so it closes through its buttons or
        // through show().
        d.setCancelable(false);
        Window window = d.getWindow();
        if (window != null) {
            // A transparent window background lets the panel's rounded white drawable set the
            // visible shape.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        d.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface di) {
                // A replaced dialog's dismiss can arrive after show() has stored the new one; this
                // check keeps it from clearing that field.
                if (dialog == d) {
                    dialog = null;
                }
                if (!quitted[0]) {
                    callback.onDismissed();
                }
            }
        });
        return d;
    }

    /** White rounded panel with the game's icon, name and rating on top; a tap on icon or name is a download click. */
    private static LinearLayout newPanel(Activity activity, String iconUrl, String gameName, float stars, final DialogCallback callback) {
        LinearLayout panel = new LinearLayout(activity);
        panel.setOrientation(LinearLayout.VERTICAL);
        panel.setGravity(Gravity.CENTER_HORIZONTAL);
        int pad = dp(activity, 20);
        panel.setPadding(pad, pad, pad, pad);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(Color.WHITE);
        bg.setCornerRadius(dp(activity, 12));
        panel.setBackgroundDrawable(bg);
        panel.setMinimumWidth(dp(activity, 280));

        CircleImageView icon = new CircleImageView(activity);
        icon.setBackgroundColor(Color.parseColor("#E0E0E0"));
        panel.addView(icon, new LinearLayout.LayoutParams(dp(activity, 64), dp(activity, 64)));
        // Without an initialised ImageLoader the icon stays a plain grey circle.
        if (!TextUtils.isEmpty(iconUrl) && ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().displayImage(iconUrl, icon);
        }
        View.OnClickListener download = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onDownloadClicked(v);
            }
        };
        icon.setOnClickListener(download);
        // The name row also opens the download; with an empty name it is hidden and cannot be
        // tapped.
        addText(panel, gameName, 16).setOnClickListener(download);
        if (stars > 0) {
            // Locale.US keeps the decimal point a dot; 3.96 stars shows as the star and 4.0, and a
            // rating of 0 or less hides the row.
            addText(panel, String.format(Locale.US, "\u2605 %.1f", stars), 14).setTextColor(Color.parseColor("#FFA000"));
        }
        return panel;
    }

    private static TextView addText(LinearLayout panel, String text, int sp) {
        TextView tv = new TextView(panel.getContext());
        tv.setText(text);
        tv.setTextSize(sp);
        tv.setTextColor(Color.parseColor("#212121"));
        tv.setGravity(Gravity.CENTER);
        int pad = dp(panel.getContext(), 4);
        tv.setPadding(0, pad, 0, pad);
        // Empty texts still get a view but stay GONE, so missing config strings leave no gap.
        tv.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        panel.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        return tv;
    }

    private static TextView addButton(LinearLayout panel, String text, String fallback, int color) {
        // Empty config text falls back to the given label, so a button is never blank.
        TextView button = addText(panel, TextUtils.isEmpty(text) ? fallback : text, 16);
        button.setTextColor(Color.WHITE);
        GradientDrawable bg = new GradientDrawable();
        bg.setColor(color);
        bg.setCornerRadius(dp(panel.getContext(), 20));
        button.setBackgroundDrawable(bg);
        int pad = dp(panel.getContext(), 10);
        button.setPadding(pad, pad, pad, pad);
        // The cast holds because addText added the view with LinearLayout.LayoutParams.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) button.getLayoutParams();
        lp.topMargin = dp(panel.getContext(), 10);
        button.setLayoutParams(lp);
        return button;
    }

    private static int dp(Context context, int dp) {
        // Rounds to the nearest pixel: 20 dp at density 1.33 is 26.6 px, plus 0.5 gives 27.1,
        // which the cast turns into 27.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
