/*
 * Hosts ad views inside a web page container, moving each loaded ad into a ViewPager carousel and
 * reporting outcomes back to the page by running JavaScript callbacks in the attached
 * CommonWebView. createFloatAds shows the container and reads the callback name and rotation
 * delay, while the AdViewListener callbacks attach rendered views, report success or failure, and
 * schedule handler message 2. refreshPager then moves views of at least the minimum height from
 * adMap into floatAds, creating or growing the pager, and replays any move request that arrived
 * early. Handler message 1 drives rotation, dispatchDraw overlays the page dots, and
 * destroyFloatAds clears all this shared state.
 */
package com.belroto.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.belroto.R;
import com.belroto.a.AppHolder;
import com.belroto.c.AdEventManager;
import com.belroto.c.AdItem;
import com.belroto.c.AdListenerHost;
import com.belroto.utils.AdEvent;
import com.belroto.utils.DisplayUtil;
import com.belroto.utils.EventBus;
import com.belroto.utils.StringUtil;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 容器悬浮广告的实现类.
 * <p>包括广告回调处理、ViewPager适配、指示器绘制等操作.</p>
 */
public class FloatBannerView extends FrameLayout implements ViewPager.OnPageChangeListener, AdListenerHost.AdViewListener {

    /**
     * Created lazily by the first refreshPager that finds a tall enough ad; while it is null, move
     * requests are deferred and the carousel and item setters do nothing.
     */
    private ScrollableViewPager viewPager;
    private Paint indicatorPaint;
    /**
     * Ads still waiting to join the carousel, keyed by target.A(); entries leave when they fail or
     * when refreshPager moves them into floatAds.
     */
    private Map<String, FloatAdHolder> adMap = new HashMap<>();
    /**
     * Carousel pages in insertion order; indexes here match pager positions and indicator dots.
     */
    private List<FloatAdHolder> floatAds = new ArrayList<>();
    private Handler handler = new PageHandler(this);
    private CommonWebView webView;
    /**
     * Rotation interval in ms; createFloatAds replaces this 2000 with the JSON "delay" value, or
     * 3000 when that key is absent.
     */
    private long delayMillis = 2000;
    private String callback;
    private SlowScroller scroller;
    /**
     * Holds only the latest move request; a later call overwrites an earlier one that has not yet
     * run.
     */
    private String pendingMoveJson;
    private ValueAnimator animator;
    /**
     * Distance still to travel on each axis, set by animateTo and shared with the update listener
     * that receives the start translation.
     */
    private int offsetX;
    private int offsetY;

    /**
     * All three constructors mark the container as not clickable.
     */
    public FloatBannerView(Context context) {
        super(context);
        setClickable(false);
    }

    public FloatBannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(false);
    }

    public FloatBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(false);
    }

    private void refreshPager() {
        // 将符合规则的广告放入轮播图中
        int viewHeight = 0;
        // The explicit iterator lets entries be removed from adMap while it is walked without a
        // ConcurrentModificationException.
        for (Iterator<Map.Entry<String, FloatAdHolder>> iterator = adMap.entrySet().iterator(); iterator.hasNext(); ) {
            FloatAdHolder holder = iterator.next().getValue();
            if (holder.b() == null) {
                continue;
            }
            int height = holder.b().getHeight();
            // Entries with no view or a view shorter than DisplayUtil.a(50.0F) stay in adMap, so
            // the message 2 loop below retries them later.
            if (height < DisplayUtil.a(50.0F)) {
                continue;
            }
            // The pager height follows the tallest accepted view in this pass.
            if (viewHeight < height) {
                viewHeight = height;
            }
            // The view is detached from this container so the pager adapter can show it as a page
            // instead.
            removeView(holder.b());
            floatAds.add(holder);
            iterator.remove();
        }

        if (viewHeight <= 0) {
            return;
        }
        if (viewPager == null) {
            // 初始化ViewPager
            viewPager = new ScrollableViewPager(getContext());
            addView(viewPager, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, viewHeight));
            viewPager.setAdapter(new AdPagerAdapter());

            // 设置滑动速度
            scroller = new SlowScroller(getContext(), new AccelerateDecelerateInterpolator());
            scroller.a(500);
            try {
                // ViewPager keeps its scroller in the private field mScroller; swapping in
                // SlowScroller sets the page-change speed, and a failed lookup leaves the default
                // scroller in place.
                Field field = ViewPager.class.getDeclaredField("mScroller");
                field.setAccessible(true);
                field.set(viewPager, scroller);
            } catch (Throwable ignored) {
            }
            viewPager.addOnPageChangeListener(this);
            // 消息1: 自动轮播到下一页
            handler.sendEmptyMessageDelayed(1, delayMillis);

            // 处理move事件
            if (StringUtil.c(pendingMoveJson)) {
                moveFloatAds(pendingMoveJson);
                pendingMoveJson = null;
            }
        } else {
            // 调整ViewPager的大小
            LayoutParams layoutParams = (LayoutParams) viewPager.getLayoutParams();
            // Height only grows, so a shorter ad joining later never shrinks the carousel.
            if (layoutParams.height < viewHeight) {
                layoutParams.height = viewHeight;
                viewPager.setLayoutParams(layoutParams);
            }

            viewPager.getAdapter().notifyDataSetChanged();
        }

        // This point is reached only with a non-null pager, because a zero viewHeight returned
        // earlier; refresh repeats every 500 ms until adMap is empty, and only then is the final
        // height sent to the page.
        if (!adMap.isEmpty()) {
            // 消息2: 稍后再次刷新轮播图
            handler.removeMessages(2);
            handler.sendEmptyMessageDelayed(2, 500);
        } else if (webView != null && callback != null) {
            // Pixel height is divided by the web view scale, e.g. 300 px at scale 2.0 gives
            // {"height":150.00}.
            float height = ((LayoutParams) viewPager.getLayoutParams()).height / webView.getScale();
            String jsonString = String.format(Locale.ROOT, "{\"height\":%.2f}", height);
            // The generated script calls the page function only if that name evaluates truthy in
            // the page.
            String script = String.format("javascript:if(%s){%s(%s)}", callback, callback, jsonString);
            webView.loadUrl(script);
        }
    }

    /**
     * 浮窗动画.
     *
     * @param xPixel 目标x坐标(像素), Integer.MAX_VALUE表示不变
     * @param yPixel 目标y坐标(像素), Integer.MAX_VALUE表示不变
     * @param xPercent 目标x坐标(宽度百分比), Integer.MAX_VALUE表示不变
     * @param yPercent 目标y坐标(高度百分比), Integer.MAX_VALUE表示不变
     */
    private void animateTo(int xPixel, int yPixel, int xPercent, int yPercent) {
        // Offsets are reset first so an axis left unchanged contributes no motion.
        offsetX = offsetY = 0;
        float translationX = getTranslationX();
        float translationY = getTranslationY();
        if (xPixel != Integer.MAX_VALUE) {
            offsetX = (int) (xPixel - translationX);
        } else if (xPercent != Integer.MAX_VALUE) {
            // Percent targets scale the view size, e.g. width 1000, xPercent 30 and translationX
            // 100 give offsetX = 300 - 100 = 200.
            offsetX = (int) ((getWidth() * xPercent * 1.0 / 100) - translationX);
        }
        if (yPixel != Integer.MAX_VALUE) {
            offsetY = (int) (yPixel - translationY);
        } else if (yPercent != Integer.MAX_VALUE) {
            offsetY = (int) ((getHeight() * yPercent * 1.0 / 100) - translationY);
        }
        // When both targets equal the current translation, no animator is created.
        if (offsetX == 0 && offsetY == 0) {
            return;
        }
        animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(500);
        animator.addUpdateListener(new AnimateUpdateListener(this, translationX, translationY));
        animator.addListener(new AnimateEndListener(this));
        animator.start();
    }

    /**
     * 绘制轮播图的指示点.
     *
     * @param canvas 绘制画布
     */
    private void drawIndicator(Canvas canvas) {
        // A single page gets no dots.
        if (viewPager == null || floatAds.size() <= 1) {
            return;
        }
        if (indicatorPaint == null) {
            indicatorPaint = new Paint();
            indicatorPaint.setAntiAlias(true);
            indicatorPaint.setStyle(Paint.Style.FILL);
        }

        // 绘制广告轮播图的指示点
        float radius = DisplayUtil.a(8.0F) / 2;
        float divider = DisplayUtil.a(8.0F) / 2;
        // Start x centres the row: for 3 ads with radius and gap both 4, x = w/2 - 12 - 8, and the
        // loop puts dot centres at w/2-16, w/2 and w/2+16.
        float x = (getWidth() / 2) - floatAds.size() * radius - (floatAds.size() - 1) * divider;
        float y = getHeight() - DisplayUtil.a(10.0F);
        for (int i = 0; i < floatAds.size(); i++) {
            // The modulo keeps the highlighted dot in range even if the current item index exceeds
            // the ad count.
            int color = i == viewPager.getCurrentItem() % floatAds.size() ? 0xFFFFD245 : 0xFFE1C7A4;
            indicatorPaint.setColor(color);
            canvas.drawCircle((x + i * 2 * (radius + divider)) + radius, y, radius, indicatorPaint);
        }
    }

    /**
     * 上报广告加载失败事件.
     *
     * @param holder 广告信息
     */
    private void reportAdFailure(FloatAdHolder holder) {
        // Nothing is removed or reported once the web view is missing or finished.
        if (webView == null || webView.isFinished()) {
            return;
        }
        if (holder != null) {
            // 从容器中删除广告
            if (holder.b() != null && holder.b().getParent() == this) {
                removeView(holder.b());
            }
            // Once holder.f() returns true the method returns before reporting, so the page gets
            // no further failure message for this holder.
            if (holder.f()) {
                return;
            }
            // 上报失败事件
            CommonAdUtil.getInstance().loadReport(holder.c().A(), 1);
            holder.a(true);

            // 返回失败的结果码
            try {
                JSONObject resultJson = new JSONObject();
                resultJson.put("resultCode", "996");
                JSONArray failedJsonArray = new JSONArray();
                failedJsonArray.put(holder.c().N());
                resultJson.put("fas", failedJsonArray);
                String jsonString = resultJson.toString();
                // The failure JSON is sent to the callback name from holder.d(), not the field
                // callback.
                String script = String.format("javascript:if(%s){%s(%s)}", holder.d(), holder.d(), jsonString);
                webView.loadUrl(script);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 广告的视图添加到容器.
     *
     * @param holder 广告信息
     * @param adView 广告视图
     * @param height 视图高度
     * @param needClick 是否需要处理点击事件
     */
    private void attachAdView(FloatAdHolder holder, View adView, int height, boolean needClick) {
        if (adView == null || holder == null) {
            return;
        }
        // A holder that already has a view keeps it, so repeated pre-load, load and render
        // callbacks add the ad view only once.
        if (holder.b() == null) {
            LayoutInflater inflater = (LayoutInflater) AppHolder.h().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout and id are resolved through DisplayUtil.a with resource names as well as
            // the R constants.
            RelativeLayout container = (RelativeLayout) inflater.inflate(DisplayUtil.a(R.layout.jj_float_container, "jj_float_container", "layout"), null);
            if (needClick) {
                // 设置广告点击事件
                adView.setOnClickListener(new AdClickListener(this));
            }
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height);
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ViewGroup relative = container.findViewById(DisplayUtil.a(R.id.jj_float_ad_rl, "jj_float_ad_rl", "id"));
            relative.addView(adView, layoutParams);
            holder.a(container);
            // The view joins this container first; refreshPager later checks its height and moves
            // it into the pager.
            addView(holder.b());
        }

        // 稍后刷新轮播图
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 500);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        drawIndicator(canvas);
    }

    /**
     * 上报广告展示成功事件.
     *
     * @param holder 广告信息
     */
    private void reportAdShown(FloatAdHolder holder) {
        if (webView == null || webView.isFinished()) {
            return;
        }
        if (holder != null) {
            // The same holder.f() check as the failure path suppresses the success report.
            if (holder.f()) {
                return;
            }
            // 上报成功事件
            CommonAdUtil.getInstance().loadReport(holder.c().A(), 0);
            // 返回成功的结果码
            try {
                JSONObject resultJson = new JSONObject();
                resultJson.put("resultCode", "998");
                JSONArray adsJsonArray = new JSONArray();
                // The ads array stays empty when holder.c().D() returns null, but the success code
                // is still sent.
                JSONObject adJson = holder.c().D();
                if (adJson != null) {
                    adsJsonArray.put(adJson);
                }
                resultJson.put("ads", adsJsonArray);
                String jsonString = resultJson.toString();
                String script = String.format("javascript:if(%s){%s(%s)}", holder.d(), holder.d(), jsonString);
                webView.loadUrl(script);
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * 创建悬浮广告.
     *
     * @param jsonParams JS请求参数
     */
    public void createFloatAds(String jsonParams) {
        try {
            // 显示广告容器并向上平移
            setVisibility(VISIBLE);
            ViewGroup.LayoutParams layoutParams = getLayoutParams();
            layoutParams.height = FrameLayout.LayoutParams.WRAP_CONTENT;
            setLayoutParams(layoutParams);
            setTranslationY(-1 * DisplayUtil.c(getContext()));

            // 处理create事件
            JSONObject json = new JSONObject(jsonParams);
            callback = json.optString("callback");
            delayMillis = json.optLong("delay", 3000);
        } catch (Throwable ignored) {
        }
    }

    public void loadAd(AdItem target, String jsonParams, String callback) {
    }

    /**
     * 销毁悬浮广告.
     */
    public void destroyFloatAds() {
        // Pending messages are dropped first so no rotation or refresh runs against the cleared
        // lists.
        handler.removeCallbacksAndMessages(null);
        adMap.clear();
        for (int i = 0; i < floatAds.size(); i++) {
            FloatAdHolder holder = floatAds.get(i);
            // Every carousel holder gets holder.a() before the list is cleared.
            holder.a();
        }
        floatAds.clear();
        this.removeAllViews();
        setVisibility(GONE);
        // Clearing the pager makes the next refreshPager build a new one, and deferred moves wait
        // again.
        viewPager = null;
    }

    /**
     * 移动悬浮广告.
     *
     * @param jsonParams JS请求参数
     */
    public void moveFloatAds(String jsonParams) {
        // Requests are deferred while there is no pager or while the animator field is non-null.
        if (viewPager == null || animator != null) {
            pendingMoveJson = jsonParams;
            return;
        }
        try {
            // 解析移动坐标
            int xPixel = Integer.MAX_VALUE;
            int yPixel = Integer.MAX_VALUE;
            int xPercent = Integer.MAX_VALUE;
            int yPercent = Integer.MAX_VALUE;
            JSONObject json = new JSONObject(jsonParams);
            if (json.has("left")) {
                // Page coordinates are scaled to pixels, e.g. left 50 at scale 2.0 gives xPixel
                // 100; a pixel value on an axis takes priority over the percent value for that
                // axis.
                xPixel = (int) (json.optDouble("left", 0) * webView.getScale());
            }
            if (json.has("top")) {
                yPixel = (int) (json.optDouble("top", 0) * webView.getScale());
            }
            if (json.has("rLeft")) {
                xPercent = (int) json.optDouble("rLeft", 0);
            }
            if (json.has("rTop")) {
                yPercent = (int) json.optDouble("rTop", 0);
            }
            animateTo(xPixel, yPixel, xPercent, yPercent);
        } catch (Throwable ignored) {
        }
    }

    @Override
    public void onAdClick(AdItem target, View adView) {
        AdEventManager.a().b(target);
        // 客户端记录广告项
        webView.setAdItem(target);
        // 发送广告点击事件
        EventBus.a().a(new AdEvent(true));
    }

    @Override
    public void onAdClose(AdItem target, View adView) {

    }

    @Override
    public void onAdLoadFail(AdItem target) {
        if (webView == null || webView.isFinished()) {
            return;
        }
        FloatAdHolder holder = adMap.remove(target.A());
        reportAdFailure(holder);
    }

    @Override
    public void onAdLoadSuccess(AdItem target, View adView, int height, boolean needClick) {
        if (adView == null) {
            return;
        }
        if (webView == null || webView.isFinished()) {
            return;
        }
        FloatAdHolder holder = adMap.get(target.A());
        attachAdView(holder, adView, height, needClick);
        reportAdShown(holder);
    }

    @Override
    public void onAdPreLoad(AdItem target, View adView, int height, boolean needClick) {
        if (adView == null) {
            return;
        }
        if (webView == null || webView.isFinished()) {
            return;
        }

        FloatAdHolder holder = adMap.get(target.A());
        attachAdView(holder, adView, height, needClick);
    }

    @Override
    public void onAdRenderFail(AdItem target) {
        if (webView == null || webView.isFinished()) {
            return;
        }
        FloatAdHolder holder = adMap.remove(target.A());
        reportAdFailure(holder);
    }

    @Override
    public void onAdRenderSuccess(AdItem target, View adView, int height, boolean needClick) {
        if (adView == null) {
            return;
        }
        if (webView == null || webView.isFinished()) {
            return;
        }
        FloatAdHolder holder = adMap.get(target.A());
        attachAdView(holder, adView, height, needClick);
        reportAdShown(holder);
    }

    @Override
    public void onAdShow(AdItem target, View adView) {
        AdEventManager.a().d(target);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Rotation restarts only when scrolling settles, waiting delayMillis plus scroller.a();
        // dragging or settling removes any pending message 1.
        if (state == ViewPager.SCROLL_STATE_IDLE) {
            handler.sendEmptyMessageDelayed(1, delayMillis + scroller.a());
        } else {
            handler.removeMessages(1);
        }
    }

    /**
     * 再次加载广告.
     *
     * @param target 广告对象
     * @return true表示广告仍在待处理列表中, 否则false
     */
    public boolean reloadAd(AdItem target) {
        if (target == null) {
            return false;
        }
        return adMap.containsKey(target.A());
    }

    /**
     * 设置悬浮广告轮播图自动滚动.
     *
     * @param enable true表示自动滚动, false表示停止滚动
     */
    public void setFloatAdsCarousel(boolean enable) {
        // The XOR allows only real state changes, so enabling twice never queues two rotation
        // messages.
        if (viewPager != null && enable ^ viewPager.isCanScroll()) {
            if (enable) {
                handler.sendEmptyMessageDelayed(1, delayMillis);
            } else {
                handler.removeMessages(1);
            }
            viewPager.setCanScroll(enable);
        }
    }

    /**
     * 设置获取当前key对应的悬浮广告.
     *
     * @param clickKey 广告key标志
     */
    public void setFloatAdsItem(String clickKey) {
        if (viewPager == null) {
            return;
        }
        int position = floatAds.size() - 1;
        for (int i = 0; i < floatAds.size(); i++) {
            FloatAdHolder holder = floatAds.get(i);
            if (holder.c().A().equalsIgnoreCase(clickKey)) {
                position = i;
                break;
            }
        }
        viewPager.setCurrentItem(position);
    }

    public void setWebView(CommonWebView webView) {
        this.webView = webView;
    }

}
