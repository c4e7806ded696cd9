/*
 * Collects a username, password and server address and runs the login. The host calls doLogin,
 * which must come after onCreateView because the input fields are looked up there. doLogin reports
 * the result through the caller's CallbackInteface. Only a login that returns at least one server
 * is reported as success, after those servers are stored as VPN profiles.
 */
package cn.jalterex.cloudconnect.fragment;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import cn.jalterex.cloudconnect.R;
import cn.jalterex.cloudconnect.account.UserManager;
import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.LoginResponseBean;
import cn.jalterex.cloudconnect.application.MainApplication;
import cn.jalterex.cloudconnect.inteface.CallbackInteface;
import cn.jalterex.cloudconnect.manager.ProfileManager;
import cn.jalterex.cloudconnect.tools.UUUtils;

public class LoginAccess extends Fragment {
    private EditText username;
    private EditText password;
    private EditText server;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.login_access,container,false);
        initView(view);
        return view;
    }
    private void initView(View view){
        username = (EditText) view.findViewById(R.id.username);
        password = (EditText) view.findViewById(R.id.password);
        server = (EditText) view.findViewById(R.id.server);
    }
    /**
     * Each outcome ends in exactly one success or error call on inteface, and every error passes
     * null.
     */
    public void doLogin(final CallbackInteface inteface, SharedPreferences sharedPreferences){
        String usernameStr = username.getText().toString().trim();
        String passwordStr = password.getText().toString().trim();
        String serverStr = server.getText().toString().trim();
        // Fields are checked in order: username, password, server. Only the first empty one gets a
        // toast, and the later ones are not checked.
        if(UUUtils.isEmpty(usernameStr)){
            inteface.error(null);
            Toast.makeText(getContext(),R.string.self_please_input_username,Toast.LENGTH_SHORT).show();
        }else if(UUUtils.isEmpty(passwordStr)){
            inteface.error(null);
            Toast.makeText(getContext(),R.string.self_please_input_password,Toast.LENGTH_SHORT).show();
        }else if(UUUtils.isEmpty(serverStr)){
            inteface.error(null);
            Toast.makeText(getContext(),R.string.self_please_input_server,Toast.LENGTH_SHORT).show();
        }else{
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putString("account_base", serverStr);
            // commit writes synchronously, so the server address is saved under "account_base"
            // before login is started below.
            editor.commit();
            // Credentials are stored in the UserManager singleton before login, and login itself
            // receives only the context and listener.
            UserManager.getInstance().setUser(usernameStr, passwordStr);
            final MainApplication application = (MainApplication) getActivity().getApplication();
            UserManager.getInstance().login(getContext(), new UserServiceListener<LoginResponseBean>() {
                @Override
                public void success(LoginResponseBean object) {
                    // A response with an empty server list counts as a failure. The user gets a
                    // toast, and no profile is inserted.
                    if(object.getServer().size()>0){
                        ProfileManager.getInstance().insertProfile(application.getDaoSession(),object.getServer());
                        inteface.success(object);
                    }else{
                        UUUtils.showToast(getContext(), R.string.self_no_vpn_permession);
                        inteface.error(null);
                    }
                }

                @Override
                public void error(LoginResponseBean object) {
                    // Server-side or network failures reach the caller as error(null), the same as
                    // a validation failure.
                    inteface.error(null);
                }
            });
        }
    }
}
