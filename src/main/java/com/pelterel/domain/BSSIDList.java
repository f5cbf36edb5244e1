package com.pelterel.domain;

import java.util.ArrayList;

/**
 * The access points paired with a subscriber.
 */
public class BSSIDList extends ArrayList<BSSID> implements SmcPhoneType {
}
