/*
 * Shows a centered, wrap-sized waiting dialog with a text message from a custom layout and theme,
 * and hides it again. One Dialog is held at a time: showDialog builds a fresh one only when none
 * is showing, and dismissDialog closes it if it is showing.
 */
package com.melmevex.five_gapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.melmevex.five_gapp.R;

/**
 * 第一步： CustomProgressDialog mProgressDialog = new
 * CustomProgressDialog(LoginActivity.this);
 * 第二步： mProgressDialog.showDialog(getString(R.string.dialog_waiting));
 * 第三步： mProgressDialog.dismissDialog();
 */
public class CustomProgressDialog
{
    private Context mContext = null;
    private Dialog mDialog = null;
    public CustomProgressDialog(Context __Context){
        mContext = __Context;
    }
    
    public void showDialog(String text)
    {
        // While a dialog is showing, another call does nothing, so the new text is not applied.
        if (mDialog == null || !mDialog.isShowing())
        {
            View view = View
                    .inflate(mContext, R.layout.lay_custom_progress_dialog, null);
            TextView progressText = (TextView) view
                    .findViewById(R.id.progress_text);
            progressText.setText(text);
            mDialog = new Dialog(mContext, R.style.custom_progress_theme);
            mDialog.getWindow().setContentView(view);
            mDialog.show();
            // Background and size are set after show, on the live window: transparent so only the
            // layout's own shape appears, and wrap_content in both directions.
            mDialog.getWindow().setBackgroundDrawableResource(
                    android.R.color.transparent); // 透明背景
            Window window = mDialog.getWindow();
            // 居中显示
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
            window.setGravity(Gravity.CENTER);
        }
    }

    public void dismissDialog()
    {
        // Does nothing when no dialog was ever shown or it is already closed.
        if (mDialog != null && mDialog.isShowing())
        {
            mDialog.dismiss();
        }
    }
}
