/*
 * Copies one file's bytes into another through file channels, replacing any existing content in
 * the target.
 */
package com.gardatra.wificonnector.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class FileCopier {
   public static void copy(File source, File target) throws IOException {
      FileChannel input = null;
      FileChannel output = null;

      try {
         input = (new FileInputStream(source)).getChannel();
         output = (new FileOutputStream(target)).getChannel();
         output.transferFrom(input, 0L, input.size());
      } finally {
         if(input != null) {
            try {
               input.close();
            } catch (IOException e) {
            }
         }

         if(output != null) {
            try {
               output.close();
            } catch (IOException e) {
            }
         }

      }

   }
}
