package org.linphone.activities.main.history.viewmodels

/**
 * The type of a variable of the contact, dialer and history layouts' bindings; nothing in this
 * build shows those screens.
 */
class CallLogViewModel
