package com.github.tortania.huahttp.config;

import com.github.tortania.huahttp.bean.HttpHandlerSetting;
import com.google.gson.Gson;

public interface HttpHandlerConfig {
  /**
   * get the setting of the http handler
   *
   * @return the setting of the http handler
   */
  HttpHandlerSetting getSetting();

  /**
   * get the gson to use for this http handler
   *
   * @return the gson to use
   */
  @SuppressWarnings("WeakerAccess")
  default Gson getGson() {
    // Each call builds a fresh default Gson; override to supply custom serialization settings.
    return new Gson();
  }
}
