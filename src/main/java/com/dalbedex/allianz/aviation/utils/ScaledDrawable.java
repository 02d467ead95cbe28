/*
 * Wraps a drawable so it reports half its intrinsic size, centred vertically.
 */
package com.dalbedex.allianz.aviation.utils;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.ScaleDrawable;
import android.view.Gravity;

public class ScaledDrawable extends ScaleDrawable
{

    public ScaledDrawable(Drawable d)
    {
        super(d, Gravity.CENTER_VERTICAL, 1.0f, 1.0f);
        // Level 10000 is the maximum, so the level does not shrink the drawable.
        setLevel(10000);
    }

    @Override
    public int getIntrinsicHeight()
    {
        // Integer division: a height of 49 reports 24.
        return super.getIntrinsicHeight() / 2;
    }

    @Override
    public int getIntrinsicWidth()
    {
        return super.getIntrinsicWidth() / 2;
    }

}
