/*
 * Highlights each piece of text lying between a start marker and an end marker in a TextView and
 * makes it tappable, leaving the markers themselves in the text. Pairs are found left to right,
 * and each tap reports the pair's zero-based ordinal and its inner text.
 */
package com.quavoria.dama.utils

import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView

object TextUtils {

    interface OnTextClickListener {
        fun onTextClick(index: Int, clickedText: String)
    }

    /**
     * 文本高亮
     * @param textView 文本控件
     * @param fullText 完整的文本
     * @param startStr 第一个特殊分隔文字，就是让匹配“startStr”和“endStr”之间的文字高亮
     * @param endStr   第二个特殊分隔文字
     * @param highlightColor  高亮颜色
     * @param clickListener  侦听点击
     */
    fun highlightAndClickableText(
        textView: TextView,
        fullText: String,
        startStr: String,
        endStr: String,
        highlightColor: Int,
        clickListener: OnTextClickListener?
    ) {
        var startIndex = 0
        var endIndex = 0
        var clickIndex = 0
        val spannableStringBuilder = SpannableStringBuilder(fullText)
        // Example: in "Read <a>Terms</a> and <a>Privacy</a>" with markers "<a>" and "</a>", the
        // first pass covers 8..13 ("Terms", ordinal 0), and the next search starts at 17, giving
        // 25..32 ("Privacy", ordinal 1).
        startIndex = fullText.indexOf(startStr, startIndex)
        endIndex = fullText.indexOf(endStr, startIndex + startStr.length)
        // The scan stops as soon as either marker is missing, so a start marker with no later end
        // marker gets no span.
        while (startIndex != -1 && endIndex != -1) {
            val finalStartIndex = startIndex + startStr.length
            val finalEndIndex = endIndex
            // Copied into a val because the lambda would otherwise see clickIndex after later
            // increments.
            val currentIndex = clickIndex
            // 设置高亮
            spannableStringBuilder.setSpan(
                ForegroundColorSpan(highlightColor),
                finalStartIndex,
                endIndex,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            // 设置点击侦听
            spannableStringBuilder.setSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    if (clickListener != null) {
                        val clickWords =
                            fullText.substring(finalStartIndex, finalEndIndex)
                        clickListener.onTextClick(currentIndex, clickWords)
                    }
                }

                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    // 去掉下划线
                    ds.isUnderlineText = false
                }
            }, finalStartIndex, finalEndIndex, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            startIndex = fullText.indexOf(startStr, finalEndIndex + endStr.length)
            endIndex = fullText.indexOf(endStr, startIndex + startStr.length)
            clickIndex++
        }
        textView.text = spannableStringBuilder
        // Without LinkMovementMethod the ClickableSpan never receives taps.
        textView.movementMethod = LinkMovementMethod.getInstance()
    }
}
