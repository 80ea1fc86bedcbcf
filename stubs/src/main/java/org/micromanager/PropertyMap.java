// Stand-in for the Micro-Manager host API: immutable settings. A key put with null reads as absent.
package org.micromanager;

import java.util.HashMap;
import java.util.Map;

public class PropertyMap {
   private final Map<String, Object> values_;

   private PropertyMap(Map<String, Object> values) {
      values_ = values;
   }

   public String getString(String key, String defaultValue) {
      Object value = values_.get(key);
      return value == null ? defaultValue : (String) value;
   }

   public boolean getBoolean(String key, boolean defaultValue) {
      Object value = values_.get(key);
      return value == null ? defaultValue : (Boolean) value;
   }

   public static class Builder {
      private final Map<String, Object> values_ = new HashMap<String, Object>();

      public Builder putString(String key, String value) {
         values_.put(key, value);
         return this;
      }

      public Builder putBoolean(String key, boolean value) {
         values_.put(key, value);
         return this;
      }

      public PropertyMap build() {
         return new PropertyMap(new HashMap<String, Object>(values_));
      }
   }
}
