/*
 * Gathers constants shared across the app in one class with no methods or instance state. They
 * include string keys for account actions and stored or passed values, numeric request, step and
 * change codes, realm bit flags, download status codes and two color strings. Every member is
 * static and is read as Conment.NAME. All are final except the two permission request codes, which
 * are plain static ints and so can be reassigned at run time. Keys are compared by value, so two
 * constants holding the same string act as one key wherever they are used.
 */
package cn.jalterex.cloudconnect.conment;

public class Conment {
	/**
	 * Most account keys here are lower-case strings starting with "account_".
	 * ACCOUNT_identification, ACCOUNT_KEY and ACCOUNT_REGISTER_PASSWARD do not follow that prefix.
	 */
	public static final String ACCOUNT_TOKEN = "account_token";
	public static final String ACCOUNT_UNIQUEID = "account_uniqueid";
	public static final String ACCOUNT_PASSWORD = "account_password";
	public static final String ACCOUNT_USERNAME = "account_username";
	public static final String ACCOUNT_USER_UNIQUEID = "account_user_uniqueid";
	public static final String ACCOUNT_CAPTCHA = "account_captcha_url";
	public static final String ACCOUNT_GETALLINFO_URL = "account_getallinfo_url";
	public static final String ACCOUNT_FILE_URL = "account_file_url";
	public static final String ACCOUNT_VALIDATE_EMAIL = "account_validate_email";
	public static final String ACCOUNT_VALIDATECODE = "account_validatecode";
	public static final String ACCOUNT_DEPARTMENTID = "account_departmentid";
	public static final String ACCOUNT_DEPARTMENT = "account_department";
	public static final String ACCOUNT_SEARCH = "account_search";
	public static final String ACCOUNT_identification = "identification";
	public static final String ACCOUNT_OWNCONTACTS = "account_owncontacts";
	public static final String ACCOUNT_BASE = "account_base";
	public static final String ACCOUNT_GETPROFILE = "account_getprofile";
	public static final String ACCOUNT_UPDATEPROFILE = "account_updateprofile";
	public static final String ACCOUNT_UPDATE = "account_update";
	public static final String ACCOUNT_AUTOLOGIN = "account_autologin";
	public static final String ACCOUNT_APP_POS_UPDATE = "account_posupdate";
	public static final String ACCOUNT_KEY = "YOUR_ACCOUNT_KEY";
	/**
	 * ACCOUNT_REGISTER_PASSWARD holds "password", the same string as PASSWORD further down, so
	 * either constant reaches the same entry.
	 */
	public static final String ACCOUNT_REGISTER_PASSWARD = "password";

	/**
	 * ACCOUNT_VALICODE_TOKEN and ACCOUNT_VALIDATECODE_TOKEN hold different strings, so using one
	 * in place of the other reaches a different entry.
	 */
	public static final String ACCOUNT_VALICODE_TOKEN = "account_valicode_token";
	public static final String ACCOUNT_VALIDATECODE_TOKEN = "account_validatecode_token";
	public static final String ACCOUNT_LOGIN = "account_login";
	public static final String ACCOUNT_REGISTER = "account_register";
	public static final String ACCOUNT_SEND_VALIDATECODE = "account_send_validatecode";

	public static final String ACCOUNT_SEND_FORGETPW_CODE = "account_send_forgetpw_code";
	public static final String ACCOUNT_RESET_PASSWORD = "account_reset_password";
	public static final String ACCOUNT_CHANGE_PASSWORD = "account_change_password";
	public static final String ACCOUNT_FIRST_LOGIN = "account_first_login";
	public static final String ACCOUNT_GET_APPLIST = "account_get_applist";
	public static final String ACCOUNT_GET_USERAPPLIST = "account_get_userapplist";
	public static final String ACCOUNT_PHONE_NUMBER = "account_phone_number";
	public static final String ACCOUNT_GET_UNREAD_MESSAGE = "account_get_unread_message";
	public static final String ACCOUNT_GET_UNREAD_MESSAGE_COUNT = "account_get_unread_message_count";
	public static final String ACCOUNT_SET_READ_MESSAGE = "account_set_read_message";
	public static final String ACCOUNT_SERVICE_MAIL_LIST = "account_service_mail_list";
	public static final String ACCOUNT_SERVICE_IM = "account_service_im";
	public static final String ACCOUNT_GETVPNCONFIG = "account_getvpnconfig";
	public static final String ACCOUNT_LOGOUT = "account_logout";
	/**
	 * Unlike the account keys, the CCN_* keys and ACCESS_SERVER hold their own upper-case names as
	 * values.
	 */
	public static final String CCN_FILE_UPLOAD_URL = "CCN_FILE_UPLOAD_URL";
	public static final String CCN_VERSION_URL = "CCN_VERSION_URL";
	public static final String AUTO_UPDATE = "auto_update";
	public static final String AUTO_CONNECT = "auto_connect";
	public static final String CCN_CONTACT_URL = "CCN_CONTACT_URL";
	public static final String ACCOUNT_BINDERADD = "account_binderadd";
	public static final String ACCOUNT_BINDERDELETE = "account_binderdelete";
	public static final String ACCESS_SERVER = "ACCESS_SERVER";
	/**
	 * VPN status values are upper-case words, and String.equals is case-sensitive, so "running"
	 * would not match VPN_STATUS_RUNNING.
	 */
	public static final String VPN_STATUS_RUNNING = "RUNNING";
	public static final String VPN_STATUS_CLOSED = "CLOSED";
	public static final String VPN_STATUS_STARTING = "STARTING";
	public static final String VPN_STATUS_STOPING = "STOPING";
	public static final String ACCOUNT_DELETE_VPNCONFIG = "account_delete_vpnconfig";
	public static final String ACCOUNT_SAVE_VPNCONFIG = "account_save_vpnconfig";
	public static final String VPN_AUTO_CONNECT = "vpn_auto_connect";
	public static final String VPN_AUTO_UPDATE = "vpn_auto_update";
	public static final String ACCOUNT_PAY_LIST = "account_pay_list";
	public static final String ACCOUNT_PAY_CHARGE = "account_pay_charge";
	public static final String ACCOUNT_PAY_CHARGE_RECORD = "account_pay_charge_record";
	public static final String ACCOUNT_PAY_TICKET = "account_pay_ticket";

	/**
	 * Each request code pairs with a response code formed by replacing its leading 0 with 1. For
	 * example, LOGIN "0001" pairs with LOGIN_RES "1001", and ACTIVE "0999" pairs with ACTIVERES
	 * "1999". Because they are strings, leading zeros are kept and comparison must be by string
	 * value.
	 */
	public static final String LOGIN = "0001"; // 登录
	public static final String LOGIN_RES = "1001";
	public static final String SUBMIT = "0002"; // 第一密码提交
	public static final String SUBMIT_RES = "1002";
	public static final String DELIVER = "0003"; // 动态密码发送
	public static final String DELIVER_RES = "1003";
	public static final String RECEIPT = "0004"; // 第一密码提交(动态密码)
	public static final String RECEIPT_RES = "1004";
	public static final String MSUBMIT = "0005"; // 动态码提交
	public static final String MSUBMIT_RES = "1005";
	public static final String ACTIVE = "0999"; // 激活
	public static final String ACTIVERES = "1999";
	/**
	 * Step transition codes run from 1 to 6 across the login, forgot-password and register steps.
	 * As plain ints they share values with other small codes in this class: FORGETPASSWORD_1_TO_2,
	 * TYPE_OF_ADD and MOTIFY_PASSWORD are all 3. They are therefore unique only within their own
	 * group.
	 */
	public static final int LOGIN_STEP1_TO_STEP2 = 0x0001;
	public static final int LOGIN_TO_STEP1 = 0x0002;
	public static final int FORGETPASSWORD_1_TO_2 = 0x0003;
	public static final int FORGETPASSWORD_2_TO_3 = 0x0004;
	public static final int REGISTER_1_TO_2 = 0x0005;
	public static final int REGISTER_2_TO_3 = 0x0006;
	/**
	 * CHANGE_CONTENT_RESULT (21) sits just above the change and add codes 7 to 20 and just below
	 * BELRAZO_CREATE_CHAT (22), so none of these share a value.
	 */
	public static final int CHANGE_CONTENT_RESULT = 21;
	public static final String CURRENT_PROFILE_ID = "current_profile_id";
	public static final String CONSTACTS_UNAME = "CONSTACTS_UNAME";
	public static final String CONSTACTS_USID = "CONSTACTS_USID";
	public static final String PROFILE_KEY = "profile_key";
	/**
	 * Profile change codes skip 10 to 15. Job, position and sex use 7 to 9, then address, add
	 * email, add phone, change phone and change email use 16 to 20.
	 */
	public static final int CHANGE_JOB = 7;
	public static final int CHANGE_POSITION = 8;
	public static final int CHANGE_SEX = 9;
	public static final int CHANGE_ADDR = 16;
	public static final int ADD_EMAIL = 17;
	public static final int ADD_PHONE = 18;
	public static final int CHANGE_PHONE = 19;
	public static final int CHANGE_EMAIL = 20;

	// realm bit flags
	public static final int REALM_PKI = 1 << 0;
	/**
	 * Each realm occupies its own bit, so realms combine with | and are tested with &. For
	 * example, REALM_PKI | REALM_SSO is 1 | 4 = 5; (5 & REALM_SSO) != 0, while (5 &
	 * REALM_USERNAME) == 0. The eight flags use bits 0 to 7, so any combination fits in the low
	 * byte of an int.
	 */
	public static final int REALM_USERNAME = 1 << 1;
	public static final int REALM_SSO = 1 << 2;
	public static final int REALM_CCC = 1 << 3;
	public static final int REALM_CDPW = 1 << 4;
	public static final int REALM_CLD = 1 << 5;
	public static final int REALM_CVCD = 1 << 6;
	public static final int REALM_MACS = 1 << 7;
	public static final String REALM = "realm";
	/**
	 * PASSWORD holds "password", the same value as ACCOUNT_REGISTER_PASSWARD, so the two are
	 * interchangeable as keys.
	 */
	public static final String PASSWORD = "password";;
	public static final String GM_SM2 = "gm_sm2";
	public static final String GM_PROTOCOL = "gm_protocol";
	public static final String USERNAME = "username";

	public static final String DESCRIPTION = "description";
	public static final String VERSION = "version";
	public static final String OEMCONFIG = "oemconfig";
	/**
	 * Method-name values such as getUserInfo, getUserList, getGroupList, getUsers and
	 * updateUserInfo are camel case, unlike the lower-case keys around them. String comparison is
	 * case-sensitive, so their exact spelling matters.
	 */
	public static final String USERMETHOD = "getUserInfo";
	public static final String USERLISTMETHOD = "getUserList";
	public static final String URLS = "urls";
	public static final String GROUPMETHOD = "getGroupList";
	public static final String CONSTACTSURL = "getUsers";
	public static final String SERVER = "server";
	public static final String PRIVATE = "private";
	public static final String PUBLIC = "public";
	public static final String UPDATEUSERMETHOD = "updateUserInfo";
	public static final String IS_FROM_INTENET = "isFromIntenet";
	public static final String USER_PROFILE_TITLE = "USER_PROFILE_TITLE";
	public static final String USER_PROFILE_CONTENT = "USER_PROFILE_CONTENT";
	public static final String USER_PROFILE_NAME = "USER_PROFILE_NAME";
	public static final String USER_PROFILE_POSITION = "USER_PROFILE_POSITION";
	public static final String USER_PROFILE_GUID = "USER_PROFILE_GUID";
	/**
	 * USER_PROFILE_AVATAR's value is spelled "USER_PROFIEL_AVATAR", not like its constant name.
	 * Code that builds this key from text instead of using the constant reaches a different entry.
	 */
	public static final String USER_PROFILE_AVATAR = "USER_PROFIEL_AVATAR";
	public static final String USER_PROFILE_ISMOXTRA = "USER_PROFILE_ISMOXTRA";
	public static final String CONTACT_USER_INFO_TYPE = "CONTACT_USER_INFO_TYPE";
	public static final String CONTACT_USER_INFO_NAME = "CONTACT_USER_INFO_NAME";
	public static final String CONTACT_USER_INFO_CON = "CONTACT_USER_INFO_CON";
	public static final String COMPANY = "company";
	public static final String START_CHARS = "<<<<";

	public static final String GID = "gid";
	public static final String GNAME = "gname";

	/**
	 * Both colors are strings in #RRGGBB form, which android.graphics.Color.parseColor accepts;
	 * they are not packed int colors.
	 */
	public static final String BASE_COLOR = "#1ebef0";
	public static final String GRAY_COLOR = "#eaeaea";
	public static final String IS_GENERAL = "IS_GENERAL";
	// 调试模式
	public static final boolean DEBUG = true;
	/**
	 * These permission request codes are written in hex, 0x96 = 150 and 0x97 = 151. They are not
	 * final, so their values can change at run time.
	 */
	public static int REQUEST_CODE_ASK_CALL_PHONE = 0x00000096;
	public static int REQUEST_CODE_ASK_SEND_MSG = 0x0000097;
	// start download status
	/** The constant indicating a running download status. */
	public static final int DOWNLOAD_STATUS_RUNNING = 0x51002;

	/** The constant indicating a download canceled status. */
	public static final int DOWNLOAD_STATUS_CANNCEL = 0x51003;

	/** The constant indicating a download finished status. */
	public static final int DOWNLOAD_STATUS_FINISHED = 0x51004;

	/**
	 * The constant indicating a download that had an error during execution.
	 */
	public static final int DOWNLOAD_STATUS_ERR_STORAGE = 0x51005;

	/**
	 * The constant indicating a download that had an error during execution.
	 */
	public static final int DOWNLOAD_STATUS_ERR_NETWORK = 0x51006;

	/**
	 * The constant indicating a download that had an error during execution.
	 */
	public static final int DOWNLOAD_STATUS_ERR_URI = 0x51007;
	// end download status
	public static final String BELRAZO_INVATE_TYPE = "BELRAZO_INVATE_TYPE";
	/**
	 * TYPE_OF_* values are consecutive integers rather than powers of two, so they cannot be OR-ed
	 * together like the realm flags. For example, TYPE_OF_CHAT | TYPE_OF_MEETING gives 1 | 2 = 3,
	 * which equals TYPE_OF_ADD.
	 */
	public static final int TYPE_OF_CHAT = 1;
	public static final int TYPE_OF_MEETING = 2;
	public static final int TYPE_OF_ADD = 3;
	public static final int MOTIFY_PASSWORD = 0x00000003;
	/**
	 * BELRAZO_CLIENTID and BELRAZO_CLIENTSECRET are key names only; each value is just its own
	 * name.
	 */
	public static final String BELRAZO_CLIENTID = "BELRAZO_CLIENTID";
	public static final String BELRAZO_CLIENTSECRET = "BELRAZO_CLIENTSECRET";
	public static final int BELRAZO_CREATE_CHAT = 22;

}
