package cn.jalterex.cloudconnect.widgets;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import cn.jalterex.cloudconnect.R;

/**
 * Password prompt: a password field with OK and cancel buttons, 80 % of the screen wide; a tap outside does not close it. The
 * buttons do only what the listeners given to them do.
 */
public class CustomerDialog extends Dialog {

    private final EditText password;
    private final Button positive;
    private final Button negative;

    public CustomerDialog(Context context, WindowManager windowManager) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ui_customer_dialog);
        setCanceledOnTouchOutside(false);
        password = (EditText) findViewById(R.id.ui_dialog_password);
        positive = (Button) findViewById(R.id.ui_dialog_ok);
        negative = (Button) findViewById(R.id.ui_dialog_cancel);
        int width = windowManager.getDefaultDisplay().getWidth();
        getWindow().setLayout(width * 4 / 5, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public EditText getPassword() {
        return password;
    }

    public void setOnPositiveListener(View.OnClickListener listener) {
        positive.setOnClickListener(listener);
    }

    public void setOnNegativeListener(View.OnClickListener listener) {
        negative.setOnClickListener(listener);
    }
}
