/*
 * Reads a whole stream into one string, joining its lines with no separators between them.
 */
package com.mivelix.user.gbd;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class MyInputStreamReader {
  /**
   * A null stream gives an empty string. An IOException prints its stack trace and returns the
   * text read so far, and the reader is closed in every case. Bytes are decoded with the platform
   * default charset.
   */
  String getString(InputStream inputStr) {

    String html = "";
    if (inputStr != null) {
      StringBuilder stringBuilder = new StringBuilder();

      BufferedReader bufferedReader = null;

      try {
        bufferedReader = new BufferedReader(new InputStreamReader(inputStr));

        String line;
        while ((line = bufferedReader.readLine()) != null) {
          stringBuilder.append(line);
        }
      } catch (IOException e) {
        e.printStackTrace();
      } finally {
        if (bufferedReader != null) {
          try {
            bufferedReader.close();
          } catch (IOException e) {
            e.printStackTrace();
          }
        }
      }
      html = stringBuilder.toString();
    }
    return html;
  }
}
