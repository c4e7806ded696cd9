/*
 * Modal bottom sheet built as a fragment placed over android.R.id.content and added to the back
 * stack. Builder collects texts and options into the fragment's arguments bundle, and onCreateView
 * builds the views in code from them. Buttons and the outside tap close it through dismiss, which
 * pops the back stack, as the back key does. onDestroyView then reports onDismiss with the
 * cancelled flag left by whichever route closed it.
 */
package cn.jalterex.cloudconnect.widgets.actionsheet;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Bottom sheet over the activity's content: an optional title, the other buttons and a cancel
 * button. A tap on other button i dismisses the sheet and reports index i; the cancel button, the
 * back key and (when allowed) a tap outside dismiss it as cancelled.
 */
public class ActionSheetWidget extends Fragment {

    private static final String ARG_TITLE = "title";
    private static final String ARG_CANCEL = "cancel";
    private static final String ARG_OTHERS = "others";
    private static final String ARG_OUTSIDE = "outside";

    private ActionSheetListener listener;
    /**
     * Stays true unless an other button closed the sheet, so a back-key pop, which never calls
     * dismiss, reports cancelled.
     */
    private boolean cancelled = true;
    /**
     * Guards against popping twice, for example from two quick taps, which would also pop the
     * entry below this sheet.
     */
    private boolean dismissed;

    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(context, fragmentManager);
    }

    private void dismiss(boolean cancelled) {
        // getFragmentManager is null once the fragment is detached, and then there is nothing to
        // pop.
        if (!dismissed && getFragmentManager() != null) {
            dismissed = true;
            this.cancelled = cancelled;
            // popBackStack is asynchronous, so the view is destroyed and onDismiss reported only
            // after the click handler returns; an other button's onOtherButtonClick therefore
            // comes before onDismiss.
            getFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = getActivity();
        Bundle args = getArguments();
        FrameLayout root = new FrameLayout(context);
        root.setBackgroundColor(Color.argb(0x88, 0, 0, 0));
        // Clickable so taps on the dimmed backdrop are consumed here rather than reaching the
        // activity's views underneath.
        root.setClickable(true);
        root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Read at tap time; an unset flag is false, so by default an outside tap does
                // nothing.
                if (getArguments().getBoolean(ARG_OUTSIDE)) {
                    dismiss(true);
                }
            }
        });
        LinearLayout sheet = new LinearLayout(context);
        sheet.setOrientation(LinearLayout.VERTICAL);
        // Clickable so taps inside the sheet, padding included, are consumed by it and never reach
        // the backdrop's handler.
        sheet.setClickable(true);
        int pad = dp(8);
        sheet.setPadding(pad, pad, pad, pad);
        FrameLayout.LayoutParams sheetParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(sheet, sheetParams);

        String title = args.getString(ARG_TITLE);
        if (title != null) {
            TextView titleView = button(context, title, Color.GRAY);
            sheet.addView(titleView, rowParams(0));
        }
        String[] others = args.getStringArray(ARG_OTHERS);
        if (others != null) {
            for (int i = 0; i < others.length; i++) {
                // Copied into a final local so each click handler reports its own position.
                final int index = i;
                TextView button = button(context, others[i], Color.rgb(0x00, 0x7A, 0xFF));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss(false);
                        if (listener != null) {
                            listener.onOtherButtonClick(ActionSheetWidget.this, index);
                        }
                    }
                });
                // A 1 px top margin leaves a thin gap between stacked rows; only the very first
                // row (no title, i == 0) has none. With a title and two others the margins are 0,
                // 1, 1.
                sheet.addView(button, rowParams(title != null || i > 0 ? 1 : 0));
            }
        }
        TextView cancel = button(context, args.getString(ARG_CANCEL), Color.rgb(0x00, 0x7A, 0xFF));
        cancel.getPaint().setFakeBoldText(true);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss(true);
            }
        });
        // The cancel row stands apart, 8 dp below the last row.
        sheet.addView(cancel, rowParams(dp(8)));
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Set here too because a back-key pop bypasses dismiss; any later dismiss call then does
        // nothing.
        dismissed = true;
        if (listener != null) {
            listener.onDismiss(this, cancelled);
        }
    }

    private TextView button(Context context, String text, int color) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setTextColor(color);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        view.setGravity(Gravity.CENTER);
        view.setBackgroundColor(Color.WHITE);
        view.setMinHeight(dp(48));
        return view;
    }

    private LinearLayout.LayoutParams rowParams(int topMargin) {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = topMargin;
        return params;
    }

    /**
     * Converts dp to pixels, truncating: 8 dp at density 1.5 is 12 px.
     */
    private int dp(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                getResources().getDisplayMetrics());
    }

    public static class Builder {
        private final Context context;
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();
        private ActionSheetListener listener;

        Builder(Context context, FragmentManager fragmentManager) {
            this.context = context;
            this.fragmentManager = fragmentManager;
        }

        public Builder setTitle(String title) {
            args.putString(ARG_TITLE, title);
            return this;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public Builder setCancelButtonTitle(int titleId) {
            args.putString(ARG_CANCEL, context.getString(titleId));
            return this;
        }

        /**
         * Each id is resolved to text now, in order, so the index reported by onOtherButtonClick
         * is the position in titleIds.
         */
        public Builder setOtherButtonTitles(int[] titleIds) {
            String[] titles = new String[titleIds.length];
            for (int i = 0; i < titleIds.length; i++) {
                titles[i] = context.getString(titleIds[i]);
            }
            args.putStringArray(ARG_OTHERS, titles);
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            args.putBoolean(ARG_OUTSIDE, cancelable);
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheetWidget show() {
            ActionSheetWidget sheet = new ActionSheetWidget();
            sheet.setArguments(args);
            // The listener goes straight onto the instance; it is an object, not bundle data.
            sheet.listener = listener;
            // The back-stack entry makes the back key close the sheet; commitAllowingStateLoss
            // avoids the exception commit throws after the activity's state is saved.
            fragmentManager.beginTransaction()
                    .add(android.R.id.content, sheet)
                    .addToBackStack(null)
                    .commitAllowingStateLoss();
            return sheet;
        }
    }
}
