/*
 * Abstract two-way callback: onResponse receives the raw Retrofit Response, while onError receives
 * only an error number and message.
 */
package com.quamerix.lockapp.aos.module.api;

import retrofit2.Response;

public abstract class ResponseCallback<T> {
  public abstract void onResponse(Response<T> response);

  public abstract void onError(int errNo, String errMsg);

}
