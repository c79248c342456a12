/*
 * Builds the "More" screen. It shows either a logged-in or a logged-out layout depending on the
 * user stored in AppConfig, and sends item taps to other views through MainActivity.changeView.
 * onCreateView inflates and injects the views and prepares the avatar loader. init then reads the
 * stored user and fills in the logged-in views, so it must run after onCreateView. The user field
 * loaded by init is what doLogOut later receives. The isClicked flag and the handler together
 * limit the version check to one request at a time: the check sends its result to the handler,
 * which clears the flag.
 */
package com.zalbera.meiyuguan.fragment;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.bitmap.BitmapDisplayConfig;
import com.lidroid.xutils.util.LogUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.app.AppConfig;
import com.zalbera.meiyuguan.base.BaseFragment;
import com.zalbera.meiyuguan.bean.UserVO;
import com.zalbera.meiyuguan.common.Constants;
import com.zalbera.meiyuguan.helper.UserHelper;
import com.zalbera.meiyuguan.utiles.BitmapHelp;
import com.zalbera.meiyuguan.utiles.Util;
import com.zalbera.meiyuguan.view.CircleImageView;
import com.zalbera.meiyuguan.view.ViewIndex;
import com.obretec.utils.Version;
import com.obretec.utils.entity.DownloadTask;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.Map;

public class MoreFragment extends BaseFragment implements UserHelper.UserActionListener {

    /**
     * Cached by init from AppConfig. It is null when no one is logged in, and doLogOut uses that
     * to skip clearing the session.
     */
    UserVO user ;
    private BitmapUtils bitmapUtils;
    private BitmapDisplayConfig bitmapConfig;

    @ViewInject(R.id.avator_logined_layout)
    private LinearLayout loginedLayout;

    @ViewInject(R.id.avator_logout_layout)
    private LinearLayout logoutLayout;

    @ViewInject(R.id.my_mark)
    private RelativeLayout myMarkLayout;

    @ViewInject(R.id.place_holder)
    private View placeHolder;

    @ViewInject(R.id.avator_img)
    private CircleImageView avatorImg;

    @ViewInject(R.id.username)
    private TextView userNameTv;

    @ViewInject(R.id.logout_bt)
    private Button logoutBt;

    @ViewInject(R.id.viewMyGallery)
    private RelativeLayout viewMyGallery;

    @ViewInject(R.id.viewVRVirtualGallery)
    private RelativeLayout viewVRVirtualGallery;

    @ViewInject(R.id.viewDivide1)
    private View viewDivide1;
    @ViewInject(R.id.viewDivide2)
    private View viewDivide2;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View moreLayout = inflater.inflate(R.layout.more_layout, container, false);
        ViewUtils.inject(this, moreLayout);
        // The avatar shows the default avatar drawable both while loading and when the image
        // cannot be loaded.
        bitmapUtils = BitmapHelp.getBitmapUtils(appContext);
        bitmapConfig = new BitmapDisplayConfig();
        bitmapConfig.setLoadFailedDrawable(appContext.getResources().getDrawable(R.drawable.default_avator));
        bitmapConfig.setLoadingDrawable(appContext.getResources().getDrawable(R.drawable.default_avator));
        bitmapConfig.setBitmapConfig(Bitmap.Config.ARGB_8888);
        return moreLayout;
    }

    @Override
    public void init() {
        // When no user is stored, nothing is changed here, so the views keep the visibility set by
        // the layout or by an earlier doLogOut.
        user = AppConfig.getUser(appContext);
        if (user != null) {
            LogUtils.v(">>>>>>>>> MoreFragment init() user： " + user.toString());
            logoutLayout.setVisibility(View.GONE);
            loginedLayout.setVisibility(View.VISIBLE);
            myMarkLayout.setVisibility(View.VISIBLE);
            placeHolder.setVisibility(View.VISIBLE);
            userNameTv.setText(user.getNickName());
            logoutBt.setVisibility(View.VISIBLE);
            viewMyGallery.setVisibility(View.VISIBLE);
            viewVRVirtualGallery.setVisibility(View.VISIBLE);
            viewDivide1.setVisibility(View.VISIBLE);
            viewDivide2.setVisibility(View.VISIBLE);
            LogUtils.v(">>>>>>>>> MoreFragment init() user avator: " + user.getHeadUrl());
            LogUtils.v(">>>>>>>>> MoreFragment init() AppConfig.getLoginType(): " + AppConfig.getLoginType());
            // For phone logins the head URL is a path under the server's upload folder, so "a.jpg"
            // becomes SERVICE_URL + "/upload/head/a.jpg". For any other login type it is used as a
            // full image address.
            if (AppConfig.getLoginType().equals("phone"))
                bitmapUtils.display(avatorImg, Constants.SERVICE_URL + "/upload/head/" + user.getHeadUrl(), bitmapConfig);
            else
                bitmapUtils.display(avatorImg, user.getHeadUrl(), bitmapConfig);
        }
    }

    /**
     * One handler serves every listed view id. Most cases open a view in MainActivity with a fixed
     * title and a true last argument.
     */
    @OnClick(value={R.id.about, R.id.settings, R.id.mydownload,
            R.id.update,R.id.regist,R.id.login, R.id.logout_bt, R.id.avator_logined_layout
            , R.id.my_mark , R.id.viewMyGallery , R.id.viewVRVirtualGallery})
    public void onItemClick(View v) {
        switch (v.getId()) {


            case R.id.settings:
                // The local activity is declared in this first case and reused by the later cases,
                // because all cases share the switch's scope.
                MainActivity activity = (MainActivity) appContext;
                activity.changeView(ViewIndex.getView(ViewIndex.VIEW_SETTINGS), "设置", null, true);

                break;
            case R.id.about:
                activity = (MainActivity) appContext;
                activity.changeView(ViewIndex.getView(ViewIndex.VIEW_ABOUT), "关于我们", null, true);
                break;
            case R.id.mydownload:
                activity = (MainActivity) appContext;
                activity.changeView(ViewIndex.getView(ViewIndex.VIEW_MYDOWNLOAD), "本地下载", null, true);
                break;

            case R.id.logout_bt:
                doLogOut(user);
                break;

            case R.id.login:
                activity = (MainActivity) appContext;
                activity.changeView(ViewIndex.getView(ViewIndex.VIEW_LOGIN), getString(R.string.login), null, true);
                break;

            case R.id.regist:
                activity = (MainActivity) appContext;
                activity.changeView(ViewIndex.getView(ViewIndex.VIEW_REGIST), getString(R.string.register), null, true);
                break;

            case R.id.update:
                // A second tap while a version check is pending only shows a "please wait" toast.
                // The flag is cleared when the handler receives any message.
                if (!isClicked) {
                    isClicked = true;
                    Version version = new Version(appContext, handler);
                    version.checkVersion(Constants.INTERFACE_VERSION);
                } else {
                    Toast.makeText(appContext, "请稍后", Toast.LENGTH_SHORT).show();
                }

                break;
            case R.id.avator_logined_layout:
                // Only users who logged in by phone can open account settings by tapping the
                // avatar. For other login types the tap does nothing.
                if (AppConfig.getLoginType().equals("phone")) {
                    activity = (MainActivity) appContext;
                    activity.changeView(ViewIndex.getView(ViewIndex.VIEW_USER_SETTING), "我的账号", null, true);
                }
                break;
            case R.id.my_mark:
                activity = (MainActivity) appContext;
                activity.changeView(ViewIndex.getView(ViewIndex.VIEW_MYMARK), "我的收藏", null, true);
                break;
            case R.id.viewMyGallery:
                // Called on the MainActivity class itself rather than on the cast context.
                MainActivity.changeView( ViewIndex.getView(ViewIndex.VIEW_MY_GALLERY), "我的画廊", null, true);

                break;
            case R.id.viewVRVirtualGallery:
                // Uses a three-argument changeView that also passes a page address, which asks for
                // VR-only content.
                MainActivity.changeView(ViewIndex.getView(ViewIndex.VIEW_VR_GALLERY), "VR虚拟画廊", "http://museum.example/center/userVR.do?onlyVR=true");

                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        // The onPageStart here and the onPageEnd in onPause use the same page name, so the
        // analytics library can pair them into one visit.
        MobclickAgent.onPageStart("MoreFragment");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MoreFragment");
    }

    /**
     * The views switch to the logged-out state in every case. Session clearing happens only when a
     * user is passed in.
     */
    private void doLogOut(UserVO user) {
        LogUtils.v(">>>>>>>> doLogOut : user " + user);
        logoutLayout.setVisibility(View.VISIBLE);
        loginedLayout.setVisibility(View.GONE);
        myMarkLayout.setVisibility(View.GONE);
        placeHolder.setVisibility(View.GONE);
        logoutBt.setVisibility(View.GONE);
        viewMyGallery.setVisibility(View.GONE);
        viewVRVirtualGallery.setVisibility(View.GONE);
        viewDivide1.setVisibility(View.GONE);
        viewDivide2.setVisibility(View.GONE);
        avatorImg.setImageResource(R.drawable.default_avator);

            if (user != null) {
                SHARE_MEDIA platform ;
                // A third-party authorization is revoked only when both the platform and the share
                // API were recorded. The result is reported through umdelAuthListener.
                if(AppConfig.getPlatform() != null && AppConfig.getmShareAPI() != null){
                    platform =  AppConfig.getPlatform();
                    AppConfig.getmShareAPI().deleteOauth(getActivity(), platform, umdelAuthListener);


                }
                // UserHelper's logout runs before the stored user is removed from AppConfig.
                UserHelper.getInstance().logout(appContext);
                AppConfig.removeUser(appContext);


            }

    }

    /**
     * Reports the result of revoking the third-party authorization as short toasts and changes no
     * state.
     */
    private UMAuthListener umdelAuthListener = new UMAuthListener() {
        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {

            Toast.makeText(appContext, "delete Authorize succeed", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(appContext, "delete Authorize fail", Toast.LENGTH_SHORT).show();

        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(appContext, "delete Authorize cancel", Toast.LENGTH_SHORT).show();

        }
    };

    /**
     * True while a version check is in flight. It is set in onItemClick and cleared by the handler
     * below.
     */
    boolean isClicked;
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            // Cleared before the switch, so any reply, including a message type not handled below,
            // enables the update item again.
            isClicked = false;
            switch (msg.what) {
                // UPDATEINFO with a DownloadTask means a newer version exists, and a null obj means
                // the app is already current. HTTPFAIL means the check could not connect.
                case Version.UPDATEINFO:
                    // A DownloadTask in msg.obj means an update is offered. A null obj falls
                    // through to the "already the latest version" toast.
                    if (msg.obj != null) {
                        final DownloadTask task = (DownloadTask) msg.obj;
                        final Dialog dialog = new Dialog(appContext, R.style.Transparent);
                        View view = LayoutInflater.from(appContext).inflate(R.layout.dialog_normal_layout, null);
                        Util.applyFont(appContext, view);
                        TextView title = (TextView) view.findViewById(R.id.title);
                        TextView message = (TextView) view.findViewById(R.id.message);
                        title.setText("更新提示");
                        // The message shows the task's description, followed on a new line by a
                        // prompt asking whether to update now.
                        message.setText(task.getDesc() + "\r\n是否现在更新？");
                        Button cancel = (Button) view.findViewById(R.id.negativeButton);
                        Button okbt = (Button) view.findViewById(R.id.positiveButton);
                        okbt.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                                // The dialog is closed first, then Version.update starts the
                                // download for this task, and a toast says it runs in the
                                // background.
                                Version.update(appContext, task);
                                Toast.makeText(appContext, "正在后台下载...", Toast.LENGTH_SHORT).show();
                            }
                        });
                        cancel.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        dialog.setContentView(view);
                        dialog.show();
                    } else {
                        Toast.makeText(appContext, "已经是最新版本", Toast.LENGTH_SHORT).show();
                    }
                    break;
                case Version.HTTPFAIL:
                    Toast.makeText(appContext, "联网失败", Toast.LENGTH_SHORT).show();
                    break;
            }
        }

        ;
    };

    /**
     * Empty UserHelper.UserActionListener callbacks; only onLogout writes a log line.
     */
    @Override
    public void onLogin(UserVO user) {
    }

    @Override
    public void onLogout() {
        LogUtils.v(">>>>> onLogout ");
    }

    @Override
    public void onUserIconNicknameChanged() {
    }

    @Override
    public void onSSOLoginCallback(UserVO user) {
    }



}
