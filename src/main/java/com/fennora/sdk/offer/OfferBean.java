/*
 * Holds one offer's data as plain fields. Seven identity values are fixed by the constructor. All
 * other fields start null, 0 or false (except ori, which starts at 1) and are filled by setters
 * afterwards, so readers must expect any of them to be unset. Strings are kept exactly as
 * received, including numbers, sizes and colors, with no parsing or checks. Because the whole
 * object is serialized, every field type must stay Serializable, or writing it out fails with
 * NotSerializableException.
 */
package com.fennora.sdk.offer;

import com.fennora.sdk.model.CommentBean;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One offer of an offer answer (or of the init-offer list), passed to the ad screens in an Intent.
 */
public class OfferBean implements Serializable {
    /**
     * campaignid through creativeid come only from the constructor and have no setters, so they
     * cannot change after creation.
     */
    private String campaignid;
    private String resourceUrl;
    private String version;
    private String mdfive;
    /**
     * Passed in as an int by the constructor; this class places no limit on its value.
     */
    private int offerType;
    private String onlineUrl;
    private String creativeid;
    /**
     * Int flag, 0 until setIf_show_endcard runs; any value is accepted.
     */
    private int if_show_endcard;
    /**
     * Size kept as the received text; no unit is attached or parsed.
     */
    private String app_size;
    private String playicon_type;
    private String pkg_name;
    private String iconUrl;
    private String offerid;
    private String appstore_url;
    /**
     * adPkg and pkg_name are separate fields; setting one does not fill the other.
     */
    private String adPkg;
    /**
     * adClickUrl, appstore_url and adImpressionUrl are independent strings, each null until its
     * own setter runs.
     */
    private String adClickUrl;
    private String adCountry;
    /**
     * Amount and unit stay strings, the same types onRewardedAdRewarded takes, so they can be
     * handed on without conversion.
     */
    private String adCurrencyAmount;
    private String adCurrencyUnit;
    private String adImpressionUrl;
    /**
     * paidCountTime and trailTime are ints that stay 0 until their setters run.
     */
    private int paidCountTime;
    /**
     * Null until setCommentBeanArrayList runs; its CommentBean entries are Serializable, so the
     * list serializes along with the bean.
     */
    private ArrayList<CommentBean> commentBeanArrayList;
    private int trailTime;
    private boolean iveIsRewardedByLastState;
    private boolean iveIsRewardedByTimeOut;
    private int ivePaidCount;
    /**
     * End button text and colors are kept as given; no color format is checked.
     */
    private String endDownBtnText;
    private String endShopPic;
    private String endDownBtnBgColor;
    private String endDownBtnTextColor;
    private String endDownBtnEdgeColor;
    /**
     * endcardId, endcardMd5 and endcardUrl are set independently, so any of them may be null while
     * the others are set.
     */
    private String endcardId;
    private String endcardMd5;
    private String endcardUrl;
    /**
     * Text, null until setReq_id runs.
     */
    private String req_id;
    private String igeAddParams;
    /**
     * Int, 0 until setIgeVideoType runs.
     */
    private int igeVideoType;
    private String igeOfflineUrl;
    private String igeOnlineUrl;
    private String igeVideoCoverUrl;
    /**
     * The wall fields below are all text, including wallRate and wallDownloads, which callers must
     * parse if they need numbers.
     */
    private String wallIcon;
    private String wallIconName;
    private String wallTitle;
    private String endcardDes;
    private String wallTips;
    private String wallRate;
    private String wallDownloads;
    private String wallCover;
    private String playicon_video;
    private String appname;
    /**
     * Local file path kept apart from the remote video value; null until
     * setPlayicon_video_localPath runs.
     */
    private String playicon_video_localPath;
    /**
     * An int here, while ClickInfo takes its lead video flag as a String, so it must be converted
     * when copied across.
     */
    private int ige_leadvideo_flag;
    private String ige_switch_scene;
    private String ige_average_playtime;
    private String ige_leadvideo_online_url;
    private String ige_leadvideo_offline_url;
    private String ige_small_cover;
    /**
     * Kept as text, like app_size.
     */
    private String ige_leadvideo_filesize;
    private String ige_leadvideo_md5;
    private String newSessionId;
    /**
     * playicon_h5, playicon_md5, playicon_version and playiconObj hold play icon values per offer;
     * CountdownInfo keeps values of the same kinds per placement.
     */
    private String playicon_h5;
    private String playicon_md5;
    private String playicon_version;
    private String playiconObj;
    /**
     * Local copy path for the h5 page, null until set and kept apart from playicon_h5.
     */
    private String playicon_h5_localPath;
    private int ori = 1; //resource_orientation: 1 portrait, 0 landscape

    /**
     * Takes six String arguments and one int; swapping two of the strings, such as onlineUrl and
     * creativeid, compiles but stores each value in the other's field.
     */
    public OfferBean(String campaignid, String resourceUrl, String version, String mdfive, int offerType, String onlineUrl, String creativeid) {
        this.campaignid = campaignid;
        this.resourceUrl = resourceUrl;
        this.version = version;
        this.mdfive = mdfive;
        this.offerType = offerType;
        this.onlineUrl = onlineUrl;
        this.creativeid = creativeid;
    }

    public String getCampaignid() {
        return campaignid;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public String getVersion() {
        return version;
    }

    public String getMdfive() {
        return mdfive;
    }

    public int getOfferType() {
        return offerType;
    }

    public String getOnlineUrl() {
        return onlineUrl;
    }

    public String getCreativeid() {
        return creativeid;
    }

    public int getIf_show_endcard() {
        return if_show_endcard;
    }

    public void setIf_show_endcard(int if_show_endcard) {
        this.if_show_endcard = if_show_endcard;
    }

    public String getApp_size() {
        return app_size;
    }

    public void setApp_size(String app_size) {
        this.app_size = app_size;
    }

    public String getPlayicon_type() {
        return playicon_type;
    }

    public void setPlayicon_type(String playicon_type) {
        this.playicon_type = playicon_type;
    }

    public String getPkg_name() {
        return pkg_name;
    }

    public void setPkg_name(String pkg_name) {
        this.pkg_name = pkg_name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getOfferid() {
        return offerid;
    }

    public void setOfferid(String offerid) {
        this.offerid = offerid;
    }

    public String getAppstore_url() {
        return appstore_url;
    }

    public void setAppstore_url(String appstore_url) {
        this.appstore_url = appstore_url;
    }

    public String getAdPkg() {
        return adPkg;
    }

    public void setAdPkg(String adPkg) {
        this.adPkg = adPkg;
    }

    public String getAdClickUrl() {
        return adClickUrl;
    }

    public void setAdClickUrl(String adClickUrl) {
        this.adClickUrl = adClickUrl;
    }

    public void setAdCountry(String adCountry) {
        this.adCountry = adCountry;
    }

    public String getAdCurrencyAmount() {
        return adCurrencyAmount;
    }

    public void setAdCurrencyAmount(String adCurrencyAmount) {
        this.adCurrencyAmount = adCurrencyAmount;
    }

    public String getAdCurrencyUnit() {
        return adCurrencyUnit;
    }

    public void setAdCurrencyUnit(String adCurrencyUnit) {
        this.adCurrencyUnit = adCurrencyUnit;
    }

    public String getAdImpressionUrl() {
        return adImpressionUrl;
    }

    public void setAdImpressionUrl(String adImpressionUrl) {
        this.adImpressionUrl = adImpressionUrl;
    }

    public int getPaidCountTime() {
        return paidCountTime;
    }

    public void setPaidCountTime(int paidCountTime) {
        this.paidCountTime = paidCountTime;
    }

    /**
     * Returns the stored list itself, not a copy, so a caller that adds or removes entries changes
     * this bean.
     */
    public ArrayList<CommentBean> getCommentBeanArrayList() {
        return commentBeanArrayList;
    }

    /**
     * Stores the reference as given; null is accepted and is later returned by the getter.
     */
    public void setCommentBeanArrayList(ArrayList<CommentBean> commentBeanArrayList) {
        this.commentBeanArrayList = commentBeanArrayList;
    }

    public int getTrailTime() {
        return trailTime;
    }

    public void setTrailTime(int trailTime) {
        this.trailTime = trailTime;
    }

    public void setIveIsRewardedByLastState(boolean iveIsRewardedByLastState) {
        this.iveIsRewardedByLastState = iveIsRewardedByLastState;
    }

    public void setIveIsRewardedByTimeOut(boolean iveIsRewardedByTimeOut) {
        this.iveIsRewardedByTimeOut = iveIsRewardedByTimeOut;
    }

    public void setIvePaidCount(int ivePaidCount) {
        this.ivePaidCount = ivePaidCount;
    }

    public String getEndDownBtnText() {
        return endDownBtnText;
    }

    public void setEndDownBtnText(String endDownBtnText) {
        this.endDownBtnText = endDownBtnText;
    }

    public String getEndShopPic() {
        return endShopPic;
    }

    public void setEndShopPic(String endShopPic) {
        this.endShopPic = endShopPic;
    }

    public String getEndDownBtnBgColor() {
        return endDownBtnBgColor;
    }

    public void setEndDownBtnBgColor(String endDownBtnBgColor) {
        this.endDownBtnBgColor = endDownBtnBgColor;
    }

    public String getEndDownBtnTextColor() {
        return endDownBtnTextColor;
    }

    public void setEndDownBtnTextColor(String endDownBtnTextColor) {
        this.endDownBtnTextColor = endDownBtnTextColor;
    }

    public String getEndDownBtnEdgeColor() {
        return endDownBtnEdgeColor;
    }

    public void setEndDownBtnEdgeColor(String endDownBtnEdgeColor) {
        this.endDownBtnEdgeColor = endDownBtnEdgeColor;
    }

    public String getEndcardId() {
        return endcardId;
    }

    public void setEndcardId(String endcardId) {
        this.endcardId = endcardId;
    }

    public String getEndcardMd5() {
        return endcardMd5;
    }

    public void setEndcardMd5(String endcardMd5) {
        this.endcardMd5 = endcardMd5;
    }

    public String getEndcardUrl() {
        return endcardUrl;
    }

    public void setEndcardUrl(String endcardUrl) {
        this.endcardUrl = endcardUrl;
    }

    public String getReq_id() {
        return req_id;
    }

    public void setReq_id(String req_id) {
        this.req_id = req_id;
    }

    public String getIgeAddParams() {
        return igeAddParams;
    }

    public void setIgeAddParams(String igeAddParams) {
        this.igeAddParams = igeAddParams;
    }

    public int getIgeVideoType() {
        return igeVideoType;
    }

    public void setIgeVideoType(int igeVideoType) {
        this.igeVideoType = igeVideoType;
    }

    public String getIgeOfflineUrl() {
        return igeOfflineUrl;
    }

    public void setIgeOfflineUrl(String igeOfflineUrl) {
        this.igeOfflineUrl = igeOfflineUrl;
    }

    public void setIgeOnlineUrl(String igeOnlineUrl) {
        this.igeOnlineUrl = igeOnlineUrl;
    }

    public String getIgeVideoCoverUrl() {
        return igeVideoCoverUrl;
    }

    public void setIgeVideoCoverUrl(String igeVideoCoverUrl) {
        this.igeVideoCoverUrl = igeVideoCoverUrl;
    }

    public String getWallIcon() {
        return wallIcon;
    }

    public void setWallIcon(String wallIcon) {
        this.wallIcon = wallIcon;
    }

    public String getWallIconName() {
        return wallIconName;
    }

    public void setWallIconName(String wallIconName) {
        this.wallIconName = wallIconName;
    }

    public String getWallTitle() {
        return wallTitle;
    }

    public void setWallTitle(String wallTitle) {
        this.wallTitle = wallTitle;
    }

    public String getEndcardDes() {
        return endcardDes;
    }

    public void setEndcardDes(String endcardDes) {
        this.endcardDes = endcardDes;
    }

    public String getWallTips() {
        return wallTips;
    }

    public void setWallTips(String wallTips) {
        this.wallTips = wallTips;
    }

    public String getWallRate() {
        return wallRate;
    }

    public void setWallRate(String wallRate) {
        this.wallRate = wallRate;
    }

    public String getWallDownloads() {
        return wallDownloads;
    }

    public void setWallDownloads(String wallDownloads) {
        this.wallDownloads = wallDownloads;
    }

    public String getWallCover() {
        return wallCover;
    }

    public void setWallCover(String wallCover) {
        this.wallCover = wallCover;
    }

    public void setPlayicon_video(String playicon_video) {
        this.playicon_video = playicon_video;
    }

    public String getAppname() {
        return appname;
    }

    public void setAppname(String appname) {
        this.appname = appname;
    }

    public String getPlayicon_video_localPath() {
        return playicon_video_localPath;
    }

    public void setPlayicon_video_localPath(String playicon_video_localPath) {
        this.playicon_video_localPath = playicon_video_localPath;
    }

    public int getIge_leadvideo_flag() {
        return ige_leadvideo_flag;
    }

    public void setIge_leadvideo_flag(int ige_leadvideo_flag) {
        this.ige_leadvideo_flag = ige_leadvideo_flag;
    }

    public String getIge_switch_scene() {
        return ige_switch_scene;
    }

    public void setIge_switch_scene(String ige_switch_scene) {
        this.ige_switch_scene = ige_switch_scene;
    }

    public void setIge_average_playtime(String ige_average_playtime) {
        this.ige_average_playtime = ige_average_playtime;
    }

    public void setIge_leadvideo_online_url(String ige_leadvideo_online_url) {
        this.ige_leadvideo_online_url = ige_leadvideo_online_url;
    }

    public String getIge_leadvideo_offline_url() {
        return ige_leadvideo_offline_url;
    }

    public void setIge_leadvideo_offline_url(String ige_leadvideo_offline_url) {
        this.ige_leadvideo_offline_url = ige_leadvideo_offline_url;
    }

    public void setIge_small_cover(String ige_small_cover) {
        this.ige_small_cover = ige_small_cover;
    }

    public String getIge_leadvideo_filesize() {
        return ige_leadvideo_filesize;
    }

    public void setIge_leadvideo_filesize(String ige_leadvideo_filesize) {
        this.ige_leadvideo_filesize = ige_leadvideo_filesize;
    }

    public String getIge_leadvideo_md5() {
        return ige_leadvideo_md5;
    }

    public void setIge_leadvideo_md5(String ige_leadvideo_md5) {
        this.ige_leadvideo_md5 = ige_leadvideo_md5;
    }

    /**
     * Null until setNewSessionId runs.
     */
    public String getNewSessionId() {
        return newSessionId;
    }

    public void setNewSessionId(String newSessionId) {
        this.newSessionId = newSessionId;
    }

    public String getPlayicon_h5() {
        return playicon_h5;
    }

    public void setPlayicon_h5(String playicon_h5) {
        this.playicon_h5 = playicon_h5;
    }

    public String getPlayicon_md5() {
        return playicon_md5;
    }

    public void setPlayicon_md5(String playicon_md5) {
        this.playicon_md5 = playicon_md5;
    }

    public String getPlayicon_version() {
        return playicon_version;
    }

    public void setPlayicon_version(String playicon_version) {
        this.playicon_version = playicon_version;
    }

    /**
     * Returns the play icon object text as stored, unparsed.
     */
    public String getPlayiconObj() {
        return playiconObj;
    }

    public void setPlayiconObj(String playiconObj) {
        this.playiconObj = playiconObj;
    }

    public String getPlayicon_h5_localPath() {
        return playicon_h5_localPath;
    }

    public void setPlayicon_h5_localPath(String playicon_h5_localPath) {
        this.playicon_h5_localPath = playicon_h5_localPath;
    }

    /**
     * Any int is accepted; values other than 0 and 1 are not rejected.
     */
    public void setOri(int ori) {
        this.ori = ori;
    }

    /**
     * Returns ori, which is 1 unless setOri changed it; per the field note, 1 means portrait and 0
     * landscape.
     */
    public int getOriType() {
        return ori;
    }
}
