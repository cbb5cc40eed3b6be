/*
 * Lists the area codes for the selected calling code and lets the user filter them by text.
 * onCreate reads the calling code and country from CallSettings, then runs loadTask on a new
 * thread; loadTask empties allCodes and calls loadCodes. loadCodes fills allCodes off the main
 * thread and posts filterCodes to the main-thread handler as it goes and once more at the end.
 * filterCodes copies the matches into displayedCodes, the list the adapter shows. Both methods
 * lock on the activity around allCodes, and while loading a spinning icon shows and the
 * calling-code picker is disabled.
 */
package id.loc.caller.area.code;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.AreaCode;
import com.AreaCodeAdapter;
import com.AreaCodeInfo;
import com.AreaCodeList;
import com.CallSettings;
import com.LoadingDialog;
import com.PhoneUtils;
import com.mobile.number.info.mj.ajater.R;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class AreaCodeActivity extends Activity {

	private TextView titleView;

	private LinearLayout isdCodeLayout;
	private ImageView backButton, loadingIcon;
	private TextView isdCodeView;

	private EditText searchInput;

	private RecyclerView recyclerView;
	/**
	 * Built over displayedCodes, so filterCodes changes what it shows by editing that list in
	 * place and then notifying it.
	 */
	AreaCodeAdapter adapter;

	private String isdCode, countryCode;
	private View darkBackground;

	private CallSettings regionHelper;

	/**
	 * Kept so that refreshes posted by the loader apply the user's current query to a partial
	 * list.
	 */
	String searchText = "";

	/**
	 * Null until a load starts and after a reset; otherwise it is filled by the loader thread and
	 * read by filterCodes on the main thread.
	 */
	ArrayList<AreaCode> allCodes;

	ArrayList<AreaCode> displayedCodes;

	private LoadingDialog loadingDialog;

	private ObjectAnimator loadingAnimator;

	/**
	 * The same task runs for the first load and for every country change made through
	 * updateCountry.
	 */
	private Runnable loadTask;

	/**
	 * Holds the most recently started loader, which is the one onDestroy interrupts.
	 */
	private Thread loadThread;

	/**
	 * Filters again on every keystroke, on the main thread.
	 */
	private TextWatcher searchWatcher = new TextWatcher() {

		public final void onTextChanged(CharSequence charSequence, int start, int before, int count) {
			searchText = charSequence.toString();
			filterCodes(searchText);
		}

		public final void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
		}

		public final void afterTextChanged(Editable editable) {
		}
	};

	/**
	 * Number of codes read for the region loaded last.
	 */
	private int codeCount;

	private Handler handler = new Handler();

	/**
	 * Counts entries added in the current load and sets when partial refreshes are posted.
	 */
	private int loadedCount = 0;

	@Override
	protected void onCreate(Bundle bundle) {

		super.onCreate(bundle);

		setContentView(R.layout.activity_area_code);

		backButton = (ImageView) findViewById(R.id.ivBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.tvTitle);

		loadingIcon = (ImageView) findViewById(R.id.ivLoading);
		// Turns the loading icon a full circle every 2 seconds, repeating until showLoading(false)
		// cancels it.
		loadingAnimator = ObjectAnimator.ofFloat(loadingIcon, "rotation", 0, 360);
		loadingAnimator.setDuration(2000);
		loadingAnimator.setInterpolator(new LinearInterpolator());
		loadingAnimator.setRepeatCount(Animation.INFINITE);
		loadingAnimator.setRepeatMode(Animation.RESTART);

		isdCodeLayout = (LinearLayout) findViewById(R.id.layoutIsdCode);
		isdCodeLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showLoadingDialog();
			}
		});
		isdCodeView = (TextView) findViewById(R.id.tvIsdCode);

		searchInput = (EditText) findViewById(R.id.etSearch);
		searchInput.addTextChangedListener(searchWatcher);
		searchInput.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					PhoneUtils.hideKeyboard(textView);
				}
				// Returning false leaves the editor action to its default handling once the
				// keyboard is hidden.
				return false;
			}
		});

		displayedCodes = new ArrayList<>();

		recyclerView = (RecyclerView) findViewById(R.id.rvAreaCode);
		recyclerView.setLayoutManager(new LinearLayoutManager(AreaCodeActivity.this, LinearLayoutManager.VERTICAL, false));
		adapter = new AreaCodeAdapter(this, displayedCodes);
		recyclerView.setAdapter(adapter);

		darkBackground = findViewById(R.id.viewDarkBg);
		darkBackground.setVisibility(View.INVISIBLE);

		regionHelper = new CallSettings(AreaCodeActivity.this);
		isdCode = regionHelper.getIsdCode();
		countryCode = regionHelper.getCountryCode();
		isdCodeView.setText(countryCode + " +" + isdCode);

		PhoneUtils.applyFonts(AreaCodeActivity.this, new TextView[]{titleView}, new TextView[]{isdCodeView}, new EditText[]{searchInput});

		// Starts hidden; the loader posts showLoading(true) once it begins.
		showLoading(false);

		loadTask = new Runnable() {
			@Override
			public void run() {

				// Setting allCodes to null first makes loadCodes do a full reload instead of
				// reusing the old list.
				clearAllCodes();
				loadCodes();
			}
		};

		loadThread = new Thread(loadTask);
		loadThread.start();
	}

	private void showLoadingDialog() {
		loadingDialog = new LoadingDialog(AreaCodeActivity.this, 4);
		loadingDialog.show();
		setDarkBackgroundVisible(true);
	}

	/**
	 * Rebuilds the displayed list from allCodes by matching the query against the code or the
	 * name, case-sensitively. An empty query shows every code. Synchronized with the loader,
	 * which adds to and clears allCodes on its own thread.
	 */
	private synchronized void filterCodes(final String q) {

		// Nothing to filter until the loader has created the list.
		if (allCodes == null) {
			return;
		}

		if (!"".equals(q)) {

			displayedCodes.clear();

			int len = allCodes.size();
			AreaCode areaCode;
			for (int i = 0; i < len; i++) {

				areaCode = allCodes.get(i);
				// The match is a case-sensitive substring test, so the query "21" matches the code
				// "212" and also any name containing "21".
				if (areaCode.code.contains(q) || areaCode.name.contains(q)) {
					displayedCodes.add(areaCode);
				}
			}

			adapter.items = displayedCodes;
		}
		else {

			// For an empty query the whole list is shown again; with 350 rows shown and 1000
			// loaded, rows 350 to 999 (650 items) are reported as inserted.
			int sizeBefore = displayedCodes.size();

			displayedCodes.clear();
			displayedCodes.addAll(allCodes);
			adapter.items = displayedCodes;

			int sizeAfter = displayedCodes.size();
			adapter.notifyItemRangeInserted(sizeBefore, sizeAfter - sizeBefore);
		}

		// Refreshes the whole list after either branch.
		adapter.notifyDataSetChanged();
	}

	/**
	 * Runs on the loader thread; the lock stops the list from being set to null while filterCodes
	 * is walking it.
	 */
	private synchronized void clearAllCodes() {

		allCodes = null;
	}

	private void loadCodes() {

		if (allCodes == null) {
			loadedCount = 0;
			// View changes must run on the main thread, so the loader posts them through the
			// handler.
			handler.post(new Runnable() {
				@Override
				public void run() {
					showLoading(true);
				}
			});
			allCodes = new ArrayList<>();
			// isdCode must hold only digits, or parseInt throws; updateCountry removes the leading
			// "+" first.
			int callingCode = Integer.parseInt(isdCode);

			if (callingCode == 1) {
				AreaCode areaCode;
				AreaCodeList areaCodeList;
				AreaCodeInfo regionCodePrefixInfo;
				String code;
				// For calling code 1, the prefixes 200 through 999 are looked up one by one, and
				// an interrupt stops the loop before the next prefix.
				for (int i = 200; i <= 999 && !Thread.currentThread().isInterrupted(); i++) {

					regionCodePrefixInfo = PhoneUtils.getMetadataByCode(i);
					if (regionCodePrefixInfo != null) {
						areaCodeList = regionCodePrefixInfo.codeList;
						if (areaCodeList != null) {
							codeCount = areaCodeList.count;
							for (int k = 0; k < codeCount; k++) {
								// Removes the first occurrence of the calling code's digits, so
								// 1212 with isdCode "1" becomes "212"; replaceFirst treats isdCode
								// as a regular expression.
								code = (String.valueOf(areaCodeList.getCode(k))).replaceFirst(isdCode, "");
								areaCode = new AreaCode(areaCodeList.getName(k), code);
								// Each add takes the lock so that a filterCodes run on the main
								// thread never sees the list mid-change.
								synchronized (this) {
									allCodes.add(areaCode);
								}
								loadedCount++;
								// Refreshes when 350 entries are loaded and at every multiple of
								// 1000, so the first rows appear early without a refresh for each
								// entry.
								if (loadedCount == 350 || loadedCount % 1000 == 0) {

									handler.post(new Runnable() {
										@Override
										public void run() {
											filterCodes(searchText);
										}
									});
								}
							}
						}
					}
				}

				// This runs after an interrupted loop as well, so the spinner is always cleared.
				handler.post(new Runnable() {
					@Override
					public void run() {
						filterCodes(searchText);
						showLoading(false);
					}
				});
			}
			else {
				// Any other calling code needs just one lookup in local metadata.
				AreaCodeInfo regionCodePrefixInfo = PhoneUtils.getLocalMetadata(AreaCodeActivity.this, callingCode);
				if (regionCodePrefixInfo != null) {
					AreaCodeList areaCodeList = regionCodePrefixInfo.codeList;
					if (areaCodeList != null) {
						codeCount = areaCodeList.count;
						for (int k = 0; k < codeCount; k++) {
							String code = (String.valueOf(areaCodeList.getCode(k))).replaceFirst(isdCode, "");
							AreaCode areaCode = new AreaCode(areaCodeList.getName(k), code);
							synchronized (this) {
								allCodes.add(areaCode);
							}

							loadedCount++;
							if (loadedCount == 350 || loadedCount % 1000 == 0) {
								handler.post(new Runnable() {
									@Override
									public void run() {
										filterCodes(searchText);
									}
								});
							}
						}
					}

					handler.post(new Runnable() {
						@Override
						public void run() {
							filterCodes(searchText);
							showLoading(false);
						}
					});
				}
				else {
					// With no data for this code, the list is emptied and the picker falls back to
					// +1 US; that starts a new load down the calling-code-1 path, not this branch.
					handler.post(new Runnable() {
						@Override
						public void run() {
							resetCodes();
							showLoading(false);

							updateCountry("+1", "US");
						}
					});
				}
			}
		}
		else {
			// A list that already exists is only filtered again, not reloaded.
			codeCount = allCodes.size();
			handler.post(new Runnable() {
				@Override
				public void run() {
					filterCodes(searchText);
					showLoading(false);
				}
			});
		}
	}

	/**
	 * Sets allCodes to null without the lock; it is only called from a task posted to the main
	 * thread.
	 */
	private void resetCodes() {

		allCodes = null;

		displayedCodes.clear();
		adapter.items = displayedCodes;
		adapter.notifyDataSetChanged();
	}

	/**
	 * isdCode is expected with a one-character prefix: "+44" is stored as "44". A new loader
	 * thread is then started with the shared loadTask.
	 */
	public final void updateCountry(String isdCode, String countryCode) {
		this.isdCode = isdCode.substring(1);
		this.countryCode = countryCode;
		isdCodeView.setText(this.countryCode + " +" + this.isdCode);

		loadThread = new Thread(loadTask);
		loadThread.start();
	}

	public final void setDarkBackgroundVisible(boolean visible) {

		darkBackground.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * Disables the calling-code picker while a load runs, so a new country cannot be chosen
	 * mid-load.
	 */
	final void showLoading(boolean visible) {

		if (visible) {
			isdCodeLayout.setEnabled(false);
			loadingAnimator.start();
			loadingIcon.setVisibility(View.VISIBLE);
		}
		else {
			isdCodeLayout.setEnabled(true);
			loadingAnimator.cancel();
			loadingIcon.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the calling-code-1 loop checks for interrupts; other loads run through their single
		// list.
		loadThread.interrupt();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
}
