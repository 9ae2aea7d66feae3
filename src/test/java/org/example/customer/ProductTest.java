/*
 * Unit tests for Product's defaults, validation rules, sanitizing and value-object methods. Before
 * each test a fresh Product is built around a mocked XssSanitizer whose default answer just trims
 * its input, so the tests see Product's own checks apart from real sanitizing; two tests add
 * exact-input stubs to stand in for stripping script tags. Negative cases rely on @Test(expected)
 * to demand an IllegalArgumentException, while the valid-value tests pass simply by not throwing.
 * The toString, hashCode and equals tests pin the exact default state shared by both constructors.
 */
package org.example.customer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import org.apache.commons.lang3.RandomStringUtils;
import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.core.config.Configurator;
import org.example.websecurity.XssSanitizer;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Test cases for the {@link Product} domain object class to verify all
 * business rules and Cross-Site Scripting protections are properly enforced
 *
 */
public class ProductTest {

  /**
   * Rebuilt before every test, so a setter called in one test cannot leak into another.
   */
  private Product testProduct = null;
  private XssSanitizer sanitizerMock = null;

  @BeforeClass
  public static void setup() {
    // Raising the Product logger to WARN keeps the many invalid-value tests from flooding the
    // output with lower-level messages; it runs once for the class.
    Configurator.setLevel(LogManager.getLogger(Product.class).getName(), Level.WARN);
  }

  @Before
  public void setUp() throws Exception {
    this.sanitizerMock = mock(XssSanitizer.class);
    // Mockito's anyString matches only non-null strings, so this trim answer covers every non-null
    // argument, while a null argument gets the mock's default null.
    when(this.sanitizerMock.sanitizeInput(anyString())).thenAnswer(i -> ((String) i.getArguments()[0]).trim());
    // Built with the mock instead of the no-arg constructor so every setter call goes through the
    // stubbed sanitizer.
    testProduct = new Product(sanitizerMock);
  }

  /**
   * Test the default contstructor to ensure it creates a non-null object
   */
  @Test
  public void testProductDefaultConstructor() {
    Product defaultProduct = new Product();
    assertNotNull(defaultProduct);
  }

  /**
   * Test the default ProductName value, it should not be null, empty, > 50
   * characters
   */
  @Test
  public void testDefaultProductName() {
    String expected = "Paper Envelope";
    // The product built with a sanitizer starts with the same name the no-arg Product shows in
    // testToString.
    String actual = testProduct.getProductName();

    assertEquals(expected, actual);
  }

  /**
   * Null product names should throw an exception
   */
  @Test(expected = IllegalArgumentException.class)
  public void testNullProductName() {
    testProduct.setProductName(null);
  }

  /**
   * Empty or whitespace only product names should throw an exception
   */
  @Test(expected = IllegalArgumentException.class)
  public void testEmptyProductName() {
    // The mock trims "  " to an empty string, so this checks that blank-after-sanitizing names are
    // rejected.
    testProduct.setProductName("  ");
  }

  /**
   * Product names > 50 characters should throw an exception
   */
  @Test(expected = IllegalArgumentException.class)
  public void testTooLongProductName() {
    // Fifty-one letters is one past the 50-character limit, the smallest length that must fail.
    String bad = RandomStringUtils.randomAlphabetic(51);
    testProduct.setProductName(bad);
  }

  /**
   * Test valid product names
   */
  @Test
  public void testValidProductName() {
    String[] names = { "Copy Paper", "Flour", "Sugar", "10in Frying Pan" };
    // Passes as long as no setter call throws; no value is read back.
    for (String name : names) {
      testProduct.setProductName(name);
    }
  }

  /**
   * Test sanitized product names, this test asserts the output is NOT the same
   * as the original - the sanitized values should be different from original
   */
  @Test
  public void testSanitizedProductName() {
    String xssInput = "<script>alert('You have been Hacked!');</script>Frozen Strawberries";
    String xssSanitized = "Frozen Strawberries";

    // This exact-argument stub is added after the anyString stub, and Mockito uses the latest
    // matching stub, so it wins for this input only.
    when(this.sanitizerMock.sanitizeInput(xssInput)).thenReturn(xssSanitized);
    testProduct.setProductName(xssInput);

    String expected = "Frozen Strawberries";
    String actual = testProduct.getProductName();
    // The getter must return the sanitizer's output, showing the setter stores the sanitized
    // value, not the raw input.
    assertEquals(expected, actual);
  }

  /**
   * Test the default SupplierId value, it should be 1
   */
  @Test
  public void testDefaultSupplierId() {
    int expected = 1;
    int actual = testProduct.getSupplierId();

    assertEquals(expected, actual);
  }

  /**
   * Test valid supplier id values, should be an integer greater than 0
   */
  @Test
  public void testValidSupplierId() {
    int[] good = { 2, 34, 999, 22, 1, 565656 };
    for (int entry : good) {
      // Includes 1, the lower edge of the allowed range, to show the bound is inclusive.
      testProduct.setSupplierId(entry);
    }
  }

  /**
   * Test invalid supplier id values, should throw an exception for: 0 or
   * negative values
   */
  @Test(expected = IllegalArgumentException.class)
  public void testInValidSupplierId() {
    // Zero is the largest rejected value, so it checks the boundary just below the minimum of 1.
    testProduct.setSupplierId(0);
  }

  /*
   * The unit price is a currency value with a positive amount
   */

  /**
   * Test the default unit price value, it should be 0.01d
   */
  @Test
  public void testDefaultUnitPrice() {
    double expected = 0.01d;
    double actual = testProduct.getUnitPrice();
    double precision = .001d;

    // The delta of 0.001 absorbs floating-point error, so any stored value within 0.001 of 0.01
    // passes.
    assertEquals(expected, actual, precision);
  }

  /**
   * Test valid unit prices, should a positive cost value
   */
  @Test
  public void testValidUnitPrice() {
    double[] good = { 2.0d, .34d, 999.5d, 22.25d, 1.0d };
    for (double entry : good) {
      testProduct.setUnitPrice(entry);
    }
  }

  /**
   * Test invalid unit price values, should throw an exception for: 0 or
   * negative values
   */
  @Test(expected = IllegalArgumentException.class)
  public void testInValidUnitPrice() {
    // Zero is rejected even though it is not negative, so the price must be strictly positive.
    testProduct.setUnitPrice(0.0d);
  }

  /**
   * Test the default Packaging value, it should not be null, empty, > 30
   * characters, < 2 characters
   */
  @Test
  public void testDefaultPackaging() {
    String expected = "single";
    String actual = testProduct.getPackaging();

    assertEquals(expected, actual);
  }

  /**
   * Null packaging are allowed
   */
  @Test
  public void testNullPackaging() {
    // Null skips the length and blank checks and is stored as is, unlike product names.
    testProduct.setPackaging(null);
    assertNull(testProduct.getPackaging());
  }

  /**
   * Whitespace only packaging entries are not allowed
   */
  @Test(expected = IllegalArgumentException.class)
  public void testWhitespacePackaging() {
    // After the mock's trim this is the empty string, so it is rejected just as in
    // testEmptyPackaging.
    testProduct.setPackaging("  ");
  }

  /**
   * Empty packaging names are not allowed
   */
  @Test(expected = IllegalArgumentException.class)
  public void testEmptyPackaging() {
    testProduct.setPackaging("");
  }

  /**
   * Packaging names > 30 characters should throw an exception
   */
  @Test(expected = IllegalArgumentException.class)
  public void testTooLongPackaging() {
    // Thirty-one letters is one past the 30-character packaging limit.
    String bad = RandomStringUtils.randomAlphabetic(31);
    testProduct.setPackaging(bad);
  }

  /**
   * Packaging names must be at least 2 characters
   */
  @Test(expected = IllegalArgumentException.class)
  public void testTooShortPackaging() {
    // One letter is just under the 2-character minimum.
    String bad = RandomStringUtils.randomAlphabetic(1);
    testProduct.setPackaging(bad);
  }

  /**
   * Test valid packaging names
   */
  @Test
  public void testValidPackaging() {
    String[] values = { "ream", "dozen", "5 count" };
    for (String value : values) {
      testProduct.setPackaging(value);
    }
  }

  /**
   * Test sanitized packaging entries, this test asserts the output is NOT the
   * same as the original - the sanitized values should be different from
   * original
   */
  @Test
  public void testSanitizedPackaging() {
    String xssInput = "<script>alert('You have been Hacked!');</script>Case ";
    // The raw input ends with a space; the stubbed result has none, so the comparison below shows
    // the stored value is exactly the sanitizer's return.
    String xssSanitized = "Case";

    when(this.sanitizerMock.sanitizeInput(xssInput)).thenReturn(xssSanitized);
    testProduct.setPackaging(xssInput);

    String expected = "Case";
    String actual = testProduct.getPackaging();
    assertEquals(expected, actual);
  }

  /**
   * Test the default discontinued value, it should be false
   */
  @Test
  public void testDefaultDiscontinued() {
    assertFalse(testProduct.isDiscontinued());
  }

  /**
   * Test setting a discontinued value
   */
  @Test
  public void testSettingDiscontinued() {
    testProduct.setDiscontinued(true);
    assertTrue(testProduct.isDiscontinued());
  }

  /**
   * Test the {@link Object#toString()} method override to print out the id,
   * ProductName, etc
   */
  @Test
  public void testToString() {
    // Pins the exact format and default values; any change to a default or to field order in
    // toString breaks this assertion.
    String expected = "Product [Id=1, ProductName=Paper Envelope, SupplierId=1, UnitPrice=0.01, Packaging=single, Discontinued=false]";
    String actual = testProduct.toString();
    assertEquals(expected, actual);
  }

  /**
   * Test the {@link Object#hashCode()} method override
   */
  @Test
  public void testHashCode() {
    Product sample = new Product();

    // Equal hash codes for the no-arg and sanitizer-built products show the sanitizer takes no
    // part in hashing.
    int expected = sample.hashCode();
    int actual = testProduct.hashCode();

    assertEquals(expected, actual);
  }

  /**
   * Test the {@link Object#equals(Object)} method override
   */
  @Test
  public void testEquals() {
    Product sample = new Product();
    // Two products with the same default field values compare equal however they were constructed.
    assertTrue(testProduct.equals(sample));

  }

  /**
   * Test the {@link Object#equals(Object)} method override
   */
  @Test
  public void testNotEquals() {
    Product sample = new Product();
    // Only the supplier id differs, so this shows that field takes part in equals.
    sample.setSupplierId(2);

    assertFalse(testProduct.equals(sample));

    // Test equals against an object of a different class
    Customer customer = new Customer();
    // Comparing against a different class must return false rather than throw.
    assertFalse(testProduct.equals(customer));
  }
}
