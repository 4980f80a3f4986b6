package org.rj.stars.beans.analytics;

public class AppInstalling {
}
