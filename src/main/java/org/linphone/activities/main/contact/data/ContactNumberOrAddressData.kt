package org.linphone.activities.main.contact.data

/**
 * The type of a variable of the contact, dialer and history layouts' bindings; nothing in this
 * build shows those screens.
 */
class ContactNumberOrAddressData
