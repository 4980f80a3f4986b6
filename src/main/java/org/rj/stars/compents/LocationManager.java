package org.rj.stars.compents;

public class LocationManager {
}
