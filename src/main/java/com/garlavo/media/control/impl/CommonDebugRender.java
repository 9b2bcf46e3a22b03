/*
 * Receives debug information as a listener and shows it as the text of a TextView, each new string
 * replacing the one before.
 */
package com.garlavo.media.control.impl;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garlavo.media.control.ControllerLayout.DebugInformationListener;

public class CommonDebugRender
        extends TextView
        implements DebugInformationListener
{
    public CommonDebugRender(Context context)
    {
        super(context);
    }

    public CommonDebugRender(Context context,AttributeSet attrs)
    {
        super(context,attrs);
    }

    public CommonDebugRender(Context context,AttributeSet attrs,int defStyleAttr)
    {
        super(context,attrs,defStyleAttr);
    }

    @Override
    public void setDebugInformation(String information)
    {
        setText(information);
    }
}
