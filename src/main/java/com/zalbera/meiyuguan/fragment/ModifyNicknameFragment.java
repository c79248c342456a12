/*
 * Lets the user submit a new nickname. The typed text is checked locally and sent as a request.
 * The reply comes back through a Handler, which either shows the server's error message or stores
 * the updated user and moves to the account settings view. doSave registers changeNicknameHandler
 * with the shared JsonParseService instance before it sends the request, and a progress dialog
 * stays up until the handler dismisses it.
 */
package com.zalbera.meiyuguan.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.app.AppConfig;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.UserVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.service.JsonParseService;
import com.zalbera.meiyuguan.service.JsonRequestService;
import com.zalbera.meiyuguan.utiles.TextHandler;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.ViewIndex;

public class ModifyNicknameFragment extends BaseFragment {

    @ViewInject(R.id.new_name)
    private EditText newNickname;

    /**
     * Hold the latest reply's code and message; they are -1 and "" until the first reply arrives,
     * and each new reply overwrites them.
     */
    int resultCode = -1;
    String resultMsg = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_user_changename, null);
        ViewUtils.inject(this, view);
        init();
        return view;
    }

    @Override
    public void init() {

    }

    @OnClick(R.id.ok)
    protected void doSave(View v){
        // When the field is blank, nothing happens at all: no toast, no request and no dialog.
        String content = newNickname.getEditableText().toString();
        if(!TextUtils.isEmpty(content)) {
            // Local validation runs first, so a nickname that fails TextHandler's rule never
            // reaches the server.
            if (!TextHandler.validateNickname(content)) {
                Util.showToast(appContext, R.string.tip_invalid_nickname);
            } else {
                // The handler is registered on the singleton parse service before the request is
                // sent, so the parsed reply for this request is posted to this fragment's handler.
                JsonParseService.getInstance().setHandler(changeNicknameHandler);
                RequestParams params = new RequestParams();
                params.addQueryStringParameter("nickName", content);
                // The current time in milliseconds is sent as an extra query parameter, so each
                // request carries a different query string.
                params.addQueryStringParameter("time", "" +  String.valueOf(System.currentTimeMillis()));
                JsonRequestService.commonHttpRequest(appContext, params, Constants.INTERFACE_MODIFY_USER_INFO, Constants.MODIFY_USER_INFO);
                progressDialog.setMessage(getString(R.string.tip_loading));
                progressDialog.show();
            }
        }
    }

    Handler changeNicknameHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            LogUtils.v(">>>>> " + msg);
            switch (msg.what) {
                case Constants.MODIFY_USER_INFO:

                    resultCode = msg.getData().getInt("resultCode");
                    resultMsg = msg.getData().getString("resultMsg");
                    LogUtils.v(">>>>>>>>>>>> changeusername resultcode : " + resultCode);
                    LogUtils.v(">>>>>>>>>>>> changeusername resultMsg : " + resultMsg);

                    // Any code other than 200 counts as a failure, and the server's own message is
                    // shown as the toast text.
                    if (resultCode != 200) {
                        Util.showToast(appContext, resultMsg);
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        UserVO user = (UserVO) msg.obj;
                        LogUtils.v(">>>>>>>>>>>> login request user : " + user.toString());

                        // The user is stored only when its string form is not empty. Before
                        // saving, it gets Constants.COOKIE as its login cookie.
                        if (!user.toString().isEmpty()) {
                            user.setLoginCookie(Constants.COOKIE);
                            AppConfig.setUser(appContext, user);

                            // appContext is cast to MainActivity, so this fragment must be hosted
                            // by that activity or this line throws ClassCastException.
                            MainActivity activity = (MainActivity) appContext;
                            activity.changeView(ViewIndex.getView(ViewIndex.VIEW_USER_SETTING),
                                    "我的账号", null, true);
                        }
                    }
                    break;
            }
        }
    };
}
