/*
 * Adapts a raw string HTTP result to a UserServiceListener. success parses the body with Gson into
 * typeOfT, which must describe BaseResponse or a subtype, and then routes the response by
 * error_code.
 */
package cn.jalterex.cloudconnect.inteface;

import cn.jalterex.cloudconnect.account.UserServiceListener;
import cn.jalterex.cloudconnect.account.bean.BaseResponse;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * 自动解析数据为对象
 * 
 */
public class AccountHttpTaskDeal implements HttpInteface<String> {

    private UserServiceListener listener;
    private Type typeOfT;

    protected AccountHttpTaskDeal(UserServiceListener listener, Type typeOfT) {
        super();
        this.listener = listener;
        this.typeOfT = typeOfT;
    }

    public static AccountHttpTaskDeal createEntity(UserServiceListener listener, Type typeOfT) {
        return new AccountHttpTaskDeal(listener, typeOfT);
    }

    @Override
    public void success(String success) {
        Gson gson = new Gson();
        BaseResponse response;
        try {
            response = gson.fromJson(success, typeOfT);
        } catch (JsonParseException e) {
            response = null;
        }
        // Malformed JSON, and input that Gson maps to null such as an empty body, goes through
        // error, which hands the listener null rather than a response.
        if (response == null) {
            error(success);
            return;
        }
        // Any code other than RESPONSE_SUCCESS reaches listener.error with the parsed response.
        // When the listener is null, both outcomes are dropped.
        if ("RESPONSE_SUCCESS".equals(response.getError_code())) {
            if (listener != null) {
                listener.success(response);
            }
        } else {
            if (listener != null) {
                listener.error(response);
            }
        }
    }

    @Override
    public void error(String error) {
        if (listener != null) {
            listener.error(null);
        }
    }

}
