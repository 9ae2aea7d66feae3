/*
 * Checks that script content is dropped along with tags, that the bold text keeps only its words,
 * and that the trailing space is trimmed.
 */
package org.example.websecurity;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class XssSanitizerTest {

  @Test
  public void dropsTagsAndScriptContent() {
    String input = "<script>alert('You have been Hacked!');</script><b>Frozen</b> Strawberries ";
    assertEquals("Frozen Strawberries", new XssSanitizer().sanitizeInput(input));
  }
}
