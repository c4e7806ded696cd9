package com.norvira;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.belrazo.binder.R;

import net.londatiga.android.ActionItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

// MainApplication does not compile on this branch yet: a plain Application stands in for it.
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ActionSheetTest {

    @Test
    public void showsItsTwoItemsAndReportsTheOneTapped() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        final List<Integer> tapped = new ArrayList<>();
        final List<Boolean> dismissedAsCancel = new ArrayList<>();
        ArrayList<ActionItem> items = new ArrayList<>();
        items.add(new ActionItem(11, "Chat"));
        items.add(new ActionItem(12, "Meet"));

        ActionSheet.newBuilder(activity, activity.getSupportFragmentManager())
                .setTitle("Cancel")
                .addOtherButtons(items)
                .setListener(new ActionSheet.OnActionSheetListener() {
                    @Override
                    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        dismissedAsCancel.add(isCancel);
                    }

                    @Override
                    public void onOtherButtonClick(ActionSheet actionSheet, int buttonId) {
                        tapped.add(buttonId);
                    }
                })
                .build();
        shadowOf(Looper.getMainLooper()).idle();

        View decor = activity.getWindow().getDecorView();
        Button chat = decor.findViewById(11);
        Button meet = decor.findViewById(12);
        Button cancel = decor.findViewById(R.id.CANCEL_BUTTON_ID);
        assertEquals("Chat", chat.getText().toString());
        assertEquals("Meet", meet.getText().toString());
        assertEquals("Cancel", cancel.getText().toString());

        meet.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, tapped.size());
        assertEquals(12, (int) tapped.get(0));
        assertEquals(1, dismissedAsCancel.size());
        assertFalse(dismissedAsCancel.get(0));
    }
}
