package com.branevex.payments;

/**
 * Validator for a payment form.
 */
public interface PaymentFormValidator {

  /**
   * Implementations report whether the form's current input can be submitted.
   */
  boolean isValid();
}
