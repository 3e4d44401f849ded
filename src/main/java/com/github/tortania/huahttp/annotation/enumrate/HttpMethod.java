/*
 * Enumerates four HTTP request methods: GET, POST, PUT and DELETE.
 */
package com.github.tortania.huahttp.annotation.enumrate;

public enum HttpMethod {
  Get,
  Post,
  Put,
  Delete
}
