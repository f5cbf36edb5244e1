/*
 * A small avatar view, plus the initials helper both avatar views share. setData always shows the
 * generated initials and switches off the image, border, security badge, capability and group
 * indicators, whatever the data holds. initialsOf picks a name and keeps the first letter of each
 * of its first two words.
 */
package org.linphone.contact

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.LinearLayout
import com.pelterel.sipsdk.databinding.ContactAvatarBinding

/**
 * Small round avatar: the contact's initials on a generated background (no photos are loaded).
 */
class ContactAvatarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : LinearLayout(context, attrs) {
    private val binding: ContactAvatarBinding =
        ContactAvatarBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * A null argument gives empty initials through initialsOf, with the same flags set.
     */
    fun setData(data: ContactDataInterface?) {
        binding.setInitials(initialsOf(data))
        binding.setGeneratedAvatarVisibility(true)
        binding.setImagePath(null)
        binding.setBorderVisibility(false)
        binding.setSecurityBadgeVisibility(false)
        binding.setShowLimeCapability(false)
        binding.setGroupChatAvatarVisibility(false)
    }
}

/** Up to two initials from the contact's name, or else from the display name. */
internal fun initialsOf(data: ContactDataInterface?): String {
    // The contact's name wins over the display name; if both are null, or data itself is null, the
    // result is empty.
    val name = data?.contact?.value?.name ?: data?.displayName?.value ?: return ""
    // Empty pieces left by repeated spaces are dropped: "blue  sky river" gives "BS", and a single
    // word gives one letter.
    return name.split(' ').filter { it.isNotEmpty() }.take(2)
        .joinToString("") { it.substring(0, 1).uppercase() }
}
