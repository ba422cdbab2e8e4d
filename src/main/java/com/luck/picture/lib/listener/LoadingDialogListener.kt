/*
 * Contract for showing and later dismissing a loading dialog within a given context.
 */
package com.luck.picture.lib.listener

import android.content.Context

interface LoadingDialogListener {
    fun show(context: Context, isDarkBg: Boolean)

    fun dismiss(context: Context)
}
