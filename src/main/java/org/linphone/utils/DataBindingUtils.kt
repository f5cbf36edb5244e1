/*
 * Top-level helpers for layout bindings. One fills a group with bound rows; the others set the
 * image, content description and size of a view, and treat null or 0 as "nothing".
 */
package org.linphone.utils

import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.LifecycleOwner
import com.pelterel.sipsdk.BR

/** Fills the group with one bound row of the layout per entry (the entry is the row's "data"). */
fun <T> setEntries(viewGroup: ViewGroup, entries: List<T>?, layoutId: Int) {
    // Rows from an earlier call are removed first, so each call rebuilds the whole list, and a
    // null list leaves the group empty.
    viewGroup.removeAllViews()
    if (entries == null) return
    val inflater = LayoutInflater.from(viewGroup.context)
    for (entry in entries) {
        // attachToRoot is false, so the row is added below with addView only after its variable is
        // set.
        val binding = DataBindingUtil.inflate<ViewDataBinding>(inflater, layoutId, viewGroup, false)
        binding.setVariable(BR.data, entry)
        // Rows observe LiveData only when the group's context is a LifecycleOwner, such as an
        // activity; otherwise the owner is null.
        binding.lifecycleOwner = viewGroup.context as? LifecycleOwner
        viewGroup.addView(binding.root)
    }
}

/** Shows the picture at the uri, or none. */
fun loadAvatarWithGlide(imageView: ImageView, path: Uri?) {
    // The image is set straight from the uri on the calling thread; null clears the view.
    if (path != null) {
        imageView.setImageURI(path)
    } else {
        imageView.setImageDrawable(null)
    }
}

/** Shows the drawable resource, or none for 0. */
fun setSourceImageResource(imageView: ImageView, resource: Int) {
    // 0 is not a valid resource id, so it clears the image instead of failing to load one.
    if (resource == 0) {
        imageView.setImageDrawable(null)
    } else {
        imageView.setImageResource(resource)
    }
}

fun setContentDescription(imageView: ImageView, resource: Int) {
    // 0 clears the description; any other id is resolved with the view's own context.
    imageView.contentDescription = if (resource == 0) null else imageView.context.getString(resource)
}

fun setLayoutSize(view: View, dimension: Float) {
    // A view that has no layout params yet is left unchanged.
    val params = view.layoutParams ?: return
    // The dimension is truncated, not rounded, so 47.9 gives 47 px. Assigning the params back
    // makes the view request a new layout.
    params.width = dimension.toInt()
    params.height = dimension.toInt()
    view.layoutParams = params
}
