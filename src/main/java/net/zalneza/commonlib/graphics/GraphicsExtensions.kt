package net.zalneza.commonlib.graphics

import android.graphics.Paint

/** The width of text drawn with paint. */
fun measureText(paint: Paint, text: String): Float = paint.measureText(text)
