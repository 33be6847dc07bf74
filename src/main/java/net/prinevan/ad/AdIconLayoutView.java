/*
 * Shows one ad icon in a RelativeLayout and, when it is tapped, opens what the ad leads to: a
 * link, a popup ad dialog or a dialog listing apps. When the window first becomes visible it
 * starts the AdManager session and then requests the icon. The cloud utility replies through the
 * GetCloudAdInterface callbacks, which pass results to two Handlers so that view changes run on
 * the view's looper. Once an icon is shown, its detail ad or app list is prefetched and cached so
 * a later click can open it at once; without a cache the click sends the request and the reply
 * opens the page. Shows and clicks are reported through BIInterface, and a registered
 * AdLayoutNewListener hears of receipt, failure, clicks and popups.
 */
package net.prinevan.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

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
 * Implements AdLayoutNewListener itself so it can pass itself as the dismiss listener of the
 * dialogs it opens; of those callbacks only dismissPop does anything here, forwarding to the
 * listener set by setAdListener.
 */
public class AdIconLayoutView extends RelativeLayout implements View.OnClickListener, GetCloudAdInterface, AdLayoutNewListener {
	/**
     * 点击以后待弹窗的类型
     */
    public static final byte SHOW_POPUP_TYPE = 2;
	
    private AdLayoutNewListener mAdLayoutNewListener;
    /**
     * Message code for a new icon; the handler's other code, 2, carries the detail ad for the icon
     * already on display.
     */
    private static final byte UPDATE_AD = 1;
    /**
     * Multiplier for the 60-unit icon side; for example HIGH gives 60 × 1.5 = 90 pixels.
     */
    private float mScale = 1;
    public enum Density {
        LOW, 
        MIDDLE, 
        HIGH,
        XHIGH
    }

    /**
     * Guards the write in setAdListener and the onReceiveBanner call in the handler.
     */
    private Object mAdapterListenerLock = new Object();

    private String mLanguage;
    private String mSdkKey;
    private AdManager mAdManager;
    /**
     * Set once an icon has been displayed; until then every change to visible starts the session
     * and icon request again.
     */
    private boolean mInitAd = false;
    
    /**
     * -1 means no popup type was chosen, and requestIcon then leaves popupType out of the request.
     */
    private int mPopupType = -1;
    /**
     * True while a prefetch started after the icon appeared is outstanding; both handlers read it
     * to decide whether a reply is cached or opened straight away. One flag serves the ad path and
     * the app-list path.
     */
    private boolean isAdvanceLoading = false;
    
    /**
     * Detail ad cached by the prefetch; once set, every later click reuses it without a new
     * request.
     */
    private ExpandBannerAdBean adBean = null;
    
    /**
     * App list cached the same way for icons of the app-list popup type.
     */
    private ArrayList<AppBean> appsBeans = null;
    
    /**
     * The icon ad on display; its popup type decides what a click opens, and its plan id is sent
     * as adGroupId in follow-up requests.
     */
    private ExpandBannerAdBean mCurrentAd;
    /**
     * Time of the last click in milliseconds, 0 before the first one.
     */
    private long mLastClick = 0;
    
    private String mNameSpace = "http://bbmf.com/android/schema";
    
    public AdIconLayoutView(Context context) {
        super(context);
        initView();
    }

    public AdIconLayoutView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
        // An unknown value is only logged and leaves mPopupType at -1.
        String popupType = attrs.getAttributeValue(mNameSpace, "popuptype");
        Logger.getLogger().i("click icon popupType is: " + popupType);
        if(popupType != null){
    		if(popupType.equals("DIRECT")){
    			mPopupType = PopupType.JUMP;
    		}else if(popupType.equals("POP1")){
    			mPopupType = PopupType.POPUP_AD1;
    		}else if(popupType.equals("POP2")){
    			mPopupType = PopupType.POPUP_AD2;
    		}else if(popupType.equals("APPS")){
    			mPopupType = PopupType.POPUP_APP_LIST;
    		}else{
    	         Logger.getLogger().i("this popupType is error");
    		}
    	}
    	
		// Read after initView, so a valid iconsize replaces the screen density that initView
		// stored in mScale.
		String iconSizeStr = attrs.getAttributeValue(mNameSpace, "iconsize");
		Logger.getLogger().i("AdIconLayoutView set iconSize attribute: " + iconSizeStr);
		if (iconSizeStr != null) {
			if (iconSizeStr.equals("LOW")) {
				this.setIconDensity(Density.LOW);
			} else if (iconSizeStr.equals("MIDDLE")) {
				this.setIconDensity(Density.MIDDLE);
			} else if (iconSizeStr.equals("HIGH")) {
				this.setIconDensity(Density.HIGH);
			} else if (iconSizeStr.equals("XHIGH")) {
				this.setIconDensity(Density.XHIGH);
			} else {
				Logger.getLogger().i("this iconSize is error");
			}
		}
    }

    /**
	 * 初始化数据
	 */
	private void initData() {
		// The icon is requested after init whether or not the session id was obtained.
		AdManager.AdManagerListener listener = new AdManager.AdManagerListener() {
			/**
			 * 初始化完成
			 */
			@Override
			public void initFinish() {
				Logger.getLogger().i("obain session id success");
				requestIcon();
			}

			@Override
			public void initFailed() {
				Logger.getLogger().e("obain session id failed");
				requestIcon();
			}
		};
		mAdManager = AdManager.getAdManager(getContext(), listener);
		mAdManager.getHeadFile();
	}

    /**
     * 设置弹框的类型
     */
    public void setPopupType(int popupType){
    	// Takes effect only for icon requests made after this call, since requestIcon reads the
    	// field when it builds the request.
    	this.mPopupType = popupType;
    }
    
    /**
     * @param mDensity
     *            the icon density to use for scaling
     */
    public void setIconDensity(Density mDensity) {
        // LOW 0.75, MIDDLE 1, HIGH 1.5, XHIGH 2; this replaces the display density set in
        // initView.
        switch (mDensity) {
        case LOW:
            this.mScale = 0.75f;
            break;
        case MIDDLE:
            this.mScale = 1;
            break;
        case HIGH:
            this.mScale = 1.5f;
            break;
        case XHIGH:
        	this.mScale = 2f;
        	break;
        default:
            break;
        }
    }

    private void initView() {
        Log.e(AdManager.TAG, "AdIconLayoutView interface version 2.1");
        mScale = getContext().getResources().getDisplayMetrics().density; // 屏幕密度
        RelativeLayout.LayoutParams paramsMenueAdView = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        this.setLayoutParams(paramsMenueAdView);
        this.mLanguage = getContext().getResources().getConfiguration().locale.getLanguage();
        if (mLanguage == null || mLanguage.length() == 0) {
            mLanguage = "en";
        }
        this.mSdkKey = AdManager.getpublisherId("AD_LAYOUT_SDK_KEY", getContext());
        
        // A missing key is only logged; construction continues.
        if (mSdkKey == null || mSdkKey.equals("")) {
            Log.e(AdManager.TAG, "Get AD_LAYOUT_APP_ID failed");
        }
    }
    
    /**
     * 创建广告 banner 根据
     * 
     * @param bannerAd
     */
    private View createBannerAd(BannerAdBean bannerAd) {
        View view = null;
        // Type 1 is decoded as a bitmap and type 2 is played by GifView; any other type returns
        // null and the handler shows nothing.
        if (bannerAd.getBannerAdImageType() == 1) {
            ImageView mIcon = new ImageView(getContext());
            mIcon.setLayoutParams(new RelativeLayout.LayoutParams(
                    (int) (60 * mScale), (int) (60 * mScale)));
            if(bannerAd.getImageData() != null)
            {
            	// decodeByteArray returns null for bytes it cannot decode, which leaves the
            	// ImageView empty.
            	Bitmap iconBitmap = BitmapFactory
                    .decodeByteArray(bannerAd.getImageData(), 0,
                            bannerAd.getImageData().length);
            	mIcon.setImageBitmap(iconBitmap);
            }
            view = mIcon;
        } else if (bannerAd.getBannerAdImageType() == 2) {
            GifView mIcon = new GifView(getContext(),mScale);
            mIcon.setLayoutParams(new RelativeLayout.LayoutParams(
                    (int) (60 * mScale), (int) (60 * mScale)));
            if(bannerAd.getImageData() != null)
            {
            	mIcon.setGifImage(bannerAd.getImageData());
            }
            view = mIcon;
        }
        return view;
    }
    
    @Override    
    protected void onWindowVisibilityChanged(int visibility){
    	// Until an icon has been shown, each change to visible runs initData again, so a failed
    	// load is retried on the next visibility change.
    	if(visibility==View.VISIBLE)
    	{
    		if(!mInitAd)
    		{
    			initData();
    		}
    	}
    }    
    /**
     * Built without a Looper, so it runs messages on the looper of the thread that constructed the
     * view; network callbacks post here so that view changes and dialogs happen on that thread.
     */
    private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == UPDATE_AD) {
				// The message object must be an ExpandBannerAdBean.
				ExpandBannerAdBean ad = (ExpandBannerAdBean) msg.obj;
				try {
					if (ad.getImageData() != null) {
						View view = createBannerAd(ad);
						if (view != null) {
							displayView(view);
							Logger.getLogger().i("obain icon is success");
							BIInterface.adLunche(getContext(), new Date(), 1,
									ad.getPlanId(), BIInterface.getAdType(ShowType.ICON, ad.getPopupType()), 1, getActvityName());
							BIInterface.uploadAnalysisLogShow(ad.getAdId(), ad.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.ICON, ad.getPopupType(), TruncateMode.START_ONLY_ONE), true);
							// mInitAd and mCurrentAd change only after the icon is on screen, so
							// until then onReceiveMenueAd treats each reply as a new icon.
							mInitAd = true;
							mCurrentAd = ad;
							
							// Prefetches what a click will open, the detail ad or the app list;
							// the flag is set before the request so the reply is cached instead of
							// opened.
							if(ad.getPopupType() != PopupType.POPUP_APP_LIST){
								setAdvanceLoading(true);
								requestAd();
							}
							else{
								setAdvanceLoading(true);
								requestApps();
							}
							
						}
					} else {
						Log.e(AdManager.TAG, "Banner image data is null.");
						Logger.getLogger().i("obain icon is failed");
						BIInterface.adLunche(getContext(), new Date(), 0,
								ad.getPlanId(), BIInterface.getAdType(ShowType.ICON, ad.getPopupType()), 1, getActvityName());
						BIInterface.uploadAnalysisLogShow(ad.getAdId(), ad.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.ICON, ad.getPopupType(), TruncateMode.START_ONLY_ONE), false);
						if (mAdLayoutNewListener != null)
							mAdLayoutNewListener
									.onFailedToReceiveBanner(new Exception(
											"Banner image data is null."));

					}
				} catch (Exception e) {
					Log.e(AdManager.TAG, e.toString());
					Logger.getLogger().i("obain icon is failed");
					BIInterface.adLunche(getContext(), new Date(), 0,
							ad.getPlanId(), BIInterface.getAdType(ShowType.ICON, ad.getPopupType()), 1, getActvityName());
					BIInterface.uploadAnalysisLogShow(ad.getAdId(), ad.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.ICON, ad.getPopupType(), TruncateMode.START_ONLY_ONE), false);
					if (mAdLayoutNewListener != null)
						mAdLayoutNewListener.onFailedToReceiveBanner(e);
				}
				// Runs after the success, null-image and exception paths alike.
				synchronized (mAdapterListenerLock) {
					if (mAdLayoutNewListener != null)
						mAdLayoutNewListener.onReceiveBanner();
				}
			}else if(2 == msg.what){
				ExpandBannerAdBean mExpandBannerAdBean = (ExpandBannerAdBean) msg.obj;
				// A reply during a prefetch is stored in adBean; any other reply answers a click
				// and opens at once.
				if(isAdvanceLoading())
				{
					adBean = mExpandBannerAdBean;
					setAdvanceLoading(false);
				}else{
					doIntoPage(mExpandBannerAdBean);
				}
			}
		}
	};
	
	/**
	 * Acts on the popup type of mCurrentAd, using the link and ad id of the detail ad passed in.
	 * JUMP opens the link via Utils.enterPage and logs the click; POPUP_AD1 and POPUP_AD2 show an
	 * AdDialog and log the click plus a second-stage show.
	 */
	private void doIntoPage(ExpandBannerAdBean mExpandBannerAdBean){
		if(this.mCurrentAd == null){
			return;
		}
		if(this.mCurrentAd.getPopupType() == PopupType.JUMP){
			Utils.enterPage(mExpandBannerAdBean.getLink(), getContext());
			BIInterface.adClick(getContext(), new Date(),
					mExpandBannerAdBean.getLink(),
					this.mCurrentAd.getPlanId(),
					BIInterface.getAdType(ShowType.ICON, mCurrentAd.getPopupType()), 1, getActvityName());
			BIInterface.uploadAnalysisLogClick(this.mCurrentAd.getAdId(), this.mCurrentAd.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.ICON, mCurrentAd.getPopupType(), TruncateMode.START_ONLY_ONE));
		}else if(this.mCurrentAd.getPopupType() == PopupType.POPUP_AD1 || this.mCurrentAd.getPopupType() == PopupType.POPUP_AD2 )
		{
			AdDialog mAdDialog = new AdDialog(this.getContext(), mExpandBannerAdBean, 1);
			mAdDialog.setDismissListener(this);
			boolean shown = false;
			try {
				mAdDialog.show();
				shown = true;
				Logger.getLogger().i("click icon show popup is success");
			} catch (Exception e) {
				Logger.getLogger().e("click icon show popup is failed");
				Logger.getLogger().e(e);
			}
			// The listener is told about the popup, and its display is logged as a success, only
			// when show() did not throw.
			if(shown && mAdLayoutNewListener!=null){
				mAdLayoutNewListener.showPop();
			}
			// The click record uses the icon's own link, while the show records use the detail
			// ad's id.
			BIInterface.adClick(getContext(), new Date(),
					this.mCurrentAd.getLink(),
					this.mCurrentAd.getPlanId(),
					BIInterface.getAdType(ShowType.ICON, mCurrentAd.getPopupType()), 1, getActvityName());
			BIInterface.uploadAnalysisLogClick(mExpandBannerAdBean.getAdId(), this.mCurrentAd.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.ICON, mCurrentAd.getPopupType(), TruncateMode.START_ONLY_ONE));
			BIInterface.adLunche(getContext(), new Date(), shown ? 1 : 0,
					this.mCurrentAd.getPlanId(), BIInterface.getAdType(ShowType.ICON, mCurrentAd.getPopupType()), 2, getActvityName());
			BIInterface.uploadAnalysisLogShow(mExpandBannerAdBean.getAdId(), this.mCurrentAd.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.ICON, mCurrentAd.getPopupType(), TruncateMode.MIDDLE_TWO), shown);

		}else
		{
			Logger.getLogger().e("this popup type is error");
		}
	}
	
	/**
	 * The callers do the click and show logging for this dialog.
	 */
	private void doIntoAppsListPage(ArrayList<AppBean> appsBeans){
		AppListDialog mAppListDialog = new AppListDialog(getContext(), appsBeans, 1);
		mAppListDialog.setDismissListener(this);
		boolean shown = false;
		try {
			mAppListDialog.show();
			shown = true;
			Logger.getLogger().i("click icon show app list is success");
		} catch (Exception e) {
			Logger.getLogger().i("click icon show app list is failed");
			Logger.getLogger().e(e);
		}
		if(shown && mAdLayoutNewListener!=null){
			mAdLayoutNewListener.showPop();
		}
	}

    /**
     * 展示广告
     * 
     * @param view
     */
    private void displayView(View view) {
        // Clears any earlier icon so the layout holds just the new one.
        this.removeAllViews();
        this.addView(view);
    }

    /**
     * 设置广告数据
     * 
     * @param ad
     */
    public void setAdData(AdLayoutBean ad) {
    	// Goes through the handler so the view is built on the handler's thread even when a
    	// network callback calls this.
    	Message msg = handler.obtainMessage(UPDATE_AD);
    	msg.obj = ad;
    	handler.sendMessage(msg);
    }
    
    /**
     * 设置推荐应用数据
     * 
     * @param appBeans
     */
    private void setAppsData(ArrayList<AppBean> appBeans) {
    	Message msg = appHandler.obtainMessage(1);
    	msg.obj = appBeans;
    	appHandler.sendMessage(msg);
    }

    /**
     * 设置广告监听器
     * 
     * @param adNewListener
     */
    public void setAdListener(AdLayoutNewListener adNewListener) {
        synchronized (mAdapterListenerLock) {
            this.mAdLayoutNewListener = adNewListener;
        }
    }
    
    @Override
    public void onClick(View v) {
    	// 1秒内的重复点击只记录时间，不处理
    	if(mLastClick==0){
    		
    	}else if(System.currentTimeMillis()-mLastClick<1000){
    		// Each ignored click also moves mLastClick, so the window restarts: with clicks at 0,
    		// 600 and 1300 ms only the first is handled, because 1300 − 600 = 700 < 1000.
    		mLastClick = System.currentTimeMillis();
    		return;
    	}
    	// The listener hears of every click that passes the timing check, even before an icon is
    	// shown.
    	if(mAdLayoutNewListener != null )
        {
        	mAdLayoutNewListener.onClickBanner();
        }
    	mLastClick = System.currentTimeMillis();
        // v is this view because requestIcon registers the view as its own click listener.
        if(v == this && this.mCurrentAd != null){
           if(this.mCurrentAd.getPopupType() == PopupType.POPUP_APP_LIST){
           	// With a cached list it opens and is logged here; otherwise the reply reaches
           	// appHandler with the flag clear, which opens and logs it.
           	if(this.appsBeans != null){
           		doIntoAppsListPage(appsBeans);
           		BIInterface.adClick(getContext(), new Date(),
           				this.mCurrentAd.getLink(),
           				this.mCurrentAd.getPlanId(),
           				BIInterface.getAdType(ShowType.ICON, mCurrentAd.getPopupType()), 1, getActvityName());
           		BIInterface.uploadAnalysisLogClick(this.mCurrentAd.getAdId(), this.mCurrentAd.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.ICON, mCurrentAd.getPopupType(), TruncateMode.START_ONLY_ONE));
           		BIInterface.adLunche(getContext(), new Date(), 1,
           				this.mCurrentAd.getPlanId(), BIInterface.getAdType(ShowType.ICON, mCurrentAd.getPopupType()), 2, getActvityName());
           		BIInterface.uploadAnalysisLogShow(this.mCurrentAd.getAdId(), this.mCurrentAd.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.ICON, mCurrentAd.getPopupType(), TruncateMode.MIDDLE_TWO), true);
           		
           	}else{
           		requestApps();
           	}
           }else{
        	   // Without a cached detail ad, requestAd is sent and message 2 opens its reply.
        	   if(this.adBean != null){
        		   doIntoPage(adBean);
        	   }else{
        		   requestAd();
        	   }
           }
        }
    }
    
    /**
     * 请求广告信息
     */
    private void requestIcon() {
		// After sending, the view registers itself as click listener, so taps are handled from the
		// first icon request on.
		String httpUrl = InterfaceUrlParam.getDomain() + InterfaceUrlParam.ICON_GROUPINFO_URL;
		JSONObject jsonParam = new JSONObject();
		try {
			jsonParam.put("sessionId", AdManager.getSessionId());
			if (mPopupType != -1) {
				jsonParam.put("popupType", mPopupType);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		GetCloudAdUtil getCloudAdUtil = new GetCloudAdUtil(getContext());
		getCloudAdUtil
				.setInterfaceName(GetCloudAdUtil.ICON_INTERFACE_TYPE);
		getCloudAdUtil.getAdLayoutCloudAd(this, httpUrl, jsonParam.toString());

		// 给view设置点击事件
		this.setOnClickListener(this);
	}
    
    /**
     * Callers run this only once mCurrentAd is set, as the handler and onClick both ensure,
     * because its plan id is sent as adGroupId.
     */
    private void requestApps() { 
        String httpUrl = InterfaceUrlParam.getDomain() + InterfaceUrlParam.APPS_URL;
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("sessionId", AdManager.getSessionId());
            jsonParam.put("adGroupId", this.mCurrentAd.getPlanId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GetCloudAdUtil getCloudAdUtil = new GetCloudAdUtil(getContext());
        getCloudAdUtil.setInterfaceName(GetCloudAdUtil.APP_LIST_INTERFACE_TYPE);
        getCloudAdUtil.getAdLayoutCloudAd(this, httpUrl, jsonParam.toString()); 
    }

    /**
     * Same request shape as requestApps at the detail-ad URL; the reply comes to onReceiveMenueAd
     * and, with mCurrentAd set, becomes message 2.
     */
    private void requestAd() { 
        String httpUrl = InterfaceUrlParam.getDomain() + InterfaceUrlParam.ICON_AD_URL;
        JSONObject jsonParam = new JSONObject();
        try {
            jsonParam.put("sessionId", AdManager.getSessionId());
            jsonParam.put("adGroupId", this.mCurrentAd.getPlanId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        GetCloudAdUtil getCloudAdUtil = new GetCloudAdUtil(getContext());
        getCloudAdUtil.setInterfaceName(GetCloudAdUtil.EXPAND_BANNER_INTERFACE_TYPE);
        getCloudAdUtil.getAdLayoutCloudAd(this, httpUrl, jsonParam.toString()); 
    }

    @Override
    public void onFailedToReceiveAd(Exception e) {
    	Logger.getLogger().e(e);
        // With the flag cleared, the next reply, such as one for a later click, opens at once
        // instead of being cached.
        setAdvanceLoading(false);
        if(mAdLayoutNewListener != null )
        {
        	mAdLayoutNewListener.onFailedToReceiveBanner(e);
        }
    }

    @Override
    public void onReceiveMenueAd(AdLayoutBean menueAd) {
    	Logger.getLogger().e("AdIconLayoutView obtain ad data succeed");
        if(menueAd != null){
        	// Before an icon is shown, the data is a new icon (UPDATE_AD). After that it is the detail
        	// ad for the current icon (message 2), from a prefetch or from a click.
        	if(this.mCurrentAd == null)
            {
            	setAdData(menueAd);
            }
            else
            {
            	doAdData(menueAd);
            }
        }else{
        	 // A null reply is reported as a failure and leaves the view unchanged.
        	 if(mAdLayoutNewListener != null )
             {
             	mAdLayoutNewListener.onFailedToReceiveBanner(new Exception("AdBean is null."));
             }
        }
    }
    
    private void doAdData(AdLayoutBean menueAd){
    	Message msg = handler.obtainMessage(2);
    	msg.obj = menueAd;
    	handler.sendMessage(msg);
    }
  
    /**
     * Built without a Looper like handler; code 1 carries an app list from onReceiveMenueApp.
     */
    Handler appHandler = new Handler(){
    	public void handleMessage(android.os.Message msg) {
    		super.handleMessage(msg);
    		switch (msg.what) {
			case 1:
	        	// Mirrors message 2: during a prefetch the list is cached in appsBeans, otherwise
	        	// it opens.
	        	if(isAdvanceLoading()){
	        		appsBeans = (ArrayList<AppBean>) msg.obj;
	        		setAdvanceLoading(false);
	        	}else{
	        		doIntoAppsListPage((ArrayList<AppBean>) msg.obj);
	        		// Logged as the click with a cached list is: the click, then the list shown.
	        		BIInterface.adClick(getContext(), new Date(), mCurrentAd.getLink(), mCurrentAd.getPlanId(), BIInterface.getAdType(ShowType.ICON, mCurrentAd.getPopupType()), 1, getActvityName());
	        		BIInterface.uploadAnalysisLogClick(mCurrentAd.getAdId(), mCurrentAd.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.ICON, mCurrentAd.getPopupType(), TruncateMode.START_ONLY_ONE));
	        		BIInterface.adLunche(getContext(), new Date(), 1, mCurrentAd.getPlanId(), BIInterface.getAdType(ShowType.ICON, mCurrentAd.getPopupType()), 2, getActvityName());
	           		BIInterface.uploadAnalysisLogShow(mCurrentAd.getAdId(), mCurrentAd.getPlanId(), AdLayoutConstant.AdType.getTarget(ShowType.ICON, mCurrentAd.getPopupType(), TruncateMode.MIDDLE_TWO), true);
	        	}
				break;
			default:
				break;
			}
    	};
    };

    @Override
    public void onReceiveMenueApp(ArrayList<AppBean> mAppBean) {
    	Logger.getLogger().e("obtain ad data succeed");
    	setAppsData(mAppBean);
    }

	private boolean isAdvanceLoading() {
		return isAdvanceLoading;
	}

	private void setAdvanceLoading(boolean isAdvanceLoading) {
		this.isAdvanceLoading = isAdvanceLoading;
	}
	
    @Override
	public void dismissPop() {
		if (mAdLayoutNewListener != null) {
			mAdLayoutNewListener.dismissPop();
		}
	}

    @Override
    public void onFailedToReceiveBanner(Exception ex) {
    }

    @Override
    public void onReceiveBanner() {
    }

    @Override
    public void onClickBanner() {
    }
    
    @Override
    public void showPop(){
    	
    }
    
   /**
    * Runtime class name of the view's Context, sent with each BI record.
    */
   private String getActvityName(){
	   return getContext().getClass().getName();
   }
    
    @Override
    public void onReceivePushAdOrApp(AdOrAppsBean mAppBean) {
    }
}
