/*
 * Two-value gender marker; M and F are its only values.
 */
package org.rj.stars.utils;

public enum Gender {
    //男或女
    M, F
}
