/*
 * A large avatar view that always shows initials on a generated background. setViewModel computes
 * the initials with initialsOf from ContactAvatarView.kt and clears the image and thumbnail paths,
 * so no picture ever covers them.
 */
package org.linphone.contact

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.pelterel.sipsdk.databinding.ContactAvatarBigBinding

/**
 * Big avatar of the call screens: the initials of the caller or callee on a generated background.
 */
class BigContactAvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    /**
     * attachToRoot is true, so the avatar layout becomes this LinearLayout's child as soon as the
     * view is constructed.
     */
    private val binding: ContactAvatarBigBinding =
        ContactAvatarBigBinding.inflate(LayoutInflater.from(context), this, true)

    fun setViewModel(viewModel: ContactDataInterface?) {
        binding.setInitials(initialsOf(viewModel))
        binding.setGeneratedAvatarVisibility(true)
        binding.setImagePath(null)
        binding.setThumbnailPath(null)
        binding.setBorderVisibility(false)
    }
}
