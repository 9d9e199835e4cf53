/*
 * Plain holder for one transaction row's label, expiry date and price text, which callers fill
 * field by field.
 */
package com.norrivo.washmappagent;

public class TransactionData {
    public String transactionLabel;
    public String transactionExpiryDate;
    public String transactionPrice;

    public TransactionData() {
    }
}
