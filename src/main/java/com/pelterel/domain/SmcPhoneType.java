package com.pelterel.domain;

/**
 * Marker for the values that the HTTP API returns and its parsers make.
 */
public interface SmcPhoneType {
}
