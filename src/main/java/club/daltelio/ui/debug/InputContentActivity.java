/*
 * Shows a single text field with an optional title, hint and starting text taken from intent
 * extras. On save it returns the typed text as the "content" extra with RESULT_OK. When a "regex"
 * extra is set, save is refused until the text matches it. The back button hides the keyboard and
 * closes the screen without setting a result. The static launchers start it for a result, so the
 * caller receives the text in onActivityResult under the request code it passed.
 */
package club.daltelio.ui.debug;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import club.daltelio.R;
import club.daltelio.baselibrary.utils.StringUtils;
import club.daltelio.baselibrary.utils.ToastUtils;
import club.daltelio.baselibrary.view.BaseActivity;
import club.daltelio.widget.CustomTitleLinearLayout;

import com.blankj.utilcode.util.KeyboardUtils;

/**
 * 输入内容的页面
 */

public class InputContentActivity extends BaseActivity {

    /**
     * These defaults are replaced by whatever getStringExtra returns, which is null for a missing
     * extra.
     */
    private String titleText = "";
    private String hintText;
    private String contentText = "";
    private EditText editText;
    private String regexPattern;

    /**
     * Copies the launch extras into fields; onPostInit reads them, so it relies on this having run
     * first.
     */
    @Override
    public void handleRouterIntent() {
        super.handleRouterIntent();
        titleText = getIntent().getStringExtra("title");
        hintText = getIntent().getStringExtra("hint");
        contentText = getIntent().getStringExtra("content");
        regexPattern = getIntent().getStringExtra("regex");
    }

    @Override
    public void onPostInit() {
        // The layout from getLayoutResId must contain this title bar and the EditText below,
        // because both casts assume those types.
        final CustomTitleLinearLayout toolbar = (CustomTitleLinearLayout) findViewById(R.id.input_content_ctl_title);
        toolbar.setRightView(R.layout.edit_introduce_save);
        toolbar.setRightVisible(true);
        editText = (EditText) findViewById(R.id.input_content_edt_content);
        // toolbar操作
        toolbar.setListener(new CustomTitleLinearLayout.CustomTitleListener() {
            @Override
            public void onBackClick() {
                KeyboardUtils.hideSoftInput(InputContentActivity.this);
                finish();
            }

            @Override
            public void onRightClick() {
                super.onRightClick();
                goBack();
            }
        });

        if (StringUtils.isNotEmpty(titleText)) {
            toolbar.setTitleCenter(titleText);
        }
        if (StringUtils.isNotEmpty(contentText)) {
            editText.setText(contentText);
            // Places the cursor after the prefilled text.
            editText.setSelection(contentText.length());
        }
        if (StringUtils.isNotEmpty(hintText)) {
            editText.setHint(hintText);
        }
    }

    private void goBack() {
        String content = editText.getText().toString();

        // Validation runs only when a pattern was passed. A failed match shows a toast and keeps
        // the screen open with the text unchanged.
        if (StringUtils.isNotEmpty(regexPattern) && !StringUtils.matches(regexPattern, content)) {
            ToastUtils.showText("Please enter a valid string ");
            return;
        }

        KeyboardUtils.hideSoftInput(InputContentActivity.this);// 需在finish()之前先调用关闭该方法
        Intent resultIntent = new Intent();
        // Uses the same key the launchers send the starting text under.
        resultIntent.putExtra("content", content);
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    public static void start2(Context context, String title, String content, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, InputContentActivity.class);
        // A non-Activity context gets FLAG_ACTIVITY_NEW_TASK, which Android requires when an
        // activity is started from outside an Activity.
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        // context 必须是 Activity
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Works like start2 but also passes a hint, which shows while the field is empty.
     */
    public static void startWithHint(Context context, String title, String content, String hint, int requestCode) {
        Intent intent = new Intent();
        intent.setClass(context, InputContentActivity.class);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.putExtra("title", title);
        intent.putExtra("content", content);
        intent.putExtra("hint", hint);

        // context 必须是 Activity
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean shouldUseStatusBarCompat() {
        return false;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.activity_input_content;
    }
}
