/*
 * A compound row view. It inflates me_menu into itself, then fills the icon and the title from the
 * meMenu attributes given in XML. setMenuInfo later changes the right-hand info text.
 */
package com.melvotix.bbaodandroid.me;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melvotix.bbaodandroid.R;

/**
 * Menu row of the personal page: an icon and a title from the meMenu attributes, and an info text
 * on the right.
 */
public class MeMenu extends LinearLayout {

    public MeMenu(Context context) {
        // With null attrs no attribute is set, so the icon resource is 0 and the title is null.
        this(context, null);
    }

    public MeMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // attachToRoot true makes the inflated children children of this row, so findViewById on
        // this finds them.
        LayoutInflater.from(context).inflate(R.layout.me_menu, this, true);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.meMenu);
        ((ImageView) findViewById(R.id.menuImage)).setImageResource(
                typedArray.getResourceId(R.styleable.meMenu_menuImage, 0));
        ((TextView) findViewById(R.id.menuTitle)).setText(typedArray.getString(R.styleable.meMenu_title));
        // The TypedArray must not be used after recycle, so both values are read first.
        typedArray.recycle();
    }

    public void setMenuInfo(String info) {
        ((TextView) findViewById(R.id.menuInfo)).setText(info);
    }
}
