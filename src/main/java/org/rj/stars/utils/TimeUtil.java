package org.rj.stars.utils;

public class TimeUtil {
}
