/*
 * Receives attribution results as separate callbacks: conversion data or its failure, and app-open
 * attribution or its failure.
 */
package com.lanrato.riversdk.ad;

import java.util.Map;

/**
 * 归因数据监听
 */
public interface AttributionListener {

    void onConversionDataSuccess(Map<String, Object> conversionData);

    void onConversionDataFail(String error);

    void onAppOpenAttribution(Map<String, String> conversionData);

    void onAttributionFailure(String errorMessage);
}
