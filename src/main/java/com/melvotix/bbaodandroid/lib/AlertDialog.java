/*
 * Shows a dialog with a title, a message and one button. builder() inflates the layout, finds the
 * three views and creates a dialog without a title bar. The setters fill those views and return
 * this for chaining, so builder() must be called before any of them and before show().
 */
package com.melvotix.bbaodandroid.lib;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.melvotix.bbaodandroid.R;

/**
 * Message dialog with a title, a message and one button. Build it with builder(), then show().
 */
public class AlertDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private TextView txt_msg;
    private Button btn_pos;

    public AlertDialog(Context context) {
        this.context = context;
    }

    /**
     * txt_title, txt_msg, btn_pos and dialog are null until this runs, so it must be the first
     * call after the constructor.
     */
    public AlertDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_alertdialog, null);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        txt_msg = (TextView) view.findViewById(R.id.txt_msg);
        btn_pos = (Button) view.findViewById(R.id.btn_pos);

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        return this;
    }

    public AlertDialog setTitle(String title) {
        txt_title.setText(title);
        return this;
    }

    public AlertDialog setMsg(String msg) {
        txt_msg.setText(msg);
        return this;
    }

    /**
     * The button runs the listener, then closes the dialog.
     */
    public AlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        // Each call replaces both the button text and its click handling.
        btn_pos.setText(text);
        btn_pos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the dialog closes, and it must not be null.
                listener.onClick(v);
                dialog.dismiss();
            }
        });
        return this;
    }

    public void show() {
        dialog.show();
    }
}
