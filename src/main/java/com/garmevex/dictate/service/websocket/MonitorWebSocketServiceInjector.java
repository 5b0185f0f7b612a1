/*
 * Writes the given OkHttpClientManager into the service's okHttpClientManager field, replacing any
 * earlier value, with no null check.
 */
package com.garmevex.dictate.service.websocket;

import com.garmevex.dictate.rules.domain.request.OkHttpClientManager;

public final class MonitorWebSocketServiceInjector {

   public static void setHttpClientManager(MonitorWebSocketService service, OkHttpClientManager okHttpClientManager) {
      service.okHttpClientManager = okHttpClientManager;
   }
}
