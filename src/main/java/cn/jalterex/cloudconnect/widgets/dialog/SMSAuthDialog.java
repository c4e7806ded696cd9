/*
 * Shows a dialog that takes a six-character SMS code and either hands it to SMSAuthTask or reports
 * a cancel to uuLicense. It is created through newInstance. onCreate starts a one-minute countdown
 * that keeps the resend label showing the seconds left. When the countdown ends the label reverts,
 * and a tap then re-runs UUManager.checkUser with rsLicense, the profile and realmFlags before
 * restarting the countdown.
 */
package cn.jalterex.cloudconnect.widgets.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.tasks.SMSAuthTask;
import cn.jalterex.uuspeed.bean.UUProfile;
import cn.jalterex.uuspeed.manager.UULicense;
import cn.jalterex.uuspeed.manager.UUManager;

public class SMSAuthDialog extends Dialog {
    private static String TAG = SMSAuthDialog.class.getSimpleName();
    private EditText codeText;
    private Button negativeButton, positiveButton;
    private TextView reSend;
    private UUProfile uuProfile;
    /**
     * uuLicense gets the cancel error or is passed to SMSAuthTask with the code; rsLicense is
     * passed to checkUser on resend.
     */
    private UULicense<Boolean> uuLicense;
    private UULicense<Integer> rsLicense;
    private Context mContext;
    /**
     * Passed unchanged to checkUser on resend.
     */
    private int realmFlags = 0;

    /**
     * The trimmed input must be exactly this many characters.
     */
    private static final int ACCEPT_LENGTH = 6;

    /**
     * Private so that callers go through newInstance, which also sets the title.
     */
    private SMSAuthDialog(Context context, UULicense<Integer> rsLicense, UULicense<Boolean> license, UUProfile profile, int realmFlags) {
        super(context);
        this.mContext = context;
        this.rsLicense = rsLicense;
        this.uuLicense = license;
        this.uuProfile = profile;
        this.realmFlags = realmFlags;
    }

    public static Dialog newInstance(Context context, UULicense<Integer> rsLicense, UULicense<Boolean> license, UUProfile profile, int realmFlags) {
        Dialog dialog = new SMSAuthDialog(context, rsLicense, license, profile, realmFlags);
        dialog.setTitle("SMS Auth");
        return dialog;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_sms_auth);
        codeText = (EditText) findViewById(R.id.code);
        reSend = (TextView) findViewById(R.id.resend);
        // setOnClickListener below makes the view clickable again, so the label-text check in its
        // handler is what actually blocks early taps.
        reSend.setClickable(false);
        negativeButton = (Button) findViewById(R.id.negativeButton);
        positiveButton = (Button) findViewById(R.id.positiveButton);

        // The timer callbacks write to reSend, so the timer must start only after the view lookup
        // above.
        timer.start();
        // An outside tap does not close the dialog, so it cannot close without either button's
        // callback.
        this.setCanceledOnTouchOutside(false);

        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SMSAuthDialog.this.dismiss();
                // Reports the cancel as an error with result false after closing.
                uuLicense.error(false, new Exception("sms cancel"));
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String code = codeText.getText().toString().trim();
                int leng = code.length();

                // Empty input and wrong length each show a toast and keep the dialog open; for
                // example, "12345" gives the length toast naming 6.
                if (!code.equals("")) {
                    if (leng != ACCEPT_LENGTH)
                        Toast.makeText(getContext(), "验证码长度不正确 " + ACCEPT_LENGTH, Toast.LENGTH_SHORT).show();
                    else {
                        SMSAuthDialog.this.dismiss();
                        SMSAuthTask smsAuthTask = new SMSAuthTask(code, uuLicense, mContext);
                        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks
                        // instead of queuing on the default serial executor.
                        smsAuthTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, uuProfile);
                    }
                } else {
                    Toast.makeText(getContext(), "验证码为空", Toast.LENGTH_SHORT).show();
                }
            }
        });

        reSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // only allowed once the countdown has finished and restored the resend label
                if (reSend.getText().equals(mContext.getString(R.string.account_resend))) {
                    UUManager.getInstance().checkUser(rsLicense, uuProfile, getContext(), realmFlags);
                    // Greys the label while the new countdown runs; onFinish turns it blue again.
                    reSend.setTextColor(0xFF91989F);
                    timer.start();
                }
            }
        });
    }

    /**
     * Sixty seconds, ticking each second. onTick shows whole seconds left, so 45300 ms remaining
     * displays "45s". Calling start() again begins a fresh minute.
     */
    private CountDownTimer timer = new CountDownTimer(1 * 60 * 1000, 1000) {
        @Override
        public void onTick(long millisUntilFinished) {
            reSend.setText(millisUntilFinished / 1000 + "s");
        }

        @Override
        public void onFinish() {
            reSend.setEnabled(true);
            reSend.setClickable(true);
            // Restores the exact resend string that the click handler compares against, which lets
            // resending happen again.
            reSend.setText(R.string.account_resend);
            reSend.setTextColor(0xFF2EA9DF);
        }
    };
}
