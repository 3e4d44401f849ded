package com.github.tortania.huahttp.config.harder;

import java.util.Set;

/**
 * HttpHarder 装甲
 * 为自动装配提供更多 HttpClient 扫描包列表
 */
public interface HttpHarder {

    /**
     * Package names added to those scanned; an empty set adds none.
     */
    Set<String> getMoreScanPackages();
}
