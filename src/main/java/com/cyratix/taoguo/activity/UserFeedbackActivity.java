/*
 * Shows a feedback form and posts its text to the feedback endpoint, closing the screen when the
 * server answers with code 200. The submit button is enabled only while the text has at least four
 * characters. onCreate sets the layout and the immersion bar before initView() finds every view
 * and attaches all listeners. Two sources advance menuForkView: the header's right area and the
 * blur menu's outside-click dismissal. That keeps the icon state in step with the menu. A separate
 * link opens ApplyDelAccountActivity.
 */
package com.cyratix.taoguo.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.gyf.immersionbar.ImmersionBar;
import com.cyratix.taoguo.R;
import com.cyratix.taoguo.util.UiUtil;
import com.cyratix.taoguo.util.netutil.NetStringCallback;
import com.cyratix.taoguo.util.netutil.NetUtil;
import com.cyratix.taoguo.view.MenuAndForkView;
import com.cyratix.taoguo.view.MenuBlurView;

import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * des:用户反馈页面
 */
public class UserFeedbackActivity  extends BaseActivity {

    private EditText userfeedback_et;
    private Button submit_btn;
    private MenuAndForkView menuForkView;
    private TextView tv_menu;
    private ImageView iv_back;
    private TextView tv_title;
    private MenuBlurView menuBlurView;
    private LinearLayout ll_right;
    private TextView tv_log_off;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_feedback);
        // Uses white status and navigation bars with dark status icons. fitsSystemWindows(true)
        // pads the content so it does not sit under the status bar.
        ImmersionBar.with(this).statusBarColor(R.color.white)//状态栏和导航栏颜色
                .statusBarDarkFont(true, 0.2f) //设置状态栏图标颜色
                .fitsSystemWindows(true)    //使用该属性,必须指定状态栏颜色
                .navigationBarColor(R.color.white)
                .init();
        // initView must run after setContentView, since every findViewById in it looks inside
        // activity_user_feedback.
        initView();
    }


    private void initView() {
        menuForkView = findViewById(R.id.menuForkView);
        tv_menu = findViewById(R.id.tv_menu);
        iv_back = findViewById(R.id.iv_back);
        tv_title = findViewById(R.id.tv_title);
        userfeedback_et = findViewById(R.id.userfeedback_et);
        submit_btn = findViewById(R.id.submit_btn);
        menuBlurView = findViewById(R.id.menuBlurView);
        ll_right = findViewById(R.id.ll_right);
        tv_log_off = findViewById(R.id.tv_log_off);
        // On this screen menuForkView replaces the tv_menu text in the header.
        menuForkView.setVisibility(View.VISIBLE);
        tv_menu.setVisibility(View.GONE);
        tv_title.setText("用户反馈");

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The state is read before goToNext() advances it. Reading getStatus() after the call
        // would invert which branch runs.
        ll_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status 3 hides the blur menu, status 4 shows it
                if (menuForkView.getStatus() == MenuAndForkView.STATUS_FORK) {
                    menuBlurView.hideBlurMenu();
                } else if (menuForkView.getStatus() == MenuAndForkView.STATUS_MENU) {
                    menuBlurView.showBlurMenu();
                }
                menuForkView.goToNext();
            }
        });

        // Advances menuForkView when the blur view reports an outside-click dismissal. This is the
        // same step ll_right takes, so the icon follows the menu whichever way it closes.
        menuBlurView.setOnMenuOutsideClickDismissListener(new MenuBlurView.OnMenuOutsideClickDismissListener() {
            @Override
            public void onDismiss() {
                menuForkView.goToNext();
            }
        });

        userfeedback_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The threshold is four characters. Three characters keep the button disabled,
                // typing a fourth enables it, and deleting back to three disables it again. Spaces
                // count, because the raw length is checked.
                if (s.length() >= 4) {
                    submit_btn.setEnabled(true);
                }else {
                    submit_btn.setEnabled(false);
                }
            }
        });


        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The body carries the content exactly as typed, without trimming, plus type "1".
                HashMap<String, String> data =new HashMap<>();
                data.put("content",userfeedback_et.getText().toString());
                data.put("type","1");

                // Both callbacks below call hideLoading first, so the indicator is cleared on
                // success, on a server error code and on a failed request.
                UiUtil.showLoading(mContext);
                NetUtil.post(mContext,"app/feedback/feedback",data)
                        .execute(new NetStringCallback(mContext){
                            @Override
                            public void onSuccess(String s, Call call, Response response,boolean isCache) {
                                UiUtil.hideLoading(mContext);
                                try {
                                    JSONObject json = new JSONObject(s);
                                    // Only code 200 counts as accepted and leads to the thank-you
                                    // toast and finish(). Any other code shows the server's
                                    // message and leaves the form open for another try. A missing
                                    // code reads as 0 through optInt, so it takes the error
                                    // branch.
                                    if (json.optInt("code") == 200) {
                                        UiUtil.showToast(mContext, "我们已收到您的宝贵的建议！并将尽快回复");
                                        finish();
                                    } else {
                                        UiUtil.showToast(mContext, json.optString("message"));
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    UiUtil.showToast(mContext, getString(R.string.net_error));
                                }

                            }

                            @Override
                            public void onErrorWithSafe(Call call, Response response, Exception e) {
                                UiUtil.hideLoading(mContext);
                                UiUtil.showToast(mContext, getString(R.string.net_error));
                            }
                        });
            }
        });


        tv_log_off.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens ApplyDelAccountActivity through its static starter, passing this screen's
                // context.
                ApplyDelAccountActivity.startActivity(mContext);
            }
        });


    }
}
