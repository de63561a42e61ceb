/*
 * Shows a bottom sheet of choices. builder() inflates the layout, wires the cancel row and creates
 * the Dialog. Every other method writes to the views and the dialog that builder() creates, so
 * builder() must be called first. addSheetItem numbers items through itemCount and closes the
 * sheet after a tap.
 */
package com.melvotix.bbaodandroid.lib;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvotix.bbaodandroid.R;

/**
 * Sheet of choices at the bottom of the screen, with a cancel row. Build it with builder(), add
 * items, then show().
 */
public class ActionSheetDialog {
    private Context context;
    private Dialog dialog;
    private TextView txt_title;
    private LinearLayout lLayout_content;
    /**
     * The last item number handed out. It is 0 before any item is added, and builder() does not
     * reset it.
     */
    private int itemCount = 0;

    public ActionSheetDialog(Context context) {
        this.context = context;
    }

    /**
     * Must come before every other call, because txt_title, lLayout_content and dialog are null
     * until it runs. Calling it again builds a new dialog and new views, but item numbers keep
     * counting from where they were.
     */
    public ActionSheetDialog builder() {
        View view = LayoutInflater.from(context).inflate(R.layout.view_actionsheet, null);
        txt_title = (TextView) view.findViewById(R.id.txt_title);
        lLayout_content = (LinearLayout) view.findViewById(R.id.lLayout_content);
        view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the sheet. No item listener is called.
                dialog.dismiss();
            }
        });

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // The transparent window background lets only the layout's own backgrounds show. Bottom
        // gravity with full width and wrapped height makes the window sit at the foot of the
        // screen as a sheet.
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.LEFT | Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        return this;
    }

    /**
     * Returns this, like the other setters, so calls can be chained after builder().
     */
    public ActionSheetDialog setTitle(String title) {
        txt_title.setText(title);
        txt_title.setVisibility(View.VISIBLE);
        return this;
    }

    public ActionSheetDialog setCancelable(boolean cancel) {
        dialog.setCancelable(cancel);
        return this;
    }

    public ActionSheetDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    /**
     * Items are numbered from 1 in the order they are added; a tap passes that number to the
     * listener, then closes the sheet.
     */
    public ActionSheetDialog addSheetItem(String text, SheetItemColor color, final OnSheetItemClickListener listener) {
        // Pre-increment makes the first item 1, the second 2, and so on, so which is never 0.
        final int which = ++itemCount;
        TextView item = new TextView(context);
        item.setText(text);
        item.setTextSize(18);
        item.setGravity(Gravity.CENTER);
        item.setBackgroundColor(Color.WHITE);
        // Red gets the first color. Blue, and also a null color, get the second.
        item.setTextColor(Color.parseColor(color == SheetItemColor.Red ? "#FD4A2E" : "#037BFF"));
        // Each row is 48dp tall, converted to pixels against the content layout.
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                BBAODUtil.transferDpToPixel(lLayout_content, 48)));
        item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the sheet closes, and it must not be null.
                listener.onClick(which);
                dialog.dismiss();
            }
        });
        lLayout_content.addView(item);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public enum SheetItemColor {
        Blue, Red
    }

    public interface OnSheetItemClickListener {
        void onClick(int which);
    }
}
