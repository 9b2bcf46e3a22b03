/*
 * An AppCompatImageView subclass that adds no behaviour; its overloaded constructor lets both code
 * and layouts create it.
 */
package com.garlavo.speedway.ui.widget

import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet

class MenuImageVie @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0): AppCompatImageView(context, attrs, defStyleAttr)
