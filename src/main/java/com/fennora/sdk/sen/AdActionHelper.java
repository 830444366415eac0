/*
 * Stores show counts, window ends and sleep times per placement in AdUtils preferences under
 * buildKey names, and keeps each registered placement's FrequencyCap in memory.
 * recordPlacementShow needs registerPlacement first to start a timed window; getPlacementCapStatus
 * checks the pace sleep before the count window. Campaign counts are only read here.
 */
package com.fennora.sdk.sen;

import android.content.Context;

import com.fennora.sdk.model.CountdownInfo;
import com.fennora.sdk.model.FrequencyCap;

import java.util.HashMap;

/**
 * Show caps. A placement is capped per pace while its pidinfo sleep lasts and per count when its
 * shows in the current FrequencyCap window reach the count; a campaign is capped per count when
 * its stored show count reaches the max. Counts live in AdUtils' preferences.
 */
public class AdActionHelper {
    private static final String PLACEMENT_SHOWS = "CappingManager.CURRENT_NUMBER_OF_SHOWS";
    private static final String PLACEMENT_WINDOW_END = "CappingManager.CURRENT_CAP_TIME";
    private static final String PLACEMENT_SLEEP_UNTIL = "CappingManager.SLEEP_UNTIL";
    private static final String CAMPAIGN_SHOWS = "CappingManager.CURRENT_NUMBER_OF_SHOWS_OFFER";
    /**
     * Filled by registerPlacement and read by recordPlacementShow; it lives only in memory, unlike
     * the counters.
     */
    private static final HashMap<String, FrequencyCap> placementCaps = new HashMap<>();

    public enum CapStatus {
        NOT_CAPPED,
        CAPPED_PER_COUNT,
        CAPPED_PER_PACE
    }

    public static String buildKey(String prefix, String id) {
        // Prefix CappingManager.SLEEP_UNTIL and id p1 give CappingManager.SLEEP_UNTIL_p1.
        return prefix + "_" + id;
    }

    public static synchronized void registerPlacement(Context context, CountdownInfo placement) {
        if (placement != null) {
            placementCaps.put(placement.getPlacementId(), placement.getFrequencyCap());
        }
    }

    public static void setPlacementSleepUntil(Context context, String placementId, long untilMs) {
        AdUtils.putLong(context, buildKey(PLACEMENT_SLEEP_UNTIL, placementId), untilMs);
    }

    /**
     * Counts one show of the placement in its FrequencyCap window (a new window starts with the
     * first show after the last one ended).
     */
    public static synchronized void recordPlacementShow(Context context, String placementId) {
        FrequencyCap cap = placementCaps.get(placementId);
        long now = System.currentTimeMillis();
        String countKey = buildKey(PLACEMENT_SHOWS, placementId);
        String endKey = buildKey(PLACEMENT_WINDOW_END, placementId);
        int count = AdUtils.getInt(context, countKey, 0);
        // With a cap of 3 per hour, shows at 0, 20 and 40 minutes set the end to 60 and the count
        // to 3; from minute 60 on, this check passes again and the next show restarts the count at
        // 1.
        if (now >= AdUtils.getLong(context, endKey, 0L)) {
            count = 0;
            // Without a registered cap or time unit no new end is stored, so every show resets the
            // count to 1.
            if (cap != null && cap.getTimeUnit() != null) {
                AdUtils.putLong(context, endKey, now + cap.getTimeUnit().toMillis());
            }
        }
        AdUtils.putInt(context, countKey, count + 1);
    }

    public static synchronized CapStatus getPlacementCapStatus(Context context, CountdownInfo placement) {
        if (placement == null) {
            return CapStatus.NOT_CAPPED;
        }
        String placementId = placement.getPlacementId();
        long now = System.currentTimeMillis();
        if (now < AdUtils.getLong(context, buildKey(PLACEMENT_SLEEP_UNTIL, placementId), 0L)) {
            return CapStatus.CAPPED_PER_PACE;
        }
        FrequencyCap cap = placement.getFrequencyCap();
        // The count caps only while the stored window is open and the cap is enabled; an expired
        // window means not capped, even before the next show resets the count.
        if (cap != null && cap.isEnabled()
                && now < AdUtils.getLong(context, buildKey(PLACEMENT_WINDOW_END, placementId), 0L)
                && AdUtils.getInt(context, buildKey(PLACEMENT_SHOWS, placementId), 0) >= cap.getCount()) {
            return CapStatus.CAPPED_PER_COUNT;
        }
        return CapStatus.NOT_CAPPED;
    }

    public static CapStatus getCampaignCapStatus(Context context, String campaignId, int max) {
        // A max of 0 or less always caps.
        if (AdUtils.getInt(context, buildKey(CAMPAIGN_SHOWS, campaignId), 0) >= max) {
            return CapStatus.CAPPED_PER_COUNT;
        }
        return CapStatus.NOT_CAPPED;
    }
}
