package com.pelterel.common.http.parser;

import com.pelterel.domain.SmcPhoneType;

/**
 * Reads a response body into a value of type T.
 */
public interface Parser<T extends SmcPhoneType> {
}
