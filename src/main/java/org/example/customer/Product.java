/*
 * Holds one product's fields and guards every write: each setter checks its rule and throws
 * IllegalArgumentException through rejected, which logs the refused value first. String inputs
 * pass through the XssSanitizer before the blank and length checks, so limits apply to the cleaned
 * text. equals, hashCode and toString all use the same six fields.
 */
package org.example.customer;

import java.util.Objects;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.example.websecurity.XssSanitizer;

/**
 * A product a supplier sells; its text fields are cleaned of Cross-Site
 * Scripting before the business rules are checked
 */
public class Product {

  private static final Logger LOGGER = LogManager.getLogger(Product.class);

  private final XssSanitizer sanitizer;

  /**
   * The defaults already pass every setter rule, so an instance that has never been configured is
   * still valid.
   */
  private int id = 1;
  private String productName = "Paper Envelope";
  private int supplierId = 1;
  private double unitPrice = 0.01d;
  private String packaging = "single";
  private boolean discontinued = false;

  public Product() {
    this(new XssSanitizer());
  }

  /**
   * The sanitizer must be non-null, because both string setters call it for any non-null argument.
   */
  public Product(XssSanitizer sanitizer) {
    this.sanitizer = sanitizer;
  }

  public String getProductName() {
    return productName;
  }

  /**
   * @param productName not null or blank, at most 50 characters once sanitized
   */
  public void setProductName(String productName) {
    // Limits apply to the cleaned text: "<b>Tea</b>" becomes "Tea" and is accepted, while
    // "<script>x</script>" becomes empty and is rejected as blank.
    String clean = productName == null ? null : sanitizer.sanitizeInput(productName);
    if (clean == null || clean.isBlank() || clean.length() > 50) {
      throw rejected("ProductName", productName);
    }
    this.productName = clean;
  }

  public int getSupplierId() {
    return supplierId;
  }

  public void setSupplierId(int supplierId) {
    if (supplierId <= 0) {
      throw rejected("SupplierId", supplierId);
    }
    this.supplierId = supplierId;
  }

  public double getUnitPrice() {
    return unitPrice;
  }

  public void setUnitPrice(double unitPrice) {
    if (unitPrice <= 0) {
      throw rejected("UnitPrice", unitPrice);
    }
    this.unitPrice = unitPrice;
  }

  public String getPackaging() {
    return packaging;
  }

  /**
   * @param packaging null, or 2 to 30 characters, not blank, once sanitized
   */
  public void setPackaging(String packaging) {
    // Null skips sanitizing and is stored, which clears packaging; otherwise " ab " trims to "ab"
    // (length 2) and is kept, while "a" is refused.
    String clean = packaging == null ? null : sanitizer.sanitizeInput(packaging);
    if (clean != null && (clean.isBlank() || clean.length() < 2 || clean.length() > 30)) {
      throw rejected("Packaging", packaging);
    }
    this.packaging = clean;
  }

  public boolean isDiscontinued() {
    return discontinued;
  }

  public void setDiscontinued(boolean discontinued) {
    this.discontinued = discontinued;
  }

  /**
   * Logs the raw, unsanitized value at warn level and returns the exception instead of throwing
   * it, so each setter's own throw statement ends its path.
   */
  private static IllegalArgumentException rejected(String field, Object value) {
    LOGGER.warn("Rejected {}: {}", field, value);
    return new IllegalArgumentException("Invalid " + field + ": " + value);
  }

  @Override
  public String toString() {
    return "Product [Id=" + id + ", ProductName=" + productName + ", SupplierId=" + supplierId + ", UnitPrice="
        + unitPrice + ", Packaging=" + packaging + ", Discontinued=" + discontinued + "]";
  }

  @Override
  public int hashCode() {
    return Objects.hash(id, productName, supplierId, unitPrice, packaging, discontinued);
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }
    if (!(obj instanceof Product)) {
      return false;
    }
    Product other = (Product) obj;
    // Double.compare matches the boxed Double that hashCode uses, so 0.0 and -0.0 count as
    // different in both.
    return id == other.id && Objects.equals(productName, other.productName) && supplierId == other.supplierId
        && Double.compare(unitPrice, other.unitPrice) == 0 && Objects.equals(packaging, other.packaging)
        && discontinued == other.discontinued;
  }
}
