package org.rj.stars.utils.io;

public class IOUtils {
}
