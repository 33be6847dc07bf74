/*
 * Runs the editing screen. A category button opens a row of sub-category labels, a label fills a
 * strip of thumbnails from the database, and tapping a thumbnail hands it to the EditView canvas.
 * On first launch the database is seeded with the built-in images, and a preference flag stops
 * this from happening again. A bottom banner ad follows the activity lifecycle, and an
 * interstitial is shown when moving on to saving. A separate medium-rectangle ad is rebuilt by
 * setupAd for each confirmation dialog. Leaving through the home button or Back first shows a
 * prompt whenever the canvas's isAlertSaveDialog returns true.
 */
package cn.brirovia.fingerface;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.brirovia.fingerface.db.ManageDB;
import cn.brirovia.fingerface.utils.Constant;
import cn.brirovia.fingerface.view.EditView;

import com.google.android.gms.ads.AdSize;
import com.brirovia.adlibs.admob.AdMob;
import com.brirovia.adlibs.admob.AdMobInterstitial;

import java.util.List;

public class EditActivity extends Activity implements View.OnClickListener{
	
	private static final String PREFERENCES_KEY = "default_expression";
	private static final String DEFALUT_EXPRESSION_KEY = "init_expresion";
	
	/**
	 * Static, so the canvas is reached through the class rather than an instance; it is set in
	 * onCreate and its bitmaps are recycled in onDestroy.
	 */
	public static EditView editView = null;
	public static int tmpElementId;
	
	/**
	 * Holds the resource id of the category button whose panel is open, or 0 when none is open;
	 * categoryNum counts taps on that same button.
	 */
	private int currentCategory = 0;
	private int categoryNum = 0;
	/**
	 * Set true when a category opens and false on the next tap of the same button; dynamicAddView
	 * reads it to decide whether to load thumbnails at once.
	 */
	private boolean isShowExpression;
	private Button headBtn;
	private Button decoBtn;
	private Button frameBtn;
	private Button stampBtn;
	private Button indexBtn;
	private Button finishBtn;
	private Button clearBtn;
	
	private ManageDB manageDB;
	
	private RelativeLayout categoryLayout;
	private LinearLayout imageContainer;
	private LinearLayout subContainer;
	
	private List<Integer> expressionList;
	/**
	 * Screen density, used to turn the 47dp thumbnail size into pixels.
	 */
	private float mDpi;
	
	// AD
	private AdMob adMob;
	/**
	 * Both are replaced by setupAd each time a dialog closes, because a dialog takes adView as its
	 * content and a view can belong to only one parent.
	 */
	private AdMob dialogAdMob;
	private FrameLayout adView;
	private AdMobInterstitial mInterstitial;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit);
        mDpi = getResources().getDisplayMetrics().density;
        
        editView = (EditView) findViewById(R.id.edit_panel);
        
        initWidget();
        manageDB = new ManageDB(this);
        // Runs after manageDB is created, since the seeding writes through it.
        initExpression();

        // add ad banner
        adMob = new AdMob(this);
        adMob.set(AdcApplication.AdmobBannerKey);
        adMob.buildAd();
        adMob.start((LinearLayout) findViewById(R.id.openxad));
        // Builds the first dialog ad, so adView and dialogAdMob are non-null before any dialog
        // opens or onDestroy runs.
        setupAd();
        mInterstitial = new AdMobInterstitial(this, AdcApplication.AdmobInterKey).load();
    }
	
	private void initWidget() {

		headBtn = (Button) findViewById(R.id.expression);
		decoBtn = (Button) findViewById(R.id.hair);
		frameBtn = (Button) findViewById(R.id.clothes);
		stampBtn = (Button) findViewById(R.id.decorate);
		indexBtn = (Button) findViewById(R.id.edit_index);
		finishBtn = (Button) findViewById(R.id.edit_finish);
		clearBtn = (Button) findViewById(R.id.clear);
		headBtn.setOnClickListener(this);
		decoBtn.setOnClickListener(this);
		frameBtn.setOnClickListener(this);
		stampBtn.setOnClickListener(this);		
		indexBtn.setOnClickListener(this);
		finishBtn.setOnClickListener(this);
		clearBtn.setOnClickListener(this);
		
		categoryLayout = (RelativeLayout) findViewById(R.id.edit_face_relative);
		imageContainer = (LinearLayout) findViewById(R.id.edit_face);
		subContainer = (LinearLayout) findViewById(R.id.sub_category);
	}
	
	@Override
	public void onClick(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.edit_index:
			// Unsaved-work check from the canvas: if it returns true, the user is asked before
			// leaving; otherwise this screen is replaced by MainActivity at once.
			if (editView.isAlertSaveDialog()) {
				alertPromptDialog();
			} else {
				intent = new Intent(EditActivity.this, MainActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.edit_finish:
		    Intent i = new Intent(EditActivity.this, SaveActivity.class);
			startActivity(i);
			// This activity is not finished here, so it stays on the back stack behind
			// SaveActivity while the interstitial shows.
			mInterstitial.show();
			
			break;
		case R.id.expression:
			clickExpressionAction(R.id.expression, Constant.HEAD);
			break;
		case R.id.hair:
			clickExpressionAction(R.id.hair, Constant.DECO);
			break;
		case R.id.clothes:
			clickExpressionAction(R.id.clothes, "body");
			break;
		case R.id.decorate:
			clickExpressionAction(R.id.decorate, "other");
			break;
		case R.id.clear:
			alertClearAllDialog();
			break;
		}
	}

	/**
	 * Toggles the category panel. A tap on a different button clears the strip, sets categoryNum
	 * to 1 and opens that category's row. A second tap on the same button raises categoryNum to 2,
	 * hides the panel and resets both counters. Example: head, head, head gives open, close, open,
	 * because the reset makes the third tap count as a new category.
	 */
	private void clickExpressionAction(int resId, String category) {
		if(currentCategory != resId) {
			if(imageContainer.getChildCount() > 0) {
				imageContainer.removeAllViews();
			}
			currentCategory = resId;
			categoryNum = 1;
			showSubCategory(category);
			categoryLayout.setVisibility(View.VISIBLE);
			isShowExpression = true;
		} else {
			categoryNum++;
			if(categoryNum == 2) {
				if(imageContainer.getChildCount() > 0) {
					imageContainer.removeAllViews();
				}
				categoryLayout.setVisibility(View.INVISIBLE);
				categoryNum = 0;
				currentCategory = 0;
			}
			isShowExpression = false;
		}
	}

	/**
	 * Label arrays are paired by index with the sub-category keys; dynamicAddView loops over the
	 * key array's length, so each label array must be at least that long.
	 */
	private void showSubCategory(String category) {
		if(category.equals(Constant.HEAD)) {
			String[] text = {"face", "hair", "other"};
			dynamicAddView(category, text, Constant.SUB_HEAD);
		} else if(category.equals(Constant.DECO)){
			String[] text = {"clothes", "body", "accessories"};
			dynamicAddView(category, text, Constant.SUB_DECO);
		} else if(category.equals(Constant.STAMP)) {
			
		}
	}

	/**
	 * Rebuilds the label row from scratch. Each label gets equal weight, so the labels share the
	 * row width evenly.
	 */
	private void dynamicAddView(final String category, final String[] text, final String[] subCategory) {
		subContainer.setVisibility(View.VISIBLE);
		
		if(subContainer.getChildCount() > 0) {
			subContainer.removeAllViews();
		}
		
		int n = subCategory.length;
		for(int i = 0; i < n; i++) {
			TextView b = new TextView(this);
			b.setText(text[i]);
			b.setTextSize(15);
			b.setTextColor(Color.BLACK);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			params.setMargins(10, 10, 10, 10);
			b.setLayoutParams(params);
			// Copies the loop index into a final local, because the anonymous listener cannot
			// capture the changing i.
			final int tempI = i;
			b.setFocusable(false);
			b.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showExpression(category, subCategory[tempI]);
				}
			});
			// show the second sub-category's expressions by default
			if(isShowExpression) {
				// Uses the second key as the default, so subCategory needs at least two entries.
				showExpression(category, subCategory[1]);
			}
			subContainer.addView(b);
		}
	}

	/**
	 * Hides the label row, clears the strip and fills it from the database: downloaded images
	 * (stored as URI strings) first, then built-in images (resource ids). Returns how many
	 * thumbnails were added. The database is opened and closed around both queries.
	 */
	private int showExpression(String category, final String subCategory) {
		subContainer.setVisibility(View.GONE);
		
		if(imageContainer.getChildCount() > 0) {
			imageContainer.removeAllViews();
		}
		
		int num = 0;
		manageDB.openDB();
		// Rounds dp to the nearest pixel. With density 1.5, 47 * 1.5 + 0.5 = 71.0, giving 71 px;
		// with density 2.0, 94.5 truncates to 94.
		int size = (int) (47 * mDpi + 0.5f);
		LinearLayout.LayoutParams parms = new LinearLayout.LayoutParams(size, size);
		
		final List<String> downList = manageDB.getDownloadData(category, subCategory);
		for (String tmpExpression : downList) {
			ImageView iv = new ImageView(this);
			// Downloaded items reach the canvas as a URI together with a context; built-in items
			// below go by resource id.
			final Uri uri = Uri.parse(tmpExpression);
			iv.setImageURI(uri);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setBackgroundResource(R.drawable.expression_background);
			iv.setOnClickListener(new View.OnClickListener() {		
				@Override
				public void onClick(View v) {
					editView.addExpression(EditActivity.this, uri);
				}
			});
			imageContainer.addView(iv, parms);
		}
		num += downList.size();
		final List<Integer> defaultList = manageDB.getDefaultData(category, subCategory);
		for (final Integer tmpExpression : defaultList) {
        	ImageView iv = new ImageView(this);
        	iv.setImageResource(tmpExpression);
        	iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        	iv.setBackgroundResource(R.drawable.expression_background);
        	iv.setOnClickListener(new View.OnClickListener() {		
        		@Override
        		public void onClick(View v) {
        			editView.addExpression(tmpExpression);
        		}
        	});
        	imageContainer.addView(iv, parms);
        }
        num += defaultList.size();
        
        manageDB.closeDB();
        return num;
	}
	
	
	/**
	 * Confirm goes to MainActivity and finishes this screen, so no new dialog ad is built there;
	 * onDestroy releases the current one. Cancel dismisses the dialog and rebuilds the ad.
	 */
	private void alertPromptDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.prompt);
		// The dialog reuses adView; setupAd builds a new one however the dialog closes (its
		// buttons, Back or a tap outside), since a view can only have one parent.
		builder.setView(adView);
		builder.setOnCancelListener(dialog -> setupAd());
		builder.setMessage(R.string.is_save);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent = new Intent(EditActivity.this,MainActivity.class);
						startActivity(intent);
						finish();
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setupAd();
					}
				});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * Confirm empties the canvas. Every way out of the dialog calls setupAd, so the next dialog
	 * gets a fresh ad view.
	 */
	private void alertClearAllDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.clear);
		builder.setMessage(R.string.is_clear_all);
		builder.setView(adView);
		builder.setOnCancelListener(dialog -> setupAd());
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						editView.clearAllElements();
						setupAd();
					}
		});
		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						setupAd();
					}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}
	
	/**
	 * The flag defaults to true when absent, so only the first run inserts the six built-in lists;
	 * after that it is false. Returns the commit result after seeding, and false when nothing was
	 * seeded.
	 */
	private boolean initExpression() {
		SharedPreferences sp = getSharedPreferences(PREFERENCES_KEY, Context.MODE_PRIVATE);
        boolean isInitExpression = sp.getBoolean(DEFALUT_EXPRESSION_KEY, true);
		if(isInitExpression) {
			manageDB.openDB();
			// Each insert pairs a sub-category key at a given index with its resource list:
			// SUB_HEAD[0] with FACE, [1] with HAIR, [2] with OTHER, and likewise for the SUB_DECO
			// entries.
			manageDB.insertDefaultData(Constant.HEAD, Constant.SUB_HEAD[0], Constant.FACE);
			manageDB.insertDefaultData(Constant.HEAD, Constant.SUB_HEAD[1], Constant.HAIR);
			manageDB.insertDefaultData(Constant.HEAD, Constant.SUB_HEAD[2], Constant.OTHER);
			manageDB.insertDefaultData(Constant.DECO, Constant.SUB_DECO[0], Constant.CLOTHES);
			manageDB.insertDefaultData(Constant.DECO, Constant.SUB_DECO[1], Constant.BODIES);
			manageDB.insertDefaultData(Constant.DECO, Constant.SUB_DECO[2], Constant.ACCESSORIES);
			manageDB.closeDB();
			SharedPreferences.Editor mEditor = sp.edit();
	        mEditor.putBoolean(DEFALUT_EXPRESSION_KEY, false);
	        return mEditor.commit();
		} else {
			return false;
		}
	}
	
	/**
	 * Back behaves like the home button. Returning true consumes the key, so the default Back
	 * handling does not also finish the activity.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (editView.isAlertSaveDialog()) {
				alertPromptDialog();
			} else {
				Intent intent = new Intent(EditActivity.this,MainActivity.class);
				startActivity(intent);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Releases both the banner ad and the current dialog ad, then recycles the canvas bitmaps
	 * through the static reference.
	 */
	@Override	
	protected void onDestroy() {	
	    super.onDestroy();
        adMob.destroy();
        dialogAdMob.destroy();
        EditActivity.editView.recycleBitmap();
	}
	
	@Override	
	public void onResume() {	
	    super.onResume();
        adMob.resume();
	}
	
	@Override	
	public void onPause() {
	    super.onPause();
        adMob.pause();
	}
	
	/**
	 * Replaces adView and dialogAdMob, destroying the dialog ad it replaces; the banner adMob from
	 * onCreate stays the one that is paused, resumed and destroyed with the screen.
	 */
	private void setupAd() {
		// The previous dialog ad is destroyed before its reference is overwritten, so it is
		// released rather than dropped.
		if (dialogAdMob != null) {
			dialogAdMob.destroy();
		}
		adView = new FrameLayout(this);
		dialogAdMob = new AdMob(this);
        dialogAdMob.set(AdcApplication.AdmobMiddleKey);
        dialogAdMob.setAdSize(AdSize.MEDIUM_RECTANGLE);
        dialogAdMob.buildAd();
        dialogAdMob.start(adView);
    }

}
