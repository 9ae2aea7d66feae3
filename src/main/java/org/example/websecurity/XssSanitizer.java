/*
 * Removes every HTML tag and any script content using jsoup's empty safelist, then trims
 * surrounding whitespace.
 */
package org.example.websecurity;

import org.jsoup.Jsoup;
import org.jsoup.safety.Safelist;

/**
 * Cleans user input of Cross-Site Scripting: every tag is dropped, and script content with it
 */
public class XssSanitizer {

  public String sanitizeInput(String input) {
    return Jsoup.clean(input, Safelist.none()).trim();
  }
}
