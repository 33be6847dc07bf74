/*
 * Fetches ad descriptions from the server and loads the images they refer to. A caller sets the
 * interface type with setInterfaceName(int) before calling getAdLayoutCloudAd. That method posts
 * JSON on a background thread, reads the whole body and hands it to decodeData, whose switch picks
 * a HouseAdDecoder routine for the type. Each decoder fetches images through getCloudAdImage,
 * which tries the AdManager memory cache, then the file cache, then the network. Results go to the
 * GetCloudAdInterface callback on that background thread, and the push variant also stores the raw
 * response through MenueAdDBAdapter.
 */
package net.prinevan.ad.util;

import android.Manifest;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;

import net.prinevan.ad.bean.AdLayoutBean;
import net.prinevan.ad.bean.AdOrAppsBean;
import net.prinevan.ad.bean.AppBean;
import net.prinevan.ad.bean.ExpandBannerAdBean;
import net.prinevan.ad.db.MenueAdDBAdapter;
import net.prinevan.ad.decode.HouseAdDecoder;
import net.prinevan.ad.manager.AdManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.HTTP;

public class GetCloudAdUtil {
	public static final int OLD_BANNER_INTERFACE_TYPE = 0;
	public static final int EXPAND_BANNER_INTERFACE_TYPE = 1;
	public static final int ICON_INTERFACE_TYPE = 2;
	public static final int APP_LIST_INTERFACE_TYPE = 3;
	public static final int PUSH_AD_APPLIST_INTERFACE_TYPE = 4;

	/**
	 * Used only by the byte-array push decoder to reach the database adapter.
	 */
	private Context context;
	/**
	 * Selects the decoder in decodeData. If it is never set it stays 0, so the old banner decoder
	 * runs.
	 */
	private int mInterfaceType;
	private GetCloudAdInterface getCloudAdInterface;
	/**
	 * Gates both the file-cache read and the file-cache write in getCloudAdImage. It is true
	 * whenever no context was given, because then no permission check can run.
	 */
	private boolean canWriteSDCard = false;

	public GetCloudAdUtil(Context context) {
		if (context != null) {
			this.canWriteSDCard = CheckPermission.checkPermission(context,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
		} else {
			this.canWriteSDCard = true;
		}
		this.context = context;
	}

	/**
	 * The int overload sets the decoder type; the overload below with the same name sets the
	 * callback instead.
	 */
	public void setInterfaceName(int interfaceName) {
		this.mInterfaceType = interfaceName;
	}

	public void setInterfaceName(GetCloudAdInterface getCloudAdInterface) {
		this.getCloudAdInterface = getCloudAdInterface;
	}

	/**
	 * Returns at once. Every result or failure arrives later on the worker thread, so callbacks
	 * that touch views must switch threads themselves.
	 */
	public void getAdLayoutCloudAd(GetCloudAdInterface getCloudAdInterface,
			final String httpUrl, final String json) {
		this.getCloudAdInterface = getCloudAdInterface;
		Logger.getLogger().d("request http Url: " + httpUrl);
		Logger.getLogger().d("json: " + json);
		new Thread() {
			public void run() {
				try {
					HttpClient client = new DefaultHttpClient();
					HttpPost request = new HttpPost(new URI(httpUrl));
					request.setHeader(HTTP.CONTENT_TYPE, "application/json");
					StringEntity entity = new StringEntity(json, "UTF-8");
					request.setEntity(entity);
					HttpResponse response = client.execute(request);
					int responseCode = response.getStatusLine().getStatusCode();
					// Only status 200 is decoded. Any other status becomes a failure callback
					// carrying the code, and a 200 with no entity gives no callback at all.
					if (responseCode == HttpStatus.SC_OK) {
						HttpEntity mEntity = response.getEntity();
						if (mEntity != null) {
							InputStream is = mEntity.getContent();
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							byte[] buffer = new byte[512];
							int len;
							// Copies the body in 512-byte chunks until read returns -1, writing
							// only reads that returned bytes.
							do {
								len = is.read(buffer);
								if (len > 0) {
									baos.write(buffer, 0, len);
								}
							} while (len != -1);
							byte[] arrayData = baos.toByteArray();
							// Decoding, the image downloads and the callbacks all run here, before
							// the streams are closed.
							decodeData(arrayData);
							baos.close();
							is.close();
						}
					} else {
						if (getCloudAdInterface != null) {
							getCloudAdInterface
									.onFailedToReceiveAd(new Exception(
											"Get cloud ad exception. ResponseCode :"
													+ responseCode));
						}
					}
				} catch (Exception e) {
					// Any URI, network or decoding exception ends here as a failure callback,
					// including one thrown from inside a success callback.
					if (getCloudAdInterface != null) {
						getCloudAdInterface.onFailedToReceiveAd(e);
					}
				}
			}
		}.start();
	}

	/**
	 * A type value with no case falls to default and does nothing, so no callback fires.
	 */
	private void decodeData(byte[] arrayData) {
		switch (this.mInterfaceType) {
		case OLD_BANNER_INTERFACE_TYPE:
			decodeCloudAd(arrayData);
			break;
		case EXPAND_BANNER_INTERFACE_TYPE:
			decodeBannerAd(arrayData);
			break;
		case ICON_INTERFACE_TYPE:
			decodeIcon(arrayData);
			break;
		case APP_LIST_INTERFACE_TYPE:
			decodeApps(arrayData);
			break;
		case PUSH_AD_APPLIST_INTERFACE_TYPE:
			decodeAd_Apps(arrayData);
			break;
		default:
			break;
		}
	}

	private void decodeCloudAd(byte[] arrayData) {
		// An empty or null body returns without any callback; the same holds in the other
		// byte-array decoders.
		if (arrayData != null && arrayData.length > 0) {
			HouseAdDecoder houseAdDecode = new HouseAdDecoder();
			boolean result = houseAdDecode.decodeData(arrayData);
			if (!result) {
				if (getCloudAdInterface != null) {
					getCloudAdInterface.onFailedToReceiveAd(new Exception(
							"Decode ad data failed"));
				}

			} else {
				AdLayoutBean houseAd = houseAdDecode.getMenueAd();
				String iconUrl = houseAd.getIconUrl();
				if (iconUrl != null) {
					byte[] imageData = getCloudAdImage(iconUrl);
					// The ad is delivered whether or not its image loaded; only a missing icon URL
					// counts as a failure. A loaded image also goes into the AdManager memory
					// cache, so later lookups skip the download.
					if (imageData != null) {
						houseAd.setImageData(imageData);
						AdManager.addImageCache(iconUrl, imageData);
						if (getCloudAdInterface != null) {
							getCloudAdInterface.onReceiveMenueAd(houseAd);
						}
					} else {
						if (getCloudAdInterface != null) {
							getCloudAdInterface.onReceiveMenueAd(houseAd);
						}
					}
				} else {
					if (getCloudAdInterface != null) {
						getCloudAdInterface.onFailedToReceiveAd(new Exception(
								"Cloud ad icon url is null."));
					}
				}
			}
		}
	}

	private void decodeBannerAd(byte[] arrayData) {
		if (arrayData != null && arrayData.length > 0) {
			HouseAdDecoder houseAdDecode = new HouseAdDecoder();
			boolean result = houseAdDecode.decodeBanner(arrayData);
			if (!result) {
				if (getCloudAdInterface != null) {
					getCloudAdInterface.onFailedToReceiveAd(new Exception(
							"Decode ad data failed"));
				}

			} else {
				// The cast depends on decodeBanner having stored an ExpandBannerAdBean as the
				// decoder's ad.
				ExpandBannerAdBean houseAd = (ExpandBannerAdBean) houseAdDecode
						.getMenueAd();

				// Up to five images are fetched one after another. A null URL or failed download
				// is skipped for that slot, and the ad is still delivered even if no image loaded.
				String iconUrl = houseAd.getIconUrl();
				if (iconUrl != null) {
					byte[] imageData = getCloudAdImage(iconUrl);
					if (imageData != null) {
						houseAd.setImageData(imageData);
						AdManager.addImageCache(iconUrl, imageData);
					}
				}

				String popupIconH1Url = houseAd.getPopupIconH1Url();
				if (popupIconH1Url != null) {
					byte[] imageData = getCloudAdImage(popupIconH1Url);
					if (imageData != null) {
						houseAd.setImageDataH1(imageData);
						AdManager.addImageCache(popupIconH1Url, imageData);
					}
				}

				String popupIconV1Url = houseAd.getPopupIconV1Url();
				if (popupIconV1Url != null) {
					byte[] imageData = getCloudAdImage(popupIconV1Url);
					if (imageData != null) {
						houseAd.setImageDataV1(imageData);
						AdManager.addImageCache(popupIconV1Url, imageData);
					}
				}

				String popupIconH2Url = houseAd.getPopupIconH2Url();
				if (popupIconH2Url != null) {
					byte[] imageData = getCloudAdImage(popupIconH2Url);
					if (imageData != null) {
						houseAd.setImageDataH2(imageData);
						AdManager.addImageCache(popupIconH2Url, imageData);
					}
				}

				String popupIconV2Url = houseAd.getPopupIconV2Url();
				if (popupIconV2Url != null) {
					byte[] imageData = getCloudAdImage(popupIconV2Url);
					if (imageData != null) {
						houseAd.setImageDataV2(imageData);
						AdManager.addImageCache(popupIconV2Url, imageData);
					}
				}

				if (getCloudAdInterface != null) {
					getCloudAdInterface.onReceiveMenueAd(houseAd);
				}
			}
		}
	}

	/**
	 * Same flow as decodeCloudAd, differing only in the decoder routine used.
	 */
	private void decodeIcon(byte[] arrayData) {
		if (arrayData != null && arrayData.length > 0) {
			HouseAdDecoder houseAdDecode = new HouseAdDecoder();
			boolean result = houseAdDecode.decodeIcon(arrayData);
			if (!result) {
				if (getCloudAdInterface != null) {
					getCloudAdInterface.onFailedToReceiveAd(new Exception(
							"Decode ad data failed"));
				}

			} else {
				AdLayoutBean houseAd = houseAdDecode.getMenueAd();
				String iconUrl = houseAd.getIconUrl();
				if (iconUrl != null) {
					byte[] imageData = getCloudAdImage(iconUrl);
					if (imageData != null) {
						houseAd.setImageData(imageData);
						AdManager.addImageCache(iconUrl, imageData);
						if (getCloudAdInterface != null) {
							getCloudAdInterface.onReceiveMenueAd(houseAd);
						}
					} else {
						if (getCloudAdInterface != null) {
							getCloudAdInterface.onReceiveMenueAd(houseAd);
						}
					}
				} else {
					if (getCloudAdInterface != null) {
						getCloudAdInterface.onFailedToReceiveAd(new Exception(
								"Cloud ad icon url is null."));
					}
				}
			}
		}
	}

	private void decodeApps(byte[] arrayData) {
		if (arrayData != null && arrayData.length > 0) {
			HouseAdDecoder houseAdDecode = new HouseAdDecoder();
			boolean result = houseAdDecode.decodeApps(arrayData);
			if (!result) {
				if (getCloudAdInterface != null) {
					getCloudAdInterface.onFailedToReceiveAd(new Exception(
							"Decode ad data failed"));
				}

			} else {
				// App lists get no image loading here and go straight to onReceiveMenueApp.
				ArrayList<AppBean> houseAd = houseAdDecode.getApps();
				if (getCloudAdInterface != null) {
					getCloudAdInterface.onReceiveMenueApp(houseAd);
				}
			}
		}
	}

	private void decodeAd_Apps(byte[] arrayData) {
		if (arrayData != null && arrayData.length > 0) {
			HouseAdDecoder houseAdDecode = new HouseAdDecoder();
			boolean result = houseAdDecode.decodeAd_Apps(arrayData);
			if (!result) {
				if (getCloudAdInterface != null) {
					getCloudAdInterface.onFailedToReceiveAd(new Exception(
							"Decode ad data failed"));
				}

			} else {
				AdOrAppsBean mAdOrAppsBean = houseAdDecode.getAdOrAppsBean();
				ExpandBannerAdBean houseAd = mAdOrAppsBean
						.getmExpandBannerAdBean();
				// The banner part is optional. When it is absent, only the saving and the callback
				// below run.
				if (houseAd != null) {
					String iconUrl = houseAd.getIconUrl();
					if (iconUrl != null) {
						byte[] imageData = getCloudAdImage(iconUrl);
						if (imageData != null) {
							houseAd.setImageData(imageData);
							AdManager.addImageCache(iconUrl, imageData);
						}
					}

					String popupIconH1Url = houseAd.getPopupIconH1Url();
					if (popupIconH1Url != null) {
						byte[] imageData = getCloudAdImage(popupIconH1Url);
						if (imageData != null) {
							houseAd.setImageDataH1(imageData);
							AdManager.addImageCache(popupIconH1Url, imageData);
						}
					}

					String popupIconV1Url = houseAd.getPopupIconV1Url();
					if (popupIconV1Url != null) {
						byte[] imageData = getCloudAdImage(popupIconV1Url);
						if (imageData != null) {
							houseAd.setImageDataV1(imageData);
							AdManager.addImageCache(popupIconV1Url, imageData);
						}
					}

					String popupIconH2Url = houseAd.getPopupIconH2Url();
					if (popupIconH2Url != null) {
						byte[] imageData = getCloudAdImage(popupIconH2Url);
						if (imageData != null) {
							houseAd.setImageDataH2(imageData);
							AdManager.addImageCache(popupIconH2Url, imageData);
						}
					}

					String popupIconV2Url = houseAd.getPopupIconV2Url();
					if (popupIconV2Url != null) {
						byte[] imageData = getCloudAdImage(popupIconV2Url);
						if (imageData != null) {
							houseAd.setImageDataV2(imageData);
							AdManager.addImageCache(popupIconV2Url, imageData);
						}
					}

				}
				try {
					// The raw response text, not the decoded bean, is saved as UTF-8 under the
					// bean's popup type, and this happens before the callback fires.
					String data = new String(arrayData, "UTF-8");
					MenueAdDBAdapter dbAdapter = MenueAdDBAdapter
							.getInstance(context);
					dbAdapter.saveAd(mAdOrAppsBean.getPopupType(), data);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (getCloudAdInterface != null) {
					getCloudAdInterface.onReceivePushAdOrApp(mAdOrAppsBean);
				}
			}
		}
	}

	/**
	 * Decodes text already in hand the same way as the byte-array version but saves nothing to the
	 * database. It runs on the caller's thread, so the image downloads block that thread.
	 */
	public void decodeAd_Apps(String arrayData) {
		HouseAdDecoder houseAdDecode = new HouseAdDecoder();
		boolean result = houseAdDecode.decodeAd_Apps(arrayData);
		if (!result) {
			if (getCloudAdInterface != null) {
				getCloudAdInterface.onFailedToReceiveAd(new Exception(
						"Decode ad data failed"));
			}

		} else {
			AdOrAppsBean mAdOrAppsBean = houseAdDecode.getAdOrAppsBean();
			ExpandBannerAdBean houseAd = mAdOrAppsBean.getmExpandBannerAdBean();
			if (houseAd != null) {
				String iconUrl = houseAd.getIconUrl();
				if (iconUrl != null) {
					byte[] imageData = getCloudAdImage(iconUrl);
					if (imageData != null) {
						houseAd.setImageData(imageData);
						AdManager.addImageCache(iconUrl, imageData);
					}
				}

				String popupIconH1Url = houseAd.getPopupIconH1Url();
				if (popupIconH1Url != null) {
					byte[] imageData = getCloudAdImage(popupIconH1Url);
					if (imageData != null) {
						houseAd.setImageDataH1(imageData);
						AdManager.addImageCache(popupIconH1Url, imageData);
					}
				}

				String popupIconV1Url = houseAd.getPopupIconV1Url();
				if (popupIconV1Url != null) {
					byte[] imageData = getCloudAdImage(popupIconV1Url);
					if (imageData != null) {
						houseAd.setImageDataV1(imageData);
						AdManager.addImageCache(popupIconV1Url, imageData);
					}
				}

				String popupIconH2Url = houseAd.getPopupIconH2Url();
				if (popupIconH2Url != null) {
					byte[] imageData = getCloudAdImage(popupIconH2Url);
					if (imageData != null) {
						houseAd.setImageDataH2(imageData);
						AdManager.addImageCache(popupIconH2Url, imageData);
					}
				}

				String popupIconV2Url = houseAd.getPopupIconV2Url();
				if (popupIconV2Url != null) {
					byte[] imageData = getCloudAdImage(popupIconV2Url);
					if (imageData != null) {
						houseAd.setImageDataV2(imageData);
						AdManager.addImageCache(popupIconV2Url, imageData);
					}
				}

			}
			if (getCloudAdInterface != null) {
				getCloudAdInterface.onReceivePushAdOrApp(mAdOrAppsBean);
			}
		}
	}

	/**
	 * A cache hit returns at once with no network work. Bytes fetched from the network are written
	 * only to the file cache; the memory cache is filled by the decoders. Any exception or status
	 * other than 200 yields null.
	 */
	public byte[] getCloudAdImage(String iconUrl) {
		byte[] imageData = null;
		try {
			imageData = AdManager.getImageCache(iconUrl);
			if (imageData != null) {
				return imageData;
			}

			if (canWriteSDCard) {
				imageData = CacheUtil.getFileDataByName(iconUrl);
				if (imageData != null) {
					return imageData;
				}
			}

			Logger.getLogger().d("get image url: " + iconUrl);
			HttpURLConnection conn = createHttpURLConnection(iconUrl);
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Accept", "*/*");
			conn.setRequestProperty("Content-Type", "text/html");
			conn.connect();
			// A status other than HTTP_OK returns null and nothing is cached.
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream in = conn.getInputStream();
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[512];
				int len;
				do {
					len = in.read(buffer);
					if (len > 0) {
						baos.write(buffer, 0, len);
					}
				} while (len != -1);
				imageData = baos.toByteArray();
				baos.close();
				in.close();
				conn.disconnect();
			} else {
				conn.disconnect();
			}

		} catch (Exception e) {
			imageData = null;
		}

		// Only a network fetch or a failure reaches this point, because both cache hits returned
		// earlier.
		if (canWriteSDCard) {
			if (imageData != null && iconUrl != null) {
				CacheUtil.addCache(iconUrl, imageData);
			}
		}
		return imageData;
	}

	// When NEED_HOST is set, the request goes through the 10.0.0.172 gateway
	// and the real host is passed in the X-Online-Host header.
	private HttpURLConnection createHttpURLConnection(String httpUrl)
			throws IOException {
		String host = null;
		if (AdManager.NEED_HOST) {
			if (httpUrl.toLowerCase().startsWith("http://")) {
				String destUrlNoHttp = httpUrl.substring(7);
				httpUrl = destUrlNoHttp;
			}

			String port = null;
			String suffix = null;

			// An index of -1 (no slash) or 0 (leading slash) means no path is split off, so the
			// whole string is taken as the host.
			int index = httpUrl.indexOf('/');
			if (index > 0) {
				suffix = httpUrl.substring(index);
				host = httpUrl.substring(0, index);
			} else {
				host = httpUrl;
			}

			index = host.indexOf(":");
			if (index > -1) {
				port = host.substring(index + 1);
				host = host.substring(0, index);
			}

			StringBuffer urlBuffer = new StringBuffer();
			urlBuffer.append("http://10.0.0.172");

			if (port != null) {
				urlBuffer.append(":").append(port);
			}
			if (suffix != null) {
				urlBuffer.append(suffix);
			}

			httpUrl = urlBuffer.toString();
		}

		// This is a system property, so it turns off connection reuse for every HttpURLConnection
		// in the process, not just this one.
		System.setProperty("http.keepAlive", "false");
		URL url = new URL(httpUrl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();

		if (AdManager.NEED_HOST) {
			// The host is set only in gateway mode; a direct connection sends no extra header.
			if (host != null) {
				conn.setRequestProperty("X-Online-Host", host);
			}
		}
		return conn;
	}
}
