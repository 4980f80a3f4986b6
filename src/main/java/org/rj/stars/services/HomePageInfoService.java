package org.rj.stars.services;

public interface HomePageInfoService {
}
