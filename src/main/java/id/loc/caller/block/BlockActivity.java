/*
 * Manages blocked numbers on two tabs, a number list and a block log, with a toolbar button that
 * changes to match the tab. On tab 0 the button offers two sources, contacts (another activity) or
 * manual entry in a custom dialog. A manually entered number is stored through
 * PhoneUtils.blockNumber, and the number fragment's shared instance is reloaded. On tab 1 the
 * button asks for confirmation, then deletes every BlockLog row and reloads the log fragment's
 * shared instance. An intent extra picks the tab shown first.
 */
package id.loc.caller.block;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.BlockLogFragment;
import com.BlockNumberDatabase;
import com.BlockNumberFragment;
import com.BlockPagerAdapter;
import com.DialogAction;
import com.MaterialDialog;
import com.PhoneUtils;
import com.mobile.number.info.mj.ajater.R;
import com.umeng.analytics.MobclickAgent;

public class BlockActivity extends FragmentActivity {

	/**
	 * Intent extra key; its int value is the tab index to open, 0 when absent.
	 */
	public static String toTabItemExtra = "TO_TAB_ITEM";
	private ImageView backButton, functionButton;
	private TextView titleView;
	private SlidingTabLayout tabLayout;

	private ViewPager viewPager;
	private BlockPagerAdapter pagerAdapter;

	private MaterialDialog dialog;

	private View.OnClickListener addClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showBlockSourceDialog();
		}
	};

	private View.OnClickListener deleteClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			showDeleteConfirm();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_block);

		backButton = (ImageView) findViewById(R.id.ivBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});

		titleView = (TextView) findViewById(R.id.tvTitle);

		functionButton = (ImageView) findViewById(R.id.ivFunction);
		updateFunctionButton(0);

		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new BlockPagerAdapter(BlockActivity.this, getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				updateFunctionButton(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

		tabLayout = (SlidingTabLayout) findViewById(R.id.tabLayout);
		tabLayout.setDistributeEvenly(true);
		tabLayout.setTabViewTextSizeSp(14);
		tabLayout.selectedTextColor = 0xFF2FB6DD;
		tabLayout.unselectedTextColor = 0xFF4D4D4D;
		tabLayout.setSelectedIndicatorColors(0xFF2FB6DD);
		tabLayout.setDividerColors(0x00FFFFFF);
		tabLayout.setBackgroundColor(0x00FAF9FA);
		// The indicator strip is two fifths of the display width, so a 1080-pixel-wide screen
		// gives a 432-pixel strip.
		tabLayout.setTabStripWidth(getWindowManager().getDefaultDisplay().getWidth() * 2 / 5);
		tabLayout.setTabStripHeight(2.5f);
		tabLayout.setTabViewPaddingDp(13);
		// The default tab typeface stays in place when no bold typeface has been loaded.
		if (PhoneUtils.boldTypeface != null) {
			tabLayout.setTabViewTextTypeface(PhoneUtils.boldTypeface);
		}
		// Called after the pager has its adapter, which supplies the tabs.
		tabLayout.setViewPager(viewPager);

		PhoneUtils.applyFonts(BlockActivity.this, new TextView[]{titleView}, null, null);

		viewPager.setCurrentItem(getIntent().getIntExtra(toTabItemExtra, 0));
	}

	private void updateFunctionButton(int pagerIndex) {

		// Any index other than 0 or 1 leaves the button as it was.
		if (pagerIndex == 0) {
			functionButton.setImageResource(R.drawable.block_add);
			functionButton.setOnClickListener(addClickListener);
		}
		else if (pagerIndex == 1) {
			functionButton.setImageResource(R.drawable.block_delete);
			functionButton.setOnClickListener(deleteClickListener);
		}
	}

	private void showBlockSourceDialog() {

		dialog = new MaterialDialog.Builder(BlockActivity.this)
				.items(R.array.block_from)
				.itemsCallback(new MaterialDialog.ItemSelectListener() {
					@Override
					public void onItemSelected(int position) {
						// Positions follow the order of the block_from array: 0 is contacts, 1 is
						// manual entry.
						if (position == 0) {
							startActivity(new Intent(BlockActivity.this, BlockFromContactActivity.class));
						}
						else if (position == 1) {
							showManualDialog();
						}
					}
				})
				.show();
	}

	/**
	 * Reassigned each time the manual dialog opens; the watcher and click handlers use the current
	 * ones.
	 */
	MaterialDialog manualDialog;
	TextView manualTitleView;
	EditText numberInput;
	EditText nameInput;
	TextView cancelView, addView;

	private void showManualDialog() {

		manualDialog = new MaterialDialog.Builder(BlockActivity.this)
				.customView()
				.show();

		manualTitleView = (TextView) manualDialog.findViewById(R.id.tvManuallyTitle);
		numberInput = (EditText) manualDialog.findViewById(R.id.etNumber);
		numberInput.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Add is enabled only for 3 or more characters, so "12" stays greyed out and "123"
				// turns blue.
				if (s.toString().length() < 3) {
					addView.setEnabled(false);
					addView.setTextColor(0xFFCDCDCD);
				}
				else {
					addView.setEnabled(true);
					addView.setTextColor(0xFF2FB6DD);
				}
			}
		});
		nameInput = (EditText) manualDialog.findViewById(R.id.etName);

		cancelView = (TextView) manualDialog.findViewById(R.id.tvCancel);
		cancelView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The keyboard is hidden before the dialog closes, so it does not stay on screen.
				PhoneUtils.hideKeyboard(v);
				manualDialog.dismiss();
			}
		}) ;

		addView = (TextView) manualDialog.findViewById(R.id.tvAdd);
		addView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PhoneUtils.hideKeyboard(v);
				blockEnteredNumber();
				manualDialog.dismiss();
			}
		});
		// Starts disabled because the watcher runs only once the text changes.
		addView.setEnabled(false);
		addView.setTextColor(0xFFCDCDCD);

		PhoneUtils.applyFonts(BlockActivity.this, new TextView[]{manualTitleView}, new TextView[]{cancelView, addView}, new EditText[]{nameInput, numberInput});
	}

	private void blockEnteredNumber() {

		String number = numberInput.getText().toString();

		String name = nameInput.getText().toString();
		// An empty name falls back to the number, so number "123" with no name is stored under the
		// name "123".
		if (name.length() == 0) {
			name = number;

		}

		PhoneUtils.blockNumber(BlockActivity.this, number, name);

		// Reloads the list tab through its shared instance so the new entry shows at once.
		BlockNumberFragment.getInstance().loadNumbers();
	}

	private void showDeleteConfirm() {

		new MaterialDialog.Builder(BlockActivity.this)
				.title(R.string.block_delete_ask_title)
				.content(R.string.block_delete_ask_content)
				.negativeText(R.string.common_cancel)
				.autoDismiss()
				.positiveText(R.string.common_delete)
				.onPositive(new MaterialDialog.ButtonClickListener() {
					@Override
					public void onClick(MaterialDialog dialog, DialogAction which) {
						// The statement has no condition, so it clears the entire block log.
						String sql = "delete from BlockLog;";
						BlockNumberDatabase.getInstance(BlockActivity.this).getReadableDatabase().execSQL(sql);

						// Reloads the log tab so it shows the log as empty.
						BlockLogFragment.getInstance().loadLogs();
					}
				})
				.show();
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
