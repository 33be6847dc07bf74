/*
 * A RelativeLayout that fetches a banner ad from a cloud interface, shows it, and refreshes it on
 * a timer. When the window becomes visible before any ad has shown, initData gets an AdManager
 * whose init callbacks, on success or failure, call requestBanner. The answer comes back through
 * onReceiveMenueAd or onFailedToReceiveAd, which schedule the next CYCLE_ID message and pass any
 * ad to the UPDATE_AD handler. That handler builds an image banner or an icon-with-text view,
 * swaps it in, logs the show through BIInterface and tells the listener. A click opens the ad link
 * or shows an AdDialog, and while the window is hidden or a dialog is up a due refresh is held in
 * mWaitTime until visibility or dismissPop.
 */
package net.prinevan.ad;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;

import net.prinevan.ad.bean.AdLayoutBean;
import net.prinevan.ad.bean.AdOrAppsBean;
import net.prinevan.ad.bean.AppBean;
import net.prinevan.ad.bean.BannerAdBean;
import net.prinevan.ad.bean.ExpandBannerAdBean;
import net.prinevan.ad.constant.AdLayoutConstant;
import net.prinevan.ad.constant.AdLayoutConstant.AdType.TruncateMode;
import net.prinevan.ad.constant.AdLayoutConstant.PopupType;
import net.prinevan.ad.constant.AdLayoutConstant.ShowType;
import net.prinevan.ad.constant.InterfaceUrlParam;
import net.prinevan.ad.manager.AdManager;
import net.prinevan.ad.util.BIInterface;
import net.prinevan.ad.util.GetCloudAdInterface;
import net.prinevan.ad.util.GetCloudAdUtil;
import net.prinevan.ad.util.Logger;
import net.prinevan.ad.util.Utils;
import net.prinevan.ad.view.GifView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Banner广告展示类
 *
 */
public class AdBannerLayoutView extends RelativeLayout implements View.OnClickListener,GetCloudAdInterface,AdLayoutNewListener {
	/**
	 * Message ID on cycleHandler that triggers the next banner request, used both for timed
	 * refreshes and for retries.
	 */
	private static final byte CYCLE_ID=2;
	/** 更新广告的消息ID */
	private static final byte UPDATE_AD=1;
	/**
	 * Namespace from which the two-argument constructor reads the popuptype XML attribute.
	 */
	private static final String mNameSpace="http://bbmf.com/android/schema";
	/**
	 * Delay in ms before a retry after a failed fetch.
	 */
	public static final int RETRY_INTERVAL=5000;
	/** 广告刷新时间间隔 */
	private static int mAdFlushTime=20000;
	/**
	 * Set after AdDialog.show returns in onClick and cleared in dismissPop; while set, a due
	 * refresh is deferred instead of requested.
	 */
	private boolean isDialogisVisibility;
	/** 布局密度 */
	private float mScale=1.0f;
	private String mSdkKey;
	private String mLanguage;
	
	/**记录界面是否显示*/
	private boolean isVisibility;
	/**监听器同步锁*/
	private Object mAdapterListenerLock=new Object();
	/**
	 * Set once an ad view has been displayed; until then each time the window becomes visible runs
	 * initData again.
	 */
	private boolean mInitAd=false;
	//弹窗方式
	private int mPopupType=-1;
	//点击上一次点击时间
	private long mLastClick=0;
	/**
	 * Count of consecutive failed fetches, reset to 0 whenever an answer arrives.
	 */
	private int retryTime=0;
	/**
	 * Set when a refresh fell due while hidden or under a dialog; the next visibility or
	 * dismissPop sends CYCLE_ID at once and clears it.
	 */
	private boolean mWaitTime=false;
	/**
	 * Ad that onClick acts on; only the UPDATE_AD handler replaces it.
	 */
	private ExpandBannerAdBean mCurrentAd;
	private AdLayoutNewListener mAdLayoutNewListener;
	private AdManager mAdManager;
	
	/**
	 * Created with the constructing thread's Looper, so views are built and shown on that thread
	 * whichever thread calls setAdData.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == UPDATE_AD) {
				ExpandBannerAdBean ad=(ExpandBannerAdBean)msg.obj;
				// Type "2" is an image banner and needs image data; any other type is an
				// icon-with-text ad whose icon is optional.
				if (ad.getAdType().equals("2")){
					try{
						if (ad.getImageData() != null) {
							View adView;
							adView=createBannerAd(ad);
							if(adView != null){
								displayView(adView);
								// The third argument is 1 for a shown ad, while the failure paths
								// below pass 0 and upload with false.
								BIInterface.adLunche(getContext(), new Date(),1,ad.getAdId(),BIInterface.getAdType(ShowType.BANNER, ad.getPopupType()),1,getActvityName());
								BIInterface.uploadAnalysisLogShow(ad.getAdId(), ad.getPlanId(), 
										AdLayoutConstant.AdType.getTarget(ShowType.BANNER, ad.getPopupType(), TruncateMode.START_ONLY_ONE), true);
								// From here on, the window becoming visible no longer reruns
								// initData.
								mInitAd=true;
							}
						}else {
							BIInterface.adLunche(getContext(), new Date(),0,ad.getAdId(),BIInterface.getAdType(ShowType.BANNER, ad.getPopupType()),1,getActvityName());
							BIInterface.uploadAnalysisLogShow(ad.getAdId(), ad.getPlanId(), 
									AdLayoutConstant.AdType.getTarget(ShowType.BANNER, ad.getPopupType(), TruncateMode.START_ONLY_ONE), false);
							Logger.getLogger().i("Banner image data is null.");
							if (mAdLayoutNewListener != null) {
								mAdLayoutNewListener.onFailedToReceiveBanner(new Exception("Banner image data is null."));
							}
							return;
						}
					}catch (Exception e) {
						Log.e(AdManager.TAG, e.toString());
						BIInterface.adLunche(getContext(), new Date(),0,ad.getAdId(),BIInterface.getAdType(ShowType.BANNER, ad.getPopupType()),1,getActvityName());
						BIInterface.uploadAnalysisLogShow(ad.getAdId(), ad.getPlanId(), 
								AdLayoutConstant.AdType.getTarget(ShowType.BANNER, ad.getPopupType(), TruncateMode.START_ONLY_ONE), false);
						if (mAdLayoutNewListener != null) {
							mAdLayoutNewListener.onFailedToReceiveBanner(e);
						}
						return;
					}
					// Reached only when the image was there and building did not fail; the failure
					// paths above return, so an ad that was never displayed is not made current.
					mCurrentAd=ad;
					synchronized (mAdapterListenerLock) {
						if (mAdLayoutNewListener != null) {
							mAdLayoutNewListener.onReceiveBanner();
						}
					}
				}else{
					try {
						View adView;
						adView=createIconTextAd(ad);
						if(adView != null){
							displayView(adView);
							BIInterface.adLunche(getContext(), new Date(),1,ad.getAdId(),BIInterface.getAdType(ShowType.BANNER, ad.getPopupType()),1,getActvityName());
							BIInterface.uploadAnalysisLogShow(ad.getAdId(), ad.getPlanId(), 
									AdLayoutConstant.AdType.getTarget(ShowType.BANNER, ad.getPopupType(), TruncateMode.START_ONLY_ONE), true);
							mInitAd=true;
						}
						// createIconTextAd never returns null, so the ad becomes current and the
						// listener hears of it after each display.
						mCurrentAd=ad;
						synchronized (mAdapterListenerLock) {
							if (mAdLayoutNewListener != null) {
								mAdLayoutNewListener.onReceiveBanner();
							}
						}
					} catch (Exception e) {
						BIInterface.adLunche(getContext(), new Date(),0,ad.getAdId(),BIInterface.getAdType(ShowType.BANNER, ad.getPopupType()),1,getActvityName());
						BIInterface.uploadAnalysisLogShow(ad.getAdId(), ad.getPlanId(), 
								AdLayoutConstant.AdType.getTarget(ShowType.BANNER, ad.getPopupType(), TruncateMode.START_ONLY_ONE), false);
						Log.e(AdManager.TAG, e.toString());
						if (mAdLayoutNewListener != null) {
							mAdLayoutNewListener.onFailedToReceiveBanner(e);
						}
					}
					
				}
			}
		};
	};
	/**
	 * Each CYCLE_ID either requests a new banner or, when the window is hidden or a dialog is up,
	 * marks the refresh as waiting.
	 */
	Handler  cycleHandler= new Handler() {
		public void handleMessage(android.os.Message msg) {
			if(msg.what==CYCLE_ID){
				// Drops other pending CYCLE_ID messages so retry and refresh timers cannot stack
				// into duplicate requests.
				removeMessages(CYCLE_ID);
				if(isVisibility && !isDialogisVisibility){
					requestBanner();
				}else{
					mWaitTime=true;
				}
			}
		}
	};

	public AdBannerLayoutView(Context context) {
		super(context);
		initView();
	}
	
	public AdBannerLayoutView(Context context,AttributeSet attrs){
		super(context, attrs);
		initView();
		// DIRECT, POP1 and POP2 map to PopupType constants; any other value is logged and
		// mPopupType stays -1.
		String popupType=attrs.getAttributeValue(mNameSpace, "popuptype");
		Logger.getLogger().i("click bannner popupType: "+popupType);
		if (popupType!=null) {
			if (popupType.equals("DIRECT")) {
				mPopupType = PopupType.JUMP;
			}else if (popupType.equals("POP1")) {
				mPopupType = PopupType.POPUP_AD1;
			}else if (popupType.equals("POP2")) {
				mPopupType = PopupType.POPUP_AD2;
			}else{
				Logger.getLogger().i("this popupType is error");
			}
		}
		
	}
	/**
	 * 设置广告主显示方式
	 * @param popupType 0为DIRECT、1为POP1、2为POP2，默认为-1
	 */
	public void setPopupType(int popupType){
		// No range check; the value goes into each later request unless it is -1.
		mPopupType=popupType;
		
	}
	/**
	 * 初始化一些数据
	 */
	private void initData(){
		// Both callbacks request a banner, so a failed session setup still fetches; only success
		// replaces the refresh interval.
		AdManager.AdManagerListener adListener=new AdManager.AdManagerListener() {
			public void initFinish() {
				Logger.getLogger().i("obain session id success");
				requestBanner();
				mAdFlushTime=mAdManager.getFlushTime()*1000;
			}
			public void initFailed() {
				Logger.getLogger().e("obain session id failed");
				requestBanner();
			}
		};
		// The first request of this view comes from the listener above; every later one comes from
		// a CYCLE_ID message.
		mAdManager=AdManager.getAdManager(getContext(),adListener);
		mAdManager.getHeadFile();
		
	}
	/**
	 * 初始化布局类
	 */
	private void initView() {
		Log.e(AdManager.TAG,"AdBannerLayoutView interface version 2.1");
		mScale=getContext().getResources().getDisplayMetrics().density;
		// Alpha 0xBF is 191 of 255, about 75% opaque.
		setBackgroundColor(0xBF22202F);
		RelativeLayout.LayoutParams paramsMenueAdView = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);		
		setLayoutParams(paramsMenueAdView);
		// Falls back to "en" when the locale gives no language.
		mLanguage=getContext().getResources().getConfiguration().locale.getLanguage();
		if(mLanguage == null || mLanguage.length() == 0) {
			mLanguage = "en";
		}
		mSdkKey=AdManager.getpublisherId("AD_LAYOUT_SDK_KEY",getContext());
		// A missing key is only logged; construction goes on.
		if (mSdkKey == null || mSdkKey.equals("")) {
			Log.e(AdManager.TAG, "Get AD_LAYOUT_APP_ID failed");
		}
	}
	/**
	 * 创建小图标广告并将其显示
	 * @param iconTextAd 广告bean类
	 */
	private View createIconTextAd(ExpandBannerAdBean iconTextAd){
		// Fixed IDs let the RelativeLayout rules below place the text block left of the download
		// icon by its ID.
		int iconID = 17;
		int downloadID = 18;
		int adTextID = 19;
		// 50 dp in pixels, rounded: at density 1.5, 50*1.5+0.5 = 75.5, which truncates to 75.
		int h =(int)(50*mScale+0.5f);
		RelativeLayout adView = new RelativeLayout(getContext());
		LayoutParams adViewLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, h);
		adView.setLayoutParams(adViewLayoutParams);
		
		LinearLayout iconAndTextLayout = new LinearLayout(getContext());
		RelativeLayout.LayoutParams iconAndTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		iconAndTextLayout.setLayoutParams(iconAndTextLayoutParams);
		
		LayoutParams iconLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
		//创建文本icon
		if(iconTextAd.getImageData() != null && iconTextAd.getImageData().length > 0){
			// Type 2 is played by GifView; any other type is decoded as a still bitmap.
			if(iconTextAd.getBannerAdImageType() == 2){
				GifView gifView = new GifView(getContext());
				gifView.setId(iconID);
				gifView.setPadding(8, 2, 3, 2);
				gifView.setLayoutParams(iconLayoutParams);
				gifView.setGifImage(iconTextAd.getImageData());
				iconAndTextLayout.addView(gifView);
			}else{
				ImageView icon = new  ImageView(getContext());
				icon.setId(iconID);
				icon.setPadding(8, 2, 3, 2);
				icon.setLayoutParams(iconLayoutParams);
				Bitmap iconBitmap = BitmapFactory.decodeByteArray(iconTextAd.getImageData(), 0, iconTextAd.getImageData().length);
				// Divides the bitmap's density by the screen scale, e.g. 320 at scale 2.0 becomes
				// 160, so the bitmap is drawn larger.
				int reDensity = (int) (iconBitmap.getDensity()/mScale);
				iconBitmap.setDensity(reDensity);
				icon.setImageBitmap(iconBitmap);
				iconAndTextLayout.addView(icon);
			}
		}
		//创建文本
		LayoutParams wordLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		TextView word = new TextView(getContext());
		word.setId(adTextID);
		word.setTextColor(ColorStateList.valueOf(Color.WHITE));
		word.setEllipsize(TextUtils.TruncateAt.END);
		// Text wraps to at most three lines and ends with an ellipsis when longer.
		word.setMaxLines(3);
		word.setTextSize(14f);
		word.setPadding(3, 2, 3, 2);
		word.setGravity(Gravity.CENTER);
		word.setLayoutParams(wordLayoutParams);
		word.setText(iconTextAd.getText());
		iconAndTextLayout.addView(word);
		
		//download 图标
		ImageView downloadIcon = new ImageView(getContext());
		downloadIcon.setId(downloadID);
		// Loaded as a class resource; when it is absent the ImageView stays empty but keeps its
		// padding and place.
		Bitmap downloadpng = getImageFromAssetFile("adlayout_ad_download.png");
		if(downloadpng != null){
			int reDonwDensity = (int) (downloadpng.getDensity()/mScale);
			downloadpng.setDensity(reDonwDensity);
			downloadIcon.setImageBitmap(downloadpng);
		}
		RelativeLayout.LayoutParams lpDownloadIcon = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lpDownloadIcon.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lpDownloadIcon.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		downloadIcon.setPadding(8, 2, 5, 0);
		
		RelativeLayout.LayoutParams lpIconAndTextLayout =new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);		
		lpIconAndTextLayout.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// Keeping the text block left of the download icon makes long text ellipsize rather than
		// run under the icon.
		lpIconAndTextLayout.addRule(RelativeLayout.LEFT_OF, downloadID);
		lpIconAndTextLayout.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
		adView.addView(iconAndTextLayout,lpIconAndTextLayout);
		adView.addView(downloadIcon, lpDownloadIcon);	
		return adView;
	}
	/**
	 * Type 1 is a still bitmap and 2 a GIF; for any other type, or null data, an empty container
	 * is still returned and displayed.
	 */
	private View createBannerAd(BannerAdBean bannerAd){
		RelativeLayout adView = new RelativeLayout(getContext());
		LayoutParams adViewLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
		adView.setLayoutParams(adViewLayoutParams);
			if(bannerAd.getBannerAdImageType() == 1){
				ImageView banner = new  ImageView(getContext());
				if(  bannerAd.getImageData() != null){
					Bitmap iconBitmap = BitmapFactory.decodeByteArray( bannerAd.getImageData(), 0,  bannerAd.getImageData().length);
					int reDensity = (int) (iconBitmap.getDensity()/mScale);
					iconBitmap.setDensity(reDensity);
					banner.setImageBitmap(iconBitmap);
				}
				adView.addView(banner);
			}else if(bannerAd.getBannerAdImageType() == 2){
				GifView banner = new  GifView(getContext(),mScale);
				if(  bannerAd.getImageData() != null){
					banner.setGifImage(bannerAd.getImageData());
				}
				adView.addView(banner);
			}
		return adView;
	}
	/**
	 * 从类资源中获取图片
	 * @param fileName 文件名
	 * @return 返回获取到的图片类
	 */
	private Bitmap getImageFromAssetFile(String fileName){
		// Returns null when the resource is missing or fails to decode, since any exception here
		// is caught.
		Bitmap image = null;
		try {
			InputStream is = this.getClass().getResourceAsStream(fileName);			
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return image;
	}
	
	
	/**
	 * Clears earlier children first, so at most one ad view is shown.
	 */
	private void displayView(View view){
		removeAllViews();
		addView(view);
	}
	/**
	 * 设置AD数据
	 * @param ad 广告数据类
	 */
	public void setAdData(AdLayoutBean ad) {
		// Posts rather than builds directly; the handler casts the object to ExpandBannerAdBean,
		// so that is what it must be.
		Message msg = new Message();
		msg.what = UPDATE_AD;
		msg.obj = ad;
		handler.sendMessage(msg);
	}
	/**
	 * 设置ADListener
	 * @param adNewListener 继承AdLayoutNewListener
	 */
	public void setAdListener(AdLayoutNewListener adNewListener) {
		// Takes the same lock the handler holds while calling onReceiveBanner.
		synchronized (mAdapterListenerLock) {
			mAdLayoutNewListener = adNewListener;
		}
	}
	
	@Override
	public void onClick(View v) {
		// Clicks at 0, 600 and 1500 ms: the second is dropped and moves the time to 600, so the
		// third, 900 ms later, is dropped too.
		if(mLastClick!=0 && System.currentTimeMillis()-mLastClick<1000){
			mLastClick=System.currentTimeMillis();
			return;
		}
		// The listener hears of every accepted click, even when no ad is current.
		if(mAdLayoutNewListener != null){
			mAdLayoutNewListener.onClickBanner();
		}
		mLastClick=System.currentTimeMillis();
		// Only clicks on this view itself act; requestBanner sets this as its click listener.
		if(v==this && mCurrentAd!=null){
			if(mCurrentAd.getPopupType() == PopupType.JUMP){
				try{
					Utils.enterPage(mCurrentAd.getLink(), getContext());
					BIInterface.adClick(getContext(), new Date(), mCurrentAd.getLink(), mCurrentAd.getAdId(), BIInterface.getAdType(ShowType.BANNER, mCurrentAd.getPopupType()), 1, getActvityName());
					BIInterface.uploadAnalysisLogClick(mCurrentAd.getAdId(), mCurrentAd.getPlanId(), 
							AdLayoutConstant.AdType.getTarget(ShowType.BANNER, mCurrentAd.getPopupType(), TruncateMode.START_ONLY_ONE));
				}catch(ActivityNotFoundException e){
					Log.e(AdManager.TAG, e.toString());
				}
			}else if(mCurrentAd.getPopupType() == PopupType.POPUP_AD1 || mCurrentAd.getPopupType() == PopupType.POPUP_AD2){
				AdDialog mAdDialog=new AdDialog(getContext(),mCurrentAd,0);
				// This view is the dialog's dismiss listener; dismissPop is where deferred
				// refreshes resume.
				mAdDialog.setDismissListener(this);
				boolean shown = false;
				try {
					mAdDialog.show();
					// Set only after show returns, so a failed show does not hold back refreshes.
					isDialogisVisibility=true;
					shown = true;
					Logger.getLogger().e("Bannner show ad succeed");
				} catch (Exception e) {
					Logger.getLogger().e("Bannner show ad failed");
				}
				// The listener hears of the popup, and its display is logged as a success, only
				// when it showed.
				if (shown && mAdLayoutNewListener != null) {
					mAdLayoutNewListener.showPop();
				}
				// The click is logged whether or not the dialog showed, with an empty link since
				// no page is opened.
				BIInterface.adClick(getContext(), new Date(), "", mCurrentAd.getAdId(), BIInterface.getAdType(ShowType.BANNER, mCurrentAd.getPopupType()), 1, getActvityName());
				BIInterface.uploadAnalysisLogClick(mCurrentAd.getAdId(), mCurrentAd.getPlanId(), 
						AdLayoutConstant.AdType.getTarget(ShowType.BANNER, mCurrentAd.getPopupType(), TruncateMode.START_ONLY_ONE));
				BIInterface.adLunche(getContext(), new Date(),shown ? 1 : 0,mCurrentAd.getAdId(),BIInterface.getAdType(ShowType.BANNER, mCurrentAd.getPopupType()),2,getActvityName());
				BIInterface.uploadAnalysisLogShow(mCurrentAd.getAdId(), mCurrentAd.getPlanId(), 
						AdLayoutConstant.AdType.getTarget(ShowType.BANNER, mCurrentAd.getPopupType(), TruncateMode.MIDDLE_TWO), shown);
			}else{
				Logger.getLogger().e("this popup type is error.");
			}		
		}
	}
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		Logger.getLogger().d("visibility: "+visibility);
		// Each time the window becomes visible before any ad has been displayed, initData runs
		// again and starts another fetch.
		if(visibility==View.VISIBLE){
			isVisibility=true;
			if(!mInitAd){
				initData();
			}
			// A refresh deferred while hidden is sent now; with a dialog still up it waits for
			// dismissPop.
			if(mWaitTime && !isDialogisVisibility){
				cycleHandler.sendEmptyMessage(CYCLE_ID);
				mWaitTime=!mWaitTime;
			}
		}else{
			isVisibility=false;
		}
	}

	/**
	 * 请求网络并获取广告数据
	 */
	private void requestBanner(){
		// The body is JSON with the session id and, only when set, the popup type.
		String httpUrl=InterfaceUrlParam.getDomain()+InterfaceUrlParam.BANNER_URL;
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("sessionId", AdManager.getSessionId());
			if (mPopupType!=-1) {
				jsonParam.put("popupType", mPopupType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetCloudAdUtil getCloudAdUtil=new GetCloudAdUtil(getContext());
		getCloudAdUtil.setInterfaceName(GetCloudAdUtil.EXPAND_BANNER_INTERFACE_TYPE);
		// The answer comes back to this view as onReceiveMenueAd or onFailedToReceiveAd.
		getCloudAdUtil.getAdLayoutCloudAd(this, httpUrl, jsonParam.toString());
		// The view reacts to clicks only from its first request on.
		setOnClickListener(this);
	}
	@Override
	public void onFailedToReceiveAd(Exception e) {
		Logger.getLogger().e(e);
		// Retries three times in a row, 5000 ms apart; after a fourth failure no timer is set
		// here, so fetching stops until a deferred refresh is sent.
		if (retryTime<3) {
			retryTime++;
			cycleHandler.removeMessages(CYCLE_ID);
			cycleHandler.sendEmptyMessageDelayed(CYCLE_ID, AdBannerLayoutView.RETRY_INTERVAL);
		}
		// The listener hears of every failure, whether retried or not.
		if (mAdLayoutNewListener != null) {
			mAdLayoutNewListener.onFailedToReceiveBanner(e);
		}
	}
	@Override
	public void onReceiveMenueAd(AdLayoutBean menueAd) {
		Logger.getLogger().e("obtain ad data succeed");
		retryTime=0;
		// Schedules the next refresh mAdFlushTime ms from now, 20 s unless the server has given a
		// value, also when the answer held no ad.
		cycleHandler.removeMessages(CYCLE_ID);
		cycleHandler.sendEmptyMessageDelayed(CYCLE_ID, AdBannerLayoutView.mAdFlushTime);
		// A null answer still resets retries and schedules a refresh, yet is reported to the
		// listener as a failure.
		if(menueAd !=null){
			setAdData(menueAd);
		}else{
			if (mAdLayoutNewListener != null) {
				mAdLayoutNewListener.onFailedToReceiveBanner(new Exception("AdBean is null."));
			}
		}
	}
	@Override
	public void onReceiveMenueApp(ArrayList<AppBean> mAppBean) {
		
	}
	private String getActvityName() {
		// The name given is the class of whatever context created this view.
		String activityName=getContext().getClass().getName();
		Logger.getLogger().d("activityName; "+activityName);
		return activityName;
	}
	@Override
	public void showPop() {
	}
	@Override
	public void dismissPop() {
		// Cleared before sending, so the CYCLE_ID below is not deferred again unless the window is
		// hidden.
		isDialogisVisibility=false;
		if(mWaitTime){
			cycleHandler.sendEmptyMessage(CYCLE_ID);
			mWaitTime=!mWaitTime;
		}
		if (mAdLayoutNewListener != null) {
			mAdLayoutNewListener.dismissPop();
		}
	}
	@Override
	public void onReceivePushAdOrApp(AdOrAppsBean mAppBean) {
		
	}
	/**
	 * These listener callbacks are empty here; this view sends them on to mAdLayoutNewListener
	 * rather than acting on them itself.
	 */
	@Override
	public void onReceiveBanner() {
		
	}
	@Override
	public void onClickBanner() {
		
	}
	@Override
	public void onFailedToReceiveBanner(Exception ex) {
		
	}
}
