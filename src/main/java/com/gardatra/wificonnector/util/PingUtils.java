package com.gardatra.wificonnector.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;

public class PingUtils {
   /**
    * Sends one ping and returns the integer part of the average round trip in ms. It returns 1000
    * on any failure, including no summary line.
    */
   public static Long ping(String host) {
      Process process = null;
      try {
         process = Runtime.getRuntime().exec(new String[]{"/system/bin/ping", "-c", "1", host});
         BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
         String average = null;

         while(true) {
            String line = reader.readLine();
            if(line == null) {
               return Long.valueOf(Long.parseLong(average));
            }

            // Summary line: "rtt min/avg/max/mdev = a/b/c/d ms"; take the integer part of avg
            if(line.contains("avg")) {
               // Starting at 20 skips the slashes in "min/avg/max/mdev". For "rtt min/avg/max/mdev
               // = 12.3/15.7/18.0/2.1 ms" this finds the slash after 12.3 and yields 15.
               int index = line.indexOf("/", 20);
               average = line.substring(index + 1, line.indexOf(".", index));
            }
         }
      } catch (Exception e) {
         return Long.valueOf(1000L);
      } finally {
         // Ends the child and closes its pipes, whatever the result
         if(process != null) {
            process.destroy();
         }
      }
   }
}
