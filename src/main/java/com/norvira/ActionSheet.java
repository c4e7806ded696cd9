/*
 * Shows a bottom sheet of buttons as a fragment that draws into the activity's decor view instead
 * of returning its own view. Builder packs the cancel title, the item list and the outside-touch
 * flag into arguments, then instantiates and shows the fragment. onCreateView builds the overlay
 * and animates it in. A click either dismisses through the back stack or is ignored. onDestroyView
 * animates out, removes the overlay after 300 ms and reports to the listener whether an item was
 * chosen. The dismissed flag keeps show and dismiss from running twice and survives recreation
 * through the saved state.
 */
package com.norvira;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.belrazo.binder.R;
import com.belrazo.binder.ui.branding.OrgBranding;

import java.util.ArrayList;

import net.londatiga.android.ActionItem;

public class ActionSheet extends Fragment implements View.OnClickListener {

	private OnActionSheetListener listener;
	/**
	 * Starts true so the first show() goes ahead; show sets it false and dismiss sets it back.
	 */
	private boolean dismissed = true;
	private View contentView;
	private LinearLayout buttonContainer;
	private View backgroundView;
	private Style style;
	private ViewGroup decorView;
	/**
	 * Stays true unless an item button was clicked; it is passed to onDismiss.
	 */
	private boolean cancelled = true;

	/**
	 * The fragment is added with no container id because its content goes into the decor view. The
	 * back-stack entry lets the back key pop it, which runs onDestroyView.
	 */
	public void show(FragmentManager fm, String tag) {
		if (dismissed) {
			dismissed = false;
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(this, tag);
			ft.addToBackStack(null);
			ft.commitAllowingStateLoss();
		}
	}

	public void dismiss() {
		if (!dismissed) {
			dismissed = true;
			removeFromManager();
		}
	}

	/**
	 * Pops the entry that show() pushed, then removes the fragment as well. Both calls need the
	 * fragment to still be attached to a manager.
	 */
	public void removeFromManager() {
		// Pop any back stack
		getFragmentManager().popBackStack();

		// Remove the fragment
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.remove(this);
		ft.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			dismissed = savedInstanceState.getBoolean("extra_dismissed");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean("extra_dismissed", dismissed);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Hides any open soft keyboard so it does not cover the sheet.
		final InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (inputMethodManager.isActive()) {
			View focusView = getActivity().getCurrentFocus(); // the view has
																// focus or null
			if (focusView != null) {
				inputMethodManager.hideSoftInputFromWindow(
						focusView.getWindowToken(), 0);
			}
		}

		// Order matters: addButtons reads style, and it fills buttonContainer, which
		// createContentView creates along with backgroundView. Both views must exist before the
		// animations start.
		style = loadStyle();
		contentView = createContentView();
		decorView = (ViewGroup) getActivity().getWindow().getDecorView();
		addButtons();
		decorView.addView(contentView);
		backgroundView.startAnimation(fadeInAnimation());
		buttonContainer.startAnimation(slideInAnimation());
		// The base Fragment returns no view here; the visible content was already attached to the
		// decor view above.
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	private Animation slideInAnimation() {
		int type = TranslateAnimation.RELATIVE_TO_SELF;
		// Moves the container from one full height of itself below its final place (1f) up to its
		// final place (0f).
		TranslateAnimation animation = new TranslateAnimation(type, 0, type, 0,
				type, 1f, type, 0f);
		animation.setDuration(200);
		return animation;
	}

	private Animation fadeInAnimation() {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(300);
		return animation;
	}

	private Animation slideOutAnimation() {
		int type = TranslateAnimation.RELATIVE_TO_SELF;
		TranslateAnimation animation = new TranslateAnimation(type, 0, type, 0,
				type, 0f, type, 1f);
		animation.setDuration(200);
		// Keeps the sheet at its end position until the delayed removal in onDestroyView takes it
		// out of the decor view.
		animation.setFillAfter(true);
		return animation;
	}

	private Animation fadeOutAnimation() {
		AlphaAnimation animation = new AlphaAnimation(1f, 0f);
		animation.setDuration(300);
		animation.setFillAfter(true);
		return animation;
	}

	private View createContentView() {
		FrameLayout parent = new FrameLayout(getActivity());
		parent.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		backgroundView = new View(getActivity());
		backgroundView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// The background covers the whole window as a half-transparent black layer and takes
		// clicks for outside-touch dismissal.
		backgroundView.setBackgroundColor(Color.argb(0x88, 0, 0, 0));
		backgroundView.setId(R.id.BG_VIEW_ID);
		backgroundView.setOnClickListener(this);
		buttonContainer = new LinearLayout(getActivity());
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.BOTTOM;
		buttonContainer.setLayoutParams(params);
		buttonContainer.setOrientation(LinearLayout.VERTICAL);
		// Bottom padding equal to the navigation bar height keeps the buttons above an on-screen
		// bar drawn over the decor view.
		parent.setPadding(0, 0, 0, getNavigationBarHeight(getActivity()));
		parent.addView(backgroundView);
		parent.addView(buttonContainer);
		return parent;
	}

	/**
	 * Get the height of the Navigation Bar for proper margin setting.
	 * 
	 * @param context
	 * @return softbutton bar height
	 */
	private int getNavigationBarHeight(Context context) {
		int result = 0;
		if (Build.VERSION.SDK_INT >= 14) {
			boolean hasMenuKey = ViewConfiguration.get(context)
					.hasPermanentMenuKey();
			boolean hasBackKey = KeyCharacterMap
					.deviceHasKey(KeyEvent.KEYCODE_BACK);

			// A device with neither a permanent menu key nor a back key is treated as having an
			// on-screen navigation bar.
			if (!hasMenuKey && !hasBackKey) {
				// The device has a navigation bar
				Resources resources = context.getResources();

				int orientation = getResources().getConfiguration().orientation;
				int resourceId;
				// Portrait always uses "navigation_bar_height". In landscape, large screens read
				// "navigation_bar_height_landscape" and other screens read "navigation_bar_width".
				if (hasLargeScreen(context)) {
					resourceId = resources
							.getIdentifier(
									(orientation == Configuration.ORIENTATION_PORTRAIT) ? "navigation_bar_height"
											: "navigation_bar_height_landscape",
									"dimen", "android");
				} else {
					resourceId = resources
							.getIdentifier(
									(orientation == Configuration.ORIENTATION_PORTRAIT) ? "navigation_bar_height"
											: "navigation_bar_width", "dimen",
									"android");
				}

				// getIdentifier returns 0 when the system resource is missing, and the height then
				// stays 0.
				if (resourceId > 0) {
					result = getResources().getDimensionPixelSize(resourceId);
				}
			}
		}
		return result;
	}

	private boolean hasLargeScreen(Context context) {
		// Masks out the size bits of screenLayout and counts LARGE and anything above it as large.
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	private void addButtons() {
		ArrayList<ActionItem> buttons = getOtherButtonTitles();
		if (buttons != null) {
			for (int i = 0; i < buttons.size(); i++) {
				ActionItem item = buttons.get(i);
				Button btn = (Button) getActivity().getLayoutInflater().inflate(
						R.layout.action_sheet_button, null);
				// The button id comes from the item, and onClick passes that same id to
				// onOtherButtonClick.
				btn.setId(item.c());
				btn.setOnClickListener(this);
				btn.setBackgroundDrawable(getButtonBackground(buttons, i));
				btn.setText(item.f());
				btn.setTextColor(style.otherTextColor);
				// Only buttons after the first get a top margin, so the spacing falls between
				// buttons and never above the first.
				if (i > 0) {
					LinearLayout.LayoutParams params = createButtonParams();
					params.topMargin = style.otherButtonSpacing;
					buttonContainer.addView(btn, params);
				} else {
					buttonContainer.addView(btn);
				}
			}
		}

		// The cancel button is added after the items and is always present, even when no items
		// were passed.
		Button btnCancel = (Button) getActivity().getLayoutInflater().inflate(
				R.layout.action_sheet_button, null);
		btnCancel.getPaint().setFakeBoldText(true);
		btnCancel.setId(R.id.CANCEL_BUTTON_ID);
		btnCancel.setBackgroundDrawable(style.cancelButtonBackground);
		btnCancel.setText(getCancelButtonTitle());
		btnCancel.setTextColor(style.cancelTextColor);
		btnCancel.setOnClickListener(this);
		LinearLayout.LayoutParams params = createButtonParams();
		params.topMargin = style.cancelButtonMarginTop;
		buttonContainer.addView(btnCancel, params);

		buttonContainer.setBackgroundDrawable(style.background);
		buttonContainer.setPadding(style.padding, style.padding, style.padding,
				style.padding);
	}

	public LinearLayout.LayoutParams createButtonParams() {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		return params;
	}

	/**
	 * Picks a background by position: one item gets the single background, and two items get top
	 * then bottom. Three items get top, middle, bottom, and any extra items also get the middle
	 * background. Null is returned only for an empty list, which addButtons never passes because
	 * its loop does not run.
	 */
	private Drawable getButtonBackground(ArrayList<ActionItem> items, int i) {
		if (items.size() == 1) {
			return style.otherSingleBackground;
		} else if (items.size() == 2) {
			switch (i) {
			case 0:
				return style.otherTopBackground;
			case 1:
				return style.otherBottomBackground;
			}
		} else if (items.size() > 2) {
			if (i == 0) {
				return style.otherTopBackground;
			} else if (i == items.size() - 1) {
				return style.otherBottomBackground;
			} else {
				return style.getOtherMiddleBackground();
			}
		}
		return null;
	}

	@Override
	public void onDestroyView() {
		// Both animations finish within 300 ms, the length of the fade, so the overlay is removed
		// only after they end.
		buttonContainer.startAnimation(slideOutAnimation());
		backgroundView.startAnimation(fadeOutAnimation());
		contentView.postDelayed(new Runnable() {
			@Override
			public void run() {
				decorView.removeView(contentView);
			}
		}, 300);
		// The listener is told before super.onDestroyView. isCancel is false only when an item
		// button set cancelled.
		if (listener != null) {
			listener.onDismiss(this, cancelled);
		}
		super.onDestroyView();
	}

	/**
	 * Starts from the Style defaults and replaces each one the theme's actionSheetStyle provides.
	 * Both text colors always come from the organization branding color, whatever the theme says.
	 */
	private Style loadStyle() {
		Style attrs = new Style(getActivity());
		TypedArray a = getActivity()
				.getTheme()
				.obtainStyledAttributes(null, R.styleable.ActionSheet,
						R.attr.actionSheetStyle, 0);

		Drawable backgroundAttr = a
				.getDrawable(R.styleable.ActionSheet_actionSheetBackground);
		if (backgroundAttr != null) {
			attrs.background = backgroundAttr;
		}

		Drawable cancelButtonBackgroundAttr = a
				.getDrawable(R.styleable.ActionSheet_cancelButtonBackground);
		if (cancelButtonBackgroundAttr != null) {
			attrs.cancelButtonBackground = cancelButtonBackgroundAttr;
		}

		Drawable otherButtonTopBackgroundAttr = a
				.getDrawable(R.styleable.ActionSheet_otherButtonTopBackground);
		if (otherButtonTopBackgroundAttr != null) {
			attrs.otherTopBackground = otherButtonTopBackgroundAttr;
		}

		Drawable otherButtonMiddleBackgroundAttr = a
				.getDrawable(R.styleable.ActionSheet_otherButtonMiddleBackground);
		if (otherButtonMiddleBackgroundAttr != null) {
			attrs.otherMiddleBackground = otherButtonMiddleBackgroundAttr;
		}

		Drawable otherButtonBottomBackgroundAttr = a
				.getDrawable(R.styleable.ActionSheet_otherButtonBottomBackground);
		if (otherButtonBottomBackgroundAttr != null) {
			attrs.otherBottomBackground = otherButtonBottomBackgroundAttr;
		}

		Drawable otherButtonSingleBackgroundAttr = a
				.getDrawable(R.styleable.ActionSheet_otherButtonSingleBackground);
		if (otherButtonSingleBackgroundAttr != null) {
			attrs.otherSingleBackground = otherButtonSingleBackgroundAttr;
		}

		attrs.cancelTextColor = OrgBranding.getInstance().getBrandingColor();
		attrs.otherTextColor = OrgBranding.getInstance().getBrandingColor();

		// Each dimension passes the current default, so a missing attribute keeps the dp-based
		// value set in Style.
		attrs.padding = (int) a.getDimension(
				R.styleable.ActionSheet_actionSheetPadding, attrs.padding);
		attrs.otherButtonSpacing = (int) a
				.getDimension(R.styleable.ActionSheet_otherButtonSpacing,
						attrs.otherButtonSpacing);
		attrs.cancelButtonMarginTop = (int) a
				.getDimension(R.styleable.ActionSheet_cancelButtonMarginTop,
						attrs.cancelButtonMarginTop);

		attrs.textSize = a.getDimensionPixelSize(
				R.styleable.ActionSheet_actionSheetTextSize,
				(int) attrs.textSize);
		a.recycle();
		return attrs;
	}

	private String getCancelButtonTitle() {
		// These argument keys must match the ones written in Builder.createArguments.
		return getArguments().getString("cancel_button_title");
	}

	private ArrayList<ActionItem> getOtherButtonTitles() {
		return getArguments().getParcelableArrayList("other_buttons");
	}

	private boolean isCancelableOnTouchOutside() {
		return getArguments().getBoolean("cancelable_ontouchoutside");
	}

	public void setListener(OnActionSheetListener listener) {
		this.listener = listener;
	}

	public static Builder newBuilder(Context context,
			FragmentManager fragmentManager) {
		return new Builder(context, fragmentManager);
	}

	@Override
	public void onClick(View v) {
		// A background tap dismisses only when outside-touch cancelling is enabled. Cancel and
		// background taps leave cancelled true. Any other button notifies the listener and clears
		// cancelled. commit() only schedules the removal, so onDestroyView runs later and sees
		// cancelled already set to false.
		if (v.getId() != R.id.BG_VIEW_ID || isCancelableOnTouchOutside()) {
			dismiss();
			if (v.getId() != R.id.CANCEL_BUTTON_ID
					&& v.getId() != R.id.BG_VIEW_ID) {
				if (listener != null) {
					listener.onOtherButtonClick(this, v.getId());
				}
				cancelled = false;
			}
		}
	}

	/**
	 * Holds the drawables, colors and pixel sizes used to build the sheet. The constructor fills
	 * defaults and loadStyle overrides them from the theme.
	 */
	private static class Style {
		private Context context;
		Drawable background;
		Drawable cancelButtonBackground;
		Drawable otherTopBackground;
		Drawable otherMiddleBackground;
		Drawable otherBottomBackground;
		Drawable otherSingleBackground;
		int cancelTextColor;
		int otherTextColor;
		int padding;
		int otherButtonSpacing;
		int cancelButtonMarginTop;
		float textSize;

		public Style(Context context) {
			this.context = context;
			this.background = new ColorDrawable(Color.TRANSPARENT);
			this.cancelButtonBackground = new ColorDrawable(Color.BLACK);
			Drawable grayDrawable = new ColorDrawable(Color.GRAY);
			this.otherTopBackground = grayDrawable;
			this.otherMiddleBackground = grayDrawable;
			this.otherBottomBackground = grayDrawable;
			this.otherSingleBackground = grayDrawable;

			this.cancelTextColor = Color.WHITE;
			this.otherTextColor = Color.BLACK;

			// dpToPx scales by screen density. At density 2.0, 20 dp of padding becomes 40 px and
			// 2 dp of spacing becomes 4 px.
			this.padding = dpToPx(20);
			this.otherButtonSpacing = dpToPx(2);
			this.cancelButtonMarginTop = dpToPx(10);
			this.textSize = dpToPx(16);
		}

		private int dpToPx(int dp) {
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					dp, this.context.getResources().getDisplayMetrics());
		}

		/**
		 * When the middle background is a StateListDrawable, each call loads a new drawable from
		 * the theme. Each middle button then gets its own instance instead of one instance shared
		 * by several views.
		 */
		public Drawable getOtherMiddleBackground() {
			if (otherMiddleBackground instanceof StateListDrawable) {
				TypedArray a = context
						.getTheme()
						.obtainStyledAttributes(null,
								R.styleable.ActionSheet,
								R.attr.actionSheetStyle, 0);
				otherMiddleBackground = a
						.getDrawable(R.styleable.ActionSheet_otherButtonMiddleBackground);
				a.recycle();
			}
			return otherMiddleBackground;
		}
	}

	public interface OnActionSheetListener {
		public void onDismiss(ActionSheet actionSheet, boolean isCancel);

		public void onOtherButtonClick(ActionSheet actionSheet, int buttonId);
	}

	/**
	 * Collects the sheet settings. Its title becomes the cancel button's text, cancelable defaults
	 * to false, and the tag defaults to "actionSheet".
	 */
	public static class Builder {
		private String title;
		private ArrayList<ActionItem> items = new ArrayList<ActionItem>();
		private boolean cancelable;
		private OnActionSheetListener listener;
		private String tag = "actionSheet";
		private Context context;
		private FragmentManager fragmentManager;

		public Builder(Context context, FragmentManager fragmentManager) {
			this.context = context;
			this.fragmentManager = fragmentManager;
		}

		public Builder setTitle(String title) {
			this.title = title;
			return this;
		}

		public Builder addOtherButtons(ArrayList<ActionItem> items) {
			this.items.addAll(items);
			return this;
		}

		public Builder setTag(String tag) {
			this.tag = tag;
			return this;
		}

		public Builder setListener(OnActionSheetListener listener) {
			this.listener = listener;
			return this;
		}

		public Builder setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
			return this;
		}

		public Bundle createArguments() {
			Bundle args = new Bundle();
			args.putString("cancel_button_title", title);
			if (items != null) {
				args.putParcelableArrayList("other_buttons", items);
			}
			args.putBoolean("cancelable_ontouchoutside", cancelable);
			return args;
		}

		/**
		 * Creates the fragment with the packed arguments, attaches the listener directly and shows
		 * it at once. The sheet is already visible when this returns.
		 */
		public ActionSheet build() {
			ActionSheet actionSheet = (ActionSheet) Fragment.instantiate(
					context, ActionSheet.class.getName(), createArguments());
			actionSheet.setListener(listener);
			actionSheet.show(fragmentManager, tag);
			return actionSheet;
		}
	}
}
