/*
 * Joins both tip lists, calls onTip once and synchronously with a uniformly random element, and
 * never reads context.
 */
package com.dalvalix.reporter

import android.content.Context
import com.dalvalix.reporter.util.DailyTips
import com.dalvalix.reporter.util.WeeklyTips

/**
 * Hands onTip one tip, picked from the short daily tips and the longer weekly ones. How often a
 * new tip is asked for is the caller's rule.
 */
fun fetchAdaptiveTip(context: Context, onTip: (String) -> Unit) {
    onTip((DailyTips.tips + WeeklyTips.tips).random())
}
