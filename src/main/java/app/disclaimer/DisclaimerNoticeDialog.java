/*
 * Shows a consent dialog with two checkboxes, two start buttons and two buttons that open FAQ
 * articles. Either start path stores the "disclaimerAll" preference and then hands off to PopApi:
 * in mode 3 it calls autoLogin and leaves this dialog open, otherwise it shows the login dialog
 * and dismisses this one. The FAQ buttons look up an article by title in the cached JSON list
 * stored under "faq_cumstomer_service_articles" and open ShowFAQActivity with it. Back presses and
 * touches outside the window close the dialog.
 */
package app.disclaimer;

import app.pop.PopApi;
import app.util.ClickThrottle;
import app.util.LogUtil;
import app.util.PrefsUtil;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.c.sdk.R;
import com.sdk.customservice.ShowFAQActivity;
import com.sdk.listener.LoginListener;

import java.util.List;
import java.util.Map;

/**
 * 注意事项
 */
public class DisclaimerNoticeDialog extends Dialog {
    /**
     * Kept for preference access, the PopApi hand-off and starting ShowFAQActivity.
     */
    private Context context;

    /**
     * Passed unchanged to PopApi's autoLogin or showLoginDialog; this dialog never invokes it
     * itself.
     */
    private LoginListener loginListener;
    private TextView titleText;//注意事项
    private TextView termsText;//利用規約に同意します
    private TextView privacyText;//プライバシーシリーに同意します
    private Button checkAllStartButton;//すべてチェック ゲームスタート
    private Button startButton;//ゲームスタート
    private Button termsButton;//利用規約を表示
    private Button privacyButton;//プライバシーシリーを表示
    private CheckBox termsCheckBox;
    private CheckBox privacyCheckBox;

    /**
     * Chooses the hand-off when a start button succeeds: 3 means autoLogin with this dialog left
     * showing, and any other value means the login dialog replaces this one.
     */
    private int mode = 0;

    public DisclaimerNoticeDialog(@NonNull Context context, LoginListener loginListener, int mode) {
        super(context);
        this.context = context;
        this.loginListener = loginListener;
        this.mode = mode;
    }


    /**
     * 关闭对话框
     */
    private void close() {
        dismiss();
    }

    /**
     * 显示FAQ的各个详情
     */
    private void showFaq(String title){

        // Reads the same cached article list that FaqDialog shows; a null or empty parse result
        // makes this method do nothing.
        String articlesJson = PrefsUtil.getString(context, "faq_cumstomer_service_articles");
        List<Map<String, Object>> records = LogUtil.parseList(articlesJson);

        if(records != null && records.size() > 0){

            for(int i = 0; i< records.size(); i++){
                Map<String,Object> map = records.get(i);

                // Each record needs "title" and "content" entries, because a missing one makes
                // toString throw a NullPointerException.
                String recordTitle = map.get("title").toString();

                // The loop does not stop at the first match, so two records with the same title
                // start the activity twice.
                if(title.equals(recordTitle)){

                    // Content and title reach ShowFAQActivity through its static setter before the
                    // launch, with content passed first.
                    ShowFAQActivity.setTitleAndContent(map.get("content").toString(),
                            map.get("title").toString());

                    Intent intent = new Intent(context, ShowFAQActivity.class);

                    context.startActivity(intent);
                }
            }
        }
    }

    /**
     * 关闭对话框
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        close();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registers this instance in the dialog list that PopApi keeps.
        PopApi.getInstance().getDialogs().add(this);

        Window window = getWindow();
        // A transparent window background lets only the layout's own drawing show instead of the
        // default dialog frame.
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        ClickThrottle.reset();

        setContentView(R.layout.pop_disclaimer_notice);

        titleText = (TextView) findViewById (R.id.disclaimer_notice_title);
        termsText = (TextView) findViewById (R.id.disclaimer_agree_terms_jp_textview);
        privacyText = (TextView) findViewById (R.id.disclaimer_agree_privacy_policy_jp_text1);

        checkAllStartButton = (Button) findViewById(R.id.disclaimer_notice_check_all_start_game_btn);
        startButton = (Button) findViewById(R.id.disclaimer_notice_start_game_btn);
        termsButton = (Button) findViewById(R.id.disclaimer_agree_terms_jp_btn);
        privacyButton = (Button) findViewById(R.id.disclaimer_agree_privacy_policy_jp_btn);
        termsCheckBox = (CheckBox) findViewById(R.id.disclaimer_agree_terms_jp_checkbox);
        privacyCheckBox = (CheckBox) findViewById(R.id.disclaimer_agree_privacy_policy_jp_checkbox);

        PrefsUtil.getInt(context, "popgameId");

        // The labels come from the *_kokr string resources and override whatever text the layout
        // sets.
        titleText.setText(R.string.disclaimer_user_terms_kokr);
        termsText.setText(R.string.disclaimer_agree_terms_kokr);
        privacyText.setText(R.string.disclaimer_agree_privacy_policy_kokr);
        checkAllStartButton.setText(R.string.disclaimer_check_all_start_game_kokr);
        startButton.setText(R.string.disclaimer_start_game_kokr);

        checkAllStartButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                LogUtil.showLog("DisclaimerNoticeDialog-disclaimerNoticeStartGameBtn");
                // This button does not read the checkboxes: pressing it counts as accepting both
                // documents, so the flag is stored directly.
                PrefsUtil.putBoolean(context,"disclaimerAll",true);
                if(mode == 3){
                    PopApi.getInstance().autoLogin(context,loginListener);
                }else{
                    PopApi.getInstance().showLoginDialog(context,loginListener);
                    dismiss();
                }
            }
        });

        startButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                boolean isAgreeTerms = termsCheckBox.isChecked();
                boolean isPrivacy = privacyCheckBox.isChecked();

                LogUtil.showLog("DisclaimerNoticeDialog-disclaimerNoticeStartGameBtn-disclaimerAgreeTermsJpCheckbox:"+isAgreeTerms
                        +"----disclaimerAgreePrivacyPolicyJpCheckbox:"+isPrivacy);

                // Both boxes must be ticked; with either one clear, the tap is only logged and
                // nothing else happens.
                if(isAgreeTerms  && isPrivacy){
                    PrefsUtil.putBoolean(context,"disclaimerAll",true);
                    if(mode == 3){
                        PopApi.getInstance().autoLogin(context,loginListener);
                    }else{
                        PopApi.getInstance().showLoginDialog(context,loginListener);
                        dismiss();
                    }
                }
            }
        });

        termsButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The terms article is found by the label's current text, so the FAQ record title
                // must match the string set on termsText exactly.
                showFaq(termsText.getText().toString());

            }
        });

        privacyButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // This title is a fixed literal rather than privacyText's label, so it has to
                // match the privacy article's title in the cached list by itself.
                showFaq("\u30d5\u309a\u30e9\u30a4\u30cf\u3099\u30b7\u30fc\u30db\u309a\u30ea\u30b7\u30fc");

            }
        });

    }

    /**
     * 处理触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {

        final int action = event.getAction();

        // Only touches reported as outside the dialog window close it; all other events get the
        // default handling.
        if (MotionEvent.ACTION_OUTSIDE == action) {

            this.close();

            return true;
        }

        return super.onTouchEvent(event);
    }
}
