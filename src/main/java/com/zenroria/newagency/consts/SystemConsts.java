/*
 * Holds the app's shared constants and process-wide state: server endpoint URLs, lists that
 * screens share, the context manager and interceptor singletons, and the external storage path.
 * Every field is static, so it is set up once when the class first loads and shared by all
 * callers. Most URLs are built by appending a path to URL_PREFIX, so changing the prefix moves all
 * of them together. The lists are public, non-final and mutable, so any class can change their
 * contents or replace them outright.
 */
package com.zenroria.newagency.consts;

import android.os.Environment;

import com.zenroria.framework.base.ContextInterceptor;
import com.zenroria.framework.base.ContextManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SystemConsts {
    /**
     * Ends with a slash, so each path below is appended without a leading one: for example, the
     * prefix followed by "service/zhuanti.htm" gives the topic page that ZhuanTActivity loads.
     */
    public static final String URL_PREFIX = "http://203.0.113.23/gsrd/";
    /**
     * These are concatenations of literals, which makes them compile-time constants. Java copies
     * their values into each class that uses them, so after a change those classes must be
     * recompiled too.
     */
    public final static String URL_SUFIX_FOR_SPLASHIMAGES=URL_PREFIX+"service/getLaunchPicInfo.htm";
	public static final String URL_SUFIX_FOR_DEVICE_INFO = URL_PREFIX+"service/addUserDevice.htm";
	 /**
	  * A complete URL of its own that does not use URL_PREFIX, so changing the prefix leaves it as
	  * it is.
	  */
	 public static final String URL_OF_WAP_FOR_XINH = "http://www.zhongguowangshi.com/api/open/List.aspx?siteid=163&typeid=140&wt=中国网事";
	 public static final String URL_SUFIX_FOR_ZHUANT = URL_PREFIX+"service/zhuanti.htm";
	 public static final String URL_SUFIX_FOR_ABOUT = URL_PREFIX+"about/about_us.html";
	 public static final String URL_SUFIX_FOR_NEWSLIST = URL_PREFIX+"service/getArticleList.htm";
	 public static final String URL_SUFIX_FOR_CHILDVIDEO = URL_PREFIX+"service/getChildArticleList.htm";
	 public static final String URL_SUFIX_FOR_NEWSINFO_FOR_WEBHIT = URL_PREFIX+"service/updateWebHits.htm";
	 public static final String URL_SUFIX_FOR_VIDEO = URL_PREFIX+"service/getVideoArticleList.htm";
	 public static final String URL_SUFIX__FOR_LOGIN = URL_PREFIX+"service/queryMemberInfo.htm";
	 public static final String URL_SUFIX__FOR_GET_USER_INFO = URL_PREFIX+"service/getMemberInfo.htm";
	 public static final String URL_SUFIX__FOR_UPDATE_USER_INFO = URL_PREFIX+"service/updateMemberInfo.htm";
	 public static final String URL_SUFIX__FOR_UPLOAD_HEAD = URL_PREFIX+"service/updateHeadPic.htm";
	 public static final String URL_SUFIX_FOR_MAINPICNEWS = URL_PREFIX+"service/getPicArticleList.htm";
	 public static final String URL_SUFIX_FOR_MAINTOPADVER = URL_PREFIX+"service/getTopPic.htm";
	 public static final String URL_SUFIX_FOR_JYINFO = URL_PREFIX+"service/toConsultationInfo.htm";
	 public static final String URL_SUFIX_FOR_REGISTER_WAP = URL_PREFIX+"service/register.htm";
	 public static final String URL_SUFIX_FOR_NEWSINFO = URL_PREFIX+"service/getArticleContent.htm";
	 public static final String URL_SUFIX_FOR_NEWSINFO_FOR_IMAGE = URL_PREFIX+"service/getShareInfo.htm";
	 public static final String URL_SUFIX_FOR_NEWSINFO_FOR_NUM = URL_PREFIX+"service/getCommentCount.htm";
	 public static final String URL_SUFIX_FOR_NEWSINFO_FOR_ADD_COMMENT = URL_PREFIX+"service/addCommentInfo.htm";
	 public static final String URL_SUFIX_FOR_NEWSINFO_FOR_WAP = URL_PREFIX+"service/articleContent.htm";
	 public static final String URL_SUFIX_FOR_WEATHER = URL_PREFIX+"service/getWeatherList.htm";
	 public static final String URL_SUFIX_FOR_KEYWORDS = URL_PREFIX+"service/getKeywordList.htm";	
	 public static final String URL_SUFIX_FOR_CONSULTATION = URL_PREFIX+"service/getConsultationList.htm";
	 public static final String URL_SUFIX_FOR_LOGOUT = URL_PREFIX+"service/loginOut.htm";
	 public static final String URL_SUFIX_FOR_NEAR = URL_PREFIX+"service/searchSurround.htm";
	 public static final String URL_SUFIX_FOR_NEWSINFO_FOR_ADD_YIJIAN = URL_PREFIX+"service/addConsultationInfo.htm";
	 public static final String URL_SUFIX_FOR_NEWSINFO_FOR_ADD_FAVORITE = URL_PREFIX+"service/addFavoriteInfo.htm";
	 public static final String URL_SUFIX_FOR_NEWSINFO_FOR_ADD_FEEDBACK = URL_PREFIX+"service/addFeedbackInfo.htm";
	 public static final String URL_SUFIX_FOR_MY_FAV = URL_PREFIX+"service/getFavoriteInfoBySelf.htm";
	 /**
	  * Resolves to the same path as URL_SUFIX_FOR_NEWSLIST, so both names reach one endpoint.
	  */
	 public static final String URL_SUFIX_FOR_ZHWNEWSLIST = URL_PREFIX+"service/getArticleList.htm";
	 public static final String URL_SUFIX_FOR_CLOSE = URL_PREFIX+"service/closeApp.htm";
	 
	 
	
	
	
    /**
     * Each list starts empty and is filled elsewhere at run time. Every screen that reads one sees
     * the same instance.
     */
    public static List<Map<String, Object>> ADLIST = new ArrayList<Map<String, Object>>();
    public static List<Map<String, Object>> PAGE2ADLIST = new ArrayList<Map<String, Object>>();
    public static List<Map<String, Object>> PAGE3ADLIST = new ArrayList<Map<String, Object>>();
    public static List<Map<String, Object>> TYPELIST = new ArrayList<Map<String, Object>>();
    /**
     * Both singletons are fetched once when this class loads. ZhuanTActivity, for example,
     * registers itself with manager and moves between screens through interceptor.
     */
    public static final ContextManager manager=ContextManager.getInstance();
	public static final ContextInterceptor interceptor=ContextInterceptor.getInstance();
	public static ArrayList<HashMap<String,Object>> temp_list = new ArrayList<HashMap<String,Object>>();
	/**
	 * Read once when the class loads, so the path stays fixed at whatever external storage
	 * reported at that moment.
	 */
	public static final String SDCARD_PATH=Environment.getExternalStorageDirectory().getAbsolutePath();
}
