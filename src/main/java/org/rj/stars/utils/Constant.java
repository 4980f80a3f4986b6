/*
 * Holds the app-wide constants other classes share: intent extra names, SharedPreferences keys,
 * action strings, status and type codes, sizes, and icon addresses. String values act as lookup
 * names, so changing one breaks access to anything already stored or passed under the old name.
 */
package org.rj.stars.utils;

public class Constant {
	
	 /**
	  * Post type codes 0, 1 and 2 are distinct values of one field; a new type needs an unused
	  * value.
	  */
	 public static final int POST_TYPE_DEFAULT = 0;
	 
	 public static final int POST_TYPE_ANNUNCIATE = 1;
	 
	 public static final int POST_TYPE_ACTIVITY = 2;

    /**
     * A two-value direction flag, 0 and 1.
     */
    public static final int OLDER = 0;

    public static final int NEWER = 1;
	
	 public static final String USER = "user";
	 
	 public static final String NICKNAME = "nickname";
    
    public static final String ACCOUNT = "account";
    
    public static final String PASSWD = "passwd";
    
    public static final String CODE = "code";
    
    public static final String MOMENT = "moment";
    
    public static final String VIDEO = "video";

    public static final String BLACK_FLAG = "black_flag";

    public static final String SETTINGS = "settings";

    public static final String POSITION = "position";

    public static final String CURVERSION = "curVersion";
    
    public static final String BLOG_CACHE = "blog_cache";

    public static final String AID = "aid";
    
    /**
     * LOGIN_OK, RESULT_DELETE and RESULT_USER are distinct int codes: 111, 10 and 11.
     */
    public static final int LOGIN_OK = 111;

    public static final int RESULT_DELETE = 10;

    public static final int RESULT_USER = 11;

    /**
     * ADD_ATTENTION and ADD_BLACK are both 1, and RM_ATTENTION and RM_BLACK both 2, so only the
     * calling context tells the two action pairs apart.
     */
    public static final int ADD_ATTENTION = 1;// 添加关注
    public static final int RM_ATTENTION  = 2;// 取消关注

    public static final int ADD_BLACK = 1;// 添加黑名单
    public static final int RM_BLACK  = 2;// 取消黑名单

    public static final String HOMEPAGE_HEADER_HEIGHT = "homepage_header_height";

    public static final String RECOMMEND_AVATAR_SIZE = "recommend_avatar_size";

    public static final String MOMENT_SMALL_IMAGE_SIZE = "comment_image_small_size";

    public static final String IMAGE_COUNT = "image_count";

    public static final String POPULARTITY_NUM = "popularity_num";

    public static final String ATTENTION_FLAG = "attention_flag";

    public static final String TIME = "time";

    public static final String TITLE = "title";

    public static final String COMMENT_COUNT = "comment_count";

    public static final String PROFILE_PREFERENCE_NAME = "profile_pre";

    public static final String MOMENT_POSITION = "moment_position";

    public static final String MOMENT_HEADER_BG_HEIGHT = "moment_header_bg_height";

    /**
     * Three distinct selector values, 0 to 2, for one live cloud type setting.
     */
    public static final int LIVE_CLOUD_TYPE_QQ = 0;

    public static final int LIVE_CLOUD_TYPE_YY = 1;

    public static final int LIVE_CLOUD_TYPE_UCLOUD = 2;

    public static final String QINIU_LAST_TIME = "qiniu_last_time";

    public static final String QINIU_EXPIRES = "qiniu_expires";

    public static final String QINIU_PREFERENCE = "qiniu_preference";

    public static final String QINIU_TOKEN = "qiniu_token";

    public static final String QINIU_CDN = "qiniu_cdn";

    public static final String QINIU_UPLOAD_URL = "qiniu_url";

    /**
     * Digits kept as strings, for places that compare or send text rather than ints.
     */
    public static final String NO_1 = "1";

    public static final String NO_2 = "2";

    public static final String NO_3 = "3";

    public static final String NO_4 = "4";

    public static final String NO_0 = "0";

    /**
     * The default row count is 10; moment comments use 50.
     */
    public static final int DEFAULT_ROW_COUNT = 10;

    public static final int MOMENT_COMMENT_ROW_COUNT = 50;

    public static final String SENDER_ID = "senderID";

    public static final String SERVICE = "service";

    /**
     * Same text as the package prefix of the NEW_*_ACTION strings below.
     */
    public static final String PACKAGE_NAME = "org.rj.stars";

    public static final String USER_ID = "user_id";

    /**
     * Ends in an underscore, as do PREFERENCE_VIDEO_MORE, ATTENTION_CACHE and DEFAULT_CACHE,
     * marking them as prefixes for longer names.
     */
    public static final String MSG_FREGERENCE_NAME  = "org.rj.stars.msg_";

    public static final String PREFIX_REPORT = "ANALYGENTREPORT:";

    public static final String POSTFIX_REPORT = ":ANALYGENTREPORT";

    public static final String UNDERLINE = "_";

    public static final String PATTERN_EMOJI_STRING = "\\\\ue[a-z0-9]{3}";

    public static final String PREFERENCE_ANNOUNCE = "homepage_announce";

    public static final String PREFERENCE_Contribution_BOARD = "contribution_board";

    public static final String PREFERENCE_ANNOUNCE_REVIEW = "announce_review";

    public static final String PREFERENCE_ANALYTICS_DATA = "preference_analytics_data";

    public static final String PREFERENCE_RECSTAR = "rec_star";

    public static final String PREFERENCE_RECSTARINFO = "rec_star_info";

    public static final String PREFERENCE_VIDEO_MORE = "video_more_";

    public static final String PREFERENCE_STAR = "homepage_star";

    public static final String PREFERENCE_MYGIFT  = "my_gift";

    public static final String PREFERENCE_MYCOMMENT = "my_comment";

    /**
     * This key contains a space; preference keys must match exactly.
     */
    public static final String PREFERENCE_MOMENTS = "moments fragment";

    public static final String PREFERENCE_MYNOTICE = "my_notice";

    public static final String PREFERENCE_STARRES = "homepage_starres";

    /**
     * Contains %s, so it is a String.format template; String.format(PREFERENCE_GENDER, "M") gives
     * "homepage_gender_M". PREFERENCE_CONVERSATION works the same way.
     */
    public static final String PREFERENCE_GENDER = "homepage_gender_%s";

    public static final String PREFERENCE_HOME_VIDEO = "home_video";

    public static final String PREFERENCE_LAST_LOCATION = "last_location";

    public static final String PREFERENCE_CONVERSATION = "recent_conversation_%s";

    public static final String PREFERENCE_BAR_LIST = "list_bar";

    public static final String PREFERENCE_CONTACT = "contact";

    public static final int REQ_WIDTH = 720;

    /**
     * LEANMESSAGE_CONSTANTS_PREFIX is declared further down but is a compile-time constant, so it
     * is already set here. MEMBER_ID is that prefix followed by "member_id".
     */
    public static final String MEMBER_ID = getPrefixConstant("member_id");

    public static final String CONVERSATION_ID = getPrefixConstant("conversation_id");

    public static final String MSG_SOUND = "msg_sound";

    public static final String YOUKU_CLIENT_ID = "YOUR_YOUKU_CLIENT_ID";

    public static final String VIDEO_ID = "video_id";

    public static final String VIDEO_TITLE = "video_title";

    public static final String VIDEO_URL = "video_url";

    public static final String VIDEO_PLAY_URL  = "video_play_url";

    public static final String VIDEO_THUMB  = "video_thumb";

    /**
     * Status codes 0 to 2; AnnounceEntryByAnnounceBeanUtils checks for ANNOUNCE_STATUS_REVIEW to
     * pick the review detail screen.
     */
    public static final int ANNOUNCE_STATUS_START = 0; //招募中

    public static final int ANNOUNCE_STATUS_STOP = 1; //招募结束

    public static final int ANNOUNCE_STATUS_REVIEW = 2; //最终评选

    /**
     * Intent extra keys under which that class passes the announce bean or the review bean.
     */
    public static final String ANNOUNCE_BEAN = "AnnounceBean";

    public static final String ANNOUNCE_REVIEWBEAN = "AnnounceReviewBean";

    /**
     * 300 * 1024 = 307200 bytes.
     */
    public static final int MAX_BITMAP_SIZE = 300*1024; //最大是300K

    public static final String ZONE = "zone";

    public static final String ICON_PERFUME = "http://cdn.example/150722/14/3643/9.png";

    public static final String ICON_YACHT = "http://cdn.example/150722/14/3643/11.png";

    public static final String ICON_CAR = "http://cdn.example/150722/14/3643/10.png";

    public static final String ICON_VILLA = "http://cdn.example/150722/14/3643/12.png";

    public static final String ICON_LOVE = "http://cdn.example/150722/14/3643/7.png";

    public static final String ICON_KISS = "http://cdn.example/150722/14/3643/8.png";

    public static final String ICON_CROWN = "http://cdn.example/18.png";

    public static final String ICON_APPLE = "http://cdn.example/13.png";

    public static final String NEW_SYSTEM_NOTICE = "new_system_notice";

    public static final String NEW_REPLY = "new_reply";

    public static final String NEW_FAN = "new_fan";

    public static final String NEW_ESQ = "new_esq";

    public static final String NEW_ANNOUNCE = "new_announce";

    public static final String NEW_GIFT = "new_gift";

    /**
     * The action strings all start with the package name and differ only in their suffix.
     */
    public static final String NEW_REPLY_ACTION = "org.rj.stars.new_reply";

    public static final String NEW_GIFT_ACTION = "org.rj.stars.new_gift";

    public static final String NEW_ANNOUNCE_ACTION = "org.rj.stars.new_announce_notice";

    public static final String NEW_FAN_ACTION = "org.rj.stars.new_fan";

    public static final String NEW_CHAT_ACTION = "org.rj.stars.new_chat_notice";

    public static final String NEW_ESQ_ACTION = "org.rj.stars.new_esq_notice";

    public static final String NEW_SYSTEM_NOTICE_CONTENT = "new_system_notice_content";

    /**
     * 62 characters in order: 10 digits, 26 lowercase, 26 uppercase; index 10 is 'a' and index 36
     * is 'A'.
     */
    public static final String BASE_CHAR = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";

    public static final String SELECTED_IMGS = "selected_imgs";

    public static final String ATTENTION_CACHE = "attention_cache_";

    /**
     * Base64 JPEG text appended to this header forms a data URI.
     */
    public static final String BASE64_IMAGE_PREFIX = "data:image/jpeg;base64,";

    private static final String LEANMESSAGE_CONSTANTS_PREFIX = "com.avoscloud.leanchatlib.";

    /**
     * Three distinct handler message codes: 1000, 666 and 777.
     */
    public static final int HANDLER_WHAT_FOCUS = 1000;

    public static final int HANDLER_STAR_FOCUS = 666;

    public static final int HANDLER_VIDEO_FOCUS = 777;

    /**
     * Network class codes 0 to 4, with 0 meaning unknown and 1 wifi.
     */
    public static final int NETWORK_CLASS_UNKNOWN = 0;

    // wifi网络的标识
    public static final int NETWORK_WIFI = 1;

    // 2g网络的标识
    public static final int NETWORK_CLASS_2G = 2;

    // 3g网络的标识
    public static final int NETWORK_CLASS_3G = 3;

    // 4g网络的标识
    public static final int NETWORK_CLASS_4G = 4;

    public static final String DEFAULT_CACHE = "default_cache_";

    public static final String USER_COIN_CACHE = "user_coin_cache";

    /**
     * SHUTUP_AUDIENCES, SHUTUP_SYS_STATE, SHUTUP_ANCHORS and SHARE_TPL are the preference keys
     * AppStartCacheUtil reads and writes as JSON.
     */
    public static final String SHUTUP_AUDIENCES = "shutupAudiences";

    public static final String SHUTUP_SYS_STATE = "shutupSysState";

    public static final String SHUTUP_ANCHORS = "shutupAnchors";

    public static final String SHUTUP_CUR_AUDIENCES = "shutupCurAudiences";

    public static final String SHARE_TPL = "share_tpl";

    /**
     * Adds no separator, so the prefix's trailing dot divides it from the key.
     */
    public static String getPrefixConstant(String key) {
        return LEANMESSAGE_CONSTANTS_PREFIX + key;
    }
}
