/*
 * Builds a three-tab news home screen. A ViewPager holds three pages inflated once, and each page
 * is filled from a paged article-list request that runs on its own background thread. Each worker
 * stores the parsed list in a field and posts a message code to the main-thread handler, which
 * inflates one row per entry and wires pull-to-refresh and load-more on reaching the bottom of the
 * scroll view. Per-tab page counters and clear flags decide whether a result replaces the rows or
 * is appended to them. A timer advances an ad gallery on the first page and pauses with the
 * activity lifecycle, while a separate request fills a weather icon and a drop-down popup.
 */
package com.zenroria.newagency.activity;

import android.app.AlertDialog;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zenroria.framework.base.BaseActivity;
import com.zenroria.framework.base.ViewInject;
import com.zenroria.framework.dialog.SystemDialog;
import com.zenroria.newagency.consts.SystemConsts;
import com.zenroria.newagency.consts.Weather;
import com.zenroria.newagency.consts.What;
import com.zenroria.newagency.http.NameValuePairs;
import com.zenroria.newagency.tools.SystemTools;
import com.zenroria.newagency.view.RefreshableView;
import com.zenroria.newagency.view.RefreshableView.RefreshListener;
import com.ftwj.lazy.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Implements RefreshListener so that the RefreshableView on every page reports to the single
 * onRefresh below, which picks the tab to reload from CUR_PAGE rather than from the view passed
 * in.
 */
public class MainActivity extends BaseActivity implements RefreshListener {

    /**
     * Its measured width, plus 50 px, sizes newsPopupWindow, and it is also that popup's anchor.
     */
    @ViewInject(R.id.xhnews_btn)
    private LinearLayout xhnews_btn;

    /**
     * Anchor and width source for the weather popup, which drops down directly below it.
     */
    @ViewInject(R.id.tool_bar_linear)
    private LinearLayout tool_bar_linear;

    /**
     * Cursor image under the three tab titles; InitImageView gives it a start offset and
     * MyOnPageChangeListener slides it between tabs.
     */
    @ViewInject(R.id.cursor)
    private ImageView imageView;
    /**
     * Tab titles; InitTextView makes clicks on them select pages 0, 1 and 2.
     */
    @ViewInject(R.id.item1)
    private TextView textView1;
    @ViewInject(R.id.item2)
    private TextView textView2;
    @ViewInject(R.id.item3)
    private TextView textView3;

    /**
     * Reassigned by findViewById in InitViewPager before it is used.
     */
    @ViewInject(R.id.vPager)
    private ViewPager viewPager;// 页卡内容

    /**
     * Page roots in pager order, so index 0, 1 and 2 here are the same values that CUR_PAGE holds.
     */
    private List<View> views;// Tab页面列表

    /**
     * Width source and anchor for knowledgePopupWindow.
     */
    @ViewInject(R.id.jianyi_btn)
    private LinearLayout jianyi_btn;

    /**
     * Shows the drawable chosen for the first weather entry's DAY value once weather data arrives.
     */
    @ViewInject(R.id.weather_img_view)
    private ImageView weather_img_view;

    /**
     * Built in onCreate; both the success and error branches of the handler dismiss it, but only
     * while isShowing is true.
     */
    private AlertDialog dlg;
    /**
     * Replaced by a new instance on every showWeatherPopupWindow call; it stays null until the
     * first weather load, so the weather icon click does nothing before then.
     */
    private PopupWindow popupWindow;

    /**
     * Ad gallery on the first page; assigned only when SystemConsts.ADLIST was non-empty during
     * onCreate.
     */
    public GuideGallery images_ga;
    public ImageLoader imageLoader;
    /**
     * Row containers of the three pages, looked up again on every render; the previous reference
     * is what a refresh clears.
     */
    private LinearLayout main_news_container, main_news_container_page2, main_news_container_page3;
    private ScrollView scroll_view, scroll_view_page2, scroll_view_page3;
    /**
     * The load-more footers double as an in-flight marker: a scroll only starts a request while
     * its footer is GONE, and the error branch rolls a page counter back only while that footer is
     * VISIBLE.
     */
    private LinearLayout load_more_liear, scrollview_linear, load_more_liear_page2, load_more_liear_page3,
            init_data_liear_page3, scrollview_linear_page2, init_data_liear_page2, scrollview_linear_page3;

    /**
     * Assigned only on the first successful render of each page, which is why every finishRefresh
     * call in the handler checks for null.
     */
    private RefreshableView mRefreshableView1, mRefreshableView2, mRefreshableView3;

    /**
     * Pixels from the left edge of a tab third to the cursor image, so that the cursor sits
     * centred under the tab.
     */
    private int offset = 0;// 动画图片偏移量
    /**
     * Tab the cursor animation last ended on; the next animation starts from it.
     */
    private int currIndex = 0;// 当前页卡编号
    private int bmpW;// 动画图片宽度

    /**
     * One-based page number sent with the first tab's request: load-more raises it, a refresh
     * resets it to 1, and a failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Holds only the most recent page returned for the first tab, not the whole feed; the worker
     * thread replaces the reference and initViews turns it into rows.
     */
    private List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
    /**
     * Constructed with the activity on the main thread, so its messages run on the UI thread,
     * where views may be touched. Codes: LOAD_SUCCESS, 2001 and 3001 render tabs one to three;
     * 130, 2000 and 3000 scroll those tabs to the bottom; 8090 renders weather; LOAD_ERROR cleans
     * up every tab.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case What.LOAD_SUCCESS:
                    // A successful load-more ends here, so the footer is hidden before the new
                    // rows go below the existing ones.
                    if (load_more_liear != null && load_more_liear.getVisibility() == View.VISIBLE) {
                        load_more_liear.setVisibility(View.GONE);
                    }

                    // Renders whatever list now holds; an empty or null list returns early and
                    // leaves the existing rows untouched.
                    initViews();

                    if (mRefreshableView1 != null) {
                        mRefreshableView1.finishRefresh();
                    }

                    if (dlg != null && dlg.isShowing()) {
                        dlg.dismiss();
                    }
                    break;
                // The three article loaders share this code and the message carries no tab, so
                // every tab is cleaned up. A visible footer means a load-more failed, so its
                // counter is stepped back and the same page is requested again next time; for
                // example, a failed request for page 3 leaves page at 2. A failed first load
                // leaves the footer hidden, so page stays 1.
                case What.LOAD_ERROR:
                    SystemTools.Toast(MainActivity.this, "网络延时,信息获取失败.");
                    if (load_more_liear != null && load_more_liear.getVisibility() == View.VISIBLE) {
                        load_more_liear.setVisibility(View.GONE);
                        page--;
                    }
                    if (load_more_liear_page2 != null && load_more_liear_page2.getVisibility() == View.VISIBLE) {
                        load_more_liear_page2.setVisibility(View.GONE);
                        page2--;
                    }
                    if (load_more_liear_page3 != null && load_more_liear_page3.getVisibility() == View.VISIBLE) {
                        load_more_liear_page3.setVisibility(View.GONE);
                        page3--;
                    }
                    // First-visit loading indicators on tabs two and three, shown by
                    // changeOtherPages, are hidden whether or not they belonged to the failed
                    // request.
                    if (init_data_liear_page2 != null && init_data_liear_page2.getVisibility() == View.VISIBLE) {
                        init_data_liear_page2.setVisibility(View.GONE);
                    }
                    if (init_data_liear_page3 != null && init_data_liear_page3.getVisibility() == View.VISIBLE) {
                        init_data_liear_page3.setVisibility(View.GONE);
                    }
                    // Every refresh indicator is ended, because the failing tab cannot be told
                    // apart from the others.
                    if (mRefreshableView1 != null) {
                        mRefreshableView1.finishRefresh();
                    }
                    if (mRefreshableView2 != null) {
                        mRefreshableView2.finishRefresh();
                    }
                    if (mRefreshableView3 != null) {
                        mRefreshableView3.finishRefresh();
                    }

                    if (dlg != null && dlg.isShowing()) {
                        dlg.dismiss();
                    }
                    break;
                // Posted by the first tab's touch listener just after the footer is made visible;
                // the message is queued, so the scroll runs after the touch handling returns and
                // brings the footer into view.
                case 130:
                    if (scroll_view != null) {
                        scroll_view.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                    break;

                // Second-tab version of the scroll-to-bottom step.
                case 2000:
                    if (scroll_view_page2 != null) {
                        scroll_view_page2.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                    break;
                // Success for the second tab; like LOAD_SUCCESS, but it also hides the first-visit
                // indicator and leaves the dialog alone.
                case 2001:
                    if (load_more_liear_page2 != null && load_more_liear_page2.getVisibility() == View.VISIBLE) {
                        load_more_liear_page2.setVisibility(View.GONE);
                    }

                    initPage2Views();

                    if (mRefreshableView2 != null) {
                        mRefreshableView2.finishRefresh();
                    }

                    if (init_data_liear_page2 != null && init_data_liear_page2.getVisibility() == View.VISIBLE) {
                        init_data_liear_page2.setVisibility(View.GONE);
                    }
                    break;
                // Third-tab version of the scroll-to-bottom step.
                case 3000:
                    if (scroll_view_page3 != null) {
                        scroll_view_page3.fullScroll(ScrollView.FOCUS_DOWN);
                    }
                    break;
                // Success for the third tab; same steps as the second-tab branch.
                case 3001:
                    if (load_more_liear_page3 != null && load_more_liear_page3.getVisibility() == View.VISIBLE) {
                        load_more_liear_page3.setVisibility(View.GONE);
                    }

                    initPage3Views();

                    if (mRefreshableView3 != null) {
                        mRefreshableView3.finishRefresh();
                    }

                    if (init_data_liear_page3 != null && init_data_liear_page3.getVisibility() == View.VISIBLE) {
                        init_data_liear_page3.setVisibility(View.GONE);
                    }
                    break;

                // Weather data has been stored in weatherList by the weather thread.
                case 8090:
                    initWeatherViews();

                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutId() {
        return R.layout.main;
    }

    /**
     * Page roots inflated once in InitViewPager; every lookup of rows, footers and scroll views
     * for a page goes through one of these.
     */
    private View view1, view2, view3;
    /**
     * A value of 1, set by onRefresh, makes the next render empty the container first; 0, set by
     * load-more, makes it append. The clearflagPage2 and clearflagPage3 fields do the same for the
     * other tabs.
     */
    private int clearflag = 0;
    private int clearflagPage2 = 0;
    private int clearflagPage3 = 0;
    /**
     * Index of the selected page, kept in step by onPageSelected; it starts at 0 to match
     * setCurrentItem(0).
     */
    private int CUR_PAGE = 0;
    // 第二页
    private int page2 = 1;
    private List<Map<String, Object>> page2List = new ArrayList<Map<String, Object>>();
    /**
     * Set once the header card from SystemConsts.PAGE2ADLIST is in the container, so load-more
     * renders do not add it again; onRefresh clears it because the container is about to be
     * emptied.
     */
    private boolean page2HeadFlag = false;
    // 第三页
    private int page3 = 1;
    private List<Map<String, Object>> page3List = new ArrayList<Map<String, Object>>();
    /**
     * Third-tab copy of the header flag above, tied to SystemConsts.PAGE3ADLIST.
     */
    private boolean page3HeadFlag = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        manager.add(this);

        // Order matters here. InitImageView must set offset and bmpW before InitViewPager builds
        // MyOnPageChangeListener, whose fields are computed at construction, and InitViewPager
        // must inflate view1 before init looks up the gallery inside it.
        InitImageView();
        InitTextView();
        InitViewPager();

        // With no ads, the gallery is never set up and timeTask stays null; onPause and onDestroy
        // check timeTask before touching it.
        if (SystemConsts.ADLIST != null && !SystemConsts.ADLIST.isEmpty()) {
            // 广告条
            init(SystemConsts.ADLIST);
            initCycleImages();
        }

        // Created before the loader threads start, because the row rendering that their results
        // trigger calls imageLoader.DisplayImage.
        imageLoader = new ImageLoader(this);
        dlg = SystemDialog.initDownloadProcessBar(this);

        // Article and weather loads run on independent threads, so their handler messages can
        // arrive in either order.
        new LoadDataThread().start();
        new LoadWeatherDataThread().start();
    }


    /**
     * Runs on a LoadDataThread and touches no views. It sends the shared base parameters plus the
     * current page and the first tab's section, then reports through the handler. A null result
     * and any status other than "1" both post LOAD_ERROR; status "1" replaces list with the page's
     * entries and posts LOAD_SUCCESS.
     */
    private void initDatas() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePairs.buidNameValuePairList(params, this);

        // The counter is sent as its decimal string; for example, page 2 is sent as "2".
        params.add(new BasicNameValuePair("page", page + ""));
        params.add(new BasicNameValuePair("sectionId", "2015010414355902730014859"));

        Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.10/portal/service/getArticleList.htm", params);

        if (moduleObj == null) {
            Message msg = new Message();
            msg.what = What.LOAD_ERROR;
            handler.sendMessage(msg);
        } else {
            // String.valueOf turns a missing status into "null", which fails the comparison and
            // counts as an error.
            if (String.valueOf(moduleObj.get("status")).equals("1")) {
                try {
                    // The field is overwritten, not extended; the rendering step appends rows, so
                    // earlier pages stay on screen as views only.
                    list = (List<Map<String, Object>>) moduleObj.get("list");

                    Message msg = new Message();
                    msg.what = What.LOAD_SUCCESS;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            } else {
                Message msg = new Message();
                msg.what = What.LOAD_ERROR;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Runs on the main thread from the handler. It binds the refresh listener, optionally clears
     * the container, then adds one row per entry in list and finally installs the load-more touch
     * listener. An empty or null list returns before any of this, so even the refresh view is not
     * bound on an empty first page.
     */
    private void initViews() {
        if (list == null || list.isEmpty()) {
            return;
        }
        mRefreshableView1 = (RefreshableView) view1.findViewById(R.id.refresh_root1);
        mRefreshableView1.setRefreshListener(this);

        // Uses the container found by the previous render; on the first render it is still null
        // and nothing is cleared.
        if (main_news_container != null && clearflag == 1) {
            main_news_container.removeAllViews();
        }
        main_news_container = (LinearLayout) view1.findViewById(R.id.main_news_container);
        // Every field is read through String.valueOf, so a missing key shows up as the text "null"
        // in a row.
        for (int i = 0; i < list.size(); i++) {
            Map<String, Object> map = list.get(i);
            final String topicId = String.valueOf(map.get("ID"));
            final String type = String.valueOf(map.get("TYPE"));
            final String title = String.valueOf(map.get("TITLE"));
            final String description = String.valueOf(map.get("DESCRIPTION"));
            String web_hits = String.valueOf(map.get("WEB_HITS"));
            String commentcount = String.valueOf(map.get("COMMENTCOUNT"));
            String IMAGEPATH;
            View view;

            // Picture groups use the three-thumbnail layout and open NewsInfoActivity; all other
            // types use a single-image layout.
            if ("GROUP_PICTURE".equals(type)) {
                view = getLayoutInflater().inflate(R.layout.main_local_news_item_3, null);

                final TextView news_title_view = (TextView) view.findViewById(R.id.text_new_title);
                news_title_view.setText(title);
                ImageView tem_img1 = (ImageView) view.findViewById(R.id.tem_img1);
                ImageView tem_img2 = (ImageView) view.findViewById(R.id.tem_img2);
                ImageView tem_img3 = (ImageView) view.findViewById(R.id.tem_img3);
                String imageStr = String.valueOf(map.get("MINI_PIC_PATH"));

                // Empty text or "null" (a missing key) skips all three thumbnails.
                if (!"".equals(imageStr) && !"null".equals(imageStr)) {
                    // Comma split, with each slot in its own try; for example, "a.jpg,b.jpg" fills
                    // two slots, and reading images[2] throws an out-of-bounds exception that is
                    // caught, so the third image stays empty.
                    String[] images = imageStr.split(",");

                    try {
                        String images1 = images[0];
                        if (!"".equals(images1) && !"null".equals(images1)) {
                            // The entry holds a relative path, which is appended to the server's
                            // base prefix before loading.
                            imageLoader.DisplayImage("http://203.0.113.10/portal//" + images1, this, tem_img1);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        String images2 = images[1];
                        if (!"".equals(images2) && !"null".equals(images2)) {
                            imageLoader.DisplayImage("http://203.0.113.10/portal//" + images2, this, tem_img2);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        String images3 = images[2];
                        if (!"".equals(images3) && !"null".equals(images3)) {
                            imageLoader.DisplayImage("http://203.0.113.10/portal//" + images3, this, tem_img3);
                        }
                    } catch (Exception e) {
                    }
                }

                // The captured final locals freeze this entry's values in the listener,
                // independent of later changes to list.
                view.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        // Greys the title to mark the row as read; only this row view changes, so
                        // a refresh that re-inflates rows shows it unread again.
                        news_title_view.setTextColor(0xFF7C7C7C);
                        Bundle extras = new Bundle();
                        extras.putString("topic_id", topicId);
                        extras.putString("title", title);
                        extras.putString("type", type);
                        extras.putString("wap_url", "http://203.0.113.10/portal/service/articleContent.htm");
                        // Opens NewsInfoActivity with the topic id, title, type and the
                        // article-content service address as extras.
                        interceptor.startActivityNotFinishCurrent(MainActivity.this, NewsInfoActivity.class, extras);
                    }
                });

                main_news_container.addView(view);
            } else {
                // VIDEO and GROUP_VIDEO share the video row layout, but only GROUP_VIDEO is routed
                // to MainChildVideoActivity further down; plain VIDEO opens NewsInfoActivity.
                if ("VIDEO".equals(type) || "GROUP_VIDEO".equals(type)) {
                    view = getLayoutInflater().inflate(R.layout.main_video_news_item_1, null);
                } else {
                    view = getLayoutInflater().inflate(R.layout.main_local_news_item_1, null);
                }

                final TextView news_title_view = (TextView) view.findViewById(R.id.news_title_view);
                news_title_view.setText(title);

                TextView news_desc_view = (TextView) view.findViewById(R.id.news_desc_view);
                news_desc_view.setText(description);

                TextView news_replay_view = (TextView) view.findViewById(R.id.news_replay_view);
                news_replay_view.setText(commentcount);

                TextView news_zan_view = (TextView) view.findViewById(R.id.news_zan_view);
                news_zan_view.setText(web_hits);

                ImageView news_image_view = (ImageView) view.findViewById(R.id.news_image_view);

                LinearLayout image_linear = (LinearLayout) view.findViewById(R.id.image_linear);
                IMAGEPATH = String.valueOf(map.get("ENTITY_PIC_PATH"));

                // Final copy so the anonymous listener below can capture the path.
                final String IMAGEPATH2 = IMAGEPATH;
                // No image path hides the whole image container instead of leaving an empty frame.
                if (!"".equals(IMAGEPATH) && !"null".equals(IMAGEPATH)) {
                    imageLoader.DisplayImage("http://203.0.113.10/portal//" + IMAGEPATH, this, news_image_view);
                } else {
                    image_linear.setVisibility(View.GONE);
                }

                // Picks the click target: GROUP_VIDEO goes to the video screen, every other type
                // goes to the article screen.
                if (!"GROUP_VIDEO".equals(type)) {
                    view.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            news_title_view.setTextColor(0xFF7C7C7C);
                            Bundle extras = new Bundle();
                            extras.putString("topic_id", topicId);
                            extras.putString("title", title);
                            extras.putString("type", type);
                            extras.putString("wap_url", "http://203.0.113.10/portal/service/articleContent.htm");
                            interceptor.startActivityNotFinishCurrent(MainActivity.this, NewsInfoActivity.class, extras);
                        }
                    });
                } else {
                    view.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            news_title_view.setTextColor(0xFF7C7C7C);
                            Bundle extras = new Bundle();
                            extras.putString("topic_id", topicId);
                            extras.putString("title", title);
                            extras.putString("type", type);

                            // Passes the raw relative path, without the server prefix, and
                            // possibly the text "null".
                            extras.putString("imagePath", IMAGEPATH2);
                            extras.putString("wap_url", "http://203.0.113.10/portal/service/articleContent.htm");
                            interceptor.startActivityNotFinishCurrent(MainActivity.this, MainChildVideoActivity.class, extras);
                        }
                    });
                }

                main_news_container.addView(view);
            }
        }

        // Looked up again on each render, and a new touch listener replaces the old one, so the
        // listener always refers to the current fields.
        load_more_liear = (LinearLayout) view1.findViewById(R.id.load_more_liear);
        scroll_view = (ScrollView) view1.findViewById(R.id.scroll_view);
        scrollview_linear = (LinearLayout) view1.findViewById(R.id.scrollview_linear);
        scroll_view.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The bottom check runs only when the finger lifts, not during the drag.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 向下滑动
                    int mLastY = scroll_view.getScrollY();
                    // The view is at the bottom exactly when scrollY equals content height minus
                    // viewport height; with 2400 px of content in a 1600 px viewport that is 800.
                    // Content shorter than the viewport gives a negative target that scrollY never
                    // reaches, so no load-more starts.
                    if (mLastY == (scrollview_linear.getHeight() - scroll_view.getHeight())) {
                        // A visible footer means a request is already running, which blocks a
                        // second one.
                        if (load_more_liear != null && load_more_liear.getVisibility() == View.GONE) {
                            load_more_liear.setVisibility(View.VISIBLE);

                            Message msg = new Message();
                            msg.what = 130;
                            handler.sendMessage(msg);

                            // Appending mode, and the counter moves to the next page before the
                            // thread reads it.
                            clearflag = 0;
                            page++;
                            new LoadDataThread().start();
                        }
                    }
                }
                // Returning false leaves the event to the ScrollView, so normal scrolling and
                // flinging still work.
                return false;
            }
        });
    }

    /**
     * Called by any page's RefreshableView; the tab to reload comes from CUR_PAGE. It resets that
     * tab's counter to 1, sets its clear flag, empties its cached list and starts its loader; the
     * rows are only removed when the new data renders.
     */
    @Override
    public void onRefresh(RefreshableView view) {
        if (CUR_PAGE == 0) {
            if (list != null) {
                page = 1;
                clearflag = 1;
                list.clear();

                new LoadDataThread().start();
            }
        } else if (CUR_PAGE == 1) {
            if (page2List != null) {
                page2 = 1;
                clearflagPage2 = 1;
                // The header card has to be built again, since the container is emptied on the
                // next render.
                page2HeadFlag = false;
                page2List.clear();

                new LoadPage2DataThread().start();
            }
        } else if (CUR_PAGE == 2) {
            if (page3List != null) {
                page3 = 1;
                clearflagPage3 = 1;
                page3HeadFlag = false;
                page3List.clear();

                new LoadPage3DataThread().start();
            }
        }
    }

    /**
     * Dispatches on the clicked view's id; any id that is not listed falls through and does
     * nothing.
     */
    public void clickBtn(View view) {
        Bundle extras;
        switch (view.getId()) {
            case R.id.news_search_btn:
                interceptor.startActivityNotFinishCurrent(this, SearchActivity.class, null);
                break;

            case R.id.back_btn:

                interceptor.startActivityNotFinishCurrent(this, UserCenterActivity.class, null);

                break;
            // Toggles the weather popup, but only after a weather load has created it.
            case R.id.weather_img_view:
                if (popupWindow != null) {
                    if (popupWindow.isShowing()) {
                        popupWindow.dismiss();
                    } else {
                        showWeatherPopupWindow();
                    }
                }
                break;


            // Opens WapActivity on a page bundled in the app's assets.
            case R.id.xhpub_btn:
                extras = new Bundle();
                extras.putString("wap_url", "file:///android_asset/index.html");
                extras.putString("title", "新华社发布");
                interceptor.startActivityNotFinishCurrent(this, WapActivity.class, extras);
                break;

            // These three buttons open ListActivity for different sections; only this one also
            // passes pro_flag "1".
            case R.id.xhnews_btn:
                extras = new Bundle();
                extras.putString("web_title", "代表风采");
                extras.putString("section_id", "2015010414381306150015458");
                extras.putString("pro_flag", "1");
                interceptor.startActivityNotFinishCurrent(this, ListActivity.class, extras);
                break;
            case R.id.jianyi_btn:
                extras = new Bundle();
                extras.putString("web_title", "法规发布");
                extras.putString("section_id", "2015010414384809350015620");
                interceptor.startActivityNotFinishCurrent(this, ListActivity.class, extras);
                break;
            case R.id.near_btn:
                extras = new Bundle();
                extras.putString("web_title", "重要文件");
                extras.putString("section_id", "2015010414392507860015840");
                interceptor.startActivityNotFinishCurrent(this, ListActivity.class, extras);
                break;
            default:
                break;
        }
    }

    /**
     * 初始化动画
     */
    private void InitImageView() {
        // The bitmap is decoded only to read its width.
        bmpW = BitmapFactory.decodeResource(getResources(), R.drawable.new_of_main_bottom).getWidth();// 获取图片宽度
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenW = dm.widthPixels;// 获取分辨率宽度
        // Centres the cursor in the first third: on a 1080 px screen with a 120 px cursor, (360 -
        // 120) / 2 = 120.
        offset = (screenW / 3 - bmpW) / 2;// 计算偏移量
        Matrix matrix = new Matrix();
        // Applies the offset through the image matrix, leaving the view's own position unchanged.
        matrix.postTranslate(offset, 0);
        imageView.setImageMatrix(matrix);// 设置动画初始位置
    }

    /**
     * 初始化标题
     */
    private void InitTextView() {
        // Each title selects its page by index; the page change listener then moves the cursor and
        // triggers lazy loading.
        textView1.setOnClickListener(new MyOnClickListener(0));
        textView2.setOnClickListener(new MyOnClickListener(1));
        textView3.setOnClickListener(new MyOnClickListener(2));
    }

    /**
     * 初始化ViewPager
     */
    private void InitViewPager() {
        // Replaces the injected reference with a fresh lookup of the same id.
        viewPager = (ViewPager) findViewById(R.id.vPager);
        views = new ArrayList<View>();
        LayoutInflater inflater = getLayoutInflater();

        // Inflated with no parent; the pager adapter attaches them to its container as pages are
        // instantiated.
        view1 = inflater.inflate(R.layout.main_local_news_of_index, null);
        view2 = inflater.inflate(R.layout.main_local_news_of_index_page2, null);
        view3 = inflater.inflate(R.layout.main_local_news_of_index_page3, null);

        views.add(view1);
        views.add(view2);
        views.add(view3);

        // The listener is created here, after InitImageView, so its distance fields see the final
        // offset and bmpW.
        viewPager.setAdapter(new MyViewPagerAdapter(views));
        viewPager.setCurrentItem(0);
        viewPager.setOnPageChangeListener(new MyOnPageChangeListener());
    }

    /**
     * 选项卡列表
     */
    private class MyOnClickListener implements OnClickListener {
        /**
         * Page index this listener selects, fixed at construction.
         */
        private int index = 0;

        public MyOnClickListener(int i) {
            index = i;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(index);
        }
    }

    /**
     * 页卡切换监听
     */
    public class MyOnPageChangeListener implements OnPageChangeListener {
        /**
         * Distance between neighbouring tab centres, offset * 2 + bmpW, which comes to about a
         * third of the screen width; with offset 120 and bmpW 120 it is 360.
         */
        int one = offset * 2 + bmpW;
        int two = one * 2;

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(int arg0) {
            // Moves the cursor from its current slot to the selected one, for example from 0 to
            // 720 px when going from tab 0 to tab 2 with one = 360. setFillAfter keeps it at the
            // end position, and currIndex is updated so the next animation starts there.
            Animation animation = new TranslateAnimation(one * currIndex, one * arg0, 0, 0);
            currIndex = arg0;
            animation.setFillAfter(true);
            animation.setDuration(300);
            imageView.startAnimation(animation);

            // Starts the first load of tab two or three on their first visit; tab one was already
            // loaded in onCreate.
            changeOtherPages(viewPager.getCurrentItem());

            // Updated after changeOtherPages, so onRefresh from now on reloads the newly selected
            // tab.
            CUR_PAGE = viewPager.getCurrentItem();
        }

    }

    /**
     * 定义适配器
     */
    public class MyViewPagerAdapter extends PagerAdapter {
        /**
         * Holds the three fixed page views; pages are never re-created, only attached and
         * detached.
         */
        private List<View> mListViews;

        public MyViewPagerAdapter(List<View> mListViews) {
            this.mListViews = mListViews;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // The view is only detached; it stays in mListViews, so its rows are still there when
            // it is shown again.
            container.removeView(mListViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Attaches the existing page view and returns that same view as the page key.
            container.addView(mListViews.get(position), 0);
            return mListViews.get(position);
        }

        @Override
        public int getCount() {
            return mListViews.size();
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            // Identity check, which matches the key that instantiateItem returns.
            return arg0 == arg1;
        }
    }

    /**
     * Lazy first load for tabs two and three. A load starts only when the tab's list is empty and
     * its loading indicator is not already showing, so selecting the tab again while a load runs
     * does not start a second thread.
     */
    private void changeOtherPages(int item) {
        if (item == 1) {
            if ((page2List == null || page2List.isEmpty())
                    && (init_data_liear_page2 == null || init_data_liear_page2.getVisibility() != View.VISIBLE)) {
                // The indicator is looked up here before it is shown; the handler later hides it
                // on success or error.
                init_data_liear_page2 = (LinearLayout) view2.findViewById(R.id.init_data_liear_page2);
                init_data_liear_page2.setVisibility(View.VISIBLE);

                new LoadPage2DataThread().start();
            }
        } else if (item == 2) {
            if ((page3List == null || page3List.isEmpty())
                    && (init_data_liear_page3 == null || init_data_liear_page3.getVisibility() != View.VISIBLE)) {
                init_data_liear_page3 = (LinearLayout) view3.findViewById(R.id.init_data_liear_page3);
                init_data_liear_page3.setVisibility(View.VISIBLE);

                new LoadPage3DataThread().start();
            }
        }
    }

    /**
     * Second-tab twin of initDatas: it sends page2 and another section id, and success posts 2001
     * instead of LOAD_SUCCESS.
     */
    private void initPage2Datas() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePairs.buidNameValuePairList(params, this);

        params.add(new BasicNameValuePair("page", page2 + ""));
        params.add(new BasicNameValuePair("sectionId", "2015010414365604200015079"));

        Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.10/portal/service/getArticleList.htm", params);

        if (moduleObj == null) {
            Message msg = new Message();
            msg.what = What.LOAD_ERROR;
            handler.sendMessage(msg);
        } else {
            if (String.valueOf(moduleObj.get("status")).equals("1")) {
                try {
                    // Replaces page2List with just this page's entries; rendering appends them
                    // below the existing rows.
                    page2List = (List<Map<String, Object>>) moduleObj.get("list");
                    Message msg = new Message();
                    msg.what = 2001;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            } else {
                Message msg = new Message();
                msg.what = What.LOAD_ERROR;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Second-tab twin of initViews, plus an optional header card from SystemConsts.PAGE2ADLIST
     * placed above the rows once per clear cycle.
     */
    private void initPage2Views() {
        if (page2List == null || page2List.isEmpty()) {
            return;
        }
        mRefreshableView2 = (RefreshableView) view2.findViewById(R.id.refresh_root2);
        mRefreshableView2.setRefreshListener(this);

        if (main_news_container_page2 != null && clearflagPage2 == 1) {
            main_news_container_page2.removeAllViews();
        }
        main_news_container_page2 = (LinearLayout) view2.findViewById(R.id.main_news_container_page2);

        // The header comes from the first ad entry, and only while page2HeadFlag is false, which
        // after a refresh is the first render.
        if (SystemConsts.PAGE2ADLIST != null && !SystemConsts.PAGE2ADLIST.isEmpty() && !page2HeadFlag) {
            Map<String, Object> map = SystemConsts.PAGE2ADLIST.get(0);

            if (map != null && !map.isEmpty()) {
                // The "pic" value is read as a local file path and decoded with
                // BitmapFactory.decodeFile, which returns null for an unreadable file and so
                // leaves the image empty.
                String firstImagePath = String.valueOf(map.get("pic"));

                if (!"".equals(firstImagePath) && !"null".equals(firstImagePath)) {
                    try {
                        final String topicId = String.valueOf(map.get("ID"));
                        final String title = String.valueOf(map.get("TITLE"));

                        View view = getLayoutInflater().inflate(R.layout.list_image_item, null);

                        TextView item_text_view = (TextView) view.findViewById(R.id.item_text_view);
                        item_text_view.setText(String.valueOf(map.get("TITLE")));

                        ImageView imageView = (ImageView) view.findViewById(R.id.item_image_view);
                        imageView.setImageBitmap(BitmapFactory.decodeFile(firstImagePath));

                        view.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                Bundle extras = new Bundle();
                                extras.putString("topic_id", topicId);
                                extras.putString("title", title);
                                extras.putString("wap_url", "http://203.0.113.10/portal/service/articleContent.htm");
                                interceptor.startActivityNotFinishCurrent(MainActivity.this, NewsInfoActivity.class, extras);
                            }
                        });
                        main_news_container_page2.addView(view);
                        // Set only after addView succeeds; if an exception is thrown first, the
                        // flag stays false and the next render tries again.
                        page2HeadFlag = true;
                    } catch (Exception e) {

                    }
                }
            }
        }

        // Same row building as on the first tab, into the second tab's container.
        for (int i = 0; i < page2List.size(); i++) {
            Map<String, Object> map = page2List.get(i);
            final String topicId = String.valueOf(map.get("ID"));
            final String type = String.valueOf(map.get("TYPE"));
            final String title = String.valueOf(map.get("TITLE"));
            final String description = String.valueOf(map.get("DESCRIPTION"));
            String web_hits = String.valueOf(map.get("WEB_HITS"));
            String commentcount = String.valueOf(map.get("COMMENTCOUNT"));
            String IMAGEPATH;
            View view;

            if ("GROUP_PICTURE".equals(type)) {
                view = getLayoutInflater().inflate(R.layout.main_local_news_item_3, null);

                final TextView news_title_view = (TextView) view.findViewById(R.id.text_new_title);
                news_title_view.setText(title);
                ImageView tem_img1 = (ImageView) view.findViewById(R.id.tem_img1);
                ImageView tem_img2 = (ImageView) view.findViewById(R.id.tem_img2);
                ImageView tem_img3 = (ImageView) view.findViewById(R.id.tem_img3);
                String imageStr = String.valueOf(map.get("MINI_PIC_PATH"));

                if (!"".equals(imageStr) && !"null".equals(imageStr)) {
                    String[] images = imageStr.split(",");

                    try {
                        String images1 = images[0];
                        if (!"".equals(images1) && !"null".equals(images1)) {
                            imageLoader.DisplayImage("http://203.0.113.10/portal//" + images1, this, tem_img1);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        String images2 = images[1];
                        if (!"".equals(images2) && !"null".equals(images2)) {
                            imageLoader.DisplayImage("http://203.0.113.10/portal//" + images2, this, tem_img2);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        String images3 = images[2];
                        if (!"".equals(images3) && !"null".equals(images3)) {
                            imageLoader.DisplayImage("http://203.0.113.10/portal//" + images3, this, tem_img3);
                        }
                    } catch (Exception e) {
                    }
                }

                view.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        news_title_view.setTextColor(0xFF7C7C7C);
                        Bundle extras = new Bundle();
                        extras.putString("topic_id", topicId);
                        extras.putString("title", title);
                        extras.putString("type", type);
                        extras.putString("wap_url", "http://203.0.113.10/portal/service/articleContent.htm");
                        interceptor.startActivityNotFinishCurrent(MainActivity.this, NewsInfoActivity.class, extras);
                    }
                });

                main_news_container_page2.addView(view);
            } else {
                if ("VIDEO".equals(type) || "GROUP_VIDEO".equals(type)) {
                    view = getLayoutInflater().inflate(R.layout.main_video_news_item_1, null);
                } else {
                    view = getLayoutInflater().inflate(R.layout.main_local_news_item_1, null);
                }

                final TextView news_title_view = (TextView) view.findViewById(R.id.news_title_view);
                news_title_view.setText(title);

                TextView news_desc_view = (TextView) view.findViewById(R.id.news_desc_view);
                news_desc_view.setText(description);

                TextView news_replay_view = (TextView) view.findViewById(R.id.news_replay_view);
                news_replay_view.setText(commentcount);

                TextView news_zan_view = (TextView) view.findViewById(R.id.news_zan_view);
                news_zan_view.setText(web_hits);

                ImageView news_image_view = (ImageView) view.findViewById(R.id.news_image_view);

                LinearLayout image_linear = (LinearLayout) view.findViewById(R.id.image_linear);
                IMAGEPATH = String.valueOf(map.get("ENTITY_PIC_PATH"));

                final String IMAGEPATH2 = IMAGEPATH;
                if (!"".equals(IMAGEPATH) && !"null".equals(IMAGEPATH)) {
                    imageLoader.DisplayImage("http://203.0.113.10/portal//" + IMAGEPATH, this, news_image_view);
                } else {
                    image_linear.setVisibility(View.GONE);
                }

                if (!"GROUP_VIDEO".equals(type)) {
                    view.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            news_title_view.setTextColor(0xFF7C7C7C);
                            Bundle extras = new Bundle();
                            extras.putString("topic_id", topicId);
                            extras.putString("title", title);
                            extras.putString("type", type);
                            extras.putString("wap_url", "http://203.0.113.10/portal/service/articleContent.htm");
                            interceptor.startActivityNotFinishCurrent(MainActivity.this, NewsInfoActivity.class, extras);
                        }
                    });
                } else {
                    view.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            news_title_view.setTextColor(0xFF7C7C7C);
                            Bundle extras = new Bundle();
                            extras.putString("topic_id", topicId);
                            extras.putString("title", title);
                            extras.putString("type", type);

                            extras.putString("imagePath", IMAGEPATH2);
                            extras.putString("wap_url", "http://203.0.113.10/portal/service/articleContent.htm");
                            interceptor.startActivityNotFinishCurrent(MainActivity.this, MainChildVideoActivity.class, extras);
                        }
                    });
                }

                main_news_container_page2.addView(view);
            }
        }

        // Same load-more wiring as on the first tab, using page2, clearflagPage2 and the 2000
        // scroll message.
        load_more_liear_page2 = (LinearLayout) view2.findViewById(R.id.load_more_liear_page2);
        scroll_view_page2 = (ScrollView) view2.findViewById(R.id.scroll_view_page2);
        scrollview_linear_page2 = (LinearLayout) view2.findViewById(R.id.scrollview_linear_page2);
        scroll_view_page2.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 向下滑动
                    int mLastY = scroll_view_page2.getScrollY();
                    // Same bottom test as on the first tab: scrollY must equal content height
                    // minus viewport height.
                    if (mLastY == (scrollview_linear_page2.getHeight() - scroll_view_page2.getHeight())) {
                        if (load_more_liear_page2 != null && load_more_liear_page2.getVisibility() == View.GONE) {
                            load_more_liear_page2.setVisibility(View.VISIBLE);

                            Message msg = new Message();
                            msg.what = 2000;
                            handler.sendMessage(msg);

                            clearflagPage2 = 0;
                            page2++;
                            new LoadPage2DataThread().start();
                        }
                    }
                }
                return false;
            }
        });
    }

    /**
     * Third-tab twin of initDatas: it sends page3 and a third section id, and success posts 3001.
     */
    private void initPage3Datas() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePairs.buidNameValuePairList(params, this);

        params.add(new BasicNameValuePair("page", page3 + ""));
        params.add(new BasicNameValuePair("sectionId", "2015010414372905920015264"));

        Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.10/portal/service/getArticleList.htm", params);

        if (moduleObj == null) {
            Message msg = new Message();
            msg.what = What.LOAD_ERROR;
            handler.sendMessage(msg);
        } else {
            if (String.valueOf(moduleObj.get("status")).equals("1")) {
                try {
                    page3List = (List<Map<String, Object>>) moduleObj.get("list");
                    Message msg = new Message();
                    msg.what = 3001;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            } else {
                Message msg = new Message();
                msg.what = What.LOAD_ERROR;
                handler.sendMessage(msg);
            }
        }
    }

    /**
     * Third-tab twin of initPage2Views, with the header card taken from SystemConsts.PAGE3ADLIST
     * and guarded by page3HeadFlag.
     */
    private void initPage3Views() {
        if (page3List == null || page3List.isEmpty()) {
            return;
        }
        mRefreshableView3 = (RefreshableView) view3.findViewById(R.id.refresh_root3);
        mRefreshableView3.setRefreshListener(this);

        if (main_news_container_page3 != null && clearflagPage3 == 1) {
            main_news_container_page3.removeAllViews();
        }
        main_news_container_page3 = (LinearLayout) view3.findViewById(R.id.main_news_container_page3);

        if (SystemConsts.PAGE3ADLIST != null && !SystemConsts.PAGE3ADLIST.isEmpty() && !page3HeadFlag) {
            Map<String, Object> map = SystemConsts.PAGE3ADLIST.get(0);

            if (map != null && !map.isEmpty()) {
                String firstImagePath = String.valueOf(map.get("pic"));

                if (!"".equals(firstImagePath) && !"null".equals(firstImagePath)) {
                    try {
                        final String topicId = String.valueOf(map.get("ID"));
                        final String title = String.valueOf(map.get("TITLE"));

                        View view = getLayoutInflater().inflate(R.layout.list_image_item, null);

                        TextView item_text_view = (TextView) view.findViewById(R.id.item_text_view);
                        item_text_view.setText(String.valueOf(title));

                        ImageView imageView = (ImageView) view.findViewById(R.id.item_image_view);
                        imageView.setImageBitmap(BitmapFactory.decodeFile(firstImagePath));

                        view.setOnClickListener(new OnClickListener() {
                            public void onClick(View v) {
                                Bundle extras = new Bundle();
                                extras.putString("topic_id", topicId);
                                extras.putString("title", title);
                                extras.putString("wap_url", "http://203.0.113.10/portal/service/articleContent.htm");
                                interceptor.startActivityNotFinishCurrent(MainActivity.this, NewsInfoActivity.class, extras);
                            }
                        });
                        main_news_container_page3.addView(view);
                        page3HeadFlag = true;
                    } catch (Exception e) {

                    }
                }
            }
        }

        // Same row building as on the first tab, into the third tab's container.
        for (int i = 0; i < page3List.size(); i++) {
            Map<String, Object> map = page3List.get(i);
            final String topicId = String.valueOf(map.get("ID"));
            final String type = String.valueOf(map.get("TYPE"));
            final String title = String.valueOf(map.get("TITLE"));
            final String description = String.valueOf(map.get("DESCRIPTION"));
            String web_hits = String.valueOf(map.get("WEB_HITS"));
            String commentcount = String.valueOf(map.get("COMMENTCOUNT"));
            String IMAGEPATH;
            View view;

            if ("GROUP_PICTURE".equals(type)) {
                view = getLayoutInflater().inflate(R.layout.main_local_news_item_3, null);

                final TextView news_title_view = (TextView) view.findViewById(R.id.text_new_title);
                news_title_view.setText(title);
                ImageView tem_img1 = (ImageView) view.findViewById(R.id.tem_img1);
                ImageView tem_img2 = (ImageView) view.findViewById(R.id.tem_img2);
                ImageView tem_img3 = (ImageView) view.findViewById(R.id.tem_img3);
                String imageStr = String.valueOf(map.get("MINI_PIC_PATH"));

                if (!"".equals(imageStr) && !"null".equals(imageStr)) {
                    String[] images = imageStr.split(",");

                    try {
                        String images1 = images[0];
                        if (!"".equals(images1) && !"null".equals(images1)) {
                            imageLoader.DisplayImage("http://203.0.113.10/portal//" + images1, this, tem_img1);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        String images2 = images[1];
                        if (!"".equals(images2) && !"null".equals(images2)) {
                            imageLoader.DisplayImage("http://203.0.113.10/portal//" + images2, this, tem_img2);
                        }
                    } catch (Exception e) {
                    }

                    try {
                        String images3 = images[2];
                        if (!"".equals(images3) && !"null".equals(images3)) {
                            imageLoader.DisplayImage("http://203.0.113.10/portal//" + images3, this, tem_img3);
                        }
                    } catch (Exception e) {
                    }
                }

                view.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        news_title_view.setTextColor(0xFF7C7C7C);
                        Bundle extras = new Bundle();
                        extras.putString("topic_id", topicId);
                        extras.putString("title", title);
                        extras.putString("type", type);
                        extras.putString("wap_url", "http://203.0.113.10/portal/service/articleContent.htm");
                        interceptor.startActivityNotFinishCurrent(MainActivity.this, NewsInfoActivity.class, extras);
                    }
                });

                main_news_container_page3.addView(view);
            } else {
                if ("VIDEO".equals(type) || "GROUP_VIDEO".equals(type)) {
                    view = getLayoutInflater().inflate(R.layout.main_video_news_item_1, null);
                } else {
                    view = getLayoutInflater().inflate(R.layout.main_local_news_item_1, null);
                }

                final TextView news_title_view = (TextView) view.findViewById(R.id.news_title_view);
                news_title_view.setText(title);

                TextView news_desc_view = (TextView) view.findViewById(R.id.news_desc_view);
                news_desc_view.setText(description);

                TextView news_replay_view = (TextView) view.findViewById(R.id.news_replay_view);
                news_replay_view.setText(commentcount);

                TextView news_zan_view = (TextView) view.findViewById(R.id.news_zan_view);
                news_zan_view.setText(web_hits);

                ImageView news_image_view = (ImageView) view.findViewById(R.id.news_image_view);
                LinearLayout image_linear = (LinearLayout) view.findViewById(R.id.image_linear);
                IMAGEPATH = String.valueOf(map.get("ENTITY_PIC_PATH"));
                final String IMAGEPATH2 = IMAGEPATH;
                if (!"".equals(IMAGEPATH) && !"null".equals(IMAGEPATH)) {
                    imageLoader.DisplayImage("http://203.0.113.10/portal//" + IMAGEPATH, this, news_image_view);
                } else {
                    image_linear.setVisibility(View.GONE);
                }

                if (!"GROUP_VIDEO".equals(type)) {
                    view.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            news_title_view.setTextColor(0xFF7C7C7C);
                            Bundle extras = new Bundle();
                            extras.putString("topic_id", topicId);
                            extras.putString("title", title);
                            extras.putString("type", type);
                            extras.putString("wap_url", "http://203.0.113.10/portal/service/articleContent.htm");
                            interceptor.startActivityNotFinishCurrent(MainActivity.this, NewsInfoActivity.class, extras);
                        }
                    });
                } else {
                    view.setOnClickListener(new OnClickListener() {
                        public void onClick(View v) {
                            news_title_view.setTextColor(0xFF7C7C7C);
                            Bundle extras = new Bundle();
                            extras.putString("topic_id", topicId);
                            extras.putString("title", title);
                            extras.putString("type", type);

                            extras.putString("imagePath", IMAGEPATH2);
                            extras.putString("wap_url", "http://203.0.113.10/portal/service/articleContent.htm");
                            interceptor.startActivityNotFinishCurrent(MainActivity.this, MainChildVideoActivity.class, extras);
                        }
                    });
                }

                main_news_container_page3.addView(view);
            }
        }

        // Same load-more wiring as on the first tab, using page3, clearflagPage3 and the 3000
        // scroll message.
        load_more_liear_page3 = (LinearLayout) view3.findViewById(R.id.load_more_liear_page3);
        scroll_view_page3 = (ScrollView) view3.findViewById(R.id.scroll_view_page3);
        scrollview_linear_page3 = (LinearLayout) view3.findViewById(R.id.scrollview_linear_page3);
        scroll_view_page3.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // 向下滑动
                    int mLastY = scroll_view_page3.getScrollY();
                    if (mLastY == (scrollview_linear_page3.getHeight() - scroll_view_page3.getHeight())) {
                        if (load_more_liear_page3 != null && load_more_liear_page3.getVisibility() == View.GONE) {
                            load_more_liear_page3.setVisibility(View.VISIBLE);

                            Message msg = new Message();
                            msg.what = 3000;
                            handler.sendMessage(msg);

                            clearflagPage3 = 0;
                            page3++;
                            new LoadPage3DataThread().start();
                        }
                    }
                }
                return false;
            }
        });
    }


    /**
     * Teardown: stops the image loader, ends the timeThread loop through isExit, cancels the
     * gallery timer and releases a paused ImageTimerTask.
     */
    @Override
    protected void onDestroy() {
        imageLoader.clearCache();
        imageLoader.stopThread();
        isExit = true;
        autoGallery.cancel();
        if (timeTask != null) {
            // The monitor must be held to call notifyAll; setting timeCondition to true first lets
            // a run() blocked in wait() leave its loop instead of waiting again.
            synchronized (timeTask) {
                timeTask.timeCondition = true;
                timeTask.notifyAll();
            }
        }

        super.onDestroy();
    }

    /**
     * Each load starts a new thread with no handle kept, so it cannot be cancelled and its result
     * always arrives through the handler.
     */
    private class LoadDataThread extends Thread {
        public void run() {
            initDatas();
        }
    }

    private class LoadPage2DataThread extends Thread {
        public void run() {
            initPage2Datas();
        }
    }

    private class LoadPage3DataThread extends Thread {
        public void run() {
            initPage3Datas();
        }
    }

    /**
     * Any exception from the weather load is swallowed, so a failure only leaves the default icon
     * and no popup.
     */
    private class LoadWeatherDataThread extends Thread {
        public void run() {
            try {
                initWeatherDatas();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Next gallery index, computed on the timer thread and passed along in the message.
     */
    private int galleryPosition = 0;
    /**
     * A single Timer thread runs ImageTimerTask; while a run is blocked, later runs wait behind
     * it.
     */
    private Timer autoGallery = new Timer();
    public ImageTimerTask timeTask = null;
    /**
     * onResume sets this to false to ask timeThread to resume the task; timeThread sets it back to
     * true after waking the task.
     */
    public boolean timeFlag = true;
    /**
     * Loop flag for timeThread, set in onDestroy.
     */
    private boolean isExit = false;
    private Thread timeThread = null;

    /**
     * Starts the ad rotation: the task first runs after 3000 ms and then every 3000 ms at a fixed
     * rate. Under fixed-rate scheduling, runs that fall behind during a pause are then executed
     * close together. A helper thread polls every 1500 ms to resume a paused task, so resuming can
     * lag by up to that long.
     */
    void initCycleImages() {
        timeTask = new ImageTimerTask();
        autoGallery.scheduleAtFixedRate(timeTask, 3000, 3000);

        timeThread = new Thread() {

            public void run() {
                while (!isExit) {
                    try {
                        sleep(1500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Synchronizes on the task so notifyAll is legal and the flag change cannot
                    // race with the wait loop in run().
                    synchronized (timeTask) {
                        if (timeFlag == false) {
                            timeTask.timeCondition = true;
                            timeTask.notifyAll();
                            timeFlag = true;
                        }
                    }
                }
            }
        };
        timeThread.start();
    }

    /**
     * Pausable gallery step: while timeCondition is false, run() waits on the task's own monitor,
     * and onResume through timeThread, or onDestroy, releases it.
     */
    class ImageTimerTask extends TimerTask {
        public volatile boolean timeCondition = true;

        public void run() {
            synchronized (this) {
                // The condition is checked again after every wake-up, so a stray notify or
                // interrupt while paused just leads to waiting again.
                while (timeCondition == false) {
                    try {
                        Thread.sleep(100);
                        wait();
                    } catch (InterruptedException e) {
                        // Clears the interrupt status and keeps looping on the condition.
                        Thread.interrupted();
                    }
                }
            }
            try {
                // Plain increment with no wrap-around; the click handler reduces positions modulo
                // the ad count, for example position 7 with 3 ads reads entry 1.
                galleryPosition = images_ga.getSelectedItemPosition() + 1;
                Message msg = new Message();
                Bundle data = new Bundle();
                data.putInt("pos", galleryPosition);
                msg.setData(data);
                msg.what = 1;
                // The gallery is changed only through autoGalleryHandler, which runs on the main
                // thread.
                autoGalleryHandler.sendMessage(msg);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Binds the ad list to the gallery and builds one indicator dot per ad. The first dot gets the
     * current-dot drawable, and clicking an ad opens either its URL or its article.
     */
    private void init(List<Map<String, Object>> list) {
        images_ga = (GuideGallery) view1.findViewById(R.id.image_wall_gallery);
        images_ga.setImageActivity(this);
        ImageAdapter imageAdapter = new ImageAdapter(list, this);
        images_ga.setAdapter(imageAdapter);

        LinearLayout pointLinear = (LinearLayout) view1.findViewById(R.id.gallery_point_linear);
        // Dots are added only when the row is empty, so a repeat call does not duplicate them;
        // their number comes from SystemConsts.ADLIST, not from the list parameter.
        int c_count = pointLinear.getChildCount();
        if (c_count == 0) {
            for (int i = 0; i < SystemConsts.ADLIST.size(); i++) {
                ImageView pointView = new ImageView(this);
                if (i == 0) {
                    pointView.setBackgroundResource(R.drawable.feature_point_cur);
                } else {
                    pointView.setBackgroundResource(R.drawable.feature_point);
                }
                pointLinear.addView(pointView);
            }
        }

        images_ga.setOnItemClickListener(new OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions are reduced modulo the ad count; for example, position 5 with 3 ads
                // reads entry 2.
                @SuppressWarnings("unchecked")
                Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position
                        % SystemConsts.ADLIST.size());

                String wap_url = String.valueOf(map.get("URL"));
                final String adId = String.valueOf(map.get("ID"));
                final String type = String.valueOf(map.get("TYPE"));
                final String title = String.valueOf(map.get("TITLE"));

                // An ad with a URL opens it in WapActivity; otherwise its ID opens as an article
                // in NewsInfoActivity.
                if (!"null".equals(wap_url) && !"".equals(wap_url)) {
                    Bundle extras = new Bundle();
                    extras.putString("wap_url", wap_url);
                    interceptor.startActivityNotFinishCurrent(MainActivity.this, WapActivity.class, extras);
                } else {
                    Bundle extras = new Bundle();
                    extras.putString("topic_id", adId);
                    extras.putString("type", type);
                    extras.putString("title", title);
                    extras.putString("wap_url", "http://203.0.113.10/portal/service/articleContent.htm");
                    interceptor.startActivityNotFinishCurrent(MainActivity.this, NewsInfoActivity.class, extras);
                }
            }
        });
    }

    /**
     * Applies the gallery position computed by ImageTimerTask on the main thread; code 1 is the
     * only one handled.
     */
    final Handler autoGalleryHandler = new Handler() {

        public void handleMessage(Message message) {
            super.handleMessage(message);
            switch (message.what) {

                case 1:
                    images_ga.setSelection(message.getData().getInt("pos"));
                    break;
            }
        }

    };

    /**
     * 定义圆点颜色的改变方法
     *
     * @param cur     当前改变圆点编号
     */
    private int position = 0;

    /**
     * Moves the highlight from the dot at position to the dot at cur, and updates position only
     * when both dots exist, so an index beyond the dot count changes nothing.
     */
    public void changePointView(int cur) {
        LinearLayout pointLinear = (LinearLayout) findViewById(R.id.gallery_point_linear);
        View view = pointLinear.getChildAt(position);
        View curView = pointLinear.getChildAt(cur);
        if (view != null && curView != null) {
            ImageView pointView = (ImageView) view;
            ImageView curPointView = (ImageView) curView;

            pointView.setBackgroundResource(R.drawable.feature_point);
            curPointView.setBackgroundResource(R.drawable.feature_point_cur);

            position = cur;
        }
    }

    /**
     * Asks timeThread to resume the gallery task; this takes effect within its next 1500 ms poll.
     */
    @Override
    protected void onResume() {
        super.onResume();
        timeFlag = false;
    }

    /**
     * Pauses the rotation: the next timer run blocks in wait until the activity resumes or is
     * destroyed.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (timeTask != null) {
            timeTask.timeCondition = false;
        }
    }

    /**
     * Weather entries from the last load; the first entry is the current weather and entries 1 to
     * 3 fill the forecast rows.
     */
    private List<Map<String, Object>> weatherList = new ArrayList<Map<String, Object>>();

    /**
     * Runs on LoadWeatherDataThread. Only status "1" posts 8090; a null result or any other status
     * posts nothing, so the icon keeps its default and no popup is built.
     */
    private void initWeatherDatas() {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        NameValuePairs.buidNameValuePairList(params, this);

        // Sends an empty page value alongside the shared base parameters.
        params.add(new BasicNameValuePair("page", ""));

        Map<String, Object> moduleObj = clazz.getResultMap("http://203.0.113.10/portal/service/getWeatherList.htm", params);

        if (moduleObj != null) {
            if (String.valueOf(moduleObj.get("status")).equals("1")) {
                try {
                    weatherList = (List<Map<String, Object>>) moduleObj.get("list");
                    Message msg = new Message();
                    msg.what = 8090;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Shows the popup first, which also creates popupWindow for later toggling, then sets the
     * toolbar icon from the first entry's DAY value; the popup opens automatically as soon as
     * weather data arrives.
     */
    private void initWeatherViews() {
        showWeatherPopupWindow();

        if (weatherList == null || weatherList.isEmpty()) {
            return;
        }

        try {
            Map<String, Object> map = weatherList.get(0);

            if (map != null && !map.isEmpty()) {
                String weather = String.valueOf(map.get("DAY"));

                weather_img_view.setImageResource(nameToID(getImageName(weather)));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Maps a weather description to a drawable name through Weather.map; a missing key gives
     * "null", which falls back to the default icon name.
     */
    private String getImageName(String name) {
        String returnStr = String.valueOf(Weather.map.get(name));

        if ("".equals(returnStr) || "null".equals(returnStr)) {
            returnStr = "wether_ico01";
        }

        return returnStr;
    }

    // 通过图片名称反射获取资源ID
    private int nameToID(String name) {
        // Looks up the static field of that name in R.drawable through reflection and returns 0
        // when there is no such field.
        int i;

        try {
            Class<R.drawable> cls = R.drawable.class;
            i = cls.getDeclaredField(name).getInt(null);
        } catch (Exception e) {
            e.printStackTrace();
            i = 0;
        }

        return i;
    }

    /**
     * Builds a new popup on every call, as wide as the toolbar and shown as a drop-down under it.
     * It fills the current weather from entry 0 and the forecast rows from entries 1 to 3; each
     * entry is in its own try, so a shorter list leaves the remaining rows as the layout defines
     * them.
     */
    private void showWeatherPopupWindow() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.weather_pop, null);
        popupWindow = new PopupWindow(view, tool_bar_linear.getWidth(), LinearLayout.LayoutParams.WRAP_CONTENT);

        TextView weather_city, weather_wind, weather_w, weather_oc;
        ImageView image_1;

        weather_city = (TextView) view.findViewById(R.id.weather_city);
        weather_wind = (TextView) view.findViewById(R.id.weather_wind);
        weather_w = (TextView) view.findViewById(R.id.weather_w);
        weather_oc = (TextView) view.findViewById(R.id.weather_oc);
        image_1 = (ImageView) view.findViewById(R.id.image_1);

        if (weatherList != null && !weatherList.isEmpty()) {
            try {
                // Current conditions: city, wind, description and temperature, plus the icon for
                // the description.
                Map<String, Object> map = weatherList.get(0);

                if (map != null && !map.isEmpty()) {
                    String city = String.valueOf(map.get("CITY"));
                    String temp = String.valueOf(map.get("TEMP"));
                    String weather = String.valueOf(map.get("DAY"));
                    String wind = String.valueOf(map.get("WIND"));

                    weather_city.setText(city);
                    weather_wind.setText(wind);
                    weather_w.setText(weather);
                    weather_oc.setText(temp);

                    image_1.setBackgroundResource(nameToID(getImageName(weather)));
                }
            } catch (Exception e) {
            }

            // 天气列表1
            TextView day1_weather = (TextView) view.findViewById(R.id.day1_weather);
            TextView day1_temp = (TextView) view.findViewById(R.id.day1_temp);
            ImageView image_1_1 = (ImageView) view.findViewById(R.id.image_1_1);

            try {
                // Throws an out-of-bounds exception when the list has a single entry; the catch
                // leaves this row unfilled.
                Map<String, Object> map = weatherList.get(1);

                if (map != null && !map.isEmpty()) {
                    String temp = String.valueOf(map.get("TEMP"));
                    String weather = String.valueOf(map.get("DAY"));

                    day1_weather.setText(weather);
                    day1_temp.setText(temp);

                    image_1_1.setBackgroundResource(nameToID(getImageName(weather)));
                }
            } catch (Exception e) {
            }

            // 天气列表2
            TextView day2_weather = (TextView) view.findViewById(R.id.day2_weather);
            TextView day2_temp = (TextView) view.findViewById(R.id.day2_temp);
            ImageView image_1_2 = (ImageView) view.findViewById(R.id.image_1_2);

            try {
                Map<String, Object> map = weatherList.get(2);

                if (map != null && !map.isEmpty()) {
                    String temp = String.valueOf(map.get("TEMP"));
                    String weather = String.valueOf(map.get("DAY"));

                    day2_weather.setText(weather);
                    day2_temp.setText(temp);

                    image_1_2.setBackgroundResource(nameToID(getImageName(weather)));
                }
            } catch (Exception e) {
            }

            // 天气列表3
            TextView day3_weather = (TextView) view.findViewById(R.id.day3_weather);
            TextView day3_temp = (TextView) view.findViewById(R.id.day3_temp);
            ImageView image_1_3 = (ImageView) view.findViewById(R.id.image_1_3);

            try {
                Map<String, Object> map = weatherList.get(3);

                if (map != null && !map.isEmpty()) {
                    String temp = String.valueOf(map.get("TEMP"));
                    String weather = String.valueOf(map.get("DAY"));

                    day3_weather.setText(weather);
                    day3_temp.setText(temp);

                    image_1_3.setBackgroundResource(nameToID(getImageName(weather)));
                }
            } catch (Exception e) {
            }
        }

        // 需要设置一下此参数，点击外边可消失
        popupWindow.setFocusable(true);
        // 设置点击窗口外边窗口消失
        popupWindow.setOutsideTouchable(true);
        // A background drawable is set as well; on older platform versions, touching outside a
        // PopupWindow dismisses it only when a background is set.
        popupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank));
        popupWindow.setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
            }
        });
        // Opens below the toolbar with no offset, covering its full width.
        popupWindow.showAsDropDown(tool_bar_linear, 0, 0);
    }

    /**
     * Assigned each time showNewsPopupWindow runs; its item listeners dismiss the current
     * instance.
     */
    private PopupWindow newsPopupWindow;

    /**
     * Builds a four-item menu anchored at xhnews_btn; each item starts its target screen and then
     * dismisses the popup.
     */
    private void showNewsPopupWindow() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.news_pop, null);
        // Width is the button width plus 50 px, with the height wrapping the content.
        newsPopupWindow = new PopupWindow(view, xhnews_btn.getWidth() + 50, LinearLayout.LayoutParams.WRAP_CONTENT);

        LinearLayout xhsh_pub_btn, pro_in_btn, gsrd_net_btn, rmzs_bao_btn;

        // 发布
        xhsh_pub_btn = (LinearLayout) view.findViewById(R.id.xhsh_pub_btn);
        xhsh_pub_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("wap_url", "file:///android_asset/index.html");
                extras.putString("title", "新华社发布");
                interceptor.startActivityNotFinishCurrent(MainActivity.this, WapActivity.class, extras);
                // Dismisses after starting the screen, so the menu is closed when the user comes
                // back.
                newsPopupWindow.dismiss();
            }
        });

        // 省内新闻
        pro_in_btn = (LinearLayout) view.findViewById(R.id.pro_in_btn);
        pro_in_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("web_title", "省内新闻");
                extras.putString("section_id", "2014110409571802891030763");
                extras.putString("pro_flag", "1");
                interceptor.startActivityNotFinishCurrent(MainActivity.this, ListActivity.class, extras);
                newsPopupWindow.dismiss();
            }
        });

        // 门户网站
        gsrd_net_btn = (LinearLayout) view.findViewById(R.id.gsrd_net_btn);
        gsrd_net_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("wap_url", "http://www.portal-site.example/");
                extras.putString("title", "示例门户网");
                interceptor.startActivityNotFinishCurrent(MainActivity.this, WapActivity.class, extras);
                newsPopupWindow.dismiss();
            }
        });

        // 人民之声报
        rmzs_bao_btn = (LinearLayout) view.findViewById(R.id.rmzs_bao_btn);
        rmzs_bao_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("wap_url", "http://voice-paper.example/ ");
                extras.putString("title", "人民之声报");
                interceptor.startActivityNotFinishCurrent(MainActivity.this, WapActivity.class, extras);
                newsPopupWindow.dismiss();
            }
        });

        // 需要设置一下此参数，点击外边可消失
        newsPopupWindow.setFocusable(true);
        // 设置点击窗口外边窗口消失
        newsPopupWindow.setOutsideTouchable(true);
        newsPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank));
        newsPopupWindow.setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
            }
        });
        // Placed relative to the window's bottom-left corner, 2 px in horizontally and offset
        // vertically by the button's height.
        newsPopupWindow.showAtLocation(xhnews_btn, Gravity.BOTTOM | Gravity.LEFT, 2, xhnews_btn.getHeight());
    }

    /**
     * Assigned further down, before the popup is shown; the item listeners read this field, so it
     * already holds the instance by the time any item can be clicked.
     */
    private PopupWindow knowledgePopupWindow;

    /**
     * Builds a four-item menu anchored at jianyi_btn: three items open ListActivity sections and
     * one opens a page in WapActivity. Each dismisses the popup after starting its screen.
     */
    private void showKnowledgePopupWindow() {
        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.knowledge_pop, null);

        LinearLayout xf_knowledge_btn, df_knowledge_btn, rd_knowledge_btn, rd_yanjiu_btn;

        // 宪法法律
        xf_knowledge_btn = (LinearLayout) view.findViewById(R.id.xf_knowledge_btn);
        xf_knowledge_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("web_title", "宪法法律");
                extras.putString("section_id", "2014110410471804241031091");
                interceptor.startActivityNotFinishCurrent(MainActivity.this, ListActivity.class, extras);
                knowledgePopupWindow.dismiss();
            }
        });

        // 地方法规
        df_knowledge_btn = (LinearLayout) view.findViewById(R.id.df_knowledge_btn);
        df_knowledge_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("web_title", "地方性法规");
                extras.putString("section_id", "2014110410485404091031284");
                interceptor.startActivityNotFinishCurrent(MainActivity.this, ListActivity.class, extras);
                knowledgePopupWindow.dismiss();
            }
        });

        // 人大知识
        rd_knowledge_btn = (LinearLayout) view.findViewById(R.id.rd_knowledge_btn);
        rd_knowledge_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("web_title", "人大知识");
                extras.putString("section_id", "2014110410492107901031496");
                interceptor.startActivityNotFinishCurrent(MainActivity.this, ListActivity.class, extras);
                knowledgePopupWindow.dismiss();
            }
        });

        // 人大研究
        rd_yanjiu_btn = (LinearLayout) view.findViewById(R.id.rd_yanjiu_btn);
        rd_yanjiu_btn.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                Bundle extras = new Bundle();
                extras.putString("wap_url", "http://research-journal.example/");
                extras.putString("title", "《人大研究》杂志");
                interceptor.startActivityNotFinishCurrent(MainActivity.this, WapActivity.class, extras);
                knowledgePopupWindow.dismiss();
            }
        });

        // Width is the button width plus 80 px; it is created only after all item listeners are
        // attached.
        knowledgePopupWindow = new PopupWindow(view, jianyi_btn.getWidth() + 80,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // 需要设置一下此参数，点击外边可消失
        knowledgePopupWindow.setFocusable(true);
        // 设置点击窗口外边窗口消失
        knowledgePopupWindow.setOutsideTouchable(true);
        knowledgePopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.blank));
        knowledgePopupWindow.setOnDismissListener(new OnDismissListener() {
            public void onDismiss() {
            }
        });
        // Placed at the bottom centre of the window, offset vertically by the button's height.
        knowledgePopupWindow.showAtLocation(jianyi_btn, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, jianyi_btn.getHeight());
    }
}
