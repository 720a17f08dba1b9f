// Part of the replacement backend (see Backend): the Home tab's endpoints.
package com.melmevex.five_gapp.server;

final class HomeApi {
  private HomeApi() {}

  static void register(Backend b) {
  }
}
