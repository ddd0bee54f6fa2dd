/*
 * Groups shared compile-time constants: string keys, integer request codes and two small integer
 * values. Each is a const val, so its value is inlined where it is used, and a changed value only
 * takes effect in code compiled against it.
 */
package com.quavoria.dama.models

object Constants {
    /**
     * Keys are plain strings, so two constants sharing one value would read and write the same
     * entry; every string value here is currently different.
     */
    const val IS_FIRST_IN = "is_first_in"
    const val SHOW_DELETE = "show_delete"
    /**
     * The integer request codes 99, 111, 222, 101 to 106 and 9001 are all distinct, so a handler
     * comparing them can tell each apart.
     */
    const val REQUEST_FROM_ALBUM = 99
    const val REQUEST_CODE_PICK_IMAGE = 111
    const val PICK_FILE_REQUEST_CODE = 222
    const val REQUEST_SEARCH = 101
    const val REQUEST_CONFIRM = 102
    const val REQUEST_FROM_LIST = 103
    const val REQUEST_FROM_CAPTURE = 104
    const val REQUEST_OPERATE = 105
    const val REQUEST_LAND = 106
    const val IMAGE_ID = "image_id"
    const val FROM_CAPTURE = "from_capture"
    const val URI = "uri"
    const val CACHE_NAME = "cache_name"
    const val ORIGIN_NAME = "origin_name"

    // 主场景缓存
    const val HOME_SCENE_CACHE = "home_scene_cache"

    // 最近一次启动视频路径
    const val LATEST_SPLASH_VIDEO_PATH = "latest_splash_video_path"
    const val WAV_PATH = "wav_path"
    const val MIME_TYPE = "mime_type"
    const val TASK_ID = "task_id"
    const val CROP_NAME = "crop_name"
    const val AUTHORIZATION = "authorization"
    const val BILL_LIST = "bill_list"
    const val ORDER_ID = "order_id"

    const val IS_FROM_CAPTURE = "is_from_capture"
    const val TO_DRAFT = "to_draft"
    /**
     * Unlike most keys here, this value and SOURCE are upper case; string keys match
     * case-sensitively, so their text must stay exactly as is.
     */
    const val FROM_RECEIPT_LIST = "FROM_RECEIPT_LIST"
    const val MODEL_KEY = "model_key"
    const val IS_SHOW_RECALL = "is_show_recall"

    // google登录
    const val RC_SIGN_IN = 9001

    // 判断是否登录
    const val IS_LOGIN = "is_login"

    // 同意隐私协议
    const val HAS_AGREE_PRIVACY = "has_agree_privacy"

    /**
     * ADD (0) and IMAGE (1) are Int values among the string keys, and neither equals any request
     * code above.
     */
    const val ADD = 0
    const val IDS = "ids"
    const val IMAGE = 1
    const val TEMPLATE_ID = "template_id"
    const val TITLE = "title"
    const val URL = "url"
    const val URLS = "urls"
    const val SOURCE = "SOURCE"

    const val LOGIN_SUCCESS = "login_success"
    const val LOGIN_OUT_SUCCESS = "login_out_success"

    const val WECHAT_NUMBER = "wechat_number"
    const val WECHAT_ID = "WECHAT_APP_ID_PLACEHOLDER"
    const val WECHAT_SECRET = "WECHAT_SECRET_PLACEHOLDER"
    const val KEY_UMENG = "UMENG_APP_KEY_PLACEHOLDER"
    const val KEY_Google = "GOOGLE_KEY_PLACEHOLDER"
    const val CHANNEL = "channel"
    const val GOOGLE = "google"
    const val SYSTEM_LANGUAGE = "system_language"
    const val APP_LANGUAGE = "app_language"
    const val INVITE_CODE = "invite_code"

    const val USER_ID = "user_id"

    const val TYPE_ALI_PAY = "type_ali_pay"
    const val TYPE_WECHAT_PAY = "type_wechat_pay"
    const val TYPE_GOOGLE_PAY = "type_google_pay"

    const val SEX = "sex"
    const val AGE_GROUP = "age_group"
    const val SPLASH_VIDEO_URL = "splash_video_url"
    
    // 权限相关
    const val PERMISSION_PERMANENTLY_DENIED = "permission_permanently_denied"
    
    // 上次播放索引记录
    const val LAST_PLAYED_INDEX_KEY = "last_played_index"
}
