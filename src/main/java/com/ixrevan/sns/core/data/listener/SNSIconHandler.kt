package com.ixrevan.sns.core.data.listener

import android.content.Context
import android.graphics.drawable.Drawable
import androidx.core.content.ContextCompat
import com.ixrevan.internal.R

/**
 * Resolves an icon name (one of the enums' imageName, or a host's own) to a drawable.
 */
interface SNSIconHandler {
    fun onResolveIcon(context: Context, key: String): Drawable?

    enum class SNSCommonIcons(val imageName: String) {
        MORE("default/more"), IMAGE("default/image"), DELETE("default/delete"), ATTACHMENT("default/attachment")
    }

    enum class SNSResultIcons(val imageName: String) {
        SUCCESS("default/success"), FAILURE("default/failure")
    }
}

/**
 * The SDK's own icons: placeholders in res/drawable named sns_icon_<name>. Unknown names give null.
 */
class SNSDefaultIconHandler : SNSIconHandler {
    private val icons = mapOf(
        SNSIconHandler.SNSCommonIcons.MORE.imageName to R.drawable.sns_icon_more,
        SNSIconHandler.SNSCommonIcons.IMAGE.imageName to R.drawable.sns_icon_image,
        SNSIconHandler.SNSCommonIcons.DELETE.imageName to R.drawable.sns_icon_delete,
        SNSIconHandler.SNSCommonIcons.ATTACHMENT.imageName to R.drawable.sns_icon_attachment,
        SNSIconHandler.SNSResultIcons.SUCCESS.imageName to R.drawable.sns_icon_success,
        SNSIconHandler.SNSResultIcons.FAILURE.imageName to R.drawable.sns_icon_failure,
    )

    override fun onResolveIcon(context: Context, key: String): Drawable? =
        icons[key]?.let { ContextCompat.getDrawable(context, it) }
}
