/*
 * Languages for histories, stored by name; NONE is the only one.
 */
package com.jalrevex.math.module;

public enum Language {
    NONE
}
