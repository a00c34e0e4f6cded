// Stand-in for Firebase ServerValue: TIMESTAMP becomes the current millis where written.
package com.google.firebase.database;

import java.util.Map;

public class ServerValue {
  public static final Map<String, String> TIMESTAMP = Map.of(".sv", "timestamp");
}
