/*
 * Turns an offer-server response string into an `OfferConfig`, a list of per-placement
 * `CountdownInfo` entries and a list of app-wall animation settings. All parsing happens once,
 * inside the constructor. The constructor builds the JSON, then `parse` walks the `data` object,
 * fills the config with per-key defaults, and stores some values in preferences or through
 * `AdUtils`. `parsePlacement` also registers each capped placement with `AdActionHelper`. Callers
 * check `isValid` before using the getters, because a failed parse leaves `offerConfig` null.
 */
package com.fennora.sdk.net;

import android.content.Context;
import android.text.TextUtils;

import com.fennora.sdk.model.AdTypeConfig;
import com.fennora.sdk.model.CommentBean;
import com.fennora.sdk.model.OfferConfig;
import com.fennora.sdk.model.CountdownInfo;
import com.fennora.sdk.model.FrequencyCap;
import com.fennora.sdk.model.TimeUnit;
import com.fennora.sdk.sen.AdActionHelper;
import com.fennora.sdk.sen.AdUtils;
import com.fennora.sdk.sen.video.VideoPlayerConfig;
import com.fennora.websdk.PrefsHelper;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OfferParser {
	/**
	 * Holds the raw response JSON. `handleError` resets it to an empty object after a failure, so
	 * `toString` and `isValid` never see a null from either constructor path.
	 */
	private JSONObject responseJson;
	private Context context;

	/*-----------------广告投放参数------------------------------*/
	private OfferConfig offerConfig;
	private String title, version;
	private ArrayList<CountdownInfo> placements;
	private ArrayList<AdTypeConfig> appWallAnimations;

    /**
     * An empty or null `response` becomes `{}` rather than an error. Malformed JSON throws before
     * `parse` runs, so `offerConfig` stays null and `isValid` returns false. Both lists are
     * created before the try, so the getters never return null.
     */
    public OfferParser(Context context, String title, String version,
                       String response) {
        this.context = context;
        placements = new ArrayList<>();
        appWallAnimations = new ArrayList<>();
        try {
            if (TextUtils.isEmpty(response)) {
                responseJson = new JSONObject();
            } else {
                responseJson = new JSONObject(response);
            }

            parse(context);
            this.title = (TextUtils.isEmpty(title) ? "" : title);
            this.version = (TextUtils.isEmpty(version) ? "" : version);
        } catch (JSONException e) {
            e.printStackTrace();
            handleError();
        }
    }

    /**
     * Copies `responseJson` through a `toString` round trip, so the copy has its own JSON tree.
     * The config and both lists are assigned by reference, so changes to them are seen by both
     * parsers.
     */
    public OfferParser(OfferParser offerParserForSdk) {
        try {
            context = offerParserForSdk.getContext();
            responseJson = new JSONObject(offerParserForSdk.responseJson.toString());
            title = offerParserForSdk.title;
            version = offerParserForSdk.version;
            offerConfig = offerParserForSdk.getOfferConfig();
            placements = offerParserForSdk.getPlacements();
            appWallAnimations = offerParserForSdk.getAppWallAnimations();
        } catch (Exception ex) {
            ex.printStackTrace();
            handleError();
        }
    }

    @Override
    public String toString() {
        return responseJson.toString();
    }

    /**
     * All four conditions must hold: a `state` or `code` key, a `data` key, one of those status
     * values reading "1", and a built config. For example, `{"code":1,"data":{...}}` passes
     * because `optString` turns the number 1 into "1", while `"code":2` fails.
     */
    public boolean isValid() {
        boolean hasState = responseJson != null && (responseJson.has("state") || responseJson.has("code"));

        boolean hasData = hasState && (responseJson.has("data"));

        boolean valid = hasData && (TextUtils.equals(responseJson.optString("state", ""), "1") || TextUtils.equals(
                responseJson.optString("code", ""), "1"));

        valid = valid && (offerConfig != null);
        return valid;
    }

    /**
     * Any exception is caught and printed. Everything parsed before the failure point is kept:
     * placements already added and registered stay, and a config created at the `OfferConfig` step
     * stays partly filled.
     */
    private void parse(Context context) {
		try {
			// With an empty response, `dataJson` is null and the `pids` lookup throws a
			// `NullPointerException`. That exception is caught below, so no config is ever built.
			JSONObject dataJson = optObject(responseJson, "data");
			JSONObject playerJson = optObject(dataJson, "player");
			JSONArray pidJsonArr = dataJson.optJSONArray("pids");
			if (pidJsonArr != null) {
				for (int i = 0; i < pidJsonArr.length(); i++) {
					// Null array elements yield null from `parsePlacement` and are skipped. Each
					// non-null entry has already been registered by `parsePlacement` before it is
					// added here.
					CountdownInfo info = parsePlacement(dataJson, pidJsonArr.optJSONObject(i));
					if (info != null) {
						placements.add(info);
					}
				}
			}

			VideoPlayerConfig videoPlayerConfig = null;
			if (playerJson != null) {
				videoPlayerConfig = new VideoPlayerConfig();
				videoPlayerConfig.md5 = playerJson.optString("player_md5", "");
				videoPlayerConfig.version = playerJson.optInt("player_version", -1);
				videoPlayerConfig.url = playerJson.optString("player_url", "");
			}

			String tgaKey = dataJson.optString("tga_key", "");
			String initSwitchType = dataJson.optString("Init_switch_type", "1");
			// The default is seven days in seconds, 7*24*60*60 = 604800, kept as the string
			// "604800".
			String imageExpiryTime = dataJson.optString("imageExpiryTime",
					"" + 7 * 24 * 60 * 60);
			String adRootUrl = dataJson.optString("ad_url", "http://ad.adnetwork.example/");
			String dataRootUrl = dataJson.optString("data_url", "http://data.adnetwork.example/");
			String crashRootUrl = dataJson.optString("c_url", "http://crash.adnetwork.example");
			String materialUrl = dataJson.optString("material_url", "http://cdn.adnetwork.example/media/developer/android/");
			String templateUrl = dataJson.optString("template_url", "http://cdn.adnetwork.example/media/template/");

			int configCacheTTL = dataJson.optInt("config_pred", 4);
			double offerCacheTTL = dataJson.optDouble("offer_pred", 1);
			int pingCount = dataJson.optInt("ping_cout", 4);
			long videoDelayTime = dataJson.optLong("playicon_time", 2000);
			int imp_freq = dataJson.optInt("imp_freq", 20);
			int cacheSize = dataJson.optInt("cache_size", 20);
			// The default invalidation time is 60*60 = 3600.
			int adInvalTime = dataJson.optInt("ad_inva_time", 60 * 60);
			int endClosetime = dataJson.optInt("end_close_time", 1);
			String imp_unit = dataJson.optString("imp_unit", "4.0");

			//设置提示信息
			String privacyText = dataJson.optString("privacy_text", "");


			String debug = dataJson.optString("debug", "1");
			String t_switch_type = dataJson.optString("t_switch_type", "1");
			boolean is_display = dataJson.optBoolean("is_display", true);

			boolean report_data_switch = dataJson.optBoolean("report_data_switch", true);

			String ana = dataJson.optString("ana",
					"((?:Headless)?(Chrome|chrome))(?:\\)?;?)(?:(?:[:/ ])([0-9A-Z.]+)|/(?:[A-Z]*))");
			// A non-numeric `imp_unit` throws `NumberFormatException` here, before the config is
			// created, so the whole parse fails and `isValid` returns false.
			float impressionUnit = Float.parseFloat(imp_unit);

			JSONArray c_nodeJsonArr = dataJson.optJSONArray("c_node");
			JSONArray adUrlJsonArr = dataJson.optJSONArray("d_url");

			// The default cycle is 5*60 = 300.
			int schedule_cycle = dataJson.optInt("schedule_cycle", 5 * 60);

			JSONObject ige_json = optObject(dataJson, "ige");
			JSONObject store_json = optObject(dataJson, "store_config");

			JSONObject Interval_time_json = optObject(dataJson, "Interval_time");
			JSONObject downlaod_col = optObject(dataJson, "downlaod_col");
			JSONObject pop_up = optObject(dataJson, "pop_up");

			JSONObject unavaiab_pop_up = optObject(dataJson, "unavaiab_pop_up");
			JSONObject cutcenes = optObject(dataJson, "cutscenes");

			JSONArray appwall_ani_array = dataJson.optJSONArray("appwall_ani");
			if(appwall_ani_array!=null) {
				for (int i = 0; i < appwall_ani_array.length(); i++) {
					AdTypeConfig appwallinfo =parseAppWallAnimation( dataJson,appwall_ani_array.optJSONObject(i));
					if (appwallinfo != null) {
						appWallAnimations.add(appwallinfo);
					}
				}
			}
			JSONObject comments = optObject(dataJson,"comments");
			// The config is created only after every value above has been read and parsed. From
			// this point on, an exception leaves a non-null but incomplete config.
			offerConfig = new OfferConfig(videoPlayerConfig);
			offerConfig.setPlayIconTime(videoDelayTime);
			offerConfig.setImageExpiryTime(imageExpiryTime);
			offerConfig.setConfigCacheTtl(configCacheTTL);
			offerConfig.setCacheSize(cacheSize);
			// The default limit is always 30; no response key overrides it.
			offerConfig.setDefaultLimit(30);
			offerConfig.setOfferCacheTtl(offerCacheTTL);
			offerConfig.setImpressionFrequency(imp_freq);
			offerConfig.setImpressionUnit(impressionUnit);
			offerConfig.setInitSwitchOn(TextUtils.equals(initSwitchType, "1"));
			offerConfig.setTgaKey(tgaKey);
			// The tga key is written to preferences as well as the config, so it survives beyond
			// this parser instance.
			PrefsHelper.putString(context, "tgaKey", tgaKey);
			offerConfig.setAdUrl(adRootUrl);
			offerConfig.setCrashUrl(crashRootUrl);
			offerConfig.setTSwitchType(t_switch_type);
			offerConfig.setDisplay(is_display);
			offerConfig.setReportDataSwitch(report_data_switch);
			offerConfig.setEndCloseTime(endClosetime);
			offerConfig.setMaterialUrl(materialUrl);
			offerConfig.setTemplateUrl(templateUrl);
			offerConfig.setDataUrl(dataRootUrl);
			offerConfig.setAdInvalidTime(adInvalTime);
			offerConfig.setPrivacyText(privacyText);
			offerConfig.setAnaPattern(ana);

			offerConfig.setTimeoutLength(dataJson.optInt("timeout_len", 8));
			// Without a `store_config` object, the same defaults used for missing keys are
			// applied, so the store settings are set either way.
			if (store_json != null) {
				String reward = store_json.optString("reward", "30");
				int playicon = store_json.optInt("playicon", 1);
				int playbanner = store_json.optInt("playbanner", 1);
				String head_video = store_json.optString("headVideo", "10");
				String control_limit = store_json.optString("control_limit", "0");
				offerConfig.setStoreReward(reward);
				offerConfig.setStorePlayIcon(playicon);
				offerConfig.setStorePlayBanner(playbanner);
				offerConfig.setControlLimit(control_limit);
				offerConfig.setHeadVideo(head_video);
			} else {
				offerConfig.setStoreReward("30");
				offerConfig.setStorePlayIcon(1);
				offerConfig.setStorePlayBanner(1);
				offerConfig.setControlLimit("0");
				offerConfig.setHeadVideo("10");
			}
			// Unlike the store block, the interval setters are skipped entirely when
			// `Interval_time` is absent, leaving `OfferConfig`'s own values in place.
			if(Interval_time_json!=null){
				int playicon_Interval_time = Interval_time_json.optInt("playicon_Interval_time", 60);
				int playbanner_Interval_time = Interval_time_json.optInt("playbanner_Interval_time", 10);
				int appwall_interval_time = Interval_time_json.optInt("appwall_interval_time",20);
				int reward_interval_time = Interval_time_json.optInt("reward_interval_time",5);

				offerConfig.setPlayIconInterval(playicon_Interval_time);
				offerConfig.setPlayBannerInterval(playbanner_Interval_time);
				offerConfig.setAppWallInterval(appwall_interval_time);
				offerConfig.setRewardInterval(reward_interval_time);
			}
			offerConfig.setRetryRequest(dataJson.optInt("retryRequest", 0));
			// Comment timings are always set, using "3000"/"2500"/"2500" whether the object or
			// just its key is missing.
			CommentBean comment = new CommentBean();
			if(comments!=null){
				comment.setCom_delay_time(comments.optString("com_delay_time", "3000"));
				comment.setCom_show_time(comments.optString("com_show_time", "2500"));
				comment.setCom_switch_time(comments.optString("com_switch_time", "2500"));
			}else{
				comment.setCom_delay_time("3000");
				comment.setCom_show_time("2500");
				comment.setCom_switch_time("2500");
			}
			
			offerConfig.setComment(comment);

			if(ige_json!=null){
				offerConfig.setPlText(ige_json.optString("pl_text"));
			}
			// Download colours and both pop-up text sets are persisted through `AdUtils` instead
			// of the config, and only when their objects are present.
			if(downlaod_col!=null){
				AdUtils.saveDownloadColors(context, downlaod_col.optString("pl_text_col"), downlaod_col.optString("pl_text_bac_col"));
			}

			if(pop_up!=null){
				AdUtils.savePopUpTexts(context, pop_up.optString("marked_words_up"), pop_up.optString("marked_words_down")
						, pop_up.optString("marked_text"), pop_up.optString("marked_button_up")
						, pop_up.optString("marked_button_down"));
			}
			if(unavaiab_pop_up!=null){
				AdUtils.saveUnavailablePopUpTexts(context, unavaiab_pop_up.optString("unavaiab_marked_words_up"), unavaiab_pop_up.optString("unavaiab_marked_words_down")
						, unavaiab_pop_up.optString("unavaiab_marked_text")
						);
			}
			if(cutcenes!=null){
				offerConfig.setCutscenesType(cutcenes.optInt("cutscenes_type",0));
				offerConfig.setBackColor(cutcenes.optString("back_color_value","#FFCD00"));
				offerConfig.setLoadColor(cutcenes.optString("load_color_value","#FA0460"));
				offerConfig.setLoadTextColor(cutcenes.optString("load_text_color_value","#FFFFFF"));
				offerConfig.setLoadBorderColor(cutcenes.optString("load_border_color_value","#FFFFFF"));
			}


			// Non-numeric entries become `NaN` through `optDouble`, so the list length always
			// matches the JSON array.
			if (c_nodeJsonArr != null) {
				ArrayList<Double> cNodeList = new ArrayList<Double>();
				for (int i = 0; i < c_nodeJsonArr.length(); i++) {
					cNodeList.add(c_nodeJsonArr.optDouble(i));
				}
				offerConfig.setCNodes(cNodeList);
			}

			if (adUrlJsonArr != null) {
				ArrayList<String> adUrlList = new ArrayList<String>();
				for (int i = 0; i < adUrlJsonArr.length(); i++) {
					adUrlList.add(adUrlJsonArr.optString(i));
				}
				offerConfig.setDUrls(adUrlList);
			}
			offerConfig.setPingCount(pingCount);
			offerConfig.setScheduleCycle(schedule_cycle);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The `data` parameter is not read. A null element gives null; otherwise missing keys become
	 * empty strings and animation type 0.
	 */
	private AdTypeConfig parseAppWallAnimation(JSONObject data, JSONObject json) {
		AdTypeConfig atc = null;
		if (json != null) {
			String url = json.optString("appwall_coin_url");
			String md5 = json.optString("appwall_coin_md5");
			int animation_type = json.optInt("appwall_animation_type", 0);

			atc = new AdTypeConfig();
			atc.setAnimationType(animation_type);
			atc.setCoinUrl(url); atc.setCoinMd5(md5);
  		}
		return atc;
	}
	/**
	 * Builds one placement from a `pids` element and returns null only for a null element. The
	 * switch and reward flags are true only for the exact string "1". The frequency cap defaults
	 * to 8 per day.
	 */
	private CountdownInfo parsePlacement(JSONObject data, JSONObject pidJson) {
		CountdownInfo info = null;
		if (pidJson != null) {
			String pid_switch_type = pidJson.optString("pid_switch_type", "1");
			String show_reward = pidJson.optString("show_reward", "1");
			String pid_unit = pidJson.optString("pid_unit", TimeUnit.PER_DAY.value);
			int pid_freq = pidJson.optInt("pid_freq", 8);
			String pid = pidJson.optString("placement_id", "");
			String pid_type = pidJson.optString("pid_type", "");
			String appwall_type = pidJson.optString("appwall_type", "1");
			// Read from the top-level `data`, not the placement, so every placement gets the same
			// value.
			String t_switch_type = data.optString("t_switch_type", "1");
			int close_delay_time = pidJson.optInt("close_delay_time", 0);
			int wall_close_time = pidJson.optInt("wall_close_time", 3);
			int animation_type = pidJson.optInt("appwall_animation_type", 0);

			// Any unit other than the per-day value, including typos, maps to per-hour; "day" vs.
			// an unknown "week" would both yield per-hour unless equal to `PER_DAY.value`.
			TimeUnit timeUnit = TextUtils.equals(pid_unit, TimeUnit.PER_DAY.value) ? TimeUnit.PER_DAY : TimeUnit.PER_HOUR;
			FrequencyCap cap = buildFrequencyCap(timeUnit, pid_freq);

			info = new CountdownInfo(pid, pid_type, t_switch_type
					, TextUtils.equals(pid_switch_type, "1")
					, TextUtils.equals(show_reward, "1")
					, appwall_type ,close_delay_time,wall_close_time , cap);
			info.setAnimationType(animation_type);

			// The `tgp` object is built but never used.
			JSONObject tgp  = new JSONObject();
			// Play-icon settings are read only for `pid_type` "3", and only when a `playicon`
			// object exists and the placement object has more than one key. The raw `playicon`
			// JSON is also kept as a string.
			if(TextUtils.equals(pid_type, "3")){
				JSONObject play = pidJson.optJSONObject("playicon");
				if(pidJson!=null&&play!=null&&pidJson.length()>1){
					int play_icon_style_type = play.optInt("play_icon_style_type", 1);
					int playicon_animation = play.optInt("playicon_animation", 0);
					String playicon_h5 = play.optString("playicon_h5","");
					String playicon_md5 = play.optString("playicon_md5","");
					String playicon_version = play.optString("playicon_version","");
					info.setPlayIconStyleType(play_icon_style_type);
					info.setPlayIconAnimation(playicon_animation);
					info.setPlayIconH5(playicon_h5);
					info.setPlayIconMd5(playicon_md5);
					info.setPlayIconVersion(playicon_version);
					info.setPlayIconJson(play.toString());
				}
			}
			// Registration with `AdActionHelper` happens only when the builder produced a cap, and
			// it happens before the caller adds the placement to the list.
			if (cap != null) {
				AdActionHelper.registerPlacement(context, info);
			}
		}
		return info;
	}

	/**
	 * The limit is always enabled; only the unit and count vary per placement.
	 */
	private FrequencyCap buildFrequencyCap(TimeUnit timeUnit, int count) {
		FrequencyCap.Builder builder = new FrequencyCap.Builder();
		builder.setLimit(true, timeUnit, count);
		return builder.build();
	}

	/**
	 * Null-tolerant lookup: a null parent or a missing or non-object key both give null.
	 */
	private JSONObject optObject(JSONObject data, String name) {
		return data != null ? data.optJSONObject(name) : null;
	}

	/**
	 * Only the JSON is reset; the config and lists keep whatever was built before the failure.
	 */
	private void handleError() {
		responseJson = new JSONObject();
	}


	/**
	 * Returns the live field, null when parsing never reached config creation.
	 */
	public OfferConfig getOfferConfig() {
		return offerConfig;
	}

	/**
	 * The returned list is the internal one, so changes by callers affect this parser and any copy
	 * made from it.
	 */
	public ArrayList<AdTypeConfig> getAppWallAnimations() {
		return appWallAnimations;
	}

	public ArrayList<CountdownInfo> getPlacements() {
		return placements;
	}

	private Context getContext() {
		return context;
	}

}
